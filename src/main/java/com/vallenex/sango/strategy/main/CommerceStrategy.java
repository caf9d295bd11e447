/*
 * Prices and applies a commerce development order for one chosen officer in a city. execute()
 * rolls a gold cost into turnsElapsed from one of three tables, picked by the officer's total
 * politics, and works out the commerce gain into repeats. canExecute() must run after it, since it
 * spends turnsElapsed gold and applies repeats, a possible bonus and loyalty gains to the source
 * city.
 */
package com.vallenex.sango.strategy.main;

import com.vallenex.sango.base.strategy.BaseStrategy;
import com.vallenex.sango.entity.City;
import com.vallenex.sango.entity.Role;
import com.vallenex.sango.entity.type.StrategyPhase;
import com.vallenex.sango.util.GameUtils;

import java.util.Collections;
import java.util.Random;

/**
 * 城内：商业开发
 */
public final class CommerceStrategy extends BaseStrategy {

    private int[] costsHighQuality = {18, 20, 22, 24, 26};
    private int[] costsMidQuality = {14, 16, 18, 20, 22};
    private int[] costsLowQuality = {10, 12, 14, 16, 18};
    /**
     * execute() indexes this with nextInt(8), so it must keep exactly eight entries.
     */
    private String[] prompts = { //8
            "召集工匠共同作业提升生产力如何？",
            "为开采更多矿石挖掘新矿山如何？",
            "挖掘矿山开采矿石如何？",
            "改良工匠使用之工具如何？",
            "邀请新工匠加入研习新技术如何？",
            "于城之中央建造市集如何？",
            "使用运货车输送商品怎样？",
            "将废弃之土地改建为工场如何？"};

    public CommerceStrategy() {
        super();
        phases.addLast(StrategyPhase.SHOW_ROLES_LIST_SELF);
        phases.addLast(StrategyPhase.CONFIRM);
        phases.addLast(StrategyPhase.DONE);
    }


    @Override
    public final void execute() {
        Role self = context.role;
        if (self == null) {
            title = "你选择的数据有误，请取消后重新选择！";
        } else {
            int bonus = self.getPoliticsBonus();
            int value = self.getPoliticsTotal();
            // Tiers are 81 and above for the high table, 51 to 80 for the mid table, and 50 and
            // below for the low table, each picked from at random.
            if (value >= 81) {
                turnsElapsed = costsHighQuality[new Random().nextInt(5)];
            } else if (value >= 51 && value < 81) {
                turnsElapsed = costsMidQuality[new Random().nextInt(5)];
            } else if (value < 51) {
                turnsElapsed = costsLowQuality[new Random().nextInt(5)];
            }
            // Integer math, with /100 applied before a random factor of 10 to 17 tenths: politics
            // 90 and cost 22 give 22*90/100 = 19, then 19*12/10 = 22 points.
            repeats = turnsElapsed * value / 100 * (new Random().nextInt(8) + 10) / 10;
            description = describeCost();
            StringBuffer sb = new StringBuffer();
            sb.append(prompts[new Random().nextInt(8)]);
            sb.append("需[#DA7900]");
            sb.append(turnsElapsed);
            sb.append("[]两金。\n(属性[GOLD]政[][#DA7900]");
            sb.append(self.basePolitics);
            sb.append("[]");
            if (bonus > 0) {
                sb.append("+[RED]");
                sb.append(bonus);
                sb.append("[]");
            }
            sb.append(")");
            title = sb.toString();
            hint = "商业值增加了[#DA7900]" + repeats + "[]点。";
        }
    }

    @Override
    public final boolean canExecute() {
        City city = context.source;
        if (city == null) {
            finished = false;
            hint = "你选择的数据有误，请取消后重新选择！";
        } else {
            // Gold is spent and commerce raised only when the full cost can be paid; otherwise the
            // city is left unchanged and finished is false.
            if ((city.gold - turnsElapsed) >= 0) {
                city.setGold(city.gold - turnsElapsed);
                int max = repeats;
                // At most one +10 bonus applies, because the loop stops at the first officer that
                // GameUtils.isAssignable accepts for the code "40".
                for (Role role : Collections.unmodifiableList(city.roles)) {
                    if (GameUtils.isAssignable(role,"40")) {
                        max += 10;
                        break;
                    }
                }
                city.setCommerce(city.commerce + max);
                city.setLoyalty(city.loyalty + 1);
                // Loyalty rises by 1, or by 2 when the total gain exceeds 31, and is then capped
                // at 100.
                if (max > 31) {
                    city.setLoyalty(city.loyalty + 1);
                }
                if (city.loyalty > 100) {
                    city.setLoyalty(100);
                }
                finished = true;
            } else {
                finished = false;
                hint = "城内金不足！";
            }
            description = "";
        }
        // Returns true on every path; success or failure is reported through finished and hint.
        return true;
    }
}
