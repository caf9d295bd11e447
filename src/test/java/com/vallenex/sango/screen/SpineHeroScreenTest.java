/*
 * Switches straight to the Spine hero screen, then drives frames for six seconds. It records each
 * change of the animation on track 0. The test expects the run animation followed by the three
 * attacks in order, and the skeleton to end further right than it started.
 */
package com.vallenex.sango.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vallenex.sango.asset.ScreenSwitcher;
import com.vallenex.sango.entity.type.ScreenEnum;
import com.vallenex.sango.host.HostDriver;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpineHeroScreenTest {
    @Test
    public void heroRunsThenPlaysTheThreeAttacksAndMovesRight() throws Exception {
        HostDriver d = HostDriver.start();
        assertTrue(d.waitFor(MainMenuScreen.class, 20000));
        // nothing in the game opens NEW_PK_SCREEN: switched to as ScreenEnum offers it
        ScreenSwitcher.switchScreen(ScreenEnum.NEW_PK_SCREEN);
        assertTrue(d.waitFor(SpineHeroScreen.class, 8000));
        SpineHeroScreen s = (SpineHeroScreen) d.screen();
        float x = s.skeleton.getX();
        List<String> played = new ArrayList<>();
        // Wall-clock sampling: each loop renders one frame and sleeps 10 ms, so the sequence has
        // time to reach the last attack.
        long end = System.currentTimeMillis() + 6000;
        while (System.currentTimeMillis() < end) {
            d.frame();
            String name = s.animationState.getCurrent(0).getAnimation().getName();
            // A name is only appended when it differs from the last one, so the many frames of one
            // animation collapse into a single entry.
            if (played.isEmpty() || !played.get(played.size() - 1).equals(name)) {
                played.add(name);
            }
            Thread.sleep(10);
        }
        assertEquals("[paobu, gongji_1, gongji_2, gongji_3]", played.toString());
        // The x read before any frame is the baseline; the run must have moved the skeleton right.
        assertTrue(s.skeleton.getX() > x);
    }
}
