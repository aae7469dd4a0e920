package printersdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for the printer maker's SDK, which is not served. It does the SDK's work over Android's
 * Bluetooth API: one RFCOMM connection (serial port profile) to the printer at a time.
 */
public class NativePrinterBridge {
  private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

  private static BluetoothSocket socket;

  /** Opens a connection to the printer with this address: 0 when connected, -1 otherwise. */
  public static synchronized int PortOpenBT(String mac) {
    PortClose();
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
      return -1;
    }
    try {
      BluetoothSocket opened = adapter.getRemoteDevice(mac).createRfcommSocketToServiceRecord(SERIAL_PORT);
      opened.connect();
      socket = opened;
      return 0;
    } catch (IOException | SecurityException e) {
      return -1;
    }
  }

  /** Writes to the open connection: the number of bytes written, or -1 when none is open or it fails. */
  public static synchronized int WriteData(byte[] data) {
    if (socket == null) {
      return -1;
    }
    try {
      socket.getOutputStream().write(data);
      socket.getOutputStream().flush();
      return data.length;
    } catch (IOException e) {
      return -1;
    }
  }

  /** Closes the open connection, if any. */
  public static synchronized void PortClose() {
    if (socket != null) {
      try {
        socket.close();
      } catch (IOException ignored) {
        // The connection is dropped either way.
      }
      socket = null;
    }
  }
}
