/*
 * Builds a scene2d form around one weapon loaded from StateDao by the code in GameContext, showing
 * it in an ItemDetailPanel with a scenario SelectBox, a map picker, a rename prompt, two honor
 * upgrade buttons, Save and Back. The constructor only creates the root table, releaseContent
 * creates and wires every widget, and show then fills the currency banner and subscribes to
 * scheduled events. Scenario and name edits change the shared weapon object and redraw the card
 * through buildLoadingDialog, while honor upgrades are stored at once through updateHonor. Save
 * checks the name against existing keys, charges points, writes the weapon and returns to the main
 * menu.
 */
package com.vallenex.sango.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.vallenex.sango.asset.ScreenSwitcher;
import com.vallenex.sango.base.schedule.EventHandler;
import com.vallenex.sango.base.schedule.ScheduledEvent;
import com.vallenex.sango.base.screen.BaseScreen;
import com.vallenex.sango.base.widget.BorderedBar;
import com.vallenex.sango.dao.StateDao;
import com.vallenex.sango.entity.Honor;
import com.vallenex.sango.entity.Weapon;
import com.vallenex.sango.entity.type.ScreenEnum;
import com.vallenex.sango.util.GameContext;
import com.vallenex.sango.util.GameUtils;
import com.vallenex.sango.util.Logger;
import com.vallenex.sango.widget.ItemDetailPanel;
import com.vallenex.sango.widget.MinimapSprite;

/**
 * Screen for editing the weapon chosen by GameContext.editingWeaponCode: its scenario level, its
 * name, and its damage and shield honors. Edits change only the in-memory weapon until Save writes
 * it with updateWeapon. Back leaves without writing.
 */
public class EditWeaponScreen extends BaseScreen implements EventHandler {
    private static final String TAG = EditWeaponScreen.class.getName();
    /**
     * The one instance that every listener changes, so the card, the map picker and Save all see
     * the same edits.
     */
    Weapon weapon;
    /**
     * Taken from the platform config and used for loading the weapon, checking names against
     * existing keys, and writing honors and the weapon.
     */
    StateDao repository;
    private Table rootTable;
    private ItemDetailPanel weaponCard;
    /**
     * Map picker, created on the first Select click and reused afterwards; handleEvent takes it
     * off the stage, and Select puts it back.
     */
    private MinimapSprite weaponDetailPanel;
    /**
     * Name as loaded, so Save can skip the existing-key check when the name has not changed.
     */
    private String originalName;
    private BorderedBar bannerWidget;
    private Label descriptionLabel;

    /**
     * Creates only the full-screen root table. releaseContent must run before show, because show
     * calls buildMenuDialog, which writes into descriptionLabel, and releaseContent creates that
     * label.
     */
    public EditWeaponScreen() {
        Logger.info(TAG, "Edit Weapon Screen is initializing...");
        this.repository = GameContext.getInstance().mainGame.platform.getConfig().getStateDao();
        this.rootTable = new Table(this.skin);
        this.rootTable.setFillParent(true);
        this.rootTable.setTransform(false);
        this.stage.addActor(this.rootTable);
    }

    @Override
    public final void buildContent() {

    }

    /**
     * Fills a two-column table row by row. The banner and the card span both columns, each later
     * row pairs a label with its control, and the last row holds Save and Back in a nested table.
     */
    @Override
    public final void releaseContent() {
        final SelectBox settingBox = new SelectBox(this.skin);
        final Button renameButton = new Button(this.skin);
        renameButton.add("[BLACK]修改");
        final Button selectButton = new Button(this.skin);
        selectButton.add("[BLACK]选择");
        final Button saveButton = new Button(this.skin);
        saveButton.add("[BLACK]保存");
        final Button backButton = new Button(this.skin);
        backButton.add("[BLACK]返回");

        Label label4 = new Label("[BLACK]请点击可以购买的城池：", this.skin);

        Label label5 = new Label("[BLACK]修改武器名称：", this.skin);
        Label label6 = new Label("[BLACK]修改剧本:", this.skin);

        // banner
        this.bannerWidget = new BorderedBar(1280.0F, 140.0F, null);
        // buildMenuDialog replaces this text with the server counts on show and after each upgrade
        // confirmation.
        this.descriptionLabel = new Label("[BLACK]强化属性1点属性需要1枚锻造石。保存一次属性需要25个三国币。请注意保存！\n你现在拥有" + "?" + "个三国币和" + "?" + "个锻造石。", this.skin);
        Table wrap = new Table(this.skin);
        wrap.setFillParent(true);
        this.bannerWidget.addActor(wrap);
        wrap.add(this.descriptionLabel);

        // add to root
        this.rootTable.add(this.bannerWidget).colspan(2);
        this.rootTable.row();

        // card panel
        this.weapon = this.repository.findOneByName(GameContext.getInstance().editingWeaponCode);
        this.originalName = this.weapon.name;
        this.weaponCard = new ItemDetailPanel(160.0F, this.skin);
        this.weaponCard.showDetails = true;
        this.weaponCard.setItem(this.weapon);
        this.rootTable.add(this.weaponCard).colspan(2);
        this.rootTable.row();

        this.rootTable.add(label6).height(60.0F);
        // scenario
        settingBox.setItems("请选择", "原版设定", "群雄割据", "黄巾起义");
        // Maps the stored level to its entry: 1, 2 or 3 select the matching scenario, and any
        // other level leaves the first entry, the prompt, selected.
        switch (weapon.level) {
            case 1:
                settingBox.setSelected("原版设定");
                break;
            case 2:
                settingBox.setSelected("群雄割据");
                break;
            case 3:
                settingBox.setSelected("黄巾起义");
                break;
            default:
                break;
        }
        // Maps the chosen label back to level 1–3. Choosing the prompt entry matches no branch, so
        // the level stays as it was, but office is still cleared and the card is still redrawn.
        settingBox.addListener(new ChangeListener() {
            @Override
            public final void changed(ChangeEvent event, Actor actor) {
                if (((String) settingBox.getSelected()).contentEquals("原版设定")) {
                    EditWeaponScreen.this.weapon.level = 1;
                } else if (((String) settingBox.getSelected()).contentEquals("群雄割据")) {
                    EditWeaponScreen.this.weapon.level = 2;
                } else if (((String) settingBox.getSelected()).contentEquals("黄巾起义")) {
                    EditWeaponScreen.this.weapon.level = 3;
                }
                // Clears office on every change, so an office picked under the old level does not
                // stay on the weapon.
                EditWeaponScreen.this.weapon.office = null;
                EditWeaponScreen.this.buildLoadingDialog();
            }
        });
        this.rootTable.add(settingBox);

        this.rootTable.row();
        this.rootTable.add(label4);
        // Builds the picker once, adds it back to the stage if handleEvent removed it, redraws its
        // markers for the weapon's current level, and gives it this weapon as territory.
        selectButton.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent event, float x, float y) {
                if (EditWeaponScreen.this.weaponDetailPanel == null) {
                    EditWeaponScreen.this.weaponDetailPanel = new MinimapSprite(EditWeaponScreen.this.weapon);
                }
                if (!EditWeaponScreen.this.weaponDetailPanel.hasParent()) {
                    EditWeaponScreen.this.stage.addActor(EditWeaponScreen.this.weaponDetailPanel);
                }
                EditWeaponScreen.this.weaponDetailPanel.refreshMarkers(EditWeaponScreen.this.weapon.level);
                EditWeaponScreen.this.weaponDetailPanel.territory = EditWeaponScreen.this.weapon;
            }
        });
        this.rootTable.add(selectButton);
        // name
        this.rootTable.row();
        this.rootTable.add(label5);
        renameButton.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent event, float x, float y) {
                final Input.TextInputListener inputListener = new Input.TextInputListener() {
                    @Override
                    public final void input(final String text) {
                        // The callback is handed to the render thread, so the weapon and the card
                        // are only changed there.
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public final void run() {
                                // Accepts 1 to 5 characters. For example, an empty string or a
                                // 6-character name gets the length toast and nothing changes. A
                                // name already stored as a key gets the duplicate toast and is not
                                // applied, but the card is redrawn anyway.
                                if (text.length() <= 5 && text.length() > 0) {
                                    if (!EditWeaponScreen.this.repository.hasKey(text)) {
                                        EditWeaponScreen.this.weapon.name = text;
                                    } else {
                                        GameUtils.showToast("该武器名称已经存在！请重新命名！");
                                    }
                                    EditWeaponScreen.this.buildLoadingDialog();
                                } else {
                                    GameUtils.showToast("武器名称不能超过5个字符。");
                                }
                            }

                        });
                    }

                    @Override
                    public final void canceled() {
                    }
                };
                // Opens the platform text prompt, prefilled with the weapon's current name;
                // canceling changes nothing.
                Gdx.input.getTextInput(inputListener, "请输入武器名称", "", EditWeaponScreen.this.weapon.name);
            }
        });
        this.rootTable.add(renameButton);

        this.rootTable.row();
        this.rootTable.add("[BLACK]强化攻击：");
        final Button attackButton = new Button(this.skin);
        attackButton.add("[BLACK]强化");
        // Looks for the honor named damage in the weapon's list. If there is none, a toast reports
        // a wrong choice. The limit is 21: a value of 20 can still go up to 21, while a value of
        // 21 shows the maximum toast.
        attackButton.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent event, float x, float y) {
                final String attribute = "damage";
                Honor find_honor = null;
                for (Honor honor : EditWeaponScreen.this.weapon.honors) {
                    if (honor.name.contentEquals(attribute)) {
                        find_honor = honor;
                        break;
                    }
                }
                if (find_honor != null) {
                    final Honor honor = find_honor;
                    if (honor.value < 21) {
                        Dialog dialog = new Dialog("强化属性", EditWeaponScreen.this.skin);
                        // On confirm, consumeStones is asked for one stone. Only when it returns
                        // true is the honor raised by one and written at once through updateHonor,
                        // apart from Save. The banner counts are fetched again either way.
                        ClickListener confirmListener = new ClickListener() {
                            @Override
                            public final void clicked(InputEvent event, float x, float y) {
                                if (GameUtils.consumeStones(1, "强化属性" + attribute + ",值为:" + honor.value)) {
                                    honor.value += 1;
                                    EditWeaponScreen.this.repository.updateHonor(honor);
                                    GameUtils.showToast("强化成功！");
                                    EditWeaponScreen.this.buildLoadingDialog();
                                }
                                EditWeaponScreen.this.buildMenuDialog();
                            }
                        };
                        // attribute is fixed for each button, so only one branch adds its colored
                        // word; the tags are the label color markup used across this screen.
                        StringBuffer buffer = new StringBuffer();
                        buffer.append("[BLACK]确定要强化[]");
                        if ("damage".contentEquals(attribute)) {
                            buffer.append("[RED]攻击[]");
                        } else if ("shield".contentEquals(attribute)) {
                            buffer.append("[GREEN]防御[]");
                        }
                        buffer.append("[BLACK]么?[]");
                        GameUtils.showConfirmDialog(dialog, buffer.toString(), confirmListener, null);
                    } else {
                        GameUtils.showToast("已经强化到最大值！");
                    }
                } else {
                    GameUtils.showToast("强化属性选择有误！");
                }

            }
        });
        this.rootTable.add(attackButton);

        this.rootTable.row();
        this.rootTable.add("[BLACK]强化防御：");
        final Button shieldButton = new Button(this.skin);
        shieldButton.add("[BLACK]强化");
        // Same flow as the attack button, applied to the honor named shield.
        shieldButton.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent event, float x, float y) {
                final String attribute = "shield";
                Honor find_honor = null;
                for (Honor honor : EditWeaponScreen.this.weapon.honors) {
                    if (honor.name.contentEquals(attribute)) {
                        find_honor = honor;
                        break;
                    }
                }
                if (find_honor != null) {
                    final Honor honor = find_honor;
                    if (honor.value < 21) {
                        Dialog dialog = new Dialog("强化属性", EditWeaponScreen.this.skin);
                        ClickListener confirmListener = new ClickListener() {
                            @Override
                            public final void clicked(InputEvent event, float x, float y) {
                                if (GameUtils.consumeStones(1, "强化属性" + attribute + ",值为:" + honor.value)) {
                                    honor.value += 1;
                                    EditWeaponScreen.this.repository.updateHonor(honor);
                                    GameUtils.showToast("强化成功！");
                                    EditWeaponScreen.this.buildLoadingDialog();
                                }
                                EditWeaponScreen.this.buildMenuDialog();
                            }
                        };
                        StringBuffer buffer = new StringBuffer();
                        buffer.append("[BLACK]确定要强化[]");
                        if ("damage".contentEquals(attribute)) {
                            buffer.append("[RED]攻击[]");
                        } else if ("shield".contentEquals(attribute)) {
                            buffer.append("[GREEN]防御[]");
                        }
                        buffer.append("[BLACK]么?[]");
                        GameUtils.showConfirmDialog(dialog, buffer.toString(), confirmListener, null);
                    } else {
                        GameUtils.showToast("已经强化到最大值！");
                    }
                } else {
                    GameUtils.showToast("强化属性选择有误！");
                }

            }
        });
        this.rootTable.add(shieldButton);

        // buttons
        this.rootTable.row();
        Table buttonRow = new Table(this.skin);
        this.rootTable.add(buttonRow).colspan(2).expand().fill();
        // save button
        saveButton.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent event, float x, float y) {
                try {
                    boolean flag;
                    if ((flag = EditWeaponScreen.this.originalName.contentEquals(EditWeaponScreen.this.weapon.name))) {
                        flag = false;
                    } else {
                        flag = EditWeaponScreen.this.repository.hasKey(EditWeaponScreen.this.weapon.name);
                    }
                    if (flag) {
                        GameUtils.showToast("武器名已经存在，请重新命名！");
                        return;
                    }
                    GameUtils.consumePoints(10, 21, "保存武器");
                    EditWeaponScreen.this.repository.updateWeapon(EditWeaponScreen.this.weapon);
                    ScreenSwitcher.getInstance();
                    ScreenSwitcher.switchScreen(ScreenEnum.MAIN_MENU);
                } catch (Exception e) {
                    Logger.error(e);
                    GameUtils.showToast("存储新武器失败！原因是：" + e.getMessage());
                }

            }
        });
        buttonRow.add(saveButton);

        // back button
        backButton.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent event, float x, float y) {
                ScreenSwitcher.getInstance();
                ScreenSwitcher.switchScreen(ScreenEnum.MAIN_MENU);
            }
        });
        buttonRow.add(backButton);
    }

    /**
     * Redraws the banner counts, then subscribes to scheduled events; hide and dispose
     * unsubscribe, and resume subscribes again.
     */
    @Override
    public void show() {
        Logger.info(TAG, "Edit Weapon Screen is showing...");
        super.show();
        this.buildMenuDialog();
        GameContext.getInstance().mainGame.addEventHandler(this);
    }

    /**
     * Both counts come back as strings from getServerResponse before the label is rewritten, so
     * the banner shows the server's text as it is.
     */
    final void buildMenuDialog() {
        String hasPoints = GameUtils.getServerResponse("http://game-server.example/client/points/query");
        String hasStones = GameUtils.getServerResponse("http://game-server.example/client/stones/query");
        this.descriptionLabel.setText("[BLACK]强化属性1点属性需要1枚锻造石。保存一次属性需要25个三国币。\n你现在拥有" + hasPoints + "个三国币和" + hasStones + "个锻造石。");
    }

    @Override
    public void hide() {
        super.hide();
        GameContext.getInstance().mainGame.removeEventHandler(this);
    }

    @Override
    public void resume() {
        super.resume();
        GameContext.getInstance().mainGame.addEventHandler(this);
    }

    /**
     * Handles only event type 189: it removes the map picker, redraws the card and returns true.
     * Every other type returns false. It expects a Select click to have created weaponDetailPanel
     * before such an event arrives.
     */
    @Override
    public final boolean handleEvent(ScheduledEvent evt) {
        boolean flag = false;
        switch (evt.type) {
            case 189:
                flag = true;
                this.weaponDetailPanel.remove();
                this.buildLoadingDialog();
                break;
        }
        return flag;
    }

    /**
     * Posts the redraw to the next frame on the render thread, so listeners and input callbacks
     * can call it. The card is rebuilt from the current state of the shared weapon.
     */
    final void buildLoadingDialog() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public final void run() {
                EditWeaponScreen.this.weaponCard.setVisible(true);
                EditWeaponScreen.this.weaponCard.showDetails = true;
                EditWeaponScreen.this.weaponCard.setItem(EditWeaponScreen.this.weapon);
            }
        });
    }

    /**
     * Unsubscribes, clears the main game's queued events and disposes the card before the base
     * screen releases its own resources.
     */
    @Override
    public void dispose() {
        Logger.info(TAG, "Edit Weapon Screen is disposing...");
        GameContext.getInstance().mainGame.removeEventHandler(this);
        GameContext.getInstance().mainGame.clearEvents();
        this.weaponCard.dispose();
        super.dispose();
    }

}
