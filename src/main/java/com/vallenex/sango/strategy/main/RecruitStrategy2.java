/*
 * Prices and performs recruiting an officer chosen from the populace list. execute sets the gold
 * cost from the distance between the target's ordinal and the ruler's ordinal, lowered by any
 * stored Event for this officer pair. canExecute then charges that cost, checks reachability and
 * the city's officer limit, and recalls the target into office. The cost passes between the two
 * calls in turnsElapsed.
 */
package com.vallenex.sango.strategy.main;

import com.vallenex.sango.base.strategy.BaseStrategy;
import com.vallenex.sango.dao.SkillDao;
import com.vallenex.sango.entity.City;
import com.vallenex.sango.entity.Event;
import com.vallenex.sango.entity.Game;
import com.vallenex.sango.entity.Role;
import com.vallenex.sango.entity.type.StrategyPhase;
import com.vallenex.sango.util.GameContext;
import com.vallenex.sango.util.GameUtils;

import java.util.Random;

public final class RecruitStrategy2 extends BaseStrategy {

    /**
     * This initial value is replaced on every execute call before it is read.
     */
    private int recruitCost = 1000;
    private SkillDao skillDao;

    public RecruitStrategy2() {
        // The phases pick an own officer, then a populace target, then confirm.
        this.phases.addLast(StrategyPhase.SHOW_ROLES_LIST_SELF);
        this.phases.addLast(StrategyPhase.SHOW_ROLES_LIST_POPULACE);
        this.phases.addLast(StrategyPhase.CONFIRM);
        this.phases.addLast(StrategyPhase.DONE);

        this.skillDao = GameContext.getInstance().mainGame.platform.getConfig().getSkillDao();
    }

    /**
     * 结合距离与相性
     */
    @Override
    public final void execute() {
        City r = this.context.source;
        Role sr = this.context.role;
        Role tr = this.context.target;
        // source must be non-null here, because its force's king is looked up before the role null
        // check.
        Role ruler = GameContext.getInstance().game.forceMap.get(r.getCurrentForceCode()).king;
        int range = GameContext.getInstance().reachRange;
        // This default cost stays in place when either role is missing.
        this.recruitCost = '\u1d4c';
        if (sr != null && tr != null) {
            int distance = GameUtils.getDistance(tr.ordinal, ruler.ordinal);
            // Within reachRange each unit of distance costs 10 gold, otherwise 100: distance 30
            // with a range of 20 gives 3000.
            if (distance < range) {
                this.recruitCost = distance * 10;
            } else {
                this.recruitCost = distance * 100;
            }
            Game g1 = GameContext.getInstance().game;
            Event irt = this.skillDao.findByKeys(g1.gameId, sr.code, tr.code);
            if (irt != null) {
                // The Event's duration acts as a percentage discount clamped to 100. Any positive
                // discount also caps the cost at distance*10, so 3000 with 40 becomes 1800 and
                // then 300.
                int discount = irt.duration;
                if (discount > 100) {
                    discount = 100;
                }

                if (discount > 0) {
                    this.recruitCost = this.recruitCost * (100 - discount) / 100;
                    if (this.recruitCost > distance * 10) {
                        this.recruitCost = distance * 10;
                    }
                }
            }

            this.turnsElapsed = this.recruitCost;
            this.description = this.describeCost();
            this.title = new StringBuffer().append("花费[#DA7900]").append(this.turnsElapsed).append("[]两金招募[#6ACEF2]").append(tr.getFullName()).append("[]么？\n属性[GOLD]君主相性[][#DA7900]").append(ruler.ordinal).append("[])").toString();
        }

    }

    @Override
    public final boolean canExecute() {
        City r = this.context.source;
        Role sr = this.context.role;
        Role tr = this.context.target;
        Role ruler = GameContext.getInstance().game.forceMap.get(r.getCurrentForceCode()).king;
        // Here gold may drop to exactly zero.
        if (r.gold - this.turnsElapsed >= 0) {
            // Gold is taken first and refunded in each failure branch below, so a refused recruit
            // costs nothing.
            r.setGold(r.gold - this.turnsElapsed);
            if (GameUtils.isReachable(ruler, sr, tr)) {
                if (r.roles.size() < GameUtils.getRecruitLimit(r)) {
                    GameUtils.recallToOffice(tr);
                    // A roleType of 1 is switched to 0 and given a fresh charm of 0–29.
                    if (tr.roleType == 1) {
                        tr.roleType = 0;
                        tr.setCharm(new Random().nextInt(30));
                    }

                    this.hint = "[#6ACEF2]" + tr.getFullName() + "[]愿效犬马之劳！";
                    this.finished = true;
                } else {
                    this.hint = "非常可惜,城内将领已满!";
                    r.setGold(r.gold + this.turnsElapsed);
                    this.finished = false;
                }
            } else {
                this.hint = "[#6ACEF2]" + tr.getFullName() + "[]与大人理念不同，婉拒了你的招揽!";
                r.setGold(r.gold + this.turnsElapsed);
                this.finished = false;
            }
        } else {
            this.finished = false;
            this.hint = "真可惜，城内金不足！";
        }

        return true;
    }
}
