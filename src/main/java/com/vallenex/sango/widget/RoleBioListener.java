/*
 * Turns a role-text response into a modal, scrollable dialog on the panel's stage, or into a toast
 * when the request fails or is cancelled. RoleDetailPanel creates one instance per click and hands
 * it to RoleBaseHandler, which delivers the RoleData. The panel supplies both the skin and the
 * stage that the dialog is added to.
 */
package com.vallenex.sango.widget;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.vallenex.sango.base.event.ResponseCallback;
import com.vallenex.sango.base.event.RoleData;
import com.vallenex.sango.base.screen.BaseScreen;
import com.vallenex.sango.json.RoleBase;
import com.vallenex.sango.util.GameUtils;

final class RoleBioListener implements ResponseCallback {
    final RoleDetailPanel panel;

    RoleBioListener(RoleDetailPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onResponse(RoleData result) {
        final RoleBase roleBase = result.roleBase;
        // Scene2d actors are built and added inside postRunnable, so the work runs on the
        // rendering thread rather than on whichever thread delivered the response.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                final Dialog dialog = new Dialog("手中三国", panel.skin);
                Table textTable = new Table(panel.skin);
                ScrollPane scrollPane = new ScrollPane(textTable);
                textTable.add("[YELLOW]简介");
                textTable.row();
                Label bioLabel = new Label(roleBase.getBrief(), panel.skin);
                bioLabel.setWrap(true);
                // Each text label wraps at half the viewport width less 20, so a 1280-wide
                // viewport gives 620-pixel columns. Each of the three sections stacks as a header
                // row followed by a text row.
                textTable.add(bioLabel).width(BaseScreen.camera.viewportWidth / 2 - 20);
                textTable.row();
                textTable.add("[GREEN]演义");
                textTable.row();
                Label novelLabel = new Label(roleBase.getNovel(), panel.skin);
                novelLabel.setWrap(true);
                textTable.add(novelLabel).width(BaseScreen.camera.viewportWidth / 2 - 20);
                textTable.row();
                textTable.add("[RED]传记");
                textTable.row();
                Label bioLabel2 = new Label(roleBase.getBio(), panel.skin);
                bioLabel2.setWrap(true);
                textTable.add(bioLabel2).width(BaseScreen.camera.viewportWidth / 2 - 20);
                // Only the scroll pane goes into the content table, so long texts scroll inside
                // the fixed 640 by 434 dialog instead of enlarging it.
                dialog.getContentTable().add(scrollPane).fill().expand();
                dialog.row();
                dialog.setModal(true);
                dialog.setMovable(false);
                Button okButton = new Button(dialog.getSkin());
                okButton.add("确定");
                okButton.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // Removing the dialog from its parent dismisses it at once, with no hide
                        // action.
                        dialog.remove();
                    }
                });
                dialog.setSize(640, 434);
                dialog.button(okButton);
                panel.getStage().addActor(dialog);
                // The position is set after setSize so the centring math uses the final size: with
                // the camera at (640, 360), the dialog's corner lands at (320, 143).
                dialog.setPosition(BaseScreen.camera.position.x - dialog.getWidth() / 2,
                        BaseScreen.camera.position.y - dialog.getHeight() / 2);
            }
        });
    }

    @Override
    public void onFailed() {
        GameUtils.showToast("网络异常，请检查你的网络是否已经打开。");
    }

    @Override
    public void onCancelled() {
        GameUtils.showToast("网络请求被取消。");
    }
}
