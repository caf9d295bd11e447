/*
 * Queues the phases for drafting soldiers. execute sets the prompt and cost only at CONFIRM, and
 * canExecute only sets the success hint and clears the description, always returning true.
 */
package com.vallenex.sango.strategy.main;

import com.vallenex.sango.base.strategy.BaseStrategy;
import com.vallenex.sango.entity.type.StrategyPhase;

public final class DraughtSoldiersStrategy extends BaseStrategy {

	public DraughtSoldiersStrategy() {
		this.phases.addLast(StrategyPhase.SHOW_ROLES_LIST_SELF);
		this.phases.addLast(StrategyPhase.CONFIRM);
		this.phases.addLast(StrategyPhase.DRAUGHT_SOLDIERS);
		this.phases.addLast(StrategyPhase.DRAUGHT_SOLDIERS_RESIGN);
		this.phases.addLast(StrategyPhase.DONE);
	}

	@Override
	public final void execute() {
		if (this.phase == StrategyPhase.CONFIRM) {
			this.title = "遵命，现在就去么？";
			this.description = describeCost();
		}
	}

	@Override
	public final boolean canExecute() {
		this.hint = "可喜可贺，征兵顺利完成！";
		this.description = "";

		return true;
	}
}
