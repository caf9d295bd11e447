/*
 * Runs the city command strategies directly on hand-built City and Role objects, with no screen.
 * Each strategy is used in two steps: execute rolls its numbers into fields such as turnsElapsed
 * (the cost) and repeats (the amount), and canExecute then applies them to context.source and sets
 * finished and hint. run fills the context, sets the CONFIRM phase and performs both steps, so
 * each test compares the city before and after.
 */
package com.vallenex.sango.strategy.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vallenex.sango.base.strategy.BaseStrategy;
import com.vallenex.sango.entity.City;
import com.vallenex.sango.entity.Role;
import com.vallenex.sango.entity.type.StrategyPhase;

import org.junit.Test;

/** The rules the city commands compute, on plain cities and generals. */
public class CityStrategyRulesTest {

    /**
     * Fixed defaults (loyalty 50, population 10000, farming 100, security 50) that the assertions
     * below count from.
     */
    private static City city(int gold, int grain, int treasure) {
        City city = new City();
        city.gold = gold;
        city.grain = grain;
        city.treasure = treasure;
        city.loyalty = 50;
        city.population = 10000;
        city.farming = 100;
        city.security = 50;
        return city;
    }

    /**
     * The politics value goes to both basePolitics and wise; the tests pass roleType 1 for a lord
     * and 0 for an official.
     */
    private static Role role(String code, int roleType, int politics) {
        Role role = new Role();
        role.code = code;
        role.roleType = roleType;
        role.basePolitics = politics;
        role.wise = politics;
        role.virtue = 80;
        role.health = 100;
        role.maxHealth = 100;
        role.charm = 50;
        return role;
    }

    private static <T extends BaseStrategy> T run(T strategy, City city, Role role) {
        strategy.context.source = city;
        strategy.context.role = role;
        strategy.phase = StrategyPhase.CONFIRM;
        strategy.execute();
        strategy.canExecute();
        return strategy;
    }

    @Test
    public void developmentSpendsUpToTheLastGoldAndRefusesLess() {
        Role official = role("A", 0, 90);
        CityDevelopStrategy develop = new CityDevelopStrategy();
        develop.context.role = official;
        // execute needs only the role: it rolls the cost and the amount before any city is set.
        develop.execute();
        int cost = develop.turnsElapsed;
        assertTrue(cost >= 18 && cost <= 26);
        // 90 politics: 90 * cost / 100, times 1.0..1.7, halved, in hundreds
        assertTrue(develop.repeats >= 800 && develop.repeats <= 1900 && develop.repeats % 100 == 0);
        // A city holding exactly the cost succeeds and ends at 0 gold, so the condition is gold >=
        // cost.
        City exact = city(cost, 0, 0);
        develop.context.source = exact;
        develop.canExecute();
        assertEquals(0, exact.gold);
        assertEquals(10000 + develop.repeats, exact.population);
        assertEquals(51, exact.loyalty);
        // The same rolled values are applied to a second city with one gold too few; it is refused
        // and its gold is left untouched.
        City poor = city(cost - 1, 0, 0);
        develop.context.source = poor;
        develop.canExecute();
        assertFalse(develop.finished);
        assertEquals("城内金不足！", develop.hint);
        assertEquals(cost - 1, poor.gold);
    }

    @Test
    public void farmingGivesASecondLoyaltyPointAboveThirtyOne() {
        City city = city(1000, 0, 0);
        LandImprovementStrategy land = run(new LandImprovementStrategy(), city, role("A", 0, 100));
        assertEquals(100 + land.repeats, city.farming);
        assertEquals(1000 - land.turnsElapsed, city.gold);
        // A gain above 31 adds a second loyalty point: repeats 40 gives 52, repeats 20 gives 51.
        assertEquals(land.repeats > 31 ? 52 : 51, city.loyalty);
    }

    @Test
    public void disasterPreventionNeedsMoreGoldThanItCostsAndStopsAt99() {
        DisasterPreventionStrategy prevention = new DisasterPreventionStrategy();
        prevention.context.role = role("A", 0, 100);
        prevention.execute();
        // Unlike development, gold equal to the cost is refused here.
        City exact = city(prevention.turnsElapsed, 0, 0);
        prevention.context.source = exact;
        prevention.canExecute();
        assertFalse(prevention.finished);
        City rich = city(1000, 0, 0);
        // Security 98 plus any gain is capped at 99.
        rich.security = 98;
        prevention.context.source = rich;
        prevention.canExecute();
        assertEquals(99, rich.security);
    }

    @Test
    public void medicalHealsThirtyFiveToFortyFiveUpToTheMaximum() {
        Role hurt = role("A", 0, 50);
        hurt.health = 80;
        // Healing at 80 of 100 is cut to the 20 missing points, and repeats reports that amount.
        assertEquals(20, run(new MedicalStrategy(), null, hurt).repeats);
        assertEquals(100, hurt.health);
        // From 10 the full 35..45 applies, so health ends between 45 and 55.
        hurt.health = 10;
        run(new MedicalStrategy(), null, hurt);
        assertTrue(hurt.health >= 45 && hurt.health <= 55);
    }

    @Test
    public void transportSkipsWhatTheSourceCannotCover() {
        City from = city(100, 10, 5), to = city(0, 0, 0);
        TransportStrategy transport = new TransportStrategy();
        transport.context.destination = to;
        // turn, strength and morale are the gold, grain and treasure to send: 60 gold is covered
        // by the 100 held, the 20 grain asked exceeds the 10 held and is skipped, and 5 treasure
        // is exactly what is held, so it goes.
        transport.context.turn = 60;
        transport.context.strength = 20;
        transport.context.morale = 5;
        run(transport, from, null);
        assertEquals(40, from.gold);
        assertEquals(60, to.gold);
        assertEquals(10, from.grain);
        assertEquals(0, to.grain);
        assertEquals(5, to.treasure);
    }

    @Test
    public void riceCostsItsPriceAndGoldStopsAtZero() {
        City city = city(500, 0, 0);
        city.spy = 0;
        GrainTradeStrategy buy = new GrainTradeStrategy();
        // repeats 1 buys and repeats 2 sells; strength is the rice to buy.
        buy.repeats = 1;
        buy.context.strength = 300;
        run(buy, city, null);
        // no price yet: 50 rice per 100 gold, 600 gold asked, 500 paid, all the rice delivered
        assertEquals(50, city.spy);
        assertEquals(0, city.gold);
        assertEquals(300, city.grain);
        city.forge = 50;
        GrainTradeStrategy sell = new GrainTradeStrategy();
        sell.repeats = 2;
        sell.context.turn = 100;
        run(sell, city, null);
        assertEquals(100, city.grain);
        assertEquals(100, city.gold);
        // the computer's purchase follows the same price
        BuyRiceStrategy computer = new BuyRiceStrategy();
        // 100 rice at 50 per 100 gold asks 200 gold with only 100 held: gold stops at 0 and all
        // 100 rice still arrive.
        computer.context.strength = 100;
        run(computer, city, null);
        assertEquals(0, city.gold);
        assertEquals(200, city.grain);
    }

    @Test
    public void treasureIsOnlySoldAtAHundredGoldEach() {
        City city = city(0, 0, 3);
        SellTreasureStrategy buy = new SellTreasureStrategy();
        buy.repeats = 1;
        // repeats 1 is a purchase, which treasure trade refuses outright, leaving treasure at 3.
        buy.context.morale = 2;
        run(buy, city, null);
        assertEquals("宝物交易失败！宝物只能卖出！", buy.hint);
        assertEquals(3, city.treasure);
        SellTreasureStrategy sell = new SellTreasureStrategy();
        sell.repeats = 2;
        // Asking for 5 with only 3 held sells all 3, for 300 gold at 100 each.
        sell.context.morale = 5;
        run(sell, city, null);
        assertEquals(0, city.treasure);
        assertEquals(300, city.gold);
    }

    @Test
    public void reliefIsRefusedWholeWhenGrainIsShort() {
        City city = city(1000, 10, 0);
        city.roles.add(role("K", 1, 50));
        PopulaceReliefStrategy relief = new PopulaceReliefStrategy();
        // turn is the gold and strength the rice: asking 20 rice with 10 held refuses the whole
        // relief, and no gold is spent either.
        relief.context.turn = 500;
        relief.context.strength = 20;
        run(relief, city, null);
        assertEquals("太丢脸了,城内米不足!", relief.hint);
        assertEquals(1000, city.gold);
        // Only strength changes, and canExecute applies the values already rolled, so 500 gold and
        // all 10 rice are now given.
        relief.context.strength = 10;
        relief.canExecute();
        assertEquals(500, city.gold);
        assertEquals(0, city.grain);
        // (500 + 10) * 80 / 2000 = 20, then 1.0..1.6 times
        assertTrue(city.loyalty >= 70 && city.loyalty <= 82);
    }

    @Test
    public void theLordIsNeitherRewardedNorMadeGovernorOfHisCity() {
        City city = city(1000, 0, 5);
        Role lord = role("K", 1, 50), official = role("A", 0, 50);
        RewardLoyaltyStrategy reward = new RewardLoyaltyStrategy();
        reward.context.source = city;
        reward.context.role = lord;
        reward.context.turn = 200;
        // canExecute is called without execute; the lord's reward is refused before any gold is
        // spent.
        reward.canExecute();
        assertEquals("自己赏赐自己？你太有才了。", reward.hint);
        assertEquals(1000, city.gold);
        city.roles.add(lord);
        city.roles.add(official);
        // With the lord in the city the appointment is refused and the lord stays the main role;
        // once he is removed the official becomes governor, and the city takes his code as
        // prefectureName.
        AppointGovernorStrategy refused = run(new AppointGovernorStrategy(), city, official);
        assertFalse(refused.finished);
        assertEquals(lord, city.selectMainRole());
        city.roles.remove(lord);
        run(new AppointGovernorStrategy(), city, official);
        assertEquals("A", city.prefectureName);
    }
}
