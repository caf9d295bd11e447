/*
 * Shows the player's account name, nickname and password from the platform layer in a full-screen
 * table, each with a button that copies the value to the clipboard and confirms with a toast. The
 * constructor only creates the empty table, and releaseContent fills the stage with a background,
 * a close image that returns to the main menu, and the three table rows. Each copy listener calls
 * the platform getter again when clicked, so it copies the value current at click time rather than
 * the one drawn on screen.
 */
package com.vallenex.sango.screen;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.vallenex.sango.asset.GameAssets;
import com.vallenex.sango.asset.ScreenSwitcher;
import com.vallenex.sango.base.screen.BaseScreen;
import com.vallenex.sango.entity.type.ScreenEnum;
import com.vallenex.sango.util.GameContext;
import com.vallenex.sango.util.GameUtils;
import com.vallenex.sango.util.Logger;

public class AccountScreen extends BaseScreen {
    private static final String logTag = "com.vallenex.sango.screen.l";
    private Table mainTable;

    public AccountScreen() {
        Logger.info(logTag, "display account Screen is initializing..");
        // The table is created here but attached to the stage only in releaseContent, after the
        // background and close image, so it draws above both; transform is off so the table is
        // drawn without its own transform matrix.
        mainTable = new Table(skin);
        mainTable.setFillParent(true);
        mainTable.setTransform(false);
    }

    @Override
    public final void buildContent() {
    }

    @Override
    public final void releaseContent() {
        // Added first so every later actor is drawn on top of it; it is anchored at the stage
        // origin.
        Image image = new Image((Texture) GameAssets.getInstance().getAsset("share", "bg"));
        image.setPosition(0, 0);
        stage.addActor(image);
        Image close = new Image((Texture) GameAssets.getInstance().getAsset("share", "close"));
        // Placed 1227 units from the left and 49 below the stage's top edge, so it stays at the
        // top whatever the stage height is.
        close.setPosition(1227, stage.getHeight() - 49);
        close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                ScreenSwitcher.getInstance().switchScreen(ScreenEnum.MAIN_MENU);
            }
        });
        stage.addActor(close);
        stage.addActor(mainTable);
        mainTable.add("[STD]用户名：");
        // Every value cell is fixed at 600 wide so the three rows line up; each row is label,
        // value, copy button, ended by row().
        mainTable.add(GameContext.getInstance().mainGame.platform.getAccountName()).width(600);
        Button copy = new Button(skin);
        copy.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().mainGame.platform.copyToClipboard(GameContext.getInstance().mainGame.platform.getAccountName());
                GameUtils.showToast("复制成功！");
            }
        });
        copy.add("[BLACK]复制");
        mainTable.add(copy);
        mainTable.row();
        mainTable.add("[STD]昵称：");
        mainTable.add(GameContext.getInstance().mainGame.platform.getNickname()).width(600);
        Button copy1 = new Button(skin);
        copy1.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().mainGame.platform.copyToClipboard(GameContext.getInstance().mainGame.platform.getNickname());
                GameUtils.showToast("复制成功！");
            }
        });
        copy1.add("[BLACK]复制");
        mainTable.add(copy1);
        mainTable.row();
        mainTable.add("[STD]密码：");
        mainTable.add(GameContext.getInstance().mainGame.platform.getPassword()).width(600);
        Button copy2 = new Button(skin);
        copy2.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().mainGame.platform.copyToClipboard(GameContext.getInstance().mainGame.platform.getPassword());
                GameUtils.showToast("复制成功！");
            }
        });
        copy2.add("[BLACK]复制");
        mainTable.add(copy2);
        mainTable.row();
    }
}
