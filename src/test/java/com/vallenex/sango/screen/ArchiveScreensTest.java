/*
 * Backs the save up to the local GameServer through the archive screens and then restores it.
 * Along the way it checks that the server charges points for the upload.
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
public class ArchiveScreensTest {
    @Test
    public void backupToServerThenRestoreIt() throws Exception {
        HostDriver driver = HostDriver.start();
        assertTrue(driver.waitFor(MainMenuScreen.class, 15000));
        // The server's player for this device gets 80 points. The upload below leaves 30, so it
        // costs 50.
        GameServer.Player player = GameServer.start().player(GameContext.getInstance().mainGame.platform.getDeviceId());
        player.points = 80;
        open(driver, "备份到服务器", ArchiveBackupScreen.class);
        driver.tap("备份");
        driver.run(1000);
        driver.tap("确    定");
        assertTrue(toast(driver, "上传存档成功！"));
        assertEquals(30, player.points);
        driver.run(1000);
        // Tapping near the bottom-right corner leaves the backup screen, and the wait confirms the
        // main menu.
        driver.tap(1251, 743);
        assertTrue(driver.waitFor(MainMenuScreen.class, 8000));
        open(driver, "从服务器恢复至本地", RestoreScreen.class);
        // The restore screen's entry is tapped through its - label before confirming.
        driver.tap("-");
        driver.run(1000);
        driver.tap("确    定");
        assertTrue(toast(driver, "恢复存档成功！"));
    }

    /**
     * Runs the same menu path for both screens: single-player, archive, then the item. It waits a
     * fixed time after each tap so the next screen is ready.
     */
    private static void open(HostDriver driver, String item, Class<? extends Screen> screen) throws Exception {
        driver.run(500);
        driver.tap("单 人 游 戏");
        driver.run(1000);
        driver.tap("存           档");
        driver.run(1000);
        driver.tap(item);
        assertTrue(driver.waitFor(screen, 8000));
        driver.run(1000);
    }

    /**
     * Allows up to 200 runs of 50 ms, about 10 s of game time, before giving up.
     */
    private static boolean toast(HostDriver driver, String text) throws InterruptedException {
        for (int i = 0; i < 200 && !ShadowToast.showedToast(text); i++) {
            driver.run(50);
        }
        return ShadowToast.showedToast(text);
    }
}
