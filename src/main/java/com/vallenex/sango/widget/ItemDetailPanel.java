/*
 * Shows one Weapon as a 1280-wide bordered row, with its icon and name on the left and a grid of
 * label/value pairs on the right that depends on the prefix of the item's title. setItem rebuilds
 * the inner table on every call with a non-null item, so one panel can be reused for another item;
 * a null item leaves the previous contents. setSelected only swaps the fill between defaultColor
 * and selectedColor. showDetails is read only inside setItem, so callers set it before calling
 * setItem.
 */
package com.vallenex.sango.widget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.vallenex.sango.asset.GameAssets;
import com.vallenex.sango.base.widget.BorderedBar;
import com.vallenex.sango.entity.Honor;
import com.vallenex.sango.entity.Weapon;
import com.vallenex.sango.util.GameContext;
import com.vallenex.sango.util.GameUtils;

import java.util.Map;

public final class ItemDetailPanel extends BorderedBar {

	/**
	 * Written by the owning list when a row is clicked; setSelected works from its argument, not
	 * from this field.
	 */
	public boolean selected;

	public boolean showDetails;

	private Table table;

	private Weapon item;
	
	private Color defaultColor;

	/**
	 * Public so the owning list can replace it; setSelected uses whatever value it holds when it
	 * is called.
	 */
	public Color selectedColor;

	private Skin skin;
	
	public ItemDetailPanel(float height, Skin skin) {
		super(1280f, height, new Color(0.3176470588f, 0.3176470588f, 0.1921568627f, 1f));
		this.skin = skin;
		// Same RGB as the fill passed to super but at 0.9 alpha, and restored whenever the row is
		// deselected.
		this.defaultColor = new Color(0.3176470588f, 0.3176470588f, 0.1921568627f, 0.9f);
		this.selectedColor = new Color(0f, 0.337254902f, 0.1215686275f, 0.9f);
		table = new Table(skin);
		table.setFillParent(true);
		table.setTransform(false);
		// Empty placeholder cell, so the table has content before setItem is first called.
		table.add("", "default").expand();
		addActor(table);
	}

	public final void setItem(Weapon item) {
		this.item = item;
		if (this.item != null) {
			// Removes the placeholder or the previous item's rows; without it each call would
			// append another set.
			table.clear();
			// These defaults apply only to cells added to the outer table afterwards: the icon
			// column and the status column.
			table.defaults().prefSize(120, 120).padLeft(20);
			Image image;
			// An item whose experience equals 1 uses the shared ZX picture instead of the texture
			// for its own code; both must already be loaded in the _weapons_ group, which
			// WeaponSelectPanel.showItems does before it builds rows.
			if (item.experience == 1) {
				image = new Image((Texture) GameAssets.getInstance().getAsset("_weapons_", "ZX"));
			} else {
				image = new Image((Texture) GameAssets.getInstance().getAsset("_weapons_", item.code));
			}
			Table iconTable = new Table(skin);
			iconTable.add(image).height(90).width(90);
			iconTable.row();
			iconTable.add(item.name).height(20);
			table.add(iconTable);
			Table statusTable = new Table(skin);
			statusTable.setTransform(false);
			// Each label cell and each value cell is 80 wide with 10 left padding, so a row of
			// four pairs takes eight columns.
			statusTable.defaults().width(80).padLeft(10).expand().fill();
			table.add(statusTable).expand();
			// Weapons and armor share one layout: ability and charm, then the damage and shield
			// bonuses looked up by attribute name.
			if (item.title.startsWith("武器") || item.title.startsWith("防具")) {
				statusTable.add("[WHITE]价格");
				statusTable.add("[#DA7900]" + item.ability).align(Align.left);
				statusTable.add("[WHITE]重量");
				statusTable.add("[#DA7900]" + item.charm).align(Align.left);
				statusTable.add("[WHITE]攻");
				statusTable.add("[RED]+" + GameUtils.getAttributeValue(item, "damage")).align(Align.left);
				statusTable.add("[WHITE]防");
				statusTable.add("[GREEN]+" + GameUtils.getAttributeValue(item, "shield")).align(Align.left);
				Map<String, Honor> honors = GameUtils.getAttributeMap(item);
				// The honors row is added only for a non-empty map, and it spans all 8 columns of
				// the four pairs above it.
				if (honors.keySet().size() > 0) {
					statusTable.row();
					String honorsString = "[BLACK]";
					for (String honorName : honors.keySet()) {
						// The 武将种类 entry is skipped and every other category is appended with no
						// separator; for example, categories x and y give "[BLACK]xy".
						if (!"武将种类".contentEquals(honorName)) {
							honorsString += honors.get(honorName).category;
						}
					}
					statusTable.add(honorsString).colspan(8).align(Align.left);
				}
			} else if (item.title.startsWith("书籍")) {
				statusTable.add("[WHITE]价格");
				statusTable.add("[#DA7900]" + item.ability);
				statusTable.add("[WHITE]重量");
				statusTable.add("[#DA7900]" + item.charm);
				statusTable.add("[WHITE]知");
				statusTable.add("[CHARTREUSE]+" + GameUtils.getAttributeValue(item, "wise"));
				statusTable.add("[WHITE]政");
				statusTable.add("[GOLD]+" + GameUtils.getAttributeValue(item, "politics"));
				statusTable.add("[WHITE]统");
				statusTable.add("[CYAN]+" + GameUtils.getAttributeValue(item, "lead"));
				statusTable.add("[WHITE]德");
				statusTable.add("[YELLOW]+" + GameUtils.getAttributeValue(item, "virtue"));
				Map<String, Honor> honors = GameUtils.getAttributeMap(item);
				if (honors.keySet().size() > 0) {
					statusTable.row();
					String honorsString = "[BLACK]";
					for (String honorName : honors.keySet()) {
						if (!"武将种类".contentEquals(honorName)) {
							honorsString += honors.get(honorName).category;
						}
					}
					statusTable.add(honorsString).colspan(12).align(Align.left);
				}
			}
			// The nested details table spans only the first 4 columns. Levels 1 to 3 each pick a
			// scenario name; any other level leaves the scenario label without a value cell.
			if (showDetails) {
				statusTable.row();
				Table scenarioTable = new Table(skin);
				scenarioTable.defaults().padLeft(50);
				statusTable.add(scenarioTable).colspan(4).expand().fill();
				scenarioTable.add("[WHITE]剧本");
				if (item.level == 1) {
					scenarioTable.add("[YELLOW]原版设定[]");
				} else if (item.level == 2) {
					scenarioTable.add("[YELLOW]群雄割据[]");
				} else if (item.level == 3) {
					scenarioTable.add("[YELLOW]黄巾起义[]");
				}
				scenarioTable.add("[WHITE]种类");
				scenarioTable.add("[YELLOW]" + item.title);
				scenarioTable.add("[WHITE]出售城池:");
				// A null or blank office means every city; any other value is resolved to a name
				// through the force DAO.
				if (item.office == null || item.office.trim().contentEquals("")) {
					scenarioTable.add("[YELLOW]所有城池");
				} else {
					scenarioTable.add("[YELLOW]" + GameContext.getInstance().mainGame.platform.getConfig().getForceDao().lookupName(item.office));
				}
			}
		}
	}

	/**
	 * Changes only the fill color; the public selected field is left as it is.
	 */
	public final void setSelected(boolean selected) {
		if (selected) {
			this.setFillColor(selectedColor);
		} else {
			this.setFillColor(defaultColor);
		}
	}

}
