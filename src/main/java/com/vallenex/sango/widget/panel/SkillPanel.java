/*
 * Fixed 380 by 380 group with a bordered background and a full-size Table that the add methods
 * fill with skill entries. Each entry is an icon loaded from the battle asset group followed by a
 * white text label. Clicking an icon posts that entry's own event code with the given RoleCard to
 * the main game. Every add call appends new cells without clearing the table, so calling the same
 * method twice shows its entries twice.
 */
package com.vallenex.sango.widget.panel;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.vallenex.sango.asset.GameAssets;
import com.vallenex.sango.base.widget.BorderedBar;
import com.vallenex.sango.base.widget.TextureGroup;
import com.vallenex.sango.util.GameConstants;
import com.vallenex.sango.util.GameContext;

public final class SkillPanel extends Group {

    private BorderedBar background;

    public Table table;

    public SkillPanel(Skin skin) {
        setSize(380, 380);

        table = new Table(skin);
        table.setFillParent(true);
        table.setTransform(false);

        // Created after the table but added to the group first, so it still draws beneath the
        // table.
        background = new BorderedBar(
                getWidth(), getHeight(), GameConstants.shadowColor);
        addActor(background);

        addActor(table);
    }

    /**
     * Appends two icon-and-label pairs, four cells in all, whose icons post codes 144 and 145,
     * then ends the row so the next entries start on a new line.
     */
    public final void addFirstSkills(final RoleCard role) {
        // Each pair gets a fresh TextureGroup; the role parameter is final so the anonymous
        // listeners can capture it.
        TextureGroup g = new TextureGroup((Texture) GameAssets.getInstance().getAsset("battle", "unknownIcon"));
        g.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().mainGame.postActorEvent(144, role);
            }
        });
        table.add(g);
        table.add("[WHITE]连环(10)");

        g = new TextureGroup((Texture) GameAssets.getInstance().getAsset("battle", "unknownIcon"));
        g.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().mainGame.postActorEvent(145, role);
            }
        });
        table.add(g);
        table.add("[WHITE]十面埋伏(10)");

        table.row();
    }

    /**
     * Same layout as addFirstSkills with codes 146 and 147; ending the row keeps each row at four
     * cells.
     */
    public final void addSecondSkills(final RoleCard role) {
        TextureGroup g = new TextureGroup((Texture) GameAssets.getInstance().getAsset("battle", "unknownIcon"));
        g.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().mainGame.postActorEvent(146, role);
            }
        });
        table.add(g);
        table.add("[WHITE]水攻(12)");

        g = new TextureGroup((Texture) GameAssets.getInstance().getAsset("battle", "unknownIcon"));
        g.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().mainGame.postActorEvent(147, role);
            }
        });
        table.add(g);
        table.add("[WHITE]连弩(10)");

        table.row();
    }

    /**
     * Adds a single pair posting code 148 and leaves the row open, so any cells added afterwards
     * continue on this same row after its two cells.
     */
    public final void addThirdSkill(final RoleCard role) {
        TextureGroup g = new TextureGroup((Texture) GameAssets.getInstance().getAsset("battle", "unknownIcon"));
        g.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().mainGame.postActorEvent(148, role);
            }
        });
        table.add(g);
        table.add("[WHITE]劫火(12)");
    }
}
