/*
 * Reads and writes weapons in weapon_info and their properties in weapon_prop_info, and also reads
 * per-game weapon_inst rows and the weapon references in role_info and role_inst. Each loader
 * fills a Weapon with fillWeapon, then runs a second query for the weapon_prop_info rows keyed by
 * Weapon.index and attaches them as honors. The id therefore has to be read before the property
 * query runs. Each write runs in a transaction that commits only after its statements succeed. The
 * scenario argument is matched against the scenario column, which Weapon.level holds.
 */
package com.vallenex.sango.android.database;

import com.vallenex.sango.dao.StateDao;
import com.vallenex.sango.entity.City;
import com.vallenex.sango.entity.Honor;
import com.vallenex.sango.entity.Role;
import com.vallenex.sango.entity.Weapon;
import com.vallenex.sango.util.GameUtils;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * weapon_info rows map onto Weapon and weapon_prop_info rows onto Honor; the column-to-field pairs
 * are set in fillWeapon and fillWeaponProp.
 */
public final class WeaponDao implements StateDao {

	/**
	 * The handle belongs to the caller and is never closed here.
	 */
	private SQLiteDatabase db;

	public WeaponDao(SQLiteDatabase db) {
		this.db = db;
	}

	@Override
	public int insert(Weapon weapon) {
		db.beginTransaction();
		int result = -1;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("INSERT INTO weapon_info(");
			sql.append("code,");
			sql.append("scenario,");
			sql.append("name,");
			sql.append("category,");
			sql.append("player_price,");
			sql.append("computer_price,");
			sql.append("damage,");
			sql.append("shield,");
			sql.append("weight,");
			sql.append("limit_name,");
			sql.append("limit_value,");
			sql.append("description,");
			sql.append("kind,");
			sql.append("city_code");
			sql.append(") VALUES(");
			sql.append("?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
			db.execSQL(sql.toString(), new Object[] {
					weapon.code,
					weapon.level,
					weapon.name,
					weapon.title,
					weapon.ability,
					weapon.order,
					weapon.priority,
					weapon.seniority,
					weapon.charm,
					weapon.rank,
					weapon.avatar,
					weapon.nickname,
					weapon.experience,
					weapon.office
			});
			Cursor c = null;
			try {
				// last_insert_rowid is per connection, so every returned row carries this insert's
				// id.
				c = db.rawQuery("select last_insert_rowid() from weapon_info", null);
				if (c.moveToFirst()) {
					result = c.getInt(0);
				}
			} finally {
				if (c != null) {
					c.close();
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return result;
	}

	@Override
	public void updateWeapon(Weapon weapon) {
		db.beginTransaction();
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("UPDATE weapon_info SET ");
			sql.append("scenario=?, ");
			sql.append("name=?, ");
			sql.append("category=?, ");
			sql.append("player_price=?, ");
			sql.append("computer_price=?,");
			sql.append("weight=?, ");
			sql.append("kind=?, ");
			sql.append("city_code=? ");
			sql.append("WHERE id=?");
			db.execSQL(sql.toString(), new Object[] {
					weapon.level,
					weapon.name,
					weapon.title,
					weapon.ability,
					weapon.order,
					weapon.charm,
					weapon.experience,
					weapon.office,
					weapon.index
			});
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void insertHonor(Honor prop) {
		db.beginTransaction();
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("INSERT INTO weapon_prop_info");
			sql.append("(weapon_id, prop_name, prop_value, limit_name, limit_value, limit_desc)");
			sql.append(" VALUES");
			sql.append("(?, ?, ?, ?, ?, ?);");
			db.execSQL(sql.toString(), new Object[] {
					prop.level,
					prop.name,
					prop.value,
					prop.description,
					prop.icon,
					prop.category
			});
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void updateHonor(Honor prop) {
		db.beginTransaction();
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("UPDATE weapon_prop_info SET ");
			sql.append("prop_value=?, ");
			sql.append("limit_name=?, ");
			sql.append("limit_value=? ");
			sql.append("WHERE id=?");
			db.execSQL(sql.toString(), new Object[] {
					prop.value,
					prop.description,
					prop.icon,
					prop.index
			});
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public Weapon findByKey(int scenario, String code) {
		// Never returns null: with no matching weapon the fields keep the values of a fresh Weapon.
		Weapon role = new Weapon();
		Cursor c = null;
		try {
			String sql = "select * from weapon_info where scenario = ? and code = ?";
			c = db.rawQuery(sql, new String[] {String.valueOf(scenario), code});
			// With no match, the property query below still runs, using whatever index a new
			// Weapon holds.
			if (c.moveToFirst()) {
				fillWeapon(role, c);
			}
			Cursor rs2 = null;
			try {
				rs2 = db.rawQuery("select * from weapon_prop_info where weapon_id=?;", new String[] {
						String.valueOf(role.index)
				});
				// When the cursor is null, honors is left as a new Weapon has it.
				if (rs2 != null) {
					List<Honor> honores = new ArrayList<Honor>();
					while (rs2.moveToNext()) {
						Honor s = new Honor();
						fillWeaponProp(s, rs2);
						honores.add(s);
					}
					role.honors = honores;
				}
			} finally {
				if (rs2 != null) {
					rs2.close();
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return role;
	}

	@Override
	public List<Weapon> findByGameAndNames(int scenario, String cityCode, String category) {
		List<Weapon> results = new ArrayList<Weapon>();
		Cursor c = null;
		try {
			// player_price>0 leaves out weapons with no player price, and a null city_code lets a
			// weapon appear in any city. The category is matched as a prefix, so "ab" matches
			// "abc".
			String sql = "select * from weapon_info where scenario = ? and player_price>0 and (city_code is null or city_code like ?) and category like ?";
			c = db.rawQuery(sql, new String[] {
					String.valueOf(scenario),
					GameUtils.padWithSpaces(cityCode),
					category + "%"
			});
			while (c.moveToNext()) {
				Weapon weapon = new Weapon();
				fillWeapon(weapon, c);
				Cursor rs2 = null;
				try {
					rs2 = db.rawQuery("select * from weapon_prop_info where weapon_id=?;", new String[] {
							String.valueOf(weapon.index)
					});
					List<Honor> proptList = new ArrayList<Honor>();
					while (rs2.moveToNext()) {
						Honor honor = new Honor();
						fillWeaponProp(honor, rs2);
						proptList.add(honor);
					}
					weapon.honors = proptList;
				} finally {
					if (rs2 != null) {
						rs2.close();
					}
				}
				results.add(weapon);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return results;
	}

	@Override
	public Weapon findByParams(int scenario, City city, Role role) {
		Cursor c = null;
		Weapon result = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append(" select a.* from weapon_info a");
			// The WHERE test on b.prop_name drops weapons without a damage property row, so this
			// left join keeps only matched pairs.
			sql.append(" left join weapon_prop_info b on a.id = b.weapon_id ");
			sql.append(" where a.scenario=?");
			sql.append(" and b.prop_name='damage'");
			sql.append(" and a.category!='武器(特)' ");
			sql.append(" and (city_code is null or city_code like ? ) ");
			sql.append(" and ( (b.limit_name='武将' and b.limit_value= ?)");
			sql.append(" or (b.limit_name='武力' and b.limit_value< ?) or b.limit_name is null ) ");
			sql.append(" and a.computer_price < ? ");
			// Sorting by prop_value descending puts the highest damage value first; a weapon with
			// several qualifying rows can appear more than once, but only the first row is used.
			sql.append(" order by prop_value desc");
			c = db.rawQuery(sql.toString(), new String[] {
					String.valueOf(scenario),
					GameUtils.padWithSpaces(city.code),
					role.getFullName(),
					String.valueOf(role.damage),
					String.valueOf(city.gold)
			});
			if (c.moveToFirst()) {
				result = new Weapon();
				fillWeapon(result, c);
				Cursor rs2 = null;
				try {
					rs2 = db.rawQuery("select * from weapon_prop_info where weapon_id=?;", new String[] {
							String.valueOf(result.index)
					});
					List<Honor> proptList = new ArrayList<Honor>();
					while (rs2.moveToNext()) {
						Honor honor = new Honor();
						fillWeaponProp(honor, rs2);
						proptList.add(honor);
					}
					result.honors = proptList;
				} finally {
					if (rs2 != null) {
						rs2.close();
					}
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return result;
	}

	@Override
	public Weapon update(int scenario, City city, Role role) {
		Cursor c = null;
		Weapon result = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append(" select a.* from weapon_info a");
			sql.append(" left join weapon_prop_info b on a.id = b.weapon_id ");
			sql.append(" where a.scenario= ?");
			sql.append(" and b.prop_name='shield'");
			sql.append(" and a.category!='防具(特)' ");
			sql.append(" and (city_code is null or city_code like ? ) ");
			sql.append(" and ( (b.limit_name='德' and b.limit_value < ? )");
			sql.append(" or b.limit_name is null) ");
			sql.append(" and a.computer_price < ? ");
			sql.append(" order by prop_value desc ");
			c = db.rawQuery(sql.toString(), new String[] {
					String.valueOf(scenario),
					GameUtils.padWithSpaces(city.code),
					String.valueOf(role.virtue),
					String.valueOf(city.gold)
			});
			if (c.moveToFirst()) {
				result = new Weapon();
				fillWeapon(result, c);
				Cursor rs2 = null;
				try {
					rs2 = db.rawQuery("select * from weapon_prop_info where weapon_id=?;", new String[] {
							String.valueOf(result.index)
					});
					List<Honor> proptList = new ArrayList<Honor>();
					while (rs2.moveToNext()) {
						Honor honor = new Honor();
						fillWeaponProp(honor, rs2);
						proptList.add(honor);
					}
					result.honors = proptList;
				} finally {
					if (rs2 != null) {
						rs2.close();
					}
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return result;
	}

	@Override
	public List<Weapon> findByGameAndRole(int game, int role) {
		List<Weapon> results = new ArrayList<Weapon>();
		Cursor c = null;
		try {
			String sql = "select * from weapon_inst where gameId = ? and roleId=?;";
			c = db.rawQuery(sql, new String[] {
					String.valueOf(game),
					String.valueOf(role)
			});
			while (c.moveToNext()) {
				Weapon weapons = new Weapon();
				fillWeapon(weapons, c);
				Cursor rs2 = null;
				try {
					rs2 = db.rawQuery("select * from weapon_prop_info where weapon_id=?;", new String[] {
							String.valueOf(weapons.index)
					});
					List<Honor> proptList = new ArrayList<Honor>();
					while (rs2.moveToNext()) {
						Honor value = new Honor();
						fillWeaponProp(value, rs2);
						proptList.add(value);
					}
					weapons.honors = proptList;
				} finally {
					if (rs2 != null) {
						rs2.close();
					}
				}
				results.add(weapons);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return results;
	}

	@Override
	public List<Weapon> findAll() {
		List<Weapon> results = new ArrayList<Weapon>();
		Cursor c = null;
		try {
			// Only rows of kind 1 are returned, not the whole table.
			String sql = "select * from weapon_info where kind = ?";
			c = db.rawQuery(sql, new String[] { "1" });
			while (c.moveToNext()) {
				Weapon weapon = new Weapon();
				fillWeapon(weapon, c);
				Cursor rs2 = null;
				try {
					rs2 = db.rawQuery("select * from weapon_prop_info where weapon_id=?;", new String[] {
							String.valueOf(weapon.index)
					});
					List<Honor> proptList = new ArrayList<Honor>();
					while (rs2.moveToNext()) {
						Honor value = new Honor();
						fillWeaponProp(value, rs2);
						proptList.add(value);
					}
					weapon.honors = proptList;
				} finally {
					if (rs2 != null) {
						rs2.close();
					}
				}
				results.add(weapon);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return results;
	}

	@Override
	public boolean exists(String weapon) {
		Cursor c = null;
		try {
			String sql = "select * from role_info where weaponCode=? or shieldCode=?;";
			c = db.rawQuery(sql, new String[] { weapon, weapon });
			if (c.moveToFirst()) {
				return true;
			}
		} finally {
			c.close();
		}
		try {
			String sql = "select * from role_inst where weaponCode=? or shieldCode=?;";
			c = db.rawQuery(sql, new String[] { weapon, weapon });
			if (c.moveToFirst()) {
				return true;
			}
		} finally {
			c.close();
		}
		return false;
	}

	@Override
	public Weapon findOneByName(String code) {
		Weapon role = new Weapon();
		Cursor c = null;
		try {
			// Kind 1 only; without a match a fresh Weapon is returned, not null.
			String sql = "select * from weapon_info where code = ? and kind = ?";
			c = db.rawQuery(sql, new String[] { String.valueOf(code), "1" });
			if (c.moveToFirst()) {
				fillWeapon(role, c);
			}
			Cursor rs2 = null;
			try {
				rs2 = db.rawQuery("select * from weapon_prop_info where weapon_id=?;", new String[] {
						String.valueOf(role.index)
				});
				List<Honor> honores = new ArrayList<Honor>();
				while (rs2.moveToNext()) {
					Honor s = new Honor();
					fillWeaponProp(s, rs2);
					honores.add(s);
				}
				role.honors = honores;
			} finally {
				if (rs2 != null) {
					rs2.close();
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return role;
	}

	@Override
	public void deleteByGame(int index) {
		db.beginTransaction();
		try {
			// Properties go before the weapon row, and both deletes share one transaction, so
			// either both happen or neither does.
			db.execSQL("delete from weapon_prop_info where weapon_id=?", new Object[] { index });
			db.execSQL("delete from weapon_info where id=?", new Object[] { index });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public int count() {
		Cursor c = null;
		try {
			c = db.rawQuery("select max(id) from weapon_info;", new String[] {});
			if (c.moveToFirst()) {
				return c.getInt(0);
			}
		} finally {
			c.close();
		}
		return -1;
	}

	@Override
	public boolean hasKey(String name) {
		Cursor c = null;
		try {
			c = db.rawQuery("select * from weapon_info where trim(name)=?;", new String[] { name.trim() });
			if (c.moveToFirst()) {
				return true;
			}
		} finally {
			c.close();
		}
		return false;
	}

	private static void fillWeapon(Weapon weapon, Cursor c) {
		// Columns are read by name, so the same method serves weapon_info rows, weapon_inst rows
		// and the a.* rows of the joined queries.
		weapon.index = c.getInt(c.getColumnIndex("id"));
		weapon.code = c.getString(c.getColumnIndex("code"));
		weapon.level = c.getInt(c.getColumnIndex("scenario"));
		// gameId and roleId are only present in weapon_inst rows
		int columnIndex = c.getColumnIndex("gameId");
		if (columnIndex >= 0) {
			weapon.grade = c.getInt(columnIndex);
		}
		int columnIndex2 = c.getColumnIndex("roleId");
		if (columnIndex2 >= 0) {
			weapon.grade = c.getInt(columnIndex2);
		}
		weapon.name = c.getString(c.getColumnIndex("name"));
		weapon.title = c.getString(c.getColumnIndex("category"));
		weapon.ability = c.getInt(c.getColumnIndex("player_price"));
		weapon.order = c.getInt(c.getColumnIndex("computer_price"));
		weapon.priority = c.getInt(c.getColumnIndex("damage"));
		weapon.seniority = c.getInt(c.getColumnIndex("shield"));
		weapon.charm = c.getInt(c.getColumnIndex("weight"));
		weapon.rank = c.getString(c.getColumnIndex("limit_name"));
		weapon.avatar = c.getString(c.getColumnIndex("limit_value"));
		weapon.nickname = c.getString(c.getColumnIndex("description"));
		weapon.experience = c.getInt(c.getColumnIndex("kind"));
		weapon.office = c.getString(c.getColumnIndex("city_code"));
	}

	/**
	 * weapon_id goes to level, limit_name to description, limit_value to icon and limit_desc to
	 * category, the same fields insertHonor and updateHonor write back.
	 */
	private static void fillWeaponProp(Honor s, Cursor c) {
		s.index = c.getInt(c.getColumnIndex("id"));
		s.level = c.getInt(c.getColumnIndex("weapon_id"));
		s.name = c.getString(c.getColumnIndex("prop_name"));
		s.value = c.getInt(c.getColumnIndex("prop_value"));
		s.description = c.getString(c.getColumnIndex("limit_name"));
		s.icon = c.getString(c.getColumnIndex("limit_value"));
		s.category = c.getString(c.getColumnIndex("limit_desc"));
	}

}
