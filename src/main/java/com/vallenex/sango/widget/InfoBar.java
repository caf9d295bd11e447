/*
 * Shows the shared "info_bar" image and sizes the group to that image.
 */
package com.vallenex.sango.widget;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.vallenex.sango.asset.GameAssets;

public final class InfoBar extends Group {
    private Image bar;

    public InfoBar() {
        super();
        bar = new Image((Texture) GameAssets.getInstance().getAsset("share", "info_bar"));
        addActor(bar);
        setSize(bar.getWidth(), bar.getHeight());
    }
}
