/*
 * Persists CaptiveInst rows in the captive_inst table and finds them again by game id and role id.
 * insert writes every field except id in one transaction and returns the new rowid, or -1 if none
 * is read. delete removes a row by that id, and findByRole rebuilds a CaptiveInst column by
 * column.
 */
package com.vallenex.sango.android.database;

import com.vallenex.sango.dao.CaptiveDao;
import com.vallenex.sango.entity.CaptiveInst;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public final class SqlCaptiveDao implements CaptiveDao {
	private SQLiteDatabase db;

	public SqlCaptiveDao(SQLiteDatabase db) {
		super();
		this.db = db;
	}

	@Override
	public final int insert(CaptiveInst p) {
		int result = -1;
		db.beginTransaction();
		try {
			db.execSQL(
					"INSERT INTO captive_inst(gameId, roleId, roleCode, forceId, cityId, attackerId, attackerCode, year, month) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?);",
					new Object[] { p.gameId, p.roleId, p.roleCode, p.forceId,p.cityId, p.attackerId, p.attackerCode,p.year, p.month });

			Cursor cursor = null;
			try {
				// last_insert_rowid() is read inside the same transaction as the insert, so it is
				// the id of the row just written. The FROM clause yields it once per table row,
				// and only the first row is used.
				cursor = db.rawQuery(
						"select last_insert_rowid() from captive_inst",
						null);
				if (cursor.moveToFirst()) {
					result = cursor.getInt(0);
				}
			} finally {
				cursor.close();
			}
			
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return result;
	}

	@Override
	public final void delete(int id) {
		db.beginTransaction();
		try {
			db.execSQL("delete from captive_inst where id = ?;",
					new Object[] { id });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public final CaptiveInst findByRole(int gameId,int role2Id) {
		CaptiveInst result = null;
		Cursor cursor = null;
		try {
			// If a role has several rows in one game, only the first row the cursor returns is
			// read; null means no row matched.
			cursor = db.rawQuery("select * from captive_inst where gameId=? and roleId=?;", new String[]{String.valueOf(gameId),String.valueOf(role2Id)});
			if (cursor.moveToFirst()) {
				result = new CaptiveInst();
				// Columns are found by name because the query selects *, so the column order of
				// the table does not affect these reads.
				int columnIndex = cursor.getColumnIndex("id");
				result.id = cursor.getInt(columnIndex);
				columnIndex = cursor.getColumnIndex("gameId");
				result.gameId = cursor.getInt(columnIndex);
				columnIndex = cursor.getColumnIndex("roleId");
				result.roleId = cursor.getInt(columnIndex);
				columnIndex = cursor.getColumnIndex("roleCode");
				result.roleCode = cursor.getString(columnIndex);
				columnIndex = cursor.getColumnIndex("forceId");
				result.forceId = cursor.getInt(columnIndex);
				columnIndex = cursor.getColumnIndex("cityId");
				result.cityId = cursor.getInt(columnIndex);
				columnIndex = cursor.getColumnIndex("attackerId");
				result.attackerId= cursor.getInt(columnIndex);
				columnIndex = cursor.getColumnIndex("attackerCode");
				result.attackerCode= cursor.getString(columnIndex);
				columnIndex = cursor.getColumnIndex("year");
				result.year = cursor.getInt(columnIndex);
				columnIndex = cursor.getColumnIndex("month");
				result.month = cursor.getInt(columnIndex);
			}
		} finally {
			cursor.close();
		}

		return result;
	}

}
