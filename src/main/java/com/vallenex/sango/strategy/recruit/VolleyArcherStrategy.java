/*
 * Sets up a troop slot with soldier type ARCHER, count 10 and capacity 3 in its constructor.
 */
package com.vallenex.sango.strategy.recruit;

import com.vallenex.sango.base.strategy.TroopSlot;
import com.vallenex.sango.entity.type.SoldierType;

public final class VolleyArcherStrategy extends TroopSlot {

    public VolleyArcherStrategy() {
        count = 10;
        soldierType = SoldierType.ARCHER;
        capacity = 3;
    }
}
