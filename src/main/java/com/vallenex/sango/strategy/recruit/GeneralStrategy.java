/*
 * Sets up a GENERAL troop slot with count 3 and a random capacity: 1 with chance 28%, 2 with 54%,
 * 3 with 18%.
 */
package com.vallenex.sango.strategy.recruit;

import com.vallenex.sango.base.strategy.TroopSlot;
import com.vallenex.sango.entity.type.SoldierType;

import java.util.Random;

public final class GeneralStrategy extends TroopSlot {

    public GeneralStrategy() {
        count = 3;
        soldierType = SoldierType.GENERAL;
        int base = new Random().nextInt(100) < 60 ? 2 : 1;
        capacity = new Random().nextInt(100) < 30 ? base + 1 : base;
    }
}
