/*
 * Fixed-cost directed edge between two tile nodes for the gdx-ai path finder; it implements the
 * raw Connection type, so the node getters return Object.
 */
package com.vallenex.sango.pathfinding;

import com.badlogic.gdx.ai.pfa.Connection;
import com.vallenex.sango.base.graph.TileNode;

public final class TileConnection implements Connection {

	private float cost;
	private TileNode fromNode;
	private TileNode toNode;

	public TileConnection(TileNode fromNode, TileNode toNode, float cost) {
		this.fromNode = fromNode;
		this.toNode = toNode;
		this.cost = cost;
	}

	@Override
	public float getCost() {
		return cost;
	}

	@Override
	public Object getFromNode() {
		return this.fromNode;
	}

	@Override
	public Object getToNode() {
		return this.toNode;
	}

}
