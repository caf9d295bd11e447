package com.vallenex.sango.widget.command;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.vallenex.sango.base.widget.BorderedBar;
import com.vallenex.sango.util.GameConstants;

/**
 * 战术报告面板，显示剩余战术值等信息。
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
		this.infoLabel = new Label("", skin);
		table.add(this.infoLabel);
		this.addActor(table);
	}
}
