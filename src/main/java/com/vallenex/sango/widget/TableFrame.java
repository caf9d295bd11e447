/*
 * Group holding a public fill-parent table; the group has no size of its own, so the caller sizes
 * it for the table to fill.
 */
package com.vallenex.sango.widget;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

public final class TableFrame extends Group {
    public Skin skin;
    public Table table;

    public TableFrame(Skin skin) {
        super();
        this.skin = skin;
        table = new Table(skin);
        table.setFillParent(true);
        table.setTransform(false);
        addActor(table);
    }
}
