/*
 * Looks up a string by key in const_inst: translate returns the value column of the first matching
 * row, or null when the key is absent.
 */
package com.vallenex.sango.android.database;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import com.vallenex.sango.dao.LocaleDao;

public final class ConstRepository implements LocaleDao {

	public SQLiteDatabase db = null;
	
	public ConstRepository(SQLiteDatabase db) {
		this.db = db;
	}
	
	@Override
	public final String translate(String code) {
		String trans = null;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from const_inst where key = ?;", new String[] { code });
			// With no cursor or no row, trans stays null.
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					trans = cursor.getString(cursor.getColumnIndex("value"));
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return trans;
	}

}
