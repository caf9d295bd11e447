/*
 * Declares storage of Weapon records found by key, by game with a City and a Role, by game and
 * names, or by name. It also covers insert, update and per-game delete, with Honor insert and
 * update alongside.
 */
package com.vallenex.sango.dao;

import com.vallenex.sango.entity.City;
import com.vallenex.sango.entity.Honor;
import com.vallenex.sango.entity.Role;
import com.vallenex.sango.entity.Weapon;

import java.util.List;

public interface StateDao {
	Weapon findByKey(int role, String key);
	Weapon findByParams(int gameId,City city,Role prop);
	int insert(Weapon p);
	
	void updateWeapon(Weapon weapon);

	List<Weapon> findAll();
	List<Weapon> findByGameAndRole(int kingdomId,int side);
	List<Weapon> findByGameAndNames(int gameId, String league, String name);
	/**
	 * This update returns a Weapon, while updateWeapon returns nothing.
	 */
	Weapon update(int gamdeId, City city,Role neighbour);
	
	void deleteByGame(int gameId);
	void insertHonor(Honor honor);
	
	boolean exists(String force2Code);
	int count();
	void updateHonor(Honor honor);
	Weapon findOneByName(String callSign);
	boolean hasKey(String centerKey);
}
