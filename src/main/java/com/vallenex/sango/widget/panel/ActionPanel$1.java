/*
 * Click listener that, on every click, posts event code 150 to the main game held by the
 * GameContext singleton, passing the RoleCard captured at construction; click coordinates are
 * ignored.
 */
package com.vallenex.sango.widget.panel;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.vallenex.sango.util.GameContext;

public final class ActionPanel$1 extends ClickListener {

    final ActionPanel panel;
    final RoleCard role;

    public ActionPanel$1(ActionPanel panel, RoleCard role) {
        this.panel = panel;
        this.role = role;
    }

    @Override
    public final void clicked(InputEvent event, float x, float y) {
        GameContext.getInstance().mainGame.postActorEvent(150, role);
    }
}
