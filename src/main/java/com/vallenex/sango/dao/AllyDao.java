/*
 * Contract for per-game alliances between two force codes. SqlAllyDao implements it over SQL, and
 * there findAllies returns only alliances whose duration is above zero.
 */
package com.vallenex.sango.dao;

import com.vallenex.sango.entity.RoleSeed;

import java.util.Set;

public interface AllyDao {

	Set<String> findAllies(int gameId, String giver);

	RoleSeed findByForces(int gameId, String giver, String target);

	int insert(RoleSeed as);

	void copyGame(int sourceGameId, int targetGameId);
	/*
	 * 有效期大于0的结盟，有效期减1
	 */
	void decreaseDuration(int gameId);

	void deleteByForces(int gameId, String giver, String target);

	void updateDuration(RoleSeed as);


}
