/*
 * Connects the Flutter method channel "barcode_reader" to a ScanHelper, which opens the scanning
 * screen and sends its outcome back to Dart. Attaching to the engine creates the helper and the
 * channel. The activity callbacks hand the current Activity to the helper and register it for
 * activity and permission results. onMethodCall sends "scan" calls to the helper, passing any map
 * arguments. Detaching from the engine clears the channel and the helper, and after that the
 * activity callbacks return at once.
 */
package barcode.reader;

import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

/**
 * BarcodeReaderPlugin
 */
public class BarcodeReaderPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
  public static final String TAG = "BarcodeReaderPlugin";

  /**
   * Created on the first engine attach and shared by every callback below; it also receives the
   * host Activity's results.
   */
  public ScanHelper scanHelper;

  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  public MethodChannel channel;

  @Override
  public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
    // A null channel means the engine is not attached, so there is no helper state to update yet.
    if (channel == null) {
      return;
    }
    // Both listeners are needed: permission results carry the camera grant, and activity results
    // carry the scan outcome.
    binding.addActivityResultListener(scanHelper);
    binding.addRequestPermissionsResultListener(scanHelper);
    if (scanHelper != null) {
      this.scanHelper.setActivity(binding.getActivity());
    }
  }

  @Override
  public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
    // Kept when it already exists, so the registered listeners and pending state survive an engine
    // re-attach.
    if (scanHelper == null) {
      scanHelper = new ScanHelper();
    }
    Log.d(TAG, "onAttachedToEngine");
    // This channel name must match the name the Dart side uses, or calls never arrive here.
    this.channel = new MethodChannel(flutterPluginBinding.getFlutterEngine().getDartExecutor(), "barcode_reader");
    this.channel.setMethodCallHandler(this);
  }


  @Override
  public void onDetachedFromActivity() {
    if (channel == null) {
      return;
    }
    if (scanHelper != null) {
      this.scanHelper.setActivity(null);
    }
  }

  @Override
  public void onDetachedFromActivityForConfigChanges() {
    // Only the Activity reference is dropped here; onReattachedToActivityForConfigChanges supplies
    // the recreated Activity.
    this.onDetachedFromActivity();
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
    if (channel == null) {
      return;
    }
    channel.setMethodCallHandler(null);
    channel = null;
    // Clearing the channel makes later activity callbacks return early through their null check.
    scanHelper = null;
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    if (call.method.equals("scan")) {
      if (scanHelper == null) {
        Log.d(TAG, "scanHelper为null");
        return;
      }
      HashMap<String, Object> parms = null;
      Object object = call.arguments;
      // Only a HashMap argument is forwarded; null or any other type leaves parms null, so the
      // scan starts without extras.
      if (object != null && object instanceof HashMap) {
        parms = (HashMap<String, Object>) object;
      }
      // The Result is not answered here; ScanHelper replies on denial, or ScanResultListener
      // replies when the scan screen returns.
      scanHelper.scan(result, parms);

    } else if (call.method.equals("getPlatformVersion")) {
      // The reply is the fixed prefix followed by the device's Android release string.
      result.success("Android ++++" + Build.VERSION.RELEASE);
    } else {
      result.notImplemented();
    }
  }

  @Override
  public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
    onAttachedToActivity(binding);
  }
}
