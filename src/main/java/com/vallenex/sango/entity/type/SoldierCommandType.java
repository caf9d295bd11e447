package com.vallenex.sango.entity.type;

/**
 * Orders for soldiers; BACK_TO_WAR passes one array of these per side.
 */
public enum SoldierCommandType {
    ADVANCED, // 冲锋
    SURROUND, // 围困
    STANDBY, // 待命
    BACKOFF, // 撤退
}
