/*
 * Stand-in for SQLCipher's net.sqlcipher.Cursor (SQLCipher ships only Android device natives):
 * the cursor of android.database, which every call is handed on to.
 */
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
