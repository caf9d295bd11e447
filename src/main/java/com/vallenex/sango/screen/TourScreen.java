/*
 * Shows the tournament bracket as one column per round. Each column lists the paired forces by
 * their king's name, with up to five role portraits and win or lose markers. buildContent loads
 * the tour textures and the portraits of every role. releaseContent lays the bracket out from
 * game.cityNamesByGroup, seeding round 1 with a shuffled order when no grouping exists yet. The
 * Start button flags the game as displaying and switches to the one-on-one tournament screen.
 */
package com.vallenex.sango.screen;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.vallenex.sango.asset.GameAssets;
import com.vallenex.sango.asset.ScreenSwitcher;
import com.vallenex.sango.base.screen.BaseScreen;
import com.vallenex.sango.entity.Game;
import com.vallenex.sango.entity.Role;
import com.vallenex.sango.entity.type.ScreenEnum;
import com.vallenex.sango.util.GameContext;
import com.vallenex.sango.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TourScreen extends BaseScreen {

    private static final String TAG = TourScreen.class.getCanonicalName();

    /**
     * Grid with one header row of round titles and, below it, one column per round.
     */
    private Table groupTable;

    private ScrollPane groupScroll;

    /**
     * Taken from GameContext in buildContent. releaseContent reads rosters and groupings from it
     * and may write a newly shuffled grouping back.
     */
    private Game game;

    private Table rootTable;

    public TourScreen() {
        Logger.log(TAG, "Tour Screen is initializing...");
        this.rootTable = new Table(skin);
        this.rootTable.setFillParent(true);
        this.rootTable.setTransform(false);
        // The root table is on the stage from construction; releaseContent only fills it.
        stage.addActor(rootTable);
    }

    @Override
    public final void buildContent() {
        GameAssets.getInstance().loadGroup("tour");

        GameContext ctx = GameContext.getInstance();
        this.game = ctx.game;

        // Flattens every force's roster into one list; forces are the keys of roleMapByName.
        List<Role> roles = new ArrayList<Role>();
        Map<String, List<Role>> roleMap = game.roleMapByName;
        for (String name : roleMap.keySet()) {
            roles.addAll(roleMap.get(name));
        }
        List<String> lianHuanConfig = new ArrayList<String>();
        List<String> appendRoleList = new ArrayList<String>();
        // A role with a null or empty origin uses a built-in portrait keyed by its code. Any other
        // role uses a user-defined picture keyed by its origin. These are the keys releaseContent
        // later looks up under _roles_ and _user_defined_roles_.
        for (Role role : roles) {
            if (role.origin == null || "".contentEquals(role.origin)) {
                lianHuanConfig.add(role.code);
            } else {
                appendRoleList.add(role.origin);
            }
        }

        GameAssets.getInstance().loadUserRolePictures(appendRoleList);
        GameAssets.getInstance().addRolePictures(lianHuanConfig);

        // Loaded last, after both portrait lists have been handed to GameAssets.
        GameAssets.getInstance().loadGroup("_roles_");
    }

    @Override
    public final void releaseContent() {
        this.groupTable = new Table(skin);
        this.groupTable.setTransform(false);
        this.groupTable.defaults().align(Align.top);
        // The group table scrolls because neither the round count nor the group sizes are bounded.
        groupScroll = new ScrollPane(groupTable);

        rootTable.add("[BLACK]比武大会分组");
        rootTable.row();
        rootTable.add(groupScroll).fill().expand().align(Align.topLeft);
        rootTable.row();
        Button playButton = new Button(skin);
        playButton.add("[BLACK]开始");
        playButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameContext.getInstance().game.isDisplaying = true;
                ScreenSwitcher.getInstance().switchScreen(ScreenEnum.TOUR_ONE_ON_ONE);
            }
        });
        rootTable.add(playButton);

        Map<String, List<Role>> roleMap = game.roleMapByName;
        Map<String, List<String>> cityNamesByGroup = game.cityNamesByGroup;
        // With no grouping, or no round 1, every force key is shuffled into round 1 and stored
        // back on the game. A later rebuild then reuses that order instead of reshuffling.
        if (cityNamesByGroup == null || cityNamesByGroup.get("1") == null) {
            List<String> cityNames = new ArrayList<String>(roleMap.keySet());
            Collections.shuffle(cityNames);
            cityNamesByGroup = new HashMap<String, List<String>>();
            cityNamesByGroup.put("1", cityNames);
            game.cityNamesByGroup = cityNamesByGroup;
        }

        // 添加标题
        for (int i = 0; i < Integer.parseInt(game.sessionName); ++i) {
            // 标题
            this.groupTable.add("[BLACK]第" + (i + 1) + "轮");
        }
        // sessionName is parsed as the round count, so it must be a decimal integer string or
        // parseInt throws. The round tables below share the next row, one column under each title.
        this.groupTable.row();

        // Round N reads its list under key String.valueOf(N). Rounds 1 through the session count
        // must all have entries, because a missing key yields null and the loops below fail.
        for (int i = 0; i < Integer.parseInt(game.sessionName); ++i) {
            Table roundGroupTable = new Table(skin);

            int sessionIndex = i + 1;
            List<String> cityNames = cityNamesByGroup.get(String.valueOf(sessionIndex));

            // 失败者名单生成
            List<String> failList =new ArrayList<String>();
            // A force loses round N when it appears in round N's list but not in round N+1's; the
            // final round has no next list and so no losers. Example: round 1 [A,B,C,D] and round
            // 2 [A,D] mark B and C as losers.
            if (sessionIndex >= Integer.parseInt(game.sessionName)) {
                // pass
            } else {
                for (String cityName : cityNames) {
                    if (!game.cityNamesByGroup.get(String.valueOf(sessionIndex + 1)).contains(cityName)) {
                        failList.add(cityName);
                    }
                }
            }

            // 对决
            for (int j = 0; j < cityNames.size(); j += 2) {
                // Cities pair by position, entry j facing entry j+1. With five cities the pairs
                // are (0,1) and (2,3), and the fifth gets a column with no opponent.
                int count = 0;
                Table fiveRoleOne = new Table(skin);
                fiveRoleOne.add(game.forceMap.get(cityNames.get(j)).king.getFullName() + "[BLACK]军[]");
                fiveRoleOne.row();
                // Losers get the lose marker, survivors of any round before the last get the win
                // marker, and the final round shows neither.
                if (failList.contains(cityNames.get(j))) {
                    fiveRoleOne.add(new Image((Texture) GameAssets.getInstance().getAsset("tour", "lose")));
                    fiveRoleOne.row();
                } else {
                    // 如果当前轮小于整场轮次并且不是失败者，就显示胜利图标
                    if (sessionIndex < Integer.parseInt(game.sessionName)) {
                        fiveRoleOne.add(new Image((Texture) GameAssets.getInstance().getAsset("tour", "win")));
                        fiveRoleOne.row();
                    }
                }
                // One 80×80 cell per role, chosen by whether the trimmed origin is blank. A
                // missing texture leaves an empty cell of the same size, so rows stay aligned.
                for (Role role : roleMap.get(cityNames.get(j))) {
                    if (role.origin == null || "".contentEquals(role.origin.trim())) {
                        if (GameAssets.getInstance().<Texture>getAsset("_roles_", role.code) == null) {
                            fiveRoleOne.add().prefSize(80f, 80f).padLeft(20f);
                        } else {
                            fiveRoleOne.add(new Image((Texture) GameAssets.getInstance().getAsset("_roles_", role.code))).prefSize(80f, 80f).padLeft(20f);
                        }
                    } else {
                        if (GameAssets.getInstance().<Texture>getAsset("_user_defined_roles_", role.origin) == null) {
                            fiveRoleOne.add().prefSize(80f, 80f).padLeft(20f);
                        } else {
                            fiveRoleOne.add(new Image((Texture) GameAssets.getInstance().getAsset("_user_defined_roles_", role.origin))).prefSize(80f, 80f).padLeft(20f);
                        }
                    }
                    ++count;
                    fiveRoleOne.row();
                }
                // Pads the column to five portrait rows; three roles give two blank cells. count
                // itself stays at the role count.
                for (int x = count; x < 5; ++x) {
                    fiveRoleOne.add().prefSize(80f, 80f).padLeft(20f);
                    fiveRoleOne.row();
                }
                roundGroupTable.add(fiveRoleOne);
                roundGroupTable.add("[RED]VS[]");
                Table fiveRoleTwo = new Table(skin);
                // count still holds the first side's portrait count, so this column gets 5 − count
                // blank cells; 3 portraits give 2.
                if (j + 1 >= cityNames.size()) {
                    fiveRoleTwo.add("[BLACK]无对手");
                    for (; count < 5; ++count) {
                        fiveRoleTwo.add().prefSize(80f, 80f).padLeft(20f);
                        fiveRoleTwo.row();
                    }
                    roundGroupTable.add(fiveRoleTwo);
                } else {
                    fiveRoleTwo.add(game.forceMap.get(cityNames.get(j + 1)).king.getFullName() + "[BLACK]军[]");
                    fiveRoleTwo.row();
                    if (failList.contains(cityNames.get(j + 1))) {
                        fiveRoleTwo.add(new Image((Texture) GameAssets.getInstance().getAsset("tour", "lose")));
                        fiveRoleTwo.row();
                    } else {
                        // 失败者不展示胜利标签
                        if (sessionIndex < Integer.parseInt(game.sessionName)) {
                            fiveRoleTwo.add(new Image((Texture) GameAssets.getInstance().getAsset("tour", "win")));
                            fiveRoleTwo.row();
                        }
                    }
                    // Reset so the second side is padded from its own roster size.
                    count = 0;
                    for (Role role : roleMap.get(cityNames.get(j + 1))) {
                        if (role.origin == null || "".contentEquals(role.origin.trim())) {
                            if (GameAssets.getInstance().<Texture>getAsset("_roles_", role.code) == null) {
                                fiveRoleTwo.add().prefSize(80f, 80f).padLeft(20f);
                            } else {
                                fiveRoleTwo.add(new Image((Texture) GameAssets.getInstance().getAsset("_roles_", role.code))).prefSize(80f, 80f).padLeft(20f);
                            }
                        } else {
                            if (GameAssets.getInstance().<Texture>getAsset("_user_defined_roles_", role.origin) == null) {
                                fiveRoleTwo.add().prefSize(80f, 80f).padLeft(20f);
                            } else {
                                fiveRoleTwo.add(new Image((Texture) GameAssets.getInstance().getAsset("_user_defined_roles_", role.origin))).prefSize(80f, 80f).padLeft(20f);
                            }
                        }
                        ++count;
                        fiveRoleTwo.row();
                    }
                    for (; count < 5; ++count) {
                        fiveRoleTwo.add().prefSize(80f, 80f).padLeft(20f);
                        fiveRoleTwo.row();
                    }
                    roundGroupTable.add(fiveRoleTwo);
                }
                roundGroupTable.row();
            }
            // Round tables are added without a row break, placing the rounds side by side under
            // their titles.
            this.groupTable.add(roundGroupTable);
        }
    }

    @Override
    public void show() {
        Logger.log(TAG, "Tour Screen is showing...");
        super.show();
    }

    @Override
    public void dispose() {
        Logger.log(TAG, "Tour Screen is disposing...");
        super.dispose();
    }

}
