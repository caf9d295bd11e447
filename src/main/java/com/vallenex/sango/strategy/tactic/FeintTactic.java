/*
 * Implements a tactic that moves its loss onto a second unit: the unit on the screen's main
 * selected cell that is on the same side as the nominal target. findTarget finds that unit and
 * getTarget is overridden to return it. As a result apply, the success text and the loss all land
 * on that unit, while this.target only chooses the side and the cell the adjacency test is
 * measured from. The tactic is offered when the main cell is orthogonally next to the target's
 * extraA/extraB position and holds such a unit. calcSuccessRate returns 0 unless that unit holds
 * more than 70 percent of its ceiling.
 */
package com.vallenex.sango.strategy.tactic;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.vallenex.sango.asset.GameAssets;
import com.vallenex.sango.asset.GameSettings;
import com.vallenex.sango.base.widget.FrameSprite;
import com.vallenex.sango.entity.Game;
import com.vallenex.sango.entity.Role;
import com.vallenex.sango.screen.BattleScreen;
import com.vallenex.sango.util.GameContext;
import com.vallenex.sango.util.GameUtils;
import com.vallenex.sango.widget.panel.RoleCard;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

/**
 * 伪击转杀之计
 */
public final class FeintTactic extends TacticBase {
    private int damage7;

    public FeintTactic(final BattleScreen screen) {
        super(screen);
        this.damage = 8;
    }

    @Override
    public final boolean isAvailable() {
        // Exactly one axis must differ by one and the other must be equal. Main cell (5,3) against
        // extraA/extraB (5,4) passes, while (6,4) is diagonal and fails.
        return ((this.screen.mainX == this.target.role.extraA && Math.abs(this.screen.mainY - this.target.role.extraB) == 1)

                || (this.screen.mainY == this.target.role.extraB && Math.abs(this.screen.mainX - this.target.role.extraA) == 1))

                && this.findTarget() != null;
    }

    /**
     * 查找位于主选格上、与目标同阵营的部队
     */
    private RoleCard findTarget() {
        // The side is chosen by whether the nominal target is among the player roles; otherwise
        // the computer roles are used.
        final Game game = GameContext.getInstance().game;
        final Set<Role> roles = new HashSet<Role>();
        if (game.getPlayerRoles().contains(this.target.role)) {
            roles.addAll(game.getPlayerRoles());
        } else {
            roles.addAll(game.getComputerRoles());
        }

        for (final Actor actor : this.screen.unitGroup.getChildren()) {
            if (actor instanceof RoleCard) {
                final RoleCard card = (RoleCard) actor;
                // The pixel position becomes a tile index by dividing by the scaled tile size and
                // truncating, so it can be compared with the main cell's coordinates.
                final int x = (int) (card.getX() / (this.screen.groundLayer.getTileWidth() * this.screen.scaleX));
                final int y = (int) (card.getY() / (this.screen.groundLayer.getTileHeight() * this.screen.scaleY));
                // The first matching card in unitGroup's child order is returned; the result is
                // null when no same-side unit occupies the main cell.
                if (x == this.screen.mainX && y == this.screen.mainY && roles.contains(card.role)) {
                    return card;
                }
            }
        }

        return null;
    }

    @Override
    public final int calcSuccessRate() {
        final int value = super.calcSuccessRate();
        final RoleCard card = this.findTarget();
        // With leadEffect the ceiling is the unit's battle power, otherwise a fixed 1000. At 1000,
        // a mobility of 700 yields a rate of 0 while 701 keeps the inherited rate.
        final int maxMobility = GameSettings.getInstance().leadEffect
                ? GameUtils.getBattlePower(card.role)
                : 1000;
        if (card.role.mobility <= maxMobility * 70 / 100) {
            return 0;
        }

        return value;
    }

    @Override
    public final RoleCard getTarget() {
        return this.findTarget();
    }

    @Override
    public final String getSuccessText() {
        final StringBuffer buf = new StringBuffer();
        buf.append(this.attacker.role.getColoredName());
        buf.append("[]对");
        buf.append(this.target.role.getColoredName());
        buf.append("[]使用[RED]伪击转杀[]之计...");
        buf.append("成功!\n");
        buf.append(this.getTarget().role.getColoredName());
        buf.append("[]损兵");
        buf.append("[#DA7900]");
        buf.append(this.damage7);
        buf.append("[]人！");
        return buf.toString();
    }

    @Override
    public final void apply() {
        this.reduceMorale();
        this.triggerHeroSkill();
        // Wisdom total 80 and a roll of 10 (range 9 to 12) give 800/10 = 80. Level 284 adds
        // (2-1)*10 = 10, and the fixed 30 brings it to 120 before the level ratio. Any level under
        // 142 makes the middle term -10.
        this.damage7 = (int) ((this.attacker.role.getWiseTotal() * (new Random().nextInt(4) + 9) / 10
                + (this.attacker.role.getLevel() / 142 - 1) * 10 + 30) * getLevelRatio());

        // Each getTarget call scans the unit group again, so the unit that takes the loss is
        // looked up anew on every use.
        final int remain = this.getTarget().role.mobility;
        if (this.damage7 > remain) {
            this.damage7 = remain;
            this.getTarget().role.setMobility(0);
        } else {
            this.getTarget().role.setMobility(remain - this.damage7);
        }

        this.attacker.showMessage("伪击转杀");
        this.getTarget().showMessage("-" + this.damage7);

        GameUtils.addExperience(this.attacker.role, this.damage7);
    }

    @Override
    public final String getFailureText() {
        final StringBuffer buf = new StringBuffer();
        buf.append(this.attacker.role.getColoredName());
        buf.append("[]对");
        buf.append(this.target.role.getColoredName());
        buf.append("[]使用[RED]伪击转杀[]之计...");
        buf.append("失败!\n");
        return buf.toString();
    }

    @Override
    public final void finish() {
        this.reduceMorale();
    }

    @Override
    public final FrameSprite createEffect() {
        FrameSprite sprite = new FrameSprite((Texture) GameAssets.getInstance().getAsset("battle", "transfer"), 1, 2,
                5);
        sprite.playFrames(new int[] { 0, 1 }, true);
        return sprite;
    }

    @Override
    public final String getName() {
        return "伪击转杀";
    }

}
