/*
 * Static helpers that build the 洛阳 battle and look up its cities, roles and cards. battle starts a
 * new game and clears 洛阳 down to its two defenders. It then posts the menu events in order and
 * answers both number pads. The lookups search only the cities listed under forceMap, and place
 * and tapTile convert tile coordinates to stage pixels.
 */
package com.vallenex.sango.screen;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.vallenex.sango.entity.City;
import com.vallenex.sango.entity.Kingdom;
import com.vallenex.sango.entity.Role;
import com.vallenex.sango.host.HostDriver;
import com.vallenex.sango.util.GameContext;
import com.vallenex.sango.util.GameUtils;
import com.vallenex.sango.widget.panel.RoleCard;

import java.util.ArrayList;

/**
 * 原版设定, 曹操: 陈留 (曹操, 夏侯惇) marches on 洛阳 (董卓, 吕布). The 作战 menu's event (82) and
 * the confirm events of its role list (64), confirm bar (67) and number pad (78) are posted as
 * those buttons do. A battle tile is 64 stage pixels.
 */
public final class WarSteps {
    private WarSteps() {
    }

    public static HostDriver battle(boolean food) throws Exception {
        HostDriver d = HostDriver.start();
        // The results of these two waits are not checked; a failure here shows up in later steps.
        d.waitFor(MainMenuScreen.class, 20000);
        GameSteps.newGame(d, "原 版 设 定", "曹操");
        GameSteps.declineTournament(d);
        // 陈留 is tapped up to five times, with a 1500 ms wait each, until the destination prompt
        // shows.
        for (int i = 0; i < 5 && !GameSteps.waitText(d, "往何处去", 1500); i++) {
            d.tap("陈留");
        }
        // the computer's first turn may have moved generals: 洛阳 holds 董卓 and 吕布 only
        for (Role r : new ArrayList<>(city("C1").roles)) {
            GameUtils.moveRoleToCity(r, city("C3"));
        }
        GameUtils.moveRoleToCity(role("8A"), city("C1"));
        GameUtils.moveRoleToCity(role("08"), city("C1"));
        GameContext.getInstance().mainGame.postActorEvent(82, null);
        d.run(1500);
        d.tap("洛阳");
        d.run(1500);
        d.tap("曹操");
        d.tap("夏侯惇");
        // Events 64 and 67 must be posted in this order: the role list first, then the confirm
        // bar.
        post(d, 64);
        post(d, 67);
        // The first pad always takes its maximum. The second takes its maximum only when food is
        // true; otherwise its starting value is confirmed.
        d.tap("最大");
        post(d, 78);
        if (food) {
            d.tap("最大");
        }
        post(d, 78);
        d.waitFor(BattleScreen.class, 20000);
        d.run(1000);
        return d;
    }

    public static void post(HostDriver d, int type) throws InterruptedException {
        GameContext.getInstance().mainGame.postActorEvent(type, null);
        d.run(1500);
    }

    /**
     * Returns the first owned city with that code, or null; a city missing from every force's list
     * is never found.
     */
    public static City city(String code) {
        for (Kingdom k : GameContext.getInstance().game.forceMap.values()) {
            for (City c : k.cities) {
                if (c.code.equals(code)) {
                    return c;
                }
            }
        }
        return null;
    }

    /**
     * Finds roles only through city roles lists, so a role not placed in any owned city gives
     * null.
     */
    public static Role role(String code) {
        for (Kingdom k : GameContext.getInstance().game.forceMap.values()) {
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
     * Returns null when no card on the battle map has the code; place would then throw.
     */
    public static RoleCard card(BattleScreen b, String code) {
        for (Actor a : b.unitGroup.getChildren()) {
            if (a instanceof RoleCard && ((RoleCard) a).role.code.equals(code)) {
                return (RoleCard) a;
            }
        }
        return null;
    }

    /** Sets a card on a tile, as a finished move leaves it. */
    public static RoleCard place(BattleScreen b, String code, int x, int y) {
        RoleCard c = card(b, code);
        c.role.extraA = x;
        c.role.extraB = y;
        // Tiles are 64 pixels, and a card's origin sits at the tile's lower-left corner; (15,6)
        // places it at (960, 384).
        c.setPosition(x * 64, y * 64);
        return c;
    }

    public static void tapTile(HostDriver d, int x, int y) throws InterruptedException {
        // The +32 aims at the tile centre, for example (15,6) taps (992, 416), and the 800 ms run
        // lets the tap's toast or move finish.
        d.tap(x * 64 + 32, y * 64 + 32);
        d.run(800);
    }
}
