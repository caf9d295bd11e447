/*
 * Shows a form for changing an account password, with fields for user name, old password and new
 * password. Each field has a paste button that replaces its text with the platform clipboard. A
 * submit button forwards the three values to the platform's changePassword once each field has
 * something other than whitespace; otherwise a toast names the first missing field. The close
 * image switches back to the main menu. buildContent loads nothing, and releaseContent takes its
 * background and close images from the share asset group.
 */
package com.vallenex.sango.screen;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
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

public class ChangePasswordScreen extends BaseScreen {
	private final static String TAG = ChangePasswordScreen.class.getName();

	/**
	 * Like the other fields, this one is assigned only inside releaseContent, before any listener
	 * that reads it can run.
	 */
	private TextField usernameField;
	private TextField oldPasswordField;
	private TextField newPasswordField;
	private Table formTable;

	public ChangePasswordScreen() {
		Logger.info(TAG, "change password screen is initializing..");
		formTable = new Table(skin);
		formTable.setFillParent(true);
		formTable.setTransform(false);
	}

	@Override
	public final void buildContent() {
	}
	
	@Override
	public final void releaseContent() {
		Image bg = new Image(((Texture) GameAssets.getInstance().getAsset(
				"share", "bg")));
		bg.setPosition(0, 0);
		stage.addActor(bg);
		// close
		Image returnImg = new Image(((Texture) GameAssets.getInstance()
				.getAsset("share", "close")));
		// Using stage.getHeight() places the close image relative to the top edge, so it stays in
		// the corner at any stage height.
		returnImg.setPosition(1227, stage.getHeight() - 49);
		returnImg.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				ScreenSwitcher.getInstance();
				ScreenSwitcher.switchScreen(
						ScreenEnum.MAIN_MENU);
			}
		});
		stage.addActor(returnImg);
		stage.addActor(formTable);
		// Every row follows the same pattern: caption, a 400-wide field, a paste button, then
		// row() to start the next line.
		formTable.add("[STD]用户名：");
		usernameField = new TextField("", skin);
		formTable.add(usernameField).width(400);
		Button btnPaste = new Button(skin);
		btnPaste.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The clipboard text overwrites the field entirely, whatever it held before, and a
				// toast confirms the paste.
				usernameField.setText(GameContext.getInstance().mainGame.platform.getClipboardText());
				GameUtils.showToast("粘贴成功！");
			}
		});
		btnPaste.add("[BLACK]粘贴");
		formTable.add(btnPaste);
		formTable.row();
		formTable.add("[STD]旧密码：");
		oldPasswordField = new TextField("", skin);
		formTable.add(oldPasswordField).width(400);
		Button oldbtnPaste = new Button(skin);
		oldbtnPaste.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				oldPasswordField.setText(GameContext.getInstance().mainGame.platform.getClipboardText());
				GameUtils.showToast("粘贴成功！");
			}
		});
		oldbtnPaste.add("[BLACK]粘贴");
		formTable.add(oldbtnPaste);
		formTable.row();
		formTable.add("[STD]新密码：");
		newPasswordField = new TextField("", skin);
		formTable.add(newPasswordField).width(400);
		Button newbtnPaste = new Button(skin);
		newbtnPaste.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				newPasswordField.setText(GameContext.getInstance().mainGame.platform.getClipboardText());
				GameUtils.showToast("粘贴成功！");
			}
		});
		newbtnPaste.add("[BLACK]粘贴");
		formTable.add(newbtnPaste);
		formTable.row();
		Button btnChange = new Button(skin);
		btnChange.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Validation order is user name, old password, new password; the first blank field
				// returns early with its own toast.
				if (usernameField.getText().trim().length() == 0) {
					GameUtils.showToast("请填写账号！");
					return;
				}
				if (oldPasswordField.getText().trim().length() == 0) {
					GameUtils.showToast("请填写旧密码！");
					return;
				}
				if (newPasswordField.getText().trim().length() == 0) {
					GameUtils.showToast("请填写新密码！");
					return;
				}
				// The texts go to the platform untrimmed, so surrounding spaces in a password are
				// passed through as typed. Old and new passwords are not compared here.
				GameContext.getInstance().mainGame.platform.changePassword(
						usernameField.getText(), 
						oldPasswordField.getText(), 
						newPasswordField.getText());
			}
		});
		btnChange.add("[BLACK]修改密码");
		// colspan(2) lets the submit button span the caption and field columns of the form.
		formTable.add(btnChange).colspan(2);
	}

}
