package com.torsaria.pay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The pay dialog's login page (shown first while nobody is logged in) refuses an empty account.
 * The page is hosted straight in the activity: support-v4 r7 has no child fragment manager, so the
 * dialog's pager cannot hold its pages.
 */
@RunWith(RobolectricTestRunner.class)
public class PayDialogFragmentTest {
	@Test
	public void loginPageRefusesEmptyAccount() {
		FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
		PayProcessor page = new PayProcessor();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();

		assertNotNull(find(page.getView(), "余额钱包账号登录"));
		find(page.getView(), "登    录").performClick();
		assertEquals("请选择账号", ShadowToast.getTextOfLatestToast());
	}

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
