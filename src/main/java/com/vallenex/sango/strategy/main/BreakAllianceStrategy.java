/*
 * Ends the alliance between context.origin and the kingdom in context.destinationSite, with the
 * chosen role as envoy. execute must run before canExecute: it rolls whether the other king is
 * angered, keeps the result in the angered field, and builds the confirm title. canExecute reads
 * that field. If it is set, the envoy is recorded as a captive and held in the king's city. In
 * either case the alliance record is deleted.
 */
package com.vallenex.sango.strategy.main;

import com.vallenex.sango.base.strategy.BaseStrategy;
import com.vallenex.sango.entity.CaptiveInst;
import com.vallenex.sango.entity.Kingdom;
import com.vallenex.sango.entity.Role;
import com.vallenex.sango.entity.type.StrategyPhase;
import com.vallenex.sango.util.GameContext;
import com.vallenex.sango.util.GameUtils;

import java.util.Random;

public final class BreakAllianceStrategy extends BaseStrategy {

	/**
	 * Written by execute and read by canExecute; execute sets it to false when the envoy has
	 * roleType 1.
	 */
	private boolean angered = false;

	public BreakAllianceStrategy() {
		this.phases.addLast(StrategyPhase.SHOW_ROLES_LIST_SELF);
		this.phases.addLast(StrategyPhase.CONFIRM);
		this.phases.addLast(StrategyPhase.DONE);
	}

	@Override
	public final void execute() {
		Role r = this.context.role;
		// The bonuses are used only in the displayed title; the anger roll uses the totals.
		int baseWsLength = r != null ? r.getWiseBonus() : 0;
		int wiseLen = r != null ? r.getWiseTotal() : 0;
		int baseVrLength = r != null ? r.getVirtueBonus() : 0;
		int virtueLen = r != null ? r.getVirtueTotal() : 0;
		Kingdom src = this.context.origin;
		Kingdom dst = this.context.destinationSite;

		if (r == null || src == null || dst == null) {
			this.hint = "目标对象选择有误，请重新选择！";
		} else {
			Role kRole = dst.king;

			if (r.roleType != 1) {
				// 根据能力指定一个随机数,发怒概率
				int chance = 0;
				// Clamped to 0..50: a king with wise 90 against an envoy total of 60 gives
				// 30*50/60 = 25.
				int wiseChance = ((kRole.wise - wiseLen) * 50 / wiseLen);
				if (wiseChance > 50) {
					chance += 50;
				} else if (wiseChance < 0) {
					chance += 0;
				} else {
					chance += wiseChance;
				}

				// Also clamped to 0..50. A total of 80 against king virtue 50 gives 30. King
				// virtue 0 is treated as 1.
				int virtueChance = ((virtueLen - kRole.virtue) * 50 / Math.max(kRole.virtue, 1));
				if (virtueChance > 50) {
					chance += 50;
				} else if (virtueChance < 0) {
					chance += 0;
				} else {
					chance += virtueChance;
				}

				// nextInt(100) gives 0..99, so a chance of 100 always angers and 0 never does.
				int zeroTo100 = new Random().nextInt(100);
				if (zeroTo100 < chance)
					this.angered = true;
			} else {
				this.angered = false;
			}

			StringBuffer buffer = new StringBuffer();
			buffer.append("执行解除与" + kRole.getFullName() + "同盟，可以么？\n");
			buffer.append("属性[GOLD]知[][#DA7900]").append(r.wise).append("[]");
			if (baseWsLength > 0) {
				buffer.append("+[RED]").append(baseWsLength).append("[]");
			}
			buffer.append(", [GOLD]德[][#DA7900]").append(r.virtue).append("[]");
			if (baseVrLength > 0) {
				buffer.append("+[RED]").append(baseVrLength).append("[]");
			}
			buffer.append(")");

			this.title = buffer.toString();
			this.description = describeCost();
			this.finished = true;
		}
	}

	@Override
	public final boolean canExecute() {
		Role r = this.context.role;
		Kingdom src = this.context.origin;
		Kingdom dst = this.context.destinationSite;

		if (r == null || src == null || dst == null) {
			this.hint = "目标对象选择有误，请重新选择！";
		} else {
			Role kRole = dst.king;

			// Uses the roll made in execute. The captive record copies fields from the envoy and
			// the king, plus the game's startYear and month.
			if (this.angered) {
				//记录俘虏信息
				CaptiveInst captiveInst = new CaptiveInst();
				captiveInst.gameId = GameContext.getInstance().game.gameId;
				captiveInst.roleId = r.troops;
				captiveInst.roleCode = r.code;
				captiveInst.forceId = r.getLocX();
				captiveInst.cityId = r.getLocY();
				captiveInst.attackerId = kRole.troops;
				captiveInst.attackerCode = kRole.code;
				captiveInst.year = GameContext.getInstance().game.startYear;
				captiveInst.month = GameContext.getInstance().game.month;
				GameContext.getInstance().mainGame.platform.getConfig().getCaptiveDao().insert(captiveInst);

				//转移俘虏到敌国
				GameUtils.moveRoleToCity(r, kRole.fief);
				GameUtils.captureRole(r);

				//这里完成盟约解除
				GameContext.getInstance().mainGame.platform.getConfig().getAllyDao().deleteByForces(GameContext.getInstance().game.gameId,src.code,dst.code);

				this.hint = kRole.getFullName() + "愤怒至极！" + r.getFullName() + "被扣留了！";
			} else {
				//这里完成盟约解除
				GameContext.getInstance().mainGame.platform.getConfig().getAllyDao().deleteByForces(GameContext.getInstance().game.gameId,src.code,dst.code);

				this.hint = "盟约成功解除了！";
			}
		}

		// Returns true for both outcomes and also after the bad-selection hint.
		return true;
	}
}
