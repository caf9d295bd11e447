/*
 * A river-only tactic: on success it lowers baseStrength for officials on the target's side who
 * stand in the cluster of units touching the target. isAvailable must run before apply, because it
 * fills connectedUnits through collectConnected. apply then builds chainTargets, which
 * getSuccessText lists. Both apply and finish deduct the casting cost through reduceMorale.
 */
package com.vallenex.sango.strategy.tactic;

import com.badlogic.gdx.graphics.Texture;
import com.vallenex.sango.asset.GameAssets;
import com.vallenex.sango.base.widget.FrameSprite;
import com.vallenex.sango.entity.Game;
import com.vallenex.sango.entity.Role;
import com.vallenex.sango.entity.type.TerrainType;
import com.vallenex.sango.screen.BattleScreen;
import com.vallenex.sango.util.GameContext;
import com.vallenex.sango.widget.panel.RoleCard;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public final class ChainTactic extends TacticBase {

    /**
     * Units reached from the target through orthogonally adjacent tiles, the target included;
     * every isAvailable call refills it.
     */
    private Set<RoleCard> connectedUnits;

    /**
     * Units hit by the last apply, each mapped to the amount taken from its baseStrength.
     */
    private Map<RoleCard, Integer> chainTargets;

    private boolean[][] passableGrid;

    public ChainTactic(BattleScreen screen) {
        super(screen);
        this.passableGrid = passable;
        // The casting cost that reduceMorale takes from the attacker's baseBravery.
        this.damage = 10;
    }

    @Override
    public String getName() {
        return "连环计";
    }

    @Override
    public boolean isAvailable() {
        TerrainType terrain = getTargetTerrain();
        connectedUnits = collectConnected(target);
        // The cluster needs the target plus at least one other unit, so a lone target on a river
        // gives false.
        return terrain == TerrainType.RIVER && connectedUnits.size() > 1;
    }

    @Override
    public String getSuccessText() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(attacker.role.getColoredName());
        buffer.append("[]对");
        buffer.append(target.role.getColoredName());
        buffer.append("[]使用[RED]连环计[]...");
        buffer.append("成功!\n");
        for (RoleCard rc : chainTargets.keySet()) {
            buffer.append(rc.role.getColoredName());
            buffer.append("[]中计无法移动!\n");
        }
        return buffer.toString();
    }

    @Override
    public void apply() {
        this.reduceMorale();
        Game game = GameContext.getInstance().game;
        // If the target is not a player role, the computer side is used, so a role in neither list
        // counts as computer.
        Set<Role> rolesPorC = new HashSet<>();
        if (game.getPlayerRoles().contains(target.role)) {
            rolesPorC.addAll(game.getPlayerRoles());
        } else {
            rolesPorC.addAll(game.getComputerRoles());
        }
        Map<RoleCard, Integer> chainTargetMap = new HashMap<>();
        for (RoleCard rc : connectedUnits) {
            // Units of the other side and non-officials were counted for availability but are
            // skipped here.
            if (rc.role.status == Role.RoleStatus.OFFICIAL && rolesPorC.contains(rc.role)) {
                // nextInt(3) + 3 yields 3, 4 or 5.
                chainTargetMap.put(rc, new Random().nextInt(3) + 3);
            }
        }
        this.chainTargets = chainTargetMap;
        this.attacker.showMessage("连环计");
        this.attacker.refreshBars();
        for (RoleCard rc : chainTargets.keySet()) {
            // No floor is applied, so baseStrength 4 hit by 5 becomes -1.
            rc.role.baseStrength = rc.role.baseStrength - chainTargets.get(rc);
            rc.showMessage("-" + String.valueOf(chainTargets.get(rc)));
            rc.refreshBars();
        }
    }

    @Override
    public String getFailureText() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(attacker.role.getColoredName());
        buffer.append("[]对");
        buffer.append(target.role.getColoredName());
        buffer.append("[]使用[RED]连环计[]...");
        buffer.append("失败!\n");
        return buffer.toString();
    }

    @Override
    public void finish() {
        this.reduceMorale();
    }

    @Override
    public final FrameSprite createEffect() {
        FrameSprite fs = new FrameSprite((Texture) GameAssets.getInstance().getAsset("battle", "chain"), 1, 2, 5);
        fs.playFrames(new int[]{0, 1}, true);
        return fs;
    }
}
