/*
 * Gates two photo actions behind storage permissions for a CropPhotoActivity: picking needs read
 * access and leads to initData, and cropping needs write access and leads to cropAndSave. Each
 * entry method runs its action at once when access is granted. Otherwise it either hands the
 * activity a rationale request object or asks the system directly, tagging the request with code 3
 * for read or 4 for write. The system's answer reaches this code through
 * onRequestPermissionsResult, which uses that code to route to the granted, denied or never-ask
 * handler.
 */
package com.fenvavo.run.activity.setting;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class CropPhotoPermissions {
  private static final String[] readPermissions = new String[] {"android.permission.READ_EXTERNAL_STORAGE"};

  private static final String[] writePermissions = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"};

  private static final int REQUEST_PICKPHOTO_READ = 3;

  private static final int REQUEST_CROPPHOTO_WRITE = 4;

  static void pickPhotoWithPermission(CropPhotoActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, readPermissions)) {
      target.initData();
    } else {
      // Android returns true here after an earlier refusal without "don't ask again", so the
      // activity can explain before the dialog reappears. Calling proceed on the request object
      // asks again, and cancel reports a denial.
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, readPermissions)) {
        target.showRationaleForPick(new CropReadRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, readPermissions, REQUEST_PICKPHOTO_READ);
      }
    }
  }

  static void onRequestPermissionsResult(CropPhotoActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_PICKPHOTO_READ:
        // below target SDK 23 the grant results are not reliable, so check the permission itself
        if (PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, readPermissions)) {
          target.onReadPermissionDenied();
        } else if (PermissionUtils.verifyPermissions(grantResults)) {
          target.initData();
        } else {
          // A refusal with no rationale wanted means the user chose not to be asked again, so the
          // screen gets the never-ask handler instead of the plain denial.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, readPermissions)) {
            target.onReadPermissionNeverAsk();
          } else {
            target.onReadPermissionDenied();
          }
        }
        break;
      case REQUEST_CROPPHOTO_WRITE:
        if (PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, writePermissions)) {
          target.onWritePermissionDenied();
        } else if (PermissionUtils.verifyPermissions(grantResults)) {
          target.cropAndSave();
        } else {
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, writePermissions)) {
            target.onWritePermissionNeverAsk();
          } else {
            target.onWritePermissionDenied();
          }
        }
        break;
      default:
        break;
    }
  }

  static void cropWithPermission(CropPhotoActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, writePermissions)) {
      target.cropAndSave();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, writePermissions)) {
        target.showRationaleForCrop(new CropWriteRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, writePermissions, REQUEST_CROPPHOTO_WRITE);
      }
    }
  }

  /**
   * Holds the activity only weakly, so a rationale dialog that outlives the screen does not keep
   * it in memory; once the activity is collected, proceed and cancel do nothing.
   */
  private static final class CropReadRequest implements PermissionRequest {
    private final WeakReference<CropPhotoActivity> weakTarget;

    private CropReadRequest(CropPhotoActivity target) {
      this.weakTarget = new WeakReference<CropPhotoActivity>(target);
    }

    @Override
    public void proceed() {
      CropPhotoActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, readPermissions, REQUEST_PICKPHOTO_READ);
    }

    @Override
    public void cancel() {
      CropPhotoActivity target = weakTarget.get();
      if (target == null) return;
      target.onReadPermissionDenied();
    }
  }


  /**
   * Write-permission counterpart of CropReadRequest, using code 4 so its result lands in the crop
   * branch.
   */
  private static final class CropWriteRequest implements PermissionRequest {
    private final WeakReference<CropPhotoActivity> weakTarget;

    private CropWriteRequest(CropPhotoActivity target) {
      this.weakTarget = new WeakReference<CropPhotoActivity>(target);
    }

    @Override
    public void proceed() {
      CropPhotoActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, writePermissions, REQUEST_CROPPHOTO_WRITE);
    }

    @Override
    public void cancel() {
      CropPhotoActivity target = weakTarget.get();
      if (target == null) return;
      target.onWritePermissionDenied();
    }
  }
}
