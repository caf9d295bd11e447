/*
 * libGDX Game base that keeps the Platform passed at construction for subclasses.
 */
package com.vallenex.sango;

import com.badlogic.gdx.Game;
import com.vallenex.sango.platform.Platform;

/**
 * 游戏程序基类，持有运行平台
 */
public abstract class BaseGame extends Game {
    //运行平台
    public Platform platform;

    public BaseGame(Platform platform) {
        this.platform = platform;
    }
}
