package com.vallenex.sango.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.net.HttpParametersUtils;
import com.badlogic.gdx.net.HttpRequestBuilder;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.vallenex.sango.MainGame;
import com.vallenex.sango.asset.AssetEntry;
import com.vallenex.sango.asset.GameAssets;
import com.vallenex.sango.asset.GameSettings;
import com.vallenex.sango.asset.ScreenSwitcher;
import com.vallenex.sango.base.event.ResponseCallback;
import com.vallenex.sango.base.event.RoleData;
import com.vallenex.sango.base.schedule.EventHandler;
import com.vallenex.sango.base.schedule.ScheduledEvent;
import com.vallenex.sango.base.screen.BaseScreen;
import com.vallenex.sango.dao.RoleDao;
import com.vallenex.sango.entity.Label2;
import com.vallenex.sango.entity.Role;
import com.vallenex.sango.entity.type.ScreenEnum;
import com.vallenex.sango.http.RoleSetHandler;
import com.vallenex.sango.server.domain.PlayerRoleBase;
import com.vallenex.sango.server.domain.PlayerRoleInfo;
import com.vallenex.sango.server.domain.RoleSetVo;
import com.vallenex.sango.util.GameContext;
import com.vallenex.sango.util.GameUtils;
import com.vallenex.sango.util.Logger;
import com.vallenex.sango.widget.LabeledIcon;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts both as a screen and as the EventHandler that receives the codes its own buttons post; the
 * codes form the menu tree: 2 opens the single-player submenu, 3/8/21/26 open its children,
 * 30/36/41 return to the root menu, and 191 to 194 open account screens.
 */
public class MainMenuScreen extends BaseScreen implements EventHandler {

    private Group topButtons;// 顶层按钮：设置、用户
    /**
     * Container for whichever submenu is current; buildMenuDialog and every show...Menu method
     * call clear on it before adding buttons, so switching submenus never leaves old buttons
     * behind.
     */
    private Group menuGroup;// 菜单按钮

    /**
     * Null until releaseContent fetches it from the menu asset group, which is why resume and hide
     * check for null before touching it.
     */
    private Music bgMusic;
    /**
     * Shared background texture for every LabeledIcon button; it is set in releaseContent before
     * buildMenuDialog runs, and each later submenu builder reuses it.
     */
    private Texture menuItemTexture;
    // 存档槽位记录
    private List<Label2> saveSlots;

    // 日志标识
    private final String logTag = MainMenuScreen.class.getName();
    // 屏幕名称
    private final String screenName = "menu";

    // 将要提交的BUG报告内容
    private String pendingReport = "";

    /**
     * Store for Role records; syncNewGenerals deletes and saves through it when server data
     * arrives.
     */
    RoleDao roleStore;

    // --------------------------------------------------------

    public MainMenuScreen() {
        super(30);
        // Logged under the fully qualified class name held in logTag.
        Logger.log(logTag, "Main menu screen is initializing...");
        // Fetched once through the platform config when the screen is constructed, so every later
        // sync writes to the same store.
        this.roleStore = GameContext.getInstance().mainGame.platform.getConfig().getRoleDao();
    }

    /**
     * 加载资源
     */
    @Override
    public final void buildContent() {
        // Only queues work on the asset manager and group registry; nothing here reads a loaded
        // asset, so releaseContent must wait until loading completes.
        Logger.log(logTag, "Main menu screen is loading resources...");
        // 加载共享资源
        GameAssets.getInstance().loadGroup("share");

        // 加载武将详情界面所需的资源
        GameAssets assets = GameAssets.getInstance();
        // Maps a group name to that group's entries keyed by asset name; the flag group built
        // below is stored in this same map.
        ObjectMap<String, Map<String, AssetEntry>> groups = assets.groups;
        // Assigned only inside the flag branch; the role_detail loop reads its types from the
        // existing entries and does not use it.
        Class textureClass = null;
        // Queues each entry of the role_detail group that is not yet loaded, keeping its own path,
        // type and loader parameters, so entries already in memory are not requested again.
        for (AssetEntry entry : groups.get("role_detail", null).values()) {
            if (!assets.assetManager.isLoaded(entry.path, entry.assetType)) {
                assets.assetManager.load(entry.path, entry.assetType, entry.parameters);
            }
        }

        // 加载各势力旗帜及资源
        GameAssets flagAssets = GameAssets.getInstance();
        // The flag log line is written under the asset class's log tag, not this screen's tag.
        Gdx.app.log(GameAssets.LOG_TAG, "loading force flags...");
        // The _flags_ group is built only the first time; once it is registered at the end of this
        // branch, later calls find it and skip straight to loading the menu group.
        if (flagAssets.groups.get("_flags_") == null) {
            String[] codes = {"2C5", "2DD", "3F", "4A0", "08", "8A", "11C", "13A", "15F", "DC", "16C", "21C", "31D", "83",
                    "104", "125", "126", "154", "155", "156", "168", "231", "258", "290", "322", "AD", "B6", "DE", "ZZ",
                    "FLAG1", "FLAG2", "FLAG3", "FLAG4"};
            // A HashSet drops duplicates, so when the player's force code is already one of the
            // listed codes it still yields only one entry and one queued load.
            Set<String> flagCodes = new HashSet<>(Arrays.asList(codes));
            // The player's current force code is added on top of the fixed list, so that force
            // always gets an entry even when it is not listed.
            flagCodes.add(GameContext.getInstance().playerForceCode);
            Map<String, AssetEntry> flags = new HashMap<>();
            try {
                // Resolves the Texture class by name for the entries' asset type; if the lookup
                // throws, the exception is swallowed and every flag entry below gets a null type.
                textureClass = ClassReflection.forName("com.badlogic.gdx.graphics.Texture");
            } catch (Exception e) {
                // 找不到类时类型保持为空
            }
            // Set iteration order is unspecified, but order does not matter because each entry is
            // stored under its own code.
            for (String code : flagCodes) {
                AssetEntry entry = new AssetEntry();
                entry.assetType = textureClass;
                entry.name = code;
                // Example: code ZZ gives the path img/main/flags/ZZ.png under the internal files
                // root.
                entry.path = "img/main/flags/" + code + ".png";
                // 没有对应旗帜图片时使用默认旗帜
                if (!Gdx.files.internal(entry.path).exists()) {
                    entry.path = "img/main/flags/FLAG1.png";
                }
                // AssetManager.load only queues the file; the texture is available after the
                // manager has finished updating.
                flagAssets.assetManager.load(entry.path, entry.assetType, entry.parameters);
                // Keyed by the force code; several codes may share the fallback path while keeping
                // separate keys.
                flags.put(code, entry);
            }
            // The force background image is registered in the same group under the name bg_force,
            // so it loads and is looked up alongside the flags.
            AssetEntry background = new AssetEntry();
            background.assetType = textureClass;
            background.name = "bg_force";
            background.path = "img/share/bg_force.png";
            flagAssets.assetManager.load(background.path, background.assetType, background.parameters);
            flags.put(background.name, background);
            // Registering the map last marks the flag group as built, which is what the null check
            // above tests on the next call.
            flagAssets.groups.put("_flags_", flags);
        }

        // 加载菜单界面所需资源
        GameAssets.getInstance().loadGroup(screenName);
    }

    /**
     * 构造主屏幕元素
     */
    @Override
    public final void releaseContent() {
        // Runs after buildContent's loads have finished; every getAsset call here assumes the menu
        // group is already in memory.
        Logger.log(logTag, "Main menu screen is building elements...");

        // The literal group name menu is the same value held in screenName, which buildContent
        // loaded.
        bgMusic = (Music) GameAssets.getInstance().getAsset("menu", "music");
        menuItemTexture = (Texture) GameAssets.getInstance().getAsset("menu", "menu_item");

        // Added to the stage first, so everything added later is drawn above it.
        Image bg = new Image((Texture) GameAssets.getInstance().getAsset("menu", "bg"));
        bg.setPosition(0, 0);
        stage.addActor(bg);

        // LOGO图标
        Image logoImage = new Image((Texture) GameAssets.getInstance().getAsset("menu", "logo"));
        logoImage.setOrigin(0, 0);
        // Centred horizontally and flush with the top edge; for example a 480x800 world and a
        // 400x200 logo give a position of (40, 600).
        logoImage.setPosition((viewport.getWorldWidth() - logoImage.getWidth()) / 2, viewport.getWorldHeight() - logoImage.getHeight());
        stage.addActor(logoImage);

        // The colour tag at the start of the text is libGDX font markup; the version string comes
        // from the platform object.
        Label label = new Label("[WHITE]版本:" + GameContext.getInstance().mainGame.platform.getVersion(), skin);
        label.setName("versionLabel");
        // Centred using the label's width measured from its current text, five units above the
        // bottom edge.
        label.setPosition((viewport.getWorldWidth() - label.getWidth()) / 2, 5f);
        // Repeats forever: fade in over 0.5 s, hold 0.5 s, fade out over 0.5 s, a 1.5 s cycle in
        // which the label is fully hidden at the end of each pass.
        label.addAction(Actions.forever(Actions.sequence(
                Actions.fadeIn(0.5f),
                Actions.delay(0.5f),
                Actions.fadeOut(0.5f))));
        stage.addActor(label);

        // The icon group stays at the stage origin, so its children's coordinates are also stage
        // coordinates.
        topButtons = new Group();
        stage.addActor(topButtons);

        // 设置按钮
        Image settingIcon = new Image((Texture) GameAssets.getInstance().getAsset(screenName, "settings"));
        settingIcon.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The settings icon switches screens directly rather than posting an event code.
                ScreenSwitcher.getInstance().switchScreen(ScreenEnum.SETTINGS_SCREEN);
            }
        });
        // Right-aligned with a 40-unit margin at y 0; with an 800-unit world and a 64-unit icon it
        // sits at x 696.
        settingIcon.setPosition(viewport.getWorldWidth() - settingIcon.getWidth() - 40, 0);
        topButtons.addActor(settingIcon);

        // 用户按钮
        Image userIcon = new Image((Texture) GameAssets.getInstance().getAsset(screenName, "user"));
        userIcon.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                MainGame game = GameContext.getInstance().mainGame;
                // Opens the platform's user centre; nothing on this screen changes.
                game.platform.showUserCenter();
            }
        });
        // Placed 50 units to the left of the settings icon, so with the numbers above and a
        // 64-unit icon it sits at x 582.
        userIcon.setPosition(settingIcon.getX() - userIcon.getWidth() - 50, 0);
        topButtons.addActor(userIcon);

        menuGroup = new Group();
        // Added after the icon group, so menu buttons draw above the corner icons wherever they
        // overlap.
        stage.addActor(menuGroup);

        MainGame game = GameContext.getInstance().mainGame;

        // 构建主菜单面板
        buildMenuDialog();

        // 如果音效打开了
        if (GameSettings.getInstance().sound) {
            // 播放背景音乐
            bgMusic.play();
            // Looping is set right after play starts, so the track repeats until hide pauses it;
            // with sound disabled the music is never started here.
            bgMusic.setLooping(true);
        }

        // Runs last, after the whole stage has been built and the music started.
        GameUtils.checkSignature();
    }

    /**
     * Builds the root menu; it is also called again by codes 30, 36 and 41 and by the account
     * submenu's back button to return to this level.
     */
    final void buildMenuDialog() {
        // Removes the previous submenu's buttons, including a button that is still fading out.
        menuGroup.clear();

        // 单人游戏按钮
        final LabeledIcon singleButton = new LabeledIcon("单 人 游 戏", menuItemTexture, skin);
        singleButton.setUserObject("single");
        // Buttons are centred horizontally and stacked downward from y 370 in 60-unit steps: 370,
        // 310, 250, 190, 130 and 70 for the six root buttons.
        singleButton.setPosition((viewport.getWorldWidth() - singleButton.getWidth()) / 2, 370f);
        singleButton.addListener(new InputListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Returning true from touchDown claims the touch, which scene2d requires for this
                // listener to receive the matching touchUp.
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // touchUp fires when the claimed touch is released, even outside the button,
                // unlike the ClickListener buttons below, which need the release over the actor;
                // code 2 makes handleEvent fade this button and open the single-player submenu.
                GameContext.getInstance().mainGame.postActorEvent(2, singleButton);
            }
        });
        menuGroup.addActor(singleButton);

        // 网络对战按钮
        final LabeledIcon networkButton = new LabeledIcon("网 络 对 战", menuItemTexture, skin);
        networkButton.setPosition((viewport.getWorldWidth() - networkButton.getWidth()) / 2, singleButton.getY() - 60f);
        networkButton.setName("network");
        networkButton.addListener(new InputListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Code 31 only shows a toast in handleEvent; no menu change follows.
                GameContext.getInstance().mainGame.postActorEvent(31, networkButton);
            }
        });
        menuGroup.addActor(networkButton);

        // 账号信息按钮
        final LabeledIcon accountButton = new LabeledIcon("账 号 信 息", menuItemTexture, skin);
        accountButton.setPosition((viewport.getWorldWidth() - accountButton.getWidth()) / 2, networkButton.getY() - 60f);
        accountButton.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Code 32 fades this button and opens the account submenu.
                GameContext.getInstance().mainGame.postActorEvent(32, accountButton);
            }
        });
        menuGroup.addActor(accountButton);

        // 三国币按钮
        final LabeledIcon coinButton = new LabeledIcon("三   国   币", menuItemTexture, skin);
        coinButton.setPosition((viewport.getWorldWidth() - coinButton.getWidth()) / 2, accountButton.getY() - 60f);
        coinButton.addListener(new InputListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Code 37 opens the coin shop submenu directly.
                GameContext.getInstance().mainGame.postActorEvent(37, coinButton);
            }
        });
        menuGroup.addActor(coinButton);

        final LabeledIcon tutorialButton = new LabeledIcon("新 手 教 程", menuItemTexture, skin);
        tutorialButton.setPosition((viewport.getWorldWidth() - tutorialButton.getWidth()) / 2, coinButton.getY() - 60f);
        tutorialButton.addListener(new InputListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Code 42 hands off to the platform's tutorial without changing the menu.
                GameContext.getInstance().mainGame.postActorEvent(42, tutorialButton);
            }
        });
        menuGroup.addActor(tutorialButton);

        final LabeledIcon aboutButton = new LabeledIcon("关           于", menuItemTexture, skin);
        aboutButton.setPosition((viewport.getWorldWidth() - aboutButton.getWidth()) / 2, tutorialButton.getY() - 60f);
        aboutButton.addListener(new InputListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Code 43 fades this button and then switches to the about screen.
                GameContext.getInstance().mainGame.postActorEvent(43, aboutButton);
            }
        });
        menuGroup.addActor(aboutButton);
    }

    @Override
    public void resume() {
        // The base class resume runs first, then music and handler registration are restored.
        super.resume();
        // Music resumes only when sound is enabled and releaseContent has already assigned the
        // track; if it is still playing nothing is restarted.
        if (GameSettings.getInstance().sound && bgMusic != null) {
            // 如果音效打开了且没有在播放
            if (!bgMusic.isPlaying()) {
                // 播放背景音乐
                bgMusic.play();
            }
        }
        // Registers again so events posted after resume reach handleEvent; hide unregisters, so
        // this pairs with a preceding hide.
        GameContext.getInstance().mainGame.addEventHandler(this);
    }

    @Override
    public void show() {
        Logger.log(logTag, "main menu screen is showing");
        super.show();
        // Registration happens on show so the buttons' codes start being handled as soon as the
        // screen is visible.
        GameContext.getInstance().mainGame.addEventHandler(this);
    }

    @Override
    public void hide() {
        super.hide();
        if (bgMusic != null && bgMusic.isPlaying()) {
            // Pausing rather than stopping lets resume or a later play continue the track.
            bgMusic.pause();
        }
        MainGame game = GameContext.getInstance().mainGame;
        // Removing the handler means codes posted while another screen is showing are not handled
        // by this menu.
        game.removeEventHandler(this);
    }

    @Override
    public void dispose() {
        Logger.log(logTag, "Main menu screen is disposing...");
        MainGame game = GameContext.getInstance().mainGame;
        // Unregisters before clearing events so nothing queued can reach this screen once it is
        // disposed.
        game.removeEventHandler(this);
        // Drops any events still queued, such as a button code posted just before disposal.
        game.clearEvents();
        // 释放界面资源
        GameAssets.getInstance().unloadGroup(screenName);
        // The base class is disposed only after the menu asset group has been unloaded.
        super.dispose();
    }

    /**
     * Receives every event the game dispatches while this screen is registered and always returns
     * true, including for codes the switch does not list.
     */
    @Override
    public final boolean handleEvent(final ScheduledEvent scheduledEvent) {
        // Each case is keyed by the event code its button posted; target is the button that posted
        // it.
        switch (scheduledEvent.type) {
            // 单人游戏
            case 2: {
                // Shared pattern: fade the pressed button over 0.5 s and then run the follow-up,
                // so the new submenu appears only after the fade, and its clear call removes the
                // faded button.
                scheduledEvent.target.addAction(Actions.sequence(
                        Actions.fadeOut(0.5f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                showSingleMenu();
                            }
                        })));
                break;
            }
            // 单人 --> 剧本
            case 3: {
                scheduledEvent.target.addAction(Actions.sequence(
                        Actions.fadeOut(0.5f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                showScenarioMenu();
                            }
                        })));
                break;
            }
            case 4: {
                // Scenario buttons store the chosen scenario name and game step in shared state
                // and switch straight to role choice with no fade; codes 4, 5 and 6 pass steps 3,
                // 1 and 2.
                GameContext.getInstance().scenarioName = "黄巾起义";
                GameUtils.setGameStep(3);
                ScreenSwitcher.getInstance().switchScreen(ScreenEnum.CHOOSE_ROLE);
                break;
            }
            case 5: {
                GameContext.getInstance().scenarioName = "原版设定";
                GameUtils.setGameStep(1);
                ScreenSwitcher.getInstance().switchScreen(ScreenEnum.CHOOSE_ROLE);
                break;
            }
            case 6: {
                GameContext.getInstance().scenarioName = "群雄割据";
                GameUtils.setGameStep(2);
                ScreenSwitcher.getInstance().switchScreen(ScreenEnum.CHOOSE_ROLE);
                break;
            }
            // 剧本 --> 返回
            case 7: {
                scheduledEvent.target.addAction(Actions.sequence(
                        Actions.fadeOut(0.5f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                showSingleMenu();
                            }
                        })));
                break;
            }
            // 单人 --> 存档
            case 8: {
                scheduledEvent.target.addAction(Actions.sequence(
                        Actions.fadeOut(0.5f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                showSaveMenu();
                            }
                        })));
                break;
            }
            // 存档 --> 本机存档
            case 9: {
                scheduledEvent.target.addAction(Actions.sequence(
                        Actions.fadeOut(0.5f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                showRestoreSlots();
                            }
                        })));
                break;
            }
            case 10: {
                scheduledEvent.target.addAction(Actions.sequence(
                        Actions.fadeOut(0.5f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                // Codes 10 and 11 leave this screen for the server backup and
                                // server restore screens once the fade finishes.
                                ScreenSwitcher.getInstance().switchScreen(ScreenEnum.STORE_TO_SERVER);
                            }
                        })));
                break;
            }
            case 11: {
                scheduledEvent.target.addAction(Actions.sequence(
                        Actions.fadeOut(0.5f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                ScreenSwitcher.getInstance().switchScreen(ScreenEnum.RESTORE_FROM_SERVER);
                            }
                        })));
                break;
            }
            // 上传问题档
            case 12: {
                // Opens the platform text-input dialog with a title, empty initial text and an
                // example hint; cancelling does nothing.
                Gdx.input.getTextInput(new Input.TextInputListener() {

                                           @Override
                                           public void input(final String text) {
                                               // The entered text is handled through postRunnable,
                                               // so the check and the upload start on a later frame
                                               // of the render loop.
                                               Gdx.app.postRunnable(new Runnable() {

                                                   @Override
                                                   public void run() {
                                                       // Accepts 1 to 1000 characters measured before
                                                       // trimming; for example an empty string or one of
                                                       // 1001 characters shows the toast and uploads
                                                       // nothing.
                                                       if (text.length() > 1000 || text.length() <= 0) {
                                                           GameUtils.showToast("描述不能超过1000个字符。");
                                                       } else {
                                                           // Stored trimmed, so input made only of spaces
                                                           // passes the length check and is kept as an empty
                                                           // string.
                                                           pendingReport = text.trim();
                                                           GameUtils.showToast("上传中...可能需要几分钟，请耐心等待...");
                                                           String archive = GameUtils.backupGameData(pendingReport);
                                                           // The backup built from the report text is passed to
                                                           // the platform upload with the code 2.
                                                           GameContext.getInstance().mainGame.platform.uploadArchive(archive, 2);
                                                       }
                                                   }
                                               });

                                           }

                                           @Override
                                           public void canceled() {
                                               // just ignored
                                           }
                                       }, "请详细描述BUG同时指出问题存档的编号。", "",
                        "例子：存档0一开始就闪退！");
                break;
            }
            // 存档 --> 返回
            case 14: {
                // Back from the save submenu re-posts code 2 with the same button, so the next
                // dispatch runs case 2, which fades that button and shows the single-player
                // submenu.
                GameContext.getInstance().mainGame.postActorEvent(2, scheduledEvent.target);
                break;
            }
            case 15: {
                // Codes 15 to 19 map to save slots 0 to 4, so the slot index is the code minus 15.
                GameUtils.showToast("请稍后，加载中...");
                this.loadArchive(0);
                break;
            }
            case 16: {
                GameUtils.showToast("请稍后，加载中...");
                this.loadArchive(1);
                break;
            }
            case 17: {
                GameUtils.showToast("请稍后，加载中...");
                this.loadArchive(2);
                break;
            }
            case 18: {
                GameUtils.showToast("请稍后，加载中...");
                this.loadArchive(3);
                break;
            }
            case 19: {
                GameUtils.showToast("请稍后，加载中...");
                this.loadArchive(4);
                break;
            }
            // 本机存档 --> 返回
            case 20: {
                // Back from the slot list re-posts code 8, which then fades the button and shows
                // the save submenu.
                GameContext.getInstance().mainGame.postActorEvent(8, scheduledEvent.target);
                break;
            }
            // 单人 --> 新武将
            case 21: {
                scheduledEvent.target.addAction(Actions.sequence(
                        Actions.fadeOut(0.5f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                showNewGeneralMenu();
                            }
                        })));
                break;
            }
            case 22: {
                scheduledEvent.target.addAction(Actions.sequence(
                        Actions.fadeOut(0.5f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                ScreenSwitcher.getInstance().switchScreen(ScreenEnum.DEFINE_GENERAL);
                            }
                        })));
                break;
            }
            case 23: {
                scheduledEvent.target.addAction(Actions.sequence(
                        Actions.fadeOut(0.5f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                ScreenSwitcher.getInstance().switchScreen(ScreenEnum.CHOOSE_NEW_GENERAL, false);
                            }
                        })));
                break;
            }
            // 从服务器同步新武将
            case 24: {
                // The sync only starts when the confirm button of the dialog is clicked; the null
                // listener means dismissing the dialog does nothing.
                GameUtils.showConfirmDialog(new Dialog("手中三国", skin),
                        "服务器端数据会覆盖本地数据，继续么？",
                        new ClickListener() {
                            @Override
                            public void clicked(InputEvent event, float x, float y) {
                                syncNewGenerals();
                            }
                        }, null);
                break;
            }
            // 新武将 --> 返回
            case 25: {
                // Back from the new-general submenu reuses code 2 in the same way as code 14.
                GameContext.getInstance().mainGame.postActorEvent(2, scheduledEvent.target);
                break;
            }
            // 单人 --> 新武器
            case 26: {
                scheduledEvent.target.addAction(Actions.sequence(
                        Actions.fadeOut(0.5f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                showNewWeaponMenu();
                            }
                        })));
                break;
            }
            case 27: {
                scheduledEvent.target.addAction(Actions.sequence(
                        Actions.fadeOut(0.5f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                ScreenSwitcher.getInstance().switchScreen(ScreenEnum.DEFINE_WEAPON);
                            }
                        })));
                break;
            }
            case 28: {
                scheduledEvent.target.addAction(Actions.sequence(
                        Actions.fadeOut(0.5f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                ScreenSwitcher.getInstance().switchScreen(ScreenEnum.CHOOSE_WEAPON);
                            }
                        })));
                break;
            }
            // 新武器 --> 返回
            case 29: {
                // Back from the new-weapon submenu also re-posts code 2, returning to the
                // single-player submenu.
                GameContext.getInstance().mainGame.postActorEvent(2, scheduledEvent.target);
                break;
            }
            // 单人 --> 返回
            case 30: {
                // Back from the single-player submenu rebuilds the root menu after the fade.
                scheduledEvent.target.addAction(Actions.sequence(
                        Actions.fadeOut(0.5f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                buildMenuDialog();
                            }
                        })));
                break;
            }
            // 网络对战
            case 31: {
                // Shows a toast only; the button is not faded and the root menu stays in place.
                GameUtils.showToast("联网对战功能还未实现，敬请期待！");
                break;
            }
            // 账号信息
            case 32: {
                scheduledEvent.target.addAction(Actions.sequence(
                        Actions.fadeOut(0.5f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                showAccountMenu();
                            }
                        })));
                break;
            }
            case 33: {
                scheduledEvent.target.addAction(Actions.sequence(
                        Actions.fadeOut(0.5f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                showCoinMenu();
                            }
                        })));
                break;
            }
            case 34: {
                scheduledEvent.target.addAction(Actions.sequence(
                        Actions.fadeOut(0.5f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                MainGame game = GameContext.getInstance().mainGame;
                            }
                        })));
                break;
            }
            case 35: {
                scheduledEvent.target.addAction(Actions.sequence(
                        Actions.fadeOut(0.5f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                MainGame game = GameContext.getInstance().mainGame;
                            }
                        })));
                break;
            }
            case 36: {
                scheduledEvent.target.addAction(Actions.sequence(
                        Actions.fadeOut(0.5f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                // Code 36, posted by the coin submenu's back button, rebuilds the
                                // root menu after the fade.
                                buildMenuDialog();
                            }
                        })));
                break;
            }
            // 三国币
            case 37: {
                scheduledEvent.target.addAction(Actions.sequence(
                        Actions.fadeOut(0.5f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                showCoinShopMenu();
                            }
                        })));
                break;
            }
            case 38: {
                scheduledEvent.target.addAction(Actions.sequence(
                        Actions.fadeOut(0.5f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                ScreenSwitcher.getInstance().switchScreen(ScreenEnum.ADAWARD_SCREEN);
                            }
                        })));
                break;
            }
            case 39: {
                scheduledEvent.target.addAction(Actions.sequence(
                        Actions.fadeOut(0.5f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                ScreenSwitcher.getInstance().switchScreen(ScreenEnum.BUY_ONLINE);
                            }
                        })));
                break;
            }
            case 40: {
                scheduledEvent.target.addAction(Actions.sequence(
                        Actions.fadeOut(0.5f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                ScreenSwitcher.getInstance().switchScreen(ScreenEnum.REFER_SCREEN);
                            }
                        })));
                break;
            }
            // 三国币 --> 返回
            case 41: {
                scheduledEvent.target.addAction(Actions.sequence(
                        Actions.fadeOut(0.5f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                // Code 41, posted by the coin shop's back button, rebuilds the
                                // root menu after the fade.
                                buildMenuDialog();
                            }
                        })));
                break;
            }
            // 新手教程
            case 42: {
                // The tutorial is shown by the platform; the button is not faded and the menu is
                // unchanged.
                GameContext.getInstance().mainGame.platform.showTutorial();
                break;
            }
            // 关于
            case 43: {
                scheduledEvent.target.addAction(Actions.sequence(
                        Actions.fadeOut(0.5f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                ScreenSwitcher.getInstance().switchScreen(ScreenEnum.ABOUT_SCREEN);
                            }
                        })));
                break;
            }
            // Codes 191 to 194 come from the account submenu and each fade the pressed button
            // before opening one account screen.
            case 191: {
                scheduledEvent.target.addAction(Actions.sequence(
                        Actions.fadeOut(0.5f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                ScreenSwitcher.getInstance().switchScreen(ScreenEnum.DISPLAY_ACCOUNT);
                            }
                        })));
                break;
            }
            case 192: {
                scheduledEvent.target.addAction(Actions.sequence(
                        Actions.fadeOut(0.5f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                ScreenSwitcher.getInstance().switchScreen(ScreenEnum.SWITCH_ACCOUNT);
                            }
                        })));
                break;
            }
            case 193: {
                scheduledEvent.target.addAction(Actions.sequence(
                        Actions.fadeOut(0.5f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                ScreenSwitcher.getInstance().switchScreen(ScreenEnum.CHANGE_ACCOUNT_PWD);
                            }
                        })));
                break;
            }
            case 194: {
                scheduledEvent.target.addAction(Actions.sequence(
                        Actions.fadeOut(0.5f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                ScreenSwitcher.getInstance().switchScreen(ScreenEnum.CHANGE_ACCOUNT_NICK);
                            }
                        })));
                break;
            }
            default:
                break;
        }
        // True is returned for every code, handled or not.
        return true;
    }

    /**
     * 恢复存档
     *
     * @param index
     */
    private void loadArchive(final int index) {

        // Deferred with postRunnable, so the toast shown by the calling case appears before the
        // check and any screen switch on a later frame.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // saveSlots is filled by showRestoreSlots, which builds the slot buttons that post
                // codes 15 to 19, so the list is set before this runs; a slot whose value is null
                // counts as empty.
                if (saveSlots.get(index).value != null) {
                    // The slot index is passed on to the restore screen, which receives the same 0
                    // to 4 number.
                    ScreenSwitcher.getInstance().switchScreen(ScreenEnum.RESTORE_GAME, index);
                } else {
                    // Example: code 17 gives index 2, and an empty slot 2 shows a toast naming
                    // slot 2.
                    GameUtils.showToast("存档" + index + "为空！");
                }
            }
        });
    }

    /**
     * 单人游戏菜单：剧本、存档、新武将、新武器
     */
    private void showSingleMenu() {
        // Single-player submenu: scenario (code 3), save (8), new general (21), new weapon (26)
        // and back (30), stacked from y 370 in 60-unit steps.
        menuGroup.clear();

        final LabeledIcon scenarioButton = new LabeledIcon("剧           本", menuItemTexture, skin);
        scenarioButton.setPosition((viewport.getWorldWidth() - scenarioButton.getWidth()) / 2, 370f);
        scenarioButton.addListener(new InputListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                GameContext.getInstance().mainGame.postActorEvent(3, scenarioButton);
            }
        });
        menuGroup.addActor(scenarioButton);

        final LabeledIcon saveButton = new LabeledIcon("存           档", menuItemTexture, skin);
        saveButton.setPosition((viewport.getWorldWidth() - saveButton.getWidth()) / 2, scenarioButton.getY() - 60f);
        saveButton.addListener(new InputListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Code 8 fades this button and shows the save submenu.
                GameContext.getInstance().mainGame.postActorEvent(8, saveButton);
            }
        });
        menuGroup.addActor(saveButton);

        final LabeledIcon newGeneralButton = new LabeledIcon("新   武   将", menuItemTexture, skin);
        newGeneralButton.setPosition((viewport.getWorldWidth() - newGeneralButton.getWidth()) / 2, saveButton.getY() - 60f);
        newGeneralButton.addListener(new InputListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Code 21 fades this button and shows the new-general submenu.
                GameContext.getInstance().mainGame.postActorEvent(21, newGeneralButton);
            }
        });
        menuGroup.addActor(newGeneralButton);

        final LabeledIcon newWeaponButton = new LabeledIcon("新   武   器", menuItemTexture, skin);
        newWeaponButton.setPosition((viewport.getWorldWidth() - newWeaponButton.getWidth()) / 2, newGeneralButton.getY() - 60f);
        newWeaponButton.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Uses a ClickListener, so the code is posted only when the press is released over
                // the button.
                GameContext.getInstance().mainGame.postActorEvent(26, newWeaponButton);
            }
        });
        menuGroup.addActor(newWeaponButton);

        final LabeledIcon backButton = new LabeledIcon("返           回", menuItemTexture, skin);
        backButton.setPosition((viewport.getWorldWidth() - backButton.getWidth()) / 2, newWeaponButton.getY() - 60f);
        backButton.addListener(new InputListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Code 30 rebuilds the root menu after the fade.
                GameContext.getInstance().mainGame.postActorEvent(30, backButton);
            }
        });
        menuGroup.addActor(backButton);
    }

    /**
     * 三国币、游戏时间菜单
     */
    private void showCoinMenu() {
        // Two-item submenu posting codes 34 and 35, with a back button posting 36, which rebuilds
        // the root menu.
        menuGroup.clear();

        final LabeledIcon coinButton = new LabeledIcon("三   国   币", menuItemTexture, skin);
        coinButton.setPosition((viewport.getWorldWidth() - coinButton.getWidth()) / 2, 370f);
        coinButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().mainGame.postActorEvent(34, coinButton);
            }
        });
        menuGroup.addActor(coinButton);

        final LabeledIcon gameTimeButton = new LabeledIcon("游 戏 时 间", menuItemTexture, skin);
        gameTimeButton.setPosition((viewport.getWorldWidth() - gameTimeButton.getWidth()) / 2, coinButton.getY() - 60f);
        gameTimeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().mainGame.postActorEvent(35, gameTimeButton);
            }
        });
        menuGroup.addActor(gameTimeButton);

        final LabeledIcon backButton = new LabeledIcon("返           回", menuItemTexture, skin);
        backButton.setPosition((viewport.getWorldWidth() - backButton.getWidth()) / 2, gameTimeButton.getY() - 60f);
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().mainGame.postActorEvent(36, backButton);
            }
        });
        menuGroup.addActor(backButton);
    }

    /**
     * 三国币获取菜单：免费获取、在线购买
     */
    private void showCoinShopMenu() {
        // Coin shop submenu: free (38), buy online (39), referral code (40) and back (41), each of
        // which switches screen or returns to the root menu after the fade.
        menuGroup.clear();

        final LabeledIcon freeButton = new LabeledIcon("免 费 获 取", menuItemTexture, skin);
        freeButton.setPosition((viewport.getWorldWidth() - freeButton.getWidth()) / 2, 370f);
        freeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().mainGame.postActorEvent(38, freeButton);
            }
        });
        menuGroup.addActor(freeButton);

        final LabeledIcon buyButton = new LabeledIcon("在 线 购 买", menuItemTexture, skin);
        buyButton.setPosition((viewport.getWorldWidth() - buyButton.getWidth()) / 2, freeButton.getY() - 60f);
        buyButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().mainGame.postActorEvent(39, buyButton);
            }
        });
        menuGroup.addActor(buyButton);

        final LabeledIcon referButton = new LabeledIcon("推   荐   码", menuItemTexture, skin);
        referButton.setPosition((viewport.getWorldWidth() - referButton.getWidth()) / 2, buyButton.getY() - 60f);
        referButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().mainGame.postActorEvent(40, referButton);
            }
        });
        menuGroup.addActor(referButton);

        final LabeledIcon backButton = new LabeledIcon("返           回", menuItemTexture, skin);
        backButton.setPosition((viewport.getWorldWidth() - backButton.getWidth()) / 2, referButton.getY() - 60f);
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().mainGame.postActorEvent(41, backButton);
            }
        });
        menuGroup.addActor(backButton);
    }

    /**
     * 单人 --> 剧本
     */
    private void showScenarioMenu() {
        // Scenario submenu; buttons post 5, 6 and 4 for the three scenarios and 7 to go back to
        // the single-player submenu.
        menuGroup.clear();

        // 构造原版按钮
        final LabeledIcon yuanBanButton = new LabeledIcon("原 版 设 定", menuItemTexture, skin);
        yuanBanButton.setPosition((viewport.getWorldWidth() - yuanBanButton.getWidth()) / 2, 370f);
        yuanBanButton.addListener(new InputListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                GameContext.getInstance().mainGame.postActorEvent(5, yuanBanButton);
            }
        });
        menuGroup.addActor(yuanBanButton);

        // 构造群雄按钮
        final LabeledIcon qunxiongButton = new LabeledIcon("[RED]荐[]群 雄 割 据", menuItemTexture, skin);
        qunxiongButton.setPosition((viewport.getWorldWidth() - qunxiongButton.getWidth()) / 2, yuanBanButton.getY() - 60f);
        qunxiongButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().mainGame.postActorEvent(6, qunxiongButton);
            }
        });
        menuGroup.addActor(qunxiongButton);

        // 黄巾起义
        final LabeledIcon yellowTurbanButton = new LabeledIcon("[RED]新[]黄 巾 起 义", menuItemTexture, skin);
        yellowTurbanButton.setPosition((viewport.getWorldWidth() - yellowTurbanButton.getWidth()) / 2, qunxiongButton.getY() - 60f);
        yellowTurbanButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().mainGame.postActorEvent(4, yellowTurbanButton);
            }
        });
        menuGroup.addActor(yellowTurbanButton);

        final LabeledIcon backButton = new LabeledIcon("返           回", menuItemTexture, skin);
        backButton.setPosition((viewport.getWorldWidth() - backButton.getWidth()) / 2, yellowTurbanButton.getY() - 60f);
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().mainGame.postActorEvent(7, backButton);
            }
        });
        menuGroup.addActor(backButton);
    }

    /**
     * 单人 --> 存档
     */
    private void showSaveMenu() {
        // Save submenu: local saves (9), backup to server (10), restore from server (11), bug
        // report upload (12) and back (14).
        menuGroup.clear();

        // 本机存档
        final LabeledIcon localSaveButton = new LabeledIcon("本 机 存 档", menuItemTexture, skin);
        localSaveButton.setPosition((viewport.getWorldWidth() - localSaveButton.getWidth()) / 2, 370f);
        localSaveButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().mainGame.postActorEvent(9, localSaveButton);
            }
        });
        menuGroup.addActor(localSaveButton);

        final LabeledIcon backupButton = new LabeledIcon("备份到服务器", menuItemTexture, skin);
        backupButton.setPosition((viewport.getWorldWidth() - backupButton.getWidth()) / 2, localSaveButton.getY() - 60f);
        backupButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().mainGame.postActorEvent(10, backupButton);
            }
        });
        menuGroup.addActor(backupButton);

        final LabeledIcon restoreButton = new LabeledIcon("从服务器恢复至本地", menuItemTexture, skin);
        restoreButton.setPosition((viewport.getWorldWidth() - restoreButton.getWidth()) / 2, backupButton.getY() - 60f);
        restoreButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().mainGame.postActorEvent(11, restoreButton);
            }
        });
        menuGroup.addActor(restoreButton);

        // 提交BUG
        final LabeledIcon uploadButton = new LabeledIcon("上传问题档", menuItemTexture, skin);
        uploadButton.setPosition((viewport.getWorldWidth() - uploadButton.getWidth()) / 2, restoreButton.getY() - 60f);
        uploadButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Case 12 never reads the event target, so only the code matters here.
                GameContext.getInstance().mainGame.postActorEvent(12, restoreButton);
            }
        });
        menuGroup.addActor(uploadButton);

        final LabeledIcon backButton = new LabeledIcon("返           回", menuItemTexture, skin);
        backButton.setPosition((viewport.getWorldWidth() - backButton.getWidth()) / 2, uploadButton.getY() - 60f);
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Code 14 is re-posted as code 2, returning to the single-player submenu.
                GameContext.getInstance().mainGame.postActorEvent(14, backButton);
            }
        });
        menuGroup.addActor(backButton);
    }

    /**
     * 存档 --> 本机存档：列出存档槽位
     */
    private void showRestoreSlots() {
        // Lists local save slots as buttons whose labels come from the slot records and which post
        // codes 15 to 19 in slot order.
        menuGroup.clear();

        // Refreshed every time the slot list is opened; the list must hold at least five entries
        // because indices 0 to 4 are read below, and loadArchive reads the same list later.
        saveSlots = GameUtils.getSaveSlots();

        // The slot buttons and their back button pass an extra 2f to LabeledIcon, which the other
        // menus do not.
        final LabeledIcon slot1 = new LabeledIcon(saveSlots.get(0).text, menuItemTexture, skin, 2f);
        slot1.setPosition((viewport.getWorldWidth() - slot1.getWidth()) / 2, 370f);
        slot1.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().mainGame.postActorEvent(15, slot1);
            }
        });
        menuGroup.addActor(slot1);

        final LabeledIcon slot2 = new LabeledIcon(saveSlots.get(1).text, menuItemTexture, skin, 2f);
        slot2.setPosition((viewport.getWorldWidth() - slot2.getWidth()) / 2, slot1.getY() - 60f);
        slot2.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().mainGame.postActorEvent(16, slot2);
            }
        });
        menuGroup.addActor(slot2);

        final LabeledIcon slot3 = new LabeledIcon(saveSlots.get(2).text, menuItemTexture, skin, 2f);
        slot3.setPosition((viewport.getWorldWidth() - slot3.getWidth()) / 2, slot2.getY() - 60f);
        slot3.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().mainGame.postActorEvent(17, slot3);
            }
        });
        menuGroup.addActor(slot3);

        final LabeledIcon slot4 = new LabeledIcon(saveSlots.get(3).text, menuItemTexture, skin, 2f);
        slot4.setPosition((viewport.getWorldWidth() - slot4.getWidth()) / 2, slot3.getY() - 60f);
        slot4.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().mainGame.postActorEvent(18, slot4);
            }
        });
        menuGroup.addActor(slot4);

        final LabeledIcon slot5 = new LabeledIcon(saveSlots.get(4).text, menuItemTexture, skin, 2f);
        slot5.setPosition((viewport.getWorldWidth() - slot5.getWidth()) / 2, slot4.getY() - 60f);
        slot5.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().mainGame.postActorEvent(19, slot5);
            }
        });
        menuGroup.addActor(slot5);

        final LabeledIcon backButton = new LabeledIcon("返           回", menuItemTexture, skin, 2f);
        backButton.setPosition((viewport.getWorldWidth() - backButton.getWidth()) / 2, slot5.getY() - 60f);
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Code 20 re-posts code 8, which returns to the save submenu.
                GameContext.getInstance().mainGame.postActorEvent(20, backButton);
            }
        });
        menuGroup.addActor(backButton);
    }

    /**
     * 单人 --> 新武将
     */
    private void showNewGeneralMenu() {
        // New-general submenu: create (22), edit (23) and back (25).
        menuGroup.clear();
        final LabeledIcon newButton = new LabeledIcon("新           建", menuItemTexture, skin);
        newButton.setPosition((viewport.getWorldWidth() - newButton.getWidth()) / 2, 370f);
        newButton.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().mainGame.postActorEvent(22, newButton);
            }
        });
        menuGroup.addActor(newButton);

        final LabeledIcon editButton = new LabeledIcon("编           辑", menuItemTexture, skin);
        editButton.setPosition((viewport.getWorldWidth() - editButton.getWidth()) / 2, newButton.getY() - 60f);
        editButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().mainGame.postActorEvent(23, editButton);
            }
        });
        menuGroup.addActor(editButton);

        final LabeledIcon backButton = new LabeledIcon("返           回", menuItemTexture, skin);
        backButton.setPosition((viewport.getWorldWidth() - backButton.getWidth()) / 2, editButton.getY() - 60f);
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().mainGame.postActorEvent(25, backButton);
            }
        });
        menuGroup.addActor(backButton);
    }

    /**
     * 单人 --> 新武器
     */
    private void showNewWeaponMenu() {
        // New-weapon submenu: create (27), edit (28) and back (29).
        menuGroup.clear();
        final LabeledIcon newButton = new LabeledIcon("新           建", menuItemTexture, skin);
        newButton.setPosition((viewport.getWorldWidth() - newButton.getWidth()) / 2, 370f);
        newButton.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().mainGame.postActorEvent(27, newButton);
            }
        });
        menuGroup.addActor(newButton);

        final LabeledIcon editButton = new LabeledIcon("编           辑", menuItemTexture, skin);
        editButton.setPosition((viewport.getWorldWidth() - editButton.getWidth()) / 2, newButton.getY() - 60f);
        editButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().mainGame.postActorEvent(28, editButton);
            }
        });
        menuGroup.addActor(editButton);

        final LabeledIcon backButton = new LabeledIcon("返           回", menuItemTexture, skin);
        backButton.setPosition((viewport.getWorldWidth() - backButton.getWidth()) / 2, editButton.getY() - 60f);
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().mainGame.postActorEvent(29, backButton);
            }
        });
        menuGroup.addActor(backButton);
    }

    /**
     * 从服务器同步新武将，覆盖本地同编号武将
     */
    private void syncNewGenerals() {
        // Shows a progress toast, builds a callback and sends the sync request; the result arrives
        // later through the callback.
        GameUtils.showToast("正在同步，请稍后...");
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(RoleData data) {
                // A null roleSet means the server had no record for this device, which falls
                // through to the not-found toast.
                if (data.roleSet != null) {
                    RoleSetVo roleSet = data.roleSet;
                    // Base and info lists are read by the same index, so the info list must be at
                    // least as long as the base list and its order must match.
                    for (int i = 0; i < roleSet.getRoleBases().size(); i++) {
                        PlayerRoleBase base = (PlayerRoleBase) roleSet.getRoleBases().get(i);
                        PlayerRoleInfo info = (PlayerRoleInfo) roleSet.getRoleInfos().get(i);
                        // Any stored role with the same code is deleted before the new one is
                        // saved, so server data replaces local data instead of adding duplicates.
                        roleStore.deleteByName(((PlayerRoleBase) roleSet.getRoleBases().get(i)).getCode());
                        Role role = new Role();
                        role.code = base.getCode();
                        role.surname = base.getSurname();
                        role.givenName = base.getGivenname();
                        // The full name is the surname directly followed by the given name, with
                        // no separator.
                        role.fullName = role.surname + role.givenName;
                        role.baseGold = base.getSex();
                        role.level = info.getScenario();
                        role.baseSpeed = info.getYear();
                        // Each numeric getter is unboxed with intValue, so a null value in the
                        // server data throws before the role is saved.
                        role.setHealth(info.getHealth().intValue());
                        // Read after setHealth, so the maximum equals whatever health holds once
                        // the setter has run.
                        role.maxHealth = role.health;
                        role.setVirtue(info.getVirtue().intValue());
                        role.virtueMax = role.virtue;
                        role.setCharm(info.getLoyal().intValue());
                        // baseVirtue is fixed at 100 for every synced role regardless of server
                        // data.
                        role.baseVirtue = 100;
                        role.setWise(info.getWise().intValue());
                        // baseSkill and baseDefense copy wise and damage as they stand after their
                        // setters.
                        role.baseSkill = role.wise;
                        role.setDamage(info.getDamage().intValue());
                        role.baseDefense = role.damage;
                        role.setExperience(info.getExp().intValue());
                        role.baseIntellect = info.getKilled();
                        role.armyTypeName = info.getArmy();
                        role.setMobility(info.getSoldiers().intValue());
                        role.phase = 0;
                        // Every synced role starts at phase 0 with the ASSIGNED status and kind 1.
                        role.status = Role.RoleStatus.ASSIGNED;
                        role.setLead(info.getLead().intValue());
                        // Reads baseLead after setLead has run, and baseIron likewise reads
                        // basePolitics after setPolitics.
                        role.baseGuard = role.baseLead;
                        role.setPolitics(info.getPolitics().intValue());
                        role.baseIron = role.basePolitics;
                        role.primaryEquipId = info.getWeaponCode();
                        role.secondaryEquipId = info.getShieldCode();
                        role.kind = 1;
                        role.origin = info.getPictureCode();
                        role.fiefName = info.getCityCode();
                        // Each role is saved inside the loop, so roles written before a failure on
                        // a later element stay stored.
                        roleStore.save(role);
                    }
                    // Toasts are posted through postRunnable so they run on the render thread; the
                    // database writes above happen in the callback itself.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            GameUtils.showToast("同步新武将成功！");
                        }
                    });
                    // Returns so the not-found toast below is shown only when roleSet was null.
                    return;
                }
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        GameUtils.showToast("未在服务器端找到相应的记录！");
                    }
                });
            }

            @Override
            public void onFailed() {
                // Failure only shows a retry toast; local roles are left as they were.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        GameUtils.showToast("同步失败，请稍后重试！");
                    }
                });
            }

            @Override
            public void onCancelled() {
            }
        };
        Map<String, String> params = new HashMap<>();
        // The device id from the platform identifies whose generals to fetch.
        params.put("imei", GameContext.getInstance().mainGame.platform.getDeviceId());
        // The current time in milliseconds since the epoch is sent along with the device id.
        params.put("now", String.valueOf(new Date().getTime()));
        // Sent as a POST whose body is the form-encoded parameters built by HttpParametersUtils.
        Net.HttpRequest request = new HttpRequestBuilder().newRequest().method("POST")
                .url("https://manage.game-server.example/player/general/sync")
                .content(HttpParametersUtils.convertHttpParameters(params)).build();
        // RoleSetHandler receives the HTTP response and drives the callback's onResponse, onFailed
        // or onCancelled.
        Gdx.net.sendHttpRequest(request, new RoleSetHandler(callback));
    }

    /**
     * 账号信息菜单
     */
    private void showAccountMenu() {
        // Account submenu: show account (191), switch account (192), change password (193), change
        // nickname (194) and back.
        menuGroup.clear();

        final LabeledIcon showAccountButton = new LabeledIcon("显 示 账 号", menuItemTexture, skin);
        showAccountButton.setPosition((viewport.getWorldWidth() - showAccountButton.getWidth()) / 2, 370f);
        showAccountButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().mainGame.postActorEvent(191, showAccountButton);
            }
        });
        menuGroup.addActor(showAccountButton);

        final LabeledIcon switchAccountButton = new LabeledIcon("切 换 账 号", menuItemTexture, skin);
        switchAccountButton.setPosition((viewport.getWorldWidth() - switchAccountButton.getWidth()) / 2, showAccountButton.getY() - 60f);
        switchAccountButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().mainGame.postActorEvent(192, switchAccountButton);
            }
        });
        menuGroup.addActor(switchAccountButton);

        final LabeledIcon changePasswordButton = new LabeledIcon("修 改 密 码", menuItemTexture, skin);
        changePasswordButton.setPosition((viewport.getWorldWidth() - changePasswordButton.getWidth()) / 2, switchAccountButton.getY() - 60f);
        changePasswordButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().mainGame.postActorEvent(193, changePasswordButton);
            }
        });
        menuGroup.addActor(changePasswordButton);

        final LabeledIcon changeNicknameButton = new LabeledIcon("修 改 昵 称", menuItemTexture, skin);
        changeNicknameButton.setPosition((viewport.getWorldWidth() - changeNicknameButton.getWidth()) / 2, changePasswordButton.getY() - 60f);
        changeNicknameButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().mainGame.postActorEvent(194, changeNicknameButton);
            }
        });
        menuGroup.addActor(changeNicknameButton);

        final LabeledIcon backButton_ = new LabeledIcon("返           回", menuItemTexture, skin);
        backButton_.setPosition((viewport.getWorldWidth() - backButton_.getWidth()) / 2, changeNicknameButton.getY() - 60f);
        backButton_.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // This back button rebuilds the root menu at once instead of posting an event, so
                // no fade plays and the call runs even if the handler is not registered.
                buildMenuDialog();
            }
        });
        menuGroup.addActor(backButton_);
    }
}
