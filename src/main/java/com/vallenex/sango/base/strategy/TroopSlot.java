/*
 * Base record for one troop slot: whether it is active, its capacity, count and soldier type.
 */
package com.vallenex.sango.base.strategy;

import com.vallenex.sango.entity.type.SoldierType;

public abstract class TroopSlot {
    public boolean active;
    public int capacity;
    public int count;
    protected SoldierType soldierType;
}
