/*
 * Checks the PK damage rules in the tournament duel against 夏侯惇. The first part computes the
 * expected tie-down damage and checks the enemy's loss against it. It then empties the enemy and
 * checks that the duel ends and the round screen names the next opponent. Finally it pins 吕布 at 1
 * health each turn until his health runs out, and checks that the round screen opens exactly once.
 */
package com.vallenex.sango.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vallenex.sango.entity.Role;
import com.vallenex.sango.entity.type.PKAttackType;
import com.vallenex.sango.host.HostDriver;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PkRulesTest {
    @Test
    public void tieDownAlwaysHitsForAThirdAndAnEmptiedEnemyLosesTheDuel() throws Exception {
        HostDriver d = HostDriver.start();
        PkScreen p = TourTest.duel(d, "夏侯惇");
        // The formula is only applied once the attack menu shows, which means it is the player's
        // turn.
        while (!p.attackMenu.isVisible()) {
            d.run(100);
        }
        Role me = p.playerRole, foe = p.enemyRole;
        // (attack + 320 / (15 - damage / 10)) / 2 - defence - damage / 8, plus 0..10, at least 1
        int power = (me.getAttack() + 320 / (15 - me.damage / 10)) / 2 - foe.getDefense() - foe.damage / 8;
        // Starting from 100 makes the lost amount the hit itself.
        foe.setHealth(100);
        p.resolveAttack(me, foe, PKAttackType.TIE_DOWN);
        int lost = 100 - foe.health;
        assertTrue(lost >= Math.max(1, Math.max(1, power) / 3) && lost <= Math.max(1, Math.max(1, power + 10) / 3));
        // an emptied enemy dies and the round goes on without him
        foe.setHealth(5);
        p.resolveAttack(me, foe, PKAttackType.TIE_DOWN);
        assertEquals(0, foe.health);
        assertTrue(d.texts().contains("[#6ACEF2]典韦[][BLACK]体力已经耗尽！"));
        assertFalse(p.attackMenu.isVisible());
        assertTrue(d.waitFor(TourOneOnOneScreen.class, 15000));
        // the next opponent: the last living one stronger than 夏侯惇 (90)
        assertTrue(d.texts().contains("[STD]吕布") && !d.texts().contains("[STD]典韦"));
        // 吕布, low on 体, goes all in on his own turn until his 舍命一击 misses: its recoil ends the duel, once
        d.run(500);
        d.tap("对战");
        assertTrue(d.waitFor(PkScreen.class, 15000));
        p = (PkScreen) d.screen();
        // Each pass opens the DiplomacyBar, resets the player to 1000 and the enemy to 1, takes
        // choice 0, then waits until the player's turn comes back or the enemy's health reaches 0.
        while (p.enemyRole.health > 0) {
            TourTest.choose(d, p, "MenuBar", 3);
            p.playerRole.setHealth(1000);
            p.enemyRole.setHealth(1);
            TourTest.choose(d, p, "DiplomacyBar", 0);
            while (!p.attackMenu.isVisible() && p.enemyRole.health > 0) {
                d.run(100);
            }
        }
        assertTrue(d.texts().contains("[#6ACEF2]吕布[][BLACK]体力已经耗尽！"));
        // Collects the distinct round screens seen over 10 s; exactly one instance shows the
        // duel's end opened it only once.
        Set<Object> opened = new HashSet<>();
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; d.run(100)) {
            if (d.screen() instanceof TourOneOnOneScreen) {
                opened.add(d.screen());
            }
        }
        assertEquals(1, opened.size());
    }
}
