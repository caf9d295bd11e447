/*
 * A group wrapping a single texture actor and sized to match it.
 */
package com.vallenex.sango.base.widget;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.vallenex.sango.base.actor.TextureActor;

public final class TextureGroup extends Group {
    private TextureActor image;

    public TextureGroup(Texture texture) {
        this(new TextureRegion(texture));
    }

    /**
     * Copying the image size to the group gives it the bounds of its one child, so anything that
     * sizes or places the group sees the texture's dimensions.
     */
    private TextureGroup(TextureRegion region) {
        image = new TextureActor(region);
        setWidth(image.getWidth());
        setHeight(image.getHeight());
        addActor(image);
    }
}
