/*
 * Wraps the runtime-permission flow for one activity. requestPermissions stores the request code
 * and either reports success at once, when every permission is already granted, or asks the system
 * for the subset found by findDeniedPermissions. The activity must forward its
 * onRequestPermissionsResult here, and only a result whose code matches the last stored one
 * reaches the callback.
 */
package com.telriren.liveness.cw.st.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionRequester {

  private final Activity activity;
  private final PermissionCallback callback;
  /**
   * Holds only the latest code, so a newer request makes results for an older one be ignored.
   */
  private int requestCode;

  public PermissionRequester(Activity activity, PermissionCallback callback) {
    this.activity = activity;
    this.callback = callback;
  }

  public void requestPermissions(String[] permissions, int requestCode) {
    this.requestCode = requestCode;

    if (hasAllPermissions(permissions)) {
      if (callback != null) {
        callback.onPermissionSuccess(requestCode);
      }
    } else {
      List<String> deniedPermissions = findDeniedPermissions(permissions);
      // Only the filtered permissions are requested, but the result is judged on whatever grant
      // array the activity passes back.
      ActivityCompat
          .requestPermissions(activity, deniedPermissions.toArray(new String[0]), requestCode);
    }
  }

  private List<String> findDeniedPermissions(String[] permissions) {
    List<String> deniedPermissions = new ArrayList<>();
    for (String permission : permissions) {
      int check = ContextCompat.checkSelfPermission(activity, permission);
      if (check == PackageManager.PERMISSION_GRANTED) {
        // 已授权但系统建议展示说明的权限，同样重新申请
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
          deniedPermissions.add(permission);
        }
      } else {
        deniedPermissions.add(permission);
      }
    }
    return deniedPermissions;
  }

  private boolean hasAllPermissions(String[] permissions) {
    // Before API 23, permissions are granted at install time, so no runtime check is needed.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      return true;
    }
    for (String permission : permissions) {
      int check = ContextCompat.checkSelfPermission(activity, permission);
      if (check != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }
    return true;
  }

  private boolean allGranted(int[] grantResults) {
    for (int grantResult : grantResults) {
      if (grantResult != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }
    // An empty result array, as delivered when the request is interrupted, counts as failure even
    // though the loop found no denial.
    return grantResults.length > 0;
  }

  public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    // A missing callback or a code from another request is dropped silently.
    if (callback == null || requestCode != this.requestCode) {
      return;
    }

    if (allGranted(grantResults)) {
      callback.onPermissionSuccess(requestCode);
    } else {
      callback.onPermissionFail(requestCode);
    }
  }

  public interface PermissionCallback {

    void onPermissionSuccess(int requestCode);

    void onPermissionFail(int requestCode);
  }
}
