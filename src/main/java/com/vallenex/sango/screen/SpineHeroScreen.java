/*
 * Plays a Spine hero skeleton loaded from an internal atlas and JSON file. Track 0 starts a
 * looping animation and queues three non-looping ones after it. Each frame the animation is
 * advanced and applied, and the skeleton is drawn with its own SpriteBatch through the shared
 * camera while it moves one unit to the right. buildContent and releaseContent do nothing, so the
 * constructor does all the loading.
 */
package com.vallenex.sango.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.vallenex.sango.base.screen.BaseScreen;

public final class SpineHeroScreen extends BaseScreen {
    Skeleton skeleton;
    AnimationState animationState;
    TextureAtlas atlas;
    SpriteBatch batch = new SpriteBatch();
    SkeletonRenderer renderer;

    public SpineHeroScreen() {
        this.renderer = new SkeletonRenderer();
        // The renderer blends as for premultiplied-alpha textures, so this setting has to match
        // how the atlas images were packed.
        this.renderer.setPremultipliedAlpha(true);
        this.atlas = new TextureAtlas(Gdx.files.internal("spine/hero/skeleton.atlas"));
        SkeletonJson skeletonLoader = new SkeletonJson(this.atlas);
        skeletonLoader.setScale(1.0F);
        SkeletonData skeletonData = skeletonLoader.readSkeletonData(Gdx.files.internal("spine/hero/skeleton.json"));
        this.skeleton = new Skeleton(skeletonData);
        this.skeleton.setPosition(250.0F, 20.0F);
        AnimationStateData animationStateData = new AnimationStateData(skeletonData);
        this.animationState = new AnimationState(animationStateData);
        this.animationState.setAnimation(0, "paobu", true);
        this.animationState.addAnimation(0, "gongji_1", false, 0);
        this.animationState.addAnimation(0, "gongji_2", false, 0);
        this.animationState.addAnimation(0, "gongji_3", false, 0);
    }


    @Override
    public final void buildContent() {

    }

    @Override
    public final void releaseContent() {

    }

    /**
     * Steps the animation, lets the base screen render, applies the pose and computes world
     * transforms, then moves the skeleton right by one unit. That is about 60 units per second at
     * 60 fps. Each move shows up in the next frame's transforms.
     */
    @Override
    public final void render(float delta) {
        this.animationState.update(Gdx.graphics.getDeltaTime());
        super.render(delta);
        this.animationState.apply(this.skeleton);
        this.skeleton.updateWorldTransform();
        this.skeleton.setPosition(this.skeleton.getX() + 1, this.skeleton.getY());
        camera.update();
        // Uses the shared camera's combined matrix, so the skeleton is drawn in world coordinates
        // and moves with the view.
        this.batch.getProjectionMatrix().set(camera.combined);
        this.batch.begin();
        this.renderer.draw(this.batch, this.skeleton);
        this.batch.end();
    }
}
