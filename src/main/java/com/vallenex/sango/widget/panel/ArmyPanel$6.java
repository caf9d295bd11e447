/*
 * Click listener bound to a panel and a role card. It first sets the panel's hint label to a
 * white-tagged prompt asking for the city to retreat to, then posts event code 133 with the card
 * to mainGame.
 */
package com.vallenex.sango.widget.panel;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.vallenex.sango.util.GameContext;

/**
 * 军队面板点击效果关联。
 *
 */
public final class ArmyPanel$6 extends ClickListener {

    final ArmyPanel panel;
    final RoleCard role;

    public ArmyPanel$6(ArmyPanel panel, RoleCard role) {
        this.panel = panel;
        this.role = role;
    }

    @Override
    public final void clicked(InputEvent event, float x, float y) {
        panel.hintLabel.setText("[WHITE]请选择需要退往的城池！");
        GameContext.getInstance().mainGame.postActorEvent(133, role);
    }
}
