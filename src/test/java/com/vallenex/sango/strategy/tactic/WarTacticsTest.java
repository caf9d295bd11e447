/*
 * Casts every tactic of the skill panel in turn. For each row of CASTS the units are placed, the
 * event that opens the tactic is posted for 曹操, and the target is tapped. Each cast must raise no
 * refusal toast, must return the battle to PLAYER_MOVE, and must spend bravery unless the tactic
 * has no name. 乱水 is then refused off the river, and FireTactic's success rate and range are
 * checked directly.
 */
package com.vallenex.sango.strategy.tactic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vallenex.sango.entity.Role;
import com.vallenex.sango.host.HostDriver;
import com.vallenex.sango.screen.BattleScreen;
import com.vallenex.sango.screen.WarSteps;
import com.vallenex.sango.util.GameContext;
import com.vallenex.sango.widget.panel.RoleCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Every tactic of the skill panel cast by 曹操 on the 洛阳 battle map, each where its terrain or
 * condition allows it; one refused. Battle map tiles: forest x5-7 y7-9, river x10, hill x13-14
 * y1-3, city x15-17 y5-7 (main 16,6), plain elsewhere.
 */
@RunWith(RobolectricTestRunner.class)
public class WarTacticsTest {
    // event, 曹操 x,y, target (吕布 08 or 董卓 8A) x,y, second enemy x,y (-1: stays on the main tile)
    private static final int[][] CASTS = {
            {134, 8, 8, 8, 9, 8, -1, 0}, {135, 4, 8, 8, 6, 8, -1, 0}, {136, 4, 8, 8, 6, 8, -1, 0},
            {137, 4, 8, 8, 6, 8, -1, 0}, {138, 8, 8, 8, 10, 8, -1, 0}, {139, 4, 8, 8, 6, 8, 6, 9},
            {140, 12, 6, 8, 15, 6, -1, 0}, {141, 12, 6, 8, 15, 6, -1, 0}, {142, 13, 2, 8, 14, 2, -1, 0},
            {143, 12, 6, 0x8A, 16, 6, -1, 0}, {144, 8, 8, 8, 10, 8, 10, 9}, {145, 6, 8, 8, 8, 8, -1, 0},
            {146, 8, 8, 8, 10, 8, -1, 0}, {147, 15, 5, 8, 15, 6, -1, 0}, {148, 8, 8, 8, 9, 8, -1, 0},
            {149, 8, 8, 8, 9, 8, -1, 0}};

    @Test
    public void eachTacticOnItsTerrain() throws Exception {
        HostDriver d = WarSteps.battle(true);
        BattleScreen b = (BattleScreen) d.screen();
        for (int[] c : CASTS) {
            // The target column holds 8 for 吕布 and 0x8A for 董卓; row {139, 4, 8, 8, 6, 8, 6, 9}
            // puts 曹操 at (4, 8), 吕布 at (6, 8) and 董卓 at (6, 9).
            String target = c[3] == 0x8A ? "8A" : "08";
            // Both enemies are put back on and beside the main tile every round, so no row
            // inherits a position from the one before.
            place(b, "8A", 16, 6);
            place(b, "08", 15, 6);
            RoleCard cao = place(b, "11C", c[1], c[2]);
            RoleCard t = place(b, target, c[4], c[5]);
            if (c[6] >= 0) {
                place(b, target.equals("08") ? "8A" : "08", c[6], c[7]);
            }
            // Bravery is reset to 20 each round, so the cost of a cast shows as a drop below 20.
            cao.role.baseBravery = 20;
            GameContext.getInstance().mainGame.postActorEvent(c[0], cao);
            d.run(300);
            // Read before the tap: this is the tactic the event opened, and its name decides the
            // check below.
            TacticBase tactic = b.currentStrategy;
            tap(d, t);
            d.run(1500);
            assertFalse("tactic " + c[0], String.valueOf(ShadowToast.getTextOfLatestToast()).contains("无法使用"));
            assertEquals(BattleScreen.Status.PLAYER_MOVE, b.status);
            assertTrue("tactic " + c[0], cao.role.baseBravery < 20 || tactic.getName() == null);
        }
        // 乱水 needs a river: refused on the plain
        RoleCard cao = place(b, "11C", 8, 8);
        cao.role.baseBravery = 20;
        GameContext.getInstance().mainGame.postActorEvent(138, cao);
        d.run(300);
        tap(d, place(b, "08", 9, 8));
        assertEquals("此地形无法使用乱水之计！", ShadowToast.getTextOfLatestToast());
        assertEquals(20, cao.role.baseBravery);

        // the success rule: wisdom lead + 5 per tile nearer than 3 + 2 per 142-level bucket lead + 20
        FireTactic fire = new FireTactic(b);
        fire.setAttacker(cao);
        fire.setTarget(place(b, "08", 9, 8));
        Role a = cao.role;
        Role r = fire.target.role;
        // For this placement, 曹操 at (8, 8) and 吕布 at (9, 8) are 1 tile apart, 2 nearer than 3,
        // which adds 5 * 2 = 10. A wisdom lead of 15 adds 15, and each 142-level bucket of lead
        // adds 2, up to 7 buckets. The sum is capped at 95.
        int rate = Math.max(0, a.getWiseTotal() - r.getWiseTotal()) + 10
                + 2 * Math.min(7, Math.max(0, a.getLevel() / 142 - r.getLevel() / 142)) + 20;
        assertEquals(Math.min(95, rate), fire.calcSuccessRate());
        fire.setTarget(place(b, "08", 16, 8));
        // At (16, 8) the target is 8 tiles away, so the rate is 0, yet the tactic stays available;
        // the far corner (3, 1) is available too, while (10, 8) on the river is not.
        assertEquals(0, fire.calcSuccessRate());
        assertTrue(fire.isAvailable());
        fire.setTarget(place(b, "08", 3, 1));
        assertTrue(fire.isAvailable());
        fire.setTarget(place(b, "08", 10, 8));
        assertFalse(fire.isAvailable());
    }

    private static RoleCard place(BattleScreen b, String code, int x, int y) {
        return WarSteps.place(b, code, x, y);
    }

    private static void tap(HostDriver d, RoleCard card) throws InterruptedException {
        // Taps 32 pixels along each axis from the card's position, which is inside the card.
        d.tap(card.getX() + 32, card.getY() + 32);
        d.run(300);
    }
}
