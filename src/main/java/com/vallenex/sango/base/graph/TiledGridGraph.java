/*
 * Builds a grid graph for gdx-ai pathfinding from a tiled map layer, with one TileNode per cell
 * stored column by column and marked blocked by tile id or by an override array. Once all nodes
 * exist, each node is offered to the subclass's addConnection once for each in-bounds neighbor
 * direction, and the subclass decides which links to add. buildNodes, getNode, getIndex and
 * connectNeighbors all share the layout index x * height + y, so they must change together.
 */
package com.vallenex.sango.base.graph;

import com.badlogic.gdx.ai.pfa.Connection;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

/**
 * 网格状地图模型
 */
public abstract class TiledGridGraph implements TileGraph {
    //网格状地图水平格数
    private final int width;
    //网格状地图竖直格数
    private final int height;
    //可行走区域ID
    private final int[] blockedTileIds;
    //地图上各点是否可行走的定制数组
    private final boolean[][] blocked;
    //地图组件
    protected final Object context;
    //所有格子
    private final Array<TileNode> nodes;


    /**
     * blocked is indexed [x][y] and must cover at least width × height cells.
     */
    public TiledGridGraph(TiledMapTileLayer layer, int[] blockedTileIds, boolean[][] blocked, Object context) {
        this.width = layer.getWidth();
        this.height = layer.getHeight();
        this.blockedTileIds = blockedTileIds;
        this.blocked = blocked;
        this.context = context;
        // Nodes must exist before connectNeighbors runs, because addConnection may look up
        // neighbors through getNode, which reads this list. addConnection is called from this
        // constructor before subclass field initializers have run, so it can rely only on state
        // set here, such as context.
        this.nodes = this.buildNodes(layer);

        MathUtils.random(Math.min(this.height, this.width), Math.max(this.height, this.width));
        this.connectNeighbors();
    }

    @Override
    public Array<Connection<TileNode>> getConnections(TileNode fromNode) {
        return fromNode.connections;
    }

    @Override
    public int getIndex(TileNode node) {
        // Uses the same layout as getNode. On a grid 8 cells high, node (2,3) gets index 2 * 8 + 3
        // = 19, and indices run from 0 to width * height - 1.
        return node.x * node.height + node.y;
    }

    @Override
    public int getNodeCount() {
        return this.nodes.size;
    }

    public abstract void addConnection(TileNode node, int dx, int dy);

    //获取指定位置的地图瓦片
    public final TileNode getNode(int x, int y) {
        // Callers must keep x in [0, width) and y in [0, height). Array.get checks only the
        // combined index, so an out-of-range y can land on a cell in the adjacent column.
        return this.nodes.get(x * this.height + y);
    }

    //构建所有格子
    private Array<TileNode> buildNodes(TiledMapTileLayer layer) {
        // The loop runs x outer and y inner, so cells are appended in the same x * height + y
        // order used for lookup.
        Array<TileNode> nodeArray = new Array(this.width * this.height);

        for (int x = 0; x < this.width; x++) {
            for (int y = 0; y < this.height; y++) {
                TiledMapTileLayer.Cell cell = layer.getCell(x, y);
                // Empty cells get tile id 0, which is then tested against blockedTileIds like any
                // other id.
                int tileId = cell == null ? 0 : cell.getTile().getId();
                TileNode node = new TileNode(x, y, false, new Array(), tileId, this.width, this.height);
                boolean blocked = false;

                for (int i = 0; i < this.blockedTileIds.length; i++) {
                    if (node.tileId == this.blockedTileIds[i]) {
                        blocked = true;
                        break;
                    }
                }
                // A cell is blocked if its tile id is listed or the override array marks it. The
                // override can only add blocking, never remove it.
                blocked = blocked || this.blocked[node.x][node.y];
                if (blocked) {
                    // TileNode fields are final, so a blocked cell gets a fresh node instead of a
                    // mutated one.
                    node = new TileNode(x, y, true, new Array(), tileId, this.width, this.height);
                }
                nodeArray.add(node);
            }
        }
        return nodeArray;
    }

    //构建上下左右四个方向的相邻地图格子
    private void connectNeighbors() {
        for (int x = 0; x < this.width; x++) {
            int index = this.height * x;

            for (int y = 0; y < this.height; y++) {
                TileNode node = this.nodes.get(index + y);
                // A direction is offered only when that neighbor lies inside the grid, so corners
                // get two calls, edge cells three and interior cells four. Blocked nodes are
                // offered too, so any filtering happens in addConnection.
                if (x > 0) {
                    this.addConnection(node, -1, 0);
                }

                if (y > 0) {
                    this.addConnection(node, 0, -1);
                }

                if (x < this.width - 1) {
                    this.addConnection(node, 1, 0);
                }

                if (y < this.height - 1) {
                    this.addConnection(node, 0, 1);
                }
            }
        }
    }
}
