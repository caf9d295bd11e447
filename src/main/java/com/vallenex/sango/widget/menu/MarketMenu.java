/*
 * Shows buy, sell and back as three right-aligned image buttons in a 348 by 96 Group. A click
 * posts event code 114, 115 or 116 respectively to the shared mainGame with the clicked button
 * attached. The menu keeps no state beyond its layout table.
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
 * 市场菜单。
 *
 */
public final class MarketMenu extends Group {

    private Table table;

    public MarketMenu(Skin skin) {
        setSize(348, 96);

        table = new Table(skin);
        table.setFillParent(true);
        // Transform is turned off, so the table draws its buttons without its own transform
        // matrix; the table itself is not rotated or scaled here.
        table.setTransform(false);
        table.align(Align.right);
        table.defaults().padLeft(10).padRight(10);

        //购入
        final TextureGroup buy = new TextureGroup((Texture) GameAssets.getInstance().getAsset("main", "buy"));
        buy.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent event, float x, float y) {
                // Passing the button rather than the menu gives the handler the exact actor that
                // was clicked.
                GameContext.getInstance().mainGame.postActorEvent(114, buy);
            }
        });
        table.add(buy);

        //出售
        final TextureGroup sell = new TextureGroup((Texture) GameAssets.getInstance().getAsset("main", "sell"));
        sell.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().mainGame.postActorEvent(115, sell);
            }
        });
        table.add(sell);

        //返回
        final TextureGroup back = new TextureGroup((Texture) GameAssets.getInstance().getAsset("main", "back"));
        back.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().mainGame.postActorEvent(116, back);
            }
        });
        table.add(back);

        addActor(table);
    }
}
