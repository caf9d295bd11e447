/*
 * Sets up a troop slot with soldier type ALL, count 8 and capacity 4 in its constructor.
 */
package com.vallenex.sango.strategy.recruit;

import com.vallenex.sango.base.strategy.TroopSlot;
import com.vallenex.sango.entity.type.SoldierType;

public final class MixedArmyStrategy extends TroopSlot {

    public MixedArmyStrategy() {
        count = 8;
        soldierType = SoldierType.ALL;
        capacity = 4;
    }
}
