/*
 * Dialog shell: a background image with a public table laid over it, which callers fill with their
 * content.
 */
package com.vallenex.sango.widget;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.vallenex.sango.asset.GameAssets;

public final class InfoDialog extends Group {
    public Table table;
    private Image background;

    public InfoDialog(Skin skin) {
        super();
        table = new Table(skin);
        table.setFillParent(true);
        table.setTransform(false);
        background = new Image((Texture) GameAssets.getInstance().getAsset("main", "info_dialog"));
        addActor(background);
        // The table is added after the background so it draws on top, and as a fill-parent table
        // it takes the background's size set below.
        addActor(table);
        setSize(background.getWidth(), background.getHeight());
    }
}
