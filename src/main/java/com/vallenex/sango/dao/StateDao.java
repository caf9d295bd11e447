package com.vallenex.sango.dao;

import com.vallenex.sango.entity.City;
import com.vallenex.sango.entity.Honor;
import com.vallenex.sango.entity.Role;
import com.vallenex.sango.entity.Role2;

import java.util.List;

public interface StateDao {
	Role2 findByKey(int role, String key);
	/**
	 * Takes the same game, city and role arguments as update.
	 */
	Role2 findByParams(int gameId,City city,Role prop);
	int insert(Role2 p);
	
	void updateState(Role2 hl);

	List<Role2> findAll();
	List<Role2> findByGameAndRole(int kingdomId,int side);
	List<Role2> findByGameAndNames(int gameId, String league, String name);
	Role2 update(int gamdeId, City city,Role neighbour);
	
	/**
	 * Removes every state row for the given game.
	 */
	void deleteByGame(int gameId);
	void saveState(Honor v);
	
	boolean exists(String force2Code);
	int count();
	void removeState(Honor tmpHL);
	Role2 findOneByName(String callSign);
	boolean hasKey(String centerKey);
}
