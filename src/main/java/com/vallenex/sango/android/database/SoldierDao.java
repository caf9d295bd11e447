/*
 * Loads every soldier_info row of one scenario into ChapterInfo objects, one per row in cursor
 * order, through the SQLCipher handle passed to the constructor. It returns an empty list, never
 * null, when the scenario has no rows.
 */
package com.vallenex.sango.android.database;

import com.vallenex.sango.dao.ChapterDao;
import com.vallenex.sango.entity.ChapterInfo;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public final class SoldierDao implements ChapterDao {

	private SQLiteDatabase db;

	public SoldierDao(SQLiteDatabase db) {
		this.db = db;
	}

	@Override
	public List<ChapterInfo> findByGame(int scenario) {
		List<ChapterInfo> results = new ArrayList<ChapterInfo>();
		Cursor c = null;
		try {
			// There is no ORDER BY, so the list follows whatever order SQLite returns the rows in.
			String sql = "select * from soldier_info where scenario=?";
			c = db.rawQuery(sql, new String[] { String.valueOf(scenario) });
			// moveToNext starts before the first row, so every row is visited exactly once.
			// Columns are looked up by name, so the table's column order does not matter.
			while (c.moveToNext()) {
				ChapterInfo it = new ChapterInfo();
				it.index = c.getInt(c.getColumnIndex("id"));
				it.code = c.getString(c.getColumnIndex("code"));
				it.scenario = c.getInt(c.getColumnIndex("scenario"));
				it.name = c.getString(c.getColumnIndex("name"));
				it.attack = c.getInt(c.getColumnIndex("attack"));
				it.shield = c.getInt(c.getColumnIndex("shield"));
				it.hits = c.getInt(c.getColumnIndex("hits"));
				it.range = c.getInt(c.getColumnIndex("range"));
				it.steps = c.getInt(c.getColumnIndex("steps"));
				it.damage = c.getInt(c.getColumnIndex("damage"));
				it.type = c.getString(c.getColumnIndex("type"));
				it.scale = c.getInt(c.getColumnIndex("scale"));
				it.angerAttack = c.getInt(c.getColumnIndex("anger_attack"));
				it.angerScale = c.getInt(c.getColumnIndex("anger_scale"));
				it.avoid = c.getInt(c.getColumnIndex("avoid"));
				it.skill = c.getString(c.getColumnIndex("skill"));
				it.passive = c.getInt(c.getColumnIndex("passive"));
				it.skillScale = c.getInt(c.getColumnIndex("skill_scale"));
				it.skillDesc = c.getString(c.getColumnIndex("skill_desc"));
				results.add(it);
			}
		} finally {
			// The null check covers rawQuery throwing before c is assigned.
			if (c != null) {
				c.close();
			}
		}
		return results;
	}

}
