/*
 * Draws a single texture region at the actor's position, origin, size, scale and rotation, tinted
 * by the actor color times the parent alpha.
 */
package com.vallenex.sango.base.actor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * An actor that draws one texture region at its own size.
 */
public class TextureActor extends Actor {
	public TextureRegion region;

	public TextureActor(TextureRegion region) {
		this.region = region;
		// The size starts at the region's pixel size; a null region throws here.
		setSize(region.getRegionWidth(), region.getRegionHeight());
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		Color c = getColor();
		batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);
		batch.draw(region, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
		// Resets the tint so actors drawn after this one are not coloured by it.
		batch.setColor(Color.WHITE);
	}
}
