/*
 * Buys or sells grain for a city in exchange for gold. The value of repeats picks the direction, 1
 * for buying and 2 for selling. In the confirm phase execute() adds a BUY_FOOD or SELL_FOOD phase
 * at the front of the queue. canExecute() then applies the amount taken from context.strength for
 * buying or context.turn for selling. The city's spy and forge values act as the price divisors.
 */
package com.vallenex.sango.strategy.main;

import com.vallenex.sango.base.strategy.BaseStrategy;
import com.vallenex.sango.entity.City;
import com.vallenex.sango.entity.type.StrategyPhase;

/**
 * 城内：粮食贸易（买米、卖米）
 */
public final class GrainTradeStrategy extends BaseStrategy {

    public GrainTradeStrategy() {
        super();
        phases.addLast(StrategyPhase.SHOW_ROLES_LIST_SELF);
        phases.addLast(StrategyPhase.CONFIRM);
        phases.addLast(StrategyPhase.DONE);
    }


    @Override
    public final void execute() {
        if (phase == StrategyPhase.CONFIRM) {
            if (repeats == 1) { //买谷
                title = "要执行买粮么？";
                // addFirst makes the amount-entry phase run next, ahead of the remaining queued
                // phases.
                phases.addFirst(StrategyPhase.BUY_FOOD);
            } else { //卖谷
                phases.addFirst(StrategyPhase.SELL_FOOD);
                title = "要执行卖粮么？";
            }
            description = describeCost();
        }
    }

    @Override
    public final boolean canExecute() {
        City city = context.source;
        int buyAmount = context.strength;
        int sellAmount = context.turn;
        if (repeats == 1) { //买谷
            if (buyAmount >= 0) {
                // A zero divisor is replaced with 50 and saved back on the city, which prevents
                // division by zero: buying 500 grain at 50 costs 500*100/50 = 1000 gold.
                if (city.spy == 0) {
                    city.spy = 50;
                }
                int cost = buyAmount * 100 / city.spy;
                if ((city.gold - cost) >= 0) {
                    city.setGold(city.gold - cost);
                } else {
                    // When the gold does not cover the cost it drops to 0, yet the full amount of
                    // grain is still added.
                    city.setGold(0);
                }
                city.setGrain(city.grain + buyAmount);
                finished = true;
                hint = "花费[#DA7900]" + cost + "[]金，购得[#DA7900]" + buyAmount + "[]担米。";
            } else {
                finished = false;
                hint = "购买米失败！";
            }
        } else if (repeats == 2) { //否则卖谷
            if (sellAmount >= 0) {
                // The same zero-to-50 rule applies to forge. Here sellAmount is the gold received
                // and cost is the grain given up: 300 gold at 50 takes 600 grain.
                if (city.forge == 0) {
                    city.forge = 50;
                }
                int cost = sellAmount * 100 / city.forge;
                if ((city.grain - cost) >= 0) {
                    city.setGrain(city.grain - cost);
                } else {
                    city.setGrain(0);
                }
                city.setGold(city.gold + sellAmount);
                finished = true;
                hint = "贩卖[#DA7900]" + cost + "[]担米，获得[#DA7900]" + sellAmount + "[]金。";
            } else {
                finished = false;
                hint = "卖米失败！";
            }
        }
        // A repeats value other than 1 or 2 changes nothing and leaves finished and hint as they
        // were.
        return true;
    }
}
