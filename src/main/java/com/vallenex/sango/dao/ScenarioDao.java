/*
 * Declares storage of Game2 records: insert, lookup by id or all, updates of name, status or the
 * whole record, a save with a name-keyed Kingdom map, dated events, and clear, reset and delete.
 */
package com.vallenex.sango.dao;

import com.vallenex.sango.entity.Game2;
import com.vallenex.sango.entity.Kingdom;

import java.util.List;
import java.util.Map;

public interface ScenarioDao {
	int insert(Game2 g);

	int insertEvent(int id, int year, int month, String callSign);

	Game2 findById(int id);

	List<Game2> findAll();

	void updateName(int id, String callSign);

	void saveWithTags(Game2 g,Map<String, Kingdom> tags);

	void clear();

	void update(Game2 g);

	void delete(int id);

	void setStatus(int id, String status);

	void reset();

}
