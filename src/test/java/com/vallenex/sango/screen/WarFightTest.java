/*
 * Plays the war at the city C1 through the running game. WarSteps.battle opens the battle, units
 * are placed on tiles, and generals' stats are set directly; then the test taps the battle and war
 * screens as a player would. The outcome is checked on the game's state: who holds C1, 曹操's fief,
 * the kings and the game id. Controls on the war screen are found by walking the stage tree with
 * all and picked by their position in it, so the indices depend on the panels' child order.
 */
package com.vallenex.sango.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.vallenex.sango.base.widget.TextureGroup;
import com.vallenex.sango.entity.Game;
import com.vallenex.sango.entity.Role;
import com.vallenex.sango.host.HostDriver;
import com.vallenex.sango.util.GameContext;
import com.vallenex.sango.widget.command.SoldierWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The battle at 洛阳 from the start to its end on the strategy map, and the war between. */
@RunWith(RobolectricTestRunner.class)
public class WarFightTest {

    @Test
    public void enemyTurnMovesAndAttacksTheNearest() throws Exception {
        HostDriver d = WarSteps.battle(true);
        BattleScreen b = (BattleScreen) d.screen();
        WarSteps.place(b, "11C", 11, 6);
        WarSteps.place(b, "13A", 8, 6);
        // 吕布's 攻心 outside a city takes the men he gains from his foe: 200 at level 1000
        Role lu = WarSteps.role("08");
        lu.setSkillId("37");
        lu.experience = 10000000;
        Role cao = WarSteps.role("11C");
        // The men of both of 曹操's units are summed before the turn, so the loss can be checked
        // whichever of the two is attacked.
        int men = cao.mobility + WarSteps.role("13A").mobility;
        // Ending the turn runs the enemy turn, and its attack opens the war screen within 30 s.
        d.tap("结束回合");
        assertTrue(d.waitFor(WarScreen.class, 30000));
        d.run(500);
        assertTrue(ShadowToast.showedToast("吕布的【攻心】技能被触发！敌军减少200人，我方人数增加了！"));
        assertEquals(men - 200, cao.mobility + WarSteps.role("13A").mobility);
        Game game = GameContext.getInstance().game;
        assertEquals(12, WarSteps.role("08").extraA);
        assertEquals("08", game.playerKing.code);
        assertEquals("11C", game.computerKing.code);
        assertTrue(game.isSaved);
    }

    @Test
    public void retreatEndsTheAttack() throws Exception {
        HostDriver d = WarSteps.battle(true);
        // a general who is not the leader says so as he leaves
        WarSteps.tapTile(d, 1, 2);
        d.tap("撤退");
        d.run(500);
        d.tap("陈留");
        d.run(500);
        assertTrue(d.texts().contains("夏侯惇撤退了！"));
        // The unit at tile 1,1 is the leader, so its retreat ends the battle and returns to the
        // map.
        WarSteps.tapTile(d, 1, 1);
        d.tap("撤退");
        d.run(500);
        d.tap("陈留");
        assertTrue(d.waitFor(MainGameScreen.class, 20000));
        assertTrue(GameSteps.waitText(d, "防卫成功", 5000));
        // 曹操's fief goes back to C2, and C1 stays with force 8A.
        assertEquals("C2", WarSteps.role("11C").fief.code);
        assertEquals("8A", WarSteps.city("C1").getCurrentForceCode());
    }

    @Test
    public void noFoodLosesAndTheCityHolds() throws Exception {
        HostDriver d = WarSteps.battle(false);
        // With battle(false), the first end of turn ends the battle through the food toast, with
        // no war screen.
        d.tap("结束回合");
        assertTrue(d.waitFor(MainGameScreen.class, 30000));
        assertTrue(ShadowToast.showedToast("曹操方粮食耗尽了！"));
        assertTrue(GameSteps.waitText(d, "进攻失败", 5000));
        assertEquals("8A", WarSteps.city("C1").getCurrentForceCode());
    }

    @Test
    public void warWinTakesTheCity() throws Exception {
        HostDriver d = WarSteps.battle(true);
        BattleScreen b = (BattleScreen) d.screen();
        WarSteps.place(b, "08", 12, 9);
        WarSteps.place(b, "11C", 15, 6);
        Role dong = WarSteps.role("8A");
        // 8A is weakened through its setters before the attack opens the war.
        dong.setMobility(60);
        dong.setHealth(5);
        WarSteps.tapTile(d, 15, 6);
        d.tap("攻击");
        d.run(500);
        // Tapping the enemy at 16,6 after 攻击 opens the war screen.
        WarSteps.tapTile(d, 16, 6);
        assertTrue(d.waitFor(WarScreen.class, 20000));
        d.run(1000);
        formation(d);
        // 战术: 全军攻击力提升 costs 8 of 曹操's 11 points, then back and confirm
        Group panel = (Group) GameSteps.find(d.screen().getStage().getRoot(), "CommandPanel");
        // The command panel's TextureGroups in tree order: index 0 opens 战术, 1 opens 技能, and 2
        // starts the war, as the taps below use them.
        List<Actor> buttons = all(panel, TextureGroup.class);
        // 主将 stands by (third frame), so the war ends by the soldiers and not by a duel
        Actor general = all(panel, com.vallenex.sango.base.widget.FrameSprite.class).get(0);
        GameSteps.tapActor(d, general);
        GameSteps.tapActor(d, general);
        // 技能 shows the same points; its back returns to the commands
        GameSteps.tapActor(d, buttons.get(1));
        assertTrue(d.texts().contains("[WHITE]战术值[RED]11[WHITE]点。"));
        List<Actor> skills = all(GameSteps.find(d.screen().getStage().getRoot(), "RoleActionPanel"), TextureGroup.class);
        // The last TextureGroup in the skill panel is its back button.
        GameSteps.tapActor(d, skills.get(skills.size() - 1));
        GameSteps.tapActor(d, buttons.get(0));
        d.tap("全军攻击力提升");
        d.run(500);
        assertEquals("4回合内，全部队攻击力增加5到10！", ShadowToast.getTextOfLatestToast());
        List<Actor> report = all(GameSteps.find(d.screen().getStage().getRoot(), "ReportPanel"), TextureGroup.class);
        // The report panel's last TextureGroup closes it; the third command button then starts the
        // war.
        GameSteps.tapActor(d, report.get(report.size() - 1));
        GameSteps.tapActor(d, buttons.get(2));
        // The war plays out by itself, so up to three minutes are allowed before the battle screen
        // returns.
        assertTrue(d.waitFor(BattleScreen.class, 180000));
        assertTrue(d.waitFor(MainGameScreen.class, 20000));
        assertTrue(GameSteps.waitText(d, "成功占领", 5000));
        assertEquals("11C", WarSteps.city("C1").getCurrentForceCode());
        assertEquals("C1", WarSteps.role("11C").fief.code);
    }

    @Test
    public void duelFromTheWarAndBack() throws Exception {
        HostDriver d = WarSteps.battle(true);
        BattleScreen b = (BattleScreen) d.screen();
        WarSteps.place(b, "08", 12, 9);
        WarSteps.place(b, "11C", 15, 6);
        WarSteps.role("8A").setMobility(60);
        // The game id is kept so that the game after the duel can be checked to be the same one.
        int gameId = GameContext.getInstance().game.gameId;
        WarSteps.tapTile(d, 15, 6);
        d.tap("攻击");
        d.run(500);
        WarSteps.tapTile(d, 16, 6);
        assertTrue(d.waitFor(WarScreen.class, 20000));
        d.run(1000);
        formation(d);
        // 主将 advances (first frame), the others fall back (fourth frame) and leave him the way
        Group panel = (Group) GameSteps.find(d.screen().getStage().getRoot(), "CommandPanel");
        List<Actor> stances = all(panel, com.vallenex.sango.base.widget.FrameSprite.class);
        // Stances 1 to 3 each get three taps, from the first frame to the fourth, while stance 0
        // keeps its first frame.
        for (int i = 1; i < 4; i++) {
            GameSteps.tapActor(d, stances.get(i));
            GameSteps.tapActor(d, stances.get(i));
            GameSteps.tapActor(d, stances.get(i));
        }
        GameSteps.tapActor(d, all(panel, TextureGroup.class).get(2));
        // the generals meet: the war hands the duel to the PK screen
        assertTrue(d.waitFor(PkScreen.class, 180000));
        ((PkScreen) d.screen()).switchToBackToWar(null, null);
        assertTrue(d.waitFor(WarScreen.class, 20000));
        WarScreen w = (WarScreen) d.screen();
        // The war screen reached from the PK screen must have restored set.
        assertTrue(w.restored);
        int generals = 0;
        // Units with a commander are the generals' units, and at least one must be on the field
        // again.
        for (Actor a : w.unitGroup.getChildren()) {
            if (a instanceof SoldierWidget && ((SoldierWidget) a).unit.commander != null) {
                generals++;
            }
        }
        assertNotEquals(0, generals);
        assertEquals("11C", GameContext.getInstance().game.playerKing.code);
        assertEquals(gameId, GameContext.getInstance().game.gameId);
    }

    private static void formation(HostDriver d) throws InterruptedException {
        GameSteps.tapActor(d, all(GameSteps.find(d.screen().getStage().getRoot(), "FormationPicker"),
                com.badlogic.gdx.scenes.scene2d.ui.Image.class).get(0));
    }

    /**
     * Collects the actor and each descendant of the given class in pre-order, so the list's
     * indices follow the stage tree's child order.
     */
    static List<Actor> all(Actor actor, Class<?> type) {
        List<Actor> found = new ArrayList<>();
        if (type.isInstance(actor)) {
            found.add(actor);
        }
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                found.addAll(all(child, type));
            }
        }
        return found;
    }
}
