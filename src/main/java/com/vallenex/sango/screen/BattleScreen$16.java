/*
 * Runnable that defers its work to the render thread through Gdx.app.postRunnable, so it may be
 * invoked from any thread.
 */
package com.vallenex.sango.screen;

import com.badlogic.gdx.Gdx;
import com.vallenex.sango.entity.MapRole;
import com.vallenex.sango.widget.panel.RoleCard;

final class BattleScreen$16 implements Runnable {
    final BattleScreen screen;
    final RoleCard roleCard;
    final MapRole mapRole;

    BattleScreen$16(BattleScreen battleScreen, RoleCard roleCard2, MapRole mapRole2) {
        this.screen = battleScreen;
        this.roleCard = roleCard2;
        this.mapRole = mapRole2;
    }

    public final void run() {
        Gdx.app.postRunnable(new Runnable() {
            public final void run() {
                // Copies the troop count into baseBravery before onUnitSelected runs, so the
                // selection sees the updated value.
                BattleScreen$16.this.roleCard.role.baseBravery = BattleScreen$16.this.mapRole.troopCount;
                BattleScreen$16.this.screen.onUnitSelected(BattleScreen$16.this.roleCard);
            }
        });
    }
}
