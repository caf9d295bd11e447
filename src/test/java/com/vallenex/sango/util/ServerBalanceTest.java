/*
 * Checks that point queries and spending go to the loopback GameServer. The device's player is
 * given 120 points and spends 100; a second 100 is refused with a toast, and 20 remain.
 */
package com.vallenex.sango.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vallenex.sango.host.GameServer;
import com.vallenex.sango.host.HostDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServerBalanceTest {
    @Test
    public void pointsAreQueriedAndSpentOnTheServer() throws Exception {
        HostDriver driver = HostDriver.start();
        // The record is looked up by the platform's device id, so the client's requests must reach
        // the same one.
        GameServer.start().player(GameContext.getInstance().mainGame.platform.getDeviceId()).points = 120;
        assertEquals("120", GameUtils.getServerResponse("http://manage.example/client/points/query"));
        assertTrue(GameUtils.consumePoints(100, 15, "备份存档到服务器"));
        assertFalse(GameUtils.consumePoints(100, 15, "备份存档到服务器"));
        // The refusal toast is read only after one more frame has run.
        driver.frame();
        assertEquals("三国币不足，请多多收集！", ShadowToast.getTextOfLatestToast());
        assertEquals("20", GameUtils.getServerResponse("http://manage.example/client/points/query"));
    }
}
