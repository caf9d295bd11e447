/*
 * Runs disaster prevention for a city. The player picks one of the city's own officers. execute
 * prices the action and sizes the security gain from that officer's total wisdom, and canExecute
 * charges the gold and applies the gain. turnsElapsed carries the gold cost and repeats carries
 * the gain between the two calls, so execute must run first.
 */
package com.vallenex.sango.strategy.main;

import com.vallenex.sango.base.strategy.BaseStrategy;
import com.vallenex.sango.entity.City;
import com.vallenex.sango.entity.Role;
import com.vallenex.sango.entity.type.StrategyPhase;

import java.util.Random;

/**
 * 防灾
 */
public final class DisasterPreventionStrategy extends BaseStrategy {

    // 根据将领智力提供3档费用
    // 超级耗费
    private int[] highCosts = new int[]{16, 17, 18, 19};
    // 比较耗费
    private int[] mediumCosts = new int[]{13, 14, 15, 16};
    // 一般耗费
    private int[] lowCosts = new int[]{10, 11, 12, 13};

    // 防灾值按城内将领智力 * 系数计算。
    public DisasterPreventionStrategy() {
        this.phases.addLast(StrategyPhase.SHOW_ROLES_LIST_SELF);
        this.phases.addLast(StrategyPhase.CONFIRM);
        this.phases.addLast(StrategyPhase.DONE);
    }

    @Override
    public final void execute() {
        Role r = this.context.role;
        if (r != null) {
            int wiseBonus = r.getWiseBonus();
            int wiseTotal = r.getWiseTotal();
            // Total wisdom of 81 and up draws from highCosts, 51–80 from mediumCosts and below 51
            // from lowCosts, taking one of four values at random. The three tests cover every int,
            // so turnsElapsed is always set.
            if (wiseTotal >= 81) {
                this.turnsElapsed = this.highCosts[new Random().nextInt(4)];
            } else if (wiseTotal >= 51 && wiseTotal < 81) {
                this.turnsElapsed = this.mediumCosts[new Random().nextInt(4)];
            } else if (wiseTotal < 51) {
                this.turnsElapsed = this.lowCosts[new Random().nextInt(4)];
            }

            // Integer math truncates left to right. Wisdom 85 with cost 18 gives 18*85/100 = 15,
            // and a random factor of 6–10, such as 8, then gives 15*8/10 = 12.
            this.repeats = this.turnsElapsed * wiseTotal / 100 * (new Random().nextInt(5) + 6) / 10;

            StringBuffer buffer = new StringBuffer();
            buffer.append("为预防灾害需[#DA7900]").append(this.turnsElapsed).append("[]两金。\n(属性[GOLD]知[][#DA7900]").append(r.basePolitics).append("[]");
            if (wiseBonus > 0) {
                buffer.append("+[RED]").append(wiseBonus).append("[]");
            }

            buffer.append(")");
            this.title = buffer.toString();
            this.description = this.describeCost();
        }

    }

    @Override
    public final boolean canExecute() {
        City r = this.context.source;
        if (r != null) {
            // Gold must stay above zero after paying, so a city holding exactly the cost is
            // refused.
            if (r.gold - this.turnsElapsed > 0) {
                r.setGold(r.gold - this.turnsElapsed);
                // Security is capped at 99: from 90 with a gain of 15, the hint reports 9 and
                // security becomes 99.
                if (r.security + this.repeats > 99) {
                    this.hint = "防灾值上升了[#DA7900]" + (99 - r.security) + "[]点";
                    r.setSecurity(99);
                } else {
                    this.hint = "防灾值上升了[#DA7900]" + this.repeats + "[]点";
                    r.setSecurity(r.security + this.repeats);
                }

                this.finished = true;
            } else {
                this.hint = "城内金不足！";
                this.finished = false;
            }

            // Always returns true; success or failure is carried by finished and hint.
            return true;
        } else {
            this.finished = false;
            this.hint = "你选择的数据有误，请取消重新选择！";
            return true;
        }
    }
}
