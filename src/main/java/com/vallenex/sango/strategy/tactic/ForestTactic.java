/*
 * A tactic available only when the attacker stands on a forest tile. Its name, texts and effect
 * are null and apply and finish do nothing, so it produces no message, animation or state change.
 */
package com.vallenex.sango.strategy.tactic;

import com.vallenex.sango.base.widget.FrameSprite;
import com.vallenex.sango.entity.type.TerrainType;
import com.vallenex.sango.screen.BattleScreen;
import com.vallenex.sango.util.GameUtils;

public final class ForestTactic extends TacticBase {

    private int stepCount = 0;

    private int limit = 0;

    public ForestTactic(BattleScreen screen) {
        super(screen);
        this.damage = 10;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public boolean isAvailable() {
        // This tests the attacker's own tile, not the target's.
        return GameUtils.getTerrainType(screen.groundLayer.getCell(attackerPos.x, attackerPos.y).getTile().getId()) == TerrainType.FOREST;
    }

    @Override
    public String getSuccessText() {
        return null;
    }

    @Override
    public void apply() {

    }

    @Override
    public String getFailureText() {
        return null;
    }

    @Override
    public void finish() {

    }

    @Override
    public FrameSprite createEffect() {
        return null;
    }
}
