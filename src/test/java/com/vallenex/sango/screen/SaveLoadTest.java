/*
 * Saves a new game to slot 1 from the city menu, returns to the main menu and loads it again. The
 * test first sets the month to a value that differs from the start. It then checks that the slot
 * label, the restored date, the player's force, the scenario and that force's cities all match
 * what was saved. An empty slot is probed on the way, and it must leave the menu where it is.
 */
package com.vallenex.sango.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vallenex.sango.entity.City;
import com.vallenex.sango.entity.Game;
import com.vallenex.sango.host.HostDriver;
import com.vallenex.sango.util.GameContext;
import com.vallenex.sango.widget.menu.SaveSlotPanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SaveLoadTest {
    @Test
    public void savedSlotRestoresDateForceAndCities() throws Exception {
        HostDriver d = HostDriver.start();
        assertTrue(d.waitFor(MainMenuScreen.class, 20000));
        assertTrue(GameSteps.newGame(d, "群 雄 割 据", "刘备"));
        GameSteps.declineTournament(d);
        // Month 5 is set by hand, so seeing it in the slot label and after loading proves the
        // saved month came back, not the scenario's start month.
        GameContext.getInstance().game.month = 5;
        // the lord's city, then 城镇 in the gate bar, then 存档 in the city bar, then slot 1
        d.tap("濮阳");
        d.run(1500);
        GameSteps.tapButton(d, "MainMenuBar", 0);
        // Index 5 of DevelopmentMenuBar is the 存档 button; both indexes follow the child order of
        // those bars.
        GameSteps.tapButton(d, "DevelopmentMenuBar", 5);
        // Only slot 1 is written, which is why slot 4 below still reads as empty.
        GameSteps.tapActor(d, ((SaveSlotPanel) GameSteps.find(d.screen().getStage().getRoot(), "SaveSlotPanel")).slotButton1);
        d.run(2000);
        assertEquals("存档成功！", ShadowToast.getTextOfLatestToast());

        assertTrue(GameSteps.backToMenu(d));
        d.tap("单 人 游 戏");
        d.run(1500);
        d.tap("存           档");
        d.run(1500);
        d.tap("本 机 存 档");
        d.run(1500);
        // The slot label carries colour markup around the year and month, so the whole markup
        // string is matched.
        assertTrue(d.texts().toString().contains("存档1:[#DA7900]189[]年[#DA7900]5[]月,[#6ACEF2]刘备"));
        // an empty slot is refused with a toast and the menu stays
        d.tap("空");
        d.run(1500);
        assertEquals("存档4为空！", ShadowToast.getTextOfLatestToast());
        assertTrue(d.screen() instanceof MainMenuScreen);

        d.tap("存档1");
        assertTrue(d.waitFor(MainGameScreen.class, 30000));
        assertTrue(GameSteps.waitText(d, "请选择城池", 30000));
        Game game = GameContext.getInstance().game;
        assertEquals(189, game.startYear);
        assertEquals(5, game.month);
        // 15F is the force tapped as 刘备 in the 群雄割据 scenario, scenario id 2.
        assertEquals("15F", GameContext.getInstance().playerForceCode);
        assertEquals(2, GameContext.getInstance().scenarioId);
        // After loading, that force owns only C4, the city saved from.
        assertEquals("[C4]", codes(game.forceMap.get("15F").cities));
    }

    /**
     * Collects the city codes and sorts them, so the comparison does not depend on list order; an
     * empty list gives "[]".
     */
    static String codes(List<City> cities) {
        List<String> codes = new ArrayList<>();
        for (City city : cities) {
            codes.add(city.code);
        }
        Collections.sort(codes);
        return codes.toString();
    }
}
