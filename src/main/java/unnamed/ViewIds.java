/*
 * Gives names to fixed int view id values through public static final fields, for code that looks
 * views up or compares ids. Some fields take their value in the declaration, which makes each a
 * constant variable in the Java sense. The rest are blank finals that the static initializer at
 * the end fills in, so they are ordinary static finals set when ViewIds is initialized. Across
 * both kinds, values rise strictly in declaration order, with gaps, and no two fields share a
 * value.
 */
package unnamed;

// View ids of the app's layouts.
public final class ViewIds {
    /**
     * Blank final: it has no initializer here, so the static block below must assign it exactly
     * once. Because of that it is not a constant expression, so it cannot serve as a switch case
     * label or an annotation element value.
     */
    public static final int bottomContainer;
    public static final int btnDefault;
    public static final int btnOK;
    /**
     * Initialized inline with a literal, so this is a constant variable: it can be a switch case
     * label, and reading it from another class does not start initialization of ViewIds.
     */
    public static final int btn_cancel = 2131165232;
    public static final int btn_config_top = 2131165234;
    public static final int btn_confirm_top = 2131165235;
    public static final int btn_minus = 2131165237;
    public static final int btn_ok = 2131165238;
    public static final int btn_plus = 2131165239;
    /**
     * These eight take consecutive values 2131165246 through 2131165253 in the static block.
     * button_char_num_max_minus below continues the run inline at 2131165254, so one numeric run
     * spans both ways of initializing.
     */
    public static final int buttonCameraSetting;
    public static final int buttonCapCurrent;
    public static final int buttonClose;
    public static final int buttonFuncSetting;
    public static final int buttonInfo;
    public static final int buttonSwitchCamera;
    public static final int buttonZoomMinus;
    public static final int buttonZoomPlus;
    /**
     * Each minus id is exactly one below its plus partner, for example 2131165254 and 2131165255.
     * The four pairs fill 2131165254 through 2131165261 with no gap.
     */
    public static final int button_char_num_max_minus = 2131165254;
    public static final int button_char_num_max_plus = 2131165255;
    public static final int button_char_num_min_minus = 2131165256;
    public static final int button_char_num_min_plus = 2131165257;
    public static final int button_num_alpha_foot_minus = 2131165258;
    public static final int button_num_alpha_foot_plus = 2131165259;
    public static final int button_num_alpha_head_minus = 2131165260;
    public static final int button_num_alpha_head_plus = 2131165261;
    /**
     * The four camera_* ids run from 2131165263 to 2131165266. No field uses 2131165267 or
     * 2131165268, so cbReadReverse2DCode skips ahead to 2131165269.
     */
    public static final int camera_focus_area;
    public static final int camera_focus_group;
    public static final int camera_focus_mode_group;
    public static final int camera_resolution_group;
    public static final int cbReadReverse2DCode;
    /**
     * dicselect_sep and et_variable are inline constants with static-block fields on either side.
     * The two ways of initializing are mixed field by field, not by name prefix.
     */
    public static final int dicselect_sep = 2131165288;
    public static final int et_variable = 2131165293;
    /**
     * focus_interval, at 2131165302, is inline, but it sits between focus_auto (2131165301) and
     * focus_macro (2131165303), which are assigned in the static block. Finding every value in one
     * numeric run therefore means reading both the declarations and the static block.
     */
    public static final int focusArea_off;
    public static final int focusArea_on;
    public static final int focus_auto;
    public static final int focus_interval = 2131165302;
    public static final int focus_macro;
    public static final int focus_manual;
    public static final int focus_normal;
    /**
     * guideLineView gets 2131165307 in the static block, while holder_controller_top right after
     * it is inline at 2131165308.
     */
    public static final int guideLineView;
    public static final int holder_controller_top = 2131165308;
    public static final int imageButton_close;
    public static final int layoutCloseScreen;
    public static final int layoutMain;
    public static final int layout_ocr_subtype_select = 2131165325;
    /**
     * From here to linearContainer every lin* id is inline except linPicResolution, which gets
     * 2131165350 in the static block. linResolution resumes at 2131165352, and no field uses
     * 2131165351.
     */
    public static final int linAgleMode = 2131165327;
    public static final int linArea = 2131165328;
    public static final int linAutoFocusArea = 2131165330;
    public static final int linAutoFocusMode = 2131165332;
    public static final int linAutoFocusModeDef = 2131165333;
    /**
     * The linContainer suffixes sort as strings, not numbers: linContainer_10 (2131165336) and
     * linContainer_12 (2131165337) come before linContainer_2 (2131165338), and the values follow
     * that order.
     */
    public static final int linContainer = 2131165335;
    public static final int linContainer_10 = 2131165336;
    public static final int linContainer_12 = 2131165337;
    public static final int linContainer_2 = 2131165338;
    public static final int linContainer_3 = 2131165339;
    public static final int linContainer_4 = 2131165340;
    public static final int linContainer_5 = 2131165341;
    public static final int linContainer_6 = 2131165342;
    public static final int linContainer_7 = 2131165343;
    public static final int linContainer_8 = 2131165344;
    public static final int linEnergySaving = 2131165345;
    public static final int linExposure = 2131165346;
    public static final int linPicResolution;
    public static final int linResolution = 2131165352;
    public static final int linSceneModes = 2131165353;
    public static final int linSize = 2131165354;
    public static final int linTitle = 2131165355;
    public static final int linWhiteBalance = 2131165356;
    public static final int linZoom = 2131165357;
    public static final int linearContainer = 2131165360;
    /**
     * The ten lnGS1_* fields take 2131165365 through 2131165374 with no gap, and all are assigned
     * in the static block.
     */
    public static final int lnGS1_128;
    public static final int lnGS1_128_BIT;
    public static final int lnGS1_COMPOSITE;
    public static final int lnGS1_DATA_MATRIX;
    public static final int lnGS1_EXPANDED;
    public static final int lnGS1_LIMITED;
    public static final int lnGS1_LIMITED_BIT;
    public static final int lnGS1_QRCODE;
    public static final int lnGS1_RSS14;
    public static final int lnGS1_SKEW;
    /**
     * mBtnAllOff is inline at 2131165376, while mCCView, next at 2131165377, comes from the static
     * block.
     */
    public static final int mBtnAllOff = 2131165376;
    public static final int mCCView;
    public static final int mContainer;
    public static final int mDrawFrameView;
    /**
     * mEnergySavingGrp and its options _no, _strong and _weak take 2131165380 to 2131165383, with
     * the group id first. picture_resolution_group and its three options further down follow the
     * same layout at 2131165399 to 2131165402.
     */
    public static final int mEnergySavingGrp;
    public static final int mEnergySavingGrp_no;
    public static final int mEnergySavingGrp_strong;
    public static final int mEnergySavingGrp_weak;
    public static final int mRCSContainer;
    public static final int mRCSView;
    public static final int mTempImageView;
    public static final int picture_resolution_group;
    public static final int picture_resolution_high;
    public static final int picture_resolution_low;
    public static final int picture_resolution_normal;
    /**
     * radAztec, radAztec_off and radAztec_on hold 2131165403, 2131165404 and 2131165405. Most rad*
     * triples below follow this base, _off, _on pattern in three consecutive values.
     */
    public static final int radAztec;
    public static final int radAztec_off;
    public static final int radAztec_on;
    public static final int radBig;
    /**
     * radBottom_off and radBottom_on form a pair with no base id, both inline, with off one below
     * on (2131165407 and 2131165408). The same inline pair form repeats for radCameraSetting,
     * radClose, radDebug, radFullScreen, radInfo, radListResult, radOCR_Bar, radSetting and
     * radTop.
     */
    public static final int radBottom_off = 2131165407;
    public static final int radBottom_on = 2131165408;
    /**
     * radCODE128, radCODE39 and radCODE93 take 2131165409 to 2131165411. Their _off and _on fields
     * are spelled radCode… and sit later, at 2131165417 to 2131165422, so the consecutive-triple
     * pattern does not hold for them.
     */
    public static final int radCODE128;
    public static final int radCODE39;
    public static final int radCODE93;
    public static final int radCameraSetting_off = 2131165412;
    public static final int radCameraSetting_on = 2131165413;
    public static final int radClose_off = 2131165415;
    public static final int radClose_on = 2131165416;
    public static final int radCode128_off;
    public static final int radCode128_on;
    public static final int radCode39_off;
    public static final int radCode39_on;
    public static final int radCode93_off;
    public static final int radCode93_on;
    public static final int radDataMatrix;
    public static final int radDataMatrix_off;
    public static final int radDataMatrix_on;
    public static final int radDebug_off = 2131165428;
    public static final int radDebug_on = 2131165429;
    public static final int radDefault;
    /**
     * Each radFilterSharper group has a base id followed by _l, _no and _s, four consecutive
     * values per group: 2131165431 to 2131165434 for GS1_128 and 2131165435 to 2131165438 for
     * Limited.
     */
    public static final int radFilterSharperGS1_128;
    public static final int radFilterSharperGS1_128_l;
    public static final int radFilterSharperGS1_128_no;
    public static final int radFilterSharperGS1_128_s;
    public static final int radFilterSharperLimited;
    public static final int radFilterSharperLimited_l;
    public static final int radFilterSharperLimited_no;
    public static final int radFilterSharperLimited_s;
    public static final int radFull;
    public static final int radFullScreen_off = 2131165440;
    public static final int radFullScreen_on = 2131165441;
    /**
     * The GS1 triples run back to back from 2131165442 to 2131165456. The only gap is 2131165445
     * to 2131165447, between radGS1Composite_on and radGS1Datamatrix.
     */
    public static final int radGS1Composite;
    public static final int radGS1Composite_off;
    public static final int radGS1Composite_on;
    public static final int radGS1Datamatrix;
    public static final int radGS1Datamatrix_off;
    public static final int radGS1Datamatrix_on;
    public static final int radGS1QR;
    public static final int radGS1QR_off;
    public static final int radGS1QR_on;
    public static final int radGS1_128;
    public static final int radGS1_128_off;
    public static final int radGS1_128_on;
    /**
     * radGrpSize (2131165457) is assigned in the static block, while radHalf (2131165458) right
     * after it is inline.
     */
    public static final int radGrpSize;
    public static final int radHalf = 2131165458;
    public static final int radITF;
    public static final int radITF_off;
    public static final int radITF_on;
    public static final int radInfo_off = 2131165462;
    public static final int radInfo_on = 2131165463;
    /**
     * radJan13 sorts before radJan8 as a string, so its triple takes 2131165464 to 2131165466 and
     * radJan8 follows at 2131165467 to 2131165469.
     */
    public static final int radJan13;
    public static final int radJan13_off;
    public static final int radJan13_on;
    public static final int radJan8;
    public static final int radJan8_off;
    public static final int radJan8_on;
    public static final int radListResult_off = 2131165470;
    public static final int radListResult_on = 2131165471;
    public static final int radOCR_Bar_off = 2131165475;
    public static final int radOCR_Bar_on = 2131165476;
    public static final int radPDF417;
    public static final int radPDF417_off;
    public static final int radPDF417_on;
    public static final int radQRCode;
    public static final int radQRCode_off;
    public static final int radQRCode_on;
    /**
     * radRSS14, radRSS_EXPANDED and radRSS_LIMITED fill 2131165483 to 2131165491 with no gap,
     * three values per triple.
     */
    public static final int radRSS14;
    public static final int radRSS14_off;
    public static final int radRSS14_on;
    public static final int radRSS_EXPANDED;
    public static final int radRSS_EXPANDED_off;
    public static final int radRSS_EXPANDED_on;
    public static final int radRSS_LIMITED;
    public static final int radRSS_LIMITED_off;
    public static final int radRSS_LIMITED_on;
    /**
     * radRotateAngleComposite is a base id followed by _larger, _no and _small, taking 2131165492
     * to 2131165495 in that order.
     */
    public static final int radRotateAngleComposite;
    public static final int radRotateAngleComposite_larger;
    public static final int radRotateAngleComposite_no;
    public static final int radRotateAngleComposite_small;
    public static final int radSetting_off = 2131165496;
    public static final int radSetting_on = 2131165497;
    public static final int radSmall;
    public static final int radSmallest;
    public static final int radSound;
    public static final int radSound_off;
    public static final int radSound_on;
    public static final int radTop_off = 2131165503;
    public static final int radTop_on = 2131165504;
    /**
     * radVibration and its options _both, _off and _single occupy 2131165506 to 2131165509. No
     * field uses 2131165505, which lies between radTop_on and this group.
     */
    public static final int radVibration;
    public static final int radVibration_both;
    public static final int radVibration_off;
    public static final int radVibration_single;
    /**
     * All 25 ids from rad_auto_filter_off to rad_wordflag_word are inline and consecutive,
     * 2131165510 to 2131165534, so any of them can be a switch case label.
     */
    public static final int rad_auto_filter_off = 2131165510;
    public static final int rad_auto_filter_on = 2131165511;
    public static final int rad_char_num_filter_off = 2131165512;
    public static final int rad_char_num_filter_on = 2131165513;
    /**
     * rad_char_type_alpha, _multi and _num are not adjacent: rad_char_type_filter_off and _on sort
     * between them, giving 2131165514, 2131165517 and 2131165518.
     */
    public static final int rad_char_type_alpha = 2131165514;
    public static final int rad_char_type_filter_off = 2131165515;
    public static final int rad_char_type_filter_on = 2131165516;
    public static final int rad_char_type_multi = 2131165517;
    public static final int rad_char_type_num = 2131165518;
    public static final int rad_check_rev_off = 2131165519;
    public static final int rad_check_rev_on = 2131165520;
    public static final int rad_dictype_default = 2131165521;
    public static final int rad_dictype_ocrb = 2131165522;
    public static final int rad_dictype_sp = 2131165523;
    public static final int rad_double_check_off = 2131165524;
    public static final int rad_double_check_on = 2131165525;
    public static final int rad_font_type_print = 2131165526;
    public static final int rad_font_type_stamp = 2131165527;
    public static final int rad_lineflag_down = 2131165528;
    public static final int rad_lineflag_frame = 2131165529;
    public static final int rad_lineflag_none = 2131165530;
    public static final int rad_lineflag_up = 2131165531;
    public static final int rad_wordflag_line = 2131165532;
    public static final int rad_wordflag_long = 2131165533;
    public static final int rad_wordflag_word = 2131165534;
    /**
     * The readAngle triple takes 2131165539 to 2131165541. No field uses 2131165535 through
     * 2131165538.
     */
    public static final int readAngle;
    public static final int readAngle_off;
    public static final int readAngle_on;
    /**
     * Each reg_* id is followed directly by its container id: account 2131165543 then 2131165544,
     * password 2131165545 then 2131165546.
     */
    public static final int reg_account = 2131165543;
    public static final int reg_account_container = 2131165544;
    public static final int reg_password = 2131165545;
    public static final int reg_password_container = 2131165546;
    /**
     * The three resolution_* fields take 2131165547 to 2131165549. Unlike picture_resolution_*,
     * they have no group id field in this class.
     */
    public static final int resolution_high;
    public static final int resolution_low;
    public static final int resolution_normal;
    /**
     * Uppercase letters sort before lowercase, so seekBar… (2131165556 to 2131165558) comes before
     * seekExposure (2131165559), and seekbar_height and seekbar_zoom follow. These fields
     * alternate between inline and static-block values while the numbers keep rising.
     */
    public static final int seekBarExposureTime = 2131165556;
    public static final int seekBarFrameDuration = 2131165557;
    public static final int seekBarSensitivity = 2131165558;
    public static final int seekExposure;
    public static final int seekbar_height = 2131165560;
    public static final int seekbar_zoom;
    public static final int selector_type = 2131165562;
    public static final int sepContainer_9 = 2131165563;
    public static final int spinner_sceneModes = 2131165564;
    public static final int spinner_whitebalance = 2131165565;
    public static final int switchExposure = 2131165568;
    /**
     * textViewResult and textViewZoom (2131165575 and 2131165576) come from the static block.
     * textView_char_num, next at 2131165577, is inline.
     */
    public static final int textViewResult;
    public static final int textViewZoom;
    public static final int textView_char_num = 2131165577;
    public static final int textView_num_alpha_foot = 2131165578;
    public static final int textView_num_alpha_head = 2131165579;
    public static final int text_container = 2131165580;
    public static final int text_percent = 2131165581;
    public static final int topContainer;
    /**
     * The tv* ids alternate between inline and static-block values and leave gaps. For example,
     * tvExposure at 2131165591 is followed by tvLimitNumber at 2131165595.
     */
    public static final int tvExposure = 2131165591;
    public static final int tvLimitNumber = 2131165595;
    public static final int tvLimitString = 2131165596;
    public static final int tvSeekExposure;
    public static final int tvSeekHeight = 2131165601;
    public static final int tvSeekZoom;
    public static final int tvSize = 2131165604;
    public static final int tvTitle;
    public static final int tvZoomtxt;
    /**
     * wordContainer is inline at 2131165622, and zoomControl, the last field, gets 2131165623 in
     * the static block.
     */
    public static final int wordContainer = 2131165622;
    public static final int zoomControl;

    static {
        // Runs once, when ViewIds is initialized, for example on the first read of any blank final
        // above; reading an inline constant from another class does not start it. The assignments
        // follow declaration order, so values here rise line by line from 2131165203 to
        // 2131165623.
        bottomContainer = 2131165203;
        btnDefault = 2131165212;
        btnOK = 2131165217;
        buttonCameraSetting = 2131165246;
        buttonCapCurrent = 2131165247;
        buttonClose = 2131165248;
        buttonFuncSetting = 2131165249;
        buttonInfo = 2131165250;
        buttonSwitchCamera = 2131165251;
        buttonZoomMinus = 2131165252;
        buttonZoomPlus = 2131165253;
        camera_focus_area = 2131165263;
        camera_focus_group = 2131165264;
        camera_focus_mode_group = 2131165265;
        camera_resolution_group = 2131165266;
        cbReadReverse2DCode = 2131165269;
        focusArea_off = 2131165299;
        focusArea_on = 2131165300;
        focus_auto = 2131165301;
        focus_macro = 2131165303;
        focus_manual = 2131165304;
        focus_normal = 2131165305;
        guideLineView = 2131165307;
        imageButton_close = 2131165312;
        layoutCloseScreen = 2131165321;
        layoutMain = 2131165322;
        linPicResolution = 2131165350;
        lnGS1_128 = 2131165365;
        lnGS1_128_BIT = 2131165366;
        lnGS1_COMPOSITE = 2131165367;
        lnGS1_DATA_MATRIX = 2131165368;
        lnGS1_EXPANDED = 2131165369;
        lnGS1_LIMITED = 2131165370;
        lnGS1_LIMITED_BIT = 2131165371;
        lnGS1_QRCODE = 2131165372;
        lnGS1_RSS14 = 2131165373;
        lnGS1_SKEW = 2131165374;
        mCCView = 2131165377;
        mContainer = 2131165378;
        mDrawFrameView = 2131165379;
        mEnergySavingGrp = 2131165380;
        mEnergySavingGrp_no = 2131165381;
        mEnergySavingGrp_strong = 2131165382;
        mEnergySavingGrp_weak = 2131165383;
        mRCSContainer = 2131165387;
        mRCSView = 2131165388;
        mTempImageView = 2131165389;
        picture_resolution_group = 2131165399;
        picture_resolution_high = 2131165400;
        picture_resolution_low = 2131165401;
        picture_resolution_normal = 2131165402;
        radAztec = 2131165403;
        radAztec_off = 2131165404;
        radAztec_on = 2131165405;
        radBig = 2131165406;
        radCODE128 = 2131165409;
        radCODE39 = 2131165410;
        radCODE93 = 2131165411;
        radCode128_off = 2131165417;
        radCode128_on = 2131165418;
        radCode39_off = 2131165419;
        radCode39_on = 2131165420;
        radCode93_off = 2131165421;
        radCode93_on = 2131165422;
        radDataMatrix = 2131165425;
        radDataMatrix_off = 2131165426;
        radDataMatrix_on = 2131165427;
        radDefault = 2131165430;
        radFilterSharperGS1_128 = 2131165431;
        radFilterSharperGS1_128_l = 2131165432;
        radFilterSharperGS1_128_no = 2131165433;
        radFilterSharperGS1_128_s = 2131165434;
        radFilterSharperLimited = 2131165435;
        radFilterSharperLimited_l = 2131165436;
        radFilterSharperLimited_no = 2131165437;
        radFilterSharperLimited_s = 2131165438;
        radFull = 2131165439;
        radGS1Composite = 2131165442;
        radGS1Composite_off = 2131165443;
        radGS1Composite_on = 2131165444;
        radGS1Datamatrix = 2131165448;
        radGS1Datamatrix_off = 2131165449;
        radGS1Datamatrix_on = 2131165450;
        radGS1QR = 2131165451;
        radGS1QR_off = 2131165452;
        radGS1QR_on = 2131165453;
        radGS1_128 = 2131165454;
        radGS1_128_off = 2131165455;
        radGS1_128_on = 2131165456;
        radGrpSize = 2131165457;
        radITF = 2131165459;
        radITF_off = 2131165460;
        radITF_on = 2131165461;
        radJan13 = 2131165464;
        radJan13_off = 2131165465;
        radJan13_on = 2131165466;
        radJan8 = 2131165467;
        radJan8_off = 2131165468;
        radJan8_on = 2131165469;
        radPDF417 = 2131165477;
        radPDF417_off = 2131165478;
        radPDF417_on = 2131165479;
        radQRCode = 2131165480;
        radQRCode_off = 2131165481;
        radQRCode_on = 2131165482;
        radRSS14 = 2131165483;
        radRSS14_off = 2131165484;
        radRSS14_on = 2131165485;
        radRSS_EXPANDED = 2131165486;
        radRSS_EXPANDED_off = 2131165487;
        radRSS_EXPANDED_on = 2131165488;
        radRSS_LIMITED = 2131165489;
        radRSS_LIMITED_off = 2131165490;
        radRSS_LIMITED_on = 2131165491;
        radRotateAngleComposite = 2131165492;
        radRotateAngleComposite_larger = 2131165493;
        radRotateAngleComposite_no = 2131165494;
        radRotateAngleComposite_small = 2131165495;
        radSmall = 2131165498;
        radSmallest = 2131165499;
        radSound = 2131165500;
        radSound_off = 2131165501;
        radSound_on = 2131165502;
        radVibration = 2131165506;
        radVibration_both = 2131165507;
        radVibration_off = 2131165508;
        radVibration_single = 2131165509;
        readAngle = 2131165539;
        readAngle_off = 2131165540;
        readAngle_on = 2131165541;
        resolution_high = 2131165547;
        resolution_low = 2131165548;
        resolution_normal = 2131165549;
        seekExposure = 2131165559;
        seekbar_zoom = 2131165561;
        textViewResult = 2131165575;
        textViewZoom = 2131165576;
        topContainer = 2131165585;
        tvSeekExposure = 2131165600;
        tvSeekZoom = 2131165602;
        tvTitle = 2131165606;
        tvZoomtxt = 2131165609;
        // zoomControl is the last assignment and the highest value in the class. If any blank
        // final declared above were not assigned in this block, the class would not compile.
        zoomControl = 2131165623;
    }
}
