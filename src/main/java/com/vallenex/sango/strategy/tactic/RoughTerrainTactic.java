/*
 * A tactic available when the target's tile is hill, forest, land or sand. Its name, texts and
 * effect are null and apply and finish change nothing, so it serves only as a terrain test.
 */
package com.vallenex.sango.strategy.tactic;

import com.vallenex.sango.base.widget.FrameSprite;
import com.vallenex.sango.entity.type.TerrainType;
import com.vallenex.sango.screen.BattleScreen;

public final class RoughTerrainTactic extends TacticBase {

    public RoughTerrainTactic(BattleScreen screen) {
        super(screen);
        this.damage = 10;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public boolean isAvailable() {
        TerrainType terrainType = getTargetTerrain();
        // River, city and any other terrain type give false.
        return terrainType == TerrainType.HILL || terrainType == TerrainType.FOREST || terrainType == TerrainType.LAND || terrainType == TerrainType.SAND;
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
