/*
 * Declares a single lookup that lists the ChapterInfo entries for a game id.
 */
package com.vallenex.sango.dao;

import com.vallenex.sango.entity.ChapterInfo;

import java.util.List;

public interface ChapterDao {

	List<ChapterInfo> findByGame(int gameId);

}
