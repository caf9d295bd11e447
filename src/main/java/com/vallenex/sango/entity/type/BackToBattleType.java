package com.vallenex.sango.entity.type;

/**
 * Why the battle screen is being re-entered; ScreenEnum.BACK_TO_BATTLE takes it as params[1].
 */
public enum BackToBattleType {
    GENERAL_DIE, // 武将死亡回归战斗
    GENERAL_BACKOFF, // 武将撤退
    PLAYER_GENERAL_SURRENDER, //玩家武将将死投降
    PERSUADE_SURRENDER, //斩将劝降成功
    PERSUADE_SEPERATED, //斩杀后劝降不成功
    DAY_ROUND, // 大回合开始
    GENERAL_BACKOFF_TO_CITY, // 玩家武将撤退回城
    COMPUTER_COAX_SUCCESS, // 耍将成功
    PLAYER_COAX_SUCCESS, // 玩家使用耍将
    COMPUTER_COMMANDER_BACKOFF, // 不支撤退
}
