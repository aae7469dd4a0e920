/*
 * Builds Robolectric Bluetooth devices with a chosen address, name and device class, for adapter
 * shadows and discovery broadcasts.
 */
package host;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.os.Parcel;

import org.robolectric.shadows.ShadowBluetoothDevice;

import static org.robolectric.Shadows.shadowOf;

/** Bluetooth devices in reach of Robolectric's adapter. */
public class BluetoothDevices {
  /** A device with this address, name and major device class. */
  public static BluetoothDevice device(String mac, String name, int deviceClass) {
    BluetoothDevice device = ShadowBluetoothDevice.newInstance(mac);
    shadowOf(device).setName(name);
    // BluetoothClass is made from a parcel that holds only the class int. The data position is
    // rewound to 0 so createFromParcel reads the int that was just written.
    Parcel parcel = Parcel.obtain();
    parcel.writeInt(deviceClass);
    parcel.setDataPosition(0);
    shadowOf(device).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(parcel));
    return device;
  }
}
