/*
 * Builds a tag from the "empty_strategy" image, with the given text in black along its bottom
 * edge. The group takes the image's size.
 */
package com.vallenex.sango.widget.command;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.vallenex.sango.asset.GameAssets;
import com.vallenex.sango.base.widget.TextureGroup;

/**
 * 锦囊标签
 *  
 */
public final class StrategyTag extends Group {
	private Table table;
	public StrategyTag(Skin skin , String text) {
		this.table = new Table(skin);
		this.table.setFillParent(true);
		this.table.setTransform(false);
		this.table.align(Align.bottom);
		this.table.defaults().padLeft(10).padRight(10).padBottom(10);
		final TextureGroup emptyStrategy = new TextureGroup((Texture)GameAssets.getInstance().getAsset("war", "empty_strategy"));
		this.addActor(emptyStrategy);
		// The size comes from the image before the filling table is added, so the bottom-aligned
		// text is placed inside the image and drawn over it.
		this.setSize(emptyStrategy.getWidth(), emptyStrategy.getHeight());
		this.addActor(this.table);
		this.table.add("[BLACK]"+text);
	}
	  
}
