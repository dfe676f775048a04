// Stand-in for simplecropview's com.isseiaoki.simplecropview.callback.LoadCallback.
package com.isseiaoki.simplecropview.callback;

public interface LoadCallback {
    void onSuccess();

    void onError();
}
