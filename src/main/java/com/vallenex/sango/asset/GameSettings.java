/*
 * Holds the player's options in public fields, read once from a Preferences store when the class
 * is first used. Each setter updates its field, saves it under its key and flushes at once.
 * Difficulty and display time are only read here; no method in this class saves them.
 */
package com.vallenex.sango.asset;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

/**
 * 管理游戏的设置信息
 */
public final class GameSettings {

    /**
     * Created in the static initializer, so the class must first be used after Gdx.app is set.
     */
    private static final GameSettings instance;

    public boolean sound;

    public boolean general;

    public boolean leadEffect;
    /**
     * 难度
     */
    public float difficulty = 100.0f;

    /**
     * 显示的停留时间
     */
    public float displayTime = 0.5f;

    public boolean partner;

    public boolean newPlayer;

    public Preferences preferences;

    static {
        instance = new GameSettings();
    }

    private GameSettings() {
        this.preferences = Gdx.app.getPreferences("com.vallenex.sango.preferences");
        this.sound = preferences.getBoolean("SOUND", true);
        this.general = preferences.getBoolean("GENERAL", true);
        // The key is spelled "LEAD_EFECT" here and in setLeadEffect; the two must stay the same or
        // the saved value is not read back.
        this.leadEffect = preferences.getBoolean("LEAD_EFECT", true);
        this.difficulty = this.preferences.getFloat("GAME_DIFFICULTY", 1f);
        this.partner = preferences.getBoolean("PARTNER", true);
        this.newPlayer = preferences.getBoolean("NEW_PLAYER", true);
        this.displayTime = this.preferences.getFloat("DISPLAY_TIME", 1.5f);
    }

    public static GameSettings getInstance() {
        return instance;
    }

    public final void setSound(boolean sound) {
        this.sound = sound;
        this.preferences.putBoolean("SOUND", sound);
        // Flushing after every put writes the change to storage straight away.
        this.preferences.flush();
    }

    public final void setGeneral(boolean general) {
        this.general = general;
        this.preferences.putBoolean("GENERAL", general);
        this.preferences.flush();
    }

    public final void setLeadEffect(boolean leadEffect) {
        this.leadEffect = leadEffect;
        this.preferences.putBoolean("LEAD_EFECT", leadEffect);
        this.preferences.flush();
    }

    public final void setPartner(boolean partner) {
        this.partner = partner;
        this.preferences.putBoolean("PARTNER", partner);
        this.preferences.flush();
    }

    public final void setNewPlayer(boolean newPlayer) {
        this.newPlayer = newPlayer;
        this.preferences.putBoolean("NEW_PLAYER", newPlayer);
        this.preferences.flush();
    }

}
