/*
 * Runs A* searches over a tile grid graph from a start cell to a goal cell, and falls back to
 * nearer goals when the exact one is unreachable. setStart and setGoal must be called before
 * findPath. One path object is reused, so each result is overwritten by the next search.
 */
package com.vallenex.sango.pathfinding;

import com.badlogic.gdx.ai.pfa.DefaultGraphPath;
import com.badlogic.gdx.ai.pfa.indexed.IndexedAStarPathFinder;
import com.vallenex.sango.base.ai.pathfinding.ManhattanHeuristic;
import com.vallenex.sango.base.graph.TileNode;
import com.vallenex.sango.base.graph.TiledGridGraph;

public final class PathSearch {

	private DefaultGraphPath<TileNode> path;
	private ManhattanHeuristic<TileNode> openSet;
	private IndexedAStarPathFinder<TileNode> finder;

	private TileNode startNode;
	private TileNode goalNode;

	private TiledGridGraph graph;
	/**
	 * findPath lowers the goal fields during its fallback, so a new target needs another setGoal
	 * call.
	 */
	private int budgetX, budgetY, startX, startY;

	public PathSearch(final TiledGridGraph graph) {
		this.graph = graph;
		path = new DefaultGraphPath<TileNode>();
		openSet = new ManhattanHeuristic<TileNode>();
		// 开启搜索统计
		finder = new IndexedAStarPathFinder<TileNode>(graph, true);
	}

	// 设置起点(地图上的坐标)
	public void setStart(final int startX, final int startY) {
		this.startX = startX;
		this.startY = startY;
		startNode = graph.getNode(startX, startY);
	}

	// 设置终点(地图上的坐标)
	public void setGoal(final int budgetX, final int budgetY) {
		this.budgetX = budgetX;
		this.budgetY = budgetY;
		goalNode = graph.getNode(budgetX, budgetY);
	}

	public DefaultGraphPath<TileNode> findPath() {
		if (path != null) {
			path.clear();
		}
		// 寻路
		boolean found = finder.searchNodePath(startNode, goalNode, openSet, path);
		if (found) {
			return path;
		}
		// Alternately lowers goal X, then Y, by one and retries: (5,5) becomes (4,5), then (4,4),
		// then (3,4). The loop stops on success, or returns null once either coordinate reaches 0.
		boolean toX = true;
		while (!found && this.budgetX > 0 && this.budgetY > 0) {
			if (toX) {
				// 首选近X
				if (this.budgetX > 0) {
					this.budgetX -= 1;
				}
			} else {
				// 次选近Y
				if (this.budgetY > 0) {
					this.budgetY -= 1;
				}
			}
			toX = !toX;
			this.setGoal(this.budgetX, this.budgetY);
			found = finder.searchNodePath(startNode, goalNode, openSet, path);
		}
		return found ? path : null;
	}
}
