/*
 * Lays out a 1280×96 tinted bar with three image buttons pushed to the right edge. Clicking them
 * posts event codes 186, 187 and 188, in left-to-right order, with the button as source, to
 * GameContext's mainGame. The bar stores nothing; it only reports clicks.
 */
package com.vallenex.sango.widget.menu2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.vallenex.sango.asset.GameAssets;
import com.vallenex.sango.base.widget.BorderedBar;
import com.vallenex.sango.base.widget.TextureGroup;
import com.vallenex.sango.util.GameContext;

public final class DiplomacyBar extends Group {
	private Table buttonTable;
	public BorderedBar background;
	public DiplomacyBar(Skin skin) {
		this.setSize(1280, 96);
		// The height is written as 96 here as well as in setSize, so the background covers the bar
		// only while the two stay equal.
		this.background = new BorderedBar(this.getWidth(), 96, new Color(0.31764707f, 0.31764707f, 0.19215687f, 0.9f));
		this.addActor(this.background);
		this.buttonTable = new Table(skin);
		this.buttonTable.setFillParent(true);
		this.buttonTable.setTransform(false);
		this.buttonTable.align(Align.right);
		this.buttonTable.defaults().padLeft(10).padRight(10);
		this.addActor(this.buttonTable);
		// This empty cell expands to take all spare width, which pushes the following buttons
		// against the right side.
		this.buttonTable.add().expand().fill();
		// The button images come from the "pk" asset group, not the "war" group the command
		// widgets use.
		final TextureGroup threatenButton = new TextureGroup((Texture)GameAssets.getInstance().getAsset("pk", "threaten"));
		threatenButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				GameContext.getInstance().mainGame.postActorEvent(186, threatenButton);
			}
		});
		this.buttonTable.add(threatenButton);
		final TextureGroup persuadeButton = new TextureGroup((Texture)GameAssets.getInstance().getAsset("pk", "persuade"));
		persuadeButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				GameContext.getInstance().mainGame.postActorEvent(187, persuadeButton);
			}
		});
		this.buttonTable.add(persuadeButton);
		final TextureGroup backButton = new TextureGroup((Texture)GameAssets.getInstance().getAsset("pk", "back"));
		backButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) { 
				GameContext.getInstance().mainGame.postActorEvent(188, backButton);
			}
		});
		this.buttonTable.add(backButton);
	}
}
