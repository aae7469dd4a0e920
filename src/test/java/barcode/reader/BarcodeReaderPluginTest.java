/*
 * Robolectric tests drive BarcodeReaderPlugin through its "barcode_reader" channel on a real
 * FlutterEngine, with a plain Activity as host. Each test sends calls the way the Dart side would,
 * then plays the host by passing permission and activity results to the ActivityPluginBinding. The
 * tests then check which activities and permission requests the host shadow recorded. The scan
 * screen is built from the intent the plug-in started, and it is given a preview surface so its
 * camera exists before frames are fed.
 */
package barcode.reader;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import com.bangbangas.barcode_reader.R;
import com.bangbangas.barcode_reader.ZXingScanActivity;

import host.CameraFrames;
import host.RecordingResult;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BarcodeReaderPluginTest {
  private static final String[] CAMERA = {Manifest.permission.CAMERA};

  /**
   * JUnit makes a new test instance for each test, so every test gets its own engine and channel.
   */
  private final FlutterEngine engine = new FlutterEngine();
  private Activity host;
  private ActivityPluginBinding binding;

  @Before
  public void attach() {
    // setup() runs create, start and resume, so the host is in the foreground when the plug-in
    // uses it.
    host = Robolectric.buildActivity(Activity.class).setup().get();
    binding = new ActivityPluginBinding(host);
    BarcodeReaderPlugin plugin = new BarcodeReaderPlugin();
    // The engine is attached before the activity: the first step registers the channel handler,
    // and the second gives the plug-in the host it needs to request permissions and start
    // activities.
    plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(host.getApplicationContext(), engine));
    plugin.onAttachedToActivity(binding);
  }

  private RecordingResult call(String method) {
    RecordingResult result = new RecordingResult();
    engine.getDartExecutor().invokeMethod("barcode_reader", new MethodCall(method, null), result);
    return result;
  }

  /** Whether the plug-in started the scan screen since the last look; a permission request is no scan. */
  private boolean scanScreenStarted() {
    boolean started = false;
    // The loop drains the shadow's queue of activities started for result, so the next call
    // reports only activities started after this one. The component check leaves out any intent
    // that is not the scan screen.
    for (ShadowActivity.IntentForResult next; (next = shadowOf(host).getNextStartedActivityForResult()) != null; ) {
      started |= next.intent.getComponent() != null
          && ZXingScanActivity.class.getName().equals(next.intent.getComponent().getClassName());
    }
    return started;
  }

  /** The scan screen that the plug-in started for result, shown with its preview surface ready. */
  private ActivityController<ZXingScanActivity> startedScanScreen() {
    ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
    // Checking the request code makes the test fail if something other than the scan was started.
    assertEquals(ScanHelper.REQUEST_SCAN, started.requestCode);
    ActivityController<ZXingScanActivity> controller =
        Robolectric.buildActivity(ZXingScanActivity.class, started.intent).setup();
    // Robolectric's setup does not create the SurfaceView's surface; without this step the camera
    // stays null.
    CameraFrames.createSurface(controller.get());
    return controller;
  }

  @Test
  public void scanDecodesAQrCodeAndAnswersTheCall() throws Exception {
    // With the permission already granted, the call goes straight to the scan screen with no
    // permission request.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
    RecordingResult scan = call("scan");
    ZXingScanActivity scanScreen = startedScanScreen().get();
    Camera camera = scanScreen.camera;

    // This is a blank frame of full YUV 4:2:0 size; for example, a 640x480 preview gives
    // 640*480*3/2 = 460800 bytes. Nothing decodes from it, so the screen must stay open.
    shadowOf(camera).invokePreviewCallback(new byte[camera.getParameters().getPreviewSize().width
        * camera.getParameters().getPreviewSize().height * 3 / 2]);
    assertFalse(scanScreen.isFinishing());
    shadowOf(camera).invokePreviewCallback(CameraFrames.qrCode(camera, "6901234567892"));
    assertTrue(scanScreen.isFinishing());
    assertTrue(shadowOf(camera).isReleased());

    // The call is still pending, because the host has not yet passed the activity result back.
    assertFalse(scan.answered);
    // The result code and intent are passed on exactly as the scan screen set them, and the call
    // is then answered with its map.
    binding.onActivityResult(ScanHelper.REQUEST_SCAN, shadowOf(scanScreen).getResultCode(),
        shadowOf(scanScreen).getResultIntent());
    Map<?, ?> reply = (Map<?, ?>) scan.value;
    assertEquals("6901234567892", reply.get("code"));
    assertEquals("QR_CODE", reply.get("format"));
  }

  @Test
  public void scanScreenReleasesTheCameraWhenItPauses() {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
    call("scan");
    ActivityController<ZXingScanActivity> controller = startedScanScreen();
    Camera first = controller.get().camera;
    // Pausing releases the camera. On resume a new camera is opened, because the surface holder is
    // still set.
    controller.pause();
    assertTrue(shadowOf(first).isReleased());
    controller.resume();
    // The field now holds the newly opened camera, not the released first one.
    assertTrue(shadowOf(controller.get().camera).isPreviewing());
  }

  @Test
  public void scanAsksForTheCameraFirst() {
    // No permission has been granted, so the call should request the camera permission and start
    // no scan.
    call("scan");
    ShadowActivity.PermissionsRequest request = shadowOf(host).getLastRequestedPermission();
    assertEquals(ScanHelper.REQUEST_PERMISSIONS, request.requestCode);
    assertArrayEquals(CAMERA, request.requestedPermissions);
    assertFalse(scanScreenStarted());

    binding.onRequestPermissionsResult(ScanHelper.REQUEST_PERMISSIONS, CAMERA, new int[]{PackageManager.PERMISSION_GRANTED});
    assertTrue(scanScreenStarted());

    // A second call that ends in denial must be answered with null and show the toast. Nothing is
    // started.
    RecordingResult denied = call("scan");
    binding.onRequestPermissionsResult(ScanHelper.REQUEST_PERMISSIONS, CAMERA, new int[]{PackageManager.PERMISSION_DENIED});
    assertFalse(scanScreenStarted());
    assertTrue(denied.answered);
    assertNull(denied.value);
    assertEquals(host.getString(R.string.authorize_failed_toast), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void permissionResultsForOtherRequestsStartNothing() {
    call("scan");
    int[] granted = {PackageManager.PERMISSION_GRANTED};
    // These are a foreign request code, a foreign permission and an empty grant array. The test
    // expects each of them to be ignored, with no scan started and no toast shown.
    binding.onRequestPermissionsResult(ScanHelper.REQUEST_PERMISSIONS + 1, CAMERA, granted);
    binding.onRequestPermissionsResult(ScanHelper.REQUEST_PERMISSIONS, new String[]{Manifest.permission.RECORD_AUDIO}, granted);
    binding.onRequestPermissionsResult(ScanHelper.REQUEST_PERMISSIONS, CAMERA, new int[0]);
    assertFalse(scanScreenStarted());
    assertNull(ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void onlyAFinishedScanOfThisRequestAnswersTheCall() {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
    RecordingResult scan = call("scan");
    // A foreign request code, and a cancelled scan with a null intent, both report not handled and
    // leave the call pending.
    assertFalse(binding.onActivityResult(ScanHelper.REQUEST_SCAN + 1, Activity.RESULT_OK, new Intent()));
    assertFalse(binding.onActivityResult(ScanHelper.REQUEST_SCAN, Activity.RESULT_CANCELED, null));
    assertFalse(scan.answered);

    // A RESULT_OK intent with no "result" extra still answers the call, and the value is null.
    assertTrue(binding.onActivityResult(ScanHelper.REQUEST_SCAN, Activity.RESULT_OK, new Intent()));
    assertTrue(scan.answered);
    assertNull(scan.value);
  }

  @Test
  public void getPlatformVersionAndUnknownMethods() {
    // The reply is this fixed prefix followed by the OS release string.
    assertEquals("Android ++++" + android.os.Build.VERSION.RELEASE, call("getPlatformVersion").value);
    // Any method name the channel does not know is answered as not implemented.
    assertTrue(call("scanImage").notImplemented);
  }
}
