/*
 * The dialog is built and filled entirely in the constructor from a ScannedCode, with BarcodeUtils
 * supplying the symbology name and the FNC1 display. The caller only shows it.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import jp.solnono.realcodescan.gs1jpscan.R;

/**
 * Shows a scan's symbology name and its data, FNC1 written as &lt;FNC1&gt;, with the message
 * it is given (none for the plain details), and a close button.
 */
public class ErrorDialog extends Dialog {

	public ErrorDialog(Context context, ScannedCode scan, String message) {
		super(context);

		// Must come before setContentView, since Android requires window features to be requested
		// before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_error);

		((TextView) findViewById(R.id.tvErrorSymbology)).setText(BarcodeUtils.getSymbologyName(scan));
		((TextView) findViewById(R.id.tvErrorData)).setText(BarcodeUtils.replaceFnc1Tag(scan.data));
		TextView tvMessage = findViewById(R.id.tvErrorMessage);
		tvMessage.setText(message);
		// A null or empty message hides the line so that no blank gap remains; any other message
		// shows it.
		tvMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);

		findViewById(R.id.btnErrorClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
