/*
 * Switches the game to a new screen by way of the loading screen.
 */
package com.vallenex.sango.asset;

import com.vallenex.sango.MainGame;
import com.vallenex.sango.base.screen.BaseScreen;
import com.vallenex.sango.entity.type.ScreenEnum;
import com.vallenex.sango.util.GameContext;

public final class ScreenSwitcher {

    private static ScreenSwitcher instance;

    /**
     * 私有构造器
     */
    private ScreenSwitcher() {
    }

    public static ScreenSwitcher getInstance() {
        if (instance == null) {
            instance = new ScreenSwitcher();
        }
        return instance;
    }

    /**
     * Acts only when the current screen is a BaseScreen. The target is built from the enum with
     * params; if it is null nothing changes, otherwise a loading screen is given the current and
     * target screens, built and released, then set as the game's screen.
     */
    public static void switchScreen(ScreenEnum newScreen, Object... params) {
        MainGame game = GameContext.getInstance().mainGame;
        if (game.getScreen() instanceof BaseScreen) {
            BaseScreen currentScreen = (BaseScreen)GameContext.getInstance().mainGame.getCurrentScreen();
            BaseScreen sc = newScreen.getScreen(params);
            if(sc != null){
                BaseScreen loading = ScreenEnum.LOAD_SCREEN.getScreen(currentScreen, sc);
                loading.buildContent();
                loading.releaseContent();
                game.setScreen(loading);
            }
        }
    }

}
