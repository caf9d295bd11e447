/*
 * Builds a screen that lists this device's backups on the server and lets the player pay to upload
 * a new one. releaseContent lays out a background, a close image that returns to the main menu,
 * and a full-screen table. That table's rows are a notice, a scrolling archive list and a backup
 * button. The list is filled during layout by a GET request carrying the device identifier and the
 * current time; the calling thread waits for the answer, with the current screen's loading
 * indicator shown around the wait. Confirming the backup button charges points and, only if that
 * succeeds, serializes game data and hands it to the platform for upload.
 */
package com.vallenex.sango.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.net.HttpParametersUtils;
import com.badlogic.gdx.net.HttpRequestBuilder;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.vallenex.sango.asset.GameAssets;
import com.vallenex.sango.asset.ScreenSwitcher;
import com.vallenex.sango.base.event.BlockingHttpListener;
import com.vallenex.sango.base.screen.BaseScreen;
import com.vallenex.sango.entity.type.ScreenEnum;
import com.vallenex.sango.http.FileListListener;
import com.vallenex.sango.util.GameContext;
import com.vallenex.sango.util.GameUtils;
import com.vallenex.sango.util.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public class ArchiveBackupScreen extends BaseScreen {

    private static final String logTag = "com.vallenex.sango.screen.z";

    /**
     * Outer layout table filling the stage; its rows are added in the order notice, archive list,
     * button row, so the row() calls below decide that stacking.
     */
    private Table archiveTable;

    private ScrollPane archiveScroll;
    /**
     * Holds one cell per archive name and is wrapped by archiveScroll, so a long list scrolls
     * inside its own row instead of pushing the button row off screen.
     */
    private Table archiveList;

    public ArchiveBackupScreen() {
        super();
        Logger.log(logTag, "Store to Server Screen is initializing...");
    }

    @Override
    public final void buildContent() {

    }

    /**
     * All widgets are created here while buildContent stays empty, and the network fetch also runs
     * here, so this layout completes only after the request has answered or failed.
     */
    @Override
    public final void releaseContent() {
        // bg
        Image bg = new Image((Texture) GameAssets.getInstance().getAsset("share", "bg"));
        bg.setPosition(0, 0);
        stage.addActor(bg);

        // close
        Image closeImage = new Image((Texture) GameAssets.getInstance().getAsset("share", "close"));
        closeImage.setPosition(1227, stage.getHeight() - 49);
        closeImage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                ScreenSwitcher.getInstance().switchScreen(ScreenEnum.MAIN_MENU);
            }
        });
        stage.addActor(closeImage);

        archiveTable = new Table(skin);
        archiveTable.setFillParent(true);
        archiveTable.setTransform(false);

        // top notice
        archiveTable.add("[STD]备份存档到服务器需要50三国币。");
        archiveTable.row();

        stage.addActor(archiveTable);

        // archive list area
        archiveList = new Table(skin);
        archiveList.setTransform(false);
        archiveList.defaults().width(300);
        archiveScroll = new ScrollPane(archiveList);
        // fill().expand() gives the scroll pane all space left over by the notice row and the
        // button row.
        archiveTable.add(archiveScroll).fill().expand();
        archiveTable.row();

        // fetch archive list from server
        HttpRequestBuilder httpRequestBuilder = new HttpRequestBuilder();
        Map<String, String> params = new HashMap<String, String>();
        String imei = GameContext.getInstance().mainGame.platform.getImei();
        // The list is fetched only for a non-blank identifier that also differs from the literal
        // it is compared with; otherwise only a toast is shown and the list stays empty.
        if (imei != null && !"".contentEquals(imei.trim()) && !"000000000000000".contentEquals(imei)) {
            params.put("imei", imei);
            long now = (new Date()).getTime();
            params.put("now", String.valueOf(now));
            Net.HttpRequest httpRequest = httpRequestBuilder.newRequest()
                    .method(Net.HttpMethods.GET)
                    .url("https://backup.example/client/archive/list")
                    .content(HttpParametersUtils.convertHttpParameters(params))
                    .build();
            FileListListener fileListListener = new FileListListener();
            // The blocking wrapper forwards to fileListListener, whose files field is read below
            // once awaitResult returns, so the names are available without a further callback.
            BlockingHttpListener blockingHttpListener = new BlockingHttpListener(fileListListener);
            // the loading indicator is shown before and hidden after the blocking request
            if (GameContext.getInstance().mainGame.getCurrentScreen() != null) {
                GameContext.getInstance().mainGame.getCurrentScreen().showLoading();
            }
            Gdx.net.sendHttpRequest(httpRequest, blockingHttpListener);
            try {
                // A false result and the two checked exceptions from the wait both end in the same
                // retry toast, leaving the list without entries.
                boolean succeed = blockingHttpListener.awaitResult();
                if (succeed) {
                    // get file list from server returned
                    List<String> archiveNames = fileListListener.files;
                    if (archiveNames != null && archiveNames.size() > 0) {
                        // files exist
                        archiveList.clear();
                        // counter starts at 1, so a row break follows every second name: with
                        // three names the first two share a row and the third starts the next one.
                        int counter = 1;
                        SimpleDateFormat source = new SimpleDateFormat("yyyyMMddHHmmss");
                        SimpleDateFormat target = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date date;
                        for (String archiveName : archiveNames) {
                            try {
                                // parse reads a yyyyMMddHHmmss timestamp from the start of the
                                // name and target reformats it with separators; on failure the
                                // error is logged and the raw name is shown instead.
                                date = source.parse(archiveName);
                            } catch (ParseException e) {
                                Logger.error(e);
                                date = null;
                            }
                            String archiveDateTime = date != null ? target.format(date) : archiveName;
                            archiveList.add("[STD]" + archiveDateTime);
                            if (counter % 2 == 0) {
                                // change row
                                archiveList.row();
                            }
                            counter++;
                        }
                    } else {
                        // list is empty
                        archiveList.clear();
                        archiveList.add("[STD]无");
                    }
                } else {
                    // http error occur
                    GameUtils.showToast("请求服务器结果时发生错误，请重试！");
                }
            } catch (InterruptedException | ExecutionException e) {
                // http error occur
                GameUtils.showToast("请求服务器结果时发生错误，请重试！");
            }
            // Reached after success, failure and the two caught exceptions alike, so the indicator
            // shown above is hidden again on those paths.
            if (GameContext.getInstance().mainGame.getCurrentScreen() != null) {
                GameContext.getInstance().mainGame.getCurrentScreen().loadingDialog.hide();
            }
        } else {
            GameUtils.showToast("无法获取设备信息，请检查权限设置。");
        }

        Table buttonTable = new Table(skin);
        // Declared final so the confirm listener nested below can remove it.
        final Button backupButton = new Button(skin);
        backupButton.add("[BLACK]备份");
        backupButton.addListener(new ClickListener() {
            // A click only opens a confirmation dialog; nothing is charged until that dialog's
            // confirm listener runs.
            @Override
            public void clicked(InputEvent event, float x, float y) {

                // show confirm dialog
                GameUtils.showConfirmDialog(
                        new Dialog("手中三国", skin),
                        "备份到服务器需要消耗三国币，继续么？",
                        new ClickListener() {
                            // The button is removed as soon as the dialog is confirmed, before the
                            // charge of 50 points is attempted, so it is gone whether or not
                            // consumePoints then succeeds and this button can start at most one
                            // upload.
                            @Override
                            public void clicked(InputEvent event, float x, float y) {
                                // hide backup button
                                backupButton.remove();
                                // start backup once the coins are paid
                                if (GameUtils.consumePoints(50, 15, "备份存档到服务器")) {
                                    // Backup data is built from the device identifier and passed
                                    // to the platform upload only after consumePoints returns
                                    // true.
                                    String archiveJson = GameUtils.backupGameData(
                                            GameContext.getInstance().mainGame.platform.getImei());
                                    GameContext.getInstance().mainGame.platform.uploadArchive(archiveJson, 1);
                                }
                            }
                        }, null);
            }
        });
        buttonTable.add(backupButton);
        // The button table becomes the last row of archiveTable, below the scrolling list.
        archiveTable.add(buttonTable);

    }

    @Override
    public void show() {
        Logger.log(logTag, "Store to Server Screen is showing...");
        super.show();
    }

    @Override
    public void dispose() {
        Logger.log(logTag, "Store to Server Screen is disposing...");
        super.dispose();
    }

}
