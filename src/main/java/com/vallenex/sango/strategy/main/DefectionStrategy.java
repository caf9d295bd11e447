/*
 * Tries to turn the governor of an enemy city against its ruler, so that the city breaks away
 * under that governor. execute builds the prompt and then rolls success into finished from the
 * chosen role's wisdom, virtue and level, the governor's charm, wisdom, virtue and level, and
 * three context values. canExecute then acts on finished. It either creates and stores a new
 * kingdom for the governor, or reuses the kingdom already keyed by the governor's code. In both
 * cases it marks the governor as ruler with roleType 1, lowers the charm of the other roles in the
 * city and moves the city into that kingdom. It also resets step, so the command must be set up
 * again before any further use.
 */
package com.vallenex.sango.strategy.main;

import com.vallenex.sango.base.strategy.BaseStrategy;
import com.vallenex.sango.dao.OfficerDao;
import com.vallenex.sango.entity.City;
import com.vallenex.sango.entity.Game;
import com.vallenex.sango.entity.Kingdom;
import com.vallenex.sango.entity.Role;
import com.vallenex.sango.entity.type.StrategyPhase;
import com.vallenex.sango.util.GameConstants;
import com.vallenex.sango.util.GameUtils;
import com.vallenex.sango.util.Logger;
import com.vallenex.sango.util.SafeArrayList;

import java.util.Collections;
import java.util.List;
import java.util.Random;

public final class DefectionStrategy extends BaseStrategy {

	public DefectionStrategy() {
		phases.addLast(StrategyPhase.CITY_SELECTION_ENEMY);
		phases.addLast(StrategyPhase.SHOW_ROLES_LIST_SELF);
		phases.addLast(StrategyPhase.CONFIRM);
		phases.addLast(StrategyPhase.DONE);
	}

	@Override
	public void execute() {
		StringBuffer buf;
		final Role Me = this.context.role;
		if (Me == null) {
			return;
		}
		final int num1 = Me.getVirtueBonus();
		final int num2 = Me.getVirtueTotal();
		final int num3 = Me.getWiseBonus();
		final int num4 = Me.getWiseTotal();

		City Dst_City = this.context.destination;
		// context.turn, context.strength and context.morale are read here only as extra terms in
		// the success formula below.
		final int flatBonus = this.context.turn;
		final int extraBonus = this.context.strength;
		final int bonusLevel = this.context.morale;
		buf = new StringBuffer();
		buf.append("\u786e\u5b9a\u73b0\u5728\u6267\u884c\u7b56\u53cd\u7b56\u7565\u4e48\uff1f");
		buf.append("\n(\u5c5e\u6027[GOLD]\u77e5[][#DA7900]");
		buf.append(Me.wise);
		buf.append("[]");
		if (num3 > 0) {
			buf.append("+[RED]");
			buf.append(num3);
			buf.append("[]");
		}
		buf.append(",[GOLD]\u5fb7[][#DA7900]");
		buf.append(Me.virtue);
		buf.append("[]");
		if (num1 > 0) {
			buf.append("+[RED]");
			buf.append(num1);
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
		if (Dst_City == null) {
			return;
		}
		// A city without a main role, or one whose main role already has roleType 1, cannot
		// defect, so finished is forced to false.
		final Role ECaptain = Dst_City.getMainRole();
		if (ECaptain == null) {
			this.finished = false;
			return;
		}
		if (ECaptain.roleType == 1) {
			this.finished = false;
			return;
		}
		// Lower governor charm gives a larger numerator boost and a smaller divisor. A charm below
		// 0 matches no band and keeps the defaults of 0 and 2400.
		int basenum = 0;
		int basenum2 = 2400;
		if (ECaptain.charm >= 0 && ECaptain.charm <= 30) {
			basenum = 5000;
			basenum2 = 250;
		} else if (ECaptain.charm > 30 && ECaptain.charm <= 40) {
			basenum = 4000;
			basenum2 = 450;
		} else if (ECaptain.charm > 40 && ECaptain.charm <= 50) {
			basenum = 3000;
			basenum2 = 900;
		} else if (ECaptain.charm > 50 && ECaptain.charm <= 60) {
			basenum = 2000;
			basenum2 = 1300;
		} else if (ECaptain.charm > 60) {
			basenum2 = Integer.MAX_VALUE;
		}
		// Example: governor charm 45 gives 3000 and 900. The caster has wisdom 80, virtue 70 and
		// level 284, and the governor has level 142, so the level term is (2-1-1)*1000 = 0. With
		// zero bonuses the numerator is 5600+3000 = 8600. With governor wisdom 50 and virtue 60
		// the divisor is 900+3000 = 3900. The result is 8600/3900 = 2 percent.
		int ProbabilityNum = (num4 * num2 + basenum + ((Me.getLevel() / 142 - ECaptain.getLevel() / 142 - 1) * 1000) + flatBonus + extraBonus + bonusLevel * 110) / (basenum2 + ECaptain.wise * ECaptain.virtue);
		// Once the stored kingdom count for this game reaches the palette length minus 2, no
		// colour would be left for a new kingdom, so success becomes impossible.
		if (com.vallenex.sango.util.GameContext.getInstance().mainGame.platform.getConfig().getOfficerDao().findAllByGame(com.vallenex.sango.util.GameContext.getInstance().game.gameId).size() >= GameConstants.colorPalette.length - 2) {
			ProbabilityNum = 0;
		}
		// Capping at 95 keeps at least a 5 percent failure chance before the bonus below. A capped
		// 95 can still reach 125 with the bonus.
		if (ProbabilityNum > 95) {
			ProbabilityNum = 95;
		}
		final int currentTurn = com.vallenex.sango.util.GameContext.getInstance().scenarioId;
		// The ruler is the king of the kingdom that currently owns the target city.
		final Kingdom kingkingdom = com.vallenex.sango.util.GameContext.getInstance().game.forceMap.get(Dst_City.getCurrentForceCode());
		final Role King2 = kingkingdom.king;

		if (ECaptain.ordinal > 0 && King2.ordinal > 0) {
			GameUtils.getDistance(ECaptain.ordinal, King2.ordinal);
		}

		// 只有太守敌视其君主时策反才可能成功
		boolean hatesRuler;
		// The else branch, which adds 30, is reached only when birthplaceId is non-null and
		// contains the ruler's code, and when no remark, note or motto equals that code and no
		// description, title or factionId contains it.
		if (((ECaptain.getRemark() != null) && ECaptain.getRemark().contentEquals(King2.code)) || ((ECaptain.getNote() != null) && ECaptain.getNote().contentEquals(King2.code))
				|| ((ECaptain.getMotto() != null) && ECaptain.getMotto().contentEquals(King2.code)) || ((ECaptain.getDescription() != null) && ECaptain.getDescription().contains(King2.code))
				|| ((ECaptain.getTitle() != null) && ECaptain.getTitle().contains(King2.code)) || ((ECaptain.getFactionId() != null) && ECaptain.getFactionId().contains(King2.code))
				|| (ECaptain.getBirthplaceId() == null) || !ECaptain.getBirthplaceId().contains(King2.code)) {
			hatesRuler = false;
		} else {
			ProbabilityNum += 30;
			hatesRuler = true;
		}

		// The roll is 0 to 99, and success needs it strictly below the rate. A rate of 32
		// therefore succeeds on 32 of 100 values, and a rate of 0 never succeeds.
		final int kenum = new Random().nextInt(100);
		if (!hatesRuler) {
			ProbabilityNum = 0;
		}

		Logger.log("\u7b56\u53cd\u6210\u529f\u7387\uff1a" + ProbabilityNum + ",\u968f\u673a\u56e0\u5b50:" + kenum);
		if (kenum < ProbabilityNum) {
			this.finished = true;
		} else {
			this.finished = false;
		}
	}

	@Override
	public boolean canExecute() {
		final Role Me = this.context.role;
		final City Src_City = this.context.source;
		final City Dst_City = this.context.destination;
		// Missing selections only set a hint. Nothing in the game state is changed.
		if ((Src_City == null) || (Dst_City == null) || (Me == null)) {
			hint = "\u76ee\u6807\u5bf9\u8c61\u9009\u62e9\u6709\u8bef\uff0c\u8bf7\u91cd\u65b0\u9009\u62e9\uff01";
			return true;
		}
		if (finished) {
			final Game game = com.vallenex.sango.util.GameContext.getInstance().game;

			// 太守尚未有自己的国家时：找出可用的颜色值，新建国家，再次读取该国家的数据，并改变城池所属的国家
			if (!game.forceMap.containsKey(Dst_City.getMainRole().code)) {
				final OfficerDao officerDao = com.vallenex.sango.util.GameContext.getInstance().mainGame.platform.getConfig().getOfficerDao();
				List<Kingdom> oldKingdomList = officerDao.findAllByGame(com.vallenex.sango.util.GameContext.getInstance().game.gameId);
				List<Kingdom> newKingdomList = new SafeArrayList<Kingdom>();
				int kingdomColor = GameConstants.colorPalette.length - 2;

				// The kingdom coded "ZZ" takes no part in the colour search.
				for (Kingdom kingdom : oldKingdomList) {
					if (!kingdom.code.contentEquals("ZZ")) {
						newKingdomList.add(kingdom);
					}
				}

				// The first index m at which the m-th remaining kingdom does not hold colour m is
				// taken, and so is any m past the end of the list. For example, colours 0, 1 and 3
				// yield 2. If every index matches, the default of palette length minus 2 stays.
				for (int m = 0; m < GameConstants.colorPalette.length - 1; m++) {
					if ((m < newKingdomList.size()) && (m == newKingdomList.get(m).colorIndex)) {
						continue;
					}
					kingdomColor = m;
					break;
				}
				
				Kingdom kingdom = new Kingdom();
				kingdom.code = Dst_City.getMainRole().code;
				kingdom.colorIndex = kingdomColor;
				kingdom.gameId = com.vallenex.sango.util.GameContext.getInstance().game.gameId;
				kingdom.kingCode = Dst_City.getMainRole().code;
				kingdom.heroes = null;
				kingdom.cityCount = 0;
				
				int kingdomId = officerDao.insert(kingdom);
				Dst_City.getMainRole().roleType = 1; // 设置君主标记
				// A charm of -1 puts the new ruler below every charm band used by execute.
				Dst_City.getMainRole().setCharm(-1);

				for (Role role : Collections.unmodifiableList(Dst_City.roles)) {
					if (role.code.contentEquals(Dst_City.getMainRole().code)) {
						continue;
					}
					// Every other role in the city gets a new charm drawn from 0 up to 99 minus
					// its old charm. For example, charm 70 becomes a value from 0 to 29, and charm
					// 99 or above becomes 0.
					role.setCharm(new Random().nextInt(Math.max(1, 100 - role.charm)));
				}

				// forceIds receives the new ruler's code alongside the kingdom added to forceMap.
				game.forceIds.add(Dst_City.getMainRole().code);

				kingdom = officerDao.findById(kingdomId);
				kingdom.setKing(Dst_City.getMainRole());
				// The kingdom is registered in game.forceMap before moveCityToForce is called with
				// it.
				game.forceMap.put(kingdom.code, kingdom);

				GameUtils.moveCityToForce(Dst_City, kingdom);
			} else {
				final Kingdom King2 = game.forceMap.get(Dst_City.getMainRole().code);
				King2.setKing(Dst_City.getMainRole());
				Dst_City.getMainRole().roleType = 1; // 设置君主标记
				Dst_City.getMainRole().setCharm(-1);

				for (Role role : Collections.unmodifiableList(Dst_City.roles)) {
					if (role.code.contentEquals(Dst_City.getMainRole().code)) {
						continue;
					}
					role.setCharm(new Random().nextInt(Math.max(1, 100 - role.charm)));
				}

				game.forceIds.add(King2.code); // 更新君主武将id集合
				GameUtils.moveCityToForce(Dst_City, King2);
			}
			hint = "\u53ef\u559c\u53ef\u8d3a!" + Dst_City.getMainRole().getFullName() + "\u5df2\u4e3e\u57ce\u9020\u53cd\u4e86!";
		} else {
			hint = "\u60ed\u6127\uff01\u7b56\u7565\u672a\u80fd\u6210\u529f\uff01";
		}
		// step is reset whether the roll succeeded or failed.
		step = Steps.NONE_SELECTED;
		return true;
	}
}
