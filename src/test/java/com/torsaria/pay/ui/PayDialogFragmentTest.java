/*
 * Drives the pay flow from the game side and from the dialog side. The first test taps through the
 * menus, reads the order Intent the launcher started and builds PayView from it, then feeds a pay
 * result back through the static listener. The other tests host PayProcessor alone and press its
 * login button. The pager is a static field on PayDialogFragment, so tests read and replace it
 * across the whole class.
 */
package com.torsaria.pay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.torsaria.pay.PayConnect;
import com.torsaria.pay.PayView;
import com.vallenex.sango.host.HostDriver;
import com.vallenex.sango.screen.BuyOnlineScreen;
import com.vallenex.sango.screen.MainMenuScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The pay dialog from buying coins. Its pager builds the register and login pages in the dialog
 * (PayView finds the pager for r7's fragment manager); the recharge page then looks up its layout
 * by a hidden name, finds none and ends the showing with Resources.NotFoundException. The login
 * page is therefore also hosted straight in an activity.
 */
@RunWith(RobolectricTestRunner.class)
public class PayDialogFragmentTest {
	@Test
	public void buyOpensPayDialogWithOrder() throws Exception {
		HostDriver d = HostDriver.start();
		assertTrue(d.waitFor(MainMenuScreen.class, 10000));
		d.run(1500);
		d.tap("三   国   币");
		d.run(1500);
		d.tap("在 线 购 买");
		assertTrue(d.waitFor(BuyOnlineScreen.class, 10000));
		d.run(500);
		d.tap("购    买");
		d.run(300);

		// Robolectric records the activity the launcher started instead of opening it, and that
		// Intent's extras carry the order the buy button built.
		Intent order = shadowOf(d.launcher).getNextStartedActivity();
		assertEquals(PayView.class.getName(), order.getComponent().getClassName());
		assertEquals("13000个三国币", order.getStringExtra("productName"));
		assertEquals(100f, order.getFloatExtra("amount", 0), 0);

		// The setup is expected to fail partway, after the pager has been filled, so the checks
		// below read what was built before the failure.
		assertThrows(Resources.NotFoundException.class, () -> Robolectric.buildActivity(PayView.class, order).setup());
		// Item 1 is the login page and item 0 the registration page, as the two text checks
		// confirm.
		assertEquals(1, PayDialogFragment.viewPager.getCurrentItem());
		assertNotNull(find(PayDialogFragment.viewPager.getChildAt(0), "余额钱包账号注册"));
		assertNotNull(find(PayDialogFragment.viewPager.getChildAt(1), "余额钱包账号登录"));

		// how an unpaid order ends (PayFinishClickListener's code 11) reaches the game
		PayView.getPayResultListener().onPayFinish(d.launcher, order.getStringExtra("orderId"), 11, "", 5, 0, "");
		// Running the driver gives the game time to handle the result before its toast is read.
		d.run(100);
		assertEquals("支付未完成！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginPageRefusesEmptyAccount() {
		View page = loginPage();
		// With both fields untouched the login button refuses at once, so the toast is there
		// without idling the looper.
		find(page, "登    录").performClick();
		assertEquals("请选择账号", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginAgainstStandInIsNotLoggedIn() throws Exception {
		View page = loginPage();
		// the failed login turns the dialog's pager back to this page
		PayDialogFragment.viewPager = new PayPager(page.getContext());
		// Depth-first order puts the account field first and the password field second.
		List<EditText> fields = fields(page, new ArrayList<EditText>());
		fields.get(0).setText("player01");
		fields.get(1).setText("secret01");
		// the login server's address is a hidden string: the request cannot be made
		find(page, "登    录").performClick();
		// The request finishes off the main thread. The loop therefore idles the main looper and
		// sleeps in 20 ms steps until the network toast appears, giving up after 100 rounds.
		for (int i = 0; i < 100 && !"网络异常...".equals(ShadowToast.getTextOfLatestToast()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals("网络异常...", ShadowToast.getTextOfLatestToast());
		// PAY_NAME stays null because no login succeeded.
		assertNull(PayConnect.PAY_NAME);
	}

	@Test
	public void closingFindsNoChildManagerToClearUnderR7() {
		// onDetach reaches a field by reflection. That field is absent, so the
		// NoSuchFieldException comes back as the cause of a RuntimeException.
		RuntimeException e = assertThrows(RuntimeException.class, () -> new PayDialogFragment().onDetach());
		assertTrue(e.getCause() instanceof NoSuchFieldException);
	}

	/**
	 * Hosts the page in a plain FragmentActivity. Executing the pending transactions and idling
	 * the looper is what lets getView return the inflated page.
	 */
	private static View loginPage() {
		FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
		PayProcessor page = new PayProcessor();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
		return page.getView();
	}

	/**
	 * Collects EditTexts depth-first into the given list, in child order, and returns that same
	 * list.
	 */
	private static List<EditText> fields(View view, List<EditText> into) {
		if (view instanceof EditText) {
			into.add((EditText) view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			fields(((ViewGroup) view).getChildAt(i), into);
		}
		return into;
	}

	/**
	 * Returns the first view, depth-first, whose text equals the given text exactly, or null.
	 * Buttons are found too because they are TextViews.
	 */
	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
