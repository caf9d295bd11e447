/*
 * Maps City objects to and from two SQLite tables. city_info holds per-scenario starting cities,
 * keyed by scenario and forceCode. city_inst holds the cities of one running game, keyed by
 * gameId. updateStatus copies a scenario's city_info rows for one force into city_inst for a game;
 * the finders, save and the aggregate queries then work on those instance rows. Every read builds
 * City objects through fillCity, which copes with the columns city_info lacks, and each write runs
 * in its own transaction on the handle passed to the constructor.
 */
package com.vallenex.sango.android.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import com.vallenex.sango.dao.ForceDao;
import com.vallenex.sango.entity.City;
import com.vallenex.sango.entity.Kingdom;
import com.vallenex.sango.util.GameContext;
import com.vallenex.sango.util.GameUtils;
import com.vallenex.sango.util.SafeArrayList;

public final class CityRepository implements ForceDao {

	/**
	 * Database handle supplied by the caller; this class only opens and closes its own cursors on
	 * it.
	 */
	private SQLiteDatabase db = null;

	public CityRepository(SQLiteDatabase db) {
		this.db = db;
	}

	@Override
	public final int insert(City instance) {
		// Stays -1 if the rowid query returns no row.
		int result = -1;
		db.beginTransaction();
		try {
			// The column list and the argument array must line up one for one: mapX fills gameId,
			// mapY fills forceId, status fills category, and occupied is stored as 1 or 0 in
			// commission, the form fillCity reads back.
			db.execSQL("INSERT INTO city_inst(code, gameId, forceId, name, category, forceCode, gold, food, people, farm, precaution, govern, redif, industry, treasure, food2gold, gold2food, weapon, school, healthy, trade, connections, posX, posY, prefecture, commission, redif_spec) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);",
					new Object[] {
							instance.code, 
							instance.mapX, 
							instance.mapY, 
							instance.name, 
							instance.status, 
							instance.getCurrentForceCode(), 
							instance.gold, 
							instance.grain, 
							instance.population, 
							instance.farming, 
							instance.security, 
							instance.loyalty, 
							instance.reserveSoldiers, 
							instance.commerce, 
							instance.treasure, 
							instance.forge,
							instance.spy,
							instance.recruit,
							instance.scout,
							instance.wall,
							instance.tax,
							instance.alias,
							instance.capacity,
							instance.ranking,
							instance.prefectureName,
							instance.occupied?1:0,
							instance.faith
							});
			Cursor cursor = null;
			try {
				// last_insert_rowid() belongs to this connection, so it is read inside the same
				// transaction and gives the new row's id. The query yields one row per row of
				// city_inst, each with the same value, and only the first is read.
				cursor = db.rawQuery("select last_insert_rowid() from city_inst", null);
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
	public final City findByName(String key, int scenario) {
		City result = null;
		// Unlike findOne and findById, this never returns null: with no matching row the caller
		// gets a new, unfilled City.
		result = new City();
		Cursor cursor = null;
		try {
			// key is compared with the code column of the scenario's city_info rows.
			cursor = db.rawQuery("select * from city_info where scenario = ? and code = ?", new String[] { String.valueOf(scenario), key});
			if (cursor.moveToFirst()) {
				fillCity(result, cursor);
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	@Override
	public final List<City> findListByName(int scenario, String forceCode) {
		// Empty when the force owns no city in the scenario.
		List<City> list = new SafeArrayList<City>();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from city_info where scenario = ? and forceCode = ?", new String[] { String.valueOf(scenario), forceCode });
			while (cursor.moveToNext()) {
				City instance = new City();
				fillCity(instance, cursor);
				list.add(instance);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	@Override
	public final City findOne(int gameId, String cityCode) {
		City city = null;
		Cursor cursor = null;
		try {
			// Reads the game's own copy; returns null when the code does not exist in that game.
			cursor = db.rawQuery("select * from city_inst where code = ? and gameId= ?", new String[] {cityCode, String.valueOf(gameId)});
			if (cursor.moveToFirst()) {
				city = new City();
				fillCity(city, cursor);
			}
		} finally {
			cursor.close();
		}
		return city;
	}

	@Override
	public final City findById(int cityId) {
		City city = null;
		Cursor cursor = null;
		try {
			// cityId is the city_inst row id, as returned by insert.
			cursor = db.rawQuery("select * from city_inst where id= ?", new String[] { String.valueOf(cityId) });
			if (cursor.moveToFirst()) {
				city = new City();
				fillCity(city, cursor);
			}
		} finally {
			cursor.close();
		}
		return city;
	}

	@Override
	public final int countRows(int scenario, String forceCode) {
		int result = 0;
		Cursor cursor = null;
		try { 
			// Counts scenario rows for a force, where sumValue counts a game's rows.
			cursor = db.rawQuery("select count(*) from city_info where scenario = ? and forceCode = ?", new String[] { String.valueOf(scenario), forceCode });
			if (cursor.moveToFirst() ) {
				result = cursor.getInt(0);
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	@Override
	public final int sumValue(int gameId, String forceCode) {
		int result = 0;
		Cursor cursor = null;
		try {
			// Returns count(*) of the game's city_inst rows for the force, not a sum; 0 when there
			// are none.
			cursor = db.rawQuery("select count(*) from city_inst where gameId = ? and forceCode = ?;", new String[] { String.valueOf(gameId), forceCode });
			if (cursor.moveToFirst()) {
				result = cursor.getInt(0);
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	@Override
	public final void updateStatus(int scenario, int gameId, int forceId,
			String forceName) {
		db.beginTransaction();
		try {
			// Seeds a game: each city_info row of the scenario whose forceCode equals forceName is
			// copied into city_inst with the given gameId and forceId. prefecture, commission and
			// redif_spec are not among the copied columns. Arguments bind in placeholder order:
			// gameId, forceId, scenario, forceName.
			db.execSQL("insert into city_inst(code, gameId, forceId, name, category, forceCode, gold, food, people, farm, precaution, govern, redif, industry, treasure, food2gold, gold2food, weapon, school, healthy, trade, connections, posX, posY) select code, ?, ?, name, category, forceCode, gold, food, people, farm, precaution, govern, redif, industry, treasure, food2gold, gold2food, weapon, school, healthy, trade, connections, posX, posY from city_info where scenario=? and forceCode=?;", 
					new Object[] { gameId, forceId, scenario, forceName});
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public final List<City> findAllByGame(int gameId) {
		long startTime = System.currentTimeMillis();
		List<City> list = new SafeArrayList<City>();
		Cursor cursor = null;
		try {
			// Rows come back sorted by city code.
			cursor = db.rawQuery("select * from city_inst where gameId = ? order by code;", new String[] {String.valueOf(gameId)});
			while (cursor.moveToNext()) {
				City city = new City();
				fillCity(city, cursor);
				list.add(city);
			}
		} finally {
			cursor.close();
		}
		long endTime = System.currentTimeMillis();
		new StringBuilder("CityManager.getCityInstancesByForceCode time:").append(endTime - startTime).append("ms");
		return list;
	}

	@Override
	public final List<City> findAllForCity(int gameId, String forceCode) {
		List<City> list = new SafeArrayList<City>();
		Cursor cursor = null;
		try {
			// order by random() with limit 1 picks one random city of the force, so the list holds
			// zero or one element; the limit is bound as a string parameter.
			cursor = db.rawQuery("select * from city_inst where gameId=? and forceCode=? order by random() limit ?;", new String[] { String.valueOf(gameId), forceCode, "1"});
			while (cursor.moveToNext()) {
				City city = new City();
				fillCity(city, cursor);
				list.add(city);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	@Override
	public final void save(City instance) {
		db.beginTransaction();
		try {
			StringBuffer sb = new StringBuffer();
			List<Object> params = new ArrayList<Object>();
			// Setting id to its own value gives the statement a fixed first assignment, so every
			// optional clause below can begin with a comma.
			sb.append(" update city_inst set id=? ");
			params.add(instance.index);
			// The force is given either by id, by code, or both; the missing one is looked up.
			if (instance.mapY >= 0  
					&& instance.getCurrentForceCode() != null 
					&& !"".contentEquals(instance.getCurrentForceCode() )) {
				// Both known: mapY is written as forceId and the code as forceCode, with no
				// lookup. When mapY is negative and the code is null or empty, no branch runs and
				// neither force column changes.
				sb.append(", forceId = ? ");
				params.add(instance.mapY);
				sb.append(", forceCode = ? ");
				params.add(instance.getCurrentForceCode());
			} else if (instance.mapY < 0  
					&& instance.getCurrentForceCode() != null 
					&& !"".contentEquals(instance.getCurrentForceCode() )) {
				// Only the code is known; forceId comes from the Kingdom found by that code in the
				// game held by GameContext.
				sb.append(", forceCode = ? ");
				params.add( instance.getCurrentForceCode() );
				com.vallenex.sango.android.database.ForceDao forceRepository = new com.vallenex.sango.android.database.ForceDao(db);
				Kingdom kingdom = forceRepository.findByName(GameContext.getInstance().gameId, instance.getCurrentForceCode() );
				sb.append(", forceId = ? ");
				params.add(kingdom.index);
			} else if (instance.mapY >= 0  
					&& (instance.getCurrentForceCode() == null 
					|| "".contentEquals(instance.getCurrentForceCode() ))) {
				// Only the id is known; forceCode comes from the Kingdom with that id.
				sb.append(", forceId = ? ");
				params.add(instance.mapY);
				com.vallenex.sango.android.database.ForceDao forceRepository = new com.vallenex.sango.android.database.ForceDao(db);
				Kingdom kingdom = forceRepository.findById(instance.mapY);
				sb.append(", forceCode = ? ");
				params.add(kingdom.code);
			}
			
			// Negative values mean "leave unchanged".
			if (instance.gold >= 0) {
				// For example, gold 500 adds ", gold = ?" bound to 500, while gold -1 leaves the
				// column out of the statement.
				sb.append(", gold = ? ");
				params.add(instance.gold);
			}
			if (instance.grain >= 0) {
				sb.append(", food = ? ");
				params.add(instance.grain);
			}
			if (instance.population >= 0) {
				sb.append(", people = ? ");
				params.add(instance.population);
			}
			if (instance.farming >= 0) {
				sb.append(", farm = ? ");
				params.add(instance.farming);
			}
			if (instance.security >= 0) {
				sb.append(", precaution = ? ");
				params.add(instance.security);
			}
			if (instance.loyalty >= 0) {
				sb.append(", govern = ? ");
				params.add(instance.loyalty);
			}
			if (instance.reserveSoldiers >= 0) {
				sb.append(", redif = ? ");
				params.add(instance.reserveSoldiers);
			}
			if (instance.commerce >= 0) {
				sb.append(", industry = ? ");
				params.add(instance.commerce);
			}
			if (instance.treasure >= 0) {
				sb.append(", treasure = ? ");
				params.add(instance.treasure);
			}
			if (instance.forge >= 0) {
				// forge and spy go to food2gold and gold2food, the same pairing fillCity reads
				// back.
				sb.append(", food2gold = ? ");
				params.add(instance.forge);
			}
			if (instance.spy >= 0) {
				sb.append(", gold2food = ? ");
				params.add(instance.spy);
			}
			if (instance.prefectureName != null
					&& !"".contentEquals(instance.prefectureName)) {
				// A null or empty prefectureName leaves the stored prefecture unchanged.
				sb.append(", prefecture = ? ");
				params.add(instance.prefectureName);
			}
			// index is bound twice, as the first SET value and in the WHERE clause; with no
			// optional clause the statement only rewrites id to itself.
			sb.append(" where id = ?;");
			params.add(instance.index);
			db.execSQL(sb.toString(), params.toArray());
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public final Map<String, Integer> countByCity(int gameId, int forceId) {
		Map<String, Integer> kingdomValues = null;
		Cursor cursor = null;
		try {
			// An aggregate query without GROUP BY returns exactly one row, so the map is built
			// even for a force with no cities, with count(*) 0.
			cursor = db.rawQuery("select count(*), sum(gold), sum(food), sum(treasure) from city_inst where gameId = ? and forceId = ?;", new String[]{ String.valueOf(gameId), String.valueOf(forceId)});
			if (cursor.moveToFirst()) {
				kingdomValues = new HashMap<String, Integer>();
				// Keys are the SQL expressions themselves, so callers must read the values with
				// these exact strings.
				kingdomValues.put("count(*)", cursor.getInt(0));
				kingdomValues.put("sum(gold)", cursor.getInt(1));
				kingdomValues.put("sum(food)", cursor.getInt(2));
				kingdomValues.put("sum(treasure)", cursor.getInt(3));
			}
		} finally {
			cursor.close();
		}
		return kingdomValues;
	}

	@Override
	public final String lookupName(String codes) {
		String names = "";
		// Codes are separated by spaces. For example, "  C01  C02 " trims to "C01  C02", which
		// splits into "C01", "" and "C02"; the empty piece is dropped, leaving two codes and two
		// placeholders.
		String[] tempCodes = codes.trim().split(" ");
		String[] cityCodes = null;
		List<String> templist = new ArrayList<String>();
		for (String code : tempCodes) {
			if (code != null && !"".contentEquals(code.trim())) {
				templist.add(code);
			}
		}
		cityCodes = templist.toArray( new String[templist.size()] );
		
		// One placeholder per code, from GameUtils.makePlaceholders, keeps the codes as bound
		// parameters.
		String sql = "select name from city_info where code in (" + GameUtils.makePlaceholders(cityCodes.length) + ") group by code";
		
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, cityCodes);
			// One name per matching code, each scenario's row holding the same, is appended with a
			// leading space, and "" is returned when nothing matches. The order is not fixed.
			while (cursor.moveToNext()) {
				names += " " + cursor.getString(cursor.getColumnIndex("name"));
			}
		} finally {
			cursor.close();
		}
		return names;
	}
	
	/**
	 * Copies the cursor's current row into city, finding each column by name, so the caller must
	 * position the cursor first and either table's select * works. Stats go through setters; the
	 * other fields are assigned directly.
	 */
	private static void fillCity(City city, Cursor cursor) {
		city.index = cursor.getInt(cursor.getColumnIndex("id"));
		city.code = cursor.getString(cursor.getColumnIndex("code"));
		int i;
		// city_info rows have no gameId/forceId/prefecture/commission columns
		if ((i = cursor.getColumnIndex("gameId")) >= 0) {
			city.mapX = cursor.getInt(i);
		}
		if ((i = cursor.getColumnIndex("forceId")) >= 0) {
			city.mapY = cursor.getInt(i);
		}
		city.name = cursor.getString(cursor.getColumnIndex("name"));
		city.status = cursor.getInt(cursor.getColumnIndex("category"));
		city.forceCode = cursor.getString(cursor.getColumnIndex("forceCode"));
		city.setGold(cursor.getInt(cursor.getColumnIndex("gold")));
		city.setGrain(cursor.getInt(cursor.getColumnIndex("food")));
		city.setPopulation(cursor.getInt(cursor.getColumnIndex("people")));
		city.setFarming(cursor.getInt(cursor.getColumnIndex("farm")));
		city.setSecurity(cursor.getInt(cursor.getColumnIndex("precaution")));
		city.setLoyalty(cursor.getInt(cursor.getColumnIndex("govern")));
		city.setReserveSoldiers(cursor.getInt(cursor.getColumnIndex("redif"))); 
		city.setCommerce(cursor.getInt(cursor.getColumnIndex("industry"))); 
		city.setTreasure(cursor.getInt(cursor.getColumnIndex("treasure")));
		// forge, spy, recruit, scout, wall, tax, alias, capacity and ranking are read from
		// food2gold, gold2food, weapon, school, healthy, trade, connections, posX and posY, the
		// same pairing insert writes.
		city.forge = cursor.getInt(cursor.getColumnIndex("food2gold"));
		city.spy = cursor.getInt(cursor.getColumnIndex("gold2food"));
		city.recruit = cursor.getInt(cursor.getColumnIndex("weapon"));
		city.scout = cursor.getInt(cursor.getColumnIndex("school"));
		city.wall = cursor.getInt(cursor.getColumnIndex("healthy"));
		city.tax = cursor.getInt(cursor.getColumnIndex("trade"));
		city.alias = cursor.getString(cursor.getColumnIndex("connections"));
		city.capacity = cursor.getInt(cursor.getColumnIndex("posX"));
		city.ranking = cursor.getInt(cursor.getColumnIndex("posY"));
		city.setFaith(cursor.getInt(cursor.getColumnIndex("redif_spec")));
		if ((i = cursor.getColumnIndex("prefecture")) >= 0) {
			city.prefectureName = cursor.getString(i);
		}
		if ((i = cursor.getColumnIndex("commission")) >= 0) {
			int ii = cursor.getInt(i);
			// Only a stored 1 reads as occupied; any other value gives false.
			city.occupied = (ii==1);
		}
	}
}
