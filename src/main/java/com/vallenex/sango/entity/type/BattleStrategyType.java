package com.vallenex.sango.entity.type;

/**
 * Battle strategy kinds; TRAP here is a different constant from ArmyType.TRAP.
 */
public enum BattleStrategyType {
    FIRE, // 火烧
    TRAP, // 机关
    UNREAL,
    HIT, // 攻击
    MISC_WATOR,
    FIRE_ARROW, // 火矢
    FULL_KILL,
    TRANSFER_KILL, // 车轮战
    COAX, // 耍将
    ROCK_FALL, // 落石
    CHAIN, // 连环
    AMBUSH, // 埋伏
    WATER_ATTACK, // 水攻
    CROSSBOW, // 连射
    FIRE_ATTACK, // 火攻
    DAOIST_MAGIC // 道术
}
