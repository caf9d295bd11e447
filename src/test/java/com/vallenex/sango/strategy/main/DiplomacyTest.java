/*
 * Drives the diplomacy strategies through the map UI as 曹操 and asserts on dialog text, command
 * points, city stock, loyalty and the alliance records. Each test starts a fresh game through
 * MapSteps, opens entry 2 of C2's development bar, then picks a diplomacy panel entry: 0 alliance,
 * 1 espionage, 2 defection, 3 scout. Where an outcome is random, the strategy is also built
 * directly with a hand-filled context so each branch runs. Nothing is shared between tests beyond
 * the GameContext singleton.
 */
package com.vallenex.sango.strategy.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.vallenex.sango.dao.AllyDao;
import com.vallenex.sango.entity.City;
import com.vallenex.sango.entity.Game;
import com.vallenex.sango.entity.Role;
import com.vallenex.sango.entity.RoleSeed;
import com.vallenex.sango.entity.type.StrategyPhase;
import com.vallenex.sango.util.GameContext;
import com.vallenex.sango.widget.AllianceListSprite;
import com.vallenex.sango.widget.ForceRow;
import com.vallenex.sango.widget.menu.ConfirmMenuBar;
import com.vallenex.sango.widget.menu.DevelopmentMenuBar;
import com.vallenex.sango.widget.menu.DiplomacyMenuPanel;
import com.vallenex.sango.widget.menu.SaveSlotPanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 城池 → 策略: 离间, 策反, 侦察 and 同盟 as 曹操 (陈留) against 董卓 (洛阳). */
@RunWith(RobolectricTestRunner.class)
public class DiplomacyTest {

    /**
     * Returns the first role in the city whose roleType isn't 1, or null if there is none;
     * roleType 1 is what a governor gets once he heads his own force, so this skips the lord.
     */
    private static Role officer(City city) {
        for (Role r : city.roles) {
            if (r.roleType != 1) {
                return r;
            }
        }
        return null;
    }

    @Test
    public void espionageLowersLoyaltyOnlyWhenItWorks() throws Exception {
        MapSteps s = MapSteps.newGame("曹操");
        Game g = MapSteps.game();
        City luoyang = MapSteps.city("C1");
        Role target = officer(luoyang);
        int loyalty = target.charm;
        s.menu("C2", 0, DevelopmentMenuBar.class, 2);
        s.bar(DiplomacyMenuPanel.class, 1);
        s.city("C1", 1500);
        // Confirming with nothing picked must only raise the "至少选择" hint and not run the strategy.
        s.pick();
        assertTrue(s.shows("至少选择", 500));
        s.pick(target.code);
        s.pick("11C");
        String shown = s.confirm();
        // Every attempt costs one command point whether it works or not, so one try leaves 2 here
        // and two tries leave 1 in the alliance test.
        assertEquals(2, g.commandPoints);
        if (shown.contains("妙哉")) {
            // politics 91 / 20 plus 0..3
            assertTrue(target.charm <= loyalty - 4 && target.charm >= loyalty - 7);
        } else {
            assertTrue(shown, shown.contains("惭愧"));
            assertEquals(loyalty, target.charm);
        }

        // the rate: (virtue + politics) * (98 - loyalty) / 100 in percent
        Role caocao = MapSteps.role("11C");
        // With wise and virtue both 100 and charm 10, the rate is (100 + 100) * (98 - 10) / 100 =
        // 176 percent, so success is certain.
        caocao.wise = 100;
        caocao.virtue = 100;
        target.setCharm(10);
        EspionageStrategy sure = espionage(luoyang, caocao, target);
        assertTrue(sure.finished);
        // execute only records the outcome in finished, and canExecute applies it. With wise 100
        // the drop is 100 / 20 = 5 plus 0..3, so charm 10 ends between 2 and 5.
        sure.canExecute();
        assertTrue(target.charm >= 2 && target.charm <= 5);
        // With this birthplace id set on the target, the attempt that was certain above now fails.
        target.setBirthplaceId(" 11C ");
        assertFalse(espionage(luoyang, caocao, target).finished);
        Role king = g.forceMap.get("8A").king;
        // Against the lord of force 8A the attempt fails. After canExecute his charm is -1.
        EspionageStrategy onKing = espionage(luoyang, caocao, king);
        assertFalse(onKing.finished);
        onKing.canExecute();
        assertEquals(-1, king.charm);
    }

    /**
     * Builds an espionage strategy outside the UI, fills destination, acting role and target, and
     * runs execute so the caller can read finished and then call canExecute.
     */
    private static EspionageStrategy espionage(City city, Role role, Role target) {
        EspionageStrategy e = new EspionageStrategy();
        e.context.destination = city;
        e.context.role = role;
        e.context.target = target;
        e.execute();
        return e;
    }

    @Test
    public void defectionFailsUnlessTheGovernorHatesHisLord() throws Exception {
        MapSteps s = MapSteps.newGame("曹操");
        Game g = MapSteps.game();
        s.menu("C2", 0, DevelopmentMenuBar.class, 2);
        s.bar(DiplomacyMenuPanel.class, 2);
        s.city("C1", 1500);
        s.pick("13A");
        String shown = s.confirm();
        assertTrue(shown, shown.contains("惭愧！策略未能成功！"));
        // After the failed attempt, 洛阳 still belongs to force 8A.
        assertEquals("8A", MapSteps.city("C1").getCurrentForceCode());
        assertEquals(2, g.commandPoints);

        // a governor who is not the lord: no hatred gives rate 0; a success makes his city a new force
        City city = null;
        // The loop never breaks, so the last matching city wins. If no city matches, city stays
        // null and the next line throws.
        for (City c : g.forceMap.get("8A").cities) {
            if (c.selectMainRole() != null && c.getMainRole().roleType != 1) {
                city = c;
            }
        }
        Role governor = city.getMainRole();
        DefectionStrategy d = new DefectionStrategy();
        d.context.role = MapSteps.role("11C");
        d.context.source = MapSteps.city("C2");
        d.context.destination = city;
        d.execute();
        assertFalse(d.finished);
        // The rate is 0, so success is forced by hand before canExecute applies it.
        d.finished = true;
        d.canExecute();
        assertTrue(d.hint.contains("已举城造反了"));
        // On success the city takes the governor's code as its force code, and that code joins the
        // game's force ids.
        assertEquals(governor.code, city.getCurrentForceCode());
        assertEquals(1, governor.roleType);
        assertEquals(-1, governor.charm);
        assertTrue(g.forceIds.contains(governor.code));
    }

    @Test
    public void scoutShowsEnemyCitiesUntilDone() throws Exception {
        MapSteps s = MapSteps.newGame("曹操");
        s.menu("C2", 0, DevelopmentMenuBar.class, 2);
        s.bar(DiplomacyMenuPanel.class, 3);
        s.pick("11C");
        // Picking the officer first asks for confirmation. ConfirmMenuBar entry 0 accepts and
        // entry 1 declines.
        assertTrue(s.d.texts().toString().contains("确认要使用侦察么？"));
        s.bar(ConfirmMenuBar.class, 0);
        assertTrue(s.shows("请选择敌方城池", 500));
        City luoyang = MapSteps.city("C1");
        s.city("C1", 1500);
        s.pick(luoyang.roles.get(0).code);
        String shown = s.d.texts().toString();
        // The details text must carry the city's name and its current gold.
        assertTrue(shown, shown.contains("还需要侦察其他城池么？") && shown.contains("[STD]洛阳")
                && shown.contains("[STD]" + luoyang.gold));
        s.bar(ConfirmMenuBar.class, 0);
        assertTrue(s.shows("请选择敌方城池", 500));
        s.city("C1", 1500);
        s.pick(luoyang.roles.get(luoyang.roles.size() - 1).code);
        s.bar(ConfirmMenuBar.class, 1);
        // Declining ends scouting and returns to the city menu prompt.
        assertTrue(s.shows("往何处去", 1000));

        // after the details the same three phases are queued again
        ScoutStrategy scout = new ScoutStrategy();
        // Starting at the details phase runs the step after the UI without going through it.
        scout.phase = StrategyPhase.CITY_DETAILS_ENEMY;
        scout.execute();
        assertEquals(StrategyPhase.CITY_SELECTION_ENEMY, scout.phases.first());
        assertEquals(9, scout.phases.size);
    }

    @Test
    public void allianceWithTributeThenBrokenByTheLord() throws Exception {
        MapSteps s = MapSteps.newGame("曹操");
        Game g = MapSteps.game();
        AllyDao allies = GameContext.getInstance().mainGame.platform.getConfig().getAllyDao();
        City chenliu = MapSteps.city("C2");
        s.menu("C2", 0, DevelopmentMenuBar.class, 2);
        s.bar(DiplomacyMenuPanel.class, 0);
        s.bar(AllianceListSprite.class, 0);
        assertTrue(s.shows("请选择势力！", 500));
        // The first force row is 董卓's, as the next prompt confirms.
        s.tap(MapSteps.all(s.d.screen().getStage().getRoot(), ForceRow.class).get(0), 500);
        assertTrue(s.shows("要和[#6ACEF2]董卓[]结盟么？", 500));
        s.bar(AllianceListSprite.class, 0);
        s.pick("11C");
        // The three typed amounts are the tribute offered: gold, grain and treasure.
        s.type("500");
        s.type("800");
        s.type("5");
        String shown = s.confirm();
        boolean allied = shown.contains("可喜可贺!已经与董卓结盟！");
        assertTrue(shown, allied || shown.contains("惭愧"));
        // The tribute is taken only on success: 3000 - 500 = 2500 gold, 8000 - 800 = 7200 grain
        // and 100 - 5 = 95 treasure. A refusal leaves all three unchanged.
        assertEquals(allied ? 2500 : 3000, chenliu.gold);
        assertEquals(allied ? 7200 : 8000, chenliu.grain);
        assertEquals(allied ? 95 : 100, chenliu.treasure);
        assertEquals(allied, allies.findAllies(g.gameId, "11C").contains("8A"));
        // The alliance record is stored as a RoleSeed: maxLevel holds the game id, nameKey our
        // force, nameText the ally and count the months left.
        RoleSeed ally = new RoleSeed();
        ally.maxLevel = g.gameId;
        ally.nameKey = "11C";
        ally.nameText = "8A";
        ally.count = 12;
        // After a refusal the record is inserted by hand, so both branches go on with an alliance
        // to break.
        if (!allied) {
            allies.insert(ally);
        }

        s.menu("C2", 0, DevelopmentMenuBar.class, 2);
        s.bar(DiplomacyMenuPanel.class, 0);
        // With an alliance in place, the panel shows the months left instead of the force prompt.
        assertTrue(s.shows("已同盟，还剩12个月。", 500));
        s.tap(MapSteps.all(s.d.screen().getStage().getRoot(), ForceRow.class).get(0), 500);
        s.bar(AllianceListSprite.class, 0);
        s.pick("11C");
        shown = s.confirm();
        assertTrue(shown, shown.contains("盟约成功解除了！"));
        assertFalse(allies.findAllies(g.gameId, "11C").contains("8A"));
        assertEquals(1, g.commandPoints);

        // an officer of little wit and great virtue angers 董卓, who keeps him as this game's captive
        allies.insert(ally);
        // saved to slot 1 first: the officers then carry the slot's id, the game keeps its own
        s.menu("C2", 0, DevelopmentMenuBar.class, 5);
        s.tap(((SaveSlotPanel) MapSteps.all(s.d.screen().getStage().getRoot(), SaveSlotPanel.class).get(0)).slotButton1, 2000);
        Role xiahou = MapSteps.role("13A");
        xiahou.wise = 1;
        xiahou.virtue = 10000;
        s.menu("C2", 0, DevelopmentMenuBar.class, 2);
        s.bar(DiplomacyMenuPanel.class, 0);
        s.tap(MapSteps.all(s.d.screen().getStage().getRoot(), ForceRow.class).get(0), 500);
        s.bar(AllianceListSprite.class, 0);
        s.pick("13A");
        shown = s.confirm();
        assertTrue(shown, shown.contains("被扣留了！"));
        // The captive is looked up by the game's own id and the officer's troops value.
        assertNotNull(GameContext.getInstance().mainGame.platform.getConfig().getCaptiveDao().findByRole(g.gameId, xiahou.troops));
    }
}
