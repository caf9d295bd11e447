/*
 * Builds a full-screen avatar picker: a shaded background, a prompt line, and a scrolling grid of
 * avatar images, one for each code from GameUtils.getHexCodes(). Clicking an avatar stores its
 * code in selectedAvatar and then posts actor event 190 with no source actor, so a handler of that
 * event can read the chosen code from this widget.
 */
package com.vallenex.sango.widget;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.vallenex.sango.asset.GameAssets;
import com.vallenex.sango.base.widget.BorderedBar;
import com.vallenex.sango.base.widget.TextureGroup;
import com.vallenex.sango.util.GameConstants;
import com.vallenex.sango.util.GameContext;
import com.vallenex.sango.util.GameUtils;

public final class AvatarSelector extends Group {
    /**
     * Stays null until the first click; each later click overwrites it with that avatar's code.
     */
    public String selectedAvatar;
    public BorderedBar background;
    private Table layout;
    private Table avatarTable;
    private ScrollPane scrollPane;

    public AvatarSelector(Skin skin) {
        super();
        setSize(1280F, 768F);
        // 边框和背景
        background = new BorderedBar(getWidth(), getHeight(), GameConstants.shadowColor);
        addActor(background);
        // 布局
        layout = new Table(skin);
        layout.setFillParent(true);
        layout.setTransform(false);
        addActor(layout);
        // 提示
        layout.add("[BLACK]选择头像需要300三国币！");
        layout.row();
        // 头像
        avatarTable = new Table(skin);
        avatarTable.setTransform(false);
        scrollPane = new ScrollPane(avatarTable);
        layout.add(scrollPane).fill().expand();
        // 循环添加头像
        int i = 1;
        for (String hexCode : GameUtils.getHexCodes()) {
            // The texture is looked up under the "_user_defined_roles_" group with the same code
            // that a click later stores.
            TextureGroup avatar = new TextureGroup((Texture) (GameAssets.getInstance().getAsset("_user_defined_roles_", hexCode)));
            avatar.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // The field is set before the event is posted, so a handler sees the new code.
                    selectedAvatar = hexCode;
                    GameContext.getInstance().mainGame.postActorEvent(190, null);
                }
            });
            avatarTable.add(avatar);
            // 每一行显示15个头像
            if (i % 15 == 0) {
                avatarTable.row();
            }
            i += 1;
        }
    }
}
