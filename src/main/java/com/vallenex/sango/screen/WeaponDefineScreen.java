/*
 * Lets the player create a new weapon: a paid create action generates a random Weapon with two
 * Honors, and the player can then reroll its stats, pick a scenario level, open a map editor,
 * rename it and finally save it through the StateDao. releaseContent builds every control up
 * front, with the editing controls hidden until creation succeeds. The weapon field is the shared
 * state: create and reroll replace it, the listeners edit it, and refreshCard redraws the detail
 * card from it on the render thread. While shown, the screen is registered as an event handler and
 * reacts to one event type raised around the editor.
 */
package com.vallenex.sango.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.vallenex.sango.asset.GameAssets;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class WeaponDefineScreen extends BaseScreen implements EventHandler {
    private static final String logTag = "com.vallenex.sango.screen.k";
    private Table mainTable;
    private BorderedBar bannerPanel;
    private ItemDetailPanel weaponCard;
    private Label infoLabel;
    /**
     * Created lazily on the first select click and reused afterwards.
     */
    private MinimapSprite weaponEditor;
    /**
     * Null until create succeeds; the reroll, scenario, select, rename and save listeners all
     * dereference it, which is why their controls start hidden.
     */
    Weapon weapon;
    /**
     * Taken from the platform config in the constructor; used for name-uniqueness checks, code
     * numbering and saving.
     */
    StateDao weaponRepository;

    public WeaponDefineScreen() {
        Logger.info(logTag, "Define Weapon Screen is initializing...");
        weaponRepository = GameContext.getInstance().mainGame.platform.getConfig().getStateDao();
        mainTable = new Table(skin);
        mainTable.setFillParent(true);
        mainTable.setTransform(false);
        // The table joins the stage here, before releaseContent fills it.
        stage.addActor(mainTable);
    }

    @Override
    public final void buildContent() {
    }

    @Override
    public final void releaseContent() {
        // All controls are final locals so the anonymous listeners below can toggle each other's
        // visibility.
        final Button createButton = new Button(skin);
        createButton.add("[BLACK]创建");
        final Button randomButton = new Button(skin);
        randomButton.add("[BLACK]随机");
        final SelectBox scenarioBox = new SelectBox<String>(skin);
        final Button editButton = new Button(skin);
        editButton.add("[BLACK]修改");
        final Button selectButton = new Button(skin);
        selectButton.add("[BLACK]选择");

        final Button saveButton = new Button(skin);
        saveButton.add("[BLACK]保存");
        final Button backButton = new Button(skin);
        backButton.add("[BLACK]返回");
        final Label buyHintLabel = new Label("[BLACK]请点击可以购买的城池：", skin);
        final Label renameLabel = new Label("[BLACK]修改武器名称：", skin);
        final Label scenarioLabel = new Label("[BLACK]修改剧本:", skin);

        //banner
        bannerPanel = new BorderedBar(1280f, 140f, null);
        // Placeholder text; buildLoadingDialog replaces it with the fetched balances when the
        // screen shows and after each reroll.
        infoLabel = new Label("[BLACK]创建新武器需要1枚锻造石。随机一次属性需要25个三国币。请注意保存！\n你现在拥有?个三国币和?个锻造石。", skin);
        Table bestNameTable = new Table(skin);
        bestNameTable.setFillParent(true);
        bannerPanel.addActor(bestNameTable);
        bestNameTable.add(infoLabel);
        mainTable.add(bannerPanel).colspan(2);
        mainTable.row();

        ClickListener buildListener;
        createButton.addListener(buildListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // If consumeStones returns false the handler returns before anything changes, so
                // the create button stays visible and no weapon exists.
                if (!GameUtils.consumeStones(20, "新建武器")) return;
                // On success create and back are hidden and the editing controls shown, leaving
                // save as the visible way off this screen.
                createButton.setVisible(false);
                buildMenuDialog();
                refreshCard();
                randomButton.setVisible(true);
                selectButton.setVisible(true);
                scenarioLabel.setVisible(true);
                scenarioBox.setVisible(true);
                buyHintLabel.setVisible(true);
                selectButton.setVisible(true);
                saveButton.setVisible(true);
                backButton.setVisible(false);
                renameLabel.setVisible(true);
                editButton.setVisible(true);
            }
        });
        mainTable.add(createButton);
        randomButton.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent event, float x, float y) {
                if (!GameUtils.consumePoints(25, 7, "随机武器属性")) return;
                // A reroll builds a fresh weapon with a new code, stats and honors, then copies
                // back the name and level, so a weapon renamed and set to level 3 keeps both but
                // gets, for example, a new ability.
                Weapon previous = weapon;
                buildMenuDialog();
                weapon.name = previous.name;
                weapon.level = previous.level;
                refreshCard();
                // Balances are re-queried after the charge so the banner reflects it.
                buildLoadingDialog();
            }
        });
        randomButton.setVisible(false);
        mainTable.add(randomButton);
        mainTable.row();
        //card area
        weaponCard = new ItemDetailPanel(160f, skin);
        weaponCard.setItem(weapon);
        weaponCard.setVisible(false);
        mainTable.add(weaponCard).colspan(2);
        mainTable.row();

        scenarioLabel.setVisible(false);
        mainTable.add(scenarioLabel).height(60);
        scenarioBox.setVisible(false);
        // The first entry maps to no level.
        scenarioBox.setItems(new String[]{"请选择", "原版设定", "群雄割据", "黄巾起义"});
        scenarioBox.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // The second, third and fourth entries set level 1, 2 and 3; picking the first
                // entry leaves level unchanged.
                if (((String) scenarioBox.getSelected()).contentEquals("原版设定")) {
                    weapon.level = 1;
                } else if (((String) scenarioBox.getSelected()).contentEquals("群雄割据")) {
                    weapon.level = 2;
                } else if (((String) scenarioBox.getSelected()).contentEquals("黄巾起义")) {
                    weapon.level = 3;
                }
                // office is cleared on every change, including a change back to the first entry.
                weapon.office = null;
                refreshCard();
            }
        });

        mainTable.add(scenarioBox);
        mainTable.row();

        buyHintLabel.setVisible(false);
        mainTable.add(buyHintLabel);

        ClickListener listener;
        selectButton.addListener(listener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The editor is constructed once, with whatever weapon is current at that moment.
                if (weaponEditor == null)
                    weaponEditor = new MinimapSprite(weapon);
                // handleEvent detaches the editor, so it is re-added here only when it is not
                // already on the stage.
                if (!weaponEditor.hasParent())
                    stage.addActor(weaponEditor);
                weaponEditor.refreshMarkers(weapon.level);
                // territory is reassigned on every click because create or reroll may have
                // replaced weapon since the editor was built; the markers are refreshed for its
                // level first.
                weaponEditor.territory = weapon;
            }
        });
        selectButton.setVisible(false);
        mainTable.add(selectButton);
        mainTable.row();

        renameLabel.setVisible(false);
        mainTable.add(renameLabel);
        ClickListener listener1;
        editButton.addListener(listener1 = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Input.TextInputListener inputListener = new Input.TextInputListener() {
                    @Override
                    public void input(final String text) {
                        // The text-input callback is not guaranteed to run on the render thread,
                        // so the check and the change to weapon are posted there.
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                // Accepts names of 1 to 5 UTF-16 characters; an empty or
                                // 6-character name only shows the toast and leaves the name as it
                                // was.
                                if (text.length() > 5 || text.length() <= 0) {
                                    GameUtils.showToast("武器名称不能超过5个字符。");
                                    return;
                                }
                                // A name already present in the repository is rejected, but the
                                // card is still redrawn.
                                if (weaponRepository.hasKey(text)) {
                                    GameUtils.showToast("该武器名称已经存在！请重新命名！");
                                } else {
                                    weapon.name = text;
                                }
                                refreshCard();
                            }
                        });
                    }

                    @Override
                    public void canceled() {
                    }
                };
                // The current name is offered as prefilled text; canceling leaves the weapon
                // untouched.
                Gdx.input.getTextInput(inputListener, "请输入武器名称", "", weapon.name);
            }
        });
        editButton.setVisible(false);
        mainTable.add(editButton);
        mainTable.row();

        Table controlTable = new Table(skin);
        mainTable.add(controlTable).colspan(2).expand().fill();

        saveButton.setVisible(false);
        saveButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                try {
                    // The default name from buildMenuDialog never goes through the rename check,
                    // so uniqueness is tested again here before inserting.
                    if (weaponRepository.hasKey(weapon.name)) {
                        GameUtils.showToast("武器名已经存在，请重新命名！");
                        return;
                    }
                    // insert returns the new row id, which is written into each honor's level
                    // before insertHonor; for example id 12 gives both honors level 12.
                    int id = weaponRepository.insert(weapon);
                    for (Honor h : weapon.honors) {
                        h.level = id;
                        weaponRepository.insertHonor(h);
                    }
                    ScreenSwitcher.getInstance().switchScreen(ScreenEnum.MAIN_MENU);
                } catch (Exception ex) {
                    Logger.error(ex);
                    GameUtils.showToast("存储新武器失败！原因是：" + ex.getMessage());
                }
            }
        });
        controlTable.add(saveButton);

        ClickListener backListener;
        backButton.addListener(backListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                ScreenSwitcher.getInstance().switchScreen(ScreenEnum.MAIN_MENU);
            }
        });
        controlTable.add(backButton);
    }

    @Override
    public void show() {
        Logger.info(logTag, "Define Weappon Screen is showing...");
        // Balances are fetched after super.show, then the screen subscribes to events; hide and
        // dispose unsubscribe it and resume subscribes it again.
        super.show();
        buildLoadingDialog();
        GameContext.getInstance().mainGame.addEventHandler(this);
    }

    private void buildLoadingDialog() {
        // Both balances are used as the raw response strings, inserted into the banner text
        // unchanged.
        String creditPoints = GameUtils.getServerResponse("http://manage.game.example/client/points/query");
        String diamondStones = GameUtils.getServerResponse("http://manage.game.example/client/stones/query");
        infoLabel.setText("[BLACK]创建新武器需要1枚锻造石。随机一次属性需要25个三国币。\n你现在拥有" + creditPoints + "个三国币和" + diamondStones + "个锻造石。");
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
     * Posted to the render thread so listeners and the input callback can all call it; it shows
     * the card in detail mode, loads the weapon picture, then hands the current weapon to the
     * card.
     */
    final void refreshCard() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                weaponCard.setVisible(true);
                weaponCard.showDetails = true;
                GameAssets.getInstance().addWeaponPicture("ZX");
                // finishLoading blocks until every queued asset is loaded, so the picture is ready
                // before setItem runs.
                GameAssets.getInstance().assetManager.finishLoading();
                weaponCard.setItem(weapon);
            }
        });
    }

    /**
     * Replaces weapon with a new level-1 weapon with random stats: ability 200 to 400, order 100
     * below it, charm 1 to 10; for example ability 317 gives order 217.
     */
    public final void buildMenuDialog() {
        weapon = new Weapon();
        weapon.code = generateWeaponCode();
        weapon.name = "新武器";
        weapon.level = 1;
        weapon.title = "武器";
        weapon.ability = new Random().nextInt(201) + 200;
        weapon.order = weapon.ability - 100;
        weapon.priority = 0;
        weapon.experience = 1;
        weapon.charm = new Random().nextInt(10) + 1;
        List<Honor> honors = new ArrayList<Honor>();
        Honor damage = new Honor();
        damage.name = "damage";
        // damage value ranges from 4 to 13.
        damage.value = new Random().nextInt(10) + 4;
        damage.description = "武将种类";
        damage.icon = "1";
        damage.category = "";
        weaponRepository.insertHonor(damage);
        Honor shield = new Honor();
        shield.name = "shield";
        shield.value = 0;
        shield.category = "";
        honors.add(damage);
        honors.add(shield);
        weapon.honors = honors;
    }

    /**
     * The code is the repository count plus one, so 4 stored weapons give DEF5; a sum below zero
     * falls back to DEF1.
     */
    private synchronized String generateWeaponCode() {
        int mi = weaponRepository.count() + 1;
        String t;
        if (mi >= 0) t = "DEF" + mi;
        else t = "DEF" + 1;
        Logger.debug("新武器代码为:" + t);
        return t;
    }

    @Override
    public void dispose() {
        Logger.info(logTag, "Define Weapon Screen is disposing...");
        // Unsubscribes this handler, then calls clearEventHandlers on the game before disposing
        // the card and the base screen.
        GameContext.getInstance().mainGame.removeEventHandler(this);
        GameContext.getInstance().mainGame.clearEventHandlers();
        weaponCard.dispose();
        super.dispose();
    }

    @Override
    public final boolean handleEvent(ScheduledEvent evt) {
        // Returns true only for the one handled type, so every other event is reported as not
        // handled.
        switch (evt.type) {
            // 189 closes the editor and redraws the card
            case 189:
                // Detaches the editor from the stage; the select button re-adds it on its next
                // click.
                weaponEditor.remove();
                refreshCard();
                return true;
        }
        return false;
    }
}
