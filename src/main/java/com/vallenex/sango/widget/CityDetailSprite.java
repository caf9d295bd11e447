/*
 * A group that shows the city_detail texture from the main asset group at its origin and takes its
 * size from that image.
 */
package com.vallenex.sango.widget;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.vallenex.sango.asset.GameAssets;

public final class CityDetailSprite extends Group {

    public Skin skin;
    public Image cityImage;

    public CityDetailSprite(Skin skin) {
        this.skin = skin;
        this.cityImage = new Image((Texture) GameAssets.getInstance().getAsset("main", "city_detail"));
        this.addActor(this.cityImage);
        // The group size is copied from the image so the group's bounds for layout and hit tests
        // match the texture.
        this.setSize(this.cityImage.getWidth(), this.cityImage.getHeight());
        this.cityImage.setPosition(0.0f, 0.0f);
    }

}
