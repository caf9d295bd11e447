/*
 * Drives a field war from the strategy map to the duels inside it. It starts 曹操's game, taps 陈留,
 * 洛阳, 曹操 and 夏侯惇, and posts events until the battle map shows. The duel helper sets the two kings
 * and the terrain, switches to the war screen, picks a formation, then posts 176 until the enemy
 * accepts. The first duel uses a player general who is not the group leader, at 1 health, and
 * checks that he leaves the player's roles. The second uses the leader against the enemy leader at
 * 1 health and checks that the enemy leaves the computer's roles.
 */
package com.vallenex.sango.screen;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.vallenex.sango.asset.ScreenSwitcher;
import com.vallenex.sango.entity.Game;
import com.vallenex.sango.entity.Role;
import com.vallenex.sango.entity.type.ScreenEnum;
import com.vallenex.sango.host.HostDriver;
import com.vallenex.sango.util.GameContext;
import com.vallenex.sango.util.GameUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PkWarTest {
    /** From the battle map into the field war of the two, as BattleScreen.startWar hands it on, then the duel offered there. */
    private static PkScreen duel(HostDriver d, Role attacker, Role defender) throws Exception {
        // Sets the same game fields that the battle map hands over, so the war screen starts with
        // these two as kings.
        Game game = GameContext.getInstance().game;
        BattleScreen b = (BattleScreen) d.screen();
        game.playerKing = attacker;
        game.computerKing = defender;
        game.isSaved = false;
        // The terrain comes from the ground layer cell at the defender's extraA and extraB, used
        // as cell coordinates.
        game.terrainType = GameUtils.getTerrainType(b.groundLayer.getCell(defender.extraA, defender.extraB).getTile().getId());
        ScreenSwitcher.switchScreen(ScreenEnum.WAR_SCREEN);
        assertTrue(d.waitFor(WarScreen.class, 15000));
        d.run(1500);
        GameSteps.tapActor(d, image(GameSteps.find(d.screen().getStage().getRoot(), "FormationPicker")));
        // the defender accepts at most 46 times in 100, more often the higher the challenger's level;
        // nothing in the war's panels posts 176 (单挑) yet: posted as its button would, until accepted
        int experience = attacker.experience;
        // 1 << 28 = 268435456 pushes the challenger's level as high as possible; the real value is
        // saved just above and put back once the duel opens.
        attacker.experience = 1 << 28;
        WarScreen w = (WarScreen) d.screen();
        w.playerTactics = 100;
        // Stops as soon as the screen changes, so no event is posted after the enemy accepts; at
        // most 20 tries of 2.5 s each.
        for (int i = 0; i < 20 && d.screen() == w; i++) {
            GameContext.getInstance().mainGame.postActorEvent(176, null);
            d.run(2500);
        }
        assertTrue(d.waitFor(PkScreen.class, 6000));
        attacker.experience = experience;
        PkScreen p = (PkScreen) d.screen();
        // Returns only on the player's turn, so the caller's first choice is taken at once.
        while (!p.attackMenu.isVisible()) {
            d.run(100);
        }
        return p;
    }

    private static Actor image(Actor actor) {
        // Depth-first search for the first Image; a non-group iterates over an empty array, so it
        // returns null.
        if (actor instanceof Image) {
            return actor;
        }
        for (Actor child : actor instanceof Group ? ((Group) actor).getChildren() : new com.badlogic.gdx.utils.Array<Actor>()) {
            if (image(child) != null) {
                return image(child);
            }
        }
        return null;
    }

    @Test
    public void duelsOfTheWarAreWonAndLostAndTheBattleTakesTheResult() throws Exception {
        HostDriver d = HostDriver.start();
        assertTrue(d.waitFor(MainMenuScreen.class, 20000));
        assertTrue(GameSteps.newGame(d, "原 版 设 定", "曹操"));
        GameSteps.declineTournament(d);
        GameSteps.waitText(d, "往何处去", 3000);
        d.tap("陈留");
        d.run(1000);
        GameContext.getInstance().mainGame.postActorEvent(82, null);
        d.run(2000);
        d.tap("洛阳");
        d.run(2000);
        d.tap("曹操");
        d.tap("夏侯惇");
        for (int ev : new int[]{64, 67, 78, 78}) {
            // Each event is posted only while the battle map is not yet shown, so the sequence
            // stops once it is reached.
            if (!(d.screen() instanceof BattleScreen)) {
                GameContext.getInstance().mainGame.postActorEvent(ev, null);
                d.run(2000);
            }
        }
        assertTrue(d.waitFor(BattleScreen.class, 15000));
        Game game = GameContext.getInstance().game;
        // Takes the first player role that is not the main group leader: index 1 if index 0 is the
        // leader, otherwise index 0, which leaves the leader for the second duel.
        Role me = game.getPlayerRoles().get(game.getPlayerRoles().get(0) == game.playerMainGroup.leader ? 1 : 0);
        Role foe = game.computerMainGroup.leader;

        // lost: the player's general falls and leaves the player's side, the battle goes on
        PkScreen p = duel(d, me, foe);
        // With 1 health and tie-down taken on every player turn, the player's general is expected
        // to fall.
        me.setHealth(1);
        while (d.screen() == p) {
            if (p.attackMenu.isVisible()) {
                TourTest.choose(d, p, "MenuBar", 0);
            }
            d.run(100);
        }
        assertTrue(d.waitFor(BattleScreen.class, 15000));
        assertFalse(game.getPlayerRoles().contains(me));

        // won: the emptied enemy falls and leaves the computer's side
        p = duel(d, game.playerMainGroup.leader, foe);
        foe.setHealth(1);
        TourTest.choose(d, p, "MenuBar", 0);
        while (d.screen() == p) {
            // Declines the pick-up offer that may follow the win; the waitText frames also keep
            // the screen running until it closes.
            if (GameSteps.waitText(d, "是否捡起", 200)) {
                d.tap("取    消");
            }
        }
        assertTrue(d.waitFor(BattleScreen.class, 15000));
        assertFalse(game.getComputerRoles().contains(foe));
    }
}
