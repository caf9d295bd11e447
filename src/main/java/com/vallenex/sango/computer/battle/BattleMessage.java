package com.vallenex.sango.computer.battle;

import com.vallenex.sango.entity.MapRole;
import com.vallenex.sango.entity.Role;

import java.util.List;

/**
 * Message passed from battle logic to the display. Each factory sets type, source and text plus
 * only the fields that type uses; the rest stay null or -1.
 */
public final class BattleMessage {

    public enum BattleMessageType {
        /** 显示文字 */
        DISPLAY,
        /** 移动 */
        MOVE,
        /** 攻击 */
        ATTACK,
        /** 撤退 */
        BACKOFF,
        /** 刷新 */
        REFRESH,
        /** 恢复行动能力 */
        RESTORE_MOBILITY
    }

    /** 消息源武将 */
    public Role source;
    /** 消息目标武将 */
    public Role target;
    /** 消息内容 */
    public String text;
    /** 消息详情 */
    public String detail;
    /** 消息类型 */
    public BattleMessageType type;
    /** 移动路径 */
    public List<MapRole> path;

    /**
     * -1 means the coordinate was never set; none of the factories here assign these four fields.
     */
    private int rowIndex = -1;
    private int colIndex = -1;
    private int targetRow = -1;
    private int targetCol = -1;
    /** 移动的步骤 */
    public int steps = -1;

    /**
     * Package-private, so code outside this package must build messages through the static
     * factories.
     */
    BattleMessage() {
    }

    /**
     * 构建一条撤退的战斗消息
     * @param role 要撤退的武将
     * @return 撤退消息
     */
    public static BattleMessage backOff(Role role) {
        BattleMessage message = new BattleMessage();
        message.source = role;
        message.type = BattleMessageType.BACKOFF;
        // The text is built from the full name plus a fixed suffix; use backOffWithText for custom
        // wording.
        message.text = role.getFullName() + "撤退了！";
        return message;
    }

    /**
     * 构建一条撤退的战斗消息
     * @param role 要撤退的武将
     * @param text 撤退文字
     * @return 撤退消息
     */
    public static BattleMessage backOffWithText(Role role, String text) {
        BattleMessage message = new BattleMessage();
        message.source = role;
        message.type = BattleMessageType.BACKOFF;
        message.text = text;
        return message;
    }

    /**
     * 构建一条显示文字的战斗消息
     * @param role 讲话的武将
     * @param text 文字内容
     * @return 消息对象
     */
    public static BattleMessage display(Role role, String text) {
        BattleMessage message = new BattleMessage();
        message.source = role;
        message.text = text;
        message.type = BattleMessageType.DISPLAY;
        return message;
    }

    /**
     * 构建一条移动的战斗消息
     * @param role 移动的武将
     * @param text 移动时显示的文字
     * @param path 移动的路径
     * @param steps 移动的步骤
     * @return 消息对象
     */
    public static BattleMessage move(Role role, String text, List<MapRole> path, int steps) {
        BattleMessage message = new BattleMessage();
        message.source = role;
        message.text = text;
        message.path = path;
        message.type = BattleMessageType.MOVE;
        // steps is set only by MOVE messages and stays -1 on every other type.
        message.steps = steps;
        return message;
    }

    /**
     * 构建一条攻击的战斗消息
     * @param source 攻击源武将
     * @param target 攻击目标武将
     * @param text 攻击时显示的战斗文字
     * @return 消息对象
     */
    public static BattleMessage attack(Role source, Role target, String text) {
        BattleMessage message = new BattleMessage();
        message.source = source;
        // Only ATTACK messages set target; all other types leave it null.
        message.target = target;
        message.text = text;
        message.type = BattleMessageType.ATTACK;
        return message;
    }

}
