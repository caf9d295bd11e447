/*
 * Builds a right-aligned row of five image buttons whose clicks post event codes 70 to 74 to the
 * main game, each with the clicked button as the actor. The panel holds no game state, and all
 * handling happens wherever mainGame routes those events. The button textures come from the "main"
 * asset group, looked up by key.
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

public final class DiplomacyMenuPanel extends Group {
    private Table table;

    public DiplomacyMenuPanel(Skin skin) {
        setSize(580f, 96);

        table = new Table(skin);
        table.setFillParent(true);
        // setTransform(false) lets the table draw in its parent's coordinates without pushing its
        // own transform matrix.
        table.setTransform(false);
        // Align.right pushes the row to the panel's right edge, and every cell gets 10 units of
        // padding on each side, so neighbouring buttons sit 20 units apart.
        table.align(Align.right);
        table.defaults().padLeft(10f).padRight(10f);
        addActor(table);

        // The getAsset result is cast to Texture, so each key used here must name a texture in the
        // "main" group.
        final TextureGroup allianceButton = new TextureGroup((Texture)GameAssets.getInstance().getAsset("main", "aliance"));
        allianceButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The button is declared final so that the listener can pass it along as the event
                // actor.
                GameContext.getInstance().mainGame.postActorEvent(70, allianceButton);
            }
        });
        table.add(allianceButton);

        final TextureGroup alienativeButton = new TextureGroup((Texture)GameAssets.getInstance().getAsset("main", "alienative"));
        alienativeButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().mainGame.postActorEvent(71, alienativeButton);
            }
        });
        table.add(alienativeButton);

        final TextureGroup offerButton = new TextureGroup((Texture)GameAssets.getInstance().getAsset("main", "offer"));
        offerButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().mainGame.postActorEvent(72, offerButton);
            }
        });
        table.add(offerButton);

        final TextureGroup intigateButton = new TextureGroup((Texture)GameAssets.getInstance().getAsset("main", "intigate"));
        intigateButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().mainGame.postActorEvent(73, intigateButton);
            }
        });
        table.add(intigateButton);

        final TextureGroup backButton = new TextureGroup((Texture)GameAssets.getInstance().getAsset("main", "back"));
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().mainGame.postActorEvent(74, backButton);
            }
        });
        // Cells are added in creation order, so from left to right the posted codes run 70, 71,
        // 72, 73, 74.
        table.add(backButton);
    }
}
