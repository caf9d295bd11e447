/*
 * Appoints the context's role as the source city's main role at no order cost, unless the city
 * already holds a role whose roleType is 1. execute only decides the outcome into finished and
 * sets the prompt text, and canExecute then applies it and picks the hint.
 */
package com.vallenex.sango.strategy.main;

import com.vallenex.sango.base.strategy.BaseStrategy;
import com.vallenex.sango.entity.City;
import com.vallenex.sango.entity.Role;
import com.vallenex.sango.entity.type.StrategyPhase;

import java.util.Collections;

public final class AppointGovernorStrategy extends BaseStrategy {

	public AppointGovernorStrategy() {
		phases.addLast(StrategyPhase.SHOW_ROLES_LIST_SELF);
		phases.addLast(StrategyPhase.CONFIRM);
		phases.addLast(StrategyPhase.DONE);

		this.orderCost = 0;
	}

	@Override
	public void execute() {
		City city = this.context.source;
		this.title = "\u5927\u4eba\uff0c\u8981\u4efb\u547d\u6211\u4e3a\u592a\u5b88\u4e48\uff1f";
		this.description = "\u672c\u547d\u4ee4\u4e0d\u4f1a\u6d88\u8017\u547d\u4ee4\u4e66\u3002";
		finished = true;
		// finished starts true and is cleared at the first role with roleType 1, so a city with no
		// roles counts as one where the appointment can go ahead.
		for (Role role : Collections.unmodifiableList(city.roles)) {
			if (role.roleType == 1) {
				finished = false;
				return;
			}
		}
	}

	@Override
	public boolean canExecute() {
		if (finished) {
			context.source.setMainRole(context.role);
			this.hint = "\u592a\u5b88\u4efb\u547d\u6210\u529f\uff01";
		} else {
			this.hint = "\u541b\u4e3b\u6240\u5728\u57ce\u6c60\u65e0\u6cd5\u4efb\u547d\u592a\u5b88\uff01";
		}
		return true;
	}
}
