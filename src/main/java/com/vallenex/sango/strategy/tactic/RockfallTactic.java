/*
 * Implements a tactic whose availability depends on where the attacker stands rather than on the
 * target's terrain. The attacker must be on a hill or city tile and the target must be
 * orthogonally adjacent. apply uses the same damage-scaled roll as ChargeTactic and clamps it to
 * the target's mobility, then calls applyDamage before granting experience.
 */
package com.vallenex.sango.strategy.tactic;

import com.badlogic.gdx.graphics.Texture;
import com.vallenex.sango.asset.GameAssets;
import com.vallenex.sango.base.widget.FrameSprite;
import com.vallenex.sango.entity.type.TerrainType;
import com.vallenex.sango.screen.BattleScreen;
import com.vallenex.sango.util.GameUtils;

import java.util.Random;

/**
 * 落石之计
 */
public final class RockfallTactic extends TacticBase {
    /**
     * Last clamped loss; 0 until apply runs.
     */
    private int damage6;

    public RockfallTactic(final BattleScreen screen) {
        super(screen);
        this.damage = 10;
    }

    @Override
    public final boolean isAvailable() {
        // The terrain is read from the groundLayer tile at attackerPos, so the test follows the
        // stored attacker position.
        final int tileId = this.screen.groundLayer.getCell(this.attackerPos.x, this.attackerPos.y).getTile().getId();
        return (GameUtils.getTerrainType(tileId) == TerrainType.HILL
                || GameUtils.getTerrainType(tileId) == TerrainType.CITY)

                && ((Math.abs(this.targetPos.x - this.attackerPos.x) == 1
                        && Math.abs(this.targetPos.y - this.attackerPos.y) == 0)

                        || (Math.abs(this.targetPos.x - this.attackerPos.x) == 0
                                && Math.abs(this.targetPos.y - this.attackerPos.y) == 1));
    }

    @Override
    public final String getSuccessText() {
        final StringBuffer buf = new StringBuffer();
        buf.append(this.attacker.role.getColoredName());
        buf.append("[]对");
        buf.append(this.target.role.getColoredName());
        buf.append("[]使用[RED]落石之计[]...");
        buf.append("成功!\n");
        buf.append(this.getTarget().role.getColoredName());
        buf.append("[]损兵");
        buf.append("[#DA7900]");
        buf.append(this.damage6);
        buf.append("[]人！");
        return buf.toString();
    }

    @Override
    public final void apply() {
        this.reduceMorale();
        this.triggerHeroSkill();
        // Damage 40 with a roll of 15 gives 600/10 = 60 before the level ratio and int cast.
        this.damage6 = (int) (this.attacker.role.damage * (new Random().nextInt(7) + 14) / 10 * getLevelRatio());

        final int ret = this.getTarget().role.mobility;
        if (this.damage6 > ret) {
            this.damage6 = ret;
            this.getTarget().role.setMobility(0);
        } else {
            this.getTarget().role.setMobility(ret - this.damage6);
        }

        this.applyDamage(this.damage6);

        GameUtils.addExperience(this.attacker.role, this.damage6);
    }

    @Override
    public final String getFailureText() {
        final StringBuffer buf = new StringBuffer();
        buf.append(this.attacker.role.getColoredName());
        buf.append("[]对");
        buf.append(this.target.role.getColoredName());
        buf.append("[]使用[RED]落石之计[]...");
        buf.append("失败!\n");
        return buf.toString();
    }

    @Override
    public final void finish() {
        this.reduceMorale();
    }

    @Override
    public final FrameSprite createEffect() {
        FrameSprite sprite = new FrameSprite((Texture) GameAssets.getInstance().getAsset("battle", "rock"), 1, 2, 5);
        sprite.playFrames(new int[] { 0, 1 }, true);
        return sprite;
    }

    @Override
    public final String getName() {
        return "落石";
    }

}
