/*
 * Drives the game on libGDX. It registers itself in GameContext and, on create, initialises the
 * platform and sets the splash screen. Each frame it renders the current screen, then the live
 * toasts. postActorEvent queues events on eventManager for the handlers registered there, reusing
 * pooled event objects. Posting and clearing lock eventManager, so they can be called from more
 * than one thread.
 */
package com.vallenex.sango;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.vallenex.sango.asset.GameAssets;
import com.vallenex.sango.base.schedule.EventHandler;
import com.vallenex.sango.base.schedule.EventManager;
import com.vallenex.sango.base.schedule.ScheduledEvent;
import com.vallenex.sango.base.screen.BaseScreen;
import com.vallenex.sango.base.widget.Toast;
import com.vallenex.sango.platform.Platform;
import com.vallenex.sango.screen.SplashScreen;
import com.vallenex.sango.util.GameContext;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 游戏主程序：切换画面，并把界面发出的事件排队交给各画面处理
 */
public class MainGame extends BaseGame {
    //调度事件管理
    public final EventManager eventManager = new EventManager();
    //提示消息的样式和正在显示的提示
    public Toast.ToastBuilder toastStyle;
    /**
     * Copy-on-write, so render can remove finished toasts while iterating, and toasts added
     * meanwhile do not break that loop.
     */
    public final List<Toast> toasts = new CopyOnWriteArrayList<>();

    public MainGame(Platform platform) {
        super(platform);
        // Registered before create runs, so code reached from create can already find the game
        // through GameContext.
        GameContext.getInstance().mainGame = this;
    }

    @Override
    public void create() {
        // Platform initialisation runs before any asset or screen is touched.
        platform.init();
        toastStyle = new Toast.ToastBuilder.BuildGuard().builder;
        toastStyle.font = GameAssets.getInstance().getSkin(26).getFont("default-font");
        SplashScreen splash = new SplashScreen();
        splash.buildContent();
        splash.releaseContent();
        setScreen(splash);
    }

    @Override
    public void render() {
        super.render();
        // Toasts are drawn after super.render, so they appear on top of the screen.
        Iterator<Toast> it = toasts.iterator();
        while (it.hasNext()) {
            Toast toast = it.next();
            // A toast whose render returns false is finished. Removal goes through the list
            // because a copy-on-write iterator does not support remove, and the loop keeps walking
            // its snapshot.
            if (!toast.render(Gdx.graphics.getDeltaTime())) {
                toasts.remove(toast);
            }
        }
    }

    public final BaseScreen getCurrentScreen() {
        return (BaseScreen) getScreen();
    }

    /**
     * 发出一个事件，由当前画面在下一帧处理
     */
    public final void postActorEvent(int type, Actor target) {
        synchronized (eventManager) {
            // Reuses an event from the pool when one is free, otherwise allocates a new one.
            ScheduledEvent event = eventManager.pool.poll();
            if (event == null) {
                event = new ScheduledEvent();
            }
            event.type = type;
            event.target = target;
            event.startTime = System.currentTimeMillis();
            // Due time equals start time, so the event is due at once rather than delayed.
            event.dueTime = event.startTime;
            eventManager.queue.add(event);
        }
    }

    public final void addEventHandler(EventHandler handler) {
        eventManager.addListener(handler);
    }

    public final void removeEventHandler(EventHandler handler) {
        eventManager.removeListener(handler);
    }

    public final synchronized void clearEventHandlers() {
        eventManager.listeners.clear();
    }

    /**
     * 丢弃尚未处理的事件
     */
    public final void clearEvents() {
        synchronized (eventManager) {
            // Queued events go back to the pool instead of being dropped, so postActorEvent can
            // reuse them.
            eventManager.pool.addAll(eventManager.queue);
            eventManager.queue.clear();
        }
    }

    @Override
    public void pause() {
        super.pause();
        platform.pause();
    }

    @Override
    public void resume() {
        super.resume();
        platform.resume();
    }
}
