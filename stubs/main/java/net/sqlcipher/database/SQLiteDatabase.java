/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase (SQLCipher ships only Android
 * device natives): every call is handed on to android.database.sqlite.SQLiteDatabase. Keys and
 * changePassword are accepted and not enforced: the file is plain SQLite.
 */
package net.sqlcipher.database;

import android.database.CursorWrapper;

import java.io.File;

import net.sqlcipher.Cursor;

public class SQLiteDatabase {

	private final android.database.sqlite.SQLiteDatabase db;

	private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
		this.db = db;
	}

	public static SQLiteDatabase openOrCreateDatabase(File file, String password) {
		try {
			return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null));
		} catch (android.database.sqlite.SQLiteException e) {
			throw new SQLiteException(e.getMessage(), e);
		}
	}

	/**
	 * SQLCipher re-encrypts the open database under the new password here, but this empty body
	 * leaves the file as it was.
	 */
	public void changePassword(String password) {
	}

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return new SqlCursor(db.rawQuery(sql, selectionArgs));
	}

	public void execSQL(String sql) {
		db.execSQL(sql);
	}

	public void execSQL(String sql, Object[] bindArgs) {
		db.execSQL(sql, bindArgs);
	}

	public void beginTransaction() {
		db.beginTransaction();
	}

	public void setTransactionSuccessful() {
		db.setTransactionSuccessful();
	}

	public void endTransaction() {
		db.endTransaction();
	}

	public boolean inTransaction() {
		return db.inTransaction();
	}

	public void close() {
		db.close();
	}

	private static final class SqlCursor extends CursorWrapper implements Cursor {
		SqlCursor(android.database.Cursor cursor) {
			super(cursor);
		}
	}
}
