/*
 * Wraps the whole texture in a region drawable and passes it as the button's up image. No other
 * image is given, so the button shows the same picture when pressed or checked.
 */
package com.vallenex.sango.base.widget;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

/**
 * A button drawn with one texture in every state.
 */
public final class TextureButton extends ImageButton {

	public TextureButton(Texture texture) {
		super(new TextureRegionDrawable(texture));
	}
}
