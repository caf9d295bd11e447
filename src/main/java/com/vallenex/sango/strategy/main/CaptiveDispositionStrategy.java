/*
 * Handles a captive chosen by an officer: recruit when repeats is 1, release when it is 0, and
 * behead for any other value. execute only builds the confirmation title, in the CONFIRM phase.
 * canExecute finds the captive record through target.troops, applies the chosen outcome, and
 * deletes that record once the captive has been dealt with. Recruiting rolls against the actor's
 * virtue and the captive's virtue and charm. Releasing sends the captive to their recorded
 * kingdom's king when that king is OFFICIAL, and otherwise dismisses them in this city. Releasing
 * raises the actor's virtue by 1, and beheading lowers it by 1.
 */
package com.vallenex.sango.strategy.main;

import com.vallenex.sango.base.strategy.BaseStrategy;
import com.vallenex.sango.dao.CaptiveDao;
import com.vallenex.sango.entity.CaptiveInst;
import com.vallenex.sango.entity.City;
import com.vallenex.sango.entity.Game;
import com.vallenex.sango.entity.Kingdom;
import com.vallenex.sango.entity.Role;
import com.vallenex.sango.entity.type.StrategyPhase;
import com.vallenex.sango.util.GameContext;
import com.vallenex.sango.util.GameUtils;

import java.util.Collections;
import java.util.Random;

public final class CaptiveDispositionStrategy extends BaseStrategy {

    public CaptiveDispositionStrategy() {
        super();
        // add phases
        phases.addLast(StrategyPhase.SHOW_ROLES_LIST_SELF);
        phases.addLast(StrategyPhase.SHOW_CAPTIVES_LIST_SELF);
        phases.addLast(StrategyPhase.CONFIRM);
        phases.addLast(StrategyPhase.DONE);
    }

    @Override
    public final void execute() {
        if (this.phase == StrategyPhase.CONFIRM) {
            Role actor = context.role;
            int virtueBonus = actor.getVirtueBonus();
            StringBuffer title = new StringBuffer();
            // repeats selects the verb in the title, and any value other than 0, 1 or 2 leaves the
            // verb out.
            if (this.repeats == 1) {
                title.append("要招降");
            } else if (this.repeats == 0) {
                title.append("要释放");
            } else if (this.repeats == 2) {
                title.append("要斩首");
            }
            title.append(context.target.getFullName()).append("么？\n")
                    .append("(属性[GOLD]德[][#DA7900]").append(actor.virtue)
                    .append("[]");
            if (virtueBonus > 0) {
                title.append("+[RED]").append(virtueBonus).append("[]");
            }
            title.append(")");
            this.title = title.toString();
            this.description = describeCost();
        }
    }

    @Override
    public final boolean canExecute() {
        final CaptiveDao captiveDao = GameContext.getInstance().mainGame.platform.getConfig().getCaptiveDao();
        GameContext.getInstance().mainGame.platform.getConfig().getRoleDao();
        final Role actor = context.role;
        final Role target = context.target;
        City city = context.source;
        Game game = GameContext.getInstance().game;
        // tempKing is the king of the city's current force, and it is used only in the
        // reachability check.
        Role tempKing = game.forceMap.get(city.getCurrentForceCode()).king;
        boolean isProcessCaptive = false;
        final Role mainRole = context.target;
        // A missing target ends the action with finished set to false but still returns true.
        if (mainRole == null) {
            hint = "你选择的目标武将数据有误，\n请重新选择。";
            finished = false;
            return true;
        }
        // The record may be null, and every branch below allows for a null record.
        CaptiveInst captiveInst = captiveDao.findByRole(game.gameId, target.troops);
        //repeats==1 招降  repeats==0 释放俘虏  repeats==2 杀俘
        if (this.repeats == 1) {
            if (captiveInst != null) {
                int captiveForceIndex = captiveInst.forceId;
                Kingdom tempKingdom = null;
                // A linear scan maps the stored force index to a kingdom, and tempKingdom stays
                // null when nothing matches.
                for (Kingdom kingdom : game.forceMap.values()) {
                    if (kingdom.index == captiveForceIndex) {
                        tempKingdom = kingdom;
                        break;
                    }
                }
                // A captive whose recorded kingdom is the city's current force, and still has a
                // king, rejoins at once without a roll. This path deletes the captive record
                // itself before returning.
                if (tempKingdom != null && game.forceMap.get(tempKingdom.code) != null && game.forceMap.get(tempKingdom.code).king != null
                        && tempKingdom.code.contentEquals(city.getCurrentForceCode())) {
                    GameUtils.recallToOffice(target);
                    captiveDao.delete(captiveInst.id);
                    this.hint = "愿誓死效忠大人！";
                    this.finished = true;
                    return true;
                }
            }
            int zhengfuExpectY = actor.getVirtueTotal();
            int zhengfuTargetX = mainRole.getVirtueTotal();
            int mainRoleCharm = mainRole.charm;
            String result = "";
            // If isReachable fails for the city's king, the actor and the captive, the action ends
            // without a roll, though finished is still set to true.
            if (!GameUtils.isReachable(tempKing, actor, mainRole)) {
                result = mainRole.getFullName() + "与大人理念不同，不愿加入！\n";
            } else {
                int fineY = zhengfuExpectY * 2;
                int fineX = 100 - zhengfuTargetX;
                int fineZ = 100 - mainRoleCharm;
                int totalFine = (fineX * 2) + (fineY) + (fineZ * 5);
                // Example: actor virtue total 50 gives fineY 100, captive virtue 40 gives fineX
                // 60, and charm 70 gives fineZ 30. Then (120+100+150)/18 = 20, for a 20% chance.
                int fine_probability = (int) ((float) totalFine / (2 * 9));
                int rand = new Random().nextInt(100);
                if (rand < fine_probability) {
                    //如果招降成功
                    int recruitMax = GameUtils.getRecruitLimit(city);
                    int count_roles = Collections.unmodifiableList(city.roles).size();
                    // With a full roster, isProcessCaptive stays false, so the captive record is
                    // kept.
                    if (count_roles >= recruitMax) {
                        result = "很不幸，城中武将已满！";
                    } else {
                        mainRole.setHealth(mainRole.maxHealth);
                        // The captive's charm is reset. A roleType 1 captive becomes type 0 with
                        // charm below 30, and any other captive gets charm below baseVirtue, or
                        // below 30 when baseVirtue is 0.
                        if (mainRole.roleType == 1) {
                            mainRole.roleType = 0;
                            mainRole.setCharm(new Random().nextInt(30));
                        } else {
                            if (mainRole.baseVirtue > 0) {
                                mainRole.setCharm(new Random().nextInt(mainRole.baseVirtue));
                            } else {
                                mainRole.setCharm(new Random().nextInt(30));
                            }
                        }
                        GameUtils.recallToOffice(target);
                        result = mainRole.getFullName() + "加入我军！\n";
                        isProcessCaptive = true;
                    }
                } else {
                    // Example: fineY 100 and charm 70 give 56, so sub is 11 and the charm drop is
                    // 0 to 10. A fainCharm below 5 makes sub 1, so nextInt(1) gives no drop, and
                    // charm never falls below 1.
                    int fainCharm = (fineY + mainRoleCharm) / 3;
                    int sub = fainCharm / 5;
                    sub = sub > 0 ? sub : 1;
                    sub = new Random().nextInt(sub);
                    if ((mainRole.charm - sub) > 0) {
                        mainRole.setCharm(mainRole.charm - sub);
                    } else {
                        mainRole.setCharm(1);
                    }
                    result = "招揽" + mainRole.getFullName() + "失败！但忠下降了。\n";
                }
            }
            this.hint = result;
            // finished is true for every recruiting outcome, including a failed roll, an
            // unreachable captive and a full roster.
            this.finished = true;
        } else {
            if (this.repeats == 0) {
                StringBuffer result = new StringBuffer();
                boolean releaseAndReturn = false;
                if (captiveInst != null) {
                    int captiveForceIndex = captiveInst.forceId;
                    Kingdom tempKingdom = null;
                    for (Kingdom kingdom : game.forceMap.values()) {
                        if (kingdom.index == captiveForceIndex) {
                            tempKingdom = kingdom;
                            break;
                        }
                    }
                    // A release to the king needs all of these: the kingdom is found, it is still
                    // in forceMap with a king, and that king's status is OFFICIAL.
                    if (tempKingdom != null && game.forceMap.get(tempKingdom.code) != null && game.forceMap.get(tempKingdom.code).king != null) {
                        if (game.forceMap.get(tempKingdom.code).king.status == Role.RoleStatus.OFFICIAL) {
                            City fromCityOfKing = game.forceMap.get(tempKingdom.code).king.fief;

                            GameUtils.recallToOffice(target);
                            GameUtils.moveRoleToCity(target, fromCityOfKing);
                            releaseAndReturn = true;

                            if (target.roleType == 1) {
                                target.roleType = 0;
                                target.setCharm(new Random().nextInt(100));
                            }
                            result.append(target.getFullName()).append("被释放了，投奔了").append(tempKingdom.king.getFullName()).append("。\n");
                        }
                    }
                }
                // If the captive was not sent to a king, they are recalled and dismissed where
                // they stand.
                if (!releaseAndReturn) {
                    GameUtils.recallToOffice(target);
                    GameUtils.dismissRole(target);
                    if (target.roleType == 1) {
                        target.roleType = 0;
                        target.setCharm(new Random().nextInt(100));
                    }
                    result.append(target.getFullName()).append("被释放了，在").append(city.coloredName()).append("城下野了。\n");
                }
                // Virtue rises by 1 on either release path and is capped at 100.
                int virtueValue = actor.virtue + 1;
                actor.setVirtue(virtueValue > 100 ? 100 : virtueValue);
                result.append(actor.getFullName()).append("的德增加1点！");
                this.hint = result.toString();
                this.finished = true;
                isProcessCaptive = true;
            } else {
                //斩首
                GameUtils.executeRole(target);
                target.setHealth(target.maxHealth);
                int virtueValue = actor.virtue - 1;
                actor.setVirtue(virtueValue < 0 ? 0 : virtueValue);
                String result = target.getFullName() + "被俘虏被斩首了！\n" + context.role.getFullName() + "的德减少1点！";
                this.hint = result;
                this.finished = true;
                isProcessCaptive = true;
            }
        }
        //将已处置的俘虏从列表中删除。
        if (isProcessCaptive) {
            if (captiveInst != null) {
                captiveDao.delete(captiveInst.id);
            }
        }
        return true;
    }
}
