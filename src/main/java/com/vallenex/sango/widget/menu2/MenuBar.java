/*
 * Lays out a 1280×96 tinted bar with six menu buttons on the right, all cut from the same
 * "pk"/"menu" sprite sheet. Button i shows frame i of that sheet, fixed at construction. When
 * clicked, it posts event code 180 + i with itself as source to GameContext's mainGame, so frame 0
 * goes with 180 and frame 5 with 185. The bar keeps no state, and no click changes a frame.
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
import com.vallenex.sango.base.widget.FrameSprite;
import com.vallenex.sango.util.GameContext;

public final class MenuBar extends Group {
	private Table buttonTable;
	public BorderedBar background;
	public MenuBar(Skin skin) {  
		this.setSize(1280, 96);
		// The height is written as 96 here as well as in setSize; the two must stay equal for the
		// background to cover the bar.
		this.background = new BorderedBar(this.getWidth(), 96, new Color(0.31764707f, 0.31764707f, 0.19215687f, 0.9f));
		this.addActor(this.background);
		this.buttonTable = new Table(skin);
		this.buttonTable.setFillParent(true);
		this.buttonTable.setTransform(false);
		this.buttonTable.align(Align.right);
		this.buttonTable.defaults().padLeft(10).padRight(10);
		this.addActor(this.buttonTable);
		// An empty expanding cell takes the spare width and pushes the six buttons to the right
		// edge.
		this.buttonTable.add().expand().fill();
		// Each button is its own FrameSprite on the shared sheet. showFrame picks which image it
		// shows, and apart from that only the event code tells the buttons apart.
		FrameSprite button0 = new FrameSprite((Texture)GameAssets.getInstance().getAsset("pk", "menu"), 1, 6, 15);
		button0.showFrame(0);
		button0.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The local is not declared final, but it is never reassigned, which is what lets
				// the anonymous listener capture it.
				GameContext.getInstance().mainGame.postActorEvent(180, button0);
			}
		});
		this.buttonTable.add(button0);
		FrameSprite button1 = new FrameSprite((Texture)GameAssets.getInstance().getAsset("pk", "menu"), 1, 6, 15);
		button1.showFrame(1);
		button1.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				GameContext.getInstance().mainGame.postActorEvent(181, button1);
			}
		});
		this.buttonTable.add(button1);
		FrameSprite button2 = new FrameSprite((Texture)GameAssets.getInstance().getAsset("pk", "menu"), 1, 6, 15);
		button2.showFrame(2);
		button2.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				GameContext.getInstance().mainGame.postActorEvent(182, button2);
				
			}
		});
		this.buttonTable.add(button2);
		FrameSprite button3 = new FrameSprite((Texture)GameAssets.getInstance().getAsset("pk", "menu"), 1, 6, 15);
		button3.showFrame(3);
		button3.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				GameContext.getInstance().mainGame.postActorEvent(183, button3);
			}
		});
		this.buttonTable.add(button3);
		FrameSprite button4 = new FrameSprite((Texture)GameAssets.getInstance().getAsset("pk", "menu"), 1, 6, 15);
		button4.showFrame(4);
		button4.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				GameContext.getInstance().mainGame.postActorEvent(184, button4);
			}
		});
		this.buttonTable.add(button4);
		FrameSprite button5 = new FrameSprite((Texture)GameAssets.getInstance().getAsset("pk", "menu"), 1, 6, 15);
		button5.showFrame(5);
		button5.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				GameContext.getInstance().mainGame.postActorEvent(185, button5);
			}
		});
		this.buttonTable.add(button5);
	}
}
