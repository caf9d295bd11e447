/*
 * Equips a role from the source city with the chosen item. At CONFIRM, execute lists each
 * requirement in the item's attribute map that the role fails, then asks whether to buy.
 * canExecute charges the item's ability as gold, checks the same requirements again, and on
 * success writes the item code into a slot chosen by the item's title prefix.
 */
package com.vallenex.sango.strategy.main;

import com.vallenex.sango.base.strategy.BaseStrategy;
import com.vallenex.sango.entity.City;
import com.vallenex.sango.entity.Weapon;
import com.vallenex.sango.entity.Honor;
import com.vallenex.sango.entity.Role;
import com.vallenex.sango.entity.type.StrategyPhase;
import com.vallenex.sango.util.GameUtils;

import java.util.Map;

/**
 * 武将装备战术
 */
public final class EquipItemStrategy extends BaseStrategy {

	public EquipItemStrategy() {
		this.phases.addLast(StrategyPhase.SHOW_ROLES_LIST_SELF);
		this.phases.addLast(StrategyPhase.SHOW_WEAPONS_LIST);
		this.phases.addLast(StrategyPhase.CONFIRM);
		this.phases.addLast(StrategyPhase.DONE);
	}

	@Override
	public final void execute() {
		Role r = this.context.role;
		Weapon wp = this.context.site;
		if (this.phase == StrategyPhase.CONFIRM) {
			StringBuffer notSatisfactoryArgs = new StringBuffer();
			Map<String, Honor> attributes = GameUtils.getAttributeMap(wp);
			// For 武力 and 德 the role's value must be strictly above the number in honor.icon; for
			// 等级 the level must be at least that number; for 武将 the full name must equal icon.
			// Other keys are ignored. Numeric icons go through Integer.parseInt, which throws
			// NumberFormatException on non-numeric text.
			for (String arg : attributes.keySet()) {
				Honor honor = attributes.get(arg);
	
				if (arg == null) {
					continue;
				} else if ("武力".contentEquals(arg.trim())) {
					if (r.damage > Integer.parseInt(honor.icon))
						continue;
					notSatisfactoryArgs.append(honor.category).append("\n");
				} else if ("武将".contentEquals(arg.trim())) {
					if (r.getFullName().contentEquals(honor.icon))
						continue;
					notSatisfactoryArgs.append(honor.category).append("\n");
				} else if ("德".contentEquals(arg.trim())) {
					if (r.virtue > Integer.parseInt(honor.icon))
						continue;
					notSatisfactoryArgs.append(honor.category).append("\n");
				} else if ("等级".contentEquals(arg.trim())) {
					if (r.getLevel() >= Integer.parseInt(honor.icon))
						continue;
					notSatisfactoryArgs.append(honor.category).append("\n");
				} else
					continue;
			}
			// The question is appended after any unmet requirements, so the title shows both.
			notSatisfactoryArgs.append("要为").append(r.getFullName()).append("购买").append(wp.name).append("么？");

			this.title = notSatisfactoryArgs.toString();
			this.description = describeCost();
		}
	}

	@Override
	public final boolean canExecute() {
		City srcCity = this.context.source;
		Role r = this.context.role;
		Weapon wp = this.context.site;

		if (srcCity == null || r == null || wp == null) {
			this.finished = false;
			this.hint = "你选择的数据有误，请返回重新选择！";
		} else {
			// Gold equal to the price is enough: gold 300 for ability 300 leaves 0. Gold 250 gives
			// the shortage hint and nothing is charged.
			if (srcCity.gold - wp.ability >= 0) {
				// Gold is taken before the requirements are checked, so a role that fails them
				// still costs the city the price.
				srcCity.setGold(srcCity.gold - wp.ability);

				// 先根据条件来判断是否可以购买
				StringBuffer notSatisfactoryArgs = new StringBuffer();
				Map<String, Honor> attributes = GameUtils.getAttributeMap(wp);
				boolean satisfactory = true;
				for (String arg : attributes.keySet()) {
					Honor honor = attributes.get(arg);

					if (arg == null) {
						continue;
					} else if ("武力".contentEquals(arg.trim())) {
						if (r.damage > Integer.parseInt(honor.icon))
							continue;
						notSatisfactoryArgs.append(honor.category);
					} else if ("武将".contentEquals(arg.trim())) {
						if (r.getFullName().contentEquals(honor.icon))
							continue;
						notSatisfactoryArgs.append(honor.category);
					} else if ("德".contentEquals(arg.trim())) {
						if (r.virtue > Integer.parseInt(honor.icon))
							continue;
						notSatisfactoryArgs.append(honor.category);
					} else if ("等级".contentEquals(arg.trim())) {
						if (r.getLevel() >= Integer.parseInt(honor.icon))
							continue;
						notSatisfactoryArgs.append(honor.category);
					} else
						continue;
					// Reached only when a known requirement fails, since each passing check
					// continues past it.
					satisfactory = false;
				}

				// An item whose title starts with none of the three prefixes fills no slot but
				// still reports success.
				if (satisfactory) {
					if (wp.title.startsWith("防具")) {
						r.secondaryEquip = null;
						r.secondaryEquipId=wp.code;
					}
					else if (wp.title.startsWith("武器")) {
						r.primaryEquip = null;
						r.primaryEquipId=wp.code;
					}
					else if (wp.title.startsWith("书籍")) {
						r.weapon = null;
						r.setWeapon(wp.code);
					}

					this.finished = true;
					this.hint = r.getFullName() + "装备了" + wp.name + ",旧装备交给部下！";
				} else {
					this.finished = false;
					this.hint = notSatisfactoryArgs.toString() + "\n" + r.getFullName() + "无法装备。浪费了！";
				}
			} else {
				this.finished = false;
				this.hint = "城内金不足！";
			}
		}

		return true;
	}
}
