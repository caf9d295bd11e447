/*
 * Click handler that hides the given CloseablePanel when its actor is clicked; it only changes
 * visibility and leaves the panel attached to the stage.
 */
package com.vallenex.sango.widget.menu;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public final class CloseListener extends ClickListener {
    final CloseablePanel panel;

    public CloseListener(CloseablePanel panel) {
        this.panel = panel;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        panel.setVisible(false);
    }
}
