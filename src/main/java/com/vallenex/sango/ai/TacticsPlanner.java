/*
 * Decides which tactics the leader in playerLeader spends from the shared point pool
 * battle.screen.enemyTactics; each tactic adds a strategy object to battle.screen.strategies and
 * is announced with a toast. Every spending method first checks that the pool still covers the
 * strategy's count, so these methods never push it below zero. The explosion and strong bow also
 * need a higher minimum and an enemy within reach, and bind needs the leader's wise to be at least
 * 90. The duel opens a confirm dialog and uses the synchronized busy flag so only one dialog is
 * pending at a time. Accepting copies battle progress into the global game context before
 * switching to the duel screen.
 */
package com.vallenex.sango.ai;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Timer;
import com.vallenex.sango.asset.ScreenSwitcher;
import com.vallenex.sango.entity.GridPosition;
import com.vallenex.sango.entity.Role;
import com.vallenex.sango.entity.type.ScreenEnum;
import com.vallenex.sango.entity.type.SoldierCommandType;
import com.vallenex.sango.entity.type.SoldierForceType;
import com.vallenex.sango.entity.type.SoldierType;
import com.vallenex.sango.strategy.recruit.AllSoldiersStrategy;
import com.vallenex.sango.strategy.recruit.ArcherStrategy;
import com.vallenex.sango.strategy.recruit.GeneralStrategy;
import com.vallenex.sango.strategy.recruit.MixedArmyStrategy;
import com.vallenex.sango.strategy.recruit.VeteranGeneralStrategy;
import com.vallenex.sango.util.GameContext;
import com.vallenex.sango.util.GameUtils;
import com.vallenex.sango.widget.command.SoldierWidget;

import java.util.Random;

public final class TacticsPlanner {
    Role playerRole;
    Role enemyRole;
    SoldierWidget selectedSoldier;
    SoldierWidget[] friendlySoldiers;
    SoldierWidget targetSoldier;
    SoldierWidget[] enemySoldiers;
    SoldierWidget commander;
    SoldierCommandType[] commandTypes;
    /**
     * Leader whose name appears in every toast and dialog here, and whose wise value gates the
     * bind tactic.
     */
    Role playerLeader;
    Role enemyLeader;
    SoldierWidget[] rangedSoldiers;
    SoldierWidget[] reserves;
    SoldierWidget dialogSoldier;
    SoldierWidget reserveSoldier;

    /**
     * Size of one grid cell, computed once in the constructor as the screen's unit scale times its
     * tile size; a unitScaleX of 2 with a tileWidth of 32 gives 64.
     */
    private float scaleX = 0, scaleY = 0;

    /**
     * Gates useExplosion; while it is false that method does nothing.
     */
    boolean skillsEnabled = false;
    boolean ready = false;
    /**
     * True from the moment the duel dialog is shown until either button is handled, so
     * challengeDuel cannot open a second dialog in the meantime.
     */
    private boolean busy = false;
    WarAiTask battle;

    public TacticsPlanner(WarAiTask battle) {
        this.battle = battle;
        this.scaleX = battle.screen.unitScaleX * battle.screen.tileWidth;
        this.scaleY = battle.screen.unitScaleY * battle.screen.tileHeight;
    }

    /**
     * 爆炎
     */
    final void useExplosion() {
        // Only a GENERAL can use the explosion; unit.attack serves as the grid column (checked
        // against mapWidth) and unit.defense as the grid row (checked against mapHeight) when
        // scanning neighbouring cells.
        if (skillsEnabled && this.selectedSoldier.unit.type == SoldierType.GENERAL) {
            boolean selectedTargetCheck = false;
            //玩家
            if (this.selectedSoldier.unit.forceType == SoldierForceType.PLAYER) {
                // The player side looks at the next three columns, in the unit's row and the row
                // before it; for a unit at column 4, row 2 that is columns 5 to 7, rows 1 and 2.
                // Cells outside the map are skipped.
                for (var i = 1; i <= 3; i++) {
                    if (this.selectedSoldier.unit.attack + i >= 0 && this.selectedSoldier.unit.attack + i < this.battle.screen.mapWidth) {
                        for (var j = -1; j <= 0; j++) {
                            if (this.selectedSoldier.unit.defense + j >= 0 && this.selectedSoldier.unit.defense + j < this.battle.screen.mapHeight) {
                                var gridPosition = new GridPosition(this.selectedSoldier.unit.attack + i, this.selectedSoldier.unit.defense + j);
                                var target = this.battle.unitAt(gridPosition);
                                // Any occupant of another force counts as a target; allies and
                                // empty cells are ignored.
                                if (target != null && this.selectedSoldier.unit.forceType != target.unit.forceType) {
                                    selectedTargetCheck = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            //电脑
            else {
                // The computer side mirrors the scan to the three columns before the unit, so a
                // unit at column 4 checks columns 1 to 3.
                for (var i = -3; i < 0; i++) {
                    if (this.selectedSoldier.unit.attack + i >= 0 && this.selectedSoldier.unit.attack + i < this.battle.screen.mapWidth) {
                        for (var j = -1; j <= 0; j++) {
                            if (this.selectedSoldier.unit.defense + j >= 0 && this.selectedSoldier.unit.defense + j < this.battle.screen.mapHeight) {
                                var gridPosition = new GridPosition(this.selectedSoldier.unit.attack + i, this.selectedSoldier.unit.defense + j);
                                var target = this.battle.unitAt(gridPosition);
                                if (target != null && this.selectedSoldier.unit.forceType != target.unit.forceType) {
                                    selectedTargetCheck = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            // The explosion needs at least 12 points in the pool and a target found above; only
            // then is the strategy's own count charged.
            if (this.battle.screen.enemyTactics >= 12 && selectedTargetCheck) {
                var diametricSlot = new AllSoldiersStrategy();
                if (this.battle.screen.enemyTactics - diametricSlot.count >= 0) {
                    this.battle.screen.enemyTactics = this.battle.screen.enemyTactics - diametricSlot.count;
                    this.battle.screen.strategies.add(diametricSlot);
                    GameUtils.showToast(this.playerLeader.getFullName() + "使用了爆炎！");
                }
            }
        }
    }

    /**
     * 束缚
     */
    final boolean useBind() {
        var blitzSlot = new GeneralStrategy();
        // Bind needs enough points and a leader whose wise is at least 90.
        if (this.battle.screen.enemyTactics - blitzSlot.count >= 0 && this.playerLeader.wise >= 90) {
            // Points are charged before the roll, so a failed roll still spends them and the
            // method returns false.
            this.battle.screen.enemyTactics = this.battle.screen.enemyTactics - blitzSlot.count;
            // nextInt(10) yields 0 to 9 and only 0 to 4 succeed, giving the half chance; only on
            // success is the strategy queued and true returned.
            var presence = new Random().nextInt(10);
            //一半概率生效
            if (presence < 5) {
                this.battle.screen.strategies.add(blitzSlot);
                GameUtils.showToast(this.playerLeader.getFullName() + "使用了束缚！");
                return true;
            }
            return false;
        }
        else {
            return false;
        }
    }

    /**
     * 士气向上
     */
    final void useMoraleBoost() {
        var overdriveSlot = new MixedArmyStrategy();
        if (this.battle.screen.enemyTactics - overdriveSlot.count >= 0) {
            this.battle.screen.enemyTactics = this.battle.screen.enemyTactics - overdriveSlot.count;
            this.battle.screen.strategies.add(overdriveSlot);
            GameUtils.showToast(this.playerLeader.getFullName() + "使用了士气向上！");
        }
    }

    /**
     * 单挑
     */
    final void challengeDuel() {
        var vampireSlot = new VeteranGeneralStrategy();
        // The busy check stops a second dialog while one is still waiting for an answer.
        if (this.battle.screen.enemyTactics - vampireSlot.count >= 0 && !this.busy) {
            this.battle.screen.enemyTactics = this.battle.screen.enemyTactics - vampireSlot.count;
            //跳转到PK场景对话
            var pkDialog = new Dialog("手中三国", this.battle.screen.getSkin());
            var self = this;
            var confirmListener = new ClickListener() {
                @Override
                public final void clicked(InputEvent event, float x, float y) {
                    // The switch waits one second and is then queued onto the render thread with
                    // postRunnable.
                    Timer.schedule(new Timer.Task() {
                        @Override
                        public void run() {
                            //跳转到PK场景
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    var context = GameContext.getInstance();
                                    var currentGame = context.game;
                                    // A fresh roll of 0 to 49 out of 0 to 99, a 50 percent chance,
                                    // sets isRunning on the shared game.
                                    currentGame.isRunning = new Random().nextInt(100) < 50;
                                    // Battle progress from the screen and the battle task is
                                    // copied into the game context before clearForces runs and the
                                    // screen switches.
                                    currentGame.cityIndex = self.battle.screen.playerTactics;
                                    currentGame.enemyTactics = self.battle.screen.enemyTactics;
                                    currentGame.roundType = self.battle.screen.roundType;
                                    currentGame.rowIndex = self.battle.unitIndex;
                                    currentGame.columnIndex = self.battle.advanceCount;
                                    currentGame.reserveCount = self.battle.actionCount;
                                    currentGame.selectedIndex = self.battle.phase;
                                    // Forces are cleared and busy is released before switching, so
                                    // a later duel can open a new dialog.
                                    self.battle.screen.clearForces();
                                    self.setBusy(false);
                                    //切换到PK场景
                                    ScreenSwitcher.getInstance();
                                    ScreenSwitcher.switchScreen(ScreenEnum.PK_SCREEN);
                                }
                            });
                        }
                    }, 1.0F);
                }
            };
            var cancelListener = new ClickListener() {
                @Override
                public final void clicked(InputEvent event, float x, float y) {
                    // Declining frees the busy flag at once; the dialog is hidden now and removed
                    // from the stage one second later.
                    self.setBusy(false);
                    pkDialog.hide();
                    Timer.schedule(new Timer.Task() {
                        @Override
                        public void run() {
                            pkDialog.remove();
                        }
                    }, 1.0F);
                }
            };
            //显示确认对话框
            GameUtils.showConfirmDialog(pkDialog, this.playerLeader.getColoredName() + "[]向你提出单挑，接受么？", confirmListener, cancelListener);
            // busy is set only after the dialog is shown; the points are already spent by now,
            // whether the duel is accepted or declined.
            this.setBusy(true);
        }
    }

    /**
     * 强弩
     */
    final void useStrongBow() {
        // Each archer in rangedSoldiers can trigger its own strong bow in one call, as long as the
        // pool stays at 7 or more and still covers the strategy's count.
        if (this.rangedSoldiers != null) {
            for (var unit : this.rangedSoldiers) {
                if (unit.unit.type == SoldierType.ARCHER && this.battle.screen.enemyTactics >= 7) {
                    //获取目标
                    var limit = 6;
                    // This archer needs a target within a limit of 6; without one nothing is
                    // charged.
                    var soldier = this.battle.findTargetInRange(unit, limit, false);
                    if (soldier != null) {
                        var freezeSlot = new ArcherStrategy();
                        if (this.battle.screen.enemyTactics - freezeSlot.count >= 0) {
                            this.battle.screen.enemyTactics = this.battle.screen.enemyTactics - freezeSlot.count;
                            this.battle.screen.strategies.add(freezeSlot);
                            GameUtils.showToast(this.playerLeader.getFullName() + "使用了强弩！");
                        }
                    }
                }
            }
        }
    }

    /**
     * 计算军队总兵力
     */
    public static int totalTroops(SoldierWidget[] units) {
        // Sums unit.count over the array, skipping null widgets and widgets without a unit; a null
        // array yields 0. For counts 300, null and 150 the total is 450.
        var total = 0;
        if (units != null) {
            for (var unit : units) {
                if (unit != null && unit.unit != null) {
                    total += unit.unit.count;
                }
            }
        }
        return total;
    }

    /**
     * Synchronized, as the flag is written from challengeDuel, from the cancel listener and from
     * the posted duel runnable.
     */
    public final synchronized void setBusy(boolean b) {
        this.busy = b;
    }

}
