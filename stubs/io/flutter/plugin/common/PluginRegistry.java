package io.flutter.plugin.common;

import android.content.Intent;

/**
 * Stand-in for the Flutter engine's Java embedding, which is not served: only the members that
 * this project's plug-ins and their host call.
 */
public interface PluginRegistry {
  interface ActivityResultListener {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
  }

  interface RequestPermissionsResultListener {
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
  }
}
