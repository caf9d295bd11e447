package com.vallenex.sango.screen;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.vallenex.sango.host.HostDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScratchDbTest {
    static boolean waitText(HostDriver d, String text, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            d.frame();
            if (d.texts().toString().contains(text)) return true;
            Thread.sleep(10);
        }
        return false;
    }
    static void dump(Actor a, String ind) {
        if (!a.isVisible()) return;
        Vector2 p = a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2));
        System.out.println(ind + a.getClass().getSimpleName() + " " + a.getName() + " c=" + (int) p.x + "," + (int) p.y + " " + (int) a.getWidth() + "x" + (int) a.getHeight());
        if (a instanceof Group && ind.length() < 8) for (Actor c : ((Group) a).getChildren()) dump(c, ind + " ");
    }
    @Test
    public void x() throws Exception {
        HostDriver d = HostDriver.start();
        d.waitFor(MainMenuScreen.class, 20000);
        d.tap("单 人 游 戏"); d.run(1500);
        d.tap("剧           本"); d.run(1500);
        d.tap("原 版 设 定");
        d.waitFor(ChooseRoleScreen.class, 20000);
        d.tap("曹操"); d.run(500); d.tap("开");
        d.waitFor(MainGameScreen.class, 30000);
        System.out.println("SEL " + waitText(d, "请选择自己的城池", 30000));
        if (waitText(d, "取    消", 3000)) { d.tap("取    消"); d.run(1500); }
        System.out.println("TEXTS " + d.texts());
        d.tap("陈留"); d.run(2000);
        System.out.println("TEXTS " + d.texts());
        dump(d.screen().getStage().getRoot(), "");
    }
}
