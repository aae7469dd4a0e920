/*
 * Runs one scan request. It checks or requests the camera permission, starts the scan activity for
 * a result, and routes that result to the pending Flutter Result. scan stores a ScanResultListener
 * under REQUEST_SCAN, then calls requestPermissions. That method stores its callback in the static
 * permissionCallback and either runs it at once or asks the system, in which case
 * onRequestPermissionsResult runs it later. onActivityResult hands results for registered request
 * codes to the stored listener. The plugin must set the Activity before scan is called.
 */
package barcode.reader;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bangbangas.barcode_reader.R;
import com.bangbangas.barcode_reader.ZXingScanActivity;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ScanHelper implements PluginRegistry.ActivityResultListener, PluginRegistry.RequestPermissionsResultListener {
  public static final String TAG = "BarcodeReaderPlugin";

  public static final int REQUEST_SCAN = 1001;
  /**
   * These codes tell this helper's results apart from others the host Activity receives.
   */
  public static final int REQUEST_PERMISSIONS = 324;

  /**
   * Keyed by request code; each new scan replaces the previous listener stored under REQUEST_SCAN.
   */
  public HashMap<Integer, PluginRegistry.ActivityResultListener> resultListeners = new HashMap<>();

  public Activity activity;

  public Activity getActivity() {
    return activity;
  }

  public void setActivity(Activity activity) {
    this.activity = activity;
  }


  @Override
  public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    // Returning false leaves unrelated results to other listeners registered on the Activity.
    if (this.activity == null || !resultListeners.containsKey(requestCode)) {
      return false;
    }
    return resultListeners.get(requestCode).onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    if (requestCode != REQUEST_PERMISSIONS || permissions == null) {
      return true;
    }

    List<String> permissionList = Arrays.asList(permissions);
    if (!permissionList.contains(Manifest.permission.CAMERA)) {
      return true;
    }

    // An empty grant array calls neither callback.
    if (grantResults.length > 0) {
      List<String> listPermissionsDenied = new ArrayList<>();

      // grantResults[i] pairs with permissions[i]; for example, [CAMERA] with [DENIED] gives a
      // denied list of [CAMERA], which leads to onDenied.
      for (int i = 0; i < grantResults.length; i++) {
        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
          listPermissionsDenied.add(permissions[i]);
        }
      }

      if (!listPermissionsDenied.isEmpty()) {
        if (ScanHelper.permissionCallback != null) {
          permissionCallback.onDenied(listPermissionsDenied);
        }
        return false;
      } else {
        if (ScanHelper.permissionCallback != null) {
          permissionCallback.onGranted();
        }
      }
    }
    return true;
  }

  public interface PermissionCallback {
    void onGranted();

    void onDenied(List<String> deniedPermissions);
  }

  /**
   * Static, so only the callback from the most recent requestPermissions call receives results,
   * across all helper instances.
   */
  public static PermissionCallback permissionCallback;

  private void showAuthorizeFailedToast() {
    if (this.activity != null) {
      Toast.makeText(this.activity, R.string.authorize_failed_toast, Toast.LENGTH_SHORT).show();
    }
  }

  public void scan(MethodChannel.Result result, final HashMap<String, Object> params) {
    if (this.activity == null) {
      Log.d(TAG, "无法开启扫码Activity");
      // Replying null still completes the Dart call when no Activity is attached.
      result.success(null);
      return;
    }

    // Registered before the permission step so the listener is already in place when the scan
    // activity returns.
    resultListeners.put(REQUEST_SCAN, new ScanResultListener(result));
    requestPermissions(new String[]{Manifest.permission.CAMERA}, this.activity, new PermissionCallback() {
      @Override
      public void onGranted() {

        try {
          Intent scanIntent = new Intent(ScanHelper.this.getActivity(), ZXingScanActivity.class);
          // A null or empty map adds no extras; otherwise the whole map travels as one
          // Serializable under "parms".
          if (params != null && !params.isEmpty()) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("parms", params);
            scanIntent.putExtras(bundle);
          }
          ScanHelper.this.getActivity().startActivityForResult(scanIntent, REQUEST_SCAN);
        } catch (Exception e) {
          e.printStackTrace();
          ScanHelper.this.showAuthorizeFailedToast();
        }
      }

      @Override
      public void onDenied(List<String> deniedPermissions) {
        // A denial ends the call with a toast and a null reply.
        ScanHelper.this.showAuthorizeFailedToast();
        result.success(null);
      }
    });
  }


  public static void requestPermissions(String[] permissions, Activity activity, PermissionCallback callback) {
    if (activity == null) {
      return;
    }
    ScanHelper.permissionCallback = callback;

    // Before Android M (API 23) permissions are granted at install time, so the callback runs
    // immediately.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

      List<String> permissionList = new ArrayList<>();
      // Only permissions not yet granted are requested; if none are missing, onGranted runs
      // synchronously inside scan.
      for (String permission : permissions) {
        if (ContextCompat.checkSelfPermission(activity, permission)
            != PackageManager.PERMISSION_GRANTED) {
          permissionList.add(permission);
        }
      }
      if (!permissionList.isEmpty()) {
        ActivityCompat.requestPermissions(activity, permissionList.toArray(new String[permissionList.size()]), REQUEST_PERMISSIONS);
      } else {
        if (ScanHelper.permissionCallback != null) {
          permissionCallback.onGranted();
        }
      }

    } else {
      if (ScanHelper.permissionCallback != null) {
        permissionCallback.onGranted();
      }
    }
  }
}
