/*
 * Click listener for one city choice: each click stores its City as the panel's selection, then
 * posts event code 161 with the captured RoleCard to the main game.
 */
package com.vallenex.sango.widget.panel;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.vallenex.sango.entity.City;
import com.vallenex.sango.util.GameContext;

public final class SelectionPanel$1 extends ClickListener {

    final SelectionPanel panel;
    final City city;
    final RoleCard role;

    public SelectionPanel$1(SelectionPanel panel, City city, RoleCard role) {
        this.panel = panel;
        this.city = city;
        this.role = role;
    }

    @Override
    public final void clicked(InputEvent event, float x, float y) {
        // Assigned before posting, so selected already holds this city while the post call runs.
        this.panel.selected = city;
        GameContext.getInstance().mainGame.postActorEvent(161, role);
    }
}
