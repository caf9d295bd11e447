/*
 * Sets up a troop slot with soldier type ALL, count 12 and capacity 1 in its constructor.
 */
package com.vallenex.sango.strategy.recruit;

import com.vallenex.sango.base.strategy.TroopSlot;
import com.vallenex.sango.entity.type.SoldierType;

public final class AllSoldiersStrategy extends TroopSlot {

    public AllSoldiersStrategy() {
        count = 12;
        soldierType = SoldierType.ALL;
        capacity = 1;
    }
}
