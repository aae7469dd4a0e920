package io.flutter.plugin.common;

import io.flutter.embedding.engine.dart.DartExecutor;

/**
 * Stand-in for the Flutter engine's Java embedding, which is not served: only the members that
 * this project's plug-ins and their host call.
 */
public class EventChannel {
  private final DartExecutor messenger;
  private final String name;

  public EventChannel(DartExecutor messenger, String name) {
    this.messenger = messenger;
    this.name = name;
  }

  public void setStreamHandler(StreamHandler handler) {
    messenger.setStreamHandler(name, handler);
  }

  public interface StreamHandler {
    void onListen(Object arguments, EventSink events);

    void onCancel(Object arguments);
  }

  /**
   * Flutter's sink also has error and endOfStream; this one has only success.
   */
  public interface EventSink {
    void success(Object event);
  }
}
