/*
 * Builds a 348 by 96 bar of five image buttons in one right-aligned row. When clicked, each button
 * posts its own event code to the main game held by GameContext, with itself as the actor. The
 * codes run 117 to 121 from left to right. The bar handles nothing itself, so the effect of a
 * click is decided wherever those codes are consumed. Each texture is looked up by key in the
 * "main" asset group during construction.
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
 * 各种活动菜单条
 */
public final class ActivityMenuBar extends Group {

    private Table table;

    public ActivityMenuBar(Skin skin) {
        super();
        // The table fills this 348 by 96 area. Align.right pushes the button row against the right
        // edge, and any spare width stays empty on the left.
        setSize(348, 96);

        table = new Table(skin);
        table.setFillParent(true);
        // With transform off, the table draws its children without its own matrix, but any
        // rotation or scale set on the table itself is ignored.
        table.setTransform(false);
        table.align(Align.right);
        // Every cell gets 10 px on each side, so neighbouring buttons end up 20 px apart and the
        // last one sits 10 px in from the right edge.
        table.defaults().padLeft(10).padRight(10);

        {
            // The cast throws ClassCastException if the asset stored under this key is not a
            // Texture.
            final TextureGroup signonButton = new TextureGroup((Texture) GameAssets.getInstance().getAsset("main", "signon"));
            signonButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // The listener captures the final local, so the posted actor is always this
                    // same button.
                    GameContext.getInstance().mainGame.postActorEvent(117, signonButton);
                }
            });
            table.add(signonButton);
        }

        {
            final TextureGroup redpaperButton = new TextureGroup((Texture) GameAssets.getInstance().getAsset("main", "redpaper"));
            redpaperButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    GameContext.getInstance().mainGame.postActorEvent(118, redpaperButton);
                }
            });
            table.add(redpaperButton);
        }

        {
            final TextureGroup listButton = new TextureGroup((Texture) GameAssets.getInstance().getAsset("main", "list"));
            listButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    GameContext.getInstance().mainGame.postActorEvent(119, listButton);
                }
            });
            table.add(listButton);
        }

        {
            final TextureGroup pkButton = new TextureGroup((Texture) GameAssets.getInstance().getAsset("main", "pk"));
            pkButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    GameContext.getInstance().mainGame.postActorEvent(120, pkButton);
                }
            });
            table.add(pkButton);
        }

        {
            final TextureGroup backButton = new TextureGroup((Texture) GameAssets.getInstance().getAsset("main", "back"));
            backButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    GameContext.getInstance().mainGame.postActorEvent(121, backButton);
                }
            });
            table.add(backButton);
        }

        // The table is attached once all buttons are in it. Cells keep insertion order, so the
        // screen order is signon, redpaper, list, pk, back.
        addActor(table);
    }
}
