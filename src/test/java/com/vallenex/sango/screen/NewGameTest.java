/*
 * Starts new games through the menus and checks what the chosen scenario and lord leave in
 * GameContext: the scenario id, the player's force, the start year, the lord as king and the
 * force's city codes. The second test checks that a random lord is paid for once, even when the
 * start button is pressed twice.
 */
package com.vallenex.sango.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vallenex.sango.entity.Game;
import com.vallenex.sango.host.HostDriver;
import com.vallenex.sango.util.GameContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewGameTest {
    @Test
    public void chosenScenarioAndLordReachTheStrategyMap() throws Exception {
        HostDriver d = HostDriver.start();
        assertTrue(d.waitFor(MainMenuScreen.class, 20000));
        assertTrue(d.texts().toString().contains("单 人 游 戏"));

        assertTrue(GameSteps.newGame(d, "原 版 设 定", "曹操"));
        // Cities are compared as the string SaveLoadTest.codes builds; here 曹操's force holds only
        // C2.
        assertLord(1, "11C", 189, "[C2]");
        // Declining the tournament and going back to the menu lets the second game start in the
        // same host.
        GameSteps.declineTournament(d);
        assertTrue(GameSteps.backToMenu(d));

        assertTrue(GameSteps.newGame(d, "黄 巾 起 义", "张角"));
        assertLord(3, "3F", 184, "[C2, C4]");
    }

    @Test
    public void randomLordIsPaidOnceThoughStartIsPressedTwice() throws Exception {
        HostDriver d = CustomGeneralTest.start(100, 0);
        d.tap("单 人 游 戏");
        d.run(1500);
        d.tap("剧           本");
        d.run(1500);
        d.tap("原 版 设 定");
        assertTrue(d.waitFor(ChooseRoleScreen.class, 20000));
        d.run(1000);
        d.tap("随机");
        assertTrue(GameSteps.waitText(d, "你现在有[#DA7900]100[]个三国币", 5000));
        d.run(1000);
        d.tap("开");
        // the loading dialog is gone again before the switch, two seconds on
        d.run(1000);
        // The second press comes while the first start is still under way.
        d.tap("开");
        assertTrue(d.waitFor(MainGameScreen.class, 30000));
        // From 100 points, a single charge leaves 50; a second charge would leave 0.
        assertEquals(50, CustomGeneralTest.player.points);
    }

    private static void assertLord(int scenario, String lord, int year, String cities) {
        Game game = GameContext.getInstance().game;
        assertEquals(scenario, GameContext.getInstance().scenarioId);
        assertEquals(lord, GameContext.getInstance().playerForceCode);
        assertEquals(year, game.startYear);
        assertEquals(lord, game.forceMap.get(lord).king.code);
        assertEquals(cities, SaveLoadTest.codes(game.forceMap.get(lord).cities));
    }
}
