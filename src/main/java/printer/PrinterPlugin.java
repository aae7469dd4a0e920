/*
 * Connects the Dart side to PrinterManager over a method channel named "bb_print_method" and an
 * event channel named "bb_print_event". Method calls are matched by name and passed to the shared
 * manager. Connect, send and auto-connect answer Dart later, from the manager's callback, while
 * the other calls answer at once. The sink stored by onListen is the one each new scan receives.
 */
package printer;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

// 通道
public class PrinterPlugin
        implements FlutterPlugin,
        MethodChannel.MethodCallHandler, EventChannel.StreamHandler {
    public EventChannel eventChannel;
    public MethodChannel methodChannel;
    /**
     * Set by onListen and left unchanged by onCancel; startScan gets whatever value it holds at
     * call time.
     */
    public EventChannel.EventSink eventSink;


    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        methodChannel = new MethodChannel(flutterPluginBinding.getFlutterEngine().getDartExecutor(), "bb_print_method");
        eventChannel = new EventChannel(flutterPluginBinding.getFlutterEngine().getDartExecutor(), "bb_print_event");



        //注册事件
        eventChannel.setStreamHandler(this);
        //设置上下文
        PrinterManager.setContext(flutterPluginBinding.getApplicationContext());
        // Set after the application context has been given to PrinterManager, which scanning and
        // auto-connect need.
        methodChannel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        // Only the channel handlers are cleared; the manager's context, scan receiver and open
        // port stay as they are.
        methodChannel.setMethodCallHandler(null);
        eventChannel.setStreamHandler(null);
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink eventSink) {
        this.eventSink = eventSink;
    }

    @Override
    public void onCancel(Object arguments) {

    }

    // **** 配置一个method处理方法，也就是前面dart的调用
    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        if (call.method.equals("printerList")) {
            PrinterManager.getInstance().startScan(eventSink);
            // Answers right away with an empty string; found devices arrive later as events
            // holding the full mac-to-name map.
            result.success("");
        }else if(call.method.equals("localPrinterList")){
            result.success(PrinterManager.getInstance().getBondedDevices());
        }else if(call.method.equals("connectPrinter")){
            // A missing "mac" argument gives null, which connect reports as failure at once.
            String mac = call.argument("mac");
            PrinterManager.getInstance().connect(mac, new PrinterManager.ResultCallback() {
                @Override
                public void onResult(Map<String, Object> res) {
                    result.success(res);
                }
            });
        }else if(call.method.equals("stopConnect")){
            //关闭打印机通道
            PrinterManager.getInstance().closePort();
            // closePort reports nothing, so this replies null whether or not the close worked.
            result.success(null);
        }else if(call.method.equals("sendData")){
            //申请发送数据，需要传递
            byte[] data = call.argument("data");
            // A Dart Uint8List arrives here as byte[] through the standard codec; a missing
            // argument gives null and an immediate failure.
            PrinterManager.getInstance().printData(data, new PrinterManager.ResultCallback() {
                @Override
                public void onResult(Map<String, Object> res) {
                    result.success(res);
                }
            });
        }else if(call.method.equals("autoConnect")){
            //连接上次保存的打印机
            PrinterManager.getInstance().autoConnect(new PrinterManager.ResultCallback() {
                @Override
                public void onResult(Map<String, Object> res) {
                    result.success(res);
                }
            });
        }else if(call.method.equals("getBluetoothStatus")){
            //确保蓝牙已开启
            result.success(PrinterManager.getInstance().enableBluetooth());
        }else if(call.method.equals("stopScanBluetooth")){
            //停止搜索
            PrinterManager.getInstance().stopDiscovery();
            result.success(null);
        }
        else {
            // Unknown method names end here, and Dart receives a missing-plugin error.
            result.notImplemented();
        }
    }


}
