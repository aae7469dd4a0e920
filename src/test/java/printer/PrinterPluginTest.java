/*
 * Robolectric tests of PrinterPlugin through its "bb_print_method" channel, with discovered
 * printers reported on "bb_print_event". The tests cover discovery started and stopped, the bonded
 * list, and connect, send and disconnect over Robolectric's single shared socket. They also cover
 * failures with no address or a closed socket, auto-connect from the saved address, turning
 * Bluetooth on, and unknown methods. Replies that arrive later are read with await.
 */
package printer;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;

import host.RecordingResult;

import static host.BluetoothDevices.device;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrinterPluginTest {
  private static final String MAC = "00:11:22:33:44:55";

  private final Application app = RuntimeEnvironment.getApplication();
  private final FlutterEngine engine = new FlutterEngine();
  private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

  @Before
  public void attach() {
    // Each test attaches a new plug-in to its own engine, so no connection or listener carries
    // over between tests.
    new PrinterPlugin().onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(app, engine));
  }

  private RecordingResult call(String method, Object arguments) {
    RecordingResult result = new RecordingResult();
    engine.getDartExecutor().invokeMethod("bb_print_method", new MethodCall(method, arguments), result);
    return result;
  }

  private void found(BluetoothDevice device) {
    app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    // Idling the looper delivers the broadcast, so any event it causes is recorded before the next
    // check.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The one socket that Robolectric's Bluetooth hands every RFCOMM connection in a test. */
  private BluetoothSocket printerSocket() throws IOException {
    // The test uses this socket to read what the plug-in wrote, or closes it so that connecting
    // fails.
    return adapter.getRemoteDevice(MAC).createRfcommSocketToServiceRecord(UUID.randomUUID());
  }

  @Test
  public void printerListStreamsImagingDevicesUntilStopped() throws Exception {
    List<Object> events = new ArrayList<>();
    assertTrue(engine.getDartExecutor().listen("bb_print_event", null, events::add));

    // printerList answers at once with an empty string and starts discovery. Devices come later as
    // events.
    assertEquals("", call("printerList", null).value);
    assertTrue(adapter.isDiscovering());
    found(device(MAC, "Printer", BluetoothClass.Device.Major.IMAGING));
    // A phone-class device is left out, so only the printer produces an event.
    found(device("66:77:88:99:AA:BB", "Phone", BluetoothClass.Device.Major.PHONE));
    assertEquals(1, events.size());
    // Each event is a one-entry map from address to name.
    assertEquals(Collections.singletonMap(MAC, "Printer"), events.get(0));

    assertTrue(call("stopScanBluetooth", null).answered);
    assertFalse(adapter.isDiscovering());
    // After stopScanBluetooth, devices that are still found produce no events.
    found(device("AA:BB:CC:DD:EE:FF", "Other", BluetoothClass.Device.Major.IMAGING));
    assertEquals(1, events.size());
  }

  @Test
  public void localPrinterListGivesBondedDevices() {
    // Class 0 is not an imaging class, yet the bonded list still includes the device; only
    // discovery filters by class.
    shadowOf(adapter).setBondedDevices(Collections.singleton(device(MAC, "Bonded", 0)));
    assertEquals(Collections.singletonMap(MAC, "Bonded"), call("localPrinterList", null).value);
  }

  @Test
  public void connectSendAndStop() throws Exception {
    Map<?, ?> reply = (Map<?, ?>) call("connectPrinter", Collections.singletonMap("mac", MAC)).await();
    assertEquals(true, reply.get("success"));
    // A successful connect saves the address, and autoConnect later relies on it.
    assertEquals(MAC, PreferencesStore.getLastPrinterMac(app));

    // These are arbitrary bytes, whose only job is to be compared after they pass through the
    // socket.
    byte[] data = {0x1b, 0x40, 'H', 'i', '\n'};
    reply = (Map<?, ?>) call("sendData", Collections.singletonMap("data", data)).await();
    assertEquals(true, reply.get("success"));
    byte[] received = new byte[data.length];
    // All the bytes come out in one read, equal to what was sent.
    assertEquals(data.length, ((ShadowBluetoothSocket) Shadow.extract(printerSocket())).getOutputStreamSink().read(received));
    assertArrayEquals(data, received);

    RecordingResult stop = call("stopConnect", null);
    assertTrue(stop.answered);
    // stopConnect answers null. After it, sendData reports failure because there is no connection.
    assertNull(stop.value);
    reply = (Map<?, ?>) call("sendData", Collections.singletonMap("data", data)).await();
    assertEquals(false, reply.get("success"));
  }

  @Test
  public void connectAndSendFailWithoutAPrinterOrData() throws Exception {
    // A missing address is answered with a failure map, not an error.
    assertEquals(false, ((Map<?, ?>) call("connectPrinter", null).await()).get("success"));
    // There is no connection and the data is empty, and the test expects failure.
    assertEquals(false, ((Map<?, ?>) call("sendData", Collections.singletonMap("data", new byte[0])).await()).get("success"));

    // A closed socket stays closed, so the next connect fails.
    printerSocket().close();
    assertEquals(false, ((Map<?, ?>) call("connectPrinter", Collections.singletonMap("mac", MAC)).await()).get("success"));
    // The failed connect saves nothing, and the stored address is still the empty default.
    assertEquals("", PreferencesStore.getLastPrinterMac(app));
  }

  @Test
  public void autoConnectUsesTheSavedAddress() throws Exception {
    // Nothing is saved yet, so autoConnect has no address and fails.
    assertEquals(false, ((Map<?, ?>) call("autoConnect", null).await()).get("success"));

    PreferencesStore.saveLastPrinterMac(app, MAC);
    assertEquals(true, ((Map<?, ?>) call("autoConnect", null).await()).get("success"));
    // The shared socket is connected, which shows autoConnect reached the saved address.
    assertTrue(printerSocket().isConnected());
  }

  @Test
  public void getBluetoothStatusTurnsBluetoothOn() {
    shadowOf(adapter).setEnabled(false);
    // The reply is true once Bluetooth has been turned on, which the adapter check below confirms.
    assertEquals(true, call("getBluetoothStatus", null).value);
    assertTrue(adapter.isEnabled());
  }

  @Test
  public void unknownMethodIsNotImplemented() {
    // "print" is not a channel method, so the call is answered as not implemented.
    assertTrue(call("print", null).notImplemented);
  }
}
