/*
 * Implements a tactic usable only when the target stands on hill or forest terrain, dealing a
 * troop loss scaled from the attacker's damage stat. apply computes the loss, clamps it to the
 * target's mobility, credits the attacker with the same amount as experience and passes it to
 * applyDamage. getSuccessText reports the stored figure, so it gives the real number only after
 * apply has run.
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
 * 要击之计
 */
public final class ChargeTactic extends TacticBase {
    /**
     * Loss from the last apply call, already clamped to the target's remaining mobility; it stays
     * 0 until apply runs.
     */
    private int damage4;

    public ChargeTactic(final BattleScreen screen) {
        super(screen);
        this.damage = 6;
    }

    @Override
    public final boolean isAvailable() {
        final TerrainType type = getTargetTerrain();
        return type == TerrainType.HILL || type == TerrainType.FOREST;
    }

    @Override
    public final String getSuccessText() {
        final StringBuffer buf = new StringBuffer();
        buf.append(this.attacker.role.getColoredName());
        buf.append("[]对");
        buf.append(this.target.role.getFullName());
        buf.append("[]使用[RED]要击之计[]...");
        buf.append("成功!\n");

        buf.append(this.target.role.getColoredName());
        buf.append("[]损兵");
        buf.append("[#DA7900]");
        buf.append(this.damage4);
        buf.append("人！");
        return buf.toString();
    }

    @Override
    public final void apply() {
        this.reduceMorale();
        this.triggerHeroSkill();
        // The multiply and divide are integer steps, done before the ratio. Damage 50 with a roll
        // of 17 (range 14 to 20) gives 50*17/10 = 85, which is then multiplied by getLevelRatio
        // and truncated by the int cast.
        this.damage4 = (int) (this.attacker.role.damage * (new Random().nextInt(7) + 14) / 10 * getLevelRatio());

        final int remain = this.target.role.mobility;
        // A loss of 85 against 60 remaining records 60 and sets mobility to 0, so experience and
        // the report never exceed what the target had.
        if (this.damage4 > remain) {
            this.damage4 = remain;
            this.target.role.setMobility(0);
        } else {
            this.target.role.setMobility(remain - this.damage4);
        }

        GameUtils.addExperience(this.attacker.role, this.damage4);

        this.applyDamage(this.damage4);
    }

    @Override
    public final String getFailureText() {
        final StringBuffer buf = new StringBuffer();
        buf.append(this.attacker.role.getColoredName());
        buf.append("[]对");
        buf.append(this.target.role.getColoredName());
        buf.append("[]使用[RED]要击之计[]...");
        buf.append("失败!\n");
        return buf.toString();
    }

    @Override
    public final void finish() {
        this.reduceMorale();
    }

    @Override
    public final FrameSprite createEffect() {
        FrameSprite sprite = new FrameSprite((Texture) GameAssets.getInstance().getAsset("battle", "hit"), 1, 3, 5);
        sprite.playFrames(new int[] { 0, 1, 2 }, true);
        return sprite;
    }

    @Override
    public final String getName() {
        return "要击之计";
    }

}
