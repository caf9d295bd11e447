package com.vallenex.sango.entity.type;

/**
 * Animation kinds; several are split by whether the computer or the player takes part.
 */
public enum AnimateType {
    NONE,
    COMPUTOER_WAR, // 电脑自己
    PLAYER_WAR, // 玩家参与
    WAR,
    ALIENATIVE, //疏远
    OFFER,
    GOLD, // 金钱
    FOOD, // 兵粮
    FLOOD, // 水灾/涝
    DRY, // 干旱
    RIOD,
    CAPTIVE, // 俘虏
    ALLIANCE, // 电脑同盟
    ALLIANCE_PLAYER, // 玩家同盟
    PK, // PK
    PRACTICE, // 练兵
}
