/*
 * Shows a 1280×160 prompt with a header label above four formation images. Clicking an image posts
 * event code 162, 163, 164 or 165, in left-to-right order, with the clicked Image as source, to
 * GameContext's mainGame. No choice is stored here; the receiver of the event decides what each
 * code does.
 */
package com.vallenex.sango.widget.command;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.vallenex.sango.asset.GameAssets;
import com.vallenex.sango.util.GameContext;

/**
 * 选择阵型。
 */
public final class FormationPicker extends Group {
	public  FormationPicker(Skin skin) {
		this.setSize(1280, 160);
		Table table = new Table(skin);
		table.setFillParent(true);
		table.setTransform(false);
		// colspan(4) lets the header cover all four image columns below it, and width 300 fixes
		// its cell width.
		table.add("[BLACK]请选择阵型！").colspan(4).width(300);
		table.row();
		final Image formation1 = new Image((Texture)GameAssets.getInstance().getAsset("war", "formation1"));
		table.add(formation1 );
		formation1.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				GameContext.getInstance().mainGame.postActorEvent(162, formation1);
			}
		});
		final Image formation2 = new Image((Texture)GameAssets.getInstance().getAsset("war", "formation2"));
		table.add(formation2 );
		formation2.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				GameContext.getInstance().mainGame.postActorEvent(163, formation2);
			}
		});
		final Image formation3 = new Image((Texture)GameAssets.getInstance().getAsset("war", "formation3"));
		table.add(formation3 );
		formation3.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				GameContext.getInstance().mainGame.postActorEvent(164, formation3);
			}
		});
		final Image formation4 = new Image((Texture)GameAssets.getInstance().getAsset("war", "formation4"));
		table.add(formation4 );
		formation4.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				GameContext.getInstance().mainGame.postActorEvent(165, formation4);
			}
		});
		// The table is added only after all its cells exist. There is no background, so whatever
		// lies behind the group shows through.
		this.addActor(table);
	}
}
