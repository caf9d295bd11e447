package com.vallenex.sango;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.vallenex.sango.base.schedule.EventHandler;
import com.vallenex.sango.base.schedule.EventManager;
import com.vallenex.sango.base.schedule.ScheduledEvent;
import com.vallenex.sango.base.screen.BaseScreen;
import com.vallenex.sango.platform.Platform;
import com.vallenex.sango.screen.SplashScreen;
import com.vallenex.sango.util.GameContext;

/**
 * 游戏主程序：切换画面，并把界面发出的事件排队交给各画面处理
 */
public class MainGame extends BaseGame {
    //调度事件管理
    public final EventManager eventManager = new EventManager();

    public MainGame(Platform platform) {
        super(platform);
        GameContext.getInstance().mainGame = this;
    }

    @Override
    public void create() {
        platform.init();
        SplashScreen splash = new SplashScreen();
        splash.buildContent();
        splash.releaseContent();
        setScreen(splash);
    }

    public final BaseScreen getCurrentScreen() {
        return (BaseScreen) getScreen();
    }

    /**
     * 发出一个事件，由当前画面在下一帧处理
     */
    public final void postActorEvent(int type, Actor target) {
        synchronized (eventManager) {
            ScheduledEvent event = eventManager.pool.poll();
            if (event == null) {
                event = new ScheduledEvent();
            }
            event.type = type;
            event.target = target;
            event.startTime = System.currentTimeMillis();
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
