/*
 * Scene2d action that plays a fixed attack animation on a soldier. On its first act it sets move
 * frames 4, 8, 5 and attack frames 8, 9, 10, 11, looping or not as given. It completes with the
 * attack sound once the attack animation has finished.
 */
package com.vallenex.sango.ai;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.vallenex.sango.asset.GameAssets;
import com.vallenex.sango.widget.command.SoldierWidget;

final class WarAiTask$8 extends Action {
    final WarAiTask battle;
    final boolean looping;
    boolean started = false;

    WarAiTask$8(WarAiTask battle, boolean looping) {
        this.battle = battle;
        this.looping = looping;
    }

    @Override
    public final boolean act(float delta) {
        var actor = getActor();
        if (actor instanceof SoldierWidget) {
            var unit = (SoldierWidget) actor;
            var activeAttacks = unit.attackRange;
            if (!started) {
                started = true;
                // Both branches use the same frames; looping only decides whether they repeat.
                if (looping) {
                    unit.setMoveRange(new int[]{4, 8, 5}, true);
                    unit.setAttackRange(new int[]{8, 9, 10, 11}, true);
                }
                else {
                    unit.setMoveRange(new int[]{4, 8, 5}, false);
                    unit.setAttackRange(new int[]{8, 9, 10, 11}, false);
                }
            }
            // Returning true removes the action and plays the sound once; for an actor that is not
            // a SoldierWidget the action keeps running.
            if (activeAttacks.frames.isFinished()) {
                //play attack sound
                ((Music) GameAssets.getInstance().getAsset("war", "attack_music")).play();
                return true;
            }
            else {
                return false;
            }
        }
        else {
            return false;
        }
    }
}
