/*
 * Runs the tactical battle map: it loads the tiled map and role pictures, puts one card per role
 * on a tile, and cycles through player moves and actions followed by computer steps. Each Role
 * carries the shared state: its tile in extraA and extraB, its action points in baseBravery, and
 * in baseStrength a day counter that blocks movement while positive. Map clicks go to clickTile;
 * card and panel events arrive through handleEvent by numeric type, but only while the screen is
 * shown. The computer side runs on game.pendingRoles and game.battleMessages: startComputerStep
 * calls the AI or ends the day, and processMessageQueue plays the messages one by one. Attacks
 * switch to the war screen, and on return loaded and backToBattleType make releaseContent settle
 * the result instead of redeploying.
 */
package com.vallenex.sango.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Timer;
import com.vallenex.sango.asset.GameAssets;
import com.vallenex.sango.asset.ScreenSwitcher;
import com.vallenex.sango.base.schedule.EventHandler;
import com.vallenex.sango.base.schedule.ScheduledEvent;
import com.vallenex.sango.base.screen.BaseScreen;
import com.vallenex.sango.base.widget.FrameSprite;
import com.vallenex.sango.computer.battle.BattleMessage;
import com.vallenex.sango.computer.battle.ComputorAi;
import com.vallenex.sango.entity.BattleState;
import com.vallenex.sango.entity.City;
import com.vallenex.sango.entity.Game;
import com.vallenex.sango.entity.MapRole;
import com.vallenex.sango.entity.Role;
import com.vallenex.sango.entity.Squad;
import com.vallenex.sango.entity.type.BackToBattleType;
import com.vallenex.sango.entity.type.ScreenEnum;
import com.vallenex.sango.strategy.tactic.ChainTactic;
import com.vallenex.sango.strategy.tactic.ChargeTactic;
import com.vallenex.sango.strategy.tactic.CoaxTactic;
import com.vallenex.sango.strategy.tactic.ComboAttackTactic;
import com.vallenex.sango.strategy.tactic.FeintTactic;
import com.vallenex.sango.strategy.tactic.FireArrowTactic;
import com.vallenex.sango.strategy.tactic.FireTactic;
import com.vallenex.sango.strategy.tactic.ForestTactic;
import com.vallenex.sango.strategy.tactic.JointKillTactic;
import com.vallenex.sango.strategy.tactic.PhantomStrategy;
import com.vallenex.sango.strategy.tactic.RaidFireTactic;
import com.vallenex.sango.strategy.tactic.RiverTactic;
import com.vallenex.sango.strategy.tactic.RockfallTactic;
import com.vallenex.sango.strategy.tactic.RoughTerrainTactic;
import com.vallenex.sango.strategy.tactic.TacticBase;
import com.vallenex.sango.strategy.tactic.TrapStrategy;
import com.vallenex.sango.strategy.tactic.WaterAttackStrategy;
import com.vallenex.sango.util.BattleResolver;
import com.vallenex.sango.util.GameConstants;
import com.vallenex.sango.util.GameContext;
import com.vallenex.sango.util.GameUtils;
import com.vallenex.sango.util.Logger;
import com.vallenex.sango.util.TileSet;
import com.vallenex.sango.widget.panel.ArmyPanel;
import com.vallenex.sango.widget.panel.ArmyPanel$1;
import com.vallenex.sango.widget.panel.ArmyPanel$2;
import com.vallenex.sango.widget.panel.ArmyPanel$3;
import com.vallenex.sango.widget.panel.ArmyPanel$4;
import com.vallenex.sango.widget.panel.ArmyPanel$5;
import com.vallenex.sango.widget.panel.ArmyPanel$6;
import com.vallenex.sango.widget.panel.ActionPanel;
import com.vallenex.sango.widget.panel.ActionPanel$1;
import com.vallenex.sango.widget.panel.RoleCard;
import com.vallenex.sango.widget.panel.SelectionPanel;
import com.vallenex.sango.widget.panel.SelectionPanel$1;
import com.vallenex.sango.widget.panel.SkillPanel;
import com.vallenex.sango.widget.panel.SkillPanel$1;
import com.vallenex.sango.widget.panel.SkillPanel$10;
import com.vallenex.sango.widget.panel.SkillPanel$11;
import com.vallenex.sango.widget.panel.SkillPanel$12;
import com.vallenex.sango.widget.panel.SkillPanel$13;
import com.vallenex.sango.widget.panel.SkillPanel$14;
import com.vallenex.sango.widget.panel.SkillPanel$15;
import com.vallenex.sango.widget.panel.SkillPanel$16;
import com.vallenex.sango.widget.panel.SkillPanel$2;
import com.vallenex.sango.widget.panel.SkillPanel$8;
import com.vallenex.sango.widget.panel.SkillPanel$9;
import com.vallenex.sango.widget.panel.StatsPanel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * 部队战斗场景：双方武将在战场地图上移动、施计、交战，争夺主城格子。
 */
public class BattleScreen extends BaseScreen implements EventHandler {
    private static final String TAG = BattleScreen.class.getName();
    /** 每日行动力 */
    private static final int DAY_ACTION_POINTS = 20;

    /**
     * Decides what a click on a role card does in handleEvent; only PLAYER_MOVE lets the end-turn
     * button and tile clicks move roles, so any other state waits for its choice to be resolved.
     */
    public enum Status {
        PLAYER_MOVE, PLAYER_ATTACK, PLAYER_SCOUT, PLAYER_STRATEGY, COMPUTOR_ATTACK, COMPUTOR_STRATEGY_ATTACK
    }

    public Status status = Status.PLAYER_MOVE;
    /** 由其他场景返回战斗 */
    public boolean loaded;
    /**
     * Read with loaded by releaseContent to settle a war fought on another screen; battleRoles
     * names the roles whose cards join that settlement.
     */
    public BackToBattleType backToBattleType;
    public List<Role> battleRoles;
    /** 没有进行中的战斗 */
    public boolean screenClosed;

    private TiledMap map;
    public TiledMapTileLayer groundLayer;
    public MapLayer objectLayer;
    public int mapWidth;
    public int mapHeight;
    /**
     * Stretch factors that fit the whole map into 1280 by 768 stage units; a tile's size on screen
     * is its pixel size times these.
     */
    public float scaleX;
    public float scaleY;
    /** 主城所在格子 */
    public int mainX;
    public int mainY;
    public Group unitGroup;
    /** 选中格子的光标，点击光标即在该格行动 */
    public Actor rangeMarker;
    /**
     * The chosen tactic waiting for a target. castStrategy reads it on the next click on an enemy
     * card, and clears it when the cast is refused or resolves without an animation.
     */
    public TacticBase currentStrategy;

    private Game game;
    private ComputorAi computorAi;
    /**
     * A single white pixel, tinted for each use, behind the tile marker and the blue range
     * overlay. It is created in releaseContent and freed in dispose.
     */
    private Texture blankTexture;
    private Group rangeGroup;
    private RoleCard selectedCard;
    /**
     * Tiles the selected role may move to, filled by showReachable; null when nothing is selected
     * and right after a move.
     */
    private TileSet<MapRole> reachable;
    /**
     * Roles that chose to wait this turn; handleEvent refuses to select them until
     * startComputerTurn empties the set.
     */
    private final Set<Role> actedRoles = new HashSet<>();
    private ArmyPanel armyPanel;
    private SkillPanel skillPanel;
    private ActionPanel actionPanel;
    private SelectionPanel selectionPanel;
    private StatsPanel statsPanel;
    private Label hintLabel;

    public BattleScreen() {
        Logger.info(TAG, "Battle Screen is initializing...");
        game = GameContext.getInstance().game;
        // A missing game, or a missing main group on either side, marks the screen as having no
        // battle running.
        screenClosed = game == null || game.playerMainGroup == null || game.computerMainGroup == null;
    }

    @Override
    public final void buildContent() {
        GameAssets.getInstance().loadGroup("battle");
        List<String> codes = new ArrayList<>();
        List<String> origins = new ArrayList<>();
        // Splits roles by picture source: those without an origin load portraits and move pictures
        // by code, the rest load user pictures by origin. An empty origin counts the same as null.
        for (Role role : game.getAllRoles()) {
            if (role.origin == null || "".contentEquals(role.origin)) {
                codes.add(role.code);
            } else {
                origins.add(role.origin);
            }
        }
        GameAssets.getInstance().addRolePictures(codes);
        GameAssets.getInstance().loadUserRolePictures(origins);
        GameAssets.getInstance().loadRoleMovePictures(codes);
    }

    @Override
    public final void releaseContent() {
        // The map itself is loaded here, and the secondary map is used when useSecondaryMap is
        // set.
        map = new TmxMapLoader().load("data/map/" + (game.useSecondaryMap ? "battle2" : "battle") + ".tmx");
        // Map size in tiles; unboxing into int throws if either property is missing.
        mapWidth = (Integer) map.getProperties().get("width");
        mapHeight = (Integer) map.getProperties().get("height");
        // Layer order in the map file matters: index 0 must be a tile layer and index 1 the object
        // layer that holds the main object.
        groundLayer = (TiledMapTileLayer) map.getLayers().get(0);
        objectLayer = map.getLayers().get(1);
        // For example, a 20 by 12 map of 32-pixel tiles gives 1280 / 640 = 2 and 768 / 384 = 2, so
        // each tile covers 64 by 64 stage units.
        scaleX = 1280f / (mapWidth * groundLayer.getTileWidth());
        scaleY = 768f / (mapHeight * groundLayer.getTileHeight());
        mapRenderer = new ScaledTiledMapRenderer(map, scaleX, scaleY);
        // The object named main must exist and be a rectangle, or this throws. Its position is in
        // unscaled map pixels, so x = 320 with 32-pixel tiles gives column 10.
        Rectangle rect = ((RectangleMapObject) objectLayer.getObjects().get("main")).getRectangle();
        mainX = (int) (rect.x / groundLayer.getTileWidth());
        mainY = (int) (rect.y / groundLayer.getTileHeight());

        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.WHITE);
        pixmap.fill();
        blankTexture = new Texture(pixmap);
        pixmap.dispose();

        // 地图点击层在最下，其上依次为可移动范围、光标、武将与面板
        Group mapGroup = new Group();
        mapGroup.setSize(1280, 768);
        mapGroup.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                clickTile(BattleScreen.this, x, y);
            }
        });
        stage.addActor(mapGroup);
        rangeGroup = new Group();
        // Touches pass through this group, so a click on a highlighted tile reaches mapGroup below
        // and then clickTile.
        rangeGroup.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
        stage.addActor(rangeGroup);
        Image marker = new Image(blankTexture);
        marker.setColor(1, 1, 0, 0.4f);
        marker.setSize(tilePixelWidth(), tilePixelHeight());
        marker.addListener(new BattleScreen$12(this));
        rangeMarker = marker;
        stage.addActor(rangeMarker);
        unitGroup = new Group();
        stage.addActor(unitGroup);

        hintLabel = new Label("", skin);
        hintLabel.setPosition(10, 10);
        stage.addActor(hintLabel);
        statsPanel = new StatsPanel(skin);
        statsPanel.setPosition(1280 - statsPanel.getWidth(), 768 - statsPanel.getHeight());
        stage.addActor(statsPanel);
        TextButton endButton = new TextButton("结束回合", skin);
        endButton.setPosition(1280 - endButton.getWidth() - 10, 10);
        endButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Ignored in every other state, so a pending attack, scout or tactic choice must
                // be resolved first.
                if (status == Status.PLAYER_MOVE) {
                    startComputerTurn();
                }
            }
        });
        stage.addActor(endButton);
        armyPanel = new ArmyPanel(skin, 700);
        armyPanel.setPosition(0, 768 - armyPanel.getHeight());
        armyPanel.setVisible(false);
        stage.addActor(armyPanel);
        skillPanel = new SkillPanel(skin);
        skillPanel.setVisible(false);
        stage.addActor(skillPanel);
        actionPanel = new ActionPanel(skin);
        actionPanel.setVisible(false);
        stage.addActor(actionPanel);
        selectionPanel = new SelectionPanel(skin);
        selectionPanel.setVisible(false);
        stage.addActor(selectionPanel);

        // Only a fresh battle deploys roles; a screen returning from elsewhere keeps the positions
        // already stored in each role.
        if (!loaded) {
            deployRoles();
        }
        // Roles with a negative tile coordinate get no card, so clicks and buildOccupiedGrid never
        // see them.
        for (Role role : game.getAllRoles()) {
            if (role.extraA < 0 || role.extraB < 0) {
                continue;
            }
            RoleCard card = new RoleCard(skin, role);
            // Scales each card to exactly one tile, for example a 128-unit card on 64-unit tiles
            // gets 0.5.
            card.setScale(tilePixelWidth() / card.getWidth(), tilePixelHeight() / card.getHeight());
            card.setPosition(role.extraA * tilePixelWidth(), role.extraB * tilePixelHeight());
            card.refreshBars();
            unitGroup.addActor(card);
        }
        // Created only after every card is in unitGroup; refreshStats below also needs statsPanel
        // from above.
        computorAi = new ComputorAi(this);
        refreshStats();
        Timer.schedule(new BattleScreen$13(this), 0.5f);

        // Settlement runs only on a reloaded screen that has both a return type and a role list.
        if (loaded && backToBattleType != null && battleRoles != null) {
            // 由单挑或野战返回，先结算返回的结果
            BattleState state = new BattleState();
            state.backType = backToBattleType;
            state.messages = new ArrayList<>();
            for (Role role : battleRoles) {
                // Roles whose card is gone are left out, and nothing is resolved if none remain.
                RoleCard card = findUnitActor(role);
                if (card != null) {
                    state.messages.add(card);
                }
            }
            if (!state.messages.isEmpty()) {
                showResult(BattleResolver.resolveBattle(state));
            }
            computorAi.initRoles();
            // Roles still pending mean a computer turn was in progress, so it continues from the
            // next step.
            if (!game.pendingRoles.isEmpty()) {
                startComputerStep();
            }
        }
    }

    /** 新战斗：玩家部队排在左侧，守军围绕主城 */
    private void deployRoles() {
        // Resets the day and empties both computer-turn queues so nothing from an earlier battle
        // carries over.
        game.day = 1;
        game.battleMessages.clear();
        game.pendingRoles.clear();
        boolean[][] used = new boolean[mapWidth][mapHeight];
        List<Role> players = game.getPlayerRoles();
        for (int i = 0; i < players.size(); i++) {
            // Player roles aim at column 1, rows 1, 2, 3 and so on; placeRole moves any that land
            // on a taken or impassable tile.
            placeRole(players.get(i), 1, 1 + i, used);
        }
        List<Role> computers = game.getComputerRoles();
        for (int i = 0; i < computers.size(); i++) {
            // Every computer role aims at the main tile, and the shared used grid pushes each one
            // outward to the nearest free ring.
            placeRole(computers.get(i), mainX, mainY, used);
        }
        for (Role role : game.getAllRoles()) {
            role.baseBravery = DAY_ACTION_POINTS;
        }
    }

    /** 放到离起点最近的空闲可通行格子 */
    private void placeRole(Role role, int startX, int startY, boolean[][] used) {
        // Searches rings of growing Manhattan distance r. The square loops visit every offset and
        // skip those not exactly r away, so from (5,5) ring 1 tries (4,5), (5,4), (5,6) and (6,5)
        // in that order. Going up to width plus height covers the whole map; if no tile fits, the
        // role keeps its old position.
        for (int r = 0; r < mapWidth + mapHeight; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dy = -r; dy <= r; dy++) {
                    int x = startX + dx;
                    int y = startY + dy;
                    if (Math.abs(dx) + Math.abs(dy) != r || x < 0 || y < 0 || x >= mapWidth || y >= mapHeight || used[x][y]) {
                        continue;
                    }
                    TiledMapTileLayer.Cell cell = groundLayer.getCell(x, y);
                    // A tile is usable when the role could step onto it with a full day's points;
                    // tiles with no cell are skipped.
                    if (cell == null || remainingMobility(role, cell.getTile().getId(), DAY_ACTION_POINTS) < 0) {
                        continue;
                    }
                    used[x][y] = true;
                    role.extraA = x;
                    role.extraB = y;
                    return;
                }
            }
        }
    }

    /**
     * Stage units per tile; every conversion between tiles and the screen multiplies by these.
     */
    private float tilePixelWidth() {
        return groundLayer.getTileWidth() * scaleX;
    }

    private float tilePixelHeight() {
        return groundLayer.getTileHeight() * scaleY;
    }

    /**
     * Cost comes from GameUtils.getArmyFactor. Returns -1 when the tile cannot be entered,
     * otherwise the budget left after the step (which may itself be negative when too expensive).
     */
    public static int remainingMobility(Role role, int tileId, int mobility) {
        int cost = (int) GameUtils.getArmyFactor(role.getArmyType(), tileId, role.mobility);
        // Callers only test for a negative result, so a blocked tile (-1) and an unaffordable one
        // (20 - 25 = -5) are treated alike.
        if (cost < 0) {
            return -1;
        }
        return mobility - cost;
    }

    /** Indexed [x][y]; true where a role stands or the tile can never be entered. */
    public final boolean[][] buildOccupiedGrid() {
        boolean[][] occupied = new boolean[mapWidth][mapHeight];
        // Only role cards in unitGroup mark cells; terrain is left to remainingMobility at each
        // caller.
        for (Actor actor : unitGroup.getChildren()) {
            if (actor instanceof RoleCard) {
                Role role = ((RoleCard) actor).role;
                // Off-map positions, such as the negative ones of roles never placed, are skipped
                // instead of indexing out of range.
                if (role.extraA >= 0 && role.extraA < mapWidth && role.extraB >= 0 && role.extraB < mapHeight) {
                    occupied[role.extraA][role.extraB] = true;
                }
            }
        }
        return occupied;
    }

    /**
     * Matches by identity, not equals; returns null when the role has no card, for example after
     * it was removed.
     */
    public final RoleCard findUnitActor(Role role) {
        for (Actor actor : unitGroup.getChildren()) {
            if (actor instanceof RoleCard && ((RoleCard) actor).role == role) {
                return (RoleCard) actor;
            }
        }
        return null;
    }

    /** 结算返回的消息显示在武将卡片和提示栏上 */
    private void showResult(BattleState state) {
        // A result may carry no message. The hint text is still shown when the source role no
        // longer has a card.
        if (state.message != null) {
            RoleCard card = findUnitActor(state.message.source);
            if (card != null) {
                card.showMessage(state.message.text);
            }
            hintLabel.setText(state.message.text);
        }
    }

    /**
     * Returns the first card standing on the tile, or null for an empty tile.
     */
    private RoleCard findCardAt(int x, int y) {
        for (Actor actor : unitGroup.getChildren()) {
            if (actor instanceof RoleCard && ((RoleCard) actor).role.extraA == x && ((RoleCard) actor).role.extraB == y) {
                return (RoleCard) actor;
            }
        }
        return null;
    }

    /** 玩家指挥的一方：电脑攻打玩家城池（useSecondaryMap）时是守方 */
    private boolean isPlayerRole(Role role) {
        return (game.useSecondaryMap ? game.getComputerRoles() : game.getPlayerRoles()).contains(role);
    }

    private void refreshStats() {
        Squad side = game.playerMainGroup;
        // Shows the selected role's points, or 0 when nothing is selected; rounds and moves come
        // from the player's main group.
        statsPanel.setStats(game.day, selectedCard == null ? 0 : selectedCard.role.baseBravery, side.rounds, side.moves);
    }

    /** 选中格子：光标移到该格，显示地形 */
    static void selectTile(BattleScreen screen, float x, float y) {
        // Converts a stage position to a tile by truncating division: x = 100 with 32-unit tiles
        // gives column 3, and the marker snaps to 96.
        int tileX = (int) (x / screen.tilePixelWidth());
        int tileY = (int) (y / screen.tilePixelHeight());
        if (tileX < 0 || tileY < 0 || tileX >= screen.mapWidth || tileY >= screen.mapHeight) {
            return;
        }
        screen.rangeMarker.setPosition(tileX * screen.tilePixelWidth(), tileY * screen.tilePixelHeight());
        TiledMapTileLayer.Cell cell = screen.groundLayer.getCell(tileX, tileY);
        // Terrain text is shown only while no role is selected.
        if (cell != null && screen.selectedCard == null) {
            screen.hintLabel.setText("[WHITE]" + GameUtils.getTerrainType(cell.getTile().getId()));
        }
    }

    /** 点击格子：选中武将可到达时移动过去，否则只选中该格 */
    static void clickTile(BattleScreen screen, float x, float y) {
        int tileX = (int) (x / screen.tilePixelWidth());
        int tileY = (int) (y / screen.tilePixelHeight());
        // A click on a reachable tile moves the selected role and skips tile selection. Any other
        // click in this state posts a task to the render thread and then selects the tile as
        // usual.
        if (screen.status == Status.PLAYER_MOVE && screen.selectedCard != null && screen.reachable != null) {
            for (MapRole target : screen.reachable) {
                if (target.x == tileX && target.y == tileY) {
                    screen.moveSelected(target);
                    return;
                }
            }
            Gdx.app.postRunnable(new BattleScreen$2(screen));
        }
        selectTile(screen, x, y);
    }

    private void moveSelected(MapRole target) {
        final RoleCard card = selectedCard;
        // The role's tile is updated before the slide starts, so occupancy and reachability
        // already see the new position during the animation.
        card.role.extraA = target.x;
        card.role.extraB = target.y;
        rangeGroup.clearChildren();
        reachable = null;
        // After the 0.3 second slide, a follow-up action runs with the card and its target tile.
        card.addAction(Actions.sequence(Actions.moveTo(target.x * tilePixelWidth(), target.y * tilePixelHeight(), 0.3f),
                Actions.run(new BattleScreen$16(this, card, target))));
    }

    /** 选中玩家武将：显示可移动范围与军队面板 */
    public final void onUnitSelected(RoleCard card) {
        selectedCard = card;
        showReachable(card.role);
        // The panel is rebuilt on every selection, so its buttons are bound to the card just
        // chosen.
        armyPanel.table.clear();
        armyPanel.hintLabel.setText("[WHITE]" + card.role.getFullName() + " 行动力" + card.role.baseBravery);
        armyPanel.table.add(armyPanel.hintLabel);
        addPanelButton("攻击", new ArmyPanel$1(armyPanel, card));
        addPanelButton("侦查", new ArmyPanel$2(armyPanel, card));
        addPanelButton("计策", new ArmyPanel$3(armyPanel, card));
        addPanelButton("技能", new ArmyPanel$4(armyPanel, card));
        addPanelButton("待命", new ArmyPanel$5(armyPanel, card));
        addPanelButton("撤退", new ArmyPanel$6(armyPanel, card));
        armyPanel.setVisible(true);
        refreshStats();
        Timer.schedule(new BattleScreen$11(this), 0.1f);
    }

    private void addPanelButton(String text, ClickListener listener) {
        TextButton button = new TextButton(text, skin);
        button.addListener(listener);
        armyPanel.table.add(button);
    }

    /** 以剩余行动力为优先级扩展可到达的格子 */
    private void showReachable(Role role) {
        rangeGroup.clearChildren();
        reachable = new TileSet<>();
        // A positive baseStrength locks the role in place: the reachable set stays empty until
        // endDay counts it down to 0.
        if (role.baseStrength > 0) {
            return;
        }
        boolean[][] occupied = buildOccupiedGrid();
        List<MapRole> open = new ArrayList<>();
        // Breadth-first search from the role's tile, carrying the points still left. The start
        // tile holds the role's own card, so it is occupied and never enters the result.
        open.add(new MapRole(role.extraA, role.extraB, role.baseBravery, role.baseBravery, role));
        int[][] steps = {{0, 1}, {0, -1}, {1, 0}, {-1, 0}};
        while (!open.isEmpty()) {
            MapRole current = open.remove(0);
            for (int[] step : steps) {
                int x = current.x + step[0];
                int y = current.y + step[1];
                // An occupied tile blocks passing through as well as stopping there, whichever
                // side stands on it.
                if (x < 0 || y < 0 || x >= mapWidth || y >= mapHeight || occupied[x][y]) {
                    continue;
                }
                TiledMapTileLayer.Cell cell = groundLayer.getCell(x, y);
                if (cell == null) {
                    continue;
                }
                // Points left after entering: with 20 points and a step costing 4, the first ring
                // keeps 16, the next 12, and so on until a step would go below 0.
                int left = remainingMobility(role, cell.getTile().getId(), current.troopCount);
                if (left < 0) {
                    continue;
                }
                MapRole next = new MapRole(x, y, left, left, role);
                // Only tiles the set accepts as new are expanded, which keeps the search from
                // revisiting them.
                if (reachable.add(next)) {
                    open.add(next);
                }
            }
        }
        for (MapRole tile : reachable) {
            Image image = new Image(blankTexture);
            image.setColor(0, 0, 1, 0.3f);
            image.setBounds(tile.x * tilePixelWidth(), tile.y * tilePixelHeight(), tilePixelWidth(), tilePixelHeight());
            rangeGroup.addActor(image);
        }
    }

    static void clearSelection(BattleScreen screen) {
        // Clears the selection, its range overlay and all four panels, then shows 0 points in the
        // stats.
        screen.selectedCard = null;
        screen.reachable = null;
        screen.rangeGroup.clearChildren();
        screen.armyPanel.setVisible(false);
        screen.skillPanel.setVisible(false);
        screen.actionPanel.setVisible(false);
        screen.selectionPanel.setVisible(false);
        screen.refreshStats();
    }

    /** 计策动画结束后判定成败 */
    static void resolveStrategy(BattleScreen screen, TacticBase tactic) {
        String text;
        // nextInt(100) yields 0 to 99, so a rate of 30 succeeds on 30 of the 100 values; a rate of
        // 100 or more always succeeds and 0 or less never does.
        if (new Random().nextInt(100) < tactic.calcSuccessRate()) {
            tactic.apply();
            text = tactic.getSuccessText();
            if (tactic instanceof CoaxTactic) {  // 笼络成功：目标投靠我军
                BattleState state = new BattleState();
                state.backType = BackToBattleType.PLAYER_COAX_SUCCESS;
                state.messages = new ArrayList<>();
                // The resolver receives the target first and the attacker second.
                state.messages.add(tactic.target);
                state.messages.add(tactic.attacker);
                screen.showResult(BattleResolver.resolveBattle(state));
            }
        } else {
            tactic.finish();
            text = tactic.getFailureText();
        }
        screen.hintLabel.setText(text);
        tactic.attacker.refreshBars();
        tactic.target.refreshBars();
        // Runs after the bars are refreshed, because apply may have changed a role's status.
        screen.removeDefeated();
    }

    private void removeDefeated() {
        // Iterates over a copy because remove changes the children being walked. Every role whose
        // status is not OFFICIAL leaves the map, and the AI is then reinitialised to match.
        for (Actor actor : unitGroup.getChildren().toArray()) {
            if (actor instanceof RoleCard && ((RoleCard) actor).role.status != Role.RoleStatus.OFFICIAL) {
                actor.remove();
            }
        }
        computorAi.initRoles();
    }

    private void showSkills(RoleCard card) {
        skillPanel.table.clear();
        // Eleven fixed tactic buttons: button i uses type 134 + i, except the last one, which uses
        // 149.
        ClickListener[] listeners = {new SkillPanel$1(skillPanel, card), new SkillPanel$9(skillPanel, card),
                new SkillPanel$10(skillPanel, card), new SkillPanel$11(skillPanel, card), new SkillPanel$12(skillPanel, card),
                new SkillPanel$13(skillPanel, card), new SkillPanel$14(skillPanel, card), new SkillPanel$15(skillPanel, card),
                new SkillPanel$16(skillPanel, card), new SkillPanel$2(skillPanel, card), new SkillPanel$8(skillPanel, card)};
        for (int i = 0; i < listeners.length; i++) {
            // The tactic object is made only to label the button with its name and damage value;
            // rows break after every third button.
            TacticBase tactic = createTactic(134 + (i == 10 ? 15 : i));
            TextButton button = new TextButton(tactic.getName() + "(" + tactic.damage + ")", skin);
            button.addListener(listeners[i]);
            skillPanel.table.add(button);
            if (i % 3 == 2) {
                skillPanel.table.row();
            }
        }
        skillPanel.table.row();
        skillPanel.addFirstSkills(card);
        skillPanel.addSecondSkills(card);
        skillPanel.addThirdSkill(card);
        skillPanel.setPosition((1280 - skillPanel.getWidth()) / 2, (768 - skillPanel.getHeight()) / 2);
        skillPanel.setVisible(true);
    }

    private TacticBase createTactic(int type) {
        // Types 134 to 148 each map to one tactic; any other value, including 149, gives
        // RoughTerrainTactic.
        switch (type) {
            case 134: return new FireTactic(this);
            case 135: return new TrapStrategy(this);
            case 136: return new PhantomStrategy(this);
            case 137: return new ChargeTactic(this);
            case 138: return new RiverTactic(this);
            case 139: return new JointKillTactic(this);
            case 140: return new FeintTactic(this);
            case 141: return new CoaxTactic(this);
            case 142: return new RockfallTactic(this);
            case 143: return new FireArrowTactic(this);
            case 144: return new ChainTactic(this);
            case 145: return new ForestTactic(this);  // 十面埋伏
            case 146: return new WaterAttackStrategy(this);
            case 147: return new ComboAttackTactic(this);  // 连弩
            case 148: return new RaidFireTactic(this);
            default: return new RoughTerrainTactic(this);
        }
    }

    private void castStrategy(RoleCard target) {
        TacticBase tactic = currentStrategy;
        // The target is set before the checks, so isAvailable runs with it in place.
        tactic.setTarget(target);
        // The role needs at least the tactic's damage value in action points.
        if (tactic.attacker.role.baseBravery < tactic.damage) {
            GameUtils.showToast("行动力不足！");
        } else if (!tactic.isAvailable()) {
            GameUtils.showToast("此地形无法使用" + tactic.getName() + "！");
        } else {
            // This status blocks card clicks and the end-turn button while the effect plays.
            status = Status.COMPUTOR_STRATEGY_ATTACK;
            FrameSprite effect = tactic.createEffect();
            if (effect == null) {  // 没有动画的计策立即判定
                resolveStrategy(this, tactic);
                clearSelection(this);
                currentStrategy = null;
                status = Status.PLAYER_MOVE;
                return;
            }
            effect.setPosition(target.getX(), target.getY());
            unitGroup.addActor(effect);
            // After one second a follow-up action receives the effect; currentStrategy and status
            // are left as they are here.
            effect.addAction(Actions.sequence(Actions.delay(1f), Actions.run(new BattleScreen$6(this, effect))));
            return;
        }
        // Reached only when the cast was refused: the tactic is dropped and play returns to
        // moving.
        currentStrategy = null;
        status = Status.PLAYER_MOVE;
    }

    /** 进入野战场景，isSaved 表示电脑方进攻 */
    private void startWar(Role attacker, Role defender, boolean computerAttacks) {
        // The war screen gets its two sides and the terrain through these Game fields; the terrain
        // comes from the defender's tile.
        game.playerKing = attacker;
        game.computerKing = defender;
        game.isSaved = computerAttacks;
        game.terrainType = GameUtils.getTerrainType(groundLayer.getCell(defender.extraA, defender.extraB).getTile().getId());
        // The attacker's points are spent for the rest of the day.
        attacker.baseBravery = 0;
        ScreenSwitcher.getInstance().switchScreen(ScreenEnum.WAR_SCREEN);
    }

    private boolean isAdjacent(Role a, Role b) {
        // Manhattan distance 1 only: (3,4) and (4,4) are adjacent, but the diagonal pair (3,4) and
        // (4,5) is not.
        return Math.abs(a.extraA - b.extraA) + Math.abs(a.extraB - b.extraB) == 1;
    }

    @Override
    public final boolean handleEvent(ScheduledEvent event) {
        // Cases that read card assume the event targets a RoleCard; otherwise card is null and
        // they throw.
        RoleCard card = event.target instanceof RoleCard ? (RoleCard) event.target : null;
        // Returns true for every type handled here and false for any other.
        switch (event.type) {
            case 127:  // 点击武将
                // The order of the tests gives a pending tactic or attack priority. Scouting
                // reveals any card, and plain selection accepts only the player's side.
                if (status == Status.PLAYER_STRATEGY && !isPlayerRole(card.role)) {
                    castStrategy(card);
                } else if (status == Status.PLAYER_ATTACK && selectedCard != null && !isPlayerRole(card.role)) {
                    if (isAdjacent(selectedCard.role, card.role)) {
                        startWar(selectedCard.role, card.role, false);
                    } else {
                        GameUtils.showToast("只能攻击相邻的敌军！");
                        // A failed choice of target drops back to moving, so the player must press
                        // attack again.
                        status = Status.PLAYER_MOVE;
                    }
                } else if (status == Status.PLAYER_SCOUT) {
                    Role r = card.role;
                    hintLabel.setText("[WHITE]" + r.getFullName() + " 兵力" + r.mobility + " 体力" + r.health + " 智力" + r.getWiseTotal());
                    status = Status.PLAYER_MOVE;
                } else if (status == Status.PLAYER_MOVE && isPlayerRole(card.role)) {
                    // Roles that waited this turn cannot be picked again.
                    if (actedRoles.contains(card.role)) {
                        GameUtils.showToast(card.role.getFullName() + "本回合已行动！");
                    } else {
                        onUnitSelected(card);
                    }
                }
                return true;
            case 128:  // 攻击
                status = Status.PLAYER_ATTACK;
                hintLabel.setText("[WHITE]请选择攻击目标！");
                return true;
            case 129:  // 侦查
                status = Status.PLAYER_SCOUT;
                return true;
            case 130:  // 计策
                showSkills(card);
                return true;
            case 131:  // 武将技能
                actionPanel.table.clear();
                actionPanel.table.add("[WHITE]" + (card.role.skillName == null ? "无" : card.role.skillName));
                actionPanel.table.row();
                TextButton useButton = new TextButton("发动", skin);
                useButton.addListener(new ActionPanel$1(actionPanel, card));
                actionPanel.table.add(useButton);
                actionPanel.setVisible(true);
                return true;
            case 150:  // 发动武将技能
                GameUtils.showToast(card.role.getFullName() + "的技能将在作战中自动发动！");
                actionPanel.setVisible(false);
                return true;
            case 132:  // 待命
                actedRoles.add(card.role);
                clearSelection(this);
                return true;
            case 133:  // 撤退
                selectionPanel.table.clear();
                // Offers only neighbours of the contested city held by the same force as the
                // role's own fief.
                for (City city : GameUtils.getNeighborCities(game.playerMainGroup.targetFief)) {
                    if (city.getCurrentForceCode().contentEquals(card.role.fief.getCurrentForceCode())) {
                        Label label = new Label(city.coloredName(), skin);
                        label.addListener(new SelectionPanel$1(selectionPanel, city, card));
                        selectionPanel.table.add(label);
                        selectionPanel.table.row();
                    }
                }
                selectionPanel.setVisible(true);
                return true;
            case 161:  // 撤退到城池
                BattleState state = new BattleState();
                state.backType = BackToBattleType.GENERAL_BACKOFF_TO_CITY;
                // Uses the city picked in the selection panel; the card then leaves the map and
                // the AI is reinitialised.
                state.battleFief = selectionPanel.selected;
                state.messages = new ArrayList<>();
                state.messages.add(card);
                showResult(BattleResolver.resolveBattle(state));
                card.remove();
                computorAi.initRoles();
                clearSelection(this);
                return true;
            default:
                // Types 134 to 149 come from the tactic buttons of showSkills; the next click on
                // an enemy card casts the chosen tactic.
                if (event.type >= 134 && event.type <= 149) {  // 选择计策
                    currentStrategy = createTactic(event.type);
                    currentStrategy.setAttacker(card);
                    skillPanel.setVisible(false);
                    status = Status.PLAYER_STRATEGY;
                    hintLabel.setText("[WHITE]请选择" + currentStrategy.getName() + "的目标！");
                    return true;
                }
                return false;
        }
    }

    /** 玩家回合结束，电脑方武将依次行动 */
    private void startComputerTurn() {
        clearSelection(this);
        // Roles that waited become selectable again on the next player turn.
        actedRoles.clear();
        game.pendingRoles.clear();
        // The computer moves whichever side isPlayerRole does not count as the player's.
        game.pendingRoles.addAll(game.useSecondaryMap ? game.getPlayerRoles() : game.getComputerRoles());
        startComputerStep();
    }

    private void startComputerStep() {
        // After a 0.3 second pause the step is posted to the render thread's runnable queue. An
        // empty pending list ends the day instead of asking the AI for another move.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (game.pendingRoles.isEmpty()) {
                            endDay();
                        } else {
                            computorAi.runTurn();
                        }
                    }
                });
            }
        }, 0.3f);
    }

    /** 播放电脑行动产生的消息，播完后继续下一名武将 */
    public final void processMessageQueue() {
        // An empty queue means all messages so far have been shown: defeated cards are cleared and
        // the next computer step starts.
        BattleMessage message = game.battleMessages.poll();
        if (message == null) {
            removeDefeated();
            startComputerStep();
            return;
        }
        RoleCard source = findUnitActor(message.source);
        // Empty or missing text shows nothing; the hint uses the detail text when there is one.
        if (message.text != null && source != null && message.text.length() > 0) {
            source.showMessage(message.text);
            hintLabel.setText(message.detail == null ? message.text : message.detail);
        }
        switch (message.type) {
            case MOVE:
                if (source != null) {
                    SequenceAction sequence = Actions.sequence();
                    // One 0.15 second move per path step; a path must hold at least one step,
                    // since its last step is read below.
                    for (MapRole step : message.path) {
                        sequence.addAction(Actions.moveTo(step.x * tilePixelWidth(), step.y * tilePixelHeight(), 0.15f));
                    }
                    MapRole last = message.path.get(message.path.size() - 1);
                    // The stored tile is set at once, before the animation, and the queue
                    // continues from the end of the animation instead of the timer.
                    message.source.extraA = last.x;
                    message.source.extraB = last.y;
                    sequence.addAction(Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            processMessageQueue();
                        }
                    }));
                    source.addAction(sequence);
                    return;
                }
                break;
            case ATTACK:
                // Control leaves for the war screen; messages still queued stay in
                // game.battleMessages for the return.
                startWar(message.source, message.target, !isPlayerRole(message.source));
                return;
            case BACKOFF:
                if (source != null) {
                    BattleState state = new BattleState();
                    // A retreating leader of either main group is settled as a commander retreat,
                    // and any other role as a general retreat.
                    state.backType = message.source == game.computerMainGroup.leader || message.source == game.playerMainGroup.leader
                            ? BackToBattleType.COMPUTER_COMMANDER_BACKOFF : BackToBattleType.GENERAL_BACKOFF;
                    state.messages = new ArrayList<>();
                    state.messages.add(source);
                    showResult(BattleResolver.resolveBattle(state));
                    source.remove();
                }
                break;
            default:
                if (source != null) {
                    source.refreshBars();
                }
                break;
        }
        // A 0.8 second pause between messages keeps each one on screen before the next.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        processMessageQueue();
                    }
                });
            }
        }, 0.8f);
    }

    /** 一日结束：结算，恢复行动力，计策定止的回合减一 */
    private void endDay() {
        game.day++;
        // The day counts as won only when the card on the main tile belongs to
        // game.getPlayerRoles().
        RoleCard onMain = findCardAt(mainX, mainY);
        BattleState state = new BattleState();
        state.backType = BackToBattleType.DAY_ROUND;
        state.finished = onMain != null && game.getPlayerRoles().contains(onMain.role);
        showResult(BattleResolver.resolveBattle(state));
        for (Role role : game.getAllRoles()) {
            // Every role starts the new day with full points, and a positive baseStrength drops by
            // one, so 2 becomes 1 and the role stays locked one more day.
            role.baseBravery = DAY_ACTION_POINTS;
            if (role.baseStrength > 0) {
                role.baseStrength--;
            }
        }
        status = Status.PLAYER_MOVE;
        refreshStats();
    }

    @Override
    public void show() {
        super.show();
        // Events reach handleEvent only while the screen is shown.
        GameContext.getInstance().mainGame.addEventHandler(this);
    }

    @Override
    public void hide() {
        super.hide();
        GameContext.getInstance().mainGame.removeEventHandler(this);
    }

    @Override
    public void dispose() {
        // Removed again for the case where dispose runs without hide.
        GameContext.getInstance().mainGame.removeEventHandler(this);
        if (map != null) {
            map.dispose();
        }
        if (mapRenderer != null) {
            mapRenderer.dispose();
        }
        if (blankTexture != null) {
            blankTexture.dispose();
        }
        // Unloads the battle asset group and the role-picture groups.
        GameAssets.getInstance().unloadGroup("battle");
        GameAssets.getInstance().unloadGroup("_move_roles_");
        GameAssets.getInstance().unloadGroup("_user_defined_roles_");
        GameAssets.getInstance().unloadGroup("_roles_");
        super.dispose();
    }
}
