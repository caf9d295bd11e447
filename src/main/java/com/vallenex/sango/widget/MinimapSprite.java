/*
 * Shows the shared minimap texture with one flag marker per city and lets the player pick a city
 * by clicking its flag. Whichever constructor ran sets either role or territory, and the other
 * stays null. refreshMarkers loads the cities for each role code at the given level plus the extra
 * code ZZ, then places a flag scaled from map coordinates. A click writes the city to whichever
 * target is set and posts actor event 189.
 */
package com.vallenex.sango.widget;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.vallenex.sango.asset.GameAssets;
import com.vallenex.sango.base.widget.FrameSprite;
import com.vallenex.sango.base.widget.TextureGroup;
import com.vallenex.sango.dao.ForceDao;
import com.vallenex.sango.dao.RoleDao;
import com.vallenex.sango.entity.City;
import com.vallenex.sango.entity.Role;
import com.vallenex.sango.entity.Weapon;
import com.vallenex.sango.util.GameContext;
import com.vallenex.sango.util.GameUtils;

import java.util.ArrayList;
import java.util.List;

public final class MinimapSprite extends Group {

    public Role role;
    public Weapon territory;
    /**
     * Holds only the flag markers, so refreshMarkers can clear and rebuild them without removing
     * the minimap texture underneath.
     */
    private Group markerGroup;

    public MinimapSprite(Role role) {
        this.role = role;
        this.setSize(1280, 768);
        Texture texture = (Texture) GameAssets.getInstance().getAsset("share", "minimap");
        this.addActor(new TextureGroup(texture));
        this.markerGroup = new Group();
        this.addActor(this.markerGroup);
        this.refreshMarkers(role.level);
    }

    public MinimapSprite(Weapon territory) {
        this.territory = territory;
        this.setSize(1280, 768);
        Texture texture = (Texture) GameAssets.getInstance().getAsset("share", "minimap");
        this.addActor(new TextureGroup(texture));
        this.markerGroup = new Group();
        this.addActor(this.markerGroup);
        this.refreshMarkers(territory.level);
    }

    /**
     * n is the level of the role or territory and is the key for both DAO lookups. Each call
     * discards all earlier markers before adding new ones.
     */
    public final void refreshMarkers(final int n) {
        this.markerGroup.clear();
        RoleDao roleDao = GameContext.getInstance().mainGame.platform.getConfig().getRoleDao();
        ForceDao forceDao = GameContext.getInstance().mainGame.platform.getConfig().getForceDao();
        List<Role> list = roleDao.findByGame(n);
        final List<String> arrayList = new ArrayList<String>();
        for (Role role : list) {
            arrayList.add(role.code);
        }
        // ZZ is appended after the role codes so cities filed under that code also get markers,
        // drawn with the ZZ flag.
        arrayList.add("ZZ");
        for (int i = 0; i < arrayList.size(); ++i) {
            final List<City> listByName = forceDao.findListByName(n, arrayList.get(i));
            for (final City city : listByName) {
                // The flag texture is looked up in the _flags_ asset group by code. The city is
                // then scaled from map to sprite size, e.g. capacity 2560 and ranking 1600 land at
                // 640, 384 on the 1280x768 sprite.
                FrameSprite frameSprite = arrayList.get(i).contentEquals("ZZ") ? new FrameSprite((Texture) GameAssets.getInstance().getAsset("_flags_", "ZZ"), 1, 5, 5) : new FrameSprite((Texture) GameAssets.getInstance().getAsset("_flags_", arrayList.get(i)), 1, 5, 5);
                // city coordinates are on a 5120x3200 map
                frameSprite.setPosition(city.capacity * this.getWidth() / 5120.0f, city.ranking * this.getHeight() / 3200.0f);
                this.markerGroup.addActor(frameSprite);
                // city is captured separately for each marker, so each flag's listener acts on its
                // own city.
                frameSprite.addListener(new ClickListener() {
                    @Override
                    public final void clicked(InputEvent arg0, float arg1, float arg2) {
                        if (MinimapSprite.this.role != null) {
                            MinimapSprite.this.role.setFief(city);
                        }
                        if (MinimapSprite.this.territory != null) {
                            MinimapSprite.this.territory.office = GameUtils.padWithSpaces(city.code);
                        }
                        GameContext.getInstance().mainGame.postActorEvent(189, null);
                    }
                });
            }
        }
    }


}
