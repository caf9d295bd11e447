/*
 * Eagerly created singleton whose public mutable fields carry the running game's state between
 * screens. Nothing is synchronised except dataLoaded.
 */
package com.vallenex.sango.util;

import com.vallenex.sango.MainGame;
import com.vallenex.sango.entity.Game;

/**
 * 游戏上下文：整个游戏读取的单例
 */
public final class GameContext {
    /**
     * Built during class initialisation, so getInstance never returns null.
     */
    private static final GameContext instance = new GameContext();

    //运行中的游戏程序
    public MainGame mainGame;
    //当前的战略游戏
    public Game game;
    //玩家势力代码
    public String playerForceCode;
    //剧本编号，从1开始
    public int scenarioId;
    //存档编号
    public int gameId;
    //在线PK对手的设备号
    public String targetImei;
    //按难度设定的范围
    public int reachRange;
    //是否新建武将开局
    public boolean newGeneral;
    //是否随机武将开局
    public boolean randomGeneral;
    /**
     * Starts at 1.2 until a caller changes it.
     */
    public float mapScale = 1.2f;
    //后台数据是否加载完成
    public volatile boolean dataLoaded = true;
    public String scenarioName;
    public String startCityCode;
    public String editingWeaponCode;
    public String editGeneralCode;

    private GameContext() {
    }

    public static GameContext getInstance() {
        return instance;
    }
}
