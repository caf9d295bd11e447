/*
 * Checks online pk with a local GameServer that gives this device's imei 1234 points. The 网络对战
 * menu entry only shows a not-implemented toast. Once a game has started, http.proxyPort points at
 * a closed port, so both the pk list event and the pk screen show the error toast. After the port
 * is restored, the pk screen shows the points and the ranking header, and no toast appears.
 */
package com.vallenex.sango.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.vallenex.sango.asset.ScreenSwitcher;
import com.vallenex.sango.entity.type.ScreenEnum;
import com.vallenex.sango.host.GameServer;
import com.vallenex.sango.host.HostDriver;
import com.vallenex.sango.util.GameContext;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OnlinePkTest {
    private static final String ERROR = "请求服务器结果时发生错误，请重试！";

    @Test
    public void pkListShowsPointsAndServerDownGivesTheErrorToast() throws Exception {
        HostDriver d = HostDriver.start();
        assertTrue(d.waitFor(MainMenuScreen.class, 15000));
        // Points are set on the server's player entry for the device imei, so the pk screen can
        // show 1234 later.
        GameServer.start().player(GameContext.getInstance().mainGame.platform.getImei()).points = 1234;
        d.run(500);
        d.tap("网 络 对 战");
        assertEquals("联网对战功能还未实现，敬请期待！", ShadowToast.getTextOfLatestToast());
        assertTrue(GameSteps.newGame(d, "原 版 设 定", "曹操"));
        GameSteps.declineTournament(d);
        // The previous value is kept so the finally block can restore it and later requests reach
        // the server again.
        String port = System.getProperty("http.proxyPort");
        // Binding port 0 gets a free port, and closing it when the try block ends leaves a port
        // nothing listens on, so connections there are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            // the activity bar's pk list button
            GameContext.getInstance().mainGame.postActorEvent(119, null);
            d.run(1500);
            assertEquals(ERROR, ShadowToast.getTextOfLatestToast());
            open(d);
            assertEquals(ERROR, ShadowToast.getTextOfLatestToast());
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        // Clears the earlier error toasts, so the null check at the end proves the successful load
        // showed none.
        ShadowToast.reset();
        open(d);
        assertTrue(d.texts().toString().contains("你拥有[#DA7900]1234[]个三国币"));
        assertTrue(d.texts().contains("[BLACK]排名[]"));
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    /** The pk screen, as the pk list's 直接进行战斗 opens it. */
    private static void open(HostDriver d) throws Exception {
        // The switch runs on the render thread through postRunnable.
        Gdx.app.postRunnable(() -> ScreenSwitcher.getInstance().switchScreen(ScreenEnum.ONLINE_PK));
        assertTrue(d.waitFor(OnlinePkScreen.class, 8000));
        d.run(500);
    }
}
