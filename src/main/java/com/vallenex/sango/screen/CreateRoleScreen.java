/*
 * Lets the player spend points to roll a new general with random stats, edit its surname, given
 * name and starting year, pick a city through a popup, and save it through the role DAO before
 * returning to the main menu. releaseContent builds the whole UI once and hides every editing
 * control until a create charge succeeds. buildMenuDialog replaces the shared role field, and
 * refreshRoleCard pushes that role into the detail card on the render thread. An event of type 189
 * delivered to handleEvent closes the city popup and refreshes the card. The screen receives
 * events only while registered: show and resume register it, and hide and dispose remove it.
 */
package com.vallenex.sango.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.vallenex.sango.asset.GameAssets;
import com.vallenex.sango.asset.ScreenSwitcher;
import com.vallenex.sango.base.schedule.EventHandler;
import com.vallenex.sango.base.schedule.ScheduledEvent;
import com.vallenex.sango.base.screen.BaseScreen;
import com.vallenex.sango.dao.RoleDao;
import com.vallenex.sango.entity.Role;
import com.vallenex.sango.entity.type.ScreenEnum;
import com.vallenex.sango.util.GameContext;
import com.vallenex.sango.util.GameUtils;
import com.vallenex.sango.util.Logger;
import com.vallenex.sango.widget.LabelButton;
import com.vallenex.sango.widget.MinimapSprite;
import com.vallenex.sango.widget.RoleDetailPanel;

import java.util.ArrayList;
import java.util.Random;

public class CreateRoleScreen extends BaseScreen implements EventHandler {
    private static final String TAG = "com.vallenex.sango.screen.j";

    private Table contentTable;
    private RoleDetailPanel roleCard;
    /**
     * Null until the first click on the select button creates it; later clicks reuse the same
     * popup.
     */
    private MinimapSprite rolePopup;
    private Label pointsLabel;
    /**
     * The general being edited. buildMenuDialog replaces it on each create or random roll. The
     * listeners read this field at click time, so after a reroll their edits go to the new object.
     * The card and the popup get it reassigned explicitly.
     */
    Role role;

    private RoleDao roleRepository;

    public CreateRoleScreen() {
        super(24);
        Logger.info(TAG, "Define General Screen is initializing...");
        // The same DAO supplies the count in generateRoleCode and the duplicate-name check and the
        // write in the save button.
        roleRepository = GameContext.getInstance().mainGame.platform.getConfig().getRoleDao();
    }

    /**
     * 预加载界面中所需的用户图片资源。
     */
    @Override
    public final void buildContent() {
        GameAssets.getInstance().loadUserRolePictures(new ArrayList<String>());
    }

    /**
     * 构造界面内容。
     */
    @Override
    public final void releaseContent() {
        // 构建背景
        Image backgroundImage = new Image((Texture) GameAssets.getInstance().getAsset("share", "bg"));
        backgroundImage.setPosition(0f, 0f);
        stage.addActor(backgroundImage);
        // 构建关闭按钮
        Image closeImage = new Image((Texture) GameAssets.getInstance().getAsset("share", "close"));
        // The offset is measured from the stage's top edge, so the button stays 49 units below the
        // top whatever the stage height.
        closeImage.setPosition(1227, stage.getHeight() - 49);
        closeImage.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                ScreenSwitcher.getInstance().switchScreen(ScreenEnum.MAIN_MENU);
            }
        });
        stage.addActor(closeImage);
        // 构建内容表格
        contentTable = new Table(skin);
        contentTable.setFillParent(true);
        // Every cell defaults to 50 units tall with no padding; the role card row overrides the
        // height with 300.
        contentTable.defaults().pad(0f).height(50f);
        contentTable.setPosition(10f, 0f);
        stage.addActor(contentTable);
        // 创建按钮和标签
        final LabelButton createButton = new LabelButton("[BLACK]创      建", skin);
        createButton.setScale(0.8f);
        final LabelButton randomButton = new LabelButton("[BLACK]随      机", skin);
        randomButton.setScale(0.8f);
        final LabelButton surnameButton = new LabelButton("[BLACK]修  改  姓", skin);
        surnameButton.setScale(0.8f);
        final LabelButton nameButton = new LabelButton("[BLACK]修  改  名", skin);
        nameButton.setScale(0.8f);
        final LabelButton yearButton = new LabelButton("[BLACK]修  改  年", skin);
        yearButton.setScale(0.8f);
        final LabelButton selectButton = new LabelButton("[BLACK]选      择", skin);
        selectButton.setScale(0.8f);
        final LabelButton saveButton = new LabelButton("[BLACK]保      存", skin);
        saveButton.setScale(0.8f);
        final Label cityLabel = new Label("[STD]请点击武将出仕的城池：", skin);
        final Label surnameLabel = new Label("[STD]修改武将姓：", skin);
        final Label nameLabel = new Label("[STD]修改武将名：", skin);
        final Label yearLabel = new Label("[STD]修改出仕年份：", skin);
        pointsLabel = new Label("", skin);
        // 三国币提示
        Table pointsTable = new Table(skin);
        pointsTable.add(pointsLabel);
        // The points row spans both columns; the rows below are label and button pairs, two cells
        // per row.
        contentTable.add(pointsTable).colspan(2);
        // Called here so the label shows the server's count as soon as the screen is built, not
        // only after a charge.
        buildLoadingDialog();
        contentTable.row();
        // 创建创建武将按钮
        createButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The button is hidden first and shown again only when the charge fails. After a
                // successful create it stays gone, and the player can only reroll or edit.
                createButton.setVisible(false);
                // The cost is 100 points, matching the text in pointsLabel. The role must be built
                // before refreshRoleCard, which reads the role field.
                if(GameUtils.consumePoints(100, 6, "新建武将")){
                    // 生成新武将
                    buildMenuDialog();
                    // 刷新武将显示
                    refreshRoleCard();
                    // 显示用户操作按钮
                    randomButton.setVisible(true);
                    selectButton.setVisible(true);
                    cityLabel.setVisible(true);
                    selectButton.setVisible(true);
                    saveButton.setVisible(true);
                    surnameLabel.setVisible(true);
                    nameLabel.setVisible(true);
                    yearLabel.setVisible(true);
                    surnameButton.setVisible(true);
                    nameButton.setVisible(true);
                    yearButton.setVisible(true);
                    // 刷新三国币显示
                    buildLoadingDialog();
                } else {
                    createButton.setVisible(true);
                }
            }
        });
        contentTable.add(createButton);
        // 创建随机武将属性按钮
        ClickListener randomListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // A reroll costs 25 points and replaces the whole role with a fresh object. Any
                // name, year or city already chosen is lost.
                if(GameUtils.consumePoints(25, 7, "随机武将属性")){
                    // 重新生成武将属性
                    buildMenuDialog();
                    // 刷新武将显示
                    refreshRoleCard();
                    // 刷新三国币显示
                    buildLoadingDialog();
                }
            }
        };
        randomButton.addListener(randomListener);
        randomButton.setVisible(false);
        contentTable.add(randomButton);
        contentTable.row();
        // 创建武将卡
        roleCard = new RoleDetailPanel(skin, role);
        roleCard.editable = true;
        // The card is built once and kept hidden; refreshRoleCard later swaps in the current role
        // and shows it.
        roleCard.rebuild();
        roleCard.setVisible(false);
        contentTable.add(roleCard).colspan(2).width(stage.getWidth() * 0.95f).height(300f);
        contentTable.row();
        // 创建选择出仕城池
        cityLabel.setVisible(false);
        contentTable.add(cityLabel);
        ClickListener selectListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The popup is built once and reused. It is added to the stage again only after
                // handleEvent has removed it.
                if(rolePopup == null){
                    rolePopup = new MinimapSprite(role);
                }
                if(!rolePopup.hasParent()){
                    stage.addActor(rolePopup);
                }
                // Reassigned on every click because create or random may have replaced role since
                // the popup was built.
                rolePopup.role = role;
            }
        };
        selectButton.addListener(selectListener);
        selectButton.setVisible(false);
        contentTable.add(selectButton);
        contentTable.row();
        // 创建武将姓标题
        surnameLabel.setVisible(false);
        contentTable.add(surnameLabel);
        // 创建修改武将姓按钮
        ClickListener surnameListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.input.getTextInput(new Input.TextInputListener() {
                    @Override
                    public void input(final String text) {
                        // The text callback may arrive off the render thread, so the edit and the
                        // card rebuild are posted to it.
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                // Accepts 1 to 4 characters, and an empty entry also falls into
                                // the toast branch. fullName is rebuilt as surname plus given
                                // name: changing 新 to 王 with given name 武将 gives 王武将.
                                if(text.length() <= 4 && text.length() > 0){
                                    role.surname = text;
                                    role.fullName = role.surname + role.givenName;
                                    refreshRoleCard();
                                } else {
                                    GameUtils.showToast("武将的姓不能超过4个字符。");
                                }
                            }
                        });
                    }

                    @Override
                    public void canceled() {
                        // Do nothing here.
                    }
                }, "请输入武将的姓", "", role.surname);
            }
        };
        surnameButton.addListener(surnameListener);
        surnameButton.setVisible(false);
        contentTable.add(surnameButton);
        contentTable.row();
        // 创建武将名标题
        nameLabel.setVisible(false);
        contentTable.add(nameLabel);
        // 创建修改武将名按钮
        ClickListener nameListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.input.getTextInput(new Input.TextInputListener() {
                    @Override
                    public void input(final String text) {
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                // Same 1-to-4 rule as the surname. fullName is recomposed in the
                                // same order, so the duplicate-name check at save time sees the
                                // edited name.
                                if(text.length() <= 4 && text.length() > 0){
                                    role.givenName = text;
                                    role.fullName = role.surname + role.givenName;
                                    refreshRoleCard();
                                } else {
                                    GameUtils.showToast("武将的名不能超过4个字符。");
                                }
                            }
                        });
                    }

                    @Override
                    public void canceled() {
                        // Do nothing here.
                    }
                }, "请输入武将的名", "", role.givenName);
            }
        };
        nameButton.addListener(nameListener);
        nameButton.setVisible(false);
        contentTable.add(nameButton);
        contentTable.row();
        // 创建年份标题
        yearLabel.setVisible(false);
        contentTable.add(yearLabel);
        // 创建修改年按钮
        ClickListener yearListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.input.getTextInput(new Input.TextInputListener() {
                    @Override
                    public void input(final String year) {
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                // Length is checked before parsing, so at most four characters
                                // reach parseInt. "0200" parses to 200 and is accepted, and "188"
                                // fails the range test. "abc" throws NumberFormatException and
                                // shows the number toast.
                                if(year.length() <= 4 && year.length() > 0){
                                    try {
                                        int y = Integer.parseInt(year.trim());
                                        if(y < 189 || y > 9999){
                                            GameUtils.showToast("武将出仕年份只能在189年到9999年之间。");
                                            return;
                                        }
                                        // The year is stored in baseSpeed, which buildMenuDialog
                                        // starts at 189, the lowest value this check allows.
                                        role.baseSpeed = y;
                                        refreshRoleCard();
                                    } catch (Exception e){
                                        GameUtils.showToast("请输入189到9999之间的数字。");
                                    }
                                } else {
                                    GameUtils.showToast("武将出仕年份只能在189年到9999年之间。");
                                }
                            }
                        });
                    }

                    @Override
                    public void canceled() {
                        // Do nothing here.
                    }
                }, "请输入武将的出仕年", "", String.valueOf(role.baseSpeed));
            }
        };
        yearButton.addListener(yearListener);
        yearButton.setVisible(false);
        contentTable.add(yearButton);
        contentTable.row();
        // 创建保存按钮
        Table saveTable = new Table(skin);
        contentTable.add(saveTable).colspan(2);
        saveButton.setVisible(false);
        saveButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Checks run in this order: the tamper check, a chosen city (fief set), then a
                // name not already taken. The derived fields are filled and the role written only
                // when all three pass.
                if(!GameUtils.isTampered(role)){
                    if(role.fief == null){
                        GameUtils.showToast("请选择城池！");
                    } else if(roleRepository.hasName(role.getFullName())){
                        GameUtils.showToast("武将名与现有武将重复，请变更！");
                    } else {
                        try {
                            // These assignments copy current stats into their max or base
                            // counterparts. They overwrite placeholders from buildMenuDialog, such
                            // as baseSkill and baseDefense of -1 and baseVirtue taken from charm.
                            role.level = 1;
                            role.maxHealth = role.health;
                            role.baseDefense = role.damage;
                            role.baseSkill = role.wise;
                            role.baseVirtue = 100;
                            role.virtueMax = role.virtue;
                            role.baseIntellect = 0;
                            role.baseGuard = role.baseLead;
                            role.baseIron = role.basePolitics;
                            role.baseGold = 0;
                            roleRepository.save(role);
                            // The screen switches only after save returns. If save throws, the
                            // screen stays open and shows the failure toast.
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    GameUtils.showToast("保存成功！");
                                    ScreenSwitcher.getInstance().switchScreen(ScreenEnum.MAIN_MENU);
                                }
                            });
                        } catch (Exception e) {
                            Logger.error(e);
                            GameUtils.showToast("存储新武将失败！");
                        }
                    }
                } else {
                    GameUtils.showToast("请勿修改游戏！");
                }
            }
        });
        saveTable.add(saveButton);
    }

    /**
     * 请求服务器获取用户的三国币数量并显示。
     */
    private void buildLoadingDialog() {
        // The response string goes into the label as is, with no parsing. The call runs on the
        // calling thread, which is the click handler after each successful charge.
        String points = GameUtils.getServerResponse("http://points.example/client/points/query");
        pointsLabel.setText("[STD]创建新武将需要100个三国币。随机一次属性需要25个三国币。你现在拥有" + points + "个三国币。");
    }

    /**
     * 创建一个随机属性的新武将。
     */
    public final void buildMenuDialog() {
        // A new object each time. The card and the popup keep the previous role until
        // refreshRoleCard or the next select click reassigns them.
        role = new Role();
        // The code comes from the DAO's count plus one, e.g. DEF42 when count2 returns 41.
        role.code = generateRoleCode();
        role.surname = "新";
        role.givenName = "武将";
        role.fullName = role.surname + role.givenName;
        role.baseGold = 0;
        role.level = 1;
        // 189 is the starting year shown in the year editor and the lower bound that editor
        // enforces.
        role.baseSpeed = 189;
        // Health ranges from 30 to 99; virtue, charm, wise, damage, lead and politics range from 0
        // to 99.
        role.setHealth(new Random().nextInt(70) + 30);
        role.maxHealth = role.health;
        role.setVirtue(new Random().nextInt(100));
        role.virtueMax = role.virtue;
        role.setCharm(new Random().nextInt(100));
        role.baseVirtue = role.charm;
        role.setWise(new Random().nextInt(100));
        role.baseSkill = -1;
        role.setDamage(new Random().nextInt(100));
        role.baseDefense = -1;
        role.setExperience(0);
        role.baseIntellect = 0;
        role.armyTypeName = new String[]{"平","山","水"}[new Random().nextInt(3)];
        // nextInt(8) gives 0 to 7, so mobility is a multiple of 100 from 0 to 700; e.g. 5 * 1000 /
        // 10 = 500.
        role.setMobility(new Random().nextInt(8)*1000/10);
        // Ordinal ranges from 1 to 150.
        role.ordinal = new Random().nextInt(150) + 1;
        role.roleType = 0;
        role.status = Role.RoleStatus.ASSIGNED;
        role.setLead(new Random().nextInt(100));
        role.setPolitics(new Random().nextInt(100));
        role.primaryEquipId = "00";
        role.secondaryEquipId = "18";
        role.kind = 1;
        role.origin = "ZZ";
        role.fiefName = "00";
    }

    final void refreshRoleCard() {
        // Posted to the render thread, so the card is rebuilt there even when the call comes from
        // a text-input runnable, a click or an event.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // Reassigned each time because buildMenuDialog replaces the role object rather
                // than updating it.
                roleCard.role = role;
                roleCard.setVisible(true);
                roleCard.rebuild();
                roleCard.setScale(0.95f);
            }
        });
    }

    /**
     * 创建新武将的代码
     * @return 格式为：DEF+数字
     */
    private synchronized String generateRoleCode() {
        // The method is synchronized on the screen. A count of 41 gives roleCount 42 and code
        // DEF42, and a count of -1 gives DEF0. DEF1 comes only from counts below -1.
        int roleCount = roleRepository.count2() + 1;
        String newCode;
        if(roleCount >= 0){
            newCode = "DEF" + roleCount;
        } else {
            newCode = "DEF1";
        }
        Logger.debug("新武将代码为:" + newCode);
        return newCode;
    }

    @Override
    public void dispose() {
        Logger.info(TAG, "Define General Screen is disposing...");
        // Removes this handler, then clears every handler registered on the main game, not just
        // this screen's.
        GameContext.getInstance().mainGame.removeEventHandler(this);
        GameContext.getInstance().mainGame.clearEventHandlers();
        super.dispose();
    }

    @Override
    public final boolean handleEvent(ScheduledEvent event) {
        boolean handled = true;
        // Only type 189 is handled: it closes the city popup and refreshes the card, and any other
        // type returns false.
        switch (event.type){
            case 189:{
                rolePopup.remove();
                refreshRoleCard();
                break;
            }
            default:{
                handled = false;
            }
        }
        return handled;
    }

    @Override
    public void show() {
        Logger.info(TAG, "Define General Screen is showing...");
        super.show();
        // Registered after super.show, so events such as type 189 reach handleEvent only while the
        // screen is shown.
        GameContext.getInstance().mainGame.addEventHandler(this);
    }

    @Override
    public void resume() {
        super.resume();
        // Registered again on resume so the screen receives events when it resumes.
        GameContext.getInstance().mainGame.addEventHandler(this);
    }

    @Override
    public void hide() {
        super.hide();
        // Removed so events are not handled while the screen is hidden.
        GameContext.getInstance().mainGame.removeEventHandler(this);
    }

}
