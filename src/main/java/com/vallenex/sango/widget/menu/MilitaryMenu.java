/*
 * Lays out six image buttons (investigate, battle, draught, nominate, captive, back) right-aligned
 * in a 696 by 96 Group. Each button's click listener posts a distinct event code to the shared
 * mainGame, 81 to 86 in the order the buttons appear, and passes the clicked button as the actor.
 * The menu holds no other state.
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
 * 军事菜单。
 *
 */
public final class MilitaryMenu extends Group {

    private Table table;

    public MilitaryMenu(Skin skin) {
        // 696 is 6 × 116, which keeps the same per-button width as the three- and four-button
        // menus.
        setSize(696, 96);

        table = new Table(skin);
        table.setFillParent(true);
        table.setTransform(false);
        table.align(Align.right);
        // With 10 units of padding on each side of every cell, the six buttons take their own
        // widths plus 120 units of padding in total.
        table.defaults().padLeft(10).padRight(10);

        //侦察
        final TextureGroup investigate = new TextureGroup((Texture) GameAssets.getInstance().getAsset("main", "investigate"));
        investigate.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().mainGame.postActorEvent(81, investigate);
            }
        });
        table.add(investigate);

        //作战
        final TextureGroup battle = new TextureGroup((Texture) GameAssets.getInstance().getAsset("main", "battle"));
        battle.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().mainGame.postActorEvent(82, battle);
            }
        });
        table.add(battle);

        // Event code 83 sits between battle (82) and nominate (84). Each code is written into its
        // own listener, so reordering the cells moves the buttons without renumbering their codes.
        final TextureGroup draught = new TextureGroup((Texture) GameAssets.getInstance().getAsset("main", "draught"));
        draught.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().mainGame.postActorEvent(83, draught);
            }
        });
        table.add(draught);

        //提名
        final TextureGroup nominate = new TextureGroup((Texture) GameAssets.getInstance().getAsset("main", "nominate"));
        nominate.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().mainGame.postActorEvent(84, nominate);
            }
        });
        table.add(nominate);

        //俘虏
        final TextureGroup captive = new TextureGroup((Texture) GameAssets.getInstance().getAsset("main", "captive"));
        captive.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().mainGame.postActorEvent(85, captive);
            }
        });
        table.add(captive);

        //返回
        final TextureGroup back = new TextureGroup((Texture) GameAssets.getInstance().getAsset("main", "back"));
        back.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent event, float x, float y) {
                // Back posts 86, its own code rather than one shared with the other menus' back
                // buttons (63, 96, 116, 90, 113).
                GameContext.getInstance().mainGame.postActorEvent(86, back);
            }
        });
        table.add(back);

        addActor(table);
    }
}
