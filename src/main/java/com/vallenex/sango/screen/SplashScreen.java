/*
 * Shows a logo centered on a white background for a timed interval, then switches to the main
 * menu. buildContent loads the splash asset group synchronously so releaseContent can fetch the
 * logo at once. render adds each frame's delta to a ThresholdAccumulator and requests the switch
 * once it reports reached, and dispose unloads the group.
 */
package com.vallenex.sango.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.vallenex.sango.asset.GameAssets;
import com.vallenex.sango.asset.ScreenSwitcher;
import com.vallenex.sango.base.screen.BaseScreen;
import com.vallenex.sango.entity.type.ScreenEnum;
import com.vallenex.sango.util.Logger;
import com.vallenex.sango.util.ThresholdAccumulator;

public class SplashScreen extends BaseScreen {

    private final String logTag = SplashScreen.class.getName();

    private final String assetGroup = "splash";
    private ThresholdAccumulator splashTimer;

    public SplashScreen() {
        super();
        Logger.log(logTag, "splash screen is initializing..");
        splashTimer = new ThresholdAccumulator();
    }

    @Override
    public final void buildContent() {
        // immediately load resources
        GameAssets.getInstance().loadGroup(assetGroup);
        // finishLoading blocks until every queued asset is loaded; without it the getAsset call in
        // releaseContent could run before the logo texture exists.
        GameAssets.getInstance().assetManager.finishLoading();
    }

    @Override
    public final void releaseContent() {
        // display splash logo
        Image logo = new Image((Texture) GameAssets.getInstance().getAsset("splash", "logo"));
        // Centering uses the scaled size: a logo 400 wide in a world 1280 wide gets x = (1280 -
        // 400) / 2 = 440.
        float x = (viewport.getWorldWidth() - logo.getWidth() * logo.getScaleX()) / 2;
        float y = (viewport.getWorldHeight() - logo.getHeight() * logo.getScaleY()) / 2;
        logo.setPosition(x, y);
        stage.addActor(logo);
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(1, 1, 1, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        splashTimer.add(delta);
        // Once reached, the switch is requested, and the stage is still acted and drawn for the
        // rest of this frame.
        if (splashTimer.reached) {
            Logger.log(logTag, "counter is time out!");
            ScreenSwitcher.getInstance().switchScreen(ScreenEnum.MAIN_MENU);
        }

        stage.act();
        stage.draw();
    }

    @Override
    public void show() {
        Logger.log(logTag, "splash screen is showing");
    }

    @Override
    public void dispose() {
        Logger.log(logTag, "splash screen is disposing");
        // Releases the assets loaded by buildContent before the base class disposes the rest.
        GameAssets.getInstance().unloadGroup(assetGroup);
        super.dispose();
    }
}
