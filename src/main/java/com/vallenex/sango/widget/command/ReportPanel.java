/*
 * Builds the tactics bar as a 1280 by 116 group: a shadow-coloured BorderedBar sits behind a
 * right-aligned table. The table's first row is the info label, and its second row holds six
 * StrategyTag buttons and a back button. Each click is handed to mainGame.postActorEvent with a
 * numeric type and the clicked actor, so whatever consumes those events does the real work.
 */
package com.vallenex.sango.widget.command;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.vallenex.sango.asset.GameAssets;
import com.vallenex.sango.base.widget.BorderedBar;
import com.vallenex.sango.base.widget.TextureGroup;
import com.vallenex.sango.util.GameConstants;
import com.vallenex.sango.util.GameContext;

/**
 * 战术面板：显示剩余战术值，六个战术（172 至 177）与返回（171）。
 */
public final class ReportPanel extends Group {
	public BorderedBar background;
	public Label infoLabel;

	public ReportPanel(Skin skin) {
		this.setSize(1280, 116);
		this.background = new BorderedBar(this.getWidth(), this.getHeight(), GameConstants.shadowColor);
		this.addActor(this.background);
		Table table = new Table(skin);
		table.setFillParent(true);
		table.setTransform(false);
		table.align(Align.right);
		table.defaults().padLeft(10).padRight(10);
		this.infoLabel = new Label("", skin);
		// colspan 7 covers the six tags plus the back button in the row below, so the label spans
		// the whole row and sits at its right end.
		table.add(this.infoLabel).colspan(7).align(Align.right);
		table.row();
		String[] names = {"爆炎", "弓兵攻击力提升", "全军攻击力提升", "弓箭射程提升", "单挑", "束缚"};
		for (int i = 0; i < names.length; i++) {
			final StrategyTag tag = new StrategyTag(skin, names[i]);
			// Types run from 172 for the first name to 177 for the last. tag and type are final
			// locals, so each listener captures its own pair and not the loop index.
			final int type = 172 + i;
			tag.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					GameContext.getInstance().mainGame.postActorEvent(type, tag);
				}
			});
			table.add(tag);
		}
		final TextureGroup backButton = new TextureGroup((Texture) GameAssets.getInstance().getAsset("war", "back"));
		backButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The back button always posts 171, just below the first tactic's type.
				GameContext.getInstance().mainGame.postActorEvent(171, backButton);
			}
		});
		table.add(backButton);
		this.addActor(table);
	}
}
