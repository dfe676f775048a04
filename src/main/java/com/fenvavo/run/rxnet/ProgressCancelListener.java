/*
 * Callback that a progress dialog uses to report that the user cancelled it.
 */
package com.fenvavo.run.rxnet;

public interface ProgressCancelListener {
    void onCancelProgress();
}
