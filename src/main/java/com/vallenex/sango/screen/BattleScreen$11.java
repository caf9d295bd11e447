/*
 * Timer task that, when it fires, selects the tile at the range marker's current position through
 * BattleScreen.selectTile.
 */
package com.vallenex.sango.screen;

import com.badlogic.gdx.utils.Timer;

final class BattleScreen$11 extends Timer.Task {
    final BattleScreen screen;

    BattleScreen$11(BattleScreen battleScreen) {
        this.screen = battleScreen;
    }

    public final void run() {
        BattleScreen.selectTile(screen, screen.rangeMarker.getX(), screen.rangeMarker.getY());
    }
}
