package com.vallenex.sango.entity.type;

/**
 * 	战场中地图内容分类<br>
 */
public enum WarMapTileDataType {
	/**
	 * 	无
	 */
	EMPTY,
	
	/**
	 * 	石头
	 */
	BLOCK,
	
	/**
	 * 	玩家部队
	 */
	PLAYER_SOLDIER,
	
	/**
	 * 	敌方部队
	 */
	ENEMY_SOLDIER,
	
	/**
	 *  玩家主将
	 */
	PLAYER_GENERAL,
	/**
	 *  敌方主将
	 */
	ENEMY_GENERAL
	;
}
