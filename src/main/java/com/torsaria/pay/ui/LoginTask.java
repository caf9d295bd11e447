/*
 * Runs a login request off the main thread and then updates the screen with the result.
 * onPreExecute shows a loading dialog. doInBackground checks the network, posts the login
 * parameters, and on a success status writes a username, password and saved-extra record to file
 * storage; otherwise it keeps the server's message. onPostExecute runs on the main thread and
 * reads the flags that doInBackground set. It saves the credentials to shared preferences, reports
 * 0 or 1 to the callback, and, when a listener was given, opens the payment result page with the
 * product details.
 */
package com.torsaria.pay.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.torsaria.pay.PayResultListener;
import com.torsaria.pay.ResourceKeyIds;
import com.torsaria.pay.ResourceKeys;

import org.json.JSONObject;

/**
 * The Boolean result is true only when the server returned the success status and the file record
 * was written.
 */
public class LoginTask extends AsyncTask<Void, Integer, Boolean>
{
    private String displayName;
    /**
     * The server's response data, set before the status is checked and passed to the callback only
     * on success.
     */
    private String responseData;
    private LoginParams loginParams;
    private Context context;
    private Dialog dialog;
    private LoadingDialog loadingDialog;
    /**
     * Stays empty unless the server answered with a non-success status, so empty also covers
     * exceptions in doInBackground.
     */
    private String errorMessage = "";
    /**
     * Cleared only when the network check fails; an exception in doInBackground leaves it true, so
     * onPostExecute takes the error-message branch.
     */
    private boolean networkAvailable = true;
    /**
     * The product fields, listener and dialog are set only by the second constructor.
     */
    private String productId = "";
    private PayResultListener listener;
    private String productName = "";
    private String productDesc = "";
    private float amount = 0;
    private String notifyUrl = "";
    private String productExtra = "";
    private LoginCallback callback;

    /**
     * With no dialog or listener, a successful login skips both the dismiss and the payment page.
     */
    public LoginTask(Context context, LoginParams loginParams, LoginCallback callback)
    {
        this.context = context;
        this.loginParams = loginParams;
        this.loadingDialog = new LoadingDialog();
        this.loadingDialog.setCancelable(true);
        this.callback = callback;
    }

    public LoginTask(Context context, Dialog dialog, LoginParams loginParams, String productId, String productName, String productDesc, String productExtra, float amount, String notifyUrl, PayResultListener listener, LoginCallback callback)
    {
        this.context = context;
        this.loginParams = loginParams;
        this.dialog = dialog;
        this.productId = productId;
        this.productName = productName;
        this.productDesc = productDesc;
        this.productExtra = productExtra;
        this.amount = amount;
        this.notifyUrl = notifyUrl;
        this.listener = listener;
        this.loadingDialog = new LoadingDialog();
        this.loadingDialog.setCancelable(true);
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params)
    {
        try
        {
            if (NetworkHelper.getInstance(this.context).isNetworkAvailable())
            {
                JSONObject response = ApiClient.post(this.context, UrlParamDecoder.decodeUrlParam("gzasKkBPHBqlqf9-cwqXF_vfYl6ZW_82"), this.loginParams, ResourceKeys.get(ResourceKeyIds.LOGIN_REQUEST));
                // A missing key makes getString throw, which the catch turns into false with
                // errorMessage still empty.
                String status = response.getString(ResourceKeys.get(ResourceKeyIds.STATUS));
                this.responseData = response.getString(ResourceKeys.get(ResourceKeyIds.RESPONSE_DATA));
                if (status.equals(ResourceKeys.get(ResourceKeyIds.STATUS_SUCCESS)))
                {
                    // If the preference is absent, savedExtra is null and the record ends with the
                    // text "null".
                    String savedExtra = this.context.getSharedPreferences(UrlParamDecoder.decodeUrlParam("N4sKwb1RDpPCtVRGeKhx9f_PP8CJaFg6"), Context.MODE_PRIVATE).getString(ResourceKeys.get(ResourceKeyIds.SAVED_EXTRA), null);
                    String record = this.loginParams.getUsername() + "," + this.loginParams.getPassword() + "," + savedExtra;
                    new FileStorage(this.context).writeFile(record, this.loginParams.getUsername(), UrlParamDecoder.decodeUrlParam("3mcl4CFZsTbJI5Jn5JJU_A=="), true);
                    return Boolean.valueOf(true);
                }
                // Kept so that onPostExecute can show the server's own reason for the failure.
                this.errorMessage = response.getString(ResourceKeys.get(ResourceKeyIds.MESSAGE));
                return Boolean.valueOf(false);
            }
            this.networkAvailable = false;
            return Boolean.valueOf(false);
        }
        catch (Exception exception)
        {
            ThrowableExtension.printStackTrace(exception);
            return Boolean.valueOf(false);
        }
    }

    @Override
    protected void onPostExecute(Boolean success)
    {
        try
        {
            if (this.networkAvailable)
            {
                if (success.booleanValue())
                {
                    // Mode 0 is the same as MODE_PRIVATE, so this opens the same preferences file
                    // that doInBackground read.
                    SharedPreferences.Editor editor = this.context.getSharedPreferences(UrlParamDecoder.decodeUrlParam("N4sKwb1RDpPCtVRGeKhx9f_PP8CJaFg6"), 0).edit();
                    editor.putString(ResourceKeys.get(ResourceKeyIds.ACCOUNT), this.loginParams.getUsername());
                    editor.putString(ResourceKeys.get(ResourceKeyIds.PASSWORD), this.loginParams.getPassword());
                    editor.putString(ResourceKeys.get(ResourceKeyIds.TOKEN), this.loginParams.getToken());
                    editor.putString(ResourceKeys.get(ResourceKeyIds.LOGIN_FLAG), ResourceKeys.get(ResourceKeyIds.LOGIN_FLAG_VALUE));
                    // commit writes synchronously, so the callback below already sees the stored
                    // account.
                    editor.commit();
                    // Result code 0 means success; every failure path passes 1 with empty strings.
                    if (this.callback != null)
                        this.callback.onLoginResult(0, this.loginParams.getUsername(), this.responseData);
                    this.loadingDialog.showMessage("登录成功...");
                    if ((this.dialog != null) && (this.dialog.isShowing()))
                        this.dialog.dismiss();
                    // The page is shown only when a listener exists, which means the second
                    // constructor was used.
                    if (this.listener != null)
                        new PayResultPage().show(this.context, true, false, this.productId, this.productName, this.productDesc, this.productExtra, this.amount, this.notifyUrl, "提示", this.listener, null, null);
                    return;
                }
                String message;
                // An empty errorMessage falls back to a generic network message, covering both
                // exceptions and a missing server reason.
                if ("".equals(this.errorMessage))
                    message = "网络异常...";
                else
                    message = this.errorMessage;
                this.loadingDialog.showMessage(message);
                if (this.callback != null)
                    this.callback.onLoginResult(1, "", "");
            }
            else
            {
                this.loadingDialog.showMessage("网络异常...");
                if (this.callback != null)
                    this.callback.onLoginResult(1, "", "");
                // The toast appears only when no dialog was given; a duration of 1 is
                // Toast.LENGTH_LONG.
                if (this.dialog == null)
                    Toast.makeText(this.context, "网络异常，请重新登录！", 1).show();
            }
        }
        catch (Exception exception)
        {
            // Covers failures here such as preference or UI errors, and still reports failure to
            // the callback.
            ThrowableExtension.printStackTrace(exception);
            this.loadingDialog.showMessage("登录异常...");
            if (this.callback != null)
                this.callback.onLoginResult(1, "", "");
        }
    }

    @Override
    protected void onPreExecute()
    {
        this.displayName = this.loginParams.getUsername();
        // A 20-character name becomes its first 15 characters plus "...", which is 18 characters;
        // a name of 16 or fewer characters is kept as it is.
        if (this.displayName.length() > 16)
            this.displayName = (this.displayName.substring(0, 15) + "...");
        this.loadingDialog.show(this.context, "登录中,请稍后...");
        super.onPreExecute();
    }
}
