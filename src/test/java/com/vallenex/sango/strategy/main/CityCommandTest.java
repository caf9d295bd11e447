/*
 * Runs 曹操's city commands through MapSteps and checks the results on the game's state. The
 * information test also runs InformationCollectionStrategy without the UI, setting its context by
 * hand, to check what a general of low virtue and politics gains over twenty rolls. The tournament
 * and online tests check where the chosen officers and the target IMEI end up.
 */
package com.vallenex.sango.strategy.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vallenex.sango.entity.City;
import com.vallenex.sango.entity.Game;
import com.vallenex.sango.entity.Role;
import com.vallenex.sango.screen.OnlineRoleListScreen;
import com.vallenex.sango.screen.TourScreen;
import com.vallenex.sango.util.GameContext;
import com.vallenex.sango.widget.menu.ActivityMenuBar;
import com.vallenex.sango.widget.menu.ConfirmMenuBar;
import com.vallenex.sango.widget.menu.DevelopmentMenuBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 城池 → 情报, the new year's 比武大会 and 在线 → 列表 as 曹操 in 陈留. */
@RunWith(RobolectricTestRunner.class)
public class CityCommandTest {

    @Test
    public void informationGainsWhatTheHintSays() throws Exception {
        MapSteps s = MapSteps.newGame("曹操");
        City chenliu = MapSteps.city("C2");
        s.menu("C2", 0, DevelopmentMenuBar.class, 1);
        s.pick();
        // With no general picked, the list refuses and stays open, so 11C is picked next without
        // reopening the menu.
        assertTrue(s.shows("至少选择", 500));
        for (String who : new String[]{"11C", "13A"}) {
            int gold = chenliu.gold, grain = chenliu.grain, treasure = chenliu.treasure;
            if (!who.equals("11C")) {
                s.menu("C2", 0, DevelopmentMenuBar.class, 1);
            }
            s.pick(who);
            String shown = s.confirm();
            // The message gives the amount inside a colour tag, followed by its kind: gold, rice
            // or treasures.
            Matcher n = Pattern.compile("\\[#DA7900\\](\\d+)\\[\\](两金|米|件宝物)").matcher(shown);
            // When the message has no amount the gain is 0, and the message must then say that
            // nothing was found.
            int gain = n.find() ? Integer.parseInt(n.group(1)) : 0;
            assertTrue(shown, gain > 0 || shown.contains("并无值得一提之事"));
            // Only the resource the message names changes, by the amount shown; the other two must
            // stay as they were.
            assertEquals(gold + (gain > 0 && n.group(2).equals("两金") ? gain : 0), chenliu.gold);
            assertEquals(grain + (gain > 0 && n.group(2).equals("米") ? gain : 0), chenliu.grain);
            assertEquals(treasure + (gain > 0 && n.group(2).equals("件宝物") ? gain : 0), chenliu.treasure);
        }
        assertEquals(1, MapSteps.game().commandPoints);

        InformationCollectionStrategy none = new InformationCollectionStrategy();
        none.execute();
        // execute with no role in the context sets the error title instead of acting.
        assertEquals("你选择的武将数据有误，请重新选择！", none.title);

        // virtue and politics up to 40: 30..70 gold in two of eight rolls, else nothing
        Role poor = MapSteps.role("13A");
        poor.wise = 40;
        poor.virtue = 40;
        for (int i = 0; i < 20; i++) {
            InformationCollectionStrategy info = new InformationCollectionStrategy();
            info.context.role = poor;
            info.context.source = chenliu;
            info.execute();
            // Gold is read between execute and canExecute, and the assert expects the whole gain
            // to arrive in canExecute, with repeats holding the amount.
            int gold = chenliu.gold;
            info.canExecute();
            assertTrue(info.hint, info.finished ? info.repeats >= 30 && info.repeats <= 70 && chenliu.gold == gold + info.repeats
                    : chenliu.gold == gold && info.hint.contains("并无"));
        }
    }

    @Test
    public void tournamentTakesTheChosenOfficers() throws Exception {
        MapSteps s = MapSteps.start("曹操");
        assertTrue(s.shows("比武大会，你是否参加？", 8000));
        s.d.tap("确    定");
        s.d.run(1500);
        s.pick();
        assertTrue(s.shows("至少选择", 500));
        s.pick("11C", "13A");
        assertTrue(s.d.texts().toString().contains("确认让这些武将参加比武大会么？"));
        s.bar(ConfirmMenuBar.class, 0, 300);
        assertTrue(s.d.waitFor(TourScreen.class, 10000));
        Game g = MapSteps.game();
        List<Role> mine = g.roleMapByName.get("11C");
        assertEquals(2, mine.size());
        // roleMapByName holds the entrants by force code: both of 曹操's chosen officers, and an
        // entry for 8A as well.
        assertTrue(mine.contains(MapSteps.role("13A")) && mine.contains(MapSteps.role("11C")));
        assertTrue(g.roleMapByName.containsKey("8A"));
        assertEquals(3, g.commandPoints);
    }

    @Test
    public void onlineListOpensThePlayersOwnEntry() throws Exception {
        MapSteps s = MapSteps.newGame("曹操");
        s.menu("C2", 6, ActivityMenuBar.class, 2);
        // The re-entry prompt only comes when an entry is already set, so it is confirmed only if
        // it shows within 2 s.
        if (s.shows("需要重新设置参赛武将么", 2000)) {
            s.d.tap("确    定");
            s.d.run(1500);
        }
        s.pick("11C");
        assertTrue(s.d.waitFor(OnlineRoleListScreen.class, 10000));
        // The online list opens on the player's own entry, so targetImei must equal this device's
        // IMEI.
        assertEquals(GameContext.getInstance().mainGame.platform.getImei(), GameContext.getInstance().targetImei);
        assertTrue(s.shows("[BLACK]设置", 3000));
    }
}
