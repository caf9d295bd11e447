package com.vallenex.sango.entity.type;

/**
 * 	地形<br>
 */
public enum TerrainType {
	/**
	 * 	林地
	 */
	FOREST,
	
	/**
	 * 	沙地
	 */
	SAND,
	
	/**
	 * 	平地
	 */
	LAND,
	
	/**
	 * 	水流
	 */
	RIVER,
	
	/**
	 * 	山地
	 */
	HILL,
	
	/**
	 * 	城池
	 */
	CITY,
	
	/**
	 * 	禁地
	 */
	UNKNOWN,
}
