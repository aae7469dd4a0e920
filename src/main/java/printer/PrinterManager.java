/*
 * Drives a Bluetooth printer for the Flutter plugin through one shared instance. It lists bonded
 * devices, scans for nearby imaging-class devices and streams them to an event sink, and opens,
 * writes to and closes the printer port through the native bridge. Connect and print run the
 * native call on a new thread, then post the outcome to a handler, which passes it to the callback
 * stored under the same message code. setContext must run before scanning, stopping discovery or
 * auto-connect, because those use the static context.
 */
package printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import io.flutter.plugin.common.EventChannel;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import printersdk.NativePrinterBridge;

/**
 * 打印管理类
 */
public class PrinterManager {

    /**
     * These codes are also the keys of pendingCallbacks, so at most one connect callback and one
     * print callback wait at a time; a later call replaces an earlier one that is still waiting.
     */
    public static final int MSG_CONNECT = 0;
    public static final int MSG_WRITE = 1;

    // 主要功能有上下文context、扫描监听，当前设备列表，
    // 打印机连接管理,打印回调管理，数据打印,单例模式
    // 上下文context

    public static Context appContext;
    // 打印机事件
    public EventChannel.EventSink eventSink;

    //扫描广播接收器
    public BroadcastReceiver receiver;

    /**
     * Created when the class loads and returned by getInstance.
     */
    public static PrinterManager instance = new PrinterManager();

    //设备管理 keyValue  key是mac，value是名称
    public Map<String, String> mDevices = new HashMap<>();

    /**
     * Keyed by MSG_CONNECT or MSG_WRITE; an entry is removed once the handler has delivered its
     * result.
     */
    public Map<Integer, ResultCallback> pendingCallbacks = new HashMap<>();

    /**
     * 返回结果
     */
    public interface ResultCallback {
        void onResult(Map<String, Object> result);
    }

    /**
     * Created without a looper, so it binds to the looper of the thread that initializes the
     * class, and callbacks run on that thread rather than on the worker threads.
     */
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Other codes are ignored. The callback is looked up when the message arrives, so
            // whichever callback is stored under that code at that moment receives the result.
            if (msg.what == MSG_CONNECT || msg.what == MSG_WRITE) {
                ResultCallback callback = pendingCallbacks.get(msg.what);
                if (callback != null) {
                    // In this class msg.obj is always a map from createResultMap, holding
                    // "success" and "message".
                    callback.onResult((Map) msg.obj);
                    // Removed after delivery, so a second message with the same code finds nothing
                    // and is dropped.
                    pendingCallbacks.remove(msg.what);
                }
            }
        }
    };


    public static void setContext(Context context) {
        appContext = context;
    }

    public static Context getContext() {
        return appContext;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static PrinterManager getInstance() {
        return instance;
    }

    /**
     * Returns false when the device has no adapter. When Bluetooth is off, it returns whether
     * enable() accepted the request, not whether the radio is already on.
     */
    public boolean enableBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return false;
        }
        if (!adapter.isEnabled()) {
            return adapter.enable();
        }
        return true;
    }

    //自动连接，读取上次保存的数据，直接连接
    public void autoConnect(ResultCallback callback) {
        // An empty stored address makes connect report failure at once, and so does null.
        String mac = PreferencesStore.getLastPrinterMac(appContext);
        connect(mac, callback);
    }

    //连接
    public void connect(final String mac, final ResultCallback callback) {
        // An empty address fails on the caller's thread, without starting a thread or touching
        // pendingCallbacks.
        if (TextUtils.isEmpty(mac)) {
            if (callback != null) {
                callback.onResult(createResultMap(false, "连接失败"));
            }
            return;
        }

        // Stored before the thread starts so the handler can find it when the result is posted; a
        // null callback is stored too and then skipped.
        pendingCallbacks.put(MSG_CONNECT, callback);
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // A return of 0 means success; any other value, for example 1, produces
                    // success false with 连接失败.
                    int ret = NativePrinterBridge.PortOpenBT(mac);
                    Message msg = new Message();
                    msg.what = MSG_CONNECT;
                    msg.obj = ret == 0 ? createResultMap(true, "连接成功") : createResultMap(false,"连接失败");
                    // Discovery is stopped and the address saved on the worker thread before the
                    // message is posted, so the new address is stored before the callback runs.
                    if(ret == 0){
                        //连接成功后停止搜索并保存地址
                        stopDiscovery();
                        PreferencesStore.saveLastPrinterMac(getContext(),mac);
                    }
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception from the native call is reported as failure through the same
                    // handler path, so a stored callback still receives one result.
                    handler.sendMessage(handler.obtainMessage(MSG_CONNECT, createResultMap(false, "连接失败")));
                }
            }
        }.start();
    }

    // 打印机列表,本地搜索的直接返回数据，扫描使用事件
    public Map<String, String> getBondedDevices() {
        // Returns an empty map when there is no adapter. Keys are MAC addresses and values are the
        // names the adapter reports.
        Map<String, String> map = new HashMap<>();
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            return map;
        }
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        //已绑定设备集合不为空时循环设置设备
        if (pairedDevices != null) {
            for (BluetoothDevice device : pairedDevices) {
                // Skips addresses that are empty or that equal the literal "unknown".
                if (!TextUtils.isEmpty(device.getAddress()) && !"unknown".equals(device.getAddress())) {
                    map.put(device.getAddress(), device.getName());
                }
            }
        }
        return map;
    }

    //扫描搜索方法
    public void startScan(EventChannel.EventSink sink) {
        // Keeps the sink from the latest call so that devices found by the receiver go to whoever
        // started this scan.
        if (this.eventSink != sink) {
            this.eventSink = sink;
        }
        // 清空数据，注册扫描广播
        mDevices.clear();
        // Replaces any earlier receiver, so repeated scans do not stack receivers.
        registerScanReceiver();

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A discovery that is already running is not restarted; the new receiver still gets its
        // broadcasts.
        if (adapter != null && !adapter.isDiscovering()) {
            //开始搜索设备
            adapter.startDiscovery();
        }
    }

    //停止搜索方法
    public void stopDiscovery() {
        try {
            // Unregistering first stops found-device events after a stop; setting the field to
            // null lets the next scan register a fresh receiver.
            if (receiver != null) {
                appContext.unregisterReceiver(receiver);
                receiver = null;
            }

            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null && adapter.isDiscovering()) {
                adapter.cancelDiscovery();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //关闭连接
    public void closePort() {
        try {
            // Errors from the native close are only printed, and callers get no result either way.
            NativePrinterBridge.PortClose();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param data 要直接打印的原始字节数据
     */
    //发送数据
    public void printData(final byte[] data, final ResultCallback callback) {
        // Null or zero-length data fails at once, without starting a thread.
        if (data == null || data.length == 0) {
            if (callback != null) {
                callback.onResult(createResultMap(false, "打印失败"));
            }
            return;
        }

        pendingCallbacks.put(MSG_WRITE, callback);

        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // Success only when WriteData returns a positive count: 5 reports 打印成功, while
                    // 0 or a negative value reports 打印失败.
                    int ret = NativePrinterBridge.WriteData(data);
                    Message msg = new Message();
                    msg.what = MSG_WRITE;
                    msg.obj = ret > 0 ? createResultMap(true, "打印成功") : createResultMap(false,"打印失败");
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(MSG_WRITE, createResultMap(false,"打印失败")));
                }
            }
        }.start();

    }

    /**
     * Builds the map sent back to Dart, with "success" as a Boolean and "message" as the given
     * text.
     */
    private Map<String, Object> createResultMap(boolean res, String msg) {
        HashMap<String, Object> result = new HashMap<>();
        result.put("success", res);
        result.put("message", msg);
        return result;
    }

    private void registerScanReceiver() {
        // A leftover receiver is unregistered before a new one is made, so only one is registered
        // at a time.
        if (receiver != null) {
            appContext.unregisterReceiver(receiver);
            receiver = null;
        }
        //扫描生成广播
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                        Log.d("Print", "搜索完成");
                        break;
                    case BluetoothDevice.ACTION_FOUND:

                        //保存找到的蓝牙设备，包括已经配对的设备
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        // Only devices whose major class is imaging are kept; an empty name is
                        // stored as "unknown".
                        if (device.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING) {//过滤出打印机
                            if (!TextUtils.isEmpty(device.getAddress())) {
                                if (!"unknown".equals(device.getAddress())) {
                                    // Stored by address, so finding the same device again
                                    // overwrites its entry instead of adding one, and the whole
                                    // map is sent each time.
                                    mDevices.put(device.getAddress(), TextUtils.isEmpty(device.getName()) ? "unknown" : device.getName());
                                    eventSink.success(mDevices);
                                }
                            }
                        }
                        break;

                    // Bond-state changes are only logged; nothing is sent to Dart.
                    case BluetoothDevice.ACTION_BOND_STATE_CHANGED: //绑定状态改变的广播
                        BluetoothDevice bondDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        switch (bondDevice.getBondState()) {
                            case BluetoothDevice.BOND_NONE:
                                Log.d("Print", "取消配对");
                                break;
                            case BluetoothDevice.BOND_BONDING:
                                Log.d("Print", "正在配对......");
                                break;
                            case BluetoothDevice.BOND_BONDED:
                                Log.d("Print", "完成配对");
                                break;
                        }
                        break;
                }
            }
        };

        //开始注册广播
        IntentFilter filter = new IntentFilter();
        //注册广播
        filter.addAction(BluetoothDevice.ACTION_FOUND); //每搜索到一个设备就会发送一个该广播
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);//当绑定状态改变时就会发送该广播
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);//当需要配对时就会发送该广播
        filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        // Registered on the static context; stopDiscovery or the next scan unregisters it.
        appContext.registerReceiver(receiver, filter);  //注册该广播接收者
    }
}
