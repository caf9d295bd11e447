/*
 * Runs a one-on-one duel between two generals, drawn as two Spine skeletons over a scene2d HUD of
 * names, HP bars, stats and a command menu. The constructor loads the skeletons, buildContent
 * loads the duel and portrait assets, and releaseContent assigns the sides, builds the HUD and
 * starts an opening speech sequence. A round is a state machine shared through attackType and the
 * moving and leg flags: handleEvent (codes 180 to 182) or performEnemyTurn sets them, and render
 * steps the attacker toward the opponent, starts the strike, walks it home and then posts
 * resolveAttack. After the player's hit the enemy turn follows two seconds later through
 * buildLoadingDialog, and after the enemy's hit showCommandMenu returns the turn. Defeat,
 * surrender, flight and persuasion end through a delayed switchToBackToWar or
 * switchToBackToBattle, both of which go to the tour screen instead when game.isDisplaying is set.
 */
package com.vallenex.sango.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Timer;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationState.AnimationStateAdapter;
import com.esotericsoftware.spine.AnimationState.TrackEntry;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.vallenex.sango.asset.GameAssets;
import com.vallenex.sango.asset.GameSettings;
import com.vallenex.sango.asset.ScreenSwitcher;
import com.vallenex.sango.base.schedule.EventHandler;
import com.vallenex.sango.base.schedule.ScheduledEvent;
import com.vallenex.sango.base.screen.BaseScreen;
import com.vallenex.sango.base.widget.BorderedBar;
import com.vallenex.sango.base.widget.FrameSprite;
import com.vallenex.sango.base.widget.TextureGroup;
import com.vallenex.sango.dao.StateDao;
import com.vallenex.sango.entity.Game;
import com.vallenex.sango.entity.Role;
import com.vallenex.sango.entity.type.BackToBattleType;
import com.vallenex.sango.entity.type.PKAttackType;
import com.vallenex.sango.entity.type.ScreenEnum;
import com.vallenex.sango.entity.type.SoldierCommandType;
import com.vallenex.sango.util.GameContext;
import com.vallenex.sango.util.GameUtils;
import com.vallenex.sango.util.Logger;
import com.vallenex.sango.widget.menu2.DiplomacyBar;
import com.vallenex.sango.widget.menu2.MenuBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PkScreen extends BaseScreen implements EventHandler {
    private final static String TAG = PkScreen.class.getName();

    /**
     * mainTable fills the stage and holds every HUD row; commandTable sits in its last row and
     * holds whichever of attackMenu or persuadeMenu is active, swapped by handleEvent case 183 and
     * by showCommandMenu.
     */
    private Table mainTable, commandTable;
    /**
     * Both bars are red and 182 by 27; their fill is set only in buildMenuDialog, as current
     * health over a max health.
     */
    private BorderedBar leftHpBar, rightHpBar;
    /**
     * Starts hidden and is shown again by the opening sequence, by showCommandMenu after the
     * enemy's hit resolves, or two seconds after a failed enemy persuasion; the moves hide it
     * while their animations play.
     */
    MenuBar attackMenu;
    private DiplomacyBar persuadeMenu;
    private Group effectGroup;
    /**
     * Speech bubbles above each side; showPlayerSpeech and showEnemySpeech make them visible and
     * fade them in, and an empty message blanks the opponent's bubble when one side speaks.
     */
    private Label playerSpeech, enemySpeech;
    /**
     * Builds a TextureGroup on the pk attack texture whenever obtain finds the pool empty; it is
     * created in releaseContent, so the attack paths need that method to have run first.
     */
    private Pool<TextureGroup> spritePool;

    /**
     * Taken from GameContext in buildContent; its isSaved, isRunning and isDisplaying flags decide
     * which king each side gets, who moves first and which screen the duel ends on.
     */
    Game game;
    /**
     * playerRole is the left side, drawn with the general skeleton and driven by handleEvent;
     * enemyRole is the right side, drawn flipped and driven by performEnemyTurn.
     */
    Role playerRole, enemyRole;

    private Music bgMusic;

    /**
     * Set in the enemy-death drop roll to mark which item the confirm dialog offers, and read by
     * updateDroppedRoles; all three are cleared before the roll and its branches are exclusive, so
     * at most one is true after it.
     */
    private boolean dropMountFlag = false;
    private boolean dropWeaponFlag = false;
    private boolean dropItemFlag = false;

    /**
     * Player movement flags read by render. playerMoving gates all of them, and one of advancing,
     * returning, fleeing or backing picks the direction and stop point; clearing playerMoving
     * alone freezes the side while a strike plays, leaving the leg flag for the animation listener
     * to replace.
     */
    boolean playerMoving = false;
    boolean playerAdvancing = false;
    boolean playerReturning = false;
    private boolean playerFleeing = false;
    boolean playerBacking = false;
    /**
     * Home x is 200 for the player and 1000 for the enemy; render uses each as the return stop
     * and, offset by 200, as the strike stop in front of the opponent.
     */
    private Vector2 playerHomePos = new Vector2(200, 400);
    private Vector2 playerTargetPos = new Vector2(800, 400);
    /**
     * Shared by both sides: the attacker sets it before advancing, render reads it on arrival to
     * pick the strike animation and again at home to pass it to resolveAttack, so two rounds must
     * not overlap or one side would resolve with the other's type.
     */
    private PKAttackType attackType = PKAttackType.TIE_DOWN;

    /**
     * Enemy counterparts of the player flags, mirrored: advancing moves left toward the player,
     * returning and fleeing move right, backing chases left.
     */
    boolean enemyMoving = false;
    boolean enemyAdvancing = false;
    boolean enemyReturning = false;
    boolean enemyFleeing = false;
    private boolean enemyBacking = false;
    private Vector2 enemyHomePos = new Vector2(1000, 400);
    private Vector2 enemyTargetPos = new Vector2(400, 400);

    /**
     * Pixels per rendered frame, not scaled by delta; the enemy's approach from 1000 to 400 is 600
     * pixels and takes 30 frames, so on-screen speed follows the frame rate.
     */
    private float moveSpeed = 20;

    /**
     * Draws only the two skeletons, after super.render; its projection matrix is copied from the
     * camera each frame in render.
     */
    private SpriteBatch batch;
    private SkeletonRenderer skeletonRenderer;
    private TextureAtlas playerAtlas;
    /**
     * Each skeleton is paired with its AnimationState; render updates, applies and draws both
     * every frame, and every move in this class runs on track 0.
     */
    Skeleton playerSkeleton;
    AnimationState playerAnimation;
    private TextureAtlas enemyAtlas;
    Skeleton enemySkeleton;
    AnimationState enemyAnimation;

    /**
     * Both skeletons start at their home positions. Unlike the player's, the enemy skeleton starts
     * with flipX set, and the return legs in render toggle flipX for each side.
     */
    public PkScreen() {
        Logger.info(TAG, "Pk Screen is initializing...");
        batch = new SpriteBatch();
        skeletonRenderer = new SkeletonRenderer<>();
        skeletonRenderer.setPremultipliedAlpha(true);

        playerAtlas = new TextureAtlas(Gdx.files.internal("spine/pk/general.atlas"));
        SkeletonJson playerJson = new SkeletonJson(playerAtlas);
        // Scaling at load time shrinks the attachments and bones in the data itself, so positions
        // set on the skeleton afterwards are unaffected.
        playerJson.setScale(0.8f);
        SkeletonData playerData = playerJson.readSkeletonData(Gdx.files.internal("spine/pk/general.json"));
        playerSkeleton = new Skeleton(playerData);
        playerSkeleton.setPosition(playerHomePos.x, playerHomePos.y);
        AnimationStateData playerStateData = new AnimationStateData(playerData);
        playerAnimation = new AnimationState(playerStateData);

        enemyAtlas = new TextureAtlas(Gdx.files.internal("spine/pk/enemy.atlas"));
        SkeletonJson enemyJson = new SkeletonJson(enemyAtlas);
        enemyJson.setScale(0.8f);
        SkeletonData enemyData = enemyJson.readSkeletonData(Gdx.files.internal("spine/pk/enemy.json"));
        enemySkeleton = new Skeleton(enemyData);
        enemySkeleton.setFlipX(true);
        enemySkeleton.setPosition(enemyHomePos.x, enemyHomePos.y);
        AnimationStateData enemyStateData = new AnimationStateData(enemyData);
        enemyAnimation = new AnimationState(enemyStateData);
    }

    @Override
    public final void buildContent() {
        // Loads the pk group, from which releaseContent and the attack paths later fetch music,
        // pk_bg, attack, one_blow and surrender.
        GameAssets.getInstance().loadGroup("pk");

        game = GameContext.getInstance().game;
        // Both kings are loaded whatever side they end on; a role with null or empty origin gets a
        // built-in picture looked up by code, any other gets a user-defined picture keyed by its
        // origin.
        List<Role> roles = new ArrayList<Role>();
        roles.add(game.playerKing);
        roles.add(game.computerKing);
        List<String> defaultRoles = new ArrayList<String>();
        List<String> userRoles = new ArrayList<String>();
        for (Role role : roles) {
            if (role.origin == null || "".contentEquals(role.origin)) {
                defaultRoles.add(role.code);
            } else {
                userRoles.add(role.origin);
            }
        }

        GameAssets.getInstance().loadUserRolePictures(userRoles);
        GameAssets.getInstance().addRolePictures(defaultRoles);
    }

    @Override
    public final void releaseContent() {
        // Kept in a field so resume can replay it and hide can pause it.
        bgMusic = (Music) GameAssets.getInstance().getAsset("pk", "music");

        // When game.isSaved, the player controls computerKing and the enemy is playerKing.
        // Every later player/enemy decision follows this assignment.
        if (game.isSaved) {
            playerRole = game.computerKing;
            enemyRole = game.playerKing;
        } else {
            playerRole = game.playerKing;
            enemyRole = game.computerKing;
        }

        // Skill code "19" only raises a toast here; resolveAttack checks the same code again on
        // every attack to apply its effects.
        if (GameUtils.isAssignable(playerRole, "19")) {
            GameUtils.showToast(playerRole.getFullName() + "的技能【无双】被触发，基本伤害增加8点！");
        }
        if (GameUtils.isAssignable(enemyRole, "19")) {
            GameUtils.showToast(enemyRole.getFullName() + "的技能【无双】被触发，基本伤害增加8点！");
        }

        spritePool = new Pool<TextureGroup>() {
            @Override
            protected TextureGroup newObject() {
                return new TextureGroup((Texture) GameAssets.getInstance().getAsset("pk",
                        "attack"));
            }
        };

        // Five columns: left value, left bar, empty middle, right bar, right value; later rows
        // either span all five or pair two-column cells around the empty middle.
        mainTable = new Table(skin);
        mainTable.setFillParent(true);
        mainTable.setTransform(false);

        // An empty cell that expands and fills, taking the spare height so the rest of the HUD is
        // pushed toward the bottom of the screen.
        mainTable.add().colspan(5).expand().fill();
        mainTable.row();
        mainTable.add();
        mainTable.add(playerRole.getColoredName()).align(Align.left);
        mainTable.add();
        mainTable.add(enemyRole.getColoredName()).align(Align.right);
        mainTable.add();
        mainTable.row();
        // Max health printed beside each bar; the bar itself shows current health.
        mainTable.add("[#DA7900]" + playerRole.maxHealth).align(Align.right);
        leftHpBar = new BorderedBar(182, 27, Color.RED);
        mainTable.add(leftHpBar).align(Align.left);
        mainTable.add();
        rightHpBar = new BorderedBar(182, 27, Color.RED);
        mainTable.add(rightHpBar).align(Align.right);
        mainTable.add("[#DA7900]" + enemyRole.maxHealth).align(Align.left);
        mainTable.row();
        mainTable.add().colspan(5).height(30);
        mainTable.row();

        effectGroup = new Group();
        Image pkImage = new Image((Texture) GameAssets.getInstance().getAsset("pk",
                "pk_bg"));
        // Scales the background to exactly 300 pixels high, e.g. a 600-pixel texture gets scaleY
        // 0.5; scaling does not change the image's layout size, so effectGroup is sized to 300 by
        // hand to make the cell reserve that height.
        pkImage.setScaleY(300f / pkImage.getHeight());
        effectGroup.setSize(pkImage.getWidth(), 300);
        effectGroup.addActor(pkImage);
        mainTable.add(effectGroup).colspan(5);
        mainTable.row();

        // Opening lines; when game.isRunning the two texts are swapped further down so the enemy
        // introduces itself first.
        playerSpeech = new Label("[BLACK]吾乃" + playerRole.getColoredName() + "，堂堂正正地一决胜负。", skin);
        playerSpeech.setVisible(false);
        mainTable.add(playerSpeech).colspan(2).height(30);
        mainTable.add();
        enemySpeech = new Label("[BLACK]来！无怨无悔的决斗！", skin);
        enemySpeech.setVisible(false);
        mainTable.add(enemySpeech).colspan(2).height(30);
        mainTable.row();

        Table playerHpTable = new Table(skin);
        playerHpTable.setTransform(false);
        // Picks the portrait source: null or blank origin means _roles_ by code, otherwise
        // _user_defined_roles_ by origin; when the lookup returns null the cell is added with no
        // actor.
        if (playerRole.origin == null || "".contentEquals(playerRole.origin.trim())) {
            Object roleRegion = GameAssets.getInstance().getAsset("_roles_",
                    playerRole.code);
            playerHpTable.add(roleRegion == null ? null : new TextureGroup(
                    (Texture) GameAssets.getInstance().getAsset("_roles_", playerRole.code)));
        } else {
            Object roleRegion = GameAssets.getInstance().getAsset("_user_defined_roles_",
                    playerRole.origin);
            playerHpTable.add(roleRegion == null ? null : new TextureGroup((Texture) GameAssets.getInstance().getAsset("_user_defined_roles_", playerRole.origin)));
        }
        playerHpTable.row();
        playerHpTable.add(playerRole.getColoredName());
        playerHpTable.row();
        playerHpTable.add("[RED]" + playerRole.getSkillName().trim());
        mainTable.add(playerHpTable);

        Table playerHpBarTable = new Table(skin);
        playerHpBarTable.setTransform(false);
        // Two-column stat block: names or labels right-aligned at width 100, values left-aligned
        // beside them.
        playerHpBarTable.defaults().width(100).align(Align.right);
        playerHpBarTable.add("[#DA7900]" + playerRole.getPrimaryEquip().name);
        // Attack line: the primary equip's damage, plus the secondary equip's damage when above
        // zero, e.g. 12 and 3 print +12+3 while 12 and 0 print +12.
        StringBuffer buffer = new StringBuffer();
        buffer.append("[RED]+");
        buffer.append(GameUtils.getAttributeValue(playerRole.getPrimaryEquip(), "damage"));
        int attackBonus = GameUtils.getAttributeValue(playerRole.getSecondaryEquip(), "damage");
        if (attackBonus > 0) {
            buffer.append("+");
            buffer.append(attackBonus);
        }
        playerHpBarTable.add(buffer.toString()).align(Align.left);
        playerHpBarTable.row();
        playerHpBarTable.add("[#DA7900]" + playerRole.getSecondaryEquip().name);
        // Defence line mirrors it: the secondary equip's shield first, then the primary equip's
        // shield when above zero.
        buffer = new StringBuffer();
        buffer.append("[GREEN]+");
        buffer.append(GameUtils.getAttributeValue(playerRole.getSecondaryEquip(), "shield"));
        int defenseBonus = GameUtils.getAttributeValue(playerRole.getPrimaryEquip(), "shield");
        if (defenseBonus > 0) {
            buffer.append("+");
            buffer.append(defenseBonus);
        }
        playerHpBarTable.add(buffer.toString()).align(Align.left);
        playerHpBarTable.row();
        playerHpBarTable.add("[BLACK]体");
        playerHpBarTable.add("[#DA7900]" + playerRole.health).align(Align.left);
        playerHpBarTable.row();
        playerHpBarTable.add("[BLACK]武");
        playerHpBarTable.add("[#DA7900]" + playerRole.damage).align(Align.left);
        playerHpBarTable.row();
        playerHpBarTable.add("[BLACK]知");
        playerHpBarTable.add("[#DA7900]" + playerRole.wise).align(Align.left);
        playerHpBarTable.row();
        playerHpBarTable.add("[BLACK]忠");
        // A charm of -1 is printed as -- instead of a number.
        playerHpBarTable.add("[#DA7900]" + (playerRole.charm == -1 ? "--" : playerRole.charm)).align(Align.left);

        mainTable.add(playerHpBarTable).align(Align.left);
        mainTable.add();

        // Mirror of the player block: the value comes first and the label or equip name second, so
        // the figures sit toward the middle of the screen.
        Table enemyHpBarTable = new Table(skin);
        enemyHpBarTable.setTransform(false);
        enemyHpBarTable.defaults().width(100).align(Align.right);
        buffer = new StringBuffer();
        buffer.append("[RED]+");
        buffer.append(GameUtils.getAttributeValue(enemyRole.getPrimaryEquip(), "damage"));
        attackBonus = GameUtils.getAttributeValue(enemyRole.getSecondaryEquip(), "damage");
        if (attackBonus > 0) {
            buffer.append("+");
            buffer.append(attackBonus);
        }
        enemyHpBarTable.add(buffer.toString());
        enemyHpBarTable.add("[#DA7900]" + enemyRole.getPrimaryEquip().name).align(Align.left);
        enemyHpBarTable.row();
        buffer = new StringBuffer();
        buffer.append("[GREEN]+");
        buffer.append(GameUtils.getAttributeValue(enemyRole.getSecondaryEquip(), "shield"));
        defenseBonus = GameUtils.getAttributeValue(enemyRole.getPrimaryEquip(), "shield");
        if (defenseBonus > 0) {
            buffer.append("+");
            buffer.append(defenseBonus);
        }
        enemyHpBarTable.add(buffer.toString());
        enemyHpBarTable.add("[#DA7900]" + enemyRole.getSecondaryEquip().name).align(Align.left);
        enemyHpBarTable.row();
        enemyHpBarTable.add("[#DA7900]" + enemyRole.health);
        enemyHpBarTable.add("[BLACK]体").align(Align.left);
        enemyHpBarTable.row();
        enemyHpBarTable.add("[#DA7900]" + enemyRole.damage);
        enemyHpBarTable.add("[BLACK]武").align(Align.left);
        enemyHpBarTable.row();
        enemyHpBarTable.add("[#DA7900]" + enemyRole.wise);
        enemyHpBarTable.add("[BLACK]知").align(Align.left);
        enemyHpBarTable.row();
        enemyHpBarTable.add("[#DA7900]" + (enemyRole.charm == -1 ? "--" : enemyRole.charm));
        enemyHpBarTable.add("[BLACK]忠").align(Align.left);
        mainTable.add(enemyHpBarTable).align(Align.right);

        Table enemyHpTable = new Table(skin);
        enemyHpTable.setTransform(false);
        if (enemyRole.origin == null || "".contentEquals(enemyRole.origin.trim())) {
            Object roleRegion = GameAssets.getInstance().getAsset("_roles_",
                    enemyRole.code);
            enemyHpTable.add(roleRegion == null ? null : new TextureGroup(
                    (Texture) GameAssets.getInstance().getAsset("_roles_", enemyRole.code)));
        } else {
            Object roleRegion = GameAssets.getInstance().getAsset("_user_defined_roles_",
                    enemyRole.origin);
            enemyHpTable.add(roleRegion == null ? null : new TextureGroup(
                    (Texture) GameAssets.getInstance().getAsset("_user_defined_roles_", enemyRole.origin)));
        }
        enemyHpTable.row();
        enemyHpTable.add(enemyRole.getColoredName());
        enemyHpTable.row();
        enemyHpTable.add("[RED]" + enemyRole.getSkillName().trim());
        mainTable.add(enemyHpTable);

        mainTable.row();
        mainTable.add().colspan(5).height(30);
        mainTable.row();

        commandTable = new Table(skin);
        enemyHpTable.setTransform(false);
        // Bottom-right cell spanning all five columns; it holds attackMenu now and is cleared and
        // refilled whenever the menus are swapped.
        mainTable.add(commandTable).colspan(5).align(Align.bottom | Align.right);

        // add attack menu
        attackMenu = new MenuBar(skin);
        // Both menus start hidden; the opening sequence or the enemy's turn decides when the
        // player may act.
        attackMenu.setVisible(false);
        // add persuade menu
        persuadeMenu = new DiplomacyBar(skin);
        persuadeMenu.setVisible(false);

        commandTable.add(attackMenu).fill().expand();

        stage.addActor(mainTable);

        // Skill "42" is checked on playerKing whichever side it is on. It runs before
        // buildMenuDialog below, so the bars show the restored 60.
        if (GameUtils.isAssignable(game.playerKing, "42") && game.playerKing.health < 60) {
            GameUtils.showToast(game.playerKing.getFullName() + "的技能【魂战】触发，体力恢复到60！");
            game.playerKing.setHealth(60);
        }

        // With game.isRunning the enemy speaks at 0 s and the player at 1.5 s, and when the
        // player's fade ends at 3 s the enemy takes the first turn; otherwise the player speaks
        // first with the same timing and the attack menu fades in at 3 s, giving the player the
        // first move.
        if (game.isRunning) {
            enemySpeech.setText("[BLACK]吾乃" + enemyRole.getColoredName() + "，堂堂正正地一决胜负。");
            playerSpeech.setText("[BLACK]来！无怨无悔的决斗！");
            enemySpeech.addAction(Actions.sequence(Actions.visible(true),
                    Actions.fadeIn(0.5f), Actions.delay(0.5f), Actions.fadeOut(0.5f)));
            playerSpeech.addAction(Actions.sequence(Actions.delay(1.5f), Actions.visible(true),
                    Actions.fadeIn(0.5f), Actions.delay(0.5f), Actions.fadeOut(0.5f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            // Deferred through postRunnable to the next frame, like the other turn
                            // hand-offs in this class.
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    playerSpeech.setVisible(false);
                                    playerSpeech.setVisible(false);

                                    performEnemyTurn();
                                }
                            });
                        }
                    })));
        } else {
            playerSpeech.addAction(Actions.sequence(Actions.visible(true),
                    Actions.fadeIn(0.5f), Actions.delay(0.5f), Actions.fadeOut(0.5f)));
            enemySpeech.addAction(Actions.sequence(Actions.delay(1.5f), Actions.visible(true),
                    Actions.fadeIn(0.5f), Actions.delay(0.5f), Actions.fadeOut(0.5f)));
            attackMenu.addAction(Actions.sequence(Actions.delay(3.0f), Actions.visible(true),
                    Actions.fadeIn(0.5f)));
        }

        buildMenuDialog();

        // background music
        if (GameSettings.getInstance().sound) {
            bgMusic.play();
            bgMusic.setLooping(true);
        }
    }

    /**
     * Waits two seconds, then on the render thread hides the player's speech and starts the enemy
     * turn. Used after the player's hit resolves with both sides alive, after a failed player
     * persuasion and after an intimidate that does not trigger a one-blow.
     */
    private void buildLoadingDialog() {
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        playerSpeech.setVisible(false);
                        playerSpeech.setVisible(false);

                        performEnemyTurn();
                    }
                });
            }
        }, 2f);
    }

    // Chooses and starts the enemy's move for this round.
    private void performEnemyTurn() {
        // Checked top-down: an enemy ahead on health attacks, mostly normally; a nearly beaten
        // enemy persuades or flees, or goes all-in during a display; otherwise the damage buckets
        // and the enemy's health set the odds of a normal or one-blow attack.
        if (enemyRole.health > playerRole.health) {
            // A roll below 10 gives a 10% tie-down; the other 90% is a normal attack.
            if (new Random().nextInt(100) < 10) {
                TextureGroup sprite = spritePool.obtain();
                sprite.setVisible(false);
                effectGroup.addActor(sprite);

                showEnemySpeech(enemyRole.getColoredName() + "[BLACK]之[RED]牵制[]攻击！");
                showPlayerSpeech("");

                // When the TieDown strike finishes, this faces the enemy back toward home and
                // restarts Run with enemyReturning set; render resolves the hit and clears this
                // listener once the enemy is home.
                enemyAnimation.addListener(new AnimationStateAdapter() {
                    @Override
                    public void complete(TrackEntry trackEntry) {
                        // The name check matters because the listener also sees the approach Run
                        // complete on track 0, which must not start the return leg.
                        if (trackEntry.getTrackIndex() == 0 && trackEntry.getAnimation().getName().contentEquals("TieDown")) {
                            enemyMoving = true;
                            enemyAdvancing = false;
                            enemyReturning = true;
                            enemySkeleton.setFlipX(false);
                            enemyAnimation.setAnimation(0, "Run", false);
                        }
                    }

                    @Override
                    public void start(TrackEntry trackEntry) {

                    }
                });
                // Set before the advance begins because render reads it on arrival to choose the
                // strike animation.
                attackType = PKAttackType.TIE_DOWN;
                enemyAnimation.setAnimation(0, "Run", false);
                attackMenu.setVisible(false);
                enemyMoving = true;
                enemyAdvancing = true;
            } else {
                performNormalAttack();
            }
        } else if (enemyRole.health < 10 && enemyRole.health < playerRole.health) {
            if (!game.isDisplaying) {
                // Persuasion is tried when one tier fits: wise+virtue 180 or more with player
                // charm under 50 and health under 80; 130 to 179 with charm under 50 and health
                // under 50; under 130 with charm 50 to 79 and health under 80. Example:
                // wise+virtue 150, charm 40, health 45 persuades, while health 60 makes the enemy
                // flee instead.
                if ((enemyRole.wise + enemyRole.virtue >= 180
                        && playerRole.charm < 50 && playerRole.health < 80)
                        || (enemyRole.wise + enemyRole.virtue >= 130
                        && enemyRole.wise + enemyRole.virtue < 180
                        && playerRole.charm < 50 && playerRole.health < 50)
                        || (enemyRole.wise + enemyRole.virtue < 130
                        && playerRole.charm >= 50 && playerRole.charm < 80
                        && playerRole.health < 80)) {
                    // A failed persuasion has already shown its message on the enemy's side, and
                    // the player gets the attack menu back two seconds later; a success schedules
                    // its own screen switch instead.
                    if (!tryPersuade(enemyRole, playerRole)) {
                        Timer.schedule(new Timer.Task() {
                            @Override
                            public void run() {
                                Gdx.app.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        attackMenu.setVisible(true);
                                        attackMenu.addAction(Actions.fadeIn(0.1f));
                                    }
                                });
                            }
                        }, 2f);
                    }
                } else {
                    // Flight: the enemy's Run start listener turns it to face right and sets
                    // enemyFleeing, and starts the player's Run with playerBacking so render moves
                    // the player after it toward x 1000.
                    showEnemySpeech("[BLACK]下次再分胜负！");
                    showPlayerSpeech("");

                    enemyAnimation.addListener(new AnimationStateAdapter() {
                        @Override
                        public void complete(TrackEntry trackEntry) {

                        }

                        @Override
                        public void start(TrackEntry trackEntry) {
                            // Fires for the Run started just below; setFlipX(false) turns the
                            // enemy away from the player, since it normally stands flipped.
                            if (trackEntry.getTrackIndex() == 0 && trackEntry.getAnimation().getName().contentEquals("Run")) {
                                enemySkeleton.setFlipX(false);
                                enemyMoving = true;
                                enemyFleeing = true;

                                showPlayerSpeech("[BLACK]别跑！打不过就逃真无耻！");
                                playerAnimation.setAnimation(0, "Run", false);
                                playerMoving = true;
                                playerBacking = true;
                            }
                        }
                    });

                    enemyAnimation.setAnimation(0, "Run", false);
                    attackMenu.setVisible(false);

                    // When the player's chase Run completes on track 0, both listener sets are
                    // cleared so this runs once, and the chase damage is rolled on the next frame.
                    playerAnimation.addListener(new AnimationStateAdapter() {
                        @Override
                        public void complete(TrackEntry trackEntry) {
                            if (trackEntry.getTrackIndex() == 0) {
                                playerAnimation.clearListeners();
                                enemyAnimation.clearListeners();
                                Gdx.app.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Chase damage is 0 to 15. If the enemy survives, e.g.
                                        // health 8 and roll 5 leaves 3, the duel ends one second
                                        // later in the war screen with the enemy side told to back
                                        // off; a roll of 9 on health 8 shows 8 as the damage, sets
                                        // health 0 and defeats the enemy without a death
                                        // animation.
                                        int dhp = new Random().nextInt(16);
                                        if (enemyRole.health - dhp > 0) {
                                            enemyRole.setHealth(enemyRole.health - dhp);
                                            buildMenuDialog();
                                            showEnemySpeech(enemyRole.getColoredName() + "[BLACK]于被追击时受到[#DA7900]"
                                                    + dhp + "[]点伤害！");

                                            Timer.schedule(new Timer.Task() {
                                                @Override
                                                public void run() {
                                                    Gdx.app.postRunnable(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Player commands are null and the enemy gets
                                                            // BACKOFF; performRunAway passes the mirror image.
                                                            switchToBackToWar(null, new SoldierCommandType[]{SoldierCommandType.BACKOFF});
                                                        }
                                                    });
                                                }
                                            }, 1f);
                                        } else {
                                            showEnemySpeech(enemyRole.getColoredName() + "[BLACK]于被追击时受到[#DA7900]"
                                                    + enemyRole.health + "[BLACK]点伤害！");
                                            enemyRole.setHealth(0);
                                            buildMenuDialog();
                                            // Passing true skips the Die animation and the drop
                                            // roll; the battle ends after 2 s plus the 3 s of
                                            // endBattleDelayedAfterDrop.
                                            handleEnemyDefeat(true);
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void start(TrackEntry trackEntry) {

                        }
                    });
                }
            } else {
                // During a display the nearly beaten enemy neither persuades nor flees and goes
                // for a one-blow attack.
                performOneBlowAttack();
            }
        } else if (GameUtils.getLevelBucket(enemyRole.damage) >= GameUtils.getLevelBucket(playerRole.damage) - 2) {
            performNormalAttack();
        } else if (enemyRole.health > 50) {
            if (new Random().nextInt(100) < 90) {
                performNormalAttack();
            } else {
                performOneBlowAttack();
            }
        } else if (new Random().nextInt(100) < 60) {
            performNormalAttack();
        } else {
            performOneBlowAttack();
        }
    }

    /**
     * Enemy normal attack: announces it, sets attackType to ATTACK and starts the advance; render
     * plays Attack on arrival, this listener sends the enemy back when Attack completes, and the
     * hit is rolled once the enemy is home.
     */
    private void performNormalAttack() {
        TextureGroup sprite = spritePool.obtain();
        sprite.setVisible(false);
        effectGroup.addActor(sprite);

        showEnemySpeech(enemyRole.getColoredName() + "[BLACK]之[RED]普通[]攻击！");
        showPlayerSpeech("");

        enemyAnimation.addListener(new AnimationStateAdapter() {
            @Override
            public void complete(TrackEntry trackEntry) {
                if (trackEntry.getTrackIndex() == 0 && trackEntry.getAnimation().getName().contentEquals("Attack")) {
                    enemyMoving = true;
                    enemyAdvancing = false;
                    enemyReturning = true;
                    enemySkeleton.setFlipX(false);
                    enemyAnimation.setAnimation(0, "Run", false);
                }
            }

            @Override
            public void start(TrackEntry trackEntry) {

            }
        });
        attackType = PKAttackType.ATTACK;
        enemyAnimation.setAnimation(0, "Run", false);
        attackMenu.setVisible(false);
        enemyMoving = true;
        enemyAdvancing = true;
    }

    /**
     * Same flow as performNormalAttack with ONE_BLOW and the OneBlow animation, plus a hidden
     * one_blow frame sprite added to the effect group; the player's intimidate can also call it.
     */
    private void performOneBlowAttack() {
        TextureGroup sprite = spritePool.obtain();
        sprite.setVisible(false);
        effectGroup.addActor(sprite);

        FrameSprite frameSprite = new FrameSprite(
                (Texture) GameAssets.getInstance().getAsset("pk", "one_blow"),
                1, 4, 5);
        frameSprite.setScale(2f);
        frameSprite.setVisible(false);
        effectGroup.addActor(frameSprite);

        showEnemySpeech(enemyRole.getColoredName() + "[BLACK]之[RED]舍命一击[]攻击！");
        showPlayerSpeech("");

        enemyAnimation.addListener(new AnimationStateAdapter() {
            @Override
            public void complete(TrackEntry trackEntry) {
                if (trackEntry.getTrackIndex() == 0 && trackEntry.getAnimation().getName().contentEquals("OneBlow")) {
                    enemyMoving = true;
                    enemyAdvancing = false;
                    enemyReturning = true;
                    enemySkeleton.setFlipX(false);
                    enemyAnimation.setAnimation(0, "Run", false);
                }
            }

            @Override
            public void start(TrackEntry trackEntry) {

            }
        });
        attackType = PKAttackType.ONE_BLOW;
        enemyAnimation.setAnimation(0, "Run", false);
        attackMenu.setVisible(false);
        enemyMoving = true;
        enemyAdvancing = true;
    }

    /**
     * Player surrender plays Surrender on track 0: the start listener announces it, worded
     * differently in a display, and the complete listener ends the duel as
     * PLAYER_GENERAL_SURRENDER with the player listed first.
     */
    private void performSurrender() {
        FrameSprite frameSprite = new FrameSprite((Texture) GameAssets.getInstance().getAsset(
                "pk", "surrender"), 1, 6, 15);
        frameSprite.setScale(2f);
        frameSprite.setVisible(false);
        effectGroup.addActor(frameSprite);

        playerAnimation.addListener(new AnimationStateAdapter() {
            @Override
            public void start(TrackEntry trackEntry) {
                if (trackEntry.getTrackIndex() == 0) {
                    if (game.isDisplaying) {
                        showPlayerSpeech(playerRole.getColoredName() + "[BLACK]认输了！");
                    } else {
                        showPlayerSpeech(playerRole.getColoredName() + "[BLACK]投降了！");
                    }
                }
            }

            @Override
            public void complete(TrackEntry trackEntry) {
                if (trackEntry.getTrackIndex() == 0) {
                    playerAnimation.clearListeners();
                    if (game.isDisplaying) {
                        // In a display a surrender also empties the player's health before the
                        // switch.
                        playerRole.setHealth(0);
                    }
                    List<Role> roles = new ArrayList<Role>();
                    roles.add(playerRole);
                    roles.add(enemyRole);
                    // Posted like the other endings: the listener runs inside render, which still
                    // draws with this screen's batch after the switch disposes it.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            switchToBackToBattle(roles, BackToBattleType.PLAYER_GENERAL_SURRENDER);
                        }
                    });
                }
            }
        });
        playerAnimation.setAnimation(0, "Surrender", false);
        attackMenu.setVisible(false);
    }

    /**
     * With performSurrender true, as after a fatal chase, no Die animation plays and the battle
     * ends after two seconds; otherwise Die plays and the two-second delay starts when it
     * completes.
     */
    private void handlePlayerDefeat(boolean performSurrender) {
        if (performSurrender) {
            endBattleDelayed();
        } else {
            showPlayerSpeech(playerRole.getColoredName() + "[BLACK]体力已经耗尽！");

            playerAnimation.addListener(new AnimationStateAdapter() {
                @Override
                public void complete(TrackEntry trackEntry) {
                    if (trackEntry.getTrackIndex() == 0) {
                        endBattleDelayed();
                        playerAnimation.clearListeners();
                    }
                }

                @Override
                public void start(TrackEntry trackEntry) {

                }
            });
            playerAnimation.setAnimation(0, "Die", false);
            attackMenu.setVisible(false);
        }
    }

    /**
     * 延迟结束战斗
     */
    private void endBattleDelayed() {
        // After two seconds it clears isSaved and isRunning so the next duel starts fresh, and
        // reports GENERAL_DIE with the player, the loser, listed first.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        game.isSaved = false;
                        game.isRunning = false;

                        List<Role> roles = new ArrayList<Role>();
                        roles.add(playerRole);
                        roles.add(enemyRole);
                        switchToBackToBattle(roles, BackToBattleType.GENERAL_DIE);
                    }
                });
            }
        }, 2f);
    }

    /**
     * Mirror of handlePlayerDefeat for the enemy; the path with the Die animation also runs the
     * equipment drop roll before ending.
     */
    private void handleEnemyDefeat(boolean performSurrender) {
        if (performSurrender) {
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            endBattleDelayedAfterDrop();
                        }
                    });
                }
            }, 2f);
        } else {
            showEnemySpeech(enemyRole.getColoredName() + "[BLACK]体力已经耗尽！");

            enemyAnimation.addListener(new AnimationStateAdapter() {
                @Override
                public void complete(TrackEntry trackEntry) {
                    if (trackEntry.getTrackIndex() == 0) {
                        // Drops happen only outside displays. Rates: 30% for any drop, then 20%
                        // primary equip (6% overall), else 40% secondary equip (9.6%), else 10%
                        // weapon if the enemy has one (1.44%); other rolls build no message.
                        if (!game.isDisplaying) {
                            StringBuffer messageBuilder = new StringBuffer();
                            if (new Random().nextInt(100) < 30) {
                                dropMountFlag = false;
                                dropWeaponFlag = false;
                                dropItemFlag = false;
                                if (new Random().nextInt(100) < 20) {
                                    messageBuilder.append("从").append(enemyRole.getFullName()).append("身上掉落了 ")
                                            .append(enemyRole.getPrimaryEquip().name).append(" 是否捡起？");
                                    dropMountFlag = true;
                                } else if (new Random().nextInt(100) < 40) {
                                    messageBuilder.append("从").append(enemyRole.getFullName()).append("身上掉落了 ")
                                            .append(enemyRole.getSecondaryEquip().name).append(" 是否捡起？");
                                    dropWeaponFlag = true;
                                } else if (new Random().nextInt(100) < 10 && enemyRole.getWeapon() != null) {
                                    messageBuilder.append("从").append(enemyRole.getFullName()).append("身上掉落了 ")
                                            .append(enemyRole.getWeapon().name).append(" 是否捡起？");
                                    dropItemFlag = true;
                                }

                                // The builder stays empty when no drop branch fired, so the length
                                // test separates an offer from no offer; both paths end through
                                // endBattleDelayedAfterDrop.
                                if (messageBuilder.toString().length() > 1) {
                                    Dialog dialog = new Dialog("手中三国", skin);

                                    ClickListener confirmListener = new ClickListener() {
                                        @Override
                                        public void clicked(InputEvent event, float x, float y) {
                                            // Confirm applies the drop through updateDroppedRoles
                                            // before ending; cancel ends without it.
                                            dialog.remove();

                                            updateDroppedRoles();
                                            endBattleDelayedAfterDrop();
                                        }
                                    };

                                    ClickListener cancelListener = new ClickListener() {
                                        @Override
                                        public void clicked(InputEvent event, float x, float y) {
                                            dialog.remove();

                                            endBattleDelayedAfterDrop();
                                        }
                                    };

                                    GameUtils.showConfirmDialog(dialog, messageBuilder.toString(), confirmListener,
                                            cancelListener);
                                } else {
                                    endBattleDelayedAfterDrop();
                                }
                            } else {
                                endBattleDelayedAfterDrop();
                            }
                        } else {
                            endBattleDelayedAfterDrop();
                        }
                        // Cleared after the branch so a later track-0 completion cannot rerun the
                        // drop roll; the dialog path still finishes through its click listeners.
                        enemyAnimation.clearListeners();
                    }
                }

                @Override
                public void start(TrackEntry trackEntry) {

                }
            });
            enemyAnimation.setAnimation(0, "Die", false);
            attackMenu.setVisible(false);
        }
    }

    // The player picks up the equipment the defeated enemy dropped.
    private void updateDroppedRoles() {
        // Each set flag moves one item: the player's id takes the enemy's, the player's object is
        // reloaded from StateDao by game id and that id, and the enemy's id is reset to a fixed
        // code, or its weapon set to null for the weapon drop.
        StateDao stateDao = GameContext.getInstance().mainGame.platform.getConfig().getStateDao();
        if (dropMountFlag) {
            playerRole.primaryEquipId = enemyRole.primaryEquipId;
            playerRole.primaryEquip = stateDao.findByKey(GameContext.getInstance().gameId,
                    playerRole.primaryEquipId);
            enemyRole.primaryEquipId = "00";
        }
        if (dropWeaponFlag) {
            playerRole.secondaryEquipId = enemyRole.secondaryEquipId;
            playerRole.secondaryEquip = stateDao.findByKey(GameContext.getInstance().gameId,
                    playerRole.secondaryEquipId);
            enemyRole.secondaryEquipId = "18";
        }
        if (dropItemFlag) {
            playerRole.setWeapon(enemyRole.weaponCode);
            playerRole.weapon = stateDao.findByKey(GameContext.getInstance().gameId, playerRole.weaponCode);
            enemyRole.setWeapon((String) null);
        }
    }

    private void endBattleDelayedAfterDrop() {
        // Three seconds later both animation states lose their listeners and tracks so no late
        // callback runs, the running flags are cleared, and GENERAL_DIE is reported with the
        // enemy, the loser, listed first.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        playerAnimation.clearListeners();
                        playerAnimation.clearTracks();
                        enemyAnimation.clearListeners();
                        enemyAnimation.clearTracks();
                        game.isSaved = false;
                        game.isRunning = false;

                        List<Role> roles = new ArrayList<Role>();
                        roles.add(enemyRole);
                        roles.add(playerRole);
                        switchToBackToBattle(roles, BackToBattleType.GENERAL_DIE);
                    }
                });
            }
        }, 3f);
    }

    /**
     * Shows the label and fades it in over 0.1 s before setting the text; an empty message clears
     * the opponent's old line while leaving the label visible.
     */
    private void showPlayerSpeech(String message) {
        playerSpeech.setVisible(true);
        playerSpeech.addAction(Actions.fadeIn(0.1f));
        playerSpeech.setText(message);
    }

    private void showEnemySpeech(String message) {
        enemySpeech.setVisible(true);
        enemySpeech.addAction(Actions.fadeIn(0.1f));
        enemySpeech.setText(message);
    }

    /**
     * Player flight, mirroring the enemy's: the player's Run start listener faces it left and sets
     * playerFleeing toward x -200, and starts the enemy's chase toward x 200. When the enemy's Run
     * completes, chase damage 0 to 15 hits the player; survival ends the duel in the war screen
     * with the player backing off, otherwise the player is defeated without a Die animation.
     */
    private void performRunAway() {
        showPlayerSpeech("[BLACK]下次再分胜负！");
        showEnemySpeech("");

        playerAnimation.addListener(new AnimationStateAdapter() {
            @Override
            public void complete(TrackEntry trackEntry) {

            }

            @Override
            public void start(TrackEntry trackEntry) {
                if (trackEntry.getTrackIndex() == 0 && trackEntry.getAnimation().getName().contentEquals("Run")) {
                    playerSkeleton.setFlipX(true);
                    playerMoving = true;
                    playerFleeing = true;

                    showEnemySpeech("[BLACK]别跑！打不过就逃真无耻！");
                    enemyAnimation.setAnimation(0, "Run", false);
                    enemyMoving = true;
                    enemyBacking = true;
                }
            }
        });

        playerAnimation.setAnimation(0, "Run", false);
        attackMenu.setVisible(false);

        enemyAnimation.addListener(new AnimationStateAdapter() {
            @Override
            public void complete(TrackEntry trackEntry) {
                if (trackEntry.getTrackIndex() == 0) {
                    playerAnimation.clearListeners();
                    enemyAnimation.clearListeners();
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            int dhp = new Random().nextInt(16);
                            // Example: health 10 and roll 4 leaves 6 and returns to the war
                            // screen; roll 12 sets health 0 and reports 10 as the damage.
                            if (playerRole.health - dhp > 0) {
                                playerRole.setHealth(playerRole.health - dhp);
                                buildMenuDialog();
                                showPlayerSpeech(playerRole.getColoredName() + "[BLACK]于被追击时受到[#DA7900]"
                                        + dhp + "[]点伤害！");

                                Timer.schedule(new Timer.Task() {
                                    @Override
                                    public void run() {
                                        Gdx.app.postRunnable(new Runnable() {
                                            @Override
                                            public void run() {
                                                switchToBackToWar(new SoldierCommandType[]{SoldierCommandType.BACKOFF}, null);
                                            }
                                        });
                                    }
                                }, 1f);
                            } else {
                                showPlayerSpeech(playerRole.getColoredName() + "[BLACK]于被追击时受到[#DA7900]"
                                        + playerRole.health + "[BLACK]点伤害！");
                                playerRole.setHealth(0);
                                buildMenuDialog();
                                handlePlayerDefeat(true);
                            }
                        }
                    });
                }
            }

            @Override
            public void start(TrackEntry trackEntry) {

            }
        });
    }

    /**
     * Computes and applies one attack. Base power is ((attack + 320 / (15 - damage/10)) / 2) -
     * target defense - target damage/8 + 0..10 in integer math: attack 40 and damage 80 give 320/7
     * = 45 and (40+45)/2 = 42, and against defense 20 and damage 64 that is 42 - 20 - 8 = 14, so
     * 14 to 24. Needs role.damage below 150 so the divisor stays positive.
     */
    public final void resolveAttack(Role role, Role target, PKAttackType pKAttackType) {
        boolean isSuccessful = false;
        int attackPower = ((role.getAttack() + 320 / (15 - (role.damage / 10))) / 2) -
                target.getDefense() - target.damage / 8 + new Random().nextInt(11);
        // Clamped to 1 before the skill bonus and the type multiplier, e.g. -3 becomes 1, then 9
        // for an attacker with skill 19.
        if (attackPower <= 0) {
            attackPower = 1;
        }

        if (GameUtils.isAssignable(role, "19")) {
            attackPower += 8;
        }

        // The type scales the power and sets the hit odds: TIE_DOWN a third of the power at
        // near-certain odds, ATTACK full power with odds growing with damage, ONE_BLOW triple
        // power at 30% with recoil on a miss. A target with skill 19 lowers each chance by 5
        // points.
        switch (pKAttackType) {
            case TIE_DOWN:
                // Integer division: power 14 gives 4 and power 2 gives 0, which the clamp after
                // the switch raises back to 1.
                attackPower /= 3;

                int randomNum;
                if (GameUtils.isAssignable(target, "19")) {
                    randomNum = 95;
                    GameUtils.showToast(target.getFullName() + "的【无双】技能被触发，" + role.getFullName() + "命中率降低5%。");
                } else {
                    randomNum = 100;
                }

                if (new Random().nextInt(100) < randomNum) {
                    isSuccessful = true;
                } else {
                    isSuccessful = false;
                }
                break;
            case ATTACK:
                // Hit chance in percent is 60 + damage*30/110, e.g. damage 88 gives 60 + 24 = 84;
                // the skill-19 reduction applies only while the chance exceeds 15.
                randomNum = 60 + (role.damage * 30 / 110);
                if (randomNum > 15 && GameUtils.isAssignable(target, "19")) {
                    randomNum -= 5;
                    GameUtils.showToast(target.getFullName() + "的【无双】技能被触发，" + role.getFullName() + "命中率降低5%。");
                }

                if (new Random().nextInt(100) < randomNum) {
                    isSuccessful = true;
                } else {
                    isSuccessful = false;
                }
                break;
            case ONE_BLOW:
                attackPower *= 3;
                randomNum = 30;
                if (GameUtils.isAssignable(target, "19")) {
                    randomNum = 25;
                    GameUtils.showToast(target.getFullName() + "的【无双】技能被触发，" + role.getFullName() + "命中率降低5%。");
                }

                if (new Random().nextInt(100) < randomNum) {
                    isSuccessful = true;
                } else {
                    isSuccessful = false;
                    // A missed one-blow hurts the attacker by two thirds of the tripled power plus
                    // 0..4, divided first: power 45 gives 45/3*2 = 30, so 30 to 34, with health
                    // clamped at 0.
                    int dhp = attackPower / 3 * 2 + new Random().nextInt(5);
                    if (role.health - dhp > 0) {
                        role.setHealth(role.health - dhp);
                    } else {
                        role.setHealth(0);
                    }
                }
        }

        if (attackPower <= 0) {
            attackPower = 1;
        }

        // On a hit the damage is capped at the target's remaining health so the message shows what
        // was actually lost: health 10 against power 25 reports 10.
        if (isSuccessful) {
            if (target.health - attackPower > 0) {
                target.setHealth(target.health - attackPower);
            } else {
                attackPower = target.health;
                target.setHealth(0);
            }

            // The message goes to the bubble of the side the role is on, matched by code against
            // playerRole.
            if (target.code.contentEquals(playerRole.code)) {
                showPlayerSpeech(target.getColoredName() + "[BLACK]受到[#DA7900]" + attackPower + "[BLACK]点伤害。");
            } else {
                showEnemySpeech(target.getColoredName() + "[BLACK]受到[#DA7900]" + attackPower + "[BLACK]点伤害。");
            }
            buildMenuDialog();
        } else {
            if (role.code.contentEquals(playerRole.code)) {
                showPlayerSpeech(role.getColoredName() + "[BLACK]的攻击没有命中！");
            } else {
                showEnemySpeech(role.getColoredName() + "[BLACK]的攻击没有命中！");
            }
        }

        // The attacker is checked first because a one-blow miss can kill it through recoil; the
        // target is checked only if the attacker survives. The render callers start the next turn
        // only when both are still alive.
        if (role.health == 0) {
            if (role.code.equals(playerRole.code)) {
                handlePlayerDefeat(false);
            } else {
                handleEnemyDefeat(false);
            }
        } else if (target.health == 0) {
            if (target.code.equals(playerRole.code)) {
                handlePlayerDefeat(false);
            } else {
                handleEnemyDefeat(false);
            }
        }
    }

    public final void buildMenuDialog() {
        // Sets each bar to health over a max: maxHealth, or 100 when it is -1, raised to current
        // health if that is higher so the ratio does not exceed 1. Example: maxHealth -1 and
        // health 45 give 0.45; maxHealth 80 and health 90 give 1.0.
        int maxHp = playerRole.maxHealth;
        maxHp = maxHp == -1 ? 100 : maxHp;
        maxHp = playerRole.health > maxHp ? playerRole.health : maxHp;
        leftHpBar.setProgress(playerRole.health * 1.0f / maxHp);

        maxHp = enemyRole.maxHealth;
        maxHp = maxHp == -1 ? 100 : maxHp;
        maxHp = enemyRole.health > maxHp ? enemyRole.health : maxHp;
        rightHpBar.setProgress(enemyRole.health * 1.0f / maxHp);
    }

    /**
     * 切换至战后/战前处理界面
     *
     * @param playerCommands 玩家选择的指令
     * @param enemyCommands  敌方选择的指令
     */
    public final void switchToBackToWar(SoldierCommandType[] playerCommands, SoldierCommandType[] enemyCommands) {
        // In a display both command arrays are dropped and the duel goes to the tour screen.
        if (game.isDisplaying) {
            ScreenSwitcher.getInstance().switchScreen(ScreenEnum.TOUR_ONE_ON_ONE);
        } else {
            ScreenSwitcher.getInstance().switchScreen(ScreenEnum.BACK_TO_WAR, playerCommands, enemyCommands);
        }
    }

    public final void switchToBackToBattle(List<Role> roles, BackToBattleType backToBattleType) {
        // Same display redirect; otherwise the battle screen receives the roles, in the order each
        // caller chose, and the outcome type.
        if (game.isDisplaying) {
            ScreenSwitcher.getInstance().switchScreen(ScreenEnum.TOUR_ONE_ON_ONE);
        } else {
            ScreenSwitcher.getInstance().switchScreen(ScreenEnum.BACK_TO_BATTLE, roles, backToBattleType);
        }
    }

    @Override
    public void resume() {
        super.resume();

        // Restarts music that hide paused, under the same sound setting as releaseContent, then
        // registers this screen for events again.
        if (GameSettings.getInstance().sound && bgMusic != null && !bgMusic.isPlaying()) {
            bgMusic.play();
        }
        GameContext.getInstance().mainGame.addEventHandler(this);
    }

    @Override
    public void show() {
        Logger.info(TAG, "Pk Screen is showing...");
        super.show();
        // Registers for ScheduledEvents so they reach handleEvent; hide unregisters it.
        GameContext.getInstance().mainGame.addEventHandler(this);
    }

    @Override
    public void hide() {
        super.hide();
        // Pauses rather than stops, so resume can continue the track.
        if (bgMusic != null && bgMusic.isPlaying()) {
            bgMusic.pause();
        }
        GameContext.getInstance().mainGame.removeEventHandler(this);
    }

    @Override
    public void render(float delta) {
        // Skeleton drawing below comes after super.render, so it lands on top of whatever that
        // draws.
        super.render(delta);

        // Player approach: 20 pixels a frame until x reaches 800, the enemy's home 1000 minus 200;
        // the arrival check just below can fire in the same frame, e.g. 780 steps to 800 and the
        // strike starts at once.
        if (playerMoving && playerAdvancing && playerSkeleton.getX() < enemyHomePos.x - 200) {
            playerSkeleton.setX(playerSkeleton.getX() + moveSpeed);
        }

        if (playerMoving && playerAdvancing && playerSkeleton.getX() >= enemyHomePos.x - 200) {
            // Only playerMoving is cleared; playerAdvancing stays set until the strike's complete
            // listener swaps it for playerReturning, so nothing moves while the strike plays.
            playerMoving = false;

            switch (attackType) {
                case TIE_DOWN:
                    playerAnimation.setAnimation(0, "TieDown", false);
                    break;
                case ATTACK:
                    playerAnimation.setAnimation(0, "Attack", false);
                    break;
                case ONE_BLOW:
                    playerAnimation.setAnimation(0, "OneBlow", false);
                    break;
            }
        }

        if (playerMoving && playerReturning && playerSkeleton.getX() > playerHomePos.x) {
            playerSkeleton.setX(playerSkeleton.getX() - moveSpeed);
        }

        // Home again: Run is cut, the track fades to empty over 0.5 s, the strike listener is
        // removed so it cannot fire again, and the hit is resolved on the next frame; if both
        // survive the enemy turn follows two seconds later.
        if (playerMoving && playerReturning && playerSkeleton.getX() <= playerHomePos.x) {
            playerMoving = false;
            playerReturning = false;

            playerSkeleton.setFlipX(false);
            // Ending the current Run entry now lets the empty animation take over without waiting
            // for Run to finish.
            playerAnimation.getCurrent(0).setTrackEnd(0);
            playerAnimation.setEmptyAnimations(0.5f);
            playerAnimation.clearListeners();

            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    resolveAttack(playerRole, enemyRole, attackType);
                    if (enemyRole.health > 0 && playerRole.health > 0) {
                        buildLoadingDialog();
                    }
                }
            });
        }

        // A fleeing player walks off left to x -200 and its track then fades to empty; the duel
        // itself ends from the enemy's chase listener in performRunAway.
        if (playerMoving && playerFleeing && playerSkeleton.getX() > -200) {
            playerSkeleton.setX(playerSkeleton.getX() - moveSpeed);
        }

        if (playerMoving && playerFleeing && playerSkeleton.getX() <= -200) {
            playerMoving = false;
            playerFleeing = false;

            playerAnimation.setEmptyAnimations(0.5f);
        }

        // A chasing player runs right to the enemy's home x 1000 and switches to empty at once.
        if (playerMoving && playerBacking && playerSkeleton.getX() < enemyHomePos.x) {
            playerSkeleton.setX(playerSkeleton.getX() + moveSpeed);
        }

        if (playerMoving && playerBacking && playerSkeleton.getX() >= enemyHomePos.x) {
            playerMoving = false;
            playerBacking = false;

            playerAnimation.setEmptyAnimations(0f);
        }

        // Enemy approach mirrors the player's: leftward until x reaches 400, the player's home 200
        // plus 200, then the strike for the shared attackType.
        if (enemyMoving && enemyAdvancing && enemySkeleton.getX() > playerHomePos.x + 200) {
            enemySkeleton.setX(enemySkeleton.getX() - moveSpeed);
        }

        if (enemyMoving && enemyAdvancing && enemySkeleton.getX() <= playerHomePos.x + 200) {
            enemyMoving = false;

            switch (attackType) {
                case TIE_DOWN:
                    enemyAnimation.setAnimation(0, "TieDown", false);
                    break;
                case ATTACK:
                    enemyAnimation.setAnimation(0, "Attack", false);
                    break;
                case ONE_BLOW:
                    enemyAnimation.setAnimation(0, "OneBlow", false);
                    break;
            }
        }

        if (enemyMoving && enemyReturning && enemySkeleton.getX() < enemyHomePos.x) {
            enemySkeleton.setX(enemySkeleton.getX() + moveSpeed);
        }

        // Enemy home: faces the player again with flipX true, ends Run, drops the strike listener
        // and resolves on the next frame; if both survive the command menu returns for the
        // player's turn.
        if (enemyMoving && enemyReturning && enemySkeleton.getX() >= enemyHomePos.x) {
            enemyMoving = false;
            enemyReturning = false;

            enemySkeleton.setFlipX(true);
            enemyAnimation.getCurrent(0).setTrackEnd(0);
            enemyAnimation.setEmptyAnimations(0.5f);
            enemyAnimation.clearListeners();

            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    resolveAttack(enemyRole, playerRole, attackType);
                    buildMenuDialog();
                    if (playerRole.health > 0 && enemyRole.health > 0) {
                        showCommandMenu();
                    }
                }
            });
        }

        // A fleeing enemy leaves past the right edge, at the camera viewport width plus 200.
        if (enemyMoving && enemyFleeing && enemySkeleton.getX() < camera.viewportWidth + 200) {
            enemySkeleton.setX(enemySkeleton.getX() + moveSpeed);
        }

        if (enemyMoving && enemyFleeing && enemySkeleton.getX() >= camera.viewportWidth + 200) {
            enemyMoving = false;
            enemyFleeing = false;

            enemyAnimation.setEmptyAnimations(0.5f);
        }

        // A chasing enemy runs left to the player's home x 200.
        if (enemyMoving && enemyBacking && enemySkeleton.getX() > playerHomePos.x) {
            enemySkeleton.setX(enemySkeleton.getX() - moveSpeed);
        }

        if (enemyMoving && enemyBacking && enemySkeleton.getX() <= playerHomePos.x) {
            enemyMoving = false;
            enemyBacking = false;

            enemyAnimation.setEmptyAnimations(0f);
        }

        // Animations advance, poses are applied and world transforms rebuilt in that order each
        // frame; without updateWorldTransform the previous pose would be drawn.
        playerAnimation.update(Gdx.graphics.getDeltaTime());
        enemyAnimation.update(Gdx.graphics.getDeltaTime());
        playerAnimation.apply(playerSkeleton);
        enemyAnimation.apply(enemySkeleton);

        playerSkeleton.updateWorldTransform();
        enemySkeleton.updateWorldTransform();

        camera.update();

        // The batch takes the camera's combined matrix so skeleton coordinates match the screen
        // camera; the enemy is drawn second and overlaps the player.
        batch.getProjectionMatrix().set(camera.combined);
        batch.begin();
        skeletonRenderer.draw(batch, playerSkeleton);
        skeletonRenderer.draw(batch, enemySkeleton);
        batch.end();
    }

    @Override
    public void dispose() {
        Logger.info(TAG, "Pk Screen is disposing...");

        // Unregisters this screen before its resources are released below.
        GameContext.getInstance().mainGame.removeEventHandler(this);
        GameContext.getInstance().mainGame.clearEventHandlers();

        if (attackMenu != null) {
            attackMenu.background.dispose();
        }

        if (persuadeMenu != null) {
            persuadeMenu.background.dispose();
        }

        leftHpBar.refresh();
        rightHpBar.refresh();
        // Unloads the duel group and both portrait groups loaded in buildContent, then frees the
        // batch and both atlases made in the constructor.
        GameAssets.getInstance().unloadGroup("pk");
        GameAssets.getInstance().unloadGroup("_roles_");
        GameAssets.getInstance().unloadGroup("_user_defined_roles_");
        batch.dispose();
        playerAtlas.dispose();
        enemyAtlas.dispose();
        super.dispose();
    }

    /**
     * 事件处理方法
     *
     * @param event 事件
     */
    @Override
    public final boolean handleEvent(ScheduledEvent event) {
        //相应事件
        switch (event.type) {
            // Player tie-down follows the enemy's three-step flow mirrored: advance right to 800,
            // TieDown on arrival, then this listener faces the player left and sends it home,
            // where render resolves the hit and schedules the enemy turn.
            case 180: { // tie-down attack
                TextureGroup sprite = spritePool.obtain();
                sprite.setVisible(false);
                effectGroup.addActor(sprite);

                showPlayerSpeech(playerRole.getColoredName() + "[BLACK]之[RED]牵制[]攻击！");
                showEnemySpeech("");

                playerAnimation.addListener(new AnimationStateAdapter() {
                    @Override
                    public void complete(TrackEntry trackEntry) {
                        if (trackEntry.getTrackIndex() == 0 && trackEntry.getAnimation().getName().contentEquals("TieDown")) {
                            playerMoving = true;
                            playerAdvancing = false;
                            playerReturning = true;
                            // flipX true turns the player around for the return leg; render sets
                            // it back to false on arrival.
                            playerSkeleton.setFlipX(true);
                            playerAnimation.setAnimation(0, "Run", false);
                        }
                    }

                    @Override
                    public void start(TrackEntry trackEntry) {

                    }
                });
                attackType = PKAttackType.TIE_DOWN;
                playerAnimation.setAnimation(0, "Run", false);
                attackMenu.setVisible(false);
                playerMoving = true;
                playerAdvancing = true;

                return true;
            }
            // Same flow with ATTACK and the Attack animation.
            case 181: { // normal attack
                TextureGroup sprite = spritePool.obtain();
                sprite.setVisible(false);
                effectGroup.addActor(sprite);

                showPlayerSpeech(playerRole.getColoredName() + "[BLACK]之[RED]普通[]攻击！");
                showEnemySpeech("");

                playerAnimation.addListener(new AnimationStateAdapter() {
                    @Override
                    public void complete(TrackEntry trackEntry) {
                        if (trackEntry.getTrackIndex() == 0 && trackEntry.getAnimation().getName().contentEquals("Attack")) {
                            playerMoving = true;
                            playerAdvancing = false;
                            playerReturning = true;
                            playerSkeleton.setFlipX(true);
                            playerAnimation.setAnimation(0, "Run", false);
                        }
                    }

                    @Override
                    public void start(TrackEntry trackEntry) {

                    }
                });
                attackType = PKAttackType.ATTACK;
                playerAnimation.setAnimation(0, "Run", false);
                attackMenu.setVisible(false);
                playerMoving = true;
                playerAdvancing = true;

                return true;
            }
            // Same flow with ONE_BLOW and OneBlow, plus a hidden one_blow frame sprite added to
            // the effect group.
            case 182: { // one-blow attack
                TextureGroup sprite = spritePool.obtain();
                sprite.setVisible(false);
                effectGroup.addActor(sprite);

                FrameSprite frameSprite = new FrameSprite(
                        (Texture) GameAssets.getInstance().getAsset("pk", "one_blow"),
                        1, 4, 5);
                frameSprite.setScale(2f);
                frameSprite.setVisible(false);
                effectGroup.addActor(frameSprite);

                showPlayerSpeech(playerRole.getColoredName() + "[BLACK]之[RED]舍命一击[]攻击！");
                showEnemySpeech("");

                playerAnimation.addListener(new AnimationStateAdapter() {
                    @Override
                    public void complete(TrackEntry trackEntry) {
                        if (trackEntry.getTrackIndex() == 0 && trackEntry.getAnimation().getName().contentEquals("OneBlow")) {
                            playerMoving = true;
                            playerAdvancing = false;
                            playerReturning = true;
                            playerSkeleton.setFlipX(true);
                            playerAnimation.setAnimation(0, "Run", false);
                        }
                    }

                    @Override
                    public void start(TrackEntry trackEntry) {

                    }
                });
                attackType = PKAttackType.ONE_BLOW;
                playerAnimation.setAnimation(0, "Run", false);
                attackMenu.setVisible(false);
                playerMoving = true;
                playerAdvancing = true;

                return true;
            }
            // Swaps the command cell's content from the attack menu to the diplomacy menu; case
            // 188 and showCommandMenu swap it back.
            case 183: // open the diplomacy menu
                commandTable.clear();
                attackMenu.setVisible(false);
                persuadeMenu.setVisible(true);
                commandTable.add(persuadeMenu).fill().expand();
                return true;
            case 184: {
                // perform surrender
                performSurrender();
                return true;
            }
            case 185: {
                performRunAway();
                return true;
            }
            // Intimidate spends the player's turn: 30% of the time the enemy answers at once with
            // a one-blow, otherwise the usual enemy turn starts after two seconds.
            case 186: // intimidate
                showPlayerSpeech(playerRole.getColoredName() + "[BLACK]之恐吓！");
                persuadeMenu.setVisible(false);
                if (new Random().nextInt(100) < 30) {
                    performOneBlowAttack();
                } else {
                    buildLoadingDialog();
                }
                break;
            // Refused during a display with a toast, keeping the player's turn; a success
            // schedules its own switch, and a failure shows its message and hands the turn to the
            // enemy.
            case 187: // persuade
                if (game.isDisplaying) {
                    GameUtils.showToast("比武大会中不可以使用说服！");
                    break;
                }
                showPlayerSpeech(playerRole.getColoredName() + "[BLACK]之说服！");
                persuadeMenu.setVisible(false);
                // try persuade
                if (tryPersuade(playerRole, enemyRole)) {
                    return false;
                }
                buildLoadingDialog();
                break;
            case 188: // back to the attack menu
                showCommandMenu();
                break;
        }

        // Cases 180 to 185 return true; cases 186 to 188 and any other type return false.
        return false;
    }

    /**
     * Swaps the command cell back to the attack menu; render also uses it to open the player's
     * turn after the enemy's hit resolves.
     */
    private void showCommandMenu() {
        commandTable.clear();
        attackMenu.setVisible(true);
        persuadeMenu.setVisible(false);
        commandTable.add(attackMenu).fill().expand();
    }

    // The outcome depends on the persuader's wise + virtue and the target's loyalty and health.
    private boolean tryPersuade(Role srcRole, Role destRole) {
        boolean result = false;
        StringBuilder messageBuilder = new StringBuilder();
        // A target with roleType 1 cannot be persuaded; the method returns false at once and shows
        // no message.
        if (destRole.roleType == 1) {
            messageBuilder.append(srcRole.getColoredName()).append("[]的[RED]说服[]没有成功！");
            return result;
        }

        // isSameCountry comes from GameUtils.isReachable with the king of the persuader's force,
        // found through its fief's forceCode; a join outcome needs it, and without it that roll
        // becomes a failure.
        boolean isSameCountry = GameUtils.isReachable(GameContext.getInstance().game.forceMap.get(
                srcRole.fief.forceCode).king, srcRole, destRole);
        // Outcome is picked by the persuader's wise+virtue tier, then target charm (80 up, 50 to
        // 79, under 50), then target health (80 up, 50 to 79, under 50). A success either returns
        // both to the war screen, separates them to the battle screen as PERSUADE_SEPERATED, or
        // has the target join as PERSUADE_SURRENDER.
        if (srcRole.wise + srcRole.virtue >= 180) {
            if (destRole.charm >= 80) {
                if (destRole.health >= 80) {
                    messageBuilder.append(srcRole.getColoredName()).append("[]的[RED]说服[]没有成功！");
                } else if (destRole.health >= 50 && destRole.health < 80) {
                    messageBuilder.append(srcRole.getColoredName()).append("[]的[RED]说服[]没有成功！");
                } else if (destRole.health < 50) {
                    if (new Random().nextInt(100) < 50) {
                        messageBuilder.append(srcRole.getColoredName()).append("[]的[RED]说服[]没有成功！");
                    } else {
                        messageBuilder.append(srcRole.getColoredName()).append("[]的[RED]说服[]成功，双方单挑分开！");
                        showPersuadeAndReturn(srcRole, messageBuilder.toString());
                        result = true;
                    }
                }
            } else if (destRole.charm >= 50 && destRole.charm < 80) {
                if (destRole.health >= 80) {
                    // A roll below 875 of 1000 fails, so success here is 12.5%.
                    if (new Random().nextInt(1000) < 875) {
                        messageBuilder.append(srcRole.getColoredName()).append("[]的[RED]说服[]没有成功！");
                    } else {
                        messageBuilder.append(srcRole.getColoredName()).append("[]的[RED]说服[]成功，双方单挑分开！");
                        showPersuadeAndReturn(srcRole, messageBuilder.toString());
                        result = true;
                    }
                } else if (destRole.health >= 50 && destRole.health < 80) {
                    messageBuilder.append(srcRole.getColoredName()).append("[]的[RED]说服[]没有成功！");
                } else if (destRole.health < 50) {
                    if (new Random().nextInt(100) < 50) {
                        messageBuilder.append(srcRole.getColoredName()).append("[]的[RED]说服[]没有成功！");
                    } else {
                        messageBuilder.append(srcRole.getColoredName()).append("[]的[RED]说服[]成功，双方单挑分开！");
                        showPersuadeAndReturn(srcRole, messageBuilder.toString());
                        result = true;
                    }
                }
            } else if (destRole.charm < 50) {
                if (destRole.health >= 80) {
                    if (new Random().nextInt(100) < 75) {
                        messageBuilder.append(srcRole.getColoredName()).append("[]的[RED]说服[]没有成功！");
                    } else {
                        if (!isSameCountry) {
                            messageBuilder.append(srcRole.getColoredName()).append("[]的[RED]说服[]没有成功！");
                        } else {
                            messageBuilder.append(srcRole.getColoredName()).append("[]的[RED]说服[]成功，")
                                    .append(destRole.getColoredName()).append("[]加入对方阵营！");
                            showJoinPersuade(srcRole, destRole, messageBuilder.toString());
                            result = true;
                        }
                    }
                } else if (destRole.health >= 50 && destRole.health < 80) {
                    // Rolls 0 to 24 fail, 25 to 49 separate, 50 to 99 join when isSameCountry: a
                    // 25/25/50 split.
                    int rand = new Random().nextInt(100);
                    if (rand < 25) {
                        messageBuilder.append(srcRole.getColoredName()).append("[]的[RED]说服[]没有成功！");
                    } else if (rand >= 25 && rand < 50) {
                        messageBuilder.append(srcRole.getColoredName()).append("[]的[RED]说服[]成功，与")
                                .append(destRole.getColoredName()).append("[]战斗分开！");
                        showSeparatedPersuade(srcRole, destRole, messageBuilder.toString());
                        result = true;
                    } else if (rand >= 50) {
                        if (!isSameCountry) {
                            messageBuilder.append(srcRole.getColoredName()).append("[]的[RED]说服[]没有成功！");
                        } else {
                            messageBuilder.append(srcRole.getColoredName()).append("[]的[RED]说服[]成功，")
                                    .append(destRole.getColoredName()).append("[]加入对方阵营！");
                            showJoinPersuade(srcRole, destRole, messageBuilder.toString());
                            result = true;
                        }
                    }
                } else if (destRole.health < 50) {
                    if (new Random().nextInt(100) < 50) {
                        messageBuilder.append(srcRole.getColoredName()).append("[]的[RED]说服[]成功，双方单挑分开！");
                        showPersuadeAndReturn(srcRole, messageBuilder.toString());
                        result = true;
                    } else {
                        if (!isSameCountry) {
                            messageBuilder.append(srcRole.getColoredName()).append("[]的[RED]说服[]没有成功！");
                        } else {
                            messageBuilder.append(srcRole.getColoredName()).append("[]的[RED]说服[]成功，")
                                    .append(destRole.getColoredName()).append("[]加入对方阵营！");
                            showJoinPersuade(srcRole, destRole, messageBuilder.toString());
                            result = true;
                        }
                    }
                }
            }
        } else if (srcRole.wise + srcRole.virtue >= 130 &&
                srcRole.wise + srcRole.virtue < 180) {
            // Middle tier, wise+virtue 130 to 179. Example: charm 60 and health 70 reach the split
            // below where rolls under 50 fail, 50 to 74 return to the war screen and 75 up
            // separate.
            if (destRole.charm >= 80) {
                if (destRole.health >= 80) {
                    messageBuilder.append(srcRole.getColoredName()).append("[]的[RED]说服[]没有成功！");
                } else if (destRole.health > 0 && destRole.health < 80) {
                    if (new Random().nextInt(100) < 75) {
                        messageBuilder.append(srcRole.getColoredName()).append("[]的[RED]说服[]没有成功！");
                    } else {
                        messageBuilder.append(srcRole.getColoredName()).append("[]的[RED]说服[]成功，双方单挑分开！");
                        showPersuadeAndReturn(srcRole, messageBuilder.toString());
                        result = true;
                    }
                }
            } else if (destRole.charm >= 50 && destRole.charm < 80) {
                if (destRole.health >= 80) {
                    messageBuilder.append(srcRole.getColoredName()).append("[]的[RED]说服[]没有成功！");
                } else if (destRole.health >= 50 && destRole.health < 80) {
                    int rand = new Random().nextInt(100);
                    if (rand < 50) {
                        messageBuilder.append(srcRole.getColoredName()).append("[]的[RED]说服[]没有成功！");
                    } else if (rand >= 50 && rand < 75) {
                        messageBuilder.append(srcRole.getColoredName()).append("[]的[RED]说服[]成功，双方单挑分开！");
                        showPersuadeAndReturn(srcRole, messageBuilder.toString());
                        result = true;
                    } else if (rand >= 75) {
                        messageBuilder.append(srcRole.getColoredName()).append("[]的[RED]说服[]成功，与")
                                .append(destRole.getColoredName()).append("[]战斗分开！");
                        showSeparatedPersuade(srcRole, destRole, messageBuilder.toString());
                        result = true;
                    }
                } else if (destRole.health < 50) {
                    if (new Random().nextInt(100) < 50) {
                        messageBuilder.append(srcRole.getColoredName()).append("[]的[RED]说服[]没有成功！");
                    } else {
                        messageBuilder.append(srcRole.getColoredName()).append("[]的[RED]说服[]成功，双方单挑分开！");
                        showPersuadeAndReturn(srcRole, messageBuilder.toString());
                        result = true;
                    }
                }
            } else if (destRole.charm < 50) {
                if (destRole.health >= 80) {
                    int rand = new Random().nextInt(100);
                    if (rand < 50) {
                        messageBuilder.append(srcRole.getColoredName()).append("[]的[RED]说服[]没有成功！");
                    } else if (rand >= 50 && rand < 75) {
                        messageBuilder.append(srcRole.getColoredName()).append("[]的[RED]说服[]成功，与")
                                .append(destRole.getColoredName()).append("[]战斗分开！");
                        showSeparatedPersuade(srcRole, destRole, messageBuilder.toString());
                        result = true;
                    } else if (rand >= 75) {
                        if (!isSameCountry) {
                            messageBuilder.append(srcRole.getColoredName()).append("[]的[RED]说服[]没有成功！");
                        } else {
                            messageBuilder.append(srcRole.getColoredName()).append("[]的[RED]说服[]成功，")
                                    .append(destRole.getColoredName()).append("[]加入对方阵营！");
                            showJoinPersuade(srcRole, destRole, messageBuilder.toString());
                            result = true;
                        }
                    }
                } else if (destRole.health >= 50 && destRole.health < 80) {
                    int rand = new Random().nextInt(100);
                    if (rand < 25) {
                        messageBuilder.append(srcRole.getColoredName()).append("[]的[RED]说服[]没有成功！");
                    } else if (rand >= 25 && rand < 75) {
                        messageBuilder.append(srcRole.getColoredName()).append("[]的[RED]说服[]成功，与")
                                .append(destRole.getColoredName()).append("[]战斗分开！");
                        showSeparatedPersuade(srcRole, destRole, messageBuilder.toString());
                        result = true;
                    } else if (rand >= 75) {
                        if (!isSameCountry) {
                            messageBuilder.append(srcRole.getColoredName()).append("[]的[RED]说服[]没有成功！");
                        } else {
                            messageBuilder.append(srcRole.getColoredName()).append("[]的[RED]说服[]成功，")
                                    .append(destRole.getColoredName()).append("[]加入对方阵营！");
                            showJoinPersuade(srcRole, destRole, messageBuilder.toString());
                            result = true;
                        }
                    }
                } else if (destRole.health < 50) {
                    int rand = new Random().nextInt(100);
                    if (rand < 25) {
                        messageBuilder.append(srcRole.getColoredName()).append("[]的[RED]说服[]没有成功！");
                    } else if (rand >= 25 && rand < 50) {
                        messageBuilder.append(srcRole.getColoredName()).append("[]的[RED]说服[]成功，与")
                                .append(destRole.getColoredName()).append("[]战斗分开！");
                        showSeparatedPersuade(srcRole, destRole, messageBuilder.toString());
                        result = true;
                    } else if (rand >= 50) {
                        if (!isSameCountry) {
                            messageBuilder.append(srcRole.getColoredName()).append("[]的[RED]说服[]没有成功！");
                        } else {
                            messageBuilder.append(srcRole.getColoredName()).append("[]的[RED]说服[]成功，")
                                    .append(destRole.getColoredName()).append("[]加入对方阵营！");
                            showJoinPersuade(srcRole, destRole, messageBuilder.toString());
                            result = true;
                        }
                    }
                }
            }
        } else if (srcRole.wise + srcRole.virtue < 130) {
            // Low tier, wise+virtue under 130: a target with charm 80 or more yields only below 50
            // health, and lower charm leans toward joining.
            if (destRole.charm >= 80) {
                if (destRole.health >= 50) {
                    messageBuilder.append(srcRole.getColoredName()).append("[]的[RED]说服[]没有成功！");
                } else if (destRole.health < 50) {
                    if (new Random().nextInt(100) < 50) {
                        messageBuilder.append(srcRole.getColoredName()).append("[]的[RED]说服[]没有成功！");
                    } else {
                        messageBuilder.append(srcRole.getColoredName()).append("[]的[RED]说服[]成功，双方单挑分开！");
                        showPersuadeAndReturn(srcRole, messageBuilder.toString());
                        result = true;
                    }
                }
            } else if (destRole.charm >= 50 && destRole.charm < 80) {
                if (destRole.health >= 80) {
                    if (new Random().nextInt(100) < 50) {
                        messageBuilder.append(srcRole.getColoredName()).append("[]的[RED]说服[]没有成功！");
                    } else {
                        if (!isSameCountry) {
                            messageBuilder.append(srcRole.getColoredName()).append("[]的[RED]说服[]没有成功！");
                        } else {
                            messageBuilder.append(srcRole.getColoredName()).append("[]的[RED]说服[]成功，")
                                    .append(destRole.getColoredName()).append("[]加入对方阵营！");
                            showJoinPersuade(srcRole, destRole, messageBuilder.toString());
                            result = true;
                        }
                    }
                } else if (destRole.health >= 50 && destRole.health < 80) {
                    int rand = new Random().nextInt(100);
                    if (rand < 25) {
                        messageBuilder.append(srcRole.getColoredName()).append("[]的[RED]说服[]没有成功！");
                    } else if (rand >= 25 && rand < 75) {
                        messageBuilder.append(srcRole.getColoredName()).append("[]的[RED]说服[]成功，与")
                                .append(destRole.getColoredName()).append("[]战斗分开！");
                        showSeparatedPersuade(srcRole, destRole, messageBuilder.toString());
                        result = true;
                    } else if (rand >= 75) {
                        if (!isSameCountry) {
                            messageBuilder.append(srcRole.getColoredName()).append("[]的[RED]说服[]没有成功！");
                        } else {
                            messageBuilder.append(srcRole.getColoredName()).append("[]的[RED]说服[]成功，")
                                    .append(destRole.getColoredName()).append("[]加入对方阵营！");
                            showJoinPersuade(srcRole, destRole, messageBuilder.toString());
                            result = true;
                        }
                    }
                } else if (destRole.health < 50) {
                    int rand = new Random().nextInt(100);
                    if (rand < 25) {
                        messageBuilder.append(srcRole.getColoredName()).append("[]的[RED]说服[]没有成功！");
                    } else if (rand >= 25 && rand < 50) {
                        messageBuilder.append(srcRole.getColoredName()).append("[]的[RED]说服[]成功，双方单挑分开！");
                        showPersuadeAndReturn(srcRole, messageBuilder.toString());
                        result = true;
                    } else if (rand >= 50) {
                        if (!isSameCountry) {
                            messageBuilder.append(srcRole.getColoredName()).append("[]的[RED]说服[]没有成功！");
                        } else {
                            messageBuilder.append(srcRole.getColoredName()).append("[]的[RED]说服[]成功，")
                                    .append(destRole.getColoredName()).append("[]加入对方阵营！");
                            showJoinPersuade(srcRole, destRole, messageBuilder.toString());
                            result = true;
                        }
                    }
                }
            } else if (destRole.charm < 50) {
                if (destRole.health >= 80) {
                    if (new Random().nextInt(100) < 50) {
                        messageBuilder.append(srcRole.getColoredName()).append("[]的[RED]说服[]没有成功！");
                    } else {
                        if (!isSameCountry) {
                            messageBuilder.append(srcRole.getColoredName()).append("[]的[RED]说服[]没有成功！");
                        } else {
                            messageBuilder.append(srcRole.getColoredName()).append("[]的[RED]说服[]成功，")
                                    .append(destRole.getColoredName()).append("[]加入对方阵营！");
                            showJoinPersuade(srcRole, destRole, messageBuilder.toString());
                            result = true;
                        }
                    }
                } else if (destRole.health >= 50 && destRole.health < 80) {
                    int rand = new Random().nextInt(100);
                    if (rand < 25) {
                        messageBuilder.append(srcRole.getColoredName()).append("[]的[RED]说服[]没有成功！");
                    } else if (rand >= 25 && rand < 50) {
                        messageBuilder.append(srcRole.getColoredName()).append("[]的[RED]说服[]成功，双方单挑分开！");
                        showPersuadeAndReturn(srcRole, messageBuilder.toString());
                        result = true;
                    } else if (rand >= 50) {
                        if (!isSameCountry) {
                            messageBuilder.append(srcRole.getColoredName()).append("[]的[RED]说服[]没有成功！");
                        } else {
                            messageBuilder.append(srcRole.getColoredName()).append("[]的[RED]说服[]成功，")
                                    .append(destRole.getColoredName()).append("[]加入对方阵营！");
                            showJoinPersuade(srcRole, destRole, messageBuilder.toString());
                            result = true;
                        }
                    }
                } else if (destRole.health < 50) {
                    // 75% of rolls reach the join outcome, which still needs isSameCountry.
                    if (new Random().nextInt(100) < 25) {
                        messageBuilder.append(srcRole.getColoredName()).append("[]的[RED]说服[]没有成功！");
                    } else {
                        if (!isSameCountry) {
                            messageBuilder.append(srcRole.getColoredName()).append("[]的[RED]说服[]没有成功！");
                        } else {
                            messageBuilder.append(srcRole.getColoredName()).append("[]的[RED]说服[]成功，")
                                    .append(destRole.getColoredName()).append("[]加入对方阵营！");
                            showJoinPersuade(srcRole, destRole, messageBuilder.toString());
                            result = true;
                        }
                    }
                }
            }
        }

        // Successful outcomes already showed their message through the show helpers, so only
        // failures are shown here, on the persuader's side.
        if (!result) {
            if (srcRole.code.contentEquals(playerRole.code)) {
                showPlayerSpeech(messageBuilder.toString());
            } else {
                showEnemySpeech(messageBuilder.toString());
            }
        }

        return result;
    }

    /**
     * Shows the message on the persuader's side and two seconds later reports PERSUADE_SEPERATED
     * with the persuader listed first.
     */
    private void showSeparatedPersuade(final Role srcRole, final Role destRole, String message) {
        if (srcRole.code.contentEquals(playerRole.code)) {
            showPlayerSpeech(message);
        } else {
            showEnemySpeech(message);
        }
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        List<Role> roles = new ArrayList<Role>();
                        roles.add(srcRole);
                        roles.add(destRole);
                        switchToBackToBattle(roles, BackToBattleType.PERSUADE_SEPERATED);
                    }
                });
            }
        }, 2f);
    }

    /**
     * Same as showSeparatedPersuade but reports PERSUADE_SURRENDER, persuader first.
     */
    private void showJoinPersuade(final Role srcRole, final Role destRole, String message) {
        if (srcRole.code.contentEquals(playerRole.code)) {
            showPlayerSpeech(message);
        } else {
            showEnemySpeech(message);
        }
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        List<Role> roles = new ArrayList<Role>();
                        roles.add(srcRole);
                        roles.add(destRole);
                        switchToBackToBattle(roles, BackToBattleType.PERSUADE_SURRENDER);
                    }
                });
            }
        }, 2f);
    }

    /**
     * Shows the message on the persuader's side and two seconds later returns to the war screen
     * with no commands for either side.
     */
    private void showPersuadeAndReturn(Role srcRole, String message) {
        if (srcRole.code.contentEquals(playerRole.code)) {
            showPlayerSpeech(message);
        } else {
            showEnemySpeech(message);
        }
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        switchToBackToWar(null, null);
                    }
                });
            }
        }, 2f);
    }
}
