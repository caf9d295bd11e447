/*
 * Implements the game's Platform on Android around the launcher activity. The device id comes from
 * ANDROID_ID, or from a random id kept in SharedPreferences. That id keys the game database in
 * getConfig and tags archive upload and restore requests. Account name, password and nickname live
 * in the same preferences. Archive restore swaps the database file and drops the cached
 * DaoProvider, so the next getConfig opens the restored file. getConfig and restore share this
 * object's lock. Every user message goes through showMessage, which posts a toast to the UI
 * thread.
 */
package com.vallenex.sango.android;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpParametersUtils;
import com.badlogic.gdx.net.HttpRequestBuilder;
import com.badlogic.gdx.net.HttpStatus;
import com.torsaria.pay.PayResultListener;
import com.torsaria.pay.PayView;
import com.vallenex.sango.AndroidLauncher;
import com.vallenex.sango.android.database.SqlDaoProvider;
import com.vallenex.sango.dao.DaoProvider;
import com.vallenex.sango.platform.DefaultPlatform;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Android运行平台：设备信息、剪贴板、提示、账号设置和游戏数据库
 */
public class AndroidPlatform extends DefaultPlatform {
    //应用设置，账号信息也保存在这里
    public static final String PREFERENCES = "com.vallenex.sango.preferences";
    /**
     * Shown by every entry point this platform does not provide.
     */
    private static final String NOT_AVAILABLE = "该功能暂不可用";

    private final AndroidLauncher launcher;
    private final SharedPreferences preferences;
    /**
     * Built lazily by getConfig and reset to null by restore; both run under this object's
     * monitor.
     */
    private DaoProvider daoProvider;

    public AndroidPlatform(AndroidLauncher launcher) {
        this.launcher = launcher;
        // Private mode keeps the preferences file readable only by this app.
        this.preferences = launcher.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        try {
            PackageInfo info = launcher.getPackageManager().getPackageInfo(launcher.getPackageName(), 0);
            // version and buildNumber are inherited from DefaultPlatform and are filled from the
            // installed package's manifest.
            this.version = info.versionName;
            this.buildNumber = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // version stays unset
        }
    }

    @Override
    public synchronized DaoProvider getConfig() {
        if (daoProvider == null) {
            // Passes the id from getImei as the player argument that SqlDaoProvider forwards to
            // DatabaseOpener.
            daoProvider = new SqlDaoProvider(launcher, getImei());
        }
        return daoProvider;
    }

    @Override
    public String getDeviceId() {
        // May return null or empty; getImei handles that case.
        return Settings.Secure.getString(launcher.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 设备号：系统的设备号，没有时用首次生成并保存的随机号
     */
    @Override
    public String getImei() {
        String imei = getDeviceId();
        // Falls back to the stored id when ANDROID_ID is null or empty.
        if (imei == null || imei.length() == 0) {
            imei = preferences.getString("imei", null);
            if (imei == null) {
                // A random UUID with its four dashes removed, 32 hex characters, created once and
                // read from preferences afterwards.
                imei = UUID.randomUUID().toString().replace("-", "");
                // commit writes synchronously, so the id is stored before it is returned.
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
            // Only the first signer is used; toCharsString gives its certificate as hex
            // characters.
            if (info.signatures != null && info.signatures.length > 0) {
                Signature signature = info.signatures[0];
                return signature.toCharsString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // fall through
        }
        // Reached when the package lookup fails or no signatures are listed.
        return launcher.getPackageName();
    }

    @Override
    public boolean isEmulator() {
        // Heuristic based on build fingerprint and model strings; a device matching none of these
        // counts as real.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("robolectric")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK");
    }

    @Override
    public String getClipboardText() {
        ClipboardManager clipboard = (ClipboardManager) launcher.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        // Returns an empty string when the clipboard has no clip, no items, or a first item with
        // no text; only the first item is read.
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return "";
        }
        return clip.getItemAt(0).getText().toString();
    }

    @Override
    public void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) launcher.getSystemService(Context.CLIPBOARD_SERVICE);
        // Plain-text clip labelled "sango"; replaces whatever the clipboard held.
        clipboard.setPrimaryClip(ClipData.newPlainText("sango", text));
    }

    @Override
    public void showMessage(final String message) {
        // Posted to the UI thread because callers may be on the render thread or a network
        // callback thread, and a toast must be shown from a thread with a Looper.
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
        // The database file under the app's databases directory; restore writes to this path.
        return launcher.getDatabasePath("sango.dat").getPath();
    }

    /**
     * 上传存档：外部目录sango下的存档压缩包（type 1 备份，2 问题存档）
     */
    @Override
    public void uploadArchive(String archive, int type) {
        // The archive must already be in the sango folder of external storage. If it is missing,
        // FileInputStream throws and the failure is shown as a message.
        File file = new File(getExternalPath() + "/sango/" + archive);
        Map<String, String> params = new HashMap<String, String>();
        params.put("imei", getImei());
        params.put("type", String.valueOf(type));
        params.put("name", archive);
        try {
            // The identifying parameters go in the query string because the body carries the raw
            // file bytes with their exact length.
            Net.HttpRequest request = new HttpRequestBuilder().newRequest().method(Net.HttpMethods.POST)
                    .url("http://server.example/client/archive/upload?" + HttpParametersUtils.convertHttpParameters(params))
                    .build();
            request.setContent(new FileInputStream(file), file.length());
            // A null archive name puts the listener in upload mode.
            Gdx.net.sendHttpRequest(request, new ArchiveListener(null));
        } catch (IOException e) {
            showMessage("上传存档失败：" + e.getMessage());
        }
    }

    /**
     * 恢复存档：下载备份到外部目录sango，再用其中的sango.dat替换游戏数据库
     */
    @Override
    public void restoreArchive(String file) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("imei", getImei());
        params.put("file", file);
        // Here the parameters are sent as the request content rather than in the URL.
        Net.HttpRequest request = new HttpRequestBuilder().newRequest().method(Net.HttpMethods.GET)
                .url("http://server.example/client/archive/restore")
                .content(HttpParametersUtils.convertHttpParameters(params)).build();
        // The listener carries the archive name, which selects restore mode and names the local
        // copy.
        Gdx.net.sendHttpRequest(request, new ArchiveListener(file));
    }

    private synchronized void restore(InputStream in, String file) throws IOException {
        // The downloaded zip is stored at the same path the upload reads from, overwriting any
        // local archive of that name.
        File zip = new File(getExternalPath() + "/sango/" + file);
        copy(in, new FileOutputStream(zip));
        ZipInputStream entries = new ZipInputStream(new FileInputStream(zip));
        try {
            // Entries are scanned in order and only the first one named sango.dat is used; all
            // other entries are skipped.
            for (ZipEntry entry; (entry = entries.getNextEntry()) != null; ) {
                if ("sango.dat".equals(entry.getName())) {
                    // the open database keeps the old file; the next getConfig opens the restored one
                    File restored = new File(getDataFilePath() + ".restore");
                    // Extracted to a side file first, so the database path is replaced only after
                    // the whole entry has been written.
                    copy(entries, new FileOutputStream(restored));
                    // renameTo replaces the database in one step. When it returns false, the side
                    // file remains and the database path becomes the exception message.
                    if (!restored.renameTo(new File(getDataFilePath()))) {
                        throw new IOException(getDataFilePath());
                    }
                    // Dropping the provider under this lock makes the next getConfig build a fresh
                    // SqlDaoProvider over the restored file.
                    daoProvider = null;
                    return;
                }
            }
        } finally {
            entries.close();
        }
        // Reached when the archive has no sango.dat entry; the database file is left untouched.
        throw new IOException("sango.dat");
    }

    /**
     * Copies until read reports end of stream. The output is closed in every case, but the input
     * is left open for the caller.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
        }
    }

    /**
     * 存档上传（file为null）或下载恢复的结果提示
     */
    private final class ArchiveListener implements Net.HttpResponseListener {
        /**
         * Null for an upload, the archive name for a restore; it selects both the messages and
         * whether the body is restored.
         */
        private final String file;

        ArchiveListener(String file) {
            this.file = file;
        }

        @Override
        public void handleHttpResponse(Net.HttpResponse httpResponse) {
            // Any status other than 200 counts as failure; for a restore this is reported as the
            // archive not being found on the server.
            if (httpResponse.getStatus().getStatusCode() != HttpStatus.SC_OK) {
                showMessage(file == null ? "上传存档失败，请稍后重试！" : "服务器上没有找到该存档！");
            } else if (file == null) {
                showMessage("上传存档成功！");
            } else {
                try {
                    // The response body is the zip. restore throws IOException on a write or
                    // rename failure or a missing sango.dat, and that message is shown.
                    restore(httpResponse.getResultAsStream(), file);
                    showMessage("恢复存档成功！");
                } catch (IOException e) {
                    showMessage("恢复存档时发生错误：" + e.getMessage());
                }
            }
        }

        @Override
        public void failed(Throwable t) {
            showMessage("与服务器通信失败，请稍后重试！");
        }

        @Override
        public void cancelled() {
            showMessage("与服务器通信请求被取消了！");
        }
    }

    /**
     * 支付：在支付SDK的界面里完成订单（订单号、设备号、金额、商品名、通知地址、描述），结果提示给玩家
     */
    @Override
    public void startPay(String imei, String payId, float amount, String title, String description, String notifyUrl) {
        // The listener is a static field on PayView, so each call replaces the previous one; it
        // reports success only when resultCode is 0.
        PayView.payResultListener = new PayResultListener() {
            @Override
            public void onPayFinish(Context context, String orderId, int resultCode, String resultText, int payType, float paid, String extra) {
                showMessage(resultCode == 0 ? "支付成功！" : "支付未完成！");
            }
        };
        // PayView.order takes id, device id, amount, title, notify URL, then description, which
        // differs from this method's parameter order.
        final Intent order = PayView.order(launcher, payId, imei, amount, title, notifyUrl, description);
        // The Intent is built on the calling thread; only startActivity is posted to the UI
        // thread.
        launcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                launcher.startActivity(order);
            }
        });
    }

    @Override
    public String getAccountName() {
        // Account name, password and nickname are read from preferences and default to an empty
        // string when never saved.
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
        // Saves the login flag exactly as passed, together with account and password, in one
        // commit.
        preferences.edit().putString("player", account).putString("password", password).putBoolean("login", login).commit();
        showMessage("账号已切换");
    }

    @Override
    public void changePassword(String account, String oldPassword, String newPassword) {
        // Both stored values must match or nothing is written. account and oldPassword must be
        // non-null, or contentEquals throws NullPointerException.
        if (!account.contentEquals(getAccountName()) || !oldPassword.contentEquals(getPassword())) {
            showMessage("账号或原密码错误");
            return;
        }
        preferences.edit().putString("password", newPassword).commit();
        showMessage("密码已修改");
    }

    @Override
    public void changeNickname(String account, String password, String nickname) {
        // Same check as changePassword, against the current password.
        if (!account.contentEquals(getAccountName()) || !password.contentEquals(getPassword())) {
            showMessage("账号或密码错误");
            return;
        }
        preferences.edit().putString("nickname", nickname).commit();
        showMessage("昵称已修改");
    }

    @Override
    public void showUserCenter() {
        // This and the following entry points for community, tutorial, ad and groups only show
        // NOT_AVAILABLE.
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
        // Hands application shutdown to libGDX.
        Gdx.app.exit();
    }
}
