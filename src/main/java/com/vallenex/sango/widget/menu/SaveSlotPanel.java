/*
 * Lays out a vertical stack of a hint bar, four save-slot bars and a back button, and writes the
 * running game into the slot the player picks. Clicking a slot hides the panel. If that slot
 * already holds a save, a modal confirm dialog appears; otherwise saving starts at once. saveGame
 * does the work on a new thread and then hands control back to the render thread, which reloads
 * the slot list, refreshes the four labels and posts event 59. The slots list is shared by the
 * click handlers and refresh, and refresh replaces it each time it runs.
 */
package com.vallenex.sango.widget.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Timer;
import com.vallenex.sango.base.screen.BaseScreen;
import com.vallenex.sango.base.widget.BorderedBar;
import com.vallenex.sango.entity.Game;
import com.vallenex.sango.entity.Game2;
import com.vallenex.sango.entity.Label2;
import com.vallenex.sango.util.GameContext;
import com.vallenex.sango.util.GameUtils;
import com.vallenex.sango.util.Logger;

import java.util.List;

public final class SaveSlotPanel extends Group {
    private Skin skin;
    private Table table;
    /**
     * Slot entries from GameUtils.getSaveSlots are indexed directly by slot number 1 to 4, so the
     * list needs at least five entries. A non-null value marks a slot as occupied, and the text
     * field feeds the labels.
     */
    private List<Label2> slots;

    public BorderedBar hintButton;
    public BorderedBar slotButton1;
    public BorderedBar slotButton2;
    public BorderedBar slotButton3;
    public BorderedBar slotButton4;

    /**
     * These labels are created empty and are filled only by refresh, so they show no slot text
     * until refresh has run.
     */
    private Label slotLabel1;
    private Label slotLabel2;
    private Label slotLabel3;
    private Label slotLabel4;

    public SaveSlotPanel(final Skin skin) {
        setSize(426.66666f, 256f);
        this.skin = skin;

        // The outer table fills the panel and stacks the rows added below it, one per row() call.
        table = new Table(skin);
        table.setFillParent(true);
        table.setTransform(false);
        addActor(table);

        slots = GameUtils.getSaveSlots();

        // Each bar spans the panel width and is 50 high. This one carries only the hint text and
        // has no listener, so clicking it does nothing.
        hintButton = new BorderedBar(getWidth(), 50, Color.RED);

        Table hintTable = new Table(skin);
        hintTable.setFillParent(true);
        hintTable.add("使用存档将消耗一枚命令书！").expand();
        hintButton.addActor(hintTable);
        table.add(hintButton);
        table.row();

        slotButton1 = new BorderedBar(getWidth(), 50, Color.RED);
        slotButton1.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // This hides the enclosing panel, because the anonymous listener has no setVisible
                // of its own; it runs before either the dialog or the save.
                setVisible(false);
                // Slot 1 counts as occupied when its entry has a non-null value, and only then
                // must the player confirm the overwrite first.
                if(slots.get(1).value != null) {
                    // The dialog is modal and fixed in place, so input outside it is blocked until
                    // it is closed.
                    final Dialog dialog = new Dialog("手中三国", skin);
                    dialog.text("确认覆盖存档" + 1 + "位置已经有存档了，你确认要覆盖么？");
                    dialog.setModal(true);
                    dialog.setMovable(false);
                    Button confirmButton = new Button(skin);
                    confirmButton.add("确定");
                    // Confirm calls saveGame with the same slot number that the occupancy check
                    // used.
                    confirmButton.addListener(new ClickListener() {
                        @Override
                        public void clicked(final InputEvent event, final float x, final float y) {
                            saveGame(1);
                        }
                    });
                    dialog.button(confirmButton);
                    Button cancelButton = new Button(skin);
                    cancelButton.add("取消");
                    cancelButton.addListener(new ClickListener() {
                        @Override
                        public void clicked(final InputEvent event, final float x, final float y) {
                            // Cancel makes no save. It hides the dialog and detaches it from the
                            // stage one second later through the libGDX Timer.
                            dialog.hide();
                            Timer.schedule(new Timer.Task() {
                                @Override
                                public void run() {
                                    dialog.remove();
                                }
                            }, 1f);
                        }
                    });
                    dialog.button(cancelButton);
                    dialog.show(GameContext.getInstance().mainGame.getCurrentScreen().getStage());
                    // show() places the dialog on the stage first; this line then re-centres it on
                    // the camera so it stays in view even after the camera has moved. For example,
                    // a camera at (800, 480) and a dialog of 300 by 200 give the position (650,
                    // 380).
                    dialog.setPosition(BaseScreen.camera.position.x - dialog.getWidth() / 2f, BaseScreen.camera.position.y - dialog.getHeight() / 2f);
                } else {
                    // The slot is empty, so the save starts without asking.
                    saveGame(1);
                }
            }
        });

        // Each label sits in a fill-parent Table inside its bar, and expand() centres the text in
        // the bar.
        Table slotTable1 = new Table(skin);
        slotTable1.setFillParent(true);
        slotLabel1 = new Label("", skin);
        slotTable1.add(slotLabel1).expand();
        slotButton1.addActor(slotTable1);
        table.add(slotButton1);
        table.row();

        // Same flow as slot 1, using slot number 2 for the check, the dialog text and saveGame.
        slotButton2 = new BorderedBar(getWidth(), 50, Color.RED);
        slotButton2.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                setVisible(false);
                if(slots.get(2).value != null) {
                    final Dialog dialog = new Dialog("手中三国", skin);
                    dialog.text("确认覆盖存档" + 2 +"位置已经有存档了，你确认要覆盖么？");
                    dialog.setModal(true);
                    dialog.setMovable(false);
                    Button confirmButton = new Button(skin);
                    confirmButton.add("确定");
                    confirmButton.addListener(new ClickListener() {
                        @Override
                        public void clicked(final InputEvent event, final float x, final float y) {
                            saveGame(2);
                        }
                    });
                    dialog.button(confirmButton);
                    Button cancelButton = new Button(skin);
                    cancelButton.add("取消");
                    cancelButton.addListener(new ClickListener() {
                        @Override
                        public void clicked(final InputEvent event, final float x, final float y) {
                            dialog.hide();
                            Timer.schedule(new Timer.Task() {
                                @Override
                                public void run() {
                                    dialog.remove();
                                }
                            }, 1f);
                        }
                    });
                    dialog.button(cancelButton);
                    dialog.show(GameContext.getInstance().mainGame.getCurrentScreen().getStage());
                    dialog.setPosition(BaseScreen.camera.position.x - dialog.getWidth() / 2f, BaseScreen.camera.position.y - dialog.getHeight() / 2f);
                } else {
                    saveGame(2);
                }
            }
        });

        Table slotTable2 = new Table(skin);
        slotTable2.setFillParent(true);
        slotLabel2 = new Label("", skin);
        slotTable2.add(slotLabel2).expand();
        slotButton2.addActor(slotTable2);
        table.add(slotButton2);
        table.row();

        // Same flow as slot 1, using slot number 3.
        slotButton3 = new BorderedBar(getWidth(), 50, Color.RED);
        slotButton3.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                setVisible(false);
                if(slots.get(3).value != null) {
                    final Dialog dialog = new Dialog("手中三国", skin);
                    dialog.text("确认覆盖存档" + 3 +"位置已经有存档了，你确认要覆盖么？");
                    dialog.setModal(true);
                    dialog.setMovable(false);
                    Button confirmButton = new Button(skin);
                    confirmButton.add("确定");
                    confirmButton.addListener(new ClickListener() {
                        @Override
                        public void clicked(final InputEvent event, final float x, final float y) {
                            saveGame(3);
                        }
                    });
                    dialog.button(confirmButton);
                    Button cancelButton = new Button(skin);
                    cancelButton.add("取消");
                    cancelButton.addListener(new ClickListener() {
                        @Override
                        public void clicked(final InputEvent event, final float x, final float y) {
                            dialog.hide();
                            Timer.schedule(new Timer.Task() {
                                @Override
                                public void run() {
                                    dialog.remove();
                                }
                            }, 1f);
                        }
                    });
                    dialog.button(cancelButton);
                    dialog.show(GameContext.getInstance().mainGame.getCurrentScreen().getStage());
                    dialog.setPosition(BaseScreen.camera.position.x - dialog.getWidth() / 2f, BaseScreen.camera.position.y - dialog.getHeight() / 2f);
                } else {
                    saveGame(3);
                }
            }
        });
        Table slotTable3 = new Table(skin);
        slotTable3.setFillParent(true);
        slotLabel3 = new Label("", skin);
        slotTable3.add(slotLabel3).expand();
        slotButton3.addActor(slotTable3);
        table.add(slotButton3);
        table.row();

        // Same flow as slot 1, using slot number 4.
        slotButton4 = new BorderedBar(getWidth(), 50, Color.RED);
        slotButton4.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                setVisible(false);
                if(slots.get(4).value != null) {
                    final Dialog dialog = new Dialog("手中三国", skin);
                    dialog.text("确认覆盖存档" + 4 +"位置已经有存档了，你确认要覆盖么？");
                    dialog.setModal(true);
                    dialog.setMovable(false);
                    Button confirmButton = new Button(skin);
                    confirmButton.add("确定");
                    confirmButton.addListener(new ClickListener() {
                        @Override
                        public void clicked(final InputEvent event, final float x, final float y) {
                            saveGame(4);
                        }
                    });
                    dialog.button(confirmButton);
                    Button cancelButton = new Button(skin);
                    cancelButton.add("取消");
                    cancelButton.addListener(new ClickListener() {
                        @Override
                        public void clicked(final InputEvent event, final float x, final float y) {
                            dialog.hide();
                            Timer.schedule(new Timer.Task() {
                                @Override
                                public void run() {
                                    dialog.remove();
                                }
                            }, 1f);
                        }
                    });
                    dialog.button(cancelButton);
                    dialog.show(GameContext.getInstance().mainGame.getCurrentScreen().getStage());
                    dialog.setPosition(BaseScreen.camera.position.x - dialog.getWidth() / 2f, BaseScreen.camera.position.y - dialog.getHeight() / 2f);
                } else {
                    saveGame(4);
                }
            }
        });
        Table slotTable4 = new Table(skin);
        slotTable4.setFillParent(true);
        slotLabel4 = new Label("", skin);
        slotTable4.add(slotLabel4).expand();
        slotButton4.addActor(slotTable4);
        table.add(slotButton4);
        table.row();

        // Back only hides the panel; it posts no event and leaves the slots untouched.
        Button backButton = new Button(skin);
        backButton.add("[BLACK]返    回");
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                setVisible(false);
            }
        });
        table.add(backButton);
    }

    /**
     * Reloads the slot list so that later occupancy checks see the newest saves, then copies each
     * entry's text into the matching label. It changes scene2d labels, so it belongs on the render
     * thread, which is where saveGame calls it.
     */
    public void refresh() {
        slots = GameUtils.getSaveSlots();
        slotLabel1.setText(slots.get(1).text);
        slotLabel2.setText(slots.get(2).text);
        slotLabel3.setText(slots.get(3).text);
        slotLabel4.setText(slots.get(4).text);
    }

    /**
     * Shows a progress toast, then runs the whole save off the render thread so the UI keeps
     * drawing; the slot number is passed straight through to game.saveGame.
     */
    final void saveGame(final int slot) {
        GameUtils.showToast("存档中，请耐心等待...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Game game = GameContext.getInstance().game;
                long startTime = System.currentTimeMillis();
                // Role and city data are tidied before the fields below are copied, so the copied
                // values reflect the tidied state.
                GameUtils.removeDuplicatedRoles();
                game.syncForceCities();
                game.checkCityRoles();
                // Game2 gathers the values copied from game below, and saveWithTags writes it
                // together with forceMap.
                Game2 info = new Game2();
                info.gameId = game.gameId;
                info.startYear = game.startYear;
                info.month = game.month;
                info.commandPoints = game.commandPoints;
                // Space-separated list of the game's ids
                StringBuffer buffer = new StringBuffer();
                // The separator is appended only between entries, so [3, 7, 12] becomes "3 7 12"
                // with no trailing space.
                for (int index = 0; index < game.forceIds.size(); index++) {
                    buffer.append(game.forceIds.get(index));
                    if (index < game.forceIds.size() - 1) {
                        buffer.append(" ");
                    }
                }
                info.forceIds = buffer.toString();
                info.emperorCity = game.emperorCity;
                // dbVersion takes the value of game.saveLimit.
                info.dbVersion = game.saveLimit;
                game.gameDao.saveWithTags(info, game.forceMap);
                // The boolean result chooses which toast appears, and the mode changes only on
                // success. With zero command points left the mode becomes COMPUTOR_STRATEGY; with
                // any other count it becomes REMINDER.
                if (game.saveGame(slot, game.commandPoints)) {
                    GameUtils.showToast("存档成功！");
                    if (game.commandPoints == 0) {
                        game.mode = Game.Mode.COMPUTOR_STRATEGY;
                    } else {
                        game.mode = Game.Mode.REMINDER;
                    }
                } else {
                    GameUtils.showToast("存档失败！");
                }
                // Logs the wall-clock time of the whole save, in milliseconds.
                Logger.debug("save same:" + (System.currentTimeMillis() - startTime) + "ms.");
                // postRunnable hands the follow-up to the render thread, where scene2d actors may
                // be changed, and it runs whether the save succeeded or failed.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        SaveSlotPanel.this.refresh();
                        // Event 59 is posted with no actor, after the labels have been refreshed.
                        GameContext.getInstance().mainGame.postActorEvent(59, null);
                    }
                });
            }
        }).start();
    }
}
