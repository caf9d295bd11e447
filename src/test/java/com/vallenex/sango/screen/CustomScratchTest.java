package com.vallenex.sango.screen;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.vallenex.sango.host.GameServer;
import com.vallenex.sango.host.HostDriver;
import com.vallenex.sango.util.GameContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CustomScratchTest {
    @Test
    public void explore() throws Exception {
        HostDriver d = HostDriver.start();
        assertTrue(d.waitFor(MainMenuScreen.class, 15000));
        GameServer.Player p = GameServer.start().player(GameContext.getInstance().mainGame.platform.getDeviceId());
        p.points = 1000; p.stones = 50;
        d.run(500);
        d.tap("单 人 游 戏"); d.run(800);
        d.tap("新   武   将"); d.run(800);
        d.tap("新           建");
        assertTrue(d.waitFor(CreateRoleScreen.class, 8000));
        d.run(1000);
        System.out.println("T1 " + d.texts());
        d.tap("创      建"); d.run(1000);
        System.out.println("T2 " + d.texts() + " toast " + ShadowToast.getTextOfLatestToast());
        d.tap("修  改  姓"); d.run(500);
        input(d, "赵");
        System.out.println("T3 " + d.texts() + " toast " + ShadowToast.getTextOfLatestToast());
        d.tap("选      择"); d.run(1000);
        System.out.println("T4 " + d.texts());
    }

    static void input(HostDriver d, String text) throws Exception {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        System.out.println("DIALOG " + dialog);
        EditText edit = find(dialog.getWindow().getDecorView());
        edit.setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        d.run(500);
    }

    static EditText find(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = find(((ViewGroup) v).getChildAt(i)); if (e != null) return e; }
        return null;
    }
}
