/*
 * Declares storage of Kingdom records: insert, lookups by id, name and game, bulk saves from a
 * name-keyed Map or any Collection, and a per-game name list.
 */
package com.vallenex.sango.dao;

import com.vallenex.sango.entity.Kingdom;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface OfficerDao {
	int insert(Kingdom p);

	Kingdom findById(int id);

	Kingdom findByName(int id,String gameCode);
	List<Kingdom> findAllByGame(int gameId);
	
	void saveAllByName(Map<String, Kingdom> g);
	void saveAll(Collection<Kingdom> g);
	List<String> findNamesByGame(int gameId) ;

}
