/*
 * A full-screen 1280x768 panel for the alliance list: a filled background shape sits under a root
 * table that fills the group and aligns its content to the bottom. AllianceActionListener writes
 * pendingAction and pendingTarget here and shows its question in infoPanel.
 */
package com.vallenex.sango.widget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.vallenex.sango.base.shape.RangeShape;
import com.vallenex.sango.entity.Kingdom;

public final class AllianceListSprite extends Group {

    public Skin skin;
    public RangeShape background;
    public Table rootTable;
    public Table listTable;
    public ScrollPane scrollPane;
    public StatusBar infoPanel;
    public Kingdom pendingTarget;
    public ActionType pendingAction;

    public AllianceListSprite(Skin skin) {
        this.skin = skin;
        this.setSize(1280, 768);
        this.rootTable = new Table(this.skin);
        this.rootTable.setFillParent(true);
        this.rootTable.setTransform(false);
        this.background = new RangeShape(getWidth(), getHeight(), ShapeRenderer.ShapeType.Filled, new Color(0.31764707f, 0.31764707f, 0.19215687f, 1.0f));
        // The background is added before the table because scene2d draws children in the order
        // they were added, so the table stays on top.
        this.addActor(this.background);
        this.addActor(this.rootTable);
        this.rootTable.align(Align.bottom);

    }

    /**
     * AllianceActionListener picks ALLY when the role has no seed or a seed count of 0 or less,
     * and RELIEVE otherwise.
     */
    public static enum ActionType {
        ALLY, RELIEVE
    }

}
