package com.vallenex.sango.entity.type;

/**
 * PK攻击类型<br>
 */
public enum PKAttackType {

    /**
     *     乱舞
     */
    TIE_DOWN,
    /**
     *     普攻
     */
    ATTACK,
    /**
     *     全屏技
     */
    ONE_BLOW,
}
