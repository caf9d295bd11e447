/*
 * Builds a 348 by 96 bar of four image buttons in one right-aligned row. Clicking a button posts
 * its event code to the main game held by GameContext, with the button as the actor. From left to
 * right the codes are 101, 103, 104 and 105, so 102 is never posted by this bar.
 */
package com.vallenex.sango.widget.menu;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.vallenex.sango.asset.GameAssets;
import com.vallenex.sango.base.widget.TextureGroup;
import com.vallenex.sango.util.GameContext;

/**
 * 客栈菜单条
 */
public final class PubMenuBar extends Group {

    private Table table;

    public PubMenuBar(Skin skin) {
        super();
        // Four cells at 10 px padding per side use 80 px of the 348 for gaps. The rest goes to the
        // textures.
        setSize(348, 96);

        table = new Table(skin);
        table.setFillParent(true);
        table.setTransform(false);
        table.align(Align.right);
        // Padding is set on the defaults before any cell is added, so every button cell inherits
        // it.
        table.defaults().padLeft(10).padRight(10);

        {
            // The cast throws ClassCastException if the asset under this key is not a Texture.
            final TextureGroup drinkButton = new TextureGroup((Texture) GameAssets.getInstance().getAsset("main", "drink"));
            drinkButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    GameContext.getInstance().mainGame.postActorEvent(101, drinkButton);
                }
            });
            table.add(drinkButton);
        }
        {
            final TextureGroup pubofferButton = new TextureGroup((Texture) GameAssets.getInstance().getAsset("main", "puboffer"));
            pubofferButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    GameContext.getInstance().mainGame.postActorEvent(103, pubofferButton);
                }
            });
            table.add(pubofferButton);
        }
        {
            final TextureGroup kickoffButton = new TextureGroup((Texture) GameAssets.getInstance().getAsset("main", "kickoff"));
            kickoffButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    GameContext.getInstance().mainGame.postActorEvent(104, kickoffButton);
                }
            });
            table.add(kickoffButton);
        }
        {
            final TextureGroup backButton = new TextureGroup((Texture) GameAssets.getInstance().getAsset("main", "back"));
            backButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // The back button is added last, so it sits against the right edge, 10 px in
                    // from it.
                    GameContext.getInstance().mainGame.postActorEvent(105, backButton);
                }
            });
            table.add(backButton);
        }

        // Attached once every button is in the table. Cell order on screen follows the add calls.
        addActor(table);
    }
}
