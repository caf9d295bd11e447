/*
 * Implements a fire tactic against the target and the units connected to it. It is offered unless
 * the target stands on sand or in a city. apply recomputes the connected set each time, drops
 * units standing on sand or city tiles, and keeps OFFICIAL units on the target's side. Each kept
 * unit gets a wisdom-based loss, tripled for PLANT_ARMOR and scaled by the level ratio. Each loss
 * is then clamped to the unit's mobility, the total actually removed becomes the attacker's
 * experience, and getSuccessText lists the clamped losses.
 */
package com.vallenex.sango.strategy.tactic;

import com.badlogic.gdx.graphics.Texture;
import com.vallenex.sango.asset.GameAssets;
import com.vallenex.sango.base.widget.FrameSprite;
import com.vallenex.sango.entity.Game;
import com.vallenex.sango.entity.Role;
import com.vallenex.sango.entity.type.ArmyType;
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

/**
 * 劫火之计
 */
public final class RaidFireTactic extends TacticBase {
    /**
     * Clamped per-unit losses from the last apply; the field is null until apply runs, and
     * getSuccessText reads it.
     */
    private Map<RoleCard, Integer> losses;
    /**
     * Overwritten by every apply call, so it reflects the units connected to the target when the
     * tactic resolves.
     */
    private Set<RoleCard> targets;

    public RaidFireTactic(final BattleScreen screen) {
        super(screen);
        this.damage = 12;
    }

    @Override
    public final boolean isAvailable() {
        final TerrainType type = getTargetTerrain();
        return type != TerrainType.SAND && type != TerrainType.CITY;
    }

    @Override
    public final String getSuccessText() {
        final StringBuffer buf = new StringBuffer();
        buf.append(this.attacker.role.getColoredName());
        buf.append("[]对");
        buf.append(this.target.role.getColoredName());
        buf.append("[]使用[RED]劫火之计[]...");
        buf.append("成功!\n");
        for (final RoleCard card : this.losses.keySet()) {
            buf.append(card.role.getColoredName());
            buf.append("[]士兵损失");
            buf.append("[#DA7900]");
            buf.append(this.losses.get(card));
            buf.append("[]人!\n");
        }

        return buf.toString();
    }

    @Override
    public final void apply() {
        this.reduceMorale();
        this.triggerHeroSkill();
        final Game game = GameContext.getInstance().game;
        final Set<Role> roles = new HashSet<Role>();
        if (game.getPlayerRoles().contains(this.target.role)) {
            roles.addAll(game.getPlayerRoles());
        } else {
            roles.addAll(game.getComputerRoles());
        }

        final Map<RoleCard, Integer> losses = new HashMap<RoleCard, Integer>();

        this.targets = this.collectConnected(this.target);
        final Set<RoleCard> cards = new HashSet<RoleCard>();
        for (final RoleCard card : this.targets) {
            final int x = (int) (card.getX() / (this.screen.groundLayer.getTileWidth() * this.screen.scaleX));
            final int y = (int) (card.getY() / (this.screen.groundLayer.getTileHeight() * this.screen.scaleY));
            final int tileId = this.screen.groundLayer.getCell(x, y).getTile().getId();
            // Terrain is tested on each unit's own tile, so a connected unit in a city takes no
            // loss even though the target itself qualified.
            if (GameUtils.getTerrainType(tileId) == TerrainType.SAND
                    || GameUtils.getTerrainType(tileId) == TerrainType.CITY) {
                continue;
            }

            cards.add(card);
        }

        for (final RoleCard card : cards) {
            if (card.role.status != Role.RoleStatus.OFFICIAL) {
                continue;
            }

            if (!roles.contains(card.role)) {
                continue;
            }

            // There is no level term, only a roll from 30 to 35. Wisdom 70 with a roll of 32 gives
            // 2240/10 = 224, or 672 for PLANT_ARMOR, before the level ratio and its int
            // truncation.
            int hurt = (new Random().nextInt(6) + 30) * this.attacker.role.getWiseTotal() / 10;

            if (card.role.getArmyType() == ArmyType.PLANT_ARMOR) {
                hurt *= 3;
            }

            // 伤兵计算
            hurt *= getLevelRatio();
            losses.put(card, hurt);
        }

        this.losses = losses;

        // UI
        this.attacker.showMessage("劫火");
        this.attacker.refreshBars();
        int gain = 0;
        for (final RoleCard card : this.losses.keySet()) {
            // When remaining mobility is equal to or below the loss, the else branch runs: the
            // recorded loss becomes the remaining mobility and mobility is set to 0, so gain never
            // counts more than was removed.
            if (card.role.mobility - this.losses.get(card) > 0) {
                card.role.setMobility(card.role.mobility - this.losses.get(card));
                gain += this.losses.get(card);
            } else {
                gain += card.role.mobility;
                this.losses.put(card, card.role.mobility);
                card.role.setMobility(0);
            }
        }

        GameUtils.addExperience(this.attacker.role, gain);
    }

    @Override
    public final String getFailureText() {
        final StringBuffer buf = new StringBuffer();
        buf.append(this.attacker.role.getColoredName());
        buf.append("[]对");
        buf.append(this.target.role.getColoredName());
        buf.append("[]使用[RED]劫火之计[]...");
        buf.append("失败!\n");
        return buf.toString();
    }

    @Override
    public final void finish() {
        this.reduceMorale();
    }

    @Override
    public final FrameSprite createEffect() {
        FrameSprite sprite = new FrameSprite((Texture) GameAssets.getInstance().getAsset("battle", "fire"), 1, 2, 5);
        sprite.playFrames(new int[] { 0, 1 }, true);
        return sprite;
    }

    @Override
    public final String getName() {
        return "劫火";
    }

}
