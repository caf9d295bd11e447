/*
 * A fire tactic that burns the moves stock of the target's squad and can only be used against that
 * squad's leader. apply takes 10–14 percent of the stock plus a wisdom bonus, scales it by
 * getLevelRatio and caps it at the stock.
 */
package com.vallenex.sango.strategy.tactic;

import com.badlogic.gdx.graphics.Texture;
import com.vallenex.sango.asset.GameAssets;
import com.vallenex.sango.base.widget.FrameSprite;
import com.vallenex.sango.entity.Squad;
import com.vallenex.sango.screen.BattleScreen;

import java.util.Random;

public final class FireArrowTactic extends TacticBase {

    /**
     * Amount burned by the last apply.
     */
    private int damage2;

    /**
     * The target's squad as found in apply; getSuccessText reads its leader's name.
     */
    private Squad targetForce;

    public FireArrowTactic(BattleScreen screen) {
        super(screen);
        // Casting cost for reduceMorale, lower than the 10 set by the other tactics here.
        this.damage = 8;
    }

    @Override
    public final boolean isAvailable() {
        Squad targetSquad = findForce(target.role);
        // This is a substring test on role codes, so a leader code that contains the target's code
        // also passes.
        return targetSquad.leader.code.contains(target.role.code);
    }

    @Override
    public final String getSuccessText() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(attacker.role.getColoredName());
        buffer.append("[]对");
        buffer.append(target.role.getColoredName());
        buffer.append("[]使用[RED]火箭[]...");
        buffer.append("成功!\n");
        buffer.append(targetForce.leader.getColoredName());
        buffer.append("[]军损失粮");
        buffer.append("[#DA7900]");
        buffer.append(damage2);
        buffer.append("担！");
        return buffer.toString();
    }

    @Override
    public final void apply() {
        this.reduceMorale();
        this.targetForce = findForce(target.role);
        Random rand = new Random();
        // Example: moves 1000 and a roll of 2 give 1000*12/100=120, wisdom 90 adds 18, and a ratio
        // of 1.0 leaves 138. Integer division happens before the float scaling.
        this.damage2 = (int) (((targetForce.moves * (rand.nextInt(5) + 10) / 100) + (attacker.role.getWiseTotal() / 5)) * getLevelRatio());
        int targetMoves = targetForce.moves;
        if (damage2 > targetMoves) {
            this.damage2 = targetMoves;
            targetForce.moves = 0;
        } else {
            targetForce.moves = targetMoves - this.damage2;
        }
        // The burned amount is shown as the damage figure.
        this.applyDamage(this.damage2);
    }

    @Override
    public final String getFailureText() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(attacker.role.getColoredName());
        buffer.append("[]对");
        buffer.append(target.role.getColoredName());
        buffer.append("[]使用[RED]火箭[]...");
        buffer.append("失败!\n");
        return buffer.toString();
    }

    @Override
    public final void finish() {
        this.reduceMorale();
    }

    @Override
    public final FrameSprite createEffect() {
        FrameSprite fs = new FrameSprite((Texture) GameAssets.getInstance().getAsset("battle", "fire"), 1, 2, 5);
        fs.playFrames(new int[]{0, 1}, true);
        return fs;
    }

    @Override
    public final String getName() {
        return "火箭之计";
    }
}
