/*
 * Draws the overview map at 1280x768: a base image, one flag for each city of each force in the
 * current game, and a green frame marking the part of the main map in view. A click records the
 * local point in position and posts actor event 125 with this map. refresh() rebuilds the flags
 * and moves the frame to a given main-map position, using the shared mapScale.
 */
package com.vallenex.sango.widget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.vallenex.sango.asset.GameAssets;
import com.vallenex.sango.base.shape.RangeShape;
import com.vallenex.sango.base.widget.FrameSprite;
import com.vallenex.sango.base.widget.TextureGroup;
import com.vallenex.sango.entity.City;
import com.vallenex.sango.entity.Game;
import com.vallenex.sango.entity.Kingdom;
import com.vallenex.sango.util.GameContext;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

public final class MiniMap extends Group {
    /**
     * Holds the last clicked point in this widget's own coordinates.
     */
    public Vector2 position;
    public RangeShape viewBox;
    private Group markers;

    public MiniMap() {
        super();
        setSize(1280F, 768F);
        // 点击坐标
        position = new Vector2(0F, 0F);
        // 底图
        TextureGroup image = new TextureGroup((Texture) GameAssets.getInstance().getAsset("share", "minimap"));
        addActor(image);
        // 标记
        markers = new Group();
        addActor(markers);
        Game game = GameContext.getInstance().game;
        // With no game loaded, only the base image and the view frame are built.
        if (game != null) {
            Collection<Kingdom> kingdoms = game.forceMap.values();
            for (Iterator<Kingdom> iterator = kingdoms.iterator(); iterator.hasNext(); ) {
                Kingdom kingdom = iterator.next();
                for (Iterator<City> iterator2 = Collections.synchronizedList(kingdom.cities).iterator(); iterator2.hasNext(); ) {
                    City city = iterator2.next();
                    FrameSprite flag = new FrameSprite((Texture) GameAssets.getInstance().getAsset("_flags_", kingdom.code), 1, 5, 5);
                    // Uses city.capacity as x and city.ranking as y on the 5120x3200 map, scaled
                    // by 0.25 and 0.24. Here the flag's scaled size is subtracted, so its
                    // top-right corner sits on the point.
                    flag.setPosition((city.capacity * getWidth()) / (5120F) - flag.getWidth() * flag.getScaleX(), (city.ranking * getHeight()) / (3200F) - flag.getHeight() * flag.getScaleY());
                    markers.addActor(flag);
                    // Flags of the player's force blink forever, and here each fade takes 0.3
                    // seconds.
                    if (kingdom.code.contentEquals(GameContext.getInstance().playerForceCode)) {
                        flag.addAction(Actions.forever(Actions.sequence(Actions.fadeIn(0.3F), Actions.delay(0.3F), Actions.fadeOut(0.3F))));
                    }
                }
            }
        }
        // 区域视框
        float boxWidth = 1280F / 4F / GameContext.getInstance().mapScale;
        float boxHeitht = 184.32F / GameContext.getInstance().mapScale;
        viewBox = new RangeShape(boxWidth, boxHeitht, ShapeRenderer.ShapeType.Line, Color.GREEN);
        addActor(viewBox);
        // 监听单击事件
        final MiniMap miniMap = this;
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                position.set(x, y);
                GameContext.getInstance().mainGame.postActorEvent(125, miniMap);
            }
        });
    }

    /**
     * Rebuilds the markers and moves the view frame; (x, y) are main-map coordinates.
     */
    public final void refresh(float x, float y) {
        float scale = GameContext.getInstance().mapScale;
        // 标记
        markers.clear();
        Game game = GameContext.getInstance().game;
        if (game != null) {
            Collection<Kingdom> kingdoms = game.forceMap.values();
            for (Iterator<Kingdom> iterator = kingdoms.iterator(); iterator.hasNext(); ) {
                Kingdom kingdom = iterator.next();
                for (Iterator<City> iterator2 = Collections.synchronizedList(kingdom.cities).iterator(); iterator2.hasNext(); ) {
                    City city = iterator2.next();
                    FrameSprite flag = new FrameSprite((Texture) GameAssets.getInstance().getAsset("_flags_", kingdom.code), 1, 5, 5);
                    // Unlike the constructor, this places the flag's lower-left corner on the city
                    // point, so markers can shift after the first refresh.
                    flag.setPosition((city.capacity * getWidth()) / (5120F), (city.ranking * getHeight()) / (3200F));
                    markers.addActor(flag);
                    if (kingdom.code.contentEquals(GameContext.getInstance().playerForceCode)) {
                        flag.addAction(Actions.forever(Actions.sequence(Actions.fadeIn(0.1F), Actions.delay(0.1F), Actions.fadeOut(0.1F))));
                    }
                }
            }
        }
        // 区域视框
        viewBox.setPosition((x * 1280F) / ((5120F) * scale), (y * 768F) / ((3200F) * scale));
    }
}
