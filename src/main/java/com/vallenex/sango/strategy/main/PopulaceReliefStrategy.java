/*
 * Spends city gold and grain to raise the city's loyalty, scaled by the virtue of the role
 * returned by selectMainRole. execute builds the confirmation title in the CONFIRM phase.
 * canExecute checks both funds, deducts them, raises loyalty to at most 100, and stores the actual
 * gain in repeats for the hint.
 */
package com.vallenex.sango.strategy.main;

import com.vallenex.sango.base.strategy.BaseStrategy;
import com.vallenex.sango.entity.City;
import com.vallenex.sango.entity.Game;
import com.vallenex.sango.entity.type.StrategyPhase;
import com.vallenex.sango.util.GameContext;

import java.util.Random;

public final class PopulaceReliefStrategy extends BaseStrategy {

    public PopulaceReliefStrategy() {
        super();
        // add phases
        phases.addLast(StrategyPhase.SHOW_ROLES_LIST_SELF);
        phases.addLast(StrategyPhase.CONFIRM);
        phases.addLast(StrategyPhase.GOLD);
        phases.addLast(StrategyPhase.FOOD);
        phases.addLast(StrategyPhase.DONE);
    }

    @Override
    public final void execute() {
        if (this.phase == StrategyPhase.CONFIRM) {
            City city = context.source;
            int deFate = city.selectMainRole().getVirtueBonus();
            StringBuffer title = new StringBuffer();
            title.append("确定要执行赏赐命令么？\n（属性太守[GOLD]德[][#DA7900]").append(city.selectMainRole().virtue).append("[]");
            if (deFate > 0) {
                title.append("+[RED]").append(deFate).append("[]");
            }
            title.append(")");
            this.title = title.toString();
            this.description = describeCost();
        }
    }

    @Override
    public final boolean canExecute() {
        Game game = GameContext.getInstance().game;
        City city = context.source;
        int goldTribute = context.turn;
        int foodTribute = context.strength;

        int totalTribute = (foodTribute + goldTribute);
        int mainRoleITG = city.selectMainRole().getVirtueTotal();
        // Example: 300 gold plus 200 grain with a virtue total of 60 gives 500*60/2000 = 15. A
        // random factor of 10 to 16 tenths then scales it, so a factor of 13 makes 195/10 = 19.
        int addDegree = totalTribute * mainRoleITG / 2000;
        addDegree = addDegree * (new Random().nextInt(7) + 10) / 10;
        // The gain is computed before the fund checks, but a shortfall in either resource changes
        // nothing.
        if (city.gold - goldTribute < 0) {
            this.hint = "太丢脸了,城内金不足！";
            this.finished = false;
            return true;
        }
        if (city.grain - foodTribute < 0) {
            this.hint = "太丢脸了,城内米不足!";
            this.finished = false;
            return true;
        }
        city.setGold(city.gold - goldTribute);
        city.setGrain(city.grain - foodTribute);

        // Loyalty is capped at 100, and repeats holds the real gain. Example: loyalty 90 plus 19
        // records 10.
        if (city.loyalty + addDegree > 100) {
            this.repeats = 100 - city.loyalty;
            city.setLoyalty(100);
        } else {
            this.repeats = addDegree;
            city.setLoyalty(city.loyalty + addDegree);
        }
        this.hint = "民众非常高兴,统治度上升[#DA7900]" + this.repeats + "[]点!";
        return true;
    }
}
