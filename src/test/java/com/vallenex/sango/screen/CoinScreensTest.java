/*
 * Covers the coin screens against the local GameServer: the free ad award and the online purchase
 * page. Each test starts a fresh host and sets the player's points, unclaimed paid points and ad
 * points on the server before entering the coin menu.
 */
package com.vallenex.sango.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Screen;
import com.vallenex.sango.host.GameServer;
import com.vallenex.sango.host.HostDriver;
import com.vallenex.sango.util.GameContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CoinScreensTest {
    private HostDriver driver;

    /**
     * Sets the server player's values before entering the screen. It returns that player so tests
     * can read the server's totals afterwards.
     */
    private GameServer.Player open(String item, Class<? extends Screen> screen, int points, int paid, int adPoints)
            throws Exception {
        driver = HostDriver.start();
        assertTrue(driver.waitFor(MainMenuScreen.class, 15000));
        GameServer.Player player = GameServer.start().player(GameContext.getInstance().mainGame.platform.getDeviceId());
        player.points = points;
        player.paidUnclaimed = paid;
        player.adPoints = adPoints;
        driver.tap("三   国   币");
        driver.run(1000);
        driver.tap(item);
        assertTrue(driver.waitFor(screen, 8000));
        driver.run(300);
        return player;
    }

    @Test
    public void adAwardPaysEachLevelOnce() throws Exception {
        GameServer.Player player = open("免 费 获 取", AdAwardScreen.class, 0, 0, 2000);
        driver.tap("领 取 奖 励");
        assertEquals("领取成功！", ShadowToast.getTextOfLatestToast());
        // 2000 ad points pay 300 coins once, and a second claim at the same level is refused.
        assertEquals(300, player.points);
        driver.run(1000);
        driver.tap("领 取 奖 励");
        assertEquals("你还未达到下一级别的领取标准，请努力！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buyOnlineShowsBalanceAndAwardsStonesForPaidPointsOnce() throws Exception {
        GameServer.Player player = open("在 线 购 买", BuyOnlineScreen.class, 2300, 2300, 0);
        // The balance line shows the points set on the server.
        assertTrue(driver.texts().get(0).contains("你目前拥有 2300 个三国币"));
        player.stones = 0;
        driver.tap("领取锻造石");
        assertEquals("成功领取了2个锻造石！", ShadowToast.getTextOfLatestToast());
        driver.run(1000);
        driver.tap("领取锻造石");
        assertEquals("你还未充值或者已领取奖励！", ShadowToast.getTextOfLatestToast());
        // 2300 paid points give 2 stones, and the refused second claim adds none.
        assertEquals(2, player.stones);
    }
}
