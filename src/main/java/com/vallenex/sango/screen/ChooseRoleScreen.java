/*
 * Lets the player pick a force for the current gameId from a five-column grid of ItemRows, or pick
 * a custom or random ruler. buildContent loads the choose_role asset group and the role pictures
 * for the game, which releaseContent then uses to build the stage. Each choice writes flags into
 * GameContext and sets the customMode and randomMode fields, fills the RoleDetailPanel card and
 * reveals Start. Start reads those two fields to decide whether to spend points, open the
 * new-general screen or go straight to the main game. The group's music follows the screen through
 * hide and resume, and dispose unloads the group.
 */
package com.vallenex.sango.screen;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Timer;
import com.vallenex.sango.asset.GameAssets;
import com.vallenex.sango.asset.GameSettings;
import com.vallenex.sango.asset.ScreenSwitcher;
import com.vallenex.sango.base.screen.BaseScreen;
import com.vallenex.sango.dao.ForceDao;
import com.vallenex.sango.dao.RoleDao;
import com.vallenex.sango.entity.Role;
import com.vallenex.sango.entity.type.ScreenEnum;
import com.vallenex.sango.util.GameContext;
import com.vallenex.sango.util.GameUtils;
import com.vallenex.sango.util.Logger;
import com.vallenex.sango.widget.ItemRow;
import com.vallenex.sango.widget.RoleDetailPanel;

import java.util.List;

public class ChooseRoleScreen extends BaseScreen {
    private static final String TAG = "com.vallenex.sango.screen.h";

    private Image background;
    private Table roleTable;

    private Music bgMusic;

    /**
     * Loaded in buildContent and unloaded in dispose; the title image and the background music
     * come from this group.
     */
    private final String assetGroup = "choose_role";

    /**
     * These are set in releaseContent and shared by the click handlers. Start's branch depends on
     * the two modes: random sets both, custom sets only customMode, and a listed force sets
     * neither.
     */
    Label tipLabel;
    RoleDetailPanel selectedCard;
    Button startButton;
    boolean customMode = false;
    boolean randomMode = false;

    private RoleDao roleRepository;
    private ForceDao titleRepository;

    public ChooseRoleScreen() {
        super(24);
        Logger.info(TAG, "ChooseRoleScreen is initializing...");

        this.roleRepository = GameContext.getInstance().mainGame.platform.getConfig().getRoleDao();
        this.titleRepository = GameContext.getInstance().mainGame.platform.getConfig().getForceDao();
    }

    @Override
    public final void buildContent() {
        GameAssets.getInstance().loadGroup(assetGroup);
        // A gameId of zero or less sets game step 1 before any loading.
        if (GameContext.getInstance().gameId <= 0) {
            GameUtils.setGameStep(1);
        }

        // The keys for this game's role pictures are looked up and loaded before releaseContent
        // uses them.
        List<String> imgCodeList = roleRepository.findKeys(GameContext.getInstance().gameId);
        GameAssets.getInstance().loadRolePictures(imgCodeList);
    }

    @Override
    public final void releaseContent() {
        background = new Image((Texture) GameAssets.getInstance().getAsset("share", "bg"));
        bgMusic = (Music) GameAssets.getInstance().getAsset(assetGroup, "music");

        stage.addActor(background);

        Image titleImage = new Image((Texture) GameAssets.getInstance().getAsset(assetGroup, "choose_emperor"));
        titleImage.setPosition(550, stage.getHeight() - 55f);
        stage.addActor(titleImage);

        Image closeButton = new Image((Texture) GameAssets.getInstance().getAsset("share", "close"));
        closeButton.setPosition(1227, stage.getHeight() - 49f);
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                ScreenSwitcher.getInstance().switchScreen(ScreenEnum.MAIN_MENU);
            }
        });
        stage.addActor(closeButton);

        roleTable = new Table();
        roleTable.defaults().pad(0);

        roleTable.setFillParent(true);
        stage.addActor(roleTable);
        roleTable.setPosition(10, 0);

        // idx counts the force rows added so far, and every fifth one ends a table row, giving
        // five columns.
        int idx = 0;

        final List<Role> roleList = roleRepository.findByGame(GameContext.getInstance().gameId);
        for (final Role role : roleList) {
            // Each row shows the role's full name, the force count for this game and role code,
            // and the flag texture stored under the role code in the _flags_ group.
            ItemRow roleRow = new ItemRow(role.getFullName(),
                    titleRepository.countRows(GameContext.getInstance().gameId, role.code),
                    new TextureRegion((Texture) GameAssets.getInstance().getAsset("_flags_", role.code)), skin);
            roleRow.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Picking a listed force clears both modes and the newGeneral and
                    // randomGeneral flags, which undoes any earlier custom or random pick.
                    customMode = false;
                    randomMode = false;

                    GameContext.getInstance().randomGeneral = false;
                    GameContext.getInstance().newGeneral = false;
                    GameContext.getInstance().playerForceCode = role.code;

                    tipLabel.setVisible(false);
                    selectedCard.setVisible(true);
                    if (role != null) {
                        selectedCard.role = role;
                        selectedCard.rebuild();
                    }
                    startButton.setVisible(true);
                }
            });
            roleRow.setScale(0.9f);
            roleTable.add(roleRow).width(240f).height(65f);

            idx++;
            if (idx % 5 == 0) {
                roleTable.row();
            }
        }

        final ItemRow customGeneral = new ItemRow("自定义", 1, new TextureRegion((Texture) GameAssets.getInstance().getAsset("_flags_", "FLAG1")), skin);
        customGeneral.setScale(0.9f);
        customGeneral.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                customMode = true;
                randomMode = false;
                GameContext.getInstance().newGeneral = true;
                GameContext.getInstance().randomGeneral = false;

                tipLabel.setVisible(false);
                selectedCard.setVisible(true);
                startButton.setVisible(true);

                // The custom choice has no role to show, so the card displays an explanatory text
                // instead.
                selectedCard.showText("新君主只能由[#6ACEF2]自定义的武将[]担任，\n请点击下面的按钮进入下一步。");
            }
        });

        // With 4 forces, idx is 4 and (4+1)%5 is 0, so the custom entry starts a new row. With 5
        // forces the loop has already ended the row, and (5+1)%5 is 1, so there is no extra break.
        if ((idx + 1) % 5 == 0) {
            roleTable.row();
        }
        roleTable.add(customGeneral);

        final ItemRow randomGeneral = new ItemRow("随机", 1, new TextureRegion((Texture) GameAssets.getInstance().getAsset("_flags_", "FLAG2")), skin);
        randomGeneral.setScale(0.9f);
        randomGeneral.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                customMode = true;
                randomMode = true;
                GameContext.getInstance().newGeneral = true;
                GameContext.getInstance().randomGeneral = true;

                tipLabel.setVisible(false);
                selectedCard.setVisible(true);
                startButton.setVisible(true);

                // The point balance is fetched from the server on every click and shown in the
                // card next to the cost of 50.
                String points = GameUtils.getServerResponse("http://manage.vendor.example/client/points/query");
                selectedCard.showText("随机[#6ACEF2]君主[]需要[#DA7900]50[]个三国币，你现在有[#DA7900]"
                        + points + "[]个三国币。\n请点击下面的按钮进入下一步。");
            }
        });
        roleTable.add(randomGeneral);

        tipLabel = new Label("[STD]请选择玩家之君主！", skin);

        roleTable.row();

        selectedCard = new RoleDetailPanel(skin, null);
        selectedCard.setVisible(false);
        selectedCard.setScale(0.95f);
        // colspan(5) makes the card span the whole five-column grid.
        roleTable.add(selectedCard).colspan(5).bottom().center().width(stage.getWidth() * 0.95f);

        roleTable.row();
        startButton = new Button(skin);
        startButton.add("[BLACK]开      始");
        startButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameUtils.showToast("请稍后，加载中...");

                if (randomMode) {
                    // Only when consumePoints reports that the 50 points were spent does the
                    // button hide and the main game start two seconds later. Otherwise the button
                    // stays visible for another try.
                    boolean consumed = GameUtils.consumePoints(50, 5, "随机君主");
                    if (consumed) {
                        startButton.setVisible(false);
                        Timer.schedule(new Timer.Task() {
                            @Override
                            public void run() {
                                ScreenSwitcher.getInstance().switchScreen(ScreenEnum.MAIN_GAME);
                            }
                        }, 2);
                    }
                } else if (customMode) {
                    // A custom or random choice without spent points opens the new-general screen,
                    // with true passed to switchScreen.
                    ScreenSwitcher.getInstance().switchScreen(ScreenEnum.CHOOSE_NEW_GENERAL, true);
                } else {
                    // The button is hidden before the one-second delay, so further clicks cannot
                    // schedule more switches.
                    startButton.setVisible(false);

                    Timer.schedule(new Timer.Task() {
                        @Override
                        public void run() {
                            // The time spent in the switch to the main game is logged in
                            // milliseconds.
                            long now = System.currentTimeMillis();
                            ScreenSwitcher.getInstance().switchScreen(ScreenEnum.MAIN_GAME);
                            Logger.debug("loading main game:" + (System.currentTimeMillis() - now) + "ms");
                        }
                    }, 1);
                }
            }
        });
        startButton.setVisible(false);
        roleTable.add(startButton).colspan(5).bottom().center();

        // The music starts and loops only when sound is enabled in GameSettings.
        if (GameSettings.getInstance().sound) {
            bgMusic.play();
            bgMusic.setLooping(true);
        }
    }

    @Override
    public void show() {
        Logger.info(TAG, "Choose Role Screen is showing...");
        super.show();
    }

    @Override
    public void resume() {
        super.resume();
        // bgMusic is set only in releaseContent, which is why it is checked for null. Playback
        // resumes only when sound is on and the track is not already playing.
        if (GameSettings.getInstance().sound && bgMusic != null && !bgMusic.isPlaying()) {
            bgMusic.play();
        }
    }

    @Override
    public void hide() {
        super.hide();
        // The music is paused rather than stopped, so resume continues from the same position.
        if (bgMusic != null && bgMusic.isPlaying()) {
            bgMusic.pause();
        }
    }

    @Override
    public void dispose() {
        Logger.info(TAG, "Choose Role screen is disposing...");

        // Unloads the group loaded in buildContent, including the music and title image taken from
        // it.
        GameAssets.getInstance().unloadGroup(assetGroup);

        super.dispose();
    }
}
