/*
 * Draws tile layers stretched by separate horizontal and vertical factors, so the map can fill a
 * fixed area whose aspect differs from its own. The superclass gets unitScaleX as its single
 * scale. Each call draws only the cells that overlap the superclass's viewBounds.
 */
package com.vallenex.sango.screen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;

/**
 * 按横纵两个比例拉伸绘制的瓦片地图渲染器，地图铺满固定的画面区域。
 */
public class ScaledTiledMapRenderer extends OrthogonalTiledMapRenderer {
    private final float unitScaleX;
    private final float unitScaleY;

    public ScaledTiledMapRenderer(TiledMap map, float unitScaleX, float unitScaleY) {
        super(map, unitScaleX);
        this.unitScaleX = unitScaleX;
        this.unitScaleY = unitScaleY;
    }

    @Override
    public void renderTileLayer(TiledMapTileLayer layer) {
        // The colour is copied before the layer opacity is multiplied in, so the original tint can
        // be restored and later layers do not inherit this alpha.
        final Color batchColor = new Color(batch.getColor());
        batch.setColor(batchColor.r, batchColor.g, batchColor.b, batchColor.a * layer.getOpacity());
        float layerTileWidth = layer.getTileWidth() * unitScaleX;
        float layerTileHeight = layer.getTileHeight() * unitScaleY;
        // Example: tile width 32 at scale 1.5 gives 48. With viewBounds.x 100 and width 480, col1
        // is 2 and col2 is 628/48 = 13 (exclusive), so partly visible edge columns are included.
        int col1 = Math.max(0, (int) (viewBounds.x / layerTileWidth));
        int col2 = Math.min(layer.getWidth(), (int) ((viewBounds.x + viewBounds.width + layerTileWidth) / layerTileWidth));
        int row1 = Math.max(0, (int) (viewBounds.y / layerTileHeight));
        int row2 = Math.min(layer.getHeight(), (int) ((viewBounds.y + viewBounds.height + layerTileHeight) / layerTileHeight));
        for (int row = row1; row < row2; row++) {
            for (int col = col1; col < col2; col++) {
                TiledMapTileLayer.Cell cell = layer.getCell(col, row);
                if (cell == null || cell.getTile() == null) {
                    continue;
                }
                TiledMapTile tile = cell.getTile();
                TextureRegion region = tile.getTextureRegion();
                float x = col * layerTileWidth + tile.getOffsetX() * unitScaleX;
                float y = row * layerTileHeight + tile.getOffsetY() * unitScaleY;
                // The region is drawn at its own pixel size times the scales, so a region larger
                // than the layer's tile size overlaps its neighbours.
                batch.draw(region, x, y, region.getRegionWidth() * unitScaleX, region.getRegionHeight() * unitScaleY);
            }
        }
        batch.setColor(batchColor);
    }
}
