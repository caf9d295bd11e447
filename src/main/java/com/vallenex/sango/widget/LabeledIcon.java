/*
 * Shows an icon with a centered white text label over it, optionally stretched horizontally. The
 * inner IconBox holds the icon, and the outer group sizes itself to the stretched icon so that the
 * label's fill-parent table centers across the visible width.
 */
package com.vallenex.sango.widget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.vallenex.sango.base.widget.TextureGroup;

public final class LabeledIcon extends Group {
    private IconBox icon;

    public LabeledIcon(String text, Texture texture, Skin skin) {
        this(text, texture, skin, 1.0f);
    }

    public LabeledIcon(String text, Texture texture, Skin skin, float scaleX) {
        super();
        // 头像
        icon = new IconBox(skin, texture);
        // Only the icon is scaled; the label keeps its normal width.
        icon.setScaleX(scaleX);
        addActor(icon);
        // 名称标签
        Label.LabelStyle style = new Label.LabelStyle(skin.getFont("hwls-font"), Color.WHITE);
        Label nameLabel = new Label("[STD]" + text, style);
        Table table = new Table(skin);
        table.setFillParent(true);
        table.setTransform(false);
        table.add(nameLabel).align(Align.center);
        addActor(table);
        // The width uses the scaled icon width, so a 100-wide icon at scaleX 1.5 gives a 150-wide
        // group.
        setSize(icon.getWidth() * icon.getScaleX(), icon.getHeight());
    }

    /**
     * Wraps the texture in a table and takes the texture group's size, so the outer class can read
     * a real width and height.
     */
    final class IconBox extends Group {
        IconBox(Skin skin, Texture texture) {
            super();
            Table table = new Table(skin);
            table.setFillParent(true);
            table.setTransform(false);
            // 头像
            TextureGroup roleIcon = new TextureGroup(texture);
            table.add(roleIcon);
            // 添加
            addActor(table);
            setSize(roleIcon.getWidth(), roleIcon.getHeight());
        }
    }
}
