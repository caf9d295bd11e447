/*
 * Recalculates a role's baseBravery from its damage and wisdom, caps it, then adjusts it for two
 * skills and shows a toast for each that applies. A null role is ignored.
 */
package com.vallenex.sango.strategy.tactic;

import com.vallenex.sango.entity.Role;
import com.vallenex.sango.util.GameUtils;

public final class RoleBonus {

    public static void applyBonus(final Role role) {
        if (role == null) {
            return;
        }

        int baseBravery = role.baseBravery > 0 ? role.baseBravery : 0;

        final int gifted = (role.damage + role.getWiseTotal()) / 16 + 3;

        baseBravery += gifted;

        int max = gifted;
        // The cap is gifted plus half of it: damage 90 and wisdom 70 give 160/16 + 3 = 13 and a
        // cap of 19. The skill changes below come after the cap, so they can push the value past
        // it.
        max += max / 2;
        if (baseBravery > max) {
            baseBravery = max;
        }

        if (role.getSkillId() != null && GameUtils.isAssignable(role, "01")) {
            // 【马术】额外加成
            final int bonus = role.getLevel() / 100 + 3;
            baseBravery += bonus;
            GameUtils.showToast(role.getFullName() + "的技能【马术】触发，机动力额外增加了" + bonus + "点！");
        }

        if (role.getSkillId() != null && GameUtils.isAssignable(role, "56")) {
            // 【重骑】减2
            final int bonus = 2;
            baseBravery -= bonus;
            GameUtils.showToast(role.getFullName() + "的技能【重骑】触发，机动力减少2点，骑兵攻击力增加15点！");
        }

        role.baseBravery = baseBravery;
    }
}
