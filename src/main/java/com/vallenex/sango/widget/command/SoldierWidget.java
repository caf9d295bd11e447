/*
 * Draws one troop on the battle grid as a 48×48 group. A thin red HP bar row sits above a content
 * table that shows either the move animation or the attack animation, and a hidden status label
 * floats above the group. The constructor picks both texture names from the troop's SoldierType
 * and the enhanced flag. Later calls swap the visible animation, move the widget by grid cell, and
 * size the HP bar from the Troop's current numbers.
 */
package com.vallenex.sango.widget.command;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.vallenex.sango.asset.GameAssets;
import com.vallenex.sango.base.widget.BorderedBar;
import com.vallenex.sango.base.widget.FrameSprite;
import com.vallenex.sango.entity.Troop;
import com.vallenex.sango.entity.type.SoldierType;

/**
 * 兵种类型不同图像有别，见 SoldierType。
 */
public final class SoldierWidget extends Group {
	/** 完全树根。有HP进度条 */
	private Table rootTable;
	/** HP进度条 */
	public BorderedBar hpBar;
	/** 内容Table */
	private Table contentTable;
	/** 移动动画。默认显示 */
	private FrameSprite moveRange;
	/** 攻击动画。兵种不同动画也有别。默认不显示 */
	public FrameSprite attackRange;
	/** 关联的部队 */
	public Troop unit;
	/** 带一个状态信息的 标签 */
	private Label statusLabel;
	public SoldierWidget(Skin skin, Troop unit, boolean enhanced) {
		this.setSize(48, 48);
		this.unit = unit;
		this.rootTable = new Table(skin);
		this.rootTable.setFillParent(true);
		this.rootTable.setTransform(false);
		this.hpBar = new BorderedBar(this.getWidth(), 3, Color.RED);
		this.rootTable.add(this.hpBar).expand().fill();
		this.rootTable.row();
		this.contentTable = new Table(skin);
		this.contentTable.setFillParent(true);
		this.contentTable.setTransform(false);
		this.rootTable.add(this.contentTable).expand().fill();
		String moveRangeName = null;
		String attackRangeName = null;
		// Each case gives both names the same key: the "…1" variant when enhanced is false and the
		// "…2" variant when it is true. PLANT_ARMOR has only one variant. A type with no case
		// leaves both names null for the lookups below.
		switch (unit.type) {
			case GENERAL:
				// 没有专属图像的主将按 baseGold 使用 "ZZ" 或 "NV"
				attackRangeName = moveRangeName = GameAssets.getInstance().getAsset("_move_roles_", unit.commander.code)== null ? 
						(unit.commander.baseGold==0?"ZZ":"NV") 
						: unit.commander.code;
				// The attack name is checked on its own in "_attack_roles_". A general can
				// therefore have its own move image but fall back to "ZZ" (baseGold 0) or "NV"
				// (any other baseGold) for attack, or the other way round.
				attackRangeName = GameAssets.getInstance().getAsset("_attack_roles_", unit.commander.code)== null ? 
						(unit.commander.baseGold==0?"ZZ":"NV") 
						: unit.commander.code;
				break;
			case ARCHER:
				if(!enhanced) { attackRangeName = moveRangeName = "archer1"; }
				else { attackRangeName = moveRangeName = "archer2"; }
				break;
			case CROSSBOW:
				if(!enhanced) { attackRangeName = moveRangeName = "crossbow1";}
				else { attackRangeName = moveRangeName = "crossbow2"; }
				break;
			case ENHANCE_CROSSBOW:
				if(!enhanced) { attackRangeName = moveRangeName = "enhance_crossbow1"; }
				else { attackRangeName = moveRangeName = "enhance_crossbow2"; }
				break;
			case HEAVY_KNIGHT:
				if(!enhanced) { attackRangeName = moveRangeName = "heavy_knight1"; }
				else { attackRangeName = moveRangeName = "heavy_knight2"; }
				break;
			case HEAVY_RIFLEMAN:
				if(!enhanced) { attackRangeName = moveRangeName = "heavy_rifleman1"; }
				else { attackRangeName = moveRangeName = "heavy_rifleman2"; }
				break;
			case HORSE_ARCHER:
				if(!enhanced) { attackRangeName = moveRangeName = "horse_archer1"; }
				else { attackRangeName = moveRangeName = "horse_archer2"; }
				break;
			case KNIGHT:
				if(!enhanced) { attackRangeName = moveRangeName = "knight1"; }
				else { attackRangeName = moveRangeName = "knight2"; }
				break;
			case LIGHT_RIFLEMAN:
				if(!enhanced) { attackRangeName = moveRangeName = "light_rifleman1"; }
				else { attackRangeName = moveRangeName = "light_rifleman2"; }
				break;
			case RIFLEMAN:
				if(!enhanced) { attackRangeName = moveRangeName = "rifle1"; }
				else { attackRangeName = moveRangeName = "rifle2"; }
				break;
			case PLANT_ARMOR:
				attackRangeName = moveRangeName = "plant_armor";
				break;
			case CROSSBOW_KNIGHT:
				if(!enhanced) { attackRangeName = moveRangeName = "crossbow_knight1"; }
				else { attackRangeName = moveRangeName = "crossbow_knight2"; }
				break;
			case XILIANG_KNIGHT:
				if(!enhanced) { attackRangeName = moveRangeName = "xiliang_knight1"; }
				else { attackRangeName = moveRangeName = "xiliang_knight2"; }
				break;
			case TIGER_PROTECT:
				if(!enhanced) { attackRangeName = moveRangeName = "tiger_protect1"; }
				else { attackRangeName = moveRangeName = "tiger_protect2"; }
				break;
		}
		this.moveRange = new FrameSprite((Texture)GameAssets.getInstance().getAsset("_move_roles_", moveRangeName), 11, 1, 10 );
		this.attackRange = new FrameSprite((Texture)GameAssets.getInstance().getAsset("_attack_roles_", attackRangeName), 12, 1, 60 );
		// Both sprites get their default sequences now, but only moveRange goes into the table.
		// attackRange stays out of it until setAttackRange swaps it in.
		this.moveRange.playFrames(new int[]{2, 7, 3},true);
		this.attackRange.playFrames(new int[]{0, 6, 1},true);
		this.contentTable.add(this.moveRange).expand().fill();
		this.addActor(rootTable);
		//信息
		statusLabel = new Label("", skin);
		// Added straight to the group rather than to a table, so showMessage can place it freely
		// above the widget.
		statusLabel.setVisible(false);
		statusLabel.setFontScale(.5f);
		addActor(statusLabel);
	}  
    
	/** 显示信息 0.8秒 */
	public void showMessage(String msg) {
		statusLabel.setVisible(true);
		statusLabel.setText("[RED]"+msg);
		// Places the label above the widget: at 48×48 this gives x = (48−12)/2 = 18 and y = 48+9 =
		// 57.
		statusLabel.setPosition(((getWidth()-12)/2f), getHeight()+9);
		// The label fades in over 0.1 s, holds for 0.8 s and fades out over 0.1 s. Afterwards it
		// stays visible but at zero alpha until the next message.
		statusLabel.addAction(Actions.sequence(
				Actions.fadeIn(0.1f), 
				Actions.delay(0.8f), 
				Actions.fadeOut(0.1f)
				));
	}
	

	
	/** 只显示攻击动画，并按给定的帧播放 */
	public void setAttackRange(int[] frames, boolean loop) {
		// Clearing first keeps a single animation in the table at a time; resetRange undoes this.
		contentTable.clear();  //只显示攻击动画
		attackRange.setLooping(loop);
		attackRange.playFrames(frames,false);
		contentTable.add(this.attackRange).expand().fill();
	}
	/** 重置为显示移动动画 */
	public void resetRange() {
		contentTable.clear();
		contentTable.add(this.moveRange).expand().fill();
	}

	/** 移动动画。按给定的帧播放 */
	public void setMoveRange(int[] frames, boolean loop) {
		moveRange.setLooping(loop);
		moveRange.playFrames(frames,true);
	}
	 
	/** 移动到指定位置。提供的格子位置*/
	public void moveTo(int x, float gw, int y, float gh) {
		// The Troop gets the grid cell and the widget gets pixels: cell (3, 2) with 48-pixel cells
		// lands at (144, 96).
		unit.setStats(x, y);
		setPosition(x * gw , y * gh);
	}
	/** 刷新对象的 HP 杆 */
	public void refreshHp() {
		if(this.unit.type==SoldierType.GENERAL) {
			// A maxHealth of -1 counts as 100, and health above the maximum raises the maximum. So
			// health 120 against 100 gives 1.0, and health 50 gives 0.5.
			int maxHealth = (this.unit.commander.maxHealth==-1 ? 100 : this.unit.commander.maxHealth);
			if(this.unit.commander.health > maxHealth) {
				maxHealth = this.unit.commander.health;
			} 
			this.hpBar.setProgress(this.unit.commander.health * 1f / maxHealth);
		} else {
			// Other troops use count over capacity, capped the same way: 30 of 50 gives 0.6, and
			// 60 of 50 gives 1.0.
			int maxCount = this.unit.capacity ;
			if(this.unit.count > maxCount) {
				maxCount = this.unit.count;
			}
			this.hpBar.setProgress(this.unit.count * 1f / maxCount);
		}
	}
}
