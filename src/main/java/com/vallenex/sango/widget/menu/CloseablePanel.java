/*
 * Builds a fixed 640 by 384 panel from a BorderedBar in the shadow colour, sized to the panel,
 * with a fill-parent Table added after it so the table's contents draw on top of the bar; callers
 * put their content into the public table field.
 */
package com.vallenex.sango.widget.menu;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.vallenex.sango.base.widget.BorderedBar;
import com.vallenex.sango.util.GameConstants;

public final class CloseablePanel extends Group {
    public Skin skin;
    public BorderedBar background;
    public Table table;

    public CloseablePanel(Skin skin) {
        this.skin = skin;
        setSize(640, 384);
        background = new BorderedBar(getWidth(), getHeight(), GameConstants.shadowColor);
        addActor(background);
        table = new Table(skin);
        table.setFillParent(true);
        table.setTransform(false);
        addActor(table);
    }
}
