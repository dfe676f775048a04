/*
 * Gates the avatar pick behind the storage-read permission for GuideActivity.
 * requestAvatarPermission either proceeds at once, asks the activity to show a rationale, or
 * starts a system request with code 2. The activity must pass its permission result to
 * onPermissionResult to finish that path. On the rationale path the activity gets a
 * PermissionRequest whose proceed re-issues the same request and whose cancel reports denial.
 */
package com.fenvavo.run.activity.login;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class AvatarPermissionHelper {

    private static final String[] PERMISSIONS = new String[]{"android.permission.READ_EXTERNAL_STORAGE"};

    /**
     * There are three outcomes. If the permission is already granted, setAvatar runs now. If the
     * user denied it before and a rationale is due, the activity's rationale UI takes over.
     * Otherwise the system dialog opens with request code 2, which onPermissionResult matches.
     */
    static void requestAvatarPermission(GuideActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSIONS)) {
            target.setAvatar();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSIONS)) {
            target.showRationaleForPick(new AvatarPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSIONS, 2);
        }
    }

    static void onPermissionResult(GuideActivity target, int requestCode, int[] grantResults) {//权限判断和申请
        switch (requestCode) {
            case 2:
                // For apps targeting below API 23, the current permission state decides denial
                // before grantResults is read.
                if(PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSIONS)){
                    target.onStorageDenied();
                    return;
                }

                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.setAvatar();
                } else {
                    // After a refusal with no rationale due, the user has chosen not to be asked
                    // again, so onStorageNeverAsk is reported instead of onStorageDenied.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSIONS)) {
                        target.onStorageNeverAsk();
                    } else {
                        target.onStorageDenied();
                    }
                }
                break;
            default:
                break;
        }
    }

    private static final class AvatarPermissionRequest implements PermissionRequest {
        /**
         * Held weakly so a pending rationale does not keep the activity alive. If the activity has
         * been collected, proceed and cancel do nothing.
         */
        private final WeakReference<GuideActivity> weakTarget;

        private AvatarPermissionRequest(GuideActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            GuideActivity target = this.weakTarget.get();
            if (target != null) {
                ActivityCompat.requestPermissions(target, AvatarPermissionHelper.PERMISSIONS, 2);
            }

        }

        @Override
        public void cancel() {//权限取消
            GuideActivity target = this.weakTarget.get();
            if (target != null) {
                target.onStorageDenied();
            }

        }
    }
}
