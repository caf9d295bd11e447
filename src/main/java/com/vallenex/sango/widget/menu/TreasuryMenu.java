/*
 * Presents food, treasure and back as three right-aligned image buttons in a 348 by 96 Group.
 * Clicks post event codes 111, 112 and 113 respectively to the shared mainGame, with the clicked
 * button as the actor.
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
 * 粮仓菜单。
 *
 */
public final class TreasuryMenu extends Group {

    private Table table;

    public TreasuryMenu(Skin skin) {
        // 348 is 3 × 116, the per-button width shared by all these menus.
        setSize(348, 96);

        table = new Table(skin);
        table.setFillParent(true);
        table.setTransform(false);
        table.align(Align.right);
        table.defaults().padLeft(10).padRight(10);

        //粮食
        final TextureGroup food = new TextureGroup((Texture) GameAssets.getInstance().getAsset("main", "food"));
        food.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().mainGame.postActorEvent(111, food);
            }
        });
        table.add(food);

        //宝物
        final TextureGroup treasure = new TextureGroup((Texture) GameAssets.getInstance().getAsset("main", "treasure"));
        treasure.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().mainGame.postActorEvent(112, treasure);
            }
        });
        table.add(treasure);

        //返回
        final TextureGroup back = new TextureGroup((Texture) GameAssets.getInstance().getAsset("main", "back"));
        back.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().mainGame.postActorEvent(113, back);
            }
        });
        table.add(back);

        // Adding the table last makes it this Group's only child, sized to the Group through
        // setFillParent.
        addActor(table);
    }
}
