/*
 * Runs the payment flow as a dialog fragment around a pager. The order parameters, panels, adapter
 * and pager are kept in static fields so that listeners and handlers in the package can reach them
 * without a fragment reference. newInstance stores the order data. onCreate installs a
 * PayResultHandler as the completion callback. onCreateView builds a title bar above the pager and
 * opens page 1, or builds the recharge panel and opens page 2. onActivityCreated sizes the window
 * and blocks plain cancelling, and onKey decides what the back key does on each page.
 */
package com.torsaria.pay.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torsaria.pay.PayConnect;
import com.torsaria.pay.PayResultListener;
import com.torsaria.pay.PayTools;
import com.torsaria.pay.ResourceKeyIds;
import com.torsaria.pay.ResourceKeys;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class PayDialogFragment extends DialogFragment implements DialogInterface.OnKeyListener {
    private String message = "";
    /**
     * These order values are static, so a later newInstance call replaces them for every instance.
     */
    static String payName = "";
    static String orderId = "";
    static String payDesc = "";
    static float payAmount = 0.0f;
    static String channel = "";
    static String payMethod = "";
    static String payNote = "";

    static PayResultListener resultListener;
    static PayCompleteCallback payCallback;
    public static PayPager viewPager;
    public static LoginResultHandler accountPanel;
    public static RegisterPanel loginPanel;
    public static PageSwitchListener registerPanel;
    public static RechargeFragment payPanel;
    static PayPagerAdapter pagerAdapter;
    /**
     * PayResultHandler writes index 3 of this list, so it must hold at least four entries before a
     * payment completes, or the resulting exception is only printed.
     */
    static ArrayList fragments;
    static PayRecord orderRecord;
    static PayProcessor payProcessor;
    static PayOrder orderInfo;

    /**
     * Every argument except context goes into static fields; the returned fragment carries no
     * arguments Bundle of its own.
     */
    public static PayDialogFragment newInstance(Context context, String payName, String orderId, float amount, String payDesc, String payMethod, String payNote, PayResultListener resultListener) {
        PayDialogFragment frag = new PayDialogFragment();
        PayDialogFragment.payName = payName;
        PayDialogFragment.orderId = orderId;
        PayDialogFragment.payAmount = amount;
        PayDialogFragment.payDesc = payDesc;
        PayDialogFragment.payMethod = payMethod;
        PayDialogFragment.payNote = payNote;
        PayDialogFragment.resultListener = resultListener;
        return frag;
    }

    /**
     * Lazily creates the shared panel on first call and returns the same object afterwards; the
     * next two getters work the same way.
     */
    public static LoginResultHandler getAccountPanel() {
        if (accountPanel == null) {
            accountPanel = new LoginResultHandler();
        }
        return accountPanel;
    }

    public static void dismissFragment(DialogFragment fragment) {
        fragment.dismiss();
    }

    public static void setPayCallback(PayCompleteCallback callback) {
        payCallback = callback;
    }

    public static RegisterPanel getLoginPanel() {
        if (loginPanel == null) {
            loginPanel = new RegisterPanel();
        }
        return loginPanel;
    }

    public static PageSwitchListener getRegisterPanel() {
        if (registerPanel == null) {
            registerPanel = new PageSwitchListener();
        }
        return registerPanel;
    }

    /**
     * Returns the shared adapter, which stays null until onCreateView has run.
     */
    public PayPagerAdapter getPagerAdapter() {
        if (pagerAdapter != null) {
            return pagerAdapter;
        }
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dialog is 25 px narrower than the screen and 92% of its height. Example: on a
        // 1080x1920 screen, the width is 1055 and the height is (int)(1920 x 0.92) = 1766.
        int screenWidth = NetworkHelper.getInstance(getActivity()).getScreenWidth() - 25;
        int screenHeight = NetworkHelper.getInstance(getActivity()).getScreenHeight();
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = screenWidth;
        params.height = (int) ((double) screenHeight * 0.92d);
        getDialog().getWindow().setAttributes(params);
        // Non-cancelable, so the back key reaches onKey instead of dismissing the dialog directly.
        getDialog().setCancelable(false);
        getDialog().setOnKeyListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set in onCreate because onCreateView passes payCallback to RechargeFragment.newInstance,
        // and onCreate always runs first; the byte argument only selects the package constructor.
        setPayCallback(new PayResultHandler(this, (byte) 0));

        // The theme id is resolved by name at run time; if the name is missing, getIdentifier
        // gives 0 and setStyle falls back to the default theme for STYLE_NO_TITLE.
        setStyle(DialogFragment.STYLE_NO_TITLE,
                getResources().getIdentifier(ResourceKeys.decode(ResourceKeyIds.dialogThemeName),
                        ResourceKeys.decode(ResourceKeyIds.dialogThemeType),
                        getActivity().getPackageName()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All ids are resolved by name in the host package; any missing name gives 0, and that
        // view is left with no background or image.
        int panelBackgroundId = getActivity().getResources().getIdentifier(
                ResourceKeys.decode(ResourceKeyIds.panelBackgroundName),
                ResourceKeys.decode(ResourceKeyIds.drawableType),
                getActivity().getPackageName());

        int titleBarBackgroundId = getActivity().getResources().getIdentifier(
                ResourceKeys.decode(ResourceKeyIds.titleBarBackgroundName),
                ResourceKeys.decode(ResourceKeyIds.drawableType),
                getActivity().getPackageName());

        String prefix = ResourceKeys.decode(ResourceKeyIds.titleImagePrefix);
        int titleImageId = getActivity().getResources().getIdentifier(
                prefix + "A".replace("A", "") + "ps",
                ResourceKeys.decode(ResourceKeyIds.drawableType),
                getActivity().getPackageName());

        RelativeLayout mainLayout = new RelativeLayout(getActivity());
        mainLayout.setBackgroundResource(panelBackgroundId);

        // Title bar: LinearLayout with id 999, centered, containing title image
        LinearLayout titleContainer = new LinearLayout(getActivity());
        // The pager container's BELOW rule reads this id, so it must be set before that rule is
        // added.
        titleContainer.setId(999);
        titleContainer.setGravity(Gravity.CENTER);
        titleContainer.setBackgroundResource(titleBarBackgroundId);

        ImageView titleImage = new ImageView(getActivity());
        titleImage.setId(998);
        titleImage.setImageResource(titleImageId);
        titleContainer.addView(titleImage);

        // Pager container: LinearLayout with id 997, gravity CENTER, containing ViewPager with id 996
        LinearLayout pagerContainer = new LinearLayout(getActivity());
        pagerContainer.setId(997);
        pagerContainer.setGravity(Gravity.CENTER);
        // Static, so each new view replaces the pager that onKey, PayResultHandler and other
        // listeners use.
        viewPager = new PayPager(getActivity());
        viewPager.setId(996);
        pagerContainer.addView(viewPager);

        // LayoutParams for title bar: MATCH_PARENT width, 48dp height, alignParentTop, centerHorizontal
        RelativeLayout.LayoutParams titleBarLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleBarLP.height = LoginViewBuilder.dpToPx(getActivity(), 48.0f);
        titleBarLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        titleBarLP.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // LayoutParams for pager container: MATCH_PARENT both, below title bar, centerInParent
        RelativeLayout.LayoutParams pagerContainerLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pagerContainerLP.addRule(RelativeLayout.BELOW, titleContainer.getId());
        pagerContainerLP.addRule(RelativeLayout.CENTER_IN_PARENT);

        mainLayout.addView(titleContainer, titleBarLP);
        mainLayout.addView(pagerContainer, pagerContainerLP);

        // Setup pager adapter
        pagerAdapter = new PayPagerAdapter(this, getFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to four pages on each side of the current one attached, so panels keep their
        // state as the user moves between pages.
        viewPager.setOffscreenPageLimit(4);

        // Navigate to appropriate page
        if (PayConnect.PAY_NAME == null) {
            viewPager.setCurrentItem(1);
        } else {
            payPanel = RechargeFragment.newInstance(payName, orderId, payAmount, payDesc, payMethod, payNote,
                    payCallback, viewPager, PayConnect.PAY_NAME, PayConnect.PAY_BALANCE);
            pagerAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(2);
        }

        return mainLayout;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // After the superclass detach, clears by reflection the Fragment field named by the
            // decoded key. If the running support library lacks that field or access fails, the
            // error is rethrown unchecked and crashes the detach.
            String fieldName = ResourceKeys.decode(ResourceKeyIds.detachFieldName);
            Field field = Fragment.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the ACTION_DOWN (0) event of the back key is handled; other keys and the up event
        // go to default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != 0) {
            return false;
        }
        AlertDialog.Builder builder;
        // With no account name, pages 0 and 1 ask before leaving, and every other page silently
        // consumes the back key.
        if (PayTools.isNull(PayConnect.PAY_NAME)) {
            if (viewPager.getCurrentItem() == 0 || viewPager.getCurrentItem() == 1) {
                builder = new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("当前操作未完成，确定放弃吗？").setPositiveButton("确  定", new ConfirmLeaveListener(this));
                builder.setNegativeButton("取  消", new CancelLeaveListener(this)).create().show();
            }
            return true;
        }
        // With an account name, back on page 0 or 1 scrolls to page 2, page 2 asks before exiting,
        // page 3 returns false to allow default handling, and any other page consumes the key.
        if (viewPager.getCurrentItem() == 0 || viewPager.getCurrentItem() == 1) {
            viewPager.setCurrentItem(2, true);
        } else {
            if (viewPager.getCurrentItem() == 2) {
                builder = new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("当前操作未完成，确定放弃吗？").setPositiveButton("确  定", new ConfirmExitListener(this));
                builder.setNegativeButton("取  消", new CancelExitListener(this)).create().show();
            } else if (viewPager.getCurrentItem() == 3) {
                return false;
            }
        }
        return true;
    }
}
