/*
 * Maps each screen name to a factory: every constant overrides getScreen and returns a new screen,
 * and some first read positional params or set fields on the new screen. MAIN_GAME and
 * RESTORE_GAME also set GameContext.dataLoaded to false, start a background thread that builds a
 * Game, stores it in GameContext and fills it from the DAOs, and return their MainGameScreen at
 * once, before loading ends. Only when a thread's work finishes does it set dataLoaded to true, so
 * the returned screen must wait for that flag before it uses GameContext.game. New games write the
 * force order as a dash-joined string that RESTORE_GAME splits back into forceIds.
 */
package com.vallenex.sango.entity.type;

import com.badlogic.gdx.Gdx;
import com.vallenex.sango.asset.GameSettings;
import com.vallenex.sango.asset.ScreenSwitcher;
import com.vallenex.sango.base.screen.BaseScreen;
import com.vallenex.sango.entity.City;
import com.vallenex.sango.entity.Game;
import com.vallenex.sango.entity.Game2;
import com.vallenex.sango.entity.Kingdom;
import com.vallenex.sango.entity.Role;
import com.vallenex.sango.screen.AboutScreen;
import com.vallenex.sango.screen.AccountScreen;
import com.vallenex.sango.screen.AdAwardScreen;
import com.vallenex.sango.screen.ArchiveBackupScreen;
import com.vallenex.sango.screen.BattleScreen;
import com.vallenex.sango.screen.BuyOnlineScreen;
import com.vallenex.sango.screen.ChangeNicknameScreen;
import com.vallenex.sango.screen.ChangePasswordScreen;
import com.vallenex.sango.screen.ChooseNewGeneralScreen;
import com.vallenex.sango.screen.ChooseRoleScreen;
import com.vallenex.sango.screen.ChooseWeaponScreen;
import com.vallenex.sango.screen.CreateRoleScreen;
import com.vallenex.sango.screen.EditGeneralScreen;
import com.vallenex.sango.screen.EditWeaponScreen;
import com.vallenex.sango.screen.LoadingScreen;
import com.vallenex.sango.screen.LoginScreen;
import com.vallenex.sango.screen.MainGameScreen;
import com.vallenex.sango.screen.MainMenuScreen;
import com.vallenex.sango.screen.OnlineRoleListScreen;
import com.vallenex.sango.screen.OnlinePkScreen;
import com.vallenex.sango.screen.PkScreen;
import com.vallenex.sango.screen.ReferScreen;
import com.vallenex.sango.screen.RestoreScreen;
import com.vallenex.sango.screen.SettingScreen;
import com.vallenex.sango.screen.SpineHeroScreen;
import com.vallenex.sango.screen.SwitchAccountScreen;
import com.vallenex.sango.screen.TourOneOnOneScreen;
import com.vallenex.sango.screen.TourScreen;
import com.vallenex.sango.screen.WarScreen;
import com.vallenex.sango.screen.WeaponDefineScreen;
import com.vallenex.sango.util.GameConstants;
import com.vallenex.sango.util.GameContext;
import com.vallenex.sango.util.GameUtils;
import com.vallenex.sango.util.Logger;
import com.vallenex.sango.util.SafeArrayList;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public enum ScreenEnum {
    MAIN_MENU(){
        @Override
        public final BaseScreen getScreen(Object... params) {
            return new MainMenuScreen();
        }
    },
    CHOOSE_ROLE(){
        @Override
        public final BaseScreen getScreen(Object... params) {
            return new ChooseRoleScreen();
        }
    },
    MAIN_GAME(){
        @Override
        public final BaseScreen getScreen(Object... params) {

            // Cleared here, on the calling thread, before the loader starts, so the screen
            // returned below never sees a true flag left over from an earlier load.
            GameContext.getInstance().dataLoaded = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // 后台开始加载数据
                    Gdx.app.log(ScreenEnum.class.toString(), "loading data in backend...");
                    // The Game is published to GameContext before it is filled, so other code that
                    // reads GameContext.game while dataLoaded is false sees a partly loaded
                    // object.
                    Game game = new Game();
                    GameContext.getInstance().game = game;

                    GameUtils.checkSignature();

                    game.cityList = game.strategyDao.findByGame(GameContext.getInstance().scenarioId);

                    Game2 g2 = new Game2();
                    // Only the stored record gets the empty string in place of a null player code;
                    // GameContext.playerForceCode itself is left unchanged.
                    g2.playerCode = GameContext.getInstance().playerForceCode == null ? "" : GameContext.getInstance().playerForceCode;
                    g2.scenarioId = GameContext.getInstance().scenarioId;
                    g2.startYear = game.startYear;
                    g2.month = game.month;
                    g2.commandPoints = game.commandPoints;
                    g2.forceIds = "";
                    // scenarioId is treated as 1-based: scenario 1 reads lookupCodes[0], and a
                    // scenarioId of 0 or one past the array length throws
                    // ArrayIndexOutOfBoundsException.
                    game.emperorCity = GameConstants.lookupCodes[GameContext.getInstance().scenarioId - 1];
                    g2.emperorCity = game.emperorCity;

                    // The float difficulty setting is cut to an int level, such as 2.7 to 2, and
                    // then turned back into a difficulty through GameUtils.getDifficulty.
                    game.difficultyLevel = (int) GameSettings.getInstance().difficulty;
                    game.difficulty = GameUtils.getDifficulty((float) game.difficultyLevel);
                    g2.difficultyLevel = game.difficultyLevel;
                    g2.phase = 1;
                    g2.forceIndex = -1;
                    g2.dbVersion = 40;

                    // The record must be inserted before the kingdoms are built, because every
                    // Kingdom below takes the gameId that this insert returns.
                    game.gameId = game.gameDao.insert(g2);
                    g2.gameId = game.gameId;

                    long st = System.currentTimeMillis();
                    Map<String, String> heroesMap = game.roleDao.getExtraFields(GameContext.getInstance().scenarioId);
                    List<Role> roles = game.roleDao.findByGame(GameContext.getInstance().scenarioId);
                    List<Kingdom> kingdoms = new SafeArrayList<>();
                    int i = 0;
                    for(Role role : roles) {
                        Kingdom kingdom = new Kingdom();
                        kingdom.code = role.code;
                        kingdom.gameId = game.gameId;
                        // Colour indexes follow role order starting at 0, so with 12 roles the
                        // kingdoms get indexes 0 to 11.
                        kingdom.colorIndex = i;
                        kingdom.kingCode = role.code;
                        kingdom.heroes = heroesMap.get(role.code);
                        kingdom.cityCount = 0;

                        kingdoms.add(kingdom);
                        i++;
                        game.forceIds.add(kingdom.code);
                    }
                    // Only forceIds, the turn order, is shuffled; the kingdoms list keeps role
                    // order, so colour indexes do not follow the shuffle.
                    Collections.shuffle(game.forceIds);

                    // The extra "ZZ" kingdom is saved with the others but never added to forceIds,
                    // so it gets no turn; its colour index is fixed at 30.
                    Kingdom g = new Kingdom();
                    g.code = "ZZ";
                    g.gameId = game.gameId;
                    g.colorIndex = 30;
                    g.kingCode = "";
                    g.heroes = "";
                    g.cityCount = 0;
                    kingdoms.add(g);
                    game.forceDao.saveAll(kingdoms);
                    Logger.log("initialForces costs " + (System.currentTimeMillis() - st) + "ms");
                    // These run only after saveAll, once every kingdom, "ZZ" included, has been
                    // written.
                    game.syncForceCities();
                    game.initRolesInCity();

                    if (GameContext.getInstance().newGeneral) {
                        //选择角色
                        List<Role> existedRoles = game.roleDao.findByGame(GameContext.getInstance().scenarioId);
                        if (GameContext.getInstance().randomGeneral) {
                            //随机玩家
                            Map<String, String> filters = new HashMap<>();
                            // A HashMap keeps one value per key, so the second put for "cityCode"
                            // replaces the first, and only roleType and cityCode "<>''" reach the
                            // search.
                            filters.put("roleType", "<>1");
                            filters.put("cityCode", "is not null");
                            filters.put("cityCode", "<>''");
                            List<Role> playerRoles = game.roleDao.searchByFields(GameContext.getInstance().scenarioId, game.gameId, filters);
                            // The first search result becomes the player; an empty result throws
                            // IndexOutOfBoundsException here and the thread ends with dataLoaded
                            // still false.
                            GameContext.getInstance().playerForceCode = playerRoles.get(0).code;
                            Kingdom g3 = new Kingdom();
                            g3.code = playerRoles.get(0).code;
                            g3.gameId = game.gameId;
                            // In this branch the player kingdom's colour index is the role count
                            // plus one, while the chosen-general branch below uses the role count
                            // itself.
                            g3.colorIndex = existedRoles.size() + 1;
                            g3.kingCode = GameContext.getInstance().playerForceCode;
                            g3.heroes = "";
                            g3.cityCount = 3;

                            // The id returned by this insert is reused below as locX on the roles
                            // and as mapY on the city.
                            int forceId = game.forceDao.insert(g3);
                            game.forceIds.add(g3.code);

                            game.roleDao.deleteByGame(playerRoles.get(0).troops);
                            game.gameDao.setStatus(game.gameId, playerRoles.get(0).code);

                            //把拥有者设置成玩家
                            List cities3 = game.cityDao.findAllForCity(game.gameId, "ZZ");
                            // The first city that findAllForCity returns for "ZZ" becomes the
                            // player's starting city; the raw List is cast to City.
                            City existedCity3 = (City) cities3.get(0);
                            List<Role> existedRoles3 = game.roleDao.searchRoles(GameContext.getInstance().scenarioId, game.gameId, existedCity3.getCurrentForceCode(), existedCity3.code, "damage");
                            for (Role r : existedRoles3) {
                                Role newRole = new Role();
                                newRole.troops = r.troops;
                                // Each Role passed to remove is a fresh object that carries only
                                // troops and the new force id, not the full role that was found.
                                newRole.locX = forceId;
                                game.roleDao.remove(newRole);
                            }

                            City newCity = new City();
                            newCity.index = existedCity3.index;
                            newCity.forceCode = GameContext.getInstance().playerForceCode;
                            newCity.mapY = forceId;
                            game.cityDao.save(newCity);

                            //把武将所在城池设置成立足城
                            for (Role role : playerRoles) {
                                Role newRole = new Role();
                                newRole.troops = role.troops;
                                newRole.fiefName = existedCity3.code;
                                newRole.locY = existedCity3.index;
                                newRole.locX = forceId;
                                newRole.status = Role.RoleStatus.OFFICIAL;
                                game.roleDao.remove(newRole);
                            }
                        } else {
                            Kingdom g1 = new Kingdom();
                            g1.code = GameContext.getInstance().playerForceCode;
                            g1.gameId = game.gameId;
                            g1.colorIndex = existedRoles.size();
                            g1.kingCode = GameContext.getInstance().playerForceCode;
                            g1.heroes = "";
                            g1.cityCount = 3;

                            int forceId = game.forceDao.insert(g1);
                            game.forceIds.add(g1.code);

                            // The starting city comes from GameContext.startCityCode, which must
                            // name a city of this game; if findOne gives null, the next line
                            // throws.
                            City existedCity = game.cityDao.findOne(game.gameId, GameContext.getInstance().startCityCode);
                            List<Role> existedRoles1 = game.roleDao.searchRoles(GameContext.getInstance().scenarioId, game.gameId, existedCity.getCurrentForceCode(), existedCity.code, "damage");
                            for (Role r : existedRoles1) {
                                Role newRole = new Role();
                                newRole.troops = r.troops;
                                newRole.locX = forceId;
                                game.roleDao.remove(newRole);
                            }

                            City newCity = new City();
                            newCity.index = existedCity.index;
                            newCity.forceCode = GameContext.getInstance().playerForceCode;
                            newCity.mapY = forceId;
                            game.cityDao.save(newCity);

                            Role defaultRole = game.roleDao.findByName(GameContext.getInstance().scenarioId, GameContext.getInstance().playerForceCode);
                            // tintValues is also indexed by scenarioId - 1; insertRole runs only
                            // when the default role's baseSpeed is strictly greater than that
                            // scenario's value, so equal values do nothing.
                            if (defaultRole.baseSpeed > GameConstants.tintValues[GameContext.getInstance().scenarioId - 1]) {
                                game.roleDao.insertRole(GameContext.getInstance().scenarioId, game.gameId, forceId, existedCity.index, GameConstants.tintValues[GameContext.getInstance().scenarioId - 1], GameContext.getInstance().playerForceCode);
                            }

                            //把玩家本身及其他武将绑定到玩家
                            Role role = game.roleDao.findByKey(GameContext.getInstance().scenarioId, game.gameId, GameContext.getInstance().playerForceCode);
                            game.roleDao.deleteByGame(role.troops);

                            Role role1 = new Role();
                            role1.troops = role.troops;
                            role1.fiefName = existedCity.code;
                            role1.locY = existedCity.index;
                            role1.locX = forceId;
                            role1.status = Role.RoleStatus.OFFICIAL;
                            game.roleDao.remove(role1);
                        }
                    }

                    //修改玩家为该武将
                    game.playerId = game.roleDao.findByName(GameContext.getInstance().scenarioId, GameContext.getInstance().playerForceCode).getFullName();

                    // Joins forceIds with dashes and no trailing one, so [AB, CD, EF] becomes
                    // "AB-CD-EF"; RESTORE_GAME splits this string again on dash or space.
                    StringBuffer sb = new StringBuffer();
                    for (int j = 0; j < game.forceIds.size(); j++) {
                        sb.append(game.forceIds.get(j));
                        if (j < game.forceIds.size() - 1) {
                            sb.append("-");
                        }
                    }
                    // commandPoints is copied into the record before countAvailableOfficers
                    // recomputes it below, so the stored value is the one held before the recount.
                    g2.commandPoints = game.commandPoints;
                    g2.forceIds = sb.toString();
                    game.gameDao.update(g2); // 更新势力
                    game.loadForces();
                    // The count is taken after loadForces, so the officers it counts are the ones
                    // loadForces has just loaded.
                    game.commandPoints = game.countAvailableOfficers();
                    // 完成数据加载
                    GameContext.getInstance().dataLoaded = true;
                    Gdx.app.log(ScreenEnum.class.toString(), "complete loading data in backend...");
                }
            }).start();
            // Returned at once, while the thread is still loading.
            return new MainGameScreen();
        }
    },
    RESTORE_GAME(){
        @Override
        public final BaseScreen getScreen(Object... params) {
            // params[0] must be an Integer save slot id; a null throws NullPointerException on
            // unboxing, and any other type throws ClassCastException.
            final int saveSlotId = (int)params[0];
            GameContext.getInstance().dataLoaded = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // 后台开始加载数据
                    Gdx.app.log(ScreenEnum.class.toString(), "loading records in backend...");
                    Game game = new Game();
                    GameContext.getInstance().game = game;

                    int roundId = saveSlotId;

                    GameUtils.checkSignature();

                    game.gameDao.reset();

                    // If no record exists for the slot, findById's null result makes the next line
                    // throw, and dataLoaded stays false.
                    Game2 g2 = game.gameDao.findById(roundId);
                    game.gameId = g2.gameId;
                    game.startYear = g2.startYear;
                    game.month = g2.month;
                    game.commandPoints = g2.commandPoints;
                    String forceIds = g2.forceIds;
                    // The pattern splits on a dash or a single space, so "AB-CD EF" gives AB, CD
                    // and EF.
                    String[] codes = forceIds.split("-| ");
                    for (String code : codes) {
                        // "".contains(x) is true only when x is empty, so this skips just the
                        // empty pieces, such as the one an empty forceIds string gives.
                        if (code != null && !"".contains(code.trim())) {
                            game.forceIds.add(code);
                        }
                    }
                    // The chained assignment sets both GameContext.gameId and scenarioId to the
                    // record's scenarioId.
                    GameContext.getInstance().gameId = GameContext.getInstance().scenarioId = g2.scenarioId;
                    GameContext.getInstance().playerForceCode = g2.playerCode;
                    game.cityList = game.strategyDao.findByGame(g2.scenarioId);
                    // indexOf gives -1 when the player code is not among the restored force codes.
                    game.forceIndex = game.forceIds.indexOf(g2.playerCode);
                    game.difficultyLevel = g2.difficultyLevel;
                    game.difficulty = GameUtils.getDifficulty((float) game.difficultyLevel);
                    game.emperorCity = g2.emperorCity;

                    Role role = game.roleDao.findByName(GameContext.getInstance().scenarioId, GameContext.getInstance().playerForceCode);
                    if (role != null) {
                        game.playerId = role.getFullName();
                        // delete, loadForces and saveGame run in this order against the same
                        // gameId and slot; a false from saveGame only shows a toast.
                        game.gameDao.delete(game.gameId);

                        game.loadForces();
                        boolean flag = game.saveGame(roundId, game.commandPoints);
                        if (!flag) {
                            GameUtils.showToast("读取存档失败！");
                        }
                    } else {
                        GameUtils.showToast("读取存档失败！");
                        // switchScreen is called statically, so the getInstance result is not
                        // used; after the switch the thread still goes on to set the mode and
                        // dataLoaded.
                        ScreenSwitcher.getInstance();
                        ScreenSwitcher.switchScreen(ScreenEnum.MAIN_MENU);
                    }
                    // Any positive number of command points, for example 3, gives REMINDER; 0 or
                    // less gives COMPUTOR_STRATEGY.
                    if (game.commandPoints > 0) {
                        game.mode = Game.Mode.REMINDER;
                    } else {
                        game.mode = Game.Mode.COMPUTOR_STRATEGY;
                    }
                    // 完成数据加载
                    GameContext.getInstance().dataLoaded = true;
                    Gdx.app.log(ScreenEnum.class.toString(), "complete loading records...");
                }
            }).start();

            MainGameScreen mainGameScreen = new MainGameScreen();
            // The restored screen starts from a saved state with a fixed prompt text, rather than
            // a message passed in like BACK_TO_GAME.
            mainGameScreen.hasSavedState = true;
            mainGameScreen.savedMessage = "请选择城池...";
            return mainGameScreen;
        }
    },
    BATTLE_SCREEN() {
        @Override
        public final BaseScreen getScreen(Object... params) {
            return new BattleScreen();
        }
    },
    WAR_SCREEN() {
        @Override
        public final BaseScreen getScreen(Object... params) {
            return new WarScreen();
        }
    },
    BACK_TO_WAR() {
        @Override
        public final BaseScreen getScreen(Object... params) {
            // params[0] and params[1] must be SoldierCommandType arrays for the player and the
            // enemy; the arrays are stored as given and the formation is reset to 0.
            SoldierCommandType[] commandTypes1 = (SoldierCommandType[]) params[0];
            SoldierCommandType[] commandTypes2 = (SoldierCommandType[]) params[1];
            WarScreen warScreen = new WarScreen();
            warScreen.restored = true;
            warScreen.selectedFormation = 0;
            warScreen.savedPlayerOrders = commandTypes1;
            warScreen.savedEnemyOrders = commandTypes2;
            return warScreen;
        }
    },
    BACK_TO_BATTLE() {
        @Override
        public final BaseScreen getScreen(Object... params) {
            // params[0] is a raw List of battle roles and params[1] a BackToBattleType; other
            // types throw ClassCastException.
            List roles = (List) params[0];
            BackToBattleType type = (BackToBattleType) params[1];
            BattleScreen battleScreen = new BattleScreen();
            battleScreen.loaded = true;
            battleScreen.backToBattleType = type;
            battleScreen.battleRoles = roles;
            // null is returned when the new screen already reports screenClosed, so callers of
            // this constant must handle a null screen.
            return battleScreen.screenClosed ? null : battleScreen;
        }
    },
    BACK_TO_GAME() {
        @Override
        public final BaseScreen getScreen(Object... params) {
            MainGameScreen mainGameScreen = new MainGameScreen();
            mainGameScreen.hasSavedState = true;
            // params[0] must be a String or null; it becomes the message the main game screen
            // shows when it comes back.
            mainGameScreen.savedMessage = (String) params[0];
            return mainGameScreen;
        }
    },
    LOAD_SCREEN() {
        @Override
        public final BaseScreen getScreen(Object... params) {
            // 传入要切换到的场景
            if (params[0] instanceof BaseScreen  && params[1] instanceof BaseScreen) {
                return new LoadingScreen((BaseScreen) params[0], (BaseScreen) params[1]);
            }
            return null;
        }
    },
    DEFINE_GENERAL(){
        @Override
        public final BaseScreen getScreen(Object... params) {
            return new CreateRoleScreen();
        }
    },
    EDIT_GENERAL(){
        @Override
        public final BaseScreen getScreen(Object... params) {
            return new EditGeneralScreen();
        }
    },
    CHOOSE_NEW_GENERAL(){
        @Override
        public final BaseScreen getScreen(Object... params) {
            ChooseNewGeneralScreen chooseNewGeneralScreen = new ChooseNewGeneralScreen();
            // params[0] is unboxed to a boolean, so a null throws NullPointerException.
            chooseNewGeneralScreen.customMode = (Boolean) params[0];
            return chooseNewGeneralScreen;
        }
    },
    DEFINE_WEAPON(){
        @Override
        public final BaseScreen getScreen(Object... params) {
            return new WeaponDefineScreen();
        }
    },
    EDIT_WEAPON(){
        @Override
        public final BaseScreen getScreen(Object... params) {
            return new EditWeaponScreen();
        }
    },
    CHOOSE_WEAPON(){
        @Override
        public final BaseScreen getScreen(Object... params) {
            return new ChooseWeaponScreen();
        }
    },
    ONLINE_PK(){
        @Override
        public final BaseScreen getScreen(Object... params) {
            return new OnlinePkScreen();
        }
    },
    ONLINE_ROLE_LIST(){
        @Override
        public final BaseScreen getScreen(Object... params) {
            // Expects three params in this order: the role List, an int that is stored as coins,
            // and a boolean that is stored as allowUserDefined.
            List roleList = (List) params[0];
            int freePlayers = (int)params[1];
            boolean enableRandomLocalPlayers = (boolean) params[2];
            OnlineRoleListScreen onlineRoleListScreen = new OnlineRoleListScreen();
            onlineRoleListScreen.roles = roleList;
            onlineRoleListScreen.coins = freePlayers;
            onlineRoleListScreen.allowUserDefined = enableRandomLocalPlayers;
            return onlineRoleListScreen;
        }
    },
    TOUR_SCREEN(){
        @Override
        public final BaseScreen getScreen(Object... params) {
            return new TourScreen();
        }
    },
    TOUR_PK(){
        @Override
        public final BaseScreen getScreen(Object... params) {
            // Needs a loaded game in GameContext; a null game throws NullPointerException when
            // isRunning is set.
            Game game1 = GameContext.getInstance().game;
            Random random1 = new Random();
            // nextInt(100) gives 0 to 99, so rolls 0 to 49 set isRunning true and 50 to 99 set it
            // false, an even split.
            int roll = random1.nextInt(100);
            if (roll < 50) {
                game1.isRunning = true;
            } else {
                game1.isRunning = false;
            }
            return new PkScreen();
        }
    },
    TOUR_ONE_ON_ONE(){
        @Override
        public final BaseScreen getScreen(Object... params) {
            return new TourOneOnOneScreen();
        }
    },
    PK_SCREEN(){
        @Override
        public final BaseScreen getScreen(Object... params) {
            return new PkScreen();
        }
    },
    NEW_PK_SCREEN(){
        @Override
        public final BaseScreen getScreen(Object... params) {
            return new SpineHeroScreen();
        }
    },
    STORE_TO_SERVER(){
        @Override
        public final BaseScreen getScreen(Object... params) {
            return new ArchiveBackupScreen();
        }
    },
    RESTORE_FROM_SERVER(){
        @Override
        public final BaseScreen getScreen(Object... params) {
            return new RestoreScreen();
        }
    },
    SETTINGS_SCREEN(){
        @Override
        public final BaseScreen getScreen(Object... params) {
            return new SettingScreen();
        }
    },
    BUY_ONLINE(){
        @Override
        public final BaseScreen getScreen(Object... params) {
            return new BuyOnlineScreen();
        }
    },
    ADAWARD_SCREEN(){
        @Override
        public final BaseScreen getScreen(Object... params) {
            return new AdAwardScreen();
        }
    },
    REFER_SCREEN(){
        @Override
        public final BaseScreen getScreen(Object... params) {
            return new ReferScreen();
        }
    },
    ABOUT_SCREEN(){
        @Override
        public final BaseScreen getScreen(Object... params) {
            return new AboutScreen();
        }
    },
    DISPLAY_ACCOUNT(){
        @Override
        public final BaseScreen getScreen(Object... params) {
            return new AccountScreen();
        }
    },
    SWITCH_ACCOUNT(){
        @Override
        public final BaseScreen getScreen(Object... params) {
            return new SwitchAccountScreen();
        }
    },
    CHANGE_ACCOUNT_PWD(){
        @Override
        public final BaseScreen getScreen(Object... params) {
            return new ChangePasswordScreen();
        }
    },
    CHANGE_ACCOUNT_NICK(){
        @Override
        public final BaseScreen getScreen(Object... params) {
            return new ChangeNicknameScreen();
        }
    },
    ACCOUNT_SCREEN(){
        @Override
        public final BaseScreen getScreen(Object... params) {
            return new LoginScreen();
        }
    };

    /**
     * Each constant must implement this; params are read by position with unchecked casts, so
     * callers must pass exactly what that constant expects.
     */
    public abstract BaseScreen getScreen(Object... params);
}
