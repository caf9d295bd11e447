/*
 * Wraps a skinned Button holding one Label in a Group whose size matches the packed button.
 */
package com.vallenex.sango.widget;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

public final class LabelButton extends Group {

	public LabelButton(String text, Skin skin) {
		Button button = new Button(skin);
		Label label = new Label(text, skin);
		button.add(label);
		// The button is packed first so that getWidth and getHeight return its preferred size.
		button.pack();
		addActor(button);
		setSize(button.getWidth(), button.getHeight());
	}

}
