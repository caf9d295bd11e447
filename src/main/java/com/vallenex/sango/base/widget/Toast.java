/*
 * Shows a short message as a filled box with centred text, then expires. The constructor measures
 * the text, wraps it when it is wider than the allowed share of the screen, and fixes the box size
 * and position. render then draws the box and text each frame and counts the duration down. Each
 * toast owns a ShapeRenderer and SpriteBatch that render frees once time is up, so render must not
 * be called again after it returns false.
 */
package com.vallenex.sango.base.widget;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.utils.Align;

public final class Toast {
    /**
     * Despite the name, this is the colour the text is drawn in.
     */
    public final Color borderColor;
    public final BitmapFont font;
    public String text;
    public int textWidth;
    public int width;
    public int height;
    public float x;
    public float originX;
    public float baseY;
    public float textY;
    public float textX;
    public float duration;
    public float scale;
    public SpriteBatch batch;
    public ShapeRenderer shapeRenderer;

    /**
     * Durations are in seconds, since render subtracts each frame's delta.
     */
    public enum Length {
        SHORT(2f), LONG(3.5f);

        private final float duration;

        Length(float duration) {
            this.duration = duration;
        }
    }

    /**
     * A builder class that helps building toast messages with custom properties.
     */
    public final static class ToastBuilder {
        public BitmapFont font;
        public Color background = new Color(0.21484375f, 0.21484375f, 0.21484375f, 1);
        public Color textColor = new Color(1, 1, 1, 1);
        public float alignX = 0.5f;
        public float widthRatio = 0.65f;
        public Integer padding;
        /**
         * Places the toast a tenth of the way up the screen above 100 pixels: a screen 1000 high
         * gives 190.
         */
        public float yPosition = (Gdx.graphics.getHeight() - 100) / 10f + 100;

        private ToastBuilder() {
        }

        // Guards a builder against being used more than once.
        public static final class BuildGuard {
            public boolean built = false;
            public ToastBuilder builder = new ToastBuilder();

            public final void checkNotBuilt() {
                if (built) throw new IllegalStateException("Builder can be used only once");
            }
        }
    }

    /**
     * Returns a new toast with the given size, position and colors.
     *
     * @param text     the toast message
     * @param length   the duration of the toast message
     */
    public Toast(String text, Length length, BitmapFont font, Color background, float alignX, float widthRatio, Color textColor,
                 float yPosition, Integer build) {

        shapeRenderer = new ShapeRenderer();
        batch = new SpriteBatch();

        scale = 1;
        this.text = text;
        this.font = font;

        this.originX = alignX;
        this.baseY = yPosition;
        borderColor = textColor;

        duration = length.duration;

        shapeRenderer.setColor(background);

        GlyphLayout render = new GlyphLayout();
        render.setText(font, text);
        int textHeight = (int) render.height;
        int textWidth = (int) render.width;
        this.textWidth = textWidth;

        // Without an explicit padding the box is padded by twice the text height on each side.
        int padding = build == null ? textHeight * 2 : build;
        float screenWidth = Gdx.graphics.getWidth();

        float acceptedWidth = screenWidth * widthRatio;
        // Text wider than widthRatio of the screen is laid out again wrapped at that width, e.g.
        // an 800 wide screen with ratio 0.65 wraps at 520, and the height grows with the lines.
        if (textWidth > acceptedWidth) {
            BitmapFontCache cache = new BitmapFontCache(font, true);
            render = cache.addText(text, 0, 0, acceptedWidth, 1, true);
            this.textWidth = (int) render.width;
            textHeight = (int) render.height;
        }
        height = textHeight + padding * 2;
        width = this.textWidth + padding * 2;

        // Centres the box horizontally; width / 2 is integer division, so width 301 on an 800 wide
        // screen gives x 250.
        x = screenWidth / 2 - width / 2;
        textX = x + padding;
        // The font draws from the top of the text, so the text y sits one text height above the
        // bottom padding.
        textY = yPosition + padding + textHeight;
    }

    /**
     * Draws the box and its text, then counts the time down. Once the time is up the toast frees
     * its renderers and returns false, so its owner drops it.
     */
    public final boolean render(float delta) {
        // Blending lets a background with alpha below 1 show what is behind it.
        Gdx.gl.glEnable(GL20.GL_BLEND);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.rect(x, baseY, width, height);
        shapeRenderer.end();
        batch.begin();
        font.setColor(borderColor);
        // Drawing within textWidth, centred and with wrapping on, repeats the wrapped layout
        // measured in the constructor.
        font.draw(batch, text, textX, textY, textWidth, Align.center, true);
        batch.end();
        duration -= delta;
        if (duration <= 0) {
            shapeRenderer.dispose();
            batch.dispose();
            return false;
        }
        return true;
    }
}
