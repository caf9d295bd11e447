/*
 * Makes a 640 by 512 panel with a shadow-coloured backdrop under a full-size table. Callers fill
 * the table through the public table and skin fields.
 */
package com.vallenex.sango.widget.menu;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.vallenex.sango.base.widget.BorderedBar;
import com.vallenex.sango.util.GameConstants;

/**
 * 带背景和内容表格的面板
 */
public final class PopupPanel extends Group {
    public Skin skin;
    private BorderedBar backdrop;
    public Table table;

    public PopupPanel(Skin skin) {
        super();
        this.skin = skin;
        // Must come before the backdrop is built, which reads the width and height set here.
        setSize(640, 512);

        backdrop = new BorderedBar(getWidth(), getHeight(), GameConstants.shadowColor);
        addActor(backdrop);

        table = new Table(skin);
        table.setFillParent(true);
        table.setTransform(false);
        // Added after the backdrop, so the table's contents draw on top of it.
        addActor(table);
    }
}
