package com.vallenex.sango.base.graph;

import com.badlogic.gdx.ai.pfa.indexed.IndexedGraph;

/**
 * 地图节点集接口
 */
public interface TileGraph extends IndexedGraph<TileNode> {
}
