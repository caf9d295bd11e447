/*
 * Melee hit with no projectile. When run, it queues three steps onto the render thread: a reset of
 * the attacker's range animation, a short flicker on the target and then battle.applyHit. The
 * damage is applied in the same queued run that starts the flicker.
 */
package com.vallenex.sango.ai;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.vallenex.sango.entity.Setting;
import com.vallenex.sango.widget.command.SoldierWidget;

final class WarAiTask$4 implements Runnable {
    final WarAiTask battle;
    final SoldierWidget attacker;
    final SoldierWidget target;
    final com.vallenex.sango.entity.Setting setting;

    WarAiTask$4(WarAiTask battle, SoldierWidget attacker, SoldierWidget target, Setting setting) {
        this.battle = battle;
        this.attacker = attacker;
        this.target = target;
        this.setting = setting;
    }

    @Override
    public final void run() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                attacker.resetRange();
                // Fade out, pause and fade in, 0.05 seconds each.
                target.addAction(Actions.sequence(Actions.fadeOut(0.05F), Actions.delay(0.05F), Actions.fadeIn(0.05F)));
                battle.applyHit(attacker, target, setting);
            }
        });
    }
}
