/*
 * Builds a panel 120 high and as wide as the caller asks. A shadow-coloured bordered bar forms the
 * background, with a right-aligned table on top. A public hint label is held here, and click
 * listeners in this package rewrite its text before posting their events.
 */
package com.vallenex.sango.widget.panel;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.vallenex.sango.base.widget.BorderedBar;
import com.vallenex.sango.util.GameConstants;

/**
 * 军队面板。
 *
 */
public final class ArmyPanel extends Group {

    public Table table;
    private BorderedBar bar;
    public Label hintLabel;

    public ArmyPanel(Skin skin, float width) {
        setSize(width, 120);
        table = new Table(skin);
        table.setFillParent(true);
        table.setTransform(false);
        table.align(Align.right);
        table.defaults().align(Align.center).padLeft(10).padRight(10);
        bar = new BorderedBar(width, 120, GameConstants.shadowColor);
        // The bar is added before the table, so it is drawn underneath the table.
        addActor(bar);
        // 提示文字，由外部摆放
        hintLabel = new Label("", skin);
        addActor(table);
    }
}
