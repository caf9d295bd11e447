/*
 * A battle tactic that can be used only when the target stands on forest or hill. On success,
 * apply lowers morale, adds a rolled amount to the target's base strength and passes the same
 * amount to applyDamage. The remaining overrides supply the success and failure messages, the
 * effect sprite and the name.
 */
package com.vallenex.sango.strategy.tactic;

import com.badlogic.gdx.graphics.Texture;
import com.vallenex.sango.asset.GameAssets;
import com.vallenex.sango.base.widget.FrameSprite;
import com.vallenex.sango.entity.type.TerrainType;
import com.vallenex.sango.screen.BattleScreen;

import java.util.Random;

public final class PhantomStrategy extends TacticBase {

    /**
     * The last rolled amount, which apply both adds to base strength and passes to applyDamage.
     */
    private int recruits;

    /**
     * Only the damage value differs from the trap's constructor: 4 here against 5.
     */
    public PhantomStrategy(BattleScreen screen) {
        super(screen);
        this.damage = 4;
    }

    @Override
    public final boolean isAvailable() {
        TerrainType terrainType = getTargetTerrain();
        return terrainType == TerrainType.FOREST || terrainType == TerrainType.HILL;
    }

    @Override
    public final String getSuccessText() {
        StringBuffer text = new StringBuffer();
        text.append(attacker.role.getColoredName());
        text.append("[]对");
        text.append(target.role.getColoredName());
        text.append("[]使用[RED]虚兵之计[]...");
        text.append("成功!\n");
        text.append(target.role.getColoredName());
        text.append("[]暂时无法移动！");
        return text.toString();
    }

    @Override
    public final void apply() {
        reduceMorale();
        Random random = new Random();
        // nextInt(3) yields 0 to 2, so recruits ranges from 2 to 4, and the field keeps the value
        // after apply returns.
        recruits = random.nextInt(3) + 2;
        target.role.baseStrength += recruits;
        applyDamage(recruits);
    }

    @Override
    public final String getFailureText() {
        StringBuffer text = new StringBuffer();
        text.append(attacker.role.getColoredName());
        text.append("对");
        text.append(target.role.getColoredName());
        text.append("使用虚兵之计...");
        text.append("失败!\n");
        return text.toString();
    }

    @Override
    public final void finish() {
        // finish lowers morale through the same reduceMorale call that apply begins with.
        reduceMorale();
    }

    @Override
    public final FrameSprite createEffect() {
        // Loads the "unreal" texture from the "battle" asset group and plays frames 0 and 1.
        Texture texture = (Texture) GameAssets.getInstance().getAsset("battle", "unreal");
        FrameSprite sprite = new FrameSprite(texture, 1, 2, 5);
        sprite.playFrames(new int[]{0, 1}, true);
        return sprite;
    }

    @Override
    public final String getName() {
        return "虚兵之计";
    }
}
