/*
 * Holds named int constants for settings-related entries. The names are in alphabetical order, and
 * the values rise with them.
 */
package unnamed;

/**
 * Every field is static final with a constant initializer, so Java copies the values into any
 * class that reads them. Changing a value therefore needs those classes to be recompiled.
 */
public final class SettingStringIds {

    /**
     * The values are not contiguous, with gaps between neighbours such as acount and
     * bottom_copyright. No constant should be computed from another by offset.
     */
    public static final int acount = 2131427329;
    public static final int bottom_copyright = 2131427341;
    public static final int button_alloff = 2131427345;
    public static final int button_capture = 2131427346;
    public static final int button_default_setting = 2131427347;
    public static final int button_done = 2131427348;
    public static final int button_ok = 2131427349;
    public static final int camera_start_error = 2131427350;
    public static final int checkbox_debug_popup = 2131427352;
    public static final int demo_version_message = 2131427359;
    public static final int dictype = 2131427361;
    public static final int dictype_default = 2131427362;
    public static final int dictype_ocrb = 2131427363;
    public static final int dictype_sp = 2131427364;
    public static final int done_timing = 2131427365;
    public static final int done_timing_Immediately = 2131427366;
    public static final int done_timing_ok = 2131427367;

    /**
     * Every value in the class is distinct, so any of them can serve as a case label in the same
     * switch.
     */
    public static final int exposure_compensation = 2131427370;
    public static final int gomi_string = 2131427377;
    public static final int image_filter_dark = 2131427379;
    public static final int image_filter_light = 2131427380;
    public static final int image_filter_none = 2131427381;
    public static final int image_filter_title = 2131427382;

    //ライン認識
    public static final int lineflag_down = 2131427385;
    /**
     * lineflag_down through lineflag_up take five consecutive values, one per name, in name order.
     */
    public static final int lineflag_frame = 2131427386;
    public static final int lineflag_none = 2131427387;
    public static final int lineflag_title = 2131427388;
    public static final int lineflag_up = 2131427389;

    /**
     * password, reg_domain_sub and reg_user_key are separated by gaps from their neighbours, so
     * they are not part of a contiguous run.
     */
    public static final int password = 2131427450;

    public static final int reg_domain_sub = 2131427459;

    public static final int reg_user_key = 2131427461;

    public static final int setting_barcode_read_off = 2131427467;
    public static final int setting_barcode_read_on = 2131427468;
    public static final int setting_barcode_read_target = 2131427469;
    // バーコードの傾き補正
    public static final int setting_barcode_search_agle = 2131427470;
    public static final int setting_barcode_search_agle_no = 2131427471;
    public static final int setting_barcode_search_agle_yes = 2131427472;

    /**
     * The setting_* constants below continue the same ascending order by name.
     */
    public static final int setting_camera_focus_mode = 2131427473;

    public static final int setting_camera_preview_height_landscape = 2131427474;
    public static final int setting_camera_preview_height_portrait = 2131427475;

    public static final int setting_close_button = 2131427476;
    public static final int setting_dlg_autofocus_delay_end = 2131427477;
    public static final int setting_dlg_autofocus_delay_label = 2131427478;
    public static final int setting_dlg_autofocus_delay_normal = 2131427479;
    public static final int setting_dlg_autofocus_delay_quick = 2131427480;
    public static final int setting_dlg_autofocus_delay_slow = 2131427481;
    public static final int setting_dlg_autofocus_delay_start = 2131427482;
    // オートフォーカス
    public static final int setting_dlg_autofocus_label = 2131427483;
    public static final int setting_dlg_autofocus_no = 2131427484;
    public static final int setting_dlg_autofocus_yes = 2131427485;

    // カメラ設定
    public static final int setting_dlg_camera_SceneMode = 2131427486;
    /**
     * Uppercase letters inside names such as setting_dlg_camera_WhiteBalance still sort before
     * lowercase ones, which is why they come before setting_dlg_camera_button_ok.
     */
    public static final int setting_dlg_camera_WhiteBalance = 2131427487;
    public static final int setting_dlg_camera_button_ok = 2131427488;
    public static final int setting_dlg_camera_decode_interval = 2131427489;
    public static final int setting_dlg_camera_decode_interval_long = 2131427490;
    public static final int setting_dlg_camera_decode_interval_none = 2131427491;
    public static final int setting_dlg_camera_decode_interval_normal = 2131427492;
    public static final int setting_dlg_camera_focusArea_label = 2131427493;
    public static final int setting_dlg_camera_focus_auto = 2131427494;
    public static final int setting_dlg_camera_focus_def_label = 2131427495;
    public static final int setting_dlg_camera_focus_interval = 2131427496;
    public static final int setting_dlg_camera_focus_label = 2131427497;
    public static final int setting_dlg_camera_focus_macro = 2131427498;
    public static final int setting_dlg_camera_focus_manual = 2131427499;
    public static final int setting_dlg_camera_focus_normal = 2131427500;
    public static final int setting_dlg_camera_speed_label = 2131427501;
    public static final int setting_dlg_camera_speed_normal = 2131427502;
    public static final int setting_dlg_camera_speed_quick = 2131427503;
    public static final int setting_dlg_camera_speed_slow = 2131427504;
    // フォーカスエリア
    public static final int setting_dlg_erea_big_sharp = 2131427505;
    public static final int setting_dlg_erea_big_waku = 2131427506;
    public static final int setting_dlg_erea_lable = 2131427507;
    public static final int setting_dlg_erea_med_sharp = 2131427508;
    public static final int setting_dlg_erea_med_waku = 2131427509;
    public static final int setting_dlg_erea_small_waku = 2131427510;

    /**
     * setting_dlg_pic_resolution_label through setting_dlg_zoom_start form one consecutive run.
     */
    public static final int setting_dlg_pic_resolution_label = 2131427511;
    public static final int setting_dlg_title = 2131427512;
    public static final int setting_dlg_zoom_default = 2131427513;
    public static final int setting_dlg_zoom_end = 2131427514;
    public static final int setting_dlg_zoom_label = 2131427515;
    public static final int setting_dlg_zoom_not_support = 2131427516;
    public static final int setting_dlg_zoom_start = 2131427517;
    // なにもしない
    public static final int setting_donothing = 2131427518;
    // なにかする
    public static final int setting_dosomething = 2131427519;
    //省電力
    public static final int setting_energy_saving_label = 2131427520;
    /**
     * The energy saving constants follow their label directly, with no gap.
     */
    public static final int setting_energy_saving_no = 2131427521;
    public static final int setting_energy_saving_strong = 2131427522;
    public static final int setting_energy_saving_weak = 2131427523;
    // 有効期限
    public static final int setting_expiredate = 2131427524;

    /** シャープ化 */
    public static final int setting_filter_sharper_limited_label = 2131427525;
    public static final int setting_filter_sharper_limited_large = 2131427526;
    public static final int setting_filter_sharper_limited_none = 2131427527;
    public static final int setting_filter_sharper_limited_small = 2131427528;
    /**
     * setting_funcflag, setting_name, setting_off and setting_on take consecutive values after the
     * sharpening group.
     */
    public static final int setting_funcflag = 2131427529;
    public static final int setting_name = 2131427530;
    public static final int setting_off = 2131427531;
    public static final int setting_on = 2131427532;

    // 連続認識
    public static final int setting_rapid_rec = 2131427533;
    public static final int setting_read_reverse_2d_code = 2131427534;
    public static final int setting_rotate_angle_composite_label = 2131427535;
    // 読み取り完了時の音
    public static final int setting_sound_label = 2131427537;
    public static final int setting_sound_no = 2131427538;
    public static final int setting_sound_yes = 2131427539;
    // データ転送設定：送る
    public static final int setting_transmit = 2131427540;
    // ユーザキー
    public static final int setting_userkey = 2131427541;
    // 読み取り完了時の振動
    public static final int setting_vibration_alway = 2131427542;
    public static final int setting_vibration_label = 2131427543;
    public static final int setting_vibration_no = 2131427544;
    public static final int setting_vibration_single = 2131427545;

    /**
     * version_name and warn_trial are separated by a gap of two.
     */
    public static final int version_name = 2131427555;
    public static final int warn_trial = 2131427557;

    // 単語認識
    public static final int wordflag_line = 2131427558;
    public static final int wordflag_long = 2131427559;
    public static final int wordflag_title = 2131427560;
    public static final int wordflag_word = 2131427561;

    // 読み取り対象
    public static final int yomi_taisho_2check = 2131427562;
    /**
     * The yomi_taisho_* constants run consecutively from yomi_taisho_2check to
     * yomi_taisho_suuji_aim, and yomi_taisho_suuji_aim holds the largest value in the class.
     */
    public static final int yomi_taisho_autofilter = 2131427563;
    public static final int yomi_taisho_background = 2131427564;
    public static final int yomi_taisho_color_clear = 2131427565;
    public static final int yomi_taisho_date = 2131427566;
    public static final int yomi_taisho_eiji_aim = 2131427567;
    public static final int yomi_taisho_eji = 2131427568;
    public static final int yomi_taisho_first_eiji = 2131427569;
    public static final int yomi_taisho_font = 2131427570;
    public static final int yomi_taisho_konzai_aim = 2131427571;
    public static final int yomi_taisho_last_eiji = 2131427572;
    public static final int yomi_taisho_number_limit = 2131427573;
    public static final int yomi_taisho_print = 2131427574;
    public static final int yomi_taisho_setting = 2131427575;
    public static final int yomi_taisho_special = 2131427576;
    public static final int yomi_taisho_stamp = 2131427577;
    public static final int yomi_taisho_string_aim = 2131427578;
    public static final int yomi_taisho_string_limit = 2131427579;
    public static final int yomi_taisho_suuji = 2131427580;
    public static final int yomi_taisho_suuji_aim = 2131427581;
}
