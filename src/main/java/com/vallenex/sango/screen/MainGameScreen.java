/*
 * Runs the main strategy map: it builds a scrollable, zoomable map with city widgets, drives the
 * turn loop between the player and computer forces, and steps the player through multi-phase
 * strategies. Input arrives as integer events posted to mainGame, and handleEvent dispatches them.
 * Most events either open a bottom-right menu bar or create a BaseStrategy and call
 * executeStrategyPhase. That method pops one StrategyPhase at a time, shows the matching list,
 * prompt or confirm bar, and waits for the answering event before popping the next. Selection
 * (selectedSprite, selectedCity, targetCity), strategy, phase and the camera are shared by every
 * step. advanceTurn and processAnimationQueue chain the computer turns and the queued effect
 * animations.
 */
package com.vallenex.sango.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.net.HttpParametersUtils;
import com.badlogic.gdx.net.HttpRequestBuilder;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.vallenex.sango.asset.AssetEntry;
import com.vallenex.sango.asset.GameAssets;
import com.vallenex.sango.asset.GameSettings;
import com.vallenex.sango.asset.ScreenSwitcher;
import com.vallenex.sango.base.actor.LineActor;
import com.vallenex.sango.base.schedule.EventHandler;
import com.vallenex.sango.base.schedule.ScheduledEvent;
import com.vallenex.sango.base.event.BlockingHttpListener;
import com.vallenex.sango.base.screen.BaseScreen;
import com.vallenex.sango.base.strategy.BaseStrategy;
import com.vallenex.sango.base.strategy.StrategyContext;
import com.vallenex.sango.base.widget.FrameSprite;
import com.vallenex.sango.base.widget.TextureGroup;
import com.vallenex.sango.dao.AllyDao;
import com.vallenex.sango.dao.RoleDao;
import com.vallenex.sango.dao.ScenarioDao;
import com.vallenex.sango.dao.StateDao;
import com.vallenex.sango.entity.City;
import com.vallenex.sango.entity.Effect;
import com.vallenex.sango.entity.Game;
import com.vallenex.sango.entity.Kingdom;
import com.vallenex.sango.entity.Role;
import com.vallenex.sango.entity.Weapon;
import com.vallenex.sango.entity.RoleSeed;
import com.vallenex.sango.entity.Squad;
import com.vallenex.sango.entity.type.AnimateType;
import com.vallenex.sango.entity.type.ScreenEnum;
import com.vallenex.sango.entity.type.StrategyPhase;
import com.vallenex.sango.http.RedPacketResult;
import com.vallenex.sango.http.SignInResult;
import com.vallenex.sango.sort.RoleOrderComparator;
import com.vallenex.sango.strategy.main.AllianceStrategy;
import com.vallenex.sango.strategy.main.AppointGovernorStrategy;
import com.vallenex.sango.strategy.main.AttackCityStrategy;
import com.vallenex.sango.strategy.main.BreakAllianceStrategy;
import com.vallenex.sango.strategy.main.CaptiveDispositionStrategy;
import com.vallenex.sango.strategy.main.CityDevelopStrategy;
import com.vallenex.sango.strategy.main.CommerceStrategy;
import com.vallenex.sango.strategy.main.CourtshipStrategy;
import com.vallenex.sango.strategy.main.DefectionStrategy;
import com.vallenex.sango.strategy.main.DisasterPreventionStrategy;
import com.vallenex.sango.strategy.main.DraughtSoldiersStrategy;
import com.vallenex.sango.strategy.main.EquipItemStrategy;
import com.vallenex.sango.strategy.main.EspionageStrategy;
import com.vallenex.sango.strategy.main.ExpelRoleStrategy;
import com.vallenex.sango.strategy.main.GrainTradeStrategy;
import com.vallenex.sango.strategy.main.InformationCollectionStrategy;
import com.vallenex.sango.strategy.main.LandImprovementStrategy;
import com.vallenex.sango.strategy.main.MedicalStrategy;
import com.vallenex.sango.strategy.main.NoOpStrategy;
import com.vallenex.sango.strategy.main.PopulaceReliefStrategy;
import com.vallenex.sango.strategy.main.RecruitStrategy;
import com.vallenex.sango.strategy.main.RecruitStrategy2;
import com.vallenex.sango.strategy.main.RewardLoyaltyStrategy;
import com.vallenex.sango.strategy.main.RoleTransferStrategy;
import com.vallenex.sango.strategy.main.ScoutStrategy;
import com.vallenex.sango.strategy.main.SellTreasureStrategy;
import com.vallenex.sango.strategy.main.TournamentStrategy;
import com.vallenex.sango.strategy.main.TransportStrategy;
import com.vallenex.sango.util.GameConstants;
import com.vallenex.sango.util.GameContext;
import com.vallenex.sango.util.GameUtils;
import com.vallenex.sango.util.Logger;
import com.vallenex.sango.util.SafeArrayList;
import com.vallenex.sango.widget.AllianceActionListener;
import com.vallenex.sango.widget.AllianceCommand75Listener;
import com.vallenex.sango.widget.AllianceCommand76Listener;
import com.vallenex.sango.widget.AllianceCommand77Listener;
import com.vallenex.sango.widget.AllianceListSprite;
import com.vallenex.sango.widget.CityDetailSprite;
import com.vallenex.sango.widget.CityWidget;
import com.vallenex.sango.widget.ForceRow;
import com.vallenex.sango.widget.InfoDialog;
import com.vallenex.sango.widget.ItemRow;
import com.vallenex.sango.widget.MapGrid;
import com.vallenex.sango.widget.MiniMap;
import com.vallenex.sango.widget.NumberInputSprite;
import com.vallenex.sango.widget.RoleCard;
import com.vallenex.sango.widget.RoleDetailPanel;
import com.vallenex.sango.widget.RoleSelectPanel;
import com.vallenex.sango.widget.StatusBar;
import com.vallenex.sango.widget.TableFrame;
import com.vallenex.sango.widget.WeaponSelectPanel;
import com.vallenex.sango.widget.menu.ActivityMenuBar;
import com.vallenex.sango.widget.menu.CloseListener;
import com.vallenex.sango.widget.menu.CloseablePanel;
import com.vallenex.sango.widget.menu.ConfirmMenuBar;
import com.vallenex.sango.widget.menu.DevelopmentMenuBar;
import com.vallenex.sango.widget.menu.DiplomacyMenuPanel;
import com.vallenex.sango.widget.menu.EconomyMenu;
import com.vallenex.sango.widget.menu.FacilityMenuBar;
import com.vallenex.sango.widget.menu.GeneralMenu;
import com.vallenex.sango.widget.menu.MainMenuBar;
import com.vallenex.sango.widget.menu.MarketMenu;
import com.vallenex.sango.widget.menu.MilitaryMenu;
import com.vallenex.sango.widget.menu.PopupPanel;
import com.vallenex.sango.widget.menu.PopupPanelClickListener;
import com.vallenex.sango.widget.menu.PubMenuBar;
import com.vallenex.sango.widget.menu.RecruitMenu;
import com.vallenex.sango.widget.menu.SaveSlotPanel;
import com.vallenex.sango.widget.menu.TransportMenuPanel;
import com.vallenex.sango.widget.menu.TreasuryMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutionException;

/**
 * Receives every event posted through mainGame while registered. handleEvent returns true when it
 * consumed the event; the constructor, show and resume register it, and hide and dispose
 * unregister it.
 */
public final class MainGameScreen extends BaseScreen implements EventHandler {

	private final static String logTag = MainGameScreen.class.getName();

	// 当前游戏状态是否可恢复
	public boolean hasSavedState = false;

	// 如果游戏状态可恢复，跳转页面时的提示语句
	public String savedMessage = "";

	////////////////////////////
	// 地图及地图上的按钮群组 //
	////////////////////////////
	private MapGrid mapView;

	/**
	 * The layers are added to the stage in releaseContent in declaration order, so each one draws
	 * above the ones before it. The map is lowest, then cities, lines, HUD, menus, lists, prompts,
	 * dialogs, the mini map overlay and finally the popup panels.
	 */
	private Group cityLayer;
	private Group armyLayer;
	private Group hudLayer;
	private Group panelLayer;
	private Group rolesLayer;
	private Group allianceLayer;
	private Group effectLayer;
	private Group promptLayer;
	private Group weaponLayer;
	private Group dialogLayer;
	private Group overlayLayer;
	private Group popupLayer;

	////////////////////////
	// Panels and Widgets //
	////////////////////////

	private RoleDetailPanel roleInfoPanel;
	/**
	 * Placed 3 pixels below roleInfoPanel, so positioning it reads roleInfoPanel's current y.
	 */
	private CityDetailSprite cityInfoPanel;
	private StatusBar statusBar;

	/**
	 * The menu bars from here down are created lazily on first use and reused after that. Each bar
	 * sits in panelLayer at the bottom-right corner of the view, and panelLayer.clear() detaches
	 * it until it is shown again.
	 */
	private MainMenuBar gatePanel;
	private DevelopmentMenuBar cityPanel;
	EconomyMenu barracksPanel;
	private ConfirmMenuBar tavernPanel;
	private RoleSelectPanel rolesListPanel;
	private AllianceListSprite allianceListSprite;
	private RoleCard commanderPanel;
	private DiplomacyMenuPanel diplomacyPanel;
	/**
	 * Numeric input shared by every GOLD, FOOD, BUY_FOOD, SELL_FOOD, TREASURE, SELL_TREASURE and
	 * DRAUGHT_SOLDIERS phase. Event 78 reads its amount back into the strategy context.
	 */
	private NumberInputSprite promptPanel;
	private MilitaryMenu armyPanel;
	private RecruitMenu prisonPanel;
	private TransportMenuPanel warehousePanel;
	private GeneralMenu generalPanel;
	private FacilityMenuBar marketPanel;
	private TreasuryMenu commercePanel;
	private MarketMenu tradePanel;
	private MiniMap strategyPanel;
	/**
	 * Shown centred in dialogLayer by event 57, and its slot buttons are disposed in dispose.
	 */
	private SaveSlotPanel recruitPanel;
	private ActivityMenuBar duelPanel;
	private WeaponSelectPanel weaponPanel;
	private PubMenuBar tavernDetailPanel;
	private CloseablePanel signInPanel;
	private PopupPanel redPacketPanel;

	/**
	 * Taken from GameContext in releaseContent, so it is null before that method runs.
	 */
	private Game game;

	/**
	 * The player's chosen own city and an optional target city, each kept as the widget and as the
	 * City. refreshVisibleCities recreates the widgets, so the City fields and the city codes are
	 * what later steps compare, and startNextPhase re-points selectedSprite to the fresh widget.
	 */
	private CityWidget selectedSprite;
	private City selectedCity;
	private CityWidget targetSprite;
	private City targetCity;
	/**
	 * A copy of the role list panel's selection, taken by event 64 and written into the strategy
	 * context according to the current phase.
	 */
	private List<Role> selectedRoles;

	/**
	 * The strategy in progress. Handler cases replace it, and executeStrategyPhase consumes its
	 * phases queue one entry per call.
	 */
	private BaseStrategy strategy;

	/**
	 * The phase last popped by executeStrategyPhase. Events 44, 64, 67 and 78 read it to decide
	 * how to treat the player's answer.
	 */
	private StrategyPhase phase;

	/**
	 * Map zoom factor, read from GameContext at construction. ZoomListener keeps it within 1.2 to
	 * 3 and writes it back, and city positions are city coordinates multiplied by it.
	 */
	private float mapScale;

	private Music bgm;

	/**
	 * Storage objects obtained from the platform configuration. The screen uses the ally store for
	 * alliance lookups and the state store for the weapon list; the scenario and role stores are
	 * fetched here as well.
	 */
	private ScenarioDao cityStore;
	private RoleDao roleStore;
	private StateDao recordStore;
	private AllyDao allianceStore;

	/**
	 * Fetches the DAOs and the map scale and registers this screen as an event handler right away,
	 * so events can reach it before show runs.
	 */
	public MainGameScreen() {
		super(24);
		Logger.log(logTag, "Main Game Screen is initializing...");
		cityStore = GameContext.getInstance().mainGame.platform.getConfig().getScenarioDao();
		roleStore = GameContext.getInstance().mainGame.platform.getConfig().getRoleDao();
		recordStore = GameContext.getInstance().mainGame.platform.getConfig()
				.getStateDao();
		allianceStore = GameContext.getInstance().mainGame.platform.getConfig().getAllyDao();
		mapScale = GameContext.getInstance().mapScale;
		GameContext.getInstance().mainGame.addEventHandler(this);
	}

	@Override
	public void buildContent() {

		// Queues the "main" asset group and makes sure the "_flags_" group holds an entry for the
		// player's force. The flag is queued only when the group is missing or has no entry under
		// the player code, so a second call adds nothing.
		GameAssets.getInstance().loadGroup("main");
		GameAssets gameAssets = GameAssets.getInstance();

		// loads the flag of current selected nation
		String playerCode = GameContext.getInstance().playerForceCode;
		Gdx.app.log(GameAssets.LOG_TAG, "add one asset to flag picture group..");

		if (gameAssets.groups.get("_flags_") == null
				|| gameAssets.groups.get("_flags_", null).get(playerCode) == null) {
			// The Texture class is looked up by name for the entry's assetType. A lookup failure
			// is swallowed and leaves the type null.
			Class type = null;
			try {
				type = ClassReflection.forName("com.badlogic.gdx.graphics.Texture");
			} catch (Exception e) {
			}
			AssetEntry entry = new AssetEntry();
			entry.assetType = type;
			entry.name = playerCode;
			entry.path = "img/main/flags/" + playerCode + ".png";
			// 没有该势力的旗帜时使用默认旗帜
			if (!Gdx.files.internal(entry.path).exists()) {
				entry.path = "img/main/flags/FLAG1.png";
			}
			// Only queues the file on the asset manager; it is loaded later when the manager
			// updates or finishes. The entry is registered under the player code even when the
			// default flag path replaced the force-specific one.
			gameAssets.assetManager.load(entry.path, entry.assetType, entry.parameters);
			gameAssets.groups.get("_flags_").put(playerCode, entry);
		}
	}

	@Override
	public void releaseContent() {

		// Builds the scene: the music, the map with its drag and zoom listeners, the empty layers
		// and the status bar. It also fills the cities visible around the current camera position.
		bgm = (Music) GameAssets.getInstance().getAsset("main", "music");

		mapView = new MapGrid();

		cityLayer = new Group();
		armyLayer = new Group();
		hudLayer = new Group();
		panelLayer = new Group();
		rolesLayer = new Group();
		allianceLayer = new Group();
		effectLayer = new Group();
		promptLayer = new Group();
		weaponLayer = new Group();
		dialogLayer = new Group();
		overlayLayer = new Group();
		popupLayer = new Group();

		// Both listeners sit on mapView, so dragging and pinching act only on touches that reach
		// the map rather than a widget above it.
		DragListener dragListener = new DragListener();

		mapView.addListener(dragListener);

		ZoomListener zoomListener = new ZoomListener();

		mapView.addListener(zoomListener);

		game = GameContext.getInstance().game;

		// Runs before the map scale is applied, but it positions widgets with the mapScale field
		// directly, so the order does not change the result.
		refreshVisibleCities(camera.position.x, camera.position.y);

		mapView.setOrigin(0, 0);
		mapView.setScale(mapScale);

		// This order sets the drawing order, with the map drawn first and every later layer on top
		// of the earlier ones.
		stage.addActor(mapView);
		stage.addActor(cityLayer);
		stage.addActor(armyLayer);
		stage.addActor(hudLayer);
		stage.addActor(panelLayer);
		stage.addActor(rolesLayer);
		stage.addActor(allianceLayer);
		stage.addActor(effectLayer);
		stage.addActor(promptLayer);
		stage.addActor(weaponLayer);
		stage.addActor(dialogLayer);
		stage.addActor(overlayLayer);
		stage.addActor(popupLayer);

		positionStatusBar();
		Logger.debug("camera.x:" + camera.position.x + ", camera.y:"
				+ camera.position.y);

		// With sound on, the looping music starts. With sound off, music that is already playing
		// is stopped and disposed, and bgm is nulled so resume and hide skip it.
		if (GameSettings.getInstance().sound) {
			bgm.play();
			bgm.setLooping(true);
		} else {
			if (bgm != null && bgm.isPlaying()) {
				bgm.stop();
				bgm.dispose();
				bgm = null;
			}
		}
	}

	/**
	 * Centres the camera on the first player city whose main role has roleType 1. If the player
	 * force has no such city, or no longer exists, it shows a toast and switches to the main menu
	 * after 3 seconds.
	 */
	private void buildMenuDialog() {
		Kingdom force = game.forceMap.get(GameContext.getInstance().playerForceCode);
		City city = null;
		if (force != null) {
			// Stops at the first match, so with several such cities the camera goes to the
			// earliest one in force.cities.
			for (City iCity : Collections.synchronizedList(force.cities)) {
				if (iCity.selectMainRole() != null
						&& iCity.selectMainRole().roleType == 1) {
					city = iCity;
					break;
				}
			}
		}

		// City coordinates are unscaled map positions (capacity as x, ranking as y), so they are
		// multiplied by the map scale to get world coordinates.
		if (city != null) {
			clampCameraTo(city.capacity * mapView.getScaleX(),
					city.ranking * mapView.getScaleY());

		} else {
			GameUtils.showToast("君主死亡，游戏结束！");
			Timer.schedule(new Timer.Task() {
				@Override
				public void run() {
					ScreenSwitcher.getInstance().switchScreen(
							ScreenEnum.MAIN_MENU);
				}
			}, 3);
		}

		positionStatusBar();
	}

	// 移动地图
	private void clampCameraTo(float x0, float y0) {
		float x = x0;
		float y = y0;

		// Lower bounds first. A point left of half a viewport is pushed right, so for a 1280-wide
		// viewport any x below 640 becomes 640.
		if (x - camera.viewportWidth / 2 < 0) {
			x = camera.viewportWidth / 2;
		}

		if (y - camera.viewportHeight / 2 < 0) {
			y = camera.viewportHeight / 2;
		}

		// Upper bounds are applied after the lower ones and win when both apply. The far edges are
		// 5120 and 3200 multiplied by the map's Y scale; at scale 1.5 with a 1280 viewport, x is
		// capped at 7680 - 640 = 7040.
		if (mapView.getScaleY() * 5120 - x < camera.viewportWidth / 2) {
			x = mapView.getScaleY() * 5120 - camera.viewportWidth / 2;
		}

		if (mapView.getScaleY() * 3200 - y < camera.viewportHeight / 2) {
			y = mapView.getScaleY() * 3200 - camera.viewportHeight / 2;
		}

		camera.position.x = x;
		camera.position.y = y;

		// Tiles and cities are refreshed for the clamped point, not the requested one, so what is
		// shown matches where the camera really is.
		mapView.updateVisibleTiles(x, y);

		buildLoadingDialog();

		refreshVisibleCities(x, y);
	}

	/**
	 * Moves the camera by a delta while keeping its centre between half a viewport and the scaled
	 * map size minus half a viewport. It is synchronized with refreshVisibleCities on this screen.
	 */
	private synchronized void dragCamera(float x0, float y0) {

		float x = x0;
		float y = y0;

		// The delta is trimmed rather than rejected. With the camera at x 7000, an upper limit of
		// 7040 and a requested +100, the delta becomes 40.
		if (camera.position.x + x > mapView.getWidth()
				* mapView.getScaleX() - camera.viewportWidth / 2) {
			x = mapView.getWidth() * mapView.getScaleX()
					- camera.viewportWidth / 2 - camera.position.x;
		}
		if (camera.position.y + y > mapView.getHeight()
				* mapView.getScaleY() - camera.viewportHeight / 2) {
			y = mapView.getHeight() * mapView.getScaleY()
					- camera.viewportHeight / 2 - camera.position.y;
		}

		// The lower limits are checked last, so they win when the map is narrower than the
		// viewport and both limits apply.
		if (camera.position.x + x < camera.viewportWidth / 2) {
			x = camera.viewportWidth / 2 - camera.position.x;
		}

		if (camera.position.y + y < camera.viewportHeight / 2) {
			y = camera.viewportHeight / 2 - camera.position.y;
		}

		// Only the camera moves here; tiles and cities are refreshed by the caller (touchUp, zoom)
		// so that they are not rebuilt on every drag step.
		camera.translate(x, y, 0);

		buildLoadingDialog();

	}

	/**
	 * Re-anchors every panel that already exists to the current camera, since panels live in world
	 * space and would otherwise stay behind when the camera moves. Menu bars go to the
	 * bottom-right corner, info panels to the top centre, and dialogs to the centre.
	 */
	private void buildLoadingDialog() {
		if (roleInfoPanel != null) {
			roleInfoPanel.setPosition(camera.position.x
					- roleInfoPanel.getWidth() / 2, camera.position.y
					+ camera.viewportHeight / 2
					- roleInfoPanel.getHeight());

		}

		if (cityInfoPanel != null) {
			cityInfoPanel.setPosition(camera.position.x
					- cityInfoPanel.getWidth() / 2, roleInfoPanel.getY()
					- cityInfoPanel.getHeight() - 3);
		}

		// The status bar's y depends on gatePanel being visible at the moment of the call, so
		// other menu bars shown without gatePanel leave the bar at the bottom after a camera move.
		if (statusBar != null) {
			// 如果gatePanel开启，状态条上移96
			if (gatePanel != null && gatePanel.isVisible()) {
				statusBar.setPosition(camera.position.x
						- camera.viewportWidth / 2, camera.position.y
						- camera.viewportHeight / 2 + 96);
			} else {
				statusBar.setPosition(camera.position.x
						- camera.viewportWidth / 2, camera.position.y
						- camera.viewportHeight / 2);
			}

		}

		if (gatePanel != null) {
			gatePanel.setPosition(camera.position.x
					+ camera.viewportWidth / 2 - gatePanel.getWidth(),
					camera.position.y - camera.viewportHeight / 2);
		}

		if (cityPanel != null) {
			cityPanel.setPosition(camera.position.x
					+ camera.viewportWidth / 2 - cityPanel.getWidth(),
					camera.position.y - camera.viewportHeight / 2);
		}

		if (barracksPanel != null) {
			barracksPanel.setPosition(camera.position.x
					+ camera.viewportWidth / 2 - barracksPanel.getWidth(),
					camera.position.y - camera.viewportHeight / 2);
		}

		if (commanderPanel != null) {
			commanderPanel.setPosition(camera.position.x
					- commanderPanel.getWidth() / 2, camera.position.y
					- commanderPanel.getHeight() / 2);
		}

		if (tavernPanel != null) {
			tavernPanel.setPosition(camera.position.x
					+ camera.viewportWidth / 2 - tavernPanel.getWidth(),
					camera.position.y - camera.viewportHeight / 2);
		}

		if (diplomacyPanel != null) {
			diplomacyPanel.setPosition(camera.position.x
					+ camera.viewportWidth / 2
					- diplomacyPanel.getWidth(), camera.position.y
					- camera.viewportHeight / 2);
		}

		if (armyPanel != null) {
			armyPanel.setPosition(camera.position.x
					+ camera.viewportWidth / 2 - armyPanel.getWidth(),
					camera.position.y - camera.viewportHeight / 2);
		}

		if (prisonPanel != null) {
			prisonPanel.setPosition(camera.position.x
					+ camera.viewportWidth / 2 - prisonPanel.getWidth(),
					camera.position.y - camera.viewportHeight / 2);
		}

		if (warehousePanel != null) {
			warehousePanel
					.setPosition(camera.position.x
							+ camera.viewportWidth / 2
							- warehousePanel.getWidth(), camera.position.y
							- camera.viewportHeight / 2);
		}

		if (marketPanel != null) {
			marketPanel.setPosition(camera.position.x
					+ camera.viewportWidth / 2 - marketPanel.getWidth(),
					camera.position.y - camera.viewportHeight / 2);
		}

		if (commercePanel != null) {
			commercePanel.setPosition(camera.position.x
					+ camera.viewportWidth / 2 - commercePanel.getWidth(),
					camera.position.y - camera.viewportHeight / 2);
		}

		if (tradePanel != null) {
			tradePanel.setPosition(camera.position.x
					+ camera.viewportWidth / 2 - tradePanel.getWidth(),
					camera.position.y - camera.viewportHeight / 2);
		}

		if (generalPanel != null) {
			generalPanel.setPosition(camera.position.x
					+ camera.viewportWidth / 2 - generalPanel.getWidth(),
					camera.position.y - camera.viewportHeight / 2);
		}

		// Centred panels subtract half their own size from the camera centre, so they stay centred
		// whatever their size.
		if (recruitPanel != null) {
			recruitPanel.setPosition(camera.position.x
					- recruitPanel.getWidth() / 2, camera.position.y
					- recruitPanel.getHeight() / 2);
		}

		if (signInPanel != null) {
			signInPanel.setPosition(camera.position.x
					- signInPanel.getWidth() / 2, camera.position.y
					- signInPanel.getHeight() / 2);
		}

		if (redPacketPanel != null) {
			redPacketPanel.setPosition(camera.position.x
					- redPacketPanel.getWidth() / 2, camera.position.y
					- redPacketPanel.getHeight() / 2);
		}

		if (duelPanel != null) {
			duelPanel.setPosition(camera.position.x
					+ camera.viewportWidth / 2 - duelPanel.getWidth(),
					camera.position.y - camera.viewportHeight / 2);
		}

	}

	/**
	 * Shows the detail panel for a role, or for the player's king when role0 is null. The pictures
	 * are loaded synchronously first, and the panel fades in, stays 5 seconds, fades out and then
	 * hides itself.
	 */
	private void showRoleInfo(Role role0) {

		Role role = role0;
		if (role == null) {
			Kingdom force = game.forceMap.get(GameContext.getInstance().playerForceCode);
			if (force != null) {
				role = force.king;
			}
		}

		// Roles with a non-empty origin use user-defined pictures keyed by origin, and all other
		// roles use the standard role groups.
		if (role.origin != null && !"".contentEquals(role.origin)) {
			List<String> userRoles = new ArrayList<String>();
			userRoles.add(role.origin);
			GameAssets.getInstance().loadUserRolePictures(userRoles);
		} else {
			GameAssets gameAssets = GameAssets.getInstance();
			List<Role> roles = new ArrayList<Role>();
			roles.add(role);
			gameAssets.loadRoleGroups(roles);
		}

		// Blocks until every queued asset is loaded, so the panel never draws with missing
		// textures. This can stall the frame while the pictures load.
		GameAssets.getInstance().assetManager.finishLoading();

		// The panel is created once and attached to hudLayer; later calls swap its role and call
		// rebuild.
		if (roleInfoPanel == null) {
			roleInfoPanel = new RoleDetailPanel(skin, role);

			hudLayer.addActor(roleInfoPanel);
		}

		roleInfoPanel.setVisible(true);
		roleInfoPanel.setPosition(camera.position.x
				- roleInfoPanel.getWidth() / 2, camera.position.y
				+ camera.viewportHeight / 2 - roleInfoPanel.getHeight());

		roleInfoPanel.role = role;
		roleInfoPanel.rebuild();

		// Clearing earlier actions restarts the 5-second timer on each call, so a pending fade-out
		// from a previous call cannot hide the new content early.
		roleInfoPanel.clearActions();
		roleInfoPanel.addAction(Actions.sequence(Actions.fadeIn(0.2f),
				Actions.delay(5), Actions.fadeOut(0.2f), Actions.run(new Runnable() {

					@Override
					public void run() {
						roleInfoPanel.setVisible(false);
					}
				})));
	}

	/**
	 * Rebuilds the city summary panel and shows it on the same 5-second fade timer as the role
	 * panel. It reads roleInfoPanel's y, so showRoleInfo has to have created that panel first.
	 */
	private void showCityInfo(City city) {

		if (cityInfoPanel == null) {
			cityInfoPanel = new CityDetailSprite(skin);
			hudLayer.addActor(cityInfoPanel);
		}

		cityInfoPanel.setVisible(true);
		cityInfoPanel.setPosition(camera.position.x
				- cityInfoPanel.getWidth() / 2, roleInfoPanel.getY()
				- cityInfoPanel.getHeight() - 3);

		CityDetailSprite sprite = cityInfoPanel;
		// Removes every child and re-adds only the background image, so the labels from the
		// previous city do not pile up.
		sprite.clearChildren();
		sprite.addActor(sprite.cityImage);
		if (city != null) {
			Game currentGame = GameContext.getInstance().game;
			// Labels are added only when the city has a main role. Otherwise only the background
			// is shown, because the king and governor cells need that role.
			if (city.selectMainRole() != null) {
				Role king = currentGame.forceMap.get(city.getCurrentForceCode()).king;
				// 每项依次为：显示内容、x坐标、距顶部的距离
				String[][] cells = { { city.name, "57", "30" },
						{ "" + city.getRating(), "260", "30" },
						{ "" + city.loyalty, "422", "30" },
						{ "" + city.gold, "555", "30" },
						{ "" + city.farming, "715", "30" },
						{ "" + city.roles.size(), "875", "30" },
						{ "" + city.reserveSoldiers, "1035", "30" },
						{ "" + king.getFullName(), "117", "70" },
						{ "" + city.officials.size(), "395", "70" },
						{ "" + city.grain, "555", "70" },
						{ "" + city.commerce, "715", "70" },
						{ "" + city.totalSoldiers(), "875", "70" },
						{ "" + city.faith, "1115", "70" },
						{ "" + city.selectMainRole().getFullName(), "120", "110" },
						{ "" + city.security, "395", "110" },
						{ "" + city.treasure, "555", "110" },
						{ "" + city.population, "715", "110" },
						{ "" + city.generals.size(), "875", "110" } };
				// The 18 cell rows are fixed, and each supplies its text, an x in pixels and a
				// distance from the top edge.
				for (int i = 0; i < 18; i++) {
					Label label = new Label("[STD]" + cells[i][0], sprite.skin);
					label.setOrigin(0, 0);
					// Converts the distance from the top into libGDX's bottom-up y. With a
					// 200-pixel image, a 20-pixel label and an offset of 30, y = 200 - 20 - 30 =
					// 150.
					label.setPosition(Integer.valueOf(cells[i][1]).intValue(),
							sprite.cityImage.getHeight() - label.getHeight()
									- Integer.valueOf(cells[i][2]).intValue());
					sprite.addActor(label);
				}
			}
		}

		cityInfoPanel.clearActions();
		cityInfoPanel.addAction(Actions.sequence(Actions.fadeIn(0.2f),
				Actions.delay(5), Actions.fadeOut(0.2f), Actions.run(new Runnable() {

					@Override
					public void run() {
						cityInfoPanel.setVisible(false);
					}
				})));
	}

	/**
	 * Creates the status bar on first call and places it at the bottom-left of the view.
	 */
	private void positionStatusBar() {
		if (statusBar == null) {
			statusBar = new StatusBar(skin);
			hudLayer.addActor(statusBar);
		}
		statusBar.setPosition(camera.position.x
				- camera.viewportWidth / 2, camera.position.y
				- camera.viewportHeight / 2);

	}

	/**
	 * Fills the status bar with the game year and month, the message and, when includeCastle0 is
	 * true, the command button and the remaining command points. The location button is visible
	 * either way.
	 */
	void showStatusText(String statusText, boolean includeCastle0) {
		StringBuffer time = new StringBuffer().append("[#DA7900]").append(
				game.startYear).append("[WHITE]年")
				.append("[#DA7900]").append(game.month).append("[WHITE]月")
				.append(GameUtils.indent());

		StringBuffer points = new StringBuffer().append("[#DA7900]").append(
				game.commandPoints).append("[]枚");

		StringBuffer status = new StringBuffer().append(GameUtils.indent())
				.append("[WHITE]").append(statusText);

		StatusBar bar = statusBar;
		bar.cityLabel.setText(time.toString());
		// The command points label and command button are hidden together when includeCastle0 is
		// false, which is how computer turns and errors show no command count.
		if (includeCastle0) {
			bar.commandButton.setVisible(true);
			bar.forceLabel.setVisible(true);
			bar.forceLabel.setText(points.toString());
			bar.locationButton.setVisible(true);
		} else {
			bar.commandButton.setVisible(false);
			bar.forceLabel.setVisible(false);
			bar.locationButton.setVisible(true);
		}
		bar.statusLabel.setText(status.toString());

		// Always places the bar 96 pixels above the bottom edge, which is the raised position used
		// while a menu bar is open, even when the menus are hidden.
		statusBar.setPosition(camera.position.x
				- camera.viewportWidth / 2, camera.position.y
				- camera.viewportHeight / 2 + 96);
	}

	/**
	 * Returns to the main gate menu. It removes the movement preview lines and the commander card,
	 * raises the status bar, and only after that slide finishes does it slide the gate menu in and
	 * prompt for a destination.
	 */
	private void openGatePanel() {

		// clear animation elements
		for (Actor actor : armyLayer.getChildren()) {
			// LineActor resources are disposed here because armyLayer.clear() below detaches
			// actors without freeing them. The resource is nulled so it is not disposed twice.
			if (actor instanceof LineActor) {
				LineActor line = (LineActor) actor;
				line.remove();
				if (line.resource != null) {
					line.resource.dispose();
					line.resource = null;
				}
			}
		}

		armyLayer.clear();

		if (commanderPanel != null) {
			commanderPanel.remove();
		}

		if (gatePanel == null) {
			gatePanel = new MainMenuBar(skin);
		}
		// The gate menu may have been detached by an earlier panelLayer.clear(), so it is
		// re-attached before it is shown.
		if (!gatePanel.hasParent()) {
			panelLayer.addActor(gatePanel);
		}

		if (statusBar != null) {
			// With no status bar, the gate menu is attached but never made visible or moved,
			// because its reveal runs only as the bar's completion step.
			statusBar.addAction(Actions.sequence(Actions.moveTo(
					camera.position.x - camera.viewportWidth / 2,
					camera.position.y - camera.viewportHeight / 2
							+ 96, .3f), Actions.run(new Runnable() {

				@Override
				public void run() {
					// Posting a runnable defers the reveal to the next frame on the render thread
					// instead of running it inside the action update.
					Gdx.app.postRunnable(new Runnable() {

						@Override
						public void run() {
							gatePanel.setVisible(true);

							gatePanel.addAction(Actions.moveTo(
									camera.position.x
											+ camera.viewportWidth / 2
											- gatePanel.getWidth(),
									camera.position.y
											- camera.viewportHeight / 2,
									0.3f));

							showStatusText("往何处去？", true);
						}

					});
				}
			})));
		}

	}

	/**
	 * Detaches every menu bar and slides the status bar back to the bottom edge, which is used
	 * when the player's turn ends.
	 */
	private void hideStatusBarPanel() {
		panelLayer.clear();

		if (statusBar != null) {
			statusBar.addAction(Actions.sequence(Actions.moveTo(
					camera.position.x - camera.viewportWidth / 2,
					camera.position.y - camera.viewportHeight / 2,
					.3f)));
		}
	}

	/**
	 * Shows the development menu using the same steps as the other bars: create it lazily, attach
	 * it if detached, raise the status bar by 96, and slide the bar into the bottom-right corner
	 * over 0.3 seconds.
	 */
	private void showCityPanel() {
		if (cityPanel == null) {
			cityPanel = new DevelopmentMenuBar(skin);
		}
		if (!cityPanel.hasParent()) {
			panelLayer.addActor(cityPanel);
		}

		statusBar.addAction(Actions.moveTo(camera.position.x
				- camera.viewportWidth / 2,
				camera.position.y - camera.viewportHeight / 2 + 96,
				.3f));

		cityPanel.addAction(Actions.moveTo(camera.position.x
				+ camera.viewportWidth / 2 - cityPanel.getWidth(),
				camera.position.y - camera.viewportHeight / 2, 0.3f));

		showStatusText("此处是城镇，请下达命令！", true);

	}

	private void showWarehousePanel() {

		if (warehousePanel == null) {
			warehousePanel = new TransportMenuPanel(skin);
		}

		if (!warehousePanel.hasParent()) {
			panelLayer.addActor(warehousePanel);
		}

		statusBar.addAction(Actions.moveTo(camera.position.x
				- camera.viewportWidth / 2,
				camera.position.y - camera.viewportHeight / 2 + 96,
				.3f));

		warehousePanel.addAction(Actions.moveTo(camera.position.x
				+ camera.viewportWidth / 2 - warehousePanel.getWidth(),
				camera.position.y - camera.viewportHeight / 2, 0.3f));

		showStatusText("此处是仓库，请下达命令！", true);
	}

	private void showMarketPanel() {

		if (marketPanel == null) {
			marketPanel = new FacilityMenuBar(skin);
		}

		if (!marketPanel.hasParent()) {
			panelLayer.addActor(marketPanel);
		}

		statusBar.addAction(Actions.moveTo(camera.position.x
				- camera.viewportWidth / 2,
				camera.position.y - camera.viewportHeight / 2 + 96,
				.3f));

		marketPanel.addAction(Actions.moveTo(camera.position.x
				+ camera.viewportWidth / 2 - marketPanel.getWidth(),
				camera.position.y - camera.viewportHeight / 2, 0.3f));

		showStatusText("此处是集市，往何处去?", true);

	}

	private void showCommercePanel() {
		if (commercePanel == null) {
			commercePanel = new TreasuryMenu(skin);
		}
		if (!commercePanel.hasParent()) {
			panelLayer.addActor(commercePanel);
		}

		statusBar.addAction(Actions.moveTo(camera.position.x
				- camera.viewportWidth / 2,
				camera.position.y - camera.viewportHeight / 2 + 96,
				.3f));

		commercePanel.addAction(Actions.moveTo(camera.position.x
				+ camera.viewportWidth / 2 - commercePanel.getWidth(),
				camera.position.y - camera.viewportHeight / 2, 0.3f));

		showStatusText("此处是商业中心，往何处去?", true);
	}

	private void showTradePanel() {
		if (tradePanel == null) {
			tradePanel = new MarketMenu(skin);
		}
		if (!tradePanel.hasParent()) {
			panelLayer.addActor(tradePanel);
		}

		statusBar.addAction(Actions.moveTo(camera.position.x
				- camera.viewportWidth / 2,
				camera.position.y - camera.viewportHeight / 2 + 96,
				.3f));

		tradePanel.addAction(Actions.moveTo(camera.position.x
				+ camera.viewportWidth / 2 - tradePanel.getWidth(),
				camera.position.y - camera.viewportHeight / 2, 0.3f));

		showStatusText("买进还是卖出?", true);
	}

	/**
	 * Moves the game to the next force and routes control by whose turn it is. On the player's
	 * turn it switches to REMINDER mode and recentres on the capital. On a computer turn it
	 * announces the force and plays its queued effects, which chain into the next advanceTurn
	 * while the mode stays COMPUTOR_STRATEGY.
	 */
	private void advanceTurn() {

		game.advanceTurn();

		int newForce = game.forceIndex;
		String currentForceCode = game.forceIds.get(newForce);
		// Force codes are compared ignoring case.
		if (currentForceCode.equalsIgnoreCase(GameContext.getInstance().playerForceCode)) {

			// REMINDER mode must be set before the queue is processed, so that an empty queue ends
			// the chain instead of scheduling another advanceTurn.
			game.mode = Game.Mode.REMINDER;

			processAnimationQueue();

			refreshVisibleCities(camera.position.x,
					camera.position.y);

			showStatusText("[#6ACEF2]" + game.playerId
					+ "[WHITE]大人，请选择自己的城池！", true);

			// Centres on the player's capital last. If no city has a main role of roleType 1, it
			// starts the game-over path instead.
			buildMenuDialog();
		} else {
			// The computer force's name is read from its king, so the force must exist in forceMap
			// and have a king.
			Kingdom force = game.forceMap.get(currentForceCode);

			StringBuffer buffer = new StringBuffer()
					.append("[#6ACEF2]")
					.append(force.king.getFullName())
					.append("[]军 ")
					.append("战略中... ");

			showStatusText(buffer.toString(), false);
			processAnimationQueue();
		}

	}

	/**
	 * Plays the queued effects one at a time. Each effect shows a frame for displayTime seconds
	 * and then, unless it waits for the player, calls this method again for the next one. When the
	 * queue is empty during COMPUTOR_STRATEGY, advanceTurn is scheduled after 0.5 seconds, which
	 * keeps the computer turns going.
	 */
	private void processAnimationQueue() {
		if (GameContext.getInstance().game.messageQueue.isEmpty()) {
			// 电脑的回合
			if (game.mode == Game.Mode.COMPUTOR_STRATEGY) {
				// The Timer task runs outside the current call stack, so turn after turn of
				// computer play does not deepen recursion.
				Timer.schedule(new Timer.Task() {

					@Override
					public void run() {

						advanceTurn();
					}
				}, .5f);
			}
		} else {

			// Only one effect is taken per call; the rest wait until the frame's completion
			// callback calls back in.
			final Effect effect = GameContext.getInstance().game.messageQueue
					.poll();

			if (effect != null) {
				final TableFrame frame = new TableFrame(skin);

				frame.table.clear();

				if (effect != null) {
					FrameSprite sprite = null;
					// Each listed animation type maps to a two-frame texture from the "main"
					// group. Types with no case, such as PK and ALLIANCE_PLAYER, show no sprite
					// but still get their text and the handling after the delay.
					switch (effect.animation) {
						case ALIENATIVE :
							sprite = new FrameSprite((Texture) GameAssets
									.getInstance().getAsset("main",
											"alien_animate"), 1, 2, 10);
							break;
						case FOOD :
							sprite = new FrameSprite(
									(Texture) GameAssets.getInstance()
											.getAsset("main", "food_animate"),
									1, 2, 10);
							break;
						case GOLD :
							sprite = new FrameSprite(
									(Texture) GameAssets.getInstance()
											.getAsset("main", "gold_animate"),
									1, 2, 10);
							break;
						case OFFER :
							sprite = new FrameSprite(
									(Texture) GameAssets.getInstance()
											.getAsset("main", "offer_animate"),
									1, 2, 10);
							break;
						case COMPUTOER_WAR :
							sprite = new FrameSprite((Texture) GameAssets
									.getInstance().getAsset("main",
											"war_animate"), 1, 2, 10);
							break;
						case PLAYER_WAR :
							sprite = new FrameSprite((Texture) GameAssets
									.getInstance().getAsset("main",
											"unattack_animate"), 1, 2, 10);
							break;
						case FLOOD :
							sprite = new FrameSprite((Texture) GameAssets
									.getInstance().getAsset("main",
											"flood_animate"), 1, 2, 10);
							break;
						case DRY :
							sprite = new FrameSprite((Texture) GameAssets
									.getInstance().getAsset("main",
											"dry_animate"), 1, 2, 10);
							break;
						case RIOD :
							sprite = new FrameSprite(
									(Texture) GameAssets.getInstance()
											.getAsset("main", "vio_animate"),
									1, 2, 10);
							break;
						case CAPTIVE :
							sprite = new FrameSprite(
									(Texture) GameAssets.getInstance()
											.getAsset("main", "cap_animate"), 1,
									2, 10);
							break;
						case ALLIANCE :
							sprite = new FrameSprite(
									(Texture) GameAssets.getInstance()
											.getAsset("main", "ally_animate"),
									1, 2, 10);
							break;
						default :
							break;
					}
					// Frames 0 and 1 loop for as long as the frame is shown.
					if (sprite != null) {
						sprite.playFrames(new int[] { 0, 1 }, true);
						frame.table.add(sprite);
						frame.table.row();
					}

					// The caption row is always built, but it is added only when the effect has a
					// non-empty name.
					InfoDialog dialog = new InfoDialog(frame.skin);
					String name = effect.name;
					dialog.table.clear();
					dialog.table.add().width(30);
					dialog.table.add("[WHITE]" + name).expand();

					if (effect.name != null && !"".contentEquals(effect.name)) {
						frame.table.add(dialog);
					}
				}
				// The frame's lower-left corner sits at the camera centre, not the frame's middle.
				frame.setPosition(camera.position.x,
						camera.position.y);
				hudLayer.addActor(frame);
				// The waiting time comes from the settings, so the player can change how fast the
				// effects pass.
				frame.addAction(Actions.sequence(Actions.delay(GameSettings.getInstance().displayTime),
						Actions.run(new Runnable() {

							@Override
							public void run() {
								frame.remove();
								// 为true时等待玩家在对话框中作答，不立即处理下一个动画
								boolean waitForAnswer = true;
								// A computer war changes city ownership, so the visible cities are
								// rebuilt before moving on.
								if (effect.animation == AnimateType.COMPUTOER_WAR) {
									refreshVisibleCities(
											camera.position.x,
											camera.position.y);
									waitForAnswer = false;
								} else if (effect.animation == AnimateType.PK) {
									// Confirming enters the tournament unless the player has
									// nothing left to fight. Declining lets the computer settle
									// it, and the next effect goes ahead straight away because
									// waitForAnswer is set to false below.
									final Dialog dialog = new Dialog("手中三国",
											skin);
									GameUtils.showConfirmDialog(dialog,
											"[#6ACEF2]汉帝[]正在举行一年一度的比武大会，你是否参加？",
											new ClickListener() {
												@Override
												public void clicked(InputEvent event, float x, float y) {
													dialog.remove();
													// PK开启
													Game g = GameContext.getInstance().game;
													List<Kingdom> tempKingdoms = new SafeArrayList<Kingdom>(
															g.forceMap.values());

													// The player has nothing to fight if only one force
													// is left, or two are left and the first listed is
													// either the "ZZ" force or the player's own force.
													if (tempKingdoms.size() == 1
															|| tempKingdoms.size() == 2
															&& (tempKingdoms.get(0).code.contentEquals("ZZ")
																	|| tempKingdoms.get(0).code
																			.contentEquals(GameContext.getInstance().playerForceCode))) {

														GameUtils.showToast("你已经天下无敌了！");

													} else {
														// Event 126 builds a TournamentStrategy with stage 5
														// and runs its first phase.
														GameContext.getInstance().mainGame.postActorEvent(126, null);
													}
												}
											},
											new ClickListener() {
												@Override
												public void clicked(InputEvent event, float x, float y) {
													dialog.remove();
													// 电脑自动结束比武大会
													Game game0 = GameContext.getInstance().game;
													// Forces are re-grouped by distributeForces and the
													// "ZZ" key is dropped. Random pairs then fight until
													// one key is left, and that force's roles gain
													// progress for the current event.
													game0.roleMapByName = GameUtils.distributeForces(null);

													List<String> keys = Collections
															.synchronizedList(new ArrayList<String>(
																	game0.roleMapByName.keySet()));
													keys.remove("ZZ");
													// Each round shuffles the list and fights the first
													// two keys. With keys [A, B, C], if A beats B the
													// key B is removed, leaving [A, C]. If fightForces
													// returns null, nothing is removed and the round
													// repeats with a new shuffle.
													while (keys.size() > 1) {
														Collections.shuffle(keys);
														String winner = GameUtils.fightForces(keys.get(0),
																keys.get(1));
														if (winner != null) {
															// When the winner is the first key the second one is
															// removed, otherwise the first. The winner is
															// assumed to be one of the two keys that fought.
															keys.remove(winner.contentEquals(keys.get(0)) ? 1 : 0);
														}

														GameUtils.refreshForceRoles();
													}

													for (Role role : game0.roleMapByName.get(keys.get(0))) {
														GameUtils.addProgress(role, game0.currentEvent);
													}

													GameUtils.showToast(game0.forceMap.get(keys.get(0)).king
															.getFullName() + "赢得了大赛，获得了奖励！");
												}
											});
									waitForAnswer = false;
								} else if (effect.animation == AnimateType.PLAYER_WAR) {

									// cities[0] is the player's city and cities[1] is the
									// computer's. When the computer city has roles, both squads
									// are built and the battle screen opens. When it has none, the
									// city simply changes hands.
									List<City> cities = effect.cities;

									// 确定战争双方
									City player = cities.get(0);
									City computer = cities.get(1);
									// Counts roles through an unmodifiable view. An empty list
									// means the city is undefended.
									if (Collections.unmodifiableList(computer.roles).size() != 0) {

										// 战前将体力和士兵
										// 调整至正常状态。
										List<Role> playerRoles = new SafeArrayList<Role>(
												Collections.unmodifiableList(player.roles));

										// Before battle the player's roles are healed to full
										// health, and their troop count is raised to at least
										// getBattlePower. It is never lowered.
										for (Role role : playerRoles) {
											role.setHealth(role.maxHealth);
											int maxMobility = GameUtils.getBattlePower(role);
											if (role.mobility < maxMobility) {
												role.setMobility(maxMobility);
											}
										}

										// Ascending order by damage + wise puts the weakest role
										// first, which the removal below relies on.
										Collections.sort(playerRoles, new Comparator() {
											@Override
											public int compare(Object o1, Object o2) {
												Role r1 = (Role) o1;
												Role r2 = (Role) o2;

												return Integer.valueOf(r1.damage + r1.wise)
														.compareTo(Integer.valueOf(r2.damage + r2.wise));
											}
										});

										// 剔除智武最低将领
										if (playerRoles.size() > 1) {
											playerRoles.remove(0);
										}

										// Each role adds (mobility / 1000 + 1) * 4 * 31 moves with
										// integer division. A role with mobility 2500 adds (2 + 1)
										// * 124 = 372, and one below 1000 adds 124.
										int moves = 0;
										for (Role role : playerRoles) {
											moves += (role.mobility / 1000 + 1) * 4 * 31;
										}

										// 决定战争的主角
										Role leader = null;
										for (Role role : playerRoles) {
											if (role.roleType == 1) {
												leader = role;
												break;
											}
										}

										// When a roleType 1 role is present, the squad shares
										// playerRoles as its member list. Otherwise the roles are
										// re-sorted with RoleOrderComparator and the first becomes
										// leader, with all of them copied into members.
										Squad g1 = new Squad();

										if (leader != null) {
											g1.leader = leader;
											g1.members = playerRoles;
										} else {
											Collections.sort(playerRoles, new RoleOrderComparator());
											g1.leader = playerRoles.get(0);

											g1.members.addAll(playerRoles);
										}

										g1.homeFief = player;
										g1.targetFief = computer;
										g1.rounds = 0;
										g1.moves = moves;

										for (Role role : g1.members) {
											role.baseStrength = 0;
										}

										// The defending squad is led by the city's main role.
										// Roles at zero health or below are set to 1 so every
										// defender can take part.
										Squad g2 = new Squad();
										g2.leader = computer.selectMainRole();

										// 战前将体力和士兵
										// 调整至正常状态
										for (Role role : Collections.unmodifiableList(computer.roles)) {
											if (role.health <= 0) {
												role.setHealth(1);
											}
										}

										g2.members.addAll(Collections.unmodifiableList(computer.roles));

										g2.homeFief = player;
										g2.targetFief = computer;
										// For the defending squad, rounds and moves take the
										// computer city's gold and grain.
										g2.rounds = computer.gold;
										g2.moves = computer.grain;

										for (Role role : g2.members) {
											role.baseStrength = 0;
										}

										// detect if the two forces are allies
										Set<String> allyAndFamily = allianceStore.findAllies(
												GameContext.getInstance().game.gameId,
												computer.getCurrentForceCode());
										allianceStore.findAllies(GameContext.getInstance().game.gameId,
												player.getCurrentForceCode());

										if (allyAndFamily.contains(player.getCurrentForceCode())) {
											processAnimationQueue();
											return;
										}

										// The squads are stored on the shared game object, which
										// the battle screen reads after the switch.
										game.playerMainGroup = g1;
										game.computerMainGroup = g2;

										game.playerGroups = new SafeArrayList<Squad>();
										game.computerGroups = new SafeArrayList<Squad>();

										game.useSecondaryMap = true;
										ScreenSwitcher.getInstance().switchScreen(ScreenEnum.BATTLE_SCREEN);

										return;
									}

									// 如果电脑无将，玩家无条件获胜
									GameUtils.moveCityToForce(computer,
											game.getForce(player.getCurrentForceCode()));

									// The player's first role moves into the captured city.
									GameUtils.moveRoleToCity(Collections.unmodifiableList(player.roles).get(0),
											computer);
									waitForAnswer = false;

								} else if (effect.animation == AnimateType.ALLIANCE_PLAYER) {
									// A computer force offers a random gift and asks for an
									// alliance. Accepting records the alliance and transfers the
									// gift, and rejecting just closes the dialog. Both answers
									// resume the queue, so the queue waits for the dialog.
									final List<City> cities = effect.cities;

									// choose random gifts
									StringBuffer message = new StringBuffer();
									int gold = 0;
									// Random.nextInt(n) returns 0 to n-1, so a city with 500 gold
									// offers between 0 and 499. The check for a positive value
									// keeps nextInt from throwing on zero or a negative amount.
									if (cities.get(0).gold > 0) {
										gold = new Random().nextInt(cities.get(0).gold);
									} else {
										gold = 0;
									}
									int food = 0;
									if (cities.get(0).grain > 0) {
										food = new Random().nextInt(cities.get(0).grain);
									} else {
										food = 0;
									}
									int treasure = 0;
									if (cities.get(0).treasure > 0) {
										treasure = new Random().nextInt(cities.get(0).treasure);
									} else {
										treasure = 0;
									}

									message.append(
											game.forceMap.get(cities.get(0).getCurrentForceCode()).king
													.getColoredName())
											.append("献上金:")
											.append("[#DA7900]")
											.append(gold)
											.append("[]")
											.append(", 粮:")
											.append("[#DA7900]")
											.append(food)
											.append("[]")
											.append(", 宝：")
											.append("[#DA7900]")
											.append(treasure)
											.append("[]")
											.append(", \n想与你结盟。同意否？");

									// Copied into final locals so the click listener can use the
									// amounts chosen when the dialog was built.
									final int addGold = gold;
									final int addFood = food;
									final int addTreasure = treasure;

									final Dialog dialog = new Dialog("手中三国", skin);

									ClickListener listener0 = new ClickListener() {
										@Override
										public void clicked(InputEvent event, float x, float y) {
											dialog.remove();

											// record the alliance
											Game g = GameContext.getInstance().game;
											City t = cities.get(0);

											AllyDao dao = GameContext.getInstance().mainGame.platform
													.getConfig().getAllyDao();

											// The alliance row is keyed by the game id, the
											// offering force's code and the player's code. An
											// existing row just has its count reset to 12, the
											// same count that the alliance list prints as
											// remaining.
											RoleSeed stats = dao.findByForces(
													GameContext.getInstance().game.gameId,
													t.getCurrentForceCode(),
													GameContext.getInstance().playerForceCode);
											if (stats == null) {
												stats = new RoleSeed();

												stats.maxLevel = GameContext.getInstance().game.gameId;
												stats.nameKey = t.getCurrentForceCode();
												stats.nameText = GameContext.getInstance().playerForceCode;
												stats.count = 12;

												dao.insert(stats);
											} else {
												stats.count = 12;
												dao.updateDuration(stats);
											}

											// The gift goes to the first player city whose main
											// role has roleType 1. If there is none, the gift is
											// lost, although it is still taken from the offering
											// city.
											for (City city : Collections.synchronizedList(
													g.forceMap.get(GameContext.getInstance().playerForceCode).cities)) {
												if (city.selectMainRole().roleType == 1) {
													city.setGold(city.gold + addGold);
													city.setGrain(city.grain + addFood);
													city.setTreasure(city.treasure + addTreasure);
													break;
												}
											}

											// gifts are taken from the offering city
											t.setGold(t.gold - addGold);
											t.setGrain(t.grain - addFood);
											t.setTreasure(t.treasure - addTreasure);

											// Accepting resumes the queue here, because
											// waitForAnswer stayed true for this effect.
											processAnimationQueue();
										}
									};

									// hide() plays the dialog's closing animation and the removal
									// follows a second later. The queue resumes at once.
									ClickListener listener1 = new ClickListener() {
										@Override
										public void clicked(InputEvent event, float x, float y) {
											dialog.hide();
											Timer.schedule(new Timer.Task() {
												@Override
												public void run() {
													dialog.remove();
												}
											}, 1);
											processAnimationQueue();
										}
									};

									GameUtils.showConfirmDialog(dialog, message.toString(), listener0,
											listener1);
								} else {
									waitForAnswer = false;
								}

								// Effects that needed no answer go straight to the next one.
								// Effects still waiting resume from their dialog listeners.
								if (!waitForAnswer)
									processAnimationQueue();
							}
						})));

			}
		}
	}

	/**
	 * Only clears the highlight on the current widgets; the selection fields stay as they are.
	 */
	private void clearCitySprites() {
		for (Actor actor : cityLayer.getChildren()) {
			if (actor instanceof CityWidget) {
				CityWidget sprite = (CityWidget) actor;
				if (sprite.selected) {
					sprite.setSelected(false);
				}
			}
		}
	}

	/**
	 * Shows the role picker for a list of roles. The selection limit comes from the context's
	 * multiplier for enemy lists and from its stage for own lists; a negative value leaves the
	 * previous limit. Pictures are loaded synchronously before the roles are shown.
	 */
	private void showRolesList(List<Role> roles, boolean isEnemy,
			boolean isRecruiting, StrategyContext context, boolean selectable) {

		if (rolesListPanel == null) {
			rolesListPanel = new RoleSelectPanel(skin);
		}

		if (!rolesListPanel.hasParent()) {
			rolesLayer.addActor(rolesListPanel);
		}

		rolesListPanel.setVisible(true);
		rolesListPanel.selectable = selectable;

		rolesLayer.setPosition(camera.position.x
				- camera.viewportWidth / 2, camera.position.y
				- camera.viewportHeight / 2);

		rolesListPanel.recruitMode = isRecruiting;

		// For an enemy list with multiplier 1 the player picks one role. RoleTransferStrategy sets
		// stage to Integer.MAX_VALUE, which leaves own lists with no practical limit.
		if (isEnemy && context.multiplier >= 0) {
			rolesListPanel.maxSelect = context.multiplier;
		} else if (!isEnemy && context.stage >= 0) {
			rolesListPanel.maxSelect = context.stage;
		}

		// The pool offered for assigning troops is the source city's reserve plus soldiers already
		// drafted in this strategy (context.supply). Event 64 or 65 writes the panel's adjusted
		// values back to the city.
		if (context.source != null) {
			rolesListPanel.reserveSoldiers = context.source.reserveSoldiers
					+ context.supply;
			rolesListPanel.specialSoldiers = context.source.faith;
		}

		// Splits the roles by picture source: those with an origin use user-defined pictures, and
		// the rest use standard pictures keyed by role code.
		List<String> documentRoles = new ArrayList<String>();
		List<String> availableRoles = new ArrayList<String>();
		for (Role role : roles) {
			if (role.origin != null && !"".contentEquals(role.origin)) {
				documentRoles.add(role.origin);
			} else {
				availableRoles.add(role.code);
			}
		}

		GameAssets.getInstance().loadUserRolePictures(documentRoles);
		GameAssets.getInstance().addRolePictures(availableRoles);

		// Blocks until all the pictures are loaded, so the list never draws missing portraits.
		GameAssets.getInstance().assetManager.finishLoading();

		if (isEnemy) {
			rolesListPanel.highlightColor = GameConstants.darkTones[1];
		} else {
			rolesListPanel.highlightColor = GameConstants.darkTones[0];
		}

		// The list is filled after the selection limit and highlight colour are set, so showRoles
		// can use both.
		rolesListPanel.showRoles(roles);

		if (context.label != null) {
			rolesListPanel.showTip(context.label);
		}
	}

	private void hideRolesList() {
		rolesListPanel.setVisible(false);
	}

	/**
	 * Shows a sign-in award panel filled from a server reply. The request is posted, the method
	 * waits on the listener, and it adds one row per returned key/value pair. The loading
	 * indicator stays up for the whole wait, and a back button is always added at the end.
	 */
	private void showSignInPanel() {
		if (signInPanel == null) {
			signInPanel = new CloseablePanel(skin);
		}

		// popupLayer holds a single popup: it is emptied before this panel is attached, which
		// detaches the red packet panel if that one is open.
		if (!signInPanel.hasParent()) {
			popupLayer.clear();
			popupLayer.addActor(signInPanel);
		}

		signInPanel.setVisible(true);
		signInPanel.addAction(Actions.moveTo(camera.position.x
				- signInPanel.getWidth() / 2, camera.position.y
				- signInPanel.getHeight() / 2, 0.3f));

		final CloseablePanel panel = signInPanel;
		panel.table.clear();
		panel.table.add("[STD]签到时间[]").padRight(100);
		panel.table.add("[STD]账号");
		panel.table.row();

		// The listener fills this result object; its data map is read only after awaitResult
		// returns true.
		SignInResult result = new SignInResult();
		BlockingHttpListener listener = new BlockingHttpListener(result);

		// The loading indicator is taken from whatever screen is current and hidden again after
		// the request in every path.
		if (GameContext.getInstance().mainGame.getCurrentScreen() != null) {
			GameContext.getInstance().mainGame.getCurrentScreen().showLoading();
		}

		// POST body with the device id from the platform and the current time in milliseconds,
		// form-encoded by HttpParametersUtils.
		HttpRequestBuilder builder = new HttpRequestBuilder();
		Map<String, String> params = new HashMap<String, String>();
		params.put("imei", GameContext.getInstance().mainGame.platform.getImei());
		params.put("now", String.valueOf(new Date().getTime()));
		Net.HttpRequest request = builder.newRequest().method("POST")
				.url("http://manage.game.example/client/signon/award")
				.content(HttpParametersUtils.convertHttpParameters(params)).build();
		Gdx.net.sendHttpRequest(request, listener);

		// Three outcomes: rows for a non-empty map, a "sign-in failed" toast for an empty or
		// missing map, and a server-error toast when the wait returns false or throws.
		try {
			if (listener.awaitResult()) {
				if (result.data != null && result.data.keySet().size() != 0) {
					Map<String, String> data = result.data;
					for (String key : data.keySet()) {
						panel.table.add("[STD]" + key + "[]").padRight(100);
						panel.table.add("[STD]" + data.get(key) + "[]");
						panel.table.row();
					}
				} else {
					GameUtils.showToast("签到失败，请稍后重试！");
				}
			} else {
				GameUtils.showToast("请求服务器结果时发生错误，请重试！");
			}
		} catch (InterruptedException | ExecutionException e) {
			GameUtils.showToast("请求服务器结果时发生错误，请重试！");
		}

		if (GameContext.getInstance().mainGame.getCurrentScreen() != null) {
			GameContext.getInstance().mainGame.getCurrentScreen().loadingDialog.hide();
		}

		Button button = new Button(panel.skin);
		button.add("[BLACK]返    回");
		button.addListener(new CloseListener(panel));
		panel.table.add(button).colspan(2);

		showStatusText("大人，请查看签到列表！", false);
	}

	/**
	 * Shows the red packet result panel in the same request-then-fill way as the sign-in panel.
	 * Keys that start with "__$$" are summary fields for the header rows, and every other key is
	 * one recipient row in a scrolling table.
	 */
	private void showRedPacketPanel() {
		if (redPacketPanel == null) {
			redPacketPanel = new PopupPanel(skin);
		}

		if (!redPacketPanel.hasParent()) {
			popupLayer.clear();
			popupLayer.addActor(redPacketPanel);
		}

		redPacketPanel.setVisible(true);
		redPacketPanel.addAction(Actions.moveTo(camera.position.x
				- redPacketPanel.getWidth() / 2, camera.position.y
				- redPacketPanel.getHeight() / 2, 0.3f));

		final PopupPanel panel = redPacketPanel;
		panel.table.clear();

		RedPacketResult result = new RedPacketResult();
		BlockingHttpListener listener = new BlockingHttpListener(result);

		if (GameContext.getInstance().mainGame.getCurrentScreen() != null) {
			GameContext.getInstance().mainGame.getCurrentScreen().showLoading();
		}

		HttpRequestBuilder builder = new HttpRequestBuilder();
		Map<String, String> params = new HashMap<String, String>();
		params.put("imei", GameContext.getInstance().mainGame.platform.getImei());
		params.put("batch", "-1");
		params.put("now", String.valueOf(new Date().getTime()));
		Net.HttpRequest request = builder.newRequest().method("POST")
				.url("http://manage.game.example/client/redpaper/award")
				.content(HttpParametersUtils.convertHttpParameters(params)).build();
		Gdx.net.sendHttpRequest(request, listener);

		try {
			if (listener.awaitResult()) {
				if (result.data != null && result.data.keySet().size() != 0) {
					Map<String, String> data = result.data;
					// A "__$$mode" value of "1" selects the coin red packet title, and any other
					// value, or none, gives the plain title.
					panel.table.add("[STD]红包种类[]");
					if ("1".contentEquals(data.get("__$$mode"))) {
						panel.table.add("三国币红包[]");
					} else {
						panel.table.add("[STD]红包[]");
					}
					panel.table.row();
					panel.table.add("[STD]红包总数[]");
					panel.table.add(data.get("__$$total_amount"));
					panel.table.add("[STD]总份数[]");
					panel.table.add(data.get("__$$total_persons"));
					panel.table.row();
					panel.table.add("[STD]发放时间[]");
					panel.table.add(data.get("__$$create_time"));
					panel.table.add("[STD]剩余份数[]");
					panel.table.add(data.get("__$$rest_persons"));
					panel.table.row();
					panel.table.add("[STD]剩余数量[]");
					panel.table.add(data.get("__$$rest_amount")).colspan(3);
					panel.table.row();
					panel.table.add("[STD]红包详情[]").colspan(4);
					panel.table.row();

					Table table = new Table(panel.skin);
					ScrollPane pane = new ScrollPane(table);
					// The align value 10 is Align.top | Align.left in libGDX, so the list grows
					// from the top-left of the scroll area.
					panel.table.add(pane).colspan(4).fill().expand().align(10);
					panel.table.row();

					table.add("[STD]昵称[]");
					table.add("[STD]奖励[]").padRight(10);
					table.add("[STD]领取时间[]");
					table.row();

					// 每条记录为"奖励_时间_是否本人"
					for (String key : data.keySet()) {
						// Summary keys are skipped because the header rows above already show
						// them. Each recipient value is split on underscores and needs at least
						// three parts.
						if (!key.startsWith("__$$")) {
							String[] parts = data.get(key).split("_");
							if ("1".contentEquals(parts[2])) {
								table.add("[RED]" + key + "[]");
								table.add("[RED]" + parts[0] + "[]").padRight(10);
								table.add("[RED]" + parts[1] + "[]");
							} else {
								table.add(key);
								table.add("[STD]" + parts[0] + "[]").padRight(10);
								table.add(parts[1]);
							}
							table.row();
						}
					}
				} else {
					GameUtils.showToast("签到失败，请稍后重试！");
				}
			} else {
				GameUtils.showToast("请求服务器结果时发生错误，请重试！");
			}
		} catch (InterruptedException | ExecutionException e) {
			GameUtils.showToast("请求服务器结果时发生错误，请重试！");
		}

		if (GameContext.getInstance().mainGame.getCurrentScreen() != null) {
			GameContext.getInstance().mainGame.getCurrentScreen().loadingDialog.hide();
		}

		Button button = new Button(panel.skin);
		button.add("[BLACK]返    回");
		button.addListener(new PopupPanelClickListener(panel));
		panel.table.add(button).colspan(4);

		showStatusText("大人，请查看抢红包结果。红色信息代表您本人！", false);
	}

	/**
	 * Lists every other force that still holds cities, two per row, each marked as allied with the
	 * months remaining or as hostile. Picking a row stores a pending target and action on the
	 * sprite, which events 75 to 77 act on.
	 */
	private void showAllianceList() {

		if (allianceListSprite == null) {
			allianceListSprite = new AllianceListSprite(skin);
		}

		if (!allianceListSprite.hasParent()) {
			allianceLayer.addActor(allianceListSprite);
		}

		allianceListSprite.setVisible(true);
		allianceLayer.setPosition(camera.position.x
				- camera.viewportWidth / 2, camera.position.y
				- camera.viewportHeight / 2);

		// The player's own force and the "ZZ" force are left out.
		List<Kingdom> kingdoms = new SafeArrayList<Kingdom>();
		for (Kingdom trial : new SafeArrayList<Kingdom>(game.forceMap.values())) {
			if (!trial.code.contentEquals(GameContext.getInstance().playerForceCode)
					&& !trial.code.contentEquals("ZZ")) {
				kingdoms.add(trial);
			}
		}

		final AllianceListSprite sprite = allianceListSprite;
		sprite.rootTable.clear();
		// 4 is Align.bottom in libGDX, so the contents settle to the bottom of the root table.
		sprite.rootTable.align(4);
		sprite.listTable = new Table(sprite.skin);
		sprite.listTable.setTransform(false);
		sprite.scrollPane = new ScrollPane(sprite.listTable);
		sprite.rootTable.add(sprite.scrollPane).fill().expand().align(10);

		int index = 1;
		for (final Kingdom kingdom : kingdoms) {
			// Forces with no cities are skipped, and they do not advance the index that starts new
			// rows.
			if (kingdom != null && Collections.synchronizedList(kingdom.cities) != null
					&& Collections.synchronizedList(kingdom.cities).size() > 0) {
				// A force with no king is given one here: the best official found is marked
				// roleType 1 and stored as king and kingCode. This changes game data while the
				// list is being built.
				if (kingdom.king == null) {
					Role role = GameUtils.findBestOfficial(kingdom, null, true);
					role.roleType = 1;
					kingdom.setKing(role);
					kingdom.kingCode = role.code;
				}

				ForceRow row = new ForceRow(kingdom.king.getFullName(),
						Collections.synchronizedList(kingdom.cities).size(),
						(Texture) GameAssets.getInstance().getAsset("_flags_", kingdom.code),
						sprite.skin);

				StringBuffer buffer = new StringBuffer();
				Role king = kingdom.king;
				if (king == null) {
					buffer.append("数据有误！");
				}

				// The alliance counts as active only when the stored count is above 0. A row found
				// with count 0 shows as hostile but is still passed to the row listener.
				RoleSeed alliance = GameContext.getInstance().mainGame.platform.getConfig()
						.getAllyDao().findByForces(GameContext.getInstance().game.gameId,
								GameContext.getInstance().playerForceCode, kingdom.code);
				if (alliance != null && alliance.count > 0) {
					buffer.append("已同盟，还剩");
					buffer.append(GameUtils.padNumber(alliance.count));
					buffer.append("个月。");
				} else {
					buffer.append("敌对。 ");
				}

				row.addListener(new AllianceActionListener(sprite, king, alliance, kingdom));
				row.label.setText(buffer.toString());
				row.setScale(0.9f);
				sprite.listTable.add(row).height(65);

				// 每行两个势力
				if (index % 2 == 0) {
					sprite.listTable.row();
				}
				index++;
			}
		}

		// Below the list come an info bar for messages such as "please select a force" and a row
		// of three texture buttons, whose listeners post events 75, 76 and 77 according to their
		// class names.
		sprite.rootTable.row();
		sprite.infoPanel = new StatusBar(sprite.skin);
		sprite.infoPanel.setMessage("请选择势力!");
		sprite.rootTable.add(sprite.infoPanel).align(10);
		sprite.rootTable.row();

		Table buttons = new Table(sprite.skin);

		final TextureGroup confirm = new TextureGroup((Texture) GameAssets.getInstance()
				.getAsset("main", "confirm"));
		confirm.addListener(new AllianceCommand75Listener(sprite, confirm));
		buttons.add(confirm).padLeft(10).padRight(10);

		final TextureGroup abort = new TextureGroup((Texture) GameAssets.getInstance()
				.getAsset("main", "abort"));
		abort.addListener(new AllianceCommand76Listener(sprite, abort));
		buttons.add(abort).padLeft(10).padRight(10);

		final TextureGroup back = new TextureGroup((Texture) GameAssets.getInstance()
				.getAsset("main", "back"));
		back.addListener(new AllianceCommand77Listener(sprite, back));
		buttons.add(back).padLeft(10).padRight(10);

		sprite.rootTable.add(buttons).align(16);
	}

	private void hideAllianceList() {
		allianceListSprite.setVisible(false);
	}

	/**
	 * Runs strategy.execute() and then shows a card naming the acting role and the strategy title.
	 * The role is context.role, or else the first roleType 1 role in context.roles, or else the
	 * first of those roles.
	 */
	private void showCommandPanel() {
		strategy.execute();

		if (commanderPanel != null) {
			commanderPanel.remove();
		}

		// When neither context.role nor context.roles is set, no new card is made and the old one
		// stays removed.
		if (strategy.context.role != null) {
			commanderPanel = new RoleCard(strategy.context.role, strategy.title,
					skin);
		} else if (strategy.context.roles != null) {
			// 显示君主或第一将军的名字

			Role commander = null;
			for (Role role : strategy.context.roles) {
				if (role.roleType == 1) {
					commander = role;
					break;
				}
			}

			if (commander == null) {
				commander = strategy.context.roles.get(0);
			}
			commanderPanel = new RoleCard(commander, strategy.title, skin);
		}

		if (commanderPanel != null) {
			commanderPanel.setPosition(camera.position.x
					- commanderPanel.getWidth() / 2, camera.position.y
					- commanderPanel.getHeight() / 2);

			hudLayer.addActor(commanderPanel);
		}
	}

	/**
	 * Called after each finished command. With no command points left it ends the player's turn
	 * and hands control to the computer. Otherwise it returns to the gate menu for the selected
	 * city.
	 */
	final void startNextPhase() {

		if (commanderPanel != null) {
			commanderPanel.remove();
		}

		if (tavernPanel != null) {
			tavernPanel.setVisible(false);
		}

		// Zero or negative points end the turn: the highlights are cleared, the mode switches to
		// COMPUTOR_STRATEGY so the effect queue keeps chaining turns, and the menus are closed.
		if (game.commandPoints <= 0) {

			clearCitySprites();

			game.mode = Game.Mode.COMPUTOR_STRATEGY;

			hideStatusBarPanel();
			advanceTurn();
		} else {

			// With points left but no city selected, nothing is reopened and the player has to tap
			// a city.
			if (selectedSprite == null || selectedSprite.city == null) {
				return;
			}

			// refreshVisibleCities replaces the city widgets, so the widget with the same city
			// code is looked up again to keep selectedSprite pointing at a live actor.
			for (Actor actor : cityLayer.getChildren()) {
				if (actor instanceof CityWidget) {
					CityWidget realSprite = (CityWidget) actor;
					if (realSprite.city.code
							.contentEquals(selectedSprite.city.code)) {
						selectedSprite = realSprite;
						break;
					}
				}
			}

			panelLayer.clear();
			openGatePanel();
		}
	}

	/**
	 * Shows the confirm bar once the status bar has risen, using the same deferred reveal as
	 * openGatePanel. Events 67 to 69 come from this bar.
	 */
	private void showEventPanel() {
		if (tavernPanel == null) {
			tavernPanel = new ConfirmMenuBar(skin);
		}
		if (!tavernPanel.hasParent()) {
			panelLayer.addActor(tavernPanel);
		}

		if (statusBar != null) {
			statusBar.addAction(Actions.sequence(Actions.moveTo(
					camera.position.x - camera.viewportWidth / 2,
					camera.position.y - camera.viewportHeight / 2
							+ 96, .3f), Actions.run(new Runnable() {
				@Override
				public void run() {
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							tavernPanel.setVisible(true);

							tavernPanel.addAction(Actions.moveTo(
									camera.position.x
											+ camera.viewportWidth / 2
											- tavernPanel.getWidth(),
									camera.position.y
											- camera.viewportHeight / 2,
									0.3f));

						}

					});
				}
			})));
		}
	}

	/**
	 * Shows the numeric input with a message. The caller configures its range with setup
	 * afterwards.
	 */
	private void showPrompt(String prompt0) {
		if (promptPanel == null) {
			promptPanel = new NumberInputSprite(skin);
		}

		if (!promptPanel.hasParent()) {
			promptLayer.addActor(promptPanel);
		}

		promptPanel.setVisible(true);
		promptLayer.setPosition(camera.position.x
				- camera.viewportWidth / 2, camera.position.y
				- camera.viewportHeight / 2);

		promptPanel.setPrompt(prompt0);
	}

	private void hidePrompt() {
		promptPanel.setVisible(false);
	}

	/**
	 * Rebuilds the city widgets inside a window around (x, y). The window starts 1920 left of and
	 * 1152 below the point, clamped at 0, and extends 3840 by 2304 from there. Around (1000, 500)
	 * that gives x from 0 to 3840 and y from 0 to 2304. Each widget posts event 44 when tapped.
	 */
	synchronized final void refreshVisibleCities(float x, float y) {
		float leftDownX = x - 320f * 6;
		float leftDownY = y - 192f * 6;

		if (leftDownX < 0) {
			leftDownX = 0;
		}

		if (leftDownY < 0) {
			leftDownY = 0;
		}

		// The window keeps its full size after the clamp, so near the origin it reaches further to
		// the right and upward instead of shrinking.
		float rightUpX = leftDownX + 640f * 6;
		float rightUpY = leftDownY + 384f * 6;

		if (rightUpX < 0) {
			rightUpX = 0;
		}

		if (rightUpY < 0) {
			rightUpY = 0;
		}

		Logger.debug("leftDownX:" + leftDownX + ",leftDownY:" + leftDownY);
		Logger.debug("rightUpX:" + rightUpX + ",rightUpY:" + rightUpY);
		Logger.debug("camear" + ".x:" + camera.position.x + ",camear.y:"
				+ camera.position.y);
		// All existing widgets are dropped and new ones made, so any reference held to an old
		// widget points at a detached actor after this call.
		cityLayer.clear();

		for (Kingdom forceRoles : game.forceMap.values()) {
			List<City> cities = Collections.synchronizedList(forceRoles.cities);

			for (final City city : cities) {
				float cityX = city.capacity;
				float cityY = city.ranking;

				// Uses the mapScale field, so ZoomListener has to update it before calling this.
				float x0 = cityX * mapScale;
				float y0 = cityY * mapScale;

				if (x0 > leftDownX && x0 < rightUpX && y0 > leftDownY
						&& y0 < rightUpY) {
					final CityWidget sprite = new CityWidget(skin, city);
					sprite.city = city;
					sprite.refresh();

					sprite.setOrigin(0, 0);
					// Widgets are drawn at half a unit less than the map scale: 1.0 at map scale
					// 1.5, and 0.7 at the minimum of 1.2.
					sprite.setScale(mapScale - 0.5f);
					sprite.setPosition(x0, y0);

					// A tap does not act directly; it posts event 44 with the widget so that
					// handleEvent deals with it like every other input.
					sprite.addListener(new ClickListener() {
						@Override
						public void clicked(InputEvent event, float x, float y) {
							GameContext.getInstance().mainGame.postActorEvent(44, sprite);
						}
					});
					// The highlight is restored by matching city codes against selectedCity,
					// because the widget that was selected before no longer exists.
					if (selectedCity != null
							&& city.code.contentEquals(selectedCity.code)) {
						sprite.setSelected(true);

					} else {
						sprite.setSelected(false);
					}
					cityLayer.addActor(sprite);
				}
			}
		}
	}

	/**
	 * Unlike the other menu bars, this one does not move the status bar itself; showStatusText
	 * places the bar at the raised position instead.
	 */
	private void showArmyPanel() {
		if (armyPanel == null) {
			armyPanel = new MilitaryMenu(skin);
		}

		if (!armyPanel.hasParent()) {
			panelLayer.addActor(armyPanel);
		}

		armyPanel.setVisible(true);

		armyPanel.addAction(Actions.moveTo(camera.position.x
				+ camera.viewportWidth / 2 - armyPanel.getWidth(),
				camera.position.y - camera.viewportHeight / 2, 0.3f));

		showStatusText("此处是军队，请下达命令！", true);
	}

	/**
	 * Pauses the music and unregisters the handler, so events posted while another screen is shown
	 * are not handled here. resume and show register it again.
	 */
	@Override
	public void hide() {
		super.hide();
		if (bgm != null && bgm.isPlaying()) {
			bgm.pause();
		}
		GameContext.getInstance().mainGame.removeEventHandler(this);
	}

	/**
	 * Frees the screen's own textures and panels, the map tiles and the role and main asset
	 * groups, then calls the base dispose last.
	 */
	@Override
	public void dispose() {

		Logger.log(logTag, "Main Game Screen is disposing...");
		GameContext.getInstance().mainGame.removeEventHandler(this);
		// Removes every registered handler, not only this screen's.
		GameContext.getInstance().mainGame.clearEventHandlers();

		if (roleInfoPanel != null) {
			roleInfoPanel = null;
		}

		if (cityInfoPanel != null) {
			cityInfoPanel = null;
		}

		// Role and item rows are detached from their tables before the panel references are
		// dropped.
		if (rolesListPanel != null) {
			RoleSelectPanel panel = rolesListPanel;
			panel.background.dispose();
			for (Actor actor : panel.roleTable.getChildren()) {
				if (actor instanceof RoleDetailPanel) {
					((RoleDetailPanel) actor).remove();
				}
			}
			panel.selectedRoles.clear();
			rolesListPanel = null;
		}

		if (allianceListSprite != null) {
			allianceListSprite.background.dispose();
			allianceListSprite = null;
		}

		if (promptPanel != null) {
			promptPanel.background.dispose();
			promptPanel = null;
		}

		if (weaponPanel != null) {
			WeaponSelectPanel panel = weaponPanel;
			panel.background.dispose();
			for (Actor actor : panel.listTable.getChildren()) {
				if (actor instanceof ItemRow) {
					ItemRow row = (ItemRow) actor;
					row.remove();
					row.clear();
				}
			}
			panel.selectedItem = null;
			weaponPanel = null;
		}

		if (recruitPanel != null) {
			SaveSlotPanel panel = recruitPanel;
			panel.hintButton.dispose();
			panel.slotButton1.dispose();
			panel.slotButton2.dispose();
			panel.slotButton3.dispose();
			panel.slotButton4.dispose();
			recruitPanel = null;
		}

		if (strategyPanel != null) {
			strategyPanel.viewBox.dispose();
			strategyPanel = null;
		}

		if (signInPanel != null) {
			signInPanel.background.dispose();
			signInPanel = null;
		}

		cityLayer.clear();

		// 释放地图瓦片及其纹理
		MapGrid grid = this.mapView;
		// Only tiles that have an atlas are freed; for those, the tile actor is removed and the
		// atlas disposed, and both array cells are set to null.
		for (int i = 0; i < grid.tiles.length; i++) {
			for (int j = 0; j < grid.tiles[i].length; j++) {
				if (grid.atlases[i][j] != null) {
					grid.tiles[i][j].remove();
					grid.tiles[i][j] = null;
					grid.atlases[i][j].dispose();
					grid.atlases[i][j] = null;
				}
			}
		}
		this.mapView.clear();

		// These groups are unloaded from the shared asset manager, so another screen that uses
		// them has to load them again.
		GameAssets.getInstance().unloadGroup("main");
		GameAssets.getInstance().unloadGroup("_user_defined_roles_");
		GameAssets.getInstance().unloadGroup("_roles_");

		super.dispose();
	}

	/**
	 * Draws the road network for moves between cities: blue lines from every city other than the
	 * selected one to its neighbours, and red lines from the selected city to its neighbours.
	 * openGatePanel removes them.
	 */
	private void showMovementPreview() {
		// hide the role and city info panels
		roleInfoPanel.addAction(Actions.hide());
		cityInfoPanel.addAction(Actions.hide());

		// collect blue lines
		List<Vector2> listStart0 = new ArrayList<Vector2>();
		List<Vector2> listEnd0 = new ArrayList<Vector2>();

		for (Kingdom forceRoles : game.forceMap.values()) {
			List<City> cities = Collections.synchronizedList(forceRoles.cities);

			for (City city : cities) {
				float cityX = city.capacity;
				float cityY = city.ranking;
				float x0 = cityX * mapScale;
				float y0 = cityY * mapScale;

				// Without a selected city every city is skipped, so only empty line sets are
				// drawn.
				if (selectedSprite == null || selectedSprite.city == null)
					continue;

				if (!city.code.contentEquals(selectedSprite.city.code)) {

					List<City> neighbords = GameUtils.getNeighborCities(city);
					for (City neighbord : neighbords) {
						float cityX0 = neighbord.capacity;
						float cityY0 = neighbord.ranking;
						float x1 = cityX0 * mapScale;
						float y1 = cityY0 * mapScale;

						// Line ends are shifted by (mapScale - 0.5) * 90 and * 60, the same factor
						// the city widgets are scaled by. At map scale 1.5 the shift is (90, 60).
						listStart0.add(new Vector2(x0 + (mapScale - 0.5f)
								* 90f, y0 + (mapScale - 0.5f) * 60f));
						listEnd0.add(new Vector2(x1 + (mapScale - 0.5f) * 90f,
								y1 + (mapScale - 0.5f) * 60f));
					}
				}
			}
		}

		// Every blue segment goes into one LineActor, so each colour is a single actor however
		// many roads there are.
		LineActor b0 = new LineActor(listStart0, listEnd0, Color.BLUE);

		armyLayer.addActor(b0);

		// show red lines
		List<Vector2> listStart1 = new ArrayList<Vector2>();
		List<Vector2> listEnd1 = new ArrayList<Vector2>();

		if (selectedSprite != null && selectedSprite.city != null) {

			float cityX = selectedSprite.city.capacity;
			float cityY = selectedSprite.city.ranking;

			float x0 = cityX * mapScale;
			float y0 = cityY * mapScale;

			List<City> neighbords = GameUtils
					.getNeighborCities(selectedSprite.city);
			for (City neighbord : neighbords) {

				float cityX0 = neighbord.capacity;
				float cityY0 = neighbord.ranking;

				float x1 = cityX0 * mapScale;
				float y1 = cityY0 * mapScale;

				listStart1.add(new Vector2(x0 + (mapScale - 0.5f) * 90f, y0
						+ (mapScale - 0.5f) * 60f));
				listEnd1.add(new Vector2(x1 + (mapScale - 0.5f) * 90f, y1
						+ (mapScale - 0.5f) * 60f));
			}
		}

		LineActor b1 = new LineActor(listStart1, listEnd1, Color.RED);

		armyLayer.addActor(b1);
	}

	/**
	 * Advances the current strategy by one phase. It binds the selected and target cities into the
	 * context, pops the next phase and shows the UI that phase needs. The answering event calls
	 * this method again, so a strategy runs as a chain of calls that ends at DONE or at an empty
	 * queue.
	 */
	private void executeStrategyPhase() {

		// 看城池是否存在
		hideStatusBarPanel();

		City commandTower = null;
		City commandTopWall = null;
		StrategyContext context = strategy.context;
		// Every strategy needs a selected own city except TournamentStrategy, which may run with
		// no source city.
		if (selectedSprite != null) {
			commandTower = selectedCity;

			if (commandTower == null) {
				showStatusText("城池选择有错误，请重试！", false);

				return;
			}

			context.source = commandTower;
		} else if (strategy instanceof TournamentStrategy) {
			// null means tournament strategy
			commandTower = null;
		} else {
			showStatusText("城池选择有错误，请重试！", false);

			return;
		}
		// The destination is set only when a target widget exists, and phases that read it assume
		// an earlier city selection set it.
		if (targetSprite != null) {
			commandTopWall = targetCity;
			context.destination = commandTopWall;
		}

		// An empty queue means the player's answer came at the wrong time, so the player is sent
		// back to the gate menu.
		if (strategy.phases.size > 0) {
			StrategyPhase testPhase0 = strategy.phases.removeFirst();
			phase = testPhase0;
			strategy.phase = phase;

			switch (testPhase0) {
				// The two city selection phases only set phase and the prompt. The next tap, event
				// 44, checks the phase and calls this method again.
				case CITY_SELECTION_ENEMY :
					if (commanderPanel != null) {
						commanderPanel.setVisible(false);
					}
					showStatusText("请选择敌方城池！", true);
					break;
				case CITY_SELECTION_SELF_ANOTHER :
					if (commanderPanel != null) {
						commanderPanel.setVisible(false);
					}
					showStatusText("请选择另外一个己方城池！", true);
					break;
				// Enemy role lists read the destination city's roles, so a strategy has to put
				// CITY_SELECTION_ENEMY before this phase.
				case SHOW_ROLES_LIST_ENEMY :
					if (commanderPanel != null) {
						commanderPanel.setVisible(false);
					}

					showRolesList(
							Collections.unmodifiableList(commandTopWall.roles),
							true, false, context, false);

					break;
				case SHOW_ROLES_LIST_SELF :
					if (commanderPanel != null) {
						commanderPanel.setVisible(false);
					}
					if (commandTower != null) {
						showRolesList(Collections
								.unmodifiableList(commandTower.roles), false,
								false, context, false);
					} else {
						GameUtils.showToast("操作有误，请重新选择。");
						openGatePanel();
					}

					break;
				// Gathers the roles from all player cities and sorts them by damage, highest
				// first.
				case SHOW_ROLES_LIST_SELF_ALL :
					if (commanderPanel != null) {
						commanderPanel.setVisible(false);
					}
					List<Role> allRoles0 = new SafeArrayList<Role>();

					for (City city : Collections.synchronizedList(game.forceMap
							.get(GameContext.getInstance().playerForceCode).cities)) {
						allRoles0.addAll(Collections
								.unmodifiableList(city.roles));
					}

					Collections.sort(allRoles0, new Comparator() {
						@Override
						public int compare(Object o1, Object o2) {
							Role r1 = (Role) o1;
							Role r2 = (Role) o2;

							return Integer.valueOf(r2.damage).compareTo(
									Integer.valueOf(r1.damage));
						}
					});

					showRolesList(allRoles0, false, false, context, false);
					break;

				case SHOW_ROLES_LIST_COMMANDER :
					if (commanderPanel != null) {
						commanderPanel.setVisible(false);
					}
					showRolesList(new SafeArrayList<Role>(context.roles),
							false, false, context, false);
					break;
				case SHOW_CAPTIVES_LIST_SELF :
					if (commanderPanel != null) {
						commanderPanel.setVisible(false);
					}
					showRolesList(
							Collections.unmodifiableList(commandTower.generals),
							true, false, context, false);
					break;
				case SHOW_ROLES_LIST_POPULACE :
					if (commanderPanel != null) {
						commanderPanel.setVisible(false);
					}
					showRolesList(
							Collections.unmodifiableList(commandTower.officials),
							true, false, context, true);
					break;

				// Lists the weapons stored for the selected city. Event 108 stores the choice in
				// context.site, and events 109 and 110 cancel.
				case SHOW_WEAPONS_LIST :
					if (commanderPanel != null) {
						commanderPanel.setVisible(false);
					}
					if (weaponPanel == null) {
						weaponPanel = new WeaponSelectPanel(skin);
					}
					if (!weaponPanel.hasParent()) {
						weaponLayer.addActor(weaponPanel);
					}
					weaponPanel.setVisible(true);
					weaponPanel.setPosition(camera.position.x
							- camera.viewportWidth / 2,
							camera.position.y
									- camera.viewportHeight / 2);

					weaponPanel.filter = selectedCity.code;

					// The lookup is keyed by the game id from GameContext and the city code.
					List<Weapon> items = recordStore
							.findByGameAndNames(
									GameContext.getInstance().gameId,
									selectedCity.code, "武器");

					weaponPanel.highlightColor = GameConstants.darkTones[0];
					weaponPanel.showItems(items);

					break;
				case DRAUGHT_SOLDIERS_RESIGN :
					if (commanderPanel != null) {
						commanderPanel.setVisible(false);
					}
					showRolesList(
							Collections.unmodifiableList(commandTower.roles),
							false, true, context, false);
					break;
				// Shows the enemy city's ruler and summary, the confirm bar and the command card
				// before the player confirms.
				case CITY_DETAILS_ENEMY :
					if (commanderPanel != null) {
						commanderPanel.setVisible(false);
					}
					showRoleInfo(commandTopWall.selectMainRole());
					showCityInfo(commandTopWall);
					showEventPanel();
					showCommandPanel();
					showStatusText(strategy.description, true);
					break;
				// GOLD to SELL_TREASURE use the number prompt, which answers with event 78. Each
				// sets a range from the matching city stock and passes a conversion factor.
				case GOLD :
					if (commanderPanel != null) {
						commanderPanel.setVisible(false);
					}
					showPrompt("携带多少金？");
					promptPanel.setup(commandTower.gold, 1f, 1);
					break;
				case FOOD :
					if (commanderPanel != null) {
						commanderPanel.setVisible(false);
					}
					showPrompt("携带多少米？");
					promptPanel.setup(commandTower.grain, 1f, 1);
					break;
				case BUY_FOOD :
					if (commanderPanel != null) {
						commanderPanel.setVisible(false);
					}
					// The grain rate is the city's spy value, raised to 90 when any role in the
					// city passes isAssignable with "34".
					int market = commandTower.spy;
					for (Role role : Collections
							.unmodifiableList(commandTower.roles)) {
						if (GameUtils.isAssignable(role, "34")) {
							market = 90;
							break;
						}
					}
					showPrompt("每" + "[#DA7900]" + "100" + "[]" + "金可换得"
							+ "[#DA7900]" + market + "[]" + "担米。买多少担？");
					// The second argument is gold per unit of grain: at a rate of 90 it is 100 /
					// 90, about 1.11.
					promptPanel.setup(commandTower.gold, 100f / market, 1);
					break;
				case SELL_FOOD :
					if (commanderPanel != null) {
						commanderPanel.setVisible(false);
					}
					showPrompt("每" + "[#DA7900]" + "100" + "[]" + "担米可换得"
							+ "[#DA7900]" + commandTower.forge + "[]" + "两金。换多少？");
					// Selling grain uses 100 / forge; a forge of 0 makes this factor infinite.
					promptPanel.setup(commandTower.grain, 100f
							/ commandTower.forge, 1);
					break;
				case TREASURE :
					if (commanderPanel != null) {
						commanderPanel.setVisible(false);
					}
					showPrompt("携带多少宝？");
					promptPanel.setup(commandTower.treasure, 1f, 1);
					break;
				case SELL_TREASURE :
					if (commanderPanel != null) {
						commanderPanel.setVisible(false);
					}
					showPrompt("卖出多少宝？");
					promptPanel.setup(commandTower.treasure, 1f, 1);
					break;
				// The draft prompt is limited both by gold, at 20 gold per 100 soldiers in steps
				// of 100, and by the city's population through maxAmount.
				case DRAUGHT_SOLDIERS :
					showPrompt("每[#DA7900]100[]兵需要[#DA7900]20[]两金。需要征多少兵？");
					NumberInputSprite input = promptPanel;
					int gold = selectedSprite.city.gold;
					int population = selectedSprite.city.population;
					input.setup(gold, 20f, 100);
					input.maxAmount = population;
					break;
				// CONFIRM shows the command card and the confirm bar. Event 67 answers it and can
				// charge the order cost before the next phase.
				case CONFIRM :
					showCommandPanel();
					showEventPanel();
					showStatusText(strategy.description, true);
					break;
				// DONE ends the strategy. If canExecute succeeds, the order cost is charged, a
				// result card with the strategy's hint is shown, and startNextPhase runs a second
				// later.
				case DONE :

					tavernPanel.setVisible(false);

					// The order cost is charged only on success. A failed TournamentStrategy
					// switches to the tournament screen instead.
					if (strategy.canExecute()) {
						game.commandPoints = game.commandPoints
								- strategy.orderCost;

						if (commanderPanel != null) {
							commanderPanel.remove();
						}

						commanderPanel = new RoleCard(strategy.context.role,
								strategy.hint, skin);
						commanderPanel
								.setPosition(camera.position.x
										- commanderPanel.getWidth() / 2,
										camera.position.y
												- commanderPanel.getHeight()
												/ 2);
						hudLayer.addActor(commanderPanel);
						// The 1-second delay on the card lets the player read the result before
						// the menus change.
						commanderPanel.addAction(Actions.sequence(
								Actions.delay(1), Actions.run(new Runnable() {

									@Override
									public void run() {
										startNextPhase();
									}
								})));

						// refresh cities
						refreshVisibleCities(camera.position.x,
								camera.position.y);
					} else {
						if (strategy instanceof TournamentStrategy) {
							ScreenSwitcher.getInstance().switchScreen(
									ScreenEnum.TOUR_SCREEN);
						}
					}
					showStatusText(strategy.description, true);

					// 增加人物的历练值
					if (strategy.context.role != null && strategy.orderCost > 0) {
						GameUtils.addProgress(strategy.context.role, 5);
					}

					break;
				default :
					break;
			}

		} else {
			GameUtils.showToast("操作有误，请重新选择！");
			openGatePanel();
		}

	}

	/**
	 * Pans the map with the finger. The drag direction is flipped on x but not on y, because
	 * screen y grows downward while world y grows upward.
	 */
	final class DragListener extends InputListener {

		@Override
		public boolean touchDown(InputEvent event, float x, float y,
				int pointer, int button) {
			// Returning true claims the touch, so the same listener also receives the drag and
			// release events.
			return true;
		}

		@Override
		public void touchDragged(InputEvent event, float x, float y, int pointer) {

			// 镜头移动
			dragCamera(-Gdx.input.getDeltaX(), Gdx.input.getDeltaY());
		}

		/**
		 * Tiles and city widgets are refreshed only on release, which keeps each drag step cheap.
		 */
		@Override
		public void touchUp(InputEvent event, float x, float y, int pointer,
				int button) {

			// 镜头移动
			dragCamera(-Gdx.input.getDeltaX(), Gdx.input.getDeltaY());
			mapView.updateVisibleTiles(camera.position.x,
					camera.position.y);

			refreshVisibleCities(camera.position.x,
					camera.position.y);
		}
	}

	/**
	 * Each pinch event changes mapScale by 0.01 within 1.2 to 3. The camera centre is scaled by
	 * the same ratio so the same part of the map stays in view. Any selection in progress is
	 * cancelled.
	 */
	final class ZoomListener extends ActorGestureListener {

		@Override
		public void zoom(InputEvent event, float initialDistance,
				float distance) {

			// Zooming rebuilds the widgets and shifts coordinates, so the selection is cleared and
			// the player starts choosing again.
			selectedCity = null;
			selectedSprite = null;
			targetCity = null;
			targetSprite = null;

			hideStatusBarPanel();
			showStatusText("请选择自己的城池！", false);

			boolean zoomIn = distance > initialDistance ? true : false;

			float scale0 = mapScale;

			if (zoomIn == true) {
				mapScale = mapScale + 0.01f;
			} else {
				mapScale = mapScale - 0.01f;
			}

			// At the limits the ratio is 1. For example, at 3.0 a further zoom-in leaves the scale
			// at 3.0, so the camera does not move.
			if (mapScale > 3f) {
				mapScale = 3f;
			} else if (mapScale < 1.2f) {
				mapScale = 1.2f;
			}

			mapView.setScale(mapScale);
			GameContext.getInstance().mapScale = mapScale;

			// The ratio between the new and old scale: going from 1.50 to 1.51 gives about
			// 1.00667, which moves a camera x of 2000 to about 2013.3.
			float shrink = mapScale / scale0;
			cityLayer.clear();

			dragCamera(-Gdx.input.getDeltaX(), Gdx.input.getDeltaY());

			mapView.updateVisibleTiles(camera.position.x * shrink,
					camera.position.y * shrink);

			refreshVisibleCities(camera.position.x * shrink,
					camera.position.y * shrink);

			// Tiles and cities are refreshed at the scaled point before the camera itself is moved
			// there.
			camera.position.x = camera.position.x * shrink;
			camera.position.y = camera.position.y * shrink;

			buildLoadingDialog();
		}
	}

	/**
	 * Restarts the music only when sound is on and bgm still exists, and registers the handler
	 * again.
	 */
	@Override
	public void resume() {
		super.resume();
		if (GameSettings.getInstance().sound) {
			if (bgm != null && !bgm.isPlaying()) {
				bgm.play();
			}
		}
		GameContext.getInstance().mainGame.addEventHandler(this);
	}

	/**
	 * Either resumes a saved state or starts play. A saved state shows its message and centres on
	 * the last battle target, or else on the capital, then continues the player's turn in REMINDER
	 * mode or the turn loop otherwise. Without a saved state the first advanceTurn starts the
	 * loop.
	 */
	@Override
	public void show() {
		Logger.log(logTag, "Main Game Screen is showing...");
		super.show();
		mapView.updateVisibleTiles(camera.position.x,
				camera.position.y);

		// savedMessage and hasSavedState are public and are set by whoever switches to this screen
		// before show runs.
		if (hasSavedState) {
			showStatusText(savedMessage, false);

			// 移动镜头
			if (game.playerMainGroup != null
					&& game.playerMainGroup.targetFief != null) {
				clampCameraTo(
						game.playerMainGroup.targetFief.capacity
								* mapView.getScaleX(),
						game.playerMainGroup.targetFief.ranking
								* mapView.getScaleY());
			} else {
				buildMenuDialog();
			}

			// In REMINDER mode it is still the player's turn, so play continues from the gate menu
			// without advancing the turn.
			if (game.mode == Game.Mode.REMINDER) {
				startNextPhase();
			} else {
				advanceTurn();
			}

		} else {
			advanceTurn();
		}

		GameContext.getInstance().mainGame.addEventHandler(this);
	}

	/**
	 * Dispatches screen events by integer type. Menu events open bars, strategy events create a
	 * strategy and run its first phase, and answer events fill the current strategy's context and
	 * run the next phase.
	 */
	@Override
	public boolean handleEvent(ScheduledEvent e) {
		switch (e.type) {

			// A city was tapped. It is handled only during the player's turn (REMINDER mode), and
			// what happens depends on who owns the city, whether it is delegated, and the current
			// phase.
			case 44 :

				if (game.mode == Game.Mode.REMINDER) {
					clearCitySprites();
					Actor sprite0 = e.target;
					if (sprite0 instanceof CityWidget) {
						final CityWidget citySprite = (CityWidget) sprite0;

						final City city = citySprite.city;

						Kingdom force = game.forceMap.get(city
								.getCurrentForceCode());

						// The summary built here is only written to the debug log.
						StringBuffer message = new StringBuffer();
						message.append("用户点击的城市是： ");
						message.append(city.name);
						message.append("\n");
						message.append("君主：");
						if (force.king != null) {
							message.append(force.king.getFullName());
							message.append("   ");
						}
						message.append("太守:");

						if (city.selectMainRole() != null) {
							message.append(city.selectMainRole().getFullName());
							message.append("(");
							message.append(city.selectMainRole().code);
							message.append(")\n");
						}

						message.append("金：");
						message.append(city.gold);
						message.append(",粮：");
						message.append(city.grain);
						message.append("\n");

						message.append("农业：");
						message.append(city.farming);
						message.append("工业：");
						message.append(city.commerce);

						message.append("人口：");
						message.append(city.population);
						message.append("\n");

						message.append("城内在职武将：\n");
						for (Role role : Collections
								.unmodifiableList(city.roles)) {
							message.append(role.getFullName());
							message.append("(");
							message.append(role.code);
							message.append("),");

							message.append("兵:");
							message.append(role.mobility);
							message.append("\n");
						}

						message.append("城内在野武将:\n");
						// 在野武将
						for (Role role : Collections
								.unmodifiableList(city.officials)) {
							message.append(role.getFullName());
							message.append("(");
							message.append(role.code);
							message.append("),\n");
						}

						message.append("城内俘虏：\n");
						// 俘虏
						for (Role role : Collections
								.unmodifiableList(city.captives)) {
							message.append(role.getFullName());
							message.append("(");
							message.append(role.code);
							message.append("),");
						}

						Logger.debug(message.toString());

						// 玩家的城池或电脑的城池
						if (city.getCurrentForceCode().contentEquals(
								GameContext.getInstance().playerForceCode)) {
							// Own city that is not delegated: it is either the second city in a
							// CITY_SELECTION_SELF_ANOTHER step or becomes the new selection.
							if (!city.occupied) {
								// The second city is accepted only when its alias contains the
								// selected city's code, meaning the two are linked. Otherwise the
								// phase drops back to CITY_SELECTION_SELF, which does not continue
								// the strategy.
								if (selectedSprite != citySprite
										&& phase == StrategyPhase.CITY_SELECTION_SELF_ANOTHER) {
									targetSprite = citySprite;
									targetCity = citySprite.city;
									if (targetSprite != null && targetSprite.city != null
											&& selectedCity != null
											&& targetSprite.city.alias
													.contains(selectedCity.code)) {
										executeStrategyPhase();
										return true;
									}
									showStatusText("该城池不可以到达！", false);
									phase = StrategyPhase.CITY_SELECTION_SELF;
									return true;
								}

								// 选择城池
								selectedSprite = citySprite;
								selectedCity = city;

								// selectedCity was just set from a widget's city, so the error
								// branch runs only when that widget had no city.
								if (selectedCity != null) {
									citySprite.setSelected(true);

									showRoleInfo(city.selectMainRole());
									showCityInfo(city);
									startNextPhase();

								} else {
									showStatusText("城池选择有错误，请重新选择。", false);
								}
								return true;
							}

							// 委任中的城池
							panelLayer.clear();
							// Tapping a delegated city shows its details and offers to end the
							// delegation.
							showRoleInfo(city.selectMainRole());
							showCityInfo(city);

							showStatusText(city.coloredName()
									+ "城正在委任中！", true);

							Dialog dialog = new Dialog("手中三国", skin);

							ClickListener listener = new ClickListener() {
								@Override
								public void clicked(InputEvent event,
										float x, float y) {

									// 命令数加1
									int isBaron = 0;
									// Ending a delegation gives back one command point only while
									// fewer than 13 of the player's cities are free of delegation,
									// then marks the city free and refreshes the widgets.
									for (City cat : Collections
											.synchronizedList(game.getForce(GameContext
													.getInstance().playerForceCode).cities)) {
										if (!cat.occupied) {
											isBaron += 1;
										}
									}
									if (isBaron < 13) {
										Logger.debug("command # is "
												+ game.commandPoints);
										game.commandPoints += 1;
									}

									// 状态回转
									city.occupied = false;
									Game.doNothing();
									new RefreshCitiesPoster(MainGameScreen.this).run();
								}
							};

							GameUtils
									.showConfirmDialog(
											dialog,
											"要取消" + city.coloredName()
													+ "城的委任么？",
											listener, null);
							return true;
						}
						// 点击选择敌方城池
						targetSprite = citySprite;
						targetCity = citySprite.city;

						// Enemy city: it becomes the target, and the menus close.
						panelLayer.clear();

						// In an enemy selection step, transfer, attack and transport need a linked
						// target, with the selected city's code in the target's alias. Other
						// strategies accept any enemy city.
						if (phase == StrategyPhase.CITY_SELECTION_ENEMY) {
							// 检查目标城池是否可以到达
							if (strategy != null
									&& (strategy instanceof RoleTransferStrategy
											|| strategy instanceof AttackCityStrategy
											|| strategy instanceof TransportStrategy)) {
								if (targetSprite != null
										&& targetSprite.city != null
										&& targetSprite.city.alias != null
										&& selectedCity != null
										&& targetSprite.city.alias
												.contains(selectedCity.code)) {
									executeStrategyPhase();
									return true;
								}

								showStatusText("该城池不可以到达！请重新选择！",
										false);
								return true;
							}
							executeStrategyPhase();
							return true;
						}

						// Tapping an enemy city outside a selection step drops the own selection
						// and asks for an own city again.
						if (commanderPanel != null) {
							commanderPanel.setVisible(false);
						}
						selectedCity = null;
						showStatusText("请选择自己的城池！", false);
						return true;

					}

				}
				return true;

			// Events 45 to 48 reopen a single menu bar on a cleared panel layer.
			case 45 :
				panelLayer.clear();
				showCityPanel();
				return true;

			case 46 :
				panelLayer.clear();
				showArmyPanel();
				return true;

			case 47 :
				panelLayer.clear();
				showWarehousePanel();
				return true;

			case 48 :
				panelLayer.clear();
				showMarketPanel();
				return true;

			// Delegating a city needs more than 13 player cities, and the selected city's main
			// role must not have roleType 1. The delegation costs a command point only while 13 or
			// fewer cities are free; with 15 cities of which 14 are free, nothing is charged.
			case 49 :
				if (Collections.synchronizedList(
						game.getForce(GameContext.getInstance().playerForceCode).cities).size() > 13) {
					if (selectedCity.selectMainRole().roleType != 1) {
						panelLayer.clear();
						int freeCities = 0;
						for (City city : Collections.synchronizedList(
								game.getForce(GameContext.getInstance().playerForceCode).cities)) {
							if (!city.occupied) {
								freeCities++;
							}
						}
						if (freeCities <= 13) {
							game.decreaseCommandPoints();
						}
						selectedCity.occupied = true;
						Game.doNothing();
						showStatusText("委任成功！", true);
						refreshVisibleCities(camera.position.x, camera.position.y);
						return true;
					}
					showStatusText("主城不能委任！", false);
					return true;
				}
				showStatusText("只有城池大于[#DA7900]13[]个时，才能使用委任功能！", true);
				return true;

			// Ends the player's turn by choice. It clears the selection and panels and switches to
			// COMPUTOR_STRATEGY before advanceTurn, so the effect queue keeps chaining the
			// computer turns.
			case 50 :
				if (game.mode == Game.Mode.REMINDER) {
					selectedCity = null;
					selectedSprite = null;
					targetCity = null;

					clearCitySprites();
					if (roleInfoPanel != null) {
						roleInfoPanel.setVisible(false);
					}

					if (cityInfoPanel != null) {
						cityInfoPanel.setVisible(false);
					}

					game.mode = Game.Mode.COMPUTOR_STRATEGY;
					advanceTurn();
					hideStatusBarPanel();
				}
				return true;

			case 51 :
				panelLayer.clear();

				if (duelPanel == null) {
					duelPanel = new ActivityMenuBar(skin);
				}
				if (!duelPanel.hasParent()) {
					panelLayer.addActor(duelPanel);
				}

				duelPanel.setVisible(true);

				duelPanel.addAction(Actions.moveTo(camera.position.x
						+ camera.viewportWidth / 2 - duelPanel.getWidth(),
						camera.position.y - camera.viewportHeight / 2,
						0.3f));

				showStatusText("要和谁比试一下？", true);
				return true;

			// The strategy prompt runs only after the status bar has risen, through the action
			// sequence.
			case 52 :
				panelLayer.clear();
				if (barracksPanel == null) {
					barracksPanel = new EconomyMenu(skin);
				}
				if (!barracksPanel.hasParent()) {
					panelLayer.addActor(barracksPanel);
				}
				if (statusBar != null) {
					statusBar.addAction(Actions.sequence(Actions.moveTo(
							camera.position.x - camera.viewportWidth / 2,
							camera.position.y - camera.viewportHeight / 2
									+ 96, .3f), Actions.run(new GovernPromptPoster(this))));
				}
				return true;

			// Events 53, 56, 60 to 62, 71 to 73, 83, 84, 94, 95, 97, 99, 101, 103 and 104 each
			// start a fresh strategy and run its first phase.
			case 53 :
				strategy = new InformationCollectionStrategy();
				executeStrategyPhase();
				return true;

			case 54 :
				panelLayer.clear();

				if (diplomacyPanel == null) {
					diplomacyPanel = new DiplomacyMenuPanel(skin);
				}

				if (!diplomacyPanel.hasParent()) {
					panelLayer.addActor(diplomacyPanel);
				}

				statusBar.addAction(Actions.moveTo(camera.position.x
						- camera.viewportWidth / 2,
						camera.position.y - camera.viewportHeight / 2
								+ 96, .3f));

				diplomacyPanel.addAction(Actions.moveTo(
						camera.position.x + camera.viewportWidth / 2
								- diplomacyPanel.getWidth(),
						camera.position.y - camera.viewportHeight / 2,
						0.3f));

				showStatusText("大人，使用什么策略？", true);
				return true;

			// Moving roles needs at least two own cities. stage is set to Integer.MAX_VALUE so the
			// own role list allows any number of picks, and the preview lines show the reachable
			// cities.
			case 55 :

				if (Collections.synchronizedList(
						game.forceMap.get(GameContext.getInstance().playerForceCode).cities)
						.size() < 2) {
					showStatusText("大人，你只有[#DA7900]1[]个城池，无需移动！", false);
					return true;
				}

				strategy = new RoleTransferStrategy();
				strategy.context.stage = Integer.MAX_VALUE;
				executeStrategyPhase();
				showMovementPreview();
				return true;

			case 56 :
				strategy = new ExpelRoleStrategy();
				executeStrategyPhase();
				return true;

			// Shows the save slot panel in the middle of the view.
			case 57 :
				if (recruitPanel == null) {
					recruitPanel = new SaveSlotPanel(skin);
				}

				if (!recruitPanel.hasParent()) {
					dialogLayer.addActor(recruitPanel);
				}

				recruitPanel.setVisible(true);
				recruitPanel.refresh();

				recruitPanel.setPosition(camera.position.x
						- recruitPanel.getWidth() / 2, camera.position.y
						- recruitPanel.getHeight() / 2);
				// Cases that end with break fall through to the final return false, so the event
				// counts as not handled.
				break;

			case 58 :
				panelLayer.clear();
				openGatePanel();
				return true;

			case 59 :
				startNextPhase();
				break;

			case 60 :
				strategy = new CommerceStrategy();
				executeStrategyPhase();
				return true;

			case 61 :
				strategy = new LandImprovementStrategy();
				executeStrategyPhase();
				break;

			case 62 :
				strategy = new DisasterPreventionStrategy();
				executeStrategyPhase();
				return true;

			case 63 :
				showCityPanel();
				return true;

			// The role list was confirmed. The selection is copied and then stored in the strategy
			// context according to the phase that opened the list; for NoOpStrategy it is sent to
			// the online challenge list instead.
			case 64 :
				selectedRoles = new SafeArrayList<Role>(
						rolesListPanel.selectedRoles);
				if (strategy instanceof NoOpStrategy) {

					GameContext.getInstance().targetImei = GameContext
							.getInstance().mainGame.platform.getImei();

					boolean isModified = false;
					boolean outOfRange = false;

					for (Role role : selectedRoles) {
						isModified = GameUtils.isTampered(role);
						if (isModified) {
							break;
						}

						// Any selected role with health, damage, wise, virtue, baseLead or
						// basePolitics above 100 blocks the challenge, as does a role that
						// isTampered flags.
						if (role.health > 100 || role.damage > 100
								|| role.wise > 100 || role.virtue > 100
								|| role.baseLead > 100
								|| role.basePolitics > 100) {
							outOfRange = true;
							break;
						}

					}

					if (isModified) {
						GameUtils.showTamperWarning();
					}

					if (outOfRange) {
						GameUtils.showToast("旧版本升级的武将不可能参加挑战，请开新档！");
					}

					if (!isModified && !outOfRange) {
						ScreenSwitcher.getInstance().switchScreen(
								ScreenEnum.ONLINE_ROLE_LIST, selectedRoles, 0,
								true);
					}

					return true;
				}

				if (selectedRoles.size() > 0) {
					if (phase == StrategyPhase.SHOW_ROLES_LIST_SELF
							|| phase == StrategyPhase.SHOW_ROLES_LIST_SELF_ALL) {
						// With stage 2 or more the whole selection becomes context.roles.
						// Otherwise only the first role is used, and context.roles is filled only
						// if it is still null.
						if (strategy.context.stage >= 2) {
							strategy.context.roles = selectedRoles;
							strategy.context.role = selectedRoles.get(0);
						} else {
							strategy.context.role = selectedRoles.get(0);

							if (strategy.context.roles == null) {
								strategy.context.roles = selectedRoles;
							}
						}

					} else if (phase == StrategyPhase.SHOW_ROLES_LIST_ENEMY
							|| phase == StrategyPhase.SHOW_ROLES_LIST_POPULACE) {
						// A multiplier below 2 takes one target, the first selected role; a higher
						// multiplier takes the whole list as targets.
						if (strategy.context.multiplier < 2) {
							strategy.context.target = selectedRoles.get(0);
						} else {
							strategy.context.targets = selectedRoles;
						}
					} else if (phase == StrategyPhase.SHOW_CAPTIVES_LIST_SELF) {
						if (strategy.context.multiplier < 2) {
							strategy.context.target = selectedRoles.get(0);
						} else {
							strategy.context.targets = selectedRoles;
						}
					} else if (phase == StrategyPhase.SHOW_ROLES_LIST_COMMANDER) {
						if (strategy.context.stage < 2) {
							strategy.context.role = selectedRoles.get(0);
						} else {
							strategy.context.roles = selectedRoles;
						}
					}
				}

				// In recruit mode the panel's adjusted reserve and special soldier counts are
				// written back to the source city before moving on. The city is looked up again by
				// index so the live City object is updated.
				if (rolesListPanel.recruitMode) {
					City sourceCity = GameUtils
							.findCityById(selectedSprite.city.index);

					sourceCity.setReserveSoldiers(rolesListPanel.reserveSoldiers);
					sourceCity.setFaith(rolesListPanel.specialSoldiers);
				}

				hideRolesList();

				executeStrategyPhase();
				return true;

			// Events 65 and 66 close the role list without continuing. Any soldier changes are
			// kept, and control goes back to the gate menu through startNextPhase.
			case 65 :

				// 当前关闭列表框时调整士兵
				if (rolesListPanel.recruitMode) {
					City sourceCity = GameUtils
							.findCityById(selectedSprite.city.index);

					sourceCity.setReserveSoldiers(rolesListPanel.reserveSoldiers);
					sourceCity.setFaith(rolesListPanel.specialSoldiers);
				}
				hideRolesList();
				openGatePanel();
				startNextPhase();

				return true;

			case 66 :

				// 当前关闭列表框时调整士兵
				if (rolesListPanel.recruitMode) {
					City sourceCity = GameUtils
							.findCityById(selectedSprite.city.index);

					sourceCity.setReserveSoldiers(rolesListPanel.reserveSoldiers);
					sourceCity.setFaith(rolesListPanel.specialSoldiers);
				}

				hideRolesList();
				openGatePanel();
				startNextPhase();
				return true;

			// At the CONFIRM step, a strategy whose enabled flag is false is charged its order
			// cost here. That comes before DONE, which charges again only if canExecute succeeds.
			case 67 :
				if (phase == StrategyPhase.CONFIRM) {
					if (!strategy.enabled) {
						game.commandPoints = game.commandPoints
								- strategy.orderCost;
					}
				}
				executeStrategyPhase();
				return true;

			case 68 :

				tavernPanel.setVisible(false);

				startNextPhase();
				return true;

			case 69 :
				startNextPhase();
				return true;

			case 70 :
				showAllianceList();
				return true;

			case 71 :
				strategy = new EspionageStrategy();
				executeStrategyPhase();
				return true;

			case 72 :
				strategy = new DefectionStrategy();
				executeStrategyPhase();
				return true;

			case 73 :
				strategy = new ScoutStrategy();
				executeStrategyPhase();
				return true;

			case 74 :
				showCityPanel();
				return true;

			// Runs the pending alliance action from the alliance list. With no force chosen it
			// just asks again; otherwise it starts an alliance or break-alliance strategy from the
			// player's force to the chosen one.
			case 75 :
				if (allianceListSprite.pendingTarget == null) {
					allianceListSprite.infoPanel.setMessage("请选择势力！");
					return true;
				}

				Kingdom ownForce = game.forceMap.get(GameContext.getInstance().playerForceCode);
				if (allianceListSprite.pendingAction == AllianceListSprite.ActionType.ALLY) {
					strategy = new AllianceStrategy();
					StrategyContext context = strategy.context;
					context.destinationSite = allianceListSprite.pendingTarget;
					context.origin = ownForce;
				} else {
					strategy = new BreakAllianceStrategy();
					StrategyContext context = strategy.context;
					context.destinationSite = allianceListSprite.pendingTarget;
					context.origin = ownForce;
				}
				hideAllianceList();
				executeStrategyPhase();
				return true;

			case 76 :
				hideAllianceList();
				openGatePanel();
				return true;

			case 77 :
				hideAllianceList();
				openGatePanel();
				return true;

			// The number prompt was confirmed. A negative amount is refused and the prompt stays
			// open; otherwise the amount goes into the context field for the current phase and the
			// next phase runs.
			case 78 :
				if (promptPanel.getAmount() < 0) {
					promptPanel.setPrompt("请输入大于0的数字。");
					return true;
				}

				hidePrompt();
				switch (phase) {
					case GOLD :
						strategy.context.turn = promptPanel.getAmount();
						break;
					case FOOD :
						strategy.context.strength = promptPanel.getAmount();
						break;
					case BUY_FOOD :
						strategy.context.strength = promptPanel.getAmount();
						break;
					case SELL_FOOD :
						strategy.context.turn = promptPanel.getAmount();
						break;
					case TREASURE :
						strategy.context.morale = promptPanel.getAmount();
						break;
					case SELL_TREASURE :
						strategy.context.morale = promptPanel.getAmount();
						break;
					// Drafting charges 20 gold per full 100 soldiers with integer division: 250
					// soldiers cost 2 * 20 = 40 gold, and 99 soldiers cost nothing. Population
					// drops by the full amount.
					case DRAUGHT_SOLDIERS :
						strategy.context.supply = promptPanel.getAmount();
						City sourceCity = GameUtils.findCityById(selectedSprite.city.index);
						// 每100兵花费20金，并减少人口
						sourceCity.setGold(sourceCity.gold - promptPanel.getAmount() / 100 * 20);
						sourceCity.setPopulation(sourceCity.population - strategy.context.supply);
						// Loyalty drops by one per full 100 soldiers and stops at 0: with loyalty
						// 3 and 500 soldiers, 3 - 5 is negative, so loyalty becomes 0.
						if (sourceCity.loyalty - strategy.context.supply / 100 >= 0) {
							sourceCity.setLoyalty(sourceCity.loyalty - strategy.context.supply / 100);
							break;
						}
						sourceCity.setLoyalty(0);
						break;
					default :
						break;
				}
				executeStrategyPhase();
				return true;

			case 79 :
				panelLayer.clear();
				hidePrompt();
				openGatePanel();

				return true;

			case 80 :
				panelLayer.clear();
				hidePrompt();
				openGatePanel();

				return true;

			// With enabled set to false, confirming this draft charges its order cost at CONFIRM
			// in event 67. A multiplier of 0 sets no limit on enemy lists.
			case 81 :
				strategy = new DraughtSoldiersStrategy();
				strategy.enabled = false;
				strategy.context.multiplier = 0;
				executeStrategyPhase();
				return true;

			// The number of roles that can be picked for an attack (stage) is the selected city's
			// role count, and the preview lines show the reachable targets.
			case 82 :
				if (selectedSprite.city != null) {
					strategy = new AttackCityStrategy();
					strategy.context.stage = Collections.unmodifiableList(
							selectedSprite.city.roles).size();
					executeStrategyPhase();
					showMovementPreview();
					return true;
				}
				showStatusText("城池选择有错误，请重新选择", false);
				return true;

			case 83 :
				strategy = new RecruitStrategy2();
				strategy.enabled = true;
				executeStrategyPhase();
				return true;

			case 84 :
				strategy = new CityDevelopStrategy();
				executeStrategyPhase();
				return true;

			// The prisoner menu opens only when the city's generals list, the list
			// SHOW_CAPTIVES_LIST_SELF shows, is not empty.
			case 85 : {
				City prisonCity = GameUtils.findCityById(selectedSprite.city.index);
				if (Collections.unmodifiableList(prisonCity.generals).size() > 0) {
					panelLayer.clear();
					if (prisonPanel == null) {
						prisonPanel = new RecruitMenu(skin);
					}
					if (!prisonPanel.hasParent()) {
						panelLayer.addActor(prisonPanel);
					}

					statusBar.addAction(Actions.moveTo(camera.position.x
							- camera.viewportWidth / 2,
							camera.position.y - camera.viewportHeight / 2
									+ 96, .3f));

					prisonPanel.addAction(Actions.moveTo(camera.position.x
							+ camera.viewportWidth / 2
							- prisonPanel.getWidth(), camera.position.y
							- camera.viewportHeight / 2, 0.3f));

					showStatusText("此处是牢房，请处置俘虏？", true);
					return true;
				}
				showStatusText("[#9EDC89]" + prisonCity.name + "[]城内无俘虏！", true);
				return true;
			}

			case 86 :
				panelLayer.clear();
				openGatePanel();
				return true;

			// Events 87 to 89 run the same captive strategy, with repeats set to 1, 0 and 2 to
			// pick the option.
			case 87 :
				strategy = new CaptiveDispositionStrategy();
				strategy.repeats = 1;
				executeStrategyPhase();
				return true;

			case 88 :
				strategy = new CaptiveDispositionStrategy();
				strategy.repeats = 0;
				executeStrategyPhase();
				return true;

			case 89 :
				strategy = new CaptiveDispositionStrategy();
				strategy.repeats = 2;
				executeStrategyPhase();
				return true;

			case 90 :
				panelLayer.clear();
				showArmyPanel();
				return true;

			// Transport, like transfer and attack, shows the preview lines because its target has
			// to be linked to the selected city.
			case 91 :
				strategy = new TransportStrategy();
				executeStrategyPhase();
				showMovementPreview();
				return true;

			case 92 :
				panelLayer.clear();
				if (generalPanel == null) {
					generalPanel = new GeneralMenu(skin);
				}
				if (!generalPanel.hasParent()) {
					panelLayer.addActor(generalPanel);
				}

				statusBar.addAction(Actions.moveTo(camera.position.x
						- camera.viewportWidth / 2,
						camera.position.y - camera.viewportHeight / 2
								+ 96, .3f));

				generalPanel.addAction(Actions.moveTo(camera.position.x
						+ camera.viewportWidth / 2
						- generalPanel.getWidth(), camera.position.y
						- camera.viewportHeight / 2, 0.3f));

				showStatusText("此处是赏赐，请下达命令！", true);
				return true;

			case 93 :
				panelLayer.clear();
				openGatePanel();
				return true;

			case 94 :
				strategy = new RewardLoyaltyStrategy();
				executeStrategyPhase();
				return true;

			case 95 :
				strategy = new PopulaceReliefStrategy();
				executeStrategyPhase();
				return true;

			case 96 :
				panelLayer.clear();
				showWarehousePanel();
				return true;

			case 97 :
				strategy = new AppointGovernorStrategy();
				executeStrategyPhase();
				return true;

			case 98 :
				GameUtils.showToast("学堂已经关闭，无法使用。");
				return true;

			case 99 :
				strategy = new MedicalStrategy();
				executeStrategyPhase();
				return true;

			// The tavern menu opens only when the selected city has officials, the list
			// SHOW_ROLES_LIST_POPULACE shows.
			case 100 :
				if (selectedSprite != null && selectedSprite.city != null) {
					City pubCity = GameUtils.findCityById(selectedSprite.city.index);
					if (Collections.unmodifiableList(pubCity.officials).size() > 0) {
						panelLayer.clear();
						if (tavernDetailPanel == null) {
							tavernDetailPanel = new PubMenuBar(skin);
						}
						if (!tavernDetailPanel.hasParent()) {
							panelLayer.addActor(tavernDetailPanel);
						}

						statusBar.addAction(Actions.moveTo(camera.position.x
								- camera.viewportWidth / 2,
								camera.position.y - camera.viewportHeight / 2
										+ 96, .3f));

						tavernDetailPanel.addAction(Actions.moveTo(camera.position.x
								+ camera.viewportWidth / 2
								- tavernDetailPanel.getWidth(), camera.position.y
								- camera.viewportHeight / 2, 0.3f));

						showStatusText("此处是酒馆，你要做什么?", true);
						return true;
					}
					showStatusText("[#9EDC89]" + pubCity.name + "[]城内无在野武将！", true);
					return true;
				}
				showStatusText("城池选择有错，请重试！", true);
				return true;

			case 101 :
				strategy = new RecruitStrategy();
				executeStrategyPhase();
				return true;

			case 102 :
				return true;

			case 103 :
				strategy = new CourtshipStrategy();
				executeStrategyPhase();
				return true;

			case 104 :
				strategy = new EquipItemStrategy();
				executeStrategyPhase();
				return true;

			case 105 :
				panelLayer.clear();
				showMarketPanel();
				return true;

			case 106 :
				panelLayer.clear();
				showCommercePanel();
				return true;

			case 107 :
				panelLayer.clear();
				openGatePanel();
				return true;

			// The weapon picked in the list becomes context.site, and the strategy moves on.
			case 108 :
				weaponPanel.setVisible(false);
				strategy.context.site = weaponPanel.selectedItem;

				executeStrategyPhase();
				return true;

			case 109 :
				weaponPanel.setVisible(false);
				panelLayer.clear();
				showMarketPanel();
				return true;

			case 110 :
				weaponPanel.setVisible(false);
				panelLayer.clear();
				showMarketPanel();
				return true;

			// Events 111 and 112 only choose the trade strategy and open the buy-or-sell bar.
			// Events 114 and 115 then set its repeats and run it, so one of them has to come
			// first.
			case 111 :
				panelLayer.clear();
				strategy = new GrainTradeStrategy();
				showTradePanel();
				return true;

			case 112 :
				panelLayer.clear();
				strategy = new SellTreasureStrategy();
				showTradePanel();
				return true;

			case 113 :
				panelLayer.clear();
				showMarketPanel();
				return true;

			case 114 :
				strategy.repeats = 1;
				executeStrategyPhase();
				return true;

			case 115 :
				strategy.repeats = 2;
				executeStrategyPhase();
				return true;

			case 116 :
				panelLayer.clear();
				showCommercePanel();
				return true;

			case 117 :
				panelLayer.clear();
				showSignInPanel();
				return true;

			case 118 :
				panelLayer.clear();
				showRedPacketPanel();
				return true;

			// Checks the online challenge state with a request. A reply of "0" asks whether to
			// choose the challenge roles again; any other reply goes straight to role selection;
			// no reply does nothing.
			case 119 :
				panelLayer.clear();
				Map<String, String> map = new HashMap<String, String>();
				map.put("imeiChallenger", GameContext.getInstance()
						.mainGame.platform.getImei());
				map.put("imeiKeeper", "");
				map.put("now", String.valueOf(new Date().getTime()));

				String url = "http://manage.game.example/online/v1/pk/check";
				// The request runs inside this handler, so the screen waits for the reply before
				// the UI steps below.
				String response = GameUtils.postRequest(url, map);

				// The UI work is posted to the next frame with postRunnable. Both paths put a
				// NoOpStrategy with stage 5 in place, so the role list allows five picks and event
				// 64 goes down its challenge path.
				if (response != null) {
					if ("0".contentEquals(response)) {
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								final Dialog dialog = new Dialog("手中三国", skin);
								GameUtils
										.showConfirmDialog(
												dialog,
												"需要重新设置参赛武将么?",
												new ClickListener() {
													@Override
													public void clicked(
															InputEvent event,
															float x, float y) {

														// 设置参赛武将,跳转至武将列表

														strategy = new NoOpStrategy();

														StrategyContext context = new StrategyContext();
														context.stage = 5;
														context.label = "派谁参加比赛?";
														strategy.context = context;
														showRolesList(Collections
																.unmodifiableList(selectedCity.roles),
																false, false,
																strategy.context,
																false);

													}
												},
												new ClickListener() {
													@Override
													public void clicked(
															InputEvent event,
															float x, float y) {

														// 直接进行战斗
														ScreenSwitcher
																.getInstance()
																.switchScreen(
																		ScreenEnum.ONLINE_PK);

													}
												});

							}
						});

					} else {
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								strategy = new NoOpStrategy();

								StrategyContext context = new StrategyContext();
								context.stage = 5;
								context.label = "派谁参加比赛?";
								strategy.context = context;
								showRolesList(Collections
										.unmodifiableList(selectedCity.roles),
										false, false, strategy.context, false);
							}
						});
					}
				}
				return true;

			case 120 :
				GameUtils.showToast("争霸赛还在开发中...敬请期待！");
				return true;

			case 121 :
				panelLayer.clear();
				openGatePanel();
				return true;

			// Opens the mini map in the bottom-right corner, refreshed with the lower-left corner
			// of the current view.
			case 124 :
				if (strategyPanel == null) {
					strategyPanel = new MiniMap();
				}
				if (!strategyPanel.hasParent()) {
					overlayLayer.addActor(strategyPanel);
				}
				strategyPanel.setVisible(true);

				strategyPanel.addAction(Actions.moveTo(camera.position.x
						+ camera.viewportWidth / 2
						- strategyPanel.getWidth(), camera.position.y
						- camera.viewportHeight / 2, 0.3f));

				strategyPanel.refresh(camera.position.x
						- camera.viewportWidth / 2, camera.position.y
						- camera.viewportHeight / 2);
				return true;

			// Maps the point tapped on the mini map to world coordinates: a 1280 by 768 mini map
			// covers a 5120 by 3200 map, so x is multiplied by 4 * mapScale. Position x 320 at map
			// scale 1.5 gives 1920.
			case 125 :
				float mappedX = strategyPanel.position.x * 5120 * mapScale
						/ 1280;
				float mappedY = strategyPanel.position.y * 3200 * mapScale
						/ 768;

				clampCameraTo(mappedX, mappedY);
				buildLoadingDialog();
				strategyPanel.setVisible(false);

				return true;

			// A tournament allows five picks (stage 5). TournamentStrategy is also the only
			// strategy that executeStrategyPhase runs without a selected city.
			case 126 :
				strategy = new TournamentStrategy();
				strategy.context.stage = 5;
				executeStrategyPhase();
				return true;

			default :
				break;
		}
		// Event types not listed here return false so that other registered handlers can take
		// them.
		return false;
	}
}
