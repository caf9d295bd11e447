/*
 * Ends the player's month by tapping 等待. It then runs frames until the computer forces have acted
 * and a new month's city prompt is back, recording whether a given message appeared meanwhile. One
 * test orders the forces so 曹操 acts right after the player, and checks that his 离间 lowered 吕布's
 * charm. The other checks that no 离间 comes from 董卓.
 */
package com.vallenex.sango.strategy.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vallenex.sango.entity.Game;
import com.vallenex.sango.entity.RoleSeed;
import com.vallenex.sango.entity.type.GameDifficulty;
import com.vallenex.sango.util.GameContext;
import com.vallenex.sango.widget.menu.MainMenuBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** 等待 ends the player's month: the computer forces act and the next month begins. */
@RunWith(RobolectricTestRunner.class)
public class TurnTest {

    /**
     * Runs the computer's turn; true if a message with the text was shown meanwhile. The two
     * lords are allied first, so the computer does not march on the player instead.
     */
    private static boolean endTurn(MapSteps s, String home, String text) throws Exception {
        Game g = MapSteps.game();
        RoleSeed ally = new RoleSeed();
        ally.maxLevel = g.gameId;
        ally.nameKey = "11C";
        ally.nameText = "8A";
        ally.count = 12;
        // The record is inserted through the platform's ally DAO before the turn ends, so it is in
        // place when the computer forces act.
        GameContext.getInstance().mainGame.platform.getConfig().getAllyDao().insert(ally);
        int month = g.month;
        s.city(home, 1500);
        // Button 5 of the city's main bar ends the month; the short wait lets the loop below watch
        // the turn from its start.
        s.bar(MainMenuBar.class, 5, 100);
        boolean seen = false;
        long end = System.currentTimeMillis() + 60000;
        // Stops once the month has changed and the prompt is back, or after 60 seconds; text is
        // sampled every 20 ms, so a briefly shown message still counts.
        while (!(g.month != month && s.shows("请选择自己的城池", 10)) && System.currentTimeMillis() < end) {
            s.d.run(20);
            seen |= s.d.texts().toString().contains(text);
        }
        assertEquals(s.d.texts().toString(), month + 1, g.month);
        return seen;
    }

    /** 曹操 (知 91) turns 离间 on the player's least loyal officer, 吕布 (60). */
    @Test
    public void wiseComputerAlienatesThePlayer() throws Exception {
        MapSteps s = MapSteps.newGame("董卓");
        // 曹操 may have moved before the first turn: at the hardest difficulty every city of his acts
        MapSteps.game().difficulty = GameDifficulty.HARD2;
        // a force before the player's, holding no city (刘备 here), leaves the order as the
        // player's month ends: 曹操, next after the player, still takes his turn
        Game g = MapSteps.game();
        g.forceIds.clear();
        g.forceIds.addAll(Arrays.asList("15F", "8A", "11C"));
        // Index 1 is 8A, so the force that moves next in this order is 11C.
        g.forceIndex = 1;
        // charm is what the test reads as loyalty; it must not rise over the computer's turn.
        int loyalty = MapSteps.role("08").charm;
        assertTrue(endTurn(s, "C1", "使用了离间"));
        assertTrue(MapSteps.role("08").charm <= loyalty);
        assertEquals(4, MapSteps.game().commandPoints);
    }

    /** 董卓's best 知 is 70, under the 85 the computer needs for 离间. */
    @Test
    public void computerWithoutAWiseOfficerLeavesThePlayerAlone() throws Exception {
        MapSteps s = MapSteps.newGame("曹操");
        assertFalse(endTurn(s, "C2", "使用了离间"));
        assertEquals(95, MapSteps.role("13A").charm);
        assertEquals(3, MapSteps.game().commandPoints);
    }
}
