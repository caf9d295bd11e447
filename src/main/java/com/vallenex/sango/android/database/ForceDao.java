/*
 * Maps rows of the force_inst table to and from Kingdom objects over the SQLCipher database passed
 * to the constructor. saveAllByName also writes back the city_inst and role_inst rows for each
 * kingdom's cities. Writes run between beginTransaction, setTransactionSuccessful and
 * endTransaction, so an exception rolls back the whole batch. The three finders share one
 * column-to-field mapping in which the heris column holds heroes and commands holds cityCount. The
 * class holds no state besides the database reference.
 */
package com.vallenex.sango.android.database;

import com.vallenex.sango.dao.OfficerDao;
import com.vallenex.sango.entity.City;
import com.vallenex.sango.entity.Kingdom;
import com.vallenex.sango.entity.Role;
import com.vallenex.sango.util.SafeArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public final class ForceDao implements OfficerDao
{
	/**
	 * Supplied by the caller; this class never opens or closes it.
	 */
	private SQLiteDatabase database;
	
	public ForceDao(SQLiteDatabase database)
	{
		this.database = database;
	}

	/**
	 * Inserts one force and returns its new row id, or -1 when the rowid query returns no row.
	 */
	@Override
	public int insert(com.vallenex.sango.entity.Kingdom force)
	{
		database.beginTransaction();
		int result = -1;
	    try
	    {
	      database.execSQL("INSERT INTO force_inst(code, gameId, colorIndex, kingCode, heris, commands) values(?, ?, ?, ?, ?, ?);", 
	    		  new Object[] { 
	    		  force.code,
	    		  Integer.valueOf(force.gameId),
	    		  Integer.valueOf(force.colorIndex),
	    		  force.kingCode,
	    		  force.heroes,
	    		  Integer.valueOf(force.cityCount) });
	      
	      Cursor c = null;
	      try {
	    	  // last_insert_rowid() belongs to the connection, so the FROM clause only makes
	    	  // SQLite return that same value once per force_inst row; only the first row is read.
	    	  c = database.rawQuery("select last_insert_rowid() from force_inst", null);
	    	  if (c.moveToFirst()) result = c.getInt(0);
	      } finally {
	    	  c.close();
	      }
	      // Marking success is what makes endTransaction commit; if the insert or the rowid query
	      // throws, this line is skipped and endTransaction rolls back.
	      database.setTransactionSuccessful();
	    } finally {
	    	database.endTransaction();
	    }
	    
	    return result;
	}
	
	@Override
	public void saveAll(Collection<Kingdom> kingdoms)
	{
		// One transaction covers the whole collection, so either every force is inserted or none
		// is. New ids are not read back, so the Kingdom objects keep their old index values. An
		// empty collection commits an empty transaction.
		database.beginTransaction();
	    try {
	    	for (Kingdom force : kingdoms) {
	    		database.execSQL("INSERT INTO force_inst(code, gameId, colorIndex, kingCode, heris, commands) values(?, ?, ?, ?, ?, ?);", 
	    				new Object[] { 
			    		  force.code,
			    		  Integer.valueOf(force.gameId),
			    		  Integer.valueOf(force.colorIndex),
			    		  force.kingCode,
			    		  force.heroes,
			    		  Integer.valueOf(force.cityCount) });
	    	}
	    	database.setTransactionSuccessful();
	    } finally {
	    	database.endTransaction();
	    }
	}
	
	/**
	 * Matches the code column against name within one game. Returns null when nothing matches, and
	 * the first returned row if several do.
	 */
	@Override
	public Kingdom findByName(int gameId, String name)
	{
	    Kingdom force = null;
	    
	    Cursor c = null;
	    try
	    {
			c = database.rawQuery("select * from force_inst where gameId = ? and code = ?;", 
					new String[] { String.valueOf(gameId), name });
		    if (c.moveToFirst()) {
		    	force = new Kingdom();
		    	// Columns are looked up by name, so the column order of select * does not matter;
		    	// index receives the row id.
		    	force.index = c.getInt(c.getColumnIndex("id"));
			    force.code = c.getString(c.getColumnIndex("code"));
			    force.gameId = c.getInt(c.getColumnIndex("gameId"));
			    force.colorIndex = c.getInt(c.getColumnIndex("colorIndex"));
			    force.kingCode = c.getString(c.getColumnIndex("kingCode"));
			    force.heroes = c.getString(c.getColumnIndex("heris"));
			    force.cityCount = c.getInt(c.getColumnIndex("commands"));
		    }
	    } finally {
	    	c.close();
	    }

	    return force;
	}
	
	/**
	 * Looks up by primary key only, with no gameId filter, so the result can belong to any game.
	 */
	@Override
	public Kingdom findById(int id)
	{
	    Kingdom force = null;
	    
	    Cursor c = null;
	    try
	    {
			c = database.rawQuery("select * from force_inst where id = ?;", new String[] { String.valueOf(id) });
		    if (c.moveToFirst()) {
		    	force = new Kingdom();
		    	force.index = c.getInt(c.getColumnIndex("id"));
			    force.code = c.getString(c.getColumnIndex("code"));
			    force.gameId = c.getInt(c.getColumnIndex("gameId"));
			    force.colorIndex = c.getInt(c.getColumnIndex("colorIndex"));
			    force.kingCode = c.getString(c.getColumnIndex("kingCode"));
			    force.heroes = c.getString(c.getColumnIndex("heris"));
			    force.cityCount = c.getInt(c.getColumnIndex("commands"));
		    }
	    } finally {
	    	c.close();
	    }
	    return force;
	}

	@Override
	public List<Kingdom> findAllByGame(int gameId)
	{
		long now = System.currentTimeMillis();
	    // Rows come back sorted by colorIndex. An unknown gameId gives an empty list, not null.
	    List<Kingdom> forces = new SafeArrayList<Kingdom>();
	    
	    Cursor c = null;
	    try
	    {
			c = database.rawQuery("select * from force_inst where gameId = ? order by colorIndex", 
					new String[] { String.valueOf(gameId) });
		    while (c.moveToNext()) {
		      Kingdom force = new Kingdom();
		      force.index = c.getInt(c.getColumnIndex("id"));
			  force.code = c.getString(c.getColumnIndex("code"));
			  force.gameId = c.getInt(c.getColumnIndex("gameId"));
			  force.colorIndex = c.getInt(c.getColumnIndex("colorIndex"));
			  force.kingCode = c.getString(c.getColumnIndex("kingCode"));
			  force.heroes = c.getString(c.getColumnIndex("heris"));
			  force.cityCount = c.getInt(c.getColumnIndex("commands"));
		      forces.add(force);
		    }
	    } finally {
	    	c.close();
	    }
	    // timing message is built but not logged
	    new StringBuilder("ForceManager.getByGameId time:").append(System.currentTimeMillis() - now).append("ms");
	    
	    return forces;
	}
	
	@Override
	public List<String> findNamesByGame(int gameId)
	{
		List<String> names = new ArrayList<String>();
	    
	    Cursor c = null;
	    try
	    {
			// Only the code column is selected, so getString(0) reads it; with no ORDER BY, the
			// list order is whatever SQLite returns.
			c = database.rawQuery("select code from force_inst where gameId = ?", new String[] { String.valueOf(gameId) });
		    while (c.moveToNext()) {
		    	names.add(c.getString(0));
		    }
	    } finally {
	    	c.close();
	    }
	    
	    return names;
	}
	
	@Override
	public void saveAllByName(Map<String, Kingdom> entities)
	{
		// Writes each kingdom, its cities and the roles in those cities in one transaction; map
		// keys are only used to fetch values. Rows are matched by force.index and city.index, so
		// they must already exist; an UPDATE that matches no row changes nothing and raises no
		// error.
		database.beginTransaction();
	    try {
	    	Role mainRole = null;
	    	for (String code : entities.keySet()) {
	    		Kingdom force = entities.get(code);
	    		      
	    		if (force.king == null) {
	    			mainRole = null;
	    		} else {
	    			mainRole = force.king;
	    		}
	    	    // A kingdom without a king is stored with an empty kingCode rather than NULL.
	    	    database.execSQL("UPDATE force_inst SET kingCode=?, heris=? WHERE id=?;", 
	    	    		new Object[] { mainRole == null ? "" : mainRole.code,
	    	    						force.heroes,
	    	    						Integer.valueOf(force.index)
	    	    		});

	    		for (City city : Collections.synchronizedList(force.cities))
	      	    {
	    	    	// The prefecture column gets an empty string when selectMainRole() returns
	    	    	// null, and commission gets 1 or 0 from occupied.
	    	    	database.execSQL("UPDATE city_inst SET forceId=?, forceCode=?, gold=?, food=?, people=?, farm=?, precaution=?, govern=?, " +
	    	    			"redif=?, redif_spec=?, industry=?, treasure=?, food2gold=?, gold2food=?, prefecture=?, commission=? WHERE id=?;", 
	    	    			new Object[] { 
	    	    					Integer.valueOf(force.index), 
	    	    					force.code, 
	    	    					Integer.valueOf(city.gold), 
	    	    		    		Integer.valueOf(city.grain), 
	    	    		    		Integer.valueOf(city.population), 
	    	    		    		Integer.valueOf(city.farming), 
	    	    		    		Integer.valueOf(city.security), 
	    	    		    		Integer.valueOf(city.loyalty), 
	    	    		    		Integer.valueOf(city.reserveSoldiers), 
	    	    		    		Integer.valueOf(city.faith), 
	    	    		    		Integer.valueOf(city.commerce), 
	    	    		    		Integer.valueOf(city.treasure), 
	    	    		    		Integer.valueOf(city.forge), 
	    	    		    		Integer.valueOf(city.spy),
	    	    		    		city.selectMainRole() == null ? "" : city.selectMainRole().code,
	    	    		    		Integer.valueOf(city.occupied ? 1 : 0),
	    	    		    		Integer.valueOf(city.index) }
	    	    		);
	    	    	 
	    	        List<Role> roles = Collections.unmodifiableList(city.roles);
	    	        List<Role> officials = Collections.unmodifiableList(city.officials);
	    	        List<Role> generals = Collections.unmodifiableList(city.generals);
	    	        List<Role> captives = Collections.unmodifiableList(city.captives);
	    	        // Merges the four lists so that a role in any of them gets the same update; a
	    	        // role held in two lists is written twice.
	    	        List<Role> alls = new SafeArrayList<Role>();
	    	        alls.addAll(roles);
	    	        alls.addAll(officials);
	    	        alls.addAll(generals);
	    	        alls.addAll(captives);
	    	        
	    	        for (Role role : alls) {
	    	          // Each role is rewritten with this force's and this city's ids, so which
	    	          // city list holds a role decides where it is saved.
	    	          database.execSQL("UPDATE role_inst SET forceId=?, cityId=?, cityCode=?, year=?, health=?, damage=?, " +
	    	          		"wise=?, loyal=?, virtue=?, exp=?, killed=?, army=?, weaponCode=?, shieldCode=?, soldiers=?, " +
	    	          		"roleType=?, status=?, lead=?, politics=? WHERE id=?;", 
	    	            new Object[] { 
	    	            Integer.valueOf(force.index), 
	    	            Integer.valueOf(city.index), 
	    	            city.code, 
	    	            Integer.valueOf(role.baseSpeed), 
	    	            Integer.valueOf(role.health), 
	    	            Integer.valueOf(role.damage), 
	    	            Integer.valueOf(role.wise), 
	    	            Integer.valueOf(role.charm), 
	    	            Integer.valueOf(role.virtue), 
	    	            Integer.valueOf(role.experience), 
	    	            Integer.valueOf(role.baseIntellect), 
	    	            role.armyTypeName, 
	    	            role.primaryEquipId, 
	    	            role.secondaryEquipId, 
	    	            Integer.valueOf(role.mobility), 
	    	            Integer.valueOf(role.roleType), 
	    	            role.status,
	    	            Integer.valueOf(role.baseLead), 
	    	            Integer.valueOf(role.basePolitics), 
	    	            Integer.valueOf(role.troops), 
	    	            	});
	    	        }
	    	     }
	    	}
	    	database.setTransactionSuccessful();
	    } finally {
	      database.endTransaction();
	    }
	}

}
