/*
 * Grid graph whose edge costs depend on the role passed as context, so path cost reflects that
 * role's army type and mobility on each tile.
 */
package com.vallenex.sango.pathfinding;

import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.vallenex.sango.base.graph.TileNode;
import com.vallenex.sango.base.graph.TiledGridGraph;
import com.vallenex.sango.entity.Role;
import com.vallenex.sango.util.GameUtils;

public final class RoleTileGraph extends TiledGridGraph {

	public RoleTileGraph(final TiledMapTileLayer layer, final int[] fullBlocks, final boolean[][] blocks, final Role context) {
		super(layer, fullBlocks, blocks, context);
	}

	@Override
	public void addConnection(TileNode node, int offsetX, int offsetY) {
		final int offsetTileX = node.x + offsetX;
		final int offsetTileY = node.y + offsetY;
		final TileNode nextNode = this.getNode(offsetTileX, offsetTileY);
		// Blocked neighbours get no edge; the cost comes from getArmyFactor, and getArmyType may
		// reset an unknown armyTypeName to plain.
		if (!nextNode.blocked) {
			final Role contextRole = (Role) context;
			final float cost = GameUtils.getArmyFactor(contextRole.getArmyType(), nextNode.tileId, contextRole.mobility);
			final TileConnection connection = new TileConnection(node, nextNode, cost);
			node.connections.add(connection);
		}
	}

}
