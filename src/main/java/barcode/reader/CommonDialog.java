/*
 * Shows a dialog whose title, message, icon, button labels and custom view are held in fields set
 * through chained setters. onCreate inflates the layout, disables dismissal by outside taps, looks
 * up the views, copies the fields into them and wires the buttons. show copies the fields again,
 * so setters called after creation take effect on the next show. A blank title or message hides
 * that view, iconRes -1 hides the icon, and blank button texts fall back to default labels.
 */
package barcode.reader;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bangbangas.barcode_reader.R;

/**
 * A dialog with optional title, message, icon and custom view, and a positive and a negative button
 */
public class CommonDialog extends Dialog {
  /**
   * Receives taps from the two buttons; without a listener, taps do nothing.
   */
  public interface ButtonListener {
    void onPositiveClick();

    void onNegativeClick();
  }

  public ButtonListener buttonListener;

  public Button negativeButton;
  public Button positiveButton;
  public TextView titleView;
  public TextView messageView;
  public ImageView iconView;
  public View columnLine;
  public LinearLayout customLinearLayout;

  public String message;
  public String title;
  public String positiveText;
  public String negativeText;
  /**
   * -1 means "no icon"; any other value is passed to setImageResource as a drawable id.
   */
  public int iconRes = -1;
  public View customView;
  /**
   * When true, only the negative button and the divider are hidden; the positive button stays
   * visible.
   */
  public boolean hideButtons = false; // 是否隐藏按钮

  public CommonDialog(Context context) {
    super(context, R.style.CustomDialog);
  }

  /**
   * Must run after findViews. Each click reads buttonListener when it happens, so a listener set
   * after creation still receives taps.
   */
  private void setButtonListeners() {
    negativeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (buttonListener != null) {
          buttonListener.onNegativeClick();
        }
      }
    });

    positiveButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (buttonListener != null) {
          buttonListener.onPositiveClick();
        }
      }
    });

  }

  public CommonDialog setListener(ButtonListener buttonListener) {
    this.buttonListener = buttonListener;
    return this;
  }

  /**
   * Valid only after setContentView, because every id is looked up in common_dialog_layout.
   */
  private void findViews() {
    negativeButton = findViewById(R.id.negative);
    positiveButton = findViewById(R.id.positive);
    titleView = findViewById(R.id.title);
    messageView = findViewById(R.id.message);
    iconView = findViewById(R.id.image);
    columnLine = findViewById(R.id.column_line);
    customLinearLayout = findViewById(R.id.customLinear);
  }

  /**
   * Runs from onCreate and again on every show, so it must be idempotent and needs the views that
   * findViews found.
   */
  private void applyContent() {
    // TextUtils.isEmpty treats null and "" alike: with title null, the title view becomes GONE and
    // keeps its old text.
    if (!TextUtils.isEmpty(title)) {
      titleView.setText(title);
      titleView.setVisibility(View.VISIBLE);
    } else {
      titleView.setVisibility(View.GONE);
    }

    if (TextUtils.isEmpty(message)) {
      messageView.setVisibility(View.GONE);
    } else {
      messageView.setText(message);
      messageView.setVisibility(View.VISIBLE);
    }


    if (!TextUtils.isEmpty(positiveText)) {
      positiveButton.setText(positiveText);
    } else {
      positiveButton.setText("确定");
    }

    if (!TextUtils.isEmpty(negativeText)) {
      negativeButton.setText(negativeText);
    } else {
      negativeButton.setText("取消");
    }

    if (iconRes != -1) {
      iconView.setImageResource(iconRes);
      iconView.setVisibility(View.VISIBLE);
    } else {
      iconView.setVisibility(View.GONE);
    }


    // If hideButtons is false, the negative button and divider are made visible again, which
    // undoes an earlier hideNegativeButton.
    if (hideButtons) {
      columnLine.setVisibility(View.GONE);
      negativeButton.setVisibility(View.GONE);
    } else {
      negativeButton.setVisibility(View.VISIBLE);
      columnLine.setVisibility(View.VISIBLE);
    }

    if (customView != null) {
      // Detaching first matters because applyContent runs twice (onCreate, then show); adding a
      // view that already has a parent throws IllegalStateException.
      customLinearLayout.removeAllViews();
      customLinearLayout.addView(customView);
      customLinearLayout.setVisibility(View.VISIBLE);
    } else {
      customLinearLayout.setVisibility(View.GONE);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.common_dialog_layout);
    // Without this, a tap outside the dialog would close it without calling either button
    // callback.
    setCanceledOnTouchOutside(false);
    findViews();
    applyContent();
    setButtonListeners();
  }

  @Override
  public void show() {
    // super.show triggers onCreate on the first show, so the views exist before applyContent runs.
    super.show();
    applyContent();
  }

  public String getMessage() {
    return message;
  }


  public CommonDialog setMessage(String message) {
    this.message = message;
    return this;
  }

  public CommonDialog setNegativeText(String negativeText) {
    this.negativeText = negativeText;
    return this;
  }

  public String getNegativeText() {
    return negativeText;
  }

  public String getPositiveText() {
    return positiveText;
  }

  public CommonDialog setPositiveText(String positiveText) {
    this.positiveText = positiveText;
    return this;
  }

  public CommonDialog setDialogTitle(String title) {
    this.title = title;
    return this;
  }

  public String getDialogTitle() {
    return title;
  }

  public CommonDialog setCustomView(View customView) {
    this.customView = customView;
    return this;
  }

  public int getIconRes() {
    return iconRes;
  }

  public CommonDialog setIconRes(int iconRes) {
    this.iconRes = iconRes;
    return this;
  }


  /**
   * 设置是否隐藏按钮
   *
   * @param hideButtons 是否隐藏按钮
   */
  public CommonDialog setHideButtons(boolean hideButtons) {
    this.hideButtons = hideButtons;
    return this;
  }

  public boolean isHideButtons() {
    return hideButtons;
  }

  /**
   * 隐藏取消按钮
   */
  public void hideNegativeButton() {
    // Needs the dialog to be created first, because negativeButton is null until onCreate. The
    // next show restores the button unless hideButtons is set.
    negativeButton.setVisibility(View.GONE);
  }
}
