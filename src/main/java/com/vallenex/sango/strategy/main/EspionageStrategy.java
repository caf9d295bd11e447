/*
 * Runs the sow-discord stratagem against an enemy officer. execute builds the confirmation title
 * and cost text, then rolls a success chance from the acting officer's virtue and wisdom against
 * the target's charm. It stores the outcome in finished and repeats. canExecute applies that
 * stored outcome, lowering the target's charm on success, and sets the result hint. The phase
 * queue fixes the order: enemy city, the target among its officers, one's own officer, confirm,
 * done. execute must therefore run before canExecute.
 */
package com.vallenex.sango.strategy.main;

import com.vallenex.sango.base.strategy.BaseStrategy;
import com.vallenex.sango.entity.City;
import com.vallenex.sango.entity.Role;
import com.vallenex.sango.entity.type.StrategyPhase;
import com.vallenex.sango.util.GameContext;
import com.vallenex.sango.util.GameUtils;
import com.vallenex.sango.util.Logger;

import java.util.Random;

public final class EspionageStrategy extends BaseStrategy {

    public EspionageStrategy() {
        phases.addLast(StrategyPhase.CITY_SELECTION_ENEMY);
        phases.addLast(StrategyPhase.SHOW_ROLES_LIST_ENEMY);
        phases.addLast(StrategyPhase.SHOW_ROLES_LIST_SELF);
        phases.addLast(StrategyPhase.CONFIRM);
        phases.addLast(StrategyPhase.DONE);
    }

    @Override
    public final void execute() {
        City targetCity = context.destination;
        Role targetRole = context.target;
        Role role = this.context.role;
        if (role == null || targetRole == null) {
            hint = "目标对象选择有误，请重新选择！";
            return;
        }
        // The target city's ruling force supplies the leader whose code the birthplace check below
        // also looks for.
        Role targetLeader = GameContext.getInstance().game.forceMap.get(targetCity.getCurrentForceCode()).king;
        int additionPolitics = role.getWiseBonus();
        int politics = role.getWiseTotal();
        int additionVirtue = role.getVirtueBonus();
        int virtue = role.getVirtueTotal();
        StringBuffer buffer = new StringBuffer();
        buffer.append("确定现在执行离间策略么？\n");
        buffer.append("(属性[GOLD]知[][#DA7900]");
        buffer.append(role.wise);
        buffer.append("[]");
        if (additionPolitics > 0) {
            buffer.append("+[RED]");
            buffer.append(additionPolitics);
            buffer.append("[]");
        }
        buffer.append(", [GOLD]德[][#DA7900]");
        buffer.append(role.virtue);
        buffer.append("[]");
        if (additionVirtue > 0) {
            buffer.append("+[RED]");
            buffer.append(additionVirtue);
            buffer.append("[]");
        }
        buffer.append(")");
        title = buffer.toString();
        description = describeCost();

        if (role != null && targetRole != null) {
            if (role == null || targetRole == null) {
                hint = "目标对象选择有误，请重新选择！";
                return;
            }
            if (targetRole.roleType == 1) {
                hint = "不能离间君主！";
                return;
            }
            // Base chance in percent, using integer arithmetic: virtue 70 and wisdom 80 against
            // charm 60 gives 150 * 38 / 100 = 57. Charm of 98 or above gives zero or less, so the
            // roll can never succeed.
            int probability = (virtue + politics) * (98 - targetRole.charm) / 100;
            boolean correlated;
            if (targetRole.getRemark() != null && targetRole.getRemark().contentEquals(role.code)) {
                correlated = true;
            } else if (targetRole.getNote() != null && targetRole.getNote().contentEquals(role.code)) {
                correlated = true;
            } else correlated = targetRole.getMotto() != null && targetRole.getMotto().contentEquals(role.code);
            // Padding both sides with spaces makes the test match only a whole space-separated
            // code, so code "B" does not match inside "AB C".
            if (!correlated && targetRole.getDescription() != null &&
                    (" " + targetRole.getDescription().trim() + " ").contains(" " + role.code + " ")) {
                correlated = true;
            }
            if (!correlated && targetRole.getFactionId() != null &&
                    (" " + targetRole.getFactionId().trim() + " ").contains(" " + role.code + " ")) {
                correlated = true;
            }
            if (correlated) {
                // The compound assignment truncates back to int, so 57 becomes 5.
                probability *= 0.1;
            }
            // A birthplace entry shared with the acting officer or with the target's own leader
            // forces the chance to zero, overriding the reduction above.
            if (targetRole.getBirthplaceId() != null) {
                String birthplace = " " + targetRole.getBirthplaceId().trim() + " ";
                if (birthplace.contains(" " + role.code + " ") ||
                        targetLeader != null && birthplace.contains(" " + targetLeader.code + " ")) {
                    probability = 0;
                }
            }

            Random random = new Random();
            int lucky = random.nextInt(100);
            Logger.info("离间成功率：" + probability + ",随机因子:" + lucky);
            // nextInt(100) yields 0 to 99, so a chance of 57 succeeds on 57 of 100 rolls. On
            // success, wisdom 80 gives a charm reduction of 4 plus 0 to 3.
            if (lucky < probability) {
                repeats = politics / 20 + new Random().nextInt(4);
                finished = true;
            } else {
                finished = false;
            }
            if (targetRole.roleType == 1) {
                finished = false;
            }
        }
    }

    @Override
    public final boolean canExecute() {
        Role target = context.target;
        if (finished) {
            int repeat = repeats;
            // When GameUtils.isAssignable accepts the officer with "25", a toast names the officer
            // and the reduction doubles.
            if (GameUtils.isAssignable(context.role, "25")) {
                GameUtils.showToast(context.role.getFullName() + "的【智辩】技能被触发！");
                repeat *= 2;
            }
            // Charm is floored at zero rather than going negative.
            if (target.charm - repeat > 0) {
                target.setCharm(target.charm - repeat);
            } else {
                target.setCharm(0);
            }
            hint = "妙哉!" + target.getFullName() + "已对君主产生猜疑!";
        } else {
            hint = "惭愧！策略未能成功。";
        }
        // Resets the selection step whatever the outcome, and always reports true.
        step = Steps.NONE_SELECTED;
        return true;
    }
}
