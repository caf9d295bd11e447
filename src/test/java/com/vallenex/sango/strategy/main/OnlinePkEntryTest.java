/*
 * Runs the online pk entry from city C2 against the loopback GameServer, whose in-memory player
 * record the client's requests change. The stake is raised and refused through dialogs and toasts,
 * and then the generals are set. A second entry is planted directly in the server's maps, and the
 * player views it and beats it. Server state is checked alongside the screens.
 */
package com.vallenex.sango.strategy.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.vallenex.sango.host.GameServer;
import com.vallenex.sango.screen.MainGameScreen;
import com.vallenex.sango.screen.OnlinePkScreen;
import com.vallenex.sango.screen.OnlineRoleListScreen;
import com.vallenex.sango.server.domain.PkSetVo;
import com.vallenex.sango.util.GameContext;
import com.vallenex.sango.widget.menu.ActivityMenuBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** 陈留's activity bar → 排行: the player's generals staked and set, a keeper viewed and challenged. */
@RunWith(RobolectricTestRunner.class)
public class OnlinePkEntryTest {

    @Test
    public void generalsAreStakedSetViewedAndChallenged() throws Exception {
        MapSteps s = MapSteps.newGame("曹操");
        GameServer server = GameServer.start();
        String imei = GameContext.getInstance().mainGame.platform.getImei();
        // The server keys players by imei, so this is the same record the client's requests
        // change.
        GameServer.Player me = server.player(imei);
        me.points = 3000;
        // GameServer.start keeps one server for the whole JVM, so any earlier set is removed to
        // get the first-time prompt for choosing generals.
        server.pkSets.remove(imei);
        s.menu("C2", 6, ActivityMenuBar.class, 2);
        assertTrue(s.shows("派谁参加比赛", 1500));
        s.pick("11C", "13A");
        assertTrue(s.d.waitFor(OnlineRoleListScreen.class, 8000));
        s.d.run(500);
        // Setting before any stake is refused on the client side with the 100-coin minimum.
        s.d.tap("设置");
        s.d.run(500);
        assertEquals("三国币设置不能小于100币！", ShadowToast.getTextOfLatestToast());
        enter(s, "加注", "50");
        assertEquals("请输入大于100的整数！", ShadowToast.getTextOfLatestToast());
        // The server subtracts the stake from the player's points: 3000 - 1000 = 2000.
        enter(s, "加注", "1000");
        assertEquals("增加三国币成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(2000, me.points);
        assertTrue(s.d.texts().contains("[WHITE]1000[]"));
        // The stake was saved moments ago, well under the server's 24-hour hold, so drawing 300
        // fails even though 1000 - 100 would allow it.
        enter(s, "提取", "300");
        assertEquals("提取失败。距离押注时间未超过24小时，请耐心等待！", ShadowToast.getTextOfLatestToast());
        s.d.tap("设置");
        assertTrue(s.d.waitFor(OnlinePkScreen.class, 8000));
        assertEquals("设置成功！现在可以进行挑战了！", ShadowToast.getTextOfLatestToast());

        // another phone keeps 500 coins with 夏侯惇 alone
        PkSetVo mine = server.pkSets.get(imei);
        PkSetVo keeper = new PkSetVo();
        keeper.setImei("k1");
        // The keeper holds only the player's second general and its attack row, so its strength is
        // the sum over that one general, which the player's two-general set has to beat.
        keeper.setRoles(mine.getRoles().subList(1, 2));
        keeper.setAttackSequence(new int[][]{mine.getAttackSequence()[1]});
        server.pkSets.put("k1", keeper);
        server.pkEntry("k1").setCoins(500);
        s.d.run(500);
        s.d.tap("返回");
        assertTrue(s.d.waitFor(MainGameScreen.class, 8000));
        s.d.run(1500);
        // set already: 取消 goes straight to the list
        s.menu("C2", 6, ActivityMenuBar.class, 2);
        assertTrue(s.shows("需要重新设置参赛武将么", 1500));
        s.d.tap("取    消");
        assertTrue(s.d.waitFor(OnlinePkScreen.class, 8000));
        s.d.run(500);
        s.d.tap("查看");
        assertTrue(s.d.waitFor(OnlineRoleListScreen.class, 8000));
        s.d.run(500);
        assertTrue(s.d.texts().toString(), s.d.texts().toString().contains("夏侯惇"));
        s.d.tap("返回");
        assertTrue(s.d.waitFor(OnlinePkScreen.class, 8000));
        s.d.run(500);
        s.d.tap("挑战");
        assertTrue(s.shows("挑战该用户需要500三国币", 1500));
        s.d.tap("确    定");
        s.d.run(1500);
        assertEquals("挑战成功！", ShadowToast.getTextOfLatestToast());
        // 2000, minus the 500 paid to challenge, plus twice the 500 stake won. The server's chance
        // of trading 1000 points for a stone is stake / 1000 * 0.1 with integer division, which is
        // 0 for 500, so the total is exact.
        assertEquals(2000 - 500 + 1000, me.points);
        assertEquals(1, (int) server.pkEntry("k1").getLose());
    }

    private static void enter(MapSteps s, String button, String text) throws Exception {
        s.d.tap(button);
        s.d.run(500);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        // The dialog's content view is taken as the EditText; pressing the positive button sends
        // the input, and the run gives the request and its toast time to finish.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        s.d.run(1500);
    }
}
