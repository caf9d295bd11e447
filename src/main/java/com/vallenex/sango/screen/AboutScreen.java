/*
 * About screen that shows a full-screen background, a close button that returns to the main menu,
 * and a table holding a wrapped block of credits text. The table is created in the constructor and
 * filled in buildContent. buildContent adds actors to the stage in draw order: background first,
 * then the close button, then the text.
 */
package com.vallenex.sango.screen;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.vallenex.sango.asset.GameAssets;
import com.vallenex.sango.asset.ScreenSwitcher;
import com.vallenex.sango.base.screen.BaseScreen;
import com.vallenex.sango.entity.type.ScreenEnum;
import com.vallenex.sango.util.Logger;

public class AboutScreen extends BaseScreen {
    private static final String TAG = "com.vallenex.sango.screen.a";

    private Table contentTable;
    private Label contentLabel;

    public AboutScreen() {
        Logger.log(TAG, "About Screen is initializing..");
        // fillParent sizes the table to the stage, so its single cell is laid out within the whole
        // screen. Turning transform off skips the per-draw transform matrix, which means the table
        // must not be rotated or scaled.
        contentTable = new Table(skin);
        contentTable.setFillParent(true);
        contentTable.setTransform(false);
    }

    @Override
    public final void releaseContent() {
    }

    @Override
    public final void buildContent() {
        Image bg = new Image((Texture) GameAssets.getInstance().getAsset("share", "bg"));
        bg.setPosition(.0f, .0f);
        stage.addActor(bg);

        Image close = new Image((Texture) GameAssets.getInstance().getAsset("share", "close"));
        // Placed 49 below the top edge rather than at a fixed y, so the button stays anchored to
        // the top whatever the stage height.
        close.setPosition(1227f, stage.getHeight() - 49f);
        close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                ScreenSwitcher.getInstance().switchScreen(ScreenEnum.MAIN_MENU);
            }
        });
        stage.addActor(close);

        // Added after bg and close, so the text draws above them.
        stage.addActor(contentTable);

        StringBuffer info = new StringBuffer();
        info.append("[STD]手中三国的不断发展离不开每个热心玩家的支持!欢迎加入手中三国爱好者QQ群：（1群）10000001，（2群）10000002。");
        info.append("如果你有兴趣加入到制作小组，请联系如下管理员：");
        info.append("\n\n社区管理及BUG反馈：管理员甲（QQ:10000003）");
        info.append("\n剧本及创意：编剧乙（QQ:10000004）,编剧丙（QQ：10000005）");
        info.append("\n美工组：美工丁（QQ：10000006）");
        info.append("\n程序设计：程序员戊（QQ：10000007）");
        info.append("\n\n特别鸣谢：玩家一，玩家二、玩家三，玩家四，玩家五，");
        info.append("玩家六，玩家七，玩家八，玩家九，玩家十，");
        info.append("玩家十一，玩家十二等对本游戏的大力支持！");

        // Wrapping is on and the cell width is fixed at 853.3333, so long lines break at that
        // width instead of widening the table.
        contentLabel = new Label(info.toString(), skin);
        contentLabel.setWrap(true);
        contentTable.add(contentLabel).width(853.3333f);
    }

    @Override
    public void show() {
        Logger.log(TAG, "About Screen is showing...");
        super.show();
    }

    @Override
    public void dispose() {
        Logger.log(TAG, "About Screen is disposing...");
        super.dispose();
    }
}
