/*
 * Drives one battle turn for a single queued officer. runTurn polls the next role from the game's
 * pending queue, rebuilds the occupied-tile grid, and then either applies the secondary-map rules
 * inline or hands the role to decideAction. Both paths choose between retreating, activating a
 * skill, melee through resolveDuel, tactics through applyStrategies and tryStrategy, coaxing, and
 * pathfinding moves through moveRole and moveRoleToAttack. The move methods fall back to tactics
 * when no step is possible. Moves, attacks, duel results and tactic texts are queued on
 * game.battleMessages rather than played here, and runTurn has the screen process that queue after
 * the role's decision. The side lists built by initRoles, the occupied grid and the ally map are
 * shared by all target searches, and resolveDuel trims the side lists when an officer loses.
 */
package com.vallenex.sango.computer.battle;

import com.badlogic.gdx.ai.pfa.DefaultGraphPath;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.vallenex.sango.base.graph.TileNode;
import com.vallenex.sango.dao.AllyDao;
import com.vallenex.sango.pathfinding.PathSearch;
import com.vallenex.sango.pathfinding.RoleTileGraph;
import com.vallenex.sango.entity.BattleState;
import com.vallenex.sango.entity.Game;
import com.vallenex.sango.entity.MapRole;
import com.vallenex.sango.entity.Role;
import com.vallenex.sango.entity.Squad;
import com.vallenex.sango.entity.type.BackToBattleType;
import com.vallenex.sango.screen.BattleScreen;
import com.vallenex.sango.strategy.tactic.ChargeTactic;
import com.vallenex.sango.strategy.tactic.CoaxTactic;
import com.vallenex.sango.strategy.tactic.FeintTactic;
import com.vallenex.sango.strategy.tactic.FireTactic;
import com.vallenex.sango.strategy.tactic.JointKillTactic;
import com.vallenex.sango.strategy.tactic.PhantomStrategy;
import com.vallenex.sango.strategy.tactic.RaidFireTactic;
import com.vallenex.sango.strategy.tactic.RiverTactic;
import com.vallenex.sango.strategy.tactic.RockfallTactic;
import com.vallenex.sango.strategy.tactic.TacticBase;
import com.vallenex.sango.strategy.tactic.TrapStrategy;
import com.vallenex.sango.util.BattleResolver;
import com.vallenex.sango.util.GameConstants;
import com.vallenex.sango.util.GameContext;
import com.vallenex.sango.util.GameUtils;
import com.vallenex.sango.util.Logger;
import com.vallenex.sango.util.SafeArrayList;
import com.vallenex.sango.widget.panel.RoleCard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.Set;

public final class ComputorAi {
    /**
     * Members of the computer main group with its leader removed; initRoles folds them into
     * computerSubordinates.
     */
    private List<Role> computerRoles;
    private Role computerLeader;
    /**
     * Screen that supplies the unit actors, tile layer, map size and main-tile coordinates for
     * every search and move; runTurn does nothing while it is null.
     */
    public BattleScreen battleScreen;
    private Game game;

    private List<Role> playerRoles;
    private Role playerLeader;
    private List<Squad> computerFormations;
    private List<Squad> playerFormations;
    /**
     * Kept parallel with playerFormationMembers: index i of both lists comes from the same squad
     * in game.playerGroups.
     */
    private List<Role> playerFormationLeaders;
    private List<List<Role>> playerFormationMembers;
    /**
     * Kept parallel with computerFormationMembers in the same way as the player lists.
     */
    private List<Role> computerFormationLeaders;
    private List<List<Role>> computerFormationMembers;
    /**
     * Commanders are the main leader plus every squad leader, and subordinates are everyone else.
     * Side-membership tests in applyStrategies and findNearbyRoles read these four lists,
     * getRoleAt scans them, and resolveDuel removes losers from them.
     */
    private List<Role> playerCommanders;
    private List<Role> playerSubordinates;
    private List<Role> computerCommanders;
    private List<Role> computerSubordinates;
    /**
     * Indexed [x][y] in tile units. It is null until runTurn rebuilds it from the screen, so moves
     * can only run after that. Each move marks its end tile taken and its start tile free, so
     * later moves in the same turn see the new positions.
     */
    private boolean[][] occupiedTiles;//占据的瓦片位置
    /**
     * Maps a force code to an ally set; getRoleAt ignores roles whose force is in the set stored
     * for the searching role's force.
     */
    private Map<String, Set<String>> exclusionSkills;
    /**
     * Rebuilt for every path query from the current grid and the moving role.
     */
    private RoleTileGraph pathGraph;
    private PathSearch pathFinder;


    /**
     * initRoles runs first because the leader fields it sets decide which ally lookups happen
     * below.
     */
    public ComputorAi(BattleScreen battleScreen) {
        this.battleScreen = battleScreen;
        this.game = GameContext.getInstance().game;
        initRoles();
        this.exclusionSkills = new HashMap<>();
        AllyDao allyDao = GameContext.getInstance().mainGame.platform.getConfig().getAllyDao();
        // Each force code in a leader's ally set is mapped to that whole set. The computer
        // leader's set is written first, so a code found in both sets ends up mapped to the player
        // leader's set. A side with no leader adds nothing.
        if (computerLeader != null) {
            Set<String> playerRoleAllies = allyDao.findAllies(GameContext.getInstance().game.gameId,
                    computerLeader.fief.getCurrentForceCode());
            Iterator allyIterator = playerRoleAllies.iterator();

            while(allyIterator.hasNext()) {
                String name = (String)allyIterator.next();
                exclusionSkills.put(name, playerRoleAllies);
            }
        }

        if (playerLeader != null) {
            Set<String> playerRoleAllies = allyDao.findAllies(GameContext.getInstance().game.gameId,
                    playerLeader.fief.getCurrentForceCode());
            Iterator allyIterator = playerRoleAllies.iterator();

            while(allyIterator.hasNext()) {
                String name = (String)allyIterator.next();
                exclusionSkills.put(name, playerRoleAllies);
            }
        }
    }

    /**
     * Rebuilds every side list from the game's groups. It runs at construction and again after a
     * successful coax, so the lists match the game's groups as they stand after that tactic.
     */
    public final void initRoles() {
        playerLeader = game.playerMainGroup.leader;
        playerRoles = new SafeArrayList<>();
        playerRoles.addAll(game.playerMainGroup.members);
        playerRoles.remove(playerLeader);
        // This is the game's own list, assigned by reference; squad member lists below are also
        // added by reference.
        playerFormations = game.playerGroups;
        playerFormationMembers = new SafeArrayList<>();
        playerFormationLeaders = new SafeArrayList<>();
        for (Squad group : playerFormations) {
            playerFormationLeaders.add(group.leader);
            playerFormationMembers.add(group.members);
        }

        computerLeader = game.computerMainGroup.leader;
        computerRoles = new SafeArrayList<>();
        computerRoles.addAll(game.computerMainGroup.members);
        computerRoles.remove(computerLeader);
        computerFormations = game.computerGroups;
        computerFormationMembers = new SafeArrayList<>();
        computerFormationLeaders = new SafeArrayList<>();
        for (Squad group : computerFormations) {
            computerFormationLeaders.add(group.leader);
            computerFormationMembers.add(group.members);
        }

        playerCommanders = new SafeArrayList<>();//playerRole=leader
        playerSubordinates = new SafeArrayList<>();//playerRole!=leader
        playerCommanders.add(playerLeader);
        playerCommanders.addAll(playerFormationLeaders);
        for (List<Role> formationRoles : playerFormationMembers) {
            playerSubordinates.addAll(formationRoles);
        }
        playerSubordinates.addAll(playerRoles);
        // removeAll strips every occurrence of any commander, so a squad leader who is also listed
        // as a member elsewhere counts only as a commander. A member of two groups is left in the
        // list twice.
        playerSubordinates.removeAll(playerCommanders);

        computerCommanders = new SafeArrayList<>();//computerRole=leader
        computerSubordinates = new SafeArrayList<>();//computerRole!=leader
        computerCommanders.add(computerLeader);
        computerCommanders.addAll(computerFormationLeaders);
        for (List<Role> formationRoles : computerFormationMembers) {
            computerSubordinates.addAll(formationRoles);
        }
        computerSubordinates.addAll(computerRoles);
        computerSubordinates.removeAll(computerCommanders);
    }

    /**
     * Makes up to three passes while the role's baseBravery stays above 6. Each pass tries at most
     * one tactic on every enemy inside a square around the role's tile, with half-width 5, or 6
     * when wise is over 80. The pass counter stops the loop after three passes even if baseBravery
     * stays high.
     */
    private void applyStrategies(final Role role) {
        long loopStart = System.currentTimeMillis();
        int num = 0;
        while (role.baseBravery > 6) {
            if (num >= 3) break;
            List<Role> checkRoles = new SafeArrayList<>();
            // A role in neither player list is treated as computer side, so it searches the player
            // lists.
            if (playerCommanders.contains(role) || playerSubordinates.contains(role)) {
                checkRoles.addAll(computerCommanders);
                checkRoles.addAll(computerSubordinates);
            } else {
                checkRoles.addAll(playerCommanders);
                checkRoles.addAll(playerSubordinates);
            }
            int positionDiff = 5;
            if (role.wise > 80) {
                positionDiff = 6;
            }
            for (Role targetRole : checkRoles) {
                // Both axis offsets must be within range. For example, offset (5,4) passes at
                // range 5, while (6,0) passes only for a role with wise over 80.
                if ((Math.abs(role.extraA - targetRole.extraA) <= positionDiff)) {
                    if (Math.abs(role.extraB - targetRole.extraB) <= positionDiff) {
                        Map<Integer, Boolean> strategyMap = evaluateStrategies(battleScreen.findUnitActor(targetRole), battleScreen.findUnitActor(role));
                        int itemCount = 0;
                        // Wisdom unlocks a prefix of the ten tactic slots: wise 39 allows slots
                        // 0-1, 59 allows 0-3, 74 allows 0-5, 84 allows 0-7, and 85 or more allows
                        // all ten.
                        if (role.wise < 40) {//小于40智
                            itemCount = 2;
                        } else if (role.wise < 60) {
                            itemCount = 4;
                        } else if (role.wise < 75) {
                            itemCount = 6;
                        } else if (role.wise < 85) {
                            itemCount = 8;
                        } else {//大于85智
                            itemCount = 10;
                        }
                        List<Integer> available = new SafeArrayList<>();
                        for (int i = 0; i < itemCount; i++) {
                            // evaluateStrategies fills keys 0 to 9, so get never returns null for
                            // these indices.
                            if (strategyMap.get(i)) {
                                available.add(i);
                            }
                        }
                        int index = -1;
                        if (available.size() > 0) {
                            // A uniform pick among the enabled slots; when none are enabled, this
                            // target is skipped.
                            index = new Random().nextInt(available.size());
                        }
                        if (index == -1) {
                            continue;
                        }
                        // evaluateStrategies never enables slot 5, so it has no case. Slot 8 goes
                        // through tryCoax, so a successful coax also rebuilds the side lists and
                        // resolves the battle.
                        switch (available.get(index)) {
                            case 0:
                                TacticBase tacticFire = new FireTactic(battleScreen);
                                // A role assigned skill code "08" uses RaidFireTactic in place of
                                // FireTactic.
                                if (GameUtils.isAssignable(role, "08")) {
                                    tacticFire = new RaidFireTactic(battleScreen);
                                }
                                tryStrategy(targetRole, role, tacticFire);
                                break;
                            case 1:
                                tryStrategy(targetRole, role, new TrapStrategy(battleScreen));
                                break;
                            case 2:
                                tryStrategy(targetRole, role, new PhantomStrategy(battleScreen));
                                break;
                            case 3:
                                tryStrategy(targetRole, role, new ChargeTactic(battleScreen));
                                break;
                            case 4:
                                tryStrategy(targetRole, role, new RiverTactic(battleScreen));
                                break;
                            case 6:
                                tryStrategy(targetRole, role, new JointKillTactic(battleScreen));
                                break;
                            case 7:
                                tryStrategy(targetRole, role, new FeintTactic(battleScreen));
                                break;
                            case 8:
                                tryCoax(targetRole, role);
                                break;
                            case 9:
                                tryStrategy(targetRole, role, new RockfallTactic(battleScreen));
                                break;
                        }
                    }
                }
            }
            num++;
        }
        Logger.debug("loopApplyStrategy " + role.getFullName() + (System.currentTimeMillis() - loopStart) + "ms");
    }

    /**
     * Returns slot-to-enabled for slots 0-9. A slot is enabled when the source's baseBravery minus
     * the tactic's damage is not negative and the tactic reports itself available. Some slots add
     * a test: slots 0, 3 and 4 need target mobility above 0, slot 1 needs target health above 0,
     * slot 2 needs target baseStrength of 0 or less, and slot 9 needs source charm below 60.
     * Example: baseBravery 8 and damage 5 leave 3, so that test passes; damage 9 would fail it.
     */
    private Map<Integer, Boolean> evaluateStrategies(RoleCard target, RoleCard source) {
        Map<Integer, Boolean> ret = new HashMap<>();
        FireTactic fireTactic = new FireTactic(battleScreen);
        fireTactic.setAttacker(source);
        fireTactic.setTarget(target);
        if (source.role.baseBravery - fireTactic.damage < 0 || (!fireTactic.isAvailable())
                || target.role.mobility <= 0) {
            ret.put(0, false);
        } else {
            ret.put(0, true);
        }
        TrapStrategy trapStrategy = new TrapStrategy(battleScreen);
        trapStrategy.setAttacker(source);
        trapStrategy.setTarget(target);
        if (source.role.baseBravery - trapStrategy.damage < 0 || (!trapStrategy.isAvailable())
                || target.role.health <= 0) {
            ret.put(1, false);
        } else {
            ret.put(1, true);
        }
        PhantomStrategy phantomStrategy = new PhantomStrategy(battleScreen);
        phantomStrategy.setAttacker(source);
        phantomStrategy.setTarget(target);
        if (source.role.baseBravery - phantomStrategy.damage < 0 || (!phantomStrategy.isAvailable())
                || target.role.baseStrength > 0) {
            ret.put(2, false);
        } else {
            ret.put(2, true);
        }
        ChargeTactic chargeTactic = new ChargeTactic(battleScreen);
        chargeTactic.setAttacker(source);
        chargeTactic.setTarget(target);
        if (source.role.baseBravery - chargeTactic.damage < 0 || (!chargeTactic.isAvailable())
                || target.role.mobility <= 0) {
            ret.put(3, false);
        } else {
            ret.put(3, true);
        }
        RiverTactic riverTactic = new RiverTactic(battleScreen);
        riverTactic.setAttacker(source);
        riverTactic.setTarget(target);
        if (source.role.baseBravery - riverTactic.damage < 0 || (!riverTactic.isAvailable())
                || target.role.mobility <= 0) {
            ret.put(4, false);
        } else {
            ret.put(4, true);
        }

        ret.put(5, false);//5号计策不可用
        JointKillTactic jointkillTactic = new JointKillTactic(battleScreen);
        jointkillTactic.setAttacker(source);
        jointkillTactic.setTarget(target);
        if (source.role.baseBravery - jointkillTactic.damage < 0 || (!jointkillTactic.isAvailable())) {
            ret.put(6, false);
        } else {
            ret.put(6, true);
        }

        FeintTactic feintTactic = new FeintTactic(battleScreen);
        feintTactic.setAttacker(source);
        feintTactic.setTarget(target);
        if (source.role.baseBravery - feintTactic.damage < 0 || (!feintTactic.isAvailable())) {
            ret.put(7, false);
        } else {
            ret.put(7, true);
        }

        CoaxTactic coaxTactic = new CoaxTactic(battleScreen);
        coaxTactic.setAttacker(source);
        coaxTactic.setTarget(target);
        if (source.role.baseBravery - coaxTactic.damage < 0 || (!coaxTactic.isAvailable())) {
            ret.put(8, false);
        } else {
            ret.put(8, true);
        }

        RockfallTactic rockfallTactic = new RockfallTactic(battleScreen);
        rockfallTactic.setAttacker(source);
        rockfallTactic.setTarget(target);
        if (source.role.charm < 60 && source.role.baseBravery - rockfallTactic.damage >= 0 && (rockfallTactic.isAvailable())) {
            ret.put(9, true);
        } else {
            ret.put(9, false);
        }

        return ret;
    }

    /**
     * Binds the tactic to both actors, lets registered skill holders reshape it, rolls against its
     * success rate and queues the outcome. Returns true only when the roll succeeds. It returns
     * false with nothing queued and the screen status unchanged when the source's baseBravery is
     * below the tactic's damage or the tactic is unavailable.
     */
    private synchronized boolean tryStrategy(Role target, Role source, TacticBase tactic) {
        boolean ret = false;
        String allLastBattleDetail = null;
        if (source.baseBravery < tactic.damage) {
            return ret;
        }
        tactic.setAttacker(battleScreen.findUnitActor(source));
        tactic.setTarget(battleScreen.findUnitActor(target));
        // A skill holder waiting in the inactive map redirects the tactic to itself while it is
        // OFFICIAL; entries that are null or not OFFICIAL are dropped from the map. The checks run
        // in the order 12, 04, 11, 13, so when several apply, the last one sets the override
        // target and the detail text.
        if (game.getInactiveRoleMap().keySet().contains("12")) {
            if (game.getInactiveRoleMap().get("12") != null && game.getInactiveRoleMap().get("12").status == Role.RoleStatus.OFFICIAL) {
                tactic.useOverrideTarget = true;
                tactic.overrideTarget = game.getInactiveRoleMap().get("12");
                allLastBattleDetail = game.getInactiveRoleMap().get("12").getFullName() + "技能【智破】被触发！";
            } else {
                game.getInactiveRoleMap().remove("12");
            }
        }
        if (game.getInactiveRoleMap().keySet().contains("04")) {
            if (game.getInactiveRoleMap().get("04") != null && game.getInactiveRoleMap().get("04").status == Role.RoleStatus.OFFICIAL) {
                tactic.useOverrideTarget = true;
                tactic.overrideTarget = game.getInactiveRoleMap().get("04");
                allLastBattleDetail = game.getInactiveRoleMap().get("04").getFullName() + "技能【卧龙】被触发！";
            } else {
                game.getInactiveRoleMap().remove("04");
            }
        }
        if (game.getInactiveRoleMap().keySet().contains("11")) {
            if (game.getInactiveRoleMap().get("11") != null && game.getInactiveRoleMap().get("11").status == Role.RoleStatus.OFFICIAL) {
                tactic.useOverrideTarget = true;
                tactic.overrideTarget = game.getInactiveRoleMap().get("11");
                allLastBattleDetail = game.getInactiveRoleMap().get("11").getFullName() + "技能【狼顾】被触发！";
            } else {
                game.getInactiveRoleMap().remove("11");
            }
        }
        if (game.getInactiveRoleMap().keySet().contains("13")) {
            if (game.getInactiveRoleMap().get("13") != null && game.getInactiveRoleMap().get("13").status == Role.RoleStatus.OFFICIAL) {
                tactic.useOverrideTarget = true;
                tactic.overrideTarget = game.getInactiveRoleMap().get("13");
                allLastBattleDetail = game.getInactiveRoleMap().get("13").getFullName() + "技能【帷幕】被触发！";
            } else {
                game.getInactiveRoleMap().remove("13");
            }
        }
        // An OFFICIAL holder of "07" in the active map sets useFixedLevel with fixedLevel 90 on
        // the tactic.
        if (game.getActiveRoleMap().keySet().contains("07")) {
            if (game.getActiveRoleMap().get("07") != null && game.getActiveRoleMap().get("07").status == Role.RoleStatus.OFFICIAL) {
                tactic.useFixedLevel = true;
                tactic.fixedLevel = 90;
                allLastBattleDetail = game.getActiveRoleMap().get("07").getFullName() + "技能【顾局】被触发！";
            } else {
                game.getActiveRoleMap().remove("07");
            }
        }
        //判断可用性
        if (tactic.isAvailable()) {
            int successRate = tactic.calcSuccessRate();
            // nextInt(100) yields 0-99, so a rate of 35 succeeds on 35 of the 100 values. A rate
            // of 100 or more always succeeds, and 0 or less never does.
            if (new Random().nextInt(100) < successRate) {
                tactic.apply();
                if (game.getActiveRoleMap().keySet().contains("11")) {
                    if (game.getActiveRoleMap().get("11").status == Role.RoleStatus.OFFICIAL) {
                        // nextInt(4) gives 0-3. A result of 0 adds nothing; otherwise the target's
                        // baseStrength grows by 1-3, which is the same counter moveRole reads as
                        // turns unable to move.
                        int fix = new Random().nextInt(4);
                        if (fix > 0) {
                            Role roleTmp = tactic.target.role;
                            roleTmp.baseStrength += fix;
                            allLastBattleDetail = game.getActiveRoleMap().get("11").getFullName() + "的技能【狼顾】被触发！" + roleTmp.getFullName() + "定止" + fix + "日！";
                        }
                    } else {
                        game.getActiveRoleMap().remove("11");
                    }
                }
                //触发技能处理
                if (tactic instanceof FireTactic){
                    final Role roleTmp = tactic.attacker.role;
                    // Halving the attacker's health needs skill "14" to be both assigned and
                    // active; the mobility loss below needs only the assignment.
                    if (GameUtils.isAssignable(roleTmp, "14") && game.getActiveRoleMap().containsKey("14")){
                        roleTmp.setHealth(roleTmp.health/2);
                        GameUtils.showToast(roleTmp.getFullName()+"的【英姿】技能被触发，使用火计成功体力减半！");
                    }
                    // damage is 100 minus the attacker's health after any halving. For example,
                    // health 60 gives 40, which is taken from every non-leader member of the
                    // opposing main group and floored at 0, so mobility 30 becomes 0.
                    int damage=100-roleTmp.health;
                    if (GameUtils.isAssignable(roleTmp, "14")) {
                        // The opposing side is chosen by which main group holds the attacker. An
                        // attacker in neither group changes no mobility but still sets the detail
                        // text.
                        if (game.playerMainGroup.members.contains(roleTmp)) {//玩家势力
                            for (Role roleComputor : game.computerMainGroup.members) {
                                if (!roleComputor.code.contentEquals(game.computerMainGroup.leader.code)) {
                                    int tmpMobility = roleComputor.mobility - damage;
                                    if (tmpMobility < 0) {
                                        tmpMobility = 0;
                                    }
                                    roleComputor.setMobility(tmpMobility);
                                }
                            }
                        } else if (game.computerMainGroup.members.contains(roleTmp)) {//电脑势力
                            for (Role rolePlayer : game.playerMainGroup.members) {
                                if (!rolePlayer.code.contentEquals(game.playerMainGroup.leader.code)) {
                                    int tmpMobility = rolePlayer.mobility - damage;
                                    if (tmpMobility < 0) {
                                        tmpMobility = 0;
                                    }
                                    rolePlayer.setMobility(tmpMobility);
                                }
                            }
                        }
                        allLastBattleDetail = roleTmp.getFullName() + "的技能【英姿】被触发！敌方除主将以外减兵" + damage + "人!";
                    }
                }
                // The detail text from the last triggered skill travels with the success message;
                // on a failed roll it is discarded.
                Queue<BattleMessage> queue = game.battleMessages;
                String successText = tactic.getSuccessText();
                BattleMessage message = new BattleMessage();
                message.source = source;
                message.text = successText;
                message.type = BattleMessage.BattleMessageType.DISPLAY;
                message.detail = allLastBattleDetail;
                queue.add(message);
                ret = true;
            } else {
                // A failed roll still finishes the tactic and queues its failure text; a
                // successful one runs apply() instead.
                tactic.finish();
                game.battleMessages.add(BattleMessage.display(source, tactic.getFailureText()));
            }
            // The status changes whenever the tactic was available, whether the roll succeeded or
            // failed.
            battleScreen.status = BattleScreen.Status.COMPUTOR_STRATEGY_ATTACK;
        }


        return ret;
    }

    private void tryCoax(Role target, Role source) {
        CoaxTactic coaxTactic = new CoaxTactic(battleScreen);
        boolean isSusccess = tryStrategy(target, source, coaxTactic);
        if (isSusccess) {
            // The lists are rebuilt before the battle state is built, so later searches use the
            // game's groups as they stand after the coax.
            initRoles();
            List<RoleCard> allLastBattleRoleCards = new ArrayList<>();
            allLastBattleRoleCards.add(battleScreen.findUnitActor(target));
            allLastBattleRoleCards.add(battleScreen.findUnitActor(source));
            // Both actors, target first, are handed to BattleResolver with the
            // COMPUTER_COAX_SUCCESS back type.
            BattleState state = new BattleState();
            state.messages = allLastBattleRoleCards;
            state.backType = BackToBattleType.COMPUTER_COAX_SUCCESS;
            BattleResolver.resolveBattle(state);
        }
    }

    /**
     * Chooses and queues one action for a role on the primary map. The options are retreating, the
     * leader's coax and tactics, holding the main tile, melee with an adjacent enemy, or moving
     * toward the nearest enemy or the main tile.
     */
    private void decideAction(Role role) {
        // The retreat test uses integer percent. For example, maxHealth 95 gives 95*10/100 = 9, so
        // health 8 or less backs off unless the role is the computer leader or has skill "14".
        // Health 0 backs off for anyone except the computer leader.
        if ((role.health < role.maxHealth * 10 / 100 && !role.code.contentEquals(computerLeader.code)
                && !GameUtils.isAssignable(role, "14")) || (role.health == 0 && !role.code.contentEquals(computerLeader.code))) {
            game.battleMessages.add(BattleMessage.backOff(role));
            return;
        }
        // Skills are registered before any decision, so a role that activates one this turn is
        // already retired for the checks below.
        activateSkill(role);
        boolean isUnionAttack = false;
        if (computerLeader.code.contentEquals(role.code)) {//computerLeader
            // At wise 85 or more, the leader first tries to coax the lowest-charm player officer
            // when that charm is below 60; commanders of roleType 1 are left out. The leader then
            // always runs tactics and never moves.
            if (computerLeader.wise >= 85) {
                List<Role> objects = new SafeArrayList<>();
                objects.addAll(playerSubordinates);
                for (Role roleP : playerCommanders) {
                    if (roleP.roleType != 1) objects.add(roleP);
                }
                Collections.sort(objects, new Comparator() {
                    @Override
                    public final int compare(Object object, Object object1) {
                        Role reRole = (Role) object;
                        Role reRole1 = (Role) object1;
                        return Integer.valueOf(reRole.charm).compareTo(reRole1.charm);
                    }
                });
                if (objects.size() > 0 && objects.get(0).charm < 60 && (computerLeader.wise >= 85)) {
                    tryCoax(objects.get(0), computerLeader);
                }
            }
            applyStrategies(computerLeader);
            return;
        }
        // Total mobility of every player-side role, compared later with the computer total.
        int moveForce = 0;
        for (Role formationRole : playerSubordinates) {
            moveForce += formationRole.mobility;
        }
        for (Role formationRole : playerCommanders) {
            moveForce += formationRole.mobility;
        }
        Role roleOnTarget = findRoleOnTarget();
        int atTargetPadding = 5;
        // The holder of the main tile never leaves it. It uses tactics only if the nearest enemy
        // in range has an enabled slot. With no enemy in range, a holder with wise 85 or more
        // tries to coax the lowest-charm opponent from the game's full role lists.
        if (roleOnTarget != null && roleOnTarget.code.contentEquals(role.code)) { //占据main位置
            int wise = role.wise;
            if (wise > 80) {
                atTargetPadding = 6;
            }
            List<Role> targets = findNearbyRoles(role, atTargetPadding);
            if (targets.size() > 0) {
                boolean ret = hasViableStrategy(role, targets.get(0));
                if (ret) {
                    applyStrategies(role);//如有计可进则进
                }
            } else {
                List<Role> objects = new SafeArrayList<>();
                List<Role> AllForceRoles = game.getComputerRoles();
                List<Role> playerForceRoles = game.getPlayerRoles();
                if (AllForceRoles.contains(role)) {
                    for (Role roleP : playerForceRoles) {
                        if (roleP.roleType != 1) objects.add(roleP);
                    }
                } else {
                    for (Role roleC : AllForceRoles) {
                        if (roleC.roleType != 1) objects.add(roleC);
                    }
                }
                Collections.sort(objects, new Comparator() {
                    @Override
                    public final int compare(Object object, Object object1) {
                        Role reRole = (Role) object;
                        Role reRole1 = (Role) object1;
                        return Integer.valueOf(reRole.charm).compareTo(reRole1.charm);
                    }
                });
                if (objects.size() > 0 && objects.get(0).charm < 60 && (role.wise >= 85)) {
                    tryCoax(objects.get(0), role);
                }
            }
            return;
        }
        List<Role> nearbyRoles = findAdjacentEnemies(role);       //相邻的敌人
        // Melee needs a role with health above 0, OFFICIAL status and baseBravery of at least 2
        // that is not retired. The target is the adjacent enemy with the lowest damage, because
        // findAdjacentRoles sorts in ascending order.
        if ((roleOnTarget == null || !roleOnTarget.code.contentEquals(role.code)) && nearbyRoles != null && nearbyRoles.size() > 0 && role.health > 0
                && role.status == Role.RoleStatus.OFFICIAL && role.baseBravery >= 2 && !role.retired) {
            // An opposed pair is settled at once by resolveDuel; otherwise an attack message is
            // queued for the screen to play.
            if (isOpposed(role, nearbyRoles.get(0))) {
                resolveDuel(role, nearbyRoles.get(0));
            } else {
                game.battleMessages.add(BattleMessage.attack(role, nearbyRoles.get(0), "敌将休走！"));
                Logger.info(role.getFullName() + "开始进攻" + nearbyRoles.get(0));
            }
            isUnionAttack = true;
        }

        if (isUnionAttack) {
            return;
        }

        List<Role> nearbyPalyers = findNearbyRoles(role, 5);
        // A retired role with enemies within 5 tiles tries tactics first and then still moves
        // below.
        if (role.retired && nearbyPalyers.size() > 0) {
            applyStrategies(role);
        }

        int computerForce = 0;
        for (Role formationRole : computerSubordinates) {
            computerForce += formationRole.mobility;
        }
        for (Role formationRole : computerCommanders) {
            computerForce += formationRole.mobility;
        }

        // Both branches move the same way, toward the nearest enemy within 10 tiles or else to the
        // main tile; the force comparison only picks the message text. Example: player mobility
        // 800 against a computer total of 1500 with a leader at 600 gives 800 <= 900, which takes
        // the first branch.
        if (moveForce <= (computerForce - computerLeader.mobility)) {//玩家兵力不多于电脑兵力（不计主将）
            List<Role> nearPlayers = findNearbyRoles(role, 10);
            if (nearPlayers.size() > 0) {
                moveRoleToAttack(role, nearPlayers.get(0), "乌合之众，安敢侵我边境！");
                return;
            }
            moveRole(role, new MapRole(battleScreen.mainX, battleScreen.mainY), "");
            return;
        }
        String text = role.getFullName() + ":乌合之众，安敢侵我边境！";
        // Roles outside both computer lists get a different line of text.
        if (!computerSubordinates.contains(role) && !computerCommanders.contains(role)) {
            text = role.getFullName() + ":集中力量，歼灭敌军!";
        }


        List<Role> nearPlayers = findNearbyRoles(role, 10);
        if (nearPlayers.size() > 0) {
            moveRoleToAttack(role, nearPlayers.get(0), text);
            return;
        }
        String text2 = role.getFullName() + ":一鼓作气，攻破城池!";
        if (computerSubordinates.contains(role) || computerCommanders.contains(role)) {
            text2 = role.getFullName() + ":誓死保卫城池!";
        }
        moveRole(role, new MapRole(battleScreen.mainX, battleScreen.mainY), text2);
    }

    /**
     * True when both roles are in the game's full force list, or when one of them is and the
     * other's current force differs from the player's force code. Callers settle a duel at once on
     * true and only queue an attack on false.
     */
    private boolean isOpposed(Role role1, Role role2) {
        List<Role> formationPlayerRoles = game.getAllForceRoles();
        return  (formationPlayerRoles.contains(role1) && formationPlayerRoles.contains(role2)) ||
                (formationPlayerRoles.contains(role1) && !role2.fief.getCurrentForceCode().contentEquals(GameContext.getInstance().playerForceCode)) ||
                (formationPlayerRoles.contains(role2) && !role1.fief.getCurrentForceCode().contentEquals(GameContext.getInstance().playerForceCode));
    }

    /**
     * Compares two strength ratings, removes the loser from all four side lists and queues a
     * REFRESH message with the winner as source and the loser as target.
     */
    private void resolveDuel(Role role1, Role role2) {
        // The rating is damage*10 scaled by the health fraction. For example, damage 50 with
        // health 80 of 100 gives 500*80/100 = 400. Integer division truncates at each step.
        int computer1Rate = (role1.damage * 10) * role1.health / role1.maxHealth;
        int computer2Rate = (role2.damage * 10) * role2.health / role2.maxHealth;
        Role roleOnTarget = findRoleOnTarget();
        // Only the main-tile holder is rescaled by its mobility. For example, 400*150*1000/200000
        // = 300 for mobility 1000, so holders with mobility under about 1334 are weakened and
        // those above it strengthened.
        if (roleOnTarget != null) {//在main位置时兵力修改
            if (roleOnTarget.code.contentEquals(role1.code)) {
                computer1Rate = (computer1Rate * 150) * role1.mobility / 200000;
            } else if (roleOnTarget.code.contentEquals(role2.code)) {
                computer2Rate = (computer2Rate * 150) * role2.mobility / 200000;
            }
        }
        // Army types other than WATER, MOUNTAIN and PLAIN get 20% more, so 300 becomes 360.
        switch (role1.getArmyType()) {
            case WATER:
            case MOUNTAIN:
            case PLAIN:
                break;
            default:
                computer1Rate = computer1Rate * 120 / 100;
                break;
        }
        switch (role2.getArmyType()) {
            case WATER:
            case MOUNTAIN:
            case PLAIN:
                break;
            default:
                computer2Rate = computer2Rate * 120 / 100;
                break;
        }
        Logger.info("computer1Rate:" + computer1Rate + ", computer2Rate:" + computer2Rate);
        String battleDetail;
        // Ties go to role1. After the swap, role1 always names the loser and role2 the winner.
        if (computer1Rate >= computer2Rate) {
            battleDetail = role1.getFullName() + "击败了" + role2.getFullName();
            Role temp = role1;
            role1 = role2;
            role2 = temp;
        } else {
            battleDetail = role2.getFullName() + "击败了" + role1.getFullName();
        }
        // Removing the loser from the lists hides it from getRoleAt and findNearbyRoles for the
        // rest of the turn; the REFRESH message handles the actor.
        playerCommanders.remove(role1);
        playerSubordinates.remove(role1);
        computerSubordinates.remove(role1);
        computerCommanders.remove(role1);
        Queue<BattleMessage> queue = game.battleMessages;
        BattleMessage message = new BattleMessage();
        message.source = role2;
        message.target = role1;
        message.type = BattleMessage.BattleMessageType.REFRESH;
        message.text = battleDetail;
        queue.add(message);
    }

    /**
     * Returns the role of the first RoleCard standing on the main tile, or null. Pixel positions
     * become tile indices by dividing by the scaled tile size and truncating: for example, x 330
     * with tile width 32 and scale 2 gives tile 5.
     */
    private Role findRoleOnTarget() {
        for (Actor actor : battleScreen.unitGroup.getChildren()) {
            if (!(actor instanceof RoleCard)) {
                continue;
            }
            RoleCard roleActor = (RoleCard) actor;
            int tileX = (int) (roleActor.getX() / (battleScreen.groundLayer.getTileWidth() * battleScreen.scaleX));
            int tileY = (int) (roleActor.getY() / (battleScreen.groundLayer.getTileHeight() * battleScreen.scaleY));
            if (tileX == battleScreen.mainX && tileY == battleScreen.mainY) {
                return roleActor.role;
            }
        }
        return null;
    }

    /**
     * Registers the role as the active holder of its skill if no holder is registered yet, marks
     * it retired and shows a toast. Only the first matching code in the chain is tried, so a role
     * assigned several of these codes can only activate the earliest. Codes 13 and 11 also need
     * mobility above 0, code 14 needs health of 40 or more, and code 36 needs baseBravery above 3.
     */
    private void activateSkill(Role role) {
        if (GameUtils.isAssignable(role, "12")) {
            if (!game.getActiveRoleMap().keySet().contains("12")) {
                game.getActiveRoleMap().put("12", role);
                role.retired = true;
                GameUtils.showToast(role.getFullName() + "启用【智破】成功！");
            }
        } else if (GameUtils.isAssignable(role, "04")) {
            if (!game.getActiveRoleMap().keySet().contains("04")) {
                game.getActiveRoleMap().put("04", role);
                role.retired = true;
                GameUtils.showToast(role.getFullName() + "启用【卧龙】成功！");
            }
        } else if (GameUtils.isAssignable(role, "07")) {
            if (!game.getActiveRoleMap().keySet().contains("07")) {
                game.getActiveRoleMap().put("07", role);
                role.retired = true;
                GameUtils.showToast(role.getFullName() + "启用【顾局】成功！");
            }
        } else if (GameUtils.isAssignable(role, "13")) {
            if (!game.getActiveRoleMap().keySet().contains("13") && role.mobility > 0) {
                game.getActiveRoleMap().put("13", role);
                role.retired = true;
                GameUtils.showToast(role.getFullName() + "启用【帷幕】成功！");
            }
        } else if (GameUtils.isAssignable(role, "11")) {
            if (!game.getActiveRoleMap().keySet().contains("11") && role.mobility > 0) {
                game.getActiveRoleMap().put("11", role);
                role.retired = true;
                GameUtils.showToast(role.getFullName() + "启用【狼顾】成功！");
            }
        } else if (GameUtils.isAssignable(role, "14")) {
            if (!game.getActiveRoleMap().keySet().contains("14") && role.health >= 40) {
                game.getActiveRoleMap().put("14", role);
                role.retired = true;
                GameUtils.showToast(role.getFullName() + "启用【英姿】成功！");
            }
        } else if (GameUtils.isAssignable(role, "36")) {
            if (!game.getActiveRoleMap().keySet().contains("36") && role.baseBravery > 3) {
                game.getActiveRoleMap().put("36", role);
                role.retired = true;
                GameUtils.showToast(role.getFullName() + "启用【武守】成功！");
            }
        }
    }

    /**
     * True when any slot unlocked by the role's wisdom is enabled against the target. It uses the
     * same thresholds as applyStrategies; for example, wise 70 checks slots 0-5.
     */
    private boolean hasViableStrategy(Role role, Role target) {
        boolean ret = false;
        Map<Integer, Boolean> strategyMap = evaluateStrategies(battleScreen.findUnitActor(target), battleScreen.findUnitActor(role));
        int itemCount = 0;
        if (role.wise < 40) {//小于40智
            itemCount = 2;
        } else if (role.wise < 60) {
            itemCount = 4;
        } else if (role.wise < 75) {
            itemCount = 6;
        } else if (role.wise < 85) {
            itemCount = 8;
        } else {//大于85智
            itemCount = 10;
        }
        for (int i = 0; i < itemCount; i++) {
            if (strategyMap.get(i)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * True only for the four tiles orthogonally next to the main tile; the main tile itself and
     * diagonal tiles do not count.
     */
    private boolean isAdjacentToTarget(int x, int y) {
        return (x == battleScreen.mainX && Math.abs(y - battleScreen.mainY) == 1) ||
                (y == battleScreen.mainY && Math.abs(x - battleScreen.mainX) == 1);
    }

    /**
     * Walks the role along a path toward targetPosition as far as its baseBravery allows, queues
     * the move, updates the occupied grid, and may attack on arrival. It falls back to tactics
     * when there is no path or no step can be taken. The role's extraA and extraB are not changed
     * here; only the grid records the new tile.
     */
    private synchronized void moveRole(final Role role, final MapRole targetPosition, String sendMessage) {
        // A positive baseStrength means the role cannot move; the remaining count is shown and
        // nothing else happens.
        if (role.baseStrength > 0) {
            game.battleMessages.add(BattleMessage.display(role, role.getFullName() + "已中计,\n" + role.baseStrength + "回合内无法移动！"));
            return;
        }
        int startX = role.extraA;
        int startY = role.extraB;
        int endX = targetPosition.x;
        int endY = targetPosition.y;
        // Start and goal are cleared only for the search, so neither the role's own tile nor an
        // occupied goal blocks the path. Both are restored before the walk.
        boolean tmp1Occupied = occupiedTiles[startX][startY];
        occupiedTiles[startX][startY] = false;
        boolean tmp2Occupied = occupiedTiles[endX][endY];
        occupiedTiles[endX][endY] = false;
        pathGraph = new RoleTileGraph(battleScreen.groundLayer, GameConstants.blockedTileIndices, occupiedTiles, role);
        pathFinder = new PathSearch(pathGraph);
        pathFinder.setStart(startX, startY);
        pathFinder.setGoal(endX, endY);
        DefaultGraphPath<TileNode> path = pathFinder.findPath();
        occupiedTiles[startX][startY] = tmp1Occupied;
        occupiedTiles[endX][endY] = tmp2Occupied;
        int modifyCost = getMoveCost(role);
        if (path != null) {
            final int len = path.getCount();
            boolean moveToTarget = false;//移动到目标攻击
            int stepsToMove = -1;
            // Node 0 is the start tile. Each step spends the tile's terrain cost from baseBravery,
            // and a step with too little mobility ends the walk. An occupied tile with mobility
            // left is passed over without cost. It still appears in the route if a later step is
            // taken, because the route copies every node up to the last step taken.
            for (int i = 1; i < len; i++) {
                int x = path.get(i).x;
                int y = path.get(i).y;
                TiledMapTileLayer.Cell cell = battleScreen.groundLayer.getCell(x, y);
                int tileId = cell.getTile().getId();
                int remainingMobility = BattleScreen.remainingMobility(role, tileId, role.baseBravery);
                if (remainingMobility < 0 || occupiedTiles[x][y]) {
                    if (remainingMobility >= 0) {
                        continue;
                    }
                    break;
                }
                role.baseBravery = remainingMobility;
                List<Role> roles = findAdjacentRoles(role, x, y);
                // Stopping beside any enemy leaves the role in place for the arrival attack below.
                if (roles.size() > 0) {
                    stepsToMove = i;
                    break;
                }
                if (isAdjacentToTarget(x, y)) {
                    // The main tile is appended only when it is empty and the remaining mobility
                    // covers getMoveCost. For example, against cost 6, remaining 7 enters and
                    // remaining 5 stops beside it.
                    if (findRoleOnTarget() == null && remainingMobility >= modifyCost) {
                        moveToTarget = true;
                    }
                    stepsToMove = i;
                    break;
                }
                Logger.info("step" + i + ":" + x + "," + y);
                stepsToMove = i;
            }
            // stepsToMove stays -1 when the first step fails, which leads to the tactic call at
            // the end.
            if (stepsToMove > 0) {
                final List<MapRole> mapRoles = new ArrayList<>();
                for (int i = 1; i <= stepsToMove; i++) {
                    int x = path.get(i).x;
                    int y = path.get(i).y;
                    mapRoles.add(new MapRole(x, y));
                }
                if (moveToTarget) {
                    int x = battleScreen.mainX;
                    int y = battleScreen.mainY;
                    mapRoles.add(new MapRole(x, y));
                }
                // The remaining baseBravery is sent along with the route.
                game.battleMessages.add(BattleMessage.move(role, sendMessage, mapRoles, role.baseBravery));
                occupiedTiles[startX][startY] = false;
                occupiedTiles[mapRoles.get(mapRoles.size() - 1).x][mapRoles.get(mapRoles.size() - 1).y] = true;
                // With 2 or more left and the role not on the main tile, it attacks the
                // lowest-damage adjacent enemy.
                if (role.baseBravery >= 2) {
                    if (moveToTarget) {
                        return;
                    }
                    List<Role> roles = findAdjacentRoles(role, mapRoles.get(mapRoles.size() - 1).x, mapRoles.get(mapRoles.size() - 1).y);
                    if (roles.size() > 0) {
                        if (isOpposed(role, roles.get(0))) {
                            resolveDuel(role, roles.get(0));
                        } else {
                            game.battleMessages.add(BattleMessage.attack(role, roles.get(0), "敌将休走！"));
                        }
                    }
                }
                return;
            }
        }
        applyStrategies(role);//平移不得则用谋略碰碰运气
    }

    /**
     * Mobility a role needs to step onto the main tile in the move loops. The army type picks the
     * row in the first plane of terrainCostTable, always at column 18; army types without a case
     * keep 6.
     */
    private static int getMoveCost(Role role) {
        int modifyCost = 6;
        switch (role.getArmyType()) {
            case PLAIN:
                modifyCost = GameConstants.terrainCostTable[0][0][18];
                break;
            case MOUNTAIN:
                modifyCost = GameConstants.terrainCostTable[0][1][18];
                break;
            case WATER:
                modifyCost = GameConstants.terrainCostTable[0][2][18];
                break;
            case TIGER:
                modifyCost = GameConstants.terrainCostTable[0][3][18];
                break;
            case TRAP:
                modifyCost = GameConstants.terrainCostTable[0][4][18];
                break;
            case WHITE:
                modifyCost = GameConstants.terrainCostTable[0][5][18];
                break;
            case DEAD:
                modifyCost = GameConstants.terrainCostTable[0][6][18];
                break;
            case EAR:
                modifyCost = GameConstants.terrainCostTable[0][7][18];
                break;
            case PLANT_ARMOR:
                modifyCost = GameConstants.terrainCostTable[0][8][18];
                break;
        }
        return modifyCost;
    }

    /**
     * Same walk as moveRole, but aimed at the target's tile. The loop stops before the last node,
     * so the role never enters the target's tile. Only adjacency to the target itself, not to any
     * enemy, ends the walk early, and the arrival attack is made only on the target.
     */
    private synchronized void moveRoleToAttack(Role source, final Role target, String sendMessage) {
        if (source.baseStrength > 0) {
            game.battleMessages.add(BattleMessage.display(source, source.getFullName() + "已中计,\n" + source.baseStrength + "回合内无法移动！"));
            return;
        }
        int startX = source.extraA;
        int startY = source.extraB;
        int endX = target.extraA;
        int endY = target.extraB;
        boolean tmp1Occupied = occupiedTiles[startX][startY];
        occupiedTiles[startX][startY] = false;
        boolean tmp2Occupied = occupiedTiles[endX][endY];
        occupiedTiles[endX][endY] = false;
        pathGraph = new RoleTileGraph(battleScreen.groundLayer, GameConstants.blockedTileIndices, occupiedTiles, source);
        pathFinder = new PathSearch(pathGraph);
        pathFinder.setStart(startX, startY);
        pathFinder.setGoal(endX, endY);
        DefaultGraphPath<TileNode> path = pathFinder.findPath();
        occupiedTiles[startX][startY] = tmp1Occupied;
        occupiedTiles[endX][endY] = tmp2Occupied;
        int src_modifyCost = getMoveCost(source);
        if (path != null) {
            final int len = path.getCount();
            boolean moveToTarget = false;//移动到目标攻击
            int stepsToMove = -1;
            for (int i = 1; i < len - 1; i++) {
                int x = path.get(i).x;
                int y = path.get(i).y;
                TiledMapTileLayer.Cell cell = battleScreen.groundLayer.getCell(x, y);
                int tileId = cell.getTile().getId();
                int remainingMobility = BattleScreen.remainingMobility(source, tileId, source.baseBravery);
                if (remainingMobility < 0 || occupiedTiles[x][y]) {
                    if (remainingMobility >= 0) {
                        continue;
                    }
                    break;
                }
                source.baseBravery = remainingMobility;
                List<Role> roles = findAdjacentRoles(source, x, y);
                if (roles.contains(target)) {
                    stepsToMove = i;
                    break;
                }

                if (isAdjacentToTarget(x, y)) {
                    if (findRoleOnTarget() == null && remainingMobility >= src_modifyCost) {
                        moveToTarget = true;
                    }
                    stepsToMove = i;
                    break;
                }
                Logger.info("rest:" + remainingMobility + ",step" + i + ":" + x + "," + y);
                stepsToMove = i;
            }
            if (stepsToMove > 0) {
                final List<MapRole> mapRoles = new ArrayList<>();
                for (int i = 1; i <= stepsToMove; i++) {
                    int x = path.get(i).x;
                    int y = path.get(i).y;
                    mapRoles.add(new MapRole(x, y));
                }
                if (moveToTarget){
                    int x = battleScreen.mainX;
                    int y = battleScreen.mainY;
                    mapRoles.add(new MapRole(x, y));
                }
                game.battleMessages.add(BattleMessage.move(source, sendMessage, mapRoles, source.baseBravery));
                occupiedTiles[startX][startY] = false;
                occupiedTiles[mapRoles.get(mapRoles.size() - 1).x][mapRoles.get(mapRoles.size() - 1).y] = true;
                if (source.baseBravery >= 2) {
                    if (moveToTarget) {
                        return;
                    }
                    List<Role> roles = findAdjacentRoles(source, mapRoles.get(mapRoles.size() - 1).x, mapRoles.get(mapRoles.size() - 1).y);
                    if (roles.contains(target)) {
                        if (isOpposed(source, target)) {
                            resolveDuel(source, target);
                        } else {
                            game.battleMessages.add(BattleMessage.attack(source, target, "敌将休走！"));
                        }
                    }

                }
                return;
            }
        }
        applyStrategies(source);//平移不得则用谋略碰碰运气
    }

    /**
     * Returns opposing-side roles inside a square of half-width padding, nearest first by squared
     * distance. For example, offsets (3,4) and (5,0) both score 25 and keep their list order,
     * since Collections.sort is stable.
     */
    private List<Role> findNearbyRoles(final Role source, int padding) {
        List<Role> nearbyRoles = new SafeArrayList<>();
        List<Role> temp = new SafeArrayList<>();
        if (playerCommanders.contains(source) || playerSubordinates.contains(source)) {
            temp.addAll(computerCommanders);
            temp.addAll(computerSubordinates);
        } else {
            temp.addAll(playerCommanders);
            temp.addAll(playerSubordinates);
        }
        for (Role role : temp) {
            if (Math.abs(source.extraA - role.extraA) <= padding) {
                if (Math.abs(source.extraB - role.extraB) <= padding) {
                    nearbyRoles.add(role);
                }
            }
        }
        Collections.sort(nearbyRoles, new Comparator() {
            @Override
            public final int compare(Object object, Object object1) {
                Role reRole = (Role) object;
                Role reRole1 = (Role) object1;
                int ret = 0;
                int o1 = (int) (Math.pow(Math.abs(reRole.extraA - source.extraA), 2.0) + Math.pow(Math.abs(reRole.extraB - source.extraB), 2.0));
                int o2 = (int) (Math.pow(Math.abs(reRole1.extraA - source.extraA), 2.0) + Math.pow(Math.abs(reRole1.extraB - source.extraB), 2.0));
                ret = Integer.valueOf(o1).compareTo(o2);
                return ret;
            }
        });
        return nearbyRoles;
    }

    /**
     * Enemies beside the role's own tile, lowest damage first.
     */
    public final List<Role> findAdjacentEnemies(final Role src) {
        return findAdjacentRoles(src, src.extraA, src.extraB);
    }

    /**
     * Checks the four orthogonal neighbours that lie inside the map; getRoleAt returns only roles
     * of another force that is not allied with src. A role with health 0 still counts. The result
     * is sorted by damage in ascending order, so index 0 is the weakest hitter.
     */
    private synchronized List<Role> findAdjacentRoles(final Role src, int x, int y) {
        List<Role> adjacentRoles = new SafeArrayList<>();
        if (y - 1 >= 0) {
            Role adjacentUpRole = getRoleAt(src, x, y - 1);
            if (adjacentUpRole != null && adjacentUpRole.health >= 0 && adjacentUpRole.status == Role.RoleStatus.OFFICIAL) {
                adjacentRoles.add(adjacentUpRole);
            }
        }
        if (y + 1 < battleScreen.mapHeight) {
            Role adjacentDownRole = getRoleAt(src, x, y + 1);
            if (adjacentDownRole != null && adjacentDownRole.health >= 0 && adjacentDownRole.status == Role.RoleStatus.OFFICIAL) {
                adjacentRoles.add(adjacentDownRole);
            }
        }
        if (x - 1 >= 0) {
            Role adjacentLeftRole = getRoleAt(src, x - 1, y);
            if (adjacentLeftRole != null && adjacentLeftRole.health >= 0 && adjacentLeftRole.status == Role.RoleStatus.OFFICIAL) {
                adjacentRoles.add(adjacentLeftRole);
            }
        }
        if (x + 1 < battleScreen.mapWidth) {
            Role adjacentRightRole = getRoleAt(src, x + 1, y);
            if (adjacentRightRole != null && adjacentRightRole.health >= 0 && adjacentRightRole.status == Role.RoleStatus.OFFICIAL) {
                adjacentRoles.add(adjacentRightRole);
            }
        }
        Collections.sort(adjacentRoles, new Comparator() {
            @Override
            public final int compare(Object object, Object object1) {
                Role reRole = (Role) object;
                Role reRole1 = (Role) object1;
                return Integer.valueOf(reRole.damage).compareTo(reRole1.damage);
            }
        });
        return adjacentRoles;
    }

    /**
     * Returns the first role on (x,y) whose force differs from src's and is outside src's ally
     * set, or null. Roles that resolveDuel has dropped from the side lists are never found.
     */
    private Role getRoleAt(final Role src, int x, int y) {
        Role role = null;
        List<Role> temp = new SafeArrayList<>();
        temp.addAll(computerCommanders);
        temp.addAll(computerSubordinates);
        temp.addAll(playerCommanders);
        temp.addAll(playerSubordinates);
        for (Role tmpRole : temp) {
            if (tmpRole != null) {
                if (!tmpRole.fief.getCurrentForceCode().contentEquals(src.fief.getCurrentForceCode())) {
                    if (exclusionSkills == null || exclusionSkills.get(src.fief.getCurrentForceCode()) == null
                            || (exclusionSkills.get(src.fief.getCurrentForceCode()) != null
                            && !exclusionSkills.get(src.fief.getCurrentForceCode()).contains(tmpRole.fief.getCurrentForceCode()))) {
                        if (tmpRole.extraA == x && tmpRole.extraB == y) {
                            role = tmpRole;
                            break;
                        }
                    }
                }
            }
        }
        return role;
    }

    /**
     * Handles one queued role per call. It sets the screen status, rebuilds the occupied grid,
     * polls game.pendingRoles and stores the result in game.playerRole, even when that result is
     * null. After the decision, the screen processes every queued message.
     */
    public final void runTurn() {
        if (battleScreen == null) {
            return;
        }
        battleScreen.status = BattleScreen.Status.COMPUTOR_ATTACK;
        // This must come before any move, since moveRole and moveRoleToAttack index this grid.
        occupiedTiles = battleScreen.buildOccupiedGrid();
        List<Role> allRoles = new SafeArrayList<>();
        allRoles.addAll(playerCommanders);
        allRoles.addAll(playerSubordinates);
        allRoles.addAll(computerCommanders);
        allRoles.addAll(computerSubordinates);
        Role role = game.pendingRoles.poll();
        game.playerRole = role;
        if (role != null) {
            // On the secondary map every role follows the rules here; on the primary map
            // decideAction handles it.
            if (game.useSecondaryMap) {
                Role roleOnTarget = findRoleOnTarget();
                // Unlike decideAction, the 10% test spares only holders of skill "14", and the
                // health-0 test spares the player leader.
                if (((role.health < role.maxHealth * 10 / 100 && !GameUtils.isAssignable(role, "14")) || (role.health == 0 && !role.code.contentEquals(playerLeader.code)))) {
                    game.battleMessages.add(BattleMessage.backOff(role));
                } else {
                    activateSkill(role);
                    // The player leader marches on the main tile, except when an enemy holds it
                    // and the leader still has subordinates, in which case it uses tactics.
                    if (playerLeader.code.contentEquals(role.code)) {
                        if (roleOnTarget != null && !roleOnTarget.fief.getCurrentForceCode().contentEquals(playerLeader.fief.getCurrentForceCode())) {
                            if (playerSubordinates.size() == 0) {
                                moveRole(playerLeader, new MapRole(battleScreen.mainX, battleScreen.mainY), playerLeader.getFullName() + "誓死攻下此城！");
                            } else {
                                applyStrategies(playerLeader);
                            }
                        } else if (roleOnTarget == null) {
                            moveRole(playerLeader, new MapRole(battleScreen.mainX, battleScreen.mainY), playerLeader.getFullName() + "誓死攻下此城！");
                        } else if (roleOnTarget.fief.getCurrentForceCode().contentEquals(playerLeader.fief.getCurrentForceCode())
                                && !roleOnTarget.code.contentEquals(playerLeader.code)) {//其他武将在此,且不是主公
                            // When an own-side officer holds the main tile and the leader stands
                            // next to it, the holder first moves toward the computer leader, which
                            // frees the tile in the grid, and then the leader moves in.
                            if ((playerLeader.extraA == battleScreen.mainX && Math.abs(playerLeader.extraB - battleScreen.mainY) == 1) ||
                                    (playerLeader.extraB == battleScreen.mainY && Math.abs(playerLeader.extraA - battleScreen.mainX) == 1)) {
                                moveRoleToAttack(roleOnTarget, computerLeader, roleOnTarget.getFullName() + "誓死攻下此城！");
                                moveRole(playerLeader, new MapRole(battleScreen.mainX, battleScreen.mainY), playerLeader.getFullName() + "誓死攻下此城！");
                            } else {
                                moveRole(playerLeader, new MapRole(battleScreen.mainX, battleScreen.mainY), playerLeader.getFullName() + "誓死攻下此城！");
                            }
                        }
                    } else {
                        // Here the total is the computer side's mobility; at 500 or less, the
                        // melee below is allowed whatever the matchup.
                        int moveForce = 0;
                        for (Role formationRole : computerSubordinates) {
                            moveForce += formationRole.mobility;
                        }
                        for (Role formationRole : computerCommanders) {
                            moveForce += formationRole.mobility;
                        }
                        // Same holder rule as in decideAction, with candidates sorted by
                        // RoleRankComparator.
                        if (roleOnTarget != null && roleOnTarget.code.contentEquals(role.code)) { //占据main位置
                            List<Role> targets = findNearbyRoles(role, role.wise > 80 ? 6 : 5);
                            if (targets.size() > 0) {
                                boolean ret = hasViableStrategy(role, targets.get(0));
                                if (ret) {
                                    applyStrategies(role);//如有计可进则进
                                }
                            } else {
                                List<Role> objects = new SafeArrayList<>();
                                List<Role> AllForceRoles = game.getComputerRoles();
                                List<Role> playerForceRoles = game.getPlayerRoles();
                                if (AllForceRoles.contains(role)) {
                                    for (Role roleP : playerForceRoles) {
                                        if (roleP.roleType != 1) objects.add(roleP);
                                    }
                                } else {
                                    for (Role roleC : AllForceRoles) {
                                        if (roleC.roleType != 1) objects.add(roleC);
                                    }
                                }
                                Collections.sort(objects, new RoleRankComparator(this));
                                if (objects.size() > 0 && objects.get(0).charm < 60 && (role.wise >= 85)) {
                                    tryCoax(objects.get(0), role);
                                }
                            }
                        } else {
                            List<Role> nearbyRoles = findAdjacentEnemies(role);//相邻的敌人
                            boolean isUnionAttack = false;
                            // Melee also happens when the role has more mobility than the
                            // lowest-damage neighbour and their damage differs by less than 20. It
                            // also happens when that neighbour is the computer leader, has health
                            // under 30, or holds the main tile. A retired role never melees here.
                            if (nearbyRoles != null && nearbyRoles.size() > 0 && role.health > 0 && role.status == Role.RoleStatus.OFFICIAL && role.baseBravery >= 2
                                    && (moveForce <= 500 || (role.mobility > nearbyRoles.get(0).mobility &&
                                    (Math.abs(role.damage - nearbyRoles.get(0).damage) < 20)) || nearbyRoles.get(0) == computerLeader ||
                                    nearbyRoles.get(0).health < 30 || (roleOnTarget != null && roleOnTarget.code.contentEquals(nearbyRoles.get(0).code))) && !role.retired) {
                                if (isOpposed(role, nearbyRoles.get(0))) {
                                    resolveDuel(role, nearbyRoles.get(0));
                                } else {
                                    game.battleMessages.add(BattleMessage.attack(role, nearbyRoles.get(0), "敌将休走！"));
                                    Logger.info(role.getFullName() + "开始进攻" + nearbyRoles.get(0));
                                }
                                isUnionAttack = true;
                            }
                            if (!isUnionAttack) {
                                String text = role.getFullName() + ":誓死攻下此城！";
                                if (!playerSubordinates.contains(role) && !playerCommanders.contains(role)) {
                                    text = role.getFullName() + ":集中力量，歼灭敌军!";
                                }
                                List<Role> allPlayerForcesRoles = game.getPlayerRoles();
                                List<Role> allComputorForcesRoles = game.getComputerRoles();
                                // When its own side holds the main tile, the role uses tactics if
                                // enemies are in range. Otherwise it coaxes the lowest-charm
                                // computer officer, given wise 85 or more and charm under 60, or
                                // else marches on the computer leader.
                                if ((roleOnTarget != null && ((allPlayerForcesRoles.contains(roleOnTarget) && allPlayerForcesRoles.contains(role)) ||
                                        (allComputorForcesRoles.contains(roleOnTarget) && allComputorForcesRoles.contains(role))))) {
                                    List<Role> targets = findNearbyRoles(role, role.wise > 80 ? 6 : 5);
                                    if (targets.size() > 0) {
                                        applyStrategies(role);
                                    } else {
                                        List<Role> objects = new SafeArrayList<>();
                                        objects.addAll(computerSubordinates);
                                        for (Role roleC : computerCommanders) {
                                            if (roleC.roleType != 1) objects.add(roleC);
                                        }
                                        Collections.sort(objects, new RoleRankSortComparator(this));
                                        if (objects.size() > 0) {
                                            if (objects.get(0).charm < 60 && (role.wise >= 85)) {
                                                tryCoax(objects.get(0), role);
                                            } else {
                                                moveRoleToAttack(role, computerLeader, text);
                                            }
                                        } else moveRoleToAttack(role, computerLeader, text);

                                    }
                                } else {
                                    List<Role> targets = findNearbyRoles(role, role.wise > 80 ? 6 : 5);
                                    if (targets.size() > 0) {
                                        boolean ret = hasViableStrategy(role, targets.get(0));
                                        if (ret) {//如有计可进则进
                                            // The ratio is integer division. For example, mobility
                                            // 900 against 500 gives 1 and tactics are used, while
                                            // 1000 against 500 gives 2 and the role attacks
                                            // instead.
                                            if (role.wise > 80 && targets.get(0).mobility > 0 && role.mobility / targets.get(0).mobility < 2) {
                                                applyStrategies(role);
                                            } else if (role.retired && role.wise > targets.get(0).wise && targets.get(0).mobility >= 500) {
                                                applyStrategies(role);
                                            } else {
                                                moveRoleToAttack(role, targets.get(0), "消灭敌军！");
                                            }
                                        } else {
                                            moveRoleToAttack(role, targets.get(0), "消灭敌军！");
                                        }
                                    } else {
                                        // With no enemy in range, the role heads for the main
                                        // tile.
                                        moveRole(role, new MapRole(battleScreen.mainX, battleScreen.mainY), text);
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                decideAction(role);
            }
            // This runs for every polled role, including one that is backing off and whose only
            // output is the queued message.
            battleScreen.processMessageQueue();
        } else {
            Logger.info("ComputorAI:computorRun():No role in queue!");
        }
    }

}
