/*
 * Draws one city on the map as a 190x120 group: an animated force flag, a town image chosen by
 * rating, status and selection, the city name, and an optional jade or command badge. The
 * constructor only builds an empty table, so nothing appears until refresh() or setSelected()
 * runs, and every refresh removes the earlier flag, town and badge actors before adding new ones.
 */
package com.vallenex.sango.widget;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.vallenex.sango.asset.GameAssets;
import com.vallenex.sango.base.widget.FrameSprite;
import com.vallenex.sango.entity.City;
import com.vallenex.sango.entity.Role;
import com.vallenex.sango.util.GameContext;

public final class CityWidget extends Group {
    private Skin skin;
    private Image townImage;
    public City city;
    private FrameSprite flagIcon;
    private Table table;
    private Label nameLabel;
    /**
     * Picks the "_selected" variant of each town image; change it through setSelected so the image
     * is redrawn.
     */
    public boolean selected;
    private Image commandImage;
    private Image jadeImage;

    public CityWidget(Skin skin, City city) {
        super();
        this.skin = skin;
        this.city = city;
        setSize(190, 120);
        table = new Table(skin);
        table.setFillParent(true);
        table.setTransform(false);
        addActor(table);
    }

    /**
     * Rebuilds every visual from the current City state and may also raise the city's loyalty to
     * 100.
     */
    public final void refresh() {
        table.clear();
        table.setTransform(false);
        // 城所属势力
        if (flagIcon != null) {
            flagIcon.remove();
        }
        // The flag texture is keyed by the city's current force code and loops frames 0 to 3.
        flagIcon = new FrameSprite((Texture) GameAssets.getInstance().getAsset("_flags_", city.getCurrentForceCode()), 1, 5, 5);
        flagIcon.playFrames(new int[] { 0, 1, 2, 3 }, true);
        flagIcon.setPosition(70F, 60F);
        addActor(flagIcon);
        // 城图片
        if (townImage != null) {
            townImage.remove();
        }
        // Rating 2 or more uses town3, rating 1 uses town2, and 0 or below uses town1.
        if (city.getRating() >= 2) {
            if (selected) {
                townImage = new Image((Texture) GameAssets.getInstance().getAsset("share", "town3_selected"));
            } else {
                townImage = new Image((Texture) GameAssets.getInstance().getAsset("share", "town3"));
            }
        } else if (city.getRating() > 0) {
            if (selected) {
                townImage = new Image((Texture) GameAssets.getInstance().getAsset("share", "town2_selected"));
            } else {
                townImage = new Image((Texture) GameAssets.getInstance().getAsset("share", "town2"));
            }
        } else {
            if (selected) {
                townImage = new Image((Texture) GameAssets.getInstance().getAsset("share", "town1_selected"));
            } else {
                townImage = new Image((Texture) GameAssets.getInstance().getAsset("share", "town1"));
            }
        }
        // Status 1 replaces whatever the rating chose with town4.
        if (city.status == 1) {
            if (selected) {
                townImage = new Image((Texture) GameAssets.getInstance().getAsset("share", "town4_selected"));
            } else {
                townImage = new Image((Texture) GameAssets.getInstance().getAsset("share", "town4"));
            }
        }
        table.add(townImage);
        // 城名字
        table.row();
        if (nameLabel != null) {
            nameLabel = new Label("[WHITE]城池名", skin);
        }
        nameLabel = new Label("[WHITE]" + city.name, skin);
        table.add(nameLabel);
        // Both badges are cleared first so a city that lost its lord or force shows neither.
        if (jadeImage != null) {
            jadeImage.remove();
            jadeImage = null;
        }
        if (commandImage != null) {
            commandImage.remove();
            commandImage = null;
        }
        // 城主图形
        if (!"ZZ".contentEquals(city.getCurrentForceCode())) {
            Role lord = city.selectMainRole();
            if (lord != null) {
                // Lords with roleType 1 can get the jade badge, and all other lords can get the
                // command badge.
                if (lord.roleType == 1) {
                    // The force code is compared with the game's emperorCity value; on a match the
                    // jade badge is shown at (40, 80).
                    if (city.getCurrentForceCode().contentEquals(GameContext.getInstance().game.emperorCity)) {
                        jadeImage = new Image((Texture) GameAssets.getInstance().getAsset("share", "jade"));
                        jadeImage.setPosition(40F, 80F);
                        addActor(jadeImage);
                        // Refreshing such a city also lifts its loyalty to 100 as a side effect.
                        if (city.loyalty < 100) {
                            city.setLoyalty(100);
                        }
                    }
                } else {
                    if (jadeImage != null) {
                        jadeImage.remove();
                        jadeImage = null;
                    }
                    if (GameContext.getInstance().playerForceCode.contentEquals(city.getCurrentForceCode())) {
                        // The command badge appears only for cities of the player's own force that
                        // are marked occupied.
                        if (city.occupied) {
                            commandImage = new Image((Texture) GameAssets.getInstance().getAsset("share", "command"));
                            commandImage.setPosition(40F, 80F);
                            addActor(commandImage);
                        } else {
                            if (commandImage != null) {
                                commandImage.remove();
                                commandImage = null;
                            }
                        }
                    } else {
                        if (commandImage != null) {
                            commandImage.remove();
                            commandImage = null;
                        }
                    }
                }
            } else {
                if (jadeImage != null) {
                    jadeImage.remove();
                    jadeImage = null;
                }
            }
        } else {
            if (jadeImage != null) {
                jadeImage.remove();
                jadeImage = null;
            }
        }
    }

    /**
     * Setting the flag alone would not change the picture, so it always redraws.
     */
    public final void setSelected(boolean selected) {
        this.selected = selected;
        refresh();
    }
}
