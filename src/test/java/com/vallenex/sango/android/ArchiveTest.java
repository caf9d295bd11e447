/*
 * Checks the archive round trip through Platform. Restoring an unknown name fails with a toast,
 * and a local backup is then uploaded. Restoring that backup overwrites the data file with the
 * backup's bytes and replaces the config object.
 */
package com.vallenex.sango.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.vallenex.sango.host.HostDriver;
import com.vallenex.sango.platform.Platform;
import com.vallenex.sango.util.GameContext;
import com.vallenex.sango.util.GameUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ArchiveTest {
    @Test
    public void backupIsUploadedAndRestoredOverTheDatabase() throws Exception {
        HostDriver driver = HostDriver.start();
        Platform platform = GameContext.getInstance().mainGame.platform;
        Object config = platform.getConfig();
        platform.restoreArchive("20000101000000.zip");
        assertTrue(toast(driver, "服务器上没有找到该存档！"));
        String name = GameUtils.backupGameData("hint");
        // The bytes of sango.dat are kept here so the restored data file can be compared with the
        // backup as it was made.
        byte[] backup = Files.readAllBytes(new File(platform.getExternalPath() + "/sango/sango.dat").toPath());
        platform.uploadArchive(name, 1);
        assertTrue(toast(driver, "上传存档成功！"));
        platform.restoreArchive(name);
        assertTrue(toast(driver, "恢复存档成功！"));
        assertArrayEquals(backup, Files.readAllBytes(new File(platform.getDataFilePath()).toPath()));
        // Reference inequality shows the restore built a new config instead of keeping the one
        // read before it.
        assertTrue(config != platform.getConfig());
    }

    /**
     * Polls up to 100 times with 20 ms of game run each. The final check after the loop still
     * counts a toast that appeared on the last run.
     */
    private static boolean toast(HostDriver driver, String text) throws InterruptedException {
        for (int i = 0; i < 100 && !ShadowToast.showedToast(text); i++) {
            driver.run(20);
        }
        return ShadowToast.showedToast(text);
    }
}
