/*
 * Shows one general's troop counts in a 300 by 100 shadowed box. A table holds the general's
 * coloured name across three columns, a header row for the three arms and a row of count labels
 * that updateCounts rewrites.
 */
package com.vallenex.sango.widget.command;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.vallenex.sango.base.widget.BorderedBar;
import com.vallenex.sango.entity.Role;
import com.vallenex.sango.util.GameConstants;

/**
 * 一方主将的骑兵、弓兵、步兵人数面板。
 */
public final class SoldierCountPanel extends Group {
	public BorderedBar background;
	private Label knightLabel;
	private Label bowLabel;
	private Label rifleLabel;

	public SoldierCountPanel(Skin skin, Role general) {
		this.setSize(300, 100);
		this.background = new BorderedBar(this.getWidth(), this.getHeight(), GameConstants.shadowColor);
		this.addActor(this.background);
		Table table = new Table(skin);
		table.setFillParent(true);
		table.setTransform(false);
		table.add(general.getColoredName()).colspan(3);
		table.row();
		table.add("[WHITE]骑兵");
		table.add("[WHITE]弓兵");
		table.add("[WHITE]步兵");
		table.row();
		// The labels start at a plain 0 without the [WHITE] markup that updateCounts adds, so
		// their colour can differ until the first update.
		this.knightLabel = new Label("0", skin);
		this.bowLabel = new Label("0", skin);
		this.rifleLabel = new Label("0", skin);
		table.add(this.knightLabel);
		table.add(this.bowLabel);
		table.add(this.rifleLabel);
		this.addActor(table);
	}

	/** 刷新三个大类的人数 */
	public void updateCounts(int knight, int bow, int rifle) {
		// The argument order matches the columns from left to right: knight, bow, rifle.
		this.knightLabel.setText("[WHITE]" + knight);
		this.bowLabel.setText("[WHITE]" + bow);
		this.rifleLabel.setText("[WHITE]" + rifle);
	}
}
