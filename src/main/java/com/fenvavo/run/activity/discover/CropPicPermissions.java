/*
 * Handles the crop screen's storage permissions. Each request method runs the activity action at
 * once if the permission is held; otherwise it asks the activity to show a rationale or opens the
 * system dialog. Read storage uses request code 0 and leads to initData, and write storage uses
 * code 1 and leads to cropAndSave. handlePermissionResult must receive the same codes from the
 * activity's permission-result callback, and it sorts each outcome into grant, plain denial or
 * never-ask-again. The rationale callbacks hold the activity weakly, so a pending rationale does
 * not keep a destroyed activity alive.
 */
package com.fenvavo.run.activity.discover;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class CropPicPermissions {
    /**
     * Single-permission arrays are shared by the checks and the system request. Code 0 pairs with
     * read and code 1 with write, here and in the callbacks.
     */
    private static final String[] READ_STORAGE_PERMISSIONS = new String[]{"android.permission.READ_EXTERNAL_STORAGE"};
    private static final String[] WRITE_STORAGE_PERMISSIONS = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};

    static void requestReadStorage(CropPicActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, READ_STORAGE_PERMISSIONS)) {
            target.initData();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, READ_STORAGE_PERMISSIONS)) {
            target.showRationaleForPick(new ReadStorageRationaleCallback(target));
        } else {
            ActivityCompat.requestPermissions(target, READ_STORAGE_PERMISSIONS, 0);
        }
    }

    /**
     * requestCode must match the codes used when requesting; any other code falls to the default
     * branch and is ignored.
     */
    static void handlePermissionResult(CropPicActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 0:
                // When the target SDK is below 23, grantResults are not consulted; the permission
                // is checked directly, and a missing read permission is reported as
                // never-ask-again.
                if (PermissionUtils.getTargetSdkVersion(target) < 23
                        && !PermissionUtils.hasSelfPermissions(target, READ_STORAGE_PERMISSIONS)) {
                    target.onReadStorageNeverAskAgain();
                } else {
                    if (PermissionUtils.verifyPermissions(grantResults)) {
                        target.initData();
                    } else {
                        // After a denial, a false rationale flag is what separates never-ask-again
                        // from an ordinary denial.
                        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, READ_STORAGE_PERMISSIONS)) {
                            target.onReadStorageNeverAskAgain();
                        } else {
                            target.onReadStorageDenied();
                        }
                    }
                }
                break;
            case 1:
                // Unlike the read branch, a missing write permission under target SDK 23 goes to
                // onWriteStorageDenied rather than the never-ask-again handler.
                if (PermissionUtils.getTargetSdkVersion(target) < 23
                        && !PermissionUtils.hasSelfPermissions(target, WRITE_STORAGE_PERMISSIONS)) {
                    target.onWriteStorageDenied();
                } else {
                    if (PermissionUtils.verifyPermissions(grantResults)) {
                        target.cropAndSave();
                    } else {
                        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, WRITE_STORAGE_PERMISSIONS)) {
                            target.onWriteStorageNeverAskAgain();
                        } else {
                            target.onWriteStorageDenied();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    static void requestWriteStorage(CropPicActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, WRITE_STORAGE_PERMISSIONS)) {
            target.cropAndSave();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, WRITE_STORAGE_PERMISSIONS)) {
            target.showRationaleForCrop(new WriteStorageRationaleCallback(target));
        } else {
            ActivityCompat.requestPermissions(target, WRITE_STORAGE_PERMISSIONS, 1);
        }
    }

    /**
     * Passed to showRationaleForCrop. proceed re-requests write storage with code 1 and cancel
     * reports a denial; both do nothing once the activity has been collected.
     */
    private static final class WriteStorageRationaleCallback implements PermissionRequest {
        private final WeakReference<CropPicActivity> weakTarget;

        private WriteStorageRationaleCallback(CropPicActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void cancel() {
            CropPicActivity target = weakTarget.get();
            if (target != null) {
                target.onWriteStorageDenied();
            }
        }

        @Override
        public void proceed() {
            CropPicActivity target = weakTarget.get();
            if (target != null) {
                ActivityCompat.requestPermissions(target, CropPicPermissions.WRITE_STORAGE_PERMISSIONS, 1);
            }
        }
    }

    /**
     * Same pattern as the write callback, using the read permission, code 0 and
     * onReadStorageDenied.
     */
    private static final class ReadStorageRationaleCallback implements PermissionRequest {
        private final WeakReference<CropPicActivity> weakTarget;

        private ReadStorageRationaleCallback(CropPicActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void cancel() {
            CropPicActivity target = weakTarget.get();
            if (target != null) {
                target.onReadStorageDenied();
            }
        }

        @Override
        public void proceed() {
            CropPicActivity target = weakTarget.get();
            if (target != null) {
                ActivityCompat.requestPermissions(target, CropPicPermissions.READ_STORAGE_PERMISSIONS, 0);
            }
        }
    }
}
