/*
 * Each constant copies the R.layout id of the same name, so scanner code can name its layouts
 * through this one class.
 */
package unnamed;

import jp.solnono.realcodescan.gs1jpscan.R;

// Layout ids of the scanner's views, the siblings of ViewIds and SettingStringIds.
public final class LayoutIds {
    public static final int bcrm_barcode_reader = R.layout.bcrm_barcode_reader;
    public static final int bcrm_barcode_setting = R.layout.bcrm_barcode_setting;
    public static final int bcrm_decoder_setting_dlg = R.layout.bcrm_decoder_setting_dlg;
    public static final int bcrm_setting_dlg = R.layout.bcrm_setting_dlg;
    public static final int camera_control = R.layout.camera_control;
}
