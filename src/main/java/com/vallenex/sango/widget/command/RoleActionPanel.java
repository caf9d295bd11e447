/*
 * Shows a role's action bar. The constructor lays out the tinted background and a right-aligned
 * info label, and buildActions then appends buttons for a given Role to the row below. The
 * strategy tag appears only when GameUtils.isAssignable accepts the role with "12", while the back
 * button is always added. Each button only posts an event code, 178 or 179, with itself as source.
 */
package com.vallenex.sango.widget.command;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.vallenex.sango.asset.GameAssets;
import com.vallenex.sango.base.widget.BorderedBar;
import com.vallenex.sango.base.widget.TextureGroup;
import com.vallenex.sango.entity.Role;
import com.vallenex.sango.util.GameContext;
import com.vallenex.sango.util.GameUtils;

/**
 * 人物行动面板。
 */
public final class RoleActionPanel extends Group {
	/**
	 * Kept so that buildActions can build StrategyTag instances with the same skin.
	 */
	private Skin skin;
	private Table buttonTable;
	public Label infoLabel;
	private BorderedBar background;
	public RoleActionPanel(Skin skin) {
		this.setSize(1280, 116);
		this.skin = skin;
		this.background = new BorderedBar(this.getWidth(), this.getHeight(), new Color(0.31764707f, 0.31764707f, 0.19215687f, 0.9f));
		this.addActor(this.background);
		this.buttonTable = new Table(skin);
		this.buttonTable.setFillParent(true);
		this.buttonTable.setTransform(false);
		this.buttonTable.align(Align.right);
		this.buttonTable.defaults().padLeft(10).padRight(10); 
		this.addActor(this.buttonTable);
		// Public so callers can replace the text. colspan(7) lets the label span the row beneath
		// it while staying right-aligned.
		this.infoLabel = new Label("[BLACK]战术值XX点。", skin);
		this.buttonTable.add(this.infoLabel).colspan(7).align(Align.right);
		this.buttonTable.row();
	}
	/**
	 * 构建行动面板
	 */
	public void buildActions(Role actor) { 
		// Nothing here clears buttonTable, so a second call adds its buttons after those from the
		// first call.
		if(GameUtils.isAssignable(actor, "12")){
			final StrategyTag strategyTag = new StrategyTag(skin, "智破");
			strategyTag.addListener(new ClickListener(){
				@Override
				public void clicked(InputEvent event, float x, float y) {
					GameContext.getInstance().mainGame.postActorEvent(178, strategyTag);
				}
			});
			this.buttonTable.add(strategyTag);
		}
		final TextureGroup backButton = new TextureGroup((Texture)GameAssets.getInstance().getAsset("war", "back"));
		backButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) { 
				GameContext.getInstance().mainGame.postActorEvent(179, backButton);
			}
		});
		this.buttonTable.add(backButton);
	}
}
