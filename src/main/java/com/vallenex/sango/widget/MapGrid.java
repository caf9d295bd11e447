/*
 * Streams a 5120x3200 map as a 10x10 grid of 512x320 tiles, loading only the tiles near a given
 * point and disposing the rest. Each tile is read from a numbered JPEG, packed into its own
 * texture atlas, and shown as an Image. tiles and atlases are indexed [column][row], are filled
 * and cleared together, and row 0 is the top of the map.
 */
package com.vallenex.sango.widget;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PixmapPacker;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.vallenex.sango.base.image.PixmapLoader;

public final class MapGrid extends Group {
    public Image[][] tiles;
    public TextureAtlas[][] atlases;
    private int rows;
    private int cols;

    public MapGrid() {
        super();
        setSize(5120, 3200);
        rows = 10;
        cols = 10;
        tiles = new Image[cols][rows];
        atlases = new TextureAtlas[cols][rows];
    }

    /**
     * Treats (x, y) as the center of a 3840x2304 window and loads tiles that touch it.
     */
    public final void updateVisibleTiles(float x, float y) {
        // Moves the point to the window's lower-left corner.
        x = x - 1920F;
        y = y - 1152F;
        int startCol;
        int startRow;
        int endCol;
        int endRow;
        // Integer division truncates, so a negative corner gives 0, and the next lines also clamp
        // it at 0.
        startCol = ((int) x) / ((int) (512F * getScaleX()));
        startRow = ((int) y) / ((int) (320F * getScaleY()));
        startCol = startCol < 0 ? 0 : startCol;
        startRow = startRow < 0 ? 0 : startRow;
        // Row indices are counted from the bottom here and then flipped. At scale 1 with center
        // (2560, 1600), the corner y is 448, which gives bottom row 1, so startRow becomes 8.
        startRow = rows - 1 - startRow;
        // Ends one tile past the window. In the same example the column range is 1 to 9, and end
        // row 9 becomes 0 after the flip, so j runs from 0 to 8.
        endCol = (((int) (x + 3840F)) / ((int) (512F * getScaleX()))) + 1;
        endRow = (((int) (y + 2304F)) / ((int) (320F * getScaleY()))) + 1;
        endCol = endCol > tiles.length - 1 ? tiles.length - 1 : endCol;
        endRow = endRow > tiles[0].length - 1 ? tiles[0].length - 1 : endRow;
        endRow = rows - 1 - endRow;
        for (int i = startCol; i <= endCol; i++) {
            for (int j = endRow; j <= startRow; j++) {
                // Only empty cells are loaded, so repeated calls reuse tiles that are already
                // shown.
                if (tiles[i][j] == null) {
                    // 创建图集
                    PixmapPacker packer = new PixmapPacker(512, 320, Pixmap.Format.RGBA8888, 0, false);
                    // File numbers are 1-based and row-major from the top: column 1, row 0 gives
                    // "submap_02.jpg".
                    int id = (j * 10 + i + 1);
                    String fileName = "submap_" + (id < 10 ? "0" + id : "" + id) + ".jpg";
                    PixmapLoader pixmapLoader = new PixmapLoader(Gdx.files.internal("img/main/maps/sub/" + fileName));
                    Pixmap pixmap = pixmapLoader.pixmap;
                    // If the file gives no pixmap, the cell stays null and is tried again on the
                    // next call.
                    if (pixmap != null) {
                        packer.pack("sub", pixmap);
                        TextureAtlas atlas = packer.generateTextureAtlas(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear, true);
                        // The atlas is kept so it can be disposed when the tile leaves the window.
                        atlases[i][j] = atlas;
                        pixmap.dispose();
                        packer.dispose();
                        // 绘制图块
                        tiles[i][j] = new Image(atlas.findRegion("sub"));
                        // Converts the flipped row back to a y value: row 0 is placed at y = 2880.
                        tiles[i][j].setPosition(((float) (i * 5120) / (float) 10), ((float) ((rows - 1 - j) * 3200) / (float) 10));
                        addActor(tiles[i][j]);
                    } else {
                        packer.dispose();
                    }
                }
            }
        }
        for (int i = 0; i < tiles.length; i++) {
            for (int j = 0; j < tiles[i].length; j++) {
                // Every cell outside the current range that still has an atlas has its image
                // removed and its atlas disposed.
                if (i < startCol || i > endCol || j < endRow || j > startRow) {
                    if (atlases[i][j] != null) {
                        // 释放图集
                        tiles[i][j].remove();
                        tiles[i][j] = null;
                        atlases[i][j].dispose();
                        atlases[i][j] = null;
                    }
                }
            }
        }
    }
}
