/*
 * Names the steps of the strategy flow: choosing a city (own, enemy or a second own one), showing
 * role, captive or weapon lists, showing enemy city details, the money, food and treasure dialogs,
 * the soldier windows, and the confirm and done states. Each constant carries only its name and
 * ordinal, so any order of steps or any move between them is decided outside this type.
 */
package com.vallenex.sango.entity.type;

public enum StrategyPhase {
    /**
     *     城池选择（玩家自己）
     */
    CITY_SELECTION_SELF,

    /**
     *     城池选择（敌方城池）
     */
    CITY_SELECTION_ENEMY,

    /**
     *     城池选择（另一个玩家自己的城池）
     */
    CITY_SELECTION_SELF_ANOTHER,

    /**
     *    显示武将列表（玩家自己的城池）
     */
    SHOW_ROLES_LIST_SELF,

    /**
     *    显示武将列表（玩家自己的城池）包括尚未落实的武将
     */
    SHOW_ROLES_LIST_SELF_ALL,

    /**
     *    显示武将列表（敌方城池）
     */
    SHOW_ROLES_LIST_ENEMY,

    /**
     *    显示指挥武将
     */
    SHOW_ROLES_LIST_COMMANDER,

    /**
     *    选择百姓
     */
    SHOW_ROLES_LIST_POPULACE,

    /**
     *    显示俘虏列表(玩家自己的城池)
     */
    SHOW_CAPTIVES_LIST_SELF,

    /**
     *    显示兵器列表
     */
    SHOW_WEAPONS_LIST,

    /**
     *    显示城池剖面（敌方）
     */
    CITY_DETAILS_ENEMY,

    GOLD,

    /**
     *        兵粮仓选项框
     */
    FOOD,

    /**
     *        拨用兵粮
     */
    BUY_FOOD,

    /**
     *        卖出兵粮
     */
    SELL_FOOD,

    /**
     *        寻宝选项框
     */
    TREASURE,

    /**
     *        出卖珍宝选项框
     */
    SELL_TREASURE,

    /**
     *        点兵窗口
     */
    DRAUGHT_SOLDIERS,

    /**
     *        屯兵窗口
     */
    DRAUGHT_SOLDIERS_RESIGN,

    /**
     *        点选信息
     */
    CONFIRM,

    /**
     *        系统显示信息
     */
    DONE,
}
