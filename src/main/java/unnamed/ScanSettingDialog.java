/*
 * Dialog that shows the decoder setting views supplied by a RealCodeScanView in one container,
 * with two buttons. Back presses and outside touches do not cancel it, so dismissal comes from the
 * OK handler. Null entries in the supplied array are skipped both when the views are added and in
 * each button handler.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import jp.solnono.realcodescan.DecoderSettingView;
import jp.solnono.realcodescan.camera.RealCodeScanView;

public class ScanSettingDialog extends Dialog {
  private final View defaultButton;
  
  private final View okButton;
  
  private final RealCodeScanView scanView;
  
  private final Context context;
  
  private final ViewGroup container;
  
  private final DecoderSettingView[] settingViews;
  
  public ScanSettingDialog(Context context, RealCodeScanView scanView) {
    super(context);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setCancelable(false);
    setCanceledOnTouchOutside(false);
    // setContentView has to run before the findViewById calls below, which would otherwise return
    // null.
    setContentView(LayoutIds.bcrm_decoder_setting_dlg);
    this.scanView = scanView;
    this.context = context;
    this.container = findViewById(ViewIds.mContainer);
    this.settingViews = scanView.getDecoderSettingViews();
    // ViewGroup.addView throws IllegalStateException for a view that already has a parent, so
    // these views must be detached before another dialog is built with them.
    for (DecoderSettingView decoderSettingView : this.settingViews) {
      if (decoderSettingView != null)
        this.container.addView(decoderSettingView); 
    } 
    this.defaultButton = findViewById(ViewIds.btnDefault);
    // The default button (元に戻す) has every view reload and show the stored settings, leaving
    // the dialog open. OK has every view store its choices and re-apply them to the decoder (the
    // views' resetSettings), then dismisses.
    this.defaultButton.setOnClickListener(new View.OnClickListener() {
          public void onClick(View view) {
            for (DecoderSettingView decoderSettingView : ScanSettingDialog.this.settingViews) {
              if (decoderSettingView != null)
                decoderSettingView.applySettings(); 
            } 
          }
        });
    this.okButton = findViewById(ViewIds.btnOK);
    this.okButton.setOnClickListener(new View.OnClickListener() {
          public void onClick(View view) {
            for (DecoderSettingView decoderSettingView : ScanSettingDialog.this.settingViews) {
              if (decoderSettingView != null)
                decoderSettingView.resetSettings(); 
            } 
            ScanSettingDialog.this.dismiss();
          }
        });
  }
}
