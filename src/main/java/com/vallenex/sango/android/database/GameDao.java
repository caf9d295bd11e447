/*
 * Persists saved games in game_inst and manages the rows in the other *_inst tables that hang off
 * a game id. Each game row has a saveIndex slot: delete() parks a game at -1, saveWithTags makes
 * one game the only slot-0 row with type 2, and clear() removes type-1 and parked games.
 * deleteGame is the shared cascade that empties every dependent table for one game before removing
 * the game row. insert and insertEvent return the new row id through last_insert_rowid. fillGame
 * holds the single column-to-field mapping used by both readers.
 */
package com.vallenex.sango.android.database;

import com.vallenex.sango.dao.ScenarioDao;
import com.vallenex.sango.entity.City;
import com.vallenex.sango.entity.Game2;
import com.vallenex.sango.entity.Kingdom;
import com.vallenex.sango.entity.Role;
import com.vallenex.sango.util.SafeArrayList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public final class GameDao implements ScenarioDao
{
  	/**
  	 * Supplied by the caller; this class never closes it.
  	 */
  	private SQLiteDatabase database;
  	
  	public GameDao(SQLiteDatabase database){
  		this.database = database;
  	}
  	
  	@Override
  	public int insert(Game2 game)
  	{
  		database.beginTransaction();
  		// Remains -1 if the rowid query yields no row.
  		int id = -1;
  	    try
  	    {
  	      // Fields are stored under other column names: phase in type, forceIndex in saveIndex,
  	      // playerCode in forceCode, forceIds in sequences, emperorCity in jadeForceCode.
  	      database.execSQL("INSERT INTO game_inst(type, saveIndex, forceCode, scenario, year, month, commands, " +
  	      		"sequences, jadeForceCode, difficulty, db_version) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);", 
  	    		  new Object[] {
  	    		  Integer.valueOf(game.phase),
  	    		  Integer.valueOf(game.forceIndex),
  	    		  game.playerCode,
  	    		  Integer.valueOf(game.scenarioId),
  	    		  Integer.valueOf(game.startYear),
  	    		  Integer.valueOf(game.month),
  	    		  Integer.valueOf(game.commandPoints),
  	    		  game.forceIds,
  	    		  game.emperorCity,
  	    		  Integer.valueOf(game.difficultyLevel),
  	    		  Integer.valueOf(game.dbVersion)});
  	      
  	      Cursor c = null;
  	      try {
  	    	  c = database.rawQuery("select last_insert_rowid() from game_inst", null);
  	    	  if (c.moveToFirst()) id = c.getInt(0);
  	      } finally {
  	    	  c.close();
  	      }
  	      database.setTransactionSuccessful();
  	    } finally {
  	    	database.endTransaction();
  	    }
  	    
  	    return id;
  	}
  	
  	
	@Override
	public Game2 findById(int id)
	{
	    Game2 entity = null;
	    Cursor c = null;
	    try
	    {
			// Matches the saveIndex column, not the row id, so this finds the game held in a save
			// slot; when several rows share the slot, the first one returned is used.
			c = database.rawQuery(" select * from game_inst where saveIndex=?", 
					new String[] { String.valueOf(id) });
		    if (c.moveToFirst()) {
		      entity = new Game2();
		      fillGame(c, entity);
		    }
	    } finally {
	    	c.close();
	    }
	    return entity;
	}
	
	@Override
	public int insertEvent(int targetSaveIndex, int toSaveIndex, int commands, String forceCode)
	{
		// Copies a game row into slot toSaveIndex. Every game already in that slot is first
		// deleted together with its dependent rows. A new game_inst row is then built by INSERT
		// ... SELECT from the source row, with type set to 3 and with the given commands and
		// forceCode (the latter in jadeForceCode). Returns the new id, or -1.
		int id = -1;
		List<Integer> oldIds = new ArrayList<Integer>();
		
		database.beginTransaction();
		try
		{
			Cursor c = null;
		    try
		    {
				// All ids are collected and the cursor is closed before any delete runs, so
				// game_inst is not changed while the cursor is still reading it.
				c = database.rawQuery("select id from game_inst where saveIndex=?;", new String[]{String.valueOf(toSaveIndex)} );
			    while (c.moveToNext()) {
			    	oldIds.add(c.getInt(0));
			    }
		    } finally {
		    	c.close();
		    }
		    for (Integer oldId : oldIds) {
		    	new StringBuilder("clearning game id ").append(oldId).append(".");
		    	deleteGame(oldId);
		    }
		    
		    StringBuffer sql = new StringBuffer();
		    List<Object> arguments = new ArrayList<Object>();
		    
		    sql.append("INSERT INTO game_inst(type, saveIndex, forceCode, scenario, year, month, commands, ");
		    sql.append("sequences, jadeForceCode, difficulty, db_version) ");
		    // Bound values must follow placeholder order (type, saveIndex, commands, then
		    // jadeForceCode and the source id), which is why each argument is added right after
		    // its part of the SQL text.
		    sql.append("select ?, ?, forceCode, scenario, year, month, ?");
		    arguments.add(Integer.valueOf(3));
		    arguments.add(Integer.valueOf(toSaveIndex));
		    arguments.add(Integer.valueOf(commands));
		    sql.append(",sequences, ?, difficulty, db_version from game_inst where id = ?;");
		    arguments.add(forceCode);
		    // The source row is matched on id using targetSaveIndex; if no row has that id, the
		    // SELECT yields nothing and no row is inserted.
		    arguments.add(Integer.valueOf(targetSaveIndex));
		    
		    database.execSQL(sql.toString(), arguments.toArray());
		    
		    try {
		    	c = database.rawQuery("select last_insert_rowid() from game_inst", null);
		    	if (c.moveToFirst()) id = c.getInt(0);
		    } finally {
		    	c.close();
		    }
		    
		    database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	    return id;
	}
	
	@Override
	public List<Game2> findAll()
	{
		List<Game2> games = new ArrayList<Game2>();
		Cursor c = null;
	    try {
			// Hides parked games (saveIndex -1) and sorts the rest by slot; the empty argument
			// array binds nothing.
			c = database.rawQuery(" select * from game_inst where saveIndex>-1 order by saveIndex;", 
					new String[] { });
		    while (c.moveToNext()) {
		      Game2 entity = new Game2();
		      fillGame(c, entity);
		      games.add(entity);
		    }
	    } finally {
	    	if(c != null)	c.close();
	    }
	    return games;
	}
	
	/**
	 * Reads the current cursor row, so the caller must already have moved onto a row. db_version
	 * is read only when the column exists; otherwise entity keeps its existing dbVersion.
	 */
	private static void fillGame(Cursor c, Game2 entity)
	  {
	    entity.gameId = c.getInt(c.getColumnIndex("id"));
	    entity.phase = c.getInt(c.getColumnIndex("type"));
	    entity.forceIndex = c.getInt(c.getColumnIndex("saveIndex"));
	    entity.playerCode = c.getString(c.getColumnIndex("forceCode"));
	    entity.scenarioId = c.getInt(c.getColumnIndex("scenario"));
	    entity.startYear = c.getInt(c.getColumnIndex("year"));
	    entity.month = c.getInt(c.getColumnIndex("month"));
	    entity.commandPoints = c.getInt(c.getColumnIndex("commands"));
	    entity.forceIds = c.getString(c.getColumnIndex("sequences"));
	    entity.emperorCity = c.getString(c.getColumnIndex("jadeForceCode"));
	    entity.difficultyLevel = c.getInt(c.getColumnIndex("difficulty"));
	    if (c.getColumnIndex("db_version") >= 0)
	      entity.dbVersion = c.getInt(c.getColumnIndex("db_version"));
	  }
	  
	@Override
	public void updateName(int gameId, String jadeForceName)
	{
		database.beginTransaction();
	    try
	    {
	      database.execSQL("UPDATE game_inst set jadeForceCode=? where id = ?;", 
	        new Object[] { jadeForceName, Integer.valueOf(gameId) });
	      database.setTransactionSuccessful();
	    } finally {
	      database.endTransaction();
	    }
	}
	  
	/**
	 * Writes only the progress fields, matched by row id; type, saveIndex, forceCode and scenario
	 * are left unchanged.
	 */
	@Override
	public void update(Game2 entity)
	{
		database.beginTransaction();
	    try
	    {
	      database.execSQL("UPDATE game_inst set year = ?, month = ?, commands = ?, sequences = ?, jadeForceCode = ?, difficulty = ? where id = ?;", 
	    		  new Object[] { 
	    		  Integer.valueOf(entity.startYear),
	    		  Integer.valueOf(entity.month),
	    		  Integer.valueOf(entity.commandPoints), 
	    		  entity.forceIds, 
	    		  entity.emperorCity,
	    		  Integer.valueOf(entity.difficultyLevel), Integer.valueOf(entity.gameId)});
	      
	      database.setTransactionSuccessful();
	    } finally {
	      database.endTransaction();
	    }
	}
  	  	  
	/**
	 * Makes entity the only autosave and writes back its forces, all in one transaction. Other
	 * type-2 or parked games are deleted with their dependent rows, and any other slot-0 row is
	 * removed from game_inst. Then this row becomes type 2 in slot 0, and its progress fields and
	 * forces are updated.
	 */
	@Override
	public void saveWithTags(Game2 entity, Map<String, Kingdom> entities)
	{
	    this.database.beginTransaction();
	    try
	    {
	    	//story: delete older auto-saved and removed games first
		    int id = entity.gameId;
		    List<Integer> oldIds = new ArrayList<Integer>();
		    Cursor c = null;
	    	try {
	    		StringBuffer sql = new StringBuffer();
	    		List<String> args = new ArrayList<String>();
	    		sql.append("select id from game_inst where (type=? or saveIndex=-1) ");
	    		args.add("2");
	    		// When id is 0 or less there is no own row to exclude, so every type-2 or parked
	    		// game is selected. Example: id 7 gives "(type=? or saveIndex=-1) and id<> ?" with
	    		// the arguments 2 and 7.
	    		if (id > 0) {
	    			sql.append(" and id<> ?;");
	    			args.add(String.valueOf(id));
	    		}
	    		c = this.database.rawQuery(sql.toString(), args.toArray(new String[args.size()]));
	    		while (c.moveToNext()) {
	    			oldIds.add(c.getInt(0));
	    		}
	    	} finally {
	    		c.close();
	    	}
		    // deleteGame removes these games with all their dependent rows, whereas the slot-0
		    // DELETE below removes only game_inst rows; reset() later sweeps any rows they leave
		    // behind.
		    for (Integer oldId : oldIds) {
		    	new StringBuilder("clearning game id ").append(oldId).append(".");
		    	deleteGame(oldId);
		    }
		    	
		    //story: delete older auto-tag record
		    this.database.execSQL("DELETE FROM game_inst WHERE saveIndex=0 and id<>?", new Object[] { 
		    	      Integer.valueOf(entity.gameId) });
		    
		        
		    //story: update record
		    this.database.execSQL("UPDATE game_inst SET type=?, saveIndex=0 WHERE id = ?;", 
	    		  new Object[] { 
	    		  Integer.valueOf(2), Integer.valueOf(entity.gameId) });
	    		      
		    // Runs the same statement as update(), here inside this method's transaction.
		    this.database.execSQL("UPDATE game_inst set year = ?, month = ?, commands = ?, sequences = ?, jadeForceCode = ?, difficulty = ? where id = ?;", 
		    		  new Object[] { 
		    		  Integer.valueOf(entity.startYear),
		    		  Integer.valueOf(entity.month),
		    		  Integer.valueOf(entity.commandPoints), 
		    		  entity.forceIds, 
		    		  entity.emperorCity,
		    		  Integer.valueOf(entity.difficultyLevel), 
		    		  Integer.valueOf(entity.gameId) });
		    
		    // Forces, cities and roles are written in the same transaction, so a failure there
		    // also undoes the deletes above.
		    updateForces(entities);
	    	
	      this.database.setTransactionSuccessful();
	    } finally {
	      this.database.endTransaction();
	    }
	}
	
	/**
	 * Walks forces, cities and roles the way ForceDao.saveAllByName does. The city update has no
	 * commission column, while the role update also writes the four special codes and the
	 * relationship columns. This method opens no transaction of its own and runs inside the
	 * caller's.
	 */
	private void updateForces(Map<String, Kingdom> entities){ 
	
    	for (String code : entities.keySet()) {
    		Kingdom force = entities.get(code);
    		      
    	    Role mainRole = force.king;
    	    this.database.execSQL("UPDATE force_inst SET kingCode=?, heris=? WHERE id=?;", 
    	      new Object[] { 
    	      mainRole == null ? "" : mainRole.code,
    	      force.heroes,
    	      Integer.valueOf(force.index)
    	      });

    		for (City city : Collections.synchronizedList(force.cities))
      	    {
      	    	// The prefecture column gets an empty string when the city has no main role.
      	    	this.database.execSQL("UPDATE city_inst SET forceId=?, forceCode=?, gold=?, food=?, people=?, farm=?, precaution=?, govern=?, " +
      	    			"redif=?, redif_spec=?, industry=?, treasure=?, food2gold=?, gold2food=?, prefecture=? WHERE id=?;", 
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
	    	    		    Integer.valueOf(city.index)}
      	    		);
 	    	 
        		List<Role> roles = Collections.unmodifiableList(city.roles);
        		List<Role> officials = Collections.unmodifiableList(city.officials);
        		List<Role> generals = Collections.unmodifiableList(city.generals);
        		List<Role> captives = Collections.unmodifiableList(city.captives);
        		// Merged so that a role in any of the four lists is saved with this city's id and
        		// code.
        		List<Role> alls = new SafeArrayList<Role>();
        		alls.addAll(roles);
        		alls.addAll(officials);
        		alls.addAll(generals);
        		alls.addAll(captives);
        		
	        	for (Role role : alls) {
	        	  this.database.execSQL("UPDATE role_inst SET forceId=?, cityId=?, cityCode=?, year=?, health=?, damage=?, " +
			          		"wise=?, loyal=?, virtue=?, exp=?, killed=?, " +
	        		  		"army=?, weaponCode=?, shieldCode=?, " +
			          		"special1Code=?, special2Code=?, special3Code=?, special4Code=?, " +
	        		  		"soldiers=?, " +
	        		  		"roleType=?, status=?, lead=?, politics=?, " +
	        		  		"father=?, mother=?, spouse=?, lover=?, " +
	        		  		"foster_brother=?, friend_person=?, hate_person=? " +
	        		  		"WHERE id=?;", 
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
	        	      role.honorific, 
	        	      role.weaponCode,
	        	      role.portraitPath, 
	        	      role.avatarPath, 
	        	      Integer.valueOf(role.mobility), 
	        	      Integer.valueOf(role.roleType), 
	        	      role.status,
	        	      Integer.valueOf(role.baseLead),
	        	      Integer.valueOf(role.basePolitics), 
	        	      role.getRemark(), 
	        	      role.getNote(), 
	        	      role.getMotto(), 
	        	      role.getTitle(), 
	        	      role.getDescription(), 
	        	      role.getFactionId(), 
	        	      role.getBirthplaceId(), 
	        	      Integer.valueOf(role.troops)
	        	      	});
	        	}
      	    }
	    		
        }	
	}

	/**
	 * Stores status in the forceCode column, the one insert fills from playerCode, for the row
	 * with this id.
	 */
	@Override
	public void setStatus(int id, String status)
	{
		this.database.beginTransaction();
	    try
	    {
	      this.database.execSQL("UPDATE game_inst set forceCode=? where id = ?;", 
	        new Object[] { status, Integer.valueOf(id) });
	      this.database.setTransactionSuccessful();
	    } finally {
	      this.database.endTransaction();
	    }
	}
  	
  /**
   * Soft delete: the row and its dependent data remain, and only saveIndex changes to -1. This
   * hides the game from findAll and marks it for removal by clear() or saveWithTags.
   */
  @Override
  public void delete(int gameId)
  {
	  this.database.beginTransaction();
	    try
	    {
	      this.database.execSQL("UPDATE game_inst set saveIndex=-1 where id = ?;", 
	        new Object[] { Integer.valueOf(gameId) });
	      this.database.setTransactionSuccessful();
	    } finally {
	      this.database.endTransaction();
	    }
  }
  
  @Override
  public void clear()
  {
	  // Deletes type-1 and parked games with all their dependent rows. The id query runs before
	  // beginTransaction, and the deletes happen one game at a time inside the transaction.
	  try {
		    List<Integer> oldIds = new ArrayList<Integer>();
		    Cursor c = null;
		    try {
		    	StringBuffer sql = new StringBuffer();
	    		List<String> args = new ArrayList<String>();
	    		sql.append("select id from game_inst where (type=? or saveIndex=-1) ");
	    		args.add("1");
		    	
	    		c = this.database.rawQuery(sql.toString(), args.toArray(new String[args.size()]));
		    	while (c.moveToNext()) {
		    		oldIds.add(c.getInt(0));
		    	}
		    } finally {
		    	c.close();
		    }
		    
		    this.database.beginTransaction();
		    for (Integer oldId : oldIds) {
		    	new StringBuilder("clearning game id ").append(oldId).append(".");
		    	deleteGame(oldId);
		    }
		    this.database.setTransactionSuccessful();
	  } finally {
		  this.database.endTransaction();
	  }
  }
  
  /**
   * Removes one game's rows from every dependent table, then the game row itself; relation_inst
   * keys on game_id rather than gameId. It opens no transaction of its own; callers wrap it, so a
   * failure partway rolls back every table together.
   */
  private void deleteGame(int gameId) {
	  //ally_inst
  	StringBuffer sql1 = new StringBuffer().append("delete from ally_inst where gameId=?;");
  	database.execSQL(sql1.toString(), new Object[] { gameId });

  	//weapon_inst
  	StringBuffer sql1x = new StringBuffer().append("delete from weapon_inst where gameId=?;");
  	database.execSQL(sql1x.toString(), new Object[] { gameId });

  	//role_inst
  	StringBuffer sql2 = new StringBuffer().append("delete from role_inst where gameId=?;");
  	database.execSQL(sql2.toString(), new Object[] { gameId });
  	
  	//captive_inst
  	StringBuffer sql2x = new StringBuffer().append("delete from captive_inst where gameId=?;");
  	database.execSQL(sql2x.toString(), new Object[] { gameId });

  	//relation_inst
  	StringBuffer sql2xx = new StringBuffer().append("delete from relation_inst where game_id=?;");
  	database.execSQL(sql2xx.toString(), new Object[] { gameId });
  	
  	//city_inst
  	StringBuffer sql3 = new StringBuffer().append("delete from city_inst where gameId=?;");
  	database.execSQL(sql3.toString(), new Object[] { gameId });
  	
  	//force_inst
  	StringBuffer sql4 = new StringBuffer().append("delete from force_inst where gameId=?;");
  	database.execSQL(sql4.toString(), new Object[] { gameId });

  	//game_inst
  	StringBuffer sql0 = new StringBuffer().append("delete from game_inst where id=?;");
  	// The game row is deleted last, after the rows that reference its id.
  	database.execSQL(sql0.toString(), new Object[] { gameId });  
  	
  }
  
  @Override
  public void reset()
  {
	  // Deletes dependent rows whose gameId no longer matches any game_inst row, such as rows left
	  // when saveWithTags removes an old slot-0 game row on its own. game_inst itself is not
	  // touched.
	  this.database.beginTransaction();
	  try {
		  
		  String sql = "delete from ally_inst where gameId not in (select id from game_inst);";
		  this.database.execSQL(sql);
		  sql = "delete from captive_inst where gameId not in (select id from game_inst);";
		  this.database.execSQL(sql);
		  sql = "delete from relation_inst where game_id not in (select id from game_inst);";
		  this.database.execSQL(sql);
		  sql = "delete from city_inst where gameId not in (select id from game_inst);";
		  this.database.execSQL(sql);
		  sql = "delete from force_inst where gameId not in (select id from game_inst);";
		  this.database.execSQL(sql);
		  sql = "delete from role_inst where gameId not in (select id from game_inst);";
		  this.database.execSQL(sql);
		  sql = "delete from weapon_inst where gameId not in (select id from game_inst);";
		  this.database.execSQL(sql);
		  this.database.setTransactionSuccessful();
	  } finally {
		  this.database.endTransaction();
	  }
  }

}
