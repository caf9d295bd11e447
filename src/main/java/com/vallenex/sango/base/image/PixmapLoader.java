/*
 * Reads the whole file, restores its first 128 bytes in place, and then decodes the buffer with
 * Gdx2DPixmap into the public pixmap field.
 */
package com.vallenex.sango.base.image;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.Gdx2DPixmap;
import com.badlogic.gdx.utils.GdxRuntimeException;

/**
 * 图片加载类，文件前128字节中相邻的两个字节互换了位置
 */
public final class PixmapLoader {
    public Pixmap pixmap;

    public PixmapLoader(FileHandle fileHandle) {
        try {
            byte[] buffer = fileHandle.readBytes();
            //还原前128字节中两两互换的字节
            for (int i = 0; i < 128; i++) {
                // Each odd i swaps with i - 1, so the pairs (0,1), (2,3) up to (126,127) are each
                // swapped once.
                if (i % 2 == 1) {
                    byte b = buffer[i - 1];
                    buffer[i - 1] = buffer[i];
                    buffer[i] = b;
                }
            }
            Gdx2DPixmap gdx2DPixmap = new Gdx2DPixmap(buffer, 0, buffer.length, 0);
            this.pixmap = new Pixmap(gdx2DPixmap);
        } catch (Exception e) {
            // Any failure is rethrown as a GdxRuntimeException that names the file; this includes
            // a file shorter than 128 bytes, which makes the swap loop index past the buffer.
            throw new GdxRuntimeException("Couldn't load file: " + fileHandle, e);
        }
    }
}
