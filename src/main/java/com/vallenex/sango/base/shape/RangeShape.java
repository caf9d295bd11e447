/*
 * Draws a solid or outlined rectangle by building a texture from a pixmap and stretching it over
 * the actor's bounds. The texture is created on the first draw if missing, replaced by each update
 * and freed by dispose, so the actor owns that one texture. A change to color, type or size shows
 * only after update is called.
 */
package com.vallenex.sango.base.shape;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Disposable;

/**
 * A rectangle of the actor's size, filled or outlined in color. The picture is made once;
 * update rebuilds it after the color or the kind changed, and dispose frees it.
 */
public class RangeShape extends Actor implements Disposable {
	public Color color;
	public ShapeRenderer.ShapeType type;
	private Texture texture;

	public RangeShape(float width, float height, ShapeRenderer.ShapeType type, Color color) {
		setSize(width, height);
		this.type = type;
		this.color = color;
	}

	public void update() {
		// Frees the previous texture first, so repeated updates do not leave older ones allocated.
		dispose();
		// Truncation with a floor of 1 turns a 0.6 by 0 actor into a 1 by 1 pixmap instead of an
		// empty one.
		int w = Math.max(1, (int) getWidth());
		int h = Math.max(1, (int) getHeight());
		Pixmap pixmap = new Pixmap(w, h, Pixmap.Format.RGBA8888);
		pixmap.setColor(color);
		if (type == ShapeRenderer.ShapeType.Filled) {
			pixmap.fill();
		} else {
			// Every type other than Filled, including Line and Point, gives a one-pixel outline
			// along the pixmap edges.
			pixmap.drawRectangle(0, 0, w, h);
		}
		texture = new Texture(pixmap);
		// The pixels are already in the texture, so the pixmap is no longer needed.
		pixmap.dispose();
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (texture == null) {
			update();
		}
		Color c = getColor();
		batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);
		// The whole texture is stretched to the actor's width and height, so an outline on a
		// non-integer size is scaled with it.
		batch.draw(texture, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation(), 0, 0, texture.getWidth(), texture.getHeight(), false, false);
		batch.setColor(Color.WHITE);
	}

	@Override
	public void dispose() {
		if (texture != null) {
			texture.dispose();
			// Clearing the field lets a later draw rebuild the texture, so a draw after dispose
			// still works.
			texture = null;
		}
	}
}
