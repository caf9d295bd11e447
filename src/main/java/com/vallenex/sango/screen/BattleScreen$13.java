/*
 * Timer task that finds the rectangle object named main in the object layer and selects the tile
 * at its x,y origin. That origin is scaled from map units by scaleX and scaleY, so x 64 with
 * scaleX 1.5 gives 96.
 */
package com.vallenex.sango.screen;

import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Timer;

final class BattleScreen$13 extends Timer.Task {
    final BattleScreen screen;

    BattleScreen$13(BattleScreen battleScreen) {
        this.screen = battleScreen;
    }

    public final void run() {
        Rectangle rect = ((RectangleMapObject) this.screen.objectLayer.getObjects().get("main")).getRectangle();
        BattleScreen.selectTile(screen, (rect.x * this.screen.scaleX), (rect.y * this.screen.scaleY));
    }
}
