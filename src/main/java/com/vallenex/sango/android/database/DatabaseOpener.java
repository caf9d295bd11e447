/*
 * Opens the encrypted game database sango.dat through SQLiteAssetHelper and ensures it ends up
 * keyed with the player name followed by a suffix decrypted from the launcher's key file. When the
 * file does not exist yet, or fails to open with that password, it is opened with the suffix alone
 * and then re-keyed. The constructor then records first-run preferences and runs VACUUM, leaving
 * the open handle in db.
 */
package com.vallenex.sango.android.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.vallenex.sango.AndroidLauncher;
import com.vallenex.sango.android.sqliteasset.SQLiteAssetHelper;
import com.vallenex.sango.util.AesCodec;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

public final class DatabaseOpener {
	
	public SQLiteDatabase db;
	private SQLiteAssetHelper helper; 
	private AndroidLauncher launcher = null;

	public DatabaseOpener(Context context, String player) {
		if (context instanceof AndroidLauncher) {
			launcher = (AndroidLauncher) context;
		}
		File database = new File (context.getApplicationInfo().dataDir + "/databases/sango.dat");
		boolean exists = database.exists();
		String password = "";
		String oldPass = "";
		try {
			password = player + AesCodec.decrypt("<secret-key>", launcher.readKeyFile());
			oldPass = AesCodec.decrypt("<secret-key>", launcher.readKeyFile());
		} catch (Exception e) {
		}
		// A database still keyed with the shared password is re-keyed with the player-specific one.
		if (!exists) {			
			helper = new SQLiteAssetHelper(context, "sango.dat", oldPass, (byte) 0);
			db = helper.a();
			db.changePassword(password);
		} else {
			try {
				helper = new SQLiteAssetHelper(context, "sango.dat", password, (byte) 0);
				db = helper.a();
			} catch (SQLiteException e) {
				helper = new SQLiteAssetHelper(context, "sango.dat", oldPass, (byte) 0);
				db = helper.a();
				db.changePassword(password);
			}
		}
		
		// player is stored only when no value is saved yet, so the first player name is kept.
		SharedPreferences sp = context.getSharedPreferences("com.vallenex.sango.preferences", Context.MODE_PRIVATE);
		String pl = sp.getString("player", "");
		if (pl.contentEquals("")) {
			sp.edit().putString("player", player).commit();
		}
		String ps = sp.getString("password", "");
		if (ps.contentEquals("")) {
			sp.edit().putString("password", "www.publisher.example").commit();
			sp.edit().putBoolean("login", true).commit();
		}
		if (db != null) {
			// VACUUM rewrites the database file to compact it.
			db.execSQL("VACUUM;");
		}
	}
}
