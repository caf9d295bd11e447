/*
 * Fixed 380 by 380 group that layers a bordered background under a Table filling the whole group;
 * callers fill the public table with their own cells.
 */
package com.vallenex.sango.widget.panel;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.vallenex.sango.base.widget.BorderedBar;
import com.vallenex.sango.util.GameConstants;

public final class ActionPanel extends Group {

    private BorderedBar background;

    public Table table;

    public ActionPanel(Skin skin) {
        setSize(380, 380);

        table = new Table(skin);
        table.setFillParent(true);
        table.setTransform(false);

        background = new BorderedBar(
                getWidth(), getHeight(), GameConstants.shadowColor);
        // Added before the table, so scene2d draws it first and the table appears on top.
        addActor(background);

        addActor(table);
    }
}
