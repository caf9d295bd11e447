/*
 * Pool that makes blast sprites on demand: when obtain finds no free object, newObject builds a
 * FrameSprite on the blaster texture from the war asset group, passing 7, 1 and 15.
 */
package com.vallenex.sango.ai;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Pool;
import com.vallenex.sango.asset.GameAssets;
import com.vallenex.sango.base.widget.FrameSprite;

final class WarAiTask$9 extends Pool {
    final WarAiTask battle;

    WarAiTask$9(WarAiTask battle) {
        this.battle = battle;
    }

    @Override
    protected final Object newObject() {
        return new FrameSprite((Texture) GameAssets.getInstance().getAsset("war", "blaster"), 7, 1, 15);
    }
}
