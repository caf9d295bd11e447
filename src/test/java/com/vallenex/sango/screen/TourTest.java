/*
 * Plays the new-year tournament from the map. The duel helper accepts the tournament with chosen
 * generals and opens the first duel. The choose helper waits for the player's turn and taps the
 * n-th interactive button of a bar. The test gives up the first duel, then finishes the rest with
 * quick play. The experience award must go to exactly one side, and the tournament state must be
 * cleared afterwards.
 */
package com.vallenex.sango.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.vallenex.sango.entity.Game;
import com.vallenex.sango.entity.Role;
import com.vallenex.sango.host.HostDriver;
import com.vallenex.sango.util.GameContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TourTest {
    /** New game, the new year's tournament accepted with the given generals, its first duel opened. */
    static PkScreen duel(HostDriver d, String... generals) throws Exception {
        assertTrue(d.waitFor(MainMenuScreen.class, 20000));
        // Starting as 曹操 in 原版设定 makes the tournament prompt appear, which the wait for 比武大会
        // confirms.
        assertTrue(GameSteps.newGame(d, "原 版 设 定", "曹操"));
        assertTrue(GameSteps.waitText(d, "比武大会", 8000));
        d.tap("确    定");
        d.run(1500);
        // Generals are tapped in the given order, which the role panel uses as the entry order.
        for (String general : generals) {
            d.tap(general);
            d.run(300);
        }
        GameSteps.tapButton(d, "RoleSelectPanel", 0);
        GameSteps.tapButton(d, "ConfirmMenuBar", 0);
        assertTrue(d.waitFor(TourScreen.class, 15000));
        d.run(500);
        assertTrue(d.texts().contains("[BLACK]第1轮"));
        d.tap("开始");
        assertTrue(d.waitFor(TourOneOnOneScreen.class, 15000));
        d.run(500);
        d.tap("对战");
        assertTrue(d.waitFor(PkScreen.class, 15000));
        return (PkScreen) d.screen();
    }

    /** Waits for the player's turn, then taps the n-th button of the attack (or diplomacy) bar. */
    static void choose(HostDriver d, PkScreen p, String bar, int n) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        // The wait is skipped for DiplomacyBar; otherwise it ends after 30 s without failing, and
        // a missing bar then fails in find.
        while (!p.attackMenu.isVisible() && !bar.equals("DiplomacyBar") && System.currentTimeMillis() < end) {
            d.run(100);
        }
        d.run(300);
        List<Actor> buttons = new ArrayList<>();
        // Only grandchildren of the bar that carry listeners count as buttons, so n indexes them
        // in child order and ignores decoration.
        for (Actor a : ((Group) GameSteps.find(d.screen().getStage().getRoot(), bar)).getChildren()) {
            if (a instanceof Group) {
                for (Actor b : ((Group) a).getChildren()) {
                    if (b.getListeners().size > 0) {
                        buttons.add(b);
                    }
                }
            }
        }
        // The centre is converted from the button's local space to stage coordinates, which tap
        // expects.
        Vector2 centre = buttons.get(n).localToStageCoordinates(new Vector2(buttons.get(n).getWidth() / 2, buttons.get(n).getHeight() / 2));
        d.tap(centre.x, centre.y);
    }

    @Test
    public void tournamentGoesFromTheMapThroughItsDuelsToAChampionAndItsReward() throws Exception {
        HostDriver d = HostDriver.start();
        PkScreen p = duel(d, "夏侯惇", "曹操");
        Game game = GameContext.getInstance().game;
        Role first = p.playerRole;
        // the player gives up the first duel: back to the round with the next living general
        choose(d, p, "MenuBar", 4);
        assertTrue(d.waitFor(TourOneOnOneScreen.class, 20000));
        assertEquals(0, first.health);
        d.run(500);
        Map<String, List<Role>> forces = game.roleMapByName;
        // The lists are copied now because the map is emptied when the tournament ends, as the
        // last assertion checks.
        List<Role> mine = new ArrayList<>(forces.get("11C")), theirs = new ArrayList<>(forces.get("8A"));
        int[] before = {mine.get(0).experience, theirs.get(0).experience};
        // currentEvent holds the award amount at this point, read before quick play changes the
        // game.
        int award = game.currentEvent;
        d.tap("快速");
        assertTrue(d.waitFor(MainGameScreen.class, 20000));
        d.run(1000);
        // The winner is inferred from growth, then the exact split is checked. With 100 and 80
        // before and award 50, a win gives 150 and 80; a loss gives 100 and 130.
        boolean won = mine.get(0).experience > before[0];
        assertEquals(before[0] + (won ? award : 0), mine.get(0).experience);
        assertEquals(before[1] + (won ? 0 : award), theirs.get(0).experience);
        assertTrue(won ? d.texts().toString().contains("比武大会夺冠！参赛武将获得经验" + award)
                : ShadowToast.getTextOfLatestToast().equals("董卓赢得了大赛，获得了奖励！"));
        // The end of the tournament clears the role map, sets the session name to "1" and turns
        // off isDisplaying.
        assertTrue(game.roleMapByName.isEmpty() && game.sessionName.equals("1") && !game.isDisplaying);
    }
}
