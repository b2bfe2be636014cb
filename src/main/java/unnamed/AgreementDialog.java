/*
 * Shows a title-less agreement dialog whose agree button is enabled only while the checkbox is
 * ticked. Pressing agree records consent and dismisses; the close button dismisses without it.
 * Callers read isAgreed once the dialog has closed, or call showRedisplayLayout to swap in a
 * second layout that only offers a close button.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import jp.solnono.realcodescan.gs1jpscan.R;

public class AgreementDialog extends Dialog {

    /**
     * Stays false until the agree button is pressed, so closing by any other path reports no
     * consent.
     */
    private boolean agreed;

    private CheckBox agreeCheckBox;
    private Button closeButton;
    private Button agreeButton;

    public AgreementDialog(Context context) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_first);

        getWindow().setBackgroundDrawableResource(R.drawable.background_first_dialog);

        agreed = false;

        agreeCheckBox = findViewById(R.id.cbAgree);
        // agreeButton is assigned further down in the constructor; this listener reads it only
        // when the box is toggled, which happens after construction has finished.
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                agreeButton.setEnabled(isChecked);
            }
        });

        closeButton = findViewById(R.id.btClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        agreeButton = findViewById(R.id.btAgree);
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                agreed = true;
                dismiss();
            }
        });
    }

    public boolean isAgreed() {
        return agreed;
    }

    /**
     * Leaves agreed untouched, so isAgreed still reports whatever the dialog already held; the
     * first layout and its buttons are hidden rather than removed.
     */
    public void showRedisplayLayout() {
        View firstLayout = findViewById(R.id.lFIrst);
        firstLayout.setVisibility(View.GONE);

        View redisplayLayout = findViewById(R.id.lRedisp);
        redisplayLayout.setVisibility(View.VISIBLE);

        Button close2Button = findViewById(R.id.btClose2);
        close2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
