/*
 * Shows and hides one indeterminate progress dialog in response to Handler messages: what 1 builds
 * and shows it, what 2 dismisses and drops it, and any other value is ignored. Going through a
 * Handler runs the dialog work on the thread of the Looper this handler is bound to. The
 * no-argument Handler constructor takes that Looper from the creating thread.
 */
package com.fenvavo.run.rxnet;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.fenvavo.run.R;

public class ProgressDialogHandler extends Handler {
    private Context context;
    private ProgressCancelListener cancelListener;
    private boolean cancelable;
    private MaterialDialog progressDialog;

    public ProgressDialogHandler(Context context, ProgressCancelListener cancelListener, boolean cancelable) {
        this.context = context;
        this.cancelListener = cancelListener;
        this.cancelable = cancelable;
    }

    private void showDialog() {
        // Does nothing while a dialog already exists, so repeated show messages do not stack
        // dialogs.
        if (progressDialog == null) {
            progressDialog = new MaterialDialog.Builder(context)
                    .theme(Theme.LIGHT)
                    .content(context.getString(R.string.handling))
                    .progress(true, 0)
                            .build();

            progressDialog.setCancelable(cancelable);

            // The cancel listener is attached only to cancelable dialogs, because other dialogs
            // cannot be cancelled by the user.
            if (cancelable) {
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        cancelListener.onCancelProgress();
                    }
                });
            }

            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    private void dismissDialog(){
        if (progressDialog != null){
            progressDialog.dismiss();
            // Clearing the field lets a later show message build a fresh dialog.
            progressDialog = null;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what){
            case 1:
                showDialog();
                break;
            case 2:
                dismissDialog();
                break;
        }
    }
}
