package com.vallenex.sango.entity.type;

/**
 * ALL stands for every type rather than one kind of soldier; GENERAL is the commander.
 */
public enum SoldierType {
    ALL, // 所有类型
    GENERAL, // 主将
    KNIGHT, // 刀兵
    ARCHER, // 弓兵
    RIFLEMAN, // 枪兵
    PLANT_ARMOR, // 藤甲兵
    TIGER_PROTECT, // 虎豹蛮兵
    HEAVY_KNIGHT, // 重甲兵
    XILIANG_KNIGHT, // 西凉兵
    HEAVY_RIFLEMAN, // 重枪兵
    HORSE_ARCHER, // 骑弓兵
    CROSSBOW, // 弩兵
    CROSSBOW_KNIGHT, // 弩骑兵
    ENHANCE_CROSSBOW, // 强弩兵
    LIGHT_RIFLEMAN, // 轻枪兵
    LIGHT_KNIGHT // 轻骑兵
}
