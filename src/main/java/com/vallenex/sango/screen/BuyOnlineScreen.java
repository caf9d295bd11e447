/*
 * Shows an in-game purchase page: a close image, a wrapped notice ending with the player's coin
 * balance fetched from the server, one table column per price tier with a QR image, coin count,
 * money amount and buy button, and a button that claims a stone award. The tier table starts as a
 * built-in default, which the constructor swaps for a shorter list on iOS. On Android,
 * releaseContent replaces it with a table decrypted from locale strings, but only when its
 * signature matches; a mismatch shows a toast and exits two seconds later. buildContent loads the
 * asset group that releaseContent draws from, and dispose unloads it.
 */
package com.vallenex.sango.screen;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.net.HttpParametersUtils;
import com.badlogic.gdx.net.HttpRequestBuilder;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.Timer;
import com.vallenex.sango.asset.GameAssets;
import com.vallenex.sango.asset.ScreenSwitcher;
import com.vallenex.sango.base.event.BlockingHttpListener;
import com.vallenex.sango.base.screen.BaseScreen;
import com.vallenex.sango.dao.LocaleDao;
import com.vallenex.sango.entity.type.ScreenEnum;
import com.vallenex.sango.http.ResultListener;
import com.vallenex.sango.util.AesCodec;
import com.vallenex.sango.util.GameContext;
import com.vallenex.sango.util.GameUtils;
import com.vallenex.sango.util.Logger;
import com.vallenex.sango.util.SignUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public class BuyOnlineScreen extends BaseScreen {
	private final static String TAG = BuyOnlineScreen.class.getName();

	private Table contentTable;
	/**
	 * Each row is {money amount, coin count}. Column 0 feeds the 元 label and the pay amount;
	 * column 1 feeds the 币 label, the pay title and the points parameter of the notify URL. The
	 * number of rows sets how many columns the table lays out.
	 */
	private int[][] prices = new int[][] { 
			{ 10, 1100 }, 
			{ 20, 2300 }, 
			{ 30, 3500 }, 
			{ 40, 4800 }, 
			{ 50, 6000 }, 
			{ 100, 13000 }, };
	private Label infoLabel;

	public BuyOnlineScreen() {
		super(24);
		Logger.info(TAG, "Buy Online Screen is initializing...");
		contentTable = new Table(skin);
		contentTable.setFillParent(true);
		contentTable.setTransform(false);
		// The iOS table is set at construction, so it is already in place when releaseContent
		// builds the layout from it.
		if (Gdx.app.getType() == Application.ApplicationType.iOS) {
			prices = new int[][] { 
					{ 12, 1120 }, 
					{ 30, 3500 }, 
					{ 50, 6000 }, 
					{ 108, 14000 }, };
		}
	}

	@Override
	public final void buildContent() {
		// assets group
		GameAssets.getInstance().loadGroup("buy_online");
	}

	@Override
	public final void releaseContent() {
		// The stage draws actors in the order they are added, so the background goes first and the
		// close image and table are drawn over it.
		Image bg = new Image(((Texture) GameAssets.getInstance().getAsset(
				"share", "bg")));
		bg.setPosition(0, 0);
		stage.addActor(bg);
		// close
		Image returnImg = new Image(((Texture) GameAssets.getInstance()
				.getAsset("share", "close")));
		// Measuring from stage.getHeight() keeps the close image a fixed distance below the top
		// edge, whatever the stage height.
		returnImg.setPosition(1227, stage.getHeight() - 49);
		returnImg.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				ScreenSwitcher.getInstance();
				ScreenSwitcher.switchScreen(ScreenEnum.MAIN_MENU);
			}
		});
		stage.addActor(returnImg);
		stage.addActor(contentTable);
		
		// 解密价格表并校验签名
		if (Gdx.app.getType() == Application.ApplicationType.Android) {
			LocaleDao locale = GameContext.getInstance().mainGame.platform.getConfig().getLocaleDao();
			try {
				// The tier text and its stored digest both come from locale translations and are
				// decrypted with the same key; if decryption throws, the catch below only logs it
				// and the earlier table stays.
				String source = AesCodec.decrypt("password", locale.translate("buyOnelineMap"));
				String md5 = AesCodec.decrypt("password", locale.translate("buyOnelineMapMD5"));
				
				// The decrypted tier text is signed again and compared with the decrypted stored
				// digest; only an exact match lets the text replace the table.
				String srout = SignUtil.sign(source);
				if (srout.contentEquals(md5)) {
					// Rows are split on ';' and columns on ','. For example, "10,1100;20,2300"
					// becomes {{10,1100},{20,2300}}.
					String[] lines = source.split(";");
					prices = new int[lines.length][];
					for (int i = 0; i < lines.length; i++) {
						String line = lines[i];
						String[] cols = line.split(",");
						prices[i] = new int[cols.length];
						for (int j = 0; j < cols.length; j++) {
							prices[i][j] = Integer.valueOf(cols[j]);
						}
					}
				} else {
					GameUtils.showToast("请勿修改游戏！");
					// The exit waits two seconds so the toast is visible before the platform
					// closes the game.
					Timer.schedule(new Timer.Task() {
						@Override
						public void run() {
							GameContext.getInstance().mainGame.platform.exit();
						}
					}, 2);
				}
			} catch (Exception e) { Logger.error(e);}
		}

		// The buffer is kept so the balance can be appended later and the whole text set on the
		// label again; the label is first added holding only the notice.
		StringBuffer sb = new StringBuffer();
		sb.append("[STD]手中三国的不断发展离不开每个热心玩家的支持!获取的资金我们主要用于对游戏质量的改善和服务器的租用。感谢你的支持！");
		sb.append("注意：三国币是与手机绑定的。[WHITE]支付前请领取红包，扫描下方的二维码或者支付宝中直接搜索[][RED]5058588[][WHITE]!");
		infoLabel = new Label(sb.toString(),
				skin);
		infoLabel.setWrap(true);
		contentTable.add(infoLabel).colspan(6).align(Align.center).width(camera.viewportWidth - 100);
		contentTable.row();
		// Whatever string the server call returns is inserted into the text as it is.
		String balance = GameUtils.getServerResponse("http://server.example/client/points/query");
		sb.append("你目前拥有 ").append(balance).append(" 个三国币。[]");
		infoLabel.setText(sb.toString());
		// Loops from 1 to prices.length inclusive, so there is one QR cell per tier, and every
		// tier shows the same image.
		for (int i = 1; i < prices.length + 1; i++) {
			final Image qrcode = new Image(((Texture) GameAssets.getInstance().getAsset("buy_online", "alipay")));
			qrcode.setScaling(Scaling.fit);
			contentTable.add(qrcode).height(250);
		}
		contentTable.row();
		
		// Tier i uses colors[i], so the coin label and money label of one tier share a colour; the
		// array holds six entries.
		final Color[] colors = new Color[] { Color.GREEN, Color.YELLOW, Color.BLUE, Color.CYAN, Color.PINK, Color.RED };
		for (int i = 0; i < prices.length; i++) {
			Label label = new Label(prices[i][1] + "币", skin);
			label.setColor(colors[i]);
			contentTable.add(label);
		}
		contentTable.row();
		for (int i = 0; i < prices.length; i++) {
			Label label = new Label(prices[i][0] + "元", skin);
			label.setColor(colors[i]);
			contentTable.add(label);
		}
		contentTable.add();
		contentTable.row();
		for (int i = 0; i < prices.length; i++) {
			// A final copy of i is captured so each listener reads its own tier's row when
			// clicked.
			final int index = i;
			Button button = new Button(skin);
			button.add(new Label("[BLACK]购    买", skin));
			button.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// The current time in milliseconds serves as the payment id, so two clicks in
					// the same millisecond would get the same id.
					String payId = String.valueOf(System.currentTimeMillis());
					String imei = GameContext.getInstance().mainGame.platform.getImei();
					// For tier {10, 1100}: payAmount is 10.0, the title is "1100个三国币", the
					// description is "支付10.0元，购买1100个三国币", and the notify URL carries points=1100.
					float payAmount = (float)(prices[index][0]);
					String payTitle = prices[index][1] + "个三国币";
					String payDescription = "支付" + payAmount + "元，购买" + payTitle;
					String notifyUrl = "http://server.example/pay/notify?points=" + prices[index][1];
					// Only Android starts a payment; on any other platform the click does nothing.
					switch (Gdx.app.getType()) {
					case Android:
						GameContext.getInstance().mainGame.platform.startPay(
								imei, 
								payId, 
								payAmount, 
								payTitle, 
								payDescription, 
								notifyUrl);
						break;
					default:
						break;
					}
				}
			});
			contentTable.add(button);
		}
		contentTable.row();

		Button getStonesBtn = new Button(skin);
		getStonesBtn.add(new Label("[BLACK]领取锻造石", skin));
		getStonesBtn.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The loading indicator goes on the current screen before the request, and the
				// last step of this handler hides it again.
				if (GameContext.getInstance().mainGame.getCurrentScreen() != null) {
					GameContext.getInstance().mainGame.getCurrentScreen().showLoading();
				}
				// load http data from server
				HttpRequestBuilder requestBuilder = new HttpRequestBuilder();
				Map<String, String> param = new HashMap<String, String>();
				String imei = GameContext.getInstance().mainGame.platform.getImei();
				// A null or blank device id, or the placeholder value checked here, stops the
				// claim with a toast before any request is sent.
				if (imei == null || "".contentEquals(imei.trim()) || "000000000000000".contentEquals(imei)) {
					GameUtils.showToast("无法获取设备信息，请检查权限设置。");
					return;
				}
				ResultListener result = new ResultListener();
				// The click handler waits at awaitResult for the request to finish. When it
				// returns true, it reads the body text that the listener stored in result.result.
				BlockingHttpListener listener = new BlockingHttpListener(result);
				param.put("imei", imei);
				// The id is encoded with convertHttpParameters and sent as the content of a GET
				// request.
				Net.HttpRequest request = requestBuilder.newRequest()
						.method("GET")
						.url("http://server.example/client/stones/pay/award")
						.content(HttpParametersUtils.convertHttpParameters(param))
						.build();
				Gdx.net.sendHttpRequest(request, listener);
				try {
					boolean awaitResult = listener.awaitResult();
					if (awaitResult) {
						int value = Integer.valueOf(result.result);
						// A positive number is the count of stones awarded; zero or less gets the
						// toast for not having paid yet or having already claimed.
						if (value > 0) {
							GameUtils.showToast("成功领取了" + value + "个锻造石！");
						} else {
							GameUtils.showToast("你还未充值或者已领取奖励！");
						}
					} else {
						GameUtils.showToast("请求服务器结果时发生错误，请重试！");
					}
				} catch (InterruptedException e) {
					GameUtils.showToast("请求服务器结果时发生错误，请重试！");
				} catch (ExecutionException e) {
					GameUtils.showToast("请求服务器结果时发生错误，请重试！");
				}
				if (GameContext.getInstance().mainGame.getCurrentScreen() != null) {
					GameContext.getInstance().mainGame.getCurrentScreen().loadingDialog.hide();
				}
			}
		});
		// colspan(6) spans the claim button across six columns under the tier columns.
		contentTable.add(getStonesBtn).colspan(6);
		contentTable.row();
	}

	@Override
	public void show() {
		Logger.info(TAG, "Buy Online Screen is showing...");
		super.show();
	}

	@Override
	public void dispose() {
		Logger.info(TAG, "Buy Online Screen is disposing...");
		// assets group
		GameAssets.getInstance().unloadGroup("buy_online");
		super.dispose();
	}

}
