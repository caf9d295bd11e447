/*
 * Plays the game through HostDriver the way a player would. start and newGame tap from the main
 * menu through the 原版 scenario to the strategy map, and the instance methods tap cities, bars,
 * role cards, the keypad and the mini map. Widgets are found by walking the visible actor tree of
 * the current screen. Each tap is followed by running the given milliseconds of frames, so the
 * next lookup sees the screen that tap produced. The static lookups read the game held by
 * GameContext, so they only make sense once start has reached the map.
 */
package com.vallenex.sango.strategy.main;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.vallenex.sango.base.widget.TextureGroup;
import com.vallenex.sango.entity.City;
import com.vallenex.sango.entity.Game;
import com.vallenex.sango.entity.Kingdom;
import com.vallenex.sango.entity.Role;
import com.vallenex.sango.host.HostDriver;
import com.vallenex.sango.screen.ChooseRoleScreen;
import com.vallenex.sango.screen.MainGameScreen;
import com.vallenex.sango.screen.MainMenuScreen;
import com.vallenex.sango.util.GameContext;
import com.vallenex.sango.widget.CityWidget;
import com.vallenex.sango.widget.MiniMap;
import com.vallenex.sango.widget.NumberInputSprite;
import com.vallenex.sango.widget.RoleDetailPanel;
import com.vallenex.sango.widget.RoleSelectPanel;
import com.vallenex.sango.widget.StatusBar;
import com.vallenex.sango.widget.menu.ConfirmMenuBar;
import com.vallenex.sango.widget.menu.MainMenuBar;

import java.util.ArrayList;
import java.util.List;

/** A player's taps on the strategy map (原版设定), shared by the command tests of this package. */
final class MapSteps {
    /**
     * The driver every step goes through; tests also call it directly for taps by text and for
     * waits.
     */
    final HostDriver d;

    private MapSteps(HostDriver d) {
        this.d = d;
    }

    /** Main menu to the strategy map as the given lord, the new year's tournament declined. */
    static MapSteps newGame(String lord) throws Exception {
        MapSteps s = start(lord);
        // The tournament offer is recognised by its 取    消 button, spaces included, within 6
        // seconds; if it never shows, the map is returned as it is.
        if (s.shows("取    消", 6000)) {
            s.d.tap("取    消");
            s.d.run(1500);
        }
        return s;
    }

    /** To the strategy map, where the new year's tournament is offered. */
    static MapSteps start(String lord) throws Exception {
        MapSteps s = new MapSteps(HostDriver.start());
        s.d.waitFor(MainMenuScreen.class, 20000);
        s.d.tap("单 人");
        // Taps by text are separated by a run, so the next label is on screen before it is looked
        // for.
        s.d.run(1500);
        s.d.tap("剧");
        s.d.run(1500);
        s.d.tap("原 版");
        s.d.waitFor(ChooseRoleScreen.class, 20000);
        s.d.run(1000);
        s.d.tap(lord);
        // The result is ignored: this only waits up to 5 seconds for a text containing 开 before
        // tapping it.
        s.shows("开", 5000);
        s.d.tap("开");
        // The map counts as ready only once the game screen is up and its city prompt appears; the
        // error lists every text on screen to show where the start stopped.
        if (!s.d.waitFor(MainGameScreen.class, 30000) || !s.shows("请选择自己的城池", 60000)) {
            throw new AssertionError("no strategy map: " + s.d.texts());
        }
        return s;
    }

    static Game game() {
        return GameContext.getInstance().game;
    }

    static City city(String code) {
        // Scans the cities of every force and returns the first with that code, or null when no
        // force holds it.
        for (Kingdom k : game().forceMap.values()) {
            for (City c : k.cities) {
                if (c.code.equals(code)) {
                    return c;
                }
            }
        }
        return null;
    }

    static Role role(String code) {
        // Only roles stationed in a city of some force are found; any other role code gives null.
        for (Kingdom k : game().forceMap.values()) {
            for (City c : k.cities) {
                for (Role r : c.roles) {
                    if (r.code.equals(code)) {
                        return r;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Polls by rendering a frame and looking for the text as a substring of all shown texts, every
     * 10 ms until the time is up. The do-while checks at least once, so a zero or negative wait
     * still reads the current frame.
     */
    boolean shows(String text, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            d.frame();
            if (d.texts().toString().contains(text)) {
                return true;
            }
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        return false;
    }

    /** Taps the widget of a city on the map. */
    void city(String code, long wait) throws InterruptedException {
        // Only visible city widgets are searched; a city whose widget is hidden or absent fails
        // the test.
        for (Actor a : all(d.screen().getStage().getRoot(), CityWidget.class)) {
            if (((CityWidget) a).city.code.equals(code)) {
                tap(a, wait);
                return;
            }
        }
        throw new AssertionError("city not shown: " + code);
    }

    /** A city, a button of the gate bar, then the n-th button of the bar that opens. */
    void menu(String code, int gate, Class<?> type, int n) throws InterruptedException {
        city(code, 1500);
        bar(MainMenuBar.class, gate);
        bar(type, n);
    }

    /** Taps the n-th image button of the visible bar of the given class. */
    void bar(Class<?> type, int n) throws InterruptedException {
        bar(type, n, 1500);
    }

    void bar(Class<?> type, int n, long wait) throws InterruptedException {
        // Only the first visible bar of that class counts. n indexes its TextureGroups in the
        // pre-order of all, so a bar with fewer than n + 1 of them throws
        // IndexOutOfBoundsException.
        List<Actor> bars = all(d.screen().getStage().getRoot(), type);
        if (bars.isEmpty()) {
            throw new AssertionError("no " + type.getSimpleName() + ": " + d.texts());
        }
        tap(all(bars.get(0), TextureGroup.class).get(n), wait);
    }

    /** Picks the cards of these roles in the visible role list and confirms it. */
    void pick(String... codes) throws InterruptedException {
        // Codes with no card in the first visible list are passed over without error; button 0 of
        // the list then confirms the choice.
        Actor list = all(d.screen().getStage().getRoot(), RoleSelectPanel.class).get(0);
        for (String code : codes) {
            for (Actor a : all(list, RoleDetailPanel.class)) {
                if (((RoleDetailPanel) a).role.code.equals(code)) {
                    tap(a, 300);
                }
            }
        }
        bar(RoleSelectPanel.class, 0);
    }

    /** The confirm button of the command bar; the texts shown while the outcome is on screen. */
    String confirm() throws InterruptedException {
        // The texts are read right after the short 300 ms run and before the longer one, so a
        // message shown only briefly after confirming is still captured.
        bar(ConfirmMenuBar.class, 0, 300);
        String shown = d.texts().toString();
        d.run(1500);
        return shown;
    }

    /** Types a number on the visible keypad and confirms it. */
    void type(String digits) throws InterruptedException {
        for (char c : digits.toCharArray()) {
            // Each digit key is found by its label with the [BLACK] colour markup, so "300" taps
            // [BLACK]3, [BLACK]0 and [BLACK]0; button 14 of the keypad then confirms.
            d.tap("[BLACK]" + c);
        }
        bar(NumberInputSprite.class, 14);
    }

    /** Moves the map to a city through the mini map. */
    void look(String code) throws InterruptedException {
        City c = city(code);
        tap(((StatusBar) all(d.screen().getStage().getRoot(), StatusBar.class).get(0)).locationButton, 1500);
        Actor map = all(d.screen().getStage().getRoot(), MiniMap.class).get(0);
        // The point on the mini map is taken from the city's capacity and ranking in the map's own
        // coordinates: capacity 400 and ranking 100 give (100, 24), which is then turned into
        // stage coordinates for the tap.
        tap(map, map.localToStageCoordinates(new Vector2(c.capacity / 4f, c.ranking * 0.24f)), 1500);
    }

    void tap(Actor a, long wait) throws InterruptedException {
        // Taps the centre: a 64 by 48 actor is tapped at its local (32, 24), converted to stage
        // coordinates.
        tap(a, a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2)), wait);
    }

    private void tap(Actor a, Vector2 at, long wait) throws InterruptedException {
        // The point is tapped first and the frames run afterwards, so the wait covers whatever the
        // tap opens.
        d.tap(at.x, at.y);
        d.run(wait);
    }

    static List<Actor> all(Actor actor, Class<?> type) {
        List<Actor> found = new ArrayList<>();
        // A hidden actor excludes its whole subtree, even children that are themselves visible.
        if (!actor.isVisible()) {
            return found;
        }
        // The actor is checked before its children, giving the pre-order results that bar and pick
        // rely on for their indexes.
        if (type.isInstance(actor)) {
            found.add(actor);
        }
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                found.addAll(all(child, type));
            }
        }
        return found;
    }
}
