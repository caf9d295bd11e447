/*
 * Base for game screens. It sets up a shared camera and stretch viewport, a stage, a skin, a popup
 * menu and a loading dialog, and routes input first to the screen and then to the stage. Each
 * frame, render clears the screen, advances asset loading, draws an optional tiled map, dispatches
 * at most one scheduled event from the game's EventManager, and finally runs and draws the stage.
 * Subclasses set mapRenderer when they have a map, and implement buildContent and releaseContent.
 */
package com.vallenex.sango.base.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.FPSLogger;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.vallenex.sango.asset.GameAssets;
import com.vallenex.sango.asset.ScreenSwitcher;
import com.vallenex.sango.base.schedule.EventManager;
import com.vallenex.sango.base.schedule.ScheduledEvent;
import com.vallenex.sango.entity.Game;
import com.vallenex.sango.entity.type.ScreenEnum;
import com.vallenex.sango.screen.LoadingScreen;
import com.vallenex.sango.screen.MainMenuScreen;
import com.vallenex.sango.screen.SplashScreen;
import com.vallenex.sango.screen.WarScreen;
import com.vallenex.sango.util.GameContext;
import com.vallenex.sango.util.GameUtils;

/**
 * 抽象场景
 */
public abstract class BaseScreen extends InputAdapter implements Screen {
    //画面缩放显示比例
    protected static Viewport viewport;
    //相机
    public static Camera camera;
    //默认用户交互舞台
    protected Stage stage;
    //主题皮肤文件
    public Skin skin;
    //输入事件复用类
    protected InputMultiplexer inputMultiplexer;
    //图层渲染实现类
    protected OrthogonalTiledMapRenderer mapRenderer;
    //是否活动中
    public boolean active = false;
    //菜单弹窗
    private Dialog menuDialog;
    //服务器通讯等待弹窗
    public Dialog loadingDialog;

    private FPSLogger fpsLogger;

    public BaseScreen() {
        // The camera and viewport are static, so the first screen built creates them and every
        // later screen reuses the same pair; each screen still gets its own stage.
        if (camera == null) {
            camera = new OrthographicCamera();
        }
        if (viewport == null) {
            viewport = new StretchViewport(1280.0F, 768.0F, camera);
        }
        viewport.apply();
        this.stage = new Stage(viewport);
        // Uses a fixed skin id for screens that don't pick one; otherwise this matches the other
        // constructor.
        this.skin = GameAssets.getInstance().getSkin(26);
        this.buildMenuDialog();
        this.buildLoadingDialog();
        this.fpsLogger = new FPSLogger();
        // Catching BACK lets keyDown open the popup menu instead of the system handling the key.
        Gdx.input.setCatchBackKey(true);
    }

    public BaseScreen(int skinFile) {
        if (camera == null) {
            camera = new OrthographicCamera();
        }
        if (viewport == null) {
            viewport = new StretchViewport(1280.0F, 768.0F, camera);
        }
        viewport.apply();
        this.stage = new Stage(viewport);
        this.skin = GameAssets.getInstance().getSkin(skinFile);
        this.buildMenuDialog();
        this.buildLoadingDialog();
        this.fpsLogger = new FPSLogger();
        Gdx.input.setCatchBackKey(true);
    }

    @Override
    public void show() {
        // Loading, splash and war screens are skipped, so showing one of them leaves the
        // platform's loading indicator as it was.
        if (!(this instanceof LoadingScreen) && !(this instanceof SplashScreen) && !(this instanceof WarScreen)) {
            GameContext.getInstance().mainGame.platform.toggleLoading(false, null, null);
        }
        this.inputMultiplexer = new InputMultiplexer();
        // The screen is added before the stage, so keyDown sees BACK before any stage widget can
        // consume it.
        this.inputMultiplexer.addProcessor(this);
        this.inputMultiplexer.addProcessor(this.stage);
        Gdx.input.setInputProcessor(this.inputMultiplexer);
        // Centering the camera on half the viewport puts world (0,0) at the lower-left corner, for
        // example (640, 384) for the 1280 by 768 viewport.
        camera.position.x = camera.viewportWidth / 2;
        camera.position.y = camera.viewportHeight / 2;
    }

    @Override
    public void render(float delta) {
        //清除屏幕
        Gdx.gl.glClearColor(0.31764707F, 0.31764707F, 0.19215687F, 1.0F);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        //继续加载资源
        GameAssets.getInstance().assetManager.update();
        this.fpsLogger.log();
        if (this.mapRenderer != null) {
            // The map view follows the shared camera every frame, so camera moves take effect
            // before the map is drawn.
            this.mapRenderer.setView((OrthographicCamera) BaseScreen.camera);
            this.mapRenderer.render();
        }

        //处理调度事件
        EventManager eventManager = GameContext.getInstance().mainGame.eventManager;
        // Only one event is handled per frame, and any others wait for later frames. Events come
        // out in dueTime order, and nothing here compares dueTime with the current time.
        if (eventManager.queue.size() > 0) {
            ScheduledEvent event = eventManager.queue.poll();
            if (event != null) {
                int size = eventManager.listeners.size();
                for (int i = 0; i < size; i++) {
                    // Handlers are tried in registration order, and the first one returning true
                    // ends dispatch; an event that no handler accepts is dropped.
                    if (eventManager.listeners.get(i).handleEvent(event)) {
                        break;
                    }
                }
                // Whether handled or not, the event goes back to the pool with its fields
                // unchanged, so any code that reuses it must set every field.
                eventManager.pool.add(event);
            }
        }
        //执行并渲染用户交互舞台中的所有元素
        stage.act();
        stage.draw();
    }

    @Override
    public void hide() {

    }

    @Override
    public void resize(int width, int height) {
        // Passing false keeps the camera where show placed it, instead of recentering it.
        viewport.update(width, height, false);
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void dispose() {
        try {
            // Only the stage is released; the skin comes from GameAssets, and the shared camera
            // and viewport stay for other screens.
            this.stage.dispose();
        } catch (Exception ex) {
            //忽略释放时的异常
        }
    }

    @Override
    public boolean keyDown(int keycode) {
        if (keycode == Input.Keys.BACK) {
            // The menu is shown only if it is not already on the stage, and it is centered on the
            // camera so it appears mid-screen even after the camera has moved.
            if (!this.menuDialog.hasParent()) {
                this.menuDialog.show(stage);
                this.menuDialog.setPosition(
                        BaseScreen.camera.position.x - this.menuDialog.getWidth() / 2,
                        BaseScreen.camera.position.y - this.menuDialog.getHeight() / 2
                );
            }
            // BACK is consumed even when the menu was already open, so it never reaches the stage.
            return true;
        } else {
            // Other keys fall through to InputAdapter, which returns false and lets the stage
            // handle them.
            return super.keyDown(keycode);
        }
    }

    public final Stage getStage() {
        return this.stage;
    }

    //构建场景元素
    public abstract void buildContent();

    //销毁场景元素
    public abstract void releaseContent();

    /**
     * Each entry hides the dialog at once, then one second later, through Timer, removes it and
     * performs its action, so the action runs after the dialog has closed.
     */
    private void buildMenuDialog() {
        this.menuDialog = new Dialog("[YELLOW]弹出菜单", this.skin);
        this.menuDialog.defaults().height(40.0F).align(1);
        this.menuDialog.row();
        Label backToGameLabel = new Label("返回游戏", this.skin);
        backToGameLabel.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent event, float x, float y) {
                BaseScreen.this.menuDialog.hide();
                Timer.schedule(new Timer.Task() {
                    @Override
                    public final void run() {
                        BaseScreen.this.menuDialog.remove();
                    }
                }, 1.0F);
            }
        });
        this.menuDialog.add(backToGameLabel);
        this.menuDialog.row();
        Label openCommunityLabel = new Label("显示社区", this.skin);
        openCommunityLabel.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent event, float x, float y) {
                BaseScreen.this.menuDialog.hide();
                Timer.schedule(new Timer.Task() {
                    @Override
                    public final void run() {
                        BaseScreen.this.menuDialog.remove();
                        GameContext.getInstance().mainGame.platform.openCommunity();
                    }
                }, 1.0F);
            }
        });
        this.menuDialog.add(openCommunityLabel);
        this.menuDialog.row();
        Label backToMenuLabel = new Label("返回菜单", this.skin);
        backToMenuLabel.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent event, float x, float y) {
                BaseScreen.this.menuDialog.hide();
                Timer.schedule(new Timer.Task() {
                    @Override
                    public final void run() {
                        BaseScreen.this.menuDialog.remove();
                        // Switching is skipped when the main menu is already showing; otherwise
                        // the forces are cleared after the switch is requested.
                        if (!(GameContext.getInstance().mainGame.getCurrentScreen() instanceof MainMenuScreen)) {
                            ScreenSwitcher.getInstance().switchScreen(ScreenEnum.MAIN_MENU);
                            GameContext.getInstance().game.clearForces();
                        }
                    }
                }, 1.0F);
            }
        });
        this.menuDialog.add(backToMenuLabel);
        this.menuDialog.row();
        Label exitGameLabel = new Label("退出游戏", this.skin);
        exitGameLabel.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent event, float x, float y) {
                BaseScreen.this.menuDialog.hide();
                Timer.schedule(new Timer.Task() {
                    @Override
                    public final void run() {
                        BaseScreen.this.menuDialog.remove();
                        Game game = GameContext.getInstance().game;
                        // Exit goes ahead when there is no game or the game is not saving. In
                        // AUTO_SAVING or SAVING mode, a toast is shown instead and the game keeps
                        // running.
                        if (game == null || game.mode != Game.Mode.AUTO_SAVING && game.mode != Game.Mode.SAVING) {
                            GameContext.getInstance().mainGame.platform.exit();
                        } else {
                            GameUtils.showToast("正在存盘中...请稍后再试！");
                        }
                    }
                }, 1.0F);
            }
        });
        this.menuDialog.add(exitGameLabel);
        // Modal, so input can't reach widgets behind the dialog while it is open.
        this.menuDialog.setModal(true);
        this.menuDialog.setMovable(false);
    }

    private void buildLoadingDialog() {
        // Unlike the menu, this dialog has no buttons; it is shown through showLoading.
        this.loadingDialog = new Dialog("[YELLOW]手中三国", this.skin);
        this.loadingDialog.add("服务器通讯中...");
        this.loadingDialog.setModal(true);
        this.loadingDialog.setMovable(false);
    }

    public final void showLoading() {
        // Repeated calls while the dialog is up do nothing, and the dialog is centered on the
        // camera in the same way as the menu.
        if (!this.loadingDialog.hasParent()) {
            this.loadingDialog.show(stage);
            this.loadingDialog.setPosition(
                    BaseScreen.camera.position.x - this.loadingDialog.getWidth() / 2,
                    BaseScreen.camera.position.y - this.loadingDialog.getHeight() / 2
            );
        }
    }

    public final Skin getSkin() {
        return this.skin;
    }
}
