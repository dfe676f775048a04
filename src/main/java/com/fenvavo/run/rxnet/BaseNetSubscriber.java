/*
 * Handles the error side of network calls for Rx subscribers. onError sorts the throwable by type
 * into toasts for timeouts and connection failures, dialogs or toasts for HttpApiException codes,
 * and overridable handlers for KsApiException and everything else. onNext and onCompleted do
 * nothing here, so subclasses supply the result handling. The dialogs for codes 401 to 404 appear
 * only when the context is a BaseActivity with no dialog already showing. Their button sends the
 * user to the login screen, logging the account out first except on 401.
 */
package com.fenvavo.run.rxnet;

import android.content.Context;
import android.content.res.Resources;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.login.LoginActivity;
import com.fenvavo.run.network.HttpApiException;
import com.fenvavo.run.network.KsApiException;

import io.chgocn.plug.util.AppManager;
import io.chgocn.plug.util.Log2;
import io.chgocn.plug.util.Logger;
import io.chgocn.plug.activity.BaseActivity;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import rx.Subscriber;

public class BaseNetSubscriber<T> extends Subscriber<T> {
    /**
     * Used for showing dialogs and starting the login screen; the resources are read from it once,
     * in the constructor.
     */
    private Context context;
    private Resources resources;

    public BaseNetSubscriber(Context context) {
        this.context = context;
        this.resources = context.getResources();
    }

    @Override
    public void onCompleted() { }

    @Override
    public void onError(Throwable e) {
        // The order of the instanceof checks decides the handler; a throwable that matches none
        // falls through to handleGenericError.
        if (e instanceof SocketTimeoutException) {
            AppContext.showToast(resources.getString(R.string.socket_timeout_exception));
        } else if (e instanceof ConnectException) {
            AppContext.showToast(resources.getString(R.string.network_exception));
        } else if (e instanceof UnknownHostException) {
            AppContext.showToast(resources.getString(R.string.network_unavailable));
        } else if (e instanceof HttpApiException) {
            handleHttpError((HttpApiException) e);
        } else if (e instanceof KsApiException) {
            handleKsError((KsApiException) e);
        } else {
            handleGenericError(e);
        }
    }

    @Override
    public void onNext(T t) { }

    /**
     * Subclasses may override this to change how KsApiException is shown; the default toasts its
     * message.
     */
    protected void handleKsError(KsApiException e){
        AppContext.showToast(e.getMessage());
    }

    /**
     * The default only prints and logs, so the user sees nothing.
     */
    protected void handleGenericError(Throwable e){
        e.printStackTrace();
        Log2.e("BaseNetSubscriber","Sorry,You get an uncaught error: "+e.getMessage());
    }

    /**
     * Each dialog gets its own listener, which captures the logout flag and passes it to
     * redirectToLogin on click.
     */
    private MaterialDialog.SingleButtonCallback createDialogClickListener(final boolean logout){
        return new MaterialDialog.SingleButtonCallback(){
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                redirectToLogin(logout);
            }
        };
    }

    private void redirectToLogin(boolean logout){
        // Logout runs before the login screen starts, so that screen opens with the account
        // already logged out.
        if (logout){
            AppContext.getInstance().accountLogout();
        }
        context.startActivity(LoginActivity.createIntent());
        // Every other tracked activity is finished, leaving only LoginActivity.
        AppManager.getAppManager().finishAllActivityExcept(LoginActivity.class);
    }

    private void handleHttpError(HttpApiException e){
        int ret = e.getRet();
        Logger.e("BaseNetSubscriber",ret);
        // Codes 401 to 404 each show one dialog, but show nothing when the context is not a
        // BaseActivity or a dialog is already up. Any other code is toasted together with its msg.
        switch (ret){
            case 401:
                if (context instanceof BaseActivity && !((BaseActivity) context).isDialogShow()) {
                    ((BaseActivity) context).showDialog(resources.getString(R.string.relogin),
                            resources.getString(R.string.tip_relogin),
                            createDialogClickListener(false));
                }
                break;
            case 402:
                // For 402, msg is itself JSON, and its logintime and brand fill in the warning
                // text.
                JSONObject jsonObject = JSONObject.parseObject(e.getMsg());
                String logintime = jsonObject.getString("logintime");
                String brand = jsonObject.getString("brand");
                if (context instanceof BaseActivity && !((BaseActivity) context).isDialogShow()) {
                    ((BaseActivity) context).showDialog(resources.getString(R.string.multi_login_warn),
                            resources.getString(R.string.tip_multi_login,logintime,brand),
                            createDialogClickListener(true));
                }
                break;
            case 403:
                if (context instanceof BaseActivity && !((BaseActivity) context).isDialogShow()) {
                    ((BaseActivity) context).showDialog(resources.getString(R.string.invalid_request),
                            resources.getString(R.string.tip_invalid_request),
                            createDialogClickListener(true));
                }
                break;
            case 404:
                if (context instanceof BaseActivity && !((BaseActivity) context).isDialogShow()) {
                    ((BaseActivity) context).showDialog(resources.getString(R.string.account_disabled),
                            resources.getString(R.string.tip_account_disabled),
                            createDialogClickListener(true));
                }
                break;
            default:
                AppContext.showToast("错误码：" + ret + ", " + e.getMsg());
        }
    }
}
