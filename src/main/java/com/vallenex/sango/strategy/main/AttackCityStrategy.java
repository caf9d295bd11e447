/*
 * Carries out a march from the source city to the destination city, driven by the phase queue set
 * up in the constructor. At CONFIRM, execute looks through the chosen roles for one with roleType
 * 1. canExecute then settles the move. A destination held by the force code "ZZ", or with no roles
 * in it, is taken at once: gold, grain and roles move there, and true is returned. Otherwise
 * startBattle fills the game's two main squads and switches to the battle screen, and canExecute
 * returns false.
 */
package com.vallenex.sango.strategy.main;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.vallenex.sango.asset.ScreenSwitcher;
import com.vallenex.sango.base.screen.BaseScreen;
import com.vallenex.sango.base.strategy.BaseStrategy;
import com.vallenex.sango.entity.City;
import com.vallenex.sango.entity.Game;
import com.vallenex.sango.entity.Role;
import com.vallenex.sango.entity.Squad;
import com.vallenex.sango.entity.type.ScreenEnum;
import com.vallenex.sango.entity.type.StrategyPhase;
import com.vallenex.sango.util.GameContext;
import com.vallenex.sango.util.GameUtils;
import com.vallenex.sango.util.SafeArrayList;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * 出征攻城：目标为空城时直接占领，否则发起战斗。
 */
public final class AttackCityStrategy extends BaseStrategy {

	public AttackCityStrategy() {
		this.phases.addLast(StrategyPhase.CITY_SELECTION_ENEMY);
		this.phases.addLast(StrategyPhase.SHOW_ROLES_LIST_SELF);
		this.phases.addLast(StrategyPhase.CONFIRM);
		this.phases.addLast(StrategyPhase.SHOW_ROLES_LIST_COMMANDER);
		this.phases.addLast(StrategyPhase.GOLD);
		this.phases.addLast(StrategyPhase.FOOD);
		this.phases.addLast(StrategyPhase.DONE);
	}

	@Override
	public final void execute() {
		if (phase == StrategyPhase.CONFIRM) {
			boolean is = false; //角色是否包含主将
			Role r = null;
			// When roles is null only a toast is shown, and the phase queue and label are left as
			// they are.
			if(context.roles!=null) {
				for (Role b : context.roles) {
					if (b.roleType == 1) {
						is = true;
						r = b;
						break;
					}
				}
				if (!is) {
					context.label = "请选择主将！";
					context.errorCode = 1;
				}
				// The head of the phase queue is dropped when a roleType 1 role was found or
				// exactly one role was picked. With one role and none of type 1, the error label
				// and code stay set, the phase is still dropped, and context.role is not changed.
				if(is || context.roles.size()==1) {
					if (is) {
						context.role = r;
					}
					this.phases.removeFirst();
				}
			}else {
				GameUtils.showToast("选择有误，请终止以后重试！");
			}
		}
		this.title = "现在要出征么？";
		this.description = describeCost();
	}

	@Override
	public final boolean canExecute() {
		Game game = GameContext.getInstance().game;
		City srcCity = context.source;
		City dstCity = context.destination;

		// 如果占领的是空城，就没啥可说的，兄弟，进城当大爷去吧
		if (dstCity.getCurrentForceCode().contentEquals("ZZ")) {
			// 扣军粮，扣金钱
			srcCity.setGold(srcCity.gold - context.turn);
			srcCity.setGrain(srcCity.grain - context.strength);

			// 占领城市
			GameUtils.moveCityToForce(dstCity, game.getForce(srcCity.getCurrentForceCode()));
			// The context.turn and context.strength taken from the source are added to the
			// captured city, so gold and grain are carried over, not lost.
			dstCity.setGold(dstCity.gold + context.turn);
			dstCity.setGrain(dstCity.grain + context.strength);

			// 同时也要将武将搬到占领的城市
			for (Role e : context.roles)
				GameUtils.moveRoleToCity(e, dstCity);

			// 如果原城没人了，投奔中立
			if (Collections.unmodifiableList(srcCity.roles).size() == 0)
				GameUtils.moveCityToForce(srcCity, game.forceMap.get("ZZ"));

			this.hint = "你占领了" + dstCity.name + "!";
		} else {
			// 不是空城，那就操练兵马，杀过去吧
			if (Collections.unmodifiableList(dstCity.roles).size() == 0) {
				// 扣军粮，扣金钱
				srcCity.setGold(srcCity.gold - context.turn);
				srcCity.setGrain(srcCity.grain - context.strength);

				// 占领城市
				GameUtils.moveCityToForce(dstCity, game.getForce(srcCity.getCurrentForceCode()));
				dstCity.setGold(dstCity.gold + context.turn);
				dstCity.setGrain(dstCity.grain + context.strength);

				// 同时也要将武将搬到占领的城市
				for (Role e : context.roles)
					GameUtils.moveRoleToCity(e, dstCity);

				// 如果原城没人了，投奔中立
				if (Collections.unmodifiableList(srcCity.roles).size() == 0)
					GameUtils.moveCityToForce(srcCity, game.forceMap.get("ZZ"));

				this.hint = "你占领了" + dstCity.name + "!";
			} else {
				// Reached only when the destination belongs to a force other than "ZZ" and still
				// has roles. Alliances are looked up by game id and the player's force code.
				Set<String> alliances = GameContext.getInstance().mainGame.platform.getConfig().getAllyDao().findAllies(GameContext.getInstance().game.gameId, GameContext.getInstance().playerForceCode);
				if (alliances.contains(dstCity.getCurrentForceCode())){
					// 进攻盟友前先确认，确认后解除盟约并降低君主的德
					BaseScreen screen = GameContext.getInstance().mainGame.getCurrentScreen();
					Dialog dialog = new Dialog("手中三国", screen.getSkin());
					GameUtils.showConfirmDialog(dialog,
						"你确定不解除盟约就进攻盟友么？",
						new ClickListener(){
							@Override
							public void clicked(InputEvent event, float x, float y) {
								final Game game = GameContext.getInstance().game;
								GameContext.getInstance().mainGame.platform.getConfig().getAllyDao().deleteByForces(GameContext.getInstance().game.gameId,srcCity.getCurrentForceCode(),dstCity.getCurrentForceCode());
								Role commander = game.forceMap.get(srcCity.getCurrentForceCode()).king;
								// Virtue falls by 10 but never below 0: 15 becomes 5, while 10 or
								// 8 becomes 0.
								if(commander.virtue-10>0) {
									commander.setVirtue(commander.virtue - 10);
								}else {
									commander.setVirtue(0);
								}

								// startBattle, which deducts the cost, runs here only inside the
								// confirm listener, after the alliance record is deleted.
								startBattle(game, srcCity, dstCity);//and the battle will be deemed to start!
							}
						}, null);
					// false is returned as soon as the dialog is shown, before the player answers
					// it.
					return false;
				}else {
					startBattle(game, srcCity, dstCity);//and the battle will be deemed to start!
					return false;
				}
			}
		}

		// true only on a direct capture; both battle paths return false.
		return true;
	}

	/**
	 * The cost is deducted here, and the squads carry gold as rounds and grain as moves. For
	 * example, context.turn 300 gives rounds 300.
	 */
	final void startBattle(Game game, City srcCity, City dstCity) {
		//金钱与粮食属于出征城市
		srcCity.setGold(srcCity.gold - context.turn);
		srcCity.setGrain(srcCity.grain - context.strength);

		//由于角色会离开城市，这里可以出征,汇入主力部队中（容纳在一起，开战）
		Squad playerG = new Squad();
		// The leader is the role found at CONFIRM; if none of type 1 was picked, it is whatever
		// context.role already held.
		playerG.leader = context.role;
		playerG.members.addAll(context.roles);
		playerG.homeFief = srcCity;
		playerG.targetFief = dstCity;
		playerG.rounds = context.turn;//将金钱传递给
		playerG.moves = context.strength;
		for(Role r:playerG.members) {
			r.group = 0;//出击
		}

		// The defending squad takes every role in the destination, its main role as leader, and
		// that city's own gold and grain as rounds and moves. Its homeFief is set to srcCity, as
		// for the player squad.
		Squad computerG = new Squad();
		computerG.moving = true;
		computerG.members.addAll(Collections.unmodifiableList(dstCity.roles));
		computerG.leader = dstCity.selectMainRole();
		computerG.homeFief = srcCity;
		computerG.targetFief = dstCity;
		computerG.rounds = dstCity.gold;
		computerG.moves = dstCity.grain;
		for(Role r:computerG.members) {
			r.group = 0;//出击
		}

		game.playerMainGroup = playerG;
		game.computerMainGroup = computerG;
		// Side groups are replaced with new empty lists before the screen switch.
		game.playerGroups = new SafeArrayList<>();
		game.computerGroups = new SafeArrayList<>();

		this.hint = "遵命，现在就出征。";
		this.description = "";

		// One command point is spent before the battle screen is shown.
		game.decreaseCommandPoints();
		ScreenSwitcher.getInstance();
		ScreenSwitcher.switchScreen(ScreenEnum.BATTLE_SCREEN);
	}
}
