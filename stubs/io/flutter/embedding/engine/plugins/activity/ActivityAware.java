package io.flutter.embedding.engine.plugins.activity;

/**
 * Stand-in for the Flutter engine's Java embedding, which is not served: only the members that
 * this project's plug-ins and their host call.
 */
public interface ActivityAware {
  void onAttachedToActivity(ActivityPluginBinding binding);

  void onDetachedFromActivityForConfigChanges();

  void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding);

  void onDetachedFromActivity();
}
