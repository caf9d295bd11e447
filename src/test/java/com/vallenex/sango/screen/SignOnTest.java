/*
 * Starts a game as 曹操 and posts the activity bar's sign-on and red-packet events twice each. It
 * checks that the player's IMEI appears in each list. It also checks that the points grew by
 * exactly one sign-on award and one red-packet share, so a second post in the same day adds
 * nothing.
 */
package com.vallenex.sango.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vallenex.sango.host.GameServer;
import com.vallenex.sango.host.HostDriver;
import com.vallenex.sango.util.GameContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignOnTest {
    @Test
    public void signOnAndRedPacketAwardOncePerDay() throws Exception {
        HostDriver driver = HostDriver.start();
        assertTrue(driver.waitFor(MainMenuScreen.class, 15000));
        GameServer.Player player = GameServer.start().player(GameContext.getInstance().mainGame.platform.getImei());
        // Points start at zero so the final sum is exactly what the two events paid.
        player.points = 0;
        driver.run(500);
        for (String item : new String[]{"单 人 游 戏", "剧           本", "原 版 设 定"}) {
            driver.tap(item);
            driver.run(1000);
        }
        assertTrue(driver.waitFor(ChooseRoleScreen.class, 8000));
        driver.run(1000);
        driver.tap("曹操");
        driver.run(1000);
        driver.tap("开      始");
        assertTrue(driver.waitFor(MainGameScreen.class, 15000));
        driver.run(2000);
        // Dismisses the dialog shown at the start of the game before any event is posted.
        driver.tap("取    消");
        // the events the activity bar's sign-on and red packet buttons post, each twice
        post(driver, 117);
        assertTrue(driver.texts().contains("[STD]" + player.imei + "[]"));
        post(driver, 118);
        assertTrue(driver.texts().contains("[RED]" + player.imei + "[]"));
        // The share is an integer division of the packet amount by its persons, the same division
        // the server constants allow; a second award of either kind would raise the total above
        // this.
        assertEquals(GameServer.SIGN_ON_AWARD + GameServer.RED_PACKET_AMOUNT / GameServer.RED_PACKET_PERSONS, player.points);
    }

    private static void post(HostDriver driver, int event) throws InterruptedException {
        // Two posts of the same event with a 1500 ms run after each, so the server answers the
        // first before the second is sent.
        for (int i = 0; i < 2; i++) {
            GameContext.getInstance().mainGame.postActorEvent(event, null);
            driver.run(1500);
        }
    }
}
