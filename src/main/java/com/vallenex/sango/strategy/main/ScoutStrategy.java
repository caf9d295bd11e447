/*
 * Lets a chosen role scout enemy cities, repeating the city selection, role list and detail phases
 * for as long as the player continues. execute sets its text according to the current phase, and
 * canExecute only reports completion.
 */
package com.vallenex.sango.strategy.main;

import com.vallenex.sango.base.strategy.BaseStrategy;
import com.vallenex.sango.entity.type.StrategyPhase;

public final class ScoutStrategy extends BaseStrategy {

	public ScoutStrategy() {
		phases.addLast(StrategyPhase.SHOW_ROLES_LIST_SELF);
		phases.addLast(StrategyPhase.CONFIRM);
		phases.addLast(StrategyPhase.CITY_SELECTION_ENEMY);
		phases.addLast(StrategyPhase.SHOW_ROLES_LIST_ENEMY);
		phases.addLast(StrategyPhase.CITY_DETAILS_ENEMY);
		phases.addLast(StrategyPhase.DONE);
	}

	@Override
	public void execute() {
		// Only the confirm phase shows the cost. The other phases keep whatever text was last set.
		if (this.phase == StrategyPhase.CONFIRM) {
			this.title = "\u786e\u8ba4\u8981\u4f7f\u7528\u4fa6\u5bdf\u4e48\uff1f";
			this.description = this.describeCost();
		} else if (this.phase == StrategyPhase.CITY_DETAILS_ENEMY) {
			this.title = "\u8fd8\u9700\u8981\u4fa6\u5bdf\u5176\u4ed6\u57ce\u6c60\u4e48\uff1f";
			this.description = "";
			// Each addFirst goes in front of the one before it, so the queue resumes in the order
			// city selection, role list, details. Reaching details again therefore queues another
			// round.
			this.phases.addFirst(StrategyPhase.CITY_DETAILS_ENEMY);
			this.phases.addFirst(StrategyPhase.SHOW_ROLES_LIST_ENEMY);
			this.phases.addFirst(StrategyPhase.CITY_SELECTION_ENEMY);
		}
	}

	@Override
	public boolean canExecute() {
		this.hint = "\u53ef\u559c\u53ef\u8d3a\uff0c\u5df2\u7ecf\u5b8c\u6210\u4fa6\u5bdf\uff01";
		this.description = "";
		return true;
	}
}
