/*
 * Builds a right-aligned row of three image buttons that post event codes 91, 92 and 93 to the
 * main game, each with the clicked button as the actor; the panel keeps no state of its own.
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

public final class TransportMenuPanel extends Group {
    private Table table;

    public TransportMenuPanel(Skin skin) {
        setSize(348f, 96);

        table = new Table(skin);
        table.setFillParent(true);
        // setTransform(false) lets the table draw in its parent's coordinates without its own
        // transform matrix.
        table.setTransform(false);
        table.align(Align.right);
        // Every cell gets 10 units of padding on the left and right, and Align.right keeps the row
        // against the right edge of the 348-wide panel.
        table.defaults().padLeft(10f).padRight(10f);

        final TextureGroup transportButton = new TextureGroup((Texture)GameAssets.getInstance().getAsset("main", "transport"));
        transportButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Passes the final button reference along as the event actor.
                GameContext.getInstance().mainGame.postActorEvent(91, transportButton);
            }
        });
        table.add(transportButton);

        final TextureGroup awardButton = new TextureGroup((Texture)GameAssets.getInstance().getAsset("main", "award"));
        awardButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().mainGame.postActorEvent(92, awardButton);
            }
        });
        table.add(awardButton);

        final TextureGroup backButton = new TextureGroup((Texture)GameAssets.getInstance().getAsset("main", "back"));
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().mainGame.postActorEvent(93, backButton);
            }
        });
        table.add(backButton);
        // The table joins the panel only after its three cells are filled; because it is
        // fill-parent, it then takes the panel's size.
        addActor(table);
    }
}
