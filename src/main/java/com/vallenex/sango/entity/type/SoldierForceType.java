package com.vallenex.sango.entity.type;

/**
*   玩家
*   敌军
*   玩家同盟
*   敌军同盟
*/
public enum SoldierForceType {
    /**
     * The side a soldier fights for; allies are split by which side they support.
     */
    PLAYER, ENEMY, PLAYER_ALLY, ENEMY_ALLY
}
