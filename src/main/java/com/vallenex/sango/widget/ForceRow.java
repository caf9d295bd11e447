/*
 * Fixed-size 600 by 65 row for one force: flag, king name with city count, then an empty public
 * label that callers fill.
 */
package com.vallenex.sango.widget;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

/**
 * One force in the alliance list: flag, king name and city count, then a status label for callers.
 */
public final class ForceRow extends Group {
    public Table table;
    public Label label;

    public ForceRow(String kingName, int cityCount, Texture flag, Skin skin) {
        super();
        table = new Table(skin);
        table.setFillParent(true);
        // Without transform the table draws in the group's coordinates, avoiding a batch flush per
        // row.
        table.setTransform(false);
        Image flagImage = new Image(flag);
        table.add(flagImage).padRight(10F);
        // The bracket tags are libGDX font colour markup and take effect only if the skin font has
        // markup enabled.
        table.add("[STD]" + kingName + "  " + cityCount + "城[]").padRight(10F);
        label = new Label("", skin);
        table.add(label).expand().left();
        addActor(table);
        // Size is set after the table is added, and because the table fills its parent, its layout
        // follows this size.
        setSize(600F, 65F);
    }
}
