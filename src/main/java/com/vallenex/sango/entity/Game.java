/*
 * Keeps the state of one running campaign (calendar, turn order over forces, the
 * force-to-city-to-role graph, command points and a queue of display Effect messages) and advances
 * it turn by turn. loadForces builds forceMap from the DAOs. advanceTurn then moves forceIndex
 * through forceIds, fires calendar events at the start of each round, and runs a fixed sequence of
 * computer routines for each non-player force. When the player's turn comes it hands over control
 * with fresh command points. saveGame and autoSave write the state back through the DAOs. Shared
 * collections are mostly synchronized wrappers, and many state-changing methods are synchronized
 * on the Game instance.
 */
package com.vallenex.sango.entity;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.vallenex.sango.BaseGame;
import com.vallenex.sango.asset.GameSettings;
import com.vallenex.sango.base.strategy.StrategyContext;
import com.vallenex.sango.computer.battle.BattleMessage;
import com.vallenex.sango.dao.AllyDao;
import com.vallenex.sango.dao.CaptiveDao;
import com.vallenex.sango.dao.ChapterDao;
import com.vallenex.sango.dao.ForceDao;
import com.vallenex.sango.dao.OfficerDao;
import com.vallenex.sango.dao.RoleDao;
import com.vallenex.sango.dao.ScenarioDao;
import com.vallenex.sango.dao.SkillDao;
import com.vallenex.sango.dao.StateDao;
import com.vallenex.sango.entity.type.AnimateType;
import com.vallenex.sango.entity.type.GameDifficulty;
import com.vallenex.sango.entity.type.MessageType;
import com.vallenex.sango.entity.type.SoldierCommandType;
import com.vallenex.sango.entity.type.TerrainType;
import com.vallenex.sango.screen.WarScreen;
import com.vallenex.sango.strategy.main.BuyRiceStrategy;
import com.vallenex.sango.strategy.main.CaptiveDispositionStrategy;
import com.vallenex.sango.strategy.main.CityDevelopStrategy;
import com.vallenex.sango.strategy.main.CommerceStrategy;
import com.vallenex.sango.strategy.main.DisasterPreventionStrategy;
import com.vallenex.sango.strategy.main.EspionageStrategy;
import com.vallenex.sango.strategy.main.InformationCollectionStrategy;
import com.vallenex.sango.strategy.main.LandImprovementStrategy;
import com.vallenex.sango.strategy.main.MedicalStrategy;
import com.vallenex.sango.strategy.main.RecruitStrategy;
import com.vallenex.sango.strategy.main.RecruitStrategy2;
import com.vallenex.sango.strategy.main.RewardLoyaltyStrategy;
import com.vallenex.sango.strategy.main.SellTreasureStrategy;
import com.vallenex.sango.util.GameConstants;
import com.vallenex.sango.util.GameContext;
import com.vallenex.sango.util.GameUtils;
import com.vallenex.sango.util.Logger;
import com.vallenex.sango.util.SafeArrayList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Several methods read GameContext.getInstance().game rather than this: applyComputorStrategy
 * reads difficulty through it, and formAlliance reads forceMap and gameId. The instance registered
 * in GameContext is therefore expected to be this one while turns run.
 */
public class Game {
	
	/**
	 * Log tag passed to Logger.info by computorBuyWeapon.
	 */
	private static final String className = Game.class.getName();
	/**
	 * Captured once from GameContext when the instance is built. increaseCityStats does nothing
	 * while it equals "原版设定", and later changes to the context's scenario name are not picked up.
	 */
	private String settingName = GameContext.getInstance().scenarioName;
	/**
	 * Key passed to nearly every DAO call. saveGame leaves it unchanged and writes its copy under
	 * a new id from gameDao.insertEvent, so play continues on the current record.
	 */
	public int gameId;
	public String playerId = "player";
	/**
	 * The constructor replaces this with GameConstants.tintValues[scenarioId - 1] when scenarioId
	 * is positive, and advanceTurn adds one each time month wraps from 12 to 1. initRolesInCity,
	 * applyDisaster and triggerPeasantRiot compare it with that same table entry to tell how far
	 * the campaign is from its first year.
	 */
	public int startYear = 189;//当前年
	/**
	 * Runs from 1 to 12. advanceTurn increments it once per round, when forceIndex wraps to 0, and
	 * every calendar event is keyed to it.
	 */
	public int month = 1;
	public int day = 1;
	public int currentEvent;
	/**
	 * Index into forceIds of the force whose turn is being processed. Starting at -1 makes the
	 * first advanceTurn skip the player's occupied-city step and land on index 0 without
	 * incrementing month, so the first round's calendar events fire for the starting month.
	 */
	public int forceIndex = -1;
	/**
	 * Spent through decreaseCommandPoints, which never lets it fall below 0. advanceTurn refills
	 * it from countAvailableOfficers when the player's turn starts, and autoSave writes it into
	 * the save record.
	 */
	public int commandPoints = 0;
	/**
	 * Turn order as force codes. removeEmptyForces drops codes whose force has no cities and keeps
	 * forceIndex on the same force. autoSave stores the list joined with single spaces.
	 */
	public List<String> forceIds = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * advanceTurn runs its computer-turn block only while this is COMPUTOR_STRATEGY, and switches
	 * it to REMINDER when the player's turn arrives. autoSave and saveGame set their own value for
	 * the duration of the save and then put the previous one back.
	 */
	public Mode mode = Mode.COMPUTOR_STRATEGY;
	public Phase phase = Phase.NORMAL;
	public int serial = 0;
	/**
	 * Selects which of roleMapA and roleMapB is reported as active; getInactiveRoleMap always
	 * returns the other one.
	 */
	public boolean useSecondaryMap = false;
	public boolean isSaved = false;
	public boolean isRunning = false;
	public boolean isDisplaying = false;
	private boolean isLoaded = false;
	private List<Object> eventLog = Collections.synchronizedList(new ArrayList<Object>());
	/**
	 * Concurrent queue of Effect items (text, an optional city or city list, and an animation
	 * type). The methods here only add to it, so the order of calls in advanceTurn is the order in
	 * which its messages are queued.
	 */
	public Queue<Effect> messageQueue = new ConcurrentLinkedQueue<Effect>();
	public Map<String, List<Role>> roleMapByName = Collections.synchronizedMap(new HashMap<String, List<Role>>());
	public WarScreen.RoundType roundType;
	public Map<String, List<String>> cityNamesByGroup = Collections.synchronizedMap(new HashMap<String, List<String>>());
	public String sessionName = "1";
	public SoldierCommandType[] soldierCommands;
	public int selectedIndex;
	public int cityIndex;
	public int enemyTactics;
	public int rowIndex;
	public int columnIndex;
	public Queue<BattleMessage> battleMessages = new ConcurrentLinkedQueue<BattleMessage>();
	public Queue<Role> pendingRoles = new ConcurrentLinkedQueue<Role>();
	public boolean isPaused = false;
	public Role playerRole;
	public String playerName;
	public Role playerKing;
	/**
	 * getPlayerRoles and removePlayerRole dereference playerMainGroup and playerGroups without a
	 * null check, so both must be assigned before either is called.
	 */
	public Squad playerMainGroup;
	public List<Squad> playerGroups;
	public int reserveCount;
	public Role computerKing;
	/**
	 * getComputerRoles and removeComputerRole likewise need computerGroups and computerMainGroup
	 * assigned.
	 */
	public List<Squad> computerGroups;
	public Squad computerMainGroup;
	public TerrainType terrainType;
	public Troop currentCity;
	public Troop selectedCity;
	public Troop[] allCities;

	/**
	 * Holds a force code, not a city. applyComputorStrategy adds 20 to the win chance against
	 * cities whose force code equals it, and hands it to the attacker when such a city's roleType
	 * 1 main role is beaten. advanceTurn gives the player an extra command point while it equals
	 * the player's code. It starts null, and advanceTurn calls contentEquals on it at the player's
	 * turn, so it must be set before then.
	 */
	public String emperorCity = null;
	public Troop[] cities;

	public List<ChapterInfo> cityList;
	/**
	 * Its only use here is as dbVersion in the autosave record.
	 */
	public int saveLimit = 100;
	/**
	 * Most computer routines branch on this. EASY values act on a third of a force's cities,
	 * MEDIUM values on two thirds, and HARD values, like any other value, on all of them. It also
	 * sets disaster and riot thresholds, seasonal income rates, the war power divisor and the
	 * trainGenerals multiplier.
	 */
	public GameDifficulty difficulty = GameDifficulty.HARD2;
	/** The difficulty setting the game was started with; difficulty is derived from it. */
	public int difficultyLevel;

	/**
	 * Keyed by force code. loadForces replaces it with a plain HashMap and clearForces sets it to
	 * null, so code that reads it cannot rely on the synchronized wrapper created here or on it
	 * being non-null.
	 */
	public Map<String, Kingdom> forceMap = Collections.synchronizedMap(new HashMap<String, Kingdom>());				// 势力
	/**
	 * getActiveRoleMap and getInactiveRoleMap swap roleMapA and roleMapB according to
	 * useSecondaryMap.
	 */
	public Map<String, Role> roleMapA = Collections.synchronizedMap(new HashMap<String, Role>());
	public Map<String, Role> roleMapB = Collections.synchronizedMap(new HashMap<String, Role>());
	
	/**
	 * DAO handles from the platform config, fetched once in the constructor. The field names do
	 * not follow the types. forceDao is the OfficerDao and reads and writes Kingdom records;
	 * cityDao is the ForceDao and handles City records. prisonDao serves captive records,
	 * allianceDao alliance records and roleItemDao Weapon equipment. dataDao is used only by
	 * saveGame.
	 */
	public ScenarioDao gameDao;
	public OfficerDao forceDao;
	public ForceDao cityDao;
	public RoleDao roleDao;
	private CaptiveDao prisonDao;
	private AllyDao allianceDao;
	private StateDao roleItemDao;
	public ChapterDao strategyDao;
	private SkillDao dataDao;

	/**
	 * Needs GameContext.getInstance().mainGame and its platform config to exist already, since
	 * every DAO comes from there. Field initializers, including settingName, run before this body.
	 */
	public Game () {
		BaseGame base = GameContext.getInstance().mainGame;
		gameDao = base.platform.getConfig().getScenarioDao();
		forceDao = base.platform.getConfig().getOfficerDao();
		cityDao = base.platform.getConfig().getForceDao();
		roleDao = base.platform.getConfig().getRoleDao();
		prisonDao = base.platform.getConfig().getCaptiveDao();
		allianceDao = base.platform.getConfig().getAllyDao();
		roleItemDao = base.platform.getConfig().getStateDao();
		strategyDao = base.platform.getConfig().getChapterDao();
		dataDao = base.platform.getConfig().getSkillDao();

		// A scenarioId of 0 or less would index the table at -1, so in that case startYear keeps
		// its default of 189.
		if (GameContext.getInstance().scenarioId > 0) {
			this.startYear = GameConstants.tintValues[GameContext.getInstance().scenarioId - 1];
		}

		gameDao.clear();
		gameDao.reset();
	}

	/**
	 * Afterwards getForce, advanceTurn and the other readers of forceMap throw until loadForces
	 * builds a new map. loadForces itself checks for null before clearing.
	 */
	public final synchronized void clearForces () {
		forceMap = null;
	}

	// 初始化游戏中的势力
	public final synchronized void loadForces () {
		// Pulls every force, city and role for this game from the DAOs and links them. Each city
		// joins the force whose code matches its current force code. Each role joins the city
		// named by its fief and goes into one of that city's lists by status. Matched roles and
		// cities are removed from the working lists, so later passes scan fewer entries and
		// nothing is attached twice; entries that match nothing stay unattached.
		long t1 = System.currentTimeMillis();
		// The old map is emptied before being replaced, so any other holder of that map instance
		// sees it empty rather than stale.
		if (forceMap != null) {
			forceMap.clear();
		}
		this.forceMap = new HashMap<String, Kingdom>();
		List<Kingdom> forces = forceDao.findAllByGame(gameId);	// 获得所有势力信息
		List<City> cities = cityDao.findAllByGame(gameId);	// 获得当前游戏中势力所处的城池
		// 获取武将
		List<Role> roles = roleDao.findByGameAndForce(GameContext.getInstance().scenarioId, gameId);
		
		for (Kingdom force : forces) {
			force.cities.clear();
			for (City city : cities) {
				if (force.code.contentEquals(city.getCurrentForceCode())) {
					city.setForce(force);
					force.cities.add(city);
					List<Role> availableRoles = new SafeArrayList<Role>(); // 当前城池所属武将
					List<Role> populaceRoles = new SafeArrayList<Role>();
					List<Role> captives = new SafeArrayList<Role>();
					List<Role> inactiveRoles = new SafeArrayList<Role>();
					for (Role role : roles) {
						// The king check runs on every remaining role before the fief test. The
						// king is therefore found while the force's first city is scanned, as long
						// as no earlier city has already taken that role out of the pool. Only the
						// first match counts, because force.king is non-null afterwards.
						if (force.king == null && force.kingCode != null && role.code.contentEquals(force.kingCode)) {
							force.setKing(role);
							role.roleType = 1;
							// While it stays -1, this charm keeps the king out of
							// computorAwardGeneral and computorAlienativePlayer, which both need
							// charm of at least 0. It also puts the king first in the ascending
							// charm sort of computorAdjustGenerals.
							role.setCharm(-1);
						}
						// Roles are matched to a city only by fief code, whatever force they came
						// from.
						if (role.getFiefName().contentEquals(city.code)) {
							role.setFief(city);
							// The prefect is the role whose code equals prefectureName; it becomes
							// the main role only when that role's fief is this city.
							if (city.prefectureName != null && role.code.contentEquals(city.prefectureName)) {
								city.setMainRole(role);
							}
							// Roles with any status other than these four stay in the pool and are
							// offered to the next city.
							switch (role.status) {
							case OFFICIAL:
								availableRoles.add(role);
								break;
							case POPULACE:
								populaceRoles.add(role);
								break;
							case CAPTIVE:
								captives.add(role);
								break;
							case DEAD:
								inactiveRoles.add(role);
								break;
							default:
								break;
							}
						}
					}
					// The list fields do not follow their names: roles gets OFFICIAL roles,
					// officials gets POPULACE, generals gets CAPTIVE and captives gets DEAD. The
					// rest of this class relies on that mapping. populaceMove reads officials as
					// free roles, captiveRelease and computorCoaxCaptive read generals as
					// prisoners, and saveGame writes all four lists.
					city.roles = availableRoles;
					city.officials = populaceRoles;
					city.generals = captives;

					city.captives = inactiveRoles;
					if (city.prefectureName == null) {
						city.selectMainRole();
					}
					// Removing matched roles stops a role from being assigned to a second city and
					// shrinks the pool for later cities; otherwise every city would scan every
					// role.
					roles.removeAll(availableRoles);
					roles.removeAll(populaceRoles);
					roles.removeAll(captives);
					roles.removeAll(inactiveRoles);
				}
			}
			// A force is registered even when it matched no cities; removeEmptyForces later drops
			// such codes from forceIds.
			forceMap.put(force.code, force);
			// Cities already matched to this force are taken out, so the next force scans only the
			// rest.
			cities.removeAll(force.cities);
		}

		// Second pass: among officials, only the recorded king keeps roleType 1, and any other
		// official flagged 1 is reset to 0. The populace, captive and dead lists are not checked.
		for (Kingdom force : forceMap.values()) {
			Iterator<City> cityIterator = Collections.synchronizedList(force.cities).iterator();
			while (cityIterator.hasNext()) {
				City city = cityIterator.next();
				Iterator<Role> roleIterator = Collections.unmodifiableList(city.roles).iterator();
				while (roleIterator.hasNext()) {
					Role role = roleIterator.next();
					if (role.roleType == 1 && !role.code.contentEquals(force.kingCode)) {
						role.roleType = 0;
					}
				}
			}
		}
		GameUtils.removeDuplicatedRoles();
		long t2 = System.currentTimeMillis();
		Logger.debug("loadDataFromDB time:" + (t2 - t1) + "ms");
	}

	// 初始化各城池中的武将
	public final void initRolesInCity () {
		// For the current year, fetches roles with the "POPULACE" filter and moves each one that
		// follows another role (named by its cityTitle code) to that role's fief and location. The
		// status comes from the followed role: OFFICIAL if it is OFFICIAL, otherwise POPULACE. A
		// colored message is queued for each role placed. scenarioId must be at least 1 because it
		// indexes GameConstants.tintValues. advanceTurn calls this on every change of year.
		long t7 = System.currentTimeMillis();
		// 获取当前日期所有武将的名单
		roleDao.findNamesByGame(GameContext.getInstance().scenarioId, gameId, startYear);
		
		// The DAO flag is false only in the scenario's first year, the year the constructor set,
		// and true in any later year; the same test chooses the filter flag below. For a scenario
		// whose table entry is 189, the flag is false in 189 and true from 190 on.
		if (startYear == GameConstants.tintValues[GameContext.getInstance().scenarioId - 1]) {
			roleDao.setFlag(GameContext.getInstance().scenarioId, gameId, startYear, false);
		} else {
			roleDao.setFlag(GameContext.getInstance().scenarioId, gameId, startYear, true);
		}

		List<Role> activeRoles;

		if (startYear == GameConstants.tintValues[GameContext.getInstance().scenarioId - 1]) {
			roleDao.setFlagByName(gameId, startYear, "POPULACE", false);
			activeRoles = roleDao.findFiltered(GameContext.getInstance().scenarioId, gameId, startYear, "POPULACE", false);
		} else {
			roleDao.setFlagByName(gameId, startYear, "POPULACE", true);
			activeRoles = roleDao.findFiltered(GameContext.getInstance().scenarioId, gameId, startYear, "POPULACE", true);
		}

		// 初始化各个城池中的武将，这里是要跟随相应的君主移动到相应的城池
		for (Role activeRole : activeRoles) {
			// Message text uses libGDX color markup: [#RRGGBB] opens a color and [] closes it.
			StringBuffer buf = new StringBuffer();
			buf.append("[#6ACEF2]");
			buf.append(activeRole.getFullName());
			buf.append("[]已出仕！");
			String followCode = activeRole.cityTitle;
			// Roles with a null or empty follow code are only logged and keep their stored fief
			// and status.
			if (followCode != null && !"".contentEquals(followCode)) {
				Role famousRole = roleDao.findByKey(GameContext.getInstance().scenarioId, gameId, followCode);
				// tempRole carries only the troops id, fief, location and status, and it is the
				// object passed to roleDao.remove.
				Role tempRole = new Role();
				tempRole.troops = activeRole.troops;
				if (famousRole != null) {
					activeRole.fiefName = famousRole.getFiefName();
					activeRole.locX = famousRole.getLocX();
					activeRole.locY = famousRole.getLocY();
					tempRole.locX = famousRole.getLocX();
					tempRole.fiefName = famousRole.getFiefName();
					tempRole.locY = famousRole.getLocY();
					// The fief city is looked up by the locY value just copied from the followed
					// role and may be null; the POPULACE message then leaves out the city part.
					City currentCity = cityDao.findById(activeRole.getLocY());
					activeRole.setFief(currentCity);
					// 判断名流武将的状态是否为在官，如果不是则该武将出仕之后在野
					if (famousRole.status == Role.RoleStatus.OFFICIAL) {
						tempRole.status = Role.RoleStatus.OFFICIAL;
						activeRole.status = Role.RoleStatus.OFFICIAL;
						buf.append("跟随");
						buf.append("[#6ACEF2]");
						buf.append(famousRole.getFullName());
						buf.append("[]！");
					} else {
						tempRole.status = Role.RoleStatus.POPULACE;
						activeRole.status = Role.RoleStatus.POPULACE;
						if (currentCity != null) {
							buf.append("目前在");
							buf.append("[#9EDC89]");
							buf.append(currentCity.name);
							buf.append("[]城在野");
							buf.append("！");
						}
					}
					roleDao.remove(tempRole);
					// A message is queued only when the followed role exists; a missing one is
					// logged as a warning.
					messageQueue.add(new Effect(activeRole.fief, buf.toString(), AnimateType.NONE));
				} else {
					Logger.warn("找不到" + activeRole.getFullName() + "跟随的武将" + followCode + ".");
				}
			} else {
				Logger.warn(activeRole.getFullName() + "的followCode为空.");
			}
		}

		long t8 = System.currentTimeMillis();
		Logger.info("initialRolesInCity costs " + (t8 - t7) + "ms");
	}

	// 将势力中的城池信息同步至数据库
	public final void syncForceCities () {
		// For each stored force, looks the force up again by its code to get its index, then has
		// cityDao update city status for that index and code. It reads only from the DAOs, not
		// from forceMap.
		List<Kingdom> forces = forceDao.findAllByGame(gameId);
		for (Kingdom force : forces) {
			Kingdom record = forceDao.findByName(gameId, force.code);
			cityDao.updateStatus(GameContext.getInstance().scenarioId, gameId, record.index, force.code);
		}
	}

	/**
	 * Turns the number of the player's cities whose occupied flag is false into command points,
	 * with a floor of 3 for small realms and a cap of 13. Throws if the player's force is missing
	 * from forceMap.
	 */
	public final synchronized int countAvailableOfficers () {
		int result = 0;
		int count = 0;
		boolean isOccupied = false;
		Iterator<City> cityIterator = Collections.synchronizedList(getForce(GameContext.getInstance().playerForceCode).cities).iterator();
		while (cityIterator.hasNext()) {
			City city = cityIterator.next();
			if (!city.occupied) {
				count++;
			} else {
				isOccupied = true;
			}
		}
		// Cases: 1–3 free cities and none occupied give 3; 1–3 free with at least one occupied
		// give the count; 4–13 free give the count; 0 free gives 0; more than 13 give 13. For
		// example, 2 free and 1 occupied give 2, 2 free and none occupied give 3, and 20 free give
		// 13.
		if (count > 0 && count <= 3 && !isOccupied) {
			result = 3;
		} else if (count > 0 && count <= 3 && isOccupied || count > 3 && count <= 13) {
			result = count;
		} else if (count <= 13) {
			result = 0;
		} else {
			result = 13;
		}
		return result;
	}

	/**
	 * Logs the value before decrementing and clamps at 0, so a call at 0 leaves 0.
	 */
	public final synchronized void decreaseCommandPoints () {
		Logger.debug("command # is " + commandPoints);
		commandPoints--;
		if (commandPoints <= 0) {
			commandPoints = 0;
		}
	}

	/**
	 * Ends the current force's turn and starts the next. In the computer-turn block it first lets
	 * the player's occupied cities act, when the ending turn was the player's. It then moves
	 * forceIndex on, prunes dead forces, advances the month at the end of a round and fires the
	 * calendar events. Next it runs the computer sequence for a computer force, or the captive
	 * step for the player. When the new force is the player's, it switches mode to REMINDER and
	 * sets up the player's turn.
	 */
	public final synchronized void advanceTurn () {
		long t3 = System.currentTimeMillis();

		if (this.mode == Mode.COMPUTOR_STRATEGY) {
			// The forceIndex >= 0 test skips this step on the first call, while forceIndex is
			// still -1.
			if (forceIndex >= 0 && GameContext.getInstance().playerForceCode.contentEquals(forceIds.get(forceIndex))) {
				Iterator<City> it = Collections.synchronizedList(getForce(GameContext.getInstance().playerForceCode).cities).iterator();
				while (it.hasNext()) {
					City city = it.next();
					if (city.occupied) {
						// Choice for each occupied player city: with loyalty below 100 and
						// security below 99, a coin flip between economy and disaster prevention;
						// otherwise economy while loyalty is below 100 and disaster prevention
						// once loyalty is full. For example, loyalty 100 with security 50 goes to
						// fortifyCity, and loyalty 80 with security 99 goes to developCityEconomy.
						if (city.loyalty < 100 && city.security < 99) {
							Random rand = new Random();
							if (rand.nextInt(100) < 50) {
								Logger.info("委任城池在发展经济,城池是：" + city.name);
								developCityEconomy(city);
							} else {
								Logger.info("委任城池在执行防灾,城池是：" + city.name);
								fortifyCity(city);
							}
						} else {
							if (city.loyalty < 100) {
								Logger.info("委任城池在发展经济,城池是：" + city.name);
								developCityEconomy(city);
							} else {
								Logger.info("委任城池在执行防灾,城池是：" + city.name);
								fortifyCity(city);
							}
						}
					}
				}
			}

			// Incrementing before removeEmptyForces matters, because that method lowers forceIndex
			// for each removed code before it and so keeps the index on the force that comes next.
			// Example: forceIds are A, B, C and B has just finished. forceIndex becomes 2 (C); A
			// has no cities and is removed; forceIndex becomes 1, still C.
			forceIndex++;

			// 移除已经不存在的势力
			removeEmptyForces();

			// 当前势力的回合已经结束，进行下一个势力
			if (forceIndex > forceIds.size() - 1) {
				// 下一回合
				forceIndex = 0;
				// Wrapping to index 0 starts a new round: month advances, and going from December
				// to January also advances the year and lets initRolesInCity place the new year's
				// followers.
				month++;
				if (month > 12) {
					month = 1;
					startYear++;
					// 初始化各个城池中的武将，这里是要跟随相应的君主移动到相应的城池
					initRolesInCity();
				}
			}

			
			// Index 0 marks the first force of a round, so these events run once per round for the
			// month just set; on the very first call they run for the starting month.
			if (forceIndex == 0) {
				// 结盟持续时间递减
				allianceDao.decreaseDuration(gameId);
				
				// 预备兵转为信誉
				increaseCityStats();

				// 季节性增益:4月,收取金;10月,收取米
				if (month == 4 || month == 10) {
					applySeasonalBenefit(month);
				}

				// 灾害：5月，水灾；8月，旱灾
				if (month == 5 || month == 8) {
					applyDisaster(month);
				}

				// 农民暴乱,一月，四月，七月，十月
				if (month == 1 || month == 4 || month == 7 || month == 10) {
					triggerPeasantRiot();
				}

				// 武将经验提升,七月
				if (month == 7) {
					trainGenerals();
				}

				// 统治度和防灾减少：一月，所有城市下降1点
				if (month == 1) {
					decayCityStats();
				}
			}

			// A code in forceIds with no forceMap entry skips all force actions but still reaches
			// the player check below.
			Kingdom force = forceMap.get(forceIds.get(forceIndex));

			if (force != null) {
				// The computer steps run in this fixed order on the same City and Role objects, so
				// each sees what earlier steps changed. For example, computorBuyWeapon spends the
				// gold left after conscription, and applyComputorStrategy plans war with the
				// officers computorAdjustGenerals has just redistributed.
				if (!GameContext.getInstance().playerForceCode.equalsIgnoreCase(force.code)) {
					
					// 搜索武将
					computorFindGenerals(force);
					
					// 电脑征兵
					computorDraughtSoldiers(force);

					// 电脑开发经济
					computorDevelopEconomy(force);

					// 赏赐忠诚低的武将
					computorAwardGeneral(force);

					// 离间玩家武将
					computorAlienativePlayer(force);
					
					// 治疗武将
					computorHealGeneral(force);

					// 变卖宝物
					computorSellTreasure(force);

					// 招降俘虏
					computorCoaxCaptive(force);

					// 购买武器
					computorBuyWeapon(force);

					// 结盟
					if (month != 1) {
						// No alliances are formed in January.
						formAlliance(force);
					}
					
					// 调配武将至边境城池
					computorAdjustGenerals(force);

					// 电脑发动战争
					applyComputorStrategy(force);

				} else {
					// 城市中的俘虏
					captiveRelease(force);
				}

				// 武将技能的加成
				skillDevelopment(force);

				// 在野武将移动
				populaceMove(force);
			}
		}

		// Sits outside the mode check, so it also runs when mode is not COMPUTOR_STRATEGY. Once
		// mode is REMINDER, later calls skip the computer block above until mode is set back.
		if (GameContext.getInstance().playerForceCode.equalsIgnoreCase(forceIds.get(forceIndex))) {
			this.mode = Mode.REMINDER;

			// Recomputed from scratch on each player turn, so unspent points do not carry over.
			commandPoints = countAvailableOfficers();

			// 王的指令的影响
			if (emperorCity.contentEquals(GameContext.getInstance().playerForceCode)) {
				// One extra point while emperorCity holds the player's force code.
				commandPoints++;
			}
			
			// Autosave runs only on Android and iOS, detected through libGDX's Application type.
			if (Gdx.app.getType() == Application.ApplicationType.Android) {
				Logger.debug("begin auto save...");
				this.autoSave();
				Logger.debug("end auto save.");
			} else if (Gdx.app.getType() == Application.ApplicationType.iOS) {
				Logger.debug("begin auto save...");
				this.autoSave();
				Logger.debug("end auto save.");
			}
			
			// In January the forces are written through saveForces and then rebuilt by loadForces,
			// so the following turns work on the graph that loadForces reads back.
			if (month == 1) {
				this.messageQueue.add(new Effect("", AnimateType.PK));
				this.saveForces();

				this.loadForces();
			}
		}

		long t4 = System.currentTimeMillis();
		Logger.debug("next force time:" + (t4 - t3) + "ms");
	}

	/**
	 * Applies skill effects, tested with GameUtils.isAssignable and a skill code, to every city of
	 * one force. Two main-role skills set flags that take effect in the officer loop, and a third
	 * changes loyalty at once. Each official's own skills then change the city's gold, loyalty,
	 * security, reserves, treasure, population or grain. Toasts appear only for the player's
	 * force. advanceTurn calls this for computer and player forces alike.
	 */
	private void skillDevelopment (Kingdom force) {
		boolean isMajorForce = force.code.contentEquals(GameContext.getInstance().playerForceCode);
		long t18 = System.currentTimeMillis();
		// 处理武将技能在城市中的增益效果
		Iterator<City> it = Collections.synchronizedList(force.cities).iterator();
		while (it.hasNext()) {
			City city = it.next();
			// 在城武将技能的加成
			boolean isAnySkillAssigned1 = false;
			boolean isAnySkillAssigned2 = false;
			if (city.selectMainRole() != null) {
				// 放权：太守有此技能时，城池内其他武将经验得到提升。
				if (GameUtils.isAssignable(city.selectMainRole(), "39")) {
					// The experience bonus is level / 100 * 30 with the integer division done
					// first: level 250 gives 60 and level 99 gives 0. The toast shows the same
					// value.
					isAnySkillAssigned1 = true;
					if (isMajorForce) {
						GameUtils.showToast(city.selectMainRole().getFullName() + "的【放权】技能被触发！" + city.name + "城内的武将经验增加了" + city.selectMainRole().getLevel() / 100 * 30 + "点！");
					}
				}
				// 仁德：太守有此技能时，城池内全部忠低于80的武将忠上升4点。
				if (GameUtils.isAssignable(city.selectMainRole(), "29")) {
					// Takes effect in the officer loop below for every official with charm under
					// 80, the main role included.
					isAnySkillAssigned2 = true;
					if (isMajorForce) {
						GameUtils.showToast(city.selectMainRole().getFullName() + "的【仁德】技能被触发！" + city.name + "城内忠低于80的武将忠上升了4点！");
					}
				}
				// 崩坏：太守有此技能时，统治度下降10点。
				if (GameUtils.isAssignable(city.selectMainRole(), "4A")) {
					// Loyalty falls by 10 with a floor at 0, so 7 becomes 0.
					if (city.loyalty - 10 > 0) {
						city.setLoyalty(city.loyalty - 10);
					} else {
						city.setLoyalty(0);
					}
					if (isMajorForce) {
						GameUtils.showToast(city.selectMainRole().getFullName() + "的【崩坏】技能被触发！" + city.name + "城内统治度下降了10点！");
					}
				}
			}

			// Only officials in city.roles are checked for their own skills.
			Iterator<Role> iterator = Collections.unmodifiableList(city.roles).iterator();
			while (iterator.hasNext()) {
				Role role = iterator.next();

				// 武将技能的加成
				if (isAnySkillAssigned1 && !role.code.contentEquals(city.selectMainRole().code)) {
					// The main role is skipped by code, so only the other officials gain the
					// experience.
					role.setExperience(role.experience + city.selectMainRole().getLevel() / 100 * 30);
				}

				// Charm 78 becomes 82; the threshold is checked before adding.
				if (isAnySkillAssigned2 && role.charm < 80) {
					role.setCharm(role.charm + 4);
				}

				// 备战：金少于512时，城内金增加100。
				if (GameUtils.isAssignable(role, "10") && city.gold < 512) {
					// Each cap is checked per official, so a second holder of the same skill can
					// be blocked by the first. Gold 450 becomes 550 after one holder, and a second
					// holder then sees 550 and adds nothing.
					city.setGold(city.gold + 100);
					if (isMajorForce) {
						GameUtils.showToast(role.getFullName() + "的【备战】技能被触发！" + city.name + "增加100金！");
					}
				}
				// 明政：统治度增加15，最多到100
				if (GameUtils.isAssignable(role, "20")) {
					// m is the gain actually applied, reported in the toast. Loyalty 92 gives m 8
					// and ends at 100. Loyalty 85 fails the strict < test, takes the else branch,
					// and still gives m 15.
					int m;
					if (city.loyalty + 15 < 100) {
						city.setLoyalty(city.loyalty + 15);
						m = 15;
					} else {
						m = 100 - city.loyalty;
						city.setLoyalty(100);
					}
					if (isMajorForce) {
						GameUtils.showToast(role.getFullName() + "的【明政】技能被触发！" + city.name + "统治度增加" + m + "点！");
					}
				}
				// 备守：防灾增加15，最多到100
				if (GameUtils.isAssignable(role, "23")) {
					// Same rule for security: 97 becomes 100 with m 3.
					int m;
					if (city.security + 15 < 100) {
						city.setSecurity(city.security + 15);
						m = 15;
					} else {
						m = 100 - city.security;
						city.setSecurity(100);
					}
					if (isMajorForce) {
						GameUtils.showToast(role.getFullName() + "的【备守】技能被触发！" + city.name + "防灾增加" + m + "点！");
					}
				}
				// 战名：预备兵少于1791时，预备兵增加200。
				if (GameUtils.isAssignable(role, "27") && city.reserveSoldiers < 1791) {
					// The 1791 test comes before the addition, so reserves can end above it: 1790
					// becomes 1990.
					city.setReserveSoldiers(city.reserveSoldiers + 200);
					if (isMajorForce) {
						GameUtils.showToast(role.getFullName() + "的【战名】技能被触发！" + city.name + "增加预备兵200名！");
					}
				}
				// 劫城：增加金和预备兵，统治度下降20点。
				if (GameUtils.isAssignable(role, "28")) {
					// Gold and reserves rise under the same caps as the skills above, while
					// loyalty always drops by 20 with a floor at 0. The toast lists only the parts
					// that were applied.
					StringBuffer buf = new StringBuffer();
					buf.append(role.getFullName());
					buf.append("的【劫城】技能被触发！");
					if (city.gold < 512) {
						city.setGold(city.gold + 100);
						if (isMajorForce) {
							buf.append(city.name);
							buf.append("增加金100两！");
						}
					}
					if (city.reserveSoldiers < 1791) {
						city.setReserveSoldiers(city.reserveSoldiers + 200);
						if (isMajorForce) {
							buf.append(city.name);
							buf.append("增加预备兵200名！");
						}
					}
					// Loyalty 15 gives -5, which is stored as 0.
					int m = city.loyalty - 20;
					if (m >= 0) {
						city.setLoyalty(m);
					} else {
						city.setLoyalty(0);
					}
					if (isMajorForce) {
						GameUtils.showToast(buf.append(city.name).append("统治度下降20点！").toString());
					}
				}

				// 屯宝：每三个月增加宝物2件
				if (GameUtils.isAssignable(role, "2B")) {
					// Only in months divisible by 3 (3, 6, 9, 12), and only below 100 treasure, so
					// 99 becomes 101.
					if (city.treasure < 100 && month % 3 == 0) {
						city.setTreasure(city.treasure + 2);
						if (isMajorForce) {
							GameUtils.showToast(role.getFullName() + "的【屯宝】技能被触发！" + city.name + "增加宝物2件！");
						}
					}
				}
				// 明德：增加人口
				if (GameUtils.isAssignable(role, "5F")) {
					// No cap; each holder adds 1000 on every call.
					city.setPopulation(city.population + 1000);
					if (isMajorForce) {
						GameUtils.showToast(role.getFullName() + "的【明德】技能被触发！" + city.name + "增加人口1000人！");
					}
				}
				// 粮教：增加粮
				if (GameUtils.isAssignable(role, "2E") && city.grain < 1280) {
					// The cap is checked before adding, so 1279 becomes 1379.
					city.setGrain(city.grain + 100);
					if (isMajorForce) {
						GameUtils.showToast(role.getFullName() + "的【粮教】技能被触发！" + city.name + "增加粮100担！");
					}
				}
			}
		}

		long t19 = System.currentTimeMillis();
		Logger.debug("skillDevelopment time:" + (t19 - t18) + "ms");
	}

	// 在野武将移动：与本势力君主相性差过大的在野武将，移动到相邻城池中相性最好的势力，否则随机移动。
	private synchronized void populaceMove (Kingdom force) {
		// Works in two phases. The first loop only collects POPULACE roles whose distance to this
		// force's king exceeds reachRange; the second moves them, so no city list changes while it
		// is being scanned. Each collected role goes to the neighboring city whose king is closest
		// to it, when that distance is under 75, or else to a random neighbor. The force's king
		// must be set, since its ordinal is read.
		long t11 = System.currentTimeMillis();
		Role king = force.king;
		int threshold = GameContext.getInstance().reachRange;

		List<Role> movedPopulace = new SafeArrayList<Role>();
		// 城池中在野的武将

		Iterator<City> it = Collections.synchronizedList(force.cities).iterator();
		// Only city.officials, the POPULACE list, is scanned. moveCounts is random below the
		// populace count. It is raised to populace minus officials when populace outnumber
		// officials. The loop checks up to moveCounts + 1 entries from the front: 5 populace and 2
		// officials give moveCounts 3 and check the first four.
		while (it.hasNext()) {
			City city = it.next();
			int numberOfPopulace = Collections.unmodifiableList(city.officials).size(); // 在野武将数（待移动）
			if (numberOfPopulace > 0) {
				Random rand = new Random();
				int moveCounts = rand.nextInt(numberOfPopulace);

				int numberOfOfficial = Collections.unmodifiableList(city.roles).size(); // 当前官职武将数
				if (numberOfPopulace > numberOfOfficial) {
					moveCounts = numberOfPopulace - numberOfOfficial;
				}

				if (moveCounts >= 0) {
					for (int index = 0; index < moveCounts + 1 && index < numberOfPopulace; index++) {
						Role populace = Collections.unmodifiableList(city.officials).get(index);

						// 判断在野武将和君主之间相性
						if (populace.ordinal > 0 && king.ordinal > 0) {
							// A role is never collected when its own ordinal, or the king's, is 0
							// or less, because the distance is computed only when both are
							// positive.
							int distance = GameUtils.getDistance(populace.ordinal, king.ordinal);
							if (distance > threshold) {
								movedPopulace.add(populace);
							}
						}
					}
				}
			}
		}

		Iterator<Role> it1 = movedPopulace.iterator();
		while (it1.hasNext()) {
			Role populace = it1.next();
			// Only neighbor kings at a distance below 75 qualify. The closest wins and ties keep
			// the first found: distances 80, 40 and 30 pick the city at 30.
			int minRelationship = 75;
			City targetCity = null;
			StringBuffer buf = new StringBuffer();

			buf.append("在野武将");
			buf.append(populace.getFullName());
			buf.append("从");
			buf.append(populace.fief.name);
			buf.append("移动到");

			List<City> neighborCities = GameUtils.getNeighborCities(populace.fief);
			Iterator<City> iterator = neighborCities.iterator();
			while (iterator.hasNext()) {
				City neighborCity = iterator.next();
				// Neighbors with no force or with the "ZZ" code are never chosen by affinity.
				if (neighborCity.force == null || neighborCity.getCurrentForceCode().contentEquals("ZZ")) {
					continue;
				} else {
					Role neighborKing = neighborCity.force.king;
					int distance = GameUtils.getDistance(populace.ordinal, neighborKing.ordinal);
					if (distance < minRelationship) {
						minRelationship = distance;
						targetCity = neighborCity;
					}
				}
			}

			if (targetCity != null) {
				buf.append(targetCity.name);
				buf.append(", 相性差为 " + minRelationship);
				// The role goes through recallToOffice, moveRoleToCity and dismissRole in that
				// order, the same sequence captiveRelease uses to send an escaped prisoner back to
				// its fief.
				GameUtils.recallToOffice(populace);
				GameUtils.moveRoleToCity(populace, targetCity);
				GameUtils.dismissRole(populace);
				Logger.debug(buf.toString());
			} else {
				// The random fallback picks from all neighbors, including those skipped above; a
				// role whose city has no neighbors stays where it is.
				if (neighborCities.size() > 0) {
					Random rand = new Random();
					targetCity = neighborCities.get(rand.nextInt(neighborCities.size()));
					buf.append(targetCity.name);
					GameUtils.recallToOffice(populace);
					GameUtils.moveRoleToCity(populace, targetCity);
					GameUtils.dismissRole(populace);
					Logger.debug(buf.toString());
				}
			}
		}
		long t12 = System.currentTimeMillis();
		Logger.debug("populaceMove time:" + (t12 - t11) + "ms");
	}

	/**
	 * Lowers loyalty and security by 1 for every city of every force, "ZZ" included, with a floor
	 * at 0: 1 becomes 0 and 0 stays 0.
	 */
	private synchronized void decayCityStats () {
		Iterator<Kingdom> forceIterator = forceMap.values().iterator();
		while (forceIterator.hasNext()) {
			Kingdom force = forceIterator.next();
			Iterator<City> it = Collections.synchronizedList(force.cities).iterator();
			while (it.hasNext()) {
				City city = it.next();
				int loyalty = city.loyalty - 1;
				if (loyalty < 0) {
					loyalty = 0;
				}
				city.setLoyalty(loyalty);
				int security = city.security - 1;
				if (security < 0) {
					security = 0;
				}
				city.setSecurity(security);
			}
		}
	}

	// 电脑发动战争
	private synchronized void applyComputorStrategy (Kingdom forceB) {
		// Plans at most one war action for a computer force per turn. For each of the force's
		// cities it scores every adjacent city of a non-allied force as a win percentage and keeps
		// the best. It then records an attack when that score is at least 80 and a roll allows it,
		// or otherwise possibly the seizure of an adjacent "ZZ" city. Only the first record is
		// carried out. Power combines officers' damage, wisdom and troops, scaled by a difficulty
		// divisor.
		long t16 = System.currentTimeMillis();
		List<BattleRecord> recordList = new ArrayList<BattleRecord>();
		// allianceDao returns this force's allied codes, and their cities are never targeted.
		Set<String> allies = allianceDao.findAllies(gameId, forceB.code);

		City cityA = null;
		City bestCityB = null;
		int maxPercent = 0;
		Iterator<City> it1 = Collections.synchronizedList(forceB.cities).iterator();
		while (it1.hasNext()) {
			cityA = it1.next();
			// 只考虑城池周边的敌国城池
			List<City> neighborCities = GameUtils.getNeighborCities(cityA);
			List<City> enemyCities = new ArrayList<City>();
			Set<String> forceIds = forceMap.keySet();
			Iterator<String> it21 = forceIds.iterator();
			while (it21.hasNext()) {
				String forceId = it21.next();
				// Own cities, "ZZ" cities and allies' cities are never scored; any other force's
				// city counts only when it is adjacent to cityA.
				if (forceId.contentEquals("ZZ") || forceId.contentEquals(forceB.code) || allies.contains(forceId)) {
					continue;
				} else {
					Kingdom enemy = forceMap.get(forceId);
					Iterator<City> it22 = Collections.synchronizedList(enemy.cities).iterator();
					while (it22.hasNext()) {
						City cityB = it22.next();
						if (neighborCities.contains(cityB)) {
							enemyCities.add(cityB);
						}
					}
				}
			}

			boolean noEnemyCity;
			if (enemyCities.size() == 0) {
				noEnemyCity = true;
			} else {
				noEnemyCity = false;
			}

			// 计算cityA的城池总兵力
			int wise = 0;
			int ability = 0;
			int commandEffect = 0;
			int wiseEffect = 0;
			// The divisor grows with difficulty: 3000 for EASY values, 4000 for MEDIUM and 5000
			// for HARD, shrinking the troop terms on both sides. Difficulty is read through
			// GameContext rather than this.
			int maidingFactor = 3000;
			switch (GameContext.getInstance().game.difficulty) {
			case MEDIUM1:
				maidingFactor = 4000;
				break;
			case MEDIUM2:
				maidingFactor = 4000;
				break;
			case HARD1:
				maidingFactor = 5000;
				break;
			case HARD2:
				maidingFactor = 5000;
				break;
			default:
				break;
			}

			int subA1 = 0;
			int subA2 = 0;
			int subA3 = 0;
			Iterator<Role> roleIt1 = Collections.unmodifiableList(cityA.roles).iterator();
			while (roleIt1.hasNext()) {
				Role role = roleIt1.next();
				subA1 = subA1 + role.damage;
				subA2 = subA2 + role.wise;
				subA3 = subA3 + role.mobility;
				if (role.damage > ability) {
					ability = role.damage;
				}
				if (role.wise > wise) {
					wise = role.wise;
				}
			}
			// Power is sum of damage × sum of troops / divisor + highest damage + sum of wisdom ×
			// sum of troops / divisor + highest wisdom. Example: two officers with damage 80 and
			// 60, wisdom 50 and 70 and 1000 troops each, divisor 5000, give 140 × 2000 / 5000 = 56
			// and 120 × 2000 / 5000 = 48, so 56 + 80 + 48 + 70 = 254.
			commandEffect = subA1 * subA3 / maidingFactor;
			wiseEffect = subA2 * subA3 / maidingFactor;
			int powerA = commandEffect + ability + wiseEffect + wise;

			int subB1 = 0;
			int subB2 = 0;
			int subB3 = 0;

			// Reset for each attacking city, so after the loop bestCityB and maxPercent describe
			// only the force's last city; the fallback attack below uses those values.
			bestCityB = null;
			maxPercent = 0;
			Iterator<City> it2 = enemyCities.iterator();
			while (it2.hasNext()) {
				City cityB = it2.next();

				ability = 0;
				wise = 0;
				commandEffect = 0;
				wiseEffect = 0;

				Iterator<Role> roleIt2 = Collections.unmodifiableList(cityB.roles).iterator();
				while (roleIt2.hasNext()) {
					Role role = roleIt2.next();
					subB1 = subB1 + role.damage;
					subB2 = subB2 + role.wise;
					subB3 = subB3 + role.mobility;
					if (role.damage > ability) {
						ability = role.damage;
					}
					if (role.wise > wise) {
						wise = role.wise;
					}
				}
				commandEffect = subB1 * subB3 / maidingFactor;
				wiseEffect = subB2 * subB3 / maidingFactor;
				Role leader = cityB.selectMainRole();
				// A bonus only the defender gets, from its main role: (damage + wisdom) × troops ×
				// 2 / divisor, or 0 without a main role. Damage 80 plus wisdom 70, with 1000
				// troops and divisor 5000, gives 60.
				int adjutantEffect = leader == null ? 0 : (leader.damage + leader.wise) * leader.mobility * 2 / maidingFactor;
				int powerB = commandEffect + ability + wiseEffect + wise + adjutantEffect;
				// The sums are cleared after each defender so the next one starts from zero.
				subB1 = 0;
				subB2 = 0;
				subB3 = 0;

				// 判断胜利几率
				int percent;
				// Two zero powers would divide by zero, so the percent is set to 0 and both
				// cities' officers are logged.
				if (powerA == 0 && powerB == 0) {
					Logger.warn("diveded by zero. Atterker City is " + cityA.name + ", Defender city is " + cityB.name);
					Iterator<Role> roleIt3 = Collections.unmodifiableList(cityA.roles).iterator();
					while (roleIt3.hasNext()) {
						Role role = roleIt3.next();
						Logger.info("role in attacker city:" + role.getFullName());
					}
					Iterator<Role> roleIt4 = Collections.unmodifiableList(cityB.roles).iterator();
					while (roleIt4.hasNext()) {
						Role role = roleIt4.next();
						Logger.info("role in defender city:" + role.getFullName());
					}
					percent = 0;
				} else {
					// Example: 254 against 100 gives 25400 / 354 = 71.
					percent = powerA * 100 / (powerA + powerB);
				}
				// 如果cityB属于汉室则附成功率20%
				if (cityB.getCurrentForceCode().contentEquals(emperorCity)) {
					// The 20-point bonus can lift a score past the 80 threshold or above 100: 71
					// becomes 91.
					percent = percent + 20;
				}
				Logger.info("month:" + month + ",city:" + cityA.name + " vs city:" + cityB.name + ", percent:" + percent);
				// 选择成功率最高的攻击领地
				if (percent > maxPercent) {
					// The comparison is strict, so a target with an equal percent never replaces
					// an earlier one and a score of 0 never becomes bestCityB.
					maxPercent = percent;
					bestCityB = cityB;
				}
			}

			// 确定行动类型
			List<Role> officers = new SafeArrayList<Role>(Collections.unmodifiableList(cityA.roles));
			// officers is used only for its size: every action from cityA needs more than one
			// official there.
			StringBuffer buf1 = new StringBuffer();

			buf1.append(forceB.king.getColoredName());
			buf1.append("军");
			buf1.append(cityA.coloredName());
			String text = buf1.toString();

			// 最大胜率在80%以上时发动战争
			if (maxPercent >= 80) {
				// The roll wins with probability maxPercent, so a score of 85 gives an 85% chance.
				// A win against the player's city makes a PLAYER record, shown as a PLAYER_WAR
				// effect; a win against any other force makes a SUCCESS record. A lost roll, or
				// too few officials, makes a FAILED record only when the target is not the
				// player's.
				Random rand = new Random();
				if (rand.nextInt(100) < maxPercent && officers.size() > 1) {
					if (bestCityB.getCurrentForceCode().contentEquals(GameContext.getInstance().playerForceCode)) {
						StringBuffer buf4 = new StringBuffer();
						buf4.append(text);
						buf4.append("进攻");
						buf4.append(bestCityB.coloredName());
						buf4.append("城！");
						recordList.add(new BattleRecord(cityA, bestCityB, MessageType.PLAYER, buf4.toString()));
					} else {
						StringBuffer buf3 = new StringBuffer();
						buf3.append(text);
						buf3.append("出击...\n");
						buf3.append(bestCityB.coloredName());
						buf3.append("沦陷！");
						recordList.add(new BattleRecord(cityA, bestCityB, MessageType.SUCCESS, buf3.toString()));
					}
				} else {
					if (!bestCityB.getCurrentForceCode().contentEquals(GameContext.getInstance().playerForceCode)) {
						StringBuffer buf2 = new StringBuffer();
						buf2.append(text);
						buf2.append("出击!\n");
						buf2.append(bestCityB.coloredName());
						buf2.append("防守成功！");
						recordList.add(new BattleRecord(cityA, bestCityB, MessageType.FAILED, buf2.toString()));
					}
				}
			} else {
				// Below 80, the candidate is the first "ZZ" city adjacent to cityA. It is taken
				// with certainty when cityA has no enemy neighbors and with a 50% chance
				// otherwise, again only with more than one official.
				City emptyCity = null;
				Kingdom emptyForce = forceMap.get("ZZ");
				if (emptyForce != null) {
					// 寻找相邻的空城
					Iterator<City> emptyCityIterator = Collections.synchronizedList(emptyForce.cities).iterator();
					while (emptyCityIterator.hasNext()) {
						City candidate = emptyCityIterator.next();
						if (neighborCities.contains(candidate)) {
							emptyCity = candidate;
							break;
						}
					}
				} else {
					Logger.warn("势力错误，空城势力无法在forceMap中获得。forcesMap=" + forceMap);
				}

				StringBuffer buf;
				int dd4;
				if (noEnemyCity) {
					dd4 = 100;
				} else {
					dd4 = 50;
				}

				Random rand = new Random();
				if (rand.nextInt(100) < dd4 && emptyCity != null && officers.size() > 1) {
					buf = new StringBuffer();
					buf.append(text);
					buf.append("出击...\n");
					buf.append("占领空城");
					buf.append(emptyCity.coloredName());
					recordList.add(new BattleRecord(cityA, emptyCity, MessageType.EMPTY_CTIY, buf.toString()));
				}
			}
		}

		// When no record was made and the last city left a positive score, a 10% roll still
		// launches an attack from that last city on its best target.
		if (recordList.size() == 0 && maxPercent > 0) {
			String kingName = forceB.king.getColoredName();
			Random rand = new Random();
			if (rand.nextInt(100) < 10 && cityA != null && bestCityB != null && Collections.unmodifiableList(cityA.roles).size() > 1) {
				StringBuffer buf1 = new StringBuffer();
				buf1.append(kingName);
				buf1.append("军");
				buf1.append(cityA.coloredName());
				String text = buf1.toString();
				if (bestCityB.getCurrentForceCode().contentEquals(GameContext.getInstance().playerForceCode)) {
					StringBuffer buf4 = new StringBuffer();
					buf4.append(text);
					buf4.append("进攻 ");
					buf4.append(bestCityB.coloredName());
					buf4.append("城！");
					recordList.add(new BattleRecord(cityA, bestCityB, MessageType.PLAYER, buf4.toString()));
				} else {
					StringBuffer buf3 = new StringBuffer();
					buf3.append(text);
					buf3.append("出击...\n");
					buf3.append(bestCityB.coloredName());
					buf3.append("沦陷！");
					recordList.add(new BattleRecord(cityA, bestCityB, MessageType.SUCCESS, buf3.toString()));
				}
			}
		}
		if (recordList.size() > 0) {
			// Records are added in city order, so the earliest city of the force that produced one
			// decides the action.
			BattleRecord operation = recordList.get(0);
			List<City> cityList = new SafeArrayList<City>();
			cityList.add(operation.attacker);
			cityList.add(operation.defender);
			switch (operation.type) {
			case PLAYER:
				messageQueue.add(new Effect(cityList, operation.text, AnimateType.PLAYER_WAR));
				break;
			case SUCCESS:
				// resolveBattle gets the attacker as winner here; the FAILED case below passes the
				// defender as winner.
				resolveBattle(operation.attacker, operation.defender);
				messageQueue.add(new Effect(cityList, operation.text, AnimateType.COMPUTOER_WAR));
				// If the beaten city's main role has roleType 1 and the city's force code equals
				// emperorCity, emperorCity moves to the attacker's code and is written to the game
				// record. This test reads the defender's code before moveCityToForce gives the
				// city to the attacker's force.
				if (operation.defender.selectMainRole() != null && operation.defender.selectMainRole().roleType == 1 && operation.defender.getCurrentForceCode().contentEquals(emperorCity)) {
					this.emperorCity = operation.attacker.getCurrentForceCode();
					// 更新游戏数据
					gameDao.updateName(gameId, operation.attacker.getCurrentForceCode());
				}
				// The defending officials are arranged, the city changes force, and then the
				// attackers are arranged, in that order.
				GameUtils.arrangeDefenders(Collections.unmodifiableList(operation.defender.roles), operation.defender);
				GameUtils.moveCityToForce(operation.defender, forceMap.get(operation.attacker.getCurrentForceCode()));
				GameUtils.arrangeAttackers( operation.attacker, operation.defender);
				break;
			case FAILED:
				resolveBattle(operation.defender, operation.attacker);
				messageQueue.add(new Effect(cityList, operation.text, AnimateType.COMPUTOER_WAR));
				break;
			case EMPTY_CTIY:
				messageQueue.add(new Effect(cityList, operation.text, AnimateType.COMPUTOER_WAR));
				// The seized city goes to GameUtils.occupyEmptyCity without any battle.
				GameUtils.occupyEmptyCity(operation.attacker, operation.defender);
				break;
			default:
				break;
			}
		}
		long t17 = System.currentTimeMillis();
		Logger.debug(forceB.king.getFullName() + ", applyComputorStrategy time:" + (t17 - t16) + "ms");
	}

	/**
	 * Awards progress to both sides through transferTroops; neither call changes troop numbers in
	 * this class.
	 */
	private void resolveBattle (City winnerCity, City loserCity) {
		// 胜利方武将按敌方兵力的130%获得战功
		transferTroops(winnerCity, loserCity, 130);
		// 失败方武将按敌方兵力的100%获得战功
		transferTroops(loserCity, winnerCity, 100);
	}

	/**
	 * Awards progress to sourceCity's officials, based on targetCity's troop total. The top
	 * fighter, and the wisest of the rest, each get half of the scaled total; every other official
	 * gets a fifth. An empty source city gets nothing.
	 */
	private void transferTroops (City sourceCity, City targetCity, int benefitPercent) {
		List<Role> sourceRoles = new SafeArrayList<Role>(Collections.unmodifiableList(sourceCity.roles));
		List<Role> targetRoles = new SafeArrayList<Role>(Collections.unmodifiableList(targetCity.roles));
		int targetArmy = 0;
		Iterator<Role> it = targetRoles.iterator();
		while (it.hasNext()) {
			Role role = it.next();
			targetArmy = targetArmy + role.mobility / 100;
		}
		// Each official's troops are divided by 100 before summing, and the sum is then scaled by
		// benefitPercent. Example: troops of 1000 and 850 give 10 + 8 = 18, and 130 percent makes
		// 18 × 130 / 100 = 23. The two leaders then get 11 each and everyone else 4.
		targetArmy = targetArmy * benefitPercent / 100;

		List<Role> rolesA = new SafeArrayList<Role>();
		if (sourceRoles.size() > 0) {
			// The comparator compares r2 with r1, so the order is by damage, descending.
			Collections.sort(sourceRoles, new Comparator() {

				public final int compare (Object o1, Object o2) {
					Role r1 = (Role) o1;
					Role r2 = (Role) o2;

					Integer p1 = r2.damage;
					Integer p2 = r1.damage;

					return p1.compareTo(p2);
				}
			});
			rolesA.add(sourceRoles.get(0));
		}
		List<Role> rolesB = new SafeArrayList<Role>();
		if (sourceRoles.size() > 0) {
			rolesB.addAll(sourceRoles);
			rolesB.remove(sourceRoles.get(0));
			if (rolesB.size() > 0) {
				Collections.sort(rolesB, new Comparator() {

					public final int compare (Object o1, Object o2) {
						Role r1 = (Role) o1;
						Role r2 = (Role) o2;

						Integer p1 = r2.wise;
						Integer p2 = r1.wise;

						return p1.compareTo(p2);
					}
				});
			}
		}

		if (rolesB.size() > 0) {
			rolesA.add(rolesB.get(0));
		}

		Iterator<Role> it1 = rolesA.iterator();
		while (it1.hasNext()) {
			Role role = it1.next();
			GameUtils.addProgress(role, targetArmy / 2);
		}

		// Takes both leaders out of rolesB so they are not also paid the smaller share.
		rolesB.removeAll(rolesA);

		Iterator<Role> it2 = rolesB.iterator();
		while (it2.hasNext()) {
			Role role = it2.next();
			GameUtils.addProgress(role, targetArmy / 5);
		}
	}

	/**
	 * Runs the tamper check, then hands forceMap to forceDao.saveAllByName. advanceTurn calls it
	 * in January just before loadForces.
	 */
	private synchronized void saveForces () {
		long t13 = System.currentTimeMillis();
		checkCityRoles();
		forceDao.saveAllByName(forceMap);
		long t14 = System.currentTimeMillis();
		Logger.debug("putDataIntoDB time:" + (t14 - t13) + "ms");
	}

	// 检查武将数据是否被篡改
	public final void checkCityRoles () {
		// Locks the forceMap object itself while iterating its key set; that is the lock
		// Collections.synchronizedMap uses. Only the official, populace and captive lists are
		// checked, not the dead list. Each list stops at its first tampered role, so one city
		// raises at most three warnings per check.
		synchronized (forceMap) {
			// 遍历所有势力
			for (String key : forceMap.keySet()) {
				Kingdom force = forceMap.get(key);
				// 遍历所有城池
				Iterator<City> cityit = Collections.synchronizedList(force.cities).iterator();
				while (cityit.hasNext()) {
					City city = cityit.next();
					// 城池中的在官武将
					Iterator<Role> roleIterable = Collections.unmodifiableList(city.roles).iterator();
					while (roleIterable.hasNext()) {
						Role role = roleIterable.next();
						if (GameUtils.isTampered(role)) {
							GameUtils.showTamperWarning();
							break;
						}
					}
					// 城池中的在野武将
					Iterator<Role> iterator = Collections.unmodifiableList(city.officials).iterator();
					while (iterator.hasNext()) {
						Role populace = iterator.next();
						if (GameUtils.isTampered(populace)) {
							GameUtils.showTamperWarning();
							break;
						}
					}

					// 城池中的俘虏
					Iterator<Role> iterator1 = Collections.unmodifiableList(city.generals).iterator();
					while (iterator1.hasNext()) {
						Role officer = iterator1.next();
						if (GameUtils.isTampered(officer)) {
							GameUtils.showTamperWarning();
							break;
						}
					}
				}
			}
		}
	}

	// 自动存档
	private synchronized void autoSave () {
		// Writes a Game2 summary (ids, date, command points, turn order, emperorCity), together
		// with forceMap, through gameDao.saveWithTags. The tamper check and the queued autosave
		// message come first.
		long t6 = System.currentTimeMillis();

		// mode is AUTO_SAVING only for the duration of the save, and the previous mode is restored
		// at the end.
		Mode previousMode = mode;
		mode = Mode.AUTO_SAVING;

		checkCityRoles();

		messageQueue.add(new Effect("自动存档中...", AnimateType.NONE));

		Game2 vo = new Game2();
		vo.gameId = gameId;
		vo.startYear = startYear;
		vo.month = month;
		vo.commandPoints = commandPoints;

		// Example: forceIds A, B, C are stored as "A B C".
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < forceIds.size(); i++) {
			buf.append(forceIds.get(i));
			if (i < forceIds.size() - 1) {
				buf.append(" ");
			}
		}

		vo.forceIds = buf.toString();
		vo.emperorCity = emperorCity;
		vo.dbVersion = saveLimit;
		gameDao.saveWithTags(vo, forceMap);
		
		mode = previousMode;
		long t7 = System.currentTimeMillis();
		Logger.debug("autoSave time:" + (t7 - t6) + "ms");
	}

	/**
	 * Unless the setting name is "原版设定", moves a tenth of each city's reserve soldiers into faith
	 * while faith is below 10000, in every force except "ZZ". Example: 1795 reserves give 179
	 * faith and leave 1616. The test comes before the addition, so faith 9950 becomes 10129 and
	 * then stops growing.
	 */
	private synchronized void increaseCityStats () {
		if (!"原版设定".equals(settingName)) {
			Iterator<Kingdom> forceIt = forceMap.values().iterator();
			while (forceIt.hasNext()) {
				Kingdom force = forceIt.next();
				if (!force.code.contentEquals("ZZ")) {
					Iterator<City> it = Collections.synchronizedList(force.cities).iterator();
					while (it.hasNext()) {
						City city = it.next();

						if (city.faith < 10000) {
							int delta = city.reserveSoldiers / 10;
							int reputation = city.faith + delta;
							city.setFaith(reputation);
							int soldier = city.reserveSoldiers - delta;
							city.setReserveSoldiers(soldier);
						}
					}
				}
			}
		}
	}

	/**
	 * Walks a copy of forceIds so entries can be removed from the live list, and drops codes that
	 * are missing from forceMap or whose force has no cities. forceIndex is lowered for each
	 * removed entry before it. Removing the entry at forceIndex leaves the index on the following
	 * force: with A, B, C, forceIndex 1 and B empty, B is removed and index 1 now names C.
	 */
	private synchronized void removeEmptyForces () {
		long t9 = System.currentTimeMillis();
		List<String> keys = new ArrayList<String>(forceIds);
		Iterator<String> it = keys.iterator();
		while (it.hasNext()) {
			String key = it.next();
			if (forceMap.get(key) == null || Collections.synchronizedList(forceMap.get(key).cities).size() == 0) {
				if (forceIds.indexOf(key) < forceIndex) {
					forceIndex--;
				}
				forceIds.remove(key);
			}
		}
		long t10 = System.currentTimeMillis();
		Logger.debug("calculateTotalForces time:" + (t10 - t9) + "ms");
	}

	// 搜索武将，招募在野武将，并执行防灾。
	private void computorFindGenerals (Kingdom force) {
		// For each selected city, a random official runs information collection. Then a populace
		// role that the king and an official can reach is recruited. Finally the wisest official
		// runs disaster prevention when security is below 99. A force without a king first gets
		// one from GameUtils.findBestOfficial.
		long t8 = System.currentTimeMillis();

		List<City> citiesB = Collections.synchronizedList(force.cities);
		List<City> citiesC = new SafeArrayList<City>();
		Role king = force.king;
		// The promoted role gets roleType 1 and its code becomes kingCode, so later steps and the
		// next loadForces treat it as the king.
		if (king == null) {
			king = GameUtils.findBestOfficial(force, null, true);
			king.roleType = 1;
			force.setKing(king);
			force.kingCode = king.code;
		}

		int threshold = GameContext.getInstance().reachRange;

		// City selection shared by the other computer routines. EASY values take n = cities / 3
		// and MEDIUM values n = cities × 2 / 3, both raised to at least 1, and the indices from
		// GameUtils.shuffledIndices(n) pick the cities. HARD values, like any other value, take
		// all cities. For example, 7 cities give n = 2 on EASY and 4 on MEDIUM.
		switch (difficulty) {
		case EASY1:
			int n = citiesB.size() / 3;
			if (n <= 0) {
				n = 1;
			}

			List<Integer> nums = GameUtils.shuffledIndices(n);
			Iterator<Integer> it = nums.iterator();
			while (it.hasNext()) {
				int num = it.next();
				City city = citiesB.get(num);
				citiesC.add(city);
			}
			break;
		case EASY2:
			n = citiesB.size() / 3;
			if (n <= 0) {
				n = 1;
			}

			nums = GameUtils.shuffledIndices(n);
			it = nums.iterator();
			while (it.hasNext()) {
				int num = it.next();
				City city = citiesB.get(num);
				citiesC.add(city);
			}
			break;
		case EASY3:
			n = citiesB.size() / 3;
			if (n <= 0) {
				n = 1;
			}

			nums = GameUtils.shuffledIndices(n);
			it = nums.iterator();
			while (it.hasNext()) {
				int num = it.next();
				City city = citiesB.get(num);
				citiesC.add(city);
			}
			break;
		case MEDIUM1:
			n = citiesB.size() * 2 / 3;
			if (n <= 0) {
				n = 1;
			}

			nums = GameUtils.shuffledIndices(n);
			it = nums.iterator();
			while (it.hasNext()) {
				int num = it.next();
				City city = citiesB.get(num);
				citiesC.add(city);
			}
			break;
		case MEDIUM2:
			n = citiesB.size() * 2 / 3;
			if (n <= 0) {
				n = 1;
			}

			nums = GameUtils.shuffledIndices(n);
			it = nums.iterator();
			while (it.hasNext()) {
				int num = it.next();
				City city = citiesB.get(num);
				citiesC.add(city);
			}
			break;
		case HARD1:
			citiesC.addAll(citiesB);
			break;
		case HARD2:
			citiesC.addAll(citiesB);
			break;
		default:
			citiesC.addAll(citiesB);
			break;
		}

		// Cities without officials do nothing here.
		Iterator<City> it1 = citiesC.iterator();
		while (it1.hasNext()) {
			City city = it1.next();
			Logger.info("使用搜索的城池为:" + city.name);
			List<Role> roles = new SafeArrayList<Role>();
			roles.addAll(Collections.unmodifiableList(city.roles));

			// 智力排序
			Collections.sort(roles, new Comparator() {

				public final int compare (Object o1, Object o2) {
					Role r1 = (Role) o1;
					Role r2 = (Role) o2;

					Integer p1 = r2.wise;
					Integer p2 = r1.wise;

					return p1.compareTo(p2);
				}
			});

			// The list is sorted by wisdom, but information collection uses a random index; only
			// disaster prevention below uses the top entry.
			if (roles.size() > 0) {
				Random rand = new Random();
				int p = rand.nextInt(roles.size());
				Role role = roles.get(p);

				StrategyContext strategyContext = new StrategyContext();
				strategyContext.game = this;
				strategyContext.source = city;
				strategyContext.role = role;

				InformationCollectionStrategy strategy = new InformationCollectionStrategy();
				strategy.context = strategyContext;
				strategy.execute();
				// As everywhere in this class, the strategy gets its context, then execute() and
				// then canExecute() are called.
				strategy.canExecute();

				// 招募在野武将
				Role captive = null;
				Role collector = null;
				// Scans the populace (city.officials) against the wisdom-sorted officials. The
				// break leaves only the inner loop, so the pair kept comes from the last populace
				// role that any official can reach, paired with the wisest official who reaches
				// it.
				if (Collections.unmodifiableList(city.officials).size() > 0) {
					Iterator<Role> iterator = Collections.unmodifiableList(city.officials).iterator();
					while (iterator.hasNext()) {
						Role candidate = iterator.next();
						Iterator<Role> it2 = roles.iterator();
						while (it2.hasNext()) {
							Role tempRole = it2.next();
							if (GameUtils.isReachable(king, tempRole, candidate)) {
								captive = candidate;
								collector = tempRole;
								break;
							}
						}
					}
				}

				// Recruitment runs only when a pair was found; a finished strategy is just logged.
				if (captive != null && collector != null) {
					RecruitStrategy2 strategy2 = new RecruitStrategy2();
					strategyContext.role = collector;
					strategyContext.target = captive;
					strategy2.context = strategyContext;
					strategy2.execute();
					strategy2.canExecute();
					if (strategy2.finished) {
						Logger.debug(captive.getFullName() + "加入" + king.getFullName() + "!");
					}
				}

				// Uses roles.get(0), the wisest official, and is tried whenever security is below
				// 99.
				if (city.security < 99) {
					StrategyContext strategyContext1 = new StrategyContext();
					strategyContext1.game = this;
					strategyContext1.source = city;
					strategyContext1.role = roles.get(0);
					DisasterPreventionStrategy strategy1 = new DisasterPreventionStrategy();
					strategy1.context = strategyContext1;
					strategy1.execute();
					strategy1.canExecute();
					Logger.info(strategy1.hint);
				}
			}
		}

		long t9 = System.currentTimeMillis();
		Logger.debug("computorFindGenerals time:" + (t9 - t8) + "ms");
	}

	// 调配武将
	private void computorAdjustGenerals (Kingdom force) {
		// Pools all officials of one force and redistributes them. The king goes to the first
		// inner city, which has no neighbor of another force except "ZZ". Each remaining inner
		// city gets the weakest remaining official, and the rest are dealt round-robin over the
		// border cities. A force without border cities is left as it is.
		long t1 = System.currentTimeMillis();

		List<City> citiesA = new SafeArrayList<City>();
		List<City> citiesB = Collections.synchronizedList(force.cities);
		Iterator<City> cityIt1 = citiesB.iterator();
		while (cityIt1.hasNext()) {
			City tempCity = cityIt1.next();
			List<City> neighborCities = GameUtils.getNeighborCities(tempCity);
			boolean neighborNone = true;
			Iterator<City> nighborIt = neighborCities.iterator();
			while (nighborIt.hasNext()) {
				City nightborCity = nighborIt.next();
				// A city is inner when every neighbor belongs to this force or to "ZZ".
				if (!nightborCity.getCurrentForceCode().contentEquals(force.code) && !nightborCity.getCurrentForceCode().contentEquals("ZZ")) {
					neighborNone = false;
					break;
				}
			}

			if (neighborNone) {
				citiesA.add(tempCity);
			}
		}
		List<City> citiesC = new SafeArrayList<City>();
		citiesC.addAll(citiesB);
		citiesC.removeAll(citiesA);

		if (citiesC.size() == 0) {
			return;
		}

		boolean strictMode = false;

		switch (difficulty) {
		case EASY1:
			strictMode = true;
			break;
		case EASY2:
			strictMode = true;
			break;
		case EASY3:
			strictMode = true;
			break;
		case MEDIUM1:
			strictMode = true;
			break;
		case MEDIUM2:
			strictMode = true;
			break;
		default:
			strictMode = false;
			break;
		}

		Logger.info("电脑在调配武将，城池武将人数限制为" + strictMode);

		int maxNumber = 0;

		// 收集所有在官武将
		List<Role> roles = new SafeArrayList<Role>();
		// Officials from every city go into one pool, so any of them can be sent to any city.
		Iterator<City> cityIt2 = citiesB.iterator();
		while (cityIt2.hasNext()) {
			City tempCity = cityIt2.next();
			roles.addAll(Collections.unmodifiableList(tempCity.roles));
		}

		Collections.sort(roles, new Comparator() {

			public final int compare (Object o1, Object o2) {
				Role r1 = (Role) o1;
				Role r2 = (Role) o2;

				Integer p1 = r1.charm;
				Integer p2 = r2.charm;

				return p1.compareTo(p2);
			}
		});

		// loadForces sets the king's charm to -1, which puts the king at the head of this
		// ascending charm sort while no one else is lower. The king is moved only when first in
		// the list and an inner city exists.
		if (roles.size() > 0 && roles.get(0).roleType == 1) {
			if (citiesA.size() > 0) {
				GameUtils.moveRoleToCity(roles.get(0), citiesA.get(0));
				roles.remove(0);
				citiesA.remove(0);
			}
		}

		// Sorted ascending by wisdom plus damage, so taking index 0 hands out the weakest first:
		// inner cities get the weakest and border cities the rest.
		Collections.sort(roles, new Comparator() {

			public final int compare (Object o1, Object o2) {
				Role r1 = (Role) o1;
				Role r2 = (Role) o2;

				Integer p1 = r1.wise + r1.damage;
				Integer p2 = r2.wise + r2.damage;

				return p1.compareTo(p2);
			}
		});

		for (int i = 0; i < citiesA.size(); i++) {
			if (roles.size() > 0) {
				GameUtils.moveRoleToCity(roles.get(0), citiesA.get(i));
				roles.remove(0);
			}
		}

		// Rounds for the border cities, rounded up. Example: 8 officials over 3 border cities give
		// 8 / 3 = 2 with remainder 2, so 3 rounds, and the cities end up with 3, 3 and 2.
		maxNumber = roles.size() / citiesC.size();
		if (roles.size() % citiesC.size() > 0) {
			maxNumber++;
		}

		// 各城池调配武将
		for (int i = 0; i < maxNumber; i++) {
			Iterator<City> cityIt = citiesC.iterator();
			while (cityIt.hasNext()) {
				City tempCity = cityIt.next();

				if (roles.size() > 0) {
					GameUtils.moveRoleToCity(roles.get(0), tempCity);
					roles.remove(0);
				}
			}
		}

		if (force != null && force.king != null) {
			Logger.debug("force:" + force.king.getFullName() + ",computorAdjustGenerals time:" + (System.currentTimeMillis() - t1) + "ms");
		}
	}

	// 电脑征兵
	private void computorDraughtSoldiers (Kingdom force) {
		// Tops every official in every city up to a troop target: GameUtils.getBattlePower with
		// the leadEffect setting, or 1000 without it. The cost is 20 gold per 100 soldiers. If the
		// city cannot pay in full, its gold buys soldiers in steps of 100, filled in list order.
		// On HARD difficulties the city's grain is then raised to a month of upkeep.
		long t3 = System.currentTimeMillis();
		List<City> citiesA = new SafeArrayList<City>();
		citiesA.addAll(Collections.synchronizedList(force.cities));
		Iterator<City> it = citiesA.iterator();
		while (it.hasNext()) {
			City city = it.next();

			List<Role> roles = new SafeArrayList<Role>();
			roles.addAll(Collections.unmodifiableList(city.roles));

			// 计算补满兵力所需的士兵数
			int power = 0;

			Iterator<Role> roleIt = roles.iterator();
			while (roleIt.hasNext()) {
				Role role = roleIt.next();
				if (GameSettings.getInstance().leadEffect) {
					if (GameUtils.getBattlePower(role) - role.mobility > 0) {
						power = power + GameUtils.getBattlePower(role) - role.mobility;
					} else {
						// Officials already at or above the target are set back to it, so no
						// official keeps more than the target.
						role.setMobility(GameUtils.getBattlePower(role));
					}
				} else {
					if (1000 - role.mobility > 0) {
						power = power + 1000 - role.mobility;
					} else {
						role.setMobility(1000);
					}
				}
			}

			if (power > 0) {
				// Integer division comes first: a shortfall of 950 costs 9 × 20 = 180 gold, and a
				// shortfall under 100 costs nothing.
				int gold = power / 100 * 20;

				if (city.gold >= gold) {
					city.setGold(city.gold - gold);
					Iterator<Role> roleIterable = roles.iterator();
					while (roleIterable.hasNext()) {
						Role role = roleIterable.next();
						if (GameSettings.getInstance().leadEffect) {
							role.setMobility(GameUtils.getBattlePower(role));
						} else {
							role.setMobility(1000);
						}
					}
				} else {
					// The budget is counted in soldiers: 130 gold gives 130 / 20 × 100 = 600. With
					// shortfalls of 400 and 300 in list order, the first is filled, leaving 200,
					// and the second gets those 200.
					int logisticsA = city.gold / 20 * 100;

					Iterator<Role> roleIterable = roles.iterator();
					while (roleIterable.hasNext()) {
						Role role = roleIterable.next();
						int logisticsB;
						if (GameSettings.getInstance().leadEffect) {
							logisticsB = GameUtils.getBattlePower(role) - role.mobility;
						} else {
							logisticsB = 1000 - role.mobility;
						}

						if (logisticsA >= logisticsB) {
							logisticsA = logisticsA - logisticsB;
							if (GameSettings.getInstance().leadEffect) {
								role.setMobility(GameUtils.getBattlePower(role));
							} else {
								role.setMobility(1000);
							}
						} else if (logisticsA > 0) {
							// After a partial fill the budget is 0, so later officials keep their
							// troops.
							role.setMobility(role.mobility + logisticsA);
							logisticsA = 0;
						}
					}
				}
			} else if (power < 0) {
				Logger.warn("Game:computorDraughtSoldiers:RequiredSoliders is minus.");
			}

			if (difficulty == GameDifficulty.HARD1 || difficulty == GameDifficulty.HARD2) {
				// Gives the number of days in the current month of startYear, so February gives 28
				// or 29.
				Calendar calendar = Calendar.getInstance();
				// Calendar.MONTH(0-11),Calendar.DAY(1~31).
				calendar.set(startYear, month - 1, day);
				int numberOfDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

				int soldiers = 0;
				List<Role> temRoles = new SafeArrayList<Role>();
				temRoles.addAll(Collections.unmodifiableList(city.roles));

				Iterator<Role> tempIt = temRoles.iterator();
				while (tempIt.hasNext()) {
					Role tempRole = tempIt.next();
					soldiers = soldiers + tempRole.mobility;
				}

				// Four grain per thousand soldier-days: 5000 troops over 31 days need 5000 × 4 ×
				// 31 / 1000 = 620, and a city holding 300 is raised to 620 at no cost.
				int requireGrain = soldiers * 4 * numberOfDays / 1000;
				if (city.grain < requireGrain) {
					city.setGrain(requireGrain);
				}
			}
		}

		long t4 = System.currentTimeMillis();
		Logger.debug("computorDraughtSoldiers time:" + (t4 - t3) + "ms");
	}

	// 电脑发展经济
	private void computorDevelopEconomy (Kingdom force) {
		// Runs developCityEconomy on the cities chosen by difficulty, the same way as in
		// computorFindGenerals.
		long t5 = System.currentTimeMillis();
		List<City> citiesA = new SafeArrayList<City>();
		List<City> citiesB = new SafeArrayList<City>();
		citiesB.addAll(Collections.synchronizedList(force.cities));
		Iterator<City> it1 = null;
		switch (difficulty) {
		case EASY1:
			int n = citiesB.size() / 3;
			if (n <= 0) {
				n = 1;
			}

			List<Integer> nums = GameUtils.shuffledIndices(n);
			Iterator<Integer> it2 = nums.iterator();
			while (it2.hasNext()) {
				int num = it2.next();
				City city = citiesB.get(num);
				citiesA.add(city);
			}
			break;
		case EASY2:
			n = citiesB.size() / 3;
			if (n <= 0) {
				n = 1;
			}

			nums = GameUtils.shuffledIndices(n);
			it2 = nums.iterator();
			while (it2.hasNext()) {
				int num = it2.next();
				City city = citiesB.get(num);
				citiesA.add(city);
			}
			break;
		case EASY3:
			n = citiesB.size() / 3;
			if (n <= 0) {
				n = 1;
			}

			nums = GameUtils.shuffledIndices(n);
			it2 = nums.iterator();
			while (it2.hasNext()) {
				int num = it2.next();
				City city = citiesB.get(num);
				citiesA.add(city);
			}
			break;
		case MEDIUM1:
			n = citiesB.size() * 2 / 3;
			if (n <= 0) {
				n = 1;
			}

			nums = GameUtils.shuffledIndices(n);
			it2 = nums.iterator();
			while (it2.hasNext()) {
				int num = it2.next();
				City city = citiesB.get(num);
				citiesA.add(city);
			}
			break;
		case MEDIUM2:
			n = citiesB.size() * 2 / 3;
			if (n <= 0) {
				n = 1;
			}

			nums = GameUtils.shuffledIndices(n);
			it2 = nums.iterator();
			while (it2.hasNext()) {
				int num = it2.next();
				City city = citiesB.get(num);
				citiesA.add(city);
			}
			break;
		case HARD1:
			citiesA.addAll(citiesB);
			break;
		case HARD2:
			citiesA.addAll(citiesB);
			break;
		default:
			citiesA.addAll(citiesB);
			break;
		}

		it1 = citiesA.iterator();
		while (it1.hasNext()) {
			City city = it1.next();
			Logger.info("电脑在发展经济,城池是：" + city.name);
			developCityEconomy(city);
		}

		long t6 = System.currentTimeMillis();
		Logger.debug("computorDevlopEconimic time:" + (t6 - t5) + "ms");
	}

	// 发展经济
	private void developCityEconomy (City city) {
		// A random pick among three projects (0 land, 1 commerce, 2 walls), carried out by the
		// official with the highest base politics; a city without officials does nothing.
		// advanceTurn also uses this for the player's occupied cities.
		int n = new Random().nextInt(3);
		List<Role> roles = new SafeArrayList<Role>();
		roles.addAll(Collections.unmodifiableList(city.roles));

		// 政治
		Collections.sort(roles, new Comparator() {

			public final int compare (Object o1, Object o2) {
				Role r1 = (Role) o1;
				Role r2 = (Role) o2;

				Integer p1 = r2.basePolitics;
				Integer p2 = r1.basePolitics;

				return p1.compareTo(p2);
			}
		});

		if (roles.size() > 0) {
			Role role = roles.get(0);
			switch (n) {
			case 0:
				// 开垦
				StrategyContext strategyContext = new StrategyContext();
				strategyContext.game = this;
				strategyContext.source = city;
				strategyContext.role = role;

				LandImprovementStrategy strategy = new LandImprovementStrategy();
				strategy.context = strategyContext;
				strategy.execute();

				// On HARD difficulties turnsElapsed is reset to 0 between execute() and
				// canExecute(); the same holds for the other two projects.
				if (difficulty == GameDifficulty.HARD1 || difficulty == GameDifficulty.HARD2) {
					strategy.turnsElapsed = 0;
				}
				strategy.canExecute();
				break;
			case 1:
				// 商业
				StrategyContext strategyContext1 = new StrategyContext();
				strategyContext1.game = this;
				strategyContext1.source = city;
				strategyContext1.role = role;

				CommerceStrategy strategy1 = new CommerceStrategy();
				strategy1.context = strategyContext1;
				strategy1.execute();

				if (difficulty == GameDifficulty.HARD1 || difficulty == GameDifficulty.HARD2) {
					strategy1.turnsElapsed = 0;
				}
				strategy1.canExecute();
				break;
			case 2:
				// 城壁
				StrategyContext strategyContext2 = new StrategyContext();
				strategyContext2.game = this;
				strategyContext2.source = city;
				strategyContext2.role = role;

				CityDevelopStrategy strategy2 = new CityDevelopStrategy();
				strategy2.context = strategyContext2;
				strategy2.execute();

				if (difficulty == GameDifficulty.HARD1 || difficulty == GameDifficulty.HARD2) {
					strategy2.turnsElapsed = 0;
				}
				strategy2.canExecute();
				break;
			default:
				break;
			}
		}
	}

	private void fortifyCity (City city) {
		// The official with the highest base politics runs DisasterPreventionStrategy for the
		// city; with no officials nothing happens.
		List<Role> roles = new SafeArrayList<Role>();
		roles.addAll(Collections.unmodifiableList(city.roles));

		// 政治
		Collections.sort(roles, new Comparator() {

			public final int compare (Object o1, Object o2) {
				Role r1 = (Role) o1;
				Role r2 = (Role) o2;

				Integer p1 = r2.basePolitics;
				Integer p2 = r1.basePolitics;

				return p1.compareTo(p2);
			}
		});

		if (roles.size() > 0) {
			roles.get(0);
			StrategyContext strategyContext = new StrategyContext();
			strategyContext.game = this;
			strategyContext.source = city;
			strategyContext.role = roles.get(0);
			DisasterPreventionStrategy strategy = new DisasterPreventionStrategy();
			strategy.context = strategyContext;
			strategy.execute();
			strategy.canExecute();
		}
	}

	// 赏赐武将
	private void computorAwardGeneral (Kingdom force) {
		// In each selected city, rewards the official with the lowest charm when that charm is
		// from 0 up to 69, passing over a roleType 1 official at the head of the list.
		long t5 = System.currentTimeMillis();
		List<City> citiesA = new SafeArrayList<City>();
		List<City> citiesB = new SafeArrayList<City>();
		citiesB.addAll(Collections.synchronizedList(force.cities));
		Iterator<City> it1 = null;
		switch (difficulty) {
		case EASY1:
			int n = citiesB.size() / 3;
			if (n <= 0) {
				n = 1;
			}

			List<Integer> nums = GameUtils.shuffledIndices(n);
			Iterator<Integer> it2 = nums.iterator();
			while (it2.hasNext()) {
				int num = it2.next();
				City city = citiesB.get(num);
				citiesA.add(city);
			}
			break;
		case EASY2:
			n = citiesB.size() / 3;
			if (n <= 0) {
				n = 1;
			}

			nums = GameUtils.shuffledIndices(n);
			it2 = nums.iterator();
			while (it2.hasNext()) {
				int num = it2.next();
				City city = citiesB.get(num);
				citiesA.add(city);
			}
			break;
		case EASY3:
			n = citiesB.size() / 3;
			if (n <= 0) {
				n = 1;
			}

			nums = GameUtils.shuffledIndices(n);
			it2 = nums.iterator();
			while (it2.hasNext()) {
				int num = it2.next();
				City city = citiesB.get(num);
				citiesA.add(city);
			}
			break;
		case MEDIUM1:
			n = citiesB.size() * 2 / 3;
			if (n <= 0) {
				n = 1;
			}

			nums = GameUtils.shuffledIndices(n);
			it2 = nums.iterator();
			while (it2.hasNext()) {
				int num = it2.next();
				City city = citiesB.get(num);
				citiesA.add(city);
			}
			break;
		case MEDIUM2:
			n = citiesB.size() * 2 / 3;
			if (n <= 0) {
				n = 1;
			}

			nums = GameUtils.shuffledIndices(n);
			it2 = nums.iterator();
			while (it2.hasNext()) {
				int num = it2.next();
				City city = citiesB.get(num);
				citiesA.add(city);
			}
			break;
		case HARD1:
			citiesA.addAll(citiesB);
			break;
		case HARD2:
			citiesA.addAll(citiesB);
			break;
		default:
			citiesA.addAll(citiesB);
			break;
		}

		it1 = citiesA.iterator();
		while (it1.hasNext()) {
			City city = it1.next();
			Logger.info("电脑在赏赐武将，城池是：" + city.name);
			// 在在官武将中寻找魅力最低的武将
			List<Role> roles = new SafeArrayList<Role>();
			roles.addAll(Collections.unmodifiableList(city.roles));
			Collections.sort(roles, new Comparator() {

				public final int compare (Object o1, Object o2) {
					Role r1 = (Role) o1;
					Role r2 = (Role) o2;

					Integer p1 = r1.charm;
					Integer p2 = r2.charm;

					return p1.compareTo(p2);
				}
			});

			// Drops the head only when it has roleType 1, so the next-lowest official is
			// considered instead.
			if (roles.size() > 0 && roles.get(0).roleType == 1) {
				roles.remove(0);
			}

			if (roles.size() > 0) {
				Role role = roles.get(0);
				if (role.charm >= 0 && role.charm < 70) {
					StrategyContext strategyContext = new StrategyContext();
					strategyContext.game = this;
					strategyContext.source = city;
					strategyContext.role = role;

					// turn ranges from 20 to 99 and is passed only when the city holds more gold
					// than that; otherwise 0 is passed. For example, 50 gold with a roll of 60
					// passes 0.
					int turn = new Random().nextInt(80) + 20;
					if (turn < city.gold) {
						strategyContext.turn = turn;
					} else {
						strategyContext.turn = 0;
					}

					// morale is 1 when the city holds any treasure, else 0.
					if (city.treasure > 0) {
						strategyContext.morale = 1;
					} else {
						strategyContext.morale = 0;
					}

					RewardLoyaltyStrategy strategy = new RewardLoyaltyStrategy();
					strategy.context = strategyContext;
					strategy.execute();
					strategy.canExecute();
				}
			}
		}

		long t6 = System.currentTimeMillis();
		Logger.debug("computorAwardGeneral time:" + (t6 - t5) + "ms");
	}

	// 离间玩家武将：智力85以上的武将对忠诚不高于60的玩家武将使用离间，忠诚低于30时再使用招揽。
	private synchronized void computorAlienativePlayer (Kingdom force) {
		// For each selected city, targets the player's official with the lowest charm, leaving out
		// the king. If this city's wisest official has wisdom of 85 or more and the target's charm
		// is between 0 and 60, it runs espionage and queues a message. If the target's charm is
		// then below 30, it also tries to recruit the target, preferably through an official of
		// this city related to the target.
		long t17 = System.currentTimeMillis();
		List<City> citiesA = new SafeArrayList<City>();
		List<City> citiesB = new SafeArrayList<City>();
		citiesB.addAll(Collections.synchronizedList(force.cities));
		Iterator<City> it1 = null;
		switch (difficulty) {
		case EASY1:
			int n = citiesB.size() / 3;
			if (n <= 0) {
				n = 1;
			}

			List<Integer> nums = GameUtils.shuffledIndices(n);
			Iterator<Integer> it2 = nums.iterator();
			while (it2.hasNext()) {
				int num = it2.next();
				City city = citiesB.get(num);
				citiesA.add(city);
			}

			break;
		case EASY2:
			n = citiesB.size() / 3;
			if (n <= 0) {
				n = 1;
			}

			nums = GameUtils.shuffledIndices(n);
			it2 = nums.iterator();
			while (it2.hasNext()) {
				int num = it2.next();
				City city = citiesB.get(num);
				citiesA.add(city);
			}

			break;
		case EASY3:
			n = citiesB.size() / 3;
			if (n <= 0) {
				n = 1;
			}

			nums = GameUtils.shuffledIndices(n);
			it2 = nums.iterator();
			while (it2.hasNext()) {
				int num = it2.next();
				City city = citiesB.get(num);
				citiesA.add(city);
			}

			break;
		case MEDIUM1:
			n = citiesB.size() * 2 / 3;
			if (n <= 0) {
				n = 1;
			}

			nums = GameUtils.shuffledIndices(n);
			it2 = nums.iterator();
			while (it2.hasNext()) {
				int num = it2.next();
				City city = citiesB.get(num);
				citiesA.add(city);
			}

			break;
		case MEDIUM2:
			n = citiesB.size() * 2 / 3;
			if (n <= 0) {
				n = 1;
			}

			nums = GameUtils.shuffledIndices(n);
			it2 = nums.iterator();
			while (it2.hasNext()) {
				int num = it2.next();
				City city = citiesB.get(num);
				citiesA.add(city);
			}

			break;
		case HARD1:
			citiesA.addAll(citiesB);
			break;
		case HARD2:
			citiesA.addAll(citiesB);
			break;
		default:
			citiesA.addAll(citiesB);
			break;
		}

		it1 = citiesA.iterator();
		while (it1.hasNext()) {
			City city = it1.next();
			Logger.info("电脑在离间武将，城池是：" + city.name);
			// 在在官玩家势力武将中寻找魅力最低的武将
			Role kingRole = null;

			// The player's officials are gathered again for every selected city, so several cities
			// can act on the same target in one turn.
			List<City> citiesC = new SafeArrayList<City>();
			if (forceMap != null && forceMap.get(GameContext.getInstance().playerForceCode) != null) {
				citiesC.addAll(Collections.synchronizedList(forceMap.get(GameContext.getInstance().playerForceCode).cities));
			}
			List<Role> roles = new SafeArrayList<Role>();

			Iterator<City> cityIterator = citiesC.iterator();
			while (cityIterator.hasNext()) {
				City playerCity = cityIterator.next();
				roles.addAll(Collections.unmodifiableList(playerCity.roles));
			}

			// Sorted ascending by charm, so the least loyal official comes first.
			Collections.sort(roles, new Comparator() {

				public final int compare (Object o1, Object o2) {
					Role r1 = (Role) o1;
					Role r2 = (Role) o2;

					Integer p1 = r1.charm;
					Integer p2 = r2.charm;

					return p1.compareTo(p2);
				}
			});

			// Only the first roleType 1 role is taken out of the candidates.
			Iterator<Role> iterator = roles.iterator();
			while (iterator.hasNext()) {
				Role role = iterator.next();
				if (role.roleType == 1) {
					kingRole = role;
					break;
				}
			}

			if (kingRole != null) {
				roles.remove(kingRole);
			}

			if (roles.size() > 0) {
				Role role = roles.get(0);

				List<Role> officerRoles = new SafeArrayList<Role>();
				officerRoles.addAll(Collections.unmodifiableList(city.roles));

				// 智力排序
				Collections.sort(officerRoles, new Comparator() {

					public final int compare (Object o1, Object o2) {
						Role r1 = (Role) o1;
						Role r2 = (Role) o2;

						Integer p1 = r2.wise;
						Integer p2 = r1.wise;

						return p1.compareTo(p2);
					}
				});

				// Both conditions must hold: the wisest official needs wisdom of at least 85, and
				// the target's charm must be between 0 and 60, so a charm of -1 never qualifies.
				if (officerRoles.size() > 0 && officerRoles.get(0).wise >= 85 && role.charm >= 0 && role.charm <= 60) {
					StrategyContext strategyContext = new StrategyContext();
					strategyContext.game = this;
					strategyContext.source = city;
					strategyContext.destination = role.fief;
					strategyContext.role = officerRoles.get(0);
					strategyContext.target = role;

					EspionageStrategy strategy = new EspionageStrategy();
					strategy.context = strategyContext;
					strategy.execute();
					strategy.canExecute();

					StringBuffer buf = new StringBuffer();
					buf.append("[#6ACEF2]");
					buf.append(force.king.getFullName());
					buf.append("[]方的 ");
					buf.append("[#6ACEF2]");
					buf.append(officerRoles.get(0).getFullName());
					buf.append("[]\n对");
					buf.append("[#6ACEF2]");
					buf.append(role.getFullName());
					buf.append("[]使用了离间！");
					if (strategy.finished) {
						buf.append("\n");
						buf.append("[#6ACEF2]");
						buf.append(role.getFullName());
						buf.append("[]的忠诚度降低了！");
					} else {
						buf.append("\n");
						buf.append("但是没有成功！");
					}
					messageQueue.add(new Effect(role.fief, buf.toString(), AnimateType.ALIENATIVE));
					Logger.info(buf.toString());

					// 忠诚低于30时尝试招揽
					if (role.charm < 30) {
						// This test reads the target's charm after EspionageStrategy has run.
						Role targetRole = null;

						// 寻找城中与该武将有关系的武将
						Iterator<Role> officialIterator = Collections.unmodifiableList(city.roles).iterator();
						while (officialIterator.hasNext()) {
							Role arg = officialIterator.next();
							// An official counts as related when its code equals the target's
							// remark, note or motto. Failing that, it must appear as a
							// space-delimited token in the target's title, or in its description
							// when title is null. When both are null, faction id is token-matched
							// only if it contains the code at all, and birthplace id otherwise.
							// Example: title "A12 B7" matches code B7, since " A12 B7 " contains "
							// B7 ", but not code B.
							boolean relation = (role.getRemark() != null && role.getRemark().contentEquals(arg.code))
									|| (role.getNote() != null && role.getNote().contentEquals(arg.code))
									|| (role.getMotto() != null && role.getMotto().contentEquals(arg.code))
									|| (role.getTitle() != null ? (" " + role.getTitle().trim() + " ").contains(" " + arg.code + " ")
											: role.getDescription() != null ? (" " + role.getDescription().trim() + " ").contains(" " + arg.code + " ")
											: role.getFactionId() != null && role.getFactionId().contains(arg.code)
													? (" " + role.getFactionId().trim() + " ").contains(" " + arg.code + " ")
													: role.getBirthplaceId() != null && (" " + role.getBirthplaceId().trim() + " ").contains(" " + arg.code + " "));
							if (relation) {
								targetRole = arg;
								break;
							}
						}

						if (targetRole != null) {
							// The espionage context is reused; only the acting role changes when a
							// related official is found, and otherwise the wisest official
							// recruits.
							strategyContext.role = targetRole;
						}

						RecruitStrategy strategy1 = new RecruitStrategy();
						strategy1.context = strategyContext;
						strategy1.execute();
						strategy1.canExecute();

						StringBuffer buf1 = new StringBuffer();
						buf1.append("[#6ACEF2]");
						buf1.append(force.king.getFullName());
						buf1.append("[]方的");
						buf1.append("[#6ACEF2]");
						buf1.append(officerRoles.get(0).getFullName());
						buf1.append("[]\n对");
						buf1.append("[#6ACEF2]");
						buf1.append(role.getFullName());
						buf1.append("[]使用了招揽！");
						// Result 0 reports failure, 1 reports that the target joined, and 2
						// reports failure with the target leaving office; any other value adds no
						// outcome line.
						if (strategy1.result == 0) {
							buf1.append("\n但是没有成功！");
						} else if (strategy1.result == 1) {
							buf1.append("\n");
							buf1.append("[#6ACEF2]");
							buf1.append(role.getFullName());
							buf1.append("[]加入了");
							buf1.append("[#6ACEF2]");
							buf1.append(force.king.getFullName());
							buf1.append("[]!");
						} else if (strategy1.result == 2) {
							buf1.append("\n");
							buf1.append("但是没有成功！");
							buf1.append(role.getColoredName());
							buf1.append("辞官下野了！");
						}
						messageQueue.add(new Effect(role.fief, buf1.toString(), AnimateType.OFFER));
						Logger.info(buf1.toString());
					}
				}
			}
		}

		long t18 = System.currentTimeMillis();
		Logger.debug("computorAlienativePlayer time:" + (t18 - t17) + "ms");
	}

	// 城池中的俘虏：按统治度的概率逃跑，投奔原势力君主或回到原封地。
	private synchronized void captiveRelease (Kingdom force) {
		// In each selected city holding prisoners (city.generals), one random prisoner may escape,
		// with a chance of 100 minus loyalty percent. With a prison record whose force still has a
		// king, the prisoner joins that king's fief; otherwise it returns to the fief city stored
		// in its role record. The prison record, when there is one, is deleted.
		long t10 = System.currentTimeMillis();

		List<City> citiesA = new SafeArrayList<City>();
		List<City> citiesB = Collections.synchronizedList(force.cities);
		// A force with no cities returns before any selection.
		if (citiesB.size() == 0) {
			return;
		}

		switch (difficulty) {
		case EASY1:
			int n = citiesB.size() / 3;
			if (n <= 0) {
				n = 1;
			}

			List<Integer> nums = GameUtils.shuffledIndices(n);
			Iterator<Integer> it1 = nums.iterator();
			while (it1.hasNext()) {
				int num = it1.next();
				City city = citiesB.get(num);
				citiesA.add(city);
			}

			break;
		case EASY2:
			n = citiesB.size() / 3;
			if (n <= 0) {
				n = 1;
			}

			nums = GameUtils.shuffledIndices(n);
			it1 = nums.iterator();
			while (it1.hasNext()) {
				int num = it1.next();
				City city = citiesB.get(num);
				citiesA.add(city);
			}

			break;
		case EASY3:
			n = citiesB.size() / 3;
			if (n <= 0) {
				n = 1;
			}

			nums = GameUtils.shuffledIndices(n);
			it1 = nums.iterator();
			while (it1.hasNext()) {
				int num = it1.next();
				City city = citiesB.get(num);
				citiesA.add(city);
			}

			break;
		case MEDIUM1:
			n = citiesB.size() * 2 / 3;
			if (n <= 0) {
				n = 1;
			}

			nums = GameUtils.shuffledIndices(n);
			it1 = nums.iterator();
			while (it1.hasNext()) {
				int num = it1.next();
				City city = citiesB.get(num);
				citiesA.add(city);
			}

			break;
		case MEDIUM2:
			n = citiesB.size() * 2 / 3;
			if (n <= 0) {
				n = 1;
			}

			nums = GameUtils.shuffledIndices(n);
			it1 = nums.iterator();
			while (it1.hasNext()) {
				int num = it1.next();
				City city = citiesB.get(num);
				citiesA.add(city);
			}

			break;
		case HARD1:
			citiesA.addAll(citiesB);
			break;
		case HARD2:
			citiesA.addAll(citiesB);
			break;
		default:
			citiesA.addAll(citiesB);
			break;
		}

		Iterator<City> it = citiesA.iterator();
		while (it.hasNext()) {
			City city = it.next();
			List<Role> roles = new SafeArrayList<Role>(Collections.unmodifiableList(city.generals));
			// Example: loyalty 70 gives a 30% chance, loyalty 100 gives none, and loyalty 0 or
			// below always leads to an escape.
			if (roles.size() > 0 && new Random().nextInt(100) < 100 - city.loyalty) {
				Collections.shuffle(roles);

				boolean isEscape = false;

				Role role = roles.get(0);

				// The record is found by the role's troops id; the force it names is looked up
				// through forceDao, and that force's king through forceMap.
				CaptiveInst record = prisonDao.findByRole(gameId, role.troops);
				City fiefCity = null;
				if (record != null) {
					Kingdom captorForce = forceDao.findById(record.forceId);

					StringBuffer buf1 = new StringBuffer();
					buf1.append("[#6ACEF2]");
					buf1.append(role.getFullName());
					buf1.append("[]从牢房中逃跑了！");
					if (captorForce != null) {
						Role king = forceMap.get(captorForce.code).king;
						if (king != null) {
							buf1.append("\n投奔了 ");
							buf1.append("[#6ACEF2]");
							buf1.append(king.getFullName());
							buf1.append("[]!");

							GameUtils.recallToOffice(role);
							GameUtils.moveRoleToCity(role, king.fief);

							isEscape = true;
						}
					}

					// Fallback when the record's force or its king is missing: the role is placed
					// in its stored fief city, found by scanning every force's cities.
					if (!isEscape) {
						Role captive = roleDao.findByName(GameContext.getInstance().scenarioId, role.code);
						// The break leaves only the city loop, so the scan goes on through the
						// remaining forces, and a later city with the same code would replace the
						// match.
						Iterator<Kingdom> forceIterator = forceMap.values().iterator();
						while (forceIterator.hasNext()) {
							Kingdom kingdom = forceIterator.next();
							Iterator<City> cityIterator = Collections.synchronizedList(kingdom.cities).iterator();
							while (cityIterator.hasNext()) {
								City temp = cityIterator.next();
								if (temp.code.contentEquals(captive.getFiefName())) {
									fiefCity = temp;
									break;
								}
							}
						}
						if (fiefCity != null) {
							GameUtils.recallToOffice(role);
							GameUtils.moveRoleToCity(role, fiefCity);
							GameUtils.dismissRole(role);
							buf1.append("\n进驻了");
							buf1.append("[#9EDC89]");
							buf1.append(fiefCity.name);
							buf1.append("[]！");
						}
					}
					// The record is deleted even when no destination was found.
					prisonDao.delete(record.id);

					if (force.code.contentEquals(GameContext.getInstance().playerForceCode)) {
						messageQueue.add(new Effect(city, buf1.toString(), AnimateType.CAPTIVE));

					}
					Logger.debug(buf1.toString());
				} else {
					// Without a prison record the role can only return to its fief, and a message
					// is queued only when that city is found.
					StringBuffer buf = new StringBuffer();
					buf.append("[#6ACEF2]");
					buf.append(role.getFullName());
					buf.append("[]从牢房中逃跑了！");

					Role captive = roleDao.findByName(GameContext.getInstance().scenarioId, role.code);
					Iterator<Kingdom> forceIterator = forceMap.values().iterator();
					while (forceIterator.hasNext()) {
						Kingdom kingdom = forceIterator.next();
						Iterator<City> cityIterator = Collections.synchronizedList(kingdom.cities).iterator();
						while (cityIterator.hasNext()) {
							City temp = cityIterator.next();
							if (temp.code.contentEquals(captive.getFiefName())) {
								fiefCity = temp;
								break;
							}
						}
					}
					if (fiefCity != null) {
						GameUtils.recallToOffice(role);
						GameUtils.moveRoleToCity(role, fiefCity);
						GameUtils.dismissRole(role);
						buf.append("\n进驻了");
						buf.append("[#9EDC89]");
						buf.append(fiefCity.name);
						buf.append("[]！");

						if (force.code.contentEquals(GameContext.getInstance().playerForceCode)) {
							messageQueue.add(new Effect(city, buf.toString(), AnimateType.CAPTIVE));
						}
						Logger.debug(buf.toString());
					}
				}
			}
		}

		long t11 = System.currentTimeMillis();
		Logger.debug("captiveRelease time:" + (t11 - t10) + "ms");
	}

	// 治疗：为未满体力的武将治疗。
	private void computorHealGeneral (Kingdom force) {
		long t13 = System.currentTimeMillis();
		List<City> citiesA = new SafeArrayList<City>();
		List<City> citiesB = new SafeArrayList<City>();
		citiesB.addAll(Collections.synchronizedList(force.cities));
		Iterator<City> it1 = null;
		switch (difficulty) {
		case EASY1:
			int n = citiesB.size() / 3;
			if (n <= 0) {
				n = 1;
			}

			List<Integer> nums = GameUtils.shuffledIndices(n);
			Iterator<Integer> it2 = nums.iterator();
			while (it2.hasNext()) {
				int num = it2.next();
				City city = citiesB.get(num);
				citiesA.add(city);
			}

			break;
		case EASY2:
			n = citiesB.size() / 3;
			if (n <= 0) {
				n = 1;
			}

			nums = GameUtils.shuffledIndices(n);
			it2 = nums.iterator();
			while (it2.hasNext()) {
				int num = it2.next();
				City city = citiesB.get(num);
				citiesA.add(city);
			}

			break;
		case EASY3:
			n = citiesB.size() / 3;
			if (n <= 0) {
				n = 1;
			}

			nums = GameUtils.shuffledIndices(n);
			it2 = nums.iterator();
			while (it2.hasNext()) {
				int num = it2.next();
				City city = citiesB.get(num);
				citiesA.add(city);
			}

			break;
		case MEDIUM1:
			n = citiesB.size() * 2 / 3;
			if (n <= 0) {
				n = 1;
			}

			nums = GameUtils.shuffledIndices(n);
			it2 = nums.iterator();
			while (it2.hasNext()) {
				int num = it2.next();
				City city = citiesB.get(num);
				citiesA.add(city);
			}

			break;
		case MEDIUM2:
			n = citiesB.size() * 2 / 3;
			if (n <= 0) {
				n = 1;
			}

			nums = GameUtils.shuffledIndices(n);
			it2 = nums.iterator();
			while (it2.hasNext()) {
				int num = it2.next();
				City city = citiesB.get(num);
				citiesA.add(city);
			}

			break;
		case HARD1:
			citiesA.addAll(citiesB);
			break;
		case HARD2:
			citiesA.addAll(citiesB);
			break;
		default:
			citiesA.addAll(citiesB);
			break;
		}

		it1 = citiesA.iterator();
		while (it1.hasNext()) {
			City city = it1.next();
			Logger.info("电脑在治疗武将，城池是：" + city.name);
			List<Role> roles = new SafeArrayList<Role>();
			roles.addAll(Collections.unmodifiableList(city.roles));
			Iterator<Role> iterator = roles.iterator();
			while (iterator.hasNext()) {
				Role role = iterator.next();
				// Every official below maxHealth is treated, with no limit per city.
				if (role.health < role.maxHealth) {
					StrategyContext strategyContext = new StrategyContext();
					strategyContext.game = this;
					strategyContext.source = city;
					strategyContext.role = role;
					MedicalStrategy strategy = new MedicalStrategy();
					strategy.context = strategyContext;
					strategy.execute();
					strategy.canExecute();
					Logger.info("电脑使用策略:" + role.getFullName() + strategy.hint);
				}
			}
		}

		long t14 = System.currentTimeMillis();
		Logger.debug("computorHealGeneral time:" + (t14 - t13) + "ms");
	}

	// 变卖宝物：宝物多于2件时变卖；粮不足一个月军粮时买入米。
	private void computorSellTreasure (Kingdom force) {
		// In each selected city, sells treasure when more than 2 pieces are held, then buys rice
		// when grain falls short of 30 days of upkeep.
		long t16 = System.currentTimeMillis();
		List<City> citiesA = new SafeArrayList<City>();
		List<City> citiesB = new SafeArrayList<City>();
		citiesB.addAll(Collections.synchronizedList(force.cities));
		Iterator<City> it1 = null;
		switch (difficulty) {
		case EASY1:
			int n = citiesB.size() / 3;
			if (n <= 0) {
				n = 1;
			}

			List<Integer> nums = GameUtils.shuffledIndices(n);
			Iterator<Integer> it2 = nums.iterator();
			while (it2.hasNext()) {
				int num = it2.next();
				City city = citiesB.get(num);
				citiesA.add(city);
			}

			break;
		case EASY2:
			n = citiesB.size() / 3;
			if (n <= 0) {
				n = 1;
			}

			nums = GameUtils.shuffledIndices(n);
			it2 = nums.iterator();
			while (it2.hasNext()) {
				int num = it2.next();
				City city = citiesB.get(num);
				citiesA.add(city);
			}

			break;
		case EASY3:
			n = citiesB.size() / 3;
			if (n <= 0) {
				n = 1;
			}

			nums = GameUtils.shuffledIndices(n);
			it2 = nums.iterator();
			while (it2.hasNext()) {
				int num = it2.next();
				City city = citiesB.get(num);
				citiesA.add(city);
			}

			break;
		case MEDIUM1:
			n = citiesB.size() * 2 / 3;
			if (n <= 0) {
				n = 1;
			}

			nums = GameUtils.shuffledIndices(n);
			it2 = nums.iterator();
			while (it2.hasNext()) {
				int num = it2.next();
				City city = citiesB.get(num);
				citiesA.add(city);
			}

			break;
		case MEDIUM2:
			n = citiesB.size() * 2 / 3;
			if (n <= 0) {
				n = 1;
			}

			nums = GameUtils.shuffledIndices(n);
			it2 = nums.iterator();
			while (it2.hasNext()) {
				int num = it2.next();
				City city = citiesB.get(num);
				citiesA.add(city);
			}

			break;
		case HARD1:
			citiesA.addAll(citiesB);
			break;
		case HARD2:
			citiesA.addAll(citiesB);
			break;
		default:
			citiesA.addAll(citiesB);
			break;
		}
		it1 = citiesA.iterator();
		while (it1.hasNext()) {
			City city = it1.next();
			Logger.info("电脑是变买宝物，城池是：" + city.name);
			if (city.treasure > 2) {
				StrategyContext strategyContext = new StrategyContext();
				strategyContext.game = this;
				strategyContext.source = city;
				// The full treasure count is passed as morale for the sale.
				strategyContext.morale = city.treasure;
				SellTreasureStrategy strategy = new SellTreasureStrategy();
				strategy.context = strategyContext;
				strategy.execute();
				strategy.canExecute();
				Logger.info(city.name + " 变卖了" + strategyContext.morale + "件宝物！");
			}
			// 兵粮维持
			int soldierNumber = 0;

			Iterator<Role> roleIt = Collections.unmodifiableList(city.roles).iterator();
			while (roleIt.hasNext()) {
				Role role = roleIt.next();
				soldierNumber = soldierNumber + role.mobility;
			}
			// Example: 5000 troops need 5000 × 4 × 30 / 1000 = 600 grain, so a city holding 450
			// buys 150.
			int requiredGrain = soldierNumber * 4 * 30 / 1000;
			if (city.grain < requiredGrain) {
				int num = requiredGrain - city.grain;
				StrategyContext strategyContext = new StrategyContext();
				strategyContext.game = this;
				strategyContext.source = city;
				strategyContext.strength = num;
				BuyRiceStrategy strategy = new BuyRiceStrategy();
				strategy.context = strategyContext;
				strategy.execute();
				strategy.canExecute();
				Logger.info(city.name + "买入米" + num + "担！");
			}
		}

		long t17 = System.currentTimeMillis();
		Logger.debug("computorSellTreasure time:" + (t17 - t16) + "ms");
	}

	// 招降俘虏：由智力最高的武将招降城中俘虏。
	private void computorCoaxCaptive (Kingdom force) {
		// In each selected city holding prisoners, the wisest official runs
		// CaptiveDispositionStrategy once, on the first prisoner in city.generals.
		long t19 = System.currentTimeMillis();
		List<City> citiesA = new SafeArrayList<City>();
		List<City> citiesB = new SafeArrayList<City>();
		citiesB.addAll(Collections.synchronizedList(force.cities));
		Iterator<City> it1 = null;
		switch (difficulty) {
		case EASY1:
			int n = citiesB.size() / 3;
			if (n <= 0) {
				n = 1;
			}

			List<Integer> nums = GameUtils.shuffledIndices(n);
			Iterator<Integer> it2 = nums.iterator();
			while (it2.hasNext()) {
				int num = it2.next();
				City city = citiesB.get(num);
				citiesA.add(city);
			}

			break;
		case EASY2:
			n = citiesB.size() / 3;
			if (n <= 0) {
				n = 1;
			}

			nums = GameUtils.shuffledIndices(n);
			it2 = nums.iterator();
			while (it2.hasNext()) {
				int num = it2.next();
				City city = citiesB.get(num);
				citiesA.add(city);
			}

			break;
		case EASY3:
			n = citiesB.size() / 3;
			if (n <= 0) {
				n = 1;
			}

			nums = GameUtils.shuffledIndices(n);
			it2 = nums.iterator();
			while (it2.hasNext()) {
				int num = it2.next();
				City city = citiesB.get(num);
				citiesA.add(city);
			}

			break;
		case MEDIUM1:
			n = citiesB.size() * 2 / 3;
			if (n <= 0) {
				n = 1;
			}

			nums = GameUtils.shuffledIndices(n);
			it2 = nums.iterator();
			while (it2.hasNext()) {
				int num = it2.next();
				City city = citiesB.get(num);
				citiesA.add(city);
			}

			break;
		case MEDIUM2:
			n = citiesB.size() * 2 / 3;
			if (n <= 0) {
				n = 1;
			}

			nums = GameUtils.shuffledIndices(n);
			it2 = nums.iterator();
			while (it2.hasNext()) {
				int num = it2.next();
				City city = citiesB.get(num);
				citiesA.add(city);
			}

			break;
		case HARD1:
			citiesA.addAll(citiesB);
			break;
		case HARD2:
			citiesA.addAll(citiesB);
			break;
		default:
			citiesA.addAll(citiesB);
			break;
		}
		it1 = citiesA.iterator();
		while (it1.hasNext()) {
			City city = it1.next();
			List<Role> captives = new SafeArrayList<Role>(Collections.unmodifiableList(city.generals));
			if (captives.size() > 0) {
				Logger.info("电脑在招降俘虏,城池是：" + city.name);

				List<Role> roles = new SafeArrayList<Role>(Collections.unmodifiableList(city.roles));

				// 智力排序
				Collections.sort(roles, new Comparator() {

					public final int compare (Object o1, Object o2) {
						Role r1 = (Role) o1;
						Role r2 = (Role) o2;

						Integer p1 = r2.wise;
						Integer p2 = r1.wise;

						return p1.compareTo(p2);
					}
				});

				if (roles.size() > 0) {
					StrategyContext strategyContext = new StrategyContext();
					strategyContext.game = this;
					strategyContext.source = city;
					strategyContext.target = captives.get(0);
					strategyContext.role = roles.get(0);

					CaptiveDispositionStrategy strategy = new CaptiveDispositionStrategy();
					strategy.context = strategyContext;
					strategy.repeats = 1;
					strategy.execute();
					strategy.canExecute();

					Logger.info(strategy.hint);
				}
			}
		}

		long t20 = System.currentTimeMillis();
		Logger.debug("computorCoaxCaptive time:" + (t20 - t19) + "ms");
	}

	// 购买武器：城池金多于100两时，为城中武将购买武器和防具。
	private void computorBuyWeapon (Kingdom force) {
		// For cities with more than 100 gold, offers each official the weapon from
		// roleItemDao.findByParams and the armor from roleItemDao.update. There are two passes,
		// first by damage and then by wisdom, both descending. A purchase needs a different item
		// code, a current item whose title is not the special tag, and at least 100 gold left
		// after paying the item's order value.
		long t19 = System.currentTimeMillis();
		List<City> citiesA = new SafeArrayList<City>();
		List<City> citiesB = new SafeArrayList<City>(Collections.synchronizedList(force.cities));
		Iterator<City> it1 = null;
		switch (difficulty) {
		case EASY1:
			int n = citiesB.size() / 3;
			if (n <= 0) {
				n = 1;
			}

			List<Integer> nums = GameUtils.shuffledIndices(n);
			Iterator<Integer> it2 = nums.iterator();
			while (it2.hasNext()) {
				int num = it2.next();
				City city = citiesB.get(num);
				citiesA.add(city);
			}

			break;
		case EASY2:
			n = citiesB.size() / 3;
			if (n <= 0) {
				n = 1;
			}

			nums = GameUtils.shuffledIndices(n);
			it2 = nums.iterator();
			while (it2.hasNext()) {
				int num = it2.next();
				City city = citiesB.get(num);
				citiesA.add(city);
			}

			break;
		case EASY3:
			n = citiesB.size() / 3;
			if (n <= 0) {
				n = 1;
			}

			nums = GameUtils.shuffledIndices(n);
			it2 = nums.iterator();
			while (it2.hasNext()) {
				int num = it2.next();
				City city = citiesB.get(num);
				citiesA.add(city);
			}

			break;
		case MEDIUM1:
			n = citiesB.size() * 2 / 3;
			if (n <= 0) {
				n = 1;
			}

			nums = GameUtils.shuffledIndices(n);
			it2 = nums.iterator();
			while (it2.hasNext()) {
				int num = it2.next();
				City city = citiesB.get(num);
				citiesA.add(city);
			}

			break;
		case MEDIUM2:
			n = citiesB.size() * 2 / 3;
			if (n <= 0) {
				n = 1;
			}

			nums = GameUtils.shuffledIndices(n);
			it2 = nums.iterator();
			while (it2.hasNext()) {
				int num = it2.next();
				City city = citiesB.get(num);
				citiesA.add(city);
			}

			break;
		case HARD1:
			citiesA.addAll(citiesB);
			break;
		case HARD2:
			citiesA.addAll(citiesB);
			break;
		default:
			citiesA.addAll(citiesB);
			break;
		}
		it1 = citiesA.iterator();
		while (it1.hasNext()) {
			City city = it1.next();

			if (city.gold > 100) {
				List<Role> roles = new SafeArrayList<Role>(Collections.unmodifiableList(city.roles));

				Collections.sort(roles, new Comparator() {

					public final int compare (Object o1, Object o2) {
						Role r1 = (Role) o1;
						Role r2 = (Role) o2;

						Integer p1 = r2.damage;
						Integer p2 = r1.damage;

						return p1.compareTo(p2);
					}
				});

				Iterator<Role> iterator = roles.iterator();
				while (iterator.hasNext()) {
					Role role = iterator.next();
					Weapon weapon = roleItemDao.findByParams(GameContext.getInstance().scenarioId, city, role);
					// Example: with 300 gold, a weapon of order 250 would leave 50, below 100, so
					// it is skipped; a weapon of order 150 leaves 150 and is bought.
					if (!role.getPrimaryEquip().code.contentEquals(weapon.code) && !role.getPrimaryEquip().title.contentEquals("武器(特)") && city.gold - weapon.order >= 100) {
						city.setGold(city.gold - weapon.order);
						role.primaryEquipId = weapon.code;
						role.primaryEquip = weapon;
						Logger.info(className, role.getFullName() + "在 " + city.name + "城 购买了武器 " + weapon.name);
					}
					Weapon armor = roleItemDao.update(GameContext.getInstance().scenarioId, city, role);
					if (!role.getSecondaryEquip().code.contentEquals(armor.code) && !role.getSecondaryEquip().title.contentEquals("防具(特)") && city.gold - armor.order >= 100) {
						city.setGold(city.gold - armor.order);
						role.secondaryEquipId = armor.code;
						role.secondaryEquip = armor;
						Logger.info(className, role.getFullName() + "在 " + city.name + "城 购买了防具 " + armor.name);
					}
				}

				// The second pass offers items again with the gold left after the first, so the
				// wisest get what the fighters did not take; a role already holding the offered
				// code is skipped.
				Collections.sort(roles, new Comparator() {

					public final int compare (Object o1, Object o2) {
						Role r1 = (Role) o1;
						Role r2 = (Role) o2;

						Integer p1 = r2.wise;
						Integer p2 = r1.wise;

						return p1.compareTo(p2);
					}
				});

				iterator = roles.iterator();
				while (iterator.hasNext()) {
					Role role = iterator.next();
					Weapon weapon = roleItemDao.findByParams(GameContext.getInstance().scenarioId, city, role);
					if (!role.getPrimaryEquip().code.contentEquals(weapon.code) && !role.getPrimaryEquip().title.contentEquals("武器(特)") && city.gold - weapon.order >= 100) {
						city.setGold(city.gold - weapon.order);
						role.primaryEquipId = weapon.code;
						role.primaryEquip = weapon;
						Logger.info(className, role.getFullName() + "在 " + city.name + "城 购买了武器 " + weapon.name);
					}

					Weapon armor = roleItemDao.update(GameContext.getInstance().scenarioId, city, role);
					if (!role.getSecondaryEquip().code.contentEquals(armor.code) && !role.getSecondaryEquip().title.contentEquals("防具(特)") && city.gold - armor.order >= 100) {
						city.setGold(city.gold - armor.order);
						role.secondaryEquipId = armor.code;
						role.secondaryEquip = armor;
						Logger.info(className, role.getFullName() + "在 " + city.name + "城 购买了防具 " + armor.name);
					}
				}
			}
		}

		long t20 = System.currentTimeMillis();
		Logger.debug("computorBuyWeapon time:" + (t20 - t19) + "ms");
	}

	// 季节性增益:4月,收取金;10月,收取米
	private synchronized void applySeasonalBenefit (int month) {
		// In April adds tax gold, and in October harvest grain, to every city of every force.
		// Income is the loyalty factor × rate × population / 100 × (commerce or farming / divisor
		// + 1), truncated. One message is queued after all cities.
		long t1 = System.currentTimeMillis();

		Iterator<Kingdom> it = forceMap.values().iterator();
		while (it.hasNext()) {
			Kingdom force = it.next();
			Iterator<City> iterator = force.cities.iterator();
			while (iterator.hasNext()) {
				City city = iterator.next();
				float coeff;
				// Loyalty factor: 50 or less gives 1.0, 51–70 gives 1.2, 71–80 gives 1.4, 81–90
				// gives 1.6, 91–99 gives 1.8, and 100 or more gives 2.0.
				if (city.loyalty > 50 && city.loyalty <= 70) {
					coeff = 1.2f;
				} else if (city.loyalty > 70 && city.loyalty <= 80) {
					coeff = 1.4f;
				} else if (city.loyalty > 80 && city.loyalty <= 90) {
					coeff = 1.6f;
				} else if (city.loyalty > 90 && city.loyalty <= 99) {
					coeff = 1.8f;
				} else if (city.loyalty >= 100) {
					coeff = 2.0f;
				} else {
					coeff = 1.0f;
				}
				// HARD values, like any other value, keep the defaults: gold rate 0.375, grain
				// rate 0.5, divisor 240. EASY values use 0.625, 0.8333333 and 300; MEDIUM values
				// keep the rates and use divisor 180.
				float benefitFactor1 = 240.0f;
				float foodCoeff = 0.5f;
				float goldCoeff = 0.375f;
				switch (difficulty) {
				case EASY1:
					goldCoeff = 0.625f;
					foodCoeff = 0.8333333f;
					benefitFactor1 = 300.0f;
					break;
				case EASY2:
					goldCoeff = 0.625f;
					foodCoeff = 0.8333333f;
					benefitFactor1 = 300.0f;
					break;
				case EASY3:
					goldCoeff = 0.625f;
					foodCoeff = 0.8333333f;
					benefitFactor1 = 300.0f;
					break;
				case MEDIUM1:
					benefitFactor1 = 180.0f;
					break;
				case MEDIUM2:
					benefitFactor1 = 180.0f;
					break;
				default:
					break;
				}
				int gold;
				if (month == 4) {
					// Example on HARD: loyalty 75 (1.4), population 50000 and commerce 480 give
					// 1.4 × 0.375 × 500 × (2 + 1) = 787.5, stored as 787.
					gold = (int) (coeff * goldCoeff * city.population / 100.0f * (city.commerce / benefitFactor1 + 1.0f));
					city.setGold(city.gold + gold);
				} else if (month == 10) {
					int grain = (int) (coeff * foodCoeff * city.population / 100.0f * (city.farming / benefitFactor1 + 1.0f));
					city.setGrain(city.grain + grain);
				}
			}
		}

		if (month == 4) {
			StringBuffer buf1 = new StringBuffer();
			buf1.append("[#DA7900]");
			buf1.append("4[]月,\n");
			buf1.append("收取税金，持有金增加。");
			messageQueue.add(new Effect(buf1.toString(), AnimateType.GOLD));
		} else if (month == 10) {
			StringBuffer buf1 = new StringBuffer();
			buf1.append("[#DA7900]");
			buf1.append("10[]月,\n");
			buf1.append("稻米收成季节。");
			messageQueue.add(new Effect(buf1.toString(), AnimateType.FOOD));
		}
		long t6 = System.currentTimeMillis();
		Logger.debug("incrementalBenifit time:" + (t6 - t1) + "ms");
	}

	// 灾害：5月，水灾；8月，旱灾
	private synchronized void applyDisaster (int month) {
		// Hits only the player's cities. Every city with security 0 or less is hit, plus the
		// lowest-security remaining city when it is under the difficulty threshold. The damage and
		// the fall in security depend on the city's security band, and new players get a grace
		// period in their first two years.
		long t7 = System.currentTimeMillis();
		// Sorted ascending by security, so cities at 0 or less come first and citiesA.size()
		// indexes the lowest remaining city.
		List<City> citiesB = new SafeArrayList<City>(Collections.synchronizedList(getForce(GameContext.getInstance().playerForceCode).cities));
		Collections.sort(citiesB, new Comparator() {

			public final int compare (Object o1, Object o2) {
				City c1 = (City) o1;
				City c2 = (City) o2;

				Integer p1 = c1.security;
				Integer p2 = c2.security;

				return p1.compareTo(p2);
			}
		});

		// 防灾为0的城池必定受灾，另按难度追加一座防灾最低的城池
		List<City> citiesA = new SafeArrayList<City>();

		Iterator<City> it2 = citiesB.iterator();
		while (it2.hasNext()) {
			City city = it2.next();
			if (city.security <= 0) {
				citiesA.add(city);
			}
		}

		// Thresholds are 30 for EASY values, 50 for MEDIUM and 70 for HARD; any other value adds
		// that city unconditionally. Example on MEDIUM with securities 0, 25 and 60: the cities at
		// 0 and 25 are hit.
		if (citiesB.size() > citiesA.size()) {
			switch (difficulty) {
			case EASY1:
				if (citiesB.get(citiesA.size()).security <= 30) {
					citiesA.add(citiesB.get(citiesA.size()));
				}
				break;
			case EASY2:
				if (citiesB.get(citiesA.size()).security <= 30) {
					citiesA.add(citiesB.get(citiesA.size()));
				}
				break;
			case EASY3:
				if (citiesB.get(citiesA.size()).security <= 30) {
					citiesA.add(citiesB.get(citiesA.size()));
				}
				break;
			case MEDIUM1:
				if (citiesB.get(citiesA.size()).security <= 50) {
					citiesA.add(citiesB.get(citiesA.size()));
				}
				break;
			case MEDIUM2:
				if (citiesB.get(citiesA.size()).security <= 50) {
					citiesA.add(citiesB.get(citiesA.size()));
				}
				break;
			case HARD1:
				if (citiesB.get(citiesA.size()).security <= 70) {
					citiesA.add(citiesB.get(citiesA.size()));
				}
				break;
			case HARD2:
				if (citiesB.get(citiesA.size()).security <= 70) {
					citiesA.add(citiesB.get(citiesA.size()));
				}
				break;
			default:
				citiesA.add(citiesB.get(citiesA.size()));
				break;
			}
		}

		Iterator<City> it1 = citiesA.iterator();
		while (it1.hasNext()) {
			City city = it1.next();
			Logger.info("受灾城池为:" + city.name);
			StringBuffer buf = new StringBuffer();
			buf.append("[#9EDC89]");
			buf.append(city.name);

			if (month == 5) {
				buf.append("[]发生了洪水!");
			} else if (month == 8) {
				buf.append("[]发生了旱灾!");
			}

			// Grace period: with the newPlayer setting in scenarios 1 to 3, any year before the
			// scenario's GameConstants.tintValues entry plus 2 takes no damage, which covers the
			// first two years.
			if (GameSettings.getInstance().newPlayer && (GameContext.getInstance().scenarioId == 1 && startYear < GameConstants.tintValues[0] + 2 || GameContext.getInstance().scenarioId == 2
					&& startYear < GameConstants.tintValues[1] + 2 || GameContext.getInstance().scenarioId == 3 && startYear < GameConstants.tintValues[2] + 2)) {
				buf.append("\n幸好无恙！");
			} else {
				int ru = city.security;
				// Bands by security: above 98, no damage and a drop of 10–15; 80–98, 20% loss and
				// 7–12; 50–79, 40% and 5–10; 20–49, 60% and 1–6; 10–19, 80% and 1–6. Below 10 the
				// loss is 90% and security is set to 1. The damage is applied before security
				// changes.
				if (ru > 98) {
					city.setSecurity(ru - (10 + new Random().nextInt(6)));
					buf.append("\n幸好无恙！");
				} else if (ru >= 80 && ru <= 98) {
					// 轻微损失，损失比例0.2
					applyDisasterDamage(city, month, 0.2f);
					city.setSecurity(ru - (7 + new Random().nextInt(6)));
					buf.append("\n遭受了轻微损失！");
				} else if (ru >= 50 && ru < 80) {
					// 少许损失，损失比例0.4
					applyDisasterDamage(city, month, 0.4f);
					city.setSecurity(ru - (5 + new Random().nextInt(6)));
					buf.append("\n遭受了少许损失！");
				} else if (ru >= 20 && ru < 50) {
					// 损失比例0.6
					applyDisasterDamage(city, month, 0.6f);
					city.setSecurity(ru - (1 + new Random().nextInt(6)));
					buf.append("\n遭受了损失！");
				} else if (ru >= 10 && ru < 20) {
					// 严重损失，损失比例0.8
					applyDisasterDamage(city, month, 0.8f);
					city.setSecurity(ru - (1 + new Random().nextInt(6)));
					buf.append("\n遭受了严重损失！");
				} else if (ru < 10) {
					// 极重损失，损失比例0.9，防灾降为1
					applyDisasterDamage(city, month, 0.9f);
					city.setSecurity(1);
					buf.append("\n遭受了极重损失！");
				}
			}

			if (month == 5) {
				messageQueue.add(new Effect(city, buf.toString(), AnimateType.FLOOD));
			} else if (month == 8) {
				messageQueue.add(new Effect(city, buf.toString(), AnimateType.DRY));
			}
		}

		long t8 = System.currentTimeMillis();
		Logger.debug("disaster time:" + (t8 - t7) + "ms");
	}

	private static void applyDisasterDamage (City city, int month, float percent) {
		// Each loss is value × 0.75 × percent, truncated, so population 40000 at 0.4 loses 12000.
		// Population always suffers; commerce suffers in May, and farming and every official's
		// troops in August.
		int releasers = (int) (city.population * 0.75f * percent);
		int stevedores = (int) (city.commerce * 0.75f * percent);
		int deliverers = (int) (city.farming * 0.75f * percent);
		city.setPopulation(city.population - releasers);

		if (month == 5) {
			city.setCommerce(city.commerce - stevedores);
		} else if (month == 8) {
			city.setFarming(city.farming - deliverers);

			Iterator<Role> iterator = Collections.unmodifiableList(city.roles).iterator();
			while (iterator.hasNext()) {
				Role role = iterator.next();
				releasers = (int) (role.mobility * 0.75f * percent);
				role.setMobility(role.mobility - releasers);
			}
		}
	}

	// 农民暴乱,一月，四月，七月，十月
	private synchronized void triggerPeasantRiot () {
		// Picks the player's cities the same way applyDisaster does but by loyalty, then rolls a
		// riot chance for each one picked. A riot cuts the city's population, commerce, farming,
		// gold, grain and loyalty to a quarter. It also cuts its officials' charm to three
		// quarters and their troops to a quarter.
		long t7 = System.currentTimeMillis();
		List<City> citiesB = new ArrayList<City>(Collections.synchronizedList(getForce(GameContext.getInstance().playerForceCode).cities));
		Collections.sort(citiesB, new Comparator() {

			public final int compare (Object o1, Object o2) {
				City c1 = (City) o1;
				City c2 = (City) o2;

				Integer p1 = c1.loyalty;
				Integer p2 = c2.loyalty;

				return p1.compareTo(p2);
			}
		});

		// 统治度为0的城池必定列入，另按难度追加一座统治度最低的城池
		List<City> citiesA = new ArrayList<City>();
		// Cities with loyalty 0 or less always join; the next lowest joins when under 30 on EASY,
		// 50 on MEDIUM or 70 on HARD, and always for any other value.
		Iterator<City> it2 = citiesB.iterator();
		while (it2.hasNext()) {
			City city = it2.next();
			if (city.loyalty <= 0) {
				citiesA.add(city);
			}
		}

		if (citiesB.size() > citiesA.size()) {
			switch (difficulty) {
			case EASY1:
				if (citiesB.get(citiesA.size()).loyalty <= 30) {
					citiesA.add(citiesB.get(citiesA.size()));
				}
				break;
			case EASY2:
				if (citiesB.get(citiesA.size()).loyalty <= 30) {
					citiesA.add(citiesB.get(citiesA.size()));
				}
				break;
			case EASY3:
				if (citiesB.get(citiesA.size()).loyalty <= 30) {
					citiesA.add(citiesB.get(citiesA.size()));
				}
				break;
			case MEDIUM1:
				if (citiesB.get(citiesA.size()).loyalty <= 50) {
					citiesA.add(citiesB.get(citiesA.size()));
				}
				break;
			case MEDIUM2:
				if (citiesB.get(citiesA.size()).loyalty <= 50) {
					citiesA.add(citiesB.get(citiesA.size()));
				}
				break;
			case HARD1:
				if (citiesB.get(citiesA.size()).loyalty <= 70) {
					citiesA.add(citiesB.get(citiesA.size()));
				}
				break;
			case HARD2:
				if (citiesB.get(citiesA.size()).loyalty <= 70) {
					citiesA.add(citiesB.get(citiesA.size()));
				}
				break;
			default:
				citiesA.add(citiesB.get(citiesA.size()));
				break;
			}
		}

		Iterator<City> it1 = citiesA.iterator();
		while (it1.hasNext()) {
			City city = it1.next();

			boolean applyRiot;
			// Riot chance: loyalty 0 or less always, 1–50 gives 60%, and above 50 gives 30%.
			if (city.loyalty <= 0) {
				applyRiot = true;
			} else if (city.loyalty > 0 && city.loyalty <= 50) {
				applyRiot = new Random().nextInt(100) < 60;
			} else if (city.loyalty > 50) {
				applyRiot = new Random().nextInt(100) < 30;
			} else {
				applyRiot = false;
			}

			// During the new-player grace period the city shows a riot message without damage,
			// whether or not the roll succeeded.
			if (GameSettings.getInstance().newPlayer && (GameContext.getInstance().scenarioId == 1 && startYear < GameConstants.tintValues[0] + 2 || GameContext.getInstance().scenarioId == 2
					&& startYear < GameConstants.tintValues[1] + 2 || GameContext.getInstance().scenarioId == 3 && startYear < GameConstants.tintValues[2] + 2)) {
				StringBuffer buf = new StringBuffer();
				buf.append("[#9EDC89]");
				buf.append(city.name);
				buf.append("[]发生了民众暴动！\n幸好无恙！");
				messageQueue.add(new Effect(city, buf.toString(), AnimateType.RIOD));
			} else {
				if (applyRiot) {
					Logger.info("暴动城池为：" + city.name);
					// Example: 1000 gold becomes 250, loyalty 40 becomes 10, and an official's
					// charm of 80 becomes 60.
					city.setPopulation((int) (city.population * 0.25f));
					city.setCommerce((int) (city.commerce * 0.25f));
					city.setFarming((int) (city.farming * 0.25f));
					city.setGold((int) (city.gold * 0.25f));
					city.setGrain((int) (city.grain * 0.25f));
					city.setLoyalty((int) (city.loyalty * 0.25f));

					Iterator<Role> iterator = Collections.unmodifiableList(city.roles).iterator();
					while (iterator.hasNext()) {
						Role role = iterator.next();
						role.setCharm((int) (role.charm * 0.75f));
						role.setMobility((int) (role.mobility * 0.25f));
					}

					StringBuffer buf = new StringBuffer();
					buf.append("[#9EDC89]");
					buf.append(city.name);
					buf.append("[]发生了民众暴动！");
					messageQueue.add(new Effect(city, buf.toString(), AnimateType.RIOD));
				}
			}
		}

		long t8 = System.currentTimeMillis();
		Logger.debug("farmerViolence time:" + (t8 - t7) + "ms");
	}

	// 武将操练,七月
	private synchronized void trainGenerals () {
		// Every role in every city's official, populace and captive lists gains experience of
		// level × 0.05 + 5, truncated. Computer forces get that times 1.2 × a benefit derived from
		// the player's city count and the difficulty. scenarioId must be 1 to 3 to index the
		// factor table, and the player's force must be in forceMap.
		int[] factors = { 30, 50, 178 };
		int factor = factors[GameContext.getInstance().scenarioId - 1];
		int cities = forceMap.get(GameContext.getInstance().playerForceCode).cities.size();
		// cities × 3 / factor is integer division, done before the float conversion. Example: 20
		// player cities with factor 30 give 60 / 30 = 2, which MEDIUM2 raises to 2.4.
		float benefit = cities * 3 / factor;
		switch (difficulty) {
		case EASY1:
			benefit = benefit * 0.4f;
			break;
		case EASY2:
			benefit = benefit * 0.6f;
			break;
		case EASY3:
			benefit = benefit * 0.8f;
			break;
		case MEDIUM1:
			benefit = benefit * 1.0f;
			break;
		case MEDIUM2:
			benefit = benefit * 1.2f;
			break;
		case HARD1:
			benefit = benefit * 1.4f;
			break;
		case HARD2:
			benefit = benefit * 1.6f;
			break;
		default:
			break;
		}

		Iterator<String> it = forceMap.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			Kingdom force = forceMap.get(key);
			Iterator<City> iterator = Collections.synchronizedList(force.cities).iterator();
			while (iterator.hasNext()) {
				City city = iterator.next();
				List<Role> roles = new ArrayList<Role>();
				roles.addAll(Collections.unmodifiableList(city.roles));
				roles.addAll(Collections.unmodifiableList(city.officials));
				roles.addAll(Collections.unmodifiableList(city.generals));

				Iterator<Role> roleIterator = roles.iterator();
				while (roleIterator.hasNext()) {
					Role role = roleIterator.next();
					int igain = (int) (role.getLevel() * 0.05f + 5.0f);
					if (!force.code.contentEquals(GameContext.getInstance().playerForceCode)) {
						// Example: level 60 gives 8. With benefit 2.0 a computer role gets 8 × 1.2
						// × 2 = 19.2, stored as 19.
						igain = (int) (igain * 1.2f * benefit);
					}
					role.setExperience(role.experience + igain);
				}
			}
		}

		StringBuffer buf = new StringBuffer();
		buf.append("[#DA7900]");
		buf.append("7[]月，\n");
		buf.append("武将操练！");
		messageQueue.add(new Effect(buf.toString(), AnimateType.PRACTICE));
	}

	/**
	 * A force with fewer than 3 cities has a 10% chance to seek an ally among the forces bordering
	 * its first city. The candidate is the force, other than "ZZ" and itself, that owns the most
	 * of those neighbors, among forces with no alliance record or a count of 0 or less. If the
	 * candidate is the player, an envoy message is queued; a computer partner gets an alliance
	 * record with count 12.
	 */
	private synchronized void formAlliance (Kingdom force) {
		boolean applyAlliance;
		Game game = GameContext.getInstance().game;
		List<City> citiesB = new SafeArrayList<City>(Collections.synchronizedList(force.cities));
		if (citiesB.size() < 3 && new Random().nextInt(100) < 10) {
			applyAlliance = true;
		} else {
			applyAlliance = false;
		}

		if (applyAlliance) {
			List<City> neighborCities = GameUtils.getNeighborCities(citiesB.get(0));
			Map<String, Integer> forceMapA = new HashMap<String, Integer>();
			Iterator<City> cityIterator = neighborCities.iterator();
			while (cityIterator.hasNext()) {
				City city = cityIterator.next();
				if (forceMapA.get(city.getCurrentForceCode()) == null) {
					forceMapA.put(city.getCurrentForceCode(), 1);
				} else {
					forceMapA.put(city.getCurrentForceCode(), forceMapA.get(city.getCurrentForceCode()) + 1);
				}
			}

			String forceCode = null;
			int count = 0;

			Set<String> forceIds = forceMapA.keySet();
			Iterator<String> iterator1 = forceIds.iterator();
			while (iterator1.hasNext()) {
				String forceId = iterator1.next();
				// Ties in neighbor count keep whichever code the HashMap yields first, and that
				// iteration order is not fixed.
				if (!"ZZ".contentEquals(forceId) && !forceId.contentEquals(force.code)) {
					// 判断该势力是否已经结盟
					RoleSeed allianceRecord = allianceDao.findByForces(gameId, force.code, forceId);
					if ((allianceRecord == null || allianceRecord.count <= 0) && forceMapA.get(forceId) > count) {
						count = forceMapA.get(forceId);
						forceCode = forceId;
					}
				}
			}
			if (forceCode != null) {
				if (forceCode.contentEquals(GameContext.getInstance().playerForceCode)) {
					StringBuffer buf = new StringBuffer();

					buf.append(game.forceMap.get(citiesB.get(0).getCurrentForceCode()).king.getColoredName());
					buf.append("的使者到来了！");
					Effect animate = new Effect(citiesB.get(0), buf.toString(), AnimateType.ALLIANCE_PLAYER);
					messageQueue.add(animate);
				} else {
					// Uses a freshly fetched AllyDao, and GameContext's game for gameId and
					// forceMap, rather than this instance's fields.
					AllyDao allianceDao = GameContext.getInstance().mainGame.platform.getConfig().getAllyDao();
					RoleSeed allianceRecord = allianceDao.findByForces(game.gameId, citiesB.get(0).getCurrentForceCode(), forceCode);
					// An existing record for the same pair is refreshed rather than duplicated.
					// The RoleSeed fields carry the game id (maxLevel), the own force code
					// (nameKey), the partner code (nameText) and the count. advanceTurn calls
					// allianceDao.decreaseDuration at the start of every round.
					if (allianceRecord == null) {
						allianceRecord = new RoleSeed();
						allianceRecord.maxLevel = game.gameId;
						allianceRecord.nameKey = citiesB.get(0).getCurrentForceCode();
						allianceRecord.nameText = forceCode;
						allianceRecord.count = 12;
						allianceDao.insert(allianceRecord);
					} else {
						allianceRecord.count = 12;
						allianceDao.updateDuration(allianceRecord);
					}

					StringBuffer buf = new StringBuffer();
					buf.append("[#6ACEF2]");
					buf.append(game.forceMap.get(citiesB.get(0).getCurrentForceCode()).king.getFullName());
					buf.append("[]与");
					buf.append("[#6ACEF2]");
					buf.append(game.forceMap.get(forceCode).king.getFullName());
					buf.append("[]结盟了！");

					Effect animate = new Effect(buf.toString(), AnimateType.ALLIANCE);
					messageQueue.add(animate);
				}
			}
		}
	}

	// 存档至指定槽
	public final synchronized boolean saveGame (int serial, int saveCode) {
		// Copies the whole campaign into a new record: game row, alliances, forces, cities, the
		// roles of all four lists and their equipment. Prison records follow with remapped ids,
		// and then dataDao.setLevel runs. The local gameId is the new record's id, while
		// this.gameId stays the source. Returns false if any insert yields an id of 0 or less;
		// inserts already made are kept.
		Mode previousMode = mode;
		mode = Mode.SAVING;

		boolean success = true;
		Map<Integer, Integer> kids = new HashMap<Integer, Integer>();
		Map<Integer, Integer> cities = new HashMap<Integer, Integer>();
		// kids, cities and roles map old ids (force.index, city.index, role.troops) to new ones,
		// so the captive pass below can rewrite prison records.
		Map<Integer, Integer> roles = new HashMap<Integer, Integer>();

		// save game info
		int gameId = gameDao.insertEvent(this.gameId, serial, saveCode, emperorCity);

		// save allies info
		allianceDao.copyGame(this.gameId, gameId);

		// save all forces
		if (gameId > 0) {
			// Alliances have already been copied by this point, even when the game-row insert
			// failed.
			Iterator<Kingdom> it = new ArrayList<Kingdom>(forceMap.values()).iterator();
			while (it.hasNext()) {
				Kingdom force = it.next();
				// These assignments change the live objects: after a save, each force, city and
				// role carries the new record's ids in gameId, mapX/mapY and serial/locX/locY.
				force.gameId = gameId;
				int kidId = forceDao.insert(force);
				kids.put(force.index, kidId);
				if (kidId > 0) {
					// save all cities
					Iterator<City> cityIterator = new ArrayList<City>(Collections.synchronizedList(force.cities)).iterator();
					while (cityIterator.hasNext()) {
						City city = cityIterator.next();
						city.mapX = gameId;
						city.mapY = kidId;
						int cityId = cityDao.insert(city);
						cities.put(city.index, cityId);
						if (cityId > 0) {
							// save all roles
							List<Role> temRoles = new ArrayList<Role>(Collections.unmodifiableList(city.roles));
							// All four lists are written, so dead roles (city.captives) are saved
							// too.
							temRoles.addAll(Collections.unmodifiableList(city.officials));
							temRoles.addAll(Collections.unmodifiableList(city.generals));
							temRoles.addAll(Collections.unmodifiableList(city.captives));
							Iterator<Role> roleIterator = temRoles.iterator();
							while (roleIterator.hasNext()) {
								Role role = roleIterator.next();
								role.serial = gameId;
								role.locX = kidId;
								role.locY = cityId;
								int roleId = roleDao.insert(role);
								roles.put(role.troops, roleId);
								if (roleId > 0) {
									// save all items
									List<Weapon> temItems = roleItemDao.findByGameAndRole(this.gameId, role.troops);
									// Equipment is read from the source game by troops id and
									// moved under the new ids through grade and score.
									Iterator<Weapon> iterator = temItems.iterator();
									while (iterator.hasNext()) {
										Weapon roleItem = iterator.next();
										roleItem.grade = gameId;
										roleItem.score = roleId;
										int response = roleItemDao.insert(roleItem);
										if (response <= 0) {
											success = false;
										}
									}
								} else {
									success = false;
								}
							}
						} else {
							success = false;
						}
					}
				} else {
					success = false;
				}
			}

			// save captive
			it = new ArrayList<Kingdom>(forceMap.values()).iterator();
			// The captive pass runs after every role has been inserted, so the maps hold all new
			// ids; an id not found in a map is kept as it was.
			while (it.hasNext()) {
				Kingdom force = it.next();
				Iterator<City> cityIterator = new ArrayList<City>(Collections.synchronizedList(force.cities)).iterator();
				while (cityIterator.hasNext()) {
					City city = cityIterator.next();
					Iterator<Role> roleIterator = new ArrayList<Role>(Collections.unmodifiableList(city.generals)).iterator();
					while (roleIterator.hasNext()) {
						Role role = roleIterator.next();
						// Prison records are read from the source game by the prisoner's troops
						// id.
						CaptiveInst captive = prisonDao.findByRole(this.gameId, role.troops);
						if (captive != null) {
							captive.gameId = gameId;
							if (roles.get(captive.roleId) != null) {
								captive.roleId = roles.get(captive.roleId);
							}
							if (cities.get(captive.cityId) != null) {
								captive.cityId = cities.get(captive.cityId);
							}
							if (kids.get(captive.forceId) != null) {
								captive.forceId = kids.get(captive.forceId);
							}
							if (roles.get(captive.attackerId) != null) {
								captive.attackerId = roles.get(captive.attackerId);
							}
							prisonDao.insert(captive);
						}
					}
				}
			}

			dataDao.setLevel(this.gameId, gameId);
		} else {
			success = false;
		}

		// The previous mode is restored whatever the outcome of the inserts.
		mode = previousMode;
		return success;
	}

	/**
	 * Main group first, then each other group in order; a role listed in several groups appears
	 * once per group.
	 */
	public final List<Role> getPlayerRoles () {
		List<Role> roles = new SafeArrayList<Role>();
		roles.addAll(playerMainGroup.members);
		Iterator<Squad> iterator = playerGroups.iterator();
		while (iterator.hasNext()) {
			Squad group = iterator.next();
			roles.addAll(group.members);
		}
		return roles;
	}

	public final List<Role> getComputerRoles () {
		List<Role> roles = new SafeArrayList<Role>();
		roles.addAll(computerMainGroup.members);
		Iterator<Squad> iterator = computerGroups.iterator();
		while (iterator.hasNext()) {
			Squad group = iterator.next();
			roles.addAll(group.members);
		}
		return roles;
	}

	/**
	 * Player roles come before computer roles.
	 */
	public final List<Role> getAllRoles () {
		List<Role> roles = new SafeArrayList<Role>();
		roles.addAll(getPlayerRoles());
		roles.addAll(getComputerRoles());
		return roles;
	}

	/**
	 * Leaves out both main groups, unlike getAllRoles.
	 */
	public final List<Role> getAllForceRoles () {
		List<Role> roles = new SafeArrayList<Role>();
		Iterator<Squad> iterator = playerGroups.iterator();
		while (iterator.hasNext()) {
			Squad group = iterator.next();
			roles.addAll(group.members);
		}
		iterator = computerGroups.iterator();
		while (iterator.hasNext()) {
			Squad group = iterator.next();
			roles.addAll(group.members);
		}
		return roles;
	}

	/**
	 * Removes the first equal role from the main group, or else from the first group that contains
	 * it, and reports whether anything was removed; any later duplicates stay.
	 */
	public final boolean removePlayerRole (Role role) {
		if (playerMainGroup.members.remove(role)) {
			return true;
		}

		Iterator<Squad> iterator = playerGroups.iterator();
		while (iterator.hasNext()) {
			Squad group = iterator.next();
			if (group.members.remove(role)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same order and result for the computer side.
	 */
	public final boolean removeComputerRole (Role role) {
		if (computerMainGroup.members.remove(role)) {
			return true;
		}

		Iterator<Squad> iterator = computerGroups.iterator();
		while (iterator.hasNext()) {
			Squad group = iterator.next();
			if (group.members.remove(role)) {
				return true;
			}
		}
		return false;
	}

	public final synchronized void setPaused (boolean isPaused) {
		this.isPaused = isPaused;
	}

	/**
	 * Returns null for an unknown code and throws after clearForces until loadForces runs.
	 */
	public final Kingdom getForce (String code) {
		return forceMap.get(code);
	}

	/**
	 * true selects roleMapA and false roleMapB; getInactiveRoleMap returns the opposite map.
	 */
	public final Map<String, Role> getActiveRoleMap () {
		if (useSecondaryMap) {
			return roleMapA;
		} else {
			return roleMapB;
		}
	}

	public final Map<String, Role> getInactiveRoleMap () {
		if (useSecondaryMap) {
			return roleMapB;
		} else {
			return roleMapA;
		}
	}

	public static void doNothing () {
	}

	public enum Phase {
		NORMAL, PLAYER_KING_DIE
	}

	/**
	 * COMPUTOR_STRATEGY enables the computer block of advanceTurn and REMINDER is set when the
	 * player's turn starts. AUTO_SAVING and SAVING last only while autoSave and saveGame run.
	 */
	public enum Mode {
		COMPUTOR_STRATEGY, REMINDER, AUTO_SAVING, SAVING
	}
}
