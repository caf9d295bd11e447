/*
 * Shows the online ladder screen. releaseContent builds the header bar with the player's coin
 * count, which it fetches synchronously, along with the scrollable ranking table and the settings
 * and back buttons. It then calls buildLoadingDialog, which shows the current screen's loading
 * dialog, requests the ranking list, fills pkTable through showPkList and hides the dialog again.
 * Each ranking row offers a view button and, for other players, a challenge button. The challenge
 * path runs a server check, a confirm dialog, a coin deduction and a signed challenge request,
 * then resets pkTable and reloads the list. The handlers share state through pkTable and
 * GameContext.targetImei.
 */
package com.vallenex.sango.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpParametersUtils;
import com.badlogic.gdx.net.HttpRequestBuilder;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.vallenex.sango.asset.ScreenSwitcher;
import com.vallenex.sango.base.event.BlockingHttpListener;
import com.vallenex.sango.base.screen.BaseScreen;
import com.vallenex.sango.base.widget.BorderedBar;
import com.vallenex.sango.entity.type.ScreenEnum;
import com.vallenex.sango.http.PkListListener;
import com.vallenex.sango.server.domain.PkListInfo;
import com.vallenex.sango.util.GameConstants;
import com.vallenex.sango.util.GameContext;
import com.vallenex.sango.util.GameUtils;
import com.vallenex.sango.util.Logger;
import com.vallenex.sango.util.SignUtil;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * 在线天梯赛界面。
 */
public class OnlinePkScreen extends BaseScreen {

    /**
     * Log tag; it holds the fully qualified class name, so log lines carry the package prefix.
     */
    private static final String TAG = OnlinePkScreen.class.getName();

    /**
     * 排名表。
     */
    Table pkTable;
    /**
     * 排名表的滚动面板。
     */
    private ScrollPane scrollPane;
    /**
     * 顶部的文本框，用于显示拥有的三国币。
     */
    private BorderedBar headerBar;
    /**
     * 顶部的文本框上的提示文字。
     */
    private Label infoLabel;

    /**
     * 根据本 Screen 设计的 Table.
     */
    private Table rootTable;

    /**
     * 构造全新的在线天梯赛界面。
     */
    public OnlinePkScreen() {
        Logger.log(TAG, "Online PK Screen is initializing...");

        /* 初始化根表格 */
        this.rootTable = new Table(skin);
        // Filling the parent makes the root table size itself to the stage, so the scroll pane's
        // expand() has room to grow.
        rootTable.setFillParent(true);
        // Turning transform off lets the table draw without its own matrix push, at the cost of
        // ignoring rotation and scale on it.
        rootTable.setTransform(false);
        /* 将根表格加入舞台 */
        stage.addActor(rootTable);
    }


    /**
     * Left empty; every widget is created in releaseContent instead.
     */
    @Override
    public final void buildContent() {

    }

    /**
     * Runs all the UI construction and then blocks on two server calls, the coin query and the
     * ranking list, before returning.
     */
    @Override
    public final void releaseContent() {
        /* 顶部的文本框 */
        headerBar = new BorderedBar(camera.viewportWidth, 50, GameConstants.shadowColor);
        infoLabel = new Label("[WHITE]目前，你拥有?个三国币[]。挑战成功有机率掉落锻造石。", skin);
        Table infoTable = new Table(skin);
        // The inner table fills the header bar so the label is centred inside it.
        infoTable.setFillParent(true);
        infoTable.add(infoLabel);
        headerBar.addActor(infoTable);
        rootTable.add(headerBar);

        // The new row puts the ranking scroll pane below the header.
        rootTable.row();

        /* 排名表 */
        this.pkTable = new Table(skin);
        pkTable.setTransform(false);
        scrollPane = new ScrollPane(pkTable);
        // colspan(4) lets the scroll pane span the columns that the action table below also spans,
        // and fill().expand() gives it all leftover height.
        rootTable.add(scrollPane).fill().expand().colspan(4).align(Align.center);

        rootTable.row();

        /* 表头 */
        pkTable.add("[BLACK]排名[]");
        // The header cells here carry no widths; the rebuild after a challenge adds fixed widths,
        // so the header layout can differ between the first load and a reload.
        pkTable.add("[BLACK]昵称[]");
        pkTable.add("[BLACK]挑战者[]");
        pkTable.add("[BLACK]三国币[]");
        pkTable.add("[BLACK]掉落机率[]");
        pkTable.add("[BLACK]胜/负[]");
        pkTable.add("[BLACK]允许自建武将[]");
        pkTable.add("[BLACK]可用操作[]");

        // Ends the header row; showPkList appends data rows after it, eight cells per row to match
        // these columns.
        pkTable.row();

        /* 操作行，显示设置和返回按钮 */
        Table actionTable = new Table(skin);
        /* 我的设置按钮 */
        Button settings = new Button(skin);
        settings.add("[BLACK]设置");
        settings.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The settings button targets the player's own IMEI, so the role list that opens
                // is the player's own.
                GameContext.getInstance().targetImei = GameContext.getInstance().mainGame.platform.getImei();
                /* 转至在线角色列表界面 */
                ScreenSwitcher.getInstance().switchScreen(ScreenEnum.ONLINE_ROLE_LIST, null, 0, 1==1);
            }
        });
        // The literal 0 and the always-true 1==1 are passed where the view button passes the
        // defender's coins and allowUserDefined flag.
        actionTable.add(settings);

        /* 返回游戏按钮 */
        Button btn = new Button(skin);
        btn.add("[BLACK]返回");
        btn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Leaves the ladder and returns to the game, passing a welcome-back string to the
                // switcher.
                ScreenSwitcher.getInstance().switchScreen(ScreenEnum.BACK_TO_GAME, "欢迎继续游戏！");
            }
        });
        actionTable.add(btn);
        // The action row spans 4 columns, the same as the scroll pane above it.
        rootTable.add(actionTable).colspan(4);



        // Synchronous call; the raw response string is inserted into the label without parsing, so
        // whatever the server returns is shown as the coin count.
        String pointStr = GameUtils.getServerResponse("http://game-server.example/client/points/query");
        infoLabel.setText("[WHITE]目前，你拥有[#DA7900]" + pointStr + "[]个三国币。挑战成功有机率掉落锻造石。");

        // Must run after pkTable and its header row exist, because showPkList appends to it.
        buildLoadingDialog();
    }

    /**
     * Also called again from the challenge callback, once pkTable has been cleared and given a new
     * header, so it only appends rows and never clears the table itself.
     */
    final void buildLoadingDialog() {

        /* 如果向着 PK List 发送服务请求的话，自然需要 loading */
        if (GameContext.getInstance().mainGame.getCurrentScreen() != null) {
            // The null check guards the case where no screen is current yet; the same check
            // precedes hiding the dialog at the end.
            GameContext.getInstance().mainGame.getCurrentScreen().showLoading();
        }


        PkListListener pkListListener = new PkListListener();
        // PkListListener is wrapped so that awaitResult can report the outcome while the parsed
        // list is read from pkListListener.pkList.
        BlockingHttpListener blockingHttpListener = new BlockingHttpListener(pkListListener);
        HttpRequestBuilder httpRequestBuilder = new HttpRequestBuilder();
        /* 服务着数据接口的表单参数 */
        Map<String,String> params = new HashMap<>();
        // The current millisecond timestamp is sent as a "now" parameter; every request on this
        // screen includes one.
        params.put("now", String.valueOf(new Date().getTime()));
        /* 服务着数据接口 */
        Net.HttpRequest httpRequest = httpRequestBuilder.newRequest()
                .method(Net.HttpMethods.GET)
                .url("http://game-server.example/online/v1/pk/list")
                .content(HttpParametersUtils.convertHttpParameters(params))
                .build();
        /* 发送服务请求 */
        Gdx.net.sendHttpRequest(httpRequest, blockingHttpListener);


        // Both failure routes, a false result and an exception, show the same toast and leave the
        // table with only its header.
        try {
            /* 接受服务器的响应，并判定结果是否成功。如果失败则用 Toast 提示 */
            if (!blockingHttpListener.awaitResult()) {
                GameUtils.showToast("请求服务器结果时发生错误，请重试！");
            } else {
                List<PkListInfo> domainList = pkListListener.pkList;
                // A successful response with a null list adds no rows and shows no toast.
                if (domainList != null){
                    showPkList(domainList);
                }
            }
        } catch (InterruptedException | ExecutionException e) {
            GameUtils.showToast("请求服务器结果时发生错误，请重试！");
        }

        if (GameContext.getInstance().mainGame.getCurrentScreen() != null) {
            // Runs on every path, success, failure and exception, so the loading dialog is always
            // dismissed.
            GameContext.getInstance().mainGame.getCurrentScreen().loadingDialog.hide();
        }
    }

    /**
     * 利用 PkListInfo 的数据列表来填充 pkTable 的行和列
     *
     * @param domainList 来自服务器的数据
     */
    private void showPkList(List<PkListInfo> domainList) {
        // Formats the drop rate with exactly two decimals, rounded half-up and without grouping;
        // for example, 2000 coins gives 2000/1000*0.1*100 = 20 and shows as "20.00%".
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(2);
        nf.setMinimumFractionDigits(2);
        nf.setRoundingMode(RoundingMode.HALF_UP);
        nf.setGroupingUsed(false);

        // The rank shown is i+1, while i itself (zero-based) is what the challenge request sends
        // as listNo.
        for (int i = 0; i < domainList.size(); ++i) {
            final PkListInfo domain = domainList.get(i);

            /* 1. 排名 */
            pkTable.add("[BLACK]" + String.valueOf(i + 1) + "[]").width(50);

            /* 2. 昵称 */
            if (domain.getMainCoinInfo().getNickname() != null) {
                pkTable.add("[BLACK]" + domain.getMainCoinInfo().getNickname() + "[]");
            } else {
                // Players without a nickname are shown with a fixed anonymous name.
                pkTable.add("[BLACK]" + "无名氏" + "[]");
            }

            /* 3. 挑战者昵称 */
            if(domain.getLastCoinInfo() != null && domain.getLastCoinInfo().getNickname()!=null) {
                // For the last challenger there are three cases: a nickname, a challenger without
                // a nickname (anonymous name), or no challenger at all ("无").
                pkTable.add("[BLACK]" + domain.getLastCoinInfo().getNickname() + "[]");
            }else if(domain.getLastCoinInfo() != null && domain.getLastCoinInfo().getNickname()==null) {
                pkTable.add("[BLACK]" + "无名氏" + "[]");
            }else {
                pkTable.add("[BLACK]" + "无"+ "[]");
            }

            /* 4. 三国币数量 */
            pkTable.add("[RED]" + domain.getCoins() + "[]");

            /* 5. 掉落机率 */
            pkTable.add("[RED]" + nf.format(domain.getCoins()/1000*0.1f * 100) + "%[]");

            /* 6. 胜和负的次数 */
            pkTable.add("[BLACK]" + domain.getWin() + "/" + domain.getLose() + "[]");

            /* 7. 是否允许自定义武将 */
            pkTable.add("[BLACK]" + (domain.isAllowUserDefined() ? "是" : "否") + "[]");

            /* 8. 可用操作（查看，挑战） */

            /* 可用操作的表格组织 */
            Table actionTable = new Table(skin);
            /* 查看按钮，可以无条件点击 */
            Button viewBtn = new Button(skin);
            viewBtn.add("[BLACK]查看");
            // Viewing has no precondition: it stores the defender's IMEI and passes the defender's
            // coins and allowUserDefined flag to the role list screen.
            viewBtn.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    /* 将防守者的 IMEI 号存起来 */
                    GameContext.getInstance().targetImei=domain.getImei();
                    /* 转至在线角色列表界面 */
                    ScreenSwitcher.getInstance().switchScreen(ScreenEnum.ONLINE_ROLE_LIST, null, domain.getCoins(), domain.isAllowUserDefined());
                }
            });
            actionTable.add(viewBtn);
            /* 如果查看的不是自己的武将的话，就显示挑战按钮 */
            if (!GameContext.getInstance().mainGame.platform.getImei().contentEquals(domain.getImei())) {
                /* 挑战按钮 */
                Button atkBtn = new Button(skin);
                atkBtn.add("[BLACK]挑战");
                /* 提交给服务器的排名序号，从 0 开始 */
                final int listNo = i;
                // listNo is copied from the loop index into a final local so the listener can
                // capture it; it equals the row's zero-based position in domainList.
                atkBtn.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        /* 将防守者的 IMEI 号存起来 */
                        GameContext.getInstance().targetImei=domain.getImei();

                        // The pre-check sends the challenger's and keeper's IMEIs; the reply
                        // decides the outcome: "0" allows the challenge, "1" and "2" show a toast,
                        // and anything else or null does nothing.
                        Map<String,String> params = new HashMap<>();
                        params.put("imeiChallenger", GameContext.getInstance().mainGame.platform.getImei());
                        params.put("imeiKeeper", GameContext.getInstance().targetImei);
                        params.put("now", String.valueOf(new Date().getTime()));
                        String returnVal = GameUtils.postRequest("http://game-server.example/online/v1/pk/check", params);

                        if(returnVal!=null) {
                            if ("0".contentEquals(returnVal)) {
                                // The confirm dialog is built inside postRunnable, which defers it
                                // to a later frame on the render thread.
                                Gdx.app.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        Dialog confirmDialog = new Dialog("手中三国", skin);

                                        ClickListener clickListener = new ClickListener() {
                                            @Override
                                            public void clicked(InputEvent event, float x, float y) {
                                                // The challenge costs the defender's coin count; the
                                                // challenge request is sent only when consumePoints
                                                // returns true.
                                                boolean result = GameUtils.consumePoints(domain.getCoins(), 17, "在线挑战" + GameContext.getInstance().targetImei);
                                                if (result) {
                                                    Map<String,String> params = new HashMap<>();
                                                    // The sign covers the keeper IMEI, the challenger
                                                    // IMEI, listNo and characters 12 to 19 of the
                                                    // platform signature, joined in that order;
                                                    // substring throws if the signature is shorter than
                                                    // 20 characters.
                                                    String sign = SignUtil.sign(GameContext.getInstance().targetImei +
                                                            GameContext.getInstance().mainGame.platform.getImei() +
                                                            listNo +
                                                            GameContext.getInstance().mainGame.platform.getSignature().substring(12, 20));

                                                    params.put("imeiChallenger", GameContext.getInstance().mainGame.platform.getImei());
                                                    params.put("imeiKeeper", GameContext.getInstance().targetImei);
                                                    params.put("listNo", String.valueOf(listNo));
                                                    params.put("sign", sign);
                                                    params.put("now", String.valueOf(new Date().getTime()));

                                                    // Results "0", "1" and "-1" each show a toast; any
                                                    // other non-null value shows nothing, but the table
                                                    // is still refreshed.
                                                    String challengeResult = GameUtils.postRequest("http://game-server.example/online/v1/pk/challenge", params);
                                                    if(challengeResult!=null) {
                                                        if (challengeResult.contentEquals("0")) {
                                                            GameUtils.showToast("挑战成功！");
                                                        } else if (challengeResult.contentEquals("1")) {
                                                            GameUtils.showToast("挑战成功！消耗了1000币，获得了1块锻造石！");
                                                        } else if (challengeResult.contentEquals("-1")) {
                                                            GameUtils.showToast("挑战失败！");
                                                        }
                                                        // The refresh is deferred with postRunnable so the
                                                        // table is rebuilt on the render thread after the
                                                        // request returns.
                                                        Gdx.app.postRunnable(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // clear() removes every row, including the header,
                                                                // so the header is added again before
                                                                // buildLoadingDialog appends fresh rows.
                                                                pkTable.clear();
                                                                pkTable.add("[BLACK]排名[]").width(50);
                                                                pkTable.add("[BLACK]昵称[]").width(300);
                                                                pkTable.add("[BLACK]挑战者[]").width(300);
                                                                pkTable.add("[BLACK]三国币[]").width(100);
                                                                pkTable.add("[BLACK]掉落机率[]");
                                                                pkTable.add("[BLACK]胜/负[]").width(100);
                                                                pkTable.add("[BLACK]允许自建武将[]").width(150);
                                                                pkTable.add("[BLACK]可用操作[]");

                                                                pkTable.row();
                                                                // Re-queries the list, so ranks, coins and win/loss
                                                                // counts reflect the finished challenge.
                                                                buildLoadingDialog();
                                                            }
                                                        });
                                                    }
                                                }
                                            }
                                        };

                                        GameUtils.showConfirmDialog(confirmDialog,
                                                "挑战该用户需要"+domain.getCoins()+"三国币。挑战成功则获得奖励。\n继续么？",
                                                clickListener, null);
                                    }
                                });
                            } else if ("1".contentEquals(returnVal)) {
                                GameUtils.showToast("请先进行设置！");
                            } else if ("2".contentEquals(returnVal)) {
                                GameUtils.showToast("擂主已经设定了自建武将不可参加比赛！");
                            }

                        }
                    }
                });
                actionTable.add(atkBtn);
            } else {
                // The player's own row gets an empty cell in place of the challenge button, so
                // every action table has two cells.
                actionTable.add();
            }
            // The nested action table fills the eighth column, under the "可用操作" header.
            pkTable.add(actionTable);
            pkTable.row();
        }
    }

    @Override
    public void show() {
        // Logs before delegating to BaseScreen.show().
        Logger.log(TAG, "Online PK Screen is showing...");
        super.show();
    }

    @Override
    public void dispose() {
        Logger.log(TAG, "Online PK Screen is disposing...");
        // headerBar is only assigned in releaseContent, so disposing before that runs would hit a
        // null here.
        headerBar.refresh();
        super.dispose();
    }
}
