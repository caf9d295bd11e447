/*
 * Runs an alliance attempt in which an officer brings gold, grain and treasure as tribute to
 * another kingdom. The constructor queues the phases: officer, the three tribute amounts,
 * confirmation, then done. execute builds the confirmation title from the officer's wise and
 * virtue. It then rolls for success from five capped ratios that compare the two kingdoms, and
 * stores the outcome in finished. canExecute acts on that flag: on success it moves each
 * affordable tribute to the target king's fief city and creates or renews the alliance record, and
 * otherwise it only sets a failure hint.
 */
package com.vallenex.sango.strategy.main;

import com.vallenex.sango.base.strategy.BaseStrategy;
import com.vallenex.sango.dao.AllyDao;
import com.vallenex.sango.dao.ForceDao;
import com.vallenex.sango.dao.RoleDao;
import com.vallenex.sango.entity.City;
import com.vallenex.sango.entity.Kingdom;
import com.vallenex.sango.entity.Role;
import com.vallenex.sango.entity.RoleSeed;
import com.vallenex.sango.entity.type.StrategyPhase;
import com.vallenex.sango.util.GameContext;
import com.vallenex.sango.util.Logger;

import java.util.Map;
import java.util.Random;

public final class AllianceStrategy extends BaseStrategy {

    public AllianceStrategy() {
        super();
        // add phases
        phases.addLast(StrategyPhase.SHOW_ROLES_LIST_SELF);
        phases.addLast(StrategyPhase.GOLD);
        phases.addLast(StrategyPhase.FOOD);
        phases.addLast(StrategyPhase.TREASURE);
        phases.addLast(StrategyPhase.CONFIRM);
        phases.addLast(StrategyPhase.DONE);

    }

    @Override
    public final void execute() {
        final Role actor = context.role;
        if (actor == null) {
            return;
        }
        // The bonus values only decorate the title, while the totals feed the wise-and-virtue
        // ratio below.
        int actualZhili = actor.getWiseBonus();
        int actualZhilining = actor.getWiseTotal();
        int actualDe = actor.getVirtueBonus();
        int actualDening = actor.getVirtueTotal();
        StringBuffer title = new StringBuffer();
        // Bracketed tokens set the text colour, and an empty [] closes each colour span.
        title.append("遵命，现在就去么？\n").append("(属性[GOLD]知[][#DA7900]").append(actor.wise).append("[]");
        if (actualZhili > 0) {
            title.append("+[RED]").append(actualZhili).append("[]");
        }
        title.append(", [GOLD]德[][#DA7900]").append(actor.virtue).append("[]");
        if (actualDe > 0) {
            title.append("+[RED]").append(actualDe).append("[]");
        }
        title.append(")");
        // title and description are set before the target checks, so the prompt is built even when
        // a selection is missing.
        this.title = title.toString();
        this.description = describeCost();
        City city = context.source;
        Kingdom sourceKingdom = context.origin;
        Kingdom dstKingdom = context.destinationSite;
        // The tribute amounts come in through context.turn, strength and morale, read as gold,
        // grain and treasure.
        int tributeMoney = context.turn;
        int tributeFood = context.strength;
        int tributeTreasure = context.morale;
        // 开始运算判断结果
        if (actor == null || city == null || sourceKingdom == null || dstKingdom == null
                || tributeMoney < 0 || tributeFood < 0 || tributeTreasure < 0) {
            // Returning here leaves finished unchanged, so canExecute applies whatever value the
            // flag already held.
            return;
        }
        final Role dstKing = dstKingdom.king;
        // 判断 成功率
        int ratioZhiliAndDe = 0;
        // Example: actor virtue total 60 and wise total 70 against a king with virtue 80 and wise
        // 90 gives 4200*20/7200 = 11. Integer division truncates, and the result is capped at 20.
        if (dstKing.virtue * dstKing.wise > 0) {
            ratioZhiliAndDe = actualDening * actualZhilining * 20 / (dstKing.virtue * dstKing.wise);
        }
        if (ratioZhiliAndDe > 20) {
            ratioZhiliAndDe = 20;
        }
        ForceDao forceDao = GameContext.getInstance().mainGame.platform.getConfig().getForceDao();
        int force = forceDao.sumValue(GameContext.getInstance().game.gameId, sourceKingdom.code);
        int dstForce = forceDao.sumValue(GameContext.getInstance().game.gameId, dstKingdom.code);
        int ratioForce = 0;
        // Compares the summed force values of the two kingdoms, capped at 30. For example, 500
        // against 1000 gives 15, and a target sum of 0 leaves the ratio at 0.
        if (dstForce > 0) {
            ratioForce = force * 30 / dstForce;
        }
        if (ratioForce > 30) {
            ratioForce = 30;
        }
        RoleDao roleDao = GameContext.getInstance().mainGame.platform.getConfig().getRoleDao();
        Map<String, Integer> roleinfos = roleDao.countByField(GameContext.getInstance().gameId, GameContext.getInstance().game.gameId, sourceKingdom.index, "OFFICIAL");
        Map<String, Integer> roleinfos2 = roleDao.countByField(GameContext.getInstance().gameId, GameContext.getInstance().game.gameId, dstKingdom.index, "OFFICIAL");
        // The counts come from the aggregate keys that countByField returns. Four officials
        // against eight gives 4*10/8 = 5, capped at 10.
        int count_roles = roleinfos.get("count(*)");
        int count_roles2 = roleinfos2.get("count(*)");
        int ratio_rolenum = 0;
        if (count_roles2 > 0) {
            ratio_rolenum = count_roles * 10 / count_roles2;
        }
        if (ratio_rolenum > 10) ratio_rolenum = 10;
        int damage_avg = roleinfos.get("avg(damage)");
        int damage_avg2 = roleinfos2.get("avg(damage)");
        int wize_avg = roleinfos.get("avg(wise)");
        int wize_avg2 = roleinfos2.get("avg(wise)");
        int ps_avg = roleinfos.get("avg(politics)");
        int ps_avg2 = roleinfos2.get("avg(politics)");
        int ratio_opp = 0;
        // Multiplies the average damage, wise and politics of each side's officials, and caps the
        // ratio at 20.
        if (damage_avg2 * wize_avg2 * ps_avg2 > 0) {
            ratio_opp = damage_avg * wize_avg * ps_avg * 20 / (damage_avg2 * wize_avg2 * ps_avg2);
        }
        if (ratio_opp > 20) ratio_opp = 20;
        Map<String, Integer> statics = forceDao.countByCity(GameContext.getInstance().game.gameId, dstKingdom.index);
        // Treasure is weighted by 110 on both sides so that it sums with gold and grain. For
        // example, a tribute of 1000 gold, 500 grain and 2 treasure is 1720, which against a
        // target total of 8600 gives 1720*20/8600 = 4.
        int need_gold = statics.get("sum(gold)") + statics.get("sum(food)") + statics.get("sum(treasure)") * 110;
        int ratio_cost = 0;
        int my_cost = tributeMoney + tributeFood + tributeTreasure * 110;
        if (need_gold > 0) {
            ratio_cost = my_cost * 20 / need_gold;
        }
        if (ratio_cost > 20) ratio_cost = 20;
        int total_ratio = ratioZhiliAndDe + ratioForce + ratio_rolenum + ratio_opp + ratio_cost;
        // The 95 cap means a roll from 0 to 99 succeeds on at most 95 of 100 values. Example:
        // 11+15+5+10+4 = 45 succeeds when the roll is 0 to 44.
        if (total_ratio > 95) total_ratio = 95;
        int SY = new Random().nextInt(100);
        Logger.info("同盟成功率：" + total_ratio + ",随机因子:" + SY);
        if (SY < total_ratio) {
            this.finished = true;
        } else {
            this.finished = false;
        }
    }

    @Override
    public final boolean canExecute() {
        Role actor = context.role;
        Kingdom sourceKingdom = context.origin;
        Kingdom dstKingdom = context.destinationSite;
        City city = context.source;
        // The target king's fief is the city that receives the tribute.
        City dstCity = dstKingdom == null ? null : dstKingdom.king.fief;
        int tributeMoney = context.turn;
        int tributeFood = context.strength;
        int tributeTreasure = context.morale;

        // An invalid selection still returns true, carrying only the hint.
        if (actor == null || sourceKingdom == null || dstKingdom == null) {
            this.hint = "目标对象选择有误，请重新选择！";
            return true;
        }
        if (this.finished) {
            // Each resource is checked on its own, so an unaffordable one is skipped while the
            // others still move.
            if (city.gold >= tributeMoney) {
                city.setGold(city.gold - tributeMoney);
                dstCity.setGold(dstCity.gold + tributeMoney);
            }
            if (city.grain >= tributeFood) {
                city.setGrain(city.grain - tributeFood);
                dstCity.setGrain(dstCity.grain + tributeFood);
            }
            if (city.treasure >= tributeTreasure) {
                city.setTreasure(city.treasure - tributeTreasure);
                dstCity.setTreasure(dstCity.treasure + tributeTreasure);
            }

            // 将联盟插入数据库中。
            AllyDao allyDao = GameContext.getInstance().mainGame.platform.getConfig().getAllyDao();
            // Looks up an existing alliance by the two kingdom codes. A found record has its count
            // reset to 12 through updateDuration. A new record stores the gameId in maxLevel, the
            // source code in nameKey and the target code in nameText.
            RoleSeed allyInst = allyDao.findByForces(GameContext.getInstance().game.gameId, sourceKingdom.code, dstKingdom.code);
            if (allyInst != null) {
                allyInst.count = 12;
                allyDao.updateDuration(allyInst);
            } else {
                allyInst = new RoleSeed();
                allyInst.maxLevel = GameContext.getInstance().game.gameId;
                allyInst.nameKey = sourceKingdom.code;
                allyInst.nameText = dstKingdom.code;
                allyInst.count = 12;
                allyDao.insert(allyInst);
            }

            this.hint = "可喜可贺!已经与" + dstKingdom.king.getFullName() + "结盟！";
        } else {
            this.hint = "惭愧！策略未能成功！";
        }
        return true;
    }
}
