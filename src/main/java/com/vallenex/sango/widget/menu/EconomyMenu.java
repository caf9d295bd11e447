/*
 * Builds a fixed-size strip of four image buttons (farm, industry, market, back), right-aligned in
 * a Table that fills this Group. Each button's click listener posts its own event code, 60 to 63
 * in button order, to the shared mainGame along with the clicked button. What each button does is
 * decided wherever those codes are handled.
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
 * 经济菜单。
 *
 */
public final class EconomyMenu extends Group {

    private Table table;

    public EconomyMenu(Skin skin) {
        // The width is 4 × 116 = 464. The three-button menus (348) and the six-button menu (696)
        // use the same per-button share.
        setSize(464, 96);

        table = new Table(skin);
        table.setFillParent(true);
        table.setTransform(false);
        table.align(Align.right);
        // Every cell gets 10 units of padding on each side, so neighbouring buttons sit 20 apart
        // and the last one stays 10 from the right edge.
        table.defaults().padLeft(10).padRight(10);

        //农田
        final TextureGroup farm = new TextureGroup((Texture) GameAssets.getInstance().getAsset("main", "farm"));
        farm.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent event, float x, float y) {
                // The button passes itself as the event's actor, which is why each local is final:
                // the anonymous listener captures it.
                GameContext.getInstance().mainGame.postActorEvent(60, farm);
            }
        });
        table.add(farm);

        //工坊
        final TextureGroup industry = new TextureGroup((Texture) GameAssets.getInstance().getAsset("main", "industry"));
        industry.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().mainGame.postActorEvent(61, industry);
            }
        });
        table.add(industry);

        //市场
        final TextureGroup market = new TextureGroup((Texture) GameAssets.getInstance().getAsset("main", "market"));
        market.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().mainGame.postActorEvent(62, market);
            }
        });
        table.add(market);

        //返回
        final TextureGroup back = new TextureGroup((Texture) GameAssets.getInstance().getAsset("main", "back"));
        back.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().mainGame.postActorEvent(63, back);
            }
        });
        table.add(back);

        addActor(table);
    }
}
