/*
 * Shows this device's referral code with a copy button, lets the user enter someone else's code to
 * claim an award, and lists who referred this device and whom it referred. Every server exchange
 * is built the same way: show the loading dialog, post form parameters, wait on a
 * BlockingHttpListener, then read the wrapped listener's fields. The loading dialog is hidden
 * afterwards whatever the outcome. The constructor creates the table and inviter label, and
 * releaseContent fills them. releaseContent then hands off to buildMenuDialog, which appends more
 * rows to the same table, so the order of those calls sets the layout.
 */
package com.vallenex.sango.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpParametersUtils;
import com.badlogic.gdx.net.HttpRequestBuilder;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.vallenex.sango.base.event.BlockingHttpListener;
import com.vallenex.sango.base.screen.BaseScreen;
import com.vallenex.sango.entity.type.ScreenEnum;
import com.vallenex.sango.http.CoinListListener;
import com.vallenex.sango.http.ResultListener;
import com.vallenex.sango.http.SuccessListener;
import com.vallenex.sango.asset.ScreenSwitcher;
import com.vallenex.sango.server.domain.CoinInfo;
import com.vallenex.sango.util.GameContext;
import com.vallenex.sango.util.GameUtils;
import com.vallenex.sango.util.Logger;
import com.vallenex.sango.util.SignUtil;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

// 推荐码绑定及看推荐情况屏幕
public class ReferScreen extends BaseScreen {

    private static final String logTag = ReferScreen.class.getName();

    /**
     * Two-column table filling the stage; cells land in the order they are added, so rows from
     * releaseContent always sit above those from buildMenuDialog.
     */
    private Table contentTable;
    /**
     * Created empty so its row can be laid out before the inviter request answers; it is filled
     * only when that request succeeds.
     */
    private Label inviterLabel;

    /**
     * Builds only the empty table and label, which releaseContent relies on already existing.
     */
    public ReferScreen() {
        super();
        Logger.info(logTag, "Refer Screen is initializing...");

        inviterLabel = new Label("", skin);

        contentTable = new Table(skin);
        contentTable.setFillParent(true);
        contentTable.setTransform(false);
        stage.addActor(contentTable);
    }

    @Override
    public void show() {
        Logger.info(logTag, "Refer Screen is showing...");
        super.show();
    }

    @Override
    public void dispose() {
        Logger.info(logTag, "Refer Screen is disposing...");
        super.dispose();
    }

    /**
     * Adds three rows, then waits on two server calls in turn: the inviter name here, then the
     * referral list in buildMenuDialog.
     */
    @Override
    public final void releaseContent() {

        // 推广码：每个字符的八进制值后接 "9"
        String imei = GameContext.getInstance().mainGame.platform.getImei();
        // Each character becomes its octal code followed by a 9, a digit octal never uses, so it
        // marks where one character ends: '3' is 51, octal 63, and '5' is 53, octal 65, so "35"
        // becomes "639659".
        StringBuffer encode = new StringBuffer();
        char imeiChars[] = imei.toCharArray();
        for (char imeiChar : imeiChars) {
            encode.append(Integer.toOctalString(imeiChar) + "9");
        }
        String encodedCode = encode.toString();
        contentTable.add("[WHITE]你的推广码是：" + encodedCode).align(Align.right);

        Button copyButton = new Button(skin);
        copyButton.add("[BLACK]复制");
        copyButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The clipboard copy and the toast run later on the application thread, not inside
                // the click handler.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        GameContext.getInstance().mainGame.platform.copyToClipboard(encodedCode);
                        GameUtils.showToast("复制成功！");
                    }
                });
            }
        });
        contentTable.add(copyButton);
        contentTable.row();

        contentTable.add("[WHITE]请输入你的推荐码：").align(Align.right);

        Button inputButton = new Button(skin);
        inputButton.add("[BLACK]输入");
        inputButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Nothing is sent until the user confirms the text dialog.
                Input.TextInputListener listener = new Input.TextInputListener() {
                    @Override
                    public void input(final String text) {
                        // The award request runs on the application thread; the entered text is
                        // trimmed so surrounding spaces are not sent as part of the code.
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                final String refCode = text.trim();
                                final SuccessListener resultListener = new SuccessListener();
                                BlockingHttpListener bl = new BlockingHttpListener(resultListener);
                                if (GameContext.getInstance().mainGame.getCurrentScreen() != null)
                                    GameContext.getInstance().mainGame.getCurrentScreen().showLoading();
                                HttpRequestBuilder requestBuilder = new HttpRequestBuilder();
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("imei", GameContext.getInstance().mainGame.platform.getImei());
                                params.put("isEmulator", String.valueOf(GameContext.getInstance().mainGame.platform.isEmulator()));
                                params.put("refCode", refCode);
                                // Signs the same imei, emulator flag and trimmed refCode that go
                                // into the params, concatenated in that order, plus characters 12
                                // through 19 of the platform signature; a signature shorter than
                                // 20 characters makes substring throw.
                                String sign = SignUtil.sign(GameContext.getInstance().mainGame.platform.getImei() +
                                        String.valueOf(GameContext.getInstance().mainGame.platform.isEmulator()) +
                                        refCode +
                                        GameContext.getInstance().mainGame.platform.getSignature().substring(12, 20));
                                params.put("sign", sign);
                                // Millisecond timestamp sent alongside but not included in the
                                // signed string.
                                params.put("now", String.valueOf(new java.util.Date().getTime()));
                                Net.HttpRequest httpGet = requestBuilder.newRequest().method("POST").url("http://server.example/client/ref/award").content(HttpParametersUtils.convertHttpParameters(params)).build();
                                Gdx.net.sendHttpRequest(httpGet, bl);

                                try {
                                    // Three outcomes: a result with success set shows the award
                                    // toast, a result without it reports the code as invalid, and
                                    // a false result or an exception asks for a retry.
                                    if (bl.awaitResult()) {
                                        if (resultListener.success)
                                            GameUtils.showToast("你获得了500个三国币！");
                                        else
                                            GameUtils.showToast("你输入的推荐码已经失效或不存在！");
                                    } else GameUtils.showToast("请求服务器结果时发生错误，请重试！");
                                } catch (InterruptedException | ExecutionException e) {
                                    GameUtils.showToast("请求服务器结果时发生错误，请重试！");
                                }

                                // Reached on every outcome, so the loading dialog never stays up
                                // after the request ends.
                                if (GameContext.getInstance().mainGame.getCurrentScreen() != null)
                                    GameContext.getInstance().mainGame.getCurrentScreen().loadingDialog.hide();
                            }
                        });
                    }

                    // Cancelling the dialog sends nothing and shows nothing.
                    @Override
                    public void canceled() {

                    }
                };
                // Empty initial text and hint, so the field starts blank.
                Gdx.input.getTextInput(listener, "请输入推荐码", "", "");
            }
        });
        contentTable.add(inputButton);
        contentTable.row();

        contentTable.add("[WHITE]推荐你的人：").align(Align.right);
        contentTable.add(inviterLabel);
        contentTable.row();

        // Fetches the inviter's name by IMEI; on failure the label keeps its empty text and a
        // retry toast appears.
        final ResultListener resultListener = new ResultListener();
        BlockingHttpListener bl = new BlockingHttpListener(resultListener);
        if (GameContext.getInstance().mainGame.getCurrentScreen() != null)
            GameContext.getInstance().mainGame.getCurrentScreen().showLoading();
        HttpRequestBuilder requestBuilder = new HttpRequestBuilder();
        Map<String, String> params = new HashMap<String, String>();
        params.put("imei", GameContext.getInstance().mainGame.platform.getImei());
        params.put("now", String.valueOf(new java.util.Date().getTime()));
        Net.HttpRequest httpGet = requestBuilder.newRequest().method("POST").url("http://server.example/client/ref/name").content(HttpParametersUtils.convertHttpParameters(params)).build();
        Gdx.net.sendHttpRequest(httpGet, bl);

        try {
            if (bl.awaitResult()) {
                inviterLabel.setText(resultListener.result);
            } else GameUtils.showToast("请求服务器结果时发生错误，请重试！");
        } catch (InterruptedException | ExecutionException e) {
            GameUtils.showToast("请求服务器结果时发生错误，请重试！");
        }

        if (GameContext.getInstance().mainGame.getCurrentScreen() != null)
            GameContext.getInstance().mainGame.getCurrentScreen().loadingDialog.hide();

        // Must come after the rows above, because buildMenuDialog appends to the same table.
        buildMenuDialog();
    }

    @Override
    public final void buildContent() {
    }

    /**
     * Appends a header, one nickname and last-login row per referred person, and a back button.
     * The back button is added only when the request returns a result, so on failure only the
     * toast appears.
     */
    private void buildMenuDialog() {
        final CoinListListener resultListener = new CoinListListener();
        BlockingHttpListener bl = new BlockingHttpListener(resultListener);
        if (GameContext.getInstance().mainGame.getCurrentScreen() != null)
            GameContext.getInstance().mainGame.getCurrentScreen().showLoading();
        HttpRequestBuilder requestBuilder = new HttpRequestBuilder();
        Map<String, String> params = new HashMap<String, String>();
        // The raw IMEI is sent as refCode, not the octal-encoded form shown to the user.
        params.put("refCode", GameContext.getInstance().mainGame.platform.getImei());
        params.put("now", String.valueOf(new java.util.Date().getTime()));
        Net.HttpRequest httpGet = requestBuilder.newRequest().method("POST").url("http://server.example/client/ref/list").content(HttpParametersUtils.convertHttpParameters(params)).build();
        Gdx.net.sendHttpRequest(httpGet, bl);

        try {
            if (bl.awaitResult()) {
                List<CoinInfo> list = resultListener.coins;
                // A null or empty list skips the header and rows, but the back button is still
                // added.
                if (list != null && list.size() > 0) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // Spans both columns so the header sits above the two-column list.
                    contentTable.add("[WHITE]你推荐的人: ").colspan(2);
                    contentTable.row();
                    contentTable.add("昵称");
                    contentTable.add("最近登陆");
                    contentTable.row();
                    for (CoinInfo coinInfo : list) {
                        // A referred person with no nickname gets a placeholder text instead.
                        if (coinInfo.getNickname() == null) contentTable.add("未登陆社区");
                        else contentTable.add(coinInfo.getNickname());
                        // Each entry's getRefDate value is formatted with the pattern above for
                        // the second column.
                        contentTable.add(sdf.format(coinInfo.getRefDate()));
                        contentTable.row();
                    }
                }

                Button backButton = new Button(skin);
                backButton.add("[BLACK]返回");
                backButton.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        ScreenSwitcher.getInstance().switchScreen(ScreenEnum.MAIN_MENU);
                    }
                });
                contentTable.add(backButton);
            } else GameUtils.showToast("请求服务器结果时发生错误，请重试！");
        } catch (InterruptedException | ExecutionException e) {
            GameUtils.showToast("请求服务器结果时发生错误，请重试！");
        }

        if (GameContext.getInstance().mainGame.getCurrentScreen() != null)
            GameContext.getInstance().mainGame.getCurrentScreen().loadingDialog.hide();
    }
}
