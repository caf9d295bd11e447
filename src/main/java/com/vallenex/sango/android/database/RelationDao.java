/*
 * Stores relation_inst rows, each linking two role codes within one game to a closeness value,
 * through the SQLCipher handle passed to the constructor. Each write runs in its own transaction,
 * which commits only after its statements succeed. Reads use cursors that are closed in finally
 * blocks. On Event, maxValue carries game_id, title and description carry the two role codes,
 * duration carries close_val and minValue carries id.
 */
package com.vallenex.sango.android.database;

import com.vallenex.sango.dao.SkillDao;
import com.vallenex.sango.entity.Event;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public final class RelationDao implements SkillDao {

	/**
	 * The handle belongs to the caller; this class never opens or closes it.
	 */
	private SQLiteDatabase db;

	public RelationDao(SQLiteDatabase db) {
		this.db = db;
	}

	@Override
	public int insert(Event p) {
		db.beginTransaction();
		int result = -1;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("INSERT INTO relation_inst");
			sql.append("(game_id, role_code_from, role_code_to, close_val) ");
			sql.append("VALUES(?, ?, ?, ?);");
			db.execSQL(sql.toString(), new Object[] {
					p.maxValue,
					p.title,
					p.description,
					p.duration
			});
			Cursor c = null;
			try {
				// last_insert_rowid is a per-connection value, so every row this select yields
				// holds the same number and reading the first row is enough.
				c = db.rawQuery("select last_insert_rowid() from relation_inst", null);
				if (c.moveToFirst()) result = c.getInt(0);
			} finally {
				c.close();
			}
			// Without this mark, endTransaction rolls the insert back.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return result;
	}

	@Override
	public void updateLevel(int index, int level) {
		db.beginTransaction();
		try {
			// Adds level to the stored value instead of replacing it, for example close_val 30
			// with level -5 becomes 25.
			String sql = "UPDATE relation_inst SET close_val = close_val + ? WHERE id = ?;";
			Object[] params = new Object[] {level, index};
			db.execSQL(sql, params);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void deleteByGame(int game) {
		db.beginTransaction();
		try {
			// Lowers close_val by a fixed 10 on the row whose id equals the argument, with no
			// floor, so 5 becomes -5.
			String sql = "UPDATE relation_inst SET close_val = close_val - 10 WHERE id = ?;";
			Object[] params = new Object[] {game};
			db.execSQL(sql, params);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public Event findByKeys(int game, String a, String b) {
		Cursor c = null;
		Event p = null;
		try {
			// The OR makes the pair order-free: asking for (A, B) also finds a row stored as from
			// B to A, and only the first match is read.
			c = db.rawQuery("select * from relation_inst where game_id=? and (role_code_from=? and role_code_to=? or role_code_from=? and role_code_to=?);", new String[] {
					String.valueOf(game), a, b, b, a});
			try {
				if (c.moveToFirst()) {
					p = new Event();
					p.minValue = c.getInt(c.getColumnIndex("id"));
					p.maxValue = c.getInt(c.getColumnIndex("game_id"));
					p.title = c.getString(c.getColumnIndex("role_code_from"));
					p.description = c.getString(c.getColumnIndex("role_code_to"));
					p.duration = c.getInt(c.getColumnIndex("close_val"));
				}
			} catch (Exception e) {
				// a failed column read keeps the fields read so far
			}
		} finally {
			c.close();
		}
		return p;
	}

	@Override
	public void setLevel(int from, int to) {
		db.beginTransaction();
		try {
			StringBuffer sql = new StringBuffer();
			// Copies every row of game from into game to, keeping role codes and close values,
			// while SQLite assigns fresh ids; calling it twice copies the rows twice.
			sql.append("insert into relation_inst");
			sql.append("(game_id, role_code_from, role_code_to, close_val)");
			sql.append(" select ?, role_code_from, role_code_to, close_val");
			sql.append(" from relation_inst where game_id=?;");
			db.execSQL(sql.toString(), new Object[] {
				to,
				from
			});
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

}
