/*
 * Host runner (Robolectric stands in for the phone): starts the real AndroidLauncher, plays the GL
 * thread's part (setupGL, onSurfaceChanged, onDrawFrame in a loop on the main thread), prints each
 * screen as it is set with the text of its labels and buttons, and gives taps through the GL view's
 * touch events, as a finger would.
 */
package com.vallenex.sango.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.vallenex.sango.AndroidLauncher;
import com.vallenex.sango.asset.GameSettings;
import com.vallenex.sango.base.screen.BaseScreen;
import com.vallenex.sango.util.GameContext;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Starts the launcher on the test's thread and feeds it frames by hand, handing libGDX a GL10
 * proxy whose glGetString always answers "OpenGL ES 2.0" and whose other calls all return 0, false
 * or null, unlike the GL10 a GLSurfaceView hands its renderer, whose calls reach the device's
 * driver.
 */
public final class HostDriver {
    public static final int WIDTH = 1280;
    public static final int HEIGHT = 768;

    public final AndroidLauncher launcher;
    private final AndroidGraphics graphics;
    private final GL10 gl;
    private Screen shown;
    private long lastFrame = System.currentTimeMillis();
    public boolean print = true;

    private HostDriver(AndroidLauncher launcher) throws Exception {
        this.launcher = launcher;
        this.graphics = (AndroidGraphics) launcher.getGraphics();
        this.gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("glGetString")) {
                        return "OpenGL ES 2.0";
                    }
                    Class<?> type = method.getReturnType();
                    return type == int.class ? 0 : type == boolean.class ? false : null;
                });
        Method setupGL = AndroidGraphics.class.getDeclaredMethod("setupGL", GL10.class);
        setupGL.setAccessible(true);
        setupGL.invoke(graphics, gl);
        renew(GameSettings.class);
        graphics.onSurfaceChanged(gl, WIDTH, HEIGHT);
    }

    public static HostDriver start() throws Exception {
        GameServer.start();
        renew(GameContext.class);
        // audio assets: Robolectric's MediaPlayer plays any file, for an hour
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3600000, 0));
        // a phone has an ANDROID_ID, external storage and an installed APK a signature, Robolectric's none
        Environment.getExternalStorageDirectory().mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("308201b53082011ea003020102020453a1c2d4300d06092a864886f70d0101050500")};
        return new HostDriver(Robolectric.buildActivity(AndroidLauncher.class).setup().get());
    }

    /** A launcher start is a process start: the singleton's fields are a new one's, not the last test's. */
    private static void renew(Class<?> type) throws Exception {
        Constructor<?> make = type.getDeclaredConstructor();
        make.setAccessible(true);
        Object fresh = make.newInstance();
        Object current = type.getMethod("getInstance").invoke(null);
        for (Field field : type.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                field.set(current, field.get(fresh));
            }
        }
    }

    /** One frame of the GL thread, then the main looper's pending work. */
    public void frame() {
        // The instrumented backend reads Robolectric's clock: it follows real time here.
        long time = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(1, time - lastFrame)));
        lastFrame = time;
        graphics.onDrawFrame(gl);
        shadowOf(Looper.getMainLooper()).idle();
        Screen now = GameContext.getInstance().mainGame.getScreen();
        if (now != shown) {
            shown = now;
            if (print && now != null) {
                System.out.println("SCREEN " + now.getClass().getSimpleName() + " " + texts());
            }
        }
    }

    /** Frames for about the given real time, so timers and asset loading move on. */
    public void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            frame();
            Thread.sleep(10);
        }
    }

    /** Runs frames until a screen of the class is shown, for at most the given real time. */
    public boolean waitFor(Class<? extends Screen> type, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            frame();
            if (type.isInstance(screen()) && type.isInstance(shown)) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    public BaseScreen screen() {
        Screen screen = GameContext.getInstance().mainGame.getScreen();
        return screen instanceof BaseScreen ? (BaseScreen) screen : null;
    }

    /** The text of every visible label, button and text field on the current screen's stage. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        BaseScreen screen = screen();
        if (screen != null) {
            collect(screen.getStage().getRoot(), texts);
        }
        return texts;
    }

    private static void collect(Actor actor, List<String> texts) {
        if (!actor.isVisible()) {
            return;
        }
        if (actor instanceof Label && ((Label) actor).getText().length() > 0) {
            texts.add(((Label) actor).getText().toString());
        } else if (actor instanceof TextField) {
            texts.add(((TextField) actor).getText());
        }
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                collect(child, texts);
            }
        }
    }

    /** A tap at stage (world) coordinates, through the GL view as a finger's. */
    public void tap(float stageX, float stageY) throws InterruptedException {
        Stage stage = screen().getStage();
        Vector2 point = stage.stageToScreenCoordinates(new Vector2(stageX, stageY));
        touch(MotionEvent.ACTION_DOWN, point.x, point.y);
        run(100);
        touch(MotionEvent.ACTION_UP, point.x, point.y);
        run(100);
    }

    /** The phone's BACK key, pressed and released on the GL view. */
    public void back() throws InterruptedException {
        graphics.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        graphics.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        run(100);
    }

    /** Taps the centre of the visible label or button whose text contains the given text. */
    public boolean tap(String text) throws InterruptedException {
        Actor actor = find(screen().getStage().getRoot(), text);
        if (actor == null) {
            return false;
        }
        Vector2 centre = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        tap(centre.x, centre.y);
        return true;
    }

    private static Actor find(Actor actor, String text) {
        if (!actor.isVisible()) {
            return null;
        }
        if (actor instanceof Label && ((Label) actor).getText().toString().contains(text)) {
            return actor;
        }
        if (actor instanceof Group) {
            List<Actor> children = new ArrayList<>();
            for (Actor child : ((Group) actor).getChildren()) {
                children.add(child);
            }
            for (int i = children.size() - 1; i >= 0; i--) {
                Actor found = find(children.get(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        graphics.getView().dispatchTouchEvent(event);
        event.recycle();
        Gdx.graphics.requestRendering();
    }
}
