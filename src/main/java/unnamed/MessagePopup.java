/*
 * Use newInstance, optionally call setModal, then call showMessage with a Button from
 * createButton. Each call to showMessage builds the content anew.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message window over an activity: a title, a text and a button that the caller wires up.
 */
public class MessagePopup {
	private final Dialog dialog;

	private MessagePopup(Activity activity) {
		dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * The button has no listener; the caller adds one, and for a modal popup that listener is the
	 * only way out.
	 */
	public static Button createButton(String text, Context context) {
		Button button = new Button(context);
		button.setText(text);
		return button;
	}

	public static MessagePopup newInstance(Activity activity) {
		return new MessagePopup(activity);
	}

	/** A modal popup closes only through its button. */
	public void setModal(boolean modal) {
		dialog.setCancelable(!modal);
	}

	public void showMessage(String title, String text, int width, Button button) {
		Context context = dialog.getContext();
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Padding on every side is a twentieth of the width: 600 pixels wide gives 30.
		int padding = width / 20;
		layout.setPadding(padding, padding, padding, padding);
		TextView titleView = new TextView(context);
		titleView.setText(title);
		TextView textView = new TextView(context);
		textView.setText(text);
		layout.addView(titleView);
		layout.addView(textView);
		layout.addView(button);
		dialog.setContentView(layout);
		dialog.show();
		// The width is applied to the dialog's window after show, and the height follows the
		// content.
		dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void close() {
		dialog.dismiss();
	}
}
