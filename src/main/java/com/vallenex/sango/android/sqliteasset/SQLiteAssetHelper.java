/*
 * Opens the game database with the given password, creating it on first use by running the SQL
 * script bundled as an asset. The connection is cached, so a() opens it at most once per helper.
 * Creation runs in one transaction. If any statement fails, the partial file and its journal are
 * deleted so the next call starts over.
 */
package com.vallenex.sango.android.sqliteasset;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Opens the game database. On first open it is built from the asset databases/&lt;name&gt;,
 * plain SQL text whose statements are executed in order.
 */
public class SQLiteAssetHelper {

	private final Context context;
	private final String name;
	private final String password;
	private SQLiteDatabase db;

	public SQLiteAssetHelper(Context context, String name, String password, byte flags) {
		this.context = context;
		this.name = name;
		this.password = password;
	}

	/**
	 * Synchronized so two callers cannot both build the file; after the first success it returns
	 * the cached connection.
	 */
	public synchronized SQLiteDatabase a() {
		if (db != null) {
			return db;
		}
		File file = new File(context.getApplicationInfo().dataDir + "/databases/" + name);
		if (!file.exists()) {
			// The databases directory may not exist on first launch.
			file.getParentFile().mkdirs();
			String sql;
			try (InputStream in = context.getAssets().open("databases/" + name)) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				sql = out.toString("UTF-8");
			} catch (IOException e) {
				// A missing or unreadable asset becomes an unchecked exception before any database
				// file is created.
				throw new IllegalStateException("missing asset databases/" + name, e);
			}
			SQLiteDatabase created = SQLiteDatabase.openOrCreateDatabase(file, password);
			created.beginTransaction();
			try {
				// Statements end at a ';' outside quotes.
				int start = 0;
				boolean quoted = false;
				for (int i = 0; i < sql.length(); i++) {
					char ch = sql.charAt(i);
					if (ch == '\'') {
						// Every apostrophe flips the state, so an escaped '' flips twice and ends
						// where it started. For example, VALUES('a;b'); splits only at the final
						// semicolon.
						quoted = !quoted;
					} else if (ch == ';' && !quoted) {
						String statement = sql.substring(start, i).trim();
						// Empty pieces, such as those between consecutive semicolons, are skipped;
						// text after the last semicolon is never executed.
						if (statement.length() > 0) {
							created.execSQL(statement);
						}
						start = i + 1;
					}
				}
				created.setTransactionSuccessful();
				created.endTransaction();
			} catch (RuntimeException e) {
				// Ending the transaction without setTransactionSuccessful rolls back the
				// statements already run.
				if (created.inTransaction()) {
					created.endTransaction();
				}
				created.close();
				// Deleting the file makes the next call rebuild it from the asset instead of
				// opening a partial database.
				file.delete();
				new File(file.getPath() + "-journal").delete();
				throw e;
			}
			// The creating connection is closed, and the file is reopened below just as when it
			// already existed.
			created.close();
		}
		db = SQLiteDatabase.openOrCreateDatabase(file, password);
		return db;
	}
}
