/*
 * Arrow shot for a ranged attack, run on the render thread. It resets the attacker's range
 * animation, shows the arrow sprite at the start point and moves it to the end point. Only when
 * the arrow arrives does it flicker the target, remove the arrow and apply the hit through
 * battle.applyHit.
 */
package com.vallenex.sango.ai;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.vallenex.sango.base.widget.FrameSprite;
import com.vallenex.sango.widget.command.SoldierWidget;

final class WarAiTask$2 implements Runnable {
    final WarAiTask battle;
    final SoldierWidget attacker;
    final FrameSprite arrow;
    final Vector2 start;
    final int steps;
    final Vector2 end;
    final SoldierWidget target;
    final com.vallenex.sango.entity.Setting setting;

    WarAiTask$2(WarAiTask battle, SoldierWidget attacker, FrameSprite arrow, Vector2 start, int steps, Vector2 end, SoldierWidget target, com.vallenex.sango.entity.Setting setting) {
        this.battle = battle;
        this.attacker = attacker;
        this.arrow = arrow;
        this.start = start;
        this.steps = steps;
        this.end = end;
        this.target = target;
        this.setting = setting;
    }

    @Override
    public final void run() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                attacker.resetRange();
                arrow.setPosition(start.x, start.y);
                arrow.setVisible(true);
                var sequenceAction = new SequenceAction();
                var moveToAction = new MoveToAction();
                // Flight time grows with the number of steps at 0.2 seconds each, so 3 steps take
                // 0.6 seconds.
                moveToAction.setDuration(steps * 0.2F);
                moveToAction.setPosition(end.x, end.y);
                sequenceAction.addAction(moveToAction);
                // The hit is applied in a run action after the move, so damage lands when the
                // arrow reaches the target rather than when it is fired.
                sequenceAction.addAction(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Flicker: fade out, pause and fade back in, 0.05 seconds each.
                        target.addAction(Actions.sequence(Actions.fadeOut(0.05F), Actions.delay(0.05F), Actions.fadeIn(0.05F)));
                        arrow.remove();
                        battle.applyHit(attacker, target, setting);
                    }
                }));
                arrow.addAction(sequenceAction);
            }
        });
    }
}
