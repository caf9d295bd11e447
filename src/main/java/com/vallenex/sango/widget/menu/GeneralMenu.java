/*
 * Builds a right-aligned strip of three image buttons (general, public, back) in a 348 by 96
 * Group. Clicks post event codes 94, 95 and 96, in that order, to the shared mainGame together
 * with the clicked button.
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
 * 武将菜单。
 *
 */
public final class GeneralMenu extends Group {

    private Table table;

    public GeneralMenu(Skin skin) {
        // 348 is 3 × 116, the per-button width the other menus share.
        setSize(348, 96);

        table = new Table(skin);
        table.setFillParent(true);
        table.setTransform(false);
        table.align(Align.right);
        // Padding of 10 per side gives 20 units between neighbouring buttons, and Align.right
        // pushes the row against the right edge when the row is narrower than the Group.
        table.defaults().padLeft(10).padRight(10);

        //武将
        final TextureGroup general = new TextureGroup((Texture) GameAssets.getInstance().getAsset("main", "general"));
        general.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().mainGame.postActorEvent(94, general);
            }
        });
        table.add(general);

        final TextureGroup publicButton = new TextureGroup((Texture) GameAssets.getInstance().getAsset("main", "public"));
        publicButton.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().mainGame.postActorEvent(95, publicButton);
            }
        });
        table.add(publicButton);

        //返回
        final TextureGroup back = new TextureGroup((Texture) GameAssets.getInstance().getAsset("main", "back"));
        back.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().mainGame.postActorEvent(96, back);
            }
        });
        table.add(back);

        // The table is attached only after every cell is added, and because it fills the Group its
        // size follows this menu's size.
        addActor(table);
    }
}
