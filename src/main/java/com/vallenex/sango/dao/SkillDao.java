/*
 * Declares Event storage: insert, lookup by game, title and style, and level setting by id or by
 * game id.
 */
package com.vallenex.sango.dao;

import com.vallenex.sango.entity.Event;

public interface SkillDao {

	int insert(Event e);

	Event findByKeys(int gameId,String title,String style);
	void updateLevel(int id,int level);
	void deleteByGame(int gameId);
	void setLevel(int gameId, int level);

}
