/*
 * A click listener that forwards every click to the main game as actor event 76, passing the
 * stored TextureGroup as the event's actor. The click event and its coordinates are not read, and
 * neither is the sprite field.
 */
package com.vallenex.sango.widget;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.vallenex.sango.base.widget.TextureGroup;
import com.vallenex.sango.util.GameContext;

public final class AllianceCommand76Listener extends ClickListener {

    final AllianceListSprite sprite;
    final TextureGroup group;

    public AllianceCommand76Listener(AllianceListSprite sprite, TextureGroup group) {
        this.sprite = sprite;
        this.group = group;
    }

    @Override
    public final void clicked(InputEvent arg0, float arg1, float arg2) {
        GameContext.getInstance().mainGame.postActorEvent(76, this.group);
    }
}
