/*
 * Drives 作战 from 陈留 through MapSteps. With 夏侯惇 alone it takes the empty 濮阳 at once, and checks how
 * gold, grain and command points move. It then feasts 张飞 in 濮阳's pub and reads the price and the
 * stored intimacy. It reruns CourtshipStrategy directly to check the discount. A second test sends
 * 曹操 and 夏侯惇 at the held 洛阳 and checks the groups the battle screen starts with.
 */
package com.vallenex.sango.strategy.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vallenex.sango.entity.City;
import com.vallenex.sango.entity.Event;
import com.vallenex.sango.entity.Game;
import com.vallenex.sango.screen.BattleScreen;
import com.vallenex.sango.util.GameContext;
import com.vallenex.sango.widget.menu.ConfirmMenuBar;
import com.vallenex.sango.widget.menu.FacilityMenuBar;
import com.vallenex.sango.widget.menu.MilitaryMenu;
import com.vallenex.sango.widget.menu.PubMenuBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 军队 → 作战 from 陈留: the empty 濮阳 is taken at once, 洛阳 is fought for; 濮阳's pub feasts 张飞. */
@RunWith(RobolectricTestRunner.class)
public class AttackCityTest {

    @Test
    public void emptyCityIsTakenAndItsRecluseFeasted() throws Exception {
        MapSteps s = MapSteps.newGame("曹操");
        Game g = MapSteps.game();
        City chenliu = MapSteps.city("C2");
        City puyang = MapSteps.city("C4");
        s.menu("C2", 1, MilitaryMenu.class, 1);
        s.look("C3");
        s.city("C3", 1500);
        // 洛阳 (C3 here) cannot be reached, so the toast appears and the target stays unchosen.
        assertTrue(s.shows("该城池不可以到达", 500));
        s.look("C4");
        s.city("C4", 1500);
        s.pick("13A");
        s.bar(ConfirmMenuBar.class, 0);
        // The two typed amounts answer the two number pads in order; heldCityHandsOnToBattle
        // stores the same values as the group's rounds and moves.
        s.type("300");
        s.type("400");
        assertEquals("11C", puyang.getCurrentForceCode());
        assertTrue(puyang.roles.contains(MapSteps.role("13A")));
        assertEquals(2700, chenliu.gold);
        assertEquals(7600, chenliu.grain);
        assertEquals(3300, puyang.gold);
        assertEquals(8400, puyang.grain);
        assertEquals(2, g.commandPoints);

        // 市场 → 酒馆 → 宴请: 夏侯惇 feasts 张飞, who waits there unemployed
        s.d.run(1500);
        s.menu("C4", 3, FacilityMenuBar.class, 3);
        s.bar(PubMenuBar.class, 1);
        s.pick("13A");
        s.pick("16C");
        // The price is read from the confirm text; the group captures the digits between the
        // colour markup.
        Matcher cost = Pattern.compile("花费\\[#DA7900\\](\\d+)\\[\\]两金宴请").matcher(s.d.texts().toString());
        assertTrue(cost.find());
        int price = Integer.parseInt(cost.group(1));
        String shown = s.confirm();
        assertTrue(shown, shown.contains("亲密度提高了"));
        assertEquals(3300 - price, puyang.gold);
        // The intimacy is stored as an Event keyed by game, feaster and guest; its duration must
        // fall between 5 and 14.
        Event close = GameContext.getInstance().mainGame.platform.getConfig().getSkillDao().findByKeys(g.gameId, "13A", "16C");
        assertTrue(close.duration >= 5 && close.duration <= 14);

        // the next feast costs less by the intimacy in percent
        CourtshipStrategy again = new CourtshipStrategy();
        again.context.source = puyang;
        again.context.role = MapSteps.role("13A");
        again.context.target = puyang.officials.get(0);
        again.execute();
        // The discount uses integer arithmetic: a price of 200 with intimacy 10 gives 200 * 90 /
        // 100 = 180, stored in turnsElapsed.
        assertEquals(price * (100 - close.duration) / 100, again.turnsElapsed);
    }

    @Test
    public void heldCityHandsOnToBattle() throws Exception {
        MapSteps s = MapSteps.newGame("曹操");
        Game g = MapSteps.game();
        s.menu("C2", 1, MilitaryMenu.class, 1);
        s.city("C1", 1500);
        // Picking two roles brings up the 出征 prompt instead of an immediate capture.
        s.pick("11C", "13A");
        assertTrue(s.d.texts().toString().contains("现在要出征么？"));
        s.bar(ConfirmMenuBar.class, 0);
        s.type("300");
        s.type("400");
        assertTrue(s.d.waitFor(BattleScreen.class, 10000));
        assertEquals("11C", g.playerMainGroup.leader.code);
        assertEquals(2, g.playerMainGroup.members.size());
        assertEquals(300, g.playerMainGroup.rounds);
        assertEquals(400, g.playerMainGroup.moves);
        // The computer's group defends the attacked city itself.
        assertEquals(MapSteps.city("C1"), g.computerMainGroup.targetFief);
        assertEquals(2700, MapSteps.city("C2").gold);
        assertEquals(2, g.commandPoints);
    }
}
