/*
 * Click listener bound to a panel and a role card. It first sets the panel's hint label to a
 * white-tagged prompt asking the player to choose an army to scout, then posts event code 129 with
 * the card to mainGame.
 */
package com.vallenex.sango.widget.panel;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.vallenex.sango.util.GameContext;

/**
 * 军队面板点击效果关联。
 *
 */
public final class ArmyPanel$2 extends ClickListener {

    final ArmyPanel panel;
    final RoleCard role;

    public ArmyPanel$2(ArmyPanel panel, RoleCard role) {
        this.panel = panel;
        this.role = role;
    }

    @Override
    public final void clicked(InputEvent event, float x, float y) {
        panel.hintLabel.setText("[WHITE]请选择要侦查的军队！");
        GameContext.getInstance().mainGame.postActorEvent(129, role);
    }
}
