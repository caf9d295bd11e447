/*
 * Lets an officer spend gold on hosting another officer to raise their closeness, and makes them
 * sworn friends once closeness reaches 100. execute() prices the feast from the distance between
 * the partner's and the ruler's ordinal values, reduces it by any stored closeness, and keeps the
 * price in turnsElapsed. canExecute() spends that gold. It then either answers with a family or
 * relation greeting, or adds closeness through the SkillDao record keyed by game id and both
 * officer codes, calling linkRoles once the total reaches 100.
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

/**
 * 宴请武将：花费金钱提高双方的亲密度，亲密度满后互相结为挚友
 */
public final class CourtshipStrategy extends BaseStrategy {

    /**
     * Store of closeness records, obtained from the platform config when the strategy is built.
     */
    private SkillDao relations;
    private int giftCost = 1000;


    public CourtshipStrategy() {
        super();
        phases.addLast(StrategyPhase.SHOW_ROLES_LIST_SELF);
        phases.addLast(StrategyPhase.SHOW_ROLES_LIST_POPULACE);
        phases.addLast(StrategyPhase.CONFIRM);
        phases.addLast(StrategyPhase.DONE);
        relations = GameContext.getInstance().mainGame.platform.getConfig().getSkillDao();
    }


    @Override
    public final void execute() {
        City city = context.source;
        Role self = context.role;
        Role partner = context.target;
        Role ruler = GameContext.getInstance().game.forceMap.get(city.getCurrentForceCode()).king;
        int score = GameContext.getInstance().reachRange;
        // 7500 stays as the price when either ordinal is not positive; otherwise the distance sets
        // it.
        giftCost = 7500;
        if (self != null && partner != null) {
            if (partner.ordinal > 0 && ruler.ordinal > 0) {
                int distance = GameUtils.getDistance(partner.ordinal, ruler.ordinal);
                // Distances within the context's reachRange cost 10 gold per unit, and farther
                // ones cost 100 per unit: a distance of 20 with a reach of 30 costs 200.
                if (distance <= score) {
                    giftCost = distance * 10;
                } else {
                    giftCost = distance * 100;
                }
            }
            Game game = GameContext.getInstance().game;
            Event relation = relations.findByKeys(game.gameId, self.code, partner.code);
            if (relation != null) {
                int degree = relation.duration;
                // Stored closeness is clamped to 100 and taken as a percentage discount: closeness
                // 40 turns 200 gold into 200*60/100 = 120, and closeness 100 makes the feast free.
                if (degree > 100) {
                    degree = 100;
                }
                if (degree > 0) {
                    giftCost = (giftCost * (100 - degree)) / 100;
                }
            }
            turnsElapsed = giftCost;
            description = describeCost();
            title = "花费[#DA7900]" + turnsElapsed + "[]两金宴请[#6ACEF2]" + partner.getFullName() + "[]么？\n(属性[GOLD]君主相性[][#DA7900]" + ruler.ordinal + "[]";
        } else {
            description = "数据选择错误，请重新选择城池！";
        }

    }

    @Override
    public final boolean canExecute() {
        City city = context.source;
        Role self = context.role;
        Role partner = context.target;
        if ((city.gold - turnsElapsed) >= 0) {
            // The gold is deducted before the relation checks, so every branch below, including
            // the fixed greetings, costs the full price.
            city.setGold(city.gold - turnsElapsed);
            Game game = GameContext.getInstance().game;
            // The checks run in order and the first match wins. The remark, note and motto fields
            // must equal self's code exactly, while the title, description, faction id and
            // birthplace id fields only need to contain it. A matching branch leaves closeness
            // unchanged.
            if (partner.getRemark() != null && partner.getRemark().contentEquals(self.code)) {
                hint = "感谢父亲大人的盛情款待！";
            } else if (partner.getNote() != null && partner.getNote().contentEquals(self.code)) {
                hint = "感谢母亲大人的盛情款待！";
            } else if (partner.getMotto() != null && partner.getMotto().contentEquals(self.code)) {
                if (partner.baseGold == 0) {
                    hint = "感谢夫君的盛情款待！";
                } else {
                    hint = "感谢贤妻的盛情款待！";
                }
            } else if (partner.getTitle() != null && partner.getTitle().contains(self.code)) {
                if (partner.baseGold == 0) {
                    hint = "感谢夫君的盛情款待！";
                } else {
                    hint = "感谢贤妻的盛情款待！";
                }
            } else if (partner.getDescription() != null && partner.getDescription().contains(self.code)) {
                // The one with the lower baseWeaponPower greets the other as elder brother; ties
                // use the younger-brother greeting.
                if (partner.baseWeaponPower < self.baseWeaponPower) {
                    hint = "感谢大哥的盛情款待！";
                } else {
                    hint = "感谢贤弟的盛情款待！";
                }
            } else if (partner.getFactionId() != null && partner.getFactionId().contains(self.code)) {
                hint = "感谢挚友的盛情款待！";
            } else if (partner.getBirthplaceId() != null && partner.getBirthplaceId().contains(self.code)) {
                hint = "奸贼！虚情假意！";
            } else {
                Event relation = relations.findByKeys(game.gameId, self.code, partner.code);
                boolean result = false;
                int cost = 0;
                if (relation == null) {
                    // A new record maps maxValue to the game id, title to self's code, description
                    // to the partner's code and duration to closeness, which starts at a random 5
                    // to 14.
                    relation = new Event();
                    relation.maxValue = game.gameId;
                    relation.title = self.code;
                    relation.description = partner.code;
                    cost = (new Random()).nextInt(10) + 5;
                    relation.duration = cost;
                    relations.insert(relation);
                } else {
                    if (relation.duration < 100) {
                        cost = (new Random()).nextInt(10) + 5;
                        // A gain that would reach or pass 100 is cut to the exact remainder:
                        // closeness 93 with a roll of 12 adds 7, then links the pair as friends.
                        if (relation.duration + cost >= 100) {
                            cost = 100 - relation.duration;
                            result = true;
                            linkRoles(self, partner);
                        }
                        // The update is keyed by the record's minValue and adds cost on top of the
                        // stored duration.
                        relations.updateLevel(relation.minValue, cost);
                    } else if (relation.duration >= 100) {
                        linkRoles(self, partner);
                        result = true;
                    }
                }
                finished = true;
                if (result) {
                    hint = "可喜可贺，" + self.getColoredName() + "与" + partner.getColoredName() + "成为亲密的人了！";
                } else {
                    hint = "可喜可贺，" + self.getColoredName() + "与" + partner.getColoredName() + "的亲密度提高了" + cost + "点!";
                }
            }
        } else {
            finished = false;
            hint = "真可惜，城内金不足！";
        }
        return true;
    }

    /**
     * 将两名武将互相记入对方的挚友名单（以空格分隔）
     */
    private static void linkRoles(Role self, Role partner) {
        // Padding both sides with spaces means only whole codes match: " A12 B3 " contains " B3 "
        // but not " 3 ". A null faction id counts as an empty list. A stored list can start
        // with spaces; the next trim removes them.
        String ids = " " + (partner.getFactionId() == null ? "" : partner.getFactionId().trim()) + " ";
        if (!ids.contains(" " + self.code + " ")) {
            // The new code is appended after the padded list, separated by a single space.
            partner.setFactionId(ids + self.code);
        }
        ids = " " + (self.getFactionId() == null ? "" : self.getFactionId().trim()) + " ";
        if (!ids.contains(" " + partner.code + " ")) {
            self.setFactionId(ids + partner.code);
        }
    }


}
