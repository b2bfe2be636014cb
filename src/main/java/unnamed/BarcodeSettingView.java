/*
 * Shows the barcode decoder settings as a panel of on/off radio groups and writes the choices back
 * to storage. The constructor inflates the layout into this view, loads `AppSettings`, and checks
 * each group from it through `updateRadioButtons`. `saveSettings` reads the groups back into the
 * same `AppSettings` instance, saves it, and separately commits the detail-display flag to the
 * package-named `SharedPreferences`. The close and OK buttons both save before notifying the
 * listener, while the default button restores defaults and refreshes the groups without saving
 * them.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import jp.solnono.realcodescan.gs1jpscan.R;

public class BarcodeSettingView extends LinearLayout {

    //local
    private final boolean compositeEnabled;

    //context
    private final Context context;
    /**
     * May stay null; both button handlers check it before calling, so the panel works without a
     * listener.
     */
    private SettingActionListener listener;

    //views
    private final Button closeButton;
    private final Button defaultButton;
    private final Button okButton;
    private final RadioGroup jan8Group;
    private final RadioGroup jan13Group;
    private final RadioGroup code39Group;
    private final RadioGroup itfGroup;
    private final RadioGroup rss14Group;
    private final RadioGroup rssLimitedGroup;
    private final RadioGroup gs1CompositeGroup;
    private final RadioGroup aztecGroup;
    private final RadioGroup qrGroup;
    private final RadioGroup dataMatrixGroup;
    private final RadioGroup maxiCodeGroup;
    private final RadioGroup pdf417Group;
    private final RadioGroup readAngleGroup;
    private final RadioGroup showDetailGroup;

    /**
     * Not final because the default button replaces it with a freshly loaded instance.
     */
    private AppSettings settings;

    public BarcodeSettingView(Context context) {
        super(context);

        this.context = context;
        settings = AppSettings.load(context);

        // Read once at construction with a default of true; when false, the composite row is
        // hidden and its group is forced off in `updateRadioButtons`.
        compositeEnabled = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("CompositeEnable", true);
        // Inflating with this view as the root attaches the layout's children here, which is why
        // the `findViewById` calls below can only come after this line.
        LayoutInflater.from(context).inflate(R.layout.dialog_barcode_setting, BarcodeSettingView.this);
        closeButton = findViewById(R.id.imageButton_close);
        closeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                saveSettings();
                if(listener != null){
                    listener.onDismiss();
                }
            }
        });
        defaultButton = findViewById(R.id.btnDefault);
        defaultButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The instance is reloaded after `restoreDefaults`, so the fields that
                // `updateRadioButtons` reads reflect what was restored.
                BarcodeSettingView.this.settings.restoreDefaults(context);
                // reload the restored settings
                BarcodeSettingView.this.settings = AppSettings.load(context);
                SharedPreferences.Editor ed = BarcodeSettingView.this.getContext().getSharedPreferences(
                        BarcodeSettingView.this.getContext().getPackageName(), Context.MODE_PRIVATE).edit();
                // The detail flag is kept outside `AppSettings`, so it is reset here on its own;
                // `commit` writes it synchronously before the groups are refreshed.
                ed.putBoolean("isShowButtonViewDetail", false);
                ed.commit();
                updateRadioButtons();
            }
        });
        okButton = findViewById(R.id.btnOK);
        okButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                saveSettings();
                if(listener != null){
                    listener.onConfirm();
                }
            }
        });

        jan8Group = findViewById(R.id.radJan8);
        jan13Group = findViewById(R.id.radJan13);

        code39Group = findViewById(R.id.radCODE39);
        itfGroup = findViewById(R.id.radITF);
        rss14Group = findViewById(R.id.radRSS14);
        rssLimitedGroup = findViewById(R.id.radRSS_LIMITED);

        gs1CompositeGroup = findViewById(R.id.radGS1Copomsite);

        aztecGroup = findViewById(R.id.radAztec);
        qrGroup = findViewById(R.id.radQRCode);
        dataMatrixGroup = findViewById(R.id.radDataMatrix);
        maxiCodeGroup = findViewById(R.id.radMaxiCode);
        pdf417Group = findViewById(R.id.radPDF417);

        readAngleGroup = findViewById(R.id.readAngle);


        showDetailGroup = findViewById(R.id.radioShowDetail);
        //hide the MaxiCode row
        findViewById(R.id.linMaxiCode).setVisibility(GONE);

        // One thirtieth of the screen height in landscape or of the width otherwise; e.g. a
        // 1080-pixel-wide portrait screen gives 36, so the close button becomes 72 by 72 pixels.
        int minWidth = (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? ScreenUtils.getScreenHeight(context) / 30 : ScreenUtils.getScreenWidth(context) / 30;
        closeButton.getLayoutParams().width = minWidth * 2;
        closeButton.getLayoutParams().height = minWidth * 2;

        //radioGoup state
        updateRadioButtons();

    }

    /**
     * Some groups drive several flags at once: the code group sets Code 39, Code 93, Code 128 and
     * Codabar together, RSS-14 also sets RSS Expanded, QR also sets Micro QR, and Data Matrix also
     * sets the rectangular option.
     */
    private void saveSettings(){
        //Save parameters to preferences
        settings.jan8Enabled = (jan8Group.getCheckedRadioButtonId() == R.id.radJan8_on);
        settings.jan13Enabled = (jan13Group.getCheckedRadioButtonId() == R.id.radJan13_on);
        if(code39Group.getCheckedRadioButtonId() == R.id.radCodeXX_on){
            this.settings.code39Enabled =
            this.settings.code93Enabled =
            this.settings.code128Enabled =
            this.settings.codabar = true;
        }else{
            this.settings.code39Enabled =
            this.settings.code93Enabled =
            this.settings.code128Enabled =
            this.settings.codabar = false;
        }
        this.settings.itfEnabled = (itfGroup.getCheckedRadioButtonId() == R.id.radITF_on);
        if(rss14Group.getCheckedRadioButtonId() == R.id.radRSS14_on){
            this.settings.rss14Enabled =
            this.settings.rssExpandedEnabled = true;
        }else{
            this.settings.rss14Enabled =
            this.settings.rssExpandedEnabled = false;
        }
        this.settings.rssLimitedEnabled = (rssLimitedGroup.getCheckedRadioButtonId() == R.id.radRSS_LIMITED_on);

        this.settings.gs1CompositeEnabled = (gs1CompositeGroup.getCheckedRadioButtonId() == R.id.radGS1Copomsite_on);


        this.settings.aztecEnabled = (aztecGroup.getCheckedRadioButtonId() == R.id.radAztec_on);
        if(qrGroup.getCheckedRadioButtonId() == R.id.radQRCode_on){
            this.settings.qrCodeEnabled =
            this.settings.microQrCode = true;
        }else{
            this.settings.qrCodeEnabled =
            this.settings.microQrCode = false;
        }
        if(dataMatrixGroup.getCheckedRadioButtonId() == R.id.radDataMatrix_on){
            this.settings.dataMatrixEnabled =
            this.settings.dataMatrixRectangular = true;
        }else{
            this.settings.dataMatrixEnabled =
            this.settings.dataMatrixRectangular = false;
        }
        this.settings.pdf417Enabled = (pdf417Group.getCheckedRadioButtonId() == R.id.radPDF417_on);

        // `AppSettings` is persisted first; the detail flag follows in a separate commit to the
        // package-named preferences.
        this.settings.save(context);

        SharedPreferences.Editor ed = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).edit();
        ed.putBoolean("isShowButtonViewDetail", showDetailGroup.getCheckedRadioButtonId() == R.id.radioShowDetail_on);
        ed.commit();


    }

    /**
     * Only Code 128's flag decides the shared code group, so if the four linked flags were stored
     * with different values the group shows Code 128's.
     */
    public void updateRadioButtons() {
        // radioGoup state
        if (settings.jan8Enabled) {
            jan8Group.check(R.id.radJan8_on);
        } else {
            jan8Group.check(R.id.radJan8_off);
        }

        if (settings.jan13Enabled) {
            jan13Group.check(R.id.radJan13_on);
        } else {
            jan13Group.check(R.id.radJan13_off);
        }
        if (settings.code128Enabled) {
            code39Group.check(R.id.radCodeXX_on);
        } else {
            code39Group.check(R.id.radCodeXX_off);
        }
        if (settings.itfEnabled) {
            itfGroup.check(R.id.radITF_on);
        } else {
            itfGroup.check(R.id.radITF_off);
        }
        if (settings.rss14Enabled) {
            rss14Group.check(R.id.radRSS14_on);
        } else {
            rss14Group.check(R.id.radRSS14_off);
        }
        if (settings.rssLimitedEnabled) {
            rssLimitedGroup.check(R.id.radRSS_LIMITED_on);
        } else {
            rssLimitedGroup.check(R.id.radRSS_LIMITED_off);
        }
        // When composite support is off, the group is checked off, so the next save stores the
        // composite flag as false.
        if (compositeEnabled) {
            gs1CompositeGroup.setEnabled(true);
            if (settings.gs1CompositeEnabled) {
                gs1CompositeGroup.check(R.id.radGS1Copomsite_on);
            } else {
                gs1CompositeGroup.check(R.id.radGS1Copomsite_off);
            }
        } else {
            findViewById(R.id.composite_layout).setVisibility(View.GONE);
            gs1CompositeGroup.setEnabled(false);
            gs1CompositeGroup.check(R.id.radGS1Copomsite_off);
        }
        if (settings.aztecEnabled) {
            aztecGroup.check(R.id.radAztec_on);
        } else {
            aztecGroup.check(R.id.radAztec_off);
        }
        if (settings.qrCodeEnabled) {
            qrGroup.check(R.id.radQRCode_on);
        } else {
            qrGroup.check(R.id.radQRCode_off);
        }
        if (settings.dataMatrixEnabled) {
            dataMatrixGroup.check(R.id.radDataMatrix_on);
        } else {
            dataMatrixGroup.check(R.id.radDataMatrix_off);
        }

        if (settings.pdf417Enabled) {
            pdf417Group.check(R.id.radPDF417_on);
        } else {
            pdf417Group.check(R.id.radPDF417_off);
        }

        // Defaults to false when the key has never been written.
        if(getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).getBoolean("isShowButtonViewDetail", false)){
            showDetailGroup.check(R.id.radioShowDetail_on);
        }else{
            showDetailGroup.check(R.id.radioShowDetail_off);
        }

    }

    /**
     * Both callbacks run only after `saveSettings` has finished.
     */
    public interface SettingActionListener {

        /**
         * Called when the close button is pressed, after the settings have been saved
         */
        public void onDismiss();

        /**
         * Called when the OK button is pressed, after the settings have been saved
         */
        public void onConfirm();
    }

    /**
     * Replaces any earlier listener; passing null silences both callbacks.
     */
    public void setInterface(SettingActionListener listener) {
        this.listener = listener;
    }
}
