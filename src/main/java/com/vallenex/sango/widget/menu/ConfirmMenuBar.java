/*
 * Builds a 348 by 96 bar of three image buttons in one right-aligned row, whose clicks post event
 * codes 67, 68 and 69 to the main game held by GameContext. All three listeners hand over the
 * confirm button as the event's actor. A handler therefore cannot tell the buttons apart by actor
 * and has to go by the code.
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
 * 确认、放弃、返回菜单条
 */
public final class ConfirmMenuBar extends Group {
    private Table table;

    public ConfirmMenuBar(Skin skin) {
        super();
        setSize(348, 96);

        table = new Table(skin);
        table.setFillParent(true);
        table.setTransform(false);
        table.align(Align.right);
        table.defaults().padLeft(10).padRight(10);
        // Attaching the table before its buttons works because a table lays out its cells when it
        // is next validated, not when it is added to the group.
        addActor(table);

        // Declared final and created first, so the abort and back listeners below can capture it
        // as well as its own listener.
        final TextureGroup confirmButton = new TextureGroup((Texture) GameAssets.getInstance().getAsset("main", "confirm"));
        confirmButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().mainGame.postActorEvent(67, confirmButton);
            }
        });
        // Cells follow add order, so confirm is leftmost, then abort, then back at the right edge.
        table.add(confirmButton);

        // 放弃和返回按钮同样把确认按钮传给处理方
        final TextureGroup abortButton = new TextureGroup((Texture) GameAssets.getInstance().getAsset("main", "abort"));
        abortButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().mainGame.postActorEvent(68, confirmButton);
            }
        });
        table.add(abortButton);

        final TextureGroup backButton = new TextureGroup((Texture) GameAssets.getInstance().getAsset("main", "back"));
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().mainGame.postActorEvent(69, confirmButton);
            }
        });
        table.add(backButton);
    }
}
