/*
 * Click listener for a role card in the army panel. On click it posts event code 128 to the shared
 * mainGame with the card as the actor, and it leaves the panel's hint text unchanged.
 */
package com.vallenex.sango.widget.panel;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.vallenex.sango.util.GameContext;

/**
 * 军队面板点击效果关联。
 *
 */
public final class ArmyPanel$1 extends ClickListener {

    final ArmyPanel panel;
    final RoleCard role;

    public ArmyPanel$1(ArmyPanel panel, RoleCard role) {
        this.panel = panel;
        this.role = role;
    }

    @Override
    public final void clicked(InputEvent event, float x, float y) {
        GameContext.getInstance().mainGame.postActorEvent(128, role);
    }
}
