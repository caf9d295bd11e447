package com.vallenex.sango.entity.type;

/**
 * Four directions plus PAUSE, which means no movement.
 */
public enum SoldierMovingDirection {
    UP, // 向上
    DOWN, // 向下
    LEFT, // 向左
    RIGHT, // 向右
    PAUSE, // 暂停
}
