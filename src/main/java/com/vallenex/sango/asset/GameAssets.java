/*
 * Keeps one asset registry for the game. The constructor sets up a VisAssetManager with FreeType,
 * Tiled map and DataAsset loaders, then reads named groups of AssetEntry objects from a JSON file
 * into groups. Callers queue a whole group with loadGroup, or build the role, user-role, move,
 * attack and weapon picture groups at run time from lists of codes, always as Texture entries on
 * the same manager. Loading only queues files, so the manager has to finish loading before
 * getAsset can hand them out. getSkin builds and caches one Skin per font size and keeps the
 * fonts, generators and atlases it creates, and dispose releases them together with every group
 * and the manager.
 */
package com.vallenex.sango.asset;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetErrorListener;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator.FreeTypeFontParameter;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Logger;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.vallenex.sango.base.data.DataAsset;
import com.vallenex.sango.base.data.DataAssetLoader;
import com.vallenex.sango.base.font.FreeTypeBitmapFont;
import com.vallenex.sango.entity.Role;
import com.vallenex.sango.util.GameContext;
import com.kotcrab.vis.runtime.scene.VisAssetManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 管理游戏中的资源
 * 资源通过{@link AssetEntry}来描述
 * 所有的资源都在{@link #groups}对象中
 * 资源文件用json格式记录，默认文件是"data/assets.json"
 */
public class GameAssets implements AssetErrorListener, Disposable {

    public static final String LOG_TAG = "com.vallenex.sango.c.b";
    /**
     * Set by getInstance and cleared by dispose, so a getInstance call after dispose builds a
     * fresh registry and rereads the file.
     */
    public static GameAssets instance;	// 单例模式

    /**
     * Maps each group name to a map from entry name to its entry; the groups named with leading
     * and trailing underscores are built at run time by the picture methods, not read from the
     * file.
     */
    public ObjectMap<String, Map<String, AssetEntry>> groups;	// 所有的资源分为一个一个的组，组名为key
    /**
     * Every load, unload and get in this class goes through this one manager.
     */
    public VisAssetManager assetManager;
    /**
     * Passed to the manager for its scene loader and disposed last in dispose.
     */
    private SpriteBatch spriteBatch;
    /**
     * Filled lazily by getSkin, keyed by font size.
     */
    private ObjectMap<Integer, Skin> skins;
    /**
     * These three lists are only appended to by getSkin and only read by dispose, so they exist
     * just to release what getSkin creates.
     */
    private Array<FreeTypeFontGenerator> fontGenerators;	// 字体生成器队列
    private Array<BitmapFont> fonts;	// 字体队列
    private Array<TextureAtlas> atlases;	// 图集队列

    /**
     * 私有构造器
     * 只能通过#getInstance()获取到本类的对象
     * @param assetsFile 资源文件
     */
    private GameAssets(String assetsFile) {
        super();
        this.spriteBatch = new SpriteBatch();
        this.assetManager = new VisAssetManager(spriteBatch);
        // Makes the manager's own logger print its debug messages.
        assetManager.getLogger().setLevel(Logger.DEBUG);
        com.kotcrab.vis.runtime.font.FontProvider component = new com.kotcrab.vis.runtime.font.FreeTypeFontProvider();
        // Keeps the provider in the scene loader and registers its font loaders on the manager.
        assetManager.enableFreeType(component);
        assetManager.getSceneLoader().setRuntimeConfig(new com.kotcrab.vis.runtime.RuntimeConfiguration());
        // With a listener set, load failures are passed to error() below, which only logs them,
        // instead of the manager throwing.
        assetManager.setErrorListener(this);
        // Tiled maps and DataAsset files resolve their paths as internal files, the same place the
        // picture methods check for existence.
        assetManager.setLoader(TiledMap.class, new TmxMapLoader(new InternalFileHandleResolver()));
        assetManager.setLoader(DataAsset.class, new DataAssetLoader(new InternalFileHandleResolver()));
        // Reading the group file only registers entries; nothing is queued until loadGroup is
        // called.
        this.loadGroupsFile(assetsFile);
    }

    /**
     * Double-checked creation from "data/assets.json". The constructor creates a SpriteBatch, so
     * the first call has to come from the thread that owns the GL context.
     */
    public static GameAssets getInstance() {
        if (instance == null) {
            synchronized (GameAssets.class) {
                if (instance == null) {
                    instance = new GameAssets("data/assets.json");
                }
            }
        }
        return instance;
    }

    /**
     * 载入一组资源
     * 载入资源会在{@link #assetManager}中进行
     * @param group
     *            资源组的名字
     */
    public final void loadGroup(String group) {
        Gdx.app.log(LOG_TAG, "loading group " + group);
        // An unknown group name is logged and ignored rather than thrown.
        Map<String, AssetEntry> assets = groups.get(group, null );
        if (assets != null) {
            for ( AssetEntry ae : assets.values() ) {
                Gdx.app.log(LOG_TAG, "loading..." + ae.path);
                // Only queues the file; entries read from the group file keep their stored
                // parameters, which may be null.
                assetManager.load(ae.path, ae.assetType, ae.parameters);
            }
        } else {
            Gdx.app.log(LOG_TAG, "error loading group " + group + ", not found");
        }
    }

    /**
     * 载入角色图片
     */
    public final void loadRolePictures(List<String> generals) {
        Gdx.app.log(LOG_TAG, "loading role picture...");
        // Any earlier "_roles_" group is unloaded and dropped first, so afterwards the group holds
        // exactly the codes passed in.
        if (groups.get("_roles_") != null) {
            unloadGroup("_roles_");
            groups.remove("_roles_");
        }
        // The set removes duplicate codes, so each code is queued once.
        Set<String> used = new HashSet<>(generals);

        Map<String, AssetEntry> assets = new HashMap<String, AssetEntry>();
        Class<?> clazz = null;
        try {
            // Looked up by name; if the lookup fails, clazz stays null and every entry gets a null
            // type.
            clazz = ClassReflection.forName("com.badlogic.gdx.graphics.Texture");
        } catch (Exception e) {
        }
        for ( String gid : used ) {
            AssetEntry ae = new AssetEntry();
            ae.assetType = clazz;
            ae.name = gid;
            ae.path = "img/hero/color/" + gid + ".jpg";
            // A code without its own portrait falls back to ZZ.jpg; for example code "A1" with no
            // "img/hero/color/A1.jpg" gets the path "img/hero/color/ZZ.jpg", so several codes can
            // share one path.
            if (!Gdx.files.internal(ae.path).exists()) {
                ae.path = "img/hero/color/ZZ.jpg";
            }
            assetManager.load(ae.path, ae.assetType, ae.parameters);
            assets.put(gid, ae);
        }
        groups.put("_roles_", assets);
    }

    /**
     * 载入头像
     */
    public final void loadRoleGroups(List<Role> roles){
        List<String> codeList = new ArrayList<String>();
        List<String> originList = new ArrayList<String>();
        for (Role role : roles) {
            // A role with a non-empty origin contributes its origin as the picture code instead of
            // its own code; a role with code "X" and origin "Y" adds "Y" only.
            if(role.origin != null && !"".contentEquals(role.origin)){
                originList.add(role.origin);
            }else {
                codeList.add(role.code);
            }
        }
        // Plain codes go first: if "_roles_" does not exist yet, this call creates it through
        // loadRolePictures, and the second call then adds the origins to that group instead of
        // replacing it.
        addRolePictures(codeList);
        addRolePictures(originList);
    }

    /**
     * 添加角色图片
     */
    public final void addRolePictures(List<String> generals){
        Gdx.app.log(LOG_TAG, "add one asset to move role picture group..");
        Set<String> used = new HashSet<String>(generals);

        Class<?> clazz = null;
        try {
            clazz = ClassReflection.forName("com.badlogic.gdx.graphics.Texture");
        } catch (Exception e) {
        }
        // Without a "_roles_" group this falls back to loadRolePictures, which builds the group
        // from the given codes.
        if(groups.get("_roles_") != null){
            Map<String, AssetEntry> assets = groups.get("_roles_", null );
            for ( String gid : used ) {
                // A code is skipped only when it has an entry and that texture has finished
                // loading; an entry that is present but not yet loaded is rebuilt and queued
                // again.
                if(assets.get(gid) != null
                        && assetManager.isLoaded(assets.get(gid).path, assets.get(gid).assetType)){
                    continue;
                }
                AssetEntry ae = new AssetEntry();
                ae.assetType = clazz;
                ae.name = gid;
                ae.path = "img/hero/color/" + gid + ".jpg";
                if (!Gdx.files.internal(ae.path).exists()) {
                    ae.path = "img/hero/color/ZZ.jpg";
                }
                assetManager.load(ae.path, ae.assetType, ae.parameters);
                assets.put(gid, ae);
            }
        }else {
            loadRolePictures(generals);
        }
    }

    /**
     * 载入用户自定义角色的图片
     */
    public final void loadUserRolePictures(List<String> generals){
        Gdx.app.log(LOG_TAG, "loading user defined role picture...");
        if (groups.get("_user_defined_roles_") != null) {
            unloadGroup("_user_defined_roles_");
            groups.remove("_user_defined_roles_");
        }
        Set<String> used = new HashSet<String>(generals);
        // The codes "ZZ" and "2A" are always added to the given ones.
        used.add("ZZ");
        used.add("2A");

        Map<String, AssetEntry> assets = new HashMap<>();
        Class<?> clazz = null;
        try {
            clazz = ClassReflection.forName("com.badlogic.gdx.graphics.Texture");
        } catch (Exception e) {
        }
        for ( String gid : used ) {
            AssetEntry ae = new AssetEntry();
            ae.assetType = clazz;
            ae.name = gid;
            // User-defined roles read from "img/newhero/" and fall back to ZZ.jpg in that folder.
            ae.path = "img/newhero/" + gid + ".jpg";
            if (!Gdx.files.internal(ae.path).exists()) {
                ae.path = "img/newhero/ZZ.jpg";
            }
            assetManager.load(ae.path, ae.assetType, ae.parameters);
            assets.put(gid, ae);
        }
        groups.put("_user_defined_roles_", assets);
    }

    /**
     * 载入武将走图
     */
    public final void loadRoleMovePictures(List<String> generals){
        Gdx.app.log(LOG_TAG, "loading role move pictures...");
        // Any earlier "_move_roles_" group is unloaded and dropped, so the group is rebuilt from
        // scratch.
        if (groups.get("_move_roles_") != null) {
            unloadGroup("_move_roles_");
            groups.remove("_move_roles_");
        }
        Set<String> used = new HashSet<String>(generals);
        // A fixed list of codes (ZZ, NV and the unit names numbered 1 and 2) is always added, so
        // these pictures are in the group whatever codes are passed.
        used.add("ZZ");
        used.add("NV");
        used.add("rifle1");
        used.add("rifle2");
        used.add("knight1");
        used.add("knight2");
        used.add("archer1");
        used.add("archer2");
        used.add("crossbow1");
        used.add("crossbow2");
        used.add("heavy_knight1");
        used.add("heavy_knight2");
        used.add("heavy_rifleman1");
        used.add("heavy_rifleman2");
        used.add("horse_archer1");
        used.add("horse_archer2");
        used.add("enhance_crossbow1");
        used.add("enhance_crossbow2");
        used.add("light_rifleman1");
        used.add("light_rifleman2");
        used.add("plant_armor");
        used.add("crossbow_knight1");
        used.add("crossbow_knight2");
        used.add("xiliang_knight1");
        used.add("xiliang_knight2");
        used.add("tiger_protect1");
        used.add("tiger_protect2");

        Map<String, AssetEntry> assets = new HashMap<String, AssetEntry>();
        Class<?> clazz = null;
        try {
            clazz = ClassReflection.forName("com.badlogic.gdx.graphics.Texture");
        } catch (Exception e) {
        }
        for ( String gid : used ) {
            AssetEntry ae = new AssetEntry();
            ae.assetType = clazz;
            ae.name = gid;
            ae.path = "img/war/mov/" + gid + ".png";
            // There is no fallback picture here: a code whose png is missing is left out of the
            // group, and getAsset then returns null for it.
            if(Gdx.files.internal(ae.path).exists()){
                assetManager.load(ae.path, ae.assetType, ae.parameters);
                assets.put(ae.name, ae);
            }
        }
        groups.put("_move_roles_", assets);
    }

    /**
     * 载入攻击时武将的图片
     */
    public final void loadRoleAttackPictures(List<String> generals){
        Gdx.app.log(LOG_TAG, "loading role attack pictures...");
        // Same as loadRoleMovePictures, with the same fixed list of codes, but the pictures come
        // from "img/war/atk/" and go into "_attack_roles_".
        if (groups.get("_attack_roles_") != null) {
            unloadGroup("_attack_roles_");
            groups.remove("_attack_roles_");
        }
        Set<String> used = new HashSet<String>(generals);
        used.add("ZZ");
        used.add("NV");
        used.add("rifle1");
        used.add("rifle2");
        used.add("knight1");
        used.add("knight2");
        used.add("archer1");
        used.add("archer2");
        used.add("crossbow1");
        used.add("crossbow2");
        used.add("heavy_knight1");
        used.add("heavy_knight2");
        used.add("heavy_rifleman1");
        used.add("heavy_rifleman2");
        used.add("horse_archer1");
        used.add("horse_archer2");
        used.add("enhance_crossbow1");
        used.add("enhance_crossbow2");
        used.add("light_rifleman1");
        used.add("light_rifleman2");
        used.add("plant_armor");
        used.add("crossbow_knight1");
        used.add("crossbow_knight2");
        used.add("xiliang_knight1");
        used.add("xiliang_knight2");
        used.add("tiger_protect1");
        used.add("tiger_protect2");

        Map<String, AssetEntry> assets = new HashMap<String, AssetEntry>();
        Class<?> clazz = null;
        try {
            clazz = ClassReflection.forName("com.badlogic.gdx.graphics.Texture");
        } catch (Exception e) {
        }
        for ( String gid : used ) {
            AssetEntry ae = new AssetEntry();
            ae.assetType = clazz;
            ae.name = gid;
            ae.path = "img/war/atk/" + gid + ".png";
            if(Gdx.files.internal(ae.path).exists()){
                assetManager.load(ae.path, ae.assetType, ae.parameters);
                assets.put(ae.name, ae);
            }
        }
        groups.put("_attack_roles_", assets);
    }

    /**
     * 添加一个武将的移动图片
     */
    public final void addMovePicture(String code){
        Gdx.app.log(LOG_TAG, "add one asset to move role picture group..");
        // Returns early once the code has an entry, whether or not its texture has finished
        // loading.
        if(groups.get("_move_roles_") != null){
            Map<String, AssetEntry> assets = groups.get("_move_roles_", null );
            if(assets.get(code) != null){
                return;
            }
        }
        Class<?> clazz = null;
        try {
            clazz = ClassReflection.forName("com.badlogic.gdx.graphics.Texture");
        } catch (Exception e) {
        }
        AssetEntry ae = new AssetEntry();
        ae.assetType = clazz;
        ae.name = code;
        ae.path = "img/war/mov/" + code + ".png";
        if(Gdx.files.internal(ae.path).exists()){
            assetManager.load(ae.path, ae.assetType, ae.parameters);
            // The group is created only when a file exists, so if every requested code is missing
            // "_move_roles_" stays absent.
            if(groups.get("_move_roles_") == null){
                groups.put("_move_roles_", new HashMap<String, AssetEntry>());
            }
            groups.get("_move_roles_").put(code, ae);
        }
    }

    /**
     * 添加一个武将的攻击图片
     */
    public final void addAttackPicture(String code){
        Gdx.app.log(LOG_TAG, "add one asset to move role picture group..");
        // Same steps as addMovePicture, for attack pictures in "img/war/atk/" and the
        // "_attack_roles_" group.
        if(groups.get("_attack_roles_") != null){
            Map<String, AssetEntry> assets = groups.get("_attack_roles_", null );
            if(assets.get(code) != null){
                return;
            }
        }
        Class<?> clazz = null;
        try {
            clazz = ClassReflection.forName("com.badlogic.gdx.graphics.Texture");
        } catch (Exception e) {
        }
        AssetEntry ae = new AssetEntry();
        ae.assetType = clazz;
        ae.name = code;
        ae.path = "img/war/atk/" + code + ".png";
        if(Gdx.files.internal(ae.path).exists()){
            assetManager.load(ae.path, ae.assetType, ae.parameters);
            if(groups.get("_attack_roles_") == null){
                groups.put("_attack_roles_", new HashMap<String, AssetEntry>());
            }
            groups.get("_attack_roles_").put(code, ae);
        }
    }

    /**
     * 添加一个武器的图片
     */
    public final void addWeaponPicture(String code){
        Gdx.app.log(LOG_TAG, "add one asset to weapon picture group..");
        // A code that already has an entry is not queued again.
        if(groups.get("_weapons_") != null){
            Map<String, AssetEntry> assets = groups.get("_weapons_", null );
            if(assets.get(code) != null){
                return;
            }
        }
        Class<?> clazz = null;
        try {
            clazz = ClassReflection.forName("com.badlogic.gdx.graphics.Texture");
        } catch (Exception e) {
        }
        AssetEntry ae = new AssetEntry();
        ae.assetType = clazz;
        ae.name = code;
        ae.path = "img/main/weapons/" + code + ".jpg";
        // Missing weapon pictures fall back to ZX.jpg, so unlike move and attack pictures every
        // code gets an entry.
        if (!Gdx.files.internal(ae.path).exists()) {
            ae.path = "img/main/weapons/ZX.jpg";
        }
        assetManager.load(ae.path, ae.assetType, ae.parameters);
        if(groups.get("_weapons_") == null){
            HashMap<String, AssetEntry> assets = new HashMap<String, AssetEntry>();
            groups.put("_weapons_", assets);
        }
        groups.get("_weapons_").put(code, ae);
    }

    /**
     * 获得皮肤界面
     * 每种字号的皮肤只创建一次
     */
    public final Skin getSkin(int size) {
        if (this.skins == null) {
            this.skins = new ObjectMap<Integer, Skin>();
        }

        // Each size is built once; a second getSkin(24) returns the cached skin, while the first
        // call creates two generators, two fonts and one atlas for it.
        if (this.skins.get(size) == null) {
            // The font file comes from the platform object held by the main game in GameContext.
            FreeTypeFontGenerator ftfg = new FreeTypeFontGenerator(GameContext.getInstance().mainGame.platform.loadFont("msyhbd.ttf"));
            FreeTypeFontParameter param = new FreeTypeFontParameter();
            // With incremental set, glyphs are generated as text needs them, so the generator must
            // stay alive while the font is used; that is why it goes into fontGenerators and is
            // only disposed in dispose.
            param.incremental = true;
            param.size = size;

            FreeTypeBitmapFont font = new FreeTypeBitmapFont(ftfg, param);
            // Markup lets labels switch colour with tags such as [MENU]; the colour names are
            // registered below.
            font.getData().markupEnabled = true;
            if (this.fontGenerators == null) {
                this.fontGenerators = new Array<FreeTypeFontGenerator>();
            }
            fontGenerators.add(ftfg);
            if (this.fonts == null) {
                this.fonts = new Array<BitmapFont>();
            }
            fonts.add(font);

            FreeTypeFontGenerator hwgenerator = new FreeTypeFontGenerator(GameContext.getInstance().mainGame.platform.loadFont("hwls.ttf"));
            param = new FreeTypeFontParameter();
            param.incremental = true;
            param.size = size;
            // The second font draws a black shadow offset by 3 pixels on each axis.
            param.shadowColor = Color.BLACK;
            param.shadowOffsetX = 3;
            param.shadowOffsetY = 3;
            FreeTypeBitmapFont hwfont = new FreeTypeBitmapFont(hwgenerator, param);
            hwfont.getData().markupEnabled = true;
            fontGenerators.add(hwgenerator);
            fonts.add(hwfont);

            // Named colours for markup tags; the integers are RGBA8888 values with full alpha.
            // They are registered again on each new size, which just replaces the same entries.
            Colors.put("MENU", new Color(0xd7a550ff));
            Colors.put("STD", new Color(0xceA047ff));
            Skin skin = new Skin();
            TextureAtlas atlas = new TextureAtlas(Gdx.files.internal("data/skin/uiskin.atlas"));
            // The atlas regions and both fonts are added before skin.load, so uiskin.json can
            // refer to them by the names "default-font" and "hwls-font".
            skin.addRegions(atlas);
            skin.add("default-font", font, BitmapFont.class);
            skin.add("hwls-font", hwfont, BitmapFont.class);
            skin.load(Gdx.files.internal("data/skin/uiskin.json"));
            // The atlas is kept so dispose can release it.
            if (atlases == null) {
                atlases = new Array<TextureAtlas>();
                atlases.add(atlas);
            } else {
                atlases.add(atlas);
            }
            this.skins.put(size, skin);

        }
        return this.skins.get(size);
    }

    /**
     * 从游戏资源中卸载一组资源
     *
     * @param group
     *            资源组的名字
     */
    public final void unloadGroup(String group) {
        Gdx.app.log(LOG_TAG, "unloading group " + group);
        Map<String, AssetEntry> assets = groups.get(group, null);
        if (assets != null) {
            for ( AssetEntry ae : assets.values() ) {
                // Only entries that have finished loading are unloaded. The group map itself stays
                // in groups; callers that rebuild a group remove it themselves.
                if (assetManager.isLoaded(ae.path, ae.assetType)) {
                    assetManager.unload(ae.path);
                }
            }
        } else {
            Gdx.app.log(LOG_TAG, "error unloading group " + group + ", not found");
        }
    }

    /**
     * Finds the entry by group and name and fetches the manager's object by its path. A name with
     * no entry gives null. The group must exist, and the manager's get fails if the file has not
     * finished loading.
     */
    public final synchronized <T> T getAsset(String group, String name){
        T tex = null;
        if(groups.get(group).get(name) != null){
            tex = assetManager.get(groups.get(group).get(name).path);
        }
        return tex;
    }

    /**
     * 关闭本存储类
     */
    @Override
    public void dispose() {
        Gdx.app.log(LOG_TAG, "shutting down");
        // Every group is unloaded before the manager is disposed.
        for (String group : groups.keys()) {
            unloadGroup(group);
        }
        groups.clear();
        assetManager.dispose();
        if (skins != null) {
            for (Skin skin : skins.values()) {
                skin.dispose();
            }
        }
        if (fontGenerators != null) {
            for (FreeTypeFontGenerator fetfg : fontGenerators) {
                fetfg.dispose();
            }
        }
        if (fonts != null) {
            for (BitmapFont font : fonts) {
                font.dispose();
            }
        }
        if (atlases != null) {
            for (TextureAtlas atlas : atlases) {
                atlas.dispose();
            }
        }
        // The batch goes after the manager that was built with it.
        spriteBatch.dispose();
        // Clearing the singleton lets the next getInstance create a new registry.
        instance = null;
    }

    /**
     * 当载入出错的时候执行的方法，只是简单地写了一下日志
     */
    @Override
    public void error(AssetDescriptor asset, Throwable throwable) {
        // Only logs; loading goes on with the other queued assets.
        Gdx.app.log(LOG_TAG, "error loading " + asset.fileName + " message: " + throwable.getMessage());
    }

    /**
     * 将资源文件读取到内存中
     */
    private void loadGroupsFile(String xmlFile) {
        // groups is created before parsing, so a missing or malformed file leaves an empty
        // registry, never a null one.
        this.groups = new ObjectMap<String, Map<String, AssetEntry>>();
        Gdx.app.log(LOG_TAG, "loading file " + xmlFile);
        try {
            Json json = new Json();
            JsonReader jsonReader = new JsonReader();
            JsonValue jsonValue = jsonReader.parse(Gdx.files.internal(xmlFile));
            // Each top-level member is one group: its name is the group key and each child is an
            // asset object read through AssetEntry.read.
            for (JsonValue group : jsonValue) {
                // If a group name appears twice, the first one is kept.
                if (groups.containsKey(group.name)) {
                    Gdx.app.log(LOG_TAG, "group " + group.name + " already exists, skipping");
                } else {
                    Gdx.app.log(LOG_TAG, "registering group " + group.name);
                    Map<String, AssetEntry> assets = new HashMap<String, AssetEntry>();
                    Iterator<JsonValue> it = group.iterator();
                    while(it.hasNext()){
                        // Each child is turned back into text and parsed again as an AssetEntry; a
                        // later entry with the same name replaces an earlier one in the group.
                        AssetEntry ae = json.fromJson(AssetEntry.class, it.next().toString());
                        assets.put(ae.name, ae);
                    }
                    groups.put(group.name, assets);
                }
            }
        } catch (Exception e) {
            // Any exception ends reading; groups registered before it stay in place.
            Gdx.app.log(LOG_TAG, "error loading file " + xmlFile + " " + e.getMessage());
        }
    }
}
