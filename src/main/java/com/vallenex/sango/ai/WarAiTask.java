/*
 * Runs a tile-grid battle one small step at a time on a libGDX Timer. Each run posts work to the
 * render thread, where the task picks the next unit of the side whose round it is. It chooses that
 * unit's order from the player's slots or from orders built with the TacticsPlanner, then moves
 * the unit during phase 1 and attacks during phase 2. The fields unitIndex, advanceCount,
 * actionCount and phase carry progress from one tick to the next, so a unit's turn spans many
 * ticks. An attack works out its damage straight away and queues an animation that ends in
 * applyHit, which lowers counts or health and removes dead units. A general's death or retreat
 * switches to another screen once, after a delay.
 */
package com.vallenex.sango.ai;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ai.pfa.DefaultGraphPath;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Timer;
import com.vallenex.sango.base.graph.TileNode;
import com.vallenex.sango.base.strategy.TroopSlot;
import com.vallenex.sango.base.widget.FrameSprite;
import com.vallenex.sango.entity.ChapterInfo;
import com.vallenex.sango.entity.Game;
import com.vallenex.sango.entity.GridPosition;
import com.vallenex.sango.entity.Role;
import com.vallenex.sango.entity.Setting;
import com.vallenex.sango.entity.Troop;
import com.vallenex.sango.entity.type.BackToBattleType;
import com.vallenex.sango.entity.type.ScreenEnum;
import com.vallenex.sango.entity.type.SoldierCommandType;
import com.vallenex.sango.entity.type.SoldierForceType;
import com.vallenex.sango.entity.type.SoldierType;
import com.vallenex.sango.entity.type.TerrainType;
import com.vallenex.sango.asset.GameAssets;
import com.vallenex.sango.asset.ScreenSwitcher;
import com.vallenex.sango.pathfinding.PathSearch;
import com.vallenex.sango.pathfinding.SimpleTileGraph;
import com.vallenex.sango.screen.WarScreen;
import com.vallenex.sango.strategy.recruit.AllSoldiersStrategy;
import com.vallenex.sango.strategy.recruit.ArcherStrategy;
import com.vallenex.sango.strategy.recruit.GeneralStrategy;
import com.vallenex.sango.strategy.recruit.MixedArmyStrategy;
import com.vallenex.sango.strategy.recruit.VolleyArcherStrategy;
import com.vallenex.sango.util.GameConstants;
import com.vallenex.sango.util.GameContext;
import com.vallenex.sango.util.GameUtils;
import com.vallenex.sango.util.Logger;
import com.vallenex.sango.widget.command.SoldierWidget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Timer task that holds all battle-progress state. The unit arrays copy WarScreen's references and
 * are read again on every tick, because removeUnit replaces them with shorter arrays.
 */
public final class WarAiTask extends Timer.Task {
	public WarScreen screen;
	/**
	 * Order slots read from screen.playerOrders: index 0 serves the general, 1 the cavalry types,
	 * 2 the archer types and 3 the infantry types, as the type switch in run maps them.
	 */
	private SoldierCommandType[] commandSlots;
	private SoldierWidget[] playerUnits;
	private SoldierWidget playerGeneral;
	private SoldierWidget[] enemyUnits;
	public TacticsPlanner aiHelper;
	private SoldierWidget enemyGeneral;
	private TiledMapTileLayer terrainLayer;
	int tileScaleX;
	int tileScaleY;
	/**
	 * Column and row counts of the map. They bound the neighbour searches, the far-edge check and
	 * the flank scan.
	 */
	private int mapCols;
	private int mapRows;
	private SoldierCommandType currentCommand;
	/**
	 * Grows by 0.1 on every run, whatever the real timer interval is, so a unit acts only once
	 * this passes tickInterval, roughly every fifth or sixth run.
	 */
	private float elapsed = 0;
	public float tickInterval = .5f;
	/**
	 * Index into the active side's soldier array. A value equal to the array length selects that
	 * side's general, and going past the length ends the round. With 3 soldiers, indices 0 to 2
	 * are soldiers, 3 is the general, and reaching 4 flips the round.
	 */
	public int unitIndex = 0;
	/**
	 * Steps taken in phase 1 by the current unit. Setting it to moveBudget ends movement early.
	 */
	public int advanceCount = 0;
	/**
	 * Attacks made in phase 2 by the current unit. It is compared with actionBudget.
	 */
	public int actionCount = 0;
	/**
	 * Search reach passed to findTargetInRange. It comes from the unit's speed or the template
	 * range, plus skill and strategy bonuses.
	 */
	private int attackPower = 0;
	private int moveBudget = 0;
	private int actionBudget = 0;
	/**
	 * 1 means the current unit is moving and 2 means it is attacking. A lethal hit sends it back
	 * to 1 so it can move again.
	 */
	public int phase = 1;
	/**
	 * Reuses arrow sprites between ranged shots. Each sprite goes back to the pool when its flight
	 * animation ends.
	 */
	private Pool<FrameSprite> arrowPool;
	/**
	 * Maps each soldier type to the city-list entry whose trimmed name equals that type's name.
	 * Every type that fights needs an entry here, since steps, range, hits, attack and shield are
	 * read from the result without a null check.
	 */
	private Map<SoldierType, ChapterInfo> templatesByType;
	/**
	 * True when the player king passes the "05" check and at least one other member of the
	 * player's main group also passes it. It lowers the morale of the computer group's units by
	 * 20.
	 */
	private boolean playerHasGeneral;
	private boolean enemyHasGeneral;
	/**
	 * Last strategy damage worked out for a MixedArmyStrategy in resolveAttack. It is added to
	 * morale on later ticks.
	 */
	private int tacticBonus = 0;
	/**
	 * Set the first time showBackToBattle runs, so that a retreat and a defeat in the same battle
	 * schedule only one screen switch.
	 */
	private boolean returnScheduled = false;

	public WarAiTask(WarScreen screen) {
		this.screen = screen;
		playerUnits = screen.playerSoldierActors;
		playerGeneral = screen.playerGeneralActor;
		enemyUnits = screen.enemySoldierActors;
		enemyGeneral = screen.enemyGeneralActor;
		terrainLayer = screen.tileLayer;
		tileScaleX = screen.tileWidth;
		tileScaleY = screen.tileHeight;
		mapCols = screen.mapWidth;
		mapRows = screen.mapHeight;
		aiHelper = new TacticsPlanner(this);
		// The pool builds a new arrow sprite only when no freed one is available.
		arrowPool = new Pool<FrameSprite>() {
			@Override
			protected final FrameSprite newObject() {
				return new FrameSprite((Texture) GameAssets.getInstance().getAsset("war", "arrow"), 1, 2, 15);
			}
		};
		List<ChapterInfo> cityList = GameContext.getInstance().game.cityList;
		templatesByType = new HashMap<>();
		// Every city entry is checked against every type name. If two entries share a name, the
		// later one overwrites the earlier.
		for (ChapterInfo commandMeta : cityList) {
			for (int idx = 0; idx < GameConstants.soldierTypeNames.length; idx++) {
				if (commandMeta.name.trim().contentEquals(GameConstants.soldierTypeNames[idx])) {
					templatesByType.put(GameConstants.soldierTypes[idx], commandMeta);
				}
			}
		}
		Game game = GameContext.getInstance().game;
		// The labelled block lets break leave both the if and the member loop once a second
		// qualifying member is found. The king is skipped so that it cannot count as its own
		// partner.
		playerUpdate: {
			if (GameUtils.isAssignable(game.playerKing, "05")) {
				for (Role role : game.playerMainGroup.members) {
					if (role.code.contentEquals(game.playerKing.code)) {
						continue;
					}
					if (GameUtils.isAssignable(role, "05")) {
						playerHasGeneral = true;
						break playerUpdate;
					}
				}
			}
		}
		// The same check for the computer side. A plain break is enough here because only one loop
		// is nested.
		if (GameUtils.isAssignable(game.computerKing, "05")) {
			for (Role role : game.computerMainGroup.members) {
				if (role.code.contentEquals(game.computerKing.code)) {
					continue;
				}
				if (GameUtils.isAssignable(role, "05")) {
					enemyHasGeneral = true;
					break;
				}
			}
		}
	}

	@Override
	public final synchronized void run() {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public final void run() {
				// With no screen or no round type set, the tick does nothing, including not
				// advancing elapsed.
				if (screen == null || screen.roundType == null) {
					return;
				}
				elapsed += 0.1f;
				// The arrays are read again from the screen because removeUnit may have swapped in
				// shorter arrays since the last tick.
				playerUnits = screen.playerSoldierActors;
				playerGeneral = screen.playerGeneralActor;
				enemyUnits = screen.enemySoldierActors;
				enemyGeneral = screen.enemyGeneralActor;
				int requestedUnits = 0;
				boolean roundEnded = false;
				boolean unchanged = false;
				SoldierWidget target = null;
				// Below the threshold nothing acts. elapsed is reset near the end only when the
				// unit actually did something, so a STANDBY or round-ending tick lets the next run
				// act at once.
				if (elapsed > tickInterval) {
					commandSlots = screen.playerOrders;
					// Any round type other than PLAYER or ENEMY leaves target null, so only the
					// elapsed reset runs.
					switch (screen.roundType) {
						case PLAYER:
							requestedUnits = playerUnits.length;
							if (unitIndex < playerUnits.length) {
								target = playerUnits[unitIndex];
							} else if (unitIndex >= playerUnits.length) {
								target = playerGeneral;
							}
							break;
						case ENEMY:
							requestedUnits = enemyUnits.length;
							if (unitIndex < enemyUnits.length) {
								target = enemyUnits[unitIndex];
							} else if (unitIndex >= enemyUnits.length) {
								target = enemyGeneral;
							}
							break;
						default:
							requestedUnits = 1;
							break;
					}
					// The planner receives both armies and both kings on every tick. It is then
					// told which side it plans for.
					if (target != null) {
						TacticsPlanner planner = aiHelper;
						planner.selectedSoldier = target;
						planner.friendlySoldiers = playerUnits;
						planner.targetSoldier = playerGeneral;
						planner.enemySoldiers = enemyUnits;
						planner.commander = enemyGeneral;
						planner.commandTypes = commandSlots;
						Game currentGame = GameContext.getInstance().game;
						planner.enemyRole = currentGame.computerKing;
						planner.playerRole = currentGame.playerKing;
						// isSaved decides which side the planner speaks for. When it is true, the
						// planner's own leader and soldiers are the player's; otherwise they are
						// the computer's. The same flag later decides which side follows aiOrders
						// and which follows commandSlots.
						if (currentGame.isSaved) {
							planner.playerLeader = planner.playerRole;
							planner.enemyLeader = planner.enemyRole;
							planner.rangedSoldiers = planner.friendlySoldiers;
							planner.reserves = planner.enemySoldiers;
							planner.dialogSoldier = planner.targetSoldier;
							planner.reserveSoldier = planner.commander;
							// Planner skills stay off while the selected unit's commander belongs
							// to the player's force code, and are on otherwise.
							if (planner.selectedSoldier.unit.commander.fief.getCurrentForceCode().contentEquals(GameContext.getInstance().playerForceCode)) {
								planner.skillsEnabled = false;
							} else {
								planner.skillsEnabled = true;
							}
						} else {
							planner.playerLeader = planner.enemyRole;
							planner.enemyLeader = planner.playerRole;
							planner.rangedSoldiers = planner.enemySoldiers;
							planner.reserves = planner.friendlySoldiers;
							planner.dialogSoldier = planner.commander;
							planner.reserveSoldier = planner.targetSoldier;
							if (planner.selectedSoldier.unit.commander.fief.getCurrentForceCode().contentEquals(GameContext.getInstance().playerForceCode)) {
								planner.skillsEnabled = false;
							} else {
								planner.skillsEnabled = true;
							}
						}
						TacticsPlanner tactics = aiHelper;
						// AI order slots, indexed the same way as commandSlots. Each branch below
						// fills all four before the general-slot override.
						SoldierCommandType[] aiOrders = new SoldierCommandType[4];
						Game planGame = GameContext.getInstance().game;
						// In a city battle, the planner's side surrounds with everything when
						// isSaved is true, and challenges a duel when its leader is at least two
						// level buckets ahead, or is at least equal in both damage and health.
						if (GameContext.getInstance().game.terrainType == TerrainType.CITY) {
							if (planGame.isSaved) {
								aiOrders[0] = SoldierCommandType.SURROUND;
								aiOrders[1] = SoldierCommandType.SURROUND;
								aiOrders[2] = SoldierCommandType.SURROUND;
								aiOrders[3] = SoldierCommandType.SURROUND;
								// Example: damage buckets 5 and 3 differ by 2, so a duel is
								// requested without comparing health.
								if (GameUtils.getLevelBucket(tactics.playerLeader.damage) - GameUtils.getLevelBucket(tactics.enemyLeader.damage) >= 2) {
									tactics.challengeDuel();
								} else {
									if (tactics.playerLeader.damage >= tactics.enemyLeader.damage && tactics.playerLeader.health >= tactics.enemyLeader.health) {
										tactics.challengeDuel();
									}
								}
								tactics.useMoraleBoost();
								tactics.useStrongBow();
							} else {
								// The other city case sends only cavalry to surround. Cavalry
								// drops back to standby if any KNIGHT among the planner's soldiers
								// has unit.attack, its column, below 11.
								aiOrders[0] = SoldierCommandType.STANDBY;
								aiOrders[1] = SoldierCommandType.SURROUND;
								aiOrders[2] = SoldierCommandType.STANDBY;
								aiOrders[3] = SoldierCommandType.STANDBY;
								for (SoldierWidget soldier : tactics.rangedSoldiers) {
									if (soldier.unit.type == SoldierType.KNIGHT) {
										if (soldier.unit.attack < 11) {
											aiOrders[1] = SoldierCommandType.STANDBY;
										}
									}
								}
								// ready is set by resolveAttack when a general outside the
								// player's force is hit. From then on the planner's general
								// surrounds as well.
								if (tactics.ready) {
									aiOrders[0] = SoldierCommandType.SURROUND;
								}
								tactics.useMoraleBoost();
								tactics.useStrongBow();
							}
						} else {
							// Field battle: every slot starts at STANDBY and is raised by the
							// checks below.
							aiOrders[0] = SoldierCommandType.STANDBY;
							aiOrders[1] = SoldierCommandType.STANDBY;
							aiOrders[2] = SoldierCommandType.STANDBY;
							aiOrders[3] = SoldierCommandType.STANDBY;
							// Stays true only if, for every unit in reserves, the commandTypes
							// slot of its type group is STANDBY. It is also cleared when
							// reserveSoldier exists and the general slot is not STANDBY.
							boolean standbyAllowed = true;
							if (tactics.reserves != null) {
								SoldierWidget[] reserves = tactics.reserves;
								for (SoldierWidget reserve : reserves) {
									switch (reserve.unit.type) {
										case GENERAL:
											if (tactics.commandTypes[0] != SoldierCommandType.STANDBY) {
												standbyAllowed = false;
											}
											break;
										case KNIGHT:
										case HEAVY_KNIGHT:
										case CROSSBOW_KNIGHT:
										case HORSE_ARCHER:
										case XILIANG_KNIGHT:
										case LIGHT_KNIGHT:
											if (tactics.commandTypes[1] != SoldierCommandType.STANDBY) {
												standbyAllowed = false;
											}
											break;
										case ARCHER:
										case CROSSBOW:
										case ENHANCE_CROSSBOW:
											if (tactics.commandTypes[2] != SoldierCommandType.STANDBY) {
												standbyAllowed = false;
											}
											break;
										case RIFLEMAN:
										case HEAVY_RIFLEMAN:
										case LIGHT_RIFLEMAN:
										case PLANT_ARMOR:
										case TIGER_PROTECT:
											if (tactics.commandTypes[3] != SoldierCommandType.STANDBY) {
												standbyAllowed = false;
											}
											break;
										default:
											break;
									}
								}
							}
							if (tactics.reserveSoldier != null) {
								if (tactics.commandTypes[0] != SoldierCommandType.STANDBY) {
									standbyAllowed = false;
								}
							}
							// A field duel needs a lead of two or more damage buckets, health at
							// least equal, and a slower leader whose mobility is at most 200.
							if (GameUtils.getLevelBucket(tactics.playerLeader.damage) - GameUtils.getLevelBucket(tactics.enemyLeader.damage) >= 2) {
								if (tactics.playerLeader.health >= tactics.enemyLeader.health && tactics.enemyLeader.mobility > tactics.playerLeader.mobility && tactics.playerLeader.mobility <= 200) {
									tactics.challengeDuel();
								}
							}
							// While the opponent holds still, only the archer slot advances and
							// the strong bow is tried.
							if (standbyAllowed) {
								aiOrders[0] = SoldierCommandType.STANDBY;
								aiOrders[1] = SoldierCommandType.STANDBY;
								aiOrders[2] = SoldierCommandType.ADVANCED;
								aiOrders[3] = SoldierCommandType.STANDBY;
								tactics.useStrongBow();
							} else if (GameUtils.getLevelBucket(tactics.playerLeader.damage) >= GameUtils.getLevelBucket(tactics.enemyLeader.damage) + 2
									&& TacticsPlanner.totalTroops(tactics.rangedSoldiers) >= TacticsPlanner.totalTroops(tactics.reserves) * 1.3f) {
								aiOrders[0] = SoldierCommandType.STANDBY;
								aiOrders[1] = SoldierCommandType.SURROUND;
								aiOrders[2] = SoldierCommandType.SURROUND;
								aiOrders[3] = SoldierCommandType.SURROUND;
								tactics.useMoraleBoost();
								tactics.useStrongBow();
							} else if (TacticsPlanner.totalTroops(tactics.rangedSoldiers) == TacticsPlanner.totalTroops(tactics.reserves) && TacticsPlanner.totalTroops(tactics.rangedSoldiers) == 0) {
								if (tactics.playerLeader.health < tactics.playerLeader.maxHealth * 0.2f) {
									aiOrders[0] = SoldierCommandType.BACKOFF;
								} else {
									aiOrders[0] = SoldierCommandType.SURROUND;
									tactics.useExplosion();
								}
							} else {
								// If any own soldier already has an opponent within 4 cells, all
								// soldier slots surround. Only the first such soldier matters
								// because of the break.
								if (tactics.rangedSoldiers != null) {
									for (SoldierWidget soldier : tactics.rangedSoldiers) {
										if (soldier != null) {
											if (tactics.battle.findTargetInRange(soldier, 4, false) != null) {
												aiOrders[0] = SoldierCommandType.STANDBY;
												aiOrders[1] = SoldierCommandType.SURROUND;
												aiOrders[2] = SoldierCommandType.SURROUND;
												aiOrders[3] = SoldierCommandType.SURROUND;
												tactics.useBind();
												tactics.useMoraleBoost();
												break;
											}
										}
									}
								}
								// An opponent within 3 cells of the planner's general sends the
								// general to surround.
								if (tactics.battle.findTargetInRange(tactics.dialogSoldier, 3, false) != null) {
									aiOrders[0] = SoldierCommandType.SURROUND;
								}
								// A bind that reports success sends all four slots to surround.
								// This is a separate attempt from the call inside the loop above.
								if (tactics.useBind()) {
									aiOrders[0] = SoldierCommandType.SURROUND;
									aiOrders[1] = SoldierCommandType.SURROUND;
									aiOrders[2] = SoldierCommandType.SURROUND;
									aiOrders[3] = SoldierCommandType.SURROUND;
								}
								tactics.useExplosion();
								// && binds tighter than ||. The first half applies when isSaved is
								// false and reserveSoldier's column is above 8; the second applies
								// when isSaved is true and that column is below 8.
								if (!planGame.isSaved && tactics.reserveSoldier.unit.attack > 8 || (planGame.isSaved && tactics.reserveSoldier.unit.attack < 8)) {
									aiOrders[1] = SoldierCommandType.SURROUND;
									aiOrders[2] = SoldierCommandType.SURROUND;
									aiOrders[3] = SoldierCommandType.SURROUND;
								}
								if (tactics.ready) {
									aiOrders[0] = SoldierCommandType.SURROUND;
									aiOrders[1] = SoldierCommandType.SURROUND;
									aiOrders[2] = SoldierCommandType.SURROUND;
									aiOrders[3] = SoldierCommandType.SURROUND;
								}
							}
							// Applied after every field branch, so a set ready flag overrides all
							// four slots whatever was chosen above.
							if (tactics.ready) {
								aiOrders[0] = SoldierCommandType.SURROUND;
								aiOrders[1] = SoldierCommandType.SURROUND;
								aiOrders[2] = SoldierCommandType.SURROUND;
								aiOrders[3] = SoldierCommandType.SURROUND;
							}
						}
						// An order supplied by the screen replaces only the general's AI slot.
						if (screen.hasEnemyOrders && screen.enemyOrders.length > 0) {
							aiOrders[0] = screen.enemyOrders[0];
						}
						Game game = GameContext.getInstance().game;
						// A zero strength, speed or cost means not yet set. The template's steps,
						// range or hits are copied in once, so later ticks read the stored value,
						// including any +1 granted by a kill.
						if (target.unit.strength == 0) {
							moveBudget = templatesByType.get(target.unit.type).steps;
							target.unit.strength = moveBudget;
						} else {
							moveBudget = target.unit.strength;
						}
						if (target.unit.speed == 0) {
							attackPower = templatesByType.get(target.unit.type).range;
							target.unit.speed = attackPower;
						} else {
							attackPower = target.unit.speed;
						}
						if (target.unit.cost == 0) {
							actionBudget = templatesByType.get(target.unit.type).hits;
							target.unit.cost = actionBudget;
						} else {
							actionBudget = target.unit.cost;
						}
						// These overrides are applied again on every tick. A field general with
						// "05"...
						if (GameUtils.isAssignable(target.unit.commander, "15") && target.unit.type == SoldierType.GENERAL && game.terrainType != TerrainType.CITY) {
							moveBudget = 3;
							actionBudget = 3;
						}
						// Each of these checks adds one cell of reach for the matching unit types
						// only.
						if (GameUtils.isAssignable(target.unit.commander, "54") && target.unit.type == SoldierType.ARCHER) {
							attackPower += 1;
						}
						if (GameUtils.isAssignable(target.unit.commander, "55") && (target.unit.type == SoldierType.KNIGHT || target.unit.type == SoldierType.RIFLEMAN)) {
							attackPower += 1;
						}
						// The unit's type group picks the slot, and its side together with isSaved
						// picks the source. Units on the side the AI drives read aiOrders, and the
						// other side reads commandSlots. If forceType is neither side, the command
						// from the last tick stays.
						switch (target.unit.type) {
							case GENERAL:
								switch (target.unit.forceType) {
									case PLAYER:
										if (game.isSaved) {
											currentCommand = aiOrders[0];
										} else {
											currentCommand = commandSlots[0];
										}
										break;
									case ENEMY:
										if (game.isSaved) {
											currentCommand = commandSlots[0];
										} else {
											currentCommand = aiOrders[0];
										}
										break;
									default:
										break;
								}
								break;
							case KNIGHT:
							case LIGHT_KNIGHT:
							case HEAVY_KNIGHT:
							case CROSSBOW_KNIGHT:
							case HORSE_ARCHER:
							case XILIANG_KNIGHT:
								// Rolled again on every tick. Example: commander level 300 gives
								// 300 / 10 = 30, so there is a 30% chance that this tick's action
								// budget is one higher.
								if (GameUtils.isAssignable(target.unit.commander, "0E") && ((new Random().nextInt(100)) < (target.unit.commander.getLevel() / 10))) {
									actionBudget += 1;
								}
								switch (target.unit.forceType) {
									case PLAYER:
										if (game.isSaved) {
											currentCommand = aiOrders[1];
										} else {
											currentCommand = commandSlots[1];
										}
										break;
									case ENEMY:
										if (game.isSaved) {
											currentCommand = commandSlots[1];
										} else {
											currentCommand = aiOrders[1];
										}
										break;
									default:
										break;
								}
								break;
							case ARCHER:
							case ENHANCE_CROSSBOW:
							case CROSSBOW:
								switch (target.unit.forceType) {
									case PLAYER:
										if (game.isSaved) {
											currentCommand = aiOrders[2];
											// An active strategy slot belongs to the side that
											// follows commandSlots, and an inactive one to the
											// AI-driven side. Each ArcherStrategy owned by the
											// acting side adds 2 to reach. The same active or
											// inactive pairing is used for the other strategy
											// kinds below and in resolveAttack.
											for (TroopSlot tempItem : screen.strategies) {
												if (!tempItem.active && tempItem instanceof ArcherStrategy) {
													attackPower += 2;
												}
											}
										} else {
											currentCommand = commandSlots[2];
											for (TroopSlot tempItem : screen.strategies) {
												if (tempItem.active && tempItem instanceof ArcherStrategy) {
													attackPower += 2;
												}
											}
										}
										break;
									case ENEMY:
										if (game.isSaved) {
											currentCommand = commandSlots[2];
											for (TroopSlot tempItem : screen.strategies) {
												if (tempItem.active && tempItem instanceof ArcherStrategy) {
													attackPower += 2;
												}
											}
										} else {
											currentCommand = aiOrders[2];
											for (TroopSlot tempItem : screen.strategies) {
												if (!tempItem.active && tempItem instanceof ArcherStrategy) {
													attackPower += 2;
												}
											}
										}
										break;
									default:
										break;
								}
								break;
							case RIFLEMAN:
							case LIGHT_RIFLEMAN:
							case HEAVY_RIFLEMAN:
							case PLANT_ARMOR:
							case TIGER_PROTECT:
								switch (target.unit.forceType) {
									case PLAYER:
										if (game.isSaved) {
											currentCommand = aiOrders[3];
										} else {
											currentCommand = commandSlots[3];
										}
										break;
									case ENEMY:
										if (game.isSaved) {
											currentCommand = commandSlots[3];
										} else {
											currentCommand = aiOrders[3];
										}
										break;
									default:
										break;
								}
								break;
							default:
								break;
						}
						// Morale starts from the commander's politics total plus the last
						// mixed-army bonus, then the skill checks below adjust it in order.
						int morale = target.unit.commander.getPoliticsTotal() + tacticBonus;
						// In a city, commanders passing the "09" check never fall below 90.
						if (game.terrainType == TerrainType.CITY && GameUtils.isAssignable(target.unit.commander, "09") && morale < 90) {
							morale = 90;
						}
						// Integer halving: a computer-king morale of 75 becomes 37.
						if (GameUtils.isAssignable(game.playerKing, "35") && game.computerKing.damage < game.playerKing.damage) {
							if (target.unit.commander.code.contentEquals(game.computerKing.code)) {
								morale = morale / 2;
							}
						}
						if (GameUtils.isAssignable(target.unit.commander, "59")) {
							morale = morale + 10;
						}
						// Each reduction is floored at 1 so that the retreat formula stays below
						// certainty. Example: 15 - 20 = -5, which becomes 1.
						if (playerHasGeneral) {
							if (game.computerMainGroup.members.contains(target.unit.commander)) {
								morale = morale - 20;
								if (morale <= 0) {
									morale = 1;
								}
							}
						}
						if (enemyHasGeneral) {
							if (game.playerMainGroup.members.contains(target.unit.commander)) {
								morale = morale - 20;
								if (morale <= 0) {
									morale = 1;
								}
							}
						}
						// low morale makes ordinary soldiers fall back
						if (target.unit.type != SoldierType.GENERAL) {
							// Retreat chance in percent is (100 - morale) * 100 / 255. Example:
							// morale 49 gives 51 * 100 / 255 = 20, so rolls 0 to 19 retreat, about
							// 20%. A morale of 100 or more never retreats.
							int tacticalLuck = new Random().nextInt(100);
							if (tacticalLuck < (100 - morale) * 100.0f / 255.0f) {
								currentCommand = SoldierCommandType.BACKOFF;
							}
						}
						// The loop walks a copy because flankAttack calls tickStrategies, which
						// removes expired entries from screen.strategies during the loop.
						for (TroopSlot tempItem : new ArrayList<>(screen.strategies)) {
							if (tempItem.active) {
								// A GeneralStrategy owned by one side makes the opposing general
								// skip its turn: the command becomes null and roundEnded moves on
								// to the next unit.
								if (tempItem instanceof GeneralStrategy) {
									if (game.isSaved && target.unit.forceType == SoldierForceType.PLAYER && target.unit.type == SoldierType.GENERAL) {
										currentCommand = null;
										roundEnded = true;
									} else if (!game.isSaved && target.unit.forceType == SoldierForceType.ENEMY && target.unit.type == SoldierType.GENERAL) {
										currentCommand = null;
										roundEnded = true;
									}
								} else if (tempItem instanceof AllSoldiersStrategy) {
									if (!game.isSaved) {
										flankAttack(true);
									} else {
										flankAttack(false);
									}
								}
							} else {
								if (tempItem instanceof GeneralStrategy) {
									if (game.isSaved && target.unit.forceType == SoldierForceType.ENEMY && target.unit.type == SoldierType.GENERAL) {
										currentCommand = null;
										roundEnded = true;
									} else if (!game.isSaved && target.unit.forceType == SoldierForceType.PLAYER && target.unit.type == SoldierType.GENERAL) {
										currentCommand = null;
										roundEnded = true;
									}
								} else if (tempItem instanceof AllSoldiersStrategy) {
									if (game.isSaved) {
										flankAttack(true);
									} else {
										flankAttack(false);
									}
								}
							}
						}
						if (target.unit.type == SoldierType.GENERAL) {
							if (GameUtils.isAssignable(target.unit.commander, "0F")) {
								// Chance is level in 1000. Example: level 250 gives a 25% chance
								// of one extra cell of reach this tick.
								int sharpshooterChance = new Random().nextInt(1000);
								if (sharpshooterChance < target.unit.commander.getLevel()) {
									attackPower += 1;
									GameUtils.showToast(target.unit.commander.getFullName() + "的技能【弓神】被触发！");
								}
							}
						}
						SoldierWidget enemyTarget;
						// Integer division makes the chance level / 100 percent, so level 250
						// gives 2%. With byTroopForce true, findTargetInRange no longer skips
						// same-side units, so the acting unit may pick its own side.
						if (game.terrainType != TerrainType.CITY && GameUtils.isAssignable(game.playerKing, "00") && target.unit.commander.code.contentEquals(game.computerKing.code)) {
							if (new Random().nextInt(100) < game.playerKing.getLevel() / 100) {
								GameUtils.showToast(game.playerKing.getFullName() + "的技能【离魂】生效，敌军自相残杀！");
								enemyTarget = findTargetInRange(target, attackPower, true);
							} else {
								enemyTarget = findTargetInRange(target, attackPower, false);
							}
						} else if (game.terrainType != TerrainType.CITY && GameUtils.isAssignable(game.computerKing, "00") && target.unit.commander.code.contentEquals(game.playerKing.code)) {
							if (new Random().nextInt(100) < game.computerKing.getLevel() / 100) {
								GameUtils.showToast(game.computerKing.getFullName() + "的技能【离魂】生效，敌军自相残杀！");
								enemyTarget = findTargetInRange(target, attackPower, true);
							} else {
								enemyTarget = findTargetInRange(target, attackPower, false);
							}
						} else {
							enemyTarget = findTargetInRange(target, attackPower, false);
						}
						// If a target is already in reach during phase 1 and the unit is not
						// retreating, movement is used up at once and the unit goes straight to
						// attacking.
						if (enemyTarget != null && currentCommand != SoldierCommandType.BACKOFF && phase == 1) {
							advanceCount = moveBudget;
							phase = 2;
						}
						// ADVANCED takes one straight step per tick toward the opponent's edge. In
						// phase 2 it makes one attack per tick, and a lethal hit returns the unit
						// to phase 1 to move again.
						if (currentCommand == SoldierCommandType.ADVANCED) {
							if (phase == 1) {
								if (advanceCount < moveBudget) {
									++advanceCount;
									issueMoveOrReturn(target, true);
								}
							} else if (phase == 2) {
								if (enemyTarget != null) {
									if (actionCount < actionBudget) {
										++actionCount;
										if (resolveAttack(target, enemyTarget)) {
											phase = 1;
										}
									} else {
										actionCount = actionBudget;
										roundEnded = true;
									}
								} else {
									actionCount = actionBudget;
									roundEnded = true;
								}
							}
						} else if (currentCommand == SoldierCommandType.BACKOFF) {
							if (phase == 1) {
								moveBudget = 1;
								issueMoveOrReturn(target, false);
								++advanceCount;
							} else if (phase == 2) {
								actionCount = actionBudget;
								roundEnded = true;
							}
						} else if (currentCommand == SoldierCommandType.STANDBY) {
							if (phase == 1) {
								advanceCount = moveBudget;
								unchanged = true;
							} else if (phase == 2) {
								if (enemyTarget != null) {
									if (actionCount < actionBudget) {
										++actionCount;
										if (resolveAttack(target, enemyTarget)) {
											phase = 1;
										}
									} else {
										actionCount = actionBudget;
										roundEnded = true;
									}
								} else {
									actionCount = actionBudget;
									roundEnded = true;
								}
							}
						} else if (currentCommand == SoldierCommandType.SURROUND) {
							if (phase == 1) {
								if (advanceCount < moveBudget) {
									++advanceCount;
									moveAlongPath(target, enemyTarget);
								}
							} else if (phase == 2) {
								if (enemyTarget != null) {
									if (actionCount < actionBudget) {
										++actionCount;
										if (resolveAttack(target, enemyTarget)) {
											phase = 1;
										}
									} else {
										actionCount = actionBudget;
										roundEnded = true;
									}
								} else {
									actionCount = actionBudget;
									roundEnded = true;
								}
							}
						} else {
							actionCount = actionBudget;
							roundEnded = true;
						}
						// Precedence groups this as (phase 1 and steps used up) or (phase 2 and
						// actions used up) or roundEnded.
						if (phase == 1 && advanceCount >= moveBudget || phase == 2 && actionCount >= actionBudget || roundEnded) {
							boolean unitFinished = false;
							// Phase 1 becomes 2. Phase 2 becomes 1, and only when both counters
							// are used up does the unit hand over to the next one. Example: with a
							// move budget of 2 and an action budget of 1, the unit steps twice,
							// attacks once, and then unitIndex advances.
							if (phase == 1) {
								phase = 2;
							} else if (phase == 2) {
								phase = 1;
								if (advanceCount >= moveBudget && actionCount >= actionBudget) {
									advanceCount = 0;
									actionCount = 0;
									// Budgets are restored from the template, so bonuses from
									// kills or skill overrides last only for the turn in which
									// they arose.
									target.unit.cost = templatesByType.get(target.unit.type).hits;
									target.unit.strength = templatesByType.get(target.unit.type).steps;
									++unitIndex;
									unitFinished = true;
								}
							}
							// Ending the round early resets both counters and advances to the next
							// unit, unless the branch above already did.
							if (roundEnded) {
								phase = 1;
								advanceCount = 0;
								actionCount = 0;
								if (!unitFinished) {
									target.unit.cost = templatesByType.get(target.unit.type).hits;
									target.unit.strength = templatesByType.get(target.unit.type).steps;
									++unitIndex;
								}
							}
							// Strategies age once per full cycle, when the player's round hands
							// over to the enemy.
							if (unitIndex > requestedUnits) {
								unitIndex = 0;
								if (screen.roundType == WarScreen.RoundType.PLAYER) {
									tickStrategies();
								}
								switch (screen.roundType) {
									case PLAYER:
										screen.roundType = WarScreen.RoundType.ENEMY;
										break;
									case ENEMY:
										screen.roundType = WarScreen.RoundType.PLAYER;
										break;
									default:
										break;
								}
							}
						}
					}
					if (!roundEnded && !unchanged) {
						elapsed = 0;
					}
				}
			}
		});
	}

	/**
	 * Each call lowers every strategy's capacity by one and drops those at zero or below. Example:
	 * capacity 2 is removed on the second call. Both the round flip and each flank attack call it.
	 */
	private void tickStrategies() {
		Iterator<TroopSlot> iterator = screen.strategies.iterator();
		while (iterator.hasNext()) {
			TroopSlot tempItem = iterator.next();
			Logger.log(tempItem.toString() + " round " + tempItem.capacity);
			--tempItem.capacity;
			if (tempItem.capacity <= 0) {
				iterator.remove();
				Logger.log(tempItem.toString() + " is removed");
			}
		}
	}

	/**
	 * Searches a path over a grid where only the mover's own side blocks, but animates only the
	 * first step, so a unit advances one tile per tick. No path, a path of one node (already at
	 * the goal), or an occupied next cell falls back to a plain straight step.
	 */
	private synchronized void moveAlongPath(SoldierWidget target, SoldierWidget rivalUnit) {
		TiledMapTileLayer layer = screen.tileLayer;
		int[] tileIds = screen.blockedTileIds;
		boolean[][] blocked = buildBlockedGrid(target, rivalUnit);
		SimpleTileGraph tileGraph = new SimpleTileGraph(layer, tileIds, blocked);
		PathSearch pathFinder = new PathSearch(tileGraph);
		// unit.attack and unit.defense serve as the unit's column and row here and throughout the
		// class.
		pathFinder.setStart(target.unit.attack, target.unit.defense);
		if (rivalUnit != null) {
			pathFinder.setGoal(rivalUnit.unit.attack, rivalUnit.unit.defense);
		} else {
			if (screen.roundType == WarScreen.RoundType.PLAYER) {
				pathFinder.setGoal(enemyGeneral.unit.attack, enemyGeneral.unit.defense);
			} else {
				pathFinder.setGoal(playerGeneral.unit.attack, playerGeneral.unit.defense);
			}
		}
		DefaultGraphPath<TileNode> path = pathFinder.findPath();
		if (path == null || path.getCount() <= 1) {
			issueMoveOrReturn(target, true);
			return;
		}
		int nextC = path.get(1).x;
		int nextR = path.get(1).y;
		if (unitAt(new GridPosition(nextC, nextR)) != null) {
			issueMoveOrReturn(target, true);
			return;
		}
		int startC = path.get(0).x;
		int startR = path.get(0).y;
		nextC = path.get(1).x;
		nextR = path.get(1).y;
		// Walk frames are picked from the step direction before animating. The first action built
		// by buildMoveSequence sets frames again when it runs.
		int oldC = target.unit.attack;
		int oldR = target.unit.defense;
		if (oldR == nextR) {
			if (oldC < nextC) {
				target.setMoveRange(new int[]{4, 8, 5}, true);
			} else {
				if (oldR > nextR) {
					target.setMoveRange(new int[]{4, 8, 5}, false);
				}
			}
		} else if (oldC == nextC) {
			if (oldR > nextR) {
				target.setMoveRange(new int[]{0, 6, 1}, true);
			} else {
				if (oldR < nextR) {
					target.setMoveRange(new int[]{2, 7, 3}, false);
				}
			}
		}
		animateStepPath(target, startC, startR, nextC, nextR);
	}

	/**
	 * The parameter names hold column then row, in that order. The unit's grid position is updated
	 * only by the final run action, so unitAt and target searches see the old cell until the tween
	 * finishes.
	 */
	private void animateStepPath(final SoldierWidget unit, int currentR, int currentC, final int targetR, final int targetC) {
		SequenceAction move = buildMoveSequence(currentR, currentC, targetR, targetC);
		move.addAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				unit.unit.setStats(targetR, targetC);
			}
		}));
		unit.addAction(move);
	}

	/**
	 * The first action sets walking frames once, guarded by the moved flag, and the MoveToAction
	 * slides the actor to pixel coordinates over 0.05 s. Example: column 3 with tile width 32 and
	 * unitScaleX 2 gives x = 192.
	 */
	private SequenceAction buildMoveSequence(final int startRow, final int startCol, final int endRow, final int endCol) {
		SequenceAction action = new SequenceAction();
		action.addAction(new Action() {
			boolean moved = false;

			@Override
			public boolean act(float delta) {
				if (!(actor instanceof SoldierWidget) || moved) {
					return true;
				}
				SoldierWidget self = (SoldierWidget) actor;
				if (endCol == startCol) {
					if (endRow > startRow) {
						self.setMoveRange(new int[]{4, 8, 5}, true);
					} else {
						self.setMoveRange(new int[]{4, 8, 5}, false);
					}
				} else if (endRow == startRow) {
					if (endCol > startCol) {
						self.setMoveRange(new int[]{2, 7, 3}, false);
					} else {
						self.setMoveRange(new int[]{0, 6, 1}, false);
					}
				}
				moved = true;
				return true;
			}
		});
		MoveToAction move = new MoveToAction();
		move.setPosition(endRow * screen.tileLayer.getTileWidth() * screen.unitScaleX, endCol * screen.tileLayer.getTileHeight() * screen.unitScaleY);
		move.setDuration(0.05f);
		action.addAction(move);
		return action;
	}

	/**
	 * Only ordinals 1 to 4 map to order slots 0 to 3. Any other type leaves the orders unchanged.
	 * Reordering SoldierType changes which types map to which slot.
	 */
	private void setCommandForType(SoldierType targetType, SoldierCommandType command) {
		switch (targetType.ordinal()) {
			case 1:
				screen.playerOrders[0] = command;
				break;
			case 2:
				screen.playerOrders[1] = command;
				break;
			case 3:
				screen.playerOrders[2] = command;
				break;
			case 4:
				screen.playerOrders[3] = command;
				break;
			default:
				break;
		}
	}

	/**
	 * The player side advances toward higher columns and retreats toward lower ones; the enemy
	 * side does the reverse. The unit moves only if the chosen cell is free.
	 */
	private synchronized void issueMoveOrReturn(SoldierWidget units, boolean isAdvance) {
		GridPosition target = null;
		GridPosition curPos = new GridPosition(units.unit.attack, units.unit.defense);
		switch (units.unit.forceType) {
			case PLAYER:
				if (isAdvance) {
					target = findCellAhead(curPos);
					// reaching the far edge switches the whole type to surround
					if ((target == null || target.x == mapCols - 1) && !GameContext.getInstance().game.isSaved) {
						setCommandForType(units.unit.type, SoldierCommandType.SURROUND);
					}
				} else {
					// A player general that retreats while at column 0, or an enemy general at
					// column 15, runs the retreat flow. The unit may still take a step afterwards.
					if (units.unit.type == SoldierType.GENERAL && units.unit.attack == 0) {
						retreatGeneral(units.unit.commander);
					}
					target = findCellBehind(curPos);
				}
				break;
			case ENEMY:
				if (isAdvance) {
					target = findCellBehind(curPos);
					// An enemy unit that is stuck or has reached column 0 while isSaved is true
					// switches its whole type slot to SURROUND.
					if ((target == null || target.x == 0) && GameContext.getInstance().game.isSaved) {
						setCommandForType(units.unit.type, SoldierCommandType.SURROUND);
					}
				} else {
					if (units.unit.type == SoldierType.GENERAL && curPos.x == 15) {
						retreatGeneral(units.unit.commander);
					}
					target = findCellAhead(curPos);
				}
				break;
			default:
				break;
		}
		if (target != null && unitAt(target) == null) {
			animateStepPath(units, units.unit.attack, units.unit.defense, target.x, target.y);
		}
	}

	/**
	 * Only checks cells strictly between two units that share a row or a column. Pairs that share
	 * neither report no blocking. A tile whose id appears in screen.blockedTileIds counts as
	 * blocking, the same as in isCellBlocked.
	 */
	private boolean hasBlockingTerrain(SoldierWidget current, SoldierWidget targetRef) {
		boolean blockedBetween = false;
		int[] blockingIds = screen.blockedTileIds;
		if (current.unit.defense == targetRef.unit.defense) {
			int startCol = Math.min(current.unit.attack, targetRef.unit.attack);
			int endCol = Math.max(current.unit.attack, targetRef.unit.attack);
			// Only the cells strictly between the two units are scanned. Example: columns 2 and 5
			// check columns 3 and 4. The break leaves only the id loop, but once the flag is set
			// it stays set.
			for (int checkCol = startCol + 1; checkCol < endCol; ++checkCol) {
				int rowPos = current.unit.defense;
				TiledMapTileLayer.Cell cell = screen.tileLayer.getCell(checkCol, rowPos);
				int tileId = cell.getTile().getId();
				for (int idx = 0; idx < blockingIds.length; ++idx) {
					if (blockingIds[idx] == tileId) {
						blockedBetween = true;
						break;
					}
				}
			}
		} else if (current.unit.attack == targetRef.unit.attack) {
			int startRow = Math.min(current.unit.defense, targetRef.unit.defense);
			int endRow = Math.max(current.unit.defense, targetRef.unit.defense);
			for (int checkRow = startRow + 1; checkRow < endRow; ++checkRow) {
				TiledMapTileLayer.Cell cell = screen.tileLayer.getCell(current.unit.attack
						, checkRow);
				int tileId = cell.getTile().getId();
				for (int idx = 0; idx < blockingIds.length; ++idx) {
					if (blockingIds[idx] == tileId) {
						blockedBetween = true;
						break;
					}
				}
			}
		}
		return blockedBetween;
	}

	/**
	 * Tries the cell to the left, then row + 1, then row - 1, and returns the first that is
	 * neither blocked nor occupied. At column 0 it returns null without looking at vertical cells.
	 * Example: (0, 4) gives null, while (3, 4) with (2, 4) blocked goes on to try (3, 5).
	 */
	private synchronized GridPosition findCellBehind(GridPosition cellPos) {
		if (cellPos.x - 1 >= 0) {
			GridPosition curCell = new GridPosition(cellPos.x - 1, cellPos.y);
			if (!isCellBlocked(curCell) && unitAt(curCell) == null) {
				return curCell;
			}
		} else {
			return null;
		}
		if (cellPos.y + 1 < mapRows) {
			GridPosition curCell = new GridPosition(cellPos.x, cellPos.y + 1);
			if (!isCellBlocked(curCell) && unitAt(curCell) == null) {
				return curCell;
			}
		} else {
			if (cellPos.y - 1 >= 0) {
				GridPosition curCell = new GridPosition(cellPos.x, cellPos.y - 1);
				if (!isCellBlocked(curCell) && unitAt(curCell) == null) {
					return curCell;
				}
			} else {
				return null;
			}
		}
		if (cellPos.y - 1 >= 0) {
			GridPosition curCell = new GridPosition(cellPos.x, cellPos.y - 1);
			if (!isCellBlocked(curCell) && unitAt(curCell) == null) {
				return curCell;
			}
		} else {
			return null;
		}
		return null;
	}

	/**
	 * Mirror of findCellBehind that looks right first. At the last column it returns null at once,
	 * and the caller treats that as reaching the edge.
	 */
	private synchronized GridPosition findCellAhead(GridPosition cellPos) {
		if (cellPos.x + 1 < mapCols) {
			GridPosition curCell = new GridPosition(cellPos.x + 1, cellPos.y);
			if (!isCellBlocked(curCell) && unitAt(curCell) == null) {
				return curCell;
			}
		} else {
			return null;
		}
		if (cellPos.y + 1 < mapRows) {
			GridPosition curCell = new GridPosition(cellPos.x, cellPos.y + 1);
			if (!isCellBlocked(curCell) && unitAt(curCell) == null) {
				return curCell;
			}
		} else {
			if (cellPos.y - 1 >= 0) {
				GridPosition curCell = new GridPosition(cellPos.x, cellPos.y - 1);
				if (!isCellBlocked(curCell) && unitAt(curCell) == null) {
					return curCell;
				}
			} else {
				return null;
			}
		}
		if (cellPos.y - 1 >= 0) {
			GridPosition curCell = new GridPosition(cellPos.x, cellPos.y - 1);
			if (!isCellBlocked(curCell) && unitAt(curCell) == null) {
				return curCell;
			}
		} else {
			return null;
		}
		return null;
	}

	/**
	 * Stores each side's total remaining soldier count as its king's mobility, then charges the
	 * fleeing general 10 to 15 health. Example: health 12 and a roll of 13 leaves nothing, so the
	 * general is set to 0 and handled as defeated instead of retreating.
	 */
	private void retreatGeneral(Role general) {
		Game game = GameContext.getInstance().game;
		int guardHealth = 0;
		for (SoldierWidget playerUnit : playerUnits) {
			guardHealth += playerUnit.unit.count;
		}
		game.playerKing.setMobility(guardHealth);
		int remainValue = 0;
		for (SoldierWidget enemyUnit : enemyUnits) {
			remainValue += enemyUnit.unit.count;
		}
		game.computerKing.setMobility(remainValue);
		int fleeDamage = new Random().nextInt(6) + 10;
		if (general.health - fleeDamage > 0) {
			general.setHealth(general.health - fleeDamage);
			GameUtils.showToast(general.getFullName() + "在逃跑过程中丧失体力" + fleeDamage + "点！");
			// The next screen receives the general first and the opposing king second.
			List<Role> roles = new ArrayList<>();
			roles.add(general);
			if (general.code.contentEquals(game.playerKing.code)) {
				roles.add(game.computerKing);
			} else {
				roles.add(game.playerKing);
			}
			showBackToBattle(roles, BackToBattleType.GENERAL_BACKOFF);
		} else {
			general.setHealth(0);
			handleGeneralDefeat(general);
		}
	}

	/**
	 * Builds the same two-role list as retreatGeneral, with the general first, and requests the
	 * death outcome.
	 */
	void handleGeneralDefeat(Role general) {
		List<Role> roles = new ArrayList<>();
		roles.add(general);
		if (general.code.contentEquals(GameContext.getInstance().game.playerKing.code)) {
			roles.add(GameContext.getInstance().game.computerKing);
		} else {
			roles.add(GameContext.getInstance().game.playerKing);
		}
		showBackToBattle(roles, BackToBattleType.GENERAL_DIE);
	}

	/**
	 * Rebuilds the screen menu at once, then after 2 s posts the screen switch back to the render
	 * thread. Later calls return early once one switch is pending.
	 */
	private void showBackToBattle(final List<Role> roles, final BackToBattleType type) {
		if (returnScheduled) {
			return;
		}
		returnScheduled = true;
		if (screen != null) {
			screen.buildMenuDialog();
		}
		Timer.schedule(new Timer.Task() {
			@Override
			public void run() {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						ScreenSwitcher.getInstance().switchScreen(ScreenEnum.BACK_TO_BATTLE, roles, type);
					}
				});
			}
		}, 2f);
	}

	/**
	 * Finds the unit by its grid cell, searching the player array first, and builds a copy one
	 * slot shorter. Example: length 4 with index 1 copies slot 0, then slots 2 and 3 into 1 and 2.
	 * Generals are not in either array, so for them only the screen fields are rewritten.
	 */
	void removeUnit(SoldierWidget unit) {
		int index = -1;
		for (int idx = 0; idx < playerUnits.length; ++idx) {
			if (playerUnits[idx] == null) {
				continue;
			}
			if (unit.unit.defense == playerUnits[idx].unit.defense && unit.unit.attack == playerUnits[idx].unit.attack) {
				index = idx;
				break;
			}
		}
		if (index == -1) {
			for (int idx = 0; idx < enemyUnits.length; ++idx) {
				if (enemyUnits[idx] == null) {
					continue;
				}
				if (unit.unit.defense == enemyUnits[idx].unit.defense && unit.unit.attack == enemyUnits[idx].unit.attack) {
					index = idx;
					break;
				}
			}
			if (index != -1) {
				SoldierWidget[] copyDestination = new SoldierWidget[enemyUnits.length - 1];
				System.arraycopy(enemyUnits, 0, copyDestination, 0, index);
				System.arraycopy(enemyUnits, index + 1, copyDestination, index, enemyUnits.length - 1 - index);
				enemyUnits = copyDestination;
			}
		} else {
			SoldierWidget[] copyDestination = new SoldierWidget[playerUnits.length - 1];
			System.arraycopy(playerUnits, 0, copyDestination, 0, index);
			System.arraycopy(playerUnits, index + 1, copyDestination, index, playerUnits.length - 1 - index);
			playerUnits = copyDestination;
		}
		if (screen != null) {
			screen.playerSoldierActors = playerUnits;
			screen.enemySoldierActors = enemyUnits;
		}
	}

	/**
	 * Returns the first SoldierWidget child of unitGroup at that cell, so child order decides
	 * which one is returned if several share a cell.
	 */
	public final SoldierWidget unitAt(GridPosition position) {
		for (Actor item : screen.unitGroup.getChildren()) {
			if (!(item instanceof SoldierWidget)) continue;
			SoldierWidget actor = (SoldierWidget) item;
			if (actor.unit.attack != position.x) continue;
			if (actor.unit.defense != position.y) continue;
			return actor;
		}
		return null;
	}

	/**
	 * Arrays.binarySearch needs screen.blockedTileIds sorted ascending, otherwise the lookup
	 * result is undefined. A tile id found in that array counts as blocked here, as do the cells
	 * listed in screen.blockedCells.
	 */
	private synchronized boolean isCellBlocked(GridPosition cell) {
		boolean occupied = false;
		TiledMapTileLayer.Cell tmx = screen.tileLayer.getCell(cell.x, cell.y);
		int tileId = tmx.getTile().getId();
		if (Arrays.binarySearch(screen.blockedTileIds, tileId) >= 0) {
			occupied = true;
		}
		// The listed cells are checked only when the tile id did not already block.
		if (!occupied) {
			for (GridPosition item : screen.blockedCells) {
				if (cell.x != item.x) continue;
				if (cell.y != item.y) continue;
				occupied = true;
				break;
			}
		}
		return occupied;
	}

	/**
	 * Returns the first unit in unitGroup child order that qualifies, not the nearest. A candidate
	 * must share a row or a column with the attacker within range, must not be the attacker
	 * itself, and must be on the other side unless byTroopForce is true. Example: an attacker at
	 * (5, 2) with range 3 can reach (7, 2), but not (5, 6), which is 4 away, or (6, 3), which
	 * shares neither line.
	 */
	public final synchronized SoldierWidget findTargetInRange(SoldierWidget attacker, int range, boolean byTroopForce) {
		boolean reachable;
		SoldierWidget entity = null;
		for (Actor item : screen.unitGroup.getChildren()) {
			if (!(item instanceof SoldierWidget)) continue;
			SoldierWidget actor = (SoldierWidget) item;
			if ((Math.abs(attacker.unit.attack - actor.unit.attack) > range || attacker.unit.defense != actor.unit.defense)
					&& (Math.abs(attacker.unit.defense - actor.unit.defense) > range || attacker.unit.attack != actor.unit.attack)
					|| attacker == actor || attacker.unit.forceType == actor.unit.forceType && !byTroopForce) {
				continue;
			}
			// Chebyshev distance. Since the candidate shares a line, this equals the distance
			// along that line.
			int diff = Math.max(Math.abs(attacker.unit.attack - actor.unit.attack), Math.abs(attacker.unit.defense - actor.unit.defense));
			reachable = true;
			// Two generals can engage only when they are exactly one cell apart.
			if (attacker.unit.type == SoldierType.GENERAL && actor != null && actor.unit.type == SoldierType.GENERAL) {
				if (diff != 1) {
					reachable = false;
				}
			} else if (actor != null && GameContext.getInstance().game.terrainType != TerrainType.CITY) {
				if (hasBlockingTerrain(attacker, actor)) {
					reachable = false;
				}
			} else if (actor != null && GameContext.getInstance().game.terrainType == TerrainType.CITY
					&& isAttackInRange(attacker, diff) && hasBlockingTerrain(attacker, actor)) {
				reachable = false;
			}
			// Soldier units with no troops left are skipped, while generals and ALL-type units
			// stay targetable.
			if (reachable && actor.unit.type != SoldierType.GENERAL && actor.unit.type != SoldierType.ALL && actor.unit.count <= 0) {
				reachable = false;
			}
			if (reachable) {
				entity = actor;
				break;
			}
		}
		return entity;
	}

	/**
	 * The grid is indexed [column][row]. Side is decided by membership in playerUnits or by being
	 * playerGeneral, not by forceType. Only the mover's own side is marked blocked, so opposing
	 * units' cells stay open as path goals.
	 */
	private boolean[][] buildBlockedGrid(SoldierWidget mover, SoldierWidget otherObj) {
		boolean[][] blocked = new boolean[screen.mapWidth][screen.mapHeight];
		boolean moverIsPlayer = false;
		for (int idx = 0; idx < playerUnits.length; idx++) {
			if (mover == playerUnits[idx]) {
				moverIsPlayer = true;
				break;
			}
		}
		if (mover == playerGeneral) {
			moverIsPlayer = true;
		}
		for (Actor item : screen.unitGroup.getChildren()) {
			if (!(item instanceof SoldierWidget)) continue;
			SoldierWidget actor = (SoldierWidget) item;
			boolean otherIsPlayer = false;
			for (int idx = 0; idx < playerUnits.length; idx++) {
				if (actor == playerUnits[idx]) {
					if (actor != mover) {
						otherIsPlayer = true;
						break;
					}
				}
			}
			if (actor == playerGeneral) {
				if (actor != mover) {
					otherIsPlayer = true;
				}
			}
			if (moverIsPlayer) {
				if (otherIsPlayer) {
					blocked[actor.unit.attack][actor.unit.defense] = true;
				}
			} else {
				if (!otherIsPlayer) {
					blocked[actor.unit.attack][actor.unit.defense] = true;
				}
			}
		}
		// without a target, the opposing general's cell stays open as the goal
		if (otherObj == null) {
			if (screen.roundType == WarScreen.RoundType.PLAYER) {
				blocked[enemyGeneral.unit.attack][enemyGeneral.unit.defense] = false;
			} else {
				blocked[playerGeneral.unit.attack][playerGeneral.unit.defense] = false;
			}
		}
		return blocked;
	}

	/**
	 * Decides melee (true) or an arrow shot (false) in resolveAttack. Generals fight in melee
	 * unless they pass the "0F" check and are more than 3 cells away. The listed foot and cavalry
	 * types always fight in melee, crossbow knights and horse archers only when adjacent, and
	 * every other type shoots.
	 */
	private static boolean isAttackInRange(SoldierWidget attacker, int distance) {
		boolean reachable = false;
		switch (attacker.unit.type) {
			case GENERAL:
				reachable = !(GameUtils.isAssignable(attacker.unit.commander, "0F") && distance > 3);
				break;
			case KNIGHT:
			case LIGHT_KNIGHT:
			case HEAVY_KNIGHT:
			case XILIANG_KNIGHT:
			case RIFLEMAN:
			case LIGHT_RIFLEMAN:
			case HEAVY_RIFLEMAN:
			case PLANT_ARMOR:
			case TIGER_PROTECT:
				reachable = true;
				break;
			case CROSSBOW_KNIGHT:
			case HORSE_ARCHER:
				reachable = distance == 1;
				break;
			default:
				break;
		}
		return reachable;
	}

	/**
	 * Scans a 3 by 3 block in front of the general (columns +1 to +3 for the player side, -3 to -1
	 * for the enemy, rows -1 to +1), collects opposing units, and queues one action on the general
	 * that attacks each of them in turn. Example: a player general at (10, 4) checks columns 11 to
	 * 13, rows 3 to 5.
	 */
	private void flankAttack(final boolean playerSide) {
		final SoldierWidget general;
		if (playerSide) {
			general = playerGeneral;
		} else {
			general = enemyGeneral;
		}
		int start;
		int end;
		if (playerSide) {
			start = 1;
			end = 3;
		} else {
			start = -3;
			end = -1;
		}
		final List<SoldierWidget> troopSlots = new ArrayList<>();
		for (int offsetX = start; offsetX <= end; offsetX += 1) {
			for (int offsetY = -1; offsetY <= 1; offsetY += 1) {
				// Cells off the map are skipped before calling unitAt.
				if (general.unit.attack + offsetX < 0 || general.unit.attack + offsetX >= mapCols) {
					continue;
				}
				if (general.unit.defense + offsetY < 0 || general.unit.defense + offsetY >= mapRows) {
					continue;
				}
				SoldierWidget foundUnit = unitAt(new GridPosition(general.unit.attack + offsetX, general.unit.defense + offsetY));
				if (foundUnit != null) {
					if (playerSide && foundUnit.unit.forceType == SoldierForceType.ENEMY) {
						troopSlots.add(foundUnit);
					} else if (!playerSide && foundUnit.unit.forceType == SoldierForceType.PLAYER) {
						troopSlots.add(foundUnit);
					}
				}
			}
		}
		SequenceAction action = new SequenceAction();
		action.addAction(new Action() {
			@Override
			public boolean act(float v) {
				if (actor instanceof SoldierWidget) {
					((SoldierWidget) actor).setMoveRange(new int[]{8, 9, 10, 11}, playerSide);
				}
				return true;
			}
		});
		final Runnable onFinished = new Runnable() {
			@Override
			public void run() {
				if (screen != null) {
					screen.buildMenuDialog();
				}
			}
		};
		action.addAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				for (SoldierWidget widget : troopSlots) {
					resolveAttack(general, widget);
				}
				onFinished.run();
			}
		}));
		// The attacks run later when the general's action plays, but the strategies age at once,
		// during this call.
		general.addAction(action);
		tickStrategies();
	}

	/**
	 * Works out damage and the result flags straight away, queues a melee or arrow animation that
	 * ends in applyHit, and returns whether the hit is lethal. The caller therefore sees a kill
	 * before applyHit changes any counts.
	 */
	private boolean resolveAttack(final SoldierWidget attacker, final SoldierWidget defender) {
		int range = Math.max(Math.abs(attacker.unit.attack - defender.unit.attack), Math.abs(attacker.unit.defense - defender.unit.defense));
		isAttackInRange(attacker, range);
		Role attFriend = attacker.unit.commander;
		Role defTarget = defender.unit.commander;
		Game game = GameContext.getInstance().game;
		int strategyDamage = 0;
		// A MixedArmyStrategy adds 5 to 9 for units of the owning side's king. A
		// VolleyArcherStrategy adds 10 to 19 for that king's archers. Hits on PLANT_ARMOR double
		// the whole sum gathered so far. tacticBonus takes the running sum when a mixed-army entry
		// is reached.
		for (TroopSlot tempItem : screen.strategies) {
			if (tempItem instanceof MixedArmyStrategy) {
				if (tempItem.active) {
					if (game.isSaved) {
						if (attFriend.code.contentEquals(game.computerKing.code)) {
							strategyDamage += 5;
							strategyDamage += new Random().nextInt(5);
						}
					} else {
						if (attFriend.code.contentEquals(game.playerKing.code)) {
							strategyDamage += 5;
							strategyDamage += new Random().nextInt(5);
						}
					}
				} else {
					if (game.isSaved) {
						if (attFriend.code.contentEquals(game.playerKing.code)) {
							strategyDamage += 5;
							strategyDamage += new Random().nextInt(5);
						}
					} else {
						if (attFriend.code.contentEquals(game.computerKing.code)) {
							strategyDamage += 5;
							strategyDamage += new Random().nextInt(5);
						}
					}
				}
				tacticBonus = strategyDamage;
			} else if (tempItem instanceof VolleyArcherStrategy) {
				if (attacker.unit.type == SoldierType.ARCHER) {
					if (tempItem.active) {
						if (game.isSaved) {
							if (attFriend.code.contentEquals(game.computerKing.code)) {
								strategyDamage += 10;
								strategyDamage += new Random().nextInt(10);
							}
						} else {
							if (attFriend.code.contentEquals(game.playerKing.code)) {
								strategyDamage += 10;
								strategyDamage += new Random().nextInt(10);
							}
						}
					} else {
						if (game.isSaved) {
							if (attFriend.code.contentEquals(game.playerKing.code)) {
								strategyDamage += 10;
								strategyDamage += new Random().nextInt(10);
							}
						} else {
							if (attFriend.code.contentEquals(game.computerKing.code)) {
								strategyDamage += 10;
								strategyDamage += new Random().nextInt(10);
							}
						}
					}
					if (defender.unit.type == SoldierType.PLANT_ARMOR) {
						strategyDamage *= 2;
					}
				}
			}
		}
		int baseDamage;
		// A general hurts only soldier units. Against a general or an ALL unit its base damage is
		// 0, so only strategy damage and the minimum of 1 apply.
		if (attacker.unit.type == SoldierType.GENERAL) {
			float here = attFriend.damage;
			if (defender.unit.type != SoldierType.GENERAL && defender.unit.type != SoldierType.ALL) {
				float there = templatesByType.get(defender.unit.type).shield;
				int weaponDamage = GameUtils.getAttributeValue(attFriend.getPrimaryEquip(), "damage");
				int extraDamage = GameUtils.getAttributeValue(attFriend.getSecondaryEquip(), "damage");
				// The secondary weapon adds only when its value is positive.
				if (extraDamage > 0) {
					weaponDamage += extraDamage;
				}
				// Example: damage 80, weapon 10, no skill bonus and a roll of 3 give 80 + 10 + 3 -
				// 3 = 90. At level 1000 that is scaled by 1.3 to 117; a shield of 20 against a
				// level-0 defender leaves 97.
				baseDamage = (int) ((here + (GameUtils.isAssignable(attFriend, "05") ? weaponDamage + attFriend.getLevel() / 100 : weaponDamage) + 3.0f - new Random().nextInt(7))
						* (attFriend.getLevel() * 0.0003f + 1.0f) - there * (defTarget.getLevel() * 0.0003f + 1.0f));
			} else {
				baseDamage = 0;
			}
		} else if (attacker.unit.type != SoldierType.ALL) {
			ChapterInfo attackerTemplate = templatesByType.get(attacker.unit.type);
			float here = attackerTemplate.attack;
			float there = attackerTemplate.shield;
			if (GameUtils.isAssignable(game.playerKing, "0B") && attFriend.code.contentEquals(game.playerKing.code) && game.terrainType != TerrainType.CITY) {
				// Integer division first: level 350 gives 350 / 100 * 2 = 6 extra attack for the
				// player king's units on the field, and 6 less, floored at 1, for the computer
				// king's units.
				here += game.playerKing.getLevel() / 100 * 2;
			} else if (GameUtils.isAssignable(game.playerKing, "0B") && attFriend.code.contentEquals(game.computerKing.code) && game.terrainType != TerrainType.CITY) {
				here -= (game.playerKing.getLevel() / 100 * 2);
				if (here < 1) {
					here = 1;
				}
			}
			if (game.terrainType == TerrainType.CITY && GameUtils.isAssignable(game.playerKing, "09") && attFriend.code.contentEquals(game.playerKing.code)) {
				here += 10;
			}
			if (game.terrainType == TerrainType.CITY && GameUtils.isAssignable(game.playerKing, "09") && attFriend.code.contentEquals(game.computerKing.code)) {
				here -= 10;
				if (here < 1) {
					here = 1;
				}
			}
			if (game.terrainType == TerrainType.CITY && GameUtils.isAssignable(game.computerKing, "0C") && attFriend.code.contentEquals(game.computerKing.code)) {
				// Replaces attack with twice the attacker's own template shield, capped at 99.
				here = 2 * there;
				if (here > 99) {
					here = 99;
				}
			}
			if (GameUtils.isAssignable(game.playerKing, "33") && attFriend.code.contentEquals(game.playerKing.code)) {
				// Integer arithmetic: a commander with health 40 adds (100 - 40) / 2 = 30 attack.
				here += ((100 - attFriend.health) / 2);
			} else if (GameUtils.isAssignable(game.computerKing, "33") && attFriend.code.contentEquals(game.computerKing.code)) {
				here += ((100 - attFriend.health) / 2);
			}
			if (game.playerMainGroup.members.contains(attFriend) && GameUtils.isAssignable(game.playerMainGroup.leader, "4A")) {
				// Both group-leader bonuses cap the running attack at 99.
				here += ((100 - game.playerMainGroup.leader.serial) / 4);
				if (here > 99) {
					here = 99;
				}
			}
			if (game.computerMainGroup.members.contains(attFriend) && GameUtils.isAssignable(game.computerMainGroup.leader, "4A")) {
				here += ((100 - game.computerMainGroup.leader.serial) / 4);
				if (here > 99) {
					here = 99;
				}
			}
			if (GameUtils.isAssignable(attFriend, "4D")) {
				if (game.playerMainGroup.members.contains(attFriend)) {
					here += (game.playerMainGroup.members.size() * 2);
				} else if (game.computerMainGroup.members.contains(attFriend)) {
					here += (game.computerMainGroup.members.size() * 2);
				}
			}
			if (GameUtils.isAssignable(attFriend, "55")) {
				here -= 5;
				if (here < 1) {
					here = 1;
				}
			}
			if (GameUtils.isAssignable(attFriend, "56")) {
				here += 15;
			}
			// Troop count scales the final damage per hundred troops.
			float hereCount = attacker.unit.count;
			if (defender.unit.type != SoldierType.GENERAL && defender.unit.type != SoldierType.ALL) {
				ChapterInfo defenderTemplate = templatesByType.get(defender.unit.type);
				float otherAttack = defenderTemplate.attack;
				float otherDefense = defenderTemplate.shield;
				float thereCount = defender.unit.count;
				// Unless the attacker or the computer king passes the "45" check, the values are
				// swapped, so hereDamage pits the attacker's adjusted attack against the
				// defender's template shield. With that check, hereDamage uses the defender's own
				// template attack instead.
				if (!GameUtils.isAssignable(attFriend, "45") && !GameUtils.isAssignable(game.computerKing, "45")) {
					float temp = otherAttack;
					otherAttack = here;
					here = temp;
				}
				// Example after the swap: attack 30, level 0, defender shield 10, roll 5 and 200
				// troops give (30 - 10 + 5) * 200 / 100 = 50.
				float hereDamage = (otherAttack * (attFriend.getLevel() * 0.0003f + 1.0f) - otherDefense * (defTarget.getLevel() * 0.0003f + 1.0f) + new Random().nextInt(11))
						* hereCount / 100.0f;
				// thereDamage is used only for the comparison below. No counter-damage is applied.
				float thereDamage = (here * (defTarget.getLevel() * 0.0003f + 1.0f) - there * (attFriend.getLevel() * 0.0003f + 1.0f) + new Random().nextInt(11))
						* thereCount / 100.0f;
				// When the attacker passes the "02" check and would deal less than it takes, it
				// gains level / 100 + 3 damage and a toast is shown.
				if (GameUtils.isAssignable(attFriend, "02") && hereDamage < thereDamage) {
					hereDamage = hereDamage + attFriend.getLevel() / 100 + 3.0f;
					GameUtils.showToast(attFriend.getFullName() + "的技能【奋威】被触发！");
				}
				baseDamage = (int) hereDamage;
			} else if (defender.unit.type == SoldierType.GENERAL) {
				int secondaryShield = GameUtils.getAttributeValue(defTarget.getSecondaryEquip(), "shield");
				int primaryShield = GameUtils.getAttributeValue(defTarget.getPrimaryEquip(), "shield");
				// The primary shield adds only when positive. Example: attack 30 at level 0
				// against shields 3 and 1 gives 30 / 3 - 4 = 6.
				int shield = primaryShield > 0 ? secondaryShield + primaryShield : secondaryShield;
				baseDamage = (int) (here * (attFriend.getLevel() * 0.0003f + 1.0f) / 3.0f - shield);
			} else {
				baseDamage = 0;
			}
		} else {
			baseDamage = 0;
		}
		int damage = baseDamage + strategyDamage;
		// An enhanced crossbow halves its damage with integer division at 5 or more cells.
		// Example: 15 becomes 7.
		switch (attacker.unit.type) {
			case ENHANCE_CROSSBOW:
				if (range >= 5) {
					damage = damage * 50 / 100;
				}
				break;
			default:
				break;
		}
		// Every resolved hit deals at least 1 before any block or dodge.
		if (damage <= 0) {
			damage = 1;
		}
		final Setting result = new Setting();
		Troop attackerInfo = attacker.unit;
		Troop defenderInfo = defender.unit;
		String resultText = "-" + damage;
		String specialText = "";
		int actualDamage;
		// A general blocks with a percent chance of wise - 50 when wise is above 60, otherwise
		// damage - 50 when damage is above 60, otherwise 10. Example: wise 75 gives 25%.
		if (defenderInfo.type == SoldierType.GENERAL) {
			int forLevel = defenderInfo.commander.damage;
			int forSkill = defenderInfo.commander.wise;
			int foResult = 10;
			if (forSkill > 60) {
				foResult = forSkill - 50;
			} else if (forLevel > 60) {
				foResult = forLevel - 50;
			}
			int forTest = new Random().nextInt(100);
			if (forTest < foResult) {
				resultText = "格档";
				actualDamage = 0;
			} else {
				resultText = "-" + damage;
				actualDamage = damage;
			}
		} else {
			actualDamage = damage;
		}
		// A horse archer's own roll replaces any block result: 60 of 70 outcomes land full damage,
		// and the rest mark a dodge that applyHit skips.
		if (attackerInfo.type == SoldierType.HORSE_ARCHER) {
			int ranResult = new Random().nextInt(70);
			if (ranResult < 60) {
				resultText = "-" + damage;
				actualDamage = damage;
			} else {
				resultText = "闪避";
				result.muted = true;
				actualDamage = 0;
			}
		}
		// fullscreen marks a lethal hit, meaning damage at least the defender's remaining health
		// or troop count. A KNIGHT that kills gets extra text shown over it.
		if (defenderInfo.type == SoldierType.GENERAL) {
			if (actualDamage >= defenderInfo.commander.health) {
				result.fullscreen = true;
			} else {
				result.fullscreen = false;
			}
		} else {
			if (actualDamage >= defenderInfo.count) {
				result.fullscreen = true;
				if (attackerInfo.type == SoldierType.KNIGHT) {
					specialText = "奋起";
				}
			} else {
				result.fullscreen = false;
			}
		}
		result.volume = actualDamage;
		result.language = resultText;
		result.theme = specialText;
		Game theGame = GameContext.getInstance().game;
		// Hitting a general outside the player's force sets the planner's ready flag, which later
		// sends every AI slot to surround.
		if (defender.unit.type == SoldierType.GENERAL && !defender.unit.commander.fief.getCurrentForceCode().contentEquals(GameContext.getInstance().playerForceCode)) {
			aiHelper.ready = true;
			Logger.log(defender.unit.commander.getFullName() + " is under attack.");
		}
		if (attacker.unit.type == SoldierType.GENERAL && defender.unit.type == SoldierType.GENERAL
				&& (Math.abs(attacker.unit.attack - defender.unit.attack) == 1 || Math.abs(attacker.unit.defense - defender.unit.defense) == 1)) {
			// two adjacent generals start a duel; the battle state is saved for the return
			if (attacker.unit.commander.fief.getCurrentForceCode().contentEquals(GameContext.getInstance().playerForceCode)) {
				theGame.isRunning = false;
			} else {
				theGame.isRunning = true;
			}
			theGame.cityIndex = screen.playerTactics;
			theGame.enemyTactics = screen.enemyTactics;
			theGame.roundType = screen.roundType;
			theGame.rowIndex = unitIndex;
			theGame.columnIndex = advanceCount;
			theGame.reserveCount = actionCount;
			theGame.selectedIndex = phase;
			screen.buildMenuDialog();
			// Stops this task before the follow-up task is scheduled one second later. No hit is
			// animated or applied in the duel branch.
			cancel();
			Timer.schedule(new WarAiTask$13(this), 1.0f);
		} else {
			// Distance along the shared row or column, or -1 when the units share neither.
			int blockedRange = -1;
			if (attacker.unit.defense == defender.unit.defense) {
				blockedRange = Math.abs(attacker.unit.attack - defender.unit.attack);
			} else if (attacker.unit.attack == defender.unit.attack) {
				blockedRange = Math.abs(attacker.unit.defense - defender.unit.defense);
			}
			if (isAttackInRange(attacker, blockedRange)) {
				int currentR = attacker.unit.attack;
				int currentC = attacker.unit.defense;
				int targetR = 0;
				int targetC = 0;
				int[] range2 = new int[]{4, 8, 5};
				int[] range3 = new int[]{8, 9, 10, 11};
				boolean targetLeft = false;
				// The melee attacker steps into the cell next to the defender. Example: attacker
				// at column 2 and defender at column 6 on the same row gives column 5, facing flag
				// true.
				if (attacker.unit.defense == defender.unit.defense) {
					if (attacker.unit.attack < defender.unit.attack) {
						targetR = defender.unit.attack - 1;
						targetC = defender.unit.defense;
						range2 = new int[]{4, 8, 5};
						range3 = new int[]{8, 9, 10, 11};
						targetLeft = true;
					} else {
						if (attacker.unit.attack > defender.unit.attack) {
							targetR = defender.unit.attack + 1;
							targetC = defender.unit.defense;
							range2 = new int[]{4, 8, 5};
							range3 = new int[]{8, 9, 10, 11};
						}
						targetLeft = false;
					}
				} else {
					if (attacker.unit.attack == defender.unit.attack) {
						if (attacker.unit.defense > defender.unit.defense) {
							targetR = defender.unit.attack;
							targetC = defender.unit.defense + 1;
							range2 = new int[]{0, 6, 1};
							range3 = new int[]{0, 1, 2, 3};
						} else if (attacker.unit.defense < defender.unit.defense) {
							targetR = defender.unit.attack;
							targetC = defender.unit.defense - 1;
							range2 = new int[]{2, 7, 3};
							range3 = new int[]{4, 5, 6, 7};
						}
					}
					targetLeft = false;
				}
				final int[] moveFrames = range2;
				final int[] attackFrames = range3;
				final boolean facingRight = targetLeft;
				SequenceAction moveAction = new SequenceAction();
				// An adjacent attacker skips the approach tween and only plays its frames.
				if (currentR != targetR || currentC != targetC) {
					moveAction = buildMoveSequence(currentR, currentC, targetR, targetC);
				}
				moveAction.addAction(new Action() {
					@Override
					public boolean act(float v) {
						if (actor instanceof SoldierWidget) {
							SoldierWidget spawn = (SoldierWidget) actor;
							spawn.setMoveRange(moveFrames, facingRight);
							spawn.setAttackRange(attackFrames, facingRight);
						}
						return true;
					}
				});
				moveAction.addAction(Actions.run(new Runnable() {
					@Override
					public void run() {
						applyHit(attacker, defender, result);
					}
				}));
				// The attacker is slid back to its starting pixels. Its grid fields never change
				// during a melee attack.
				if (currentR != targetR || currentC != targetC) {
					MoveToAction backAction = new MoveToAction();
					backAction.setDuration(0.05f);
					backAction.setPosition(currentR * screen.tileLayer.getTileWidth() * screen.unitScaleX, currentC * screen.tileLayer.getTileHeight() * screen.unitScaleY);
					moveAction.addAction(backAction);
				}
				attacker.addAction(moveAction);
			} else {
				// Arrows come from the pool, stay hidden until the shot action runs, and are added
				// to the stage so that they draw above units.
				final FrameSprite arrowSprite = arrowPool.obtain();
				arrowSprite.setScale(3f);
				arrowSprite.showFrame(1);
				arrowSprite.setVisible(false);
				arrowSprite.setRotation(0);
				screen.getStage().addActor(arrowSprite);
				int currentR = attacker.unit.attack;
				int currentC = attacker.unit.defense;
				int targetR = defender.unit.attack;
				int targetC = defender.unit.defense;
				int[] range2 = new int[]{4, 8, 5};
				int[] range3 = new int[]{8, 9, 10, 11};
				int rotDeg;
				boolean targetLeft;
				final Vector2 localV = new Vector2();
				final Vector2 vAxis = new Vector2();
				float tilePixW = screen.tileWidth * screen.unitScaleX;
				float tilePixH = screen.tileHeight * screen.unitScaleY;
				// Equal first coordinates mean the same column, so this is a vertical shot: 90
				// degrees toward higher rows and 270 toward lower. The other branch covers
				// horizontal shots at 0 or 180 degrees.
				if (currentR == targetR) {
					if (currentC < targetC) {
						range2 = new int[]{2, 7, 3};
						range3 = new int[]{4, 5, 6, 7};
						localV.x = (currentR + 0.5f) * tilePixW;
						localV.y = (currentC + 1f) * tilePixH;
						vAxis.x = (targetR + 0.5f) * tilePixW;
						vAxis.y = (targetC + 0.5f) * tilePixH;
						rotDeg = 90;
					} else if (currentC > targetC) {
						range2 = new int[]{0, 6, 1};
						range3 = new int[]{0, 1, 2, 3};
						localV.x = (currentR + 0.5f) * tilePixW;
						localV.y = currentC * tilePixH;
						vAxis.x = (targetR + 0.5f) * tilePixW;
						vAxis.y = (targetC + 0.5f) * tilePixH;
						rotDeg = 270;
					} else {
						rotDeg = 0;
					}
					targetLeft = false;
				} else if (currentC == targetC) {
					if (currentR < targetR) {
						range2 = new int[]{4, 8, 5};
						range3 = new int[]{8, 9, 10, 11};
						localV.x = (currentR + 1f) * tilePixW;
						localV.y = (currentC + 0.5f) * tilePixH;
						vAxis.x = (targetR + 0.5f) * tilePixW;
						vAxis.y = (targetC + 0.5f) * tilePixH;
						rotDeg = 0;
						targetLeft = true;
					} else {
						if (currentR > targetR) {
							range2 = new int[]{4, 8, 5};
							range3 = new int[]{8, 9, 10, 11};
							localV.x = currentR * tilePixW;
							localV.y = (currentC + 0.5f) * tilePixH;
							vAxis.x = (targetR + 0.5f) * tilePixW;
							vAxis.y = (targetC + 0.5f) * tilePixH;
							rotDeg = 180;
						} else {
							rotDeg = 0;
						}
						targetLeft = false;
					}
				} else {
					rotDeg = 0;
					targetLeft = false;
				}
				arrowSprite.setRotation(rotDeg);
				// Flight time is 0.05 s per cell. Example: 4 cells take 0.2 s.
				final int distance = Math.max(Math.abs(currentR - targetR), Math.abs(currentC - targetC));
				final int[] moveFrames = range2;
				final int[] attackFrames = range3;
				final boolean facingRight = targetLeft;
				SequenceAction shotAction = new SequenceAction();
				shotAction.addAction(new Action() {
					@Override
					public boolean act(float v) {
						if (actor instanceof SoldierWidget) {
							SoldierWidget spawn = (SoldierWidget) actor;
							spawn.setMoveRange(moveFrames, facingRight);
							spawn.setAttackRange(attackFrames, facingRight);
						}
						return true;
					}
				});
				shotAction.addAction(Actions.run(new Runnable() {
					@Override
					public void run() {
						arrowSprite.setPosition(localV.x, localV.y);
						arrowSprite.setVisible(true);
						arrowSprite.addAction(Actions.sequence(Actions.moveTo(vAxis.x, vAxis.y, 0.05f * distance), Actions.run(new Runnable() {
							@Override
							public void run() {
								// On arrival the arrow leaves the stage and returns to the pool
								// before the hit is applied.
								arrowSprite.remove();
								arrowPool.free(arrowSprite);
								applyHit(attacker, defender, result);
							}
						})));
					}
				}));
				attacker.addAction(shotAction);
			}
		}
		if (result.fullscreen) {
			// a kill grants the attacker one more move and action
			switch (attacker.unit.type.ordinal()) {
				// The bonus depends on enum ordinals, so reordering SoldierType changes which
				// attackers earn it. It raises both the stored values and the live budgets, so the
				// current turn gets longer. Example: cost 2 becomes 3.
				case 2:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 14:
				case 15:
					attacker.unit.cost += 1;
					actionBudget = attacker.unit.cost;
					attacker.unit.strength += 1;
					moveBudget = attacker.unit.strength;
					break;
				default:
					break;
			}
		}
		// The defender's stored budgets return to the template, which discards any kill bonus it
		// earned.
		defender.unit.cost = templatesByType.get(defender.unit.type).hits;
		defender.unit.strength = templatesByType.get(defender.unit.type).steps;
		return result.fullscreen;
	}

	/**
	 * Runs when the attack animation ends. A dodge skips all damage. A general loses health, and
	 * at 0 or below is removed from the stage and the arrays, goes through the defeat flow, and
	 * gives the attacker experience equal to its damage plus wise.
	 */
	void applyHit(SoldierWidget attacker, SoldierWidget defender, Setting result) {
		boolean dodged = result.muted;
		int damage = result.volume;
		Troop attackerInfo = attacker.unit;
		Troop defenderInfo = defender.unit;
		if (!dodged) {
			Role attackerRole = attackerInfo.commander;
			Role defenderRole = defenderInfo.commander;
			switch (defenderInfo.type) {
				case GENERAL: {
					int remaining = defenderRole.health - damage;
					if (remaining <= 0) {
						defenderRole.setHealth(0);
						defender.remove();
						removeUnit(defender);
						handleGeneralDefeat(defenderRole);
						GameUtils.addExperience(attackerRole, defenderRole.damage + defenderRole.wise);
						break;
					}
					defenderRole.setHealth(remaining);
					break;
				}
				case KNIGHT:
				case LIGHT_KNIGHT:
				case HEAVY_KNIGHT:
				case CROSSBOW_KNIGHT:
				case HORSE_ARCHER:
				case XILIANG_KNIGHT:
				case ARCHER:
				case ENHANCE_CROSSBOW:
				case CROSSBOW:
				case RIFLEMAN:
				case LIGHT_RIFLEMAN:
				case HEAVY_RIFLEMAN:
				case PLANT_ARMOR:
				case TIGER_PROTECT: {
					// Experience equals damage capped at the troops that were left. Example: 30
					// troops hit for 45 give 30 experience, and the unit is removed.
					int remaining = defenderInfo.count - damage;
					if (remaining <= 0) {
						damage = defenderInfo.count;
						defenderInfo.count = 0;
						defender.remove();
						removeUnit(defender);
					} else {
						defenderInfo.count = remaining;
					}
					GameUtils.addExperience(attackerRole, damage);
					break;
				}
				default:
					break;
			}
		}
		// The attacker shows its text only on a kill or a dodge. That text is empty unless a
		// KNIGHT made the kill.
		if (result.fullscreen || result.muted) {
			attacker.showMessage(result.theme);
		}
		// The defender always shows the damage, block or dodge text and redraws its bar, even
		// after it has been removed from the stage.
		defender.showMessage(result.language);
		defender.refreshHp();
		if (screen != null) {
			screen.buildMenuDialog();
		}
	}
}
