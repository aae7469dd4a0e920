/*
 * Test helpers for ZXingScanActivity. One fires its surface callbacks by hand so its camera opens.
 * The other builds a frame of the camera's preview size, with a QR code in the luma plane.
 */
package host;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.bangbangas.barcode_reader.ZXingScanActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/** Camera preview frames for Robolectric's camera, which shows nothing by itself. */
public class CameraFrames {
  /** Creates the scan screen's preview surface, as the window would, which opens its camera. */
  public static void createSurface(ZXingScanActivity scanScreen) {
    // Every callback on the fake holder is called, including the activity itself, and each gets
    // the view's real holder.
    for (SurfaceHolder.Callback callback : shadowOf(scanScreen.surfaceView).getFakeSurfaceHolder().getCallbacks()) {
      callback.surfaceCreated(scanScreen.surfaceView.getHolder());
    }
  }

  /** A preview frame (YUV 4:2:0) at the camera's preview size, showing a QR code of the text. */
  public static byte[] qrCode(Camera camera, String text) throws WriterException {
    Camera.Size size = camera.getParameters().getPreviewSize();
    // The matrix is made at full preview size, so its cell (x, y) matches pixel (x, y) of the luma
    // plane.
    BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
    // YUV 4:2:0 needs width*height luma bytes plus half that again for chroma; for example,
    // 640x480 gives 307200 + 153600 = 460800 bytes.
    byte[] frame = new byte[size.width * size.height * 3 / 2];
    // The bytes after the luma plane keep this fill. The reader reads only the first width*height
    // bytes, which the loop overwrites.
    Arrays.fill(frame, (byte) 128);
    for (int y = 0; y < size.height; y++) {
      for (int x = 0; x < size.width; x++) {
        // Row-major luma: a set module becomes 0 (dark), and every other pixel becomes 255
        // (light).
        frame[y * size.width + x] = (byte) (matrix.get(x, y) ? 0 : 255);
      }
    }
    return frame;
  }
}
