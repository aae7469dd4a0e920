/*
 * Shows a full-screen camera preview and runs each preview frame through one ZXing reader until a
 * frame decodes. The camera's life follows both the surface and the activity. surfaceCreated and
 * onResume open it once a holder exists, and onPause and surfaceDestroyed release it. openCamera
 * returns early while a camera is held, so the two open paths never stack. A frame with no barcode
 * is dropped and the preview keeps running. A decoded frame releases the camera before the result
 * is set and the activity finishes.
 */
package com.bangbangas.barcode_reader;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.HashMap;

/**
 * 扫码页面: shows the camera preview and decodes its frames. The first barcode found finishes the
 * activity with RESULT_OK and the extra "result", a map holding the text under "code" and the
 * barcode format's name under "format".
 */
public class ZXingScanActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
  public static final String TAG = "ZXingScanActivity";

  /**
   * The same reader is kept for every frame; the reset after each attempt stops one frame's
   * decoding state from carrying into the next.
   */
  public final MultiFormatReader reader = new MultiFormatReader();
  public SurfaceView surfaceView;
  public SurfaceHolder surfaceHolder;
  public Camera camera;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    surfaceView = new SurfaceView(this);
    setContentView(surfaceView);
    surfaceView.getHolder().addCallback(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The surface outlives a pause, so the camera opens again here once it exists.
    if (surfaceHolder != null) {
      openCamera();
    }
  }

  @Override
  protected void onPause() {
    releaseCamera();
    super.onPause();
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    surfaceHolder = holder;
    openCamera();
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    surfaceHolder = null;
    releaseCamera();
  }

  private void openCamera() {
    // The guard makes a second open a no-op, for example when onResume runs after surfaceCreated
    // has already opened the camera.
    if (camera != null) {
      return;
    }
    try {
      camera = Camera.open();
      camera.setPreviewDisplay(surfaceHolder);
      camera.setPreviewCallback(this);
      camera.startPreview();
    } catch (Exception e) {
      Log.e(TAG, "无法打开相机", e);
      // The release frees a camera that opened but then failed in setPreviewDisplay or
      // startPreview. finish without setResult hands the caller RESULT_CANCELED.
      releaseCamera();
      finish();
    }
  }

  private void releaseCamera() {
    if (camera != null) {
      // Clearing the callback before stopPreview stops further frames from reaching onPreviewFrame
      // once the camera is being released.
      camera.setPreviewCallback(null);
      camera.stopPreview();
      camera.release();
      camera = null;
    }
  }

  @Override
  public void onPreviewFrame(byte[] data, Camera camera) {
    Camera.Size size = camera.getParameters().getPreviewSize();
    // Only the Y plane is read: the first width*height bytes, with the crop covering the whole
    // frame and no horizontal mirroring (the false argument).
    PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(
        data, size.width, size.height, 0, 0, size.width, size.height, false);
    Result decoded;
    try {
      decoded = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
    } catch (ReaderException e) {
      // No barcode in this frame: wait for the next one.
      return;
    } finally {
      // The reset is in finally, so it runs after a decoded frame as well as after a failed one.
      reader.reset();
    }
    HashMap<String, String> result = new HashMap<>();
    result.put("code", decoded.getText());
    result.put("format", decoded.getBarcodeFormat().name());
    // The release comes before setResult and finish, so no later frame can decode a second time.
    releaseCamera();
    setResult(RESULT_OK, new Intent().putExtra("result", result));
    finish();
  }
}
