/*
 * Lists the archives stored on the server for this device and restores the one the user confirms.
 * releaseContent builds the static layout: background, close button, hint text and a scrollable
 * two-per-row list. show() requests the archive names each time the screen appears and rebuilds
 * that list. Each label opens a confirm dialog whose OK action prepares the backup directory and
 * calls the platform restore with the raw file name.
 */
package com.vallenex.sango.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.net.HttpParametersUtils;
import com.badlogic.gdx.net.HttpRequestBuilder;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.vallenex.sango.base.event.BlockingHttpListener;
import com.vallenex.sango.base.screen.BaseScreen;
import com.vallenex.sango.entity.type.ScreenEnum;
import com.vallenex.sango.http.FileListListener;
import com.vallenex.sango.asset.GameAssets;
import com.vallenex.sango.asset.ScreenSwitcher;
import com.vallenex.sango.util.GameContext;
import com.vallenex.sango.util.GameUtils;
import com.vallenex.sango.util.Logger;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

// 从服务恢复存档屏幕
public class RestoreScreen extends BaseScreen {

    private static final String logTag = RestoreScreen.class.getName();
    /**
     * Built in releaseContent and refilled in show(), so show() needs releaseContent to have run
     * first.
     */
    private ScrollPane archiveScroll;
    private Table archiveList;
    private Table contentTable;

    public RestoreScreen() {
        super();
        Logger.info(logTag, "Restore From Server Screen is initializing...");
    }

    @Override
    public final void releaseContent() {
        /*bg*/
        Image bg = new Image((Texture) GameAssets.getInstance().getAsset("share", "bg"));
        bg.setPosition(0, 0);
        stage.addActor(bg);

        /*close*/
        Image close = new Image((Texture) GameAssets.getInstance().getAsset("share", "close"));
        // Fixed x of 1227, placed 49 units below the stage's top edge.
        close.setPosition(1227, stage.getHeight() - 49);
        close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                ScreenSwitcher.getInstance().switchScreen(ScreenEnum.MAIN_MENU);
            }
        });
        stage.addActor(close);

        contentTable = new Table(skin);
        contentTable.setFillParent(true);
        contentTable.setTransform(false);

        // The hint is the first row, so the scroll pane added below it takes the second.
        contentTable.add("[STD]点击存档可以从服务器恢复到本地。");
        contentTable.row();

        stage.addActor(contentTable);

        archiveList = new Table(skin);
        archiveList.setTransform(false);
        // Every archive cell is 300 wide, and two share a row.
        archiveList.defaults().width(300);
        archiveScroll = new ScrollPane(archiveList);

        // The scroll pane takes all space left below the hint.
        contentTable.add(archiveScroll).fill().expand();
        contentTable.row();
    }

    /**
     * Requests the archive list on every show, so the list reflects the server each time the
     * screen appears.
     */
    @Override
    public void show() {
        Logger.info(logTag, "Restore From Server Screen is showing...");
        super.show();
        GameUtils.showToast("正在查找存档，请稍后...");
        HttpRequestBuilder requestBuilder = new HttpRequestBuilder();
        Map<String, String> params = new HashMap<String, String>();
        String imei = GameContext.getInstance().mainGame.platform.getImei();
        // The request goes out only for a non-null, non-blank IMEI that is not the fixed all-zero
        // string; otherwise only the permissions toast appears and no loading dialog is shown.
        if (imei != null && !"".contentEquals(imei.trim()) && !"000000000000000".contentEquals(imei)) {
            params.put("imei", imei);
            params.put("type", "1");
            params.put("now", String.valueOf(new java.util.Date().getTime()));

            // A GET whose form-encoded parameters are passed as the request content; type is fixed
            // at "1".
            Net.HttpRequest request = requestBuilder.newRequest().method("GET").url("http://server.example/client/archive/list").content(HttpParametersUtils.convertHttpParameters(params)).build();

            FileListListener listener = new FileListListener();
            BlockingHttpListener bl = new BlockingHttpListener(listener);
            if (GameContext.getInstance().mainGame.getCurrentScreen() != null)
                GameContext.getInstance().mainGame.getCurrentScreen().showLoading();
            Gdx.net.sendHttpRequest(request, bl);
            try {

                if (bl.awaitResult()) {
                    List<String> list = listener.files;
                    if (list != null && list.size() > 0) {
                        // Cleared before refilling so showing the screen again does not duplicate
                        // labels.
                        archiveList.clear();
                        // Archive names are read as a 14-digit timestamp and shown in dashed date
                        // and colon time form.
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                        SimpleDateFormat newFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        int index = 1;
                        for (final String file : list) {
                            Date date = null;
                            try {
                                date = formatter.parse(file);
                            } catch (ParseException e) {
                                Logger.error(e);
                            }
                            // A name that does not parse is logged and shown as-is.
                            String formatDate = date != null ? newFormatter.format(date) : file;
                            Label label = new Label("[STD]" + formatDate, skin);
                            label.addListener(new ClickListener() {
                                @Override
                                public void clicked(InputEvent event, float x, float y) {
                                    // The dialog is created per click, and the confirm prompt
                                    // shows the raw file name.
                                    Dialog askDialog = new Dialog("手中三国", skin);
                                    ClickListener okClick = new ClickListener() {
                                        @Override
                                        public void clicked(InputEvent event, float x, float y) {
                                            Gdx.app.postRunnable(new Runnable() {
                                                @Override
                                                public void run() {
                                                    GameUtils.showToast("恢复存档中，请稍候...");
                                                }
                                            });
                                            // Creates one "sango" folder under the external path
                                            // before the restore is triggered.
                                            String backupDir = GameContext.getInstance().mainGame.platform.getExternalPath() + "/sango";
                                            File dir = new File(backupDir);
                                            dir.mkdir();
                                            // Passes the raw file name, not the formatted label
                                            // text.
                                            GameContext.getInstance().mainGame.platform.restoreArchive(file);
                                        }
                                    };
                                    // Null cancel action: declining only closes the dialog.
                                    GameUtils.showConfirmDialog(askDialog, "要将存档恢复到" + file + "么？", okClick, null);
                                }
                            });
                            // index starts at 1 and is tested before it increments, so the first
                            // label tests 1 and gets no break, and the second tests 2 and ends the
                            // row.
                            archiveList.add(label);
                            // 每两个存档换一行
                            if (index++ % 2 == 0)
                                archiveList.row();
                        }
                    } else {
                        // An empty or null list replaces any earlier entries with a single
                        // placeholder.
                        archiveList.clear();
                        archiveList.add("[STD]无");
                    }
                } else
                    GameUtils.showToast("请求服务器结果时发生错误，请重试！");
            } catch (InterruptedException | ExecutionException e) {
                GameUtils.showToast("请求服务器结果时发生错误，请重试！");
            }
            // Hides the loading dialog on success, failure and exception alike.
            if (GameContext.getInstance().mainGame.getCurrentScreen() != null)
                GameContext.getInstance().mainGame.getCurrentScreen().loadingDialog.hide();
        } else GameUtils.showToast("无法获取设备信息，请检查权限设置。");
    }

    @Override
    public void dispose() {
        Logger.info(logTag, "Restore From Server Screen is disposing...");
        super.dispose();
    }

    /**
     * Builds nothing; all widgets come from releaseContent and show().
     */
    @Override
    public final void buildContent() {
    }

}
