/*
 * Implements a tactic that hits several units on the target's side at once. isAvailable stores the
 * set collectConnected returns for the target and requires more than one unit plus hill or forest
 * under the target. apply reuses that set, keeps units on hill or forest that are OFFICIAL and on
 * the target's side, and rolls a separate loss for each. Each loss is clamped to that unit's
 * mobility, and the clamped losses feed the per-unit messages, the success text and the attacker's
 * experience.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * 共杀之计
 */
public final class JointKillTactic extends TacticBase {
    /**
     * Per-unit loss after clamping, filled by apply. getSuccessText iterates it, so apply must
     * have run first, and HashMap iteration order decides the order of the lines.
     */
    private Map<RoleCard, Integer> losses;
    /**
     * Shared between isAvailable and apply: apply reuses whatever isAvailable last stored and only
     * recomputes when it is null.
     */
    private Set<RoleCard> targets;

    public JointKillTactic(final BattleScreen screen) {
        super(screen);
        this.damage = 8;
    }

    @Override
    public final boolean isAvailable() {
        final TerrainType type = getTargetTerrain();

        this.targets = this.collectConnected(this.target);

        return (type == TerrainType.HILL || type == TerrainType.FOREST) && this.targets.size() > 1;
    }

    @Override
    public final String getSuccessText() {
        final StringBuffer buf = new StringBuffer();
        buf.append(this.attacker.role.getColoredName());
        buf.append("[]对");
        buf.append(this.target.role.getColoredName());
        buf.append("[]使用[RED]共杀之计[]...");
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
        final Map<RoleCard, Integer> losses = new HashMap<RoleCard, Integer>();
        final Game game = GameContext.getInstance().game;
        final Set<Role> roles = new HashSet<Role>();
        if (game.getPlayerRoles().contains(this.target.role)) {
            roles.addAll(game.getPlayerRoles());
        } else {
            roles.addAll(game.getComputerRoles());
        }

        if (this.targets == null) {
            this.targets = this.collectConnected(this.target);
        }

        final List<RoleCard> cards = new ArrayList<RoleCard>();
        for (final RoleCard card : this.targets) {
            final int x = (int) (card.getX() / (this.screen.groundLayer.getTileWidth() * this.screen.scaleX));
            final int y = (int) (card.getY() / (this.screen.groundLayer.getTileHeight() * this.screen.scaleY));
            // Each unit's own tile is checked, not the target's, so a connected unit on other
            // terrain is left out.
            final int tileId = this.screen.groundLayer.getCell(x, y).getTile().getId();

            if (GameUtils.getTerrainType(tileId) == TerrainType.HILL
                    || GameUtils.getTerrainType(tileId) == TerrainType.FOREST) {

                cards.add(card);
            }
        }

        for (final RoleCard card : cards) {
            // A unit that is not OFFICIAL or not on the target's side gets no entry in the map and
            // keeps its mobility.
            if (card.role.status != Role.RoleStatus.OFFICIAL) {
                continue;
            }

            if (!roles.contains(card.role)) {
                continue;
            }

            // This loss gets no level ratio. Wisdom 80 with a roll of 12 gives 960/10 = 96, level
            // 284 adds 10, and the fixed 30 makes 136; the roll is made anew for each unit.
            final int hurt = (new Random().nextInt(4) + 9) * this.attacker.role.getWiseTotal() / 10
                    + (this.attacker.role.getLevel() / 142 - 1) * 10 + 30;
            losses.put(card, hurt);
        }

        this.losses = losses;

        // UI
        this.attacker.showMessage("共杀之计");
        this.attacker.refreshBars();
        int gain = 0;
        for (final RoleCard card : this.losses.keySet()) {
            // Mobility 50 against a loss of 80 fails the > 0 test, so the entry is rewritten to 50
            // and mobility goes to 0. gain adds only what was actually removed.
            if (card.role.mobility - this.losses.get(card) > 0) {
                card.role.setMobility(card.role.mobility - this.losses.get(card));
                gain += this.losses.get(card);
            } else {
                gain += card.role.mobility;
                this.losses.put(card, card.role.mobility);
                card.role.setMobility(0);
            }

            card.showMessage("-" + String.valueOf(this.losses.get(card)));
            card.refreshBars();
        }

        GameUtils.addExperience(this.attacker.role, gain);
    }

    @Override
    public final String getFailureText() {
        final StringBuffer buf = new StringBuffer();
        buf.append(this.attacker.role.getColoredName());
        buf.append("[]对");
        buf.append(this.target.role.getColoredName());
        buf.append("[]使用[RED]共杀之计[]...");
        buf.append("失败!\n");
        return buf.toString();
    }

    @Override
    public final void finish() {
        this.reduceMorale();
    }

    @Override
    public final FrameSprite createEffect() {
        FrameSprite sprite = new FrameSprite((Texture) GameAssets.getInstance().getAsset("battle", "hit"), 1, 3, 5);
        sprite.playFrames(new int[] { 0, 1, 2 }, true);
        return sprite;
    }

    @Override
    public final String getName() {
        return "共杀之计";
    }

}
