/*
 * Implements the fire tactic, usable on land, sand or forest. When the attacker passes the "04"
 * skill check it is usable on any terrain except a city, and a toast is shown on every isAvailable
 * call that takes that path. apply computes a wisdom-based loss, tripled against PLANT_ARMOR
 * units, clamps it to the target's mobility, grants it as experience and passes it to applyDamage.
 */
package com.vallenex.sango.strategy.tactic;

import com.badlogic.gdx.graphics.Texture;
import com.vallenex.sango.asset.GameAssets;
import com.vallenex.sango.base.widget.FrameSprite;
import com.vallenex.sango.entity.type.ArmyType;
import com.vallenex.sango.entity.type.TerrainType;
import com.vallenex.sango.screen.BattleScreen;
import com.vallenex.sango.util.GameUtils;

import java.util.Random;

/**
 * 火计
 */
public final class FireTactic extends TacticBase {
    /**
     * Last computed loss; the constructor sets it to 0, so the success text reads 0 before apply
     * runs.
     */
    private int damage3;

    public FireTactic(final BattleScreen screen) {
        super(screen);
        this.damage3 = 0;
        this.damage = 6;
    }

    @Override
    public final boolean isAvailable() {
        final TerrainType type = getTargetTerrain();

        if (GameUtils.isAssignable(this.attacker.role, "04") && type != TerrainType.CITY) {
            GameUtils.showToast(this.attacker.role.getFullName() + "的【卧龙】技能被触发。火计可用于非城池的任何地形！");
            return true;
        }

        return type == TerrainType.LAND || type == TerrainType.SAND || type == TerrainType.FOREST;
    }

    @Override
    public final String getSuccessText() {
        final StringBuffer buf = new StringBuffer();
        buf.append(this.attacker.role.getColoredName());
        buf.append("[]使用[RED]火计[]进攻");
        buf.append(this.target.role.getColoredName());
        buf.append("[]...");
        buf.append("成功!\n");
        buf.append(this.target.role.getColoredName());
        buf.append("[]损兵");
        buf.append("[#DA7900]");
        buf.append(this.damage3);
        buf.append("[]人！");
        return buf.toString();
    }

    @Override
    public final String getFailureText() {
        final StringBuffer buf = new StringBuffer();
        buf.append(this.attacker.role.getColoredName());
        buf.append("[]使用[RED]火计[]进攻");
        buf.append(this.target.role.getColoredName());
        buf.append("[]...");
        buf.append("失败!\n");
        return buf.toString();
    }

    @Override
    public final void apply() {

        // The roll (range 9 to 13) is multiplied before dividing. Wisdom 60 and a roll of 11 give
        // 660/10 = 66, level 150 adds (1-1)*10 = 0, and the fixed 30 makes 96.
        int amount = (new Random().nextInt(5) + 9) * this.attacker.role.getWiseTotal() / 10
                + (this.attacker.role.getLevel() / 142 - 1) * 10 + 30;

        if (this.target.role.getArmyType() == ArmyType.PLANT_ARMOR) {
            // Tripling comes before the level-ratio multiply, which, as a compound assignment on
            // an int, truncates the product: 96 becomes 288, then is scaled and truncated.
            amount *= 3;
        }

        // 伤兵计算

        amount *= getLevelRatio();

        this.damage3 = amount;

        this.reduceMorale();
        this.triggerHeroSkill();

        final int remain = this.target.role.mobility;
        // A loss beyond the remaining mobility is cut to that mobility and mobility is set to 0. A
        // loss exactly equal to it leaves mobility at 0 through the else branch.
        if (this.damage3 > remain) {
            this.damage3 = remain;
            this.target.role.setMobility(0);
        } else {
            this.target.role.setMobility(remain - this.damage3);
        }

        GameUtils.addExperience(this.attacker.role, this.damage3);

        this.applyDamage(this.damage3);
    }

    @Override
    public final void finish() {
        this.reduceMorale();
    }

    @Override
    public final FrameSprite createEffect() {
        FrameSprite sprite = new FrameSprite((Texture) GameAssets.getInstance().getAsset("battle", "fire"), 1, 2, 5);
        sprite.playFrames(new int[] { 0, 1 }, true);
        return sprite;
    }

    @Override
    public final String getName() {
        return "火计";
    }

}
