/*
 * Holds the shared steps the screen tests use to drive the game through HostDriver with taps and
 * frames. newGame chains the menus from the main menu to the city prompt on the strategy map;
 * declineTournament and backToMenu handle the moments that follow it. waitText is the polling
 * primitive the other steps build on. find locates a visible actor by its simple class name, nth
 * counts the TextureGroups inside it, and tapActor taps an actor's centre. Each tap is followed by
 * running frames so the next screen can settle before the next step.
 */
package com.vallenex.sango.screen;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.vallenex.sango.base.widget.TextureGroup;
import com.vallenex.sango.host.HostDriver;

/** The taps a player makes on the way through the menus, shared by the game job tests. */
final class GameSteps {
    private GameSteps() {
    }

    static boolean waitText(HostDriver d, String text, long millis) throws InterruptedException {
        // Uses wall-clock time, rendering one frame before each check; on timeout it returns false
        // instead of failing, and leaves the decision to the caller.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            d.frame();
            if (d.texts().toString().contains(text)) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /** Main menu to the strategy map: 单人游戏, 剧本, the scenario, the lord, 开始. */
    static boolean newGame(HostDriver d, String scenario, String lord) throws InterruptedException {
        d.tap("单 人 游 戏");
        d.run(1500);
        d.tap("剧           本");
        d.run(1500);
        d.tap(scenario);
        d.waitFor(ChooseRoleScreen.class, 20000);
        d.run(1000);
        d.tap(lord);
        // Waits up to 5 s for 开 to be shown before tapping it.
        waitText(d, "开", 5000);
        d.tap("开");
        // Both waits must succeed: the map screen within 30 s, then the city prompt within 60 s;
        // if the first fails, the second is skipped.
        return d.waitFor(MainGameScreen.class, 30000) && waitText(d, "请选择自己的城池", 60000);
    }

    /** Declines the new year's tournament, if it is offered. */
    static void declineTournament(HostDriver d) throws InterruptedException {
        // Returns without tapping when no 取消 shows within 8 s, so callers can use it whether or
        // not the tournament is offered.
        if (waitText(d, "取    消", 8000)) {
            d.tap("取    消");
            d.run(1500);
        }
    }

    /** BACK, then 返回菜单 in the pop-up menu. */
    static boolean backToMenu(HostDriver d) throws InterruptedException {
        d.back();
        d.run(1000);
        d.tap("返回菜单");
        return d.waitFor(MainMenuScreen.class, 20000);
    }

    /** Taps the n-th image button of the visible bar of the given class. */
    static void tapButton(HostDriver d, String bar, int n) throws InterruptedException {
        // n sits in a one-element array so the count goes down across every branch of the
        // recursion, not only along one path.
        tapActor(d, nth(find(d.screen().getStage().getRoot(), bar), new int[]{n}));
    }

    static void tapActor(HostDriver d, Actor actor) throws InterruptedException {
        // Converts the actor's local centre to stage coordinates, the space d.tap receives here.
        Vector2 centre = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        d.tap(centre.x, centre.y);
        d.run(1500);
    }

    static Actor find(Actor actor, String type) {
        // Matching by simple class name lets callers name bars without importing their classes;
        // visibility is checked only on the match.
        if (actor.isVisible() && actor.getClass().getSimpleName().equals(type)) {
            return actor;
        }
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                Actor found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Actor nth(Actor actor, int[] n) {
        if (actor instanceof TextureGroup) {
            // Post-decrement: with n = 2, the first two TextureGroups return null and the third is
            // returned; no TextureGroup's own children are searched.
            return n[0]-- == 0 ? actor : null;
        }
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                Actor found = nth(child, n);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
