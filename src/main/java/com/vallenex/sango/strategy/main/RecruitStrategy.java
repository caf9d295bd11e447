/*
 * Tries to recruit a chosen role from an enemy city into the source city. execute builds the
 * prompt from the caster's wisdom, virtue and level and rolls success into finished using the
 * target's charm band. canExecute then checks the city's capacity and reachability. Depending on
 * the outcome, the target either moves to the source city or is dismissed, and a city left empty
 * passes to the "ZZ" force. It records the outcome in result and resets step.
 */
package com.vallenex.sango.strategy.main;

import com.vallenex.sango.base.strategy.BaseStrategy;
import com.vallenex.sango.entity.City;
import com.vallenex.sango.entity.Game;
import com.vallenex.sango.entity.Kingdom;
import com.vallenex.sango.entity.Role;
import com.vallenex.sango.entity.type.StrategyPhase;
import com.vallenex.sango.util.GameContext;
import com.vallenex.sango.util.GameUtils;
import com.vallenex.sango.util.Logger;

import java.util.Collections;
import java.util.Random;

public final class RecruitStrategy extends BaseStrategy {
	
	/**
	 * result is 0 for an invalid selection, a failed roll or a full city. It is 1 when the target
	 * joined and 2 when the target refused and was dismissed.
	 */
	public int result = 0;

	public RecruitStrategy() {
		phases.addLast(StrategyPhase.CITY_SELECTION_ENEMY);
		phases.addLast(StrategyPhase.SHOW_ROLES_LIST_ENEMY);
		phases.addLast(StrategyPhase.SHOW_ROLES_LIST_SELF);
		phases.addLast(StrategyPhase.CONFIRM);
		phases.addLast(StrategyPhase.DONE);
	}

	@Override
	public void execute() {
		final Role Me = this.context.role;
		if (Me == null) {
			return;
		}
		final int num1 = Me.getWiseBonus();
		final int num2 = Me.getWiseTotal();
		final int num3 = Me.getVirtueBonus();
		final int num4 = Me.getVirtueTotal();

		final Role Dst_Role = this.context.target;

		final StringBuffer buf = new StringBuffer();
		buf.append("\u786e\u5b9a\u73b0\u5728\u6267\u884c\u62db\u63fd\u7b56\u7565\u4e48\uff1f");
		buf.append("\n(\u5c5e\u6027[GOLD]\u77e5[][#DA7900]");
		buf.append(Me.wise);
		buf.append("[]");
		if (num1 > 0) {
			buf.append("+[RED]");
			buf.append(num1);
			buf.append("[]");
		}
		buf.append(",[GOLD]\u5fb7[][#DA7900]");
		buf.append(Me.virtue);
		buf.append("[]");
		if (num3 > 0) {
			buf.append("+[RED]");
			buf.append(num3);
			buf.append("[]");
		}
		buf.append(",[GOLD]\u7b49\u7ea7[][#DA7900]");
		buf.append(Me.getLevel()).append("[]");
		buf.append(")");
		this.title = buf.toString();
		this.description = this.describeCost();

		if (Me == null) {
			return;
		}
		if (Dst_Role == null) {
			return;
		}
		// A role with roleType 1 can never be recruited, so finished is forced to false.
		if (Dst_Role.roleType == 1) {
			this.finished = false;
			return;
		}

		// A charm below 0 matches no band and keeps the defaults of 0 and 2400.
		int basenum = 0;
		int basenum2 = 2400;
		if ((Dst_Role.charm >= 0) && (Dst_Role.charm <= 30)) {
			basenum = 5000;
			basenum2 = 250;
		} else if ((Dst_Role.charm > 30) && (Dst_Role.charm <= 40)) {
			basenum = 4000;
			basenum2 = 450;
		} else if ((Dst_Role.charm > 40) && (Dst_Role.charm <= 50)) {
			basenum = 3000;
			basenum2 = 900;
		} else if ((Dst_Role.charm > 50) && (Dst_Role.charm <= 60)) {
			basenum = 2000;
			basenum2 = 1300;
		} else if (Dst_Role.charm > 60) {
			basenum = 0;
			basenum2 = 2800;
		}
		// Example: target charm 20 gives 5000 and 250. The caster has wisdom 80, virtue 70 and
		// level 142, so the sum is 5000+5600+(1-1)*100 = 10600, and 10600/250 = 42 percent. The
		// same caster against a charm of 61 or more gets 5600/2800 = 2.
		final int ProbabilityNum = (basenum + (num2 * num4) + (((Me.getLevel() / 142) - 1) * 100)) / basenum2;

		final int RandomNum = new Random().nextInt(100);

		Logger.log("\u62db\u63fd\u6210\u529f\u7387\uff1a" + ProbabilityNum + ",\u968f\u673a\u56e0\u5b50:" + RandomNum);
		// The roll is 0 to 99, so a rate of 42 succeeds on 42 values. A rate of 100 or more always
		// succeeds.
		if (RandomNum < ProbabilityNum) {
			this.finished = true;
		} else {
			this.finished = false;
		}
	}

	@Override
	public boolean canExecute() {
		final Role Dst_Role = this.context.target;
		final City Src_City = this.context.source;
		final City Dst_City = this.context.destination;

		final Game game = GameContext.getInstance().game;

		final Kingdom Src_Kingdom = Src_City == null ? null : GameContext.getInstance().game.forceMap.get(Src_City.getCurrentForceCode());
		final Role Src_Captain = Src_Kingdom == null ? null : Src_Kingdom.king;
		final Role Me = this.context.role;

		// A missing city or target only sets a hint and result 0. Nothing in the game state is
		// changed.
		if ((Src_City == null) || (Dst_City == null) || (Dst_Role == null)) {
			hint = "\u76ee\u6807\u5bf9\u8c61\u9009\u62e9\u6709\u8bef\uff0c\u8bf7\u91cd\u65b0\u9009\u62e9\uff01";
			this.result = 0;
			return true;
		}

		if (Dst_Role.roleType == 1) {
			hint = "\u654c\u65b9\u541b\u4e3b\u4e0d\u53ef\u4ee5\u62db\u63fd\uff01";
			this.result = 0;
			return true;
		}

		if (finished) {
			// The source city must have room below its recruit limit. If it is full, the target
			// stays where it is.
			if (Collections.unmodifiableList(Src_City.roles).size() < GameUtils.getRecruitLimit(Src_City)) {
				// isReachable decides between joining and dismissal. Even when it says no, the
				// target leaves its city, so a successful roll always removes the target from the
				// enemy.
				if (GameUtils.isReachable(Src_Captain, Me, Dst_Role)) {
					// The new charm is 79 minus the old charm, with a minimum of 1. For example,
					// 30 becomes 49 and 85 becomes 1.
					Dst_Role.setCharm((79 - Dst_Role.charm) > 0 ? (79 - Dst_Role.charm) : 1);
					GameUtils.moveRoleToCity(Dst_Role, Src_City);
					// If this move emptied the enemy city, ownership passes to the "ZZ" force.
					if (Collections.unmodifiableList(Dst_City.roles).size() == 0) {
						GameUtils.moveCityToForce(Dst_City, game.forceMap.get("ZZ"));
					}
					this.result = 1;
					hint = "\u53ef\u559c\u53ef\u8d3a!" + Dst_Role.getFullName() + "\u5df2\u52a0\u5165\u9ebe\u4e0b!";
				} else {
					GameUtils.dismissRole(Dst_Role);
					if (Collections.unmodifiableList(Dst_City.roles).size() == 0) {
						GameUtils.moveCityToForce(Dst_City, game.forceMap.get("ZZ"));
					}
					this.result = 2;
					finished = false;
					hint = Dst_Role.getFullName() + "\u4e0e\u5927\u4eba\u7406\u5ff5\u4e0d\u540c\uff0c\u62d2\u7edd\u52a0\u5165\u4f60\uff0c\u4f46\u5df2\u8f9e\u5b98\u800c\u53bb!";
				}
			} else {
				this.result = 0;
				finished = false;
				hint = "\u5f88\u53ef\u60dc\uff01\u57ce\u4e2d\u6b66\u5c06\u5df2\u6ee1\uff01";
			}
		} else {
			this.result = 0;
			hint = "\u60ed\u6127\uff01\u7b56\u7565\u672a\u80fd\u6210\u529f\uff01";
		}
		// step is reset on every path that gets past the selection checks.
		step = Steps.NONE_SELECTED;
		return true;
	}
}
