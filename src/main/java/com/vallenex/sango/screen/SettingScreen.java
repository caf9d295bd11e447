/*
 * Builds a settings screen whose rows each pair a caption, a slider and a value label, with each
 * slider writing straight into the GameSettings singleton. Five rows are switches: a slider from 0
 * to 1 with step 1, whose listener sets a boolean setting and then calls the matching refresh
 * method to move slider and label to the stored state. The difficulty and display-time rows store
 * a float both in the settings object and in its preferences, flushing on each change, and show
 * the value or a name derived from it. The constructor only prepares the shared table; every
 * widget is created in releaseContent.
 */
package com.vallenex.sango.screen;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.vallenex.sango.asset.GameAssets;
import com.vallenex.sango.asset.GameSettings;
import com.vallenex.sango.asset.ScreenSwitcher;
import com.vallenex.sango.base.screen.BaseScreen;
import com.vallenex.sango.entity.type.ScreenEnum;
import com.vallenex.sango.util.GameUtils;
import com.vallenex.sango.util.Logger;

public class SettingScreen extends BaseScreen {

    private static final String logTag = "com.vallenex.sango.screen.x";

    /**
     * Each slider and label pair below belongs to one row and is reached later by that row's
     * listener and its refresh method or initial sync.
     */
    private Slider musicSlider;
    private Label musicLabel;
    private Slider heroSlider;
    private Label heroLabel;
    private Slider troopSlider;
    private Label troopLabel;
    private Slider supportSlider;
    private Label supportLabel;
    private Slider tutorialSlider;
    private Label tutorialLabel;
    private Slider difficultySlider;
    private Label difficultyLabel;
    private Slider displayTimeSlider;
    private Label displayTimeLabel;

    private Table contentTable;

    public SettingScreen() {
        super(30);
        Logger.log(logTag, "Setting Screen is initializing...");
        contentTable = new Table(skin);
        contentTable.setFillParent(true);
        contentTable.setTransform(false);
        // These defaults give every cell width 240 and padding 10; the slider cells override the
        // width to 300.
        contentTable.defaults().width(240).pad(10);
    }

    @Override
    public final void buildContent() {

    }

    @Override
    public final void releaseContent() {
        // bg
        Image bg = new Image((Texture) GameAssets.getInstance().getAsset("share", "bg"));
        bg.setPosition(0, 0);
        stage.addActor(bg);

        // close
        Image closeImage = new Image((Texture) GameAssets.getInstance().getAsset("share", "close"));
        closeImage.setPosition(1227, stage.getHeight() - 49);
        closeImage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                ScreenSwitcher.getInstance().switchScreen(ScreenEnum.MAIN_MENU);
            }
        });
        stage.addActor(closeImage);

        // The table is put on the stage before its rows are filled; rows added afterwards still
        // show because the table is laid out when drawn.
        stage.addActor(contentTable);

        // 1 row - music
        contentTable.add("[STD]背 景 音 乐：");
        // A range of 0 to 1 with step 1 leaves only the positions 0 and 1, so the slider acts as a
        // switch, and the listener treats exactly 1 as on.
        musicSlider = new Slider(0f, 1f, 1f, false, skin);
        musicSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (musicSlider.getValue() == 1f) {
                    GameSettings.getInstance().setSound(true);
                } else {
                    GameSettings.getInstance().setSound(false);
                }
                // Refreshing after the write sets the slider to the value it already has, so
                // setValue reports no change and the listener is not re-entered in a loop.
                refreshMusicLabel();
            }
        });
        contentTable.add(musicSlider).width(300);
        musicLabel = new Label("", skin);
        // The listener is already attached, so this first sync can fire a change event when the
        // stored setting is on; the listener then writes the same value back and its nested
        // refresh stops at an unchanged slider.
        refreshMusicLabel();
        contentTable.add(musicLabel);
        contentTable.row();

        // 2 row - hero
        contentTable.add("[STD]新武将登陆：");
        // Same switch pattern as the music row, bound to the general setting.
        heroSlider = new Slider(0f, 1f, 1f, false, skin);
        heroSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                if (heroSlider.getValue() == 1f) {
                    GameSettings.getInstance().setGeneral(true);
                } else {
                    GameSettings.getInstance().setGeneral(false);
                }
                refreshHeroLabel();
            }
        });
        contentTable.add(heroSlider).width(300);
        heroLabel = new Label("", skin);
        refreshHeroLabel();
        contentTable.add(heroLabel);
        contentTable.row();

        // 3 row - troop
        contentTable.add("[RED]统[STD]决定带兵数量：");
        // Same switch pattern, bound to leadEffect; the caption's first character is coloured
        // separately by its markup tag.
        troopSlider = new Slider(0f, 1f, 1f, false, skin);
        troopSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                if (troopSlider.getValue() == 1f) {
                    GameSettings.getInstance().setLeadEffect(true);
                } else {
                    GameSettings.getInstance().setLeadEffect(false);
                }
                refreshTroopLabel();
            }
        });
        contentTable.add(troopSlider).width(300);
        troopLabel = new Label("", skin);
        refreshTroopLabel();
        contentTable.add(troopLabel);
        contentTable.row();

        // 4 row - support
        contentTable.add("[STD]援 军 系 统：");
        // Same switch pattern, bound to the partner setting.
        supportSlider = new Slider(0f, 1f, 1f, false, skin);
        supportSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                if (supportSlider.getValue() == 1f) {
                    GameSettings.getInstance().setPartner(true);
                } else {
                    GameSettings.getInstance().setPartner(false);
                }
                refreshSupportLabel();
            }
        });
        contentTable.add(supportSlider).width(300);
        supportLabel = new Label("", skin);
        refreshSupportLabel();
        contentTable.add(supportLabel);
        contentTable.row();

        // 5 row - tutorial
        contentTable.add("[STD]新 手 保 护：");
        // Same switch pattern, bound to the newPlayer setting.
        tutorialSlider = new Slider(0f, 1f, 1f, false, skin);
        tutorialSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                if (tutorialSlider.getValue() == 1f) {
                    GameSettings.getInstance().setNewPlayer(true);
                } else {
                    GameSettings.getInstance().setNewPlayer(false);
                }
                refreshTutorialLabel();
            }
        });
        contentTable.add(tutorialSlider).width(300);
        tutorialLabel = new Label("", skin);
        refreshTutorialLabel();
        contentTable.add(tutorialLabel);
        contentTable.row();

        // 6 row - difficulty
        contentTable.add("[STD]游 戏 难 度：");
        // Whole steps from 0 to 100; unlike the switches, the value is stored as a float and
        // GameUtils.getDifficultyName turns it into the label text.
        difficultySlider = new Slider(0f, 100f, 1f, false, skin);
        difficultySlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                float value = difficultySlider.getValue();
                GameSettings settings = GameSettings.getInstance();
                settings.difficulty = value;
                // Updating the in-memory field and the preferences together keeps the two in step;
                // the flush runs on every step of a drag, not only on release.
                settings.preferences.putFloat("GAME_DIFFICULTY", value);
                settings.preferences.flush();
                difficultyLabel.setText("[STD]" + GameUtils.getDifficultyName(value));
            }
        });
        contentTable.add(difficultySlider).width(300);
        difficultyLabel = new Label("", skin);
        float difficultyValue = GameSettings.getInstance().difficulty;
        // The listener is attached first, so placing the stored value here can trigger it, which
        // rewrites and flushes that same value and sets the label once more.
        difficultySlider.setValue(difficultyValue);
        difficultyLabel.setText("[STD]" + GameUtils.getDifficultyName(difficultyValue));
        contentTable.add(difficultyLabel);
        contentTable.row();


        // 7 row - display time
        contentTable.add("[STD]电脑信息显示速度：");
        // Zero to ten seconds in half-second steps.
        displayTimeSlider = new Slider(0f, 10f, 0.5f, false, skin);
        displayTimeSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                float value = displayTimeSlider.getValue();
                // never store less than half a second
                if (value < 0.5f) {
                    // Dragging to 0 stores and shows 0.5, while the slider itself stays at 0
                    // because only the local copy is raised.
                    value = 0.5f;
                }
                GameSettings settings = GameSettings.getInstance();
                settings.displayTime = value;
                settings.preferences.putFloat("DISPLAY_TIME", value);
                settings.preferences.flush();
                // Concatenating the float always prints at least one decimal, so a value of 2
                // shows as 2.0 before the seconds unit.
                displayTimeLabel.setText("[STD]" + value + "秒");
            }
        });
        contentTable.add(displayTimeSlider).width(300);
        displayTimeLabel = new Label("", skin);
        float displayTimeValue = GameSettings.getInstance().displayTime;
        // As with difficulty, this can fire the listener, which rewrites the stored value; a
        // stored value below 0.5 would be raised to 0.5 by that path.
        displayTimeSlider.setValue(displayTimeValue);
        displayTimeLabel.setText("[STD]" + displayTimeValue + "秒");
        // Last row, so no row() call follows.
        contentTable.add(displayTimeLabel);

    }

    /**
     * Each refresh method reads one boolean from GameSettings and sets the slider to 1 for on or 0
     * for off, with a matching label; they run once during layout and again after every change the
     * player makes.
     */
    private void refreshMusicLabel() {
        if (GameSettings.getInstance().sound) {
            musicSlider.setValue(1f);
            musicLabel.setText("[STD]开");
        } else {
            musicSlider.setValue(0f);
            musicLabel.setText("[STD]关");
        }
    }

    private void refreshHeroLabel() {
        if (GameSettings.getInstance().general) {
            heroSlider.setValue(1f);
            heroLabel.setText("[STD]开");
        } else {
            heroSlider.setValue(0f);
            heroLabel.setText("[STD]关");
        }
    }

    private void refreshTroopLabel() {
        if (GameSettings.getInstance().leadEffect) {
            troopSlider.setValue(1f);
            troopLabel.setText("[STD]开");
        } else {
            troopSlider.setValue(0f);
            troopLabel.setText("[STD]关");
        }
    }

    private void refreshSupportLabel() {
        if (GameSettings.getInstance().partner) {
            supportSlider.setValue(1f);
            supportLabel.setText("[STD]开");
        } else {
            supportSlider.setValue(0f);
            supportLabel.setText("[STD]关");
        }
    }

    private void refreshTutorialLabel() {
        if (GameSettings.getInstance().newPlayer) {
            tutorialSlider.setValue(1f);
            tutorialLabel.setText("[STD]开");
        } else {
            tutorialSlider.setValue(0f);
            tutorialLabel.setText("[STD]关");
        }
    }

    @Override
    public void show() {
        Logger.log(logTag, "Score Screen is showing...");
        super.show();
    }

    @Override
    public void dispose() {
        Logger.log(logTag, "Score Screen is disposing...");
        super.dispose();
    }
}
