/*
 * Runs the player's match in one round of a knockout tournament whose state lives on the shared
 * Game object. cityNamesByGroup maps the round key sessionName ("1", "2", …) to an ordered list of
 * force names, and adjacent entries (0,1), (2,3)… are paired. buildContent finds the player's
 * pairing and opponent and loads both rosters' portraits. releaseContent lays out both rosters,
 * with a quick-resolve button and a fight button that hands the chosen roles to the TOUR_PK
 * screen. A win goes to advanceRound, which builds the next round's list. A loss goes to
 * buildLoadingDialog, which plays out the rest of the round. Both wait three seconds, then move on
 * or reset the tournament state.
 */
package com.vallenex.sango.screen;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Timer;
import com.vallenex.sango.asset.GameAssets;
import com.vallenex.sango.asset.ScreenSwitcher;
import com.vallenex.sango.base.screen.BaseScreen;
import com.vallenex.sango.base.widget.TextureGroup;
import com.vallenex.sango.entity.Game;
import com.vallenex.sango.entity.Kingdom;
import com.vallenex.sango.entity.Role;
import com.vallenex.sango.entity.type.ScreenEnum;
import com.vallenex.sango.util.GameContext;
import com.vallenex.sango.util.GameUtils;
import com.vallenex.sango.util.Logger;
import com.vallenex.sango.widget.RoleDetailPanel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TourOneOnOneScreen extends BaseScreen {
    private static final String TAG = "com.vallenex.sango.screen.ab";
    private Table table;
    /**
     * Cached from GameContext when the screen is built; all bracket and roster data is read and
     * changed through it.
     */
    private Game game;

    /**
     * The fighters currently chosen for each side, set in releaseContent, by portrait clicks and
     * by buildMenuDialog.
     */
    private Role myRole, opponentRole;
    private String opponentName;
    private RoleDetailPanel myRoleWidget, opponentRoleWidget;

    public TourOneOnOneScreen() {
        Logger.log(TAG, "Tour One On One Screen is initializing...");

        game = GameContext.getInstance().game;

        table = new Table(skin);
        table.setFillParent(true);
        table.setTransform(false);
        stage.addActor(table);
    }

    @Override
    public final void buildContent() {
        GameAssets.getInstance().loadGroup("tour");

        // The player's index in the current round fixes the pairing: an even index faces the next
        // entry, an odd one the previous. For [A,B,C] with the player at 2, position becomes 3,
        // which is not below size 3, so the player has a bye and the round is advanced at once.
        int position = game.cityNamesByGroup.get(game.sessionName).indexOf(GameContext.getInstance().playerForceCode);

        if (position % 2 == 0) {
            position = position + 1;
            if (position >= game.cityNamesByGroup.get(game.sessionName).size()) {
                advanceRound();
                return;
            }
            opponentName = game.cityNamesByGroup.get(game.sessionName).get(position);

        } else {
            opponentName = game.cityNamesByGroup.get(game.sessionName).get(position - 1);
        }

        // Both rosters are merged only to sort portrait ids: a role with a null or empty origin
        // uses its code as a built-in picture, and any other role uses its origin as a
        // user-defined picture id.
        List<Role> roleList = new ArrayList<>();
        roleList.addAll(game.roleMapByName.get(GameContext.getInstance().playerForceCode));
        roleList.addAll(game.roleMapByName.get(opponentName));

        List<String> pidList1 = new ArrayList<>(), pidList2 = new ArrayList<>();

        for (Role role : roleList) {
            if (role.origin == null || "".contentEquals(role.origin)){
                pidList1.add(role.code);
            } else {
                pidList2.add(role.origin);
            }
        }

        GameAssets.getInstance().loadUserRolePictures(pidList2);
        GameAssets.getInstance().addRolePictures(pidList1);
    }

    @Override
    public final void releaseContent() {
        // The player's first role with health above zero is the default fighter; if none is alive
        // the player is out, and the elimination path runs instead of the layout.
        List<Role> roleList = game.roleMapByName.get(GameContext.getInstance().playerForceCode);

        myRoleWidget = new RoleDetailPanel(skin, null);
        for (Role role : roleList) {
            if (role.health > 0) {
                myRole = role;
                myRoleWidget.role = myRole;
                break;
            }
        }

        if (myRole == null) {
            buildLoadingDialog();
            return;
        }

        myRoleWidget.rebuild();

        table.add(myRoleWidget).colspan(3);
        table.row();

        // Portraits go three to a row: i starts at 1, so a new row follows the 3rd, 6th, … role. A
        // missing texture still takes an empty 80x80 cell, so the grid stays in roster order.
        Table rolesTable = new Table(skin);
        int i = 1;
        for (final Role role : roleList) {
            String pid = role.origin;
            if (pid == null || "".contentEquals(pid.trim())) {
                if (GameAssets.getInstance().getAsset("_roles_", role.code) != null) {
                    final TextureGroup group = new TextureGroup((Texture) GameAssets.getInstance().getAsset("_roles_", role.code));
                    if (role.health > 0) {
                        group.addListener(new ClickListener() {
                            @Override
                            public void clicked(InputEvent event, float x, float y) {
                                // Choosing another fighter calls buildMenuDialog so the opponent
                                // is picked again against the new fighter's damage.
                                myRole = role;
                                myRoleWidget.role = myRole;
                                myRoleWidget.rebuild();
                                buildMenuDialog();
                            }
                        });
                    } else {
                        TextureGroup mask = new TextureGroup((Texture) GameAssets.getInstance().getAsset("tour", "lose"));
                        group.addActor(mask);
                    }
                    rolesTable.add(group).prefSize(80, 80).padLeft(20);
                } else {
                    rolesTable.add().prefSize(80, 80).padLeft(20);
                }

            } else {
                if (GameAssets.getInstance().getAsset("_user_defined_roles_", pid) != null) {
                    final TextureGroup group = new TextureGroup((Texture) GameAssets.getInstance().getAsset("_user_defined_roles_", pid));
                    if (role.health > 0) {
                        group.addListener(new ClickListener() {
                            @Override
                            public void clicked(InputEvent event, float x, float y) {
                                myRole = role;
                                myRoleWidget.role = myRole;
                                myRoleWidget.rebuild();
                                buildMenuDialog();
                            }
                        });
                    } else {
                        TextureGroup mask = new TextureGroup((Texture) GameAssets.getInstance().getAsset("tour", "lose"));
                        group.addActor(mask);
                    }
                    rolesTable.add(group).prefSize(80, 80).padLeft(20);
                } else {
                    rolesTable.add().prefSize(80, 80).padLeft(20);
                }
            }
            if (i % 3 == 0) {
                rolesTable.row();
            }
            i++;
        }

        table.add(rolesTable);

        final Image vs = new Image((Texture) GameAssets.getInstance().getAsset("tour", "vs"));

        table.add(vs);

        // A null roster for opponentName means no opponent this round: the player is told they win
        // and returns to the tour screen after one second, without advanceRound being called here.
        roleList = game.roleMapByName.get(opponentName);

        opponentRoleWidget = new RoleDetailPanel(skin, null);
        if (roleList == null) {
            GameUtils.showToast("本轮分组无对手，直接胜出！");

            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    ScreenSwitcher.getInstance().switchScreen(ScreenEnum.TOUR_SCREEN);
                }
            }, 1);
            return;

        } else {
            for (final Role role : roleList) {
                if (role.health > 0) {
                    opponentRole = role;
                    opponentRoleWidget.role = opponentRole;
                    break;
                }
            }
        }

        // No living opponent role means the opponent's side is already beaten, so the player moves
        // on.
        if (opponentRole == null) {
            advanceRound();

            return;
        }

        // This can replace the opponentRole found just above; the opponent grid is built
        // afterwards and has no click handlers.
        buildMenuDialog();

        rolesTable = new Table(skin);
        i = 1;
        for (Role role : roleList) {
            String pid = role.origin;
            if (pid == null || "".contentEquals(pid.trim())) {
                if (GameAssets.getInstance().getAsset("_roles_", role.code) != null) {
                    TextureGroup group = new TextureGroup((Texture) GameAssets.getInstance().getAsset("_roles_", role.code));
                    rolesTable.add(group).prefSize(80, 80).padLeft(20);
                    if(role.health <= 0) {
                        TextureGroup mask = new TextureGroup((Texture) GameAssets.getInstance().getAsset("tour", "lose"));
                        group.addActor(mask);
                    }
                } else {
                    rolesTable.add().prefSize(80, 80).padLeft(20);
                }

            } else {
                if (GameAssets.getInstance().getAsset("_user_defined_roles_", pid) != null) {
                    TextureGroup group = new TextureGroup((Texture) GameAssets.getInstance().getAsset("_user_defined_roles_", pid));
                    if(role.health <= 0) {
                        TextureGroup mask = new TextureGroup((Texture) GameAssets.getInstance().getAsset("tour", "lose"));
                        group.addActor(mask);
                    }
                    rolesTable.add(group).prefSize(80, 80).padLeft(20);
                } else {
                    rolesTable.add().prefSize(80, 80).padLeft(20);
                }
            }
            if (i % 3 == 0) {
                rolesTable.row();
            }
            i++;
        }

        table.add(rolesTable);
        table.row();
        table.add(opponentRoleWidget).colspan(3);
        table.row();
        // Both buttons clear this table when clicked, so neither can be pressed a second time.
        final Table table1 = new Table(skin);
        Button skip = new Button(skin);
        skip.add("[BLACK]快速");
        skip.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                table1.clear();

                // fightForces gives the name of the winning force; a match with the player's code
                // counts as a win, and anything else eliminates the player.
                String resultName = GameUtils.fightForces(GameContext.getInstance().playerForceCode, opponentName);
                if (resultName.contentEquals(GameContext.getInstance().playerForceCode)) {
                    advanceRound();
                } else {
                    buildLoadingDialog();
                }
            }
        });
        table1.add(skip);

        Button pk = new Button(skin);
        pk.add("[BLACK]对战");
        pk.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                table1.clear();
                // The chosen fighters are stored on the shared Game for the TOUR_PK screen to
                // read.
                game.playerKing = myRole;
                game.computerKing = opponentRole;

                ScreenSwitcher.getInstance().switchScreen(ScreenEnum.TOUR_PK);
            }
        });
        table1.add(pk);

        table.add(table1).colspan(3);
    }

    /**
     * Picks the opponent's fighter and refreshes only the opponent panel. It needs opponentRole
     * already set. It first keeps the last living opponent role with more damage than myRole. If
     * the role it ends up with still has less damage, it falls back to the first living role.
     * Example with my damage 50: opponents [40, 60, 70 (dead)] give 60, which is kept. Opponents
     * [40, 45] leave the earlier choice, and if that has 40 the first living role is taken.
     */
    private void buildMenuDialog() {
        List<Role> roleList = GameContext.getInstance().game.roleMapByName.get(opponentName);
        for (Role role : roleList) {
            if (myRole.damage < role.damage && role.health > 0) {
                opponentRole = role;
            }
        }

        if (opponentRole.damage < myRole.damage) {
            for (Role role : roleList) {
                if ( role.health > 0 ) {
                    opponentRole = role;
                    break;
                }
            }
        }

        opponentRoleWidget.role = opponentRole;
        opponentRoleWidget.rebuild();

    }

    /**
     * Handles the player's elimination. A toast names the opponent's king; three seconds later the
     * rest of the round is played out and the tournament state is reset before returning to the
     * game with the message.
     */
    private void buildLoadingDialog() {
        final Game game = GameContext.getInstance().game;

        final StringBuffer message = new StringBuffer();
        if (opponentName != null) {
            Kingdom kingdom = game.forceMap.get(opponentName);
            message.append("你在比武大会中被对手");
            message.append(kingdom.king.getFullName());
            message.append("军击败了。");
        } else {
            message.append("你已无对手！");
        }

        GameUtils.showToast(message.toString());

        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                List<String> list = game.cityNamesByGroup.get(game.sessionName);

                if (list != null) {
                    // The player is removed first, and refreshForceRoles is called after every
                    // change to the list.
                    list.remove(GameContext.getInstance().playerForceCode);
                    GameUtils.refreshForceRoles();

                    while (list.size() > 1) {
                        // The first two entries fight and the loser is removed: index 1 if entry 0
                        // won, otherwise 0. [B,C,D] with B beating C becomes [B,D], and one more
                        // fight leaves one entry.
                        int loserIndex = GameUtils.fightForces(list.get(0), list.get(1)).contentEquals(list.get(0))? 1: 0;
                        list.remove(loserIndex);
                        GameUtils.refreshForceRoles();
                    }

                    if (list.size() == 1) {
                        List<Role> roles = game.roleMapByName.get(list.get(0));
                        for (Role role : roles) {
                            GameUtils.addProgress(role, game.currentEvent);
                        }

                        GameUtils.showToast(game.forceMap.get(list.get(0)).king.getFullName() + "赢得了大赛，获得了奖励！");
                    } else {
                        // This text is added after the toast was shown, so it appears only in the
                        // message passed to BACK_TO_GAME.
                        message.append("发生了意外错误，比武大会中止了！");
                    }
                }

                // The reset clears both maps and returns sessionName to "1", so the next
                // tournament starts from round one.
                game.isDisplaying = false;
                game.roleMapByName.clear();
                game.cityNamesByGroup.clear();
                game.sessionName = "1";

                ScreenSwitcher.getInstance().switchScreen(ScreenEnum.BACK_TO_GAME, message.toString());
            }
        }, 3);
    }

    /**
     * Marks the player's win and builds the next round. The winners list is stored under
     * sessionName+1 before it is filled. For each even i, if either entry of the pair is the
     * player, the player advances without a fight; otherwise fightForces decides and a non-null
     * winner is added. An unpaired last entry advances on a bye. Example: round "1" [A,P,C,D,E]
     * gives round "2" [P, winner of C/D, E].
     */
    private void advanceRound() {
        final Game game = GameContext.getInstance().game;

        Map<String, List<String>> listMap = game.cityNamesByGroup;
        int total = listMap.get(game.sessionName).size();

        if (total > 1) {
            List<String> winners = new ArrayList<>();
            int newKey = Integer.valueOf(game.sessionName) + 1;
            game.cityNamesByGroup.put(String.valueOf(newKey), winners);
            for (int i = 0; i < total; i++) {
                if (i % 2 == 0) {
                    if (i + 1 < total) {

                        if (!listMap.get(game.sessionName).get(i).contentEquals(GameContext.getInstance().playerForceCode)
                                && !listMap.get(game.sessionName).get(i + 1).contentEquals(GameContext.getInstance().playerForceCode)) {

                            String winner = GameUtils.fightForces(listMap.get(game.sessionName).get(i),
                                    listMap.get(game.sessionName).get(i + 1));

                            if (winner != null) {
                                winners.add(winner);
                            }
                        } else {
                            winners.add(GameContext.getInstance().playerForceCode);
                        }

                    } else {
                        winners.add(listMap.get(game.sessionName).get(i));
                    }

                }
            }

            for (String e : listMap.get(game.sessionName)) {
                Logger.log("第一轮:" + e);
            }
            for (String e : winners) {
                Logger.log("第二轮： " + e);
            }
        }

        // The round key is raised even when the old round had one entry or fewer and no new list
        // was stored.
        game.sessionName = String.valueOf(Integer.valueOf(game.sessionName) + 1);

        GameUtils.refreshForceRoles();

        // 出局，删除
        if (game.cityNamesByGroup.get(String.valueOf(Integer.valueOf(game.sessionName) - 1)).size() == 2) {
            game.cityNamesByGroup.get(game.sessionName).remove(opponentName);
        }

        // 轮数判定
        int times = 1;
        if (game.cityNamesByGroup != null && game.cityNamesByGroup.get(game.sessionName) != null) {
            times = game.cityNamesByGroup.get(game.sessionName).size();
        }

        final StringBuffer message = new StringBuffer();
        if (opponentName != null) {
            Kingdom kingdom = game.forceMap.get(opponentName);
            message.append("你在比武大会中击败了对手");

            message.append(kingdom.king.getFullName());
            message.append("军。");
        } else {
            message.append("你已无对手！");
        }

        if (times > 2) {
            message.append("恭喜进级！");
        } else if (times == 2) {
            message.append("恭喜进入决赛了！");
        } else if (times == 1) {
            message.append("恭喜你获得了冠军！");
        }

        GameUtils.showToast(message.toString());

        // Copied into a final local so the timer task can read it. A champion's roles gain
        // progress equal to currentEvent, the state is reset and the game resumes; otherwise the
        // tour screen opens for the next match.
        final int finalTimes = times;
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                if (finalTimes == 1) {
                    List<Role> roles = game.roleMapByName.get(GameContext.getInstance().playerForceCode);
                    for (Role role : roles) {
                        GameUtils.addProgress(role, game.currentEvent);
                    }

                    game.isDisplaying = false;
                    game.roleMapByName.clear();
                    game.cityNamesByGroup.clear();
                    game.sessionName = "1";
                    ScreenSwitcher.getInstance().switchScreen(ScreenEnum.BACK_TO_GAME, "比武大会夺冠！参赛武将获得经验" + game.currentEvent + "！");
                } else {
                    ScreenSwitcher.getInstance().switchScreen(ScreenEnum.TOUR_SCREEN);
                }
            }
        }, 3);

    }

    @Override
    public void show() {
        Logger.log(TAG, "Tour One On One Screen is showing...");
        super.show();
    }

    @Override
    public void dispose() {
        Logger.log(TAG, "Tour One One One Screen is disposing...");
        // Unloads the tour assets and both portrait groups that buildContent loaded or filled.
        GameAssets.getInstance().unloadGroup("tour");
        GameAssets.getInstance().unloadGroup("_roles_");
        GameAssets.getInstance().unloadGroup("_user_defined_roles_");

        super.dispose();
    }
}
