/*
 * Fixed 400 by 120 dialog holding a horizontal slider from 0 to the given max in steps of 1, a red
 * label that shows the slider's whole-number value as it moves, and a confirm button on a second
 * row. The confirm button gets no listener here and is public so the owner can react to it and
 * read slider.
 */
package com.vallenex.sango.widget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.vallenex.sango.base.widget.BorderedBar;

/**
 * 兵力调配Slider
 */
public final class SoldierSliderDialog extends Group
{
	//背景
	public BorderedBar background;
	private Table table;
	public Slider slider;
	private Label valueLabel;
	public LabelButton confirmButton;
	
	public SoldierSliderDialog(Skin skin,int max){
		this.setSize(400, 120);
		//添加背景
		background = new BorderedBar(this.getWidth(), this.getHeight(), new Color(0.31764707F, 0.31764707F, 0.19215687F, 1.0F));
		addActor(background);
		//撑开宽度
		table = new Table(skin);
		table.setFillParent(true);
		table.setTransform(false);
		addActor(table);
		// max is the upper bound of the range; a negative max makes the Slider constructor throw.
		slider = new Slider(0, max, 1, false, skin);
		//滑动时改变label值
		slider.addListener(new ChangeListener(){
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// The float value is truncated to int, which with a step of 1 is the exact slider
				// position.
				int value = (int) slider.getValue();
				valueLabel.setText("[RED]"+String.valueOf(value));
			}
		});
		// The slider takes the free width; the value label keeps its natural size in the second
		// column.
		table.add(slider).expand().fill();
		// The label starts at 0 to match the slider's initial minimum.
		valueLabel = new Label("[RED]0", skin);
		table.add(valueLabel);
		//换行
		table.row();
		confirmButton = new LabelButton("[BLACK]确        定[]", skin);
		//合并两格
		table.add(confirmButton).colspan(2);
	}
}
