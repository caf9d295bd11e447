/*
 * A trap tactic, allowed only on forest or hill target terrain, with zero success chance against a
 * target whose health is under 30. On success, apply lowers morale and rolls a health loss from
 * the attacker's level, damage and wisdom. It clamps that loss to the target's remaining health
 * and passes it to applyDamage. getSuccessText prints the loss, so it must follow apply.
 */
package com.vallenex.sango.strategy.tactic;

import com.badlogic.gdx.graphics.Texture;
import com.vallenex.sango.asset.GameAssets;
import com.vallenex.sango.base.widget.FrameSprite;
import com.vallenex.sango.entity.type.TerrainType;
import com.vallenex.sango.screen.BattleScreen;

import java.util.Random;

public final class TrapStrategy extends TacticBase {

    /**
     * Health actually taken by the last apply, after clamping; the success text prints this value.
     */
    private int lostHealth;

    public TrapStrategy(BattleScreen screen) {
        super(screen);
        this.damage = 5;
    }

    @Override
    public final boolean isAvailable() {
        TerrainType terrainType = getTargetTerrain();
        return terrainType == TerrainType.FOREST || terrainType == TerrainType.HILL;
    }

    @Override
    public final int calcSuccessRate() {
        // 体力小于30的无法埋伏
        if (target.role.health < 30) {
            return 0;
        } else {
            return super.calcSuccessRate();
        }
    }

    @Override
    public final String getSuccessText() {
        StringBuffer text = new StringBuffer();
        text.append(attacker.role.getColoredName());
        text.append("[]使用[RED]陷阱[]进攻");
        text.append(target.role.getColoredName());
        text.append("[]...");
        text.append("成功!\n");
        text.append(target.role.getColoredName());
        text.append("[]损失体力");
        text.append("[#DA7900]");
        text.append(lostHealth);
        text.append("[]点");
        return text.toString();
    }

    @Override
    public final void apply() {
        reduceMorale();
        Random random = new Random();
        // Integer steps: level 284 gives 284 / 142 - 1 = 1, damage 50 plus wisdom 70 gives 12, and
        // a roll of 6 gives 6 * 13 / 10 = 7. Below level 142 the level term is -1.
        lostHealth = (random.nextInt(3) + 5) *
                (attacker.role.getLevel() / 142 - 1 + (attacker.role.damage + attacker.role.getWiseTotal()) / 10) / 10;
        int health = target.role.health;
        // The loss never exceeds remaining health, so health stops at zero and the recorded loss
        // is what was really taken.
        if (lostHealth > health) {
            lostHealth = health;
            target.role.setHealth(0);
        } else {
            target.role.setHealth(health - lostHealth);
        }
        applyDamage(lostHealth);
    }

    @Override
    public final String getFailureText() {
        StringBuffer text = new StringBuffer();
        text.append(attacker.role.getColoredName());
        text.append("[]使用[RED]陷阱[]进攻");
        text.append(target.role.getColoredName());
        text.append("[]...");
        text.append("失败!\n");
        return text.toString();
    }

    @Override
    public final void finish() {
        reduceMorale();
    }

    @Override
    public final FrameSprite createEffect() {
        // Loads the "trap" texture from the "battle" asset group and plays frames 0 and 1.
        Texture texture = (Texture) GameAssets.getInstance().getAsset("battle", "trap");
        FrameSprite sprite = new FrameSprite(texture, 1, 2, 5);
        sprite.playFrames(new int[]{0, 1}, true);
        return sprite;
    }

    @Override
    public final String getName() {
        return "陷阱";
    }
}
