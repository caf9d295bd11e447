/*
 * Applies a blast to a list of targets. When run, it queues work on the render thread that clears
 * the attacker's range animation. For each target it then shows a pooled blast sprite for three
 * seconds and deals damage derived from the attacker commander's wise. Generals lose health and
 * other units lose troops; units brought to zero are removed from the battle, with experience
 * credited to the attacker's commander.
 */
package com.vallenex.sango.ai;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Pool;
import com.vallenex.sango.base.widget.FrameSprite;
import com.vallenex.sango.entity.type.SoldierType;
import com.vallenex.sango.util.GameUtils;
import com.vallenex.sango.widget.command.SoldierWidget;

import java.util.List;

final class WarAiTask$10 implements java.lang.Runnable {
    final WarAiTask battle;
    final SoldierWidget attacker;
    final List targets;
    final Pool effectPool;

    WarAiTask$10(WarAiTask battle, SoldierWidget attacker, List targets, Pool effectPool) {
        this.battle = battle;
        this.attacker = attacker;
        this.targets = targets;
        this.effectPool = effectPool;
    }

    @Override
    public final void run() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                attacker.resetRange();
                for (SoldierWidget target : (List<SoldierWidget>) targets) {
                    // Each target gets its own sprite from effectPool, placed at the target's
                    // position and removed from the stage after a three-second delay.
                    final FrameSprite blast = (FrameSprite) effectPool.obtain();
                    blast.setOrigin(0, 0);
                    blast.setScale(battle.screen.tileWidth / (64 / battle.tileScaleX), battle.screen.tileHeight / (64 / battle.tileScaleY));
                    blast.setPosition(target.getX(), target.getY());
                    battle.screen.getStage().addActor(blast);
                    blast.addAction(Actions.sequence(Actions.delay(3.0F), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            blast.remove();
                        }
                    })));
                    //计算伤害（直接伤害）
                    var attack = attacker.unit.commander.wise;
                    // Integer damage is half of wise minus 10; wise 90 gives 40, and wise 75 gives
                    // 32.
                    var damage = (attack - 10) / 2;
                    //根据部队类型处理伤害
                    switch (target.unit.type) {
                        case GENERAL:
                            // A general's damage comes off the commander's health. At zero or
                            // below the widget leaves the stage and the battle, the defeat is
                            // handled, and the experience gained is the fallen commander's damage
                            // plus wise.
                            var loss = target.unit.commander.health - damage;
                            if (loss <= 0) {
                                target.unit.commander.setHealth(0);
                                target.remove();
                                battle.removeUnit(target);
                                battle.handleGeneralDefeat(target.unit.commander);
                                //增加经验
                                GameUtils.addExperience(attacker.unit.commander, target.unit.commander.damage + target.unit.commander.wise);
                            }
                            else {
                                target.unit.commander.setHealth(loss);
                                target.refreshHp();
                            }
                            break;
                        default:
                            loss = target.unit.count - damage;
                            //特殊兵种
                            if (target.unit.type == SoldierType.PLANT_ARMOR) {
                                // PLANT_ARMOR takes the damage twice: 100 troops hit for 40 drop
                                // to 20 instead of 60.
                                loss = loss - damage;
                            }
                            if (loss <= 0) {
                                // A wiped unit grants experience equal to the troops it had left,
                                // while a surviving one grants the damage dealt.
                                var lost = target.unit.count;
                                target.unit.count = 0;
                                target.remove();
                                battle.removeUnit(target);
                                GameUtils.addExperience(attacker.unit.commander, lost);
                            }
                            else {
                                target.unit.count = loss;
                                target.refreshHp();
                                GameUtils.addExperience(attacker.unit.commander, damage);
                            }
                            break;
                    }
                }
            }
        });
    }
}
