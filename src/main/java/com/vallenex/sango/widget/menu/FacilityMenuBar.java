/*
 * Builds a 696 by 96 bar of six image buttons in one right-aligned row. Each button, when clicked,
 * posts a fixed event code to the main game with itself as the actor. From left to right the codes
 * are 97, 98, 99, 100, 106 and 107. They are not contiguous, so they cannot be worked out from a
 * button's position, and any handler must match these exact values. Textures come from the "main"
 * asset group by key at construction time.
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
 * 设施菜单条
 */
public final class FacilityMenuBar extends Group {

    private Table table;

    public FacilityMenuBar(Skin skin) {
        super();
        // Of the 696 px, cell padding alone takes 6 × 20 = 120 px. The rest is shared by the six
        // textures.
        setSize(696, 96);

        table = new Table(skin);
        table.setFillParent(true);
        table.setTransform(false);
        // With the table filling the group, right alignment packs the row against the right edge
        // and leaves unused width on the left.
        table.align(Align.right);
        table.defaults().padLeft(10).padRight(10);

        {
            // The cast throws ClassCastException if the asset under this key is not a Texture.
            final TextureGroup weaponButton = new TextureGroup((Texture) GameAssets.getInstance().getAsset("main", "weapon"));
            weaponButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    GameContext.getInstance().mainGame.postActorEvent(97, weaponButton);
                }
            });
            table.add(weaponButton);
        }
        {
            final TextureGroup schoolButton = new TextureGroup((Texture) GameAssets.getInstance().getAsset("main", "school"));
            schoolButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    GameContext.getInstance().mainGame.postActorEvent(98, schoolButton);
                }
            });
            table.add(schoolButton);
        }
        {
            final TextureGroup hospitalButton = new TextureGroup((Texture) GameAssets.getInstance().getAsset("main", "hospital"));
            hospitalButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    GameContext.getInstance().mainGame.postActorEvent(99, hospitalButton);
                }
            });
            table.add(hospitalButton);
        }
        {
            final TextureGroup pubButton = new TextureGroup((Texture) GameAssets.getInstance().getAsset("main", "pub"));
            pubButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    GameContext.getInstance().mainGame.postActorEvent(100, pubButton);
                }
            });
            table.add(pubButton);
        }
        {
            final TextureGroup businessButton = new TextureGroup((Texture) GameAssets.getInstance().getAsset("main", "business"));
            businessButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // The code jumps from 100 to 106 here. In the shown code, 101 and 103 to 105
                    // are posted by the pub bar instead.
                    GameContext.getInstance().mainGame.postActorEvent(106, businessButton);
                }
            });
            table.add(businessButton);
        }
        {
            final TextureGroup backButton = new TextureGroup((Texture) GameAssets.getInstance().getAsset("main", "back"));
            backButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    GameContext.getInstance().mainGame.postActorEvent(107, backButton);
                }
            });
            table.add(backButton);
        }

        // The table is the group's only child, so all positioning of the buttons goes through it.
        addActor(table);
    }
}
