/*
 * Hides its panel on any click, whichever actor it is attached to.
 */
package com.vallenex.sango.widget.menu;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * 点击后隐藏面板
 */
public final class PopupPanelClickListener extends ClickListener {
    final PopupPanel panel;

    public PopupPanelClickListener(PopupPanel popupPanel) {
        super();
        panel = popupPanel;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        // Hidden actors are neither drawn nor hit by input.
        panel.setVisible(false);
    }
}
