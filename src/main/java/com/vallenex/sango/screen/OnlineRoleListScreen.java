/*
 * Shows a target player's online PK roster. When this device's IMEI matches that target, its owner
 * can stake or withdraw coins, toggle whether user-built generals may enter, set each general's
 * attack order and submit the roster. releaseContent builds the whole layout, fills the roster
 * through loadRoles, and then calls buildMenuDialog to load the coin and allow labels from the
 * server. Every network call follows one blocking pattern: show the loading dialog, send through a
 * BlockingHttpListener, wait on awaitResult, read the wrapped handler's result fields, toast on
 * failure, then hide the loading dialog. The roles list, the attackSequences grid and the coins
 * and allowUserDefined fields are shared between the builders, the click handlers and the submit
 * request.
 */
package com.vallenex.sango.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.TextInputListener;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.net.HttpParametersUtils;
import com.badlogic.gdx.net.HttpRequestBuilder;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.vallenex.sango.asset.GameAssets;
import com.vallenex.sango.asset.ScreenSwitcher;
import com.vallenex.sango.base.event.BlockingHttpListener;
import com.vallenex.sango.base.screen.BaseScreen;
import com.vallenex.sango.base.widget.FrameSprite;
import com.vallenex.sango.dao.RoleDao;
import com.vallenex.sango.entity.Honor;
import com.vallenex.sango.entity.Role;
import com.vallenex.sango.entity.Weapon;
import com.vallenex.sango.entity.type.ScreenEnum;
import com.vallenex.sango.gson.DateDeserializer;
import com.vallenex.sango.gson.DateSerializer;
import com.vallenex.sango.http.GeneralListListener;
import com.vallenex.sango.http.PkInfoListener;
import com.vallenex.sango.http.SuccessListener;
import com.vallenex.sango.server.domain.PkGeneralInfo;
import com.vallenex.sango.server.domain.PkListInfo;
import com.vallenex.sango.server.domain.PkSetVo;
import com.vallenex.sango.server.domain.RoleInst;
import com.vallenex.sango.server.domain.WeaponInst;
import com.vallenex.sango.server.domain.WeaponPropInst;
import com.vallenex.sango.util.GameContext;
import com.vallenex.sango.util.GameUtils;
import app.download.HexUtil;
import com.vallenex.sango.util.Logger;
import com.vallenex.sango.util.SafeArrayList;
import com.vallenex.sango.util.SignUtil;
import com.vallenex.sango.widget.RoleDetailPanel;
import com.vallenex.sango.widget.StatusBar;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * The screen fills in two stages. The constructor only attaches an empty root table, and
 * releaseContent populates it later. Until then, fields such as coinsLabel, allowLabel and
 * rolesTable are still null.
 */
public class OnlineRoleListScreen extends BaseScreen {

    /**
     * Log tag used by the constructor, show and dispose.
     */
    private static final String TAG = "com.vallenex.sango.screen.t";
    
    /**
     * Grid whose first row holds the preview panel, followed by one row per general: an icon cell,
     * then ten attack-order sprites.
     */
    private Table rolesTable;
    
    /**
     * Wraps rolesTable so a long roster scrolls inside the expanding middle cell of rootTable.
     */
    private ScrollPane rolesScroll;
    
    /**
     * Detail panel at the top of rolesTable. Clicking a general's icon swaps its role field and
     * rebuilds it in place, so only one panel ever exists.
     */
    private RoleDetailPanel previewWidget;
    
    /**
     * First general of the loaded roster, used only to seed previewWidget.
     */
    private Role selectedRole;
    
    /**
     * One row per general and ten columns, each holding an attack-order frame index. It is
     * recreated in loadRoles and sent unchanged in the setup request. Example: three generals give
     * a 3x10 array, all zeros unless the server supplied sequences.
     */
    private int[][] attackSequences;
    
    /**
     * Status bar whose built-in table is cleared and replaced with the top row of coin and allow
     * controls.
     */
    private StatusBar infoPanel;
    
    /**
     * Shows the staked coins. It is created in releaseContent and rewritten by buildMenuDialog, so
     * buildMenuDialog can only run once this label exists.
     */
    private Label coinsLabel;
    
    /**
     * Shows 是 or 否 for allowUserDefined. buildMenuDialog repaints it white and saveAllowFlag
     * repaints it red.
     */
    Label allowLabel;
    
    private Table rootTable;
    
    /**
     * True unless this device's IMEI equals targetImei. While true, the stake, withdraw, change
     * and setup buttons are never created, and attack-order sprites get no click listener.
     */
    private boolean readOnly;
    
    public OnlineRoleListScreen() {
        Logger.log(TAG, "Online Role List Screen is initializing...");
        this.rootTable = new Table(skin);
        this.rootTable.setFillParent(true);
        this.rootTable.setTransform(false);
        this.stage.addActor(this.rootTable);
        // Starts read-only; releaseContent clears this only for the owner.
        this.readOnly = true;
    }
    
    @Override
    public void buildContent() {
        // Loads the asset group that supplies the "menu" texture for the attack-order sprites
        // built in loadRoles; dispose unloads the same group.
        GameAssets.getInstance().loadGroup("online_rolelist");
    }

    @Override
    public void releaseContent() {
        // Ownership is decided on each build by comparing this device's IMEI with the viewed
        // target. contentEquals compares characters, so only an exact, case-sensitive match
        // unlocks editing.
        String imei = GameContext.getInstance().mainGame.platform.getImei();
        if (imei.contentEquals(GameContext.getInstance().targetImei)) {
            readOnly = false;
        }
        // top row
        Table topRow = new Table(skin);
        topRow.setFillParent(true);
        // coins alert
        Label coinsAlert = new Label("[STD]投入多少三国币:[]", skin);
        // The top row alternates label, value and control for coins, then for the allow flag. In
        // read-only mode each control slot is an empty 100-wide cell, so the labels keep their
        // positions.
        topRow.add(coinsAlert).width(250);
        // coins label
        coinsLabel = new Label("[STD]" + coins + "[]", skin);
        topRow.add(coinsLabel).width(100);
        // buttons
        if (readOnly) {
            topRow.add().width(100);
        } else {
            Table buttonRow = new Table();
            Button addBtn = new Button(skin);
            addBtn.add("[BLACK]加注");
            // Stake flow: click, queue the text prompt, queue the handling of the entered text,
            // validate the amount, POST to the save endpoint, then refresh the labels through
            // buildMenuDialog on success.
            addBtn.addListener(new ClickListener() {

                @Override
                public void clicked(InputEvent event, float x, float y) {
                    Gdx.app.postRunnable(new Runnable() {

                        @Override
                        public void run() {
                            // The empty string is the initial text and "1000" the hint shown in
                            // the prompt; cancelling does nothing.
                            Gdx.input.getTextInput(new TextInputListener() {

                                @Override
                                public void input(final String text) {
                                	// Handling of the entered text is queued with postRunnable, so
                                	// it runs as a task on the application loop rather than inside
                                	// the input callback.
                                	Gdx.app.postRunnable(new Runnable() {

                                		@Override
                                		public void run() {
                                			try {
                                				// Non-numeric text throws NumberFormatException, and
                                				// the outer catch reports it with the same toast as
                                				// a too-small amount. Example: "99" is rejected by
                                				// the check below and "100" passes.
                                				int v = Integer.parseInt(text);
                                                if (v < 100) {
                                                    GameUtils.showToast("请输入大于100的整数！");
                                                    return;
                                                }
                                                // SuccessListener exposes only a success flag.
                                                // BlockingHttpListener wraps it so awaitResult can
                                                // block this task until the response has been
                                                // handled.
                                                SuccessListener h = new SuccessListener();
                                                BlockingHttpListener listener = new BlockingHttpListener(h);
                                                // Both showLoading here and the later hide are
                                                // skipped when there is no current screen.
                                                if (GameContext.getInstance().mainGame.getCurrentScreen() != null) {
                                                    GameContext.getInstance().mainGame.getCurrentScreen().showLoading();
                                                }
                                                HttpRequestBuilder requestBuilder = new HttpRequestBuilder();
                                                Map<String, String> param = new HashMap<String, String>();
                                                param.put("imei", GameContext.getInstance().targetImei);
                                                param.put("coins", String.valueOf(v));
                                                // The signed string is target IMEI, then amount,
                                                // then characters 12 to 19 of the platform
                                                // signature. Example: IMEI "A" and amount 500 sign
                                                // "A500" followed by those eight characters, so the
                                                // signature must be at least 20 characters long.
                                                param.put("sign", SignUtil.sign(GameContext.getInstance().targetImei + String.valueOf(v) + GameContext.getInstance().mainGame.platform.getSignature().substring(12, 20)));
                                                Net.HttpRequest httpRequest = requestBuilder.newRequest().method(Net.HttpMethods.POST)
                                                        .url("http://api.game.example/online/v1/pk/update/coin/save")
                                                        .content(HttpParametersUtils.convertHttpParameters(param))
                                                        .build();
                                                Gdx.net.sendHttpRequest(httpRequest, listener);
                                                try {
                                                    // A false result means no usable response. A true
                                                    // result means the handler ran, and h.success then
                                                    // separates an accepted stake from a refused one.
                                                    if (listener.awaitResult()) {
                                                        if (h.success) {
                                                            GameUtils.showToast("增加三国币成功！");
                                                            // Rereads coins and the allow flag from the server
                                                            // so the label shows the new total.
                                                            buildMenuDialog();
                                                        } else {
                                                            GameUtils.showToast("你的三国币不足，请多多收集！");
                                                        }
                                                    } else {
                                                        GameUtils.showToast("请求服务器结果时发生错误，请重试！");
                                                    }
                                                } catch (InterruptedException e) {
                                                    GameUtils.showToast("请求服务器结果时发生错误，请重试！");
                                                } catch (ExecutionException e) {
                                                    GameUtils.showToast("请求服务器结果时发生错误，请重试！");
                                                }
                                                // The early returns above happen before showLoading,
                                                // so they need no matching hide.
                                                if (GameContext.getInstance().mainGame.getCurrentScreen() != null) {
                                                    GameContext.getInstance().mainGame.getCurrentScreen().loadingDialog.hide();
                                                }
                                			} catch (Exception e) {
                                				GameUtils.showToast("请输入大于100的整数！");
                                			}
                                		}
                                	});
                                }

                                @Override
                                public void canceled() {
                                }
                            }, "投入多少三国币", "", "1000");
                        }
                    });
                }
            });
            buttonRow.add(addBtn);
            Button drawBtn = new Button(skin);
            drawBtn.add("[BLACK]提取");
            // Withdraw flow: same shape as staking, but with a balance check and the draw
            // endpoint.
            drawBtn.addListener(new ClickListener() {

                @Override
                public void clicked(InputEvent event, float x, float y) {
                    Gdx.app.postRunnable(new Runnable() {

                        @Override
                        public void run() {
                            Gdx.input.getTextInput(new TextInputListener() {

                                @Override
                                public void input(final String text) {
                                	Gdx.app.postRunnable(new Runnable() {

                                		@Override
                                		public void run() {
                                			try {
                                				int v = Integer.parseInt(text);
                                                if (v < 100) {
                                                    GameUtils.showToast("请输入大于100的整数！");
                                                    return;
                                                }
                                                // A withdrawal must leave at least 100 coins staked.
                                                // With coins = 1000, the largest allowed value is
                                                // 900, so 901 is rejected. Together with the 100
                                                // minimum, nothing can be withdrawn unless coins is
                                                // at least 200.
                                                if (v > coins - 100) {
                                                    GameUtils.showToast("你输入的数字太大！只少需要保留100三国币！");
                                                    return;
                                                }
                                                SuccessListener h = new SuccessListener();
                                                BlockingHttpListener listener = new BlockingHttpListener(h);
                                                if (GameContext.getInstance().mainGame.getCurrentScreen() != null) {
                                                    GameContext.getInstance().mainGame.getCurrentScreen().showLoading();
                                                }
                                                HttpRequestBuilder requestBuilder = new HttpRequestBuilder();
                                                Map<String, String> param = new HashMap<String, String>();
                                                param.put("imei", GameContext.getInstance().targetImei);
                                                param.put("coins", String.valueOf(v));
                                                // Signed exactly like the stake request: target
                                                // IMEI, amount, then signature characters 12 to 19.
                                                param.put("sign", SignUtil.sign(GameContext.getInstance().targetImei + String.valueOf(v) + GameContext.getInstance().mainGame.platform.getSignature().substring(12, 20)));
                                                Net.HttpRequest httpRequest = requestBuilder.newRequest().method(Net.HttpMethods.POST)
                                                        .url("http://api.game.example/online/v1/pk/update/coin/draw")
                                                        .content(HttpParametersUtils.convertHttpParameters(param))
                                                        .build();
                                                Gdx.net.sendHttpRequest(httpRequest, listener);
                                                try {
                                                    if (listener.awaitResult()) {
                                                        if (h.success) {
                                                            GameUtils.showToast("提取三国币成功！");
                                                            // Success refreshes coins from the server, which
                                                            // also updates the limit the check above uses next
                                                            // time.
                                                            buildMenuDialog();
                                                        } else {
                                                            GameUtils.showToast("提取失败。距离押注时间未超过24小时，请耐心等待！");
                                                        }
                                                    } else {
                                                        GameUtils.showToast("请求服务器结果时发生错误，请重试！");
                                                    }
                                                } catch (InterruptedException e) {
                                                    GameUtils.showToast("请求服务器结果时发生错误，请重试！");
                                                } catch (ExecutionException e) {
                                                    GameUtils.showToast("请求服务器结果时发生错误，请重试！");
                                                }
                                                if (GameContext.getInstance().mainGame.getCurrentScreen() != null) {
                                                    GameContext.getInstance().mainGame.getCurrentScreen().loadingDialog.hide();
                                                }
                                			} catch (Exception e) {
                                				GameUtils.showToast("请输入大于100的整数！");
                                			}
                                		}
                                	});
                                }

                                @Override
                                public void canceled() {
                                }
                            }, "要提取多少三国币？", "", "100");
                        }
                    });
                }
            });
            buttonRow.add(drawBtn);
            topRow.add(buttonRow).width(250);
        }
        // allow label
        Label allowAlert = new Label("[STD]自选武将参赛:[]", skin);
        topRow.add(allowAlert).width(250);
        allowLabel = new Label("[STD]" + (allowUserDefined ? "是" : "否") + "[]", skin);
        topRow.add(allowLabel).width(100);
        // button
        if (readOnly) {
            topRow.add().width(100);
        } else {
            Button allowBtn = new Button(skin);
            allowBtn.add("[BLACK]变更");
            // Allow-flag flow: prompt with hint 是, validate the answer, then save through
            // saveAllowFlag.
            allowBtn.addListener(new ClickListener() {

                @Override
                public void clicked(InputEvent event, float x, float y) {
                    Gdx.app.postRunnable(new Runnable() {

                        @Override
                        public void run() {
                            Gdx.input.getTextInput(new TextInputListener() {

                                @Override
                                public void input(final String text) {
                                	Gdx.app.postRunnable(new Runnable() {

                                		@Override
                                		public void run() {
                                			// Only the exact strings 是 and 否 are accepted. The
                                			// field is set before saveAllowFlag, so the request
                                			// and its signature carry the new value.
                                			if ("是".contentEquals(text)) {
                                                allowUserDefined = true;
                                                saveAllowFlag();
                                            } else if ("否".contentEquals(text)) {
                                                allowUserDefined = false;
                                                saveAllowFlag();
                                            } else {
                                                // Any other answer leaves allowUserDefined and the
                                                // label unchanged.
                                                GameUtils.showToast("只是输入是或否！");
                                            }
                                		}
                                	});
                                }

                                @Override
                                public void canceled() {
                                }
                            }, "是否允许自建武将？", "", "是");
                        }
                    });
                }
            });
            topRow.add(allowBtn).width(100);
        }
        // combine
        infoPanel = new StatusBar(skin);
        // The status bar's own table is emptied and topRow is added as a direct child; topRow's
        // fillParent stretches it over the bar.
        infoPanel.table.clear();
        infoPanel.addActor(topRow);
        rootTable.add(infoPanel);
        rootTable.row();
        // roles
        rolesTable = new Table(skin);
        rolesScroll = new ScrollPane(rolesTable);
        // fill().expand() gives the roster the remaining height between the status bar and the
        // bottom buttons.
        rootTable.add(rolesScroll).fill().expand();
        rootTable.row();
        // button
        Table buttonTable = new Table(skin);
        if (!readOnly) {
            Button setupBtn = new Button(skin);
            setupBtn.add("[BLACK]设置");
            // Submits the roster and attack orders as one encrypted request, then moves to the
            // ONLINE_PK screen.
            setupBtn.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    Gdx.app.postRunnable(new Runnable() {

                        @Override
                        public void run() {
                            // A roster can only be submitted once at least 100 coins are staked.
                            // coins here is the value last read by buildMenuDialog.
                            if (coins < 100) {
                                GameUtils.showToast("三国币设置不能小于100币！");
                                return;
                            }
                            // roles is the list loadRoles displayed: the converted server roster,
                            // or the list supplied before the screen was built.
                            List<Role> t = roles;
                            try {
                                GsonBuilder gb = new GsonBuilder();
                                // Date adapters are registered with the LONG date format; only the
                                // serializing side takes part in the toJson call below.
                                gb.registerTypeAdapter(Date.class, new DateSerializer())
                                        .setDateFormat(DateFormat.LONG);
                                gb.registerTypeAdapter(Date.class, new DateDeserializer())
                                        .setDateFormat(DateFormat.LONG);
                                Gson gson = gb.create();
                                List<RoleInst> typeinst = new ArrayList<RoleInst>();
                                // Each Role is copied into a RoleInst with the same pairing
                                // loadRoles reads back: level↔gameId, locX↔forceId, locY↔cityId,
                                // baseSpeed↔year, charm↔loyal, baseIntellect↔killed,
                                // origin↔pictureCode and the rest. Changing one side without the
                                // other scrambles the roster on the next load.
                                for (Role r : t) {
                                    RoleInst ir = new RoleInst();
                                    ir.setName(r.getFullName());
                                    ir.setCode(r.code);
                                    ir.setGameId(r.level);
                                    ir.setForceId(r.getLocX());
                                    ir.setCityId(r.getLocY());
                                    ir.setCityCode(r.getFiefName());
                                    ir.setYear(r.baseSpeed);
                                    ir.setHealth(r.health);
                                    ir.setDamage(r.damage);
                                    ir.setWise(r.wise);
                                    ir.setLoyal(r.charm);
                                    ir.setVirtue(r.virtue);
                                    ir.setExp(r.experience);
                                    ir.setKilled(r.baseIntellect);
                                    ir.setArmy(r.armyTypeName);
                                    ir.setWeaponCode(r.primaryEquipId);
                                    ir.setShieldCode(r.secondaryEquipId);
                                    ir.setSpecial1Code(r.honorific);
                                    ir.setSpecial2Code(r.weaponCode);
                                    ir.setSpecial3Code(r.portraitPath);
                                    ir.setSpecial4Code(r.avatarPath);
                                    ir.setSoldiers(r.mobility);
                                    ir.setRoleType(r.roleType);
                                    // Every submitted general is marked OFFICIAL, whatever its own
                                    // status.
                                    ir.setStatus(Role.RoleStatus.OFFICIAL.toString());
                                    ir.setLead(r.baseLead);
                                    ir.setPolitics(r.basePolitics);
                                    ir.setPictureCode(r.origin);
                                    // weapon
                                    WeaponInst w = new WeaponInst();
                                    w.setId((long) r.getPrimaryEquip().index);
                                    w.setCode(r.getPrimaryEquip().code);
                                    w.setGameId((long) r.getPrimaryEquip().grade);
                                    w.setName(r.getPrimaryEquip().name);
                                    w.setCategory(r.getPrimaryEquip().title);
                                    w.setPlayer_price(r.getPrimaryEquip().ability);
                                    w.setComputer_price(r.getPrimaryEquip().order);
                                    w.setDamage(r.getPrimaryEquip().priority);
                                    w.setShield(r.getPrimaryEquip().seniority);
                                    w.setWeight(r.getPrimaryEquip().charm);
                                    w.setLimit_name(r.getPrimaryEquip().rank);
                                    w.setLimit_value(r.getPrimaryEquip().avatar);
                                    w.setDescription(r.getPrimaryEquip().nickname);
                                    List<WeaponPropInst> props = new ArrayList<WeaponPropInst>();
                                    // Each honor becomes a weapon property: level→weaponId,
                                    // value→propValue, description→limitName, icon→limitValue,
                                    // category→limitDesc. loadRoles reads back only name, value
                                    // and weaponId.
                                    for (Honor h1 : r.getPrimaryEquip().honors) {
                                        WeaponPropInst prop = new WeaponPropInst();
                                        prop.setWeaponId(new Long(h1.level));
                                        prop.setPropName(h1.name);
                                        prop.setPropValue(new Long(h1.value));
                                        prop.setLimitName(h1.description);
                                        prop.setLimitValue(h1.icon);
                                        prop.setLimitDesc(h1.category);
                                        props.add(prop);
                                    }
                                    w.setProps(props);
                                    ir.setWeapon(w);
                                    // shield
                                    WeaponInst s = new WeaponInst();
                                    s.setId((long) r.getSecondaryEquip().index);
                                    s.setCode(r.getSecondaryEquip().code);
                                    s.setGameId((long) r.getSecondaryEquip().grade);
                                    s.setName(r.getSecondaryEquip().name);
                                    s.setCategory(r.getSecondaryEquip().title);
                                    s.setPlayer_price(r.getSecondaryEquip().ability);
                                    s.setComputer_price(r.getSecondaryEquip().order);
                                    s.setDamage(r.getSecondaryEquip().priority);
                                    s.setShield(r.getSecondaryEquip().seniority);
                                    s.setWeight(r.getSecondaryEquip().charm);
                                    s.setLimit_name(r.getSecondaryEquip().rank);
                                    s.setLimit_value(r.getSecondaryEquip().avatar);
                                    s.setDescription(r.getSecondaryEquip().nickname);
                                    props = new ArrayList<WeaponPropInst>();
                                    for (Honor h1 : r.getSecondaryEquip().honors) {
                                        WeaponPropInst prop = new WeaponPropInst();
                                        prop.setWeaponId(new Long(h1.level));
                                        prop.setPropName(h1.name);
                                        prop.setPropValue(new Long(h1.value));
                                        prop.setLimitName(h1.description);
                                        prop.setLimitValue(h1.icon);
                                        prop.setLimitDesc(h1.category);
                                        props.add(prop);
                                    }
                                    s.setProps(props);
                                    ir.setShield(s);
                                    typeinst.add(ir);
                                }
                                // The request body bundles the roster, the attackSequences grid,
                                // this device's IMEI and the target IMEI.
                                PkSetVo pkSetVo = new PkSetVo();
                                pkSetVo.setRoles(typeinst);
                                pkSetVo.setAttackSequence(attackSequences);
                                pkSetVo.setImei(GameContext.getInstance().mainGame.platform.getImei());
                                pkSetVo.setTarget(GameContext.getInstance().targetImei);
                                // Payload pipeline: JSON, then URL-encoded UTF-8, then DES/CBC
                                // with PKCS5 padding, then uppercase hex, sent as the single
                                // "data" form field. Padding rounds up to a multiple of 8 bytes
                                // and hex doubles that: a 20-byte encoded string becomes 24 bytes
                                // and 48 hex characters.
                                String json = gson.toJson(pkSetVo);
                                String data = URLEncoder.encode(json, "UTF-8");
                                Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                                // Key and IV both come from the same string's UTF-8 bytes.
                                // DESKeySpec reads the first 8 bytes, and CBC initialisation
                                // rejects an IV that is not 8 bytes long, so the string's byte
                                // length matters.
                                DESKeySpec dks = new DESKeySpec("<DESKEY>".getBytes("UTF-8"));
                                SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
                                SecretKey key = keyFactory.generateSecret(dks);
                                IvParameterSpec iv = new IvParameterSpec("<DESKEY>".getBytes("UTF-8"));
                                cipher.init(Cipher.ENCRYPT_MODE, key, iv);
                                byte[] encryptedData = cipher.doFinal(data.getBytes("UTF-8"));
                                json = HexUtil.toHex(encryptedData).toUpperCase();

                                SuccessListener successListener = new SuccessListener();
                                BlockingHttpListener listener = new BlockingHttpListener(successListener);
                                if (GameContext.getInstance().mainGame.getCurrentScreen() != null) {
                                    GameContext.getInstance().mainGame.getCurrentScreen().showLoading();
                                }
                                HttpRequestBuilder requestBuilder = new HttpRequestBuilder();
                                Map<String, String> param = new HashMap<String, String>();
                                param.put("data", json);
                                Net.HttpRequest httpRequest = requestBuilder.newRequest().method(Net.HttpMethods.POST)
                                        .url("http://api.game.example/online/v1/pk/set")
                                        .content(HttpParametersUtils.convertHttpParameters(param))
                                        .build();
                                Gdx.net.sendHttpRequest(httpRequest, listener);
                                try {
                                    // Once the server answers, the screen switches to ONLINE_PK
                                    // whether or not success was reported; only a transport
                                    // failure keeps the user here.
                                    if (listener.awaitResult()) {
                                        if (successListener.success) {
                                            GameUtils.showToast("设置成功！现在可以进行挑战了！");
                                        } else {
                                            GameUtils.showToast("设置过程中出现问题，请重试！");
                                        }
                                        // switch to online_pk screen
                                        ScreenSwitcher.getInstance();
                                        ScreenSwitcher.switchScreen(ScreenEnum.ONLINE_PK);
                                    } else {
                                        GameUtils.showToast("请求服务器结果时发生错误，请重试！");
                                    }
                                } catch (InterruptedException e) {
                                    GameUtils.showToast("请求服务器结果时发生错误，请重试！");
                                } catch (ExecutionException e) {
                                    GameUtils.showToast("请求服务器结果时发生错误，请重试！");
                                }
                                if (GameContext.getInstance().mainGame.getCurrentScreen() != null) {
                                    GameContext.getInstance().mainGame.getCurrentScreen().loadingDialog.hide();
                                }
                            } catch (Exception e1) {
                                GameUtils.showToast("设置武将时发生问题，请重试！");
                                Logger.error(e1);
                            }
                        }
                    });
                }
            });
            buttonTable.add(setupBtn);
        }
        Button backBtn = new Button(skin);
        backBtn.add("[BLACK]返回");
        // Back button: runs the check request synchronously through GameUtils.postRequest inside
        // the click handler. A null reply leaves the screen unchanged.
        backBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Map<String, String> param = new HashMap<String, String>();
                param.put("imeiChallenger", GameContext.getInstance().mainGame.platform.getImei());
                param.put("imeiKeeper", GameContext.getInstance().targetImei);
                // Current time in epoch milliseconds, sent with both IMEIs.
                param.put("now", String.valueOf(new Date().getTime()));
                String data = GameUtils.postRequest("http://api.game.example/online/v1/pk/check", param);
                if (data != null) {
                    String imei = GameContext.getInstance().mainGame.platform.getImei();
                    // The owner gets the server's verdict: "0" proceeds, "1" means no roster has
                    // been set, and "2" means user-built generals are disallowed but the roster
                    // contains one. Any other reply does nothing. A non-owner proceeds on any
                    // non-null reply.
                    if (imei.contentEquals(GameContext.getInstance().targetImei)) {
                        if ("0".contentEquals(data)) {
                        	// The owner's switch is queued with postRunnable, while the
                        	// non-owner's switch below runs directly in the click handler.
                        	Gdx.app.postRunnable(new Runnable() {

								@Override
								public void run() {
									// switch to online_pk screen
	                                ScreenSwitcher.getInstance();
	                                ScreenSwitcher.switchScreen(ScreenEnum.ONLINE_PK);
								}
                        		
                        	});
                        } else if ("1".contentEquals(data)) {
                            GameUtils.showToast("请先进行设置！");
                        } else if ("2".contentEquals(data)) {
                            GameUtils.showToast("你设置了自建武将不可以参赛，但你的武将列表中有自建武将！");
                        }
                    } else {
                        // switch to online_pk screen
                        ScreenSwitcher.getInstance();
                        ScreenSwitcher.switchScreen(ScreenEnum.ONLINE_PK);
                    }
                }
            }
        });
        buttonTable.add(backBtn);
        rootTable.add(buttonTable);
        // roles
        if (roles == null) {
            GeneralListListener l = new GeneralListListener();
            BlockingHttpListener listener = new BlockingHttpListener(l);
            if (GameContext.getInstance().mainGame.getCurrentScreen() != null) {
                GameContext.getInstance().mainGame.getCurrentScreen().showLoading();
            }
            HttpRequestBuilder requestBuilder = new HttpRequestBuilder();
            Map<String, String> param = new HashMap<String, String>();
            param.put("imei", GameContext.getInstance().targetImei);
            param.put("now", String.valueOf(new Date().getTime()));
            Net.HttpRequest httpRequest = requestBuilder.newRequest().method(Net.HttpMethods.GET)
                    .url("http://api.game.example/online/v1/pk/view")
                    .content(HttpParametersUtils.convertHttpParameters(param))
                    .build();
            Gdx.net.sendHttpRequest(httpRequest, listener);
            try {
                if (listener.awaitResult()) {
                    // A null or empty list only toasts, so loadRoles never runs and rolesTable
                    // stays empty.
                    if (l.generalList != null && l.generalList.size() != 0) {
                        loadRoles(l.generalList);
                    } else {
                        GameUtils.showToast("该玩家数据设置有问题，请稍后重试！");
                    }
                } else {
                    GameUtils.showToast("请求服务器结果时发生错误，请重试！");
                }
            } catch (InterruptedException e) {
                GameUtils.showToast("请求服务器结果时发生错误，请重试！");
            } catch (ExecutionException e) {
                GameUtils.showToast("请求服务器结果时发生错误，请重试！");
            }
            if (GameContext.getInstance().mainGame.getCurrentScreen() != null) {
                GameContext.getInstance().mainGame.getCurrentScreen().loadingDialog.hide();
            }
        } else {
            loadRoles(null);
        }
        // Runs last because it writes into coinsLabel and allowLabel, which exist only from this
        // point.
        buildMenuDialog();
    }

    /**
     * Reads the target's PK info via GET on the read endpoint, with the IMEI in the path and an
     * empty parameter map. PkInfoListener fills pkInfo, and coins and allowUserDefined are copied
     * from it. It is called after building and after each successful stake or withdrawal.
     */
    final void buildMenuDialog() {
        PkInfoListener l = new PkInfoListener();
        BlockingHttpListener listener = new BlockingHttpListener(l);
        if (GameContext.getInstance().mainGame.getCurrentScreen() != null) {
            GameContext.getInstance().mainGame.getCurrentScreen().showLoading();
        }
        HttpRequestBuilder requestBuilder = new HttpRequestBuilder();
        Map<String, String> param = new HashMap<String, String>();
        Net.HttpRequest httpRequest = requestBuilder.newRequest().method(Net.HttpMethods.GET)
                .url("http://api.game.example/online/v1/pk/read/" + GameContext.getInstance().targetImei)
                .content(HttpParametersUtils.convertHttpParameters(param))
                .build();
        Gdx.net.sendHttpRequest(httpRequest, listener);
        try {
            if (listener.awaitResult()) {
                PkListInfo info = l.pkInfo;
                // A null pkInfo keeps the current coins and flag, but both labels are still
                // repainted white with those values.
                if (info != null) {
                    coins = info.getCoins();
                    allowUserDefined = info.isAllowUserDefined();
                }
                coinsLabel.setText("[WHITE]" + coins + "[]");
                allowLabel.setText("[WHITE]" + (allowUserDefined ? "是" : "否") + "[]");
            } else {
                GameUtils.showToast("请求服务器结果时发生错误，请重试！");
            }
        } catch (InterruptedException e) {
            GameUtils.showToast("请求服务器结果时发生错误，请重试！");
        } catch (ExecutionException e) {
            GameUtils.showToast("请求服务器结果时发生错误，请重试！");
        }
        if (GameContext.getInstance().mainGame.getCurrentScreen() != null) {
            GameContext.getInstance().mainGame.getCurrentScreen().loadingDialog.hide();
        }
    }

    /**
     * Roster shown on this screen. A null value on entry makes releaseContent fetch it, and
     * loadRoles replaces it with the converted server roster.
     */
    public List<Role> roles;
    
    /**
     * Staked coins as last read from the server; the bound for withdrawals and the minimum check
     * before setup.
     */
    public int coins;
    
    /**
     * Whether user-built generals may enter. It is changed locally before saveAllowFlag and reread
     * by buildMenuDialog.
     */
    public boolean allowUserDefined;
    
    /**
     * Builds Role objects when realRoles is non-null and stores them in roles; otherwise it uses
     * roles as it is. It then loads the pictures, recreates attackSequences and fills rolesTable.
     * The list must hold at least one role, because the first one seeds the preview panel.
     */
    private void loadRoles(List<PkGeneralInfo> realRoles) {
        List<Role> trueRoles = roles;
        if (realRoles != null) {
            // 使用真实武将
            trueRoles = new ArrayList<Role>();
            RoleDao roleDao = GameContext.getInstance().mainGame.platform.getConfig().getRoleDao();
            for (PkGeneralInfo pi : realRoles) {
                RoleInst info = pi.getRoleInst();
                Role newRole = new Role();
                newRole.code = info.getCode();
                newRole.origin = info.getPictureCode();
                // A null or empty server name falls back to roleDao.readName with the general's
                // code.
                if (info.getName() != null && !"".contentEquals(info.getName())) {
                    newRole.fullName = info.getName();
                } else {
                    newRole.fullName = roleDao.readName(info.getCode());
                }
                newRole.level = info.getGameId();
                newRole.locX = info.getForceId();
                newRole.locY = info.getCityId();
                newRole.fiefName = info.getCityCode();
                newRole.baseSpeed = info.getYear();
                newRole.setHealth(info.getHealth().intValue());
                newRole.setDamage(info.getDamage().intValue());
                newRole.setWise(info.getWise().intValue());
                newRole.setCharm(info.getLoyal().intValue());
                newRole.setVirtue(info.getVirtue().intValue());
                newRole.setExperience(info.getExp().intValue());
                // killed goes back into baseIntellect, mirroring the setup request's
                // setKilled(baseIntellect).
                newRole.baseIntellect = info.getKilled();
                newRole.armyTypeName = info.getArmy();
                newRole.primaryEquipId = info.getWeaponCode();
                // A weapon with properties is rebuilt from the server data, keeping only code,
                // name, category and each property's name, value and weaponId.
                if (info.getWeapon().getProps() != null && info.getWeapon().getProps().size() > 0) {
                    // 使用真实武器
                    Weapon role2 = new Weapon();
                    role2.code = info.getWeapon().getCode();
                    role2.name = info.getWeapon().getName();
                    role2.title = info.getWeapon().getCategory();
                    List<Honor> honors = new SafeArrayList<Honor>();
                    for (WeaponPropInst wp : info.getWeapon().getProps()) {
                        Honor h = new Honor();
                        h.name = wp.getPropName();
                        h.value = wp.getPropValue().intValue();
                        // weaponId returns to the honor level, matching the setup request's
                        // setWeaponId(level).
                        h.level = wp.getWeaponId().intValue();
                        honors.add(h);
                    }
                    role2.honors = honors;
                    newRole.primaryEquip = role2;
                } else {
                    // 使用配置武器
                    newRole.primaryEquip = newRole.getPrimaryEquip();
                }
                newRole.secondaryEquipId = info.getShieldCode();
                // 使用真实武器
                if (info.getShield().getProps() != null && info.getShield().getProps().size() > 0) {
                    Weapon shield = new Weapon();
                    shield.code = info.getShield().getCode();
                    shield.name = info.getShield().getName();
                    shield.title = info.getShield().getCategory();
                    List<Honor> honors = new SafeArrayList<Honor>();
                    for (WeaponPropInst wp : info.getShield().getProps()) {
                        Honor h = new Honor();
                        h.name = wp.getPropName();
                        h.value = wp.getPropValue().intValue();
                        h.level = wp.getWeaponId().intValue();
                        honors.add(h);
                    }
                    shield.honors = honors;
                    newRole.secondaryEquip = shield;
                } else {
                    // 使用配置武器
                    newRole.secondaryEquip = newRole.getSecondaryEquip();
                }
                newRole.honorific = info.getSpecial1Code();
                newRole.setWeapon(info.getSpecial2Code());
                newRole.portraitPath = info.getSpecial3Code();
                newRole.avatarPath = info.getSpecial4Code();
                newRole.setMobility(info.getSoldiers().intValue());
                newRole.roleType = info.getRoleType();
                newRole.setLead(info.getLead().intValue());
                newRole.setPolitics(info.getPolitics().intValue());
                trueRoles.add(newRole);
            }
            roles = trueRoles;
        }
        // A null or empty origin marks a configuration general, whose icon is looked up by code.
        // Any other origin is a user-built general, whose picture is looked up by origin.
        List<String> iconCodes = new ArrayList<String>();
        List<String> roleCodes = new ArrayList<String>();
        for (Role r : trueRoles) {
            if (r.origin == null || "".contentEquals(r.origin)) {
            	// configuration role
            	iconCodes.add(r.code);
            } else {
            	// user defined role
                roleCodes.add(r.origin);
            }
        }
        GameAssets.getInstance().loadUserRolePictures(roleCodes);
        GameAssets.getInstance().addRolePictures(iconCodes);
        // Blocks until every queued picture is loaded, so the getAsset calls below can find the
        // textures.
        GameAssets.getInstance().assetManager.finishLoading();
        // Rows match the roster size and columns match the ten sprites per row built below.
        attackSequences = new int[trueRoles.size()][10];
        selectedRole = trueRoles.get(0);
        previewWidget = new RoleDetailPanel(skin, selectedRole);
        previewWidget.rebuild();
        // colspan 11 spans one icon column plus ten sprite columns, so the preview runs across the
        // whole grid.
        rolesTable.add(previewWidget).colspan(11);
        rolesTable.row();
        for (int i = 0; i < trueRoles.size(); i++) {
            final Role role = trueRoles.get(i);
            String code = role.origin;
            if (code == null || "".contentEquals(code.trim())) {
                // A missing texture becomes an empty 80x80 cell, which keeps the ten sprites
                // aligned in their columns.
                if (GameAssets.getInstance().getAsset("_roles_", role.code) != null) {
                    final Image image = new Image((Texture) GameAssets.getInstance().getAsset("_roles_", role.code));
                    // Clicking an icon points the single preview panel at this general and
                    // rebuilds it.
                    image.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            previewWidget.role = role;
                            previewWidget.rebuild();
                        }
                    });
                    rolesTable.add(image).prefSize(80, 80).padLeft(20);
                } else {
                    rolesTable.add("").prefSize(80, 80).padLeft(20);
                }
            } else {
                if (GameAssets.getInstance().getAsset("_user_defined_roles_", code) != null) {
                    final Image image = new Image((Texture) GameAssets.getInstance().getAsset("_user_defined_roles_", code));
                    image.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            previewWidget.role = role;
                            previewWidget.rebuild();
                        }
                    });
                    rolesTable.add(image).prefSize(80, 80).padLeft(20);
                } else {
                    rolesTable.add("").prefSize(80, 80).padLeft(20);
                }
            }
            for (int j = 0; j < 10; j++) {
                final FrameSprite sprite = new FrameSprite((Texture) GameAssets.getInstance().getAsset("online_rolelist", "menu"), 1, 6, 15);
                // i and j are copied into finals so the listener below captures this cell's
                // coordinates; x2 and y2 in the listener are touch positions and go unused.
                final int x = i, y = j;
                attackSequences[x][y] = 0;
                sprite.showFrame(0);
                attackSequences[x][y] = 0;
                if (realRoles != null) {
                	// The server sequence is a comma-separated string with at least ten entries
                	// per general. Entry y becomes both the frame shown and the stored order.
                	// Example: "1,0,2,0,0,0,0,0,0,0" makes the third sprite show frame 2.
                	int roleX = Integer.valueOf(realRoles.get(x).getAttackSequence().split(",")[y]);
                	sprite.showFrame(roleX);
                	attackSequences[x][y] = roleX;
                }
                if (!readOnly) {
                	// each click cycles the attack order through 0, 1, 2
                	sprite.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x2, float y2) {
                            // Clicks cycle frames 0→1→2→0: from index 2 the next value 3 wraps to
                            // 0. The new frame is written to attackSequences at once, so the setup
                            // request sends what is shown.
                            int nextFrame = sprite.frames.index + 1;
                            if (nextFrame == 3) {
                                nextFrame = 0;
                            }
                            sprite.showFrame(nextFrame);
                            attackSequences[x][y] = nextFrame;
                        }
                    });
                }
                rolesTable.add(sprite);
            }
            rolesTable.row();
        }
    }
    
    @Override
    public void show() {
        Logger.log(TAG, "Online Role List Screen is showing...");
        super.show();
    }

    @Override
    public void dispose() {
        Logger.log(TAG, "Online Role List Screen is disposing...");
        // unload game group specified.
        GameAssets.getInstance().unloadGroup("online_rolelist");
        super.dispose();
    }
    
    /**
     * Posts allowUserDefined for targetImei, signed like the coin requests with the flag's string
     * form ("true" or "false"). On success the label turns red until buildMenuDialog next repaints
     * it white. On failure the field keeps the new value until buildMenuDialog rereads the
     * server's value.
     */
    private void saveAllowFlag() {
        SuccessListener l = new SuccessListener();
        BlockingHttpListener listener = new BlockingHttpListener(l);
        if (GameContext.getInstance().mainGame.getCurrentScreen() != null) {
            GameContext.getInstance().mainGame.getCurrentScreen().showLoading();
        }
        HttpRequestBuilder requestBuilder = new HttpRequestBuilder();
        Map<String, String> param = new HashMap<String, String>();
        param.put("imei", GameContext.getInstance().targetImei);
        param.put("allowUserDefined", String.valueOf(allowUserDefined));
        param.put("sign", SignUtil.sign(GameContext.getInstance().targetImei + String.valueOf(allowUserDefined) + GameContext.getInstance().mainGame.platform.getSignature().substring(12, 20)));
        Net.HttpRequest httpRequest = requestBuilder.newRequest().method(Net.HttpMethods.POST)
                .url("http://api.game.example/online/v1/pk/update/allow")
                .content(HttpParametersUtils.convertHttpParameters(param))
                .build();
        Gdx.net.sendHttpRequest(httpRequest, listener);
        try {
            if (listener.awaitResult()) {
                if (l.success) {
                    allowLabel.setText("[RED]" + (allowUserDefined ? "是" : "否") + "[]");
                } else {
                    GameUtils.showToast("提取失败。距离押注时间未超过24小时，请耐心等待！");
                }
            } else {
                GameUtils.showToast("请求服务器结果时发生错误，请重试！");
            }
        } catch (InterruptedException e) {
            GameUtils.showToast("请求服务器结果时发生错误，请重试！");
        } catch (ExecutionException e) {
            GameUtils.showToast("请求服务器结果时发生错误，请重试！");
        }
        if (GameContext.getInstance().mainGame.getCurrentScreen() != null) {
            GameContext.getInstance().mainGame.getCurrentScreen().loadingDialog.hide();
        }
    }
}
