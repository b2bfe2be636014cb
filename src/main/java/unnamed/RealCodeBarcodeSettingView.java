/*
 * Settings view for switching each barcode type on or off and for choosing the sharpen filters,
 * rotation angle and read options. The constructor inflates the layout into this view, binds every
 * radio group and the check box, and calls refreshViews, which copies AppSettings values into the
 * checked buttons. saveSettings goes the other way and persists through settings.save.
 * applySettings reloads stored values before refreshing, and resetSettings saves the current
 * selections before releasing the decoder manager. In reduced mode the GS1 and reverse-reading
 * rows are hidden and their flags forced off.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import jp.solnono.realcodescan.DecoderSettingView;

/**
 *  バーコード有効無効設定画面
 */
public class RealCodeBarcodeSettingView extends DecoderSettingView{
	// 以下Radioのvisible制御用
	private boolean fullMode ;

	private final Context          context ;
	/**
	 * Only resetSettings uses it.
	 */
	private final DecoderManager   decoderManager ;

	/**
	 * Taken once from AppSettings.getInstance in the constructor. refreshViews reads it and may
	 * clear GS1 flags in it; saveSettings writes every selection into it before persisting.
	 */
	private final AppSettings settings ;

	/** コンポジットコードサポートロジックが有効だと true */
	private final boolean compositeEnabled ;

	// ----------------------------------------------------------------------
	private final RadioGroup jan8Group ;
	private final RadioGroup jan13Group ;
	private final RadioGroup code39Group ;
	private final RadioGroup code93Group ;
	private final RadioGroup code128Group ;
	private final RadioGroup itfGroup ;
	private final RadioGroup rss14Group ;
	private final RadioGroup rssLimitedGroup ;
	private final RadioGroup gs1CompositeGroup ;
	private final RadioGroup rssExpandedGroup ;
	private final RadioGroup aztecGroup ;
	private final RadioGroup qrCodeGroup ;
	private final RadioGroup dataMatrixGroup ;
	private final RadioGroup pdf417Group ;
	private final RadioGroup gs1128Group ;
	private final RadioGroup gs1QrGroup ;
	private final RadioGroup gs1DataMatrixGroup ;
	private final RadioGroup filterSharperLimitedGroup;
	private final RadioGroup filterSharperGs1128Group;
	private final RadioGroup rotateAngleCompositeGroup ;
	private final RadioGroup readAngleGroup ;
	/**
	 * Reverse 2D reading is the only option held by a check box, and is stored as its checked
	 * state.
	 */
	private final CheckBox reverse2DCheckBox;


	/**
	 * Constructor
	 */
	public RealCodeBarcodeSettingView(
			final            Context        context,
			final            DecoderManager decoderManager
	){
		// The two-argument form always uses full mode, so every row stays visible.
		this(context, decoderManager, true);
	}

	/**
	 * 設定を保存する
	 */
	private void saveSettings() {
		// Each on/off field becomes true only when its on button is checked; an off button and no
		// selection (-1) both store false.
		settings.jan8Enabled = jan8Group.getCheckedRadioButtonId() == ViewIds.radJan8_on;
		settings.jan13Enabled = jan13Group.getCheckedRadioButtonId() == ViewIds.radJan13_on;
		settings.code39Enabled = code39Group.getCheckedRadioButtonId() == ViewIds.radCode39_on;
		settings.code93Enabled = code93Group.getCheckedRadioButtonId() == ViewIds.radCode93_on;
		settings.code128Enabled = code128Group.getCheckedRadioButtonId() == ViewIds.radCode128_on;
		settings.itfEnabled = itfGroup.getCheckedRadioButtonId() == ViewIds.radITF_on;

		settings.rss14Enabled = rss14Group.getCheckedRadioButtonId() == ViewIds.radRSS14_on;
		settings.rssLimitedEnabled = rssLimitedGroup.getCheckedRadioButtonId() == ViewIds.radRSS_LIMITED_on;
		settings.rssExpandedEnabled = rssExpandedGroup.getCheckedRadioButtonId() == ViewIds.radRSS_EXPANDED_on;

		// When composite support is off, refreshViews has forced the off button, so this stores
		// false.
		settings.gs1CompositeEnabled = gs1CompositeGroup.getCheckedRadioButtonId() == ViewIds.radGS1Composite_on;

		settings.aztecEnabled = aztecGroup.getCheckedRadioButtonId() == ViewIds.radAztec_on;
		settings.qrCodeEnabled = qrCodeGroup.getCheckedRadioButtonId() == ViewIds.radQRCode_on;
		settings.dataMatrixEnabled = dataMatrixGroup.getCheckedRadioButtonId() == ViewIds.radDataMatrix_on;
		settings.pdf417Enabled = pdf417Group.getCheckedRadioButtonId() == ViewIds.radPDF417_on;

		settings.gs1128Enabled = gs1128Group.getCheckedRadioButtonId() == ViewIds.radGS1_128_on;
		settings.gs1QrEnabled = gs1QrGroup.getCheckedRadioButtonId() == ViewIds.radGS1QR_on;
		settings.gs1DataMatrixEnabled = gs1DataMatrixGroup.getCheckedRadioButtonId() == ViewIds.radGS1Datamatrix_on;

		settings.readAngleEnabled = readAngleGroup.getCheckedRadioButtonId() == ViewIds.readAngle_on;
		settings.readReverse2DCode = reverse2DCheckBox.isChecked();

		// Three-way mapping: no gives 0, l gives 2, and anything else (s or no selection) gives 1.
		// refreshViews reads the same numbers back.
		final int limitedFilterId = filterSharperLimitedGroup.getCheckedRadioButtonId();
		if (limitedFilterId == ViewIds.radFilterSharperLimited_no) {
			settings.filterSharperLimited = 0;
		} else if (limitedFilterId == ViewIds.radFilterSharperLimited_l) {
			settings.filterSharperLimited = 2;
		} else {
			settings.filterSharperLimited = 1;
		}

		// Same 0/2/1 mapping as above, but read and written through
		// AppSettings.getInstance(context) rather than the settings field.
		final int gs1128FilterId = filterSharperGs1128Group.getCheckedRadioButtonId();
		if (gs1128FilterId == ViewIds.radFilterSharperGS1_128_no) {
			AppSettings.getInstance( context ).filterSharperGs1128 = 0;
		} else if (gs1128FilterId == ViewIds.radFilterSharperGS1_128_l) {
			AppSettings.getInstance( context ).filterSharperGs1128 = 2;
		} else {
			AppSettings.getInstance( context ).filterSharperGs1128 = 1;
		}

		// no gives 0, small gives 1, and any other id, including none, gives 2.
		final int rotateAngleId = rotateAngleCompositeGroup.getCheckedRadioButtonId();
		if (rotateAngleId == ViewIds.radRotateAngleComposite_no) {
			settings.rotateAngleComposite = 0;
		} else if (rotateAngleId == ViewIds.radRotateAngleComposite_small) {
			settings.rotateAngleComposite = 1;
		} else {
			settings.rotateAngleComposite = 2;
		}

		// Runs after every field above is set, so the save covers all of them.
		settings.save( context );
	}
	@Override
	public void applySettings() {
		// Loading comes first so the buttons show the loaded values; in reduced mode refreshViews
		// then clears the GS1 flags again.
		settings.load(context);

		refreshViews();
	}

	@Override
	public void resetSettings() {
		// The current selections are stored before the decoder is released. A null decoderManager only
		// skips the release.
		saveSettings();
		if(decoderManager != null){
			decoderManager.release();
		}
	}

	/**
	 * Pushes settings into the controls. It must run only after every group field is bound, since
	 * each branch calls check on them.
	 */
	public void refreshViews() {
		// The flags are cleared in settings itself, not only on screen, so the groups below show
		// off and the next saveSettings stores false for them.
		if(!fullMode) {
			settings.rss14Enabled = false ;
			settings.rssLimitedEnabled = false ;
			settings.rssExpandedEnabled = false ;
			settings.gs1CompositeEnabled = false ;
			settings.gs1128Enabled = false ;
			settings.gs1QrEnabled = false ;
			settings.gs1DataMatrixEnabled = false ;
			settings.readReverse2DCode = false ;
			// GONE removes the rows from layout, but their groups still exist and are still
			// checked below.
			findViewById(ViewIds.lnGS1_RSS14).setVisibility(View.GONE);
			findViewById(ViewIds.lnGS1_LIMITED).setVisibility(View.GONE);
			findViewById(ViewIds.lnGS1_LIMITED_BIT).setVisibility(View.GONE);
			findViewById(ViewIds.lnGS1_EXPANDED).setVisibility(View.GONE);

			findViewById(ViewIds.lnGS1_COMPOSITE).setVisibility(View.GONE);
			findViewById(ViewIds.lnGS1_SKEW).setVisibility(View.GONE);

			findViewById(ViewIds.lnGS1_128).setVisibility(View.GONE);
			findViewById(ViewIds.lnGS1_QRCODE).setVisibility(View.GONE);
			findViewById(ViewIds.lnGS1_DATA_MATRIX).setVisibility(View.GONE);

			findViewById(ViewIds.lnGS1_128_BIT).setVisibility(View.GONE);

			findViewById(ViewIds.cbReadReverse2DCode).setVisibility(View.GONE);
		}



		if (settings.jan8Enabled) {
			jan8Group.check(ViewIds.radJan8_on);
		} else {
			jan8Group.check(ViewIds.radJan8_off);
		}

		if (settings.jan13Enabled) {
			jan13Group.check(ViewIds.radJan13_on);
		} else {
			jan13Group.check(ViewIds.radJan13_off);
		}

		if (settings.code39Enabled) {
			code39Group.check(ViewIds.radCode39_on);
		} else {
			code39Group.check(ViewIds.radCode39_off);
		}

		if (settings.code93Enabled) {
			code93Group.check(ViewIds.radCode93_on);
		} else {
			code93Group.check(ViewIds.radCode93_off);
		}

		if (settings.code128Enabled) {
			code128Group.check(ViewIds.radCode128_on);
		} else {
			code128Group.check(ViewIds.radCode128_off);
		}

		if (settings.itfEnabled) {
			itfGroup.check(ViewIds.radITF_on);
		} else {
			itfGroup.check(ViewIds.radITF_off);
		}

		//GS1系
		if (settings.rss14Enabled) {
			rss14Group.check(ViewIds.radRSS14_on);
		} else {
			rss14Group.check(ViewIds.radRSS14_off);
		}

		if (settings.rssLimitedEnabled) {
			rssLimitedGroup.check(ViewIds.radRSS_LIMITED_on);
		} else {
			rssLimitedGroup.check(ViewIds.radRSS_LIMITED_off);
		}

		if (settings.rssExpandedEnabled) {
			rssExpandedGroup.check(ViewIds.radRSS_EXPANDED_on);
		} else {
			rssExpandedGroup.check(ViewIds.radRSS_EXPANDED_off);
		}

		// compositeEnabled is read once in the constructor. When it is false, the group and both
		// buttons are disabled and off is checked whatever settings holds.
		if(compositeEnabled) {
			gs1CompositeGroup.setEnabled(true);
			findViewById(ViewIds.radGS1Composite_on).setEnabled(true);
			findViewById(ViewIds.radGS1Composite_off).setEnabled(true);
			if (settings.gs1CompositeEnabled) {
				gs1CompositeGroup.check(ViewIds.radGS1Composite_on);
			} else {
				gs1CompositeGroup.check(ViewIds.radGS1Composite_off);
			}
		} else {
			gs1CompositeGroup.setEnabled(false);
			findViewById(ViewIds.radGS1Composite_on).setEnabled(false);
			findViewById(ViewIds.radGS1Composite_off).setEnabled(false);
			gs1CompositeGroup.check(ViewIds.radGS1Composite_off);
		}

		//2D系
		if (settings.aztecEnabled) {
			aztecGroup.check(ViewIds.radAztec_on);
		} else {
			aztecGroup.check(ViewIds.radAztec_off);
		}

		if (settings.qrCodeEnabled) {
			qrCodeGroup.check(ViewIds.radQRCode_on);
		} else {
			qrCodeGroup.check(ViewIds.radQRCode_off);
		}

		if (settings.dataMatrixEnabled) {
			dataMatrixGroup.check(ViewIds.radDataMatrix_on);
		} else {
			dataMatrixGroup.check(ViewIds.radDataMatrix_off);
		}

		if (settings.pdf417Enabled) {
			pdf417Group.check(ViewIds.radPDF417_on);
		} else {
			pdf417Group.check(ViewIds.radPDF417_off);
		}

		//GS1系
		if (settings.gs1128Enabled) {
			gs1128Group.check(ViewIds.radGS1_128_on);
		} else {
			gs1128Group.check(ViewIds.radGS1_128_off);
		}

		if (settings.gs1QrEnabled) {
			gs1QrGroup.check(ViewIds.radGS1QR_on);
		} else {
			gs1QrGroup.check(ViewIds.radGS1QR_off);
		}

		if (settings.gs1DataMatrixEnabled) {
			gs1DataMatrixGroup.check(ViewIds.radGS1Datamatrix_on);
		} else {
			gs1DataMatrixGroup.check(ViewIds.radGS1Datamatrix_off);
		}

		//リードアングル/リバース
		if (settings.readAngleEnabled) {
			readAngleGroup.check(ViewIds.readAngle_on);
		} else {
			readAngleGroup.check(ViewIds.readAngle_off);
		}

		reverse2DCheckBox.setChecked(settings.readReverse2DCode);

		//フィルターシャープ
		switch(settings.filterSharperLimited){
			case 0: filterSharperLimitedGroup.check(ViewIds.radFilterSharperLimited_no);
					break;
			case 2: filterSharperLimitedGroup.check(ViewIds.radFilterSharperLimited_l);
					break;
			default: filterSharperLimitedGroup.check(ViewIds.radFilterSharperLimited_s);
					break;
		}

		//フィルターシャープ(GS1-128専用)
		switch(AppSettings.getInstance( context ).filterSharperGs1128){
			case 0: filterSharperGs1128Group.check(ViewIds.radFilterSharperGS1_128_no);
					break;
			case 2: filterSharperGs1128Group.check(ViewIds.radFilterSharperGS1_128_l);
					break;
			default: filterSharperGs1128Group.check(ViewIds.radFilterSharperGS1_128_s);
					break;
		}

		//回転許可角度
		switch(settings.rotateAngleComposite){
			case 1: rotateAngleCompositeGroup.check(ViewIds.radRotateAngleComposite_small);
					break;
			case 2: rotateAngleCompositeGroup.check(ViewIds.radRotateAngleComposite_larger);
					break;
			default: rotateAngleCompositeGroup.check(ViewIds.radRotateAngleComposite_no);
					break;

		}

	}

	/**
	 * Constructor
	 */
	public RealCodeBarcodeSettingView(
			final            Context        context,
			final            DecoderManager decoderManager,
			final boolean           fullMode
	){
		// The fields that refreshViews reads are all assigned below before it is called at the
		// end.
		super(context);
		this.context              = context ;
		this.decoderManager       = decoderManager;
		this.fullMode             = fullMode;

		settings          = AppSettings.getInstance( context );
		// Private preferences file named after the package; a missing CompositeEnable key counts
		// as enabled.
		compositeEnabled = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("CompositeEnable", true);

		// Inflating with this as root adds the layout's views to this view, so the findViewById
		// calls below can find them.
		LayoutInflater.from(context).inflate(LayoutIds.bcrm_barcode_setting, this);

		jan8Group             = findViewById(ViewIds.radJan8);
		jan13Group            = findViewById(ViewIds.radJan13);
		code39Group           = findViewById(ViewIds.radCODE39);
		code93Group           = findViewById(ViewIds.radCODE93);
		code128Group          = findViewById(ViewIds.radCODE128);

		itfGroup              = findViewById(ViewIds.radITF);
		rss14Group            = findViewById(ViewIds.radRSS14);
		rssLimitedGroup       = findViewById(ViewIds.radRSS_LIMITED);
		gs1CompositeGroup     = findViewById(ViewIds.radGS1Composite);
		rssExpandedGroup      = findViewById(ViewIds.radRSS_EXPANDED);
		aztecGroup            = findViewById(ViewIds.radAztec);
		qrCodeGroup           = findViewById(ViewIds.radQRCode);
		dataMatrixGroup       = findViewById(ViewIds.radDataMatrix);
		pdf417Group           = findViewById(ViewIds.radPDF417);
		gs1128Group           = findViewById(ViewIds.radGS1_128);
		gs1QrGroup            = findViewById(ViewIds.radGS1QR);
		gs1DataMatrixGroup    = findViewById(ViewIds.radGS1Datamatrix);

		filterSharperLimitedGroup = findViewById(ViewIds.radFilterSharperLimited);
		filterSharperGs1128Group = findViewById(ViewIds.radFilterSharperGS1_128);

		rotateAngleCompositeGroup = findViewById(ViewIds.radRotateAngleComposite);
		readAngleGroup = findViewById(ViewIds.readAngle);
		reverse2DCheckBox = findViewById(ViewIds.cbReadReverse2DCode);

		// Runs last, once every group and the check box are assigned, so no control is null when
		// checked.
		refreshViews();
	}
}
