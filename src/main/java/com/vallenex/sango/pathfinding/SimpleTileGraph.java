/*
 * Grid graph with no context role, where every step between unblocked neighbouring tiles costs 1,
 * so the cheapest path is the one with the fewest steps.
 */
package com.vallenex.sango.pathfinding;

import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.vallenex.sango.base.graph.TileNode;
import com.vallenex.sango.base.graph.TiledGridGraph;

public final class SimpleTileGraph extends TiledGridGraph {

	public SimpleTileGraph(final TiledMapTileLayer layer, final int[] fullBlocks, final boolean[][] blocks) {
		super(layer, fullBlocks, blocks, null);
	}

	@Override
	public void addConnection(TileNode node, int offsetX, int offsetY) {
		final int offsetTileX = node.x + offsetX;
		final int offsetTileY = node.y + offsetY;
		final TileNode nextNode = this.getNode(offsetTileX, offsetTileY);
		// Blocked neighbours get no connection at all, so a search never enters them.
		if (!nextNode.blocked) {
			final TileConnection connection = new TileConnection(node, nextNode, 1);
			node.connections.add(connection);
		}
	}
}
