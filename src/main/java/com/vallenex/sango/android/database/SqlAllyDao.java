/*
 * Keeps per-game alliances between two force codes in the ally_inst table and reads and writes
 * them through RoleSeed, whose maxLevel holds gameId, nameKey force1Code, nameText force2Code,
 * count duration and minLevel the row id. Pair lookups, deletes and insert's existence check
 * accept the two codes in either order, while updateDuration needs the stored order. Every write
 * runs in its own transaction, and findAllies ignores rows whose duration decreaseDuration has
 * brought down to zero.
 */
package com.vallenex.sango.android.database;

import com.vallenex.sango.dao.AllyDao;
import com.vallenex.sango.entity.RoleSeed;

import java.util.HashSet;
import java.util.Set;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public final class SqlAllyDao implements AllyDao {
	private SQLiteDatabase db;

	public SqlAllyDao(SQLiteDatabase db) {
		super();
		this.db = db;
	}

	/*
	 * 已结盟则有效期重置为12，否则新增结盟；返回新增记录的Id，未新增时返回-1
	 */
	@Override
	public final int insert(RoleSeed as) {
		Cursor cursor = null;
		db.beginTransaction();
		try {


			int state = 0;
			try {
				// The pair is matched by joining the two codes, so for nameKey "A" and nameText
				// "B" the query accepts a stored concatenation of "AB" or "BA". This finds the
				// alliance whichever side was stored first.
				cursor = db.rawQuery(
						"SELECT COUNT(*) FROM ally_inst WHERE gameId=? and (force1Code||force2Code=? or force1Code||force2Code=?);",
						new String[]{String.valueOf(as.maxLevel), as.nameKey + as.nameText, as.nameText + as.nameKey});
				if (cursor.moveToFirst()) {
					state = cursor.getInt(0);
						
				}
			} finally {
				cursor.close();
			}
			
			
			int result = -1;
			// An existing alliance gets its duration reset to the fixed 12, not the RoleSeed's
			// count, and result stays -1 so the caller can tell that no row was added.
			if (state > 0) {
				db.execSQL("UPDATE ally_inst SET duration=? WHERE gameId=? and (force1Code||force2Code=? or force1Code||force2Code=?);",
						  new Object[]{12,as.maxLevel, as.nameKey + as.nameText, as.nameText + as.nameKey});
			} else {
				db.execSQL(
					"INSERT INTO ally_inst(gameId, force1Code, force2Code, duration) values(?, ?, ?, ?);",
					new Object[] { as.maxLevel, as.nameKey, as.nameText, as.count });
				try{
					// last_insert_rowid() belongs to the connection and is the same on every row
					// the FROM clause yields. The insert just made guarantees at least one row, so
					// the first row holds the new rowid.
					cursor = db.rawQuery(
							"select last_insert_rowid() from ally_inst",
							null);
					if (cursor.moveToFirst()) {
						result = cursor.getInt(0);
					}
				}finally{
				cursor.close();
				}
			}
			db.setTransactionSuccessful();
			return result;
		} finally {
			db.endTransaction();
		}

	}

	@Override
	public final void copyGame(int sourceGameId, int targetGameId) {
		db.beginTransaction();
		try {
			db.execSQL(
					"INSERT INTO ally_inst(gameId, force1Code, force2Code, duration) SELECT ?, force1Code, force2Code, duration FROM ally_inst WHERE gameId=?;",
					new Object[]{targetGameId, sourceGameId});
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public final RoleSeed findByForces(int gameId, String giver, String recipient) {
		RoleSeed result = null;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(
					"select * from ally_inst where gameId = ? and ((force1Code=? and force2Code=?) or (force1Code=? and force2Code=?));",
					new String[] { String.valueOf(gameId), giver, recipient,recipient, giver });
			if (cursor.moveToFirst()) {
				result = new RoleSeed();
				int columnIndex = cursor.getColumnIndex("id");
				result.minLevel = cursor.getInt(columnIndex);
				columnIndex = cursor.getColumnIndex("gameId");
				result.maxLevel = cursor.getInt(columnIndex);
				columnIndex = cursor.getColumnIndex("force1Code");
				result.nameKey = cursor.getString(columnIndex);
				columnIndex = cursor.getColumnIndex("force2Code");
				result.nameText = cursor.getString(columnIndex);
				columnIndex = cursor.getColumnIndex("duration");
				result.count = cursor.getInt(columnIndex);
			}
		} finally {
			cursor.close();
		}

		return result;
	}

	/*
	 * 有效期大于0的结盟，有效期减1
	 */
	@Override
	public final void decreaseDuration(int gameId) {
		db.beginTransaction();
		try {
			// Example: durations 2, 1 and 0 become 1, 0 and 0, because the duration>0 filter keeps
			// rows at zero from going negative. Rows at zero then drop out of findAllies.
			db.execSQL(
					"UPDATE ally_inst SET duration = duration-1 WHERE gameId=? and duration>0;",
					new Object[] { gameId });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public final void updateDuration(RoleSeed as) {
		db.beginTransaction();
		try {
			// Unlike the other pair queries, this one matches force1Code and force2Code only in
			// the order given. For a row stored as (B, A), a RoleSeed with nameKey A and nameText
			// B updates nothing.
			db.execSQL(
					"UPDATE ally_inst SET duration = ? WHERE gameId=? and force1Code=? and force2Code=?;",
					new Object[] { as.count, as.maxLevel, as.nameKey,
							as.nameText });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public final void deleteByForces(int gameId, String giver, String recipient) {
		db.beginTransaction();
		try {
			db.execSQL(
					"DELETE FROM ally_inst WHERE gameId=? and ((force1Code=? and force2Code=?) or (force1Code=? and force2Code=?));",
					new Object[] { gameId, giver, recipient,recipient, giver });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public final Set<String> findAllies(int gameId, String giver) {
		Set<String> result = new HashSet<String>();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(
					"select * from ally_inst where gameId = ? and (force1Code=? or force2Code=?) and duration>0;",
					new String[] { String.valueOf(gameId), giver,giver });
			// Both codes of each active row are added, so the giver itself is in the set whenever
			// it has an alliance. For rows (A, B) and (C, A) with giver A the result is {A, B, C},
			// and it is an empty set when there are none.
			while (cursor.moveToNext()) {
				int columnIndex = cursor.getColumnIndex("force1Code");
				String giverCode = cursor.getString(columnIndex);
				
				columnIndex = cursor.getColumnIndex("force2Code");
				String targetCode = cursor.getString(columnIndex);
				result.add(giverCode);
				result.add(targetCode);
			}
		} finally {
			cursor.close();
		}

		return result;
	}

}
