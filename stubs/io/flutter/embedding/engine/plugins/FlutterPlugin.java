package io.flutter.embedding.engine.plugins;

import android.content.Context;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Stand-in for the Flutter engine's Java embedding, which is not served: only the members that
 * this project's plug-ins and their host call.
 */
public interface FlutterPlugin {
  void onAttachedToEngine(FlutterPluginBinding binding);

  void onDetachedFromEngine(FlutterPluginBinding binding);

  /** What the engine hands a plug-in when it attaches it. */
  class FlutterPluginBinding {
    private final Context applicationContext;
    private final FlutterEngine flutterEngine;

    /**
     * Flutter's binding also takes the binary messenger, the texture and platform-view registries,
     * and the assets.
     */
    public FlutterPluginBinding(Context applicationContext, FlutterEngine flutterEngine) {
      this.applicationContext = applicationContext;
      this.flutterEngine = flutterEngine;
    }

    public Context getApplicationContext() {
      return applicationContext;
    }

    public FlutterEngine getFlutterEngine() {
      return flutterEngine;
    }
  }
}
