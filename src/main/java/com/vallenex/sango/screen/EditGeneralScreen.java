/*
 * Lets a player edit one stored general (a Role) and pay in-game coins for most changes before the
 * record is written back. releaseContent loads the record named by GameContext.editGeneralCode and
 * lays out three rows: a hint label, a RoleDetailPanel bound to that same Role, and a grid of
 * buttons and select boxes whose listeners change the shared general field in place. A paid edit
 * first calls GameUtils.consumePoints. On true it calls refresh to redraw the panel,
 * buildLoadingDialog to persist through RoleDao.update, and buildMenuDialog to query the balance
 * again. Text-input and dialog callbacks are passed through Gdx.app.postRunnable, so the Role and
 * the widgets change on the render thread. While the screen is registered, handleEvent takes
 * scheduled events of type 189 and 190, which close the minimap and confirm a chosen portrait.
 */
package com.vallenex.sango.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.StringBuilder;
import com.vallenex.sango.asset.GameAssets;
import com.vallenex.sango.asset.ScreenSwitcher;
import com.vallenex.sango.base.schedule.EventHandler;
import com.vallenex.sango.base.schedule.ScheduledEvent;
import com.vallenex.sango.base.screen.BaseScreen;
import com.vallenex.sango.dao.RoleDao;
import com.vallenex.sango.entity.Role;
import com.vallenex.sango.entity.type.ScreenEnum;
import com.vallenex.sango.validate.AllowedValueValidator;
import com.vallenex.sango.validate.RangeValidator;
import com.vallenex.sango.validate.ValueValidator;
import com.vallenex.sango.util.GameConstants;
import com.vallenex.sango.util.GameContext;
import com.vallenex.sango.util.GameUtils;
import com.vallenex.sango.util.Logger;
import com.vallenex.sango.widget.AvatarSelector;
import com.vallenex.sango.widget.LabelButton;
import com.vallenex.sango.widget.MinimapSprite;
import com.vallenex.sango.widget.RoleDetailPanel;
import com.vallenex.sango.widget.SoldierSliderDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Acts as both the screen and a scheduled-event handler. It adds itself to mainGame's handlers in
 * show and resume and removes itself in hide and dispose, so handleEvent only receives messages
 * between those calls.
 */
public class EditGeneralScreen extends BaseScreen implements EventHandler {

    /**
     * Log tag built from the package name plus a fixed suffix; every lifecycle log line in this
     * screen uses it.
     */
    private static final String TAG = EditGeneralScreen.class.getPackage().getName() + ".m";

    private Table mainTable;
    /**
     * Panel that renders the general's current values. It holds the same Role instance as the
     * general field, so refresh only has to rebuild it to show any change made here.
     */
    private RoleDetailPanel infoPanel;

    /**
     * Minimap built from the general. It goes on the stage after a scenario change and comes off
     * again when event type 189 arrives.
     */
    private MinimapSprite scenarioWidget;
    /**
     * Created lazily on the first portrait click, after the user role pictures have finished
     * loading. It is then reused, and dispose releases its background.
     */
    private AvatarSelector portraitPicker;
    /**
     * The single stat slider dialog shared by all eight stat buttons. While one is on the stage,
     * another stat click only shows a wait toast, and a finished or replaced slider has its
     * background disposed.
     */
    SoldierSliderDialog statSlider;
    /**
     * Top label that buildMenuDialog rewrites with the price list and the balance fetched from the
     * server.
     */
    private Label hintLabel;
    /**
     * The Role being edited. Every listener in releaseContent reads and writes this one object,
     * and buildLoadingDialog persists it.
     */
    Role general;
    /**
     * fullName keeps the name as it was at load time. The save button uses it to skip the
     * duplicate-name check when the name is unchanged.
     */
    private String troopType, fullName;
    /**
     * DAO used to load the general, test for existing codes and names, and write the record back.
     */
    private RoleDao repository;
    /**
     * Created in the constructor, unlike the other select boxes, and kept as a field because the
     * troop listener must reset its selection from inside nested dialog callbacks.
     */
    SelectBox<String> troopBox;

    /**
     * Only picks up the RoleDao and builds the troop box. All widgets that depend on the general
     * are made later in releaseContent, once the record has been loaded.
     */
    public EditGeneralScreen() {

        Logger.info(TAG, "Edit General Screen is initializing...");
        // The DAO comes from the platform config held by the main game, so this screen shares the
        // same role store as the rest of the program.
        repository = GameContext.getInstance().mainGame.platform.getConfig().getRoleDao();
        troopBox = new SelectBox<>(skin);
    }

    /**
     * Left empty. All construction for this screen happens in releaseContent.
     */
    @Override
    public final void buildContent() {

    }

    /**
     * Builds the whole screen: background, close button, hint row, detail panel and the edit grid.
     * Every listener it attaches closes over the general field, so the field must be assigned
     * before any of them can fire. It runs findOneByName before anything else reads general.
     */
    @Override
    public final void releaseContent() {

        // The background goes on the stage before mainTable, so it is drawn underneath the table.
        final Image bgImage = new Image((Texture) GameAssets.getInstance().getAsset("share", "bg"));
        bgImage.setPosition(0, 0);
        stage.addActor(bgImage);

        final Image closeImage = new Image((Texture) GameAssets.getInstance().getAsset("share", "close"));
        // Sits 49 units below the top of the stage at a fixed x. It is placed directly on the
        // stage, outside mainTable, so the table layout does not move it.
        closeImage.setPosition(1227, stage.getHeight() - 49);
        closeImage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                // Asks before leaving. The dialog warns that unsaved edits are lost and that coins
                // already spent are not refunded. The cancel listener is null, so dismissing the
                // dialog just closes it.
                GameUtils.showConfirmDialog(
                        new Dialog("手中三国", skin),
                        "不保存就退出么？所有修改都会丢失，三国币不退还！",
                        new ClickListener() {
                            @Override
                            public void clicked(InputEvent event, float x, float y) {

                                ScreenSwitcher.getInstance();
                                // Goes to the main menu without calling buildLoadingDialog. Any
                                // changes made after the last paid edit stay only in memory and
                                // are dropped.
                                ScreenSwitcher.switchScreen(ScreenEnum.MAIN_MENU);
                            }
                        },
                        null
                );
            }
        });
        stage.addActor(closeImage);

        // Fills the stage and holds three rows: the hint label, the detail panel, and the
        // expanding grid of edit controls.
        mainTable = new Table(skin);
        mainTable.setFillParent(true);
        stage.addActor(mainTable);

        // Gender and scenario boxes are locals. Their listeners capture them as effectively final
        // values and read the selection back from them.
        final SelectBox<String> genderBox = new SelectBox<>(skin),
                scenarioBox = new SelectBox<>(skin);

        // Looks the record up by the value stored in editGeneralCode. Every later step reads
        // general without a null check, so the lookup must find a record.
        general = repository.findOneByName(GameContext.getInstance().editGeneralCode);
        troopType = general.armyTypeName;

        // Takes the original full name before any edit can change surname or givenName. Example:
        // surname 张 and givenName 飞 give 张飞, and a later save tests hasName only if the name no
        // longer equals this.
        fullName = general.surname + general.givenName;
        scenarioWidget = new MinimapSprite(general);
        hintLabel = new Label("", skin);

        // The first row is a fixed 1200 by 150 cell with its text aligned to the bottom, so the
        // price text sits just above the panel.
        mainTable.add(hintLabel).width(1200).height(150).align(Align.bottom);
        // Fills the hint label straight away, so the balance is shown before any edit. This costs
        // one server query every time the screen is built.
        buildMenuDialog();

        mainTable.row();

        // editable is set before rebuild, so the first layout already uses the editable form.
        infoPanel = new RoleDetailPanel(skin, general);
        infoPanel.editable = true;
        infoPanel.rebuild();
        mainTable.add(infoPanel);

        mainTable.row();

        // Inner grid of label and control pairs, four pairs per row. Every cell defaults to the
        // same width and a height of 50, so all rows line up in eight columns.
        final Table table = new Table(skin);
        table.setTransform(false);
        table.defaults().width(156.0975609756097f).height(50);
        mainTable.add(table).expand();

        // First row: surname, health, given name and virtue. Each label cell is followed by its
        // control cell.
        table.add("[STD]更改武将姓：[]");
        final LabelButton surnameButton = new LabelButton("[BLACK]更        改[]", skin);
        surnameButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                // The surname and given-name flows follow the same steps: a platform text prompt,
                // a length check of 1 to 4 characters, then fullName is recomputed and the panel
                // redrawn.
                final Input.TextInputListener textListener = new Input.TextInputListener() {
                    @Override
                    public void input(final String text) {

                        // libGDX backends may call the text-input listener off the render thread,
                        // so the change to the Role and the panel rebuild are posted back to it.
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {

                                // Accepts 1 to 4 Java chars. An empty string and anything longer
                                // get the toast, and the surname stays as it was.
                                if (text.length() <= 4 && text.length() > 0) {

                                    general.surname = text;
                                    // Keeps fullName in step with the two name parts. The save
                                    // check compares getFullName against the name captured at
                                    // load.
                                    general.fullName = general.surname + general.givenName;
                                    // Only redraws the panel. A name change is not persisted until
                                    // the save button calls buildLoadingDialog.
                                    refresh();
                                }
                                else {

                                    GameUtils.showToast("武将的姓不能超过4个字符。");
                                }
                            }
                        });
                    }

                    @Override
                    public void canceled() {
                    }
                };
                // The current surname is passed as the prefilled text, so confirming without
                // typing simply re-applies it.
                Gdx.input.getTextInput(textListener, "请输入武将的姓", "", general.surname);
            }
        });
        surnameButton.setScale(0.7f);
        table.add(surnameButton);
        table.add("[STD]更改体：");

        // First of eight paid stat buttons. They differ only in their statKey, and each coin spent
        // is worth one tenth of a point.
        final LabelButton healthAddButton = new LabelButton("[BLACK]增        加[]", skin);
        healthAddButton.setScale(0.7f);
        healthAddButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                // statKey is fixed for this button, so of the lookup chain below only the 体 branch
                // ever runs. The chain is kept identical in all eight buttons.
                final String statKey = "体";
                int curValue = 0;
                if (statKey.contentEquals("体")) {

                    curValue = general.health;
                } else if (statKey.contentEquals("德")) {

                    curValue = general.virtue;
                } else if (statKey.contentEquals("忠")) {

                    curValue = general.charm;
                } else if (statKey.contentEquals("统")) {

                    curValue = general.baseLead;
                } else if (statKey.contentEquals("知")) {

                    curValue = general.wise;
                } else if (statKey.contentEquals("武")) {

                    curValue = general.damage;
                } else if (statKey.contentEquals("政")) {

                    curValue = general.basePolitics;
                } else if (statKey.contentEquals("经")) {

                    curValue = general.experience;
                }

                // Stats already at 100 or more stop here with a toast. No server query is made and
                // no slider is shown.
                if (curValue < 100) {

                    // 查询三国币数量
                    String resStr = GameUtils.getServerResponse("http://manage.example/client/points/query");

                    // A null reply ends the click quietly, with no slider and no message.
                    if (resStr == null) {
                        return;
                    }

                    try {
                        // The slider maximum is the smaller of coins/10 and the points left to
                        // 100. Example: 355 coins give 35, and health 80 leaves 20, so the maximum
                        // is 20. A reply that is not an integer throws NumberFormatException,
                        // which is caught below.
                        int maxInt = Math.min(new Integer(resStr) / 10, statKey.contentEquals("经") ? 100 : 100 - curValue);
                        // Only one slider may be on the stage at a time. A second stat click while
                        // it is shown only gets a toast and does not replace it.
                        if (statSlider != null && statSlider.hasParent()) {
                            GameUtils.showToast("请稍后...");
                            return;
                        }
                        // A slider left over from an earlier, finished flow has its background
                        // disposed before the field is overwritten, so the old texture is
                        // released.
                        if (statSlider != null) {
                            statSlider.background.dispose();
                        }
                        // maxInt bounds the slider, so the chosen delta can never cost more than
                        // the balance that was just fetched.
                        statSlider = new SoldierSliderDialog(skin, maxInt);

                        final ClickListener listener = new ClickListener() {
                            @Override
                            public void clicked(InputEvent event, float x, float y) {

                                // The slider value is truncated to an int, so a fractional
                                // position rounds toward zero before pricing.
                                final int deltaValue = (int) statSlider.slider.getValue();
                                // The dialog is taken off the stage before charging, so it closes
                                // whether or not the charge succeeds.
                                statSlider.remove();

                                // Charges ten coins per point. Example: a delta of 7 costs 70
                                // coins. The second argument is the numeric code passed for stat
                                // edits. On false nothing below runs, and statSlider stays set but
                                // off the stage.
                                if (GameUtils.consumePoints(deltaValue * 10, 12, "编辑武将属性！")) {

                                    if (statKey.contentEquals("体")) {

                                        // Health goes through its setter, and maxHealth is then
                                        // copied from the result, so the two fields stay equal
                                        // after the edit.
                                        general.setHealth(general.health + deltaValue);
                                        general.maxHealth = general.health;
                                    } else if (statKey.contentEquals("德")) {

                                        general.setVirtue(general.virtue + deltaValue);
                                        general.virtueMax = general.virtue;
                                    } else if (statKey.contentEquals("忠")) {

                                        general.setCharm(general.charm + deltaValue);
                                        general.baseVirtue = general.charm;
                                    } else if (statKey.contentEquals("统")) {

                                        general.setLead(general.baseLead + deltaValue);
                                        general.baseGuard = general.baseLead;
                                    } else if (statKey.contentEquals("知")) {

                                        general.setWise(general.wise + deltaValue);
                                        general.baseSkill = general.wise;
                                    } else if (statKey.contentEquals("武")) {

                                        general.setDamage(general.damage + deltaValue);
                                        general.baseDefense = general.damage;
                                    } else if (statKey.contentEquals("政")) {

                                        general.setPolitics(general.basePolitics + deltaValue);
                                        general.baseIron = general.basePolitics;
                                    } else if (statKey.contentEquals("经")) {

                                        // Experience has no paired field, so only the setter runs.
                                        general.setExperience(general.experience + deltaValue);
                                    }

                                    // Redraw, persist, then query the balance again. The order
                                    // ensures the record is written before the new balance is
                                    // shown.
                                    refresh();
                                    buildLoadingDialog();
                                    buildMenuDialog();
                                    // Once the texture is released the field is cleared, so the
                                    // next stat click does not dispose this background a second
                                    // time.
                                    statSlider.background.dispose();
                                    statSlider = null;
                                }
                            }
                        };
                        // The listener is attached to the confirm button only. Any other way the
                        // dialog provides to close leaves statSlider set, to be cleaned up on the
                        // next click.
                        statSlider.confirmButton.addListener(listener);
                        // Centres the dialog on the camera position rather than the stage origin.
                        statSlider.setPosition(camera.position.x - statSlider.getWidth() / 2f, camera.position.y - statSlider.getHeight() / 2f);
                        stage.addActor(statSlider);
                    } catch (Exception e) {

                        Logger.error(e);
                    }
                } else {

                    // Reached when the stat is already 100 or higher.
                    GameUtils.showToast("该属性已达最大值！");
                }
            }
        });
        table.add(healthAddButton);
        table.add("[STD]更改武将名：");

        // Same flow as the surname button, but for the given name, prefilled with the current
        // givenName.
        final LabelButton givenNameButton = new LabelButton("[BLACK]更        改[]", skin);
        givenNameButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                final Input.TextInputListener textListener = new Input.TextInputListener() {
                    @Override
                    public void input(final String text) {

                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {

                                // The given name must also be 1 to 4 chars. The same limit on both
                                // parts keeps a full name at 8 chars or fewer.
                                if (text.length() <= 4 && text.length() > 0) {

                                    general.givenName = text;
                                    // fullName is rebuilt from both parts, so editing either part
                                    // changes the name that the save button checks for duplicates.
                                    general.fullName = general.surname + general.givenName;
                                    refresh();
                                }
                                else {

                                    GameUtils.showToast("武将的名不能超过4个字符。");
                                }
                            }
                        });
                    }

                    @Override
                    public void canceled() {
                    }
                };
                Gdx.input.getTextInput(textListener, "请输入武将的名", "", general.givenName);
            }
        });
        givenNameButton.setScale(0.7f);
        table.add(givenNameButton);
        table.add("[STD]更改德：");

        // Virtue stat button. Same flow as health, with statKey 德.
        final LabelButton virtueAddButton = new LabelButton("[BLACK]增        加[]", skin);
        virtueAddButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                // The key selects virtue as the stat read for the cap check and later written by
                // the confirm listener.
                final String statKey = "德";
                int curValue = 0;
                if (statKey.contentEquals("体")) {

                    curValue = general.health;
                } else if (statKey.contentEquals("德")) {

                    curValue = general.virtue;
                } else if (statKey.contentEquals("忠")) {

                    curValue = general.charm;
                } else if (statKey.contentEquals("统")) {

                    curValue = general.baseLead;
                } else if (statKey.contentEquals("知")) {

                    curValue = general.wise;
                } else if (statKey.contentEquals("武")) {

                    curValue = general.damage;
                } else if (statKey.contentEquals("政")) {

                    curValue = general.basePolitics;
                } else if (statKey.contentEquals("经")) {

                    curValue = general.experience;
                }

                if (curValue < 100) {

                    // 查询三国币数量
                    String resStr = GameUtils.getServerResponse("http://manage.example/client/points/query");

                    if (resStr == null) {
                        return;
                    }

                    try {
                        // Example for this stat: 1000 coins give 100, and virtue 45 leaves 55, so
                        // the slider tops out at 55 points for 550 coins.
                        int maxInt = Math.min(new Integer(resStr) / 10, statKey.contentEquals("经") ? 100 : 100 - curValue);
                        if (statSlider != null && statSlider.hasParent()) {
                            GameUtils.showToast("请稍后...");
                            return;
                        }
                        if (statSlider != null) {
                            statSlider.background.dispose();
                        }
                        statSlider = new SoldierSliderDialog(skin, maxInt);

                        final ClickListener listener = new ClickListener() {
                            @Override
                            public void clicked(InputEvent event, float x, float y) {

                                final int deltaValue = (int) statSlider.slider.getValue();
                                statSlider.remove();

                                // Runs on the render thread because it is a scene2d click
                                // callback, so no postRunnable is needed around the Role change
                                // here.
                                if (GameUtils.consumePoints(deltaValue * 10, 12, "编辑武将属性！")) {

                                    if (statKey.contentEquals("体")) {

                                        general.setHealth(general.health + deltaValue);
                                        general.maxHealth = general.health;
                                    } else if (statKey.contentEquals("德")) {

                                        // Virtue is raised through its setter, and virtueMax is
                                        // then set to the result so both read the same value.
                                        general.setVirtue(general.virtue + deltaValue);
                                        general.virtueMax = general.virtue;
                                    } else if (statKey.contentEquals("忠")) {

                                        general.setCharm(general.charm + deltaValue);
                                        general.baseVirtue = general.charm;
                                    } else if (statKey.contentEquals("统")) {

                                        general.setLead(general.baseLead + deltaValue);
                                        general.baseGuard = general.baseLead;
                                    } else if (statKey.contentEquals("知")) {

                                        general.setWise(general.wise + deltaValue);
                                        general.baseSkill = general.wise;
                                    } else if (statKey.contentEquals("武")) {

                                        general.setDamage(general.damage + deltaValue);
                                        general.baseDefense = general.damage;
                                    } else if (statKey.contentEquals("政")) {

                                        general.setPolitics(general.basePolitics + deltaValue);
                                        general.baseIron = general.basePolitics;
                                    } else if (statKey.contentEquals("经")) {

                                        general.setExperience(general.experience + deltaValue);
                                    }

                                    refresh();
                                    buildLoadingDialog();
                                    buildMenuDialog();
                                    statSlider.background.dispose();
                                    statSlider = null;
                                }
                            }
                        };
                        statSlider.confirmButton.addListener(listener);
                        statSlider.setPosition(camera.position.x - statSlider.getWidth() / 2f, camera.position.y - statSlider.getHeight() / 2f);
                        stage.addActor(statSlider);
                    } catch (Exception e) {

                        Logger.error(e);
                    }
                } else {

                    GameUtils.showToast("该属性已达最大值！");
                }
            }
        });
        // Set after the listener is attached. Scaling does not affect the click handling.
        virtueAddButton.setScale(0.7f);
        table.add(virtueAddButton);
        table.row();
        table.add("[STD]更改武将性别：[]");

        // Gender is stored in baseGold: 男 is 0 and 女 is 1. Other values leave the box on its first
        // item, 男.
        genderBox.setItems("男", "女");
        // The initial selection is made before the listener is added, so showing the current value
        // does not change the Role.
        switch (general.baseGold) {
            case 0:
                genderBox.setSelected("男");
                break;
            case 1:
                genderBox.setSelected("女");
                break;
        }

        // Writes baseGold from the selection and, in the same step, swaps origin between the two
        // values checked below. No coins are charged and nothing is persisted until save.
        genderBox.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {

                if (genderBox.getSelected().contentEquals("男")) {

                    general.baseGold = 0;
                    // Only these two origin values are swapped. Any other origin, such as one
                    // chosen through the portrait picker, is left as it is.
                    if ("2A".contentEquals(general.origin)) {
                        general.origin = "ZZ";
                    }
                }
                else if (genderBox.getSelected().contentEquals("女")) {

                    // Female maps to 1, matching the switch that sets the initial selection.
                    general.baseGold = 1;

                    if ("ZZ".contentEquals(general.origin)) {
                        general.origin = "2A";
                    }
                }
                // Redraws in every case, including a selection that matched neither branch.
                refresh();
            }
        });
        genderBox.setScale(0.7f);
        table.add(genderBox);
        table.add("[STD]更改忠：[]");

        // Charm stat button. Its key is 忠, and it reads and writes the charm field.
        final LabelButton charmAddButton = new LabelButton("[BLACK]增        加[]", skin);
        charmAddButton.setScale(0.7f);
        charmAddButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                final String statKey = "忠";
                int curValue = 0;
                if (statKey.contentEquals("体")) {

                    curValue = general.health;
                } else if (statKey.contentEquals("德")) {

                    curValue = general.virtue;
                } else if (statKey.contentEquals("忠")) {

                    curValue = general.charm;
                } else if (statKey.contentEquals("统")) {

                    curValue = general.baseLead;
                } else if (statKey.contentEquals("知")) {

                    curValue = general.wise;
                } else if (statKey.contentEquals("武")) {

                    curValue = general.damage;
                } else if (statKey.contentEquals("政")) {

                    curValue = general.basePolitics;
                } else if (statKey.contentEquals("经")) {

                    curValue = general.experience;
                }

                if (curValue < 100) {

                    // 查询三国币数量
                    String resStr = GameUtils.getServerResponse("http://manage.example/client/points/query");

                    if (resStr == null) {
                        return;
                    }

                    try {
                        // Example: 120 coins give 12, and charm 99 leaves 1, so even with enough
                        // coins the slider allows only 1 point.
                        int maxInt = Math.min(new Integer(resStr) / 10, statKey.contentEquals("经") ? 100 : 100 - curValue);
                        if (statSlider != null && statSlider.hasParent()) {
                            GameUtils.showToast("请稍后...");
                            return;
                        }
                        if (statSlider != null) {
                            statSlider.background.dispose();
                        }
                        statSlider = new SoldierSliderDialog(skin, maxInt);

                        final ClickListener listener = new ClickListener() {
                            @Override
                            public void clicked(InputEvent event, float x, float y) {

                                final int deltaValue = (int) statSlider.slider.getValue();
                                statSlider.remove();

                                if (GameUtils.consumePoints(deltaValue * 10, 12, "编辑武将属性！")) {

                                    if (statKey.contentEquals("体")) {

                                        general.setHealth(general.health + deltaValue);
                                        general.maxHealth = general.health;
                                    } else if (statKey.contentEquals("德")) {

                                        general.setVirtue(general.virtue + deltaValue);
                                        general.virtueMax = general.virtue;
                                    } else if (statKey.contentEquals("忠")) {

                                        // After the charm setter, baseVirtue is set from charm.
                                        // The field names differ, but the pair must end up equal.
                                        general.setCharm(general.charm + deltaValue);
                                        general.baseVirtue = general.charm;
                                    } else if (statKey.contentEquals("统")) {

                                        general.setLead(general.baseLead + deltaValue);
                                        general.baseGuard = general.baseLead;
                                    } else if (statKey.contentEquals("知")) {

                                        general.setWise(general.wise + deltaValue);
                                        general.baseSkill = general.wise;
                                    } else if (statKey.contentEquals("武")) {

                                        general.setDamage(general.damage + deltaValue);
                                        general.baseDefense = general.damage;
                                    } else if (statKey.contentEquals("政")) {

                                        general.setPolitics(general.basePolitics + deltaValue);
                                        general.baseIron = general.basePolitics;
                                    } else if (statKey.contentEquals("经")) {

                                        general.setExperience(general.experience + deltaValue);
                                    }

                                    refresh();
                                    buildLoadingDialog();
                                    buildMenuDialog();
                                    statSlider.background.dispose();
                                    statSlider = null;
                                }
                            }
                        };
                        statSlider.confirmButton.addListener(listener);
                        statSlider.setPosition(camera.position.x - statSlider.getWidth() / 2f, camera.position.y - statSlider.getHeight() / 2f);
                        stage.addActor(statSlider);
                    } catch (Exception e) {

                        Logger.error(e);
                    }
                } else {

                    GameUtils.showToast("该属性已达最大值！");
                }
            }
        });
        table.add(charmAddButton);
        // Second row: gender, charm, army type and lead.
        table.add("[STD]更改军队类型：");

        // Three regular types followed by special types whose labels carry the [RED] markup. Case
        // labels in the listener below must match these strings exactly, markup included.
        troopBox.setItems("山军", "水军", "平军", "[RED]陷阵营", "[RED]虎豹骑", "[RED]白马义从", "[RED]先登死士", "[RED]白耳精兵", "[RED]诸葛连弩", "[RED]藤甲兵",
                "[RED]虎卫军", "[RED]西凉铁骑");
        // Picks the label for the general's current army type. This runs before the listener is
        // added, so it fires no change logic.
        switch (general.getArmyType()) {
            case MOUNTAIN:
                troopBox.setSelected("山军");
                break;
            case WATER:
                troopBox.setSelected("水军");
                break;
            case PLAIN:
                troopBox.setSelected("平军");
                break;
            case TIGER:
                troopBox.setSelected("[RED]虎豹骑");
                break;
            case QING:
                troopBox.setSelected("[RED]青州兵");
                break;
            case TRAP:
                troopBox.setSelected("[RED]陷阵营");
                break;
            case WHITE:
                troopBox.setSelected("[RED]白马义从");
                break;
            case EAR:
                troopBox.setSelected("[RED]白耳精兵");
                break;
            case DAN:
                troopBox.setSelected("[RED]丹杨兵");
                break;
            case IRON:
                troopBox.setSelected("[RED]西凉铁骑");
                break;
            case DEAD:
                troopBox.setSelected("[RED]先登死士");
                break;
            case FLY:
                troopBox.setSelected("[RED]无当飞军");
                break;
            case PLANT_ARMOR:
                troopBox.setSelected("[RED]藤甲兵");
                break;
            case ZHUGE_CROSSBOW:
                troopBox.setSelected("[RED]诸葛连弩");
                break;
            case TIGER_PROTECT:
                troopBox.setSelected("[RED]虎卫军");
                break;
        }

        // Regular types are set at once and free. Special types need level other than 1 and a
        // 1000-coin charge confirmed in a dialog, and a refusal or a failed charge resets the box
        // to 平军.
        troopBox.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {

                // Switches on the display string. Each case stores a one-character armyTypeName
                // rather than the label.
                switch (troopBox.getSelected()) {

                    // Regular troop types cost nothing and apply at once. Only the in-memory Role
                    // changes.
                    case "山军":
                        general.armyTypeName = "山";
                        break;
                    case "水军":
                        general.armyTypeName = "水";
                        break;
                    case "平军":
                        general.armyTypeName = "平";
                        break;
                    // Braces give this case its own scope, so its local troopCode does not clash
                    // with the next case's variable of the same name.
                    case "[RED]陷阵营": {

                        final String troopCode = "陷";

                        // Level 1 is the first scenario in the scenario box, where special troops
                        // are refused. The save button checks the same rule again, in case the
                        // scenario is changed afterwards.
                        if (general.level == 1) {

                            GameUtils.showToast("原版设定中无法使用特种兵！请修改军队类型或者剧本！");
                            // With programmatic change events left on, this setSelected fires the
                            // listener again through the 平军 case, which sets armyTypeName to 平 and
                            // refreshes as well.
                            troopBox.setSelected("平军");
                            general.armyTypeName = "平";
                        } else {

                            // Shows a confirm dialog and returns at once. armyTypeName keeps its
                            // old value until the user answers.
                            GameUtils.showConfirmDialog(
                                    new Dialog("手中三国", skin),
                                    "将消耗1000币，确认要变更特种部队么?",
                                    new ClickListener() {
                                        @Override
                                        public void clicked(InputEvent event, float x, float y) {
                                            // The charge and the Role change are posted to the
                                            // next frame rather than run inside the dialog's click
                                            // callback.
                                            Gdx.app.postRunnable(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Charges 1000 coins with code 8. Only a true result
                                                    // changes the type and refreshes the balance text.
                                                    // Unlike stat edits, buildLoadingDialog is not
                                                    // called, so the change is saved only through the
                                                    // save button.
                                                    if (GameUtils.consumePoints(1000, 8, "编辑军队类型（特种兵）")) {
                                                        GameUtils.showToast("编辑特种兵成功，三国币已经扣除，请注意保存！");
                                                        // Stores the captured one-character code, not the
                                                        // label shown in the box.
                                                        general.armyTypeName = troopCode;
                                                        buildMenuDialog();
                                                    } else {

                                                        // A failed charge puts the box and the Role back on
                                                        // 平军. It does not restore the type the general had
                                                        // before the selection.
                                                        troopBox.setSelected("平军");
                                                        general.armyTypeName = "平";
                                                    }
                                                    // Runs after either branch, so the panel matches
                                                    // whatever armyTypeName ended up as.
                                                    refresh();
                                                }
                                            });
                                        }
                                    },
                                    new ClickListener() {
                                        // The cancel listener also resets to 平军, so backing out of
                                        // the dialog never leaves the special label selected.
                                        @Override
                                        public void clicked(InputEvent event, float x, float y) {

                                            Gdx.app.postRunnable(new Runnable() {
                                                @Override
                                                public void run() {
                                                    troopBox.setSelected("平军");
                                                    general.armyTypeName = "平";
                                                    refresh();
                                                }
                                            });
                                        }
                                    }
                            );
                        }
                    }
                    break;
                    // Same confirm-and-charge flow as above; on success armyTypeName becomes 虎.
                    case "[RED]虎豹骑": {

                        // Declared inside this case's braces, so the name troopCode can be used
                        // again here.
                        final String troopCode = "虎";

                        if (general.level == 1) {

                            GameUtils.showToast("原版设定中无法使用特种兵！请修改军队类型或者剧本！");
                            troopBox.setSelected("平军");
                            general.armyTypeName = "平";
                        } else {

                            GameUtils.showConfirmDialog(
                                    new Dialog("手中三国", skin),
                                    "将消耗1000币，确认要变更特种部队么?",
                                    new ClickListener() {
                                        @Override
                                        public void clicked(InputEvent event, float x, float y) {

                                            Gdx.app.postRunnable(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Same 1000-coin charge and code 8 as every special
                                                    // troop case.
                                                    if (GameUtils.consumePoints(1000, 8, "编辑军队类型（特种兵）")) {
                                                        GameUtils.showToast("编辑特种兵成功，三国币已经扣除，请注意保存！");
                                                        general.armyTypeName = troopCode;
                                                        buildMenuDialog();
                                                    } else {

                                                        troopBox.setSelected("平军");
                                                        general.armyTypeName = "平";
                                                    }
                                                    refresh();
                                                }
                                            });
                                        }
                                    },
                                    new ClickListener() {
                                        @Override
                                        public void clicked(InputEvent event, float x, float y) {

                                            Gdx.app.postRunnable(new Runnable() {
                                                @Override
                                                public void run() {
                                                    troopBox.setSelected("平军");
                                                    general.armyTypeName = "平";
                                                    refresh();
                                                }
                                            });
                                        }
                                    }
                            );
                        }
                    }
                    break;
                    // This case and the ones after it have no braces, so their locals share the
                    // switch block's scope. That is why the later cases use the names troopCode3
                    // to troopCode8.
                    case "[RED]白马义从":
                        // Visible to every later case label in the switch. A later case cannot
                        // declare another troopCode without a compile error.
                        final String troopCode = "白";

                        if (general.level == 1) {
                            GameUtils.showToast("原版设定中无法使用特种兵！请修改军队类型或者剧本！");
                            troopBox.setSelected("平军");
                            general.armyTypeName = "平";
                        } else {

                            GameUtils.showConfirmDialog(
                                    new Dialog("手中三国", skin),
                                    "将消耗1000币，确认要变更特种部队么?",
                                    new ClickListener() {
                                        @Override
                                        public void clicked(InputEvent event, float x, float y) {

                                            Gdx.app.postRunnable(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // On success armyTypeName becomes 白; on failure the
                                                    // Role falls back to 平.
                                                    if (GameUtils.consumePoints(1000, 8, "编辑军队类型（特种兵）")) {
                                                        GameUtils.showToast("编辑特种兵成功，三国币已经扣除，请注意保存！");
                                                        general.armyTypeName = troopCode;
                                                        buildMenuDialog();
                                                    } else {

                                                        troopBox.setSelected("平军");
                                                        general.armyTypeName = "平";
                                                    }
                                                    refresh();
                                                }
                                            });
                                        }
                                    },
                                    new ClickListener() {
                                        @Override
                                        public void clicked(InputEvent event, float x, float y) {

                                            Gdx.app.postRunnable(new Runnable() {
                                                @Override
                                                public void run() {
                                                    troopBox.setSelected("平军");
                                                    general.armyTypeName = "平";
                                                    refresh();
                                                }
                                            });
                                        }
                                    }
                            );
                        }
                        break;
                    // Special type stored as 死 after a confirmed charge.
                    case "[RED]先登死士":
                        // Captured by the anonymous listener below, so it must be final or
                        // effectively final.
                        final String troopCode3 = "死";

                        if (general.level == 1) {

                            GameUtils.showToast("原版设定中无法使用特种兵！请修改军队类型或者剧本！");
                            troopBox.setSelected("平军");
                            general.armyTypeName = "平";
                        } else {

                            GameUtils.showConfirmDialog(
                                    new Dialog("手中三国", skin),
                                    "将消耗1000币，确认要变更特种部队么?",
                                    new ClickListener() {
                                        @Override
                                        public void clicked(InputEvent event, float x, float y) {

                                            Gdx.app.postRunnable(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Same charge as the other special types. Nothing
                                                    // changes until this returns true.
                                                    if (GameUtils.consumePoints(1000, 8, "编辑军队类型（特种兵）")) {
                                                        GameUtils.showToast("编辑特种兵成功，三国币已经扣除，请注意保存！");
                                                        general.armyTypeName = troopCode3;
                                                        buildMenuDialog();
                                                    } else {

                                                        troopBox.setSelected("平军");
                                                        general.armyTypeName = "平";
                                                    }
                                                    refresh();
                                                }
                                            });
                                        }
                                    },
                                    new ClickListener() {
                                        @Override
                                        public void clicked(InputEvent event, float x, float y) {

                                            Gdx.app.postRunnable(new Runnable() {
                                                @Override
                                                public void run() {
                                                    troopBox.setSelected("平军");
                                                    general.armyTypeName = "平";
                                                    refresh();
                                                }
                                            });
                                        }
                                    }
                            );
                        }
                        break;
                    // Special type stored as 耳 after a confirmed charge.
                    case "[RED]白耳精兵":
                        final String troopCode4 = "耳";

                        if (general.level == 1) {
                            GameUtils.showToast("原版设定中无法使用特种兵！请修改军队类型或者剧本！");
                            troopBox.setSelected("平军");
                            general.armyTypeName = "平";
                        } else {

                            GameUtils.showConfirmDialog(
                                    new Dialog("手中三国", skin),
                                    "将消耗1000币，确认要变更特种部队么?",
                                    new ClickListener() {
                                        @Override
                                        public void clicked(InputEvent event, float x, float y) {

                                            Gdx.app.postRunnable(new Runnable() {
                                                @Override
                                                public void run() {

                                                    // Charge for the 白耳精兵 type; the toast reminds the
                                                    // player that the change still has to be saved.
                                                    if (GameUtils.consumePoints(1000, 8, "编辑军队类型（特种兵）")) {

                                                        GameUtils.showToast("编辑特种兵成功，三国币已经扣除，请注意保存！");
                                                        general.armyTypeName = troopCode4;
                                                        buildMenuDialog();
                                                    } else {

                                                        troopBox.setSelected("平军");
                                                        general.armyTypeName = "平";
                                                    }
                                                    refresh();
                                                }
                                            });
                                        }
                                    },
                                    new ClickListener() {
                                        @Override
                                        public void clicked(InputEvent event, float x, float y) {

                                            Gdx.app.postRunnable(new Runnable() {
                                                @Override
                                                public void run() {
                                                    troopBox.setSelected("平军");
                                                    general.armyTypeName = "平";
                                                    refresh();
                                                }
                                            });
                                        }
                                    }
                            );
                        }
                        break;

                    // Special type stored as 弩 after a confirmed charge.
                    case "[RED]诸葛连弩":
                        final String troopCode5 = "弩";

                        if (general.level == 1) {
                            GameUtils.showToast("原版设定中无法使用特种兵！请修改军队类型或者剧本！");
                            troopBox.setSelected("平军");
                            general.armyTypeName = "平";
                        } else {

                            GameUtils.showConfirmDialog(
                                    new Dialog("手中三国", skin),
                                    "将消耗1000币，确认要变更特种部队么?",
                                    new ClickListener() {
                                        @Override
                                        public void clicked(InputEvent event, float x, float y) {

                                            Gdx.app.postRunnable(new Runnable() {
                                                @Override
                                                public void run() {

                                                    // The 诸葛连弩 type costs the same 1000 coins as the
                                                    // others.
                                                    if (GameUtils.consumePoints(1000, 8, "编辑军队类型（特种兵）")) {

                                                        GameUtils.showToast("编辑特种兵成功，三国币已经扣除，请注意保存！");
                                                        general.armyTypeName = troopCode5;
                                                        buildMenuDialog();
                                                    } else {
                                                        troopBox.setSelected("平军");
                                                        general.armyTypeName = "平";
                                                    }
                                                    refresh();
                                                }
                                            });
                                        }
                                    },
                                    new ClickListener() {
                                        @Override
                                        public void clicked(InputEvent event, float x, float y) {

                                            Gdx.app.postRunnable(new Runnable() {
                                                @Override
                                                public void run() {
                                                    troopBox.setSelected("平军");
                                                    general.armyTypeName = "平";
                                                    refresh();
                                                }
                                            });
                                        }
                                    }
                            );
                        }
                        break;

                    // Special type stored as 藤 after a confirmed charge.
                    case "[RED]藤甲兵":
                        final String troopCode6 = "藤";

                        if (general.level == 1) {
                            GameUtils.showToast("原版设定中无法使用特种兵！请修改军队类型或者剧本！");
                            troopBox.setSelected("平军");
                            general.armyTypeName = "平";
                        } else {

                            GameUtils.showConfirmDialog(
                                    new Dialog("手中三国", skin),
                                    "将消耗1000币，确认要变更特种部队么?",
                                    new ClickListener() {
                                        @Override
                                        public void clicked(InputEvent event, float x, float y) {

                                            Gdx.app.postRunnable(new Runnable() {
                                                @Override
                                                public void run() {

                                                    // A true result applies 藤 and refreshes the balance
                                                    // line through buildMenuDialog.
                                                    if (GameUtils.consumePoints(1000, 8, "编辑军队类型（特种兵）")) {

                                                        GameUtils.showToast("编辑特种兵成功，三国币已经扣除，请注意保存！");
                                                        general.armyTypeName = troopCode6;
                                                        buildMenuDialog();
                                                    } else {

                                                        troopBox.setSelected("平军");
                                                        general.armyTypeName = "平";
                                                    }
                                                    refresh();
                                                }
                                            });
                                        }
                                    },
                                    new ClickListener() {
                                        @Override
                                        public void clicked(InputEvent event, float x, float y) {

                                            Gdx.app.postRunnable(new Runnable() {
                                                @Override
                                                public void run() {

                                                    troopBox.setSelected("平军");
                                                    general.armyTypeName = "平";
                                                    refresh();
                                                }
                                            });
                                        }
                                    }
                            );
                        }
                        break;

                    // Special type stored as 卫 after a confirmed charge.
                    case "[RED]虎卫军":
                        final String troopCode7 = "卫";

                        if (general.level == 1) {
                            GameUtils.showToast("原版设定中无法使用特种兵！请修改军队类型或者剧本！");
                            troopBox.setSelected("平军");
                            general.armyTypeName = "平";
                        } else {

                            GameUtils.showConfirmDialog(
                                    new Dialog("手中三国", skin),
                                    "将消耗1000币，确认要变更特种部队么?",
                                    new ClickListener() {
                                        @Override
                                        public void clicked(InputEvent event, float x, float y) {

                                            Gdx.app.postRunnable(new Runnable() {
                                                @Override
                                                public void run() {

                                                    // Same charge path. False resets the box, and that
                                                    // reset re-enters this listener through the 平军 case.
                                                    if (GameUtils.consumePoints(1000, 8, "编辑军队类型（特种兵）")) {

                                                        GameUtils.showToast("编辑特种兵成功，三国币已经扣除，请注意保存！");
                                                        general.armyTypeName = troopCode7;
                                                        buildMenuDialog();
                                                    } else {

                                                        troopBox.setSelected("平军");
                                                        general.armyTypeName = "平";
                                                    }
                                                    refresh();
                                                }
                                            });
                                        }
                                    },
                                    new ClickListener() {
                                        @Override
                                        public void clicked(InputEvent event, float x, float y) {

                                            Gdx.app.postRunnable(new Runnable() {
                                                @Override
                                                public void run() {

                                                    troopBox.setSelected("平军");
                                                    general.armyTypeName = "平";
                                                    refresh();
                                                }
                                            });
                                        }
                                    }
                            );
                        }
                        break;

                    // Special type stored as 铁 after a confirmed charge.
                    case "[RED]西凉铁骑":
                        final String troopCode8 = "铁";

                        if (general.level == 1) {
                            GameUtils.showToast("原版设定中无法使用特种兵！请修改军队类型或者剧本！");
                            troopBox.setSelected("平军");
                            general.armyTypeName = "平";
                        } else {

                            GameUtils.showConfirmDialog(
                                    new Dialog("手中三国", skin),
                                    "将消耗1000币，确认要变更特种部队么?",
                                    new ClickListener() {
                                        @Override
                                        public void clicked(InputEvent event, float x, float y) {

                                            Gdx.app.postRunnable(new Runnable() {
                                                @Override
                                                public void run() {

                                                    // Last special case. The same charge and reset rules
                                                    // apply as in the others.
                                                    if (GameUtils.consumePoints(1000, 8, "编辑军队类型（特种兵）")) {

                                                        GameUtils.showToast("编辑特种兵成功，三国币已经扣除，请注意保存！");
                                                        general.armyTypeName = troopCode8;
                                                        buildMenuDialog();
                                                    } else {

                                                        troopBox.setSelected("平军");
                                                        general.armyTypeName = "平";
                                                    }
                                                    refresh();
                                                }
                                            });
                                        }
                                    },
                                    new ClickListener() {
                                        @Override
                                        public void clicked(InputEvent event, float x, float y) {

                                            Gdx.app.postRunnable(new Runnable() {
                                                @Override
                                                public void run() {
                                                    troopBox.setSelected("平军");
                                                    general.armyTypeName = "平";
                                                    refresh();
                                                }
                                            });
                                        }
                                    }
                            );
                        }
                        break;


                }
                // Runs straight after the switch. For special types that means before the dialog
                // is answered, so the panel still shows the old type until the posted runnable
                // refreshes it again.
                refresh();
            }
        });
        troopBox.setScale(.7f);
        table.add(troopBox);
        table.add("[STD]更改统：");


        // Lead stat button, keyed 统, which reads and writes baseLead.
        final LabelButton leadAddButton = new LabelButton("[BLACK]增        加[]", skin);
        leadAddButton.setScale(0.7f);
        leadAddButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                // Lead is read from baseLead. The setter used later is setLead.
                final String statKey = "统";
                int curValue = 0;
                if (statKey.contentEquals("体")) {

                    curValue = general.health;
                } else if (statKey.contentEquals("德")) {

                    curValue = general.virtue;
                } else if (statKey.contentEquals("忠")) {

                    curValue = general.charm;
                } else if (statKey.contentEquals("统")) {

                    curValue = general.baseLead;
                } else if (statKey.contentEquals("知")) {

                    curValue = general.wise;
                } else if (statKey.contentEquals("武")) {

                    curValue = general.damage;
                } else if (statKey.contentEquals("政")) {

                    curValue = general.basePolitics;
                } else if (statKey.contentEquals("经")) {

                    curValue = general.experience;
                }

                if (curValue < 100) {

                    // 查询三国币数量
                    String resStr = GameUtils.getServerResponse("http://manage.example/client/points/query");

                    if (resStr == null) {
                        return;
                    }

                    try {
                        // Example: 60 coins give 6, and lead 10 leaves 90, so the coin balance is
                        // the limit and the maximum is 6.
                        int maxInt = Math.min(new Integer(resStr) / 10, statKey.contentEquals("经") ? 100 : 100 - curValue);
                        if (statSlider != null && statSlider.hasParent()) {
                            GameUtils.showToast("请稍后...");
                            return;
                        }
                        if (statSlider != null) {
                            statSlider.background.dispose();
                        }
                        statSlider = new SoldierSliderDialog(skin, maxInt);

                        final ClickListener listener = new ClickListener() {
                            @Override
                            public void clicked(InputEvent event, float x, float y) {

                                final int deltaValue = (int) statSlider.slider.getValue();
                                statSlider.remove();

                                if (GameUtils.consumePoints(deltaValue * 10, 12, "编辑武将属性！")) {

                                    if (statKey.contentEquals("体")) {

                                        general.setHealth(general.health + deltaValue);
                                        general.maxHealth = general.health;
                                    } else if (statKey.contentEquals("德")) {

                                        general.setVirtue(general.virtue + deltaValue);
                                        general.virtueMax = general.virtue;
                                    } else if (statKey.contentEquals("忠")) {

                                        general.setCharm(general.charm + deltaValue);
                                        general.baseVirtue = general.charm;
                                    } else if (statKey.contentEquals("统")) {

                                        // The new lead goes through setLead, then baseGuard is set
                                        // to the stored baseLead, so it also takes any adjustment
                                        // the setter made.
                                        general.setLead(general.baseLead + deltaValue);
                                        general.baseGuard = general.baseLead;
                                    } else if (statKey.contentEquals("知")) {

                                        general.setWise(general.wise + deltaValue);
                                        general.baseSkill = general.wise;
                                    } else if (statKey.contentEquals("武")) {

                                        general.setDamage(general.damage + deltaValue);
                                        general.baseDefense = general.damage;
                                    } else if (statKey.contentEquals("政")) {

                                        general.setPolitics(general.basePolitics + deltaValue);
                                        general.baseIron = general.basePolitics;
                                    } else if (statKey.contentEquals("经")) {

                                        general.setExperience(general.experience + deltaValue);
                                    }

                                    refresh();
                                    buildLoadingDialog();
                                    buildMenuDialog();
                                    statSlider.background.dispose();
                                    statSlider = null;
                                }
                            }
                        };
                        statSlider.confirmButton.addListener(listener);
                        statSlider.setPosition(camera.position.x - statSlider.getWidth() / 2f, camera.position.y - statSlider.getHeight() / 2f);
                        stage.addActor(statSlider);
                    } catch (Exception e) {

                        Logger.error(e);
                    }
                } else {

                    GameUtils.showToast("该属性已达最大值！");
                }
            }
        });
        table.add(leadAddButton);
        table.row();
        // Third row: service year, wise, scenario and damage.
        table.add("[STD]更改出仕时间：");

        // Edits baseSpeed as a year typed by the player, checked against a range that depends on
        // the scenario level.
        final LabelButton birthYearButton = new LabelButton("[BLACK]更        改[]", skin);
        birthYearButton.setScale(0.7f);
        birthYearButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                // Opens the prompt from a posted runnable, then posts the result back again, so
                // both the dialog and the Role change run on the render thread.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {

                        final Input.TextInputListener textListener = new Input.TextInputListener() {
                            @Override
                            public void input(final String text) {

                                Gdx.app.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {

                                        // The default lower bound is 189 with an upper bound of
                                        // 9999. isValid and getHint come from the RangeValidator,
                                        // and text that fails is never parsed.
                                        ValueValidator validator = new RangeValidator(189, 9999);
                                        // Only level 3 relaxes the lower bound to 184. Levels 1
                                        // and 2 keep 189.
                                        if (general.level == 3) {

                                            validator = new RangeValidator(184, 9999);
                                        }

                                        if (validator.isValid(text)) {

                                            // Parsed only after validation passes.
                                            // buildLoadingDialog may still raise the value to the
                                            // level's floor when the record is written.
                                            general.baseSpeed = Integer.valueOf(text);
                                        } else {
                                            GameUtils.showToast(validator.getHint());
                                        }

                                        // Redraws whether the input was accepted or rejected.
                                        refresh();
                                    }
                                });
                            }

                            @Override
                            public void canceled() {
                            }
                        };
                        // The current year is shown as the prefilled text.
                        Gdx.input.getTextInput(textListener, "请输入出仕年份", "", String.valueOf(general.baseSpeed));
                    }
                });
            }
        });
        table.add(birthYearButton);
        table.add("[STD]更改知：[]");

        // Wise stat button, keyed 知.
        final LabelButton wiseAddButton = new LabelButton("[BLACK]增        加[]", skin);
        wiseAddButton.setScale(0.7f);
        wiseAddButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                final String statKey = "知";
                int curValue = 0;
                if (statKey.contentEquals("体")) {

                    curValue = general.health;
                } else if (statKey.contentEquals("德")) {

                    curValue = general.virtue;
                } else if (statKey.contentEquals("忠")) {

                    curValue = general.charm;
                } else if (statKey.contentEquals("统")) {

                    curValue = general.baseLead;
                } else if (statKey.contentEquals("知")) {

                    curValue = general.wise;
                } else if (statKey.contentEquals("武")) {

                    curValue = general.damage;
                } else if (statKey.contentEquals("政")) {

                    curValue = general.basePolitics;
                } else if (statKey.contentEquals("经")) {

                    curValue = general.experience;
                }

                if (curValue < 100) {

                    // 查询三国币数量
                    String resStr = GameUtils.getServerResponse("http://manage.example/client/points/query");

                    if (resStr == null) {
                        return;
                    }

                    try {
                        // Example: 90 coins give 9, and wise 95 leaves 5, so the maximum is 5
                        // points for 50 coins.
                        int maxInt = Math.min(new Integer(resStr) / 10, statKey.contentEquals("经") ? 100 : 100 - curValue);
                        if (statSlider != null && statSlider.hasParent()) {
                            GameUtils.showToast("请稍后...");
                            return;
                        }
                        if (statSlider != null) {
                            statSlider.background.dispose();
                        }
                        statSlider = new SoldierSliderDialog(skin, maxInt);

                        final ClickListener listener = new ClickListener() {
                            @Override
                            public void clicked(InputEvent event, float x, float y) {

                                final int deltaValue = (int) statSlider.slider.getValue();
                                statSlider.remove();

                                if (GameUtils.consumePoints(deltaValue * 10, 12, "编辑武将属性！")) {

                                    if (statKey.contentEquals("体")) {

                                        general.setHealth(general.health + deltaValue);
                                        general.maxHealth = general.health;
                                    } else if (statKey.contentEquals("德")) {

                                        general.setVirtue(general.virtue + deltaValue);
                                        general.virtueMax = general.virtue;
                                    } else if (statKey.contentEquals("忠")) {

                                        general.setCharm(general.charm + deltaValue);
                                        general.baseVirtue = general.charm;
                                    } else if (statKey.contentEquals("统")) {

                                        general.setLead(general.baseLead + deltaValue);
                                        general.baseGuard = general.baseLead;
                                    } else if (statKey.contentEquals("知")) {

                                        // After setWise, baseSkill is copied from wise so the two
                                        // stay equal.
                                        general.setWise(general.wise + deltaValue);
                                        general.baseSkill = general.wise;
                                    } else if (statKey.contentEquals("武")) {

                                        general.setDamage(general.damage + deltaValue);
                                        general.baseDefense = general.damage;
                                    } else if (statKey.contentEquals("政")) {

                                        general.setPolitics(general.basePolitics + deltaValue);
                                        general.baseIron = general.basePolitics;
                                    } else if (statKey.contentEquals("经")) {

                                        general.setExperience(general.experience + deltaValue);
                                    }

                                    refresh();
                                    buildLoadingDialog();
                                    buildMenuDialog();
                                    statSlider.background.dispose();
                                    statSlider = null;
                                }
                            }
                        };
                        statSlider.confirmButton.addListener(listener);
                        statSlider.setPosition(camera.position.x - statSlider.getWidth() / 2f, camera.position.y - statSlider.getHeight() / 2f);
                        stage.addActor(statSlider);
                    } catch (Exception e) {

                        Logger.error(e);
                    }
                } else {

                    GameUtils.showToast("该属性已达最大值！");
                }
            }
        });
        table.add(wiseAddButton);
        table.add("[STD]更改剧本：[]");

        // Three scenarios map to level 1, 2 and 3. Level chooses the year bound above, the floor
        // used in buildLoadingDialog, and whether special troops are allowed.
        scenarioBox.setItems("原版设定", "群雄割据", "黄巾起义");
        // Set before the listener is added. A level outside 1 to 3 leaves the box on its first
        // item.
        switch (general.level) {
            case 1:
                scenarioBox.setSelected("原版设定");
                break;
            case 2:
                scenarioBox.setSelected("群雄割据");
                break;
            case 3:
                scenarioBox.setSelected("黄巾起义");
                break;
        }

        // Changes level and shows the minimap for the new level. When the record already exists in
        // the store, the player has to confirm first.
        scenarioBox.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {

                // exists decides between the two paths. For a known code, a confirm dialog stands
                // between the selection and the change.
                if (repository.exists(general.code)) {

                    GameUtils.showConfirmDialog(
                            new Dialog("手中三国", skin),
                            "该武将在存档中已经使用！改变剧本可能导致其他存档无法正常使用！要变更么？",
                            new ClickListener() {
                                @Override
                                public void clicked(InputEvent event, float x, float y) {

                                    Gdx.app.postRunnable(new Runnable() {
                                        @Override
                                        public void run() {

                                            // The selection is read again inside the posted
                                            // runnable, so the value used is whatever the box
                                            // shows when the confirm is handled.
                                            if (scenarioBox.getSelected().contentEquals("原版设定")) {

                                                general.level = 1;
                                            } else if (scenarioBox.getSelected().contentEquals("群雄割据")) {

                                                general.level = 2;
                                            } else if (scenarioBox.getSelected().contentEquals("黄巾起义")) {

                                                general.level = 3;
                                            }

                                            // The markers are refreshed for the new level before
                                            // the widget goes on the stage, so the first frame
                                            // drawn already shows them.
                                            scenarioWidget.refreshMarkers(general.level);
                                            if (!scenarioWidget.hasParent()) {

                                                // Added only if not already shown, so repeated
                                                // changes reuse one widget. Event type 189 removes
                                                // it again.
                                                stage.addActor(scenarioWidget);
                                            }
                                            // Points the widget back at the edited Role after the
                                            // change.
                                            scenarioWidget.role = general;
                                        }
                                    });
                                }
                            },
                            new ClickListener() {
                                @Override
                                public void clicked(InputEvent event, float x, float y) {

                                    Gdx.app.postRunnable(new Runnable() {
                                        @Override
                                        public void run() {

                                            // Programmatic change events are turned off, so
                                            // putting the old selection back does not fire this
                                            // listener and open the confirm dialog again.
                                            scenarioBox.getSelection().setProgrammaticChangeEvents(false);
                                            switch (general.level) {
                                                case 1:
                                                    scenarioBox.setSelected("原版设定");
                                                    break;
                                                case 2:
                                                    scenarioBox.setSelected("群雄割据");
                                                    break;
                                                case 3:
                                                    scenarioBox.setSelected("黄巾起义");
                                                    break;
                                            }
                                            // Switched back on at once, so the later programmatic
                                            // setSelected calls elsewhere keep firing events.
                                            scenarioBox.getSelection().setProgrammaticChangeEvents(true);
                                        }
                                    });
                                }
                            }
                    );
                } else {

                    // Path for codes that do not exist in the store: the level changes at once,
                    // with no confirm and no charge.
                    if (scenarioBox.getSelected().contentEquals("原版设定")) {

                        general.level = 1;
                    } else if (scenarioBox.getSelected().contentEquals("群雄割据")) {

                        general.level = 2;
                    } else if (scenarioBox.getSelected().contentEquals("黄巾起义")) {

                        general.level = 3;
                    }

                    scenarioWidget.refreshMarkers(general.level);
                    if (!scenarioWidget.hasParent()) {
                        stage.addActor(scenarioWidget);
                    }
                    scenarioWidget.role = general;
                }
            }
        });
        scenarioBox.setScale(0.7f);
        table.add(scenarioBox);
        table.add("[STD]更改武：[]");

        // Damage stat button, keyed 武.
        final LabelButton damageAddButton = new LabelButton("[BLACK]增        加[]", skin);
        damageAddButton.setScale(0.7f);
        damageAddButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                final String statKey = "武";
                int curValue = 0;
                if (statKey.contentEquals("体")) {

                    curValue = general.health;
                } else if (statKey.contentEquals("德")) {

                    curValue = general.virtue;
                } else if (statKey.contentEquals("忠")) {

                    curValue = general.charm;
                } else if (statKey.contentEquals("统")) {

                    curValue = general.baseLead;
                } else if (statKey.contentEquals("知")) {

                    curValue = general.wise;
                } else if (statKey.contentEquals("武")) {

                    curValue = general.damage;
                } else if (statKey.contentEquals("政")) {

                    curValue = general.basePolitics;
                } else if (statKey.contentEquals("经")) {

                    curValue = general.experience;
                }

                if (curValue < 100) {

                    // 查询三国币数量
                    String resStr = GameUtils.getServerResponse("http://manage.example/client/points/query");

                    if (resStr == null) {
                        return;
                    }

                    try {
                        // Example: 500 coins give 50, and damage 70 leaves 30, so the maximum is
                        // 30.
                        int maxInt = Math.min(new Integer(resStr) / 10, statKey.contentEquals("经") ? 100 : 100 - curValue);
                        if (statSlider != null && statSlider.hasParent()) {
                            GameUtils.showToast("请稍后...");
                            return;
                        }
                        if (statSlider != null) {
                            statSlider.background.dispose();
                        }
                        statSlider = new SoldierSliderDialog(skin, maxInt);

                        final ClickListener listener = new ClickListener() {
                            @Override
                            public void clicked(InputEvent event, float x, float y) {

                                final int deltaValue = (int) statSlider.slider.getValue();
                                statSlider.remove();

                                if (GameUtils.consumePoints(deltaValue * 10, 12, "编辑武将属性！")) {

                                    if (statKey.contentEquals("体")) {

                                        general.setHealth(general.health + deltaValue);
                                        general.maxHealth = general.health;
                                    } else if (statKey.contentEquals("德")) {

                                        general.setVirtue(general.virtue + deltaValue);
                                        general.virtueMax = general.virtue;
                                    } else if (statKey.contentEquals("忠")) {

                                        general.setCharm(general.charm + deltaValue);
                                        general.baseVirtue = general.charm;
                                    } else if (statKey.contentEquals("统")) {

                                        general.setLead(general.baseLead + deltaValue);
                                        general.baseGuard = general.baseLead;
                                    } else if (statKey.contentEquals("知")) {

                                        general.setWise(general.wise + deltaValue);
                                        general.baseSkill = general.wise;
                                    } else if (statKey.contentEquals("武")) {

                                        // setDamage updates damage, and baseDefense is then copied
                                        // from it, keeping the pair equal.
                                        general.setDamage(general.damage + deltaValue);
                                        general.baseDefense = general.damage;
                                    } else if (statKey.contentEquals("政")) {

                                        general.setPolitics(general.basePolitics + deltaValue);
                                        general.baseIron = general.basePolitics;
                                    } else if (statKey.contentEquals("经")) {

                                        general.setExperience(general.experience + deltaValue);
                                    }

                                    refresh();
                                    buildLoadingDialog();
                                    buildMenuDialog();
                                    statSlider.background.dispose();
                                    statSlider = null;
                                }
                            }
                        };
                        statSlider.confirmButton.addListener(listener);
                        statSlider.setPosition(camera.position.x - statSlider.getWidth() / 2f, camera.position.y - statSlider.getHeight() / 2f);
                        stage.addActor(statSlider);
                    } catch (Exception e) {

                        Logger.error(e);
                    }
                } else {

                    GameUtils.showToast("该属性已达最大值！");
                }
            }
        });
        table.add(damageAddButton);
        table.row();
        // Fourth row: portrait, politics, ordinal and experience.
        table.add("[STD]更改头像：");

        final LabelButton portraitButton = new LabelButton("[BLACK]更        改[]", skin);
        portraitButton.setScale(0.7f);
        portraitButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                // The first click loads the pictures for the codes from getHexCodes and blocks in
                // finishLoading until they are ready. Only then is the picker built, so it can use
                // them.
                if (portraitPicker == null) {
                    List<String> codes = GameUtils.getHexCodes();
                    GameAssets.getInstance().loadUserRolePictures(codes);
                    // A blocking load on the render thread. The frame waits until every queued
                    // asset has finished.
                    GameAssets.getInstance().assetManager.finishLoading();
                    portraitPicker = new AvatarSelector(skin);
                }
                // Later clicks reuse the same picker and add it back only if it has been removed.
                // The actual choice is confirmed through event type 190.
                if (!portraitPicker.hasParent()) {
                    stage.addActor(portraitPicker);
                }
            }
        });
        table.add(portraitButton);

        // Politics stat follows, keyed 政, which reads and writes basePolitics.
        table.add("[STD]更改政：[]");

        final LabelButton politicsAddButton = new LabelButton("[BLACK]增        加[]", skin);
        politicsAddButton.setScale(0.7f);
        politicsAddButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                // Politics is read from basePolitics for the cap check and written through
                // setPolitics.
                final String statKey = "政";
                int curValue = 0;
                if (statKey.contentEquals("体")) {

                    curValue = general.health;
                } else if (statKey.contentEquals("德")) {

                    curValue = general.virtue;
                } else if (statKey.contentEquals("忠")) {

                    curValue = general.charm;
                } else if (statKey.contentEquals("统")) {

                    curValue = general.baseLead;
                } else if (statKey.contentEquals("知")) {

                    curValue = general.wise;
                } else if (statKey.contentEquals("武")) {

                    curValue = general.damage;
                } else if (statKey.contentEquals("政")) {

                    curValue = general.basePolitics;
                } else if (statKey.contentEquals("经")) {

                    curValue = general.experience;
                }

                if (curValue < 100) {

                    // 查询三国币数量
                    String resStr = GameUtils.getServerResponse("http://manage.example/client/points/query");

                    if (resStr == null) {
                        return;
                    }

                    try {
                        // Example: 250 coins give 25, and politics 88 leaves 12, so the maximum is
                        // 12.
                        int maxInt = Math.min(new Integer(resStr) / 10, statKey.contentEquals("经") ? 100 : 100 - curValue);
                        if (statSlider != null && statSlider.hasParent()) {
                            GameUtils.showToast("请稍后...");
                            return;
                        }
                        if (statSlider != null) {
                            statSlider.background.dispose();
                        }
                        statSlider = new SoldierSliderDialog(skin, maxInt);

                        final ClickListener listener = new ClickListener() {
                            @Override
                            public void clicked(InputEvent event, float x, float y) {

                                final int deltaValue = (int) statSlider.slider.getValue();
                                statSlider.remove();

                                if (GameUtils.consumePoints(deltaValue * 10, 12, "编辑武将属性！")) {

                                    if (statKey.contentEquals("体")) {

                                        general.setHealth(general.health + deltaValue);
                                        general.maxHealth = general.health;
                                    } else if (statKey.contentEquals("德")) {

                                        general.setVirtue(general.virtue + deltaValue);
                                        general.virtueMax = general.virtue;
                                    } else if (statKey.contentEquals("忠")) {

                                        general.setCharm(general.charm + deltaValue);
                                        general.baseVirtue = general.charm;
                                    } else if (statKey.contentEquals("统")) {

                                        general.setLead(general.baseLead + deltaValue);
                                        general.baseGuard = general.baseLead;
                                    } else if (statKey.contentEquals("知")) {

                                        general.setWise(general.wise + deltaValue);
                                        general.baseSkill = general.wise;
                                    } else if (statKey.contentEquals("武")) {

                                        general.setDamage(general.damage + deltaValue);
                                        general.baseDefense = general.damage;
                                    } else if (statKey.contentEquals("政")) {

                                        // setPolitics is fed basePolitics plus the delta, then
                                        // baseIron is copied from basePolitics.
                                        general.setPolitics(general.basePolitics + deltaValue);
                                        general.baseIron = general.basePolitics;
                                    } else if (statKey.contentEquals("经")) {

                                        general.setExperience(general.experience + deltaValue);
                                    }

                                    refresh();
                                    buildLoadingDialog();
                                    buildMenuDialog();
                                    statSlider.background.dispose();
                                    statSlider = null;
                                }
                            }
                        };
                        statSlider.confirmButton.addListener(listener);
                        statSlider.setPosition(camera.position.x - statSlider.getWidth() / 2f, camera.position.y - statSlider.getHeight() / 2f);
                        stage.addActor(statSlider);
                    } catch (Exception e) {

                        Logger.error(e);
                    }
                } else {

                    GameUtils.showToast("该属性已达最大值！");
                }
            }
        });
        table.add(politicsAddButton);
        table.add("[STD]更改相性：[]");

        // Edits ordinal as a free value checked against a fixed range. No coins are charged.
        final LabelButton ordinalButton = new LabelButton("[BLACK]更        改[]", skin);
        ordinalButton.setScale(0.7f);
        ordinalButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {

                        final Input.TextInputListener textListener = new Input.TextInputListener() {
                            @Override
                            public void input(final String text) {

                                Gdx.app.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {

                                        // Accepts 1 to 150. The same validator supplies the hint
                                        // text for rejected input.
                                        ValueValidator validator = new RangeValidator(1, 150);
                                        if (validator.isValid(text)) {
                                            // Stored only after validation. Like the year, it is
                                            // written later by save or by the next paid edit.
                                            general.ordinal = Integer.valueOf(text);
                                        } else {
                                            GameUtils.showToast(validator.getHint());
                                        }

                                        refresh();
                                    }
                                });
                            }

                            @Override
                            public void canceled() {
                            }
                        };
                        Gdx.input.getTextInput(textListener, "请输入相性值", "", String.valueOf(general.ordinal));
                    }
                });
            }
        });
        table.add(ordinalButton);
        table.add("[STD]更改经：[]");

        // Experience stat button. Its cap works differently from the others.
        final LabelButton expAddButton = new LabelButton("[BLACK]增        加[]", skin);
        expAddButton.setScale(0.7f);
        expAddButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                // With this key, maxInt is not reduced by the current value, as the ternary below
                // shows.
                final String statKey = "经";
                int curValue = 0;
                if (statKey.contentEquals("体")) {

                    curValue = general.health;
                } else if (statKey.contentEquals("德")) {

                    curValue = general.virtue;
                } else if (statKey.contentEquals("忠")) {

                    curValue = general.charm;
                } else if (statKey.contentEquals("统")) {

                    curValue = general.baseLead;
                } else if (statKey.contentEquals("知")) {

                    curValue = general.wise;
                } else if (statKey.contentEquals("武")) {

                    curValue = general.damage;
                } else if (statKey.contentEquals("政")) {

                    curValue = general.basePolitics;
                } else if (statKey.contentEquals("经")) {

                    curValue = general.experience;
                }

                if (curValue < 100) {

                    // 查询三国币数量
                    String resStr = GameUtils.getServerResponse("http://manage.example/client/points/query");

                    if (resStr == null) {
                        return;
                    }

                    try {
                        // For 经 the second bound is always 100. Example: experience 95 with 2000
                        // coins gives min(200, 100), so the slider allows 100 even though only 5
                        // points remain below 100.
                        int maxInt = Math.min(new Integer(resStr) / 10, statKey.contentEquals("经") ? 100 : 100 - curValue);
                        if (statSlider != null && statSlider.hasParent()) {
                            GameUtils.showToast("请稍后...");
                            return;
                        }
                        if (statSlider != null) {
                            statSlider.background.dispose();
                        }
                        statSlider = new SoldierSliderDialog(skin, maxInt);

                        final ClickListener listener = new ClickListener() {
                            @Override
                            public void clicked(InputEvent event, float x, float y) {

                                final int deltaValue = (int) statSlider.slider.getValue();
                                statSlider.remove();

                                if (GameUtils.consumePoints(deltaValue * 10, 12, "编辑武将属性！")) {

                                    if (statKey.contentEquals("体")) {

                                        general.setHealth(general.health + deltaValue);
                                        general.maxHealth = general.health;
                                    } else if (statKey.contentEquals("德")) {

                                        general.setVirtue(general.virtue + deltaValue);
                                        general.virtueMax = general.virtue;
                                    } else if (statKey.contentEquals("忠")) {

                                        general.setCharm(general.charm + deltaValue);
                                        general.baseVirtue = general.charm;
                                    } else if (statKey.contentEquals("统")) {

                                        general.setLead(general.baseLead + deltaValue);
                                        general.baseGuard = general.baseLead;
                                    } else if (statKey.contentEquals("知")) {

                                        general.setWise(general.wise + deltaValue);
                                        general.baseSkill = general.wise;
                                    } else if (statKey.contentEquals("武")) {

                                        general.setDamage(general.damage + deltaValue);
                                        general.baseDefense = general.damage;
                                    } else if (statKey.contentEquals("政")) {

                                        general.setPolitics(general.basePolitics + deltaValue);
                                        general.baseIron = general.basePolitics;
                                    } else if (statKey.contentEquals("经")) {

                                        // Experience is the only stat without a paired base field
                                        // to copy into.
                                        general.setExperience(general.experience + deltaValue);
                                    }

                                    refresh();
                                    buildLoadingDialog();
                                    buildMenuDialog();
                                    statSlider.background.dispose();
                                    statSlider = null;
                                }
                            }
                        };
                        statSlider.confirmButton.addListener(listener);
                        statSlider.setPosition(camera.position.x - statSlider.getWidth() / 2f, camera.position.y - statSlider.getHeight() / 2f);
                        stage.addActor(statSlider);
                    } catch (Exception e) {

                        Logger.error(e);
                    }
                } else {

                    GameUtils.showToast("该属性已达最大值！");
                }
            }
        });
        table.add(expAddButton);
        table.row();
        // Fifth row: two coin-priced random rolls, each taking 300 coins.
        table.add("[STD]随机武将技能：[]");

        final LabelButton randomSkillButton = new LabelButton("[BLACK]随        机[]", skin);
        randomSkillButton.setScale(0.7f);
        randomSkillButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                // Charges 300 coins with code 22 before rolling, so the coins are spent even when
                // the roll finds no skill.
                if (GameUtils.consumePoints(300, 22, "随机武将技能")) {

                    // Three pools of skill-id strings, from rarest to most common. The roll below
                    // picks a pool first and then an entry in it uniformly.
                    String[] skillsA = new String[]{"13", "2D", "14", "04", "03", "07", "08", "0B", "11", "12", "29", "2C", "33", "39", "36", "15", "3C", "19"};
                    String[] skillsB = new String[]{"00", "05", "09", "0C", "0D", "0F", "10", "20", "23", "25", "27", "2B", "2E", "35", "37", "0E", "40", "41", "4D",
                            "54", "55", "59", "5A", "5F", "21"
                    };
                    String[] skillsC = new String[]{"01", "02", "06", "18", "34", "42", "45", "4A", "50", "56", "28"};
                    // meta is uniform over 0 to 999 and selects the pool for this roll.
                    int meta = new Random().nextInt(1000);

                    String skillId = null;
                    // Only 0 picks pool A, so 1 roll in 1000.
                    if (meta == 0) {
                        skillId = skillsA[new Random().nextInt(skillsA.length)];
                    } else if ((meta > 0) && (meta < 11)) {
                        skillId = skillsB[new Random().nextInt(skillsB.length)];
                    } else if ((meta > 10) && (meta < 900)) {
                        skillId = skillsC[new Random().nextInt(skillsC.length)];
                    }

                    if (skillId != null) {
                        // skillName is cleared before setSkillId, so the stored name cannot stay
                        // from the previous skill.
                        general.skillName = null;
                        general.setSkillId(skillId);
                        refresh();
                        // A rolled skill is persisted at once, as the paid stat edits are.
                        buildLoadingDialog();
                        GameUtils.showToast("你真幸运，获得了一种技能！");
                    } else {
                        GameUtils.showToast("真遗憾，未随机到任何技能！");
                    }
                    // Runs on both outcomes, so the hint shows the balance after the 300-coin
                    // charge.
                    buildMenuDialog();
                }
            }
        });
        table.add(randomSkillButton);
        table.add("[STD]随机亲近人：[]");

        final LabelButton randomNeighborButton = new LabelButton("[BLACK]随        机[]", skin);
        randomNeighborButton.setScale(0.7f);
        randomNeighborButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                // Charges 300 coins with code 23 before rolling. A repeated result still costs the
                // coins.
                if (GameUtils.consumePoints(300, 23, "随机亲近的人")) {

                    // getAttributes(level) returns one record as a Map; only its code and name
                    // entries are read here.
                    Map neighbor = GameContext.getInstance().mainGame.platform.getConfig().getRoleDao().getAttributes(general.level);

                    String code = (String) neighbor.get("code");
                    String facId = general.getFactionId();

                    StringBuilder builder = new StringBuilder();
                    // Wrapping both sides in spaces makes the contains test match whole
                    // space-separated tokens. Example: code 3 against faction id 12 34 tests for "
                    // 3 " in " 12 34 ", which fails, so 3 is appended.
                    builder.append(" ").append(code.trim()).append(" ");

                    StringBuilder anotherBuilder = new StringBuilder();
                    anotherBuilder.append(" ").append(facId).append(" ");

                    // A match means the rolled general is already in the list. The roll is then
                    // reported as a repeat and nothing changes.
                    if (anotherBuilder.toString().contains(builder.toString())) {
                        GameUtils.showToast("很不幸，你又随机到了 " + ((String) neighbor.get("name")) + "！");
                    } else {

                        StringBuilder builder2 = new StringBuilder();
                        // Rebuilds the list as the trimmed old id plus the new code, wrapped in
                        // single spaces, so the next token check still works.
                        builder2.append(" ").append(general.getFactionId().trim()).append(" ").append((String) neighbor.get("code")).append(" ");
                        general.setFactionId(builder2.toString());
                        refresh();
                        // Persists the new list at once.
                        buildLoadingDialog();
                        GameUtils.showToast("恭喜！随机到一名武将！");
                    }
                    // The balance line is refreshed whether or not the roll added anyone.
                    buildMenuDialog();
                }
            }
        });
        table.add(randomNeighborButton);
        table.row();
        // The save button closes the editor. It checks tampering, name clashes and the
        // special-troop rule, charges 10 coins, writes the record and returns to the main menu.
        final LabelButton saveButton = new LabelButton("[BLACK]修        改[]", skin);
        saveButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                // If isTampered reports the Role, the save stops silently: no message, no charge,
                // no write.
                if (GameUtils.isTampered(general)) {
                    return;
                }

                // The name lookup runs only when the full name differs from the one at load, so
                // keeping your own name never counts as a clash.
                if (!general.getFullName().contentEquals(fullName) && repository.hasName(general.surname + general.givenName)) {
                    GameUtils.showToast("武将名与现有武将重复，请变更！");
                } else if (Arrays.asList(AllowedValueValidator.secondaryOptions).contains(general.armyTypeName) && general.level == 1) {
                    GameUtils.showToast("原版设定中无法使用特种兵！请修改军队类型或者剧本！");
                } else {

                    // Charges 10 coins with code 9. buildLoadingDialog runs in both branches, so
                    // the record is written either way and only the toast differs.
                    if (GameUtils.consumePoints(10, 9, "保存编辑武将")) {
                        buildLoadingDialog();
                        GameUtils.showToast("编辑成功！");
                    } else {
                        buildLoadingDialog();
                        GameUtils.showToast("你的三国币不足10个了！");
                    }

                    // Leaving is posted to the next frame, so this click handler finishes before
                    // the screen changes.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {

                            ScreenSwitcher.getInstance();
                            ScreenSwitcher.switchScreen(ScreenEnum.MAIN_MENU);
                        }
                    });
                }
            }
        });
        saveButton.setScale(0.7f);
        // Spans all eight columns and takes the spare space, so it sits alone on the last row.
        table.add(saveButton).colspan(8).expand();
    }

    /**
     * Queries the balance and writes it into the hint label together with the fixed price list. A
     * null reply is concatenated as the text null.
     */
    final void buildMenuDialog() {

        String resStr = GameUtils.getServerResponse("http://manage.example/client/points/query");

        // Prices shown: 10 coins to save, 10 coins per stat point, 1000 for a special troop, and
        // 300 each for a portrait, a random skill and a random neighbour.
        hintLabel.setText(
                "\n\n [STD]编辑新武将需要10个三国币。每10个三国币可以兑换1个属性点数。编辑特种部队需要1000个三国币。\n"
                        + "编辑头像需要300个三国币。随机武将技能需要300个三国币。随机亲近的人需要300个三国币。\n"
                        + "你现在拥有" + resStr + "个三国币。"
        );
    }

    /**
     * Writes the general to the store after raising baseSpeed to the floor for its level. Any
     * failure is shown as a toast and logged, never thrown.
     */
    final void buildLoadingDialog() {

        try {

            // level minus 1 indexes the floors, so levels 1 to 3 use entries 0 to 2. Another level
            // throws an index exception, which the catch below turns into the failure toast.
            if (general.baseSpeed < GameConstants.tintValues[general.level - 1]) {

                // Raises a year below the floor up to the floor. Values above it are kept.
                general.baseSpeed = GameConstants.tintValues[general.level - 1];
            }
            // Every paid edit reaches the store through this call. A failure here leaves the coins
            // spent and only the in-memory Role changed.
            repository.update(general);
        } catch (Exception e) {

            // The same toast is shown whether the index lookup or the update failed.
            GameUtils.showToast("编辑新武将失败，请重试！");
            Logger.error(e);
        }
    }

    /**
     * Makes the panel visible and rebuilds it from the shared Role. It is synchronized, although
     * nearly all callers reach it from the render thread through scene2d or postRunnable.
     */
    final synchronized void refresh() {

        infoPanel.setVisible(true);
        infoPanel.rebuild();
    }

    /**
     * Unregisters the handler, clears all of mainGame's handlers, releases the dialog backgrounds
     * this screen created and unloads the user portrait group before the base cleanup.
     */
    @Override
    public void dispose() {
        Logger.info(TAG, "Edit General Screen is disposing...");
        // This screen is removed first, then clearEventHandlers drops every handler mainGame
        // holds, including those other screens registered.
        GameContext.getInstance().mainGame.removeEventHandler(this);

        GameContext.getInstance().mainGame.clearEventHandlers();
        // Both dialogs are created lazily, so each background is disposed only if its owner was
        // ever made.
        if (portraitPicker != null) {
            portraitPicker.background.dispose();
        }
        if (statSlider != null) {
            statSlider.background.dispose();
        }

        // Unloads the group that the portrait button filled through loadUserRolePictures.
        GameAssets.getInstance().unloadGroup("_user_defined_roles_");
        super.dispose();
    }

    /**
     * Returns true for the two types handled here and false for any other. The caller can use the
     * result to see whether this screen took the message.
     */
    @Override
    public final boolean handleEvent(ScheduledEvent message) {

        boolean handled = true;

        switch (message.type) {

            // Type 189 removes the minimap from the stage and redraws the panel.
            case 189:

                scenarioWidget.remove();
                refresh();
                break;

            // Type 190 asks the player to confirm the chosen portrait. A null cancel listener
            // means declining only closes the dialog.
            case 190:

                GameUtils.showConfirmDialog(
                        new Dialog("手中三国", skin),
                        "你确定要使用这个头像么？",
                        new ClickListener() {
                            @Override
                            public void clicked(InputEvent event, float x, float y) {

                                // The picker comes off the stage before the charge, so it closes
                                // whether or not the charge succeeds.
                                portraitPicker.remove();
                                Gdx.app.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Charges 300 coins with code 10. A failed charge only
                                        // redraws the panel and leaves origin as it was.
                                        if (GameUtils.consumePoints(300, 10, "编辑武将头像")) {
                                            // If nothing is selected, the coins are charged but
                                            // origin stays the same and nothing is persisted.
                                            if (portraitPicker.selectedAvatar != null) {
                                                // The chosen portrait code goes into origin, the
                                                // same field that the gender box swaps between its
                                                // two values.
                                                general.origin = portraitPicker.selectedAvatar;
                                                refresh();
                                                buildLoadingDialog();
                                                buildMenuDialog();
                                            }
                                        } else {
                                            refresh();
                                        }
                                    }
                                });
                            }
                        },
                        null
                );
                break;

            default:
                // Unknown types are left for other handlers and reported as not handled.
                handled = false;
        }
        return handled;
    }

    /**
     * Registers for scheduled events after the base show, so the handler is active only while the
     * screen is displayed.
     */
    @Override
    public void show() {
        Logger.info(TAG, "Edit General Screen is showing...");
        super.show();
        // Adds this screen as a handler. hide and dispose remove it.
        GameContext.getInstance().mainGame.addEventHandler(this);
    }

    /**
     * Registers again on resume, so the handler is active again when the screen comes back.
     */
    @Override
    public void resume() {
        super.resume();
        GameContext.getInstance().mainGame.addEventHandler(this);
    }

    /**
     * Unregisters after the base hide, so a hidden screen gets no further scheduled events.
     */
    @Override
    public void hide() {
        super.hide();
        GameContext.getInstance().mainGame.removeEventHandler(this);
    }
}
