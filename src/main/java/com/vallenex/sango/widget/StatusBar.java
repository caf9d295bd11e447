/*
 * Bottom status strip over the shared "info_bar" image, laid out as a single table row: a 70-wide
 * spacer, public labels for city, force and status, a command icon, a location button and a
 * closing spacer. setMessage swaps the whole row for one text cell.
 */
package com.vallenex.sango.widget;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.vallenex.sango.asset.GameAssets;
import com.vallenex.sango.base.widget.TextureGroup;
import com.vallenex.sango.util.GameContext;

public final class StatusBar extends Group {
    private Skin skin;
    private Image background;
    public Table table;
    public Label cityLabel;
    public TextureGroup commandButton;
    public Label forceLabel;
    public Label statusLabel;
    public TextureGroup locationButton;

    public StatusBar(Skin skin) {
        super();
        this.skin = skin;
        background = new Image((Texture) GameAssets.getInstance().getAsset("share", "info_bar"));
        addActor(background);
        setSize(background.getWidth(), background.getHeight());
        background.setPosition(0F, 0F);
        // 单位信息
        table = new Table(skin);
        table.setFillParent(true);
        table.setTransform(false);
        // 隔离
        table.add("").width(70F);
        // 状态
        cityLabel = new Label("", skin);
        table.add(cityLabel);
        // 将领
        commandButton = new TextureGroup((Texture) GameAssets.getInstance().getAsset("share", "command"));
        table.add(commandButton);
        // 军队
        forceLabel = new Label("", skin);
        table.add(forceLabel);
        // 属性
        statusLabel = new Label("", skin);
        // The status label takes all the remaining width, which pushes the location button to the
        // right edge.
        table.add(statusLabel).expand().fill();
        // 地点
        locationButton = new TextureGroup((Texture) GameAssets.getInstance().getAsset("share", "location"));
        locationButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Posts actor event 124 with the button itself as the source.
                GameContext.getInstance().mainGame.postActorEvent(124, locationButton);
            }
        });
        table.add(locationButton);
        // 隔离
        table.add().width(70F);
        // 添加
        addActor(table);
    }

    /**
     * Clearing the table detaches the labels and buttons; their fields still hold them, but they
     * show again only if they are added back to the table.
     */
    public final void setMessage(String message) {
        table.clear();
        table.add().width(70F);
        table.add(message).expand().fill();
    }

}
