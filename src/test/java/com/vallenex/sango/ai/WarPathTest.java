/*
 * Exercises PathSearch over SimpleTileGraph on a hand-built layer. Tile id 9 is listed as
 * impassable, and a boolean grid marks the tiles held by units.
 */
package com.vallenex.sango.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ai.pfa.DefaultGraphPath;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.tiles.StaticTiledMapTile;
import com.vallenex.sango.base.graph.TileNode;
import com.vallenex.sango.pathfinding.PathSearch;
import com.vallenex.sango.pathfinding.SimpleTileGraph;

import org.junit.Test;

/** The war's path search (WarAiTask.moveAlongPath) on a 5x3 map with a wall of tile 9 at x 2, y 0-1. */
public class WarPathTest {

    /**
     * Every cell gets its own tile. Cells (2,0) and (2,1) get id 9, which leaves (2,2) as the only
     * way from the left side to the right.
     */
    private static TiledMapTileLayer layer() {
        TiledMapTileLayer layer = new TiledMapTileLayer(5, 3, 24, 24);
        for (int x = 0; x < 5; x++) {
            for (int y = 0; y < 3; y++) {
                StaticTiledMapTile tile = new StaticTiledMapTile(new TextureRegion());
                tile.setId(x == 2 && y < 2 ? 9 : 1);
                layer.setCell(x, y, new TiledMapTileLayer.Cell().setTile(tile));
            }
        }
        return layer;
    }

    @Test
    public void goesRoundTheWall() {
        PathSearch search = new PathSearch(new SimpleTileGraph(layer(), new int[]{9}, new boolean[5][3]));
        search.setStart(0, 0);
        search.setGoal(4, 0);
        DefaultGraphPath<TileNode> path = search.findPath();
        // Nine nodes means eight single steps, the Manhattan distance through (2,2): four to reach
        // the gap from (0,0) and four more to (4,0). So moves here are horizontal or vertical
        // only.
        assertEquals(9, path.getCount());
        boolean gap = false;
        for (TileNode node : path) {
            gap |= node.x == 2 && node.y == 2;
            assertTrue(node.tileId != 9);
        }
        assertTrue(gap);
    }

    @Test
    public void aUnitInTheGapLeavesNoPath() {
        boolean[][] units = new boolean[5][3];
        // A unit on the gap blocks it like the wall, so the right side cannot be reached.
        units[2][2] = true;
        PathSearch search = new PathSearch(new SimpleTileGraph(layer(), new int[]{9}, units));
        search.setStart(0, 0);
        search.setGoal(4, 0);
        assertNull(search.findPath());
        // a goal on the near side is still reached
        search.setGoal(1, 2);
        assertEquals(4, search.findPath().getCount());
    }
}
