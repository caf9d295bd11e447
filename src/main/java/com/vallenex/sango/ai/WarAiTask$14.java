/*
 * Scene2d action that starts a soldier's move and attack frame animations on its first act call.
 * It finishes, playing the bow sound, once the attack animation reports it is finished.
 */
package com.vallenex.sango.ai;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.vallenex.sango.asset.GameAssets;
import com.vallenex.sango.widget.command.SoldierWidget;

final class WarAiTask$14 extends Action {
    final WarAiTask battle;
    final int[] moveFrames;
    final boolean looping;
    final int[] attackFrames;
    boolean started = false;

    WarAiTask$14(WarAiTask battle, int[] moveFrames, boolean looping, int[] attackFrames) {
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
            // started makes the frame setup happen once; later calls only poll the animation.
            if (!started) {
                started = true;
                unit.setMoveRange(moveFrames, looping);
                unit.setAttackRange(attackFrames, looping);
            }
            // Returning false keeps the action running each frame; true ends it, so the sound
            // plays once.
            if (activeAttacks.frames.isFinished()) {
                //play bow sound
                ((Music) GameAssets.getInstance().getAsset("war", "bow_music")).play();
                return true;
            }
            else {
                return false;
            }
        }
        else {
            // An actor that is not a SoldierWidget never finishes this action.
            return false;
        }
    }
}
