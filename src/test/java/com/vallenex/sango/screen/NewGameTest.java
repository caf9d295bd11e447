/*
 * Starts two new games one after the other from the main menu and checks what GameContext holds
 * once the strategy map shows. The first run uses 原版设定 with 曹操, declines the tournament and goes
 * back to the menu; the second uses 黄巾起义 with 张角. assertLord compares the scenario id, the
 * player's force code, the start year, the king and the owned cities.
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
        // Scenario 1: force 11C, start year 189, only city C2.
        assertLord(1, "11C", 189, "[C2]");
        GameSteps.declineTournament(d);
        assertTrue(GameSteps.backToMenu(d));

        assertTrue(GameSteps.newGame(d, "黄 巾 起 义", "张角"));
        // The second game's values replace the first's: scenario 3, force 3F, year 184, cities C2
        // and C4.
        assertLord(3, "3F", 184, "[C2, C4]");
    }

    private static void assertLord(int scenario, String lord, int year, String cities) {
        Game game = GameContext.getInstance().game;
        assertEquals(scenario, GameContext.getInstance().scenarioId);
        assertEquals(lord, GameContext.getInstance().playerForceCode);
        assertEquals(year, game.startYear);
        assertEquals(lord, game.forceMap.get(lord).king.code);
        // Cities are compared as one string, so both their order and their count must match.
        assertEquals(cities, SaveLoadTest.codes(game.forceMap.get(lord).cities));
    }
}
