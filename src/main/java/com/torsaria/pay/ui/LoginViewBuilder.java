/*
 * Builds account and password form widgets in code instead of from XML: a transparent rounded
 * dialog shell, a title bar, full-width buttons, a back/submit button row and icon-plus-EditText
 * input rows. Drawables are looked up by name in the host package at run time, and getIdentifier
 * returns 0 for a missing name, which leaves that view with no background. Sizes given in dp go
 * through dpToPx, which reads a density shared by every instance and set by the constructor, so an
 * instance must exist before dpToPx gives real sizes. Builders that return a List put the root
 * view first, followed by the inner widgets the caller needs to wire up.
 */
package com.torsaria.pay.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.List;

public class LoginViewBuilder {
    /**
     * Used to create every view and to resolve drawable names against its package.
     */
    private Context context;
    /**
     * Static, so all instances share it and the latest constructor call wins; it stays 0.1 until
     * the first instance is built.
     */
    private static float density = 0.1f;

    public LoginViewBuilder(Context ctx) {
        this.context = ctx;
        // Overwrites the shared density, which changes what dpToPx returns for every caller,
        // including static callers in other classes.
        density = ctx.getResources().getDisplayMetrics().density;
    }

    /**
     * Rounds half up by adding 0.5 before truncating, and uses the shared density rather than the
     * context argument. Example: density 1.5 and 5dp gives 7.5 + 0.5 = 8.0, so the result is 8 px.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * density + 0.5f);
    }

    /**
     * Wraps content in a dialog with no title and a clear background, and attaches callback to the
     * dialog's key events through DialogKeyListener. Any exception is printed and null is
     * returned, so callers must check for null.
     */
    public Dialog showDialog(View content, Action2 callback) {
        try {
            Dialog dialog = new Dialog(context, android.R.style.Theme_Dialog);
            // Gives all four corners a radius of 5 px (each corner takes an x and a y value, which
            // makes eight floats); with a fully transparent paint, only the content view's own
            // drawing shows.
            ShapeDrawable shape = new ShapeDrawable(new RoundRectShape(new float[] {
                    5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f
            }, null, null));
            shape.getPaint().setColor(Color.parseColor("#00FFFFFF"));
            // requestWindowFeature has to come before the content is set, because Android throws
            // once a window has content.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(shape);
            dialog.getWindow().setContentView(content);
            // A tap outside does not close the dialog, but the back key can still cancel it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);
            dialog.show();
            dialog.setOnKeyListener(new DialogKeyListener(this, dialog, callback));
            return dialog;
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
        return null;
    }

    /**
     * Returns a RelativeLayout holding an optional logo, the title text and an optional close
     * button. Left padding starts at 16dp, becomes 24dp for the "修改密码" title, and hasBackBtn then
     * overrides both with 8dp, because each setPadding replaces the previous one.
     */
    public View createTitleBar(String titleText, boolean hasCloseBtn, Action2 backCallback, boolean centerTitle, boolean hasBackBtn) {
        RelativeLayout titleContainer = new RelativeLayout(context);
        titleContainer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        titleContainer.setPadding(dpToPx(context, 16.0f), 0, 0, 0);

        if ("修改密码".equals(titleText)) {
            titleContainer.setPadding(dpToPx(context, 24.0f), 0, 0, 0);
        }

        ImageView iconView = new ImageView(context);
        // Without centerTitle, the icon view is still added but has no image, so it takes no
        // visible space.
        if (centerTitle) {
            iconView.setBackgroundResource(context.getResources()
                    .getIdentifier("wplogin_title_center_logo", "drawable", context.getPackageName()));
        }

        TextView titleTextView = new TextView(context);
        // String.valueOf turns a null title into the text "null" rather than throwing.
        titleTextView.setText(String.valueOf(titleText));
        titleTextView.setTextSize(19.0f);
        titleTextView.setTextColor(Color.BLACK);

        ImageView closeBtn = new ImageView(context);
        closeBtn.setBackgroundResource(context.getResources()
                .getIdentifier("wplogin_title_selector", "drawable", context.getPackageName()));

        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With hasBackBtn, the title group sits at the left edge; otherwise it is centred in the
        // bar.
        if (hasBackBtn) {
            titleContainer.setPadding(dpToPx(context, 8.0f), 0, 0, 0);
            titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            titleLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        }

        RelativeLayout.LayoutParams closeBtnLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        closeBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        closeBtnLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        LinearLayout titleLeftLayout = new LinearLayout(context);
        titleLeftLayout.setOrientation(0);
        titleLeftLayout.setGravity(Gravity.CENTER_VERTICAL);
        titleLeftLayout.addView(iconView);

        LinearLayout spacer = new LinearLayout(context);
        // An 8dp-wide gap between the logo and the title text; -2 is WRAP_CONTENT for the height.
        spacer.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(context, 8.0f), -2));
        titleLeftLayout.addView(spacer);
        titleLeftLayout.addView(titleTextView);

        LinearLayout closeBtnWrapper = new LinearLayout(context);
        closeBtnWrapper.setPadding(0, 0, 0, 0);
        closeBtnWrapper.addView(closeBtn);

        titleContainer.addView(titleLeftLayout, titleLayoutParams);
        // The close button is added only when hasCloseBtn is true, but its click listener is
        // attached either way.
        if (hasCloseBtn) {
            titleContainer.addView(closeBtnWrapper, closeBtnLayoutParams);
        }

        closeBtn.setOnClickListener(new BackClickListener(this, backCallback));
        return titleContainer;
    }

    /**
     * Builds a full-width quick-login button; enabled picks the normal selector drawable, and
     * otherwise a second selector is used. -1 is opaque white text. The padding is in raw pixels,
     * not dp. The LinearLayout params assume the button is placed in a LinearLayout.
     */
    public Button createQuickLoginButton(String text, boolean enabled) {
        Button btn = new Button(context);
        btn.setGravity(Gravity.CENTER);
        btn.setText(text);
        btn.setTextSize(18.0f);
        btn.setTextColor(-1);

        int bgRes;
        if (enabled) {
            bgRes = context.getResources()
                    .getIdentifier("wplogin_btn_quick_login_selector", "drawable", context.getPackageName());
        } else {
            bgRes = context.getResources()
                    .getIdentifier("wplogin_btn_quick_login_selector2", "drawable", context.getPackageName());
        }

        btn.setBackgroundResource(bgRes);
        btn.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        btn.setPadding(12, 8, 12, 8);
        return btn;
    }

    /**
     * Returns [row, backBtn, submitBtn]; callers read the buttons by index to attach listeners.
     * paddingTop is in dp. Each half has weight 1, so the two buttons split the width equally. The
     * outer edges get 16dp and each side of the middle gets 8dp, which gives a 16dp gap between
     * the buttons.
     */
    public List createBackSubmitRow(int paddingTop, boolean enabled) {
        List result = new ArrayList();

        LinearLayout container = new LinearLayout(context);
        container.setPadding(0, dpToPx(context, (float) paddingTop), 0, 0);

        LinearLayout leftCol = new LinearLayout(context);
        leftCol.setGravity(Gravity.CENTER);
        leftCol.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Button backBtn = new Button(context);
        backBtn.setGravity(Gravity.CENTER);
        backBtn.setText("返    回");
        backBtn.setTextSize(18.0f);
        backBtn.setTextColor(-1);
        backBtn.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        int backBgRes;
        // When disabled, the back button borrows the register button's second selector and the
        // submit button borrows the quick-login second selector.
        if (enabled) {
            backBgRes = context.getResources()
                    .getIdentifier("wplogin_btn_back_selector", "drawable", context.getPackageName());
        } else {
            backBgRes = context.getResources()
                    .getIdentifier("wplogin_btn_quick_regist_selector2", "drawable", context.getPackageName());
        }

        backBtn.setBackgroundResource(backBgRes);
        backBtn.setPadding(12, 8, 12, 8);

        LinearLayout rightCol = new LinearLayout(context);
        rightCol.setGravity(Gravity.CENTER);
        rightCol.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Button submitBtn = new Button(context);
        submitBtn.setGravity(Gravity.CENTER);
        submitBtn.setText("提    交");
        submitBtn.setTextSize(18.0f);
        submitBtn.setTextColor(-1);
        submitBtn.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        int submitBgRes;
        if (enabled) {
            submitBgRes = context.getResources()
                    .getIdentifier("wplogin_btn_commit_selector", "drawable", context.getPackageName());
        } else {
            submitBgRes = context.getResources()
                    .getIdentifier("wplogin_btn_quick_login_selector2", "drawable", context.getPackageName());
        }

        submitBtn.setBackgroundResource(submitBgRes);
        submitBtn.setPadding(12, 8, 12, 8);

        rightCol.addView(submitBtn);
        leftCol.addView(backBtn);

        LinearLayout leftWrapper = new LinearLayout(context);
        leftWrapper.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        // 3 is Gravity.LEFT and 5 (on the right half) is Gravity.RIGHT, which push the two buttons
        // toward the outer edges.
        leftWrapper.setGravity(3);
        leftWrapper.setPadding(dpToPx(context, 16.0f), 0, dpToPx(context, 8.0f), 0);

        LinearLayout rightWrapper = new LinearLayout(context);
        rightWrapper.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        rightWrapper.setGravity(5);
        rightWrapper.setPadding(dpToPx(context, 8.0f), 0, dpToPx(context, 16.0f), 0);

        leftWrapper.addView(leftCol);
        rightWrapper.addView(rightCol);
        container.addView(leftWrapper);
        container.addView(rightWrapper);

        result.add(container);
        result.add(backBtn);
        result.add(submitBtn);
        return result;
    }

    /**
     * Returns [container, input, clearBtn]; clearBtn is returned even when hasClearBtn is false
     * and it was never added. Text changes go to changeCallback through AccountTextWatcher, and
     * clear taps go to clearCallback. The padding arguments are raw pixels.
     */
    public List createAccountInput(String currentValue, Action2 changeCallback, Action2 clearCallback,
                                   boolean hasClearBtn, int paddingLeft, int paddingTop, int paddingBottom) {
        List result = new ArrayList();

        RelativeLayout container = new RelativeLayout(context);
        container.setGravity(Gravity.CENTER_VERTICAL);
        container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.setBackgroundResource(context.getResources()
                .getIdentifier("wplogin_et_dialog_bg", "drawable", context.getPackageName()));

        LinearLayout leftPart = new LinearLayout(context);
        leftPart.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView userIcon = new ImageView(context);
        userIcon.setBackgroundResource(context.getResources()
                .getIdentifier("wplogin_et_username", "drawable", context.getPackageName()));
        leftPart.addView(userIcon);

        EditText input = new EditText(context);
        input.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        input.setSingleLine(true);

        // A null or empty value shows the "账号" hint instead of setting empty text.
        if (currentValue != null && !"".equals(currentValue)) {
            input.setText(currentValue);
        } else {
            input.setHint("账号");
        }

        input.setBackgroundColor(Color.parseColor("#00000000"));
        input.setTextSize(15.0f);
        input.setTextColor(Color.BLACK);
        // The input wrapper fills the RelativeLayout from the left edge, on top of the user icon,
        // so 36 extra pixels of left padding start the text past the icon.
        input.setPadding(paddingLeft + 36, paddingTop, 0, paddingBottom);
        // Limits typed or pasted text to 30 characters.
        input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(30) });
        input.addTextChangedListener(new AccountTextWatcher(this, changeCallback));

        LinearLayout wrapper = new LinearLayout(context);
        wrapper.setPadding(0, dpToPx(context, 8.0f), 0, 0);
        wrapper.setGravity(Gravity.CENTER_VERTICAL);
        wrapper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        wrapper.addView(input);

        ImageView clearBtn = new ImageView(context);
        clearBtn.setBackgroundResource(context.getResources()
                .getIdentifier("wplogin_iv_et_right_bg", "drawable", context.getPackageName()));
        clearBtn.setOnClickListener(new ClearClickListener(this, clearCallback));

        LinearLayout clearWrapper = new LinearLayout(context);
        clearWrapper.setGravity(Gravity.CENTER);
        clearWrapper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        clearWrapper.addView(clearBtn);

        RelativeLayout.LayoutParams leftLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        leftLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        leftLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        RelativeLayout.LayoutParams wrapperLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        RelativeLayout.LayoutParams clearLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        clearLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // A 1px right margin keeps the clear button just inside the background's right edge.
        clearLayoutParams.setMargins(0, 0, 1, 0);
        clearLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        container.addView(leftPart, leftLayoutParams);
        container.addView(wrapper, wrapperLayoutParams);
        if (hasClearBtn) {
            container.addView(clearWrapper, clearLayoutParams);
        }

        result.add(container);
        result.add(input);
        result.add(clearBtn);
        return result;
    }

    /**
     * Returns [container, input]. forOld gives a plain-text field with the username icon;
     * otherwise the field uses the password icon, password input type and masking. The hint
     * follows the two flags: (false,false) "密码", (false,true) "新密码", (true,false) "账号",
     * (true,true) "新账号".
     */
    public List createPasswordInput(String currentValue, boolean forOld, boolean forNew) {
        List result = new ArrayList();

        LinearLayout container = new LinearLayout(context);
        container.setGravity(Gravity.CENTER_VERTICAL);
        container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.setBackgroundResource(context.getResources()
                .getIdentifier("wplogin_et_dialog_bg", "drawable", context.getPackageName()));

        ImageView iconView = new ImageView(context);
        int iconRes;
        if (forOld) {
            iconRes = context.getResources()
                    .getIdentifier("wplogin_et_username", "drawable", context.getPackageName());
        } else {
            iconRes = context.getResources()
                    .getIdentifier("wplogin_et_password", "drawable", context.getPackageName());
        }
        iconView.setBackgroundResource(iconRes);

        EditText input = new EditText(context);
        input.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        input.setSingleLine(true);
        if (!forOld) {
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(30) });

        // A non-empty currentValue is not copied in; a fixed ten-asterisk string is shown instead,
        // so reading this field back returns the asterisks, not the stored value.
        if (currentValue != null && !"".equals(currentValue)) {
            input.setText("**********");
        } else if (!forOld && !forNew) {
            input.setHint("密码");
        } else if (!forOld && forNew) {
            input.setHint("新密码");
        } else if (forOld && !forNew) {
            input.setHint("账号");
        } else if (forOld && forNew) {
            input.setHint("新账号");
        }

        // The keyboard shows a Done action instead of Next.
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        input.setBackgroundColor(Color.parseColor("#00000000"));
        input.setTextSize(15.0f);
        input.setTextColor(Color.BLACK);

        if (!forOld) {
            input.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        LinearLayout wrapper = new LinearLayout(context);
        wrapper.setPadding(0, dpToPx(context, 8.0f), 0, 0);
        wrapper.setGravity(Gravity.CENTER_VERTICAL);
        wrapper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        wrapper.addView(input);

        container.addView(iconView);
        container.addView(wrapper);

        result.add(container);
        result.add(input);
        return result;
    }

    /**
     * Returns [container, input] for a horizontal row (orientation 0) with an icon and a field
     * limited to 30 characters. The hints ask for more than six characters, but nothing here
     * enforces that minimum.
     */
    public List createInputRow(boolean forOld) {
        List result = new ArrayList();

        LinearLayout container = new LinearLayout(context);
        container.setGravity(Gravity.CENTER_VERTICAL);
        container.setOrientation(0);
        container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.setBackgroundResource(context.getResources()
                .getIdentifier("wplogin_et_dialog_bg", "drawable", context.getPackageName()));

        LinearLayout iconWrapper = new LinearLayout(context);
        iconWrapper.setGravity(Gravity.CENTER);
        iconWrapper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView iconView = new ImageView(context);
        int iconRes;
        if (forOld) {
            iconRes = context.getResources()
                    .getIdentifier("wplogin_et_username", "drawable", context.getPackageName());
        } else {
            iconRes = context.getResources()
                    .getIdentifier("wplogin_et_password", "drawable", context.getPackageName());
        }
        iconView.setBackgroundResource(iconRes);
        iconWrapper.addView(iconView);

        EditText input = new EditText(context);
        input.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        input.setSingleLine(true);

        if (forOld) {
            input.setHint("请输入6位以上账号");
        } else {
            // Only the non-forOld row uses the password input type; unlike createPasswordInput, no
            // transformation method is set here.
            input.setHint("请输入6位以上密码");
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        input.setTextSize(15.0f);
        input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(30) });
        input.setTextColor(Color.BLACK);
        input.setBackgroundColor(Color.parseColor("#00000000"));

        LinearLayout inputWrapper = new LinearLayout(context);
        inputWrapper.setPadding(0, dpToPx(context, 8.0f), 0, 0);
        inputWrapper.setGravity(Gravity.CENTER);
        inputWrapper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        inputWrapper.addView(input);

        container.addView(iconWrapper);
        container.addView(inputWrapper);

        result.add(container);
        result.add(input);
        return result;
    }

    /**
     * Same shape as createQuickLoginButton, but uses the register selector pair: the first
     * drawable when enabled, the second when not.
     */
    public Button createRegisterButton(String text, boolean enabled) {
        Button btn = new Button(context);
        btn.setGravity(Gravity.CENTER);
        btn.setText(text);
        btn.setTextSize(18.0f);
        btn.setTextColor(-1);

        int bgRes;
        if (enabled) {
            bgRes = context.getResources()
                    .getIdentifier("wplogin_btn_quick_regist_selector", "drawable", context.getPackageName());
        } else {
            bgRes = context.getResources()
                    .getIdentifier("wplogin_btn_quick_regist_selector2", "drawable", context.getPackageName());
        }

        btn.setBackgroundResource(bgRes);
        btn.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        btn.setPadding(12, 8, 12, 8);
        return btn;
    }
}
