/*
 * A bar drawn as an optional filled rectangle under a black outline, both sized to the bar;
 * progress narrows only the fill.
 */
package com.vallenex.sango.base.widget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.vallenex.sango.base.shape.RangeShape;

public class BorderedBar extends Group {
    private RangeShape fill;
    private RangeShape border;

    public BorderedBar(float width, float height, Color fillColor) {
        setSize(width, height);
        if (fillColor != null) {
            fill = new RangeShape(width, height, ShapeRenderer.ShapeType.Filled, fillColor);
            addActor(fill);
        }
        border = new RangeShape(width, height, ShapeRenderer.ShapeType.Line, Color.BLACK);
        addActor(border);
    }

    /**
     * The percentage is a fraction of the full width: 0.5 on a bar 200 wide gives a fill 100 wide.
     */
    public final void setProgress(float percentage) {
        fill.setWidth(getWidth() * percentage);
    }

    public final void setFillColor(Color color) {
        fill.color = color;
    }

    /**
     * Updates both shapes, skipping the fill when none was made; dispose follows the same pattern.
     */
    public final void refresh() {
        if (fill != null) fill.update();
        border.update();
    }

    public final void dispose() {
        if (fill != null) fill.dispose();
        border.dispose();
    }
}
