/*
 * Walks the account-info screens on one HostDriver: change password, change nickname, show account
 * and switch account. Each step checks the toast its submit leaves, and the test finally checks
 * the platform's stored account. The steps depend on one another: the new password p2 from the
 * first screen is the old password on the nickname screen and is shown on the account screen.
 */
package com.vallenex.sango.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.vallenex.sango.host.HostDriver;
import com.vallenex.sango.platform.Platform;
import com.vallenex.sango.util.GameContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    private HostDriver d;

    /**
     * The first call starts the host. Later calls tap near the bottom-right corner to leave the
     * current screen, and the main-menu wait checks that it returned.
     */
    private void open(String item, Class<? extends Screen> screen) throws Exception {
        if (d == null) {
            d = HostDriver.start();
        } else {
            d.tap(1250, 740);
        }
        assertTrue(d.waitFor(MainMenuScreen.class, 15000));
        d.run(500);
        d.tap("账 号 信 息");
        d.run(1000);
        d.tap(item);
        assertTrue(d.waitFor(screen, 8000));
        d.run(300);
    }

    /** Types the values into the screen's text fields, top to bottom, then taps the button. */
    private String submit(String button, String... values) throws Exception {
        // Fields are filled in the child order of the top-most group on the stage root, so values
        // needs at least as many entries as there are text fields. The toast is read right after
        // the tap, without running the driver.
        int i = 0;
        for (Actor actor : ((com.badlogic.gdx.scenes.scene2d.Group) d.screen().getStage().getRoot().getChildren().peek()).getChildren()) {
            if (actor instanceof TextField) {
                ((TextField) actor).setText(values[i++]);
            }
        }
        d.tap(button);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void passwordAndNicknameChangedAreShownAndEmptyFieldsRefused() throws Exception {
        open("修 改 密 码", ChangePasswordScreen.class);
        Platform platform = GameContext.getInstance().mainGame.platform;
        String account = platform.getAccountName(), old = platform.getPassword();
        // A single space counts as an empty old password.
        assertEquals("请填写旧密码！", submit("修改密码", account, " ", "p2"));
        assertEquals("账号或原密码错误", submit("修改密码", account, "wrong", "p2"));
        assertEquals("密码已修改", submit("修改密码", account, old, "p2"));
        open("修 改 昵 称", ChangeNicknameScreen.class);
        assertEquals("请填写昵称！", submit("修改昵称", account, "p2", ""));
        assertEquals("昵称已修改", submit("修改昵称", account, "p2", "阿斗"));
        open("显 示 账 号", AccountScreen.class);
        assertTrue(d.texts().containsAll(java.util.Arrays.asList(account, "阿斗", "p2")));
        open("切 换 账 号", SwitchAccountScreen.class);
        // Submitting the current account name is refused even with a new password.
        assertEquals("账号未发生变更!", submit("设置账号", account, "p3"));
        submit("设置账号", "liubei", "p3");
        d.run(500);
        // After the confirm tap the platform already holds the new account and password while the
        // check runs.
        d.tap("确");
        assertEquals("校验账号中, 请稍后...", ShadowToast.getTextOfLatestToast());
        assertEquals("liubei", platform.getAccountName());
        assertEquals("p3", platform.getPassword());
    }
}
