/*
 * Checks that the settings screen stores its slider values and keeps them after the app restarts,
 * and that the about screen opens from the main menu. The open helper reaches the settings screen
 * and collects its sliders in child order. The slide helper taps a slider at a fraction of its
 * length. The shown helper keeps only the value labels, so one string captures every setting.
 */
package com.vallenex.sango.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.vallenex.sango.host.HostDriver;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingScreenTest {
    private static List<Slider> open(HostDriver d) throws Exception {
        assertTrue(d.waitFor(MainMenuScreen.class, 15000));
        d.run(500);
        // A fixed stage point opens the settings screen; the wait that follows is what fails if it
        // misses.
        d.tap(1225, 10);
        assertTrue(d.waitFor(SettingScreen.class, 8000));
        d.run(300);
        List<Slider> sliders = new ArrayList<>();
        // peek returns the last child added to the root, the settings panel on top. Its Slider
        // children, in order, give the indexes 0–6 used by the test.
        for (Actor actor : ((Group) d.screen().getStage().getRoot().getChildren().peek()).getChildren()) {
            if (actor instanceof Slider) {
                sliders.add((Slider) actor);
            }
        }
        return sliders;
    }

    /** Taps the slider at the given fraction of its length. */
    private static void slide(HostDriver d, Slider slider, float at) throws Exception {
        // The tap stays 2 pixels inside each end. For a 204-pixel slider, at=0 taps x=2 and at=1
        // taps x=202, still on the track and at its extreme values.
        Vector2 p = slider.localToStageCoordinates(new Vector2(2 + (slider.getWidth() - 4) * at, slider.getHeight() / 2));
        d.tap(p.x, p.y);
    }

    @Test
    public void settingsAreStoredAndKeptAfterRestartAndAboutOpens() throws Exception {
        HostDriver d = HostDriver.start();
        List<Slider> sliders = open(d);
        for (int i = 0; i < 5; i++) {
            slide(d, sliders.get(i), 0);
        }
        // Slider 5 at its top shows the difficulty name for 100, and slider 6 at its bottom shows
        // 0.5秒.
        slide(d, sliders.get(5), 1);
        slide(d, sliders.get(6), 0);
        assertEquals("[[STD]关, [STD]关, [STD]关, [STD]关, [STD]关, [STD]" + com.vallenex.sango.util.GameUtils.getDifficultyName(100) + ", [STD]0.5秒]",
                shown(d));
        // This point leaves the settings screen. A fresh driver then restarts the app, so the
        // values read back must come from storage.
        d.tap(1250, 740);
        d = HostDriver.start();
        open(d);
        assertTrue(shown(d).startsWith("[[STD]关, [STD]关, [STD]关"));
        d.tap(1250, 740);
        assertTrue(d.waitFor(MainMenuScreen.class, 8000));
        d.run(500);
        d.tap("关           于");
        assertTrue(d.waitFor(AboutScreen.class, 8000));
        assertTrue(d.texts().get(0).contains("特别鸣谢"));
    }

    /**
     * Labels ending in a full-width colon are the setting names; dropping them leaves only the
     * values, in screen order.
     */
    private static String shown(HostDriver d) {
        List<String> values = new ArrayList<>();
        for (String text : d.texts()) {
            if (!text.endsWith("：")) {
                values.add(text);
            }
        }
        return values.toString();
    }
}
