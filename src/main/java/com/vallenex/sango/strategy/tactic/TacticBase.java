/*
 * Shared base for battle tactics. It holds the attacker and target cards with their tile positions
 * and supplies a default success rate. It also gives subclasses helpers for casting cost, damage
 * display, terrain lookup, squad lookup and finding clusters of adjacent units. setAttacker and
 * setTarget must run before any method that reads attackerPos or targetPos, since only they fill
 * those fields. Some calls that look like queries change game state, notably calcSuccessRate.
 */
package com.vallenex.sango.strategy.tactic;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.vallenex.sango.base.widget.FrameSprite;
import com.vallenex.sango.entity.Game;
import com.vallenex.sango.entity.MapRole;
import com.vallenex.sango.entity.Role;
import com.vallenex.sango.entity.Squad;
import com.vallenex.sango.entity.type.TerrainType;
import com.vallenex.sango.screen.BattleScreen;
import com.vallenex.sango.util.GameContext;
import com.vallenex.sango.util.GameUtils;
import com.vallenex.sango.widget.panel.RoleCard;

import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

public abstract class TacticBase {

    public BattleScreen screen;

    public RoleCard attacker;

    /**
     * Tile position built by setAttacker from the attacker role's extraA and extraB.
     */
    MapRole attackerPos;

    public RoleCard target;

    MapRole targetPos;

    /**
     * When set, calcSuccessRate takes the level and wisdom gaps from overrideTarget instead of
     * target, and may drain its skills.
     */
    public boolean useOverrideTarget;

    public Role overrideTarget;

    /**
     * When set, fixedLevel replaces the attacker's wisdom total in calcSuccessRate.
     */
    public boolean useFixedLevel;

    public int fixedLevel;

    /**
     * Casting cost that reduceMorale takes from the attacker's baseBravery; subclass constructors
     * set it.
     */
    public int damage;

    /**
     * Grid built once by screen.buildOccupiedGrid when the tactic is constructed.
     */
    boolean[][] passable;

    public TacticBase(BattleScreen screen) {
        this.screen = screen;
        this.passable = screen.buildOccupiedGrid();
    }

    public abstract String getName();

    public abstract boolean isAvailable();

    public int calcSuccessRate() {
        int calcSuccessRate = 0;
        int distanceY = Math.abs(attackerPos.y - targetPos.y);
        int distanceX = Math.abs(attackerPos.x - targetPos.x);
        // Chebyshev distance, so a diagonal step counts as one.
        int distance = distanceY > distanceX ? distanceY : distanceX;
        // Wisdom above 80 extends the range from 5 to 6 tiles; beyond the range the rate stays 0.
        int limit = attacker.role.getWiseTotal() > 80 ? 6 : 5;
        if (distance <= limit) {
            // Distance 1 adds 10, distance 3 adds 0 and distance 5 subtracts 10.
            int base1 = -5 * (distance - 3);
            int diffLevel = (attacker.role.getLevel() / 142) - (target.role.getLevel() / 142);
            if (useOverrideTarget) {
                diffLevel = (attacker.role.getLevel() / 142) - (overrideTarget.getLevel() / 142);
            }
            if (diffLevel < 0) {
                diffLevel = 0;
            }
            if (diffLevel > 7) {
                diffLevel = 7;
            }
            Game game = GameContext.getInstance().game;
            int wiseAttacker = useFixedLevel ? fixedLevel : attacker.role.getWiseTotal();
            int wiseTarget = target.role.getWiseTotal();
            int baseWise1 = wiseAttacker > wiseTarget ? wiseAttacker - wiseTarget : 0;
            int baseLevel2 = 2 * diffLevel;
            // Example: wisdom 90 vs 70 gives 20, distance 2 gives 5, levels 700 and 300 give 4-2=2
            // worth 4, so the rate is 20+5+4+20=49.
            calcSuccessRate = baseWise1 + base1 + baseLevel2 + 20;
            if (useOverrideTarget) {
                int baseWiseX = wiseAttacker > overrideTarget.getWiseTotal() ? wiseAttacker - overrideTarget.getWiseTotal() : 0;
                calcSuccessRate = baseWiseX + base1 + baseLevel2 + 20;
            }
            // Results under 5 drop to 0 and results over 95 stop at 95.
            if (calcSuccessRate < 5) {
                calcSuccessRate = 0;
            } else if (calcSuccessRate > 95) {
                calcSuccessRate = 95;
            }
            String[] mobilityCodeLib = {"04", "11", "13"};
            String[] mobilityNameLib = {"卧龙", "狼顾", "帷幕"};
            // Each call with an override target holding one of these skills costs it 40 mobility
            // per skill held. If it has 40 or less, that skill is removed from its side's map
            // instead, and every further call drains again.
            for (int i = 0; i < 3; i++) {
                if (useOverrideTarget && GameUtils.isAssignable(overrideTarget, mobilityCodeLib[i])) {
                    if (overrideTarget.mobility - 40 > 0) {
                        overrideTarget.setMobility(overrideTarget.mobility - 40);
                    } else {
                        GameUtils.showToast(overrideTarget.getFullName() + "的【" + mobilityNameLib[i] + "】技能失效！");
                        if (game.playerMainGroup.members.contains(overrideTarget)) {
                            game.roleMapA.remove(mobilityCodeLib[i]);
                        } else if (game.computerMainGroup.members.contains(overrideTarget)) {
                            game.roleMapB.remove(mobilityCodeLib[i]);
                        }
                    }
                }
            }
        }
        // This comes after the range check, so these codes set the rate even out of range; the
        // attacker check wins when both match.
        if ("6D".contentEquals(attacker.role.code)) {
            calcSuccessRate = 95;
        } else if ("6D".contentEquals(target.role.code)) {
            calcSuccessRate = 5;
        }
        return calcSuccessRate;
    }

    public abstract String getSuccessText();

    public abstract String getFailureText();

    public abstract void apply();

    public abstract void finish();

    public abstract FrameSprite createEffect();

    // 计策效果的缩放比例
    public final float getLevelRatio() {
        // The attacker's current mobility over its battle power, so 800 of 1000 gives 0.8; tactics
        // use it to scale damage.
        return attacker.role.mobility * 1.0f / GameUtils.getBattlePower(attacker.role);
    }

    // 显示计策名与伤害数字
    public final void applyDamage(int damage) {
        // The parameter damage shadows the field, and only the parameter is displayed.
        attacker.showMessage(getName());
        attacker.refreshBars();
        target.showMessage("-" + damage);
        target.refreshBars();
    }

    // 获取目标地形
    public final TerrainType getTargetTerrain() {
        return GameUtils.getTerrainType(screen.groundLayer.getCell(targetPos.x, targetPos.y).getTile().getId());
    }

    // 查找势力
    public static Squad findForce(Role role) {
        // The main groups are checked first; the result is null when the role is in no squad.
        Squad force = null;
        Game game = GameContext.getInstance().game;
        if (game.playerMainGroup.members.contains(role)) {
            force = game.playerMainGroup;
        } else if (game.computerMainGroup.members.contains(role)) {
            force = game.computerMainGroup;
        } else {
            for (Squad squad : game.playerGroups) {
                if (squad.members.contains(role)) {
                    force = squad;
                    break;
                }
            }
            // computerGroups 中的匹配优先
            for (Squad squad : game.computerGroups) {
                if (squad.members.contains(role)) {
                    force = squad;
                    break;
                }
            }
        }
        return force;
    }

    // 查找与起点相邻连通的所有单位
    public final Set<RoleCard> collectConnected(RoleCard start) {
        // A depth-first walk with an explicit stack over units of any side on orthogonally
        // adjacent tiles. The start is always included, and the connected set stops units from
        // being visited twice.
        Set<RoleCard> connected = new HashSet<>();
        Stack<RoleCard> stack = new Stack<>();
        connected.add(start);
        stack.push(start);
        while (!stack.isEmpty()) {
            RoleCard current = stack.pop();
            // The tile comes from the card's pixel position divided by the scaled tile size, not
            // from extraA or extraB.
            int curX = (int) (current.getX() / (screen.groundLayer.getTileWidth() * screen.scaleX));
            int curY = (int) (current.getY() / (screen.groundLayer.getTileHeight() * screen.scaleY));
            int upX = curX, upY = curY - 1;
            // These bounds checks keep neighbour tiles inside mapWidth by mapHeight.
            if (upY >= 0) {
                RoleCard up = findUnitAt(upX, upY);
                if (up != null && !connected.contains(up)) {
                    connected.add(up);
                    stack.add(up);
                }
            }
            int downX = curX, downY = curY + 1;
            if (downY < screen.mapHeight) {
                RoleCard down = findUnitAt(downX, downY);
                if (down != null && !connected.contains(down)) {
                    connected.add(down);
                    stack.add(down);
                }
            }
            int leftX = curX - 1, leftY = curY;
            if (leftX >= 0) {
                RoleCard left = findUnitAt(leftX, leftY);
                if (left != null && !connected.contains(left)) {
                    connected.add(left);
                    stack.add(left);
                }
            }
            int rightX = curX + 1, rightY = curY;
            if (rightX < screen.mapWidth) {
                RoleCard right = findUnitAt(rightX, rightY);
                if (right != null && !connected.contains(right)) {
                    connected.add(right);
                    stack.add(right);
                }
            }
        }
        return connected;
    }

    private RoleCard findUnitAt(int offsetX, int offsetY) {
        // A linear scan over unitGroup that returns the first RoleCard on the tile, or null.
        for (Actor actor : screen.unitGroup.getChildren()) {
            if (actor instanceof RoleCard) {
                RoleCard rc = (RoleCard) actor;
                int x = (int) (rc.getX() / (screen.groundLayer.getTileWidth() * screen.scaleX));
                int y = (int) (rc.getY() / (screen.groundLayer.getTileHeight() * screen.scaleY));
                if (x == offsetX && y == offsetY) {
                    return rc;
                }
            }
        }
        return null;
    }

    // 扣除施计消耗，【智神】减半
    protected final void reduceMorale() {
        // Example: a cost of 10 halves to 5 with the skill, and a baseBravery of 3 then drops to 0
        // rather than -2.
        int mval = damage;
        if (GameUtils.isAssignable(attacker.role, "0D")) {
            GameUtils.showToast(attacker.role.getFullName() + "的【智神】技能被触发！");
            mval = mval / 2;
        }
        int limit = attacker.role.baseBravery - mval;
        if (limit > 0) {
            attacker.role.baseBravery = limit;
        } else {
            attacker.role.baseBravery = 0;
        }
    }

    // 【奸雄】触发：攻守双方分属玩家与电脑时，守方阵营中有该技能者令攻方损兵
    public final void triggerHeroSkill() {
        Game game = GameContext.getInstance().game;
        // This fires only when attacker and target are on opposite sides, and only once, for the
        // first defending-side role with the skill.
        if (game.getPlayerRoles().contains(attacker.role) && game.getComputerRoles().contains(target.role)) {
            for (Role heroAI : game.getComputerRoles()) {
                if (GameUtils.isAssignable(heroAI, "2C")) {
                    // The loss is min(100, attacker mobility), so mobility stays at or above zero.
                    int rs = 100;
                    if(attacker.role.mobility < 100) rs = attacker.role.mobility;
                    attacker.role.setMobility(attacker.role.mobility - rs);
                    GameUtils.showToast(heroAI.getFullName() + "的【奸雄】技能被触发！" + attacker.role.getFullName()+"损兵"+rs+"人！");
                    break;
                }
            }
        } else if (game.getComputerRoles().contains(attacker.role) && game.getPlayerRoles().contains(target.role)) {
            for (Role heroP : game.getPlayerRoles()) {
                if (GameUtils.isAssignable(heroP, "2C")) {
                    int rs = 100;
                    if(attacker.role.mobility < 100) rs = attacker.role.mobility;
                    attacker.role.setMobility(attacker.role.mobility - rs);
                    GameUtils.showToast(heroP.getFullName() + "的【奸雄】技能被触发！" + attacker.role.getFullName()+"损兵"+rs+"人！");
                    break;
                }
            }
        }
    }

    public final void setAttacker(RoleCard attacker) {
        this.attacker = attacker;
        // Captures the role's extraA and extraB as the position read by calcSuccessRate and the
        // subclass terrain checks.
        this.attackerPos = new MapRole(attacker.role.extraA, attacker.role.extraB);
    }

    public final void setTarget(RoleCard target) {
        this.target = target;
        this.targetPos = new MapRole(target.role.extraA, target.role.extraB);
    }

    // GETTER
    public RoleCard getTarget() {
        return this.target;
    }

}
