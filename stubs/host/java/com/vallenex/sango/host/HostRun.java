/*
 * Host runner's entry (run by the Maven profile "host", see README): starts the program and gives
 * the taps of -Dhost.taps, separated by ';': "x,y" in stage coordinates, BACK for the phone's BACK
 * key, or a text to tap. Each screen is printed as it is set. The GPU shadows come from
 * robolectric.properties.
 */
package com.vallenex.sango.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HostRun {
    @Test
    public void run() throws Exception {
        HostDriver driver = HostDriver.start();
        long wait = Long.getLong("host.wait", 4000);
        driver.run(wait);
        String taps = System.getProperty("host.taps", "");
        for (String tap : taps.split(";")) {
            tap = tap.trim();
            if (tap.isEmpty()) {
                continue;
            }
            System.out.println("TAP " + tap);
            String[] xy = tap.split(",");
            if (tap.equals("BACK")) {
                driver.back();
            } else if (xy.length == 2 && xy[0].trim().matches("[0-9.]+") && xy[1].trim().matches("[0-9.]+")) {
                driver.tap(Float.parseFloat(xy[0].trim()), Float.parseFloat(xy[1].trim()));
            } else if (!driver.tap(tap)) {
                System.out.println("NOT FOUND " + tap);
            }
            driver.run(wait);
            System.out.println("NOW " + driver.screen().getClass().getSimpleName() + " " + driver.texts());
        }
        System.out.println("SHOWN " + driver.screen().getClass().getSimpleName() + " " + driver.texts());
    }
}
