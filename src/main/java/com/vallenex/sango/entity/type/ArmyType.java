/*
 * Fifteen army kinds as plain constants, with no fields or methods.
 */
package com.vallenex.sango.entity.type;

public enum ArmyType {
    MOUNTAIN, WATER, PLAIN, TIGER, QING,
    TRAP, WHITE, EAR, DAN, IRON,
    DEAD, FLY, TIGER_PROTECT, PLANT_ARMOR, ZHUGE_CROSSBOW
}
