/*
 * Builds a 696 by 96 bar of seven image buttons in one right-aligned row, posting event codes 45
 * through 51 to the main game when clicked. Every button here is held in a field rather than a
 * block local. Each listener reads a field when the click arrives instead of capturing a copy. The
 * bar keeps no other state, and what a click does depends entirely on the handler for each code.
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
 * 城市、军队、仓库、市场、委任、等待、在线菜单条
 */
public final class MainMenuBar extends Group {
    private Table table;

    /**
     * These are written once in the constructor and read by the listeners at click time. A later
     * write to one of these fields changes what any listener reading it posts from then on.
     */
    private TextureGroup cityButton;
    private TextureGroup armyButton;
    private TextureGroup storageButton;
    private TextureGroup marketButton;
    private TextureGroup commissionButton;
    private TextureGroup waitButton;
    private TextureGroup onlineButton;

    public MainMenuBar(Skin skin) {
        super();
        // With seven cells at 10 px padding per side, the gaps take 7 × 20 = 140 px, leaving 556
        // px of the 696 for the textures themselves.
        setSize(696, 96);

        table = new Table(skin);
        table.setFillParent(true);
        // Turning transform off skips the table's own matrix when drawing, so rotation or scale
        // set on the table is ignored.
        table.setTransform(false);
        table.align(Align.right);
        table.defaults().padLeft(10).padRight(10);

        // Looks up the "city" key in the "main" asset group. The cast throws ClassCastException if
        // the stored asset is not a Texture.
        cityButton = new TextureGroup((Texture) GameAssets.getInstance().getAsset("main", "city"));
        cityButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().mainGame.postActorEvent(45, cityButton);
            }
        });
        // Cells are placed in add order, so this button is the leftmost of the row.
        table.add(cityButton);

        armyButton = new TextureGroup((Texture) GameAssets.getInstance().getAsset("main", "army"));
        armyButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().mainGame.postActorEvent(46, armyButton);
            }
        });
        table.add(armyButton);

        storageButton = new TextureGroup((Texture) GameAssets.getInstance().getAsset("main", "storage"));
        storageButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().mainGame.postActorEvent(47, storageButton);
            }
        });
        table.add(storageButton);

        marketButton = new TextureGroup((Texture) GameAssets.getInstance().getAsset("main", "market"));
        marketButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().mainGame.postActorEvent(48, marketButton);
            }
        });
        table.add(marketButton);

        commissionButton = new TextureGroup((Texture) GameAssets.getInstance().getAsset("main", "commission"));
        commissionButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().mainGame.postActorEvent(49, commissionButton);
            }
        });
        table.add(commissionButton);

        waitButton = new TextureGroup((Texture) GameAssets.getInstance().getAsset("main", "wait"));
        waitButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().mainGame.postActorEvent(50, waitButton);
            }
        });
        table.add(waitButton);

        onlineButton = new TextureGroup((Texture) GameAssets.getInstance().getAsset("main", "online"));
        onlineButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().mainGame.postActorEvent(51, waitButton);
            }
        });
        table.add(onlineButton);

        // The table fills the group and does all positioning of the seven buttons.
        addActor(table);
    }
}
