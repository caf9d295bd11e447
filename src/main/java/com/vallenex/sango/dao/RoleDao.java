/*
 * Declares storage operations on Role records, mostly scoped by game id and force id. They cover
 * lookups by key, name, owner and field filters, counts, flag setting, bulk and single deletes,
 * and name normalization, plus String maps of extra fields and attributes.
 */
package com.vallenex.sango.dao;

import com.vallenex.sango.entity.Role;

import java.util.List;
import java.util.Map;

public interface RoleDao {
	Map<String, Integer> countByField(int gameId,int forceId,int wish,String fieldName);
	List<Role> findByGame(int gameId);
	

	List<Role> findByGameAndForce(int gameId, int forceId);
	List<String> findNamesByGame(int forceId,int gameId,int year);
	List<Role> findFiltered(int gameId, int forceId, int direction, String callSign, boolean more);
	List<String> findKeys(int forceId);
	void deleteByGame(int gameId);



	Role findByKey(int forceId, int id, String key);

	Role findByName(int gameId,String name);
	void deleteByName(String callSign);

	/**
	 * Unlike insert, which takes a whole Role, insertRole builds a record from separate ids, year,
	 * month, score and key; both return an int.
	 */
	int insertRole(int forceId, int id, int year, int month,int score, String key);

	void update(Role g);

	List<Role> findAll();
	int insert(Role p);

	void deleteAll(List<Integer> ids);
	List<Role> findByOwner(int email);
	int count2();
	String readName(String name);
	String normalizeName(String oracle);
	boolean exists(String centerKey);
	boolean hasName(String key4);
	void save(Role r);
	List<Role> searchByFields(int forceId, int gameId, Map<String, String> kvPair);
	void remove(Role target);
	Map<String, String> getExtraFields(int i);
	Map<String, String> getAttributes(int forceAttrId);
	Role findOneByName(String callSign);
	void setFlag(int gameId, int flag, int id, boolean value);
	void setFlagByName(int gameId, int wish, String name, boolean value);
	List<Role> searchRoles(int gameId, int direction, String oracle, String query, String tag);

}
