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
	
	void updateWeapon(Role2 weapon);

	List<Role2> findAll();
	List<Role2> findByGameAndRole(int kingdomId,int side);
	List<Role2> findByGameAndNames(int gameId, String league, String name);
	Role2 update(int gamdeId, City city,Role neighbour);
	
	/**
	 * Removes every state row for the given game.
	 */
	void deleteByGame(int gameId);
	void insertHonor(Honor honor);
	
	boolean exists(String force2Code);
	int count();
	void updateHonor(Honor honor);
	Role2 findOneByName(String callSign);
	boolean hasKey(String centerKey);
}
