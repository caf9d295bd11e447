/*
 * A tactic that makes the target role defect to the attacker's squad and move to the attacker's
 * fief. calcSuccessRate replaces the distance-based formula of TacticBase with one built from the
 * target's charm, the level gap and the attacker's virtue and wisdom. The rate is forced to 0 for
 * roleType 1 targets and for targets that fail the reachability check. apply and finish both
 * deduct the casting cost.
 */
package com.vallenex.sango.strategy.tactic;

import com.badlogic.gdx.graphics.Texture;
import com.vallenex.sango.asset.GameAssets;
import com.vallenex.sango.base.widget.FrameSprite;
import com.vallenex.sango.entity.Game;
import com.vallenex.sango.entity.Squad;
import com.vallenex.sango.screen.BattleScreen;
import com.vallenex.sango.util.GameContext;
import com.vallenex.sango.util.GameUtils;

public final class CoaxTactic extends TacticBase {

    public CoaxTactic(BattleScreen screen) {
        super(screen);
        this.damage = 10;
    }

    @Override
    public final int calcSuccessRate() {
        int base = 50;
        // Charm bands: (0,30] keeps 50, (30,50] gives 30, (50,60) gives 10, and anything else,
        // including 0 and negatives, gives 0.
        if (target.role.charm <= 0 || target.role.charm > 30) {
            if (target.role.charm > 30 && target.role.charm <= 50) {
                base = 30;
            } else if (target.role.charm > 50 && target.role.charm < 60) {
                base = 10;
            } else {
                base = 0;
            }
        }
        // The level gap in steps of 142 is clamped to 0..7, so it adds at most 14 points.
        int diffLevel = (attacker.role.getLevel() / 142) - (target.role.getLevel() / 142);
        if (diffLevel < 0) {
            diffLevel = 0;
        }
        if (diffLevel > 7) {
            diffLevel = 7;
        }
        // Example: charm 40 gives base 30; levels 500 and 200 give 3-1=2, worth 4; virtue plus
        // wisdom of 150 gives 15; the sum is 49.
        int sum = 2 * diffLevel + (attacker.role.getVirtueTotal() + attacker.role.getWiseTotal()) / 10 + base;
        // Charm of 60 or more, or below 0, forces 0 whatever the other terms are.
        sum = target.role.charm < 60 && target.role.charm >= 0 ? sum : 0;
        Game game = GameContext.getInstance().game;
        // Reachability is checked from the king of the force owning the attacker's fief, and an
        // unreachable target scores 0.
        if (!GameUtils.isReachable(game.forceMap.get(attacker.role.fief.getCurrentForceCode()).king, attacker.role, target.role)) {
            sum = 0;
        }
        if (target.role.roleType == 1) {
            sum = 0;
        }
        // Here there is no 5..95 clamp and no distance limit, unlike the TacticBase formula.
        return sum;
    }

    @Override
    public final String getName() {
        return "笼络";
    }

    @Override
    public final boolean isAvailable() {
        // Only positive charm qualifies, so charm 0 is refused here as well as scoring 0.
        return target.role.charm > 0;
    }

    @Override
    public final String getSuccessText() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(attacker.role.getColoredName());
        buffer.append("[]对");
        buffer.append(target.role.getColoredName());
        buffer.append("[]使用[RED]笼络之计[]...");
        buffer.append("成功!\n");
        buffer.append(target.role.getColoredName());
        buffer.append("[]加入敌军！");
        return buffer.toString();
    }

    @Override
    public final void apply() {
        this.reduceMorale();
        // Both roles must belong to a squad that findForce can locate; the target leaves its own
        // squad before joining the attacker's.
        Squad attackerSquad = findForce(attacker.role);
        Squad targetSquad = findForce(target.role);
        targetSquad.members.remove(target.role);
        attackerSquad.members.add(target.role);
        GameUtils.moveRoleToCity(target.role, attacker.role.fief);
        this.attacker.showMessage("笼络");
        this.target.showMessage("主公");
    }

    @Override
    public final String getFailureText() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(attacker.role.getColoredName());
        buffer.append("[]对");
        buffer.append(target.role.getColoredName());
        buffer.append("[]使用[RED]笼络之计[]...");
        buffer.append("失败!\n");
        return buffer.toString();
    }

    @Override
    public final void finish() {
        this.reduceMorale();
    }

    @Override
    public final FrameSprite createEffect() {
        FrameSprite fs = new FrameSprite((Texture) GameAssets.getInstance().getAsset("battle", "coax"), 1, 2, 5);
        fs.playFrames(new int[]{0, 1}, true);
        return fs;
    }

}
