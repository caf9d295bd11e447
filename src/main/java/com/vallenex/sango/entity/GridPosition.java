/*
 * Grid cell with a column, a row and a priority; the two-argument constructor leaves priority at
 * 0.
 */
package com.vallenex.sango.entity;

/**
 * 地图格子坐标。
 */
public class GridPosition {
	/** 列 */
	public int x;
	/** 行 */
	public int y;
	/** 优先级 */
	public int priority;

	public GridPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public GridPosition(int x, int y, int priority) {
		this(x, y);
		this.priority = priority;
	}
}
