/*
 * Shows stored roles as selectable RoleDetailPanels and acts on the single pick held in
 * selectedRole. buildContent preloads the user pictures for every role before releaseContent
 * builds the stage, so the panels can draw them. Outside customMode, the Edit button hands the
 * pick to the edit screen through GameContext, and Delete asks for confirmation, removes the role
 * and rebuilds the list. In customMode, Start writes the pick into GameContext and puts a
 * MinimapSprite on the stage. A later scheduled event of type 189 then reaches handleEvent, which
 * either starts the main game from the role's fief or asks for another choice.
 */
package com.vallenex.sango.screen;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;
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
import com.vallenex.sango.widget.InfoBar;
import com.vallenex.sango.widget.LabelButton;
import com.vallenex.sango.widget.MinimapSprite;
import com.vallenex.sango.widget.RoleDetailPanel;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists roles so one can be picked. In customMode it lists the roles owned by the current gameId
 * and offers Start. Otherwise it offers Edit and Delete. As an EventHandler it receives scheduled
 * events in handleEvent only while registered: show and resume register it, hide and dispose
 * unregister it.
 */
public class ChooseNewGeneralScreen extends BaseScreen implements EventHandler {
    private static final String TAG = "com.vallenex.sango.screen.g";

    /**
     * Created on the first Start press and then reused. handleEvent hides it, shows it again or
     * removes it, and reads selectedRole rather than this sprite's role.
     */
    private MinimapSprite detailPanel;
    private ScrollPane roleScroll;
    private Table mainTable;
    private Table roleTable;
    private InfoBar infoPanel;

    /**
     * Created in releaseContent, so the click handlers that change its text can only run after the
     * stage is built.
     */
    Label tipLabel;
    /**
     * The one current pick, or null when nothing is selected. The panel listeners, the buttons and
     * handleEvent all read it, which is why only one role can be chosen at a time.
     */
    Role selectedRole;

    private RoleDao roleRepository;

    /**
     * releaseContent reads this to choose which roles and buttons appear, so it has to be set
     * before content is built. The panel listeners read it again on each click to choose the tip
     * text.
     */
    public boolean customMode;

    public ChooseNewGeneralScreen() {
        super(24);
        Logger.info(TAG, "Choose New General Screen is initializing...");

        this.roleRepository = GameContext.getInstance().mainGame.platform.getConfig().getRoleDao();
        this.customMode = false;
    }

    @Override
    public final void buildContent() {
        // Preloading walks all roles, not only those of the current owner, whichever mode the list
        // will use.
        List<Role> validRoles = roleRepository.findAll();
        List<String> imgCodeList = new ArrayList<>();
        for (Role r : validRoles) {
            // A role with a null or empty origin names no picture, so it adds nothing to the
            // preload list.
            if (r.origin != null && !"".contentEquals(r.origin)) {
                imgCodeList.add(r.origin);
            }
        }
        GameAssets.getInstance().loadUserRolePictures(imgCodeList);
    }

    @Override
    public final void releaseContent() {
        Image background = new Image((Texture) GameAssets.getInstance().getAsset("share", "bg"));
        background.setPosition(0, 0);
        stage.addActor(background);

        Image closeButton = new Image((Texture) GameAssets.getInstance().getAsset("share", "close"));
        // Placed at x 1227, 49 units below the top edge of the stage; clicking it returns to the
        // main menu.
        closeButton.setPosition(1227, stage.getHeight() - 49f);
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                ScreenSwitcher.getInstance().switchScreen(ScreenEnum.MAIN_MENU);
            }
        });
        stage.addActor(closeButton);

        mainTable = new Table(skin);
        mainTable.setFillParent(true);
        mainTable.setTransform(false);

        // An empty cell 50 high forms the first row, leaving space above the role list.
        mainTable.add().height(50);
        mainTable.row();

        roleTable = new Table(skin);
        roleTable.setTransform(false);
        // Roles are stacked one per row inside roleTable, and the scroll pane scrolls when they
        // are taller than the space mainTable gives it.
        roleScroll = new ScrollPane(roleTable);

        mainTable.add(roleScroll).fill().expand().align(Align.topLeft);
        // In customMode only roles owned by the current gameId are listed; otherwise every role
        // is.
        final List<Role> validRoles = customMode ? roleRepository.findByOwner(GameContext.getInstance().gameId) : roleRepository.findAll();
        for (final Role r : validRoles) {
            final RoleDetailPanel panel = new RoleDetailPanel(skin, r);
            panel.editable = true;
            panel.rebuild();

            panel.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // A click acts as a toggle. With nothing selected, this role becomes the pick.
                    // A click on the selected role, matched by code, clears the pick. A click on
                    // any other role while one is selected only shows a tip and keeps the current
                    // pick.
                    if (selectedRole == null) {
                        selectedRole = r;
                        panel.setSelected(true);

                        if (customMode) {
                            tipLabel.setText("[STD]请点击开始按钮进行游戏！[]");
                        } else {
                            tipLabel.setText("[STD]这点击下面的按钮开始编辑/删除。[]");
                        }
                    } else if (selectedRole != null && selectedRole.code.contentEquals(r.code)) {
                        panel.setSelected(false);
                        tipLabel.setText("[STD]请选择武将！[]");
                        selectedRole = null;
                    } else {
                        tipLabel.setText("[STD]只能选择一名武将。[]");
                    }
                }
            });

            roleTable.add(panel);
            roleTable.row();
        }
        mainTable.row();

        infoPanel = new InfoBar();
        Table infoText = new Table(skin);
        infoText.setFillParent(true);
        infoText.add("").width(70);
        // The default tip is replaced at once by a custom-mode prompt when customMode is set.
        tipLabel = new Label("[STD]请选择武将！[]", skin);
        if (customMode) {
            tipLabel.setText("[STD]请选择自定义君主！[]");
        }
        infoText.add(tipLabel).expand().fill().align(Align.left);
        infoPanel.addActor(infoText);

        mainTable.add(infoPanel).align(Align.topLeft);
        mainTable.row();

        Table buttonPanel = new Table(skin);
        // customMode gets a single Start button; otherwise the panel holds Edit and Delete.
        if (customMode) {
            LabelButton start = new LabelButton("[BLACK]开      始[]", skin);
            start.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (selectedRole != null) {
                        // Besides the force code, gameId is overwritten with the selected role's
                        // level.
                        GameContext.getInstance().playerForceCode = selectedRole.code;
                        GameContext.getInstance().gameId = selectedRole.level;

                        // The MinimapSprite is built once and reused. Later presses only put it
                        // back on the stage if handleEvent removed it, and point it at the current
                        // selection.
                        if (detailPanel == null) {
                            detailPanel = new MinimapSprite(selectedRole);
                        }
                        if (!detailPanel.hasParent()) {
                            stage.addActor(detailPanel);
                        }
                        detailPanel.role = selectedRole;
                    } else {
                        GameUtils.showToast("[STD]请选择武将！无自定义武将则请新建武将！[]");
                    }
                }
            });
            buttonPanel.add(start);
        } else {
            LabelButton edit = new LabelButton("[BLACK]编      辑[]", skin);
            edit.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (selectedRole != null) {
                        // The code goes through GameContext because switchScreen takes only the
                        // target screen.
                        GameContext.getInstance().editGeneralCode = selectedRole.code;
                        ScreenSwitcher.getInstance().switchScreen(ScreenEnum.EDIT_GENERAL);
                    } else {
                        tipLabel.setText("[STD]请选择武将[]");
                    }
                }
            });
            buttonPanel.add(edit);

            LabelButton delete = new LabelButton("[BLACK]删      除[]", skin);
            delete.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (selectedRole == null) {
                        tipLabel.setText("[STD]请选择武将[]");
                    } else {
                        // 需要确认删除
                        final Dialog dialog = new Dialog("手中三国", skin);
                        dialog.text("[STD]确认要删除这个武将么？[]");
                        dialog.setModal(true);
                        dialog.setMovable(false);

                        // Confirming deletes by the selected role's code, clears the pick and
                        // rebuilds the list; cancelling only closes the dialog.
                        Button ok = new Button(skin);
                        ok.add("[BLACK]确定[]");
                        ok.addListener(new ClickListener() {
                            @Override
                            public void clicked(InputEvent event, float x, float y) {
                                if (selectedRole != null) {
                                    roleRepository.deleteByName(selectedRole.code);
                                    GameUtils.showToast("删除成功！");
                                    selectedRole = null;
                                } else {
                                    GameUtils.showToast("请选择要删除的武将！");
                                }

                                // All old panels and their listeners are cleared. Each remaining
                                // role from findAll gets a new panel with the same toggle rules as
                                // the first build. The tip always uses the edit/delete text, since
                                // this button exists only outside customMode.
                                roleTable.clear();
                                final List<Role> validRoles = roleRepository.findAll();
                                for (final Role r : validRoles) {
                                    final RoleDetailPanel panel = new RoleDetailPanel(skin, r);
                                    panel.editable = true;
                                    panel.rebuild();

                                    panel.addListener(new ClickListener() {
                                        @Override
                                        public void clicked(InputEvent event, float x, float y) {
                                            if (selectedRole == null) {
                                                selectedRole = r;
                                                panel.setSelected(true);
                                                tipLabel.setText("[STD]这点击下面的按钮开始编辑/删除。[]");
                                            } else if (selectedRole != null && selectedRole.code.contentEquals(r.code)) {
                                                panel.setSelected(false);
                                                tipLabel.setText("[STD]请选择武将！[]");
                                                selectedRole = null;
                                            } else {
                                                tipLabel.setText("[STD]只能选择一名武将。[]");
                                            }

                                            panel.setSelected(panel.selected);
                                        }
                                    });

                                    roleTable.add(panel);
                                    roleTable.row();
                                }
                            }
                        });
                        // A libGDX Dialog hides itself when one of its buttons is clicked, so the
                        // ok handler needs no hide call.
                        dialog.button(ok);

                        Button cancel = new Button(skin);
                        cancel.add("[BLACK]取消[]");
                        cancel.addListener(new ClickListener() {
                            @Override
                            public void clicked(InputEvent event, float x, float y) {
                                // After hide starts, the dialog is removed from its stage one
                                // second later by a timer task.
                                dialog.hide();
                                Timer.schedule(new Timer.Task() {
                                    @Override
                                    public void run() {
                                        dialog.remove();
                                    }
                                }, 1);

                            }
                        });
                        dialog.button(cancel);

                        // show centres the dialog on the stage. Setting the position afterwards
                        // recentres it on the camera instead.
                        dialog.show(GameContext.getInstance().mainGame.getCurrentScreen().getStage());
                        dialog.setPosition(camera.position.x - dialog.getWidth() / 2, camera.position.y - dialog.getHeight() / 2);
                    }
                }
            });
            buttonPanel.add(delete);
        }
        mainTable.add(buttonPanel);
        stage.addActor(mainTable);
    }

    @Override
    public void dispose() {
        Logger.info(TAG, "Choose New General Screen is disposing...");

        // This handler is unregistered first, and then clearEventHandlers is called on the main
        // game as well.
        GameContext.getInstance().mainGame.removeEventHandler(this);
        GameContext.getInstance().mainGame.clearEventHandlers();

        super.dispose();
    }

    @Override
    public final boolean handleEvent(ScheduledEvent event) {
        // Only type 189 keeps this true; every other type falls to default and returns false.
        boolean hasDone = true;
        switch (event.type) {
            case 189: {
                detailPanel.setVisible(false);
                // Continues only when the force code of the selected role's fief is "ZZ".
                // Otherwise a toast is shown and the panel becomes visible again for another
                // choice.
                if (selectedRole.fief.forceCode.contentEquals("ZZ")) {
                    GameUtils.showToast("加载中，请稍后...");

                    // The sprite leaves the stage, and the switch runs one second later. Before
                    // it, newGeneral is set and startCityCode is taken from the fief's code.
                    detailPanel.remove();
                    Timer.schedule(new Timer.Task() {
                        @Override
                        public void run() {
                            GameContext.getInstance().newGeneral = true;
                            GameContext.getInstance().startCityCode = selectedRole.fief.code;

                            ScreenSwitcher.getInstance().switchScreen(ScreenEnum.MAIN_GAME);
                        }
                    }, 1);
                } else {
                    // The toast is shown and the sprite becomes visible again so another fief can
                    // be tried.
                    GameUtils.showToast("请选择空城！");
                    detailPanel.setVisible(true);
                }
                break;
            }

            default: {
                hasDone = false;
            }
        }

        return hasDone;
    }

    @Override
    public void show() {
        Logger.info(TAG, "Choose New General Screen is showing...");
        super.show();

        // Paired with the unregister in hide, so events reach handleEvent only while this screen is
        // shown.
        GameContext.getInstance().mainGame.addEventHandler(this);
    }

    @Override
    public void resume() {
        super.resume();

        // Registers again just as show does, so events are handled after a resume.
        GameContext.getInstance().mainGame.addEventHandler(this);
    }

    @Override
    public void hide() {
        super.hide();

        // Once unregistered, scheduled events no longer reach handleEvent while another screen is
        // shown.
        GameContext.getInstance().mainGame.removeEventHandler(this);
    }
}
