/*
 * Shows a screen that explains the ad reward scheme and lists the player's coin, forging-stone and
 * ad-earned totals, each fetched from the server. On Android it also adds buttons for joining
 * groups, opening an ad and claiming the reward. The constructor only prepares the full-screen
 * root table. releaseContent builds every widget, and buildContent does nothing. Claiming sends a
 * GET carrying the device ID, waits on a BlockingHttpListener, and then reads the outcome from the
 * SuccessListener that listener wraps.
 */
package com.vallenex.sango.screen;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.net.HttpParametersUtils;
import com.badlogic.gdx.net.HttpRequestBuilder;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.vallenex.sango.asset.GameAssets;
import com.vallenex.sango.asset.ScreenSwitcher;
import com.vallenex.sango.base.event.BlockingHttpListener;
import com.vallenex.sango.base.screen.BaseScreen;
import com.vallenex.sango.entity.type.ScreenEnum;
import com.vallenex.sango.http.SuccessListener;
import com.vallenex.sango.util.GameContext;
import com.vallenex.sango.util.GameUtils;
import com.vallenex.sango.util.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public class AdAwardScreen extends BaseScreen {

    /**
     * Log tag from the canonical class name, shared by the constructor, show and dispose log
     * lines.
     */
    private static final String TAG = AdAwardScreen.class.getCanonicalName();

    /**
     * First holds only the intro text, then is reset to the intro plus the server totals and group
     * info once all three queries return.
     */
    private Label infoLabel;

    private Table rootTable;

    public AdAwardScreen() {
        Logger.log(TAG, "AdAward Screen is initializing...");
        // The root table fills the stage but is only attached in releaseContent. That happens
        // after the background and close image, so it draws on top of them.
        this.rootTable = new Table(skin);
        this.rootTable.setFillParent(true);
        this.rootTable.setTransform(false);
    }

    /**
     * Nothing to load here; every widget and server query is handled in releaseContent.
     */
    @Override
    public final void buildContent() {
        // pass
    }

    @Override
    public final void releaseContent() {
        // The background sits at the origin and is added first, so every later actor draws over
        // it.
        Image image = new Image((Texture) GameAssets.getInstance().getAsset("share", "bg"));
        image.setPosition(0f, 0f);
        stage.addActor(image);
        Image close = new Image((Texture) GameAssets.getInstance().getAsset("share", "close"));
        // The close icon is placed at a fixed x of 1227 and 49 units below the stage top, so it
        // follows the top edge as stage height changes. Clicking it returns to the main menu.
        close.setPosition(1227f, stage.getHeight() - 49f);
        close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                ScreenSwitcher.getInstance().switchScreen(ScreenEnum.MAIN_MENU);
            }
        });
        stage.addActor(close);

        stage.addActor(this.rootTable);

        // The same buffer serves twice: its intro text becomes the label's first content, then the
        // totals and group info are appended and the label is reset to the whole text with
        // setText.
        StringBuffer sb = new StringBuffer();
        sb.append("[STD]手中三国的不断发展离不开每个热心玩家的支持!");
        sb.append("目前我们有一个巨大的资金缺口，特别是服务器的租用每年都高达5千元左右。");
        sb.append("我们一直坚持免费，你的每一次广告点击不仅能获得三国币，同时又是对本游戏的一次赞助！");
        sb.append("我们对广告点击多的玩家进行回馈奖励活动。");
        sb.append("当你通过广告累计获得1000币时，我们会多奖励100币；");
        sb.append("当你通过广告累计获得2000币时，我们会多奖励200币，以此类推！\n");
        infoLabel = new Label(sb.toString(), skin);
        infoLabel.setWrap(true);
        // Wrapping needs a fixed width; 1280 × 2 / 3 ≈ 853.3 units gives a column two thirds of a
        // 1280-wide layout.
        this.rootTable.add(infoLabel).width(1280f * 2f / 3f);
        this.rootTable.row();
        // The three totals are fetched one after another, and each result is appended as returned
        // between colour markup tags, before the label text is replaced.
        String points = GameUtils.getServerResponse("http://manage.game.example/client/points/query");
        sb.append("你目前拥有[#DA7900]");
        sb.append(points);
        sb.append("[]个三国币。\n");
        String stones = GameUtils.getServerResponse("http://manage.game.example/client/stones/query");
        sb.append("你目前拥有[#DA7900]");
        sb.append(stones);
        sb.append("[]个锻造石。\n");
        String ret = GameUtils.getServerResponse("http://manage.game.example/client/points/ad/query");
        sb.append("你已经通过点击广告获得了[#DA7900]");
        sb.append(ret);
        sb.append("[]个三国币！\n");
        sb.append("\n欢迎你加入QQ群，1群：100000001 （2000人群）, 2群：100000002 （2000人群）,微信公众号：examplegame 。");
        // Only iOS gets the extra red note appended before the label is updated.
        if (Gdx.app.getType() == Application.ApplicationType.iOS) {
            sb.append("\n\n[RED]iOS平台不支持广告显示，请使用游戏内的签到和抢红包功能。[]");
        }
        infoLabel.setText(sb.toString());
        // Only Android builds get the button row; other platforms see the text alone.
        if (Gdx.app.getType() == Application.ApplicationType.Android) {
            Table buttonTable = new Table(skin);
            Button joinGroupOne = new Button(skin);
            joinGroupOne.add(new Label("[BLACK]加 入 1 群", skin));
            joinGroupOne.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // postRunnable defers the platform call to the rendering thread at the start
                    // of the next frame, instead of running it inside the click dispatch.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            GameContext.getInstance().mainGame.platform.joinGroupOne();
                        }
                    });
                }
            });
            buttonTable.add(joinGroupOne);
            Button joinGroupTwo = new Button(skin);
            joinGroupTwo.add(new Label("[BLACK]加 入 2 群", skin));
            joinGroupTwo.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            GameContext.getInstance().mainGame.platform.joinGroupTwo();
                        }
                    });
                }
            });
            buttonTable.add(joinGroupTwo);

            Button awardButton = new Button(skin);
            awardButton.add(new Label("[BLACK]领 取 奖 励", skin));
            awardButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // SuccessListener receives the outcome, and BlockingHttpListener wraps it so
                    // this handler can wait for the response. The loading dialog shown here is
                    // hidden again on every path that follows.
                    SuccessListener successListener = new SuccessListener();
                    BlockingHttpListener blockingHttpListener = new BlockingHttpListener(successListener);
                    if (GameContext.getInstance().mainGame.getCurrentScreen() != null) {
                        GameContext.getInstance().mainGame.getCurrentScreen().showLoading();
                    }
                    HttpRequestBuilder httpRequestBuilder = new HttpRequestBuilder();
                    Map<String, String> params = new HashMap<String, String>();
                    String imei = GameContext.getInstance().mainGame.platform.getImei();
                    // With a null ID, a blank ID or the listed constant ID, the request is never
                    // sent. The loading dialog shown above is hidden and a toast asks the user to
                    // check permissions.
                    if (imei == null || "".contentEquals(imei.trim()) || "000000000000000".contentEquals(imei)) {
                        if (GameContext.getInstance().mainGame.getCurrentScreen() != null) {
                            GameContext.getInstance().mainGame.getCurrentScreen().loadingDialog.hide();
                        }
                        GameUtils.showToast("无法获取设备信息，请检查权限设置。");
                        return;
                    }
                    params.put("imei", imei);
                    // The parameter map, holding only the imei field, is encoded into the content
                    // of a GET request.
                    Net.HttpRequest httpGet = httpRequestBuilder.newRequest()
                            .method("GET")
                            .url("http://manage.game.example/client/points/ad/award")
                            .content(HttpParametersUtils.convertHttpParameters(params))
                            .build();
                    Gdx.net.sendHttpRequest(httpGet, blockingHttpListener);

                    try {
                        // awaitResult holds this handler until the listener completes. True means
                        // a response arrived, and successListener.success then picks between the
                        // claimed and the not-yet-eligible toasts. False, interruption and
                        // execution failure all show the same retry toast.
                        if (blockingHttpListener.awaitResult()) {
                            if (successListener.success) {
                                GameUtils.showToast("领取成功！");
                            } else {
                                GameUtils.showToast("你还未达到下一级别的领取标准，请努力！");
                            }
                        } else {
                            GameUtils.showToast("请求服务器结果时发生错误，请重试！");
                        }
                    } catch (InterruptedException e) {
                        GameUtils.showToast("请求服务器结果时发生错误，请重试！");
                    } catch (ExecutionException e) {
                        GameUtils.showToast("请求服务器结果时发生错误，请重试！");
                    }
                    // Hides the loading dialog whatever the outcome, pairing with the showLoading
                    // call above.
                    if (GameContext.getInstance().mainGame.getCurrentScreen() != null) {
                        GameContext.getInstance().mainGame.getCurrentScreen().loadingDialog.hide();
                    }
                }
            });
            buttonTable.add(awardButton);

            Button openAdButton = new Button(skin);
            openAdButton.add(new Label("[BLACK]打 开 广 告", skin));
            openAdButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            GameContext.getInstance().mainGame.platform.openAd();
                        }
                    });
                }
            });
            buttonTable.add(openAdButton);

            // The button row goes into the second row of the root table, below the wrapped label.
            this.rootTable.add(buttonTable);
        }
    }

    @Override
    public void show() {
        Logger.log(TAG, "AdAward Screen is showing...");
        super.show();
    }

    @Override
    public void dispose() {
        Logger.log(TAG, "AdAward Screen is disposing...");
        super.dispose();
    }

}
