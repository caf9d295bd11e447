/*
 * Starts the game. The activity turns off the accelerometer and compass, then hands libGDX a
 * MainGame built on an AndroidPlatform bound to this activity. It can also read a key file from
 * the app's private storage.
 */
package com.vallenex.sango;

import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.vallenex.sango.android.AndroidPlatform;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 程序入口：创建运行平台和游戏主程序
 */
public class AndroidLauncher extends AndroidApplication {
    //数据库密钥文件
    private static final String KEY_FILE = "key.dat";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useAccelerometer = false;
        config.useCompass = false;
        // The platform receives this activity so it can reach preferences, system services and the
        // UI thread.
        initialize(new MainGame(new AndroidPlatform(this)), config);
    }

    /**
     * 读取应用私有目录中的密钥文件，文件不存在时抛出异常
     */
    public String readKeyFile() throws IOException {
        // openFileInput throws FileNotFoundException, an IOException, when the file is missing;
        // try-with-resources closes the stream on every path.
        try (InputStream in = openFileInput(KEY_FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // The whole file is decoded as UTF-8 and trimmed, so a trailing newline does not
            // become part of the key.
            return out.toString("UTF-8").trim();
        }
    }
}
