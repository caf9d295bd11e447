/*
 * A sprite that cuts a texture region into an even grid of animation frames and plays a frame
 * sequence or shows a single frame through a FrameSheet, centred on its anchor.
 */
package com.vallenex.sango.base.widget;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.vallenex.sango.base.actor.AbstractSprite;
import com.vallenex.sango.base.actor.FrameSheet;

public final class FrameSprite extends AbstractSprite {
    public FrameSheet frames;

    public FrameSprite(Texture sheetTexture, int rows, int cols, int interval) {
        this(new TextureRegion(sheetTexture), rows, cols, interval);
    }

    /**
     * Frame size is the region split by columns and rows with integer division: a 256 by 128
     * region with 4 columns and 2 rows gives 64 by 64 frames.
     */
    public FrameSprite(TextureRegion regions, int rows, int cols, int interval) {
        int w = regions.getRegionWidth() / cols;
        int h = regions.getRegionHeight() / rows;

        frames = new FrameSheet(regions, w, h);
        // The superclass field sheet shares the same FrameSheet.
        sheet = frames;
        setSize(frames.frameWidth, frames.frameHeight);
        frames.setInterval(interval);

        // The anchor is the frame centre, e.g. 32, 32 for a 64 by 64 frame.
        anchorX = w / 2;
        anchorY = h / 2;
    }

    public final void setLooping(boolean looping) {
        frames.looping = looping;
    }

    public final void playFrames(int[] frames, boolean loop) {
        this.frames.play(frames, loop);
    }

    public final void showFrame(int frame) {
        frames.showFrame(frame);
    }
}
