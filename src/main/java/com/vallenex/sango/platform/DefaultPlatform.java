/*
 * Fallback Platform implementation in which nearly every hook is empty: logging, payment, account,
 * clipboard, lifecycle and community calls do nothing, and most getters return null or false. Only
 * four methods return anything else. Fonts resolve from the internal font/ directory, the version
 * comes from the public version field or a default, and both separators are "/". Callers running
 * on this platform must therefore accept null for the channel, device, account, path and
 * configuration values.
 */
package com.vallenex.sango.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.vallenex.sango.dao.DaoProvider;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

public class DefaultPlatform implements Platform {
    /**
     * Public and mutable so other code can assign it before getVersion is read. While it is null,
     * getVersion reports the default.
     */
    public String version;
    public int buildNumber;

    @Override
    public FileHandle loadFont(String font) {
        // Resolves against the packaged, read-only internal files, so "a.ttf" becomes font/a.ttf.
        // The handle is returned without checking that the file exists.
        return Gdx.files.internal("font/" + font);
    }

    @Override
    public final String getVersion() {
        // Any non-null value is returned as is, including an empty string. Only null falls back to
        // "1.0.0".
        if (version != null) {
            return version;
        } else {
            return "1.0.0";
        }
    }

    @Override
    public String getChannel() {
        // No channel on this platform. Code that compares channels must handle null.
        return null;
    }

    @Override
    public void logCounter(String event, int count) {
        // do nothing
    }

    @Override
    public void logPurchase(String order, String item, float amount, String currency, String type, String server) {
        // do nothing
    }

    @Override
    public void logEvent(String name, String key, String value) {
        // do nothing
    }

    @Override
    public void showNotice(boolean update, String version, String content) {
        // do nothing
    }

    @Override
    public byte[] digest(byte[] bytes) throws NoSuchAlgorithmException, NoSuchProviderException {
        // Returns null instead of a hash and never throws the declared exceptions, so callers that
        // digest bytes get no result here.
        return null;
    }

    @Override
    public String getDeviceId() {
        return null;
    }

    @Override
    public void setSessionId(String sessionId) {
        // do nothing
    }

    @Override
    public void logAction(String key, String server, String role) {
        // do nothing
    }

    @Override
    public String getDeviceModel() {
        return null;
    }

    @Override
    public void setChannel(String channel) {
        // do nothing
    }

    @Override
    public String getPackageName() {
        return null;
    }

    @Override
    public void setPackageName(String packageName) {
        // do nothing
    }

    @Override
    public String getFileSeparator() {
        // Both separators are "/", so paths joined with either method come out the same.
        return "/";
    }

    @Override
    public String getPathSeparator() {
        return "/";
    }

    @Override
    public void init() {
        // do nothing
    }

    @Override
    public void resume() {
        // do nothing
    }

    @Override
    public void pause() {
        // do nothing
    }

    @Override
    public String getLoginToken() {
        return null;
    }

    @Override
    public boolean isDebugMode() {
        // Always false, so debug-only behavior stays off on this platform.
        return false;
    }

    @Override
    public void flush() {
        // do nothing
    }

    @Override
    public void clearCache() {
        // do nothing
    }

    @Override
    public DaoProvider getConfig() {
        // No configuration provider is available. Any caller that reads settings through getConfig
        // receives null and must not dereference it.
        return null;
    }

    @Override
    public void exit() {
        // do nothing
    }

    @Override
    public String getImei() {
        return null;
    }

    @Override
    public String getSignature() {
        return null;
    }

    @Override
    public boolean isEmulator() {
        // Always false, so emulator checks pass unconditionally here.
        return false;
    }

    @Override
    public String getClipboardText() {
        return null;
    }

    @Override
    public void copyToClipboard(String text) {
        // do nothing
    }

    @Override
    public void showMessage(String message) {
        // do nothing
    }

    @Override
    public void toggleLoading(boolean show, String title, String message) {
        // do nothing
    }

    @Override
    public String getExternalPath() {
        return null;
    }

    @Override
    public String getDataFilePath() {
        return null;
    }

    @Override
    public void uploadArchive(String archive, int type) {
        // do nothing
    }

    @Override
    public void restoreArchive(String file) {
        // do nothing
    }

    @Override
    public void startPay(String imei, String payId, float amount, String title, String description, String notifyUrl) {
        // do nothing
    }

    @Override
    public String getAccountName() {
        return null;
    }

    @Override
    public String getPassword() {
        return null;
    }

    @Override
    public String getNickname() {
        return null;
    }

    @Override
    public void changeAccount(boolean login, String account, String password) {
        // do nothing
    }

    @Override
    public void changePassword(String account, String oldPassword, String newPassword) {
        // do nothing
    }

    @Override
    public void changeNickname(String account, String password, String nickname) {
        // do nothing
    }

    @Override
    public void showUserCenter() {
        // do nothing
    }

    @Override
    public void openCommunity() {
        // do nothing
    }

    @Override
    public void showTutorial() {
        // do nothing
    }

    @Override
    public void openAd() {
        // do nothing
    }

    @Override
    public void joinGroupOne() {
        // do nothing
    }

    @Override
    public void joinGroupTwo() {
        // do nothing
    }
}
