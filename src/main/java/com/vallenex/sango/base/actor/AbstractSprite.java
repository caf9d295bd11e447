/*
 * Base actor that draws its FrameSheet's current frame using the actor's position, size, origin,
 * scale and rotation. It advances the sheet on every act and draws nothing without a sheet.
 */
package com.vallenex.sango.base.actor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * An actor that shows the current frame of its sheet and advances the sheet as it acts.
 */
public abstract class AbstractSprite extends Actor {
	public FrameSheet sheet;
	/** The sprite's reference point inside a frame. */
	public int anchorX;
	public int anchorY;

	@Override
	public void act(float delta) {
		super.act(delta);
		if (sheet != null) {
			// The sheet advances with the stage's delta, so frame timing follows act rather than
			// draw.
			sheet.update(delta);
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (sheet == null) {
			return;
		}
		Color c = getColor();
		// The actor's color tints the frame, and its alpha is multiplied by the parent's.
		batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);
		batch.draw(sheet.current(), getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
		// Reset to white so later draws in the same batch are not tinted.
		batch.setColor(Color.WHITE);
	}
}
