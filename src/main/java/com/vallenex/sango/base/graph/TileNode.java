/*
 * Map cell used as the node type of the pathfinding graph. Position, tile id and blocked flag are
 * fixed at construction, and only the contents of connections change afterward.
 */
package com.vallenex.sango.base.graph;

import com.badlogic.gdx.ai.pfa.Connection;
import com.badlogic.gdx.utils.Array;

/**
 * 地图瓦片节点
 */
public final class TileNode {
    //是否阻挡通行
    public final boolean blocked;
    //水平方向坐标
    public final int x;
    //竖直方向坐标
    public final int y;
    //上下左右四个相邻位置的地图瓦片
    public final Array<Connection<TileNode>> connections;
    //当前位置地图瓦片类型
    public final int tileId;
    //地图水平格数
    private final int width;
    //地图竖直格数
    final int height;

    /**
     * height is kept so that TiledGridGraph.getIndex can compute x * height + y from the node
     * alone.
     */
    public TileNode(int x, int y, boolean blocked, Array<Connection<TileNode>> connections, int tileId, int width, int height) {
        this.blocked = blocked;
        this.x = x;
        this.y = y;
        this.connections = connections;
        this.tileId = tileId;
        this.width = width;
        this.height = height;
    }
}
