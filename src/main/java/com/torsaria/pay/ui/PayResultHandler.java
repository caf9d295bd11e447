package com.torsaria.pay.ui;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * Stores the finished order and moves the pager to the result page.
 */
final class PayResultHandler implements PayCompleteCallback {
    /**
     * Callback that stores the completed order and shows pager page 3.
     */
    final PayDialogFragment fragment;

    private PayResultHandler(PayDialogFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The byte argument is ignored. It only gives a package-visible route to the private
     * constructor.
     */
    PayResultHandler(PayDialogFragment fragment, byte unused) {
        this(fragment);
    }

    @Override
    public final void onPayComplete(Context context, String orderId, int result, String channel, int balance, float amount, String message) {
        try {
            // orderInfo replaces page 3 before the adapter refresh so the refreshed pages see the
            // new order. Any exception is printed and swallowed.
            PayDialogFragment.orderInfo = PayOrder.create(context, orderId, String.valueOf(result), channel,
                    String.valueOf(balance), amount, message, PayDialogFragment.resultListener);
            PayDialogFragment.fragments.set(3, PayDialogFragment.orderInfo);

            PayDialogFragment.pagerAdapter.notifyDataSetChanged();
            // Page 3 is the result page, reached with a smooth scroll.
            PayDialogFragment.viewPager.setCurrentItem(3, true);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
