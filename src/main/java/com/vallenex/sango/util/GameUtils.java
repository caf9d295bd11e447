/*
 * Static helpers for the strategy game's shared state, reached through GameContext: role and city
 * bookkeeping, AI troop placement, a knockout tournament between computer forces, combat and
 * terrain maths, save-slot listing, and blocking HTTP calls. Roles move between a city's roles,
 * officials, generals and captives lists only through the synchronized transition methods near the
 * end, each of which checks the role's current status and list membership first. Higher-level
 * routines such as arrangeDefenders, arrangeAttackers and occupyEmptyCity are built on those
 * transitions and on moveCityToForce. distributeForces stores its picks in game.roleMapByName,
 * which fightForces and refreshForceRoles then read. User-facing messages go through showToast,
 * which defers the work to the render thread.
 */
package com.vallenex.sango.util;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpParametersUtils;
import com.badlogic.gdx.net.HttpRequestBuilder;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Timer;
import com.vallenex.sango.MainGame;
import com.vallenex.sango.asset.GameSettings;
import com.vallenex.sango.asset.ScreenSwitcher;
import com.vallenex.sango.base.event.BlockingHttpListener;
import com.vallenex.sango.base.screen.BaseScreen;
import com.vallenex.sango.base.widget.Toast;
import com.vallenex.sango.entity.City;
import com.vallenex.sango.entity.Game;
import com.vallenex.sango.entity.Honor;
import com.vallenex.sango.entity.Kingdom;
import com.vallenex.sango.entity.Role;
import com.vallenex.sango.entity.Weapon;
import com.vallenex.sango.entity.Game2;
import com.vallenex.sango.entity.Label2;
import com.vallenex.sango.entity.type.ArmyType;
import com.vallenex.sango.entity.type.GameDifficulty;
import com.vallenex.sango.entity.type.PKAttackType;
import com.vallenex.sango.entity.type.ScreenEnum;
import com.vallenex.sango.entity.type.TerrainType;
import com.vallenex.sango.http.ResultListener;
import com.vallenex.sango.http.SpendResultListener;
import com.vallenex.sango.http.StringResultListener;
import com.vallenex.sango.sort.RoleOrderComparator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutionException;

/**
 * 游戏工具类
 */
public final class GameUtils {

	/**
	 * 判断角色属性是否被篡改
	 * 
	 * @param role 角色
	 * @return true：属性值被篡改、false：属性未被篡改
	 */
	public static boolean isTampered(Role role) {
		// Each stat's stored text must equal SignUtil.sign of its current value. Lead and politics
		// are checked against baseLead and basePolitics, not their totals. Skill and weapon are
		// checked only when their text is non-null. Any single mismatch takes the else branch and
		// wipes the role. The method locks the role's monitor, which addExperience also locks, so
		// the check and the wipe see one consistent set of values.
		boolean isTamper = true; // 默认返回属性被篡改
		synchronized (role) {
			if (role.damageText.contentEquals(SignUtil.sign(role.damage + "")) // 判断角色属性
					&& role.wiseText.contentEquals(SignUtil.sign(role.wise + ""))
					&& role.virtueText.contentEquals(SignUtil
							.sign(role.virtue + ""))
					&& role.charmText.contentEquals(SignUtil.sign(role.charm + ""))
					&& role.healthText.contentEquals(SignUtil
							.sign(role.health + ""))
					&& role.leadText.contentEquals(SignUtil.sign(role.baseLead
							+ ""))
					&& role.politicsText.contentEquals(SignUtil
							.sign(role.basePolitics + ""))
					&& role.mobilityText.contentEquals(SignUtil
							.sign(role.mobility + ""))
					&& role.experienceText.contentEquals(SignUtil
							.sign(role.experience + ""))
					&& (role.skillText == null || role.skillText
							.contentEquals(SignUtil.sign(role.getSkillId())))
					&& (role.weaponName == null || role.weaponName
							.contentEquals(SignUtil.sign(role.weaponCode)))) {
				isTamper = false;
			} else {
				// Every stat is zeroed and the skill and weapon are cleared, so a tampered role
				// stays in play with no power. The method still returns true.
				role.setHealth(0); // 体力归零
				role.setDamage(0); // 武力归零
				role.setWise(0); // 智力归零
				role.setVirtue(0); // 品德归零
				role.setLead(0); // 统帅归零
				role.setPolitics(0); // 政治归零
				role.setCharm(0); // 魅力归零
				role.setExperience(0); // 经验归零
				role.setMobility(0); // 机动归零
				role.setSkillId(null); // 清空技能
				role.setWeapon((String) null); // 清空武器
			}
		}

		return isTamper;
	}

	/**
	 * Left-pads a number to a width of two digits, adding two spaces for each missing digit. For
	 * example, 5 has length 1, so one pass gives "  5". Values with two or more characters,
	 * including negatives such as -5, are returned unchanged.
	 */
	public static String padNumber(int number) {
		String s = String.valueOf(number);
		int len = s.length();
		if (len < 2)
			for (int i = 0; i < 2 - len; i++) {
				s = "  " + s;
			}
		return s;
	}

	/**
	 * Always returns a two-space string.
	 */
	public static String indent() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < 2; i++) { // 两个空格左缩进
			sb.append(" ");
		}
		return sb.toString();
	}

	/**
	 * 获取相邻城市列表
	 * 
	 * @param city
	 *            城市
	 * @return 相邻城市列表
	 */
	public static List<City> getNeighborCities(City city) {
		// city.alias holds the neighbouring city codes separated by spaces. Every city of every
		// force is scanned, and exact code matches are kept, except the city itself. The result
		// follows forceMap's iteration order and is empty when no codes match.
		List<City> cities = new ArrayList<City>();
		Game game = GameContext.getInstance()
				.game;
		List<String> neighbors = Arrays.asList(city.alias.split(" "));
		for (Kingdom force : game.forceMap.values()) {
			for (City c : Collections.synchronizedList(force.cities)) {
				if (neighbors.contains(c.code)
						&& !city.code.contentEquals(c.code)) { // 同一城市编号相等，排除掉
					cities.add(c);
				}
			}
		}
		return cities;
	}

	/**
	 * 安排驻守武将
	 * 
	 * @param roles
	 *            待安排的武将列表
	 * @param city
	 *            驻守城池
	 */
	public static void arrangeDefenders(List<Role> roles, City city) {
		long start = System.currentTimeMillis(); // 开始时间
		Game game = GameContext.getInstance().game;
		// 获取相邻城市列表
		List<City> neighbors = getNeighborCities(city);
		// Only neighbours held by the same force or by the unowned "ZZ" force can take defenders.
		// Enemy-held neighbours are left out.
		List<City> attacks = new SafeArrayList<City>();
		for (City c : neighbors) { // 找出同势力和无主之地的城市
			if (c.getCurrentForceCode().contentEquals(city.getCurrentForceCode())
					|| c.getCurrentForceCode().contentEquals("ZZ")) {
				attacks.add(c);
			}
		}
		// Works on a copy so that removing from the front does not touch the caller's list. After
		// sorting, index 0 is always the next role to place.
		List<Role> defenders = new SafeArrayList<Role>(roles);
		Collections.sort(defenders, new RoleOrderComparator());
		if (attacks.size() > 0) {
			for (City c : attacks) {
				// Fills each candidate city up to its recruit limit. For example, a limit of 12
				// with 9 roles already there places 3 defenders. A city already at or over its
				// limit gets none, because the loop count is zero or negative.
				int depolyNum = getRecruitLimit(c)
						- Collections.unmodifiableList(c.roles).size();
				for (int i = 0; i < depolyNum; i++) {
					if (defenders.size() > 0) {
						Role def = defenders.get(0);
						defenders.remove(0);
						// An unowned city is claimed for this city's force just before a defender
						// moves in. A city that gets no defender, because the queue ran out, stays
						// unowned.
						if ("ZZ".contentEquals(c
								.getCurrentForceCode())) { // 如果是无主之地，则更换
							moveCityToForce(c, game.getForce(city
									.getCurrentForceCode())); // 转换城池归属势力
						}

						moveRoleToCity(def, c);
						Logger.debug(def.getFullName() + "分配到" + c.name);
					}
				}
			}
			if (defenders.size() > 0) {
				// If any role is left over and the first is a ruler (roleType 1), the ruler goes
				// to the first candidate neighbour even if it is already full. That neighbour is
				// claimed first if it is still unowned.
				Collections.sort(defenders, new RoleOrderComparator());
				if (defenders.get(0).roleType == 1) { // 首位是君主，则派到第一个相邻城池
					Role def = defenders.get(0);
					defenders.remove(0);

					if ("ZZ".contentEquals(attacks
							.get(0).getCurrentForceCode())) { // 如果是无主之地，则更换
						moveCityToForce(attacks.get(0), game.getForce(city
								.getCurrentForceCode())); // 转换城池归属势力
					}

					moveRoleToCity(def, attacks.get(0));
					Logger.debug(def.getFullName() + "分配到" + attacks.get(0).name);
				}
				// Everyone else is pulled back into this city and dismissed. See moveRolesTo for
				// the charm penalty.
				moveRolesTo(city, defenders); // 将剩余的武将移动至本城池
			}
		} else {
			// 排除本城，派到其它城市
			Collections.sort(defenders, new RoleOrderComparator());
			// With no friendly or unowned neighbour, only a ruler at the head of the queue is
			// moved on. Other roles fall straight through to moveRolesTo.
			if (defenders.size() > 0
					&& defenders.get(0).roleType == 1) { // 首位是君主
				List<City> cities = Collections.synchronizedList(game.forceMap
						.get(city.getCurrentForceCode()).cities);
				// The ruler goes to the first city of the force other than this one. The loop
				// breaks after one move.
				if (cities.size() > 1) {
					for (City c : cities) {
						if (!c.code.contentEquals(city.code)) { // 排除本城
							Role def = defenders.get(0);
							defenders.remove(0);
							moveRoleToCity(def, c); // 派到其它城市
							Logger.debug(def.getFullName() + "分配到" + c.name);
							break;
						}
					}
				} else {
					// 势力已无其它城池，宣布势力被消灭
					Role def = defenders.get(0);
					defenders.remove(0);
					// This city is the force's last. For the player's ruler, the game enters
					// PLAYER_KING_DIE and switches to the main menu. The early return skips moving
					// the remaining defenders and the timing log.
					if (def.roleType == 1) { // 如果是君主则消灭势力
						if (def.code.contentEquals(GameContext.getInstance()
								.playerForceCode)) { // 如果玩家势力主公下野
							showToast(def.getFullName()
									+ "玩家君主下野，请重新游戏！");
							GameContext.getInstance().game.phase = Game.Phase.PLAYER_KING_DIE;
							ScreenSwitcher.getInstance().switchScreen(
									ScreenEnum.MAIN_MENU);
							return;
						} else {
							showToast(def.getFullName() + "势力被消灭了！");
							String hint = def.getFullName() + "势力被消灭了！";
							Gdx.app.log("com.vallenex.sango", hint);
							// A computer ruler is demoted to an ordinary role with charm 1 and
							// dismissed, which ends that force's leadership.
							def.roleType = 0; // 君主下野
							def.setCharm(1);
							dismissRole(def); // 君主下野
						}
					}
				}
			}
			moveRolesTo(city, defenders); // 剩余武将移守本城池
		}

		long end = System.currentTimeMillis(); // 结束时间
		Logger.debug("arrangeDefenders time:" + (end - start)
				+ "ms");
	}

	/**
	 * 将一组武将移至本城池并下野
	 * 
	 * @param city
	 *            城池
	 * 
	 * @param roles
	 *            武将列表
	 */
	private static void moveRolesTo(City city, List<Role> roles) {
		// Null entries are skipped. Charm is cut with integer maths, so 80 becomes 53. The role is
		// moved before dismissRole, because dismissRole looks for it in its new fief's roles list.
		for (Role role : roles) {
			if (role != null) {
				role.setCharm(role.charm * 2 / 3); // 魅力降为三分之二
				moveRoleToCity(role, city);
				dismissRole(role);
			}
		}
	}

	/**
	 * 安排出征武将
	 * 
	 * @param fromCity
	 *            出发城池
	 * @param toCity
	 *            目标城池
	 */
	public static void arrangeAttackers(City fromCity, City toCity) {
		long start = System.currentTimeMillis(); // 开始时间

		// 将城池一半武将出征
		List<Role> army = new ArrayList<Role>(
				Collections.unmodifiableList(fromCity.roles));
		Collections.shuffle(army); // 洗牌
		// Moves the first half, rounded down. Five roles move two, and a city with one role sends
		// nobody.
		for (int i = 0; i < (army.size() / 2); i++) {
			Role role = army.get(i);
			moveRoleToCity(role, toCity);
			Logger.log(role.getFullName() + "从" + fromCity.name + "城移动到"
					+ toCity.name);
		}
		long end = System.currentTimeMillis(); // 结束时间
		Logger.debug("arrangeAttackers time:"
				+ (end - start) + "ms");
	}

	/**
	 * 占领无主之地
	 * 
	 * @param fromCity
	 *            出发城池
	 * @param toCity
	 *            目标城池
	 */
	public static void occupyEmptyCity(City fromCity, City toCity) {
		long start = System.currentTimeMillis(); // 开始时间

		// Ownership changes before any role moves, so the target belongs to the attacker's force
		// even when half of the roles rounds down to zero.
		moveCityToForce(toCity, GameContext.getInstance().game
				.getForce(fromCity.getCurrentForceCode())); // 转换城池归属势力
		// 将城池一半武将出征
		List<Role> army = new ArrayList<Role>(
				Collections.unmodifiableList(fromCity.roles));
		Collections.shuffle(army); // 洗牌
		for (int i = 0; i < (army.size() / 2); i++) {
			Role role = army.get(i);
			moveRoleToCity(role, toCity);
			Logger.log(role.getFullName() + "从" + fromCity.name + "城移动到"
					+ toCity.name);
		}

		long end = System.currentTimeMillis(); // 结束时间
		Logger.debug("occupyEmptyCity time:"
				+ (end - start) + "ms");
	}

	/**
	 * 显示提示信息
	 */
	public static void showToast(final String text) {
		// Both branches defer to the render thread with postRunnable, so this can be called from
		// the threads that block on HTTP results. On Android the text goes to the platform's
		// native message. Elsewhere a Toast is built from mainGame.toastStyle and appended to
		// mainGame.toasts.
		switch (Gdx.app.getType()) {
		case Android:
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					GameContext.getInstance().mainGame.platform.showMessage(text);
				}
			});
			break;
		default:
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					MainGame mainGame = GameContext.getInstance().mainGame;
					Toast toast = new Toast(text, Toast.Length.LONG,
							mainGame.toastStyle.font,
							mainGame.toastStyle.background,
							mainGame.toastStyle.alignX,
							mainGame.toastStyle.widthRatio,
							mainGame.toastStyle.textColor,
							mainGame.toastStyle.yPosition,
							mainGame.toastStyle.padding);
					List<Toast> toasts = mainGame.toasts;
					toasts.add(toast);
				}
			});
			break;
		}
	}

	/**
	 * 拷贝文件
	 * 
	 * @throws IOException
	 */
	public static void copyFile(String src, String tar) throws IOException {
		// Copies through a 1 KB buffer. read returns -1 at end of stream, which ends the loop. An
		// existing target file is overwritten.
		FileInputStream fis = new FileInputStream(src);// 创建输入流对象
		FileOutputStream fos = new FileOutputStream(tar); // 创建输出流对象
		byte datas[] = new byte[1024]; // 创建缓冲区
		int len = 0; // 读取长度
		while ((len = fis.read(datas)) > 0) // 循环读取数据
		{
			fos.write(datas, 0, len); // 写出数据
		}
		fis.close();
		fos.close();
	}

	/**
	 * 增加角色经验值，升级时提示玩家
	 * 
	 * @param role
	 *            角色
	 * @param value
	 *            经验值
	 * 
	 */
	public static void addExperience(Role role, int value) {
		synchronized (role) {
			int oldLvl = role.getLevel();

			// baseIntellect works as an accumulator of partial experience. Whole hundreds become
			// experience points and the remainder is kept. For example, 70 stored plus a value of
			// 250 gives 320, which adds 3 experience and leaves 20.
			role.baseIntellect += value;
			role.setExperience(role.experience + (role.baseIntellect / 100));
			role.baseIntellect %= 100;

			int newLvl = role.getLevel();
			// The toast appears only when the level actually rose and the role's fief belongs to
			// the player's force. Computer roles level up silently.
			if (newLvl > oldLvl) {
				StringBuffer sb = new StringBuffer().append(role.getFullName())
						.append("升级了!");
				if (role.fief.getCurrentForceCode().contentEquals(
						GameContext.getInstance().playerForceCode)) { // 如果是玩家的武将
					showToast(sb.toString());
				}

			}
		}
	}

	/**
	 * 导出档案
	 * 
	 * @param hint
	 *            档案提示内容
	 */
	public static String backupGameData(String hint) {
		// The backup goes into a "sango" folder under the platform's external path. mkdir creates
		// only that last folder, and its result is ignored when the folder already exists.
		String path = GameContext.getInstance().mainGame.platform.getExternalPath() + "/sango";
		String time = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date());
		// The zip is named with a fourteen-digit local timestamp from SimpleDateFormat, so two
		// backups in the same second share a name.
		String fileName = time + ".zip"; // 文件名:当前时间.zip
		try {
			File dir = new File(path); // 目录
			dir.mkdir();

			String datName = "/sango.dat";
			// On iOS the copied data file is named sango.bin instead of sango.dat. The zip then
			// holds whichever name was used.
			if (Gdx.app.getType() == Application.ApplicationType.iOS) {
				datName = "/sango.bin";
			}

			copyFile(GameContext.getInstance().mainGame.platform.getDataFilePath(), path
					+ datName);
			FileOutputStream fos = new FileOutputStream(new File(path
					+ "/hint.dat"));
			// hint is written with the platform's default charset. hint.dat and the copied data
			// file are then zipped together.
			fos.write(hint.getBytes());
			fos.close();

			List<File> srcFiles = new ArrayList<File>();
			File f1 = new File(path + "/hint.dat");
			File f2 = new File(path + datName);
			srcFiles.add(f1);
			srcFiles.add(f2);
			File tar = new File(path + "/" + fileName);
			ZipUtil.zip(srcFiles, tar);
		} catch (Exception e) {
			// On failure the error is logged and shown. The file name is still returned, so
			// callers cannot tell from the return value whether the zip exists.
			Logger.log("压缩文档时发生错误：", e);
			showToast(
					"备份存档时发生错误：" + e.getMessage());
		}
		return fileName;
	}

	/**
	 * 增加角色经验值
	 * 
	 * @param role1
	 *            角色
	 * @param experience
	 *            经验值
	 * 
	 */
	public synchronized static void addProgress(Role role1, int experience) {
		// 计算原有等级
		int lvl1 = role1.getLevel();
		// Unlike addExperience, the amount goes straight into experience with no hundreds
		// conversion and no level-up toast. The method locks on the GameUtils class, not on the
		// role.
		role1.setExperience(role1.experience + experience);
		// 计算现有等级
		int lvl2 = role1.getLevel();
	}

	public static void setGameStep(int gameStep) {
		// gameId and scenarioId always get the same value, through a chained assignment.
		GameContext.getInstance().gameId = GameContext.getInstance().scenarioId = gameStep;
		Logger.log("loadGameData ended!");
	}

	/**
	 * 根据角色的智力计算弓箭附加数值，具有弓神技能时再加1
	 * 
	 * @return 附加数值
	 */
	public static int getBowGodBonus(Role role) {
		// The base bonus is 13% of total wisdom, rounded down. For example, 60 gives 7, and skill
		// "0F" raises that to 8 with a toast. A base of 8 or more, such as 70 giving 9, is
		// returned unchanged: the skill adds nothing and the value is not capped.
		int bonus = role.getWiseTotal() * 13 / 100;
		if (isAssignable(role, "0F")) { // 判断是否有弓神技能
			if (bonus < 8) { // 最大上限为8
				bonus++;
				showToast(
						role.getFullName() + "的技能【弓神】被触发！");
			}
		}
		return bonus;
	}

	/**
	 * 返回存档槽位
	 * 
	 * @return 存档列表
	 */
	public static List<Label2> getSaveSlots() {
		// Always returns five labels, one per slot 0 to 4, so a label's index equals its slot
		// number. A slot with no matching save gets an empty Label2.
		List<Label2> list = new ArrayList<Label2>();

		List<Game2> games = GameContext.getInstance().mainGame.platform.getConfig()
				.getScenarioDao()
				.findAll();
		for (int i = 0; i < 5; i++) {
			Game2 save = null;
			for (Game2 game : games) {
				// A save belongs to a slot when its forceIndex equals the slot number. The first
				// match in findAll order wins.
				if (game.forceIndex == i) {
					save = game;
					break;
				}
			}

			Label2 label = new Label2();
			if (save != null) {
				StringBuffer badge = new StringBuffer();
				if (i == 0) { // 自动保存
					badge.append("自动存档");
				} else {
					badge.append("存档").append(i);
				}
				badge.append(":");
				// "[#DA7900]...[]" is libGDX colour markup that tints the year and month and then
				// restores the previous colour.
				badge.append("[#DA7900]")
						.append(save.startYear).append("[]年");
				badge.append("[#DA7900]")
						.append(save.month).append("[]月,");

				// The ruler is looked up by scenario id and player code. "未知？" is shown when no
				// such role exists.
				Role lord = GameContext.getInstance().mainGame.platform.getConfig()
						.getRoleDao().findByName(save.scenarioId, save.playerCode);

				badge.append(lord == null ? "未知？" : lord.getColoredName())
						.append("[],"); // 姓名
				// Only scenario ids 1 to 3 set label.value and a scenario name. Any other id
				// leaves value unset and omits the name from the text.
				if (save.scenarioId == 1) {
					label.value = ("原版设定");
					badge.append("原版设定,");
				} else if (save.scenarioId == 2) {
					label.value = ("群雄割据");
					badge.append("群雄割据,");
				} else if (save.scenarioId == 3) {
					label.value = ("黄巾起义");
					badge.append("黄巾起义,");
				}
				String difficultyName = getDifficultyName((float) save.difficultyLevel);
				badge.append(difficultyName);
				label.hint = (difficultyName);
				label.text = (badge.toString());
			}
			list.add(label);
		}
		return list;
	}

	/**
	 * Keeps the first role met for each code, in forceMap and city order. Every later role with
	 * the same code is treated as a duplicate.
	 */
	public static void removeDuplicatedRoles() {
		long start = System.currentTimeMillis(); // 开始时间

		Game game = GameContext.getInstance().game;
		// roleMap records which codes have been seen. deadRoleMap groups duplicates by city, so
		// each city's list can be cleaned in one removeAll after the scan.
		Map<String, Role> roleMap = new HashMap<String, Role>();
		List<Integer> troops = new ArrayList<Integer>();
		Map<City, List<Role>> deadRoleMap = new HashMap<City, List<Role>>();
		for (Kingdom force : game.forceMap.values()) {
			for (City city : Collections.synchronizedList(force.cities)) {
				List<Role> roles = Collections.unmodifiableList(city.roles);
				for (Role role : roles) {
					if (roleMap.containsKey(role.code)) {
						// 记录重复的武将
						if (deadRoleMap.get(city) != null) {
							deadRoleMap.get(city).add(role);
						} else {
							List<Role> list = new ArrayList<Role>();
							list.add(role);
							deadRoleMap.put(city, list);
						}
						// The duplicate's troops value is collected, and the list is passed to the
						// role DAO's deleteAll below.
						troops.add(role.troops);
					} else {
						roleMap.put(role.code, role);
					}
				}
			}
		}

		// 删除所有重复的武将
		GameContext.getInstance().mainGame.platform.getConfig()
				.getRoleDao().deleteAll(troops);

		// 从城池中移除重复的武将
		for (City city : deadRoleMap.keySet()) {
			// Removal waits until iteration over the unmodifiable views has finished, so the lists
			// are not changed while they are being read.
			city.roles.removeAll(
					deadRoleMap.get(city));
		}

		long end = System.currentTimeMillis(); // 结束时间
		Logger
				.debug("GameUtils.removeDuplicatedRoles time:"
						+ (end - start) + "ms");
	}

	/**
	 * 分配势力，每个电脑势力选出武力最高的5名武将，淘汰至16强
	 * 
	 * @param roles
	 *            玩家势力的武将列表
	 */
	public static Map<String, List<Role>> distributeForces(List<Role> roles) {
		// Builds a map from each computer force's code to its five strongest roles by damage. The
		// player's force and "ZZ" are skipped, as are forces with no cities. A force with fewer
		// than five roles keeps them all.
		Map<String, List<Role>> roleMap = new HashMap<String, List<Role>>();
		Game game = GameContext.getInstance().game; // 游戏上下文
		List<Kingdom> forces = new SafeArrayList<Kingdom>(game.forceMap.values());
		for (Kingdom force : forces) {
			if (force.code.contentEquals(GameContext.getInstance().playerForceCode)
					|| force.code.contentEquals("ZZ")) { // 忽略玩家势力和无主之地
				continue;
			}
			if (Collections.synchronizedList(force.cities).size() > 0) {
				List<Role> forceRoles = new SafeArrayList<Role>();
				List<City> cities = Collections
						.synchronizedList(force.cities);
				for (City city : cities) {
					forceRoles.addAll(Collections.unmodifiableList(city.roles));
				}
				// Sorts by damage, highest first. For example, damages 90, 75, 60 keep that order
				// at the front.
				Collections.sort(forceRoles, new Comparator<Role>() {
					@Override
					public int compare(Role r1, Role r2) {
						return Integer.valueOf(r2.damage).compareTo(
								Integer.valueOf(r1.damage));
					}
				});
				List<Role> topRoles = new SafeArrayList<Role>();
				for (int i = 0; i < 5; i++) { // 每势力保留5名武将
					if (forceRoles.size() > 0) {
						topRoles.add(forceRoles.get(0));
						forceRoles.remove(0);
					}
				}
				roleMap.put(force.code, topRoles);
			}
		}
		// The map is published before the knockout, because fightForces and refreshForceRoles read
		// game.roleMapByName. Since it is the same object, removals below also update the shared
		// map.
		game.roleMapByName = roleMap;

		List<String> roleNames = new SafeArrayList<String>(roleMap.keySet());
		// 淘汰至剩余15个电脑势力
		StringBuffer sb = new StringBuffer();
		// Random pairs fight until 15 computer forces remain. The loser leaves both the name list
		// and the map. When fightForces returns null, nothing is removed and a new pair is drawn.
		while (roleNames.size() > 15) {
			Collections.shuffle(roleNames);
			String force1 = roleNames.get(0);
			String force2 = roleNames.get(1);
			String winner = fightForces(force1, force2);
			if (winner != null) {
				String loser = (winner.contentEquals(force1)) ? force2
						: force1;
				roleNames.remove(loser);
				roleMap.remove(loser);
				sb.append(game.forceMap.get(loser).king.getFullName());
				// The "、" separator is added only while more eliminations are still to come, so
				// the list of names does not end with one.
				if (roleNames.size() > 15) {
					sb.append("、");
				}
			}
			// Health is restored after each bout, so every pairing starts at full strength.
			refreshForceRoles(); // 回复所有武将体力
		}
		if (sb.toString().length() > 0) {
			showToast(sb.append("未能进入16强！").toString());
		}

		if (roles != null && roles.size() > 0) {
			// The player's roles join only after the knockout, so the player's force can never be
			// eliminated. A null or empty list leaves it out.
			roleMap.put(GameContext.getInstance().playerForceCode, roles); // 玩家势力加入表
		}

		int nLevelSum = 0;
		for (String id : roleMap.keySet()) { // 所有武将等级总和
			List<Role> list = roleMap.get(id);
			for (Role role : list) {
				nLevelSum += role.getLevel();
			}
		}

		// currentEvent grows with the total level of all remaining roles. For example, a total of
		// 500 gives 500 × 0.008 + 10 = 14, truncated to int.
		game.currentEvent = (int) (nLevelSum * 0.008F + 10.0F);
		return roleMap;
	}

	/**
	 * 回复所有势力武将体力
	 */
	public static void refreshForceRoles() {
		Game game = GameContext.getInstance().game; // 游戏上下文
		// Reads the map filled by distributeForces. Every listed role goes back to its maxHealth.
		Collection<String> idSet = game.roleMapByName.keySet(); // 获取所有ID
		for (String id : idSet) {
			List<Role> roleList = game.roleMapByName.get(id);
			for (Role role : roleList) {
				role.setHealth(role.maxHealth); // 回复最大体力
			}
		}
	}

	/**
	 * 根据兵种获取相应士兵图片名
	 * 
	 * @param armyType
	 *            兵种
	 * @param front
	 *            true：第一张图片，false：第二张图片
	 * 
	 * @return 图片名字
	 */
	public static String getArmyImage(ArmyType armyType, boolean front) {
		String front1 = null;
		String front2 = null;

		// Maps an army type to its pair of image names, first and second. Types with no case
		// return null for both.
		switch (armyType) {
		case EAR:
			front1 = "light_rifleman1";
			front2 = "light_rifleman2";
			break;
		case ZHUGE_CROSSBOW:
			front1 = "crossbow_knight1";
			front2 = "crossbow_knight2";
			break;
		case IRON:
			front1 = "xiliang_knight1";
			front2 = "xiliang_knight2";
			break;
		case TRAP:
			front1 = "heavy_rifleman1";
			front2 = "heavy_rifleman2";
			break;
		case TIGER:
			front1 = "heavy_knight1";
			front2 = "heavy_knight2";
			break;
		case DEAD:
			front1 = "crossbow1";
			front2 = "crossbow2";
			break;
		case WHITE:
			front1 = "horse_archer1";
			front2 = "horse_archer2";
			break;
		case TIGER_PROTECT:
			front1 = "tiger_protect1";
			front2 = "tiger_protect2";
			break;
		case PLANT_ARMOR:
			front1 = "plant_armor";
			break;
		default:
			break;
		}
		return front ? front1 : front2;
	}

	/**
	 * 两个势力的武将决战，返回最后幸存的势力
	 * 
	 * @param force1
	 *            势力1
	 * @param force2
	 *            势力2
	 */
	public static String fightForces(String force1, String force2) {
		Game game = GameContext.getInstance().game; // 游戏上下文
		List<Role> force1List = game.roleMapByName.get(force1);
		List<Role> force2List = game.roleMapByName.get(force2);
		// Each living role of force1 takes on force2's roles in order. Every pairing is fought to
		// the death, with force1 striking first and force2 striking back only while still alive. A
		// role1 that survives goes on to the next opponent.
		if (force1List != null && force2List != null) {
			for (Role role1 : force1List) {
				if (role1.health > 0) {
					for (Role role2 : force2List) {
						if (role1.health > 0 && role2.health > 0) {
							while (role1.health > 0 && role2.health > 0) {
								duel(role1, role2);
								if (role2.health > 0) {
									duel(role2, role1);
								}
							}
						}
					}
				}
			}

			// 判断胜负
			String winner = null;

			// force2 is checked last, so it would win if both sides had survivors. The result is
			// null when neither side has a survivor or either force has no list.
			for (Role role : force1List) {
				if (role.health > 0) {
					winner = force1;
					break;
				}
			}

			for (Role role : force2List) {
				if (role.health > 0) {
					winner = force2;
					break;
				}
			}
			Logger.log("force " + force1 + " vs force " + force2 + ", win "
					+ winner);
			return winner;
		} else {
			return null;
		}
	}

	/**
	 * 武将1攻击武将2一次
	 * 
	 * @param role1
	 *            武将1
	 * @param role2
	 *            武将2
	 */
	private synchronized static void duel(Role role1, Role role2) {

		// Speed falls as damage drops. For example, damage 80 gives 320 / (15 - 8) = 45. A damage
		// of 100 gives 320 / 5 = 64.
		int attackSpeed = 320 / (15 - role1.damage / 10); // 攻击速度
		// Half of speed plus main weapon priority, minus the defender's off-hand seniority and one
		// eighth of the defender's damage, plus 0 to 10 at random. For example, with speed 45,
		// priority 20, seniority 10 and defender damage 64: 32 - 10 - 8 = 14, plus the roll.
		int damage = (attackSpeed + role1.getPrimaryEquip().priority) / 2 // 主手武器威力
				- role2.getSecondaryEquip().seniority; // 副手武器防御
		damage -= role2.damage / 8; // 对方武力抵消
		damage += new Random().nextInt(11); // 0至10的随机值

		if (damage <= 0) {
			damage = 1; // 最少造成1点伤害
		}

		// 武将出招
		int status = 0;
		PKAttackType type = PKAttackType.TIE_DOWN;
		// The attack type depends on who has more health. With more health, 60% are tie-downs and
		// 40% attacks. With equal or less health, 60% are attacks and 40% one-blows.
		if (role1.health > role2.health) { // 体力占优：60%缚击，40%强击
			if (new Random().nextInt(100) < 60) {
				type = PKAttackType.TIE_DOWN;
			} else {
				type = PKAttackType.ATTACK;
			}
		} else { // 体力不占优：60%强击，40%一击
			if (new Random().nextInt(100) < 60) {
				type = PKAttackType.ATTACK;
			} else {
				type = PKAttackType.ONE_BLOW;
			}
		}
		switch (type) {
		case TIE_DOWN: // 缚击必中，伤害为三分之一
			damage /= 3;
			status = 1;
			break;
		case ATTACK: // 强击按武力计算命中
			// The hit chance in percent is damage × 30 / 110 + 60. For example, damage 80 gives 21
			// + 60 = 81%.
			status = new Random().nextInt(100) < role1.damage * 30 / 110 + 60 ? 1 : 0;
			break;
		case ONE_BLOW: { // 一击：30%命中造成三倍伤害，未命中则自身受伤
			// A hit deals triple damage. A miss costs the attacker twice the damage plus 0 to 4,
			// never going below 0 health. damage is set to the tripled value in both cases, but
			// status 0 keeps it from landing on a miss.
			int tripled = damage * 3;
			if (new Random().nextInt(10) < 3) {
				status = 1;
			} else {
				int selfDamage = damage * 2 + new Random().nextInt(5);
				if (role1.health - selfDamage > 0) {
					role1.setHealth(role1.health - selfDamage);
				} else {
					role1.setHealth(0);
				}
				status = 0;
			}
			damage = tripled;
			break;
		}
		default:
			status = 0;
			damage = 0;
			break;
		}

		// The second floor keeps a tie-down from rounding down to zero. For example, 2 / 3 = 0
		// becomes 1.
		if (damage <= 0) {
			damage = 1; // 最少造成1点伤害
		}

		if (status == 1) {
			if (role2.health - damage > 0) {
				role2.setHealth(role2.health - damage);
			} else {
				role2.setHealth(0);
			}
		}
	}

	/**
	 * 根据角色的属性，返回练兵次数上限
	 * 
	 * @return 练兵次数上限
	 */
	public static int getTrainingLimit(Role role) {
		// The lower cap of 60 applies only when all five stats are below 90. Any one stat at 90 or
		// above raises the cap to 80.
		if (role.damage < 90 && role.getWiseTotal() < 90
				&& role.baseLead < 90 && role.virtue < 90
				&& role.basePolitics < 90) {
			return 60;
		}
		return 80;
	}

	/**
	 * 获取征兵上限
	 * 
	 * @param city
	 *            城池
	 * @return 征兵上限
	 */
	public static int getRecruitLimit(City city) {
		// Rating 0 gives 10, 1 gives 12, and 2 or more gives 15. A negative rating matches no
		// branch and gives 0. Status 1 halves the result with integer division, so 15 becomes 7.
		int limit = 0;
		if (city.getRating() == 0) {
			limit = 10;
		} else if (city.getRating() == 1) {
			limit = 12;
		} else if (city.getRating() >= 2) {
			limit = 15;
		}
		if (city.status == 1) { // 状态为1时上限减半
			limit /= 2;
		}
		return limit;
	}

	/**
	 * 生成洗牌索引
	 * 
	 * @return 打乱顺序的0至maxNumber-1的索引
	 */
	public static List<Integer> shuffledIndices(int maxNumber) {
		// Returns 0 to maxNumber-1 in random order. Zero or a negative number gives an empty list.
		List<Integer> idList = new ArrayList<Integer>();
		for (int i = 0; i < maxNumber; i++) {
			idList.add(i);
		}
		Collections.shuffle(idList);
		return idList;
	}

	/**
	 * 校验包签名，签名不符时提示并退出游戏
	 * 
	 * @return 始终返回true
	 */
	public static boolean checkSignature() {
		try {
			// Only Android is checked. The stored "signature" entry must equal the platform
			// signature after AesCodec encryption. A missing entry or a mismatch triggers
			// showTamperWarning.
			switch (Gdx.app.getType()) {
			case Android:
				// 读取保存的签名
				String signature = GameContext.getInstance().mainGame.platform
						.getConfig().getLocaleDao()
						.translate("signature");
				String expected = AesCodec.encrypt("SIGNATURE_KEY_PLACEHOLDER",
						GameContext.getInstance().mainGame.platform.getSignature());
				if (signature == null || !signature.contentEquals(expected)) {
					showTamperWarning();
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			// Any exception is only logged, and the method returns true on every path.
			Logger.log(e);
		}
		return true;
	}

	public static void showTamperWarning() {
		// The platform exits one second after the toast is queued, through a libGDX Timer task.
		showToast("请勿修改游戏！");
		Timer.schedule(new Timer.Task() {
			@Override
			public void run() {
				GameContext.getInstance().mainGame.platform.exit();
			}
		}, 1);
	}

	/**
	 * 根据游戏评分获取难度
	 * 
	 * @param rating
	 *            游戏评分
	 * @return 难度
	 */
	public static GameDifficulty getDifficulty(float rating) {
		// Thresholds are sixths of the way to 100, measured in ninths: about 11.1, 22.2, 33.3, 50,
		// 66.7 and 83.3. Each branch also sets the shared reachRange that isReachable uses. For
		// example, a rating of 40 gives MEDIUM1 and a range of 50, and anything above 83.3 gives
		// HARD2 and 10.
		GameDifficulty difficulty = GameDifficulty.HARD2;
		if (rating <= 100 / 9f) {
			difficulty = GameDifficulty.EASY1;
			GameContext.getInstance().reachRange = 75;
		} else if (rating <= 200 / 9f) {
			difficulty = GameDifficulty.EASY2;
			GameContext.getInstance().reachRange = 70;
		} else if (rating <= 100 / 3f) {
			difficulty = GameDifficulty.EASY3;
			GameContext.getInstance().reachRange = 65;
		} else if (rating <= 50) {
			difficulty = GameDifficulty.MEDIUM1;
			GameContext.getInstance().reachRange = 50;
		} else if (rating <= 200 / 3f) {
			difficulty = GameDifficulty.MEDIUM2;
			GameContext.getInstance().reachRange = 30;
		} else if (rating <= 500 / 6f) {
			difficulty = GameDifficulty.HARD1;
			GameContext.getInstance().reachRange = 15;
		} else {
			GameContext.getInstance().reachRange = 10;
		}
		return difficulty;
	}

	/**
	 * 根据地形值返回地形类型
	 * 
	 * @param value
	 *            地形值
	 * @return 地形类型
	 */
	public static TerrainType getTerrainType(int value) {
		TerrainType type;
		// Maps raw tile values to terrain classes. Values not listed fall back to LAND.
		switch (value) {
		case 2:
		case 1:
		case 8:
		case 9:
		case 10:
		case 17:
		case 29:
		case 30:
			type = TerrainType.LAND;
			break;
		case 3:
			type = TerrainType.FOREST;
			break;
		case 22:
		case 23:
		case 24:
		case 25:
		case 5:
		case 6:
		case 7:
			type = TerrainType.HILL;
			break;
		case 4:
		case 27:
			type = TerrainType.SAND;
			break;
		case 11:
		case 12:
		case 13:
		case 26:
		case 14:
		case 28:
			type = TerrainType.RIVER;
			break;
		case 18:
		case 19:
		case 20:
		case 21:
			type = TerrainType.CITY;
			break;
		default:
			type = TerrainType.LAND;
			break;
		}
		return type;
	}

	/**
	 * 获取服务器响应内容。本方法会阻塞等待结果，使用前注意是否在UI线程中
	 */
	public static String getServerResponse(String url) {
		// "??" is returned whenever no reply body is obtained, whether the device id is missing or
		// the request failed.
		String response = "??";
		StringResultListener listener = new StringResultListener();
		BlockingHttpListener httpListener = new BlockingHttpListener(listener);
		MainGame game = GameContext.getInstance().mainGame;
		if (game != null && game.getCurrentScreen() != null) {
			game.getCurrentScreen().showLoading();
		}

		HttpRequestBuilder builder = new HttpRequestBuilder();
		Map<String, String> map = new HashMap<String, String>();

		// A null, blank or all-zero device id aborts before any request is sent. The loading
		// dialog shown above is hidden again first.
		String imei = GameContext.getInstance().mainGame.platform.getDeviceId();
		if (imei == null || "".contentEquals(imei.trim()) || "000000000000000".contentEquals(imei)) {
			showToast("无法获取设备信息，请检查权限设置。");
			if (game != null && game.getCurrentScreen() != null) {
				game.getCurrentScreen().loadingDialog.hide();
			}
			return response;
		}
		map.put("imei", imei);
		// The current time in milliseconds is sent along with the device id as a GET parameter.
		map.put("now", String.valueOf(new Date().getTime()));
		Net.HttpRequest request = builder.newRequest()
				.method(Net.HttpMethods.GET).url(url)
				.content(HttpParametersUtils.convertHttpParameters(map))
				.build();
		Gdx.net.sendHttpRequest(request, httpListener);
		try {
			// awaitResult blocks the calling thread until the listener finishes. On the render
			// thread this would stall drawing, so the caller must pick its thread.
			if (httpListener.awaitResult()) {
				response = listener.result;
			} else {
				showToast("请求服务器结果时发生错误，请重试！");
			}

			if (game != null && game.getCurrentScreen() != null) {
				game.getCurrentScreen().loadingDialog.hide();
			}
		} catch (InterruptedException | ExecutionException e) {
			showToast("请求服务器结果时发生错误，请重试！");
		}
		// The dialog is hidden on every path, including after an exception.
		if (game != null && game.getCurrentScreen() != null) {
			game.getCurrentScreen().loadingDialog.hide();
		}
		return response;
	}

	/**
	 * 扣除三国币，扣除失败则返回false
	 * 
	 * @param points
	 *            数量
	 * @param changeType
	 *            变更类型
	 * @param described
	 *            描述
	 */
	public synchronized static boolean consumePoints(int points, int changeType,
			String described) {
		// The class-level lock lets only one spend or stone request run at a time, and they block
		// each other. The result is false unless the server reply marks success.
		boolean success = false;

		SpendResultListener listener = new SpendResultListener();
		BlockingHttpListener httpListener = new BlockingHttpListener(listener);
		if (GameContext.getInstance().mainGame.getCurrentScreen() != null) {
			GameContext.getInstance().mainGame.getCurrentScreen().showLoading();
		}

		try {
			HttpRequestBuilder builder = new HttpRequestBuilder();
			Map<String, String> map = new HashMap<String, String>();
			String imei = GameContext.getInstance().mainGame.platform.getDeviceId();
			if (imei != null && !"".contentEquals(imei.trim()) && !"000000000000000".contentEquals(imei)) {
				// The signed string joins the device id, the amount, the change type, the
				// URL-encoded description and characters 12 to 19 of the platform signature. The
				// desc parameter itself is sent unencoded and left for convertHttpParameters to
				// encode.
				String signature = SignUtil.sign(imei + points
						+ changeType
						+ URLEncoder.encode(described, "UTF-8")
						+ GameContext.getInstance().mainGame.platform.getSignature()
								.substring(12, 20));
				map.put("imei", imei);
				map.put("points", String.valueOf(points));
				map.put("changeType", String.valueOf(changeType));
				map.put("desc", described);
				map.put("sign", signature);
				map.put("now", String.valueOf(new Date().getTime()));
				Net.HttpRequest request = builder
						.newRequest()
						.method(Net.HttpMethods.GET)
						.url("http://api.example/client/points/consume")
						.content(HttpParametersUtils.convertHttpParameters(map))
						.build();
				Gdx.net.sendHttpRequest(request, httpListener);
			} else {
				showToast("无法获取设备信息，请检查权限设置。");
			}
		} catch (Exception e) {
			showToast("网络异常，请检查你的网络是否已经打开。");
			Logger.log("faild to consume points.", e);
		}
		try {
			// A reply that arrives but reports failure is shown as a shortage of coins. A
			// transport failure gets the generic retry message.
			if (httpListener.awaitResult()) {
				success = listener.succeeded;
				if (!success) {
					showToast("三国币不足，请多多收集！");
				}
			} else {
				showToast("请求服务器结果时发生错误，请重试！");
			}
		} catch (InterruptedException | ExecutionException e) {
			showToast("请求服务器结果时发生错误，请重试！");
		}
		if (GameContext.getInstance().mainGame.getCurrentScreen() != null) {
			GameContext.getInstance().mainGame.getCurrentScreen().loadingDialog.hide();
		}
		return success;
	}

	/**
	 * 扣除一块锻造石
	 * 
	 * @param changeType
	 *            变更类型
	 * @param described
	 *            描述
	 * @return true：扣除成功，false：扣除失败
	 */
	public synchronized static boolean consumeStones(int changeType,
			String described) {
		boolean success = false;

		SpendResultListener listener = new SpendResultListener();
		BlockingHttpListener httpListener = new BlockingHttpListener(listener);
		if (GameContext.getInstance().mainGame.getCurrentScreen() != null) {
			GameContext.getInstance().mainGame.getCurrentScreen().showLoading();
		}

		try {
			HttpRequestBuilder builder = new HttpRequestBuilder();
			Map<String, String> map = new HashMap<String, String>();
			String imei = GameContext.getInstance().mainGame.platform.getDeviceId();
			if (imei != null && !"".contentEquals(imei.trim()) && !"000000000000000".contentEquals(imei)) {
				// Mirrors consumePoints with a fixed amount of one stone. The literal "1" appears
				// both in the signed string and in the stones parameter.
				String signature = SignUtil.sign(imei + "1"
						+ changeType
						+ URLEncoder.encode(described, "UTF-8")
						+ GameContext.getInstance().mainGame.platform.getSignature()
								.substring(12, 20));
				map.put("imei", imei);
				map.put("stones", "1");
				map.put("changeType", String.valueOf(changeType));
				map.put("desc", described);
				map.put("sign", signature);
				map.put("now", String.valueOf(new Date().getTime()));
				Net.HttpRequest request = builder
						.newRequest()
						.method(Net.HttpMethods.GET)
						.url("http://api.example/client/stones/consume")
						.content(HttpParametersUtils.convertHttpParameters(map))
						.build();
				Gdx.net.sendHttpRequest(request, httpListener);
			} else {
				showToast("无法获取设备信息，请检查权限设置。");
			}
		} catch (Exception e) {
			showToast("网络异常，请检查你的网络是否已经打开。");
			Logger.log("faild to consume points.", e);
		}
		try {
			if (httpListener.awaitResult()) {
				success = listener.succeeded;
				if (!success) {
					showToast("锻造石不足，请多多收集！");
				}
			} else {
				showToast("请求服务器结果时发生错误，请重试！");
			}
		} catch (InterruptedException | ExecutionException e) {
			showToast("请求服务器结果时发生错误，请重试！");
		}
		if (GameContext.getInstance().mainGame.getCurrentScreen() != null) {
			GameContext.getInstance().mainGame.getCurrentScreen().loadingDialog.hide();
		}
		return success;
	}

	/**
	 * POST请求。本方法会阻塞等待结果，避免在UI线程中调用。
	 */
	public static String postRequest(String url, Map<String, String> map) {
		// Returns null when no reply body is obtained. Unlike getServerResponse, no device id or
		// timestamp is added; the caller's map is sent as it stands.
		String text = null;

		ResultListener listener = new ResultListener();
		BlockingHttpListener httpListener = new BlockingHttpListener(listener);
		if (GameContext.getInstance().mainGame.getCurrentScreen() != null) {
			GameContext.getInstance().mainGame.getCurrentScreen().showLoading();
		}

		HttpRequestBuilder builder = new HttpRequestBuilder();
		Net.HttpRequest request = builder.newRequest()
				.method(Net.HttpMethods.POST).url(url)
				.content(HttpParametersUtils.convertHttpParameters(map))
				.build();
		Gdx.net.sendHttpRequest(request, httpListener);
		try {
			if (httpListener.awaitResult()) {
				text = listener.result;
			} else {
				showToast("请求服务器结果时发生错误，请重试！");
			}
		} catch (InterruptedException | ExecutionException e) {
			showToast("请求服务器结果时发生错误，请重试！");
		}

		if (GameContext.getInstance().mainGame.getCurrentScreen() != null) {
			GameContext.getInstance().mainGame.getCurrentScreen().loadingDialog.hide();
		}
		return text;
	}

	/**
	 * 递归删除
	 * 
	 * @param file
	 * @return 是否删除成功
	 */
	public static boolean deleteRecursive(File file) {
		// Depth first: children are deleted before their directory, and the first failure stops
		// the walk and returns false. Anything deleted before that stays deleted.
		if (file.isDirectory()) {
			String[] files = file.list();
			for (int i = 0; i < files.length; i++) {

				boolean b = deleteRecursive(new File(file, files[i]));
				if (!b) {
					return false;
				}
			}
		}
		return file.delete();
	}

	/**
	 * 获取十六进制字符串编号
	 * 
	 * @return 十六进制字符串编号
	 */
	public static synchronized List<String> getHexCodes() {
		// Produces 252 upper-case two-digit hex codes, "00" to "FB". Single digits get a leading
		// zero, so 10 becomes "0A".
		List<String> codes = new ArrayList<String>();

		int len = 252;
		for (int i = 0; i < len; i++) {
			String s = Integer.toHexString(i).toUpperCase(Locale.US);
			if (s.length() < 2) {
				s = "0" + s;
			}
			codes.add(s);
		}
		return codes;
	}

	/**
	 * 根据设置判断是否进行缩放
	 * 
	 * @param value
	 *            原有值
	 * @return 缩放值
	 */
	public static int scaleValue(int value) {
		// With leadEffect on and a value above 1000, one tenth is returned, so 2500 gives 250. In
		// every other case the result is a flat 100, not the value itself.
		return (GameSettings.getInstance().leadEffect
				&& value > 1000 ? value
				/ 10 : 100);
	}

	/**
	 * 地形对兵种的移动力消耗
	 * 
	 * @param armyType
	 *            兵种
	 * @param value
	 *            地形
	 * @param troops
	 *            兵力
	 * @return 移动力消耗
	 */
	public static synchronized float getArmyFactor(ArmyType armyType,
			int value, int troops) {
		// The army type's enum ordinal picks a row of terrainCostTable[0], and the terrain value
		// indexes within that row. Unlisted ordinals share the row used by ordinal 13.
		int ordinal = armyType.ordinal();
		float factor = -1.0f;
		switch (ordinal) {
		case 3:
			factor = GameConstants.terrainCostTable[0][3][value];
			break;
		case 5:
			factor = GameConstants.terrainCostTable[0][4][value];
			break;
		case 6:
			factor = GameConstants.terrainCostTable[0][5][value];
			break;
		case 10:
			factor = GameConstants.terrainCostTable[0][6][value];
			break;
		case 7:
			factor = GameConstants.terrainCostTable[0][7][value];
			break;
		case 13:
			factor = GameConstants.terrainCostTable[0][8][value];
			break;
		case 2:
			factor = GameConstants.terrainCostTable[0][0][value];
			break;
		case 0:
			factor = GameConstants.terrainCostTable[0][1][value];
			break;
		case 1:
			factor = GameConstants.terrainCostTable[0][2][value];
			break;
		default:
			factor = GameConstants.terrainCostTable[0][8][value];
			break;
		}
		// For example, a cost of 3 with 200 troops becomes 1.5. Halving keeps a negative cost
		// negative, so impassable terrain stays impassable.
		if (troops < 250) { // 兵力小于250时消耗减半
			factor /= 2.0f;
		}
		// A negative cost marks the tile as impassable and becomes 200. A positive cost below 1 is
		// raised to 1, so a halved cost of 0.5 still costs 1.
		if (factor < 0) {
			factor = 200f; // 无法移动的地形
		} else if (factor < 1) {
			factor = 1f; // 最少消耗1
		}
		return factor;
	}

	/**
	 * 获取武将战斗力=(统率+150)*(等级*0.012+4)
	 * 
	 * @return 战斗力
	 */
	public synchronized static int getBattlePower(Role role) {
		// For example, a lead total of 50 at level 10 gives 200 × 4.12 = 824 after truncation.
		return (int) ((role.getLeadTotal() + 150) * (4 + role.getLevel() * 0.012f));
	}

	/**
	 * 判断目标角色与两名角色的关系是否足够亲近
	 * 
	 * @param role
	 *            角色1
	 * @param role2
	 *            角色2
	 * @param toRole
	 *            目标角色
	 * @return true：关系亲近，false：关系疏远
	 */
	public static boolean isReachable(Role role, Role role2, Role toRole) {
		int distance = GameContext.getInstance().reachRange;
		// First test: toRole and role must be closer than reachRange on the 150-step ordinal ring.
		// reachRange is set by getDifficulty.
		boolean reachable = getDistance(toRole.ordinal, role.ordinal) < distance;
		if (!reachable) {
			// Failing that, any direct tie to role2 counts: remark, note or motto equal to role2's
			// code, or role2's code in toRole's description or faction list. It also counts if
			// toRole's code is in role2's faction list.
			if (toRole.getRemark() != null
					&& toRole.getRemark().contentEquals(role2.code)) {
				reachable = true;
			} else if (toRole.getNote() != null
					&& toRole.getNote().contentEquals(role2.code)) {
				reachable = true;
			} else if (toRole.getMotto() != null
					&& toRole.getMotto().contentEquals(role2.code)) {
				reachable = true;
			} else if (toRole.getDescription() != null
					&& (" " + toRole.getDescription().trim() + " ")
							.contains(" " + role2.code + " ")) {
				reachable = true;
			} else if (toRole.getFactionId() != null
					&& (" " + toRole.getFactionId().trim() + " ")
							.contains(" " + role2.code + " ")) {
				reachable = true;
			} else if (role2.getFactionId() != null
					&& (" " + role2.getFactionId().trim() + " ")
							.contains(" " + toRole.code.trim() + " ")) {
				reachable = true;
			}
		}
		// If toRole's birthplace list names either role or role2, the answer is false, overriding
		// every test above.
		if (toRole.getBirthplaceId() != null
				&& ((" " + toRole.getBirthplaceId().trim() + " ").contains(" "
						+ role2.code + " ")
				|| (" " + toRole.getBirthplaceId().trim() + " ")
						.contains(" " + role.code + " "))) {
			reachable = false;
		}
		return reachable;
	}

	/**
	 * 根据城池编号，获取城池
	 * 
	 * @param index
	 *            城池编号
	 * 
	 * @return 城池
	 */
	public static City findCityById(int index) {
		Game game = GameContext.getInstance().game;
		// Returns the first city whose index matches, or null when none does.
		for (Kingdom force : game.forceMap.values()) {
			for (City temp : Collections.synchronizedList(force.cities)) {
				if (temp.index == index) {
					return temp;
				}
			}
		}

		return null;
	}

	/**
	 * 返回两个编号在150环上的距离
	 * 
	 * @param source
	 *            原点编号
	 * @param range
	 *            目标编号
	 * @return 距离
	 */
	public static int getDistance(int source, int range) {
		// Distance on a ring of 150 positions. For example, 10 and 140 are 130 apart directly,
		// which is over 75, so the distance is 150 - 130 = 20.
		int distance = Math.abs(source - range);
		distance = distance > 75 ? 150
				- distance
				: distance;
		return distance;
	}

	/**
	 * 通用确认对话框
	 * 
	 * @param dialog
	 *            弹出对话框
	 * @param text
	 *            对话框文本
	 * @param okListener
	 *            确定按钮监听器
	 * @param cancelListener
	 *            取消按钮监听器
	 */
	public static void showConfirmDialog(final Dialog dialog, String text,
			ClickListener okListener, ClickListener cancelListener) {
		// The message wraps within a preferred width of 640. Modal and not movable, so the dialog
		// blocks input to the stage behind it until closed.
		Label label = new Label(text, dialog.getSkin());
		label.setWrap(true); // 自动换行
		dialog.getContentTable().add(label)
				.prefWidth(640.0F);
		dialog.setModal(true);
		dialog.setMovable(false);
		Button okBtn = new Button(dialog.getSkin());
		okBtn.add("[BLACK]确    定"); // 确认
		okBtn.addListener(okListener);
		dialog.button(okBtn);

		Button cancelBtn = new Button(dialog.getSkin());
		cancelBtn.add("[BLACK]取    消"); // 取消
		// The default cancel action hides the dialog and also removes it from the stage one second
		// later through a Timer task. A custom listener must close the dialog itself.
		if (cancelListener == null) { // 如果自定义取消监听器为空，则使用默认监听器
			cancelBtn.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					dialog.hide();
					Timer.schedule(new Timer.Task() {

						@Override
						public void run() {
							dialog.remove();
						}
					}, 1);
				}
			});
		} else { // 如果自定义取消监听器非空，则使用自定义监听器
			cancelBtn.addListener(cancelListener);
		}
		dialog.button(cancelBtn);
		// Shown on the current screen's stage, then centred on BaseScreen's camera position. This
		// assumes a current screen exists.
		dialog.show(GameContext.getInstance().mainGame.getCurrentScreen()
				.getStage());
		dialog.setPosition(BaseScreen.camera.position.x - dialog.getWidth() / 2f,
				BaseScreen.camera.position.y - dialog.getHeight() / 2f);
	}

	/**
	 * 给字符串前后添加空格
	 * 
	 * @param sText
	 *            原始字符串
	 * 
	 * @return 结果字符串
	 */
	public static String padWithSpaces(String sText) {
		// Wraps the text in single spaces for the whole-token matching used in isReachable and
		// isAssignable. A null argument becomes " null ".
		StringBuffer sTempIds = new StringBuffer(" ");
		sTempIds.append(sText).append(" ");
		String ids = sTempIds.toString();
		return ids;
	}

	/**
	 * 获取角色属性值
	 * 
	 * @param role
	 *            角色
	 * @param key
	 *            属性键
	 */
	public static int getAttributeValue(Weapon role, String key) {
		// Returns the value of the first honour whose name equals key. Returns 0 when honours is
		// null or no name matches.
		int result = 0;
		if (role.honors != null) {
			for (Honor honor : role.honors) {
				if (key.contentEquals(honor.name)) {
					result = honor.value;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * 获取角色属性变量表
	 * 
	 * @param role
	 *            角色
	 * @return 属性变量表
	 */
	public static Map<String, Honor> getAttributeMap(Weapon role) {
		// Keys by description, skipping null or empty ones. A later honour with the same
		// description replaces an earlier one.
		Map<String, Honor> attributeMap = new HashMap<String, Honor>();
		for (Honor honor : role.honors) {
			if (honor.description != null
					&& !honor.description.contentEquals("")) {
				attributeMap.put(honor.description, honor);
			}
		}
		return attributeMap;
	}

	/**
	 * 获取文臣
	 * 
	 * @param force
	 *            势力
	 * @param actorId
	 *            城池编号，reAppoint为false时跳过该城池和编号为空的情况
	 * @param reAppoint
	 *            是否遍历所有城池
	 * @return 文臣
	 */
	public static synchronized Role findBestOfficial(Kingdom force,
			String actorId, boolean reAppoint) {
		// adviser first tracks the official with the highest virtue. It is kept only when none of
		// the four lists below is filled.
		Role adviser = null;
		List<Role> defaultList = new ArrayList<Role>();
		List<Role> secondList = new ArrayList<Role>();
		List<Role> thirdList = new ArrayList<Role>();
		List<Role> lastList = new ArrayList<Role>();
		for (City c : Collections.synchronizedList(force.cities)) {
			// With reAppoint false, the city whose code equals actorId is skipped. If actorId is
			// null, every city is skipped and the result is null.
			if (!reAppoint && (actorId == null || c.code.contentEquals(actorId))) {
				continue;
			}
			List<Role> officials = Collections.unmodifiableList(c.roles);
			for (Role official : officials) {
				if (official.status == Role.RoleStatus.OFFICIAL) {
					// Null remark, description or faction values become the text "null". The
					// kingCode test is a plain substring match, not a whole-token one.
					StringBuffer sb = new StringBuffer(" ");
					sb.append(official.getRemark()).append(" ");
					StringBuffer sbf = new StringBuffer(" ");
					sbf.append(official.getDescription()).append(" ");
					StringBuffer sbi = new StringBuffer(" ");
					sbi.append(official.getFactionId()).append(" ");
					if (sb.toString().contains(force.kingCode)) {
						if (official.baseGold == 0) {
							defaultList.add(official); // 金钱为0
						} else {
							secondList.add(official); // 金钱不为0
						}
					} else if (sbf.toString().contains(force.kingCode)) {
						thirdList.add(official);
					} else if (sbi.toString().contains(force.kingCode)) {
						lastList.add(official);
					}
					if (adviser == null || official.virtue > adviser.virtue) {
						adviser = official;
					}
				}
			}
		}
		// Priority order: remark names the ruler and baseGold is 0; then description; then
		// faction; then remark with non-zero gold. Within a list the first official found in city
		// order wins.
		if (defaultList.size() > 0) {
			adviser = defaultList.get(0);
		} else if (thirdList.size() > 0) {
			adviser = thirdList.get(0);
		} else if (lastList.size() > 0) {
			adviser = lastList.get(0);
		} else if (secondList.size() > 0) {
			adviser = secondList.get(0);
		}
		return adviser;
	}

	/**
	 * 将武将移至城池
	 * 
	 * @param role
	 *            被移动的武将
	 * @param beRecalled
	 *            目标城池
	 */
	public synchronized static void moveRoleToCity(Role role, City beRecalled) {
		// Moves only a role found in its current fief's roles list. Otherwise it logs an error and
		// leaves everything unchanged. The list removal, the fief update and the list addition
		// happen in that order under the class lock.
		if (role.fief.roles.contains(role)) {
			role.fief.roles.remove(role);
			role.setFief(beRecalled);
			beRecalled.roles.add(role);
		} else {
			Logger
					.error("武将数据错误:该城池city="
							+ role.fief + "，没有出仕武将role=" + role);
		}
	}

	/**
	 * 武将出仕
	 * 
	 * @param role
	 *            在野或被俘的武将
	 */
	public synchronized static void recallToOffice(Role role) {
		// A role in its fief's officials or generals list is moved into roles and set to OFFICIAL.
		// Its fief does not change.
		if (role.fief.officials.contains(role)) {
			role.fief.officials.remove(role);
			role.status = Role.RoleStatus.OFFICIAL; // 设为出仕状态
			role.fief.roles.add(role);
		} else if (role.fief.generals.contains(role)) {
			role.fief.generals.remove(role);
			role.status = Role.RoleStatus.OFFICIAL; // 设为出仕状态
			role.fief.roles.add(role);
		} else {
			Logger.error("武将状态错误，只有在野武将或者被俘武将才能陈出仕。role=" + role);
		}
	}

	/**
	 * 武将下野
	 * 
	 * @param role
	 *            下野的武将
	 */
	public synchronized static void dismissRole(Role role) {
		// OFFICIAL and listed in roles becomes POPULACE and moves to the officials list. Any other
		// state only logs an error.
		if (role.status == Role.RoleStatus.OFFICIAL) {
			if (role.fief.roles.contains(role)) {
				role.fief.roles.remove(role);
				role.status = Role.RoleStatus.POPULACE; // 设为在野状态
				role.fief.officials.add(role);
			} else {
				Logger
						.error("武将数据错误:该城池city="
								+ role.fief + "，没有出仕武将role=" + role);
			}
		} else {
			Logger.error("武将状态错误，只有出仕的武将才能下野。role=" + role);
		}
	}

	/**
	 * 武将被俘虏
	 * 
	 * @param role
	 *            被俘虏的武将
	 */
	public synchronized static void captureRole(Role role) {
		// OFFICIAL and listed in roles becomes CAPTIVE and moves to the generals list. That is the
		// list that recallToOffice and executeRole read.
		if (role.status == Role.RoleStatus.OFFICIAL) {
			if (role.fief.roles.contains(role)) {
				role.fief.roles.remove(role);
				role.status = Role.RoleStatus.CAPTIVE; // 设为被俘状态
				role.fief.generals.add(role);
			} else {
				Logger
						.error("武将数据错误:该城池city="
								+ role.fief + "，没有出仕武将role=" + role);
			}
		} else {
			Logger.error("武将状态错误，只有出仕的武将才能被俘虏。role=" + role);
		}
	}

	/**
	 * 斩首被俘的武将
	 * 
	 * @param role
	 *            被俘虏的武将
	 */
	public synchronized static void executeRole(Role role) {

		// CAPTIVE and listed in generals becomes DEAD and moves to the captives list. Any other
		// state only logs an error.
		if (role.status == Role.RoleStatus.CAPTIVE) {
			if (role.fief.generals.contains(role)) {
				role.fief.generals.remove(role);
				role.status = Role.RoleStatus.DEAD; // 设为死亡状态
				role.fief.captives.add(role);
			} else {
				Logger
						.error("武将数据错误:该城池city="
								+ role.fief + "，没有俘虏role=" + role);
			}

		} else {
			Logger.error("武将状态错误，只有被俘虏的武将才能被斩首。role=" + role);
		}
	}

	/**
	 * 城池变更所属势力
	 * 
	 * @param city
	 *            城池
	 * @param targetForce
	 *            目标势力
	 */
	public static void moveCityToForce(City city, Kingdom targetForce) {
		// The city leaves its current force's list before joining the target's. If the target
		// already lists it, nothing changes and an error is logged.
		if (!targetForce.cities.contains(city)) { // 目标势力尚无此城池
			city.force.cities.remove(city);
			city.setForce(targetForce);
			targetForce.cities.add(city);
		} else {
			Logger.error("城池状态错误。force=" + targetForce + ", city="
					+ city);
		}
	}

	/**
	 * 查看武将是否具有指定技能；对方主力部队中有技能13的武将时，本方技能失效
	 * 
	 * @param role
	 *            角色
	 * @param skill
	 *            技能编号
	 * 
	 * @return 武将是否具有指定技能
	 */
	public static boolean isAssignable(Role role, String skill) {
		Game game = GameContext.getInstance().game; // 游戏上下文
		if (game != null) {
			// A role carrying skill "13" in either side's main group disables the skills of every
			// role in the other side's main group.
			boolean isPlayerSpy = false, isComputerSpy = false;
			if (game.playerMainGroup != null) {
				for (Role rl : game.playerMainGroup.members) {
					StringBuffer sb = new StringBuffer(" ");
					sb.append(rl.getSkillId() == null ? "" : rl.getSkillId().trim()).append(" ");
					String skillIds = sb.toString();
					if (skillIds.contains(" 13 ")) {
						isPlayerSpy = true;
						break;
					}
				}
			}
			if (game.computerMainGroup != null) {
				for (Role rl : game.computerMainGroup.members) {
					StringBuffer sb = new StringBuffer(" ");
					sb.append(rl.getSkillId() == null ? "" : rl.getSkillId().trim()).append(" ");
					String skillIds = sb.toString();
					if (skillIds.contains(" 13 ")) {
						isComputerSpy = true;
						break;
					}
				}
			}

			if (isPlayerSpy
					&& game.computerMainGroup.members.contains(role)
					|| (isComputerSpy && game.playerMainGroup.members
							.contains(role))) {
				return false;
			}
		}
		// Skill ids are space-separated, and a whole-token match means asking for "1" will not
		// match "13". A null skill id never matches.
		StringBuffer sb = new StringBuffer(" ");
		sb.append(role.getSkillId() == null ? "" : role.getSkillId().trim()).append(" ");
		String skills = sb.toString();
		if (skills.contains(" " + skill + " ")) {
			return true;
		}
		return false;
	}

	/**
	 * 根据游戏评分获取难度名称
	 * 
	 * @param rating
	 *            游戏评分
	 * 
	 * @return 难度名称
	 */
	public static String getDifficultyName(float rating) {
		// Uses the same thresholds as getDifficulty but only returns the label, with no change to
		// reachRange.
		String difficulty = "极易";
		if (rating <= 100 / 9f) {
			difficulty = "极易";
		} else if (rating <= 200 / 9f) {
			difficulty = "较易";
		} else if (rating <= 100 / 3f) {
			difficulty = "易";
		} else if (rating <= 50) {
			difficulty = "中等";
		} else if (rating <= 200 / 3f) {
			difficulty = "中上";
		} else if (rating <= 500 / 6f) {
			difficulty = "较难";
		} else {
			difficulty = "难";
		}
		return difficulty;
	}

	/**
	 * 根据数值，获取对应的等级
	 * 
	 * @param index
	 *            数值
	 * @return 等级
	 */
	public static int getLevelBucket(int index) {
		// Values below 10 give 0. Buckets are 10 wide up to 50, then 15 wide up to 80, then
		// narrower near the top. For example, 70 gives 6 and 97 or more gives 10.
		int bucket = 0;
		if (index >= 10) {
			if (index < 20) {
				return 1;
			} else if (index < 30) {
				return 2;
			} else if (index < 40) {
				return 3;
			} else if (index < 50) {
				return 4;
			} else if (index < 65) {
				return 5;
			} else if (index < 80) {
				return 6;
			} else if (index < 87) {
				return 7;
			} else if (index < 92) {
				return 8;
			} else if (index < 97) {
				return 9;
			} else if (index >= 97) {
				return 10;
			}
		}
		return bucket;
	}

	/**
	 * "?" placeholders for an SQL in-list of n values, e.g. 3 gives "?,?,?".
	 */
	public static String makePlaceholders(int n) {
		// Zero or a negative n yields an empty string.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(i == 0 ? "?" : ",?");
		}
		return sb.toString();
	}
}
