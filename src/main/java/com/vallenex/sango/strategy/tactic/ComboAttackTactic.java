/*
 * A crossbow attack usable only from a city tile against an orthogonally adjacent target. apply
 * rolls troop losses scaled by getLevelRatio and caps them at the target's mobility. It may then
 * trigger the defending side's 【奸雄】 skill, shows the figures and awards experience equal to the
 * loss.
 */
package com.vallenex.sango.strategy.tactic;

import com.badlogic.gdx.graphics.Texture;
import com.vallenex.sango.asset.GameAssets;
import com.vallenex.sango.base.widget.FrameSprite;
import com.vallenex.sango.entity.type.TerrainType;
import com.vallenex.sango.screen.BattleScreen;
import com.vallenex.sango.util.GameUtils;

import java.util.Random;

public final class ComboAttackTactic extends TacticBase {

    /**
     * Loss from the last apply, shown by getSuccessText.
     */
    private int comboDamage;

    public ComboAttackTactic(BattleScreen screen) {
        super(screen);
        this.damage = 10;
    }

    @Override
    public boolean isAvailable() {
        // Adjacent means one tile away along exactly one axis, so diagonal neighbours and the
        // attacker's own tile do not qualify.
        return GameUtils.getTerrainType(screen.groundLayer.getCell(attackerPos.x, attackerPos.y).getTile().getId()) == TerrainType.CITY
                && ((Math.abs(attackerPos.y - targetPos.y) == 1 && Math.abs(attackerPos.x - targetPos.x) == 0) || (Math.abs(attackerPos.y - targetPos.y) == 0 && Math.abs(attackerPos.x - targetPos.x) == 1));
    }

    @Override
    public String getSuccessText() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(attacker.role.getColoredName());
        buffer.append("[]使用[RED]连弩[]进攻");
        buffer.append(target.role.getColoredName());
        buffer.append("[]...");
        buffer.append("成功!\n");
        buffer.append(target.role.getColoredName());
        buffer.append("[]损兵");
        buffer.append("[#DA7900]");
        buffer.append(comboDamage);
        buffer.append("[]人！");
        return buffer.toString();
    }

    @Override
    public void apply() {
        // role.damage is the attacker's attack stat, separate from this.damage, which is the
        // casting cost.
        int baseAttack = attacker.role.damage + attacker.role.getWiseTotal();
        // The roll spans 150..349 before the attack bonus. Example: baseAttack 100 and a roll of
        // 50 give 50+150+50=250, and a level ratio of 0.8 makes it 200.
        this.comboDamage = (int) (((new Random().nextInt(200) + 150 + (baseAttack / 2)) * getLevelRatio()));
        this.reduceMorale();
        int targetTotal = target.role.mobility;
        // The cap keeps mobility from going below zero, and the capped figure is the one shown and
        // credited.
        if (comboDamage > targetTotal) {
            this.comboDamage = targetTotal;
            target.role.setMobility(0);
        } else {
            target.role.setMobility(targetTotal - this.comboDamage);
        }
        // This runs after the loss is computed, so troops the attacker loses here do not change
        // this hit.
        triggerHeroSkill();
        this.applyDamage(comboDamage);
        GameUtils.addExperience(attacker.role, comboDamage);
    }

    @Override
    public String getFailureText() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(attacker.role.getColoredName());
        buffer.append("[]使用[RED]连弩[]进攻");
        buffer.append(target.role.getColoredName());
        buffer.append("[]...");
        buffer.append("失败!\n");
        return buffer.toString();
    }

    @Override
    public void finish() {
        this.reduceMorale();
    }

    @Override
    public final FrameSprite createEffect() {
        FrameSprite fs = new FrameSprite((Texture) GameAssets.getInstance().getAsset("battle", "crossarrow"), 1, 2, 5);
        fs.playFrames(new int[]{0, 1}, true);
        return fs;
    }

    @Override
    public final String getName() {
        return "连弩";
    }
}
