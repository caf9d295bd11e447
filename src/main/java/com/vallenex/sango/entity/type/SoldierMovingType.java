package com.vallenex.sango.entity.type;

/**
 * What a soldier does on a step; SoldierMovingDirection has its own separate PAUSE.
 */
public enum SoldierMovingType {
    MOVE, // 移动
    ATTACK, // 攻击
    PAUSE, // 暂停
}
