/*
 * Spends city gold to raise population and loyalty, scaled by the chosen role's total politics.
 * execute rolls the gold cost into turnsElapsed and the population gain into repeats, then builds
 * the prompt from them. canExecute later charges that cost and applies that gain, so both methods
 * must run on the same instance in that order.
 */
package com.vallenex.sango.strategy.main;

import com.vallenex.sango.base.strategy.BaseStrategy;
import com.vallenex.sango.entity.City;
import com.vallenex.sango.entity.Role;
import com.vallenex.sango.entity.type.StrategyPhase;

import java.util.Random;

public final class CityDevelopStrategy extends BaseStrategy {

	/**
	 * The three cost tables are indexed by a roll of 0 to 4, one table per politics tier, so
	 * higher politics costs more gold.
	 */
	private int[] development1CostTable = new int[] { 18, 20, 22, 24, 26 };
	private int[] development2CostTable = new int[] { 14, 16, 18, 20, 22 };
	private int[] development3CostTable = new int[] { 10, 12, 14, 16, 18 };
	private String[] questionTable = new String[] { "\u524a\u5e73\u5404\u5730\u4e4b\u5c71\u5cad\u5efa\u9020\u623f\u5c4b\u5982\u4f55\uff1f",
			"\u4e3a\u5c45\u4f4f\u66f4\u591a\u767e\u59d3\u6269\u5efa\u57ce\u9547\u5982\u4f55\uff1f", "\u4e8e\u57ce\u4e2d\u7a7a\u5730\u5efa\u9020\u623f\u5c4b\u5982\u4f55\uff1f", "\u4e3a\u57ce\u91cc\u767e\u59d3\u5efa\u9020\u96c6\u4f1a\u573a\u5982\u4f55\uff1f",
			"\u4e3a\u7ef4\u62a4\u57ce\u9547\u6cbb\u5b89\u914d\u7f6e\u5b98\u5458\u5982\u4f55\uff1f", "\u4e3a\u4f7f\u57ce\u9547\u66f4\u9002\u4e8e\u5c45\u4f4f\u5efa\u9020\u5e7f\u573a\u5982\u4f55\uff1f",
			"\u5c06\u57ce\u9547\u5efa\u5f97\u66f4\u4e3a\u6c14\u6d3e\u66f4\u9002\u4e8e\u5c45\u4f4f\u5982\u4f55\uff1f", "\u4fee\u6574\u57ce\u4e2d\u9053\u8def\u4ee5\u4fbf\u5229\u4ea4\u901a\u5982\u4f55\uff1f" };

	public CityDevelopStrategy() {
		phases.addLast(StrategyPhase.SHOW_ROLES_LIST_SELF);
		phases.addLast(StrategyPhase.CONFIRM);
		phases.addLast(StrategyPhase.DONE);
	}

	@Override
	public void execute() {
		final Role Me = context.role;
		final int num1 = Me.getPoliticsBonus();
		final int num2 = Me.getPoliticsTotal();

		if (Me == null) {
			this.title = "\u4f60\u9009\u62e9\u7684\u6570\u636e\u6709\u8bef\uff0c\u8bf7\u53d6\u6d88\u540e\u91cd\u65b0\u9009\u62e9\uff01";
			return;
		}

		// Total politics of 81 or more uses the first table, 51 to 80 the second and below 51 the
		// third. For example, a total of 60 draws one of 14, 16, 18, 20 or 22.
		if (num2 >= 81) {
			turnsElapsed = development1CostTable[new Random().nextInt(5)];
		} else if (num2 >= 51 && num2 < 81) {
			turnsElapsed = development2CostTable[new Random().nextInt(5)];
		} else {
			if (num2 < 51) {
				turnsElapsed = development3CostTable[new Random().nextInt(5)];
			}
		}

		// Each step uses integer division. With politics 60, a cost of 16 and a factor roll of 4
		// (giving 14): 60*16/100 = 9, then 9*14/10 = 12, then 12/2 = 6, then 6*100 = 600 people.
		int extraIncreasePopulation = num2 * turnsElapsed / 100 * (new Random().nextInt(8) + 10) / 10 / 2 * 100;
		// Low politics or a small cost can round the gain down to 0, so it is raised to a floor of
		// 100.
		if (extraIncreasePopulation < 100) {
			extraIncreasePopulation = 100;
		}
		// repeats carries the population gain through to canExecute.
		repeats = extraIncreasePopulation;

		description = describeCost();

		StringBuffer buf = new StringBuffer();
		buf.append(questionTable[new Random().nextInt(8)]);
		buf.append("\u9700[#DA7900]");
		buf.append(turnsElapsed);
		buf.append("[]\u4e24\u91d1\u3002\n(\u5c5e\u6027[GOLD]\u653f[][#DA7900]");
		buf.append(Me.basePolitics);
		buf.append("[]");
		if (num1 > 0) {
			buf.append("+[RED]");
			buf.append(num1);
			buf.append("[]");
		}
		buf.append(")");
		this.title = buf.toString();
		hint = "\u4eba\u53e3\u589e\u52a0\u4e86[#DA7900]" + repeats + "[]\u4eba\u3002";
	}

	@Override
	public boolean canExecute() {
		City City = this.context.source;
		if (City == null) {
			finished = false;
			this.hint = "\u4f60\u9009\u62e9\u7684\u6570\u636e\u6709\u8bef\uff0c\u8bf7\u53d6\u6d88\u540e\u91cd\u65b0\u9009\u62e9\uff01";
			return true;
		}

		// The cost in turnsElapsed must not push gold below zero. When gold falls short, nothing
		// is changed and finished is false.
		if (City.gold - turnsElapsed >= 0) {
			City.setGold(City.gold - turnsElapsed);
			City.setPopulation(City.population + repeats);
			City.setLoyalty(City.loyalty + 1);
			// A gain above 3100 earns a second loyalty point.
			if (repeats > 3100) {
				City.setLoyalty(City.loyalty + 1);
			}
			// Loyalty is capped at 100 after both increments.
			if (City.loyalty > 100) {
				City.setLoyalty(100);
			}
			finished = true;
		} else {
			finished = false;
			this.hint = "\u57ce\u5185\u91d1\u4e0d\u8db3\uff01";
		}

		// The cost text shown by execute is cleared once the command has been resolved.
		description = "";
		return true;
	}
}
