// Stand-in for simplecropview's com.isseiaoki.simplecropview.callback.SaveCallback.
package com.isseiaoki.simplecropview.callback;

import android.net.Uri;

public interface SaveCallback {
    void onSuccess(Uri outputUri);

    void onError();
}
