package com.vallenex.sango.entity.type;

/**
 *    引言消息类型<br>
 */
public enum MessageType {
    /**
     *   玩家会话
     */
    PLAYER,

    /**
     *   成功/中立/不好不坏
     */
    SUCCESS,

    /**
     *   失败/决裂
     */
    FAILED,

    /**
     *   空城计
     */
    EMPTY_CTIY,
}
