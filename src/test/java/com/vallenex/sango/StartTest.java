/*
 * Starts the host and renders a single frame, then checks that the first screen is SplashScreen
 * and that the first actor on its stage root is an Image.
 */
package com.vallenex.sango;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.vallenex.sango.host.HostDriver;
import com.vallenex.sango.screen.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherShowsSplashWithLogo() throws Exception {
        HostDriver driver = HostDriver.start();
        driver.frame();
        assertTrue(driver.screen() instanceof SplashScreen);
        assertTrue(driver.screen().getStage().getRoot().getChildren().first() instanceof Image);
    }
}
