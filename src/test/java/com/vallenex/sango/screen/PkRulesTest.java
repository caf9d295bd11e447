package com.vallenex.sango.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vallenex.sango.entity.Role;
import com.vallenex.sango.entity.type.PKAttackType;
import com.vallenex.sango.host.HostDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PkRulesTest {
    @Test
    public void tieDownAlwaysHitsForAThirdAndAnEmptiedEnemyLosesTheDuel() throws Exception {
        HostDriver d = HostDriver.start();
        PkScreen p = TourTest.duel(d, "夏侯惇");
        while (!p.attackMenu.isVisible()) {
            d.run(100);
        }
        Role me = p.playerRole, foe = p.enemyRole;
        // (attack + 320 / (15 - damage / 10)) / 2 - defence - damage / 8, plus 0..10, at least 1
        int power = (me.getAttack() + 320 / (15 - me.damage / 10)) / 2 - foe.getDefense() - foe.damage / 8;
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
    }
}
