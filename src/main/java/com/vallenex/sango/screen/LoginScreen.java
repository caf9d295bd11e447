package com.vallenex.sango.screen;

import com.badlogic.gdx.Gdx;
import com.vallenex.sango.asset.GameAssets;
import com.vallenex.sango.base.screen.BaseScreen;

public final class LoginScreen extends BaseScreen {

    private com.kotcrab.vis.runtime.scene.b_2 scene;

    @Override
    public final void buildContent() {
        com.kotcrab.vis.runtime.scene.c.a_2 parameter = new com.kotcrab.vis.runtime.scene.c.a_2();

        com.kotcrab.vis.runtime.scene.e assetManager = GameAssets.getInstance().assetManager;

        assetManager.load("scene/Login.scene", com.kotcrab.vis.runtime.scene.b_2.class, parameter);
        assetManager.finishLoading();

        com.kotcrab.vis.runtime.scene.b_2 scene = assetManager.get("scene/Login.scene", com.kotcrab.vis.runtime.scene.b_2.class);

        scene.b.a(new com.kotcrab.vis.runtime.util.b_2());
        scene.b.b();

        scene.b.a(new com.artemis.y());

        for (com.artemis.g system : scene.b.d) {
            if (system instanceof com.kotcrab.vis.runtime.util.a_2) {
                com.kotcrab.vis.runtime.util.a_2 bridge = (com.kotcrab.vis.runtime.util.a_2) system;
                bridge.g();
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

        com.kotcrab.vis.runtime.scene.b_2 scene = this.scene;
        com.kotcrab.vis.runtime.e.a_2 sceneContext = scene.a;
        sceneContext.d.update(width, height);
        sceneContext.e.update(width, height);
        sceneContext.d.apply();
    }

    @Override
    public final void render(float deltaTime) {
        super.render(deltaTime);
        com.kotcrab.vis.runtime.scene.b_2 scene = this.scene;
        // clamp delta time to at most 1/60 s
        scene.b.h = Math.min(Gdx.graphics.getDeltaTime(), 1 / 60f);
        scene.b.b();
    }

    @Override
    public final void dispose() {
        super.dispose();
        this.scene.dispose();
    }

}
