/*
 * Timer task that, when it fires, queues a switch to the PK screen onto the render thread with
 * Gdx.app.postRunnable, so the screen change runs inside the application loop.
 */
package com.vallenex.sango.ai;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Timer;
import com.vallenex.sango.asset.ScreenSwitcher;
import com.vallenex.sango.entity.type.ScreenEnum;

final class WarAiTask$13 extends Timer.Task {
    final WarAiTask battle;

    WarAiTask$13(WarAiTask battle) {
        this.battle = battle;
    }

    @Override
    public final void run() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                //切换到PK场景
                ScreenSwitcher.getInstance();
                ScreenSwitcher.switchScreen(ScreenEnum.PK_SCREEN);
            }
        });
    }
}
