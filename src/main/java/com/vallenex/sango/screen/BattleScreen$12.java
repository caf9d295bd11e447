/*
 * Click listener that offsets the local click point by the range marker's position and passes the
 * result to BattleScreen.clickTile. For example, a click at 10 with the marker at 200 gives 210.
 */
package com.vallenex.sango.screen;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

final class BattleScreen$12 extends ClickListener {
    final BattleScreen screen;

    BattleScreen$12(BattleScreen battleScreen) {
        this.screen = battleScreen;
    }

    public final void clicked(InputEvent event, float x, float y) {
        BattleScreen.clickTile(screen, (x + this.screen.rangeMarker.getX()), (y + this.screen.rangeMarker.getY()));
    }
}
