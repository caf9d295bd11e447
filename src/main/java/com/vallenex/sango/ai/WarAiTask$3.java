/*
 * Scene2d action for a melee swing. On the first act it sets the soldier's move and attack frame
 * sequences with the given looping flag. Each later frame checks the attack animation, and the
 * action completes, playing the attack sound, once it has finished.
 */
package com.vallenex.sango.ai;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.vallenex.sango.asset.GameAssets;
import com.vallenex.sango.widget.command.SoldierWidget;

final class WarAiTask$3 extends Action {
    final WarAiTask battle;
    final int[] moveFrames;
    final boolean looping;
    final int[] attackFrames;
    boolean started = false;

    WarAiTask$3(WarAiTask battle, int[] moveFrames, boolean looping, int[] attackFrames) {
        this.battle = battle;
        this.moveFrames = moveFrames;
        this.looping = looping;
        this.attackFrames = attackFrames;
    }

    @Override
    public final boolean act(float delta) {
        var actor = getActor();
        if (actor instanceof SoldierWidget) {
            var unit = (SoldierWidget) actor;
            var activeAttacks = unit.attackRange;
            // Guarded by started, so the frames are set only on the first call.
            if (!started) {
                started = true;
                unit.setMoveRange(moveFrames, looping);
                unit.setAttackRange(attackFrames, looping);
            }
            // Returning true ends the action, so the sound plays once; false keeps it polled every
            // frame, and an actor that is not a SoldierWidget never completes.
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
