/*
 * Draws straight segments in stage coordinates, joining each start point to the end point of the
 * same index. The lists are stored by reference, so changes the caller makes to them show up on
 * the next frame. Drawing pauses the stage's sprite batch and uses this actor's own ShapeRenderer
 * with the batch's projection and transform.
 */
package com.vallenex.sango.base.actor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.List;

/**
 * Draws one line from each start point to the end point of the same index, in stage coordinates.
 */
public final class LineActor extends Actor {
    public ShapeRenderer resource;
    private List<Vector2> starts;
    private List<Vector2> ends;
    private Color lineColor;

    public LineActor(List<Vector2> starts, List<Vector2> ends, Color color) {
        this.starts = starts;
        this.ends = ends;
        this.lineColor = color;
        this.resource = new ShapeRenderer();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (resource == null) {
            return;
        }
        // The batch must be ended before the shape renderer begins and started again afterwards,
        // because the next actor expects it open.
        batch.end();
        resource.setProjectionMatrix(batch.getProjectionMatrix());
        resource.setTransformMatrix(batch.getTransformMatrix());
        resource.begin(ShapeRenderer.ShapeType.Line);
        resource.setColor(lineColor);
        // Points beyond the length of the shorter list are ignored.
        for (int i = 0; i < starts.size() && i < ends.size(); i++) {
            resource.line(starts.get(i), ends.get(i));
        }
        resource.end();
        batch.begin();
    }
}
