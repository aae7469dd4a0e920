/*
 * Delivers the scan activity's outcome to the pending Flutter Result once. On RESULT_OK with data,
 * it replies with the map stored under "result", or null when there are no extras. Other outcomes
 * return false and send no reply.
 */
package barcode.reader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public class ScanResultListener implements io.flutter.plugin.common.PluginRegistry.ActivityResultListener {

  public MethodChannel.Result result;

  public ScanResultListener(MethodChannel.Result result) {
    this.result = result;
  }

  @Override
  public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == Activity.RESULT_OK && data != null) {
      Bundle bundle = data.getExtras();
      if (bundle != null) {
        Map<String, String> map = (Map<String, String>) bundle.getSerializable("result");

        if (result != null) {
          result.success(map);
          // Cleared because a MethodChannel Result can be answered only once.
          result = null;
        }
      } else {
        if (result != null) {
          result.success(null);
          result = null;
        }
      }
      return true;
    }
    return false;
  }

}
