/*
 * Exercises 曹操's city commands by driving the game as a player would. start opens a new game,
 * waits for the first turn and taps the city; go then taps a sequence of steps, each either a
 * button found by its picture or a visible text. After each command the test reads the City and
 * Role objects from the Game in GameContext and checks the gold, grain, people, loyalty, roles and
 * command points that changed. Steps wait by polling the host in small time slices, so a slow
 * animation delays a step rather than failing it. start sets d and game, and every helper uses
 * them.
 */
package com.vallenex.sango.strategy.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.vallenex.sango.asset.GameAssets;
import com.vallenex.sango.base.actor.TextureActor;
import com.vallenex.sango.entity.City;
import com.vallenex.sango.entity.Game;
import com.vallenex.sango.entity.Role;
import com.vallenex.sango.host.HostDriver;
import com.vallenex.sango.screen.MainGameScreen;
import com.vallenex.sango.screen.MainMenuScreen;
import com.vallenex.sango.util.GameContext;
import com.vallenex.sango.util.GameUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The city commands through the running game: a new game as 曹操, his city tapped, then the menu
 * buttons (found by their picture) and the lists, keypad and confirm bars, as a player would.
 */
@RunWith(RobolectricTestRunner.class)
public class CityAdministrationTest {
    private HostDriver d;
    private Game game;

    @Test
    public void developmentMenuRaisesIndustryFarmingAndSecurity() throws Exception {
        City c = start("原 版", "陈留");
        int gold = c.gold, commerce = c.commerce, farming = c.farming, security = c.security;
        // no general chosen: the list asks for one
        go("@city", "@development", "@farm", "@confirm");
        assertTrue(shown("至少选择"));
        go("夏侯", "@confirm", "@confirm");
        go("@city", "@development", "@industry", "夏侯", "@confirm", "@confirm");
        go("@city", "@development", "@market", "曹操", "@confirm", "@confirm");
        assertTrue(c.commerce > commerce && c.farming > farming && c.security > security);
        // The gold spent on the three commands must lie between 10 + 14 + 13 = 37 and 26 + 26 + 19
        // = 71.
        assertTrue(gold - c.gold >= 10 + 14 + 13 && gold - c.gold <= 26 + 26 + 19);
        // After the three orders no command points are left.
        assertEquals(0, game.commandPoints);
    }

    @Test
    public void armyMenuDevelopsAndDraughtsSoldiers() throws Exception {
        City c = start("原 版", "陈留");
        int population = c.population, reserve = c.reserveSoldiers;
        go("@army", "@nominate", "夏侯", "@confirm", "@confirm");
        // The command must raise the population by at least 100 and spend gold from the city.
        assertTrue(c.population >= population + 100 && c.gold < 3000);
        int gold = c.gold, loyalty = c.loyalty;
        population = c.population;
        // 1000 soldiers: 200 gold, 1000 people and 10 loyalty; the soldiers wait in reserve
        go("@army", "@investigate", "夏侯", "@confirm", "@confirm", "[BLACK]1", "[BLACK]0", "@confirm", "@confirm");
        assertEquals(gold - 200, c.gold);
        assertEquals(population - 1000, c.population);
        assertEquals(loyalty - 10, c.loyalty);
        assertEquals(reserve + 1000, c.reserveSoldiers);
    }

    @Test
    public void recruitHealAppointAndExpel() throws Exception {
        City c = start("原 版", "陈留");
        Role caoRen = find(c.officials, "曹仁");
        go("@army", "@draught", "夏侯", "@confirm", "曹仁", "@confirm", "@confirm");
        assertTrue(c.roles.contains(caoRen));
        assertEquals(2990, c.gold);
        go("@market", "@hospital", "曹仁", "@confirm", "@confirm");
        // Healing takes 曹仁 from 40 to somewhere between 75 and 85.
        assertTrue(caoRen.health >= 40 + 35 && caoRen.health <= 40 + 45);
        // the lord's city takes no governor, and the refusal costs no order
        go("@market", "@weapon", "曹仁", "@confirm", "@confirm");
        assertTrue(shown("君主所在城池无法任命太守"));
        // After the refusal, 曹操 is still the city's main role.
        assertEquals("曹操", c.selectMainRole().getFullName());
        // another free general may have come to the city before the first turn
        Role huangfu = find(c.officials, "皇甫嵩");
        int officials = c.officials.size();
        // With 夏侯 as the actor, 皇甫嵩 is expelled; he leaves both the officials and the roles, so
        // there is one official fewer.
        go("@city", "@precaution", "夏侯", "@confirm", "皇甫", "@confirm", "@confirm");
        assertEquals(officials - 1, c.officials.size());
        assertTrue(!c.officials.contains(huangfu) && !c.roles.contains(huangfu));
        assertEquals(0, game.commandPoints);
    }

    @Test
    public void prisonReleasesAndBeheads() throws Exception {
        City c = start("原 版", "陈留");
        Role xiahou = find(c.roles, "夏侯惇");
        // one of the three captives may have fled before the first turn
        Role first = c.generals.get(0), second = c.generals.get(1);
        go("@army", "@captive", "@release", "夏侯", "@confirm", first.getFullName(), "@confirm", "@confirm");
        assertTrue(c.officials.contains(first) && !c.generals.contains(first));
        assertEquals(71, xiahou.virtue);
        go("@army", "@captive", "@kill", "夏侯", "@confirm", second.getFullName(), "@confirm", "@confirm");
        // A beheaded captive stays in c.captives but leaves c.generals.
        assertTrue(c.captives.contains(second) && !c.generals.contains(second));
        assertEquals(70, xiahou.virtue);
    }

    @Test
    public void storehouseRewardsAndRelieves() throws Exception {
        City c = start("原 版", "陈留");
        Role xiahou = find(c.roles, "夏侯惇");
        int charm = xiahou.charm, loyalty = c.loyalty;
        // Keys 2,0,0 and then 1 award 200 gold and one treasure, leaving 2800 gold and 99
        // treasure.
        go("@storage", "@award", "@general", "夏侯", "@confirm", "@confirm", "[BLACK]2", "[BLACK]0", "[BLACK]0", "@confirm",
                "[BLACK]1", "@confirm");
        assertEquals(2800, c.gold);
        assertEquals(99, c.treasure);
        assertTrue(xiahou.charm > charm);
        // The public award pays 100 gold and 100 grain, leaving 2700 gold and 7900 grain, and
        // raises loyalty.
        go("@storage", "@award", "@public", "曹操", "@confirm", "@confirm", "[BLACK]1", "[BLACK]0", "[BLACK]0", "@confirm",
                "[BLACK]1", "[BLACK]0", "[BLACK]0", "@confirm");
        assertEquals(2700, c.gold);
        assertEquals(7900, c.grain);
        assertTrue(c.loyalty > loyalty);
        // the lord rewards no one: no gold or treasure is spent
        go("@storage", "@award", "@general", "曹操", "@confirm", "@confirm", "[BLACK]1", "@confirm", "@confirm");
        assertTrue(shown("自己赏赐自己"));
        assertEquals(2700, c.gold);
    }

    @Test
    public void marketTradesGrainAndTreasure() throws Exception {
        City c = start("原 版", "陈留");
        // 10 rice per 100 gold here
        go("@market", "@business", "@food", "@buy", "夏侯", "@confirm", "@confirm", "[BLACK]1", "[BLACK]0", "[BLACK]0", "@confirm");
        assertEquals(2000, c.gold);
        assertEquals(8100, c.grain);
        // Selling with key 5 takes 50 grain and gives 5 gold.
        go("@market", "@business", "@food", "@sell", "夏侯", "@confirm", "@confirm", "[BLACK]5", "@confirm");
        assertEquals(2005, c.gold);
        assertEquals(8050, c.grain);
        // Selling 5 treasures gives 500 gold, 100 for each.
        go("@market", "@business", "@treasure", "@sell", "夏侯", "@confirm", "@confirm", "[BLACK]5", "@confirm");
        assertEquals(2505, c.gold);
        assertEquals(95, c.treasure);
    }

    @Test
    public void pubEquipsAndRecruits() throws Exception {
        City c = start("原 版", "陈留");
        Role xiahou = find(c.roles, "夏侯惇");
        // Buying 木剑 makes W0 his primary equipment and leaves 2900 gold.
        go("@market", "@pub", "@kickoff", "夏侯", "@confirm", "木剑", "@confirm", "@confirm");
        assertEquals("W0", xiahou.primaryEquipId);
        assertEquals(2900, c.gold);
        // 青龙偃月刀 costs 3100: too little gold, nothing is bought
        go("@market", "@pub", "@kickoff", "夏侯", "@confirm", "青龙", "@confirm", "@confirm");
        assertTrue(shown("城内金不足"));
        assertEquals("W0", xiahou.primaryEquipId);
        assertEquals(2900, c.gold);
        // 洛阳 belongs to force 8A, so it is looked up among that force's cities.
        City luoyang = find(game.forceMap.get("8A").cities, "洛阳");
        // the computer's first turn may have moved 吕布 out of 洛阳
        Role lvBu = MapSteps.role("08");
        // Moving 吕布 back into 洛阳 lets the drink step pick him there.
        GameUtils.moveRoleToCity(lvBu, luoyang);
        go("@market", "@pub", "@drink", "[WHITE]洛阳", "吕布", "@confirm", "夏侯", "@confirm", "@confirm");
        // Either outcome is accepted, but 吕布 must end up in exactly one of the two cities.
        assertTrue(luoyang.roles.contains(lvBu) != c.roles.contains(lvBu));
        assertEquals(0, game.commandPoints);
    }

    @Test
    public void moveGeneralAndTransportBetweenCities() throws Exception {
        City xuchang = start("群 雄", "许昌");
        City chenliu = find(game.forceMap.get("11C").cities, "陈留");
        Role dianWei = find(xuchang.roles, "典韦");
        go("@city", "@move", "典韦", "@confirm");
        // The view is centred between the two cities so that the 陈留 text can be tapped.
        view(xuchang, chenliu);
        go("[WHITE]陈留", "@confirm");
        assertTrue(chenliu.roles.contains(dianWei));
        go("@storage", "@transport", "曹操", "@confirm", "@confirm");
        view(xuchang, chenliu);
        // The keys enter 500 gold, 1000 grain and 1 treasure, each closed by a confirm.
        go("[WHITE]陈留", "[BLACK]5", "[BLACK]0", "[BLACK]0",
                "@confirm", "[BLACK]1", "[BLACK]0", "[BLACK]0", "[BLACK]0", "@confirm", "[BLACK]1", "@confirm");
        assertEquals(2500, xuchang.gold);
        assertEquals(3500, chenliu.gold);
        assertEquals(9000, chenliu.grain);
        assertEquals(101, chenliu.treasure);
    }

    /** A new game of the scenario as 曹操, waiting for his first turn, then his city tapped. */
    private City start(String scenario, String city) throws Exception {
        d = HostDriver.start();
        d.print = false;
        assertTrue(d.waitFor(MainMenuScreen.class, 15000));
        go("单 人", "剧", scenario, "曹操", "开");
        assertTrue(d.waitFor(MainGameScreen.class, 15000));
        // Polls every 200 ms for up to 60 rounds, about 12 s, for the prompt to choose a city.
        for (int i = 0; i < 60 && !d.texts().toString().contains("请选择自己的城池"); i++) {
            d.run(200);
        }
        // a computer lord may attack before the first turn (a battle then follows instead)
        assumeTrue(d.screen() instanceof MainGameScreen);
        // the yearly tournament is declined
        for (int i = 0; i < 80 && !d.tap("取    消"); i++) {
            d.run(100);
        }
        game = GameContext.getInstance().game;
        // City names on the map are drawn in white, so the tap matches the text with its colour
        // tag.
        go("[WHITE]" + city);
        d.run(1000);
        // The returned City is looked up in the cities of 11C, the force the tests play.
        return find(game.forceMap.get("11C").cities, city);
    }

    /** Taps in turn: "@name" is the button showing the picture "name", anything else a text. */
    private void go(String... steps) throws Exception {
        for (String step : steps) {
            Actor button = null;
            // For a picture step, polls every 100 ms for up to 40 rounds until a visible button
            // with the texture exists and neither it nor any parent is running an action, so a
            // button still sliding in is not tapped at an old position.
            for (int i = 0; i < 40 && step.startsWith("@") && (button == null || moving(button)); i++) {
                d.run(100);
                // The picture is looked up in the main assets first and in share when main lacks
                // it.
                Object texture = GameAssets.getInstance().getAsset("main", step.substring(1));
                button = button(d.screen().getStage().getRoot(), texture != null ? texture : GameAssets.getInstance().getAsset("share", step.substring(1)));
            }
            if (button != null) {
                Vector2 centre = button.localToStageCoordinates(new Vector2(button.getWidth() / 2, button.getHeight() / 2));
                d.tap(centre.x, centre.y);
            } else {
                boolean tapped = false;
                for (int i = 0; i < 40 && !step.startsWith("@") && !(tapped = d.tap(step)); i++) {
                    d.run(100);
                }
                assertTrue(step, tapped);
            }
            // A 300 ms pause after each tap lets the next menu or list open.
            d.run(300);
        }
    }

    /** Whether the texts show the message within two seconds. */
    private boolean shown(String message) throws Exception {
        for (int i = 0; i < 20 && !d.texts().toString().contains(message); i++) {
            d.run(100);
        }
        return d.texts().toString().contains(message);
    }

    /** Through the minimap, the view moves to the middle of the two cities (map coordinates). */
    private void view(City a, City b) throws Exception {
        go("@location");
        d.run(500);
        // the twelfth layer of the screen (overlay) holds the minimap
        Actor map = ((Group) d.screen().getStage().getRoot().getChildren().get(11)).getChildren().first();
        // The two coordinate fields are halved and scaled to the minimap: capacities 800 and 1200
        // give x = 2000 / 8 = 250, and rankings 1600 and 1600 give y = 3200 × 768 / 6400 = 384.
        Vector2 point = map.localToStageCoordinates(new Vector2((a.capacity + b.capacity) / 8f, (a.ranking + b.ranking) * 768f / 6400));
        d.tap(point.x, point.y);
        d.run(300);
    }

    /**
     * True while the actor or any ancestor has an action, since a moving parent also moves the
     * child.
     */
    private static boolean moving(Actor actor) {
        for (Actor a = actor; a != null; a = a.getParent()) {
            if (a.getActions().size > 0) {
                return true;
            }
        }
        return false;
    }

    /** The topmost visible picture of the texture. */
    private static Actor button(Actor actor, Object texture) {
        // A hidden actor hides its whole subtree, so the search stops there.
        if (!actor.isVisible()) {
            return null;
        }
        // The texture is compared by identity with the loaded asset.
        if (actor instanceof TextureActor && ((TextureActor) actor).region.getTexture() == texture) {
            return actor;
        }
        if (actor instanceof Group) {
            Actor[] children = ((Group) actor).getChildren().toArray(Actor.class);
            // Children are tried from last to first, because later children are drawn on top.
            for (int i = children.length - 1; i >= 0; i--) {
                Actor found = button(children[i], texture);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T> T find(Iterable<T> items, String name) {
        for (T item : items) {
            // Cities match by name; any other item is cast to Role and matched by full name.
            if ((item instanceof City ? ((City) item).name : ((Role) item).getFullName()).equals(name)) {
                return item;
            }
        }
        // A missing item fails the test with the name that was sought.
        throw new AssertionError(name);
    }
}
