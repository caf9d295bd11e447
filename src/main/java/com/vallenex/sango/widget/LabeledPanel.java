/*
 * Poolable group that lays a two-row label table over a translucent green BorderedBar. setColor is
 * redirected to the background fill. reset removes listeners and restores the starting color, so a
 * pooled panel can be reused.
 */
package com.vallenex.sango.widget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pool;
import com.vallenex.sango.base.widget.BorderedBar;

public final class LabeledPanel extends Group implements Pool.Poolable {

	private Table table;
	public BorderedBar background;

	public LabeledPanel(float width, float height, Skin skin) {
		setSize(width, height);
		table = new Table(skin);
		table.setFillParent(true);
		table.setTransform(false);
		background = new BorderedBar(width, height, new Color(0f, 1f, 0f, 0.3f));
		addActor(background);
		addActor(table);
	}

	@Override
	public final void setColor(Color color) {
		background.setFillColor(color);
	}
	
	public final void setLabels(String labelTop, String labelBottom) {
		table.clear();
		// The empty cells place the two labels diagonally in a 2x2 grid: the top label
		// right-aligned, the bottom label left-aligned.
		table.add();
		table.add(labelTop).expand().align(Align.right);
		table.row();
		table.add(labelBottom).expand().align(Align.left);
		table.add();
	}

	@Override
	public final void reset() {
		clearListeners();
		setColor(new Color(0f, 1f, 0f, 0.3f));
	}

}
