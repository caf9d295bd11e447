/*
 * Builds an 812 by 96 bar of seven image buttons in one right-aligned row. Clicks post consecutive
 * event codes 52 through 58, left to right, to the main game held by GameContext, each with the
 * clicked button as the actor. Six buttons live only as final locals captured by their listeners.
 * The back button is kept in a field instead, which its listener reads at click time. The bar
 * holds no other state and decides nothing about what a click means.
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
 * 开发、情报、策略、移动、防备、存档、返回菜单条
 */
public final class DevelopmentMenuBar extends Group {
    private Table table;

    /**
     * The back button's listener reads this field when a click arrives rather than a captured
     * copy, so whatever the field holds then is what gets posted.
     */
    private TextureGroup backButton;

    public DevelopmentMenuBar(Skin skin) {
        super();
        // Wider than the bars with fewer buttons because this row carries seven. At 10 px padding
        // per side, the gaps alone take 7 × 20 = 140 px of the 812.
        setSize(812, 96);

        table = new Table(skin);
        table.setFillParent(true);
        table.setTransform(false);
        table.align(Align.right);
        // Each cell gets 10 px of padding on both sides, so neighbouring buttons end up 20 px
        // apart.
        table.defaults().padLeft(10).padRight(10);

        {
            // The braces limit each local's scope to its block. The listener keeps its own
            // reference to the button after the block ends.
            final TextureGroup developmentButton = new TextureGroup((Texture) GameAssets.getInstance().getAsset("main", "development"));
            developmentButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    GameContext.getInstance().mainGame.postActorEvent(52, developmentButton);
                }
            });
            table.add(developmentButton);
        }

        {
            final TextureGroup informationButton = new TextureGroup((Texture) GameAssets.getInstance().getAsset("main", "information"));
            informationButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    GameContext.getInstance().mainGame.postActorEvent(53, informationButton);
                }
            });
            table.add(informationButton);
        }

        {
            final TextureGroup strategyButton = new TextureGroup((Texture) GameAssets.getInstance().getAsset("main", "strategy"));
            strategyButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    GameContext.getInstance().mainGame.postActorEvent(54, strategyButton);
                }
            });
            table.add(strategyButton);
        }

        {
            final TextureGroup moveButton = new TextureGroup((Texture) GameAssets.getInstance().getAsset("main", "move"));
            moveButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    GameContext.getInstance().mainGame.postActorEvent(55, moveButton);
                }
            });
            table.add(moveButton);
        }

        {
            final TextureGroup precautionButton = new TextureGroup((Texture) GameAssets.getInstance().getAsset("main", "precaution"));
            precautionButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    GameContext.getInstance().mainGame.postActorEvent(56, precautionButton);
                }
            });
            table.add(precautionButton);
        }

        {
            final TextureGroup saveButton = new TextureGroup((Texture) GameAssets.getInstance().getAsset("main", "save"));
            saveButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    GameContext.getInstance().mainGame.postActorEvent(57, saveButton);
                }
            });
            table.add(saveButton);
        }

        // Assigned to the field instead of a block local. It is added last, so it sits at the far
        // right of the row.
        backButton = new TextureGroup((Texture) GameAssets.getInstance().getAsset("main", "back"));
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().mainGame.postActorEvent(58, backButton);
            }
        });
        table.add(backButton);

        // Attached after all seven cells exist. Their left-to-right order follows the add calls
        // above.
        addActor(table);
    }
}
