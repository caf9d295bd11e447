/*
 * Rewards an officer with city gold and treasure to raise their charm, scaled by the virtue of the
 * king of the city's current force. execute builds the confirmation title from that king in the
 * CONFIRM phase. canExecute refuses roleType 1 officers and computes separate gold and treasure
 * bonuses. It spends both amounts only when the city can afford both together. Charm is capped at
 * 100, and the actual gain is stored in repeats for the hint.
 */
package com.vallenex.sango.strategy.main;

import com.vallenex.sango.base.strategy.BaseStrategy;
import com.vallenex.sango.entity.City;
import com.vallenex.sango.entity.Game;
import com.vallenex.sango.entity.Role;
import com.vallenex.sango.entity.type.StrategyPhase;
import com.vallenex.sango.util.GameContext;

import java.util.Random;

public final class RewardLoyaltyStrategy extends BaseStrategy {

    public RewardLoyaltyStrategy() {
        super();
        // add phases
        phases.addLast(StrategyPhase.SHOW_ROLES_LIST_SELF);
        phases.addLast(StrategyPhase.CONFIRM);
        phases.addLast(StrategyPhase.GOLD);
        phases.addLast(StrategyPhase.TREASURE);
        phases.addLast(StrategyPhase.DONE);
    }

    @Override
    public final void execute() {
        if (this.phase == StrategyPhase.CONFIRM) {
            Game game = GameContext.getInstance().game;
            City city = context.source;
            City city2 = city;
            String force2 = city2.getCurrentForceCode();
            Role king = game.forceMap.get(force2).king;
            int deFate = king.getVirtueBonus();
            StringBuffer title = new StringBuffer();
            title.append("确定要执行赏赐命令么？\n（属性君主[GOLD]德[][#DA7900]").append(king.virtue).append("[]");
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
        Role mainRole = context.role;
        City city = context.source;
        int cost_gold = context.turn;
        int cost_baowu = context.morale;
        // 合法性判断
        if (mainRole != null) {
            if (mainRole.roleType == 1) {
                this.hint = "自己赏赐自己？你太有才了。";
                this.finished = false;
                return true;
            }
            // 获取势力君主；
            Game game = GameContext.getInstance().game;
            City city2 = city;
            String force2 = city2.getCurrentForceCode();
            Role king = game.forceMap.get(force2).king;
            int kingTotalDe = king.getVirtueTotal();
            int gold_delta = kingTotalDe / 10;

            // Example: a king virtue total of 70 gives gold_delta 7, and 200 gold adds 10. A
            // random factor of 7 to 10 tenths then applies, so 17*8/10 = 13. Spending no gold
            // gives no bonus.
            int add_charm_by_gold = (cost_gold / 20 + gold_delta) * (new Random().nextInt(4) + 7) / 10;
            add_charm_by_gold = cost_gold <= 0 ? 0 : add_charm_by_gold;
            gold_delta += 3;
            // The treasure bonus depends only on the king's virtue, not on the amount. Example:
            // (7+3)*12/10 = 12, or 0 when no treasure is spent.
            int add_charm_by_baowu = gold_delta * (new Random().nextInt(7) + 10) / 10;
            add_charm_by_baowu = cost_baowu <= 0 ? 0 : add_charm_by_baowu;
            // 成功了。
            if (city.gold - cost_gold >= 0 && city.treasure - cost_baowu >= 0) {
                city.setGold(city.gold - cost_gold);
                city.setTreasure(city.treasure - cost_baowu);
                // Example: charm 90 with a gain of 25 is capped at 100, and repeats records 10.
                if (mainRole.charm + add_charm_by_gold + add_charm_by_baowu > 100) {
                    this.repeats = 100 - mainRole.charm;
                    mainRole.setCharm(100);
                } else {
                    this.repeats = add_charm_by_gold + add_charm_by_baowu;
                    mainRole.setCharm(mainRole.charm + this.repeats);
                }
                this.finished = true;
                this.hint = mainRole.getFullName() + "忠诚度,增加了" + this.repeats + "点!";
            } else {
                this.finished = false;
                this.hint = "城内金或者宝不足！";
            }
        }
        return true;
    }
}
