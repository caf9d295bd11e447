/*
 * Runs player actions on the battle map before 洛阳, built by WarSteps.battle. One test moves a
 * card, triggers the unreachable-tile and non-adjacent-attack toasts, then attacks to open the war
 * screen. The other ends a turn on day 30 with 曹操 on the main tile. That must win the battle, take
 * the city and cost it 2% farming.
 */
package com.vallenex.sango.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.vallenex.sango.asset.GameSettings;
import com.vallenex.sango.entity.City;
import com.vallenex.sango.entity.Game;
import com.vallenex.sango.host.HostDriver;
import com.vallenex.sango.util.GameContext;
import com.vallenex.sango.widget.panel.RoleCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The troop battle at 洛阳: what the player does on the battle map. */
@RunWith(RobolectricTestRunner.class)
public class WarBattleTest {

    @Test
    public void opensMovesAndAttacks() throws Exception {
        // true loads the army with grain, so the battle does not end on food.
        HostDriver d = WarSteps.battle(true);
        BattleScreen b = (BattleScreen) d.screen();
        for (String code : new String[]{"11C", "13A", "8A", "08"}) {
            assertNotNull(code, WarSteps.card(b, code));
        }
        // 曹操 from (1,1): five plain steps of 4 spend the day's 20
        WarSteps.tapTile(d, 1, 1);
        WarSteps.tapTile(d, 4, 3);
        d.run(1000);
        RoleCard cao = WarSteps.card(b, "11C");
        assertEquals(4, cao.role.extraA);
        assertEquals(3, cao.role.extraB);
        assertEquals(0, cao.role.baseBravery);
        // (1,2) holds 夏侯惇, and (12,9) lies beyond his move.
        WarSteps.tapTile(d, 1, 2);
        WarSteps.tapTile(d, 12, 9);
        assertEquals("该位置不可到达！", ShadowToast.getTextOfLatestToast());
        d.tap("攻击");
        d.run(500);
        // (16,6) is not next to (1,2), so the attack is refused.
        WarSteps.tapTile(d, 16, 6);
        assertEquals("只能攻击相邻的敌军！", ShadowToast.getTextOfLatestToast());
        // Putting 13A at (15,5) makes (15,6), one row below, an adjacent target.
        WarSteps.place(b, "13A", 15, 5);
        WarSteps.tapTile(d, 15, 5);
        d.tap("攻击");
        d.run(500);
        WarSteps.tapTile(d, 15, 6);
        assertTrue(d.waitFor(WarScreen.class, 20000));
        // Once the war screen takes over, playerKing is the attacking general rather than the
        // lord.
        assertEquals("夏侯惇", GameContext.getInstance().game.playerKing.getFullName());
    }

    @Test
    public void aMonthOnTheMainTileWinsAndCostsTheCity() throws Exception {
        HostDriver d = WarSteps.battle(true);
        BattleScreen b = (BattleScreen) d.screen();
        // Every other card is moved away from 曹操, who waits on (16,6).
        WarSteps.place(b, "8A", 0, 11);
        WarSteps.place(b, "08", 1, 9);
        WarSteps.place(b, "13A", 19, 0);
        WarSteps.place(b, "11C", 16, 6);
        Game game = GameContext.getInstance().game;
        // Day 30 makes the next end of turn end the month.
        game.day = 30;
        City luoyang = WarSteps.city("C1");
        int farming = luoyang.farming;
        // from day 20 a city not the player's loses 2%: not spared by the setting that keeps the
        // first two years free of losses, nor by the emperor's king (刘备 has the emperor here)
        GameSettings.getInstance().general = false;
        game.emperorCity = "15F";
        // a refused attack leaves the day to end
        WarSteps.tapTile(d, 16, 6);
        d.tap("攻击");
        d.run(500);
        WarSteps.tapTile(d, 1, 9);
        assertEquals("只能攻击相邻的敌军！", ShadowToast.getTextOfLatestToast());
        d.tap("结束回合");
        assertTrue(d.waitFor(MainGameScreen.class, 30000));
        assertTrue(ShadowToast.showedToast("战争持续了一个月，曹操方获胜了！"));
        assertEquals("11C", luoyang.getCurrentForceCode());
        // The cast truncates; for example farming 1234 becomes (int) 1209.32 = 1209.
        assertEquals((int) (farming * 0.98f), luoyang.farming);
    }
}
