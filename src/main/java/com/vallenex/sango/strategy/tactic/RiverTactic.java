/*
 * Implements a tactic available only when the target stands on river terrain, dealing a
 * wisdom-based loss to the unit returned by getTarget. apply clamps that loss to the unit's
 * mobility, grants it as experience and passes it to applyDamage, and the success text reports the
 * clamped figure.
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
 * 乱水之计
 */
public final class RiverTactic extends TacticBase {
    /**
     * Last clamped loss; 0 until apply runs.
     */
    private int damage5;

    public RiverTactic(final BattleScreen screen) {
        super(screen);
        this.damage = 7;
    }

    @Override
    public final boolean isAvailable() {
        final TerrainType targetType = getTargetTerrain();
        return targetType == TerrainType.RIVER;
    }

    @Override
    public final String getSuccessText() {
        final StringBuffer buf = new StringBuffer();
        buf.append(this.attacker.role.getColoredName());
        buf.append("[]对");
        buf.append(this.target.role.getColoredName());
        buf.append("[]使用[RED]乱水之计[]...");
        buf.append("成功!\n");
        buf.append(this.getTarget().role.getColoredName());
        buf.append("[]损兵");
        buf.append("[#DA7900]");
        buf.append(this.damage5);
        buf.append("[]人！");
        return buf.toString();
    }

    @Override
    public final void apply() {
        this.reduceMorale();
        this.triggerHeroSkill();
        // A roll of 20 to 26 over 10 gives 2.0 to 2.6 times wisdom. The level term is not
        // multiplied by 10, so it moves the result by only one per 142 levels. Wisdom 50, roll 22
        // and level 100 give 1100/10 = 110, plus (0-1) = -1, plus 7, making 116 before the ratio.
        this.damage5 = (int) ((this.attacker.role.getWiseTotal() * (new Random().nextInt(7) + 20) / 10
                + (this.attacker.role.getLevel() / 142 - 1) + 7) * getLevelRatio());

        final int ret = this.getTarget().role.mobility;
        // Clamped to remaining mobility: a loss of 116 against 40 is recorded as 40 and mobility
        // becomes 0.
        if (this.damage5 > ret) {
            this.damage5 = ret;
            this.getTarget().role.setMobility(0);
        } else {
            this.getTarget().role.setMobility(ret - this.damage5);
        }

        GameUtils.addExperience(this.attacker.role, this.damage5);

        this.applyDamage(this.damage5);
    }

    @Override
    public final String getFailureText() {
        final StringBuffer buf = new StringBuffer();
        buf.append(this.attacker.role.getColoredName());
        buf.append("[]对");
        buf.append(this.target.role.getColoredName());
        buf.append("[]使用[RED]乱水之计[]...");
        buf.append("失败!\n");
        return buf.toString();
    }

    @Override
    public final void finish() {
        this.reduceMorale();
    }

    @Override
    public final FrameSprite createEffect() {
        FrameSprite sprite = new FrameSprite((Texture) GameAssets.getInstance().getAsset("battle", "water"), 1, 2, 5);
        sprite.playFrames(new int[] { 0, 1 }, true);
        return sprite;
    }

    @Override
    public final String getName() {
        return "乱水之计";
    }

}
