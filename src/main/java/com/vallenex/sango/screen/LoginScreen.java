/*
 * Displays a Vis runtime scene loaded from scene/Login.scene and drives its entity engine every
 * frame. buildContent must run before resize, render or dispose, because those dereference the
 * scene field it sets. The engine is first run once under a bootstrap invocation strategy, then
 * switched to the standard Artemis strategy for per-frame processing.
 */
package com.vallenex.sango.screen;

import com.badlogic.gdx.Gdx;
import com.vallenex.sango.asset.GameAssets;
import com.vallenex.sango.base.screen.BaseScreen;

public final class LoginScreen extends BaseScreen {

    /**
     * Null until buildContent assigns it.
     */
    private com.kotcrab.vis.runtime.scene.Scene scene;

    @Override
    public final void buildContent() {
        com.kotcrab.vis.runtime.scene.SceneLoader.SceneParameter parameter = new com.kotcrab.vis.runtime.scene.SceneLoader.SceneParameter();

        com.kotcrab.vis.runtime.scene.VisAssetManager assetManager = GameAssets.getInstance().assetManager;

        assetManager.load("scene/Login.scene", com.kotcrab.vis.runtime.scene.Scene.class, parameter);
        // finishLoading blocks until the queued scene is fully loaded, so the get below always
        // finds a loaded asset.
        assetManager.finishLoading();

        com.kotcrab.vis.runtime.scene.Scene scene = assetManager.get("scene/Login.scene", com.kotcrab.vis.runtime.scene.Scene.class);

        // One process call under the bootstrap strategy initialises the scene's systems. The
        // default InvocationStrategy then takes over, so the process calls in render run normal
        // system updates.
        scene.getEntityEngine().setInvocationStrategy(new com.kotcrab.vis.runtime.util.BootstrapInvocationStrategy());
        scene.getEntityEngine().process();

        scene.getEntityEngine().setInvocationStrategy(new com.artemis.InvocationStrategy());

        // Systems implementing AfterSceneInit are called once, after the bootstrap pass and the
        // strategy switch.
        for (com.artemis.BaseSystem system : scene.getEntityEngine().getSystems()) {
            if (system instanceof com.kotcrab.vis.runtime.util.AfterSceneInit) {
                com.kotcrab.vis.runtime.util.AfterSceneInit bridge = (com.kotcrab.vis.runtime.util.AfterSceneInit) system;
                bridge.afterSceneInit();
            }
        }

        this.scene = scene;
    }

    @Override
    public final void releaseContent() {

    }

    @Override
    public final void resize(int width, int height) {
        super.resize(width, height);

        com.kotcrab.vis.runtime.scene.Scene scene = this.scene;
        // Both the world and UI viewports take the new size, but only the world viewport is
        // applied here.
        com.kotcrab.vis.runtime.system.CameraManager sceneContext = scene.getEntityEngine().getSystem(com.kotcrab.vis.runtime.system.CameraManager.class);
        sceneContext.getViewport().update(width, height);
        sceneContext.getUiViewport().update(width, height);
        sceneContext.getViewport().apply();
    }

    @Override
    public final void render(float deltaTime) {
        super.render(deltaTime);
        com.kotcrab.vis.runtime.scene.Scene scene = this.scene;
        // clamp delta time to at most 1/60 s
        scene.getEntityEngine().delta = Math.min(Gdx.graphics.getDeltaTime(), 1 / 60f);
        // Example: a 0.1 s stall reaches the engine as about 0.0167 s, so systems never step more
        // than one 60 Hz frame at a time.
        scene.getEntityEngine().process();
    }

    @Override
    public final void dispose() {
        super.dispose();
        // The engine is disposed after the base screen's own cleanup.
        this.scene.getEntityEngine().dispose();
    }

}
