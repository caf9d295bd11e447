/*
 * One inventory row: a horizontally stretched force background, then the item name, an animated
 * item sprite, an "X" count, and an empty public valueLabel for callers to fill. Both public
 * constructors feed the private one; they differ only in size and in how the image is passed.
 */
package com.vallenex.sango.widget;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.vallenex.sango.asset.GameAssets;
import com.vallenex.sango.base.widget.FrameSprite;

public final class ItemRow extends Group {
    private Image background;
    public Label valueLabel;
    private FrameSprite frame;

    public ItemRow(String itemName, int itemNum, TextureRegion textureRegion, Skin skin) {
        // Narrow row, 250x72, for an image already given as a region.
        this(250F, 72F, itemName, itemNum, textureRegion, skin);
    }

    public ItemRow(String itemName, int itemNum, Texture texture, Skin skin) {
        // Wide row, 640x50, which wraps the whole texture in a region.
        this(640F, 50F, itemName, itemNum, new TextureRegion(texture), skin);
    }

    private ItemRow(float w, float h, String itemName, int itemNum, TextureRegion textureRegion, Skin skin) {
        super();
        setSize(w, h);
        background = new Image((Texture) GameAssets.getInstance().getAsset("_flags_", "bg_force"));
        // Stretches only the width by w/250: 1.0 for the narrow row and 2.56 for the 640-wide row.
        background.setScaleX(w / 250F);
        background.setPosition(0F, 0F);
        addActor(background);
        Table boughtTable = new Table(skin);
        boughtTable.setFillParent(true);
        // The name sits in an 80-wide cell aligned right, next to the 50-wide sprite cell.
        boughtTable.add("[STD]" + itemName).width(80F).align(Align.right);
        frame = new FrameSprite(textureRegion, 1, 5, 5);
        boughtTable.add(frame).width(50F);
        frame.playFrames(new int[]{0, 1, 2, 3}, true);
        boughtTable.add("[STD]X" + itemNum).width(80F);
        valueLabel = new Label("", skin);
        boughtTable.add(valueLabel);
        addActor(boughtTable);
    }
}
