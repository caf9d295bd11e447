/*
 * Click listener bound to a panel and a role card. It first sets the panel's hint label to a
 * white-tagged prompt asking for a general's skill to use, then posts event code 131 with the card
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
public final class ArmyPanel$4 extends ClickListener {

    final ArmyPanel panel;
    final RoleCard role;

    public ArmyPanel$4(ArmyPanel panel, RoleCard role) {
        this.panel = panel;
        this.role = role;
    }

    @Override
    public final void clicked(InputEvent event, float x, float y) {
        panel.hintLabel.setText("[WHITE]请选择需要使用的武将技能！");
        GameContext.getInstance().mainGame.postActorEvent(131, role);
    }
}
