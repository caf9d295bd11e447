/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteException: the error of
 * android.database.sqlite that the stand-in database hands on.
 */
package net.sqlcipher.database;

public class SQLiteException extends android.database.sqlite.SQLiteException {

	public SQLiteException(String message, Throwable cause) {
		super(message, cause);
	}
}
