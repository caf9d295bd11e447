/*
 * Sells a city's treasures for gold. In the CONFIRM phase, execute either refuses or puts a
 * SELL_TREASURE phase at the front of the queue. canExecute then turns the count read from
 * context.morale into 100 gold per treasure.
 */
package com.vallenex.sango.strategy.main;

import com.vallenex.sango.base.strategy.BaseStrategy;
import com.vallenex.sango.entity.City;
import com.vallenex.sango.entity.type.StrategyPhase;

/**
 * 卖宝
 */
public final class SellTreasureStrategy extends BaseStrategy {

    public SellTreasureStrategy() {
        this.phases.addLast(StrategyPhase.SHOW_ROLES_LIST_SELF);
        this.phases.addLast(StrategyPhase.CONFIRM);
        this.phases.addLast(StrategyPhase.DONE);
    }

    @Override
    public final void execute() {
        if (this.phase == StrategyPhase.CONFIRM) {
            // A repeats value of 1 gets the cannot-buy message and leaves finished false, so
            // canExecute reports failure.
            if (this.repeats == 1) {
                this.title = "宝物无法买进，只能通过情报得到。";
                this.finished = false;
            } else {
                this.phases.addFirst(StrategyPhase.SELL_TREASURE);
                this.title = "要执行贩卖宝物的操作么？";
                this.finished = true;
            }

            this.description = this.describeCost();
        }

    }

    @Override
    public final boolean canExecute() {
        if (this.finished) {
            City city = this.context.source;
            int count = this.context.morale;
            // A null city or a negative count changes nothing and leaves the hint unset.
            if (city != null && count >= 0) {
                // Asking for more than the city holds sells everything: with 3 held and 5
                // requested, it sells 3 for 300 gold and leaves 0.
                if (city.treasure - count >= 0) {
                    city.setTreasure(city.treasure - count);
                } else {
                    count = city.treasure;
                    city.setTreasure(0);
                }

                int income = count * 100;
                city.setGold(city.gold + income);
                this.finished = true;
                this.hint = "贩卖[#DA7900]" + count + "[]件宝物，共获得[#DA7900]" + income + "[]金！";
            }
        } else {
            this.finished = false;
            this.hint = "宝物交易失败！宝物只能卖出！";
        }

        return true;
    }
}
