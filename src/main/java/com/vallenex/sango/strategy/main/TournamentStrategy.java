/*
 * Sends every selected role to a tournament at no turn cost. Its canExecute replaces the game's
 * name-keyed role map with the result of distributing the selected roles, and it returns false
 * instead of true.
 */
package com.vallenex.sango.strategy.main;

import com.vallenex.sango.base.strategy.BaseStrategy;
import com.vallenex.sango.entity.type.StrategyPhase;
import com.vallenex.sango.util.GameContext;
import com.vallenex.sango.util.GameUtils;

public final class TournamentStrategy extends BaseStrategy {

	public TournamentStrategy() {
		this.turnsElapsed = 0;
		this.phases.addLast(StrategyPhase.SHOW_ROLES_LIST_SELF_ALL);
		this.phases.addLast(StrategyPhase.CONFIRM);
		this.phases.addLast(StrategyPhase.DONE);
	}

	@Override
	public void execute() {
		this.title = "\u786e\u8ba4\u8ba9\u8fd9\u4e9b\u6b66\u5c06\u53c2\u52a0\u6bd4\u6b66\u5927\u4f1a\u4e48\uff1f";
		this.description = this.describeCost();
	}

	@Override
	public boolean canExecute() {
		// The whole roleMapByName is replaced, not merged, by the map built from the selected
		// roles.
		GameContext.getInstance().game.roleMapByName = GameUtils.distributeForces(this.context.roles);
		return false;
	}
}
