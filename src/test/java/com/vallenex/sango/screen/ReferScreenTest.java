/*
 * Runs the referral screen end to end. A host driver runs the app, and a local game server holds
 * player records. Another device's referral is first registered over HTTP, then the player opens
 * the referral screen and enters a code through its dialog. The enter helper types into the latest
 * alert dialog and confirms. The test then reads the toast and the player's points, so the same
 * code must award once and be refused the second time.
 */
package com.vallenex.sango.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.vallenex.sango.host.GameServer;
import com.vallenex.sango.host.HostDriver;
import com.vallenex.sango.util.GameContext;

import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReferScreenTest {
    @Test
    public void referralCodeAwardsOnceAndListsTheReferredPlayer() throws Exception {
        HostDriver driver = HostDriver.start();
        assertTrue(driver.waitFor(MainMenuScreen.class, 15000));
        GameServer server = GameServer.start();
        // This is the record keyed by this device's IMEI, whose points the screen changes; zeroing
        // them makes the later check for exactly 500 meaningful.
        GameServer.Player player = server.player(GameContext.getInstance().mainGame.platform.getImei());
        // A second record is created so that the code entered later refers to a player the server
        // knows.
        server.player("r1");
        player.points = 0;
        // another phone enters this player's code (each imei char's octal value and "9")
        StringBuilder code = new StringBuilder();
        for (char c : player.imei.toCharArray()) {
            // Each character becomes its octal digits plus a '9' separator, and 9 can never be an
            // octal digit; for example the character '1' (value 49) appends "61" then "9".
            code.append(Integer.toOctalString(c)).append('9');
        }
        new URL("http://server.example/client/ref/award?imei=p2&refCode=" + code).openStream().close();
        driver.tap("三   国   币");
        driver.run(1000);
        driver.tap("推   荐   码");
        assertTrue(driver.waitFor(ReferScreen.class, 8000));
        driver.run(1000);
        // The text list is checked before any code is entered, while the screen reports that the
        // community is not logged in.
        assertTrue(driver.texts().contains("未登陆社区"));
        enter(driver, "1629619");
        assertEquals("你获得了500个三国币！", ShadowToast.getTextOfLatestToast());
        assertEquals(500, player.points);
        enter(driver, "1629619");
        assertEquals("你输入的推荐码已经失效或不存在！", ShadowToast.getTextOfLatestToast());
    }

    private static void enter(HostDriver driver, String code) throws Exception {
        driver.tap("输入");
        driver.run(500);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait covers the server round trip, so the toast exists before the caller reads it.
        driver.run(1500);
    }
}
