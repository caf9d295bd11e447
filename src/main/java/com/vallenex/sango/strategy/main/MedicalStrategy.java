/*
 * Restores an officer's health. execute() only sets a confirmation title, warning the player when
 * the officer is already at full health. canExecute() heals a random 35 to 45 points, capped at
 * maxHealth, and stores the amount actually restored in repeats for the message.
 */
package com.vallenex.sango.strategy.main;

import com.vallenex.sango.base.strategy.BaseStrategy;
import com.vallenex.sango.entity.Role;
import com.vallenex.sango.entity.type.StrategyPhase;

import java.util.Random;

/**
 * 在廷：医疗
 */
public final class MedicalStrategy extends BaseStrategy {

    public MedicalStrategy() {
        super();
        phases.addLast(StrategyPhase.SHOW_ROLES_LIST_SELF);
        phases.addLast(StrategyPhase.CONFIRM);
        phases.addLast(StrategyPhase.DONE);
    }


    @Override
    public final void execute() {
        Role self = context.role;
        if (phase == StrategyPhase.CONFIRM) {
            if (self.health == self.maxHealth) {
                title = "臣不需要如此！\n你坚持要继续么？";
            } else {
                title = "确定要执行医疗么？";
            }
        }
    }

    @Override
    public final boolean canExecute() {
        Role self = context.role;
        if (self == null) {
            finished = false;
            hint = "你选择的数据有误，请取消重新选择！";
        } else {
            int max = (new Random()).nextInt(11) + 35;
            if ((self.health + max) > self.maxHealth) {
                // Hitting the cap records only the real increase: health 80 of 100 with a roll of
                // 40 restores 20.
                repeats = self.maxHealth - self.health;
                self.setHealth(self.maxHealth);
            } else {
                repeats = max;
                self.setHealth(self.health + max);
            }
            hint = "体力恢复了" + repeats + "点！";
            finished = true;
        }
        return true;
    }
}
