package io.flutter.plugin.common;

import java.util.Map;

/**
 * Stand-in for the Flutter engine's Java embedding, which is not served: only the members that
 * this project's plug-ins and their host call.
 */
public class MethodCall {
  public final String method;
  public final Object arguments;

  public MethodCall(String method, Object arguments) {
    this.method = method;
    this.arguments = arguments;
  }

  /** The value under key in the arguments' map; null when there are no arguments. */
  @SuppressWarnings("unchecked")
  public <T> T argument(String key) {
    // Flutter also reads JSONObject arguments; here any argument that is not a map throws
    // ClassCastException.
    return arguments == null ? null : (T) ((Map<?, ?>) arguments).get(key);
  }
}
