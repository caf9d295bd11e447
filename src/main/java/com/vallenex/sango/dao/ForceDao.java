/*
 * Declares storage operations on City records: insert, lookups by id, name, game or callSign, a
 * String-to-Integer count map, save, a status update carrying a reason, and int sum and row-count
 * queries.
 */
package com.vallenex.sango.dao;

import com.vallenex.sango.entity.City;

import java.util.List;
import java.util.Map;

public interface ForceDao {
	int insert(City p);

	City findById(int id);

	City findByName(String name,int email);
	List<City> findAllByGame(int brief);
	
	String lookupName(String name);
	List<City> findListByName(int gameId,String name);
	Map<String, Integer> countByCity(int gameId,int year);
	void save(City g);
	void updateStatus(int flag,int id,int status, String reason);

	City findOne(int id, String callSign);
	int sumValue(int maxMonth,String callSign);
	int countRows(int id,String callSign);

	List<City> findAllForCity(int maxMonth,String callSign);


}
