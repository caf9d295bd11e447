/*
 * Reads the static RechargeFragment.viewPager, not the stored panel. If that pager is null the tap
 * does nothing, and any exception from the animated page change is printed and swallowed.
 */
package com.torsaria.pay.ui;

import android.view.View;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * Switches the recharge pager to page 1.
 */
final class SwitchPageClickListener implements View.OnClickListener {
    final RechargeFragment payPanel;

    SwitchPageClickListener(RechargeFragment fragment) {
        this.payPanel = fragment;
    }

    @Override
    public final void onClick(View v) {
        if (RechargeFragment.viewPager != null) {
            try {
                RechargeFragment.viewPager.setCurrentItem(1, true);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }
}
