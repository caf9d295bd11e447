/*
 * Sits between two screens while shared assets load. buildContent disposes the outgoing screen and
 * lets the next one build its content. render pumps the AssetManager each frame and shows a
 * percentage. Once the asset queue is done and GameContext reports data loaded, it calls the next
 * screen's releaseContent, sets that screen on the game and disposes itself. While assets are
 * finished but data is not, the label shows a fixed message without a percentage.
 */
package com.vallenex.sango.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.vallenex.sango.asset.GameAssets;
import com.vallenex.sango.base.screen.BaseScreen;
import com.vallenex.sango.util.GameContext;
import com.vallenex.sango.util.Logger;

public class LoadingScreen extends BaseScreen {
    private final String TAG;
    private Label statusLabel;
    private BaseScreen loadingScreen;
    private BaseScreen nextScreen;
    private boolean showPercent;
    private float progress;
    private String statusText;

    /**
     * Needs at least two screens: index 0 is disposed in buildContent, index 1 is shown when
     * loading ends, and any further entries are ignored.
     */
    public LoadingScreen(BaseScreen... params) {
        this.TAG = LoadingScreen.class.getName();
        this.showPercent = true;
        Logger.info(this.TAG, "Loading screen is initializing...");
        this.progress = 0.0F;
        this.statusText = "加载资源中，请稍后....";
        this.loadingScreen = params[0];
        this.nextScreen = params[1];
    }

    @Override
    public final void buildContent() {
        Logger.info(this.TAG, "Loading screen is loading resources...");
        this.loadingScreen.dispose();
        this.nextScreen.buildContent();
    }

    @Override
    public final void releaseContent() {
        Logger.info(this.TAG, "Loading screen is building elements...");
        Table root = new Table(this.skin);
        this.stage.addActor(root);
        root.setFillParent(true);
        root.setTransform(false);
        this.statusLabel = new Label(this.statusText, this.skin);
        root.add(this.statusLabel);
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
        // 16384 is GL_COLOR_BUFFER_BIT, so each frame starts on opaque black.
        Gdx.gl.glClear(16384);
        // update() loads part of the queue and returns true once it is empty; only then is the
        // data flag checked.
        if (GameAssets.getInstance().assetManager.update()) {
            if (GameContext.getInstance().dataLoaded) {
                Logger.info(this.TAG, "completed loading resources...");
                this.nextScreen.releaseContent();
                GameContext.getInstance().mainGame.setScreen(this.nextScreen);
                this.dispose();
            } else {
                this.statusText = "加载数据中...";
                this.showPercent = false;
            }
        }
        this.progress = GameAssets.getInstance().assetManager.getProgress();
        if (this.showPercent) {
            // Progress runs from 0 to 1. For example, 0.456 is rounded to 46 and shown as the
            // status text followed by 46%.
            this.statusLabel.setText(this.statusText + String.valueOf(Math.round(this.progress * 100.0F)) + "%");
        } else {
            this.statusLabel.setText(this.statusText);
        }
        this.stage.act();
        this.stage.draw();
    }

    @Override
    public void show() {
        Logger.info(this.TAG, "loading screen is showing");
    }

    @Override
    public void dispose() {
        Logger.info(this.TAG, "Loading screen is disposing...");
        super.dispose();
    }

}
