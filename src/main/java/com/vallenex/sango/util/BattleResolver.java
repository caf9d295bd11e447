/*
 * Resolves one battle event or one daily battle tick against the shared game held by GameContext,
 * and when the battle ends settles the city, captives and rosters before handing control back to
 * the strategy screen. resolveBattle reads battle.backType: for per-event types it takes the first
 * message card (and the second, if present) and updates rosters, captive records, kings and
 * retreats; for DAY_ROUND it checks both sides' moves, applies daily skill effects and ends the
 * battle at month end. The branches set two local flags, needToEnd and victory, which drive the
 * shared settlement block and a delayed screen switch. The private helpers remove roles from the
 * role maps, move the emperor city, replace a captured king, reassign an empty home city, place
 * retreating roles into nearby cities and cut city stats.
 */
package com.vallenex.sango.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Timer;
import com.vallenex.sango.asset.GameSettings;
import com.vallenex.sango.asset.ScreenSwitcher;
import com.vallenex.sango.computer.battle.BattleMessage;
import com.vallenex.sango.dao.CaptiveDao;
import com.vallenex.sango.entity.BattleState;
import com.vallenex.sango.entity.CaptiveInst;
import com.vallenex.sango.entity.City;
import com.vallenex.sango.entity.Game;
import com.vallenex.sango.entity.Kingdom;
import com.vallenex.sango.entity.Role;
import com.vallenex.sango.entity.type.BackToBattleType;
import com.vallenex.sango.entity.type.ScreenEnum;
import com.vallenex.sango.widget.panel.RoleCard;

import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 战斗结算类
 */
public final class BattleResolver {

    /**
     * 结算战斗
     * @param battle 战斗对象
     * @return 修改后的战斗对象
     */
    public static BattleState resolveBattle(BattleState battle){
        // All work runs while holding the lock on the shared Game instance, so two resolutions
        // cannot interleave their roster and city edits; the lock is released only at the return,
        // after any timer has been scheduled.
        Game game = GameContext.getInstance().game;
        synchronized (game) {
            // 战斗中的武将卡片
            List<RoleCard> messages = battle.messages;
            // 结算状态
            BackToBattleType backToBattleType = battle.backType;
            // 玩家方角色
            List<Role> currentRoles = game.getPlayerRoles();
            // 电脑方角色
            List<Role> assailantRoles = game.getComputerRoles();
            // 是否需要结束
            boolean needToEnd = false;
            // 是否我方胜利
            boolean victory = false;
            // Every type except DAY_ROUND is a per-event resolution driven by the card list.
            // messages must not be empty, because get(0) throws IndexOutOfBoundsException on an
            // empty list.
            if (backToBattleType != BackToBattleType.DAY_ROUND) {
                // 战斗序列的第一个
                RoleCard mainRole = messages.get(0);
                // 主将
                Role firstRole = mainRole.role;
                // 副将
                Role secondRole = null;
                // 如果消息序列长度大于1，则secondRole有值
                if (messages.size() > 1) {
                    // secondRole stays null when only one card is present, so the cases that read
                    // its fields or name depend on the caller passing at least two cards.
                    secondRole = messages.get(1).role;
                }
                // Each case sets needToEnd and victory for the settlement block below. The paths
                // that call leaderFallen return at once with battle.victory set to true, so they
                // skip settlement and the delayed return to the game screen.
                switch (backToBattleType) {
                    // 武将阵亡
                    case GENERAL_DIE:
                        // Each case starts by calling refreshCapital(Role), which clears the
                        // retired flag and drops the role from both the active and inactive role
                        // maps before any roster change.
                        refreshCapital(firstRole);
                        // isCaptured records a failed breakout roll. A role whose fief force code
                        // equals playerForceCode skips the roll and is captured directly by the
                        // condition further down.
                        boolean isCaptured = false;
                        // 玩家的武将阵亡
                        if (currentRoles.contains(firstRole)) {
                            // Player-side role: it leaves the player role list whether it escapes
                            // or is captured.
                            game.removePlayerRole(firstRole);
                            // 武将不属于该势力时，有机会突围
                            if (!firstRole.fief.getCurrentForceCode().contentEquals(GameContext.getInstance().playerForceCode)) {
                                // The roll is 0 to 99, and the breakout succeeds when it is below
                                // GameUtils.getTrainingLimit; with a limit of 40, rolls 0 to 39
                                // escape and 40 to 99 capture, so about a 40% escape chance.
                                int random = new Random().nextInt(100);
                                // 未能突围，被俘虏
                                if (random >= GameUtils.getTrainingLimit(firstRole)) {
                                    // A failed roll only sets the flag; the captive record is
                                    // built in the block below, which is shared with the
                                    // direct-capture case.
                                    isCaptured = true;
                                }
                                // 突围成功
                                else {
                                    // On a breakout the role stays free and only its card is
                                    // removed; no captive record is created.
                                    battle.message = BattleMessage.display(firstRole, "很可惜，被" + firstRole.getFullName() + "突围了！");
                                    GameUtils.showToast("很可惜，被" + firstRole.getFullName() + "突围了！");
                                    mainRole.remove();
                                    // The escapee is the player's leader, so the battle ends;
                                    // victory stays false, which settles the battle as a defeat.
                                    if (game.playerMainGroup.leader.code.contentEquals(firstRole.code)) {
                                        needToEnd = true;
                                    }
                                }
                            }
                            // 俘虏主将
                            if (isCaptured || firstRole.fief.getCurrentForceCode().contentEquals(GameContext.getInstance().playerForceCode)) {
                                // Captive record for a player role taken by the computer side. The
                                // force id is the index of the role's current force in forceMap
                                // and the city id is its fief index, both read before the role is
                                // moved. The attacker fields come from the second card. year takes
                                // game.startYear and month takes game.month.
                                CaptiveInst model = new CaptiveInst();
                                model.gameId = game.gameId;
                                model.roleId = firstRole.troops;
                                model.roleCode = firstRole.code;
                                model.forceId = game.forceMap.get(firstRole.fief.getCurrentForceCode()).index;
                                model.cityId = firstRole.fief.index;
                                model.attackerId = secondRole.troops;
                                model.attackerCode = secondRole.code;
                                model.year = game.startYear;
                                model.month = game.month;
                                // The record keeps the Role reference itself, so the settlement
                                // loops can recall or persist this role later. The role is then
                                // moved into the battle city, marked captured and queued in
                                // computerMainGroup.events, the list the computer side's captures
                                // are kept in.
                                model.role = firstRole;
                                // 移动到战场城市
                                GameUtils.moveRoleToCity(firstRole, game.playerMainGroup.targetFief);
                                // 俘虏
                                GameUtils.captureRole(firstRole);
                                // 添加进俘虏列表
                                game.computerMainGroup.events.add(model);
                                // 俘虏的是君主
                                if (game.playerMainGroup.leader.code.contentEquals(firstRole.code)) {
                                    // The captured role is the player's leader. If it is also a
                                    // king (roleType 1), secondary-map mode promotes a replacement
                                    // king for the player's home force; outside that mode the game
                                    // is over.
                                    if (firstRole.roleType == 1) {
                                        if (game.useSecondaryMap) {
                                            // 为该势力另立君主
                                            setKing(game.forceMap.get(game.playerMainGroup.homeFief.getCurrentForceCode()), firstRole);
                                        } else {
                                            // 君主
                                            leaderFallen();
                                            // The early return skips settlement and the
                                            // end-of-battle timer; leaderFallen already schedules
                                            // the switch to the main menu.
                                            battle.victory = true;
                                            return battle;
                                        }
                                    } else {
                                        // A leader who is not a king: the capture is reported and
                                        // the card removed, and the battle then ends as a defeat.
                                        battle.message = BattleMessage.display(firstRole, firstRole.getFullName() + "被俘虏了！");
                                        GameUtils.showToast(firstRole.getFullName() + "被俘虏了！");
                                        mainRole.remove();
                                    }
                                    // Capturing the player's leader always ends the battle here,
                                    // whether a replacement king was set or the leader was an
                                    // ordinary general.
                                    needToEnd = true;
                                } else {
                                    // An ordinary player general captured: only the message and
                                    // the card change, and the battle continues.
                                    battle.message = BattleMessage.display(firstRole, firstRole.getFullName() + "被俘虏了！");
                                    GameUtils.showToast(firstRole.getFullName() + "被俘虏了！");
                                    mainRole.remove();
                                }
                            }
                        }
                        // 敌方武将阵亡
                        else if (assailantRoles.contains(firstRole)) {
                            // Computer-side role: it leaves the computer role list whatever the
                            // roll gives.
                            game.removeComputerRole(firstRole);
                            // 武将不属于该势力时，有机会突围
                            if (!firstRole.fief.getCurrentForceCode().contentEquals(GameContext.getInstance().playerForceCode)) {
                                // Same roll as the player side, written the other way round: below
                                // the training limit the role escapes, otherwise isCaptured is
                                // set.
                                int random = new Random().nextInt(100);
                                // 突围成功
                                if (random < GameUtils.getTrainingLimit(firstRole)) {
                                    // 突围的是君主
                                    if (game.computerMainGroup.leader.code.contentEquals(firstRole.code)) {
                                        // The escaping role is the computer leader, so the battle
                                        // ends as a player victory; refreshCapital() may move the
                                        // emperor city to the player's home force first.
                                        refreshCapital();
                                        victory = true;
                                        needToEnd = true;
                                    }
                                    // The escapee is put into a one-element list because
                                    // arrangeDefenders takes a list; it is placed back as a
                                    // defender of its own fief.
                                    List<Role> rs = new SafeArrayList<>();
                                    rs.add(firstRole);
                                    GameUtils.arrangeDefenders(rs, firstRole.fief);
                                    battle.message = BattleMessage.display(firstRole, "很可惜，被" + firstRole.getFullName() + "突围了！");
                                    GameUtils.showToast("很可惜，被" + firstRole.getFullName() + "突围了！");
                                    mainRole.remove();
                                } else {
                                    // A failed roll leaves the capture to the shared block below.
                                    isCaptured = true;
                                }
                            } 
                            // 俘虏主将
                            if (isCaptured || firstRole.fief.getCurrentForceCode().contentEquals(GameContext.getInstance().playerForceCode)) {
                                // This record goes into playerMainGroup.events, the player's
                                // captures. On a victory those are written through CaptiveDao; on
                                // a defeat they are recalled to office.
                                CaptiveInst model = new CaptiveInst();
                                model.gameId = game.gameId;
                                model.roleId = firstRole.troops;
                                model.roleCode = firstRole.code;
                                model.forceId = game.forceMap.get(firstRole.fief.getCurrentForceCode()).index;
                                model.cityId = firstRole.fief.index;
                                model.attackerId = secondRole.troops;
                                model.attackerCode = secondRole.code;
                                model.year = game.startYear;
                                model.month = game.month;
                                model.role = firstRole;
                                // 添加进俘虏列表
                                game.playerMainGroup.events.add(model);
                                // 移动到战场城市
                                GameUtils.moveRoleToCity(firstRole, game.playerMainGroup.targetFief);
                                // 俘虏
                                GameUtils.captureRole(firstRole);
                                // The captured role is the computer leader. refreshCapital() runs
                                // first, so the emperor city check sees the computer leader before
                                // any new king is set.
                                if (game.computerMainGroup.leader.code.contentEquals(firstRole.code)) {
                                    // 刷新基本干线
                                    refreshCapital();
                                    // Here the branches are the reverse of the player side: in
                                    // secondary-map mode the computer king's capture calls
                                    // leaderFallen and returns; otherwise a replacement king is
                                    // named for the force of the battle city.
                                    if (firstRole.roleType == 1) {
                                        if (game.useSecondaryMap) {
                                            leaderFallen();
                                            battle.victory = true;
                                            return battle;
                                        } else {
                                            // 为该势力另立君主
                                            setKing(game.forceMap.get(game.computerMainGroup.targetFief.getCurrentForceCode()), firstRole);
                                            // After a successful succession the battle still ends
                                            // as a player victory.
                                            needToEnd = true;
                                            victory = true;
                                        }
                                    } else {
                                        battle.message = BattleMessage.display(firstRole, firstRole.getFullName() + "被俘虏了！");
                                        GameUtils.showToast(firstRole.getFullName() + "被俘虏了！");
                                        mainRole.remove();
                                        // A computer leader who is not a king is reported as
                                        // captured, and the battle ends in the player's favour.
                                        needToEnd = true;
                                        victory = true;
                                    }
                                } else {
                                    battle.message = BattleMessage.display(firstRole, firstRole.getFullName() + "被俘虏了！");
                                    GameUtils.showToast(firstRole.getFullName() + "被俘虏了！");
                                    mainRole.remove();
                                }
                            }
                        }
                        // Captures of non-leaders never set needToEnd, so the battle keeps running
                        // after this event.
                        break;
                    // A plain retreat only removes the role from the role maps and queues a
                    // message in game.battleMessages. Rosters, groups and needToEnd are not
                    // touched.
                    case GENERAL_BACKOFF:
                        refreshCapital(firstRole);
                        game.battleMessages.add(BattleMessage.display(firstRole, firstRole.getFullName() + "撤退了！"));
                        GameUtils.showToast(firstRole.getFullName() + "撤退了！");
                        break;
                    // A surrender moves the role to the other side. Which side it came from is
                    // decided by checking the player list first, then the computer list; a role in
                    // neither list is left unchanged.
                    case PLAYER_GENERAL_SURRENDER:
                        refreshCapital(firstRole);
                        // 玩家武将投降
                        if (currentRoles.contains(firstRole)) {
                            // The surrendering role's charm is reset to a random value from 1 to
                            // 101 minus its old charm: charm 60 gives nextInt(41) + 1, so 1 to 41.
                            // Charm above 100 would give nextInt a bound of zero or less, which
                            // throws IllegalArgumentException.
                            game.removePlayerRole(firstRole);
                            // 随机设置魅力值
                            firstRole.setCharm(new Random().nextInt(100 - firstRole.charm + 1) + 1);
                            // 移动武将到敌方君主所在城市
                            GameUtils.moveRoleToCity(firstRole, game.computerMainGroup.leader.fief);
                            // Group membership moves from the player group to the computer group
                            // after the role has been moved to the city of the computer leader's
                            // fief.
                            game.playerMainGroup.members.remove(firstRole);
                            game.computerMainGroup.members.add(firstRole);
                            // 己方的君主降了
                            if (game.playerMainGroup.leader.code.contentEquals(firstRole.code)) {
                                // When the player's leader surrenders, a king leads to succession
                                // in secondary-map mode and to game over otherwise; a non-king
                                // leader is only reported. In both cases the battle then ends as a
                                // defeat.
                                if (firstRole.roleType == 1) {
                                    if (game.useSecondaryMap) {
                                        // 为该势力另立君主
                                        setKing(game.forceMap.get(game.playerMainGroup.homeFief.getCurrentForceCode()), firstRole);
                                    } else {
                                        leaderFallen();
                                        battle.victory = true;
                                        return battle;
                                    }
                                } else {
                                    battle.message = BattleMessage.display(firstRole, firstRole.getFullName() + "投降了！");
                                    GameUtils.showToast(firstRole.getFullName() + "投降了！");
                                }
                                // The battle ends whenever the player's leader changes sides, as a
                                // defeat because victory stays false.
                                needToEnd = true;
                            } else {
                                battle.message = BattleMessage.display(firstRole, firstRole.getFullName() + "投降了！");
                                GameUtils.showToast(firstRole.getFullName() + "投降了！");
                            }
                        }
                        // 敌方武将投降
                        else if (assailantRoles.contains(firstRole)) {
                            // Mirror of the player case: the role leaves the computer list and
                            // group and joins the player group at the player leader's fief.
                            game.removeComputerRole(firstRole);
                            // 随机设置魅力值
                            firstRole.setCharm(new Random().nextInt(100 - firstRole.charm + 1) + 1);
                            // 移动武将到己方君主所在城市
                            GameUtils.moveRoleToCity(firstRole, game.playerMainGroup.leader.fief);
                            game.computerMainGroup.members.remove(firstRole);
                            game.playerMainGroup.members.add(firstRole);
                            // 敌方的君主降了
                            if (game.computerMainGroup.leader.code.contentEquals(firstRole.code)) {
                                // 刷新基本干线
                                refreshCapital();
                                // A surrendering computer king in secondary-map mode ends the game
                                // through leaderFallen; otherwise control falls through to setKing
                                // for the battle city's force.
                                if (firstRole.roleType == 1) {
                                    if (game.useSecondaryMap) {
                                        leaderFallen();
                                        battle.victory = true;
                                        return battle;
                                    }
                                    // 为该势力另立君主
                                    setKing(game.forceMap.get(game.computerMainGroup.targetFief.getCurrentForceCode()), firstRole);
                                } else {
                                    // A non-king computer leader surrendering is reported through
                                    // battle.message and a toast.
                                    battle.message = BattleMessage.display(firstRole, firstRole.getFullName() + "投降了！");
                                    GameUtils.showToast(firstRole.getFullName() + "投降了！");
                                }
                                // Any surrender of the computer leader ends the battle as a player
                                // victory.
                                needToEnd = true;
                                victory = true;
                            } else {
                                battle.message = BattleMessage.display(firstRole, firstRole.getFullName() + "投降了！");
                                GameUtils.showToast(firstRole.getFullName() + "投降了！");
                            }
                        }
                        break;
                    // A retreat into a nearby city. It gathers candidate cities, places the
                    // retreating roles through distributeRoles or redistributeRoles, and ends the
                    // battle only when a group leader retreats.
                    case GENERAL_BACKOFF_TO_CITY: {
                        refreshCapital(firstRole);
                        // 所有候选城市
                        List<City> availableCities = GameUtils.getNeighborCities(game.playerMainGroup.targetFief);
                        List<City> neigbourCities = new SafeArrayList<>();
                        // 留下属于该武将势力或无主之地的相邻城市
                        for (City city : availableCities) {
                            // The role's own fief force code is compared with each neighbour's
                            // current force code, so the result depends on who owns the role's
                            // fief right now.
                            if (firstRole.fief.getCurrentForceCode().contentEquals(city.getCurrentForceCode()) ||
                                    city.getCurrentForceCode().contentEquals("ZZ")) {
                                // After filtering, the battle city is removed and inserted again
                                // at index 0, so it appears once and is always the first
                                // candidate; the helpers send a leftover king to that first entry.
                                neigbourCities.add(city);
                            }
                        }
                        // 过滤掉正在攻打的城市
                        neigbourCities.remove(battle.battleFief);
                        // 将正在攻打的城市放到首位
                        neigbourCities.add(0, battle.battleFief);
                        // 己方武将
                        if (game.playerMainGroup.members.contains(firstRole)) {
                            // 撤退武将是主将
                            if (game.playerMainGroup.leader.code.contentEquals(firstRole.code)) {
                                // The player leader retreats with the whole group. The members are
                                // copied because distributeRoles consumes its list while the group
                                // list itself is cleared next.
                                List<Role> temp = new SafeArrayList<>(game.playerMainGroup.members);
                                distributeRoles(neigbourCities, temp);
                                // The group is emptied and fillEmptyCity runs, so the player's
                                // home city passes to the "ZZ" force if no role was placed there.
                                game.playerMainGroup.members.clear();
                                // 主城无武将时归为无主之地
                                fillEmptyCity();
                                mainRole.remove();
                                GameUtils.showToast(firstRole.getFullName() + "撤退了！\n主将撤退，战争失败！\n所有俘虏都逃跑了！");
                                // A retreating player leader ends the battle as a defeat.
                                needToEnd = true;
                            } else {
                                // 装入集合
                                List<Role> temp = new SafeArrayList<>();
                                // A single non-leader retreat puts only that role into the
                                // placement list; the battle goes on.
                                temp.add(firstRole);
                                distributeRoles(neigbourCities, temp);
                                game.playerMainGroup.members.remove(firstRole);
                                mainRole.remove();
                                battle.message = BattleMessage.display(firstRole, firstRole.getFullName() + "撤退了！");
                            }
                        } else {
                            // 敌方君主
                            if (game.computerMainGroup.leader.code.contentEquals(firstRole.code)) {
                                // The computer leader retreats: refreshCapital() may move the
                                // emperor city, and every computer member is placed through
                                // redistributeRoles from a copied list.
                                refreshCapital();
                                List<Role> temp = new SafeArrayList<>(game.computerMainGroup.members);
                                redistributeRoles(neigbourCities, temp);
                                game.computerMainGroup.members.clear();
                                mainRole.remove();
                                GameUtils.showToast(firstRole.getFullName() + "撤退了！\n主将撤退，战争失败！\n所有俘虏都逃跑了！");
                                // The computer leader's retreat ends the battle as a player
                                // victory.
                                needToEnd = true;
                                victory = true;
                            } else {
                                // A single computer general retreats; unlike the player branch,
                                // this one also shows a toast with the colored name.
                                List<Role> temp = new SafeArrayList<>();
                                temp.add(firstRole);
                                redistributeRoles(neigbourCities, temp);
                                game.computerMainGroup.members.remove(firstRole);
                                mainRole.remove();
                                battle.message = BattleMessage.display(firstRole, firstRole.getFullName() + "撤退了！");
                                GameUtils.showToast(firstRole.getColoredName() + "撤退了！");
                            }
                        }
                        // Runs after either side's retreat, so a player home city left with no
                        // roles passes to the "ZZ" force.
                        fillEmptyCity();
                    }
                    break;
                    // Here firstRole is the one persuading and secondRole the one persuaded; only
                    // secondRole changes side, while refreshCapital(firstRole) drops the persuader
                    // from the role maps.
                    case PERSUADE_SURRENDER:
                        // Which side the persuaded role leaves is decided by checking the player
                        // list first, then the computer list.
                        refreshCapital(firstRole);
                        // 说服成功，被说服的是玩家武将
                        if (currentRoles.contains(secondRole)) {
                            // 从玩家武将列表中移除
                            game.removePlayerRole(secondRole);
                            // 随机设置魅力值
                            secondRole.setCharm(new Random().nextInt(100 - secondRole.charm + 1) + 1);
                            // 移动武将到敌方君主所在城市
                            GameUtils.moveRoleToCity(secondRole, game.computerMainGroup.leader.fief);
                            // 己方列表移除武将
                            game.playerMainGroup.members.remove(secondRole);
                            // 敌方列表加入武将
                            game.computerMainGroup.members.add(secondRole);
                            // 己方的君主降了
                            if (game.playerMainGroup.leader.code.contentEquals(secondRole.code)) {
                                // needToEnd is set before the king check, so the battle ends even
                                // when a successor king is named in secondary-map mode.
                                needToEnd = true;
                                // Like the surrender case: a player king in secondary-map mode
                                // gets a successor, and outside that mode the game is over.
                                if (secondRole.roleType == 1) {
                                    if (game.useSecondaryMap) {
                                        // 为该势力另立君主
                                        setKing(game.forceMap.get(game.playerMainGroup.homeFief.getCurrentForceCode()), secondRole);
                                    } else {
                                        leaderFallen();
                                        battle.victory = true;
                                        return battle;
                                    }
                                }
                                else {
                                    // This case queues its messages in game.battleMessages, not in
                                    // battle.message.
                                    game.battleMessages.add(BattleMessage.display(secondRole, secondRole.getFullName() + "投降了！"));
                                    GameUtils.showToast(secondRole.getFullName() + "投降了！");
                                }
                            } else {
                                game.battleMessages.add(BattleMessage.display(secondRole, secondRole.getFullName() + "投降了！"));
                                GameUtils.showToast(secondRole.getFullName() + "投降了！");
                            }
                        } else if (assailantRoles.contains(secondRole)) {
                            // 从敌方武将列表中移除
                            game.removeComputerRole(secondRole);
                            // 随机设置魅力值
                            secondRole.setCharm(new Random().nextInt(100 - secondRole.charm + 1));
                            // 移动武将到己方君主所在城市
                            GameUtils.moveRoleToCity(secondRole, game.playerMainGroup.leader.fief);
                            // 敌方列表移除武将
                            game.computerMainGroup.members.remove(secondRole);
                            // 玩家方列表加入武将
                            game.playerMainGroup.members.add(secondRole);
                            // 敌方的君主被强迫投降了，结束战争
                            if (game.computerMainGroup.leader.code.contentEquals(secondRole.code)) {
                                // 刷新基本干线
                                refreshCapital();
                                // A persuaded computer leader ends the battle as a player victory,
                                // set before the king handling that may return early.
                                needToEnd = true;
                                victory = true;
                                // In secondary-map mode the persuaded computer king ends the game;
                                // otherwise a successor is named for the battle city's force.
                                if (secondRole.roleType == 1) {
                                    if (game.useSecondaryMap) {
                                        leaderFallen();
                                        battle.victory = true;
                                        return battle;
                                    } else{
                                    // 为该势力另立君主
                                    setKing(game.forceMap.get(game.computerMainGroup.targetFief.getCurrentForceCode()), secondRole);
                                    }
                                }
                                else {
                                    // A non-king computer leader who was persuaded is only
                                    // reported.
                                    game.battleMessages.add(BattleMessage.display(secondRole, secondRole.getFullName() + "投降了！"));
                                    GameUtils.showToast(secondRole.getFullName() + "投降了！");
                                }
                            } else {
                                game.battleMessages.add(BattleMessage.display(secondRole, secondRole.getFullName() + "投降了！"));
                                GameUtils.showToast(secondRole.getFullName() + "投降了！");
                            }
                        }
                        // The player's home city is checked for emptiness after any side change.
                        fillEmptyCity();
                        break;
                    // The two parties are separated; only messages are produced, with no roster
                    // change and no end of battle.
                    case PERSUADE_SEPERATED:
                        // Both names are read, so this case relies on a second card.
                        battle.message = BattleMessage.display(firstRole, firstRole.getFullName() + "的说服成功，与" + secondRole.getFullName() + "的战斗分开！");
                        GameUtils.showToast(firstRole.getFullName() + "的说服[]成功，与" + secondRole.getFullName() + "的战斗分开！");
                        break;
                    // A successful coax by the computer. The event's firstRole is the coaxed role
                    // and secondRole the one whose army it joins, as in the message; no roster
                    // lists are changed in this case.
                    case COMPUTER_COAX_SUCCESS: {
                        refreshCapital(firstRole);
                        // Local end flag, copied into needToEnd after the leader checks.
                        boolean computerIsEnd = false;
                        // The toast starts as a join notice, and "战争结束！" is appended only when a
                        // group leader was coaxed.
                        StringBuffer sb = new StringBuffer();
                        sb.append(firstRole.getFullName());
                        sb.append("加入");
                        sb.append(secondRole.getFullName());
                        sb.append("军。");
                        // 被劝降的是己方主将
                        if (game.playerMainGroup.leader.code.contentEquals(firstRole.code)) {
                            // The player's leader, if a king, gets a successor in secondary-map
                            // mode; otherwise the game is over.
                            if (firstRole.roleType == 1) {
                                if (game.useSecondaryMap) {
                                    setKing(game.forceMap.get(game.playerMainGroup.homeFief.getCurrentForceCode()), firstRole);
                                }
                                // 结束游戏
                                else {
                                    leaderFallen();
                                    battle.victory = true;
                                    return battle;
                                }
                            }
                            // A coaxed player leader ends the battle; victory keeps its false
                            // value.
                            sb.append("战争结束！");
                            computerIsEnd = true;
                        }
                        // 被劝降的是敌方主将
                        else if (game.computerMainGroup.leader.code.contentEquals(firstRole.code)) {
                            // 刷新基本干线
                            refreshCapital();
                            // The computer leader was coaxed, so the battle ends; a king in
                            // secondary-map mode ends the game, otherwise a successor is named.
                            computerIsEnd = true;
                            if (firstRole.roleType == 1) {
                                if (game.useSecondaryMap) {
                                    // 结束游戏
                                    leaderFallen();
                                    battle.victory = true;
                                    return battle;
                                } else {
                                    // 为该势力另立君主
                                    setKing(game.forceMap.get(game.computerMainGroup.targetFief.getCurrentForceCode()), firstRole);
                                }
                            }
                            // Reached only if the game did not end, and marks the battle as a
                            // player victory.
                            victory = true;
                            sb.append("战争结束！");
                        }
                        // When neither leader was coaxed, needToEnd stays false and the battle
                        // continues.
                        needToEnd = computerIsEnd;
                        // The home-city check and the toast run on every path that does not return
                        // early.
                        fillEmptyCity();
                        GameUtils.showToast(sb.toString());
                    }
                    break;
                    // A successful coax by the player, with the same shape as the computer case
                    // except that no path calls leaderFallen: a coaxed king always gets a
                    // successor through setKing.
                    case PLAYER_COAX_SUCCESS: {
                        refreshCapital(firstRole);
                        boolean playerIsEnd = false;
                        StringBuffer sb = new StringBuffer();
                        sb.append(firstRole.getFullName());
                        sb.append("加入");
                        sb.append(secondRole.getFullName());
                        sb.append("军。");
                        // 被劝降的是己方主将
                        if (game.playerMainGroup.leader.code.contentEquals(firstRole.code)) {
                            // A coaxed player king gets a successor for the player's home force,
                            // whatever the map mode.
                            if (firstRole.roleType == 1) {
                                // 为该势力另立君主
                                setKing(game.forceMap.get(game.playerMainGroup.homeFief.getCurrentForceCode()), firstRole);
                            }
                            sb.append("战争结束！");
                            playerIsEnd = true;
                            // A coaxed player leader ends the battle as a defeat.
                            victory = false;
                        }
                        // 被劝降的是敌方主将
                        else if (game.computerMainGroup.leader.code.contentEquals(firstRole.code)) {
                            // 刷新基本干线
                            refreshCapital();
                            // A coaxed computer leader ends the battle as a player victory; a king
                            // first gets a successor for the battle city's force.
                            playerIsEnd = true;
                            if (firstRole.roleType == 1) {
                                // 为该势力另立君主
                                setKing(game.forceMap.get(game.computerMainGroup.targetFief.getCurrentForceCode()), firstRole);
                            }
                            victory = true;
                            sb.append("战争结束！");
                        }
                        // If neither leader was coaxed, the battle continues.
                        needToEnd = playerIsEnd;
                        fillEmptyCity();
                        GameUtils.showToast(sb.toString());
                    }
                    break;
                    // A commander's retreat ends the battle only when firstRole is one of the two
                    // group leaders, with victory going to the other side.
                    case COMPUTER_COMMANDER_BACKOFF:
                        refreshCapital(firstRole);
                        // 撤退的是己方主将
                        if (game.playerMainGroup.leader.code.contentEquals(firstRole.code)) {
                            // The player leader's retreat is a defeat.
                            victory = false;
                            GameUtils.showToast(firstRole.getFullName() + "撤退了！\n所有俘虏都跑回来了！");
                            // Both pending roles and queued battle messages are discarded before
                            // settlement.
                            game.pendingRoles.clear();
                            game.battleMessages.clear();
                            needToEnd = true;
                        }
                        // 撤退的是敌方主将
                        else if (game.computerMainGroup.leader.code.contentEquals(firstRole.code)) {
                            // The computer leader's retreat is a player victory, with the same
                            // clean-up.
                            victory = true;
                            GameUtils.showToast(firstRole.getFullName() + "撤退了！\n所有俘虏都跑回来了！");
                            game.pendingRoles.clear();
                            game.battleMessages.clear();
                            needToEnd = true;
                        }
                        // The home-city check also runs when the retreating role led neither
                        // group.
                        fillEmptyCity();
                        break;
                    default:
                        break;
                }
            }
            // 白天一轮被调用
            else {
                // 玩家方粮食存在
                if (game.playerMainGroup.moves > 0) {
                    // 敌方粮食不存在
                    if (game.computerMainGroup.moves <= 0) {
                        // The computer side's moves are at or below zero while the player still
                        // has some, which ends the battle as a player victory with the emperor
                        // city check first.
                        GameUtils.showToast(game.computerMainGroup.leader.getFullName() + "方粮食耗尽了！");
                        // 刷新基本干线
                        refreshCapital();
                        // Daily skill effects are skipped on this path; the battle settles right
                        // away.
                        needToEnd = true;
                        victory = true;
                    } else {
                        // 当前日期所在月份
                        Calendar rightNow = Calendar.getInstance();
                        // Calendar months start at zero, so game.month - 1 is passed; the calendar
                        // is used only to find the number of days in the current month.
                        rightNow.set(game.startYear, game.month - 1, game.day);
                        // 是否加回复
                        boolean playerAddHealth = false;
                        // 敌方是否加回复
                        boolean playerReduceMobility = false;
                        // 玩家武将技能触发
                        for (Role role : game.playerMainGroup.members) {
                            // 弓阵，减对方武将所有军队20点
                            if (GameUtils.isAssignable(role, "2D")) {
                                // Each player member with skill "2D" subtracts 20 mobility from
                                // every computer member, so two such members take 40 in one day.
                                GameUtils.showToast(role.getFullName() + "的技能【弓阵】被触发，敌方所有军队减兵20人。");
                                List<Role> list = game.computerMainGroup.members;
                                for (Role r : list) {
                                    // Mobility never drops below zero: 35 becomes 15, and 12
                                    // becomes 0.
                                    if (r.mobility > 20) {
                                        r.setMobility(r.mobility - 20);
                                    } else {
                                        r.setMobility(0);
                                    }
                                }
                            }
                            // 传教，降低战场城市的防灾，君主有技能2E时降幅加倍
                            if (GameUtils.isAssignable(role, "18")) {
                                // Each player member with skill "18" lowers the battle city's
                                // security.
                                GameUtils.showToast(role.getFullName() + "的技能【传教】被触发，敌军防灾下降了。");
                                // The cut is 3 points, or 6 when the player leader has skill "2E";
                                // security 5 with a cut of 6 becomes 0, and security 10 with a cut
                                // of 3 becomes 7.
                                int e = 3;
                                City city = game.playerMainGroup.targetFief;
                                if (GameUtils.isAssignable(game.playerMainGroup.leader, "2E")) {
                                    e = 6;
                                }
                                // The city object is playerMainGroup.targetFief, the same city
                                // that settlement later damages and hands over.
                                int security = city.security;
                                if (security > e) {
                                    security -= e;
                                } else {
                                    security = 0;
                                }
                                city.setSecurity(security);
                            }
                            // 粮教，50%几率兵力上升200，不超过上限
                            if (GameUtils.isAssignable(role, "2E") && new Random().nextInt(100) < 50) {
                                // With skill "2E", a roll under 50 gives a 50% chance of +200
                                // mobility, capped at GameUtils.getBattlePower: at 900 with power
                                // 1000 the result is 1000, at 700 it is 900.
                                int mobility = role.mobility;
                                int battlePower = GameUtils.getBattlePower(role);
                                if (mobility + 200 > battlePower) {
                                    role.setMobility(battlePower);
                                } else {
                                    role.setMobility(role.mobility + 200);
                                }
                                GameUtils.showToast(role.getFullName() + "的技能【粮教】被触发，兵力上升200。");
                            }
                            // Skill "50" on any player member turns on the shared +3 health step
                            // for the player group after the loop.
                            if (GameUtils.isAssignable(role, "50")) {
                                playerAddHealth = true;
                            }
                        }
                        // 敌方武将技能启用
                        for (Role role : game.computerMainGroup.members) {
                            // 弓阵，减对方武将所有军队20点
                            if (GameUtils.isAssignable(role, "2D")) {
                                // The computer's "2D" skill mirrors the player's, taking 20
                                // mobility from every player member with a floor of 0; the other
                                // player-side skills have no computer counterpart in this loop.
                                GameUtils.showToast(role.getFullName() + "的技能【弓阵】被触发，敌方所有军队减兵20人。");
                                List<Role> list = game.playerMainGroup.members;
                                for (Role r : list) {
                                    if (r.mobility > 20) {
                                        r.setMobility(r.mobility - 20);
                                    } else {
                                        r.setMobility(0);
                                    }
                                }
                            }
                            // 回复技能
                            if (GameUtils.isAssignable(role, "50")) {
                                // Skill "50" on any computer member sets playerReduceMobility,
                                // which below heals each computer member by 3.
                                playerReduceMobility = true;
                            }
                        }
                        // Health rises by 3 for each player member and is capped at maxHealth: 98
                        // of 100 becomes 100, and 90 becomes 93.
                        if (playerAddHealth) {
                            for (Role role : game.playerMainGroup.members) {
                                if (role.health + 3 < role.maxHealth) {
                                    role.setHealth(role.health + 3);
                                } else {
                                    role.setHealth(role.maxHealth);
                                }
                            }
                        }
                        // The same +3 health step, capped at maxHealth, applied to the computer
                        // group.
                        if (playerReduceMobility) {
                            for (Role role : game.computerMainGroup.members) {
                                if (role.health + 3 < role.maxHealth) {
                                    role.setHealth(role.health + 3);
                                } else {
                                    role.setHealth(role.maxHealth);
                                }
                            }
                        }
                        // 持续了一个月
                        if (game.day >= rightNow.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                            // On or after the last day of the month (28 for a non-leap February)
                            // the battle ends, and the winner is taken from battle.finished
                            // instead of from any casualty.
                            victory = battle.finished;
                            // 如果是玩家赢了
                            if (victory) {
                                GameUtils.showToast("战争持续了一个月，" + game.playerMainGroup.leader.getFullName() + "方获胜了！");
                                // 刷新基本干线
                                refreshCapital();
                            } else {
                                GameUtils.showToast("战争持续了一个月，" + game.computerMainGroup.leader.getFullName() + "方获胜了！");
                            }
                            // A month-end battle always settles, whichever side won.
                            needToEnd = true;
                        }
                    }
                }
                // 玩家方粮食不存在
                else {
                    // The player's moves are at zero or below, so the battle ends as a defeat;
                    // this check comes before the computer's, so when both are exhausted the
                    // player loses.
                    GameUtils.showToast(game.playerMainGroup.leader.getFullName() + "方粮食耗尽了！");
                    // No daily effects run on this path.
                    needToEnd = true;
                }
            }
            // 战斗结束时结算城市与俘虏
            if (needToEnd) {
                // 开启该设置且未满开局后两年时，不损耗城市
                if (GameSettings.getInstance().general && GameContext.getInstance().scenarioId == 1 && game.startYear < GameConstants.tintValues[0] + 2) {

                }
                else if (GameSettings.getInstance().general && GameContext.getInstance().scenarioId == 2 && game.startYear < GameConstants.tintValues[1] + 2) {

                }
                else if (GameSettings.getInstance().general && GameContext.getInstance().scenarioId == 3 && game.startYear < GameConstants.tintValues[2] + 2) {

                }
                // 战场城市属于该势力时，按天数损耗城市
                else if (game.playerMainGroup.targetFief.getCurrentForceCode().contentEquals(GameContext.getInstance().playerForceCode)) {
                    // 造成城市损耗
                    int ratio = 0;
                    // Reached only when the three settings checks above did not match; those
                    // branches do nothing, so city damage is skipped while the general setting is
                    // on and the year is below the scenario's tintValues entry plus 2. Here the
                    // battle city belongs to playerForceCode, and damage grows with game.day: days
                    // 1 to 10 give 1 to 2, days 11 to 20 give 1 to 5, later days give 1 to 8.
                    if (game.day <= 10) {
                        ratio = new Random().nextInt(2) + 1;
                    } else if (game.day > 10 && game.day <= 20) {
                        ratio = new Random().nextInt(5) + 1;
                    } else if (game.day > 20) {
                        ratio = new Random().nextInt(8) + 1;
                    }
                    // The ratio is turned into a percentage, so a roll of 3 on day 15 cuts the
                    // proportional stats by 3%.
                    reduceCityStats(game.playerMainGroup.targetFief, ratio * 0.01f);
                }
                // 其他情况，战斗持续到第20天以后才损耗城市
                else if (!game.playerMainGroup.targetFief.getCurrentForceCode().contentEquals(GameContext.getInstance().playerForceCode)) {
                    // 造成城市损耗
                    if (game.day >= 20) {
                        // A city not owned by the player's force is damaged only from day 20 on,
                        // at a fixed 2%; game.day is still the battle's day here because it is
                        // reset only afterwards.
                        reduceCityStats(game.playerMainGroup.targetFief, 0.02f);
                    }
                }
                // 重置攻打日期
                game.day = 1;
                // game.day has been reset to 1 for the next battle; the remaining moves and rounds
                // of both groups are then passed to the battle city as grain and gold, so 300 and
                // 200 moves give 500.
                City currentCity = game.playerMainGroup.targetFief;
                // 双方剩余的粮食和金钱留在城市中
                currentCity.setGrain(game.playerMainGroup.moves + game.computerMainGroup.moves);
                currentCity.setGold(game.playerMainGroup.rounds + game.computerMainGroup.rounds);
                // The captive store comes from the platform config and is used only for the
                // winning side's captive records.
                CaptiveDao captiveDao = GameContext.getInstance().mainGame.platform.getConfig().getCaptiveDao();

                // 玩家赢
                if (victory) {
                    // On a victory each player member not flagged by GameUtils.isTampered is moved
                    // into the conquered city before the group list is cleared.
                    for (Role role : game.playerMainGroup.members) {
                        if(!GameUtils.isTampered(role)) {
                            GameUtils.moveRoleToCity(role, game.playerMainGroup.targetFief);
                        }
                    }
                    // 清空出战武将
                    game.playerMainGroup.members.clear();
                    // 敌方剩余的武将分配到城市中
                    if (game.computerMainGroup.members.size() > 0) {
                        // Computer members still in the group become defenders of the same city,
                        // which is handed to the player's force just below.
                        GameUtils.arrangeDefenders(game.computerMainGroup.members, game.playerMainGroup.targetFief);
                    }
                    // 以及追回自己的俘虏
                    for (CaptiveInst inst : game.computerMainGroup.events) {
                        // Player roles captured by the computer, kept in computerMainGroup.events,
                        // are recalled to office.
                        if(!GameUtils.isTampered(inst.role)) {
                            GameUtils.recallToOffice(inst.role);
                        }
                    }
                    // 记录己方抓到的俘虏
                    for (CaptiveInst inst : game.playerMainGroup.events) {
                        if(!GameUtils.isTampered(inst.role)) {
                            // Each capture by the player is persisted; a captured king is demoted
                            // with a random charm of 0 to 29, and setKing names a successor for
                            // the force that owns the king's fief.
                            captiveDao.insert(inst);
                            Role capturedRole = inst.role;
                            // 被俘的是君主
                            if (capturedRole.roleType == 1) {
                                // 设回一般武将
                                capturedRole.roleType = 0;
                                // 随机设置一个魅力
                                capturedRole.setCharm(new Random().nextInt(30));
                                setKing(game.forceMap.get(capturedRole.fief.getCurrentForceCode()), capturedRole);
                            }
                        }
                    }
                    // Ownership of the battle city passes to the force of the player's home fief,
                    // after which the player's home city is checked for emptiness.
                    GameUtils.moveCityToForce(game.playerMainGroup.targetFief, game.getForce(game.playerMainGroup.homeFief.getCurrentForceCode()));
                    // 主城无武将时归为无主之地
                    fillEmptyCity();
                    // battle.text becomes the argument of the delayed screen switch below.
                    battle.text = game.playerMainGroup.leader.getColoredName() + "[]成功占领" + game.playerMainGroup.targetFief.coloredName() + "[]!";
                }
                // 敌家赢
                else {
                    // 以及追回自己的俘虏
                    for (CaptiveInst inst : game.playerMainGroup.events) {
                        // On a defeat the player's own captures are released back to office and
                        // are not stored.
                        if(!GameUtils.isTampered(inst.role)) {
                            GameUtils.recallToOffice(inst.role);
                        }
                    }
                    // 记录敌方抓到的俘虏
                    for (CaptiveInst inst : game.computerMainGroup.events) {
                        if (!GameUtils.isTampered(inst.role)) {
                            // The computer's captures are persisted; a captured king is only
                            // demoted, with no successor named here.
                            captiveDao.insert(inst);
                            Role capturedRole = inst.role;
                            // 被俘的是君主
                            if (capturedRole.roleType == 1) {
                                // 设回一般武将
                                capturedRole.roleType = 0;
                                // 随机设置一个魅力
                                capturedRole.setCharm(new Random().nextInt(30));
                            }
                        }
                    }
                    // 主城无武将时归为无主之地
                    fillEmptyCity();
                    // The defeat text is passed to the screen switch just like the victory text.
                    battle.text = game.playerMainGroup.leader.getColoredName() + "[]进攻失败，" + game.playerMainGroup.targetFief.coloredName() + "[]防卫成功!";
                }
            }
            // 战斗结束后延迟返回游戏
            if (needToEnd) {
                // Pending roles are cleared at once, and again inside the delayed task.
                game.pendingRoles.clear();
                // 延迟退出
                if (game.phase == Game.Phase.NORMAL) {
                    // The return to the strategy screen is scheduled only in the NORMAL phase, two
                    // seconds later, giving the toasts time to show; the task posts its body
                    // through Gdx.app.postRunnable so the state changes and screen switch run on
                    // the application's render thread.
                    Timer.schedule(new Timer.Task() {
                        @Override
                        public void run() {
                            // 主线程执行
                            Gdx.app.postRunnable(new Runnable() {
                                public void run() {
                                    // 关闭奇境模式
                                    game.useSecondaryMap = false;
                                    game.isSaved = false;
                                    game.isRunning = false;
                                    game.pendingRoles.clear();
                                    game.getActiveRoleMap().clear();
                                    game.getInactiveRoleMap().clear();
                                    GameUtils.showToast("请稍后...");
                                    // BACK_TO_GAME gets battle.text, which the settlement block
                                    // above has filled whenever this task is scheduled.
                                    ScreenSwitcher.getInstance().switchScreen(ScreenEnum.BACK_TO_GAME, battle.text);
                                }
                            });
                        }
                    }, 2f);
                }
            }
            // Returned for every path that did not end early; battle.message may have been
            // updated, while the local victory flag affects only settlement and is not copied into
            // battle.victory.
            return battle;
        }
    }

    /**
     * 战场城市是皇城且敌方主将是君主时，把皇城改为己方主城
     */
    private static void refreshCapital() {
        // Emperor city check used whenever the computer side loses its leader or its food.
        Game game = GameContext.getInstance().game;
        // game.emperorCity holds a force code; it is compared with the current force code of the
        // battle city.
        boolean playerIsCapital = game.playerMainGroup.targetFief.getCurrentForceCode().contentEquals(game.emperorCity);
        boolean computerHasKing = game.computerMainGroup.leader != null;
        // Requires a computer leader that exists and has roleType 1.
        boolean computerKingIsMale = computerHasKing && game.computerMainGroup.leader.roleType == 1;
        if (playerIsCapital && computerKingIsMale) {
            // The emperor city then takes the force code of the player's home fief.
            game.emperorCity = game.playerMainGroup.homeFief.getCurrentForceCode();
        }
    }

    /**
     * 把武将从出战武将表中移除
     * @param role 武将
     */
    private static void refreshCapital(Role role) {
        // Clears the retired flag and removes every role map entry whose value has the same code
        // as the given role; matching is by value code, not by map key.
        if (role.retired) {
            role.retired = false;
        }
        Game game = GameContext.getInstance().game;
        Map<String, Role> activeRoleMap = game.getActiveRoleMap();
        // Entries are removed through the iterator, which avoids ConcurrentModificationException
        // while iterating the entry set.
        Iterator<Map.Entry<String, Role>> iterator1 = activeRoleMap.entrySet().iterator();
        while (iterator1.hasNext()) {
            Map.Entry<String, Role> next = iterator1.next();
            Role r = next.getValue();
            if (role.code.contentEquals(r.code)){
                iterator1.remove();
            }
        }
        // The same removal for the inactive role map, so the role ends up in neither map.
        Map<String, Role> inactiveRoleMap = game.getInactiveRoleMap();
        Iterator<Map.Entry<String, Role>> iterator = inactiveRoleMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Role> next = iterator.next();
            Role r = next.getValue();
            if (role.code.contentEquals(r.code)){
                iterator.remove();
            }
        }
    }

    /**
     * 刷新君主
     * 旧君主设为普通武将，魅力随机，并为势力另立新君主
     * @param kingdom 势力
     * @param newKing 被俘虏的君主武将
     */
    private static void setKing(Kingdom kingdom, Role newKing) {
        // Names a successor king for a force whose king was captured, surrendered or coaxed;
        // newKing is that king, and kingdom.king is the one demoted.
        Game game = GameContext.getInstance().game;

        // 找下个君主
        String message = newKing.getFullName() + "被俘虏了!\n";
        // The flag passed to findBestOfficial stays true unless the role's fief is the computer
        // leader's fief and no neighbour of it belongs to the kingdom or to "ZZ".
        boolean isCapturedRoleInThisForce = true;
        City fief = newKing.fief;
        // The check compares city codes, and reads game.computerMainGroup.leader even when the
        // force being handled is the player's.
        if (fief.code.contentEquals(game.computerMainGroup.leader.fief.code)) {
            isCapturedRoleInThisForce = false;
            List<City> neighborCities = GameUtils.getNeighborCities(fief);
            // 遍历所有相邻城市
            for (City city : neighborCities) {
                // 相邻城市是自己的势力范围或者无人之地，则有救
                if (city.getCurrentForceCode().contentEquals(kingdom.code) || city.getCurrentForceCode().contentEquals("ZZ")) {
                    // One qualifying neighbour is enough, so the loop stops at the first match.
                    isCapturedRoleInThisForce = true;
                    break;
                }
            }
        }
        // When findBestOfficial returns null, no successor exists and the force is reported as
        // destroyed.
        Role defaultKing = GameUtils.findBestOfficial(kingdom, newKing.fief.code, isCapturedRoleInThisForce);
        // 留活口
        if (defaultKing != null) {
            // 旧君主
            Role oldKing = kingdom.king;
            // 君主降为普通武将
            oldKing.roleType = 0;
            // 魅力随机
            oldKing.setCharm(new Random().nextInt(30));
            // The successor becomes a king with charm set to -1, and the kingdom's code and king
            // reference both point to it.
            defaultKing.roleType = 1;
            defaultKing.setCharm(-1);
            kingdom.kingCode = defaultKing.code;
            kingdom.setKing(defaultKing);
            // The toast reuses the capture message built above.
            GameUtils.showToast(message + defaultKing.getFullName() + "成为君主了！");
        } else {
            // 旧君主
            Role oldKing = kingdom.king;
            // 君主降为普通武将
            oldKing.roleType = 0;
            // 魅力随机
            oldKing.setCharm(new Random().nextInt(30));
            // Without a successor the old king is still demoted, and its name is read from
            // kingdom.king for the message.
            GameUtils.showToast(kingdom.king.getFullName() + "势力被消灭了！");
        }
    }

    /**
     * 君主陷落时处理
     */
    private static void leaderFallen() {
        // Game over: after the toast, a two-second timer switches to the main menu, calling
        // ScreenSwitcher straight from the Timer task without postRunnable.
        GameUtils.showToast("君主阵亡！\n请重新游戏！");
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                ScreenSwitcher.getInstance().switchScreen(ScreenEnum.MAIN_MENU);
            }
        }, 2f);
    }

    /**
     * 己方主城没有武将时归为无主之地
     */
    private static void fillEmptyCity() {
        // Checks the player's home city, not the battle city.
        Game game = GameContext.getInstance().game;
        City currentCity = game.playerMainGroup.homeFief;
        // 如果主城里没武将
        if (Collections.unmodifiableList(currentCity.roles).size() == 0) {
            GameUtils.moveCityToForce(currentCity, game.getForce("ZZ"));
        }
    }
    /**
     * 把撤退的己方武将安置到候选城市
     */
    private static void distributeRoles(List<City> availableCities, List<Role> roles) {
        // Places retreating player roles, taken from the front of the list, into the candidate
        // cities in order; roles that fit nowhere are dismissed.
        Game game = GameContext.getInstance().game;
        City currentCity = game.playerMainGroup.homeFief;
        // 有可撤往的城市
        if (availableCities.size() > 0) {
            for (City city : availableCities) {
                if (city == null) {
                    continue;
                }
                // 可以接收的武将数量
                int size = GameUtils.getRecruitLimit(city) - Collections.unmodifiableList(city.roles).size();
                for (int j = 0; j < size; j++) {
                    // Once every role has been placed, the remaining slot iterations do nothing.
                    if (roles.size() > 0) {
                        // 取第一个
                        Role role = roles.get(0);
                        // 无主之地
                        if (city.getCurrentForceCode().contentEquals("ZZ")) {
                            // A "ZZ" city is first handed to the force of the role's fief, so the
                            // role arrives in a city of its own force.
                            GameUtils.moveCityToForce(city, game.forceMap.get(role.fief.getCurrentForceCode()));
                        }
                        // 移动到新城
                        GameUtils.moveRoleToCity(role, city);
                        // 移除掉
                        roles.remove(role);
                    }
                }
            }
            // Leftovers: a king at the head of the list goes into the first candidate, the battle
            // city, beyond its capacity; every other leftover is dismissed.
            if (roles.size() > 0) {
                if (roles.get(0).roleType == 1) {
                    GameUtils.moveRoleToCity(roles.get(0), availableCities.get(0));
                    roles.remove(0);
                }
                // At this point the king has already been removed, so it is not dismissed.
                for (Role role : roles) {
                    GameUtils.dismissRole(role);
                }
            }
        }
        // 没有可撤往的城市
        else {
            // With no candidates, a king among the roles is taken out of the home city when the
            // home force owns more than one city, and removed from the list; every other role is
            // dismissed.
            for (Role role : roles) {
                if (role.roleType == 1) {
                    // 主城所属势力的城市
                    List<City> cities = game.forceMap.get(currentCity.getCurrentForceCode()).cities;
                    List<City> cs = Collections.synchronizedList(cities);
                    // A force with only its home city leaves the king's city unchanged, though it
                    // is still taken off the list and not dismissed.
                    if (cs.size() > 1) {
                        for (City city : cs) {
                            if (!city.code.contentEquals(currentCity.code)) {
                                // 派回到主城以外的城市
                                GameUtils.moveRoleToCity(role, city);
                            }
                        }
                    }
                    // 移除当前武将
                    roles.remove(role);
                    break;
                }
            }
            // 剩余武将都被开除
            for (Role role : roles) {
                // All non-king roles are dismissed in this branch.
                GameUtils.dismissRole(role);
            }
        }
    }

    /**
     * 把撤退的敌方武将安置到候选城市
     * @param availableCities 可供布防的城市列表
     * @param roles 角色列表
     */
    private static void redistributeRoles(List<City> availableCities, List<Role> roles) {
        // The computer-side placement follows the same rules as distributeRoles, but its fallback
        // uses the battle city and its force instead of the player's home city.
        Game game = GameContext.getInstance().game;
        // 战场城市
        City currentCity = game.playerMainGroup.targetFief;
        // 有可撤往的城市
        if (availableCities.size() > 0) {
            for (City city : availableCities) {
                if (city == null) {
                    continue;
                }
                // 可以接收的武将数量
                int size = GameUtils.getRecruitLimit(city) - Collections.unmodifiableList(city.roles).size();
                // Slots are computed as in distributeRoles: recruit limit minus current roles.
                for (int j = 0; j < size; j++) {
                    if (roles.size() > 0) {
                        // 取第一个
                        Role role = roles.get(0);
                        // 无主之地
                        if (city.getCurrentForceCode().contentEquals("ZZ")) {
                            // "ZZ" cities are taken over through game.getForce instead of a
                            // forceMap lookup.
                            GameUtils.moveCityToForce(city, game.getForce(role.fief.getCurrentForceCode()));
                        }
                        // 移动到新城
                        GameUtils.moveRoleToCity(role, city);
                        // 移除掉
                        roles.remove(role);
                    }
                }
            }
            // Leftovers: the first king in the list, wherever it stands, goes to the first
            // candidate, and the loop breaks right after removing it from the list.
            if (roles.size() > 0) {
                for (Role role : roles) {
                    if (role.roleType == 1) {
                        GameUtils.moveRoleToCity(role, availableCities.get(0));
                        roles.remove(role);
                        break;
                    }
                }
                // Every remaining leftover is dismissed.
                for (Role role : roles) {
                    GameUtils.dismissRole(role);
                }
            }
        }
        // 没有可撤往的城市
        else {
            // With no candidates, a king is moved to the first city, other than the battle city,
            // that is owned by the battle city's force.
            for (Role role : roles) {
                if (role.roleType == 1) {
                    // 战场城市所属势力的城市
                    List<City> cities = game.forceMap.get(currentCity.getCurrentForceCode()).cities;
                    List<City> cs = Collections.synchronizedList(cities);
                    // The king is removed from the list only if such a city exists; otherwise it
                    // stays in the list and is dismissed below.
                    if (cs.size() > 1) {
                        for (City city : cs) {
                            if (!city.code.contentEquals(currentCity.code)) {
                                GameUtils.moveRoleToCity(role, city);
                                roles.remove(role);
                                break;
                            }
                        }
                    }
                }
            }
            // Dismisses every role still in the list.
            for (Role role : roles) {
                GameUtils.dismissRole(role);
            }
        }
    }

    /**
     * 降低城市的属性
     * @param city 城市
     * @param rate 降低百分比
     */
    private static void reduceCityStats(City city, float rate) {
        // Cuts a city's economy after a battle; rate is a fraction, so 0.03 removes 3% of each
        // proportional stat.
        Game game = GameContext.getInstance().game;
        // 没有主将的城市，或君主驻守的皇城，不减属性
        Role selectMainRole = city.selectMainRole();
        // Nothing is cut when the city has no main role, or when its main role is a king and the
        // city's force code equals game.emperorCity.
        if (selectMainRole == null || (selectMainRole.roleType == 1 && city.getCurrentForceCode().contentEquals(game.emperorCity))) {
            return;
        }
        // Each value is multiplied by (1 - rate) and truncated: farming 800 at 0.05 gives 760, and
        // 15 at 0.03 gives 14.
        city.setFarming((int) (city.farming * (1 - rate)));
        city.setCommerce((int) (city.commerce * (1 - rate)));
        city.setPopulation((int) (city.population * (1 - rate)));
        // 玩家君主拥有技能09时，治安损耗加倍
        if (game != null && game.playerKing != null && game.playerKing.getSkillId() != null
                && GameUtils.isAssignable(game.playerKing, "09")) {
            // When the player's king has skill "09", security loses twice the rate, and a doubled
            // rate above 1 sets security straight to 0 instead of giving a negative value.
            float doubledRate = rate * 2;
            if (doubledRate > 1.0f) {
                city.setSecurity(0);
            } else {
                city.setSecurity((int) (city.security * (1 - doubledRate)));
            }
        } else {
            // Without that skill, security takes the same proportional cut as the other stats.
            city.setSecurity((int) (city.security * (1 - rate)));
        }
        // Loyalty takes the base rate and is not affected by the skill.
        city.setLoyalty((int) (city.loyalty * (1 - rate)));
        // 500以下留50%
        if (city.gold <= 500) {
            // Gold is cut by fixed tiers that ignore rate: at most 500 keeps 50% (500 becomes
            // 250), 501 to 999 keeps 40% (999 becomes 399), 1000 to 2999 keeps 30% (2000 becomes
            // 600), 3000 to 4999 keeps 20% and 5000 or more keeps 10%.
            city.setGold((int) (city.gold * 0.5f));
        }
        // 500-1000之间留40%
        else if (city.gold > 500 && city.gold < 1000) {
            city.setGold((int) (city.gold * 0.4f));
        }
        // 1000-3000之间留30%
        else if (city.gold >= 1000 && city.gold < 3000) {
            city.setGold((int) (city.gold * 0.3f));
        }
        // 3000-5000之间留20%
        else if (city.gold >= 3000 && city.gold < 5000) {
            city.setGold((int) (city.gold * 0.2f));
        }
        // 5000以上留10%
        else if (city.gold >= 5000) {
            city.setGold((int) (city.gold * 0.1f));
        }
        // 500以下留50%
        if (city.grain <= 500) {
            // Grain uses the same tiers as gold: 4000 falls in the 20% tier and becomes 800, and
            // 6000 becomes 600.
            city.setGrain((int) (city.grain * 0.5f));
        }
        // 500-1000之间留40%
        else if (city.grain > 500 && city.grain < 1000) {
            city.setGrain((int) (city.grain * 0.4f));
        }
        // 1000-3000之间留30%
        else if (city.grain >= 1000 && city.grain < 3000) {
            city.setGrain((int) (city.grain * 0.3f));
        }
        // 3000-5000之间留20%
        else if (city.grain >= 3000 && city.grain < 5000) {
            city.setGrain((int) (city.grain * 0.2f));
        }
        // 5000以上留10%
        else if (city.grain >= 5000) {
            city.setGrain((int) (city.grain * 0.1f));
        }
    }
}
