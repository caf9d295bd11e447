/*
 * Builds a screen that lists every weapon from the state DAO in a scrolling column and lets the
 * player pick one at a time. All click listeners share the selectedWeapon field and write messages
 * to hintLabel. Edit stores the selected code in GameContext and switches to the edit screen.
 * Delete asks for confirmation in a modal dialog, then clears and rebuilds the list from the DAO.
 * Return goes back to the main menu, and dispose clears the game's event handlers and releases the
 * background shape.
 */
package com.vallenex.sango.screen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;
import com.vallenex.sango.asset.GameAssets;
import com.vallenex.sango.asset.ScreenSwitcher;
import com.vallenex.sango.base.shape.RangeShape;
import com.vallenex.sango.base.screen.BaseScreen;
import com.vallenex.sango.base.widget.BorderedBar;
import com.vallenex.sango.dao.StateDao;
import com.vallenex.sango.entity.Weapon;
import com.vallenex.sango.entity.type.ScreenEnum;
import com.vallenex.sango.util.GameConstants;
import com.vallenex.sango.util.GameContext;
import com.vallenex.sango.util.GameUtils;
import com.vallenex.sango.util.Logger;
import com.vallenex.sango.widget.InfoBar;
import com.vallenex.sango.widget.ItemDetailPanel;

public class ChooseWeaponScreen extends BaseScreen {

    private static final String TAG = "com.vallenex.sango.screen.i";

    public ChooseWeaponScreen() {
        Logger.info(TAG, "Choose Weapon Screen is initializing...");
        // The repository must be set here, before releaseContent runs, because releaseContent
        // calls findAll on it while building the list.
        this.weaponRepository = GameContext.getInstance().mainGame.platform.getConfig().getStateDao();
    }

    @Override
    public final void buildContent() {

    }

    private ScrollPane scrollPane;
    private Table rootTable;
    private Table weaponListTable;
    private InfoBar infoPanel;
    private RangeShape background;

    /**
     * The label is created in releaseContent after the weapon panels get their listeners. The
     * listeners only read it on a click, which comes after the whole layout is built, so it is
     * already set by then.
     */
    Label hintLabel;
    /**
     * This is the single selection shared by every panel listener and by the edit and delete
     * buttons. Null means nothing is selected.
     */
    Weapon selectedWeapon;

    private StateDao weaponRepository;

    @Override
    public final void releaseContent() {

        // 组织界面总表格
        rootTable = new Table(skin);
        rootTable.setFillParent(true);
        rootTable.setTransform(false);

        // 使用自定义形状作为背景
        background = new RangeShape(1280f, 768f, ShapeRenderer.ShapeType.Filled,
                new Color(0.31764707f, 0.31764707f, 0.19215687f, 1));
        // The background and title bar are added to the stage before rootTable. A stage draws
        // actors in the order they were added, so the table is drawn over them.
        stage.addActor(background);

        BorderedBar titleBar = new BorderedBar(1280f, 50, GameConstants.shadowColor);
        // With a height of 50, the bar at y 718 reaches the top edge of the 768-high background.
        titleBar.setPosition(0, 718f);
        stage.addActor(titleBar);

        rootTable.add();
        rootTable.row();

        // 武器列表表格
        weaponListTable = new Table(skin);
        weaponListTable.setTransform(false);

        // 将武器列表放入ScrollPane
        scrollPane = new ScrollPane(weaponListTable);
        // Only this cell expands, so the list takes the space left after the info bar and the
        // buttons.
        rootTable.add(scrollPane).fill().expand().align(Align.topLeft);

        // 遍历所有武器
        for (Weapon weapon : weaponRepository.findAll()) {
            ItemDetailPanel panel = new ItemDetailPanel(140, skin);
            panel.showDetails = true;
            // 加载武器图片
            GameAssets.getInstance().addWeaponPicture("ZX");
            // finishLoading blocks until every queued asset is loaded. It is called once per
            // weapon, before setItem.
            GameAssets.getInstance().assetManager.finishLoading();
            panel.setItem(weapon);
            panel.selectedColor = GameConstants.darkTones[0];

            panel.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // This is a toggle with one selection. Clicking any panel when nothing is
                    // selected selects it. Clicking the panel whose code matches the selection
                    // clears it. Clicking a different panel only changes the hint and leaves both
                    // panels as they are.
                    if (selectedWeapon == null) {
                        selectedWeapon = weapon;
                        panel.selected = true;
                        hintLabel.setText("这点击下面的按钮开始编辑/删除。");
                    } else if (selectedWeapon != null && selectedWeapon.code.contentEquals(weapon.code)) {
                        panel.selected = false;
                        hintLabel.setText("请选择武器！");
                        selectedWeapon = null;
                    } else {
                        hintLabel.setText("只能选择一种武器。");
                    }
                    // The flag changed above is copied into the panel's own selected display.
                    panel.setSelected(panel.selected);
                }
            });

            // 添加到武器列表中
            weaponListTable.add(panel);
            weaponListTable.row();
        }

        rootTable.row();

        // 加入提示信息区域
        infoPanel = new InfoBar();
        {
            Table buttonPaste = new Table(skin);
            buttonPaste.setFillParent(true);
            // The empty 70-wide cell indents the hint label from the left edge of the info bar.
            buttonPaste.add("").width(70);
            hintLabel = new Label("请选择武器！", skin);
            buttonPaste.add(hintLabel).expand().fill().align(Align.left);
            infoPanel.addActor(buttonPaste);
        }
        rootTable.add(infoPanel).align(Align.topLeft);

        rootTable.row();

        {
            Table buttonTable = new Table(skin);
            {
                Button buttonEdit = new Button(skin);
                buttonEdit.add("[BLACK]编      辑");
                buttonEdit.addListener(new ClickListener(){
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        if (selectedWeapon != null) {
                            // The edit screen gets the weapon through GameContext, keyed by code,
                            // not through a reference to this object.
                            GameContext.getInstance().editingWeaponCode = selectedWeapon.code;
                            ScreenSwitcher.getInstance().switchScreen(ScreenEnum.EDIT_WEAPON);
                        } else {
                            hintLabel.setText("请选择武器");
                        }

                    }
                });
                buttonTable.add(buttonEdit);
            }

            {
                Button buttonDelete = new Button(skin);
                buttonDelete.add("[BLACK]删      除");
                buttonDelete.addListener(new ClickListener(){
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        if (selectedWeapon == null) {
                            hintLabel.setText("请选择武器");
                        } else {
                            // The dialog is built fresh on each delete click. Its confirm button
                            // is registered through Dialog.button, so clicking it also hides the
                            // dialog.
                            final Dialog dialog = new Dialog("手中三国", skin);
                            dialog.text("确认要删除这个武将么？");
                            dialog.setModal(true);
                            dialog.setMovable(false);
                            Button b = new Button(skin);
                            b.add("确定");
                            b.addListener(new ClickListener(){
                                @Override
                                public void clicked(InputEvent event, float x, float y) {
                                    if (selectedWeapon != null) {
                                        // The delete by index runs only when exists reports false
                                        // for the selected code. Otherwise a toast says the weapon
                                        // is in use and nothing is deleted.
                                        if (!weaponRepository.exists(selectedWeapon.code)) {
                                            weaponRepository.deleteByGame(selectedWeapon.index);
                                            GameUtils.showToast("删除成功！");
                                        } else {
                                            GameUtils.showToast("该武器正在被使用，无法删除！");
                                        }
                                        // The selection is cleared in both branches, so the
                                        // rebuilt panels below all start unselected and match the
                                        // null selection.
                                        selectedWeapon = null;
                                    } else {
                                        GameUtils.showToast("请选择要删除的武将！");
                                    }
                                    // The list is cleared and refilled from findAll so it shows
                                    // the DAO's current contents after the delete. Unlike the
                                    // first build, no pictures are loaded here.
                                    weaponListTable.clear();
                                    // 遍历所有武器
                                    for (Weapon weapon : weaponRepository.findAll()) {
                                        ItemDetailPanel panel = new ItemDetailPanel(140, skin);
                                        panel.showDetails = true;
                                        panel.setItem(weapon);
                                        panel.selectedColor = GameConstants.darkTones[0];

                                        // The listener is the same selection toggle used in the
                                        // first build, with a different message when a second
                                        // weapon is clicked.
                                        panel.addListener(new ClickListener(){
                                            @Override
                                            public void clicked(InputEvent event, float x, float y) {
                                                if (selectedWeapon == null) {
                                                    selectedWeapon = weapon;
                                                    panel.selected = true;
                                                    hintLabel.setText("这点击下面的按钮开始编辑/删除。");
                                                } else if (selectedWeapon != null && selectedWeapon.code.contentEquals(weapon.code)) {
                                                    panel.selected = false;
                                                    hintLabel.setText("请选择武器！");
                                                    selectedWeapon = null;
                                                } else {
                                                    hintLabel.setText("只能选择一名武将。");
                                                }
                                                panel.setSelected(panel.selected);
                                            }
                                        });

                                        // 添加到武器列表中
                                        weaponListTable.add(panel);
                                        weaponListTable.row();
                                    }
                                }
                            });
                            dialog.button(b);
                            b = new Button(skin);
                            b.add("取消");
                            b.addListener(new ClickListener(){
                                @Override
                                public void clicked(InputEvent event, float x, float y) {
                                    dialog.hide();
                                    // The cancelled dialog is taken off the stage one second after
                                    // hide is called, through the libGDX Timer.
                                    Timer.schedule(new Timer.Task() {
                                        @Override
                                        public final void run () {
                                            dialog.remove();
                                        }
                                    }, 1);
                                }
                            });
                            dialog.button(b);
                            // The dialog is shown on the stage of whatever screen the main game
                            // currently reports.
                            dialog.show(GameContext.getInstance().mainGame.getCurrentScreen().getStage());
                            // Positioning after show overrides show's own placement and centres
                            // the dialog on the camera, using the dialog's size once it has been
                            // laid out.
                            dialog.setPosition(camera.position.x - (dialog.getWidth() / 2),
                                    camera.position.y - (dialog.getHeight() / 2));
                        }
                    }
                });
                buttonTable.add(buttonDelete);
            }

            {
                Button buttonReturn = new Button(skin);
                buttonReturn.add("[BLACK]返      回");
                buttonReturn.addListener(new ClickListener(){
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        ScreenSwitcher.getInstance().switchScreen(ScreenEnum.MAIN_MENU);
                    }
                });
                buttonTable.add(buttonReturn);
            }
            rootTable.add(buttonTable);
        }

        stage.addActor(rootTable);

    }

    @Override
    public void show() {
        Logger.info(TAG, "Choose Weapon Screen is showing...");
        super.show();
    }

    @Override
    public void dispose() {
        // dispose expects releaseContent to have run, because background is only assigned there.
        Logger.info("Choose Weapon Screen is disposing...");
        // Event handlers are cleared on the main game before the background shape and the base
        // screen resources are released.
        GameContext.getInstance().mainGame.clearEventHandlers();
        background.dispose();
        super.dispose();
    }
}
