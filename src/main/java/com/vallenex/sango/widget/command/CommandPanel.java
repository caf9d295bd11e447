/*
 * Builds the main command bar: a 1280×116 group with a tinted BorderedBar behind a right-aligned
 * Table. Four text labels in the header row sit over four FrameSprite stance toggles in the second
 * row. Each toggle cycles through frames 0–3 on click and keeps its choice only as the frame it
 * shows, which callers read through the public fields. Four more buttons in that row keep no state
 * and only post event codes 167–170 to GameContext's mainGame, with themselves as source.
 */
package com.vallenex.sango.widget.command;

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
import com.vallenex.sango.base.widget.TextureGroup;
import com.vallenex.sango.util.GameContext;

/**
 * 主指令面板。
 * 
 */
public final class CommandPanel extends Group {
	/**
	 * Holds every label and button; it is filled once in the constructor and never rebuilt.
	 */
	private Table buttonTable;
	public BorderedBar background;
	/** 主将、骑兵、弓兵、步兵的指令，点击在四帧之间循环切换 */
	public final FrameSprite firstStance, secondStance, thirdStance, fourthStance;
	public CommandPanel(Skin skin) {
		this.setSize(1280, 116); 
		// The background takes the panel's size, so it has to come after setSize. It is added
		// before the table so the buttons draw on top of it.
		this.background = new BorderedBar(this.getWidth(), this.getHeight(), new Color(0.31764707f, 0.31764707f, 0.19215687f, 0.9f));
		this.addActor(this.background);
		this.buttonTable = new Table(skin);
		this.buttonTable.setFillParent(true);
		// With transform off, the table draws its children straight in the parent's coordinates,
		// which keeps batching cheap. Any scale or rotation set on the table itself would be
		// ignored.
		this.buttonTable.setTransform(false);
		this.buttonTable.align(Align.right);
		this.buttonTable.defaults().padLeft(10).padRight(10); 
		this.addActor(this.buttonTable);
		// The four labels take columns 0–3 of the header row, the same columns the stance sprites
		// take in the next row, so each label sits above its sprite.
		this.buttonTable.add("[WHITE]主将");
		this.buttonTable.add("[WHITE]骑兵");
		this.buttonTable.add("[WHITE]弓兵");
		this.buttonTable.add("[WHITE]步兵");
		// Empty cells extend the header row over the buttons that follow the stances.
		this.buttonTable.add("");
		this.buttonTable.add("");
		this.buttonTable.add("");
		this.buttonTable.row();
		// Each stance sprite starts on frame 0, and the frame it shows is its only record of the
		// choice.
		this.firstStance = new FrameSprite((Texture)GameAssets.getInstance().getAsset("war", "commands"), 1, 4, 5);
		this.firstStance.showFrame(0);
		this.firstStance.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Advance one frame and wrap after the fourth: index 2 gives 3, and index 3 gives
				// 4, which becomes 0. The other three sprites repeat this rule.
				int next = firstStance.frames.index+1;
				next = next == 4 ? 0 : next;
				firstStance.showFrame(next);
			}
		});
		this.buttonTable.add(this.firstStance);
		this.secondStance = new FrameSprite((Texture)GameAssets.getInstance().getAsset("war", "commands"), 1, 4, 5);
		this.secondStance.showFrame(0);
		this.secondStance.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				int next = secondStance.frames.index+1;
				next = next == 4 ? 0 : next;
				secondStance.showFrame(next);
			}
		});
		this.buttonTable.add(this.secondStance);
		this.thirdStance = new FrameSprite((Texture)GameAssets.getInstance().getAsset("war", "commands"), 1, 4, 5);
		this.thirdStance.showFrame(0);
		this.thirdStance.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				int next = thirdStance.frames.index+1;
				next = next == 4 ? 0 : next;
				thirdStance.showFrame(next);
			}
		});
		this.buttonTable.add(this.thirdStance);
		this.fourthStance = new FrameSprite((Texture)GameAssets.getInstance().getAsset("war", "commands"), 1, 4, 5);
		this.fourthStance.showFrame(0);
		this.fourthStance.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				int next = fourthStance.frames.index+1;
				next = next == 4 ? 0 : next;
				fourthStance.showFrame(next);
			}
		});
		this.buttonTable.add(this.fourthStance);
		final TextureGroup tacticsButton = new TextureGroup((Texture)GameAssets.getInstance().getAsset("war", "tactics"));
		tacticsButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) { 
				GameContext.getInstance().mainGame.postActorEvent(167, tacticsButton);
			}
		});
		this.buttonTable.add(tacticsButton);  
		final TextureGroup skillsButton = new TextureGroup((Texture)GameAssets.getInstance().getAsset("war", "skills"));
		skillsButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) { 
				GameContext.getInstance().mainGame.postActorEvent(168, skillsButton);
			}
		});
		this.buttonTable.add(skillsButton); 
		// Shows frame 0. Unlike the stance sprites, its listener never changes the frame; only the
		// posted event 169 reports the click.
		final FrameSprite speedButton = new FrameSprite((Texture)GameAssets.getInstance().getAsset("war", "speed"), 1, 2, 5);
		speedButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) { 
				GameContext.getInstance().mainGame.postActorEvent(169, speedButton);
			}
		});
		speedButton.showFrame(0);
		this.buttonTable.add(speedButton); 
		final TextureGroup confirmButton = new TextureGroup((Texture)GameAssets.getInstance().getAsset("war", "confirm"));
		confirmButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) { 
				GameContext.getInstance().mainGame.postActorEvent(170, confirmButton);
			}
		});
		this.buttonTable.add(confirmButton); 
    }
}
