/*
 * Moves the chosen amounts of gold, grain and treasure from the source city to a destination city
 * picked in the city-selection phase. execute only sets a fixed confirmation title in the CONFIRM
 * phase. canExecute reads the amounts from context.turn, strength and morale and transfers each
 * resource independently.
 */
package com.vallenex.sango.strategy.main;

import com.vallenex.sango.base.strategy.BaseStrategy;
import com.vallenex.sango.entity.City;
import com.vallenex.sango.entity.type.StrategyPhase;

/**
 * Moves gold, grain and treasure from context.source to context.destination.
 */
public final class TransportStrategy extends BaseStrategy {

    public TransportStrategy() {
        super();
        // add phases
        phases.addLast(StrategyPhase.SHOW_ROLES_LIST_SELF);
        phases.addLast(StrategyPhase.CONFIRM);
        phases.addLast(StrategyPhase.CITY_SELECTION_SELF_ANOTHER);
        phases.addLast(StrategyPhase.GOLD);
        phases.addLast(StrategyPhase.FOOD);
        phases.addLast(StrategyPhase.TREASURE);
        phases.addLast(StrategyPhase.DONE);

    }

    @Override
    public final void execute() {
        if (this.phase == StrategyPhase.CONFIRM) {
            this.title = "遵命，\n现在就执行么？";
            this.description = describeCost();
        }
    }

    @Override
    public final boolean canExecute() {
        City city1 = context.source;
        City city2 = context.destination;
        int deltaGold = context.turn;
        int deltaFood = context.strength;
        int deltaTreasure = context.morale;
        // Each resource moves only if the source keeps a non-negative balance. Otherwise that
        // resource is skipped while the others still move, and the destination balance is never
        // checked.
        if (city1.gold - deltaGold >= 0) {
            city1.setGold(city1.gold - deltaGold);
            city2.setGold(city2.gold + deltaGold);
        }
        if (city1.grain - deltaFood >= 0) {
            city1.setGrain(city1.grain - deltaFood);
            city2.setGrain(city2.grain + deltaFood);
        }
        if (city1.treasure - deltaTreasure >= 0) {
            city1.setTreasure(city1.treasure - deltaTreasure);
            city2.setTreasure(city2.treasure + deltaTreasure);
        }
        // The hint is the same whatever was actually moved, and the method always returns true.
        this.hint = "运输成功完成！";
        return true;
    }
}
