/*
 * Shows a form with three text fields (account, password and new nickname), each with a paste
 * button that fills it from the platform clipboard. A submit button passes the three values to the
 * platform's changeNickname. The only check is that the submit handler rejects any field that is
 * empty after trimming, with a toast naming the first such field. The close image returns to the
 * main menu. buildContent loads nothing, and releaseContent draws only from the share asset group.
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

public class ChangeNicknameScreen extends BaseScreen {
	private final static String TAG = ChangeNicknameScreen.class.getName();

	/**
	 * The fields stay null until releaseContent creates them; the listeners that read them are
	 * attached only after creation, so a click never sees null.
	 */
	private TextField accountField;
	private TextField passwordField;
	private TextField nicknameField;
	
	private Table formTable;
	
	public ChangeNicknameScreen() {
		Logger.info(TAG, "Change Nickname Screen is initializing..");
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
		// Anchoring from stage.getHeight() keeps the close image a fixed distance below the top
		// edge.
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
		
		// Each form row is a caption, a field 400 wide and a paste button, and row() closes the
		// row before the next caption.
		formTable.add("[STD]用户名：");
		accountField = new TextField("", skin);
		formTable.add(accountField).width(400);
		Button btnPaste1 = new Button(skin);
		btnPaste1.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Pasting replaces the whole field content rather than inserting at the cursor,
				// then confirms with a toast.
				accountField.setText(GameContext.getInstance().mainGame.platform.getClipboardText());
				GameUtils.showToast("粘贴成功！");			
			}
		});
		btnPaste1.add("[BLACK]粘贴");
		formTable.add(btnPaste1);
		formTable.row();
		formTable.add("[STD]密码：");
		passwordField = new TextField("", skin);
		formTable.add(passwordField).width(400);
		Button btnPaste2 = new Button(skin);
		btnPaste2.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				passwordField.setText(GameContext.getInstance().mainGame.platform.getClipboardText());
				GameUtils.showToast("粘贴成功！");			
			}
		});
		btnPaste2.add("[BLACK]粘贴");
		formTable.add(btnPaste2);
		formTable.row();
		formTable.add("[STD]新昵称：");
		nicknameField = new TextField("", skin);
		formTable.add(nicknameField).width(400);
		Button btnPaste3 = new Button(skin);
		btnPaste3.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				nicknameField.setText(GameContext.getInstance().mainGame.platform.getClipboardText());
				GameUtils.showToast("粘贴成功！");			
			}
		});
		btnPaste3.add("[BLACK]粘贴");
		formTable.add(btnPaste3);
		formTable.row();
		Button btnChange = new Button(skin);
		btnChange.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The checks run in the order account, password, nickname, and the first empty one
				// stops the submit, so only one toast shows at a time.
				if (accountField.getText().trim().length() == 0) {
					GameUtils.showToast("请填写账号！");
					return;
				}
				if (passwordField.getText().trim().length() == 0) {
					GameUtils.showToast("请填写密码！");
					return;
				}
				if (nicknameField.getText().trim().length() == 0) {
					GameUtils.showToast("请填写昵称！");
					return;
				}
				// The raw text is passed without trimming; trimming is used only for the emptiness
				// test, so a nickname typed as " Cao " is sent with its spaces.
				GameContext.getInstance().mainGame.platform.changeNickname(
						accountField.getText(), 
						passwordField.getText(), 
						nicknameField.getText());
			}
		});
		btnChange.add("[BLACK]修改昵称");
		// The submit button spans two columns so it sits under the caption and field columns of
		// the rows above.
		formTable.add(btnChange).colspan(2);
	}
}
