/*
 * Takes each attack and diplomacy choice in a tournament duel against 夏侯惇 and checks the messages
 * each one produces. The turn helper resets both healths to 100 before a choice, then gathers
 * every text shown until the player's turn returns, so one choice never ends the duel early.
 * Persuasion is refused with a toast and leaves the bar open. Running away ends the duel and
 * returns to the round screen.
 */
package com.vallenex.sango.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vallenex.sango.host.HostDriver;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PkScreenTest {
    /** Takes the n-th choice of the bar on the player's turn; returns every text shown until the next one. */
    private static String turn(HostDriver d, PkScreen p, String bar, int n) throws Exception {
        // Resetting both healths to 100 keeps either side from dying while the test goes through
        // the choices.
        p.playerRole.setHealth(100);
        p.enemyRole.setHealth(100);
        TourTest.choose(d, p, bar, n);
        Set<String> seen = new HashSet<>();
        long end = System.currentTimeMillis() + 30000;
        // Stops when the screen changes, when the attack menu comes back, or after 30 s.
        while (d.screen() == p && !p.attackMenu.isVisible() && System.currentTimeMillis() < end) {
            seen.addAll(d.texts());
            d.run(50);
        }
        return seen.toString();
    }

    @Test
    public void eachChoiceIsTakenAndPersuasionIsRefusedInTheTournament() throws Exception {
        HostDriver d = HostDriver.start();
        PkScreen p = TourTest.duel(d, "夏侯惇");
        assertTrue(turn(d, p, "MenuBar", 0).contains("夏侯惇[][BLACK]之[RED]牵制[]攻击！"));
        String shown = turn(d, p, "MenuBar", 1);
        // A normal attack may hit or miss, so either message passes.
        assertTrue(shown.contains("之[RED]普通[]攻击！") && (shown.contains("典韦[][BLACK]受到") || shown.contains("夏侯惇[][BLACK]的攻击没有命中")));
        assertTrue(turn(d, p, "MenuBar", 2).contains("夏侯惇[][BLACK]之[RED]舍命一击[]攻击！"));
        // MenuBar choice 3 opens the DiplomacyBar, where choice 1 is the refused persuasion.
        TourTest.choose(d, p, "MenuBar", 3);
        TourTest.choose(d, p, "DiplomacyBar", 1);
        assertEquals("比武大会中不可以使用说服！", ShadowToast.getTextOfLatestToast());
        assertTrue(GameSteps.find(d.screen().getStage().getRoot(), "DiplomacyBar") != null);
        // Choice 2 closes the bar and brings the attack menu back.
        TourTest.choose(d, p, "DiplomacyBar", 2);
        assertTrue(p.attackMenu.isVisible());
        TourTest.choose(d, p, "MenuBar", 3);
        // intimidating hands the turn to the enemy (a third of the time at once, with a one-blow)
        assertTrue(turn(d, p, "DiplomacyBar", 0).contains("[#6ACEF2]典韦[][BLACK]之[RED]"));
        // running away: the chase costs 0..15 and the duel ends, back to the round
        turn(d, p, "MenuBar", 5);
        assertTrue(d.waitFor(TourOneOnOneScreen.class, 15000));
        // The turn started from 100 health and the chase costs at most 15, so at least 85 remains.
        assertTrue(p.playerRole.health >= 85);
    }
}
