/*
 * Bottom-aligned, non-cancelable dialog that hosts a BarcodeSettingView; the view's confirm and
 * dismiss actions both close it. show and dismiss notify an optional DialogListener first, so the
 * listener sees onShow before the window appears and onDismiss before it closes.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

public class ScanDialog extends Dialog implements BarcodeSettingView.SettingActionListener{

    private DialogListener listener;
    private Context context;
    private BarcodeSettingView view;

    public ScanDialog(Context context) {
        super(context);

        this.context = context;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        view = new BarcodeSettingView(context);

        setContentView(view);

        // Neither Back nor an outside tap closes the dialog, so only the view's actions or an
        // explicit dismiss call end it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();

        layoutParams.gravity = Gravity.BOTTOM;
    }

    @Override
    public void onConfirm() {
        dismiss();
    }

    @Override
    public void onDismiss() {
        dismiss();
    }

    /**
     * The view is wired to this dialog only here, so its actions reach onConfirm and onDismiss
     * only after setListener has been called.
     */
    public void setListener(DialogListener listener) {
        this.listener = listener;

        view.setInterface(this);
    }

    @Override
    public void dismiss() {
        if (listener != null) {
            listener.onDismiss();
        }
        super.dismiss();
    }

    @Override
    public void show() {
        if (listener != null) {
            listener.onShow();
        }
        super.show();
    }

    public interface DialogListener {
        void onShow();
        void onDismiss();
    }
}
