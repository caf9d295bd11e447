/*
 * Shows a form for switching the game account over the platform layer, in front of a background
 * image with a close button that returns to the main menu. An account field and a password field
 * each have a paste button that fills the field from the platform clipboard. The set-account
 * button checks both fields and compares the typed account with the platform's current account
 * name. Only after the user confirms a warning dialog does it call the platform's changeAccount
 * with the typed account and password. All widgets are created in releaseContent; the constructor
 * only prepares the layout table.
 */
package com.vallenex.sango.screen;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.vallenex.sango.asset.GameAssets;
import com.vallenex.sango.asset.ScreenSwitcher;
import com.vallenex.sango.base.screen.BaseScreen;
import com.vallenex.sango.entity.type.ScreenEnum;
import com.vallenex.sango.util.GameContext;
import com.vallenex.sango.util.GameUtils;
import com.vallenex.sango.util.Logger;

public class SwitchAccountScreen extends BaseScreen {
    private static final String TAG = "com.vallenex.sango.screen.aa";
    private Table table;

    private TextField accountField, passwordField;

    public SwitchAccountScreen() {
        Logger.log(TAG, "switch account Screen is initializing..");

        // The table is filled and attached to the stage later, in releaseContent, after the
        // background and close image, so it draws above them.
        table = new Table(skin);
        table.setFillParent(true);
        table.setTransform(false);
    }

    @Override
    public final void buildContent() {

    }

    @Override
    public final void releaseContent() {
        // Widgets are drawn in the order they are added to the stage: background first, then the
        // close button, then the form table.
        Image bg = new Image((Texture) GameAssets.getInstance().getAsset("share", "bg"));
        bg.setPosition(0, 0);

        stage.addActor(bg);

        Image close = new Image((Texture) GameAssets.getInstance().getAsset("share", "close"));
        // The close button's y is measured down from the stage height, so it stays 49 units below
        // the top edge whatever the screen height.
        close.setPosition(1227, stage.getHeight() - 49);
        close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                ScreenSwitcher.getInstance().switchScreen(ScreenEnum.MAIN_MENU);
            }
        });

        stage.addActor(close);
        stage.addActor(table);

        table.add("[STD]用户名：");

        accountField = new TextField("", skin);
        table.add(accountField).width(400);

        Button paste1 = new Button(skin);
        paste1.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Replaces the whole field with the clipboard text, and shows the success toast
                // whatever the clipboard held.
                accountField.setText(GameContext.getInstance().mainGame.platform.getClipboardText());
                GameUtils.showToast("粘贴成功！");
            }
        });
        paste1.add("[BLACK]粘贴");
        table.add(paste1);
        table.row();

        table.add("[STD]密码：");

        passwordField = new TextField("", skin);
        table.add(passwordField).width(400);

        Button paste2 = new Button(skin);
        paste2.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                passwordField.setText(GameContext.getInstance().mainGame.platform.getClipboardText());
                GameUtils.showToast("粘贴成功！");
            }
        });
        paste2.add("[BLACK]粘贴");
        table.add(paste2);
        table.row();

        Button setUser = new Button(skin);
        setUser.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Both checks use the trimmed text, so a field holding only spaces counts as empty
                // and stops here with a toast.
                if (accountField.getText().trim().length() == 0) {
                    GameUtils.showToast("请填写账号信息！");
                    return;
                }

                if (passwordField.getText().trim().length() == 0) {
                    GameUtils.showToast("请填写密码！");
                    return;
                }

                // The typed account is trimmed before the comparison, so " abc " against a current
                // account of "abc" counts as unchanged and only shows the unchanged toast.
                if (!accountField.getText().trim().contentEquals(GameContext.getInstance().mainGame.platform.getAccountName()) && accountField.getText().trim().length() > 0) {

                    GameUtils.showConfirmDialog(new Dialog("手中三国", skin), "设置账号会清除本地数据，包括存档、新武将、武器等等！请确认你的账号和密码是匹配的！你要继续操作么？" , new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            // Runs only from the dialog's confirm listener (the second listener
                            // passed is null); the account and password are passed as typed,
                            // without trimming.
                            GameContext.getInstance().mainGame.platform.changeAccount(true, accountField.getText(), passwordField.getText());
                            GameUtils.showToast("校验账号中, 请稍后...");
                        }
                    }, null);
                } else {
                    GameUtils.showToast("账号未发生变更!");
                }

            }
        });
        setUser.add("[BLACK]设置账号");

        // The button sits on a third row and spans the first two columns, under the labels and
        // text fields.
        table.add(setUser).colspan(2);

    }
}
