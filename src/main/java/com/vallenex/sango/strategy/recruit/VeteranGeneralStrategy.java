/*
 * Sets up a troop slot with soldier type GENERAL, count 5 and capacity 1 in its constructor.
 */
package com.vallenex.sango.strategy.recruit;

import com.vallenex.sango.base.strategy.TroopSlot;
import com.vallenex.sango.entity.type.SoldierType;

public final class VeteranGeneralStrategy extends TroopSlot {

    public VeteranGeneralStrategy() {
        count = 5;
        soldierType = SoldierType.GENERAL;
        capacity = 1;
    }
}
