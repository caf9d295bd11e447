/*
 * Expels a target role from the source city on behalf of the chosen role. canExecute picks a reply
 * hint from the first relation field of the target that matches the chooser's code. Only when none
 * matches is the hatred record in the skill DAO updated and finished set. In every case the target
 * is then sent to a random neighbouring city and dismissed.
 */
package com.vallenex.sango.strategy.main;

import com.vallenex.sango.base.strategy.BaseStrategy;
import com.vallenex.sango.dao.SkillDao;
import com.vallenex.sango.entity.City;
import com.vallenex.sango.entity.Event;
import com.vallenex.sango.entity.Game;
import com.vallenex.sango.entity.Role;
import com.vallenex.sango.entity.type.StrategyPhase;
import com.vallenex.sango.util.GameContext;
import com.vallenex.sango.util.GameUtils;

import java.util.List;
import java.util.Random;

public final class ExpelRoleStrategy extends BaseStrategy {

	public ExpelRoleStrategy() {
		this.phases.addLast(StrategyPhase.SHOW_ROLES_LIST_SELF);
		this.phases.addLast(StrategyPhase.SHOW_ROLES_LIST_POPULACE);
		this.phases.addLast(StrategyPhase.CONFIRM);
		this.phases.addLast(StrategyPhase.DONE);
	}

	@Override
	public final void execute() {
		City city = this.context.source;
		Role r1 = this.context.role;
		Role r2 = this.context.target;

		if (r1 != null && r2 != null) {
			this.description = describeCost();
			this.title = "你确定要将[#6ACEF2]" + r2.getFullName() + "[]驱逐出" + city.coloredName() + "城么？";
		}
	}

	@Override
	public final boolean canExecute() {
		City city = this.context.source;
		Role r1 = this.context.role;
		Role r2 = this.context.target;

		if (r1 != null && r2 != null) {
			Game game = GameContext.getInstance().game;
			// Remark, note and motto need an exact match; the later fields use contains, so a code
			// that is part of a longer one also matches.
			if (r2.getRemark() != null && r2.getRemark().contentEquals(r1.code)) {
				this.hint = "遵命，父亲大人！";
			} else if (r2.getNote() != null && r2.getNote().contentEquals(r1.code)) {
				this.hint = "遵命，母亲大人！";
			} else if (r2.getMotto() != null && r2.getMotto().contentEquals(r1.code)) {
				if (r2.baseGold == 0) {
					this.hint = "遵命，夫君！";
				} else {
					this.hint = "为夫知道了！";
				}
			} else if (r2.getTitle() != null && r2.getTitle().contains(r1.code)) {
				if (r2.baseGold == 0) {
					this.hint = "遵命，夫君！";
				} else {
					this.hint = "为夫知道了！";
				}
			} else if (r2.getDescription() != null && r2.getDescription().contains(r1.code)) {
				if (r2.baseWeaponPower < r1.baseWeaponPower) {
					this.hint = "遵命，大哥！";
				} else {
					this.hint = "这...好吧，贤弟！";
				}
			} else if (r2.getFactionId() != null && r2.getFactionId().contains(r1.code)) {
				this.hint = "这...,好吧！";
			} else if (r2.getBirthplaceId() != null && r2.getBirthplaceId().contains(r1.code)) {
				this.hint = "奸贼！有你好看！";
			} else {
				// 仇恨加深
				SkillDao dao = GameContext.getInstance().mainGame.platform.getConfig().getSkillDao();
				// A first expulsion inserts a record with duration -10. A later one deletes it
				// unless duration is below -100.
				Event moral = dao.findByKeys(game.gameId, r1.code, r2.code);
				if (moral == null) {
					moral = new Event();
					moral.maxValue = game.gameId;
					moral.title = r1.code;
					moral.description = r2.code;
					moral.duration = -10;
					dao.insert(moral);
				} else {
					if (moral.duration < -100) {//仇恨较深
						// Spaces pad the list so the check matches whole codes: for " A12 " and
						// code A1 the check fails and A1 is appended, giving " A12 A1".
						String bp = " " + (r2.getBirthplaceId() == null ? "" : r2.getBirthplaceId().trim()) + " ";
						if (!bp.contains(" " + r1.code + " ")) {//不包含该ID，就加上
							r2.setBirthplaceId(bp + r1.code);
						}
					} else
						dao.deleteByGame(moral.minValue);
				}

				this.finished = true;
				this.hint = r2.getColoredName()+"被驱逐了！" + r1.getColoredName() + "与" + r2.getColoredName() + "的亲密度下降了！";
			}

			// 随机驱逐到相邻城市
			List<City> adjacentCities = GameUtils.getNeighborCities(city);
			// Needs at least one neighbour, since Random.nextInt(0) throws
			// IllegalArgumentException.
			City tower = adjacentCities.get(new Random().nextInt(adjacentCities.size()));

			// Recall, move and dismiss run in this order for every reply branch.
			GameUtils.recallToOffice(r2);
			GameUtils.moveRoleToCity(r2, tower);
			GameUtils.dismissRole(r2);
		}

		return true;
	}
}
