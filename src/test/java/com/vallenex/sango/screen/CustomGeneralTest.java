/*
 * Drives the custom-general screens through the running game under Robolectric. A host is started,
 * the server-side purse of this device's player is set, and each screen is reached by tapping its
 * menu texts. Helpers wrap text taps, actor taps, Android input dialogs and toasts, and each one
 * waits a fixed or polled time so the game can react before the next step. The static player is
 * also read by other tests that call start, and each test checks its points after the paid steps.
 */
package com.vallenex.sango.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.vallenex.sango.entity.Role;
import com.vallenex.sango.host.GameServer;
import com.vallenex.sango.host.HostDriver;
import com.vallenex.sango.util.GameContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomGeneralTest {
    /**
     * Set by start to the server's player for this device's id; the paid buttons spend its points
     * and stones, and the asserts read them back.
     */
    static GameServer.Player player;

    @Test
    public void twoGeneralsWithTheirOwnValuesAreListed() throws Exception {
        HostDriver d = start(1000, 0);
        create(d, "赵", "云", "210");
        open(d, "新   武   将", "新           建", CreateRoleScreen.class);
        tap(d, "创      建");
        tap(d, "随      机");
        assertEquals(775, player.points);
        tap(d, "修  改  名");
        input(d, "超");
        tap(d, "选      择");
        // The fixed tap after 选择 picks the city on the chooser, as create does.
        d.tap(805, 509);
        d.run(500);
        tap(d, "保      存");
        assertTrue(d.waitFor(MainMenuScreen.class, 8000));

        // The test does not rely on the order of the saved roles, so 赵云 is picked by full name and
        // the other role is the rolled general.
        List<Role> roles = GameContext.getInstance().mainGame.platform.getConfig().getRoleDao().findAll();
        assertEquals(2, roles.size());
        Role zhao = roles.get(0).getFullName().equals("赵云") ? roles.get(0) : roles.get(1);
        Role ma = roles.get(0) == zhao ? roles.get(1) : roles.get(0);
        assertEquals(210, zhao.baseSpeed);
        assertEquals("新超", ma.getFullName());
        assertEquals(189, ma.baseSpeed);
        assertNotEquals(zhao.code, ma.code);
        // The edit list must show both generals, the city and the first general's year.
        open(d, "新   武   将", "编           辑", ChooseNewGeneralScreen.class);
        assertTrue(d.texts().containsAll(List.of("[STD]赵云", "[STD]新超", "[STD]濮阳", "[STD]210")));
    }

    @Test
    public void editRefusesAYearOutOfRangeAndKeepsTheChange() throws Exception {
        HostDriver d = start(200, 0);
        create(d, "赵", "云", "200");
        open(d, "新   武   将", "编           辑", ChooseNewGeneralScreen.class);
        tap(d, "赵云");
        tap(d, "编      辑");
        assertTrue(d.waitFor(EditGeneralScreen.class, 8000));
        d.run(500);
        tapBeside(d, "更改出仕时间");
        input(d, "100");
        // 100 lies outside the range the toast names, so it is refused and the dialog is opened
        // again for 250.
        assertTrue(toast(d, "请输入189到9999之间的数字！"));
        tapBeside(d, "更改出仕时间");
        input(d, "250");
        tapBeside(d, "更改武将名");
        input(d, "子龙");
        // One 修改 sends both the year and the name; the list then shows the full name 赵子龙 and the
        // year 250.
        tap(d, "修        改");
        assertTrue(toast(d, "编辑成功！"));
        assertEquals(90, player.points);
        assertTrue(d.waitFor(MainMenuScreen.class, 8000));
        open(d, "新   武   将", "编           辑", ChooseNewGeneralScreen.class);
        assertTrue(d.texts().containsAll(List.of("[STD]赵子龙", "[STD]250")));
    }

    @Test
    public void anEmptyNameOrAShortPurseIsRefused() throws Exception {
        HostDriver d = start(110, 0);
        open(d, "新   武   将", "新           建", CreateRoleScreen.class);
        tap(d, "创      建");
        tap(d, "修  改  姓");
        // An empty surname is refused with the length rule's message, and the card keeps its
        // default name.
        input(d, "");
        assertTrue(toast(d, "武将的姓不能超过4个字符。"));
        assertTrue(d.texts().contains("[STD]新武将"));
        tap(d, "保      存");
        // Saving without a chosen city is refused.
        assertTrue(toast(d, "请选择城池！"));
        // The card's texts are taken before the refused roll, so the comparison below shows that a
        // roll the purse cannot pay changes nothing on screen.
        String card = d.texts().toString();
        tap(d, "随      机");
        assertTrue(toast(d, "三国币不足，请多多收集！"));
        assertEquals(10, player.points);
        assertEquals(card, d.texts().toString());
        d.tap(1251, 743);
        // A reopened screen starts again from 创建 with no 保存 shown, so the unsaved card is not
        // kept.
        open(d, "新   武   将", "新           建", CreateRoleScreen.class);
        tap(d, "创      建");
        assertTrue(d.texts().contains("[BLACK]创      建"));
        assertFalse(d.texts().contains("[BLACK]保      存"));
    }

    static HostDriver start(int points, int stones) throws Exception {
        HostDriver d = HostDriver.start();
        assertTrue(d.waitFor(MainMenuScreen.class, 20000));
        // The server's player is looked up by this device's id; the points and stones set on it
        // are what the game can spend.
        player = GameServer.start().player(GameContext.getInstance().mainGame.platform.getDeviceId());
        player.points = points;
        player.stones = stones;
        d.run(500);
        return d;
    }

    /** A new general in 濮阳 with the given names and year, saved. */
    static void create(HostDriver d, String surname, String name, String year) throws Exception {
        open(d, "新   武   将", "新           建", CreateRoleScreen.class);
        tap(d, "创      建");
        tap(d, "修  改  姓");
        input(d, surname);
        tap(d, "修  改  名");
        input(d, name);
        tap(d, "修  改  年");
        input(d, year);
        tap(d, "选      择");
        d.tap(805, 509);
        d.run(500);
        tap(d, "保      存");
        assertTrue(toast(d, "保存成功！"));
        assertTrue(d.waitFor(MainMenuScreen.class, 8000));
    }

    static void tap(HostDriver d, String text) throws InterruptedException {
        // The text is also the assert message, so a control that is not found names itself; 700 ms
        // then lets the tap take effect.
        assertTrue(text, d.tap(text));
        d.run(700);
    }

    static void open(HostDriver d, String menu, String item, Class<? extends Screen> screen) throws Exception {
        // Every path starts at the main menu's 单人游戏, then goes through the menu and its item, and
        // waits up to 8 s for the screen class.
        d.run(500);
        tap(d, "单 人 游 戏");
        tap(d, menu);
        tap(d, item);
        assertTrue(d.waitFor(screen, 8000));
        d.run(1000);
    }

    /** Types the text into the text input dialog the game opened and confirms it. */
    static void input(HostDriver d, String text) throws InterruptedException {
        d.run(300);
        // Robolectric keeps the most recently shown dialog, and the game's text input is cast to
        // an AlertDialog whose window holds the EditText.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText(text);
        // Pressing the positive button hands the text to the game; the half second after it lets
        // the result, a toast or a new label, appear.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        d.run(500);
    }

    /**
     * Depth-first search over the view tree that returns the first EditText in child order, or
     * null when the subtree has none.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the control in the table cell after the label that contains the text. */
    static void tapBeside(HostDriver d, String text) throws InterruptedException {
        // label returns the first Label in the stage tree whose text contains the given text.
        Actor label = label(d.screen().getStage().getRoot(), text);
        Group table = label.getParent();
        // The control is the child right after the label in the same parent, so the label and its
        // control must be adjacent children of the table.
        tap(d, table.getChild(table.getChildren().indexOf(label, true) + 1));
    }

    static void tap(HostDriver d, Actor actor) throws InterruptedException {
        // The actor's centre is converted from local to stage coordinates, which are what
        // HostDriver.tap takes.
        Vector2 centre = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        d.tap(centre.x, centre.y);
        d.run(700);
    }

    /**
     * Pre-order search: the actor is checked before its children, the first match in child order
     * wins, and null means no match.
     */
    static Actor label(Actor actor, String text) {
        if (actor instanceof Label && ((Label) actor).getText().toString().contains(text)) {
            return actor;
        }
        for (int i = 0; actor instanceof Group && i < ((Group) actor).getChildren().size; i++) {
            Actor found = label(((Group) actor).getChild(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static boolean toast(HostDriver d, String text) throws InterruptedException {
        // Polls every 50 ms for up to 100 rounds, about five seconds; showedToast covers every
        // toast shown so far, so an earlier toast with the same text also counts.
        for (int i = 0; i < 100 && !ShadowToast.showedToast(text); i++) {
            d.run(50);
        }
        return ShadowToast.showedToast(text);
    }
}
