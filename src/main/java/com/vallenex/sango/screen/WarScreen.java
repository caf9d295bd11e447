/*
 * Runs one field battle between the player's king and the computer's king as a libGDX screen that
 * also answers scheduled events. releaseContent turns role skills into the two tactic-point
 * totals, picks and scales a tiled map by terrain, and stacks the stage groups. It then either
 * waits for a formation choice or, when restored is set, rebuilds the units from fields kept on
 * the shared Game and restarts the battle timer. A formation event (162 to 165) calls
 * deploySoldiers, which splits each king's mobility into at most ten troops, types and places
 * their SoldierWidgets, stores the arrays on Game and schedules a WarAiTask that holds this
 * screen. Later events pause the round, read the four stance orders, spend tactic points on
 * TroopSlot entries in strategies, or save state and switch to PK_SCREEN, and clearForces and
 * dispose stop the timer and free what releaseContent built.
 */
package com.vallenex.sango.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObjects;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Timer;
import com.vallenex.sango.ai.WarAiTask;
import com.vallenex.sango.asset.GameAssets;
import com.vallenex.sango.asset.GameSettings;
import com.vallenex.sango.asset.ScreenSwitcher;
import com.vallenex.sango.base.schedule.EventHandler;
import com.vallenex.sango.base.schedule.ScheduledEvent;
import com.vallenex.sango.base.screen.BaseScreen;
import com.vallenex.sango.base.strategy.TroopSlot;
import com.vallenex.sango.base.widget.FrameSprite;
import com.vallenex.sango.entity.Game;
import com.vallenex.sango.entity.GridPosition;
import com.vallenex.sango.entity.Role;
import com.vallenex.sango.entity.Troop;
import com.vallenex.sango.entity.type.GameDifficulty;
import com.vallenex.sango.entity.type.ScreenEnum;
import com.vallenex.sango.entity.type.SoldierCommandType;
import com.vallenex.sango.entity.type.SoldierForceType;
import com.vallenex.sango.entity.type.SoldierType;
import com.vallenex.sango.entity.type.TerrainType;
import com.vallenex.sango.strategy.recruit.AllSoldiersStrategy;
import com.vallenex.sango.strategy.recruit.ArcherStrategy;
import com.vallenex.sango.strategy.recruit.GeneralStrategy;
import com.vallenex.sango.strategy.recruit.MixedArmyStrategy;
import com.vallenex.sango.strategy.recruit.VeteranGeneralStrategy;
import com.vallenex.sango.strategy.recruit.VolleyArcherStrategy;
import com.vallenex.sango.util.GameConstants;
import com.vallenex.sango.util.GameContext;
import com.vallenex.sango.util.GameUtils;
import com.vallenex.sango.util.Logger;
import com.vallenex.sango.widget.command.CommandPanel;
import com.vallenex.sango.widget.command.FormationPicker;
import com.vallenex.sango.widget.command.ReportPanel;
import com.vallenex.sango.widget.command.RoleActionPanel;
import com.vallenex.sango.widget.command.SoldierCountPanel;
import com.vallenex.sango.widget.command.SoldierWidget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Implements EventHandler so the main game can deliver scheduled events to handleEvent; show and
 * resume register this screen, and hide and dispose unregister it.
 */
public class WarScreen extends BaseScreen implements EventHandler {
    private static final String TAG = WarScreen.class.getName();

    /**
     * Loaded from a TMX file in releaseContent and disposed in dispose.
     */
    private TiledMap map;
    private ClickListener clickListener;
    private CommandPanel commandPanel;
    private ReportPanel reportPanel;
    private RoleActionPanel strategyPanel;
    private SoldierCountPanel playerCountPanel;
    private SoldierCountPanel enemyCountPanel;
    private Group tipGroup;
    private Group uiGroup;
    /**
     * First layer of the loaded map; isBlockedCell reads tile ids from it, and its width gives the
     * enemy general's column and the mirrored enemy formation columns.
     */
    public TiledMapTileLayer tileLayer;
    private Troop playerGeneral;
    private Troop[] playerSoldiers;
    public SoldierWidget playerGeneralActor;
    public SoldierWidget[] playerSoldierActors;
    private Troop enemyGeneral;
    private Troop[] enemySoldiers;
    public SoldierWidget enemyGeneralActor;
    public SoldierWidget[] enemySoldierActors;
    public Group unitGroup;
    /**
     * mapHeight and mapWidth are counted in tiles and tileWidth and tileHeight in pixels, as read
     * from the TMX map properties in releaseContent.
     */
    public int mapHeight;
    public int mapWidth;
    public int tileWidth;
    public int tileHeight;
    /**
     * Factors that stretch the whole map to a 1280 by 768 view; the renderer, every SoldierWidget
     * scale and every grid-to-pixel step use them.
     */
    public float unitScaleX;
    public float unitScaleY;
    /**
     * Grid cells taken from rectangles of type block on the map's second layer; isBlockedCell
     * treats them as blocked in addition to blockedTileIds.
     */
    public List<GridPosition> blockedCells;
    private MapLayer objectLayer;
    /**
     * Tile ids that count as blocked, picked per terrain in releaseContent; isBlockedCell searches
     * it with Arrays.binarySearch, so it must be sorted ascending.
     */
    public int[] blockedTileIds;
    /**
     * Stays -1 until a formation event (162 to 165) sets 0 to 3; event 166 refuses to pause the
     * round while it is -1.
     */
    public int selectedFormation;
    /**
     * Null until the first confirmation in event 170 picks PLAYER or ENEMY; event 166 sets PAUSE
     * while the command panel is open.
     */
    public RoundType roundType = null;
    /**
     * One order per stance selector of the command panel, written in event 170; deploySoldiers
     * stores this same array on Game as soldierCommands.
     */
    public SoldierCommandType[] playerOrders = new SoldierCommandType[4];
    public SoldierCommandType[] enemyOrders = new SoldierCommandType[4];
    /**
     * Set only by the restore branch of releaseContent, when a saved enemy order exists.
     */
    public boolean hasEnemyOrders = false;
    /**
     * Read by the restore branch of releaseContent, which copies only element 0 of each into
     * playerOrders and enemyOrders.
     */
    public SoldierCommandType[] savedPlayerOrders;
    public SoldierCommandType[] savedEnemyOrders;
    /**
     * Tactic point totals, -1 until releaseContent computes them; events 172 to 177 spend
     * playerTactics, and event 176 stores both on Game before switching screens.
     */
    public int playerTactics = -1;
    public int enemyTactics = -1;
    /**
     * Tactics bought or triggered during the battle, each added with its active flag already set.
     * Each single call on this synchronized list takes the list's lock; iterating over it still
     * needs a synchronized block on the list.
     */
    public List<TroopSlot> strategies = Collections.synchronizedList(new ArrayList<TroopSlot>());
    /**
     * Repeating task created by deploySoldiers or by the restore branch; clearForces cancels it
     * and sets this field to null, and the events that touch it check for null first.
     */
    private WarAiTask battleTimer;
    private Music bgMusic;
    private Game game;
    /**
     * Round type in force before event 166 set PAUSE; event 170 puts it back.
     */
    private RoundType savedRoundType = null;
    /**
     * When true, releaseContent rebuilds the battle from Game fields instead of waiting for the
     * formation picker.
     */
    public boolean restored = false;

    /**
     * Queues the war asset group and the pictures for both kings before releaseContent runs. A
     * king with a null or empty origin is loaded by code, including its move and attack pictures;
     * any other king gets only its picture, loaded from its origin. Each side's army image, when
     * GameUtils returns one, is added to both the move and the attack sets, with true passed to
     * getArmyImage for the player and false for the computer.
     */
    @Override
    public final void buildContent() {
        // The war group holds bg_music, which releaseContent fetches from it.
        GameAssets.getInstance().loadGroup("war");
        List<Role> roles = new ArrayList<>();
        roles.add(game.playerKing);
        roles.add(game.computerKing);
        List<String> codes = new ArrayList<>();
        List<String> origins = new ArrayList<>();
        for(Role role : roles) {
            // The null test must come first, because contentEquals throws on a null argument.
            if(role.origin == null || "".contentEquals(role.origin)) {
                codes.add(role.code);
            } else {
                origins.add(role.origin);
            }
        }
        GameAssets.getInstance().addRolePictures(codes);
        GameAssets.getInstance().loadUserRolePictures(origins);
        GameAssets.getInstance().loadRoleMovePictures(codes);
        GameAssets.getInstance().loadRoleAttackPictures(codes);
        // getArmyImage can return null, and then no army picture is added for that side.
        String playerAttackPicture = GameUtils.getArmyImage(game.playerKing.getArmyType(), true);
        if(playerAttackPicture != null) {
            GameAssets.getInstance().addMovePicture(playerAttackPicture);
            GameAssets.getInstance().addAttackPicture(playerAttackPicture);
        }
        String enemyAttackPicture = GameUtils.getArmyImage(game.computerKing.getArmyType(), false);
        if(enemyAttackPicture != null) {
            GameAssets.getInstance().addMovePicture(enemyAttackPicture);
            GameAssets.getInstance().addAttackPicture(enemyAttackPicture);
        }
    }

    /**
     * Caches the shared Game from GameContext for the rest of the screen; selectedFormation starts
     * at -1 so that event 166 waits for a formation.
     */
    public WarScreen() {
        Logger.info(TAG, "War Screen is initializing...");
        this.selectedFormation = -1;
        game = GameContext.getInstance().game;
    }

    /**
     * Builds the whole battle view after the assets are loaded, in this order: tactic totals and
     * skill toasts, map choice and loading, blocked cells and scale, stage groups and panels, the
     * restore branch, the map click listener and the music. The restore branch needs the scales,
     * unitGroup and the panels, so it must stay after them.
     */
    @Override
    public final void releaseContent() {
        // Fetched first so that the music step at the end, resume and hide can use it.
        bgMusic = (Music) GameAssets.getInstance().getAsset("war", "bg_music");

        // With isSaved set the two totals are mirrored: playerTactics starts from the computer
        // king's bow bonus and enemyTactics from the player king's, and each skill adjustment
        // below lands on the side opposite to the one in the else branch.
        if(game.isSaved) {
            this.playerTactics = GameUtils.getBowGodBonus(game.computerKing);
            this.enemyTactics = GameUtils.getBowGodBonus(game.playerKing);
            // The else-if lets only one king's 06 adjustment apply; when both qualify, the king
            // tested first wins. Level 250 gives 250 / 100 = 2, so the total seeded from that
            // king's bow bonus gains 2 and the other total loses 2.
            if(GameUtils.isAssignable(game.computerKing, "06")) {
                // 神威特性
                GameUtils.showToast(game.computerKing.getFullName() + "的【神威】技能被触发。");
                this.playerTactics += game.computerKing.getLevel() / 100;
                this.enemyTactics -= game.computerKing.getLevel() / 100;
            } else if(GameUtils.isAssignable(game.playerKing, "06")) {
                // 神威特性
                GameUtils.showToast(game.playerKing.getFullName() + "的【神威】技能被触发。");
                this.enemyTactics += game.playerKing.getLevel() / 100;
                this.playerTactics -= game.playerKing.getLevel() / 100;
            }
            // The 29 bonus applies only when the player king's code is found among the group's
            // members and the leader's level is at least 100, since temp is level / 100: level 150
            // gives 1 point, while level 99 gives 0, no toast and no change.
            if(GameUtils.isAssignable(game.playerMainGroup.leader, "29")) {
                // 仁德特性
                Role virtueTarget = null;
                for(Role role : game.playerMainGroup.members) {
                    if(game.playerKing.code.contentEquals(role.code)) {
                        virtueTarget = role;
                        break;
                    }
                }
                if(virtueTarget != null) {
                    int temp = game.playerMainGroup.leader.getLevel() / 100;
                    if(temp > 0) {
                        GameUtils.showToast(game.playerMainGroup.leader.getFullName() + "的【仁德】技能触发，" + virtueTarget.getFullName() + "的战术值增加了" + temp + "点。");
                        this.enemyTactics += temp;
                    }
                }
            }
            // The member search uses game.playerKing.code here as well; a match adds the points to
            // playerTactics in this branch.
            if(GameUtils.isAssignable(game.computerMainGroup.leader, "29")) {
                // 仁德特性
                Role virtueTarget = null;
                for(Role role : game.computerMainGroup.members) {
                    if(game.playerKing.code.contentEquals(role.code)) {
                        virtueTarget = role;
                        break;
                    }
                }
                if(virtueTarget != null) {
                    int temp = game.computerMainGroup.leader.getLevel() / 100;
                    if(temp > 0) {
                        GameUtils.showToast(game.computerMainGroup.leader.getFullName() + "的【仁德】技能触发，" + virtueTarget.getFullName() + "的战术值增加了" + temp + "点。");
                        this.playerTactics += temp;
                    }
                }
            }
            // The 54 check costs its owner one point: the total seeded from that king's bow bonus
            // drops by 1. As with 06, only one king is adjusted.
            if(GameUtils.isAssignable(game.computerKing, "54")) {
                // 长弓特性
                GameUtils.showToast(game.computerKing.getFullName() + "的【长弓】技能被触发。");
                this.playerTactics -= 1;
            } else if(GameUtils.isAssignable(game.playerKing, "54")) {
                // 长弓特性
                GameUtils.showToast(game.playerKing.getFullName() + "的【长弓】技能被触发。");
                this.enemyTactics -= 1;
            }
        } else {
            // Each total starts from its own king's bow bonus, and each adjustment below is
            // credited or charged to the side of the king or group leader that has the skill; 06
            // also lowers the other side.
            this.playerTactics = GameUtils.getBowGodBonus(game.playerKing);
            this.enemyTactics = GameUtils.getBowGodBonus(game.computerKing);
            if(GameUtils.isAssignable(game.playerKing, "06")) {
                // 神威特性
                GameUtils.showToast(game.playerKing.getFullName() + "的【神威】技能被触发。");
                this.playerTactics += game.playerKing.getLevel() / 100;
                this.enemyTactics -= game.playerKing.getLevel() / 100;
            } else if(GameUtils.isAssignable(game.computerKing, "06")) {
                // 神威特性
                GameUtils.showToast(game.computerKing.getFullName() + "的【神威】技能被触发。");
                this.enemyTactics += game.computerKing.getLevel() / 100;
                this.playerTactics -= game.computerKing.getLevel() / 100;
            }
            if(GameUtils.isAssignable(game.playerMainGroup.leader, "29")) {
                // 仁德特性
                Role virtueTarget = null;
                for(Role role : game.playerMainGroup.members) {
                    if(game.playerKing.code.contentEquals(role.code)) {
                        virtueTarget = role;
                        break;
                    }
                }
                if(virtueTarget != null) {
                    int temp = game.playerMainGroup.leader.getLevel() / 100;
                    if(temp > 0) {
                        GameUtils.showToast(game.playerMainGroup.leader.getFullName() + "的【仁德】技能触发，" + virtueTarget.getFullName() + "的战术值增加了" + temp + "点。");
                        this.playerTactics += temp;
                    }
                }
            }
            if(GameUtils.isAssignable(game.computerMainGroup.leader, "29")) {
                // 仁德特性
                Role virtueTarget = null;
                for(Role role : game.computerMainGroup.members) {
                    if(game.playerKing.code.contentEquals(role.code)) {
                        virtueTarget = role;
                        break;
                    }
                }
                if(virtueTarget != null) {
                    int temp = game.computerMainGroup.leader.getLevel() / 100;
                    if(temp > 0) {
                        GameUtils.showToast(game.computerMainGroup.leader.getFullName() + "的【仁德】技能触发，" + virtueTarget.getFullName() + "的战术值增加了" + temp + "点。");
                        this.enemyTactics += temp;
                    }
                }
            }
            if(GameUtils.isAssignable(game.playerKing, "54")) {
                // 长弓特性
                GameUtils.showToast(game.playerKing.getFullName() + "的【长弓】技能被触发。");
                this.playerTactics -= 1;
            } else if(GameUtils.isAssignable(game.computerKing, "54")) {
                // 长弓特性
                GameUtils.showToast(game.computerKing.getFullName() + "的【长弓】技能被触发。");
                this.enemyTactics -= 1;
            }

        }

        // 骑神特性提示
        if(GameUtils.isAssignable(game.playerKing, "0E")) {
            // From here through the 05 blocks, apart from the 37 block, the checks only show
            // toasts and change no value in this method; the 0E toast goes to at most one king
            // because of the else-if.
            GameUtils.showToast(game.playerKing.getFullName() + "的【骑神】技能被触发！");
        } else if(GameUtils.isAssignable(game.computerKing, "0E")) {
            GameUtils.showToast(game.computerKing.getFullName() + "的【骑神】技能被触发！");
        }
        // 0B is announced only for the player king and only off city terrain; 0C only for the
        // computer king and only on city terrain.
        if(GameUtils.isAssignable(game.playerKing, "0B") && game.terrainType != TerrainType.CITY) {
            GameUtils.showToast(game.playerKing.getFullName() + "的【神武】技能被触发！");
        }
        if((game.terrainType == TerrainType.CITY) && (GameUtils.isAssignable(game.computerKing, "0C"))) {
            GameUtils.showToast(game.computerKing.getFullName() + "的【坚守】技能被触发！");
        }
        if(GameUtils.isAssignable(game.playerKing, "45")) {
            GameUtils.showToast(game.playerKing.getFullName() + "的【天香】技能被触发！");
        }
        if(GameUtils.isAssignable(game.computerKing, "45")) {
            GameUtils.showToast(game.computerKing.getFullName() + "的【天香】技能被触发！");
        }
        if(GameUtils.isAssignable(game.playerKing, "55")) {
            GameUtils.showToast(game.playerKing.getFullName() + "的【长兵】技能被触发！");
        }
        if(GameUtils.isAssignable(game.computerKing, "55")) {
            GameUtils.showToast(game.computerKing.getFullName() + "的【长兵】技能被触发！");
        }
        if(GameUtils.isAssignable(game.playerKing, "59")) {
            GameUtils.showToast(game.playerKing.getFullName() + "的【统御】技能被触发！");
        }
        if(GameUtils.isAssignable(game.computerKing, "59")) {
            GameUtils.showToast(game.computerKing.getFullName() + "的【统御】技能被触发！");
        }
        if((game.terrainType != TerrainType.CITY) && (GameUtils.isAssignable(game.playerKing, "37"))) {
            // 攻心特性：把对方的兵力转到己方，不超过己方上限
            int increase = ((game.playerKing.getLevel() / 100) * 20);
            // The transfer is (level/100)*20, capped by the defender's mobility. For example,
            // level 250 gives 40, and a defender mobility of 30 lowers it to 30. The defender
            // loses that many, and the attacker's new mobility is capped at getBattlePower.
            if(game.computerKing.mobility < increase) {
                increase = game.computerKing.mobility;
            }
            // The defender loses the full transfer before the cap is applied, so men above the cap
            // are lost rather than moved: with increase 40, player mobility 990 and a cap of 1000,
            // the player ends at 1000 while the computer still loses 40. A level below 100 gives
            // an increase of 0, and the toast still appears.
            game.computerKing.setMobility(game.computerKing.mobility - increase);
            int maxBlood = GameUtils.getBattlePower(game.playerKing);
            if((game.playerKing.mobility + increase) > maxBlood) {
                game.playerKing.setMobility(maxBlood);
            } else {
                game.playerKing.setMobility(game.playerKing.mobility + increase);
            }
            GameUtils.showToast(game.playerKing.getFullName() + "的【攻心】技能被触发！敌军减少" + increase + "人，我方人数增加了！");
        }
        // Only the toast text depends on the skill here: level / 100 is the weapon bonus shown,
        // and the extra text is appended when another member of the same main group, not the king
        // himself, also has 05.
        if(GameUtils.isAssignable(game.playerKing, "05")) {
            // 双雄特性提示
            StringBuffer toastMessage = new StringBuffer();
            toastMessage.append(game.playerKing.getFullName());
            toastMessage.append("的【双雄】技能被触发！武器增加攻击");
            toastMessage.append(game.playerKing.getLevel() / 100);
            toastMessage.append("点！");
            boolean foundDual = false;
            for(Role rival : game.playerMainGroup.members) {
                if(!rival.code.contentEquals(game.playerKing.code) && GameUtils.isAssignable(rival, "05")) {
                    foundDual = true;
                    break;
                }
            }
            if(foundDual) {
                toastMessage.append("敌方统-20");
            }
            GameUtils.showToast(toastMessage.toString());
        }
        // Mirror of the block above for the computer king and the computer's main group.
        if(GameUtils.isAssignable(game.computerKing, "05")) {
            // 双雄特性提示
            StringBuffer toastMessage = new StringBuffer();
            toastMessage.append(game.computerKing.getFullName());
            toastMessage.append("的【双雄】技能被触发！武器增加攻击");
            toastMessage.append(game.computerKing.getLevel() / 100);
            toastMessage.append("点！");
            boolean foundDual = false;
            for(Role rival : game.computerMainGroup.members) {
                if(!rival.code.contentEquals(game.computerKing.code) && GameUtils.isAssignable(rival, "05")) {
                    foundDual = true;
                    break;
                }
            }
            if(foundDual) {
                toastMessage.append("敌方统-20");
            }
            GameUtils.showToast(toastMessage.toString());
        }

        // Each terrain fixes the map file and the blocked tile set. terrainType must match one of
        // these six cases, because mapName is dereferenced right after the switch.
        String mapName = null;
        switch (game.terrainType) {
            case FOREST:
                mapName = "forest";
                this.blockedTileIds = GameConstants.passableTileIndices;
                break;
            case SAND:
                mapName = "sandy";
                this.blockedTileIds = GameConstants.roadTileIndices;
                break;
            case LAND:
                mapName = "plain";
                this.blockedTileIds = GameConstants.forestTileIndices;
                break;
            case RIVER:
                mapName = "river";
                this.blockedTileIds = GameConstants.hillTileIndices;
                break;
            case HILL:
                mapName = "mountain";
                this.blockedTileIds = GameConstants.waterTileIndices;
                break;
            case CITY:
                mapName = "town";
                this.blockedTileIds = GameConstants.bridgeTileIndices;
                break;
            default:
                break;
        }
        // A target fief loyalty above 90 picks town90 and anything else picks town; HARD1 or HARD2
        // then overrides either to town2, so loyalty 95 on HARD1 still loads town2. deploySoldiers
        // picks the formationSlotsB row set by the same three cases.
        if("town".contentEquals(mapName)) {
            if(game.playerMainGroup.targetFief.loyalty > 90) {
                mapName = "town90";
            } else {
                mapName = "town";
            }
            if(game.difficulty == GameDifficulty.HARD1 || game.difficulty == GameDifficulty.HARD2) {
                mapName = "town2";
            }
        }

        // The path is built from the map name, for example data/map/town90.tmx.
        map = new TmxMapLoader().load("data/map/" + mapName + ".tmx");
        // 分辨率 1280*768
        mapHeight = (Integer) map.getProperties().get("height");
        mapWidth = (Integer) map.getProperties().get("width");

        tileWidth = (Integer) map.getProperties().get("tilewidth");
        tileHeight = (Integer) map.getProperties().get("tileheight");
        // Layer 0 must be a tile layer, as the cast requires; all grid lookups go through it.
        tileLayer = (TiledMapTileLayer)map.getLayers().get(0);

        blockedCells = new ArrayList<>();
        // The second layer, when present, is read as an object layer. Only objects whose type
        // property equals block count, and each must be a RectangleMapObject for the cast. The
        // rectangle's position divided by its own size gives the grid cell, so a 48 by 48 block at
        // x 96, y 144 becomes column 2, row 3.
        if(map.getLayers().getCount() > 1) {
            objectLayer = map.getLayers().get(1);
            MapObjects objects = objectLayer.getObjects();
            for(int i=0, len = objects.getCount(); i<len; i++) {
                String value = (String) objects.get(i).getProperties().get("type");
                if((value != null) && value.contentEquals("block")) {
                    Rectangle rectangle = ((RectangleMapObject) objects.get(i)).getRectangle();
                    int col = (int) (rectangle.getX() / rectangle.getWidth());
                    int row = (int) (rectangle.getY() / rectangle.getHeight());
                    GridPosition position = new GridPosition(col, row);
                    blockedCells.add(position);
                }
            }
        }

        // A map of 20 tiles of 48 pixels is 960 pixels wide, giving unitScaleX = 1280 / 960 =
        // 1.333; the fixed 1280 by 768 size matches the resolution noted above.
        unitScaleX = (float) 1280 / (float) (mapWidth * tileWidth);
        unitScaleY = (float) 768 / (float) (mapHeight * tileHeight);
        mapRenderer = new ScaledTiledMapRenderer(map, unitScaleX, unitScaleY);

        // Full-size group behind everything else; its size lets clicks on the map area hit it, and
        // the clickListener below turns those clicks into event 166.
        final Group group = new Group();
        group.setSize(stage.getViewport().getWorldWidth(), stage.getViewport().getWorldHeight());
        tipGroup = new Group();
        unitGroup = new Group();
        uiGroup = new Group();
        FormationPicker formationPicker = new FormationPicker(skin);
        tipGroup.addActor(formationPicker);

        // The order of addActor sets the drawing and hit order: the map click group at the bottom,
        // then the formation picker, the unit widgets and the panels on top, so a panel takes a
        // click before the map does.
        stage.addActor(group);
        stage.addActor(tipGroup);
        stage.addActor(unitGroup);
        stage.addActor(uiGroup);

        this.commandPanel = new CommandPanel(skin);
        this.commandPanel.setVisible(false);
        if(!this.commandPanel.hasParent()) {
            uiGroup.addActor(commandPanel);
        }
        this.playerCountPanel = new SoldierCountPanel(this.skin, game.playerKing);
        this.playerCountPanel.setVisible(false);
        if(!this.playerCountPanel.hasParent()) {
            // Stage y grows upward, so viewportHeight minus the panel height pins this panel to
            // the top-left corner; the enemy panel below is pinned to the top-right.
            this.playerCountPanel.setPosition(0, camera.viewportHeight - this.playerCountPanel.getHeight());
            uiGroup.addActor(playerCountPanel);
        }
        this.enemyCountPanel = new SoldierCountPanel(this.skin, game.computerKing);
        this.enemyCountPanel.setVisible(false);
        if(!this.enemyCountPanel.hasParent()) {
            this.enemyCountPanel.setPosition(camera.viewportWidth - this.enemyCountPanel.getWidth(),
                    camera.viewportHeight - this.enemyCountPanel.getHeight());
            uiGroup.addActor(enemyCountPanel);
        }

        // Restore path: reads back what deploySoldiers stored on Game (troop arrays, generals,
        // orders) and what event 176 stored (totals, round type, timer counters). Troops with a
        // count of 0 are dropped, so the rebuilt arrays may be shorter than the saved ones and
        // their indices can shift.
        if(restored) {
            playerGeneral = game.currentCity;
            List<Troop> troops = new ArrayList<>();
            for(int i=0; i<game.cities.length; i++) {
                if((game.cities[i] != null) && (game.cities[i].count > 0)) {
                    troops.add(game.cities[i]);
                }
            }
            playerSoldiers = troops.toArray(new Troop[troops.size()]);
            // 创建敌方行动队
            enemyGeneral = game.selectedCity;
            List<Troop> enemyTroops = new ArrayList<>();
            for(int i=0; i<game.allCities.length; i++) {
                if((game.allCities[i] != null) && (game.allCities[i].count > 0)) {
                    enemyTroops.add(game.allCities[i]);
                }
            }
            enemySoldiers = enemyTroops.toArray(new Troop[enemyTroops.size()]);
            // cityIndex and enemyTactics hold the tactic totals saved by event 176.
            playerTactics = game.cityIndex;
            enemyTactics = game.enemyTactics;
            playerOrders = game.soldierCommands;
            // The formation picker is removed because the deployment already exists and no
            // formation event is expected.
            tipGroup.remove();
            // 开始战斗准备
            createUnitActors();
            // Only element 0 of each saved order array is copied; the enemy copy also sets
            // hasEnemyOrders.
            SoldierCommandType[] soldierCommands = savedPlayerOrders;
            SoldierCommandType[] savedEnemyOrders = this.savedEnemyOrders;
            if(soldierCommands != null && soldierCommands.length > 0) {
                playerOrders[0] = soldierCommands[0];
            }
            if(savedEnemyOrders != null && savedEnemyOrders.length > 0) {
                hasEnemyOrders = true;
                enemyOrders[0] = savedEnemyOrders[0];
            }
            // Recomputes both kings' mobility from the rebuilt troop counts and fills the count
            // panels before the timer starts.
            this.buildMenuDialog();
            this.roundType = game.roundType;
            // The new task's counters are set from Game before it is scheduled, so it starts from
            // the saved values; the mapping is the reverse of the one in event 176.
            this.battleTimer = new WarAiTask(this);
            this.battleTimer.unitIndex = game.rowIndex;
            this.battleTimer.actionCount = game.reserveCount;
            this.battleTimer.advanceCount = game.columnIndex;
            this.battleTimer.phase = game.selectedIndex;
            // Restored battles tick every 0.016666668 seconds, one sixtieth, while deploySoldiers
            // schedules 0.1 seconds; both start with no delay and repeat until cancelled.
            Timer.schedule(this.battleTimer, 0, 0.016666668f);
        }

        // Any click that reaches the background group posts event 166 through the main game, which
        // comes back to handleEvent and pauses the round.
        clickListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // 点击地图时暂停并打开命令面板
                GameContext.getInstance().mainGame.postActorEvent(166, null);
            }
        };
        group.addListener(clickListener);

        // Music plays only if sound is enabled; resume restarts it under the same condition and
        // hide pauses it.
        if(GameSettings.getInstance().sound) {
            bgMusic.play();
            bgMusic.setLooping(true);
        }
    }

    /**
     * 再次进入游戏场景需要重新构造士兵画面
     */
    private void createUnitActors() {
        // 主将
        playerGeneralActor = new SoldierWidget(skin, playerGeneral, true);
        // Each troop's attack and defense fields are passed to moveTo as its column and row, with
        // tile width and height times the scale as the cell size. 48 / tileWidth is integer
        // division: tiles of 48 pixels give 1 and a scale equal to unitScaleX, while tiles of 24
        // give 2 and half of it.
        playerGeneralActor.setMoveRange(new int[]{4, 8, 5}, true);
        playerGeneralActor.setScaleX(unitScaleX / (48 / tileWidth));
        playerGeneralActor.setScaleY(unitScaleY / (48 / tileHeight));
        playerGeneralActor.refreshHp();
        playerGeneralActor.moveTo(playerGeneral.attack, tileWidth * unitScaleX,
                playerGeneral.defense, tileHeight * unitScaleY);
        unitGroup.addActor(playerGeneralActor);

        // 行动队
        playerSoldierActors = new SoldierWidget[playerSoldiers.length];  // 全部士兵的形象
        // Troops with a count of 0 or less get no widget and leave a null slot in
        // playerSoldierActors; the restore branch has already filtered such troops out.
        for(int i=0; i<playerSoldiers.length; i++) {
            Troop soldier = playerSoldiers[i];
            if(soldier.count > 0) {
                SoldierWidget soldierActor = new SoldierWidget(skin, soldier, true);
                soldierActor.setMoveRange(new int[]{4, 8, 5}, true);
                playerSoldierActors[i] = soldierActor;
                soldierActor.setScaleX(unitScaleX / (48 / tileWidth));
                soldierActor.setScaleY(unitScaleY / (48 / tileHeight));
                soldierActor.refreshHp();
                soldierActor.moveTo(soldier.attack, tileWidth * unitScaleX,
                        soldier.defense, tileHeight * unitScaleY);
                unitGroup.addActor(soldierActor);
            }
        }

        // 敌方
        enemyGeneralActor = new SoldierWidget(skin, enemyGeneral, false);
        // The enemy side repeats the same steps with false as the player flag.
        enemyGeneralActor.setMoveRange(new int[]{4, 8, 5}, false);
        enemyGeneralActor.setScaleX(unitScaleX / (48 / tileWidth));
        enemyGeneralActor.setScaleY(unitScaleY / (48 / tileHeight));
        enemyGeneralActor.refreshHp();
        enemyGeneralActor.moveTo(enemyGeneral.attack, tileWidth * unitScaleX,
                enemyGeneral.defense, tileHeight * unitScaleY);
        unitGroup.addActor(enemyGeneralActor);
        enemySoldierActors = new SoldierWidget[enemySoldiers.length];
        for(int i=0; i<enemySoldiers.length; i++) {
            Troop soldier = enemySoldiers[i];
            if(soldier.count > 0) {
                SoldierWidget soldierActor = new SoldierWidget(skin, soldier, false);
                soldierActor.setMoveRange(new int[]{4, 8, 5}, false);
                enemySoldierActors[i] = soldierActor;
                soldierActor.setScaleX(unitScaleX / (48 / tileWidth));
                soldierActor.setScaleY(unitScaleY / (48 / tileHeight));
                soldierActor.refreshHp();
                soldierActor.moveTo(soldier.attack, tileWidth * unitScaleX,
                        soldier.defense, tileHeight * unitScaleY);
                unitGroup.addActor(soldierActor);
            }
        }
    }

    /**
     * 战前部署—创建我方和敌方的SoldierActor
     * @param formation 部署阵位
     */
    private void deploySoldiers(int formation) {
        // Builds both armies for a new battle. With isSaved set, the player side ignores the
        // chosen formation and takes a random one of 0 to 3 while the enemy uses the chosen one;
        // otherwise the enemy's formation is random. Troops are created and typed, their widgets
        // placed, the generals added and the city defenders reworked, and only then are the arrays
        // saved on Game and the timer started.
        int playerFormation = formation;
        if(game.isSaved) {
            // 攻方随机部署
            playerFormation = new Random().nextInt(4);
        }

        // playerBoot is the size of a full troop and the divisor on the next line, so scaleValue
        // must return more than 0. With mobility 950 and a boot of 100, amount is 9, plus 1 for
        // the remainder of 50, giving 10 troops.
        int playerBoot = GameUtils.scaleValue(game.playerKing.mobility);  // 每个部队默认人数
        int playerAmount = game.playerKing.mobility / playerBoot;
        if(game.playerKing.mobility % playerBoot > 0) {
            playerAmount++;  // 行动队的数量
        }
        // Mobility above ten full troops is cut back to ten troops here; only the remainder step
        // below adds part of the rest back.
        if(playerAmount > 10) {
            // 满员是10个部队
            playerAmount = 10;
        }
        this.playerSoldiers = new Troop[playerAmount];
        this.playerSoldierActors = new SoldierWidget[playerAmount];
        for(int i=0; i<this.playerSoldiers.length; i++) {
            this.playerSoldiers[i] = new Troop();
            this.playerSoldiers[i].capacity = playerBoot;
            this.playerSoldiers[i].commander = game.playerKing;
            this.playerSoldiers[i].forceType = SoldierForceType.PLAYER;
            // A troop is full while it and the troops before it fit within mobility, and the first
            // that does not gets the remainder. With 950 and 100, troops 0 to 8 get 100 and troop
            // 9 gets 950 % 100 = 50, 950 in all.
            if((game.playerKing.mobility - ((i + 1) * playerBoot)) >= 0) {
                this.playerSoldiers[i].count = playerBoot;
            } else {
                this.playerSoldiers[i].count = game.playerKing.mobility % playerBoot;
            }
        }
        // 余下的兵力并入最后一个部队
        int offer = 1000;
        if(GameSettings.getInstance().leadEffect) {
            offer = 4000;
        }
        // The last troop also gains mobility % offer whenever mobility reaches offer. With
        // mobility 2500, boot 100 and offer 1000, ten troops of 100 are made and the last gains
        // 500, putting 1500 on the field; with leadEffect on, offer is 4000, 2500 / 4000 is 0 and
        // the field holds 1000.
        if((game.playerKing.mobility / offer) > 0) {
            this.playerSoldiers[this.playerSoldiers.length - 1].count += (game.playerKing.mobility % offer);
        }

        // A profile gives how many troops become knights, archers and riflemen, in that order:
        // damage under 30 makes all riflemen, otherwise six knights and four archers, and skill 21
        // with mobility up to 512 makes all knights. Each of these profiles adds up to 10, the
        // troop cap, so spawnSoldiers types every troop.
        int[] profile;  // 骑兵、弓兵、枪兵的部队数
        if(game.playerKing.damage < 30) {
            profile = new int[]{0, 0, 10};
        } else {
            profile = new int[]{6, 4, 0};
        }
        if(GameUtils.isAssignable(game.playerKing, "21") && (game.playerKing.mobility <= 512)) {
            profile = new int[]{10, 0, 0};
        }

        // Only MOUNTAIN, PLAIN and WATER armies use the mixed profile; each other listed army type
        // makes every troop one soldier type, and an army type not listed here creates no troop
        // widgets.
        switch (game.playerKing.getArmyType()) {
            case MOUNTAIN:
            case PLAIN:
            case WATER:
                this.spawnSoldiers(profile, playerFormation, true);
                break;
            case TIGER:
                this.spawnSoldiers(SoldierType.HEAVY_KNIGHT, playerFormation, true);
                break;
            case TRAP:
                this.spawnSoldiers(SoldierType.HEAVY_RIFLEMAN, playerFormation, true);
                break;
            case WHITE:
                this.spawnSoldiers(SoldierType.HORSE_ARCHER, playerFormation, true);
                break;
            case DEAD:
                this.spawnSoldiers(SoldierType.CROSSBOW, playerFormation, true);
                break;
            case EAR:
                this.spawnSoldiers(SoldierType.LIGHT_RIFLEMAN, playerFormation, true);
                break;
            case PLANT_ARMOR:
                this.spawnSoldiers(SoldierType.PLANT_ARMOR, playerFormation, true);
                break;
            case ZHUGE_CROSSBOW:
                this.spawnSoldiers(SoldierType.CROSSBOW_KNIGHT, playerFormation, true);
                break;
            case IRON:
                this.spawnSoldiers(SoldierType.XILIANG_KNIGHT, playerFormation, true);
                break;
            case TIGER_PROTECT:
                this.spawnSoldiers(SoldierType.TIGER_PROTECT, playerFormation, true);
                break;
            default:
                break;
        }

        // 主将
        this.playerGeneral = new Troop();
        // The general is a separate Troop with the capacity of one troop; it is kept out of
        // playerSoldiers and typed GENERAL, so buildMenuDialog does not count it.
        this.playerGeneral.capacity = playerBoot;
        this.playerGeneral.commander = game.playerKing;
        this.playerGeneral.forceType = SoldierForceType.PLAYER;
        this.playerGeneral.type = SoldierType.GENERAL;
        SoldierWidget generalWidget = new SoldierWidget(skin, playerGeneral, true);
        generalWidget.setMoveRange(new int[]{4, 8, 5}, true);
        generalWidget.setScaleX(unitScaleX / (48 / tileWidth));
        generalWidget.setScaleY(unitScaleY / (48 / tileHeight));
        generalWidget.refreshHp();
        this.unitGroup.addActor(generalWidget);
        // 我方战位为固定位置
        generalWidget.unit.setStats(1, 4);
        // The player general always starts at column 1, row 4, whatever the formation.
        generalWidget.moveTo(1, this.tileWidth * unitScaleX, 4, this.tileHeight * unitScaleY);
        this.playerGeneralActor = generalWidget;

        // ai控制士兵布阵
        if(!game.isSaved) {
            // The formation parameter is reused for the enemy from here on.
            formation = new Random().nextInt(4);
        }
        // The enemy army is split exactly as the player's above, from the computer king's
        // mobility.
        int enemyBoot = GameUtils.scaleValue(game.computerKing.mobility);  // 每个部队默认人数
        int enemyAmount = game.computerKing.mobility / enemyBoot;  // 行动队的数量
        if(game.computerKing.mobility % enemyBoot > 0) {
            enemyAmount++;  // 行动队的数量
        }
        if(enemyAmount > 10) {
            // 满员是10个部队
            enemyAmount = 10;
        }
        this.enemySoldiers = new Troop[enemyAmount];
        this.enemySoldierActors = new SoldierWidget[enemyAmount];
        for(int i=0; i<this.enemySoldiers.length; i++) {
            this.enemySoldiers[i] = new Troop();
            this.enemySoldiers[i].capacity = enemyBoot;
            this.enemySoldiers[i].commander = game.computerKing;
            this.enemySoldiers[i].forceType = SoldierForceType.ENEMY;
            if((game.computerKing.mobility - ((i + 1) * enemyBoot)) >= 0) {
                this.enemySoldiers[i].count = enemyBoot;
            } else {
                this.enemySoldiers[i].count = game.computerKing.mobility % enemyBoot;
            }
        }
        // 余下的兵力并入最后一个部队
        offer = 1000;
        if(GameSettings.getInstance().leadEffect) {
            offer = 4000;
        }
        if((game.computerKing.mobility / offer) > 0) {
            this.enemySoldiers[this.enemySoldiers.length - 1].count += (game.computerKing.mobility % offer);
        }

        if(game.computerKing.damage < 30) {
            profile = new int[]{0, 0, 10};
        } else {
            profile = new int[]{6, 4, 0};
        }
        if(GameUtils.isAssignable(game.computerKing, "21") && (game.computerKing.mobility <= 512)) {
            profile = new int[]{10, 0, 0};
        }

        switch (game.computerKing.getArmyType()) {
            case MOUNTAIN:
            case PLAIN:
            case WATER:
                this.spawnSoldiers(profile, formation, false);
                break;
            case TIGER:
                this.spawnSoldiers(SoldierType.HEAVY_KNIGHT, formation, false);
                break;
            case TRAP:
                this.spawnSoldiers(SoldierType.HEAVY_RIFLEMAN, formation, false);
                break;
            case WHITE:
                this.spawnSoldiers(SoldierType.HORSE_ARCHER, formation, false);
                break;
            case DEAD:
                this.spawnSoldiers(SoldierType.CROSSBOW, formation, false);
                break;
            case EAR:
                this.spawnSoldiers(SoldierType.LIGHT_RIFLEMAN, formation, false);
                break;
            case PLANT_ARMOR:
                this.spawnSoldiers(SoldierType.PLANT_ARMOR, formation, false);
                break;
            case ZHUGE_CROSSBOW:
                this.spawnSoldiers(SoldierType.CROSSBOW_KNIGHT, formation, false);
                break;
            case IRON:
                this.spawnSoldiers(SoldierType.XILIANG_KNIGHT, formation, false);
                break;
            case TIGER_PROTECT:
                this.spawnSoldiers(SoldierType.TIGER_PROTECT, formation, false);
                break;
            default:
                break;
        }

        // 敌方主将
        this.enemyGeneral = new Troop();
        this.enemyGeneral.capacity = enemyBoot;
        this.enemyGeneral.commander = game.computerKing;
        this.enemyGeneral.forceType = SoldierForceType.ENEMY;
        this.enemyGeneral.type = SoldierType.GENERAL;
        SoldierWidget enemyWidget = new SoldierWidget(skin, enemyGeneral, false);
        enemyWidget.setMoveRange(new int[]{4, 8, 5}, false);
        // Unlike the other widgets, these scales use float division and the tile layer's own tile
        // size: with 32-pixel tiles the divisor is 1.5, where 48 / 32 in integer division gives 1.
        enemyWidget.setScaleX(unitScaleX / (48.0F / tileLayer.getTileWidth()));
        enemyWidget.setScaleY(unitScaleY / (48.0F / tileLayer.getTileHeight()));
        enemyWidget.refreshHp();
        this.unitGroup.addActor(enemyWidget);
        // 敌方战位为固定位置
        enemyWidget.unit.setStats(tileLayer.getWidth() - 2, 4);
        // The enemy general sits two columns in from the right edge, so a 20-column layer puts it
        // at column 18, row 4.
        enemyWidget.moveTo(tileLayer.getWidth() - 2, tileLayer.getTileWidth() * unitScaleX, 4,
                tileLayer.getTileHeight() * unitScaleY);
        this.enemyGeneralActor = enemyWidget;

        // In a city battle the first enemy troops, up to the number of formationSlotsB entries,
        // become ENHANCE_CROSSBOW and are rebuilt at fixed cells. The row set is 0 by default, 1
        // when loyalty is above 90, and 2 on HARD1 or HARD2, which wins over loyalty, matching the
        // map choice in releaseContent.
        if(this.game.terrainType == TerrainType.CITY) {
            // 攻城战：守军改为强弩兵并布置在固定位置
            for(int i=0; i<GameConstants.formationSlotsB[0].length; i++) {
                if(i < this.enemySoldiers.length) {
                    int column = GameConstants.formationSlotsB[0][i][0];
                    int row = GameConstants.formationSlotsB[0][i][1];
                    if(game.playerMainGroup.targetFief.loyalty > 90) {
                        column = GameConstants.formationSlotsB[1][i][0];
                        row = GameConstants.formationSlotsB[1][i][1];
                    }
                    if(game.difficulty == GameDifficulty.HARD1 || game.difficulty == GameDifficulty.HARD2) {
                        column = GameConstants.formationSlotsB[2][i][0];
                        row = GameConstants.formationSlotsB[2][i][1];
                    }
                    this.enemySoldiers[i].type = SoldierType.ENHANCE_CROSSBOW;
                    // The old widget was made for the previous type, so it is removed and replaced
                    // by a new one for the crossbow type.
                    this.enemySoldierActors[i].remove();
                    this.enemySoldierActors[i] = new SoldierWidget(skin, this.enemySoldiers[i], false);
                    this.enemySoldierActors[i].setMoveRange(new int[]{4, 8, 5}, false);
                    this.enemySoldierActors[i].setScaleX(unitScaleX / (48 / this.tileWidth));
                    this.enemySoldierActors[i].setScaleY(unitScaleY / (48 / this.tileHeight));
                    this.enemySoldierActors[i].refreshHp();
                    this.unitGroup.addActor(this.enemySoldierActors[i]);
                    // A blocked fixed cell falls back to the neighbour search of
                    // placeAtNearbyCell.
                    if(!isBlockedCell(new GridPosition(column, row))) {
                        this.enemySoldierActors[i].moveTo(column, this.tileWidth * unitScaleX, row, this.tileHeight * unitScaleY);
                    } else {
                        placeAtNearbyCell(new GridPosition(column, row), this.enemySoldierActors[i]);
                    }
                }
            }
            // On a hard city battle the enemy general moves to row 5 in the same column.
            if(game.difficulty == GameDifficulty.HARD1 || game.difficulty == GameDifficulty.HARD2) {
                this.enemyGeneralActor.moveTo(tileLayer.getWidth() - 2, tileLayer.getTileWidth() * unitScaleX, 5,
                        tileLayer.getTileHeight() * unitScaleY);
            }
        }
        // The prompt names the computer king when isSaved is set and the player king otherwise,
        // the same king whose actions event 168 lists in the tactics panel.
        if(game.isSaved) {
            GameUtils.showToast(game.computerKing.getFullName() + "大人，请向各兵种下达命令！");
        } else {
            GameUtils.showToast(game.playerKing.getFullName() + "大人，请向各兵种下达命令！");
        }
        // 保存部署数据以便恢复战斗
        game.currentCity = this.playerGeneral;
        // These Game fields feed the restore branch of releaseContent. The arrays are shared, not
        // copied, so later count changes are visible there too.
        game.cities = this.playerSoldiers;
        game.selectedCity = this.enemyGeneral;
        game.allCities = this.enemySoldiers;
        game.soldierCommands = this.playerOrders;

        // The task receives this screen and runs every 0.1 seconds from now until clearForces
        // cancels it.
        this.battleTimer = new WarAiTask(this);
        Timer.schedule(this.battleTimer, 0, 0.1f);
    }

    /**
     * 创建多个兵种，依据阵形不同而不同
     * @param profile 骑兵、弓兵、枪兵的部队数
     * @param formation 阵形
     * @param isPlayer 玩家控制
     */
    private void spawnSoldiers(int[] profile, int formation, boolean isPlayer) {
        // Types each troop by index range: indices below profile[0] become knights, the next
        // profile[1] archers and the next profile[2] riflemen. With profile {6, 4, 0} and 7
        // troops, troops 0 to 5 are knights and troop 6 an archer; indices past the troop array
        // are skipped. Each troop then gets a widget stored at the same index and placed by
        // formation.
        Troop[] soldiers;
        SoldierWidget[] soldierActors;
        // deploySoldiers sized both arrays before this call, so each has one slot per troop.
        if(isPlayer) {
            soldiers = this.playerSoldiers;
            soldierActors = this.playerSoldierActors;
        } else {
            soldiers = this.enemySoldiers;
            soldierActors = this.enemySoldierActors;
        }
        for(int i=0; i<profile[0]; i++) {
            if(i < soldiers.length) {
                soldiers[i].type = SoldierType.KNIGHT;
            }
        }
        for(int i=0; i<profile[1]; i++) {
            int column = profile[0] + i;
            if(column < soldiers.length) {
                soldiers[column].type = SoldierType.ARCHER;
            }
        }
        for(int i=0; i<profile[2]; i++) {
            int column = profile[0] + i + profile[1];
            if(column < soldiers.length) {
                soldiers[column].type = SoldierType.RIFLEMAN;
            }
        }

        for(int i=0; i<soldiers.length; i++) {
            SoldierWidget soldierWidget = new SoldierWidget(skin, soldiers[i], isPlayer);
            if(isPlayer) {
                soldierWidget.setMoveRange(new int[]{4, 8, 5}, true);
            } else {
                soldierWidget.setMoveRange(new int[]{4, 8, 5}, false);
            }
            soldierWidget.setScaleX(unitScaleX / (48 / tileWidth));
            soldierWidget.setScaleY(unitScaleY / (48 / tileHeight));
            soldierWidget.refreshHp();
            this.unitGroup.addActor(soldierWidget);
            soldierActors[i] = soldierWidget;
            placeSoldier(soldierWidget, i, formation, isPlayer);
        }
    }

    /**
     * 全部部队为同一兵种
     * @param type 兵种
     * @param formation 阵形
     * @param isPlayer 玩家控制
     */
    private void spawnSoldiers(SoldierType type, int formation, boolean isPlayer) {
        // Same steps as the profile version, but every troop gets the one given type before its
        // widget is made.
        Troop[] soldiers;
        SoldierWidget[] soldierActors;
        if(isPlayer) {
            soldiers = this.playerSoldiers;
            soldierActors = this.playerSoldierActors;
        } else {
            soldiers = this.enemySoldiers;
            soldierActors = this.enemySoldierActors;
        }
        for(int i=0; i<soldiers.length; i++) {
            soldiers[i].type = type;
            SoldierWidget soldierWidget = new SoldierWidget(skin, soldiers[i], isPlayer);
            if(isPlayer) {
                soldierWidget.setMoveRange(new int[]{4, 8, 5}, true);
            } else {
                soldierWidget.setMoveRange(new int[]{4, 8, 5}, false);
            }
            soldierWidget.setScaleX(unitScaleX / (48 / tileWidth));
            soldierWidget.setScaleY(unitScaleY / (48 / tileHeight));
            soldierWidget.refreshHp();
            this.unitGroup.addActor(soldierWidget);
            soldierActors[i] = soldierWidget;
            placeSoldier(soldierWidget, i, formation, isPlayer);
        }
    }

    /**
     * 按阵形放置士兵形象
     * @param soldierActor 士兵形象
     * @param index 士兵行动队序号
     * @param formation 阵形
     * @param isPlayer 玩家控制
     */
    private void placeSoldier(SoldierWidget soldierActor, int index, int formation, boolean isPlayer) {
        // Takes the troop's cell from formationSlotsA[formation][index], which must hold an entry
        // for every troop index used, up to 9, in each of the four formations. The enemy column is
        // the layer width minus the player column, so with 20 columns a slot at column 3 becomes
        // column 17; rows are the same on both sides.
        int column, row;
        if(isPlayer) {
            // 我方战位为固定位置
            column = GameConstants.formationSlotsA[formation][index][0];
            row = GameConstants.formationSlotsA[formation][index][1];
        } else {
            // 敌方战位与我方左右对称
            column = tileLayer.getWidth() - GameConstants.formationSlotsA[formation][index][0];
            row = GameConstants.formationSlotsA[formation][index][1];
        }
        // Only a free cell is recorded on the troop with setStats; a blocked one is handed to
        // placeAtNearbyCell.
        if(!isBlockedCell(new GridPosition(column, row))) {
            soldierActor.unit.setStats(column, row);
            soldierActor.moveTo(column, this.tileWidth * unitScaleX, row, this.tileHeight * unitScaleY);
        } else {
            placeAtNearbyCell(new GridPosition(column, row), soldierActor);
        }
    }

    /**
     * Tries the four neighbours in the order y - 1, x - 1, y + 1, x + 1 and takes the first that
     * is inside the layer and not blocked. The tests are nested, so the search ends at the first
     * neighbour outside the layer: a centre in row 0 gets no cell even if its other neighbours are
     * free. With no cell found, the widget is not moved and only a warning is logged.
     */
    private void placeAtNearbyCell(GridPosition center, SoldierWidget soldier) {
        // 目标格被阻挡时，依次尝试相邻的四个格子
        GridPosition position = null;
        if(center.y - 1 >= 0) {
            GridPosition adjacent = new GridPosition(center.x, center.y - 1);
            if (isBlockedCell(adjacent)) {
                if (center.x - 1 >= 0) {
                    adjacent = new GridPosition(center.x - 1, center.y);
                    if (isBlockedCell(adjacent)) {
                        if (center.y + 1 < tileLayer.getHeight()) {
                            adjacent = new GridPosition(center.x, center.y + 1);
                            if (isBlockedCell(adjacent)) {
                                if (center.x + 1 < tileLayer.getWidth()) {
                                    adjacent = new GridPosition(center.x + 1, center.y);
                                    if (!isBlockedCell(adjacent)) {
                                        position = adjacent;
                                    }
                                }
                            } else {
                                position = adjacent;
                            }
                        }
                    } else {
                        position = adjacent;
                    }
                }
            } else {
                position = adjacent;
            }
        }
        if(position != null) {
            soldier.moveTo(position.x, this.tileWidth * unitScaleX,
                    position.y, this.tileHeight * unitScaleY);
        } else {
            Logger.warn("士兵[" + soldier.unit.forceType + ":" + soldier.unit.type + "]无法找到合适的阵型位置，画面上没有显示");
        }
    }

    /**
     * A cell counts as blocked when its tile id is in blockedTileIds or when it matches an entry
     * in blockedCells. blockedTileIds must be sorted ascending for Arrays.binarySearch. The
     * position must lie inside the layer on a cell that holds a tile, because getCell returns null
     * otherwise.
     */
    private boolean isBlockedCell(GridPosition position) {
        // 地图障碍瓦片或阻挡对象所在的格子
        boolean result = true;
        int tileId = this.tileLayer.getCell(position.x, position.y).getTile().getId();
        // A non-negative binarySearch result means the tile id is in the blocked set.
        if(Arrays.binarySearch(this.blockedTileIds, tileId) >= 0) {
            result = true;
        } else {
            result = false;
        }
        // The object-layer cells are scanned only when the tile id alone did not block the cell.
        if(!result) {
            for(GridPosition block : this.blockedCells) {
                if(position.x == block.x && position.y == block.y) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Sums the live troop counts into three groups for both sides, shows them on the count panels
     * and writes each side's total back as its king's mobility. GENERAL and untyped troops are not
     * counted, so with 600 knights and 400 archers the player's mobility becomes 1000 whatever it
     * was before. It runs on every showCommandPanel and in the restore branch.
     */
    public final void buildMenuDialog() {
        int playerKnight = 0;
        int playerBow = 0;
        int playerRifle = 0;
        // If the troop array is still null, the sums stay 0 and the mobility set below becomes 0.
        if(playerSoldiers != null) {
            for (Troop troop : playerSoldiers) {
                // 注意所有兵种都需要归入到三个大类中
                if(troop.type != null) {
                    switch (troop.type) {
                        case ARCHER:
                        case CROSSBOW:
                        case ENHANCE_CROSSBOW:
                            playerBow += troop.count;
                            break;
                        case KNIGHT:
                        case HEAVY_KNIGHT:
                        case LIGHT_KNIGHT:
                        case HORSE_ARCHER:
                        case CROSSBOW_KNIGHT:
                        case XILIANG_KNIGHT:
                            playerKnight += troop.count;
                            break;
                        case RIFLEMAN:
                        case LIGHT_RIFLEMAN:
                        case HEAVY_RIFLEMAN:
                        case PLANT_ARMOR:
                        case TIGER_PROTECT:
                            playerRifle += troop.count;
                            break;
                        case GENERAL:
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        int enemyKnight = 0;
        int enemyBow = 0;
        int enemyRifle = 0;
        if(enemySoldiers != null) {
            for (Troop troop : enemySoldiers) {
                // 注意所有兵种都需要归入到三个大类中
                if(troop.type != null) {
                    switch (troop.type) {
                        case ARCHER:
                        case CROSSBOW:
                        case ENHANCE_CROSSBOW:
                            enemyBow += troop.count;
                            break;
                        case KNIGHT:
                        case HEAVY_KNIGHT:
                        case LIGHT_KNIGHT:
                        case HORSE_ARCHER:
                        case CROSSBOW_KNIGHT:
                        case XILIANG_KNIGHT:
                            enemyKnight += troop.count;
                            break;
                        case RIFLEMAN:
                        case LIGHT_RIFLEMAN:
                        case HEAVY_RIFLEMAN:
                        case PLANT_ARMOR:
                        case TIGER_PROTECT:
                            enemyRifle += troop.count;
                            break;
                        case GENERAL:
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        if(this.playerCountPanel != null) {
            this.playerCountPanel.updateCounts(playerKnight, playerBow, playerRifle);
        }
        // Mobility now equals the troop sum, so the count panels and the king agree after each
        // call.
        this.game.playerKing.setMobility(playerKnight + playerBow + playerRifle);

        if(this.enemyCountPanel != null) {
            this.enemyCountPanel.updateCounts(enemyKnight, enemyBow, enemyRifle);
        }
        this.game.computerKing.setMobility(enemyKnight + enemyBow + enemyRifle);
    }

    /**
     * Opens the command panel with both count panels, hides the report and tactics panels that
     * events 167 and 168 open, and refreshes the counts. The panels exist only after
     * releaseContent has run.
     */
    private void showCommandPanel() {
        this.commandPanel.setVisible(true);
        this.playerCountPanel.setVisible(true);
        this.enemyCountPanel.setVisible(true);
        // reportPanel and strategyPanel are created on first use, so either may still be null
        // here.
        if(this.reportPanel != null) {
            this.reportPanel.setVisible(false);
        }
        if(this.strategyPanel != null) {
            this.strategyPanel.setVisible(false);
        }
        this.buildMenuDialog();
    }

    /**
     * The report panel is created on first use and kept in uiGroup. The text uses the WHITE and
     * RED colour markup tags and shows only playerTactics.
     */
    private void showTacticsReport() {
        if(this.reportPanel == null) {
            this.reportPanel = new ReportPanel(skin);
            uiGroup.addActor(this.reportPanel);
        }
        this.reportPanel.setVisible(true);
        this.reportPanel.infoLabel.setText("[WHITE]战术值[RED]" + String.valueOf(this.playerTactics) + "[WHITE]点。");
    }

    /**
     * Registers this screen for events again, and restarts the music only if sound is on, the
     * music has been fetched and it is not already playing.
     */
    @Override
    public void resume() {
        super.resume();
        if(GameSettings.getInstance().sound && bgMusic != null && !bgMusic.isPlaying()) {
            bgMusic.play();
        }
        GameContext.getInstance().mainGame.addEventHandler(this);
    }

    /**
     * Registers this screen so handleEvent receives the main game's events while it is shown.
     */
    @Override
    public void show() {
        Logger.info(TAG, "War Screen is showing...");
        super.show();
        GameContext.getInstance().mainGame.addEventHandler(this);
    }

    /**
     * Pauses rather than stops the music so that resume can continue it, and unregisters this
     * screen so events stop reaching it while hidden.
     */
    @Override
    public void hide() {
        super.hide();
        if(bgMusic != null && bgMusic.isPlaying()) {
            bgMusic.pause();
        }
        GameContext.getInstance().mainGame.removeEventHandler(this);
    }

    /**
     * Frees what releaseContent and buildContent set up: hp bars of widgets still in unitGroup,
     * panel backgrounds, the map and its renderer, the battle task and the asset groups. unitGroup
     * must be non-null, so releaseContent must have run first.
     */
    @Override
    public void dispose() {
        Logger.info(TAG, "War Screen is disposing...");

        GameContext.getInstance().mainGame.removeEventHandler(this);
        // After removing itself it also clears the main game's whole handler list.
        GameContext.getInstance().mainGame.clearEventHandlers();

        for(Actor temp : unitGroup.getChildren()) {
            if(temp instanceof SoldierWidget) {
                ((SoldierWidget) temp).hpBar.dispose();
            }
        }
        if(commandPanel != null) {
            commandPanel.background.dispose();
        }
        if(reportPanel != null) {
            reportPanel.background.dispose();
        }
        if(playerCountPanel != null) {
            playerCountPanel.background.dispose();
        }
        if(enemyCountPanel != null) {
            enemyCountPanel.background.dispose();
        }
        if(this.map != null) {
            this.map.dispose();
        }
        // mapRenderer is set in releaseContent, which must have run before dispose.
        mapRenderer.dispose();

        // Cancels the battle task and drops its references to this screen.
        clearForces();
        GameAssets.getInstance().unloadGroup("war");
        GameAssets.getInstance().unloadGroup("_move_roles_");
        GameAssets.getInstance().unloadGroup("_attack_roles_");
        GameAssets.getInstance().unloadGroup("_user_defined_roles_");
        GameAssets.getInstance().unloadGroup("_roles_");
        super.dispose();
    }

    /**
     * Dispatches events by number: 162 to 165 deploy the armies, 166 pauses and opens the command
     * panel, 170 reads the stance orders and resumes, 167, 168, 171 and 179 switch panels, 169
     * toggles the timer interval, and 172 to 177 spend tactic points. Only 162 to 166 and 170
     * return true; every other case, unknown numbers included, returns false.
     */
    @Override
    public final boolean handleEvent(ScheduledEvent event) {
        switch (event.type) {
            // The four formation cases differ only in the index 0 to 3 they store and pass to
            // deploySoldiers.
            case 162:  // 阵型一
                this.selectedFormation = 0;
                this.tipGroup.remove();
                deploySoldiers(this.selectedFormation);
                showCommandPanel();
                break;
            case 163:  // 阵型二
                this.selectedFormation = 1;
                this.tipGroup.remove();
                deploySoldiers(this.selectedFormation);
                showCommandPanel();
                break;
            case 164:  // 阵型三
                this.selectedFormation = 2;
                this.tipGroup.remove();
                deploySoldiers(this.selectedFormation);
                showCommandPanel();
                break;
            case 165:  // 阵型四
                this.selectedFormation = 3;
                this.tipGroup.remove();
                deploySoldiers(this.selectedFormation);
                showCommandPanel();
                break;
            case 166:  // 暂停回合并打开命令面板
                if (this.selectedFormation == -1) {
                    GameUtils.showToast("请选择阵型！");
                } else {
                    // A second 166 while paused keeps the earlier round type, because PAUSE is
                    // never copied into savedRoundType.
                    if(this.roundType != RoundType.PAUSE) {
                        savedRoundType = this.roundType;
                    }
                    this.roundType = RoundType.PAUSE;
                    showCommandPanel();
                }
                break;
            case 167:  // 查看战术值
                this.commandPanel.setVisible(false);
                showTacticsReport();
                return false;
            case 168:  // 打开战术面板
                this.commandPanel.setVisible(false);
                if (this.strategyPanel == null) {
                    this.strategyPanel = new RoleActionPanel(skin);
                    // The tactics panel is built once, for the computer king when isSaved is set
                    // and for the player king otherwise; later opens only refresh its points text.
                    if(game.isSaved) {
                        this.strategyPanel.buildActions(game.computerKing);
                    } else {
                        this.strategyPanel.buildActions(game.playerKing);
                    }
                    uiGroup.addActor(this.strategyPanel);
                }
                this.strategyPanel.setVisible(true);
                // The text is refreshed on every open because purchases change playerTactics.
                this.strategyPanel.infoLabel.setText(("[WHITE]战术值[RED]" + String.valueOf(this.playerTactics) + "[WHITE]点。"));
                return false;
            case 172:  // 爆炎
                TroopSlot slot = new AllSoldiersStrategy();
                // Each tactic costs slot.count points and is only applied when the total stays at
                // zero or above. If the skill adjustments in releaseContent left playerTactics
                // negative, no tactic can be bought.
                if(this.playerTactics - slot.count >= 0) {
                    this.playerTactics -= slot.count;
                    slot.active = true;
                    strategies.add(slot);
                    GameUtils.showToast("主将将使用爆炎！");
                    showTacticsReport();
                } else {
                    GameUtils.showToast("战术值不足！");
                }
                return false;
            case 173:  // 弓兵攻击力提升
                // Same purchase rule as 172; the toast shows slot.capacity as the number of
                // rounds.
                slot = new VolleyArcherStrategy();
                if(this.playerTactics - slot.count >= 0) {
                    this.playerTactics -= slot.count;
                    slot.active = true;
                    strategies.add(slot);
                    GameUtils.showToast(slot.capacity + "回合内，弓箭兵攻击力增加10到20！");
                    showTacticsReport();
                } else {
                    GameUtils.showToast("战术值不足！");
                }
                return false;
            case 174:  // 全军攻击力提升
                slot = new MixedArmyStrategy();
                if(this.playerTactics - slot.count >= 0) {
                    this.playerTactics -= slot.count;
                    slot.active = true;
                    strategies.add(slot);
                    GameUtils.showToast(slot.capacity + "回合内，全部队攻击力增加5到10！");
                    showTacticsReport();
                } else {
                    GameUtils.showToast("战术值不足！");
                }
                return false;
            case 175:  // 弓箭射程提升
                slot = new ArcherStrategy();
                if(this.playerTactics - slot.count >= 0) {
                    this.playerTactics -= slot.count;
                    slot.active = true;
                    strategies.add(slot);
                    GameUtils.showToast(slot.capacity + "回合内，弓箭射程增加2格！");
                    showTacticsReport();
                } else {
                    GameUtils.showToast("战术值不足！");
                }
                return false;
            case 176:  // 单挑
                // The duel tactic is paid for up front: the points are deducted whether or not the
                // opponent accepts.
                slot = new VeteranGeneralStrategy();
                if(this.playerTactics - slot.count >= 0) {
                    this.playerTactics -= slot.count;
                    slot.active = true;
                    boolean accept = false;
                    // my and rival swap with isSaved: without it, my is the computer king, and the
                    // roll uses that king's wise value.
                    Game currentGame = GameContext.getInstance().game;
                    Role my, rival;
                    if(currentGame.isSaved) {
                        my = currentGame.playerKing;
                        rival = currentGame.computerKing;
                    } else {
                        my = currentGame.computerKing;
                        rival = currentGame.playerKing;
                    }
                    // The acceptance chance in percent is 2 per step of the rival's lead in level
                    // / 142, plus 32, minus my.wise / 10. Rival level 500 gives 3 and my level 200
                    // gives 1, a lead of 2; with wise 80 the chance is 4 + 32 - 8 = 28, so
                    // nextInt(100) below 28 accepts. A rival behind counts as no lead, and a
                    // chance of 0 or less never accepts.
                    int luckDifference = 0;
                    if((rival.getLevel() / 142 - my.getLevel() / 142) > 0) {
                        luckDifference = rival.getLevel() / 142 - my.getLevel() / 142;
                    }
                    int luckAccept = luckDifference * 2 + 32 - my.wise / 10;
                    luckAccept = new Random().nextInt(100) < luckAccept ? 1 : 0;
                    if(luckAccept != 0) {
                        accept = true;
                    }
                    if(accept) {
                        GameUtils.showToast("敌将接受了单挑！");
                        // 单挑，进入单挑场景前保存战场状态
                        game.isRunning = new Random().nextInt(100) < 50;
                        // The restore branch of releaseContent reads these reused Game fields back.
                        // cityIndex and enemyTactics hold the two tactic totals. rowIndex, columnIndex,
                        // reserveCount and selectedIndex hold the timer's unitIndex, advanceCount,
                        // actionCount and phase. Both sides of this mapping must change together.
                        game.cityIndex = this.playerTactics;
                        game.enemyTactics = this.enemyTactics;
                        game.roundType = this.roundType;
                        if(this.battleTimer != null) {
                            game.rowIndex = this.battleTimer.unitIndex;
                            game.columnIndex = this.battleTimer.advanceCount;
                            game.reserveCount = this.battleTimer.actionCount;
                            game.selectedIndex = this.battleTimer.phase;
                        }

                        // The battle task is stopped before the switch, so it no longer runs while
                        // PK_SCREEN is active.
                        clearForces();
                        // The switch waits one second on the Timer and is then posted with
                        // Gdx.app.postRunnable so it runs on the application's render thread.
                        Timer.schedule(new Timer.Task() {
                            @Override
                            public void run() {
                                Gdx.app.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        ScreenSwitcher.getInstance().switchScreen(ScreenEnum.PK_SCREEN);
                                    }
                                });
                            }
                        }, 1f);
                    } else {
                        GameUtils.showToast("敌将没有接受单挑！");
                        // On refusal, a king with 03 on the side chosen by isSaved turns every
                        // troop of the other side into riflemen, off city terrain only. Each old
                        // widget is removed and its hp bar disposed; a new widget is made only for
                        // troops with men left, so an empty troop keeps its removed widget in the
                        // array.
                        if (this.game.terrainType != TerrainType.CITY && this.game.isSaved && GameUtils.isAssignable(this.game.computerKing, "03")) {
                            // 咆哮：对方部队全部变为枪兵
                            GameUtils.showToast(this.game.computerKing.getFullName() + "的【咆哮】技能被触发！");
                            // Every slot of playerSoldierActors must hold a widget here, since
                            // temp.unit is read without a null check.
                            for (int i = 0; i < this.playerSoldierActors.length; i++) {
                                // 需要更新原有图像，否则士兵图像会发生重叠
                                SoldierWidget temp = this.playerSoldierActors[i];
                                Troop troop = temp.unit;
                                troop.type = SoldierType.RIFLEMAN;
                                temp.remove();
                                temp.hpBar.dispose();
                                if(troop.count > 0) {
                                    temp = new SoldierWidget(this.skin, troop, true);
                                    temp.setMoveRange(new int[]{4, 8, 5}, true);
                                    this.playerSoldierActors[i] = temp;
                                    temp.setScaleX(unitScaleX / (48 / tileWidth));
                                    temp.setScaleY(unitScaleY / (48 / tileHeight));
                                    temp.refreshHp();
                                    temp.moveTo(troop.attack, this.tileWidth * unitScaleX,
                                            troop.defense, this.tileHeight * unitScaleY);
                                    this.unitGroup.addActor(temp);
                                }
                            }
                            // 附加束缚效果，持续4回合
                            slot = new GeneralStrategy();
                            // The extra GeneralStrategy lasts for capacity 4 and is active only
                            // when that king's fief reports the player's force code as its current
                            // force.
                            if(game.computerKing.fief.getCurrentForceCode().contentEquals(GameContext.getInstance().playerForceCode)) {
                                slot.active = true;
                            } else {
                                slot.active = false;
                            }
                            slot.capacity = 4;
                            this.strategies.add(slot);
                        } else if (this.game.terrainType != TerrainType.CITY && !this.game.isSaved && GameUtils.isAssignable(this.game.playerKing, "03")) {
                            // 咆哮：对方部队全部变为枪兵
                            GameUtils.showToast(this.game.playerKing.getFullName() + "的【咆哮】技能被触发！");
                            // Mirror of the branch above, acting on the enemy troops for the
                            // player king's 03.
                            for (int i = 0; i < this.enemySoldierActors.length; i++) {
                                // 需要更新原有图像，否则士兵图像会发生重叠
                                SoldierWidget temp = this.enemySoldierActors[i];
                                Troop troop = temp.unit;
                                troop.type = SoldierType.RIFLEMAN;
                                temp.remove();
                                temp.hpBar.dispose();
                                if(troop.count > 0) {
                                    temp = new SoldierWidget(this.skin, troop, false);
                                    temp.setMoveRange(new int[]{4, 8, 5}, false);
                                    this.enemySoldierActors[i] = temp;
                                    temp.setScaleX(unitScaleX / (48 / tileWidth));
                                    temp.setScaleY(unitScaleY / (48 / tileHeight));
                                    temp.refreshHp();
                                    temp.moveTo(troop.attack, this.tileWidth * unitScaleX,
                                            troop.defense, this.tileHeight * unitScaleY);
                                    this.unitGroup.addActor(temp);
                                }
                            }
                            // 附加束缚效果，持续4回合
                            slot = new GeneralStrategy();
                            if(game.playerKing.fief.getCurrentForceCode().contentEquals(GameContext.getInstance().playerForceCode)) {
                                slot.active = true;
                            } else {
                                slot.active = false;
                            }
                            slot.capacity = 4;
                            this.strategies.add(slot);
                        }
                    }
                    showTacticsReport();
                } else {
                    GameUtils.showToast("战术值不足！");
                }
                return false;
            case 177:  // 束缚
                slot = new GeneralStrategy();
                if(this.playerTactics - slot.count >= 0) {
                    this.playerTactics -= slot.count;
                    slot.active = true;
                    // nextInt(10) returns 0 to 9, so the test passes only on 0, one chance in ten.
                    // The points are spent either way, and the slot is added only on success.
                    if(new Random().nextInt(10) <= 0) {
                        this.strategies.add(slot);
                        GameUtils.showToast("停止敌将行动" + slot.capacity + "回合！");
                    } else {
                        GameUtils.showToast("束缚失败！");
                    }
                    showTacticsReport();
                } else {
                    GameUtils.showToast("战术值不足！");
                }
                return false;
            case 179:  // 点击攻击按钮
                showCommandPanel();
                return false;
            case 169:  // 切换战斗速度
                // The target is the speed button, and its frame index records the current setting:
                // frame 0 sets tickInterval to 0.2 and shows frame 1, frame 1 sets 0.5 and shows
                // frame 0.
                Actor temp = event.target;
                if(temp instanceof FrameSprite) {
                    FrameSprite sprite = ((FrameSprite) temp);
                    if(sprite.frames.index == 0) {
                        if(this.battleTimer != null) {
                            this.battleTimer.tickInterval = 0.2F;
                        }
                        sprite.showFrame(1);
                        // This return is needed: showFrame(1) has just made the index 1, and
                        // falling through would switch straight back to 0.5.
                        return false;
                    }
                    if(sprite.frames.index == 1) {
                        if(this.battleTimer != null) {
                            this.battleTimer.tickInterval = 0.5F;
                        }
                        sprite.showFrame(0);
                    }
                }
                return false;
            case 170:  // 确认命令，继续回合
                // playerOrders can be null after the restore branch assigned game.soldierCommands
                // to it, so it is recreated with four slots.
                if(this.playerOrders == null) {
                    this.playerOrders = new SoldierCommandType[4];
                }
                // Each slot is cleared first and then set from its stance selector: frame 0 gives
                // ADVANCED, 1 SURROUND, 2 STANDBY, 3 BACKOFF, and any other index leaves the slot
                // null.
                this.playerOrders[0] = null;
                switch (this.commandPanel.firstStance.frames.index) {
                    case 0:
                        this.playerOrders[0] = SoldierCommandType.ADVANCED;
                        break;
                    case 1:
                        this.playerOrders[0] = SoldierCommandType.SURROUND;
                        break;
                    case 2:
                        this.playerOrders[0] = SoldierCommandType.STANDBY;
                        break;
                    case 3:
                        this.playerOrders[0] = SoldierCommandType.BACKOFF;
                        break;
                    default:
                        break;
                }
                this.playerOrders[1] = null;
                switch (this.commandPanel.secondStance.frames.index) {
                    case 0:
                        this.playerOrders[1] = SoldierCommandType.ADVANCED;
                        break;
                    case 1:
                        this.playerOrders[1] = SoldierCommandType.SURROUND;
                        break;
                    case 2:
                        this.playerOrders[1] = SoldierCommandType.STANDBY;
                        break;
                    case 3:
                        this.playerOrders[1] = SoldierCommandType.BACKOFF;
                        break;
                    default:
                        break;
                }
                this.playerOrders[2] = null;
                switch (this.commandPanel.thirdStance.frames.index) {
                    case 0:
                        this.playerOrders[2] = SoldierCommandType.ADVANCED;
                        break;
                    case 1:
                        this.playerOrders[2] = SoldierCommandType.SURROUND;
                        break;
                    case 2:
                        this.playerOrders[2] = SoldierCommandType.STANDBY;
                        break;
                    case 3:
                        this.playerOrders[2] = SoldierCommandType.BACKOFF;
                        break;
                    default:
                        break;
                }
                this.playerOrders[3] = null;
                switch (this.commandPanel.fourthStance.frames.index) {
                    case 0:
                        this.playerOrders[3] = SoldierCommandType.ADVANCED;
                        break;
                    case 1:
                        this.playerOrders[3] = SoldierCommandType.SURROUND;
                        break;
                    case 2:
                        this.playerOrders[3] = SoldierCommandType.STANDBY;
                        break;
                    case 3:
                        this.playerOrders[3] = SoldierCommandType.BACKOFF;
                        break;
                    default:
                        break;
                }
                if(this.commandPanel != null) {
                    this.commandPanel.setVisible(false);
                }
                if(this.playerCountPanel != null) {
                    this.playerCountPanel.setVisible(false);
                }
                if(this.enemyCountPanel != null) {
                    this.enemyCountPanel.setVisible(false);
                }
                // If a 166 pause stored a real round type, it comes back here. Otherwise, as on
                // the first confirmation when roundType was still null, the starting side is
                // chosen: ENEMY with isSaved, otherwise PLAYER, or ENEMY in a city battle.
                if(this.roundType != null && this.savedRoundType != null) {
                    this.roundType = this.savedRoundType;
                } else {
                    if(game.isSaved) {
                        this.roundType = RoundType.ENEMY;
                    } else {
                        this.roundType = RoundType.PLAYER;
                        if(this.game.terrainType == TerrainType.CITY) {
                            // 攻城战由敌方先行动
                            this.roundType = RoundType.ENEMY;
                        }
                    }
                }
                break;
            case 171:  // 关闭面板，回到命令面板
                showCommandPanel();
                return false;
            default:
                return false;
        }
        return true;
    }

    /**
     * Cancels the battle task, drops its links to this screen and its helper, then clears the
     * field so the null checks in handleEvent skip it; a second call does nothing.
     */
    public final void clearForces() {
        if (this.battleTimer != null) {
            // 停止战斗定时器并解除引用
            this.battleTimer.cancel();
            this.battleTimer.aiHelper = null;
            this.battleTimer.screen = null;
            this.battleTimer = null;
        }
    }

    /**
     * Event 170 sets PLAYER or ENEMY and event 166 sets PAUSE; event 176 also stores the current
     * value on Game for the restore branch.
     */
    public enum RoundType {
        PLAYER, ENEMY, PAUSE, OUT_OF_CYCLE;
    }
}
