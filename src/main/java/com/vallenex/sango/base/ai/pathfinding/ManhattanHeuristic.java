/*
 * Estimates A* path cost between two tile nodes as the Manhattan distance |dx| + |dy|. For
 * example, (1,2) to (4,0) gives 3 + 2 = 5.
 */
package com.vallenex.sango.base.ai.pathfinding;

import com.badlogic.gdx.ai.pfa.Heuristic;
import com.vallenex.sango.base.graph.TileNode;

/**
 * AStar启发函数类
 * 曼哈顿距离
 */
public final class ManhattanHeuristic<N extends TileNode> implements Heuristic<N> {

    @Override
    public final float estimate(N node, N endNode) {
        return Math.abs(endNode.x - node.x) + Math.abs(endNode.y - node.y);
    }
}
