/*
 * Runs the whole host flow as one test. It first drives a scan from permission grant through the
 * started activity and a QR frame to the activity result. It then attaches the printer plug-in,
 * listens on its event channel, and walks through the Bluetooth calls with one bonded imaging
 * device. print waits on each reply, so the output follows the call order. Nothing is asserted, so
 * the run fails only on an exception or a reply that never arrives.
 */
package example;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import barcode.reader.BarcodeReaderPlugin;
import barcode.reader.ScanHelper;

import com.bangbangas.barcode_reader.ZXingScanActivity;

import host.BluetoothDevices;
import host.CameraFrames;
import host.RecordingResult;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import printer.PrinterPlugin;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the Flutter host's part: attaches the plug-ins to an engine, sends method calls over their
 * channels by name, as the Dart side would, and prints each reply. Robolectric plays the device,
 * with one Bluetooth printer in reach and a QR code in front of the camera. Run: mvn -q test -Dtest=FlutterHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class FlutterHostExample {
  private final Application app = RuntimeEnvironment.getApplication();
  private final FlutterEngine engine = new FlutterEngine();

  /**
   * Returns at once with the pending result, so a reply that comes later, such as the scan's, can
   * be printed once it arrives.
   */
  private RecordingResult send(String channel, String method, Object arguments) {
    RecordingResult result = new RecordingResult();
    engine.getDartExecutor().invokeMethod(channel, new MethodCall(method, arguments), result);
    return result;
  }

  /**
   * await idles the main looper between checks. It gives up with an AssertionError after about 500
   * rounds of 10 ms, roughly five seconds.
   */
  private static void print(String channel, String method, RecordingResult result) throws InterruptedException {
    result.await();
    System.out.println(channel + " " + method + " -> " + (result.notImplemented ? "notImplemented" : result.value));
  }

  private void call(String channel, String method, Object arguments) throws InterruptedException {
    print(channel, method, send(channel, method, arguments));
  }

  @Test
  public void run() throws Exception {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    ActivityPluginBinding activityBinding = new ActivityPluginBinding(activity);
    BarcodeReaderPlugin barcodeReader = new BarcodeReaderPlugin();
    barcodeReader.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(app, engine));
    barcodeReader.onAttachedToActivity(activityBinding);

    call("barcode_reader", "getPlatformVersion", null);
    // The scan is not printed here, because it is only answered once the activity result is passed
    // on below.
    RecordingResult scan = send("barcode_reader", "scan", null);
    // The user grants the camera; the host hands the answer to the plug-in, which starts the scan screen.
    String[] camera = {Manifest.permission.CAMERA};
    // The grant is made in the shadow too, so later permission checks see it; the binding callback
    // below only tells the plug-in.
    shadowOf(app).grantPermissions(camera);
    activityBinding.onRequestPermissionsResult(ScanHelper.REQUEST_PERMISSIONS, camera, new int[]{PackageManager.PERMISSION_GRANTED});
    // The newest activity started for result: the scan screen, after the permission request.
    ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
    // setup() does not create the preview surface, so the camera stays closed until createSurface
    // runs.
    ZXingScanActivity scanScreen = Robolectric.buildActivity(ZXingScanActivity.class, started.intent).setup().get();
    CameraFrames.createSurface(scanScreen);
    // The camera sees a QR code.
    shadowOf(scanScreen.camera).invokePreviewCallback(CameraFrames.qrCode(scanScreen.camera, "https://example.com/order/42"));
    // Passing back started.requestCode hands the plug-in its own scan request code, which it needs
    // to accept the result.
    activityBinding.onActivityResult(started.requestCode, shadowOf(scanScreen).getResultCode(), shadowOf(scanScreen).getResultIntent());
    print("barcode_reader", "scan", scan);

    new PrinterPlugin().onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(app, engine));
    // Each event the printer plug-in sends is printed as it arrives, mixed in with the replies.
    engine.getDartExecutor().listen("bb_print_event", null, event -> System.out.println("bb_print_event <- " + event));

    String mac = "00:11:22:33:44:55";
    // The IMAGING major class is the kind that printerList reports; the printer test shows other
    // classes being left out.
    BluetoothDevice printer = BluetoothDevices.device(mac, "Receipt printer", BluetoothClass.Device.Major.IMAGING);
    // localPrinterList reads the bonded set, so this device is its whole answer.
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));

    call("bb_print_method", "getBluetoothStatus", null);
    call("bb_print_method", "localPrinterList", null);
    call("bb_print_method", "printerList", null);
    app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
    // The broadcast reaches receivers only when the main looper runs, which is when the found
    // event is printed.
    shadowOf(Looper.getMainLooper()).idle();
    call("bb_print_method", "stopScanBluetooth", null);
    call("bb_print_method", "connectPrinter", Collections.singletonMap("mac", mac));
    // The bytes go under "data" as a byte array, the form sendData expects.
    call("bb_print_method", "sendData", Map.of("data", "Hello\n".getBytes(StandardCharsets.UTF_8)));
    call("bb_print_method", "stopConnect", null);
    // Robolectric hands out one socket per test and a closed one stays closed: a fresh one for the
    // reconnection.
    ShadowBluetoothDevice.reset();
    // autoConnect uses the address that the earlier successful connectPrinter saved.
    call("bb_print_method", "autoConnect", null);
    call("bb_print_method", "cutPaper", null);
  }
}
