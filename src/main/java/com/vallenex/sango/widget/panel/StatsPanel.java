/*
 * Small 90 by 200 group whose table setStats rebuilds into two-column rows of labels and numbers;
 * cells are left-aligned by default unless a cell sets right alignment.
 */
package com.vallenex.sango.widget.panel;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

public final class StatsPanel extends Group {

    private Table table;

    public StatsPanel(Skin skin) {
        setSize(90, 200);

        table = new Table(skin);
        table.setFillParent(true);
        table.setTransform(false);
        table.defaults().align(Align.left);

        addActor(table);
    }

    /** Negative gold or food values leave their rows out. */
    public final void setStats(int leftForce, int leftMorale, int leftGold, int leftFood) {
        // Clearing first makes each call replace the previous rows rather than append to them.
        // Example: setStats(5, 3, -1, 20) gives 5 with its label, a label with 3, no gold rows,
        // then the leftFood label across both columns and 20 below it.
        table.clear();
        table.add("[WHITE]" + leftForce);
        table.add("[WHITE]日").align(Align.right);
        table.row();
        table.add("[WHITE]机");
        table.add("[WHITE]" + leftMorale).align(Align.right);

        if (leftGold >= 0) {
            table.row();
            table.add("[WHITE]金").colspan(2);
            table.row();
            table.add("[WHITE]" + leftGold).align(Align.right);
        }

        if (leftFood >= 0) {
            table.row();
            table.add("[WHITE]粮").colspan(2);
            table.row();
            table.add("[WHITE]" + leftFood).align(Align.right);
        }
    }
}
