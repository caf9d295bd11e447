/*
 * Runnable that posts its work to the render thread. There it resolves the screen's current
 * strategy, removes the given sprite, clears the strategy target and the selection, and returns
 * the status to PLAYER_MOVE.
 */
package com.vallenex.sango.screen;

import com.badlogic.gdx.Gdx;
import com.vallenex.sango.base.widget.FrameSprite;

final class BattleScreen$6 implements Runnable {
    final FrameSprite frameSprite;
    final BattleScreen screen;

    BattleScreen$6(BattleScreen battleScreen, FrameSprite frameSprite2) {
        this.screen = battleScreen;
        this.frameSprite = frameSprite2;
    }

    public final void run() {
        Gdx.app.postRunnable(new Runnable() {
            public final void run() {
                BattleScreen.resolveStrategy(BattleScreen$6.this.screen, BattleScreen$6.this.screen.currentStrategy);
                BattleScreen$6.this.frameSprite.remove();
                // Cleared only after resolveStrategy has used it.
                BattleScreen$6.this.screen.currentStrategy.target = null;
                BattleScreen.clearSelection(BattleScreen$6.this.screen);
                BattleScreen$6.this.screen.status = BattleScreen.Status.PLAYER_MOVE;
            }
        });
    }
}
