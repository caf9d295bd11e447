/*
 * Sets up a troop slot with soldier type ARCHER, count 7 and capacity 3 in its constructor.
 */
package com.vallenex.sango.strategy.recruit;

import com.vallenex.sango.base.strategy.TroopSlot;
import com.vallenex.sango.entity.type.SoldierType;

public final class ArcherStrategy extends TroopSlot {

    public ArcherStrategy() {
        count = 7;
        soldierType = SoldierType.ARCHER;
        capacity = 3;
    }
}
