/*
 * Drives the custom-weapon flow through the UI from start to end. It defines a weapon, rejects an
 * empty name, renames it, limits its sale to 长安 on the mini map, then strengthens it and checks
 * that damage rises by one and what it costs in stones and points. It then creates two generals,
 * moves both to 长安 in 群雄割据 and starts that scenario with 赵云 as the custom lord. It taps through
 * the market, pub and kickoff icons until the weapon is equipped, and checks that 洛阳's list never
 * offers it. Static player state and most tap helpers come from CustomGeneralTest; the local
 * helpers search the scene2d actor tree.
 */
package com.vallenex.sango.screen;

import static com.vallenex.sango.screen.CustomGeneralTest.input;
import static com.vallenex.sango.screen.CustomGeneralTest.open;
import static com.vallenex.sango.screen.CustomGeneralTest.player;
import static com.vallenex.sango.screen.CustomGeneralTest.tap;
import static com.vallenex.sango.screen.CustomGeneralTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.vallenex.sango.asset.GameAssets;
import com.vallenex.sango.base.actor.TextureActor;
import com.vallenex.sango.entity.Role;
import com.vallenex.sango.entity.Weapon;
import com.vallenex.sango.host.HostDriver;
import com.vallenex.sango.util.GameContext;
import com.vallenex.sango.util.GameUtils;
import com.vallenex.sango.widget.ItemDetailPanel;
import com.vallenex.sango.widget.RoleDetailPanel;
import com.vallenex.sango.widget.RoleSelectPanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomWeaponTest {
    @Test
    public void aDefinedAndEditedWeaponArmsTheCustomLord() throws Exception {
        // The asserts below track the player's resources from this start: 4 stones after creating
        // and 3 after strengthening, 1000 - 990 = 10 points for the weapon, and 990 - 770 = 220
        // more for creating and editing the two generals.
        HostDriver d = CustomGeneralTest.start(1000, 5);
        open(d, "新   武   器", "新           建", WeaponDefineScreen.class);
        tap(d, "创建");
        assertEquals(4, player.stones);
        tap(d, "修改");
        // An empty name gets the same toast as a name over 5 characters, so the name must be
        // non-empty for the save to go through.
        input(d, "");
        assertTrue(toast(d, "武器名称不能超过5个字符。"));
        tap(d, "修改");
        input(d, "龙胆枪");
        choose(d, "群雄割据");
        // sold in 长安 only: its flag on the mini map, then the card names it
        tap(d, "选择");
        // The same screen point is tapped again when each general is moved and when the scenario
        // starts.
        d.tap(405, 401);
        d.run(500);
        assertTrue(d.texts().contains("[YELLOW] 长安"));
        tap(d, "保存");
        assertTrue(d.waitFor(MainMenuScreen.class, 8000));
        // Damage is read before the edit, so the later checks can expect exactly this value plus
        // one.
        int damage = GameUtils.getAttributeValue(weapon(), "damage");

        open(d, "新   武   器", "编           辑", ChooseWeaponScreen.class);
        tap(d, "龙胆枪");
        tap(d, "编      辑");
        assertTrue(d.waitFor(EditWeaponScreen.class, 8000));
        d.run(500);
        CustomGeneralTest.tapBeside(d, "强化攻击");
        tap(d, "确    定");
        assertTrue(toast(d, "强化成功！"));
        tap(d, "保存");
        assertTrue(d.waitFor(MainMenuScreen.class, 8000));
        assertEquals(3, player.stones);
        assertEquals(990, player.points);
        assertEquals(damage + 1, GameUtils.getAttributeValue(weapon(), "damage"));

        // two generals of 群雄割据 in 长安, which no force borders: the lord, and one who waits in the pub
        CustomGeneralTest.create(d, "赵", "云", "189");
        CustomGeneralTest.create(d, "马", "超", "189");
        toChangAn(d, "赵云");
        toChangAn(d, "马超");
        assertEquals(770, player.points);
        tap(d, "单 人 游 戏");
        tap(d, "剧           本");
        tap(d, "群 雄 割 据");
        assertTrue(d.waitFor(ChooseRoleScreen.class, 20000));
        d.run(1000);
        tap(d, "自定义");
        tap(d, "开      始");
        assertTrue(d.waitFor(ChooseNewGeneralScreen.class, 8000));
        d.run(1000);
        tap(d, "赵云");
        tap(d, "开      始");
        d.tap(405, 401);
        assertTrue(d.waitFor(MainGameScreen.class, 30000));
        // the player moves last; the new year's tournament is declined
        for (int i = 0; i < 400 && !d.texts().toString().contains("比武大会"); i++) {
            d.run(200);
        }
        tap(d, "取    消");
        tap(d, "长安");
        icon(d, "market");
        icon(d, "pub");
        icon(d, "kickoff");
        // The tap goes to the detail panel inside the visible role select panel, not to the select
        // panel itself.
        tap(d, find(find(d.screen().getStage().getRoot(), RoleSelectPanel.class), RoleDetailPanel.class));
        icon(d, "confirm");
        Actor item = CustomGeneralTest.label(d.screen().getStage().getRoot(), "龙胆枪");
        // Climbs from the name label to its enclosing ItemDetailPanel, so the tap hits the whole
        // card rather than only its text.
        while (!(item instanceof ItemDetailPanel)) {
            item = item.getParent();
        }
        tap(d, item);
        icon(d, "confirm");
        icon(d, "confirm");
        // The lord is read from the player's force in the running game, so the checks see what
        // equipping really did.
        Role lord = GameContext.getInstance().game.forceMap.get(GameContext.getInstance().playerForceCode).king;
        assertEquals("赵云", lord.getFullName());
        assertEquals(weapon().code, lord.primaryEquipId);
        // The lord's attack equals the strengthened weapon damage, which shows the edited value
        // reached the game.
        assertEquals(damage + 1, lord.getAttack());
        // 洛阳's 装备 does not list it
        for (Weapon offered : GameContext.getInstance().mainGame.platform.getConfig().getStateDao()
                .findByGameAndNames(GameContext.getInstance().gameId, "C1", "武器")) {
            assertTrue(!offered.code.equals(weapon().code));
        }
    }

    /**
     * Opens the editor for the named general, switches to 群雄割据, taps the 长安 point and saves with
     * 修改, then waits for the main menu to come back.
     */
    private static void toChangAn(HostDriver d, String name) throws Exception {
        open(d, "新   武   将", "编           辑", ChooseNewGeneralScreen.class);
        tap(d, name);
        tap(d, "编      辑");
        assertTrue(d.waitFor(EditGeneralScreen.class, 8000));
        d.run(500);
        choose(d, "群雄割据");
        d.tap(405, 401);
        d.run(500);
        tap(d, "修        改");
        assertTrue(d.waitFor(MainMenuScreen.class, 8000));
    }

    /**
     * Takes the first entry from findAll, so this only reads the defined weapon while it is the
     * first one stored.
     */
    private static Weapon weapon() {
        return GameContext.getInstance().mainGame.platform.getConfig().getStateDao().findAll().get(0);
    }

    /** Picks the item in the select box that offers it, as a finger would in its list. */
    @SuppressWarnings("unchecked")
    private static void choose(HostDriver d, String item) throws InterruptedException {
        ((SelectBox<String>) box(d.screen().getStage().getRoot(), item)).setSelected(item);
        d.run(700);
    }

    /**
     * Searches depth-first, parent before children, for the first select box whose items contain
     * the string; contains with false compares with equals rather than identity.
     */
    @SuppressWarnings("unchecked")
    private static Actor box(Actor actor, String item) {
        if (actor instanceof SelectBox && ((SelectBox<Object>) actor).getItems().contains(item, false)) {
            return actor;
        }
        for (int i = 0; actor instanceof Group && i < ((Group) actor).getChildren().size; i++) {
            Actor found = box(((Group) actor).getChild(i), item);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Visibility is checked only on the matching actor; the children of invisible groups are still
     * searched.
     */
    private static Actor find(Actor actor, Class<?> type) {
        if (type.isInstance(actor) && actor.isVisible()) {
            return actor;
        }
        for (int i = 0; actor instanceof Group && i < ((Group) actor).getChildren().size; i++) {
            Actor found = find(((Group) actor).getChild(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the topmost visible image button drawn with the "main" texture of that name. */
    private static void icon(HostDriver d, String name) throws InterruptedException {
        // The texture is looked up in the "main" assets by name, and the assert message names the
        // icon that was not found.
        Actor actor = icon(d.screen().getStage().getRoot(), GameAssets.getInstance().getAsset("main", name));
        assertTrue(name, actor != null);
        tap(d, actor);
        d.run(800);
    }

    private static Actor icon(Actor actor, Object texture) {
        // An invisible actor cuts off its whole subtree, so hidden panels never supply a match.
        if (!actor.isVisible()) {
            return null;
        }
        // Compares texture identity, so only actors drawn from that exact loaded texture match.
        if (actor instanceof TextureActor && ((TextureActor) actor).region.getTexture() == texture) {
            return actor;
        }
        // Starts at the last child, the one drawn on top, and starts at -1 for non-groups so the
        // loop never runs for them.
        for (int i = actor instanceof Group ? ((Group) actor).getChildren().size - 1 : -1; i >= 0; i--) {
            Actor found = icon(((Group) actor).getChild(i), texture);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
