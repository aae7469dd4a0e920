/*
 * Checks that CommonDialog's chained setters take effect when it is shown, and again after it is
 * dismissed, changed and shown a second time. The first pass sets every part and checks the
 * default button texts, the icon's source resource, the custom view's place as the container's
 * first child, and that each button calls its own listener method. The second pass clears title,
 * message, icon and custom view with null or -1, hides the buttons, and checks that only the
 * positive button stays visible.
 */
package barcode.reader;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommonDialogTest {

  @Test
  public void showsWhatIsSetAgainAfterAChangeAndCallsTheListener() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    TextView custom = new TextView(activity);
    List<String> clicks = new ArrayList<>();
    // Each setter returns the dialog, so the whole setup is a single chain before show.
    CommonDialog dialog = new CommonDialog(activity)
        .setDialogTitle("提示")
        .setMessage("确认打印吗？")
        .setIconRes(android.R.drawable.ic_dialog_info)
        .setCustomView(custom)
        .setListener(new CommonDialog.ButtonListener() {
          @Override
          public void onPositiveClick() {
            clicks.add("positive");
          }

          @Override
          public void onNegativeClick() {
            clicks.add("negative");
          }
        });
    dialog.show();

    assertEquals("提示", dialog.titleView.getText().toString());
    assertEquals("确认打印吗？", dialog.messageView.getText().toString());
    // No button text was set, so these are the texts the dialog uses by default.
    assertEquals("确定", dialog.positiveButton.getText().toString());
    assertEquals("取消", dialog.negativeButton.getText().toString());
    // The shadow records which resource the drawable came from, which proves the icon was loaded
    // from that id.
    assertEquals(android.R.drawable.ic_dialog_info, shadowOf(dialog.iconView.getDrawable()).getCreatedFromResId());
    assertEquals(View.VISIBLE, dialog.iconView.getVisibility());
    assertSame(custom, dialog.customLinearLayout.getChildAt(0));
    assertEquals(View.VISIBLE, dialog.columnLine.getVisibility());

    dialog.positiveButton.performClick();
    dialog.negativeButton.performClick();
    // The order of the list proves that each button triggers its own callback and not the other
    // one.
    assertEquals(List.of("positive", "negative"), clicks);

    dialog.dismiss();
    // -1 as the icon resource, and null for title, message and custom view, should hide those
    // parts the next time the dialog is shown.
    dialog.setDialogTitle(null).setMessage(null).setPositiveText("打印").setNegativeText("稍后")
        .setIconRes(-1).setCustomView(null).setHideButtons(true);
    // Showing again must apply the changes made while the dialog was dismissed.
    dialog.show();

    assertEquals(View.GONE, dialog.titleView.getVisibility());
    assertEquals(View.GONE, dialog.messageView.getVisibility());
    assertEquals("打印", dialog.positiveButton.getText().toString());
    assertEquals("稍后", dialog.negativeButton.getText().toString());
    assertEquals(View.GONE, dialog.iconView.getVisibility());
    assertEquals(View.GONE, dialog.customLinearLayout.getVisibility());
    assertEquals(View.GONE, dialog.negativeButton.getVisibility());
    // Hiding the buttons also hides the divider between them.
    assertEquals(View.GONE, dialog.columnLine.getVisibility());
    assertEquals(View.VISIBLE, dialog.positiveButton.getVisibility());
    assertTrue(dialog.isShowing());
  }
}
