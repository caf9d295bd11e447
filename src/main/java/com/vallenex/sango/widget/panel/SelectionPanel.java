/*
 * Fixed 150 by 300 group that layers a bordered background under a full-size Table, and keeps the
 * Skin and the chosen City for code that fills and reads the panel.
 */
package com.vallenex.sango.widget.panel;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.vallenex.sango.base.widget.BorderedBar;
import com.vallenex.sango.entity.City;
import com.vallenex.sango.util.GameConstants;

public final class SelectionPanel extends Group {

    private BorderedBar background;

    /**
     * Null until a SelectionPanel$1 listener stores a city on click.
     */
    public City selected;
    public Skin skin;
    public Table table;

    public SelectionPanel(Skin skin) {
        setSize(150, 300);
        this.skin = skin;

        this.background = new BorderedBar(
                getWidth(), getHeight(), GameConstants.shadowColor);
        addActor(background);

        table = new Table(skin);
        table.setFillParent(true);
        table.setTransform(false);

        addActor(table);
    }
}
