/*
 * Prices and applies a land improvement order for one chosen officer in a city. execute() draws a
 * gold cost from one of three tables by the officer's total politics and computes the farming gain
 * into repeats. canExecute() later uses those values: it spends the cost, raises farming by the
 * gain plus a possible officer bonus, and raises loyalty.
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
 * 城内：改良土地
 */
public final class LandImprovementStrategy extends BaseStrategy {

    private int[] costsHighQuality = {18, 20, 22, 24, 26};
    private int[] costsMidQuality = {14, 16, 18, 20, 22};
    private int[] costsLowQuality = {10, 12, 14, 16, 18};
    /**
     * Indexed by nextInt(8), so exactly eight prompts are needed.
     */
    private String[] prompts = { //8
            "施肥于作物使之长势更佳可否？",
            "将更易用的农具授予农民可否？",
            "建造水坝蓄水以灌溉可否？",
            "改良品种以培育丰产种稻如何？",
            "填埋沼泽以开发农田可否？",
            "架设水渠引河以灌溉可否？",
            "重新种植田内受损之作物可否？",
            "砍伐森林以扩大农田可否？"};

    public LandImprovementStrategy() {
        super();
        phases.addLast(StrategyPhase.SHOW_ROLES_LIST_SELF);
        phases.addLast(StrategyPhase.CONFIRM);
        phases.addLast(StrategyPhase.DONE);
    }


    @Override
    public final void execute() {
        Role self = context.role;
        if (self == null) {
            title = "你选择的数据有误，请取消重新选择！";
        } else {
            int bonus = self.getPoliticsBonus();
            int value = self.getPoliticsTotal();
            // Politics of 81 or more uses the high table, 51 to 80 the mid table and anything
            // lower the low table. The cost is one of five entries chosen at random.
            if (value >= 81) {
                turnsElapsed = costsHighQuality[new Random().nextInt(5)];
            } else if (value >= 51 && value < 81) {
                turnsElapsed = costsMidQuality[new Random().nextInt(5)];
            } else if (value < 51) {
                turnsElapsed = costsLowQuality[new Random().nextInt(5)];
            }
            // Integer division happens before the random 10 to 17 tenths factor: politics 60 and
            // cost 16 give 16*60/100 = 9, then 9*15/10 = 13 points.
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
            hint = "土地值增加了[#DA7900]" + repeats + "[]点。";
        }
    }

    @Override
    public final boolean canExecute() {
        City city = context.source;
        if (city == null) {
            finished = false;
            hint = "你选择的数据有误，请取消重新选择！";
        } else {
            // Nothing on the city changes unless it holds at least the full cost in gold.
            if ((city.gold - turnsElapsed) >= 0) {
                city.setGold(city.gold - turnsElapsed);
                int max = repeats;
                // Only the first officer that GameUtils.isAssignable accepts for the code "41"
                // counts, so the bonus is a single +10.
                for (Role role : Collections.unmodifiableList(city.roles)) {
                    if (GameUtils.isAssignable(role,"41")) {
                        max += 10;
                        break;
                    }
                }
                city.setFarming(city.farming + max);
                city.setLoyalty(city.loyalty + 1);
                // A gain above 31 adds a second loyalty point, and the total is then capped at
                // 100.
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
        return true;
    }
}
