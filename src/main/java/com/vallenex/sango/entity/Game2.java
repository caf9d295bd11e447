/*
 * Mutable record of one saved game's columns, with no behaviour. gameId and forceIndex default to
 * -1 rather than 0, and every other number starts at 0.
 */
package com.vallenex.sango.entity;

/**
 * One saved game: a game_inst row.
 */
public final class Game2 {

	public int gameId = -1;

	/** 1 new game, 2 auto-save, 3 saved into a slot */
	public int phase;

	/** save slot; -1 while the game is not in a slot */
	public int forceIndex = -1;

	public String playerCode;

	public int scenarioId;

	public int startYear;

	public int month;

	public int commandPoints;

	/** force codes in turn order */
	public String forceIds;

	public String emperorCity;

	public int difficultyLevel;

	public int dbVersion;
}
