/*
 * A river-only flood tactic that hits a group of the target's side at once. apply gathers the
 * units returned by collectConnected(target) and keeps those standing on a river tile. For each
 * OFFICIAL officer of the target's side among them, it rolls losses from the attacker's wisdom and
 * level and subtracts them from mobility. It then credits the attacker with experience.
 * getSuccessText lists each unit's loss from the map that apply leaves in damageByUnit, so it
 * needs apply to have run.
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
import com.vallenex.sango.util.GameUtils;
import com.vallenex.sango.widget.panel.RoleCard;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public final class WaterAttackStrategy extends TacticBase {

    /**
     * Loss per hit unit after clamping; because this is a HashMap, the success text lists units in
     * no fixed order.
     */
    private Map<RoleCard, Integer> damageByUnit;
    private Set<RoleCard> targets;

    public WaterAttackStrategy(BattleScreen screen) {
        super(screen);
        this.damage = 12;
    }

    @Override
    public final boolean isAvailable() {
        TerrainType terrainType = getTargetTerrain();
        return terrainType == TerrainType.RIVER;
    }

    @Override
    public final String getSuccessText() {
        StringBuffer text = new StringBuffer();
        text.append(attacker.role.getColoredName());
        text.append("[]对");
        text.append(target.role.getColoredName());
        text.append("[]使用[RED]水攻之计[]...");
        text.append("成功!\n");
        for (RoleCard unit : damageByUnit.keySet()) {
            text.append(unit.role.getColoredName());
            text.append("[]士兵损失");
            text.append("[#DA7900]");
            text.append(damageByUnit.get(unit));
            text.append("[]人!\n");
        }
        return text.toString();
    }

    @Override
    public final void apply() {
        reduceMorale();
        triggerHeroSkill();
        Map<RoleCard, Integer> damageByUnit = new HashMap<RoleCard, Integer>();
        Game game = GameContext.getInstance().game;
        Set<Role> forceRoles = new HashSet<Role>();
        // The side is chosen by where the target belongs: player roles if the target is one of
        // them, otherwise computer roles.
        if (game.getPlayerRoles().contains(target.role)) {
            forceRoles.addAll(game.getPlayerRoles());
        } else {
            forceRoles.addAll(game.getComputerRoles());
        }
        targets = collectConnected(target);
        Set<RoleCard> waterUnits = new HashSet<RoleCard>();
        for (RoleCard unit : targets) {
            // Pixel position divided by the scaled tile size gives the tile column and row, whose
            // tile id is mapped to a terrain.
            int x = (int) (unit.getX() / (screen.groundLayer.getTileWidth() * screen.scaleX));
            int y = (int) (unit.getY() / (screen.groundLayer.getTileHeight() * screen.scaleY));
            if (GameUtils.getTerrainType(screen.groundLayer.getCell(x, y).getTile().getId()) == TerrainType.RIVER) {
                waterUnits.add(unit);
            }
        }
        for (RoleCard unit : waterUnits) {
            if (unit.role.status == Role.RoleStatus.OFFICIAL && forceRoles.contains(unit.role)) {
                Random random = new Random();
                // Example: wisdom 80 and a roll of 3 give 80 * 23 / 10 = 184; level 142 adds 0;
                // plus 7 makes 191; the result is then scaled by getLevelRatio and truncated to
                // int.
                int damage = (int) ((attacker.role.getWiseTotal() * (20 + random.nextInt(7)) / 10
                        + (attacker.role.getLevel() / 142 - 1) + 7) * getLevelRatio());
                damageByUnit.put(unit, damage);
            }
        }
        // The field refers to this same map, so the clamped values written in the loop below also
        // reach getSuccessText.
        this.damageByUnit = damageByUnit;
        attacker.showMessage("水攻");
        attacker.refreshBars();
        int experience = 0;
        for (RoleCard unit : damageByUnit.keySet()) {
            // A loss that would leave zero or less sets mobility to 0 and records only what was
            // left, so experience counts real losses: a loss of 191 against mobility 150 yields
            // 150.
            if (unit.role.mobility - damageByUnit.get(unit) > 0) {
                unit.role.setMobility(unit.role.mobility - damageByUnit.get(unit));
                experience += damageByUnit.get(unit);
            } else {
                experience += unit.role.mobility;
                damageByUnit.put(unit, unit.role.mobility);
                unit.role.setMobility(0);
            }
            unit.showMessage("-" + String.valueOf(damageByUnit.get(unit)));
            unit.refreshBars();
        }
        GameUtils.addExperience(attacker.role, experience);
    }

    @Override
    public final String getFailureText() {
        StringBuffer text = new StringBuffer();
        text.append(attacker.role.getColoredName());
        text.append("[]对");
        text.append(target.role.getColoredName());
        text.append("[]使用[RED]水攻之计[]...");
        text.append("失败!\n");
        return text.toString();
    }

    @Override
    public final void finish() {
        reduceMorale();
    }

    @Override
    public final FrameSprite createEffect() {
        Texture texture = (Texture) GameAssets.getInstance().getAsset("battle", "water");
        FrameSprite sprite = new FrameSprite(texture, 1, 2, 5);
        sprite.playFrames(new int[]{0, 1}, true);
        return sprite;
    }

    @Override
    public final String getName() {
        return "水攻";
    }
}
