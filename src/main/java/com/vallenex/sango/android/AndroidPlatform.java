package com.vallenex.sango.android;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.vallenex.sango.AndroidLauncher;
import com.vallenex.sango.android.database.SqlDaoProvider;
import com.vallenex.sango.dao.DaoProvider;
import com.vallenex.sango.platform.DefaultPlatform;

import java.util.UUID;

/**
 * Android运行平台：设备信息、剪贴板、提示、账号设置和游戏数据库
 */
public class AndroidPlatform extends DefaultPlatform {
    //应用设置，账号信息也保存在这里
    public static final String PREFERENCES = "com.vallenex.sango.preferences";
    private static final String NOT_AVAILABLE = "该功能暂不可用";

    private final AndroidLauncher launcher;
    private final SharedPreferences preferences;
    private DaoProvider daoProvider;

    public AndroidPlatform(AndroidLauncher launcher) {
        this.launcher = launcher;
        this.preferences = launcher.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        try {
            PackageInfo info = launcher.getPackageManager().getPackageInfo(launcher.getPackageName(), 0);
            this.version = info.versionName;
            this.buildNumber = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // version stays unset
        }
    }

    @Override
    public synchronized DaoProvider getConfig() {
        if (daoProvider == null) {
            daoProvider = new SqlDaoProvider(launcher, getImei());
        }
        return daoProvider;
    }

    @Override
    public String getDeviceId() {
        return Settings.Secure.getString(launcher.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 设备号：系统的设备号，没有时用首次生成并保存的随机号
     */
    @Override
    public String getImei() {
        String imei = getDeviceId();
        if (imei == null || imei.length() == 0) {
            imei = preferences.getString("imei", null);
            if (imei == null) {
                imei = UUID.randomUUID().toString().replace("-", "");
                preferences.edit().putString("imei", imei).commit();
            }
        }
        return imei;
    }

    @Override
    public String getDeviceModel() {
        return Build.MODEL;
    }

    @Override
    public String getPackageName() {
        return launcher.getPackageName();
    }

    /**
     * 应用签名证书的十六进制串，没有签名时为包名
     */
    @Override
    public String getSignature() {
        try {
            PackageInfo info = launcher.getPackageManager().getPackageInfo(launcher.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures != null && info.signatures.length > 0) {
                Signature signature = info.signatures[0];
                return signature.toCharsString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // fall through
        }
        return launcher.getPackageName();
    }

    @Override
    public boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("robolectric")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK");
    }

    @Override
    public String getClipboardText() {
        ClipboardManager clipboard = (ClipboardManager) launcher.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return "";
        }
        return clip.getItemAt(0).getText().toString();
    }

    @Override
    public void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) launcher.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("sango", text));
    }

    @Override
    public void showMessage(final String message) {
        launcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(launcher, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public String getExternalPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    @Override
    public String getDataFilePath() {
        return launcher.getDatabasePath("sango.dat").getPath();
    }

    @Override
    public String getAccountName() {
        return preferences.getString("player", "");
    }

    @Override
    public String getPassword() {
        return preferences.getString("password", "");
    }

    @Override
    public String getNickname() {
        return preferences.getString("nickname", "");
    }

    /**
     * 切换账号：记下账号和密码，并标记为已登录
     */
    @Override
    public void changeAccount(boolean login, String account, String password) {
        preferences.edit().putString("player", account).putString("password", password).putBoolean("login", login).commit();
        showMessage("账号已切换");
    }

    @Override
    public void changePassword(String account, String oldPassword, String newPassword) {
        if (!account.contentEquals(getAccountName()) || !oldPassword.contentEquals(getPassword())) {
            showMessage("账号或原密码错误");
            return;
        }
        preferences.edit().putString("password", newPassword).commit();
        showMessage("密码已修改");
    }

    @Override
    public void changeNickname(String account, String password, String nickname) {
        if (!account.contentEquals(getAccountName()) || !password.contentEquals(getPassword())) {
            showMessage("账号或密码错误");
            return;
        }
        preferences.edit().putString("nickname", nickname).commit();
        showMessage("昵称已修改");
    }

    @Override
    public void showUserCenter() {
        showMessage(NOT_AVAILABLE);
    }

    @Override
    public void openCommunity() {
        showMessage(NOT_AVAILABLE);
    }

    @Override
    public void showTutorial() {
        showMessage(NOT_AVAILABLE);
    }

    @Override
    public void openAd() {
        showMessage(NOT_AVAILABLE);
    }

    @Override
    public void joinGroupOne() {
        showMessage(NOT_AVAILABLE);
    }

    @Override
    public void joinGroupTwo() {
        showMessage(NOT_AVAILABLE);
    }

    @Override
    public void exit() {
        Gdx.app.exit();
    }
}
