/*
 * Turns skill codes into skill_info rows through the SQLCipher handle given to the constructor,
 * either as one string of display names or as a single Profile.
 */
package com.vallenex.sango.android.database;

import com.vallenex.sango.dao.ConfigDao;
import com.vallenex.sango.entity.Profile;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public final class SkillDao implements ConfigDao {

	private SQLiteDatabase db;

	public SkillDao(SQLiteDatabase db) {
		this.db = db;
	}

	@Override
	public String lookup(String value) {
		// Splitting on single spaces leaves empty items between runs of spaces, and the trim check
		// skips them. Each name found is added after a leading space, so "a  b" with names X and Y
		// gives " X Y". Codes with no row are dropped, and empty input returns "".
		String[] skills = value.split(" ");
		String result = "";
		for (int i = 0; i < skills.length; i++) {
			if (skills[i].trim().length() > 0) {
				Cursor c = null;
				try {
					c = db.rawQuery("select name from skill_info where code = ?;", new String[] { skills[i] });
					if (c.moveToFirst()) {
						result = result + " " + c.getString(0);
					}
				} finally {
					c.close();
				}
			}
		}
		return result;
	}

	@Override
	public Profile findByKey(String key) {
		Profile p = null;
		Cursor c = null;
		try {
			c = db.rawQuery("select * from skill_info where code=?;", new String[] {key});
			if (c.moveToFirst()) {
				new Profile();
				p = new Profile();
				// Profile name holds the code, portrait the name, biography the condition and
				// motto the description.
				p.name = c.getString(c.getColumnIndex("code"));
				p.portrait = c.getString(c.getColumnIndex("name"));
				p.biography = c.getString(c.getColumnIndex("condition"));
				p.motto = c.getString(c.getColumnIndex("description"));
			}
		} finally {
			c.close();
		}
		return p;
	}

}
