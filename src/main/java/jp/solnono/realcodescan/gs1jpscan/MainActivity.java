/*
 * Turns camera scans into a list of GS1 elements and runs rule checks on medical product codes. A
 * decode arrives through dispatch, which keeps the scan and the frame image and calls showResult.
 * For non-retail codes, showResult builds a prefixed string, runs it through GS1Encoder (normally
 * twice: first without, then with required-AI validation), and fills the list adapter, five
 * parallel GS1Code arrays and the aiValues map. showDecoded then shows any common-error dialog and
 * enables the four category buttons. Each button opens a check dialog that first checks the
 * symbology with checkRule, then builds HTML messages from GS1Checker results and the AIs present.
 * shareResult sends the listing, the raw data and any shown check text through a chooser, guarded
 * by the sending flag.
 */
package jp.solnono.realcodescan.gs1jpscan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.solnono.gs1encoders.jni.GS1Encoder;
import jp.solnono.realcodescan.BarcodeReaderView;
import jp.solnono.realcodescan.gs1jpscan.models.AIError;
import jp.solnono.realcodescan.gs1jpscan.models.GS1Code;
import jp.solnono.realcodescan.gs1jpscan.views.GS1CodeItemView;

import unnamed.AppSettings;
import unnamed.ActivityTracker;
import unnamed.AgreementDialog;
import unnamed.BarcodeFormat;
import unnamed.BarcodeUtils;
import unnamed.BarcodeUtils.CheckType;
import unnamed.ErrorDialog;
import unnamed.MachineSearchDialog;
import unnamed.MessageHandler;
import unnamed.PrefixMap;
import unnamed.PrefsStore;
import unnamed.ScanDialog;
import unnamed.ScannedCode;
import unnamed.ScannerFlags;
import unnamed.SpinnerItems;
import unnamed.UrlValidator;
import unnamed.ZoomConfig;

@SuppressLint({"UseSparseArrays", "SimpleDateFormat"})
public class MainActivity extends Activity implements MessageHandler, android.view.View.OnClickListener {
	
	private final int modeStart = 0;
	private final int modeStop = 1;
	
	private Button btnCapture;
	private Button btnZoomIn;
	private Button btnZoomOut;
		
	private TextView checkAllText;
	private ArrayAdapter<GS1Code> resultAdapter;
	private ListView resultList;
	private ArrayAdapter<GS1Code> dialogAdapter;
	private ListView dialogList;
	
	private BarcodeReaderView barcodeReader;
	
	// Taken from the scan format in showResult and switched to a link-URI format for ]Q1 and ]d1
	// data. checkRule, the message builders and the URL button all read it, so it must be set
	// before any check dialog opens.
	private BarcodeFormat barcodeType;
	private boolean shareFlag;
	
	private Dialog checkDialog;
	private Dialog errorDialog;
	private Button checkButton;
	private Button autoButton;
	// Result of checkRule for the dialog now open. A check button click does nothing while it is
	// false, and the back button restores the button state from it.
	private boolean checkPassed = false;
	private TextView detailText;
	
	private Button btnSend;
	private Button btnShareMain;
	private Button btnDetail;
	
	// Flipped by buildDetail for MACHINE and DRUG when the isShowButtonViewDetail preference is
	// on. While true, the next check button click opens the search dialog instead of rebuilding
	// the result text. Reset to false whenever the check dialog is rebuilt or the back button
	// restores it.
	private boolean detailToggled;
	// True once the check dialog shows built results instead of its first text. The back button
	// then restores the first text instead of dismissing, and shareResult adds the check dialog
	// text. Cleared when the check dialog is dismissed.
	private boolean detailShown;
	
	// Set by the four category buttons and cleared to null by showErrorDialog. shareResult uses it
	// to pick the name table and to decide whether the error dialog text is added.
	private CheckType checkType;
	private int selectedMode = -1; //0:医薬品 1:医療機器
	// Full camera frame saved when a scan arrives. It is attached to the shared message when not
	// recycled and is handed to the search dialog; resetScan clears it.
	private Bitmap lastImage;
	
	// Filled by loadAiList from one asset line per AI. generalNames is read from the same column
	// as aiNames, so both give the same names.
	private PrefixMap<String, String> aiNames;
	private PrefixMap<String, String> machineNames;
	private PrefixMap<String, String> drugNames;
	private PrefixMap<String, String> materialNames;
	private PrefixMap <String, String> generalNames;
	private PrefixMap<String, String> aiLengths;
	
	// codes keeps the raw values with names from aiNames. The four per-type arrays keep formatted
	// values with names from their own tables. All five are filled at the same index for the same
	// AI line, and each is sized to the count of lines that read as an AI and value.
	private GS1Code[] codes;
	private GS1Code[] machineCodes;
	private GS1Code[] drugCodes;
	private GS1Code[] materialCodes;
	private GS1Code[] generalCodes;
	// Maps each AI to its unformatted value in scan order and feeds shareResult and the unit
	// formatting in the list adapter. A retail code stores its whole data under a single-space
	// key.
	private Map<String, String> aiValues;
	// Value of AI 01 from the latest GS1 scan, or empty when there is none; passed to the search
	// dialog.
	private String gtin;

	private ScanDialog scanDialog;
	
	// Latest decoded scan. It is null after resetScan, and the share, detail and check handlers
	// return early while it is null.
	private ScannedCode scanResult;
	// Only grown in showResult to at least the data length, never shrunk. Passed to
	// GS1Checker.getErrorAIList with each list selector.
	private byte[] codeBytes;
	
	// Message of the exception from the validated encoder pass, or null after a clean pass.
	// buildText shows it in red for every category except DRUG.
	private String encodeError;
	// Whether the raw scan data ends with FNC1, as BarcodeUtils.endsWithFnc1 reports.
	// appendFnc1Notes then adds a note.
	private boolean hasEndFnc1;
	// Blocks a second chooser while one is open. Set true before shareResult, cleared in
	// onActivityResult for request 1991, and also reset when the views are set up and each time a
	// check dialog is built.
	private boolean sending;
	private PrefsStore license;
	private String errorMessage;	
	// checkRule clears both. errorMessage holds the rejection text for a failed symbology check.
	// The message builders only assign noticeMessage while it is null, so a notice set by the rule
	// stays and later ones are dropped.
	private String noticeMessage;
	private Context context;
	
	// True while read_barcode_layout replaces main_layout after onStart(View). The back key then
	// switches the layouts back instead of leaving the activity.
	private boolean inputMode = false;
	private int pendingCount = 0;
	private long lastTime = 0;
	
	// Lists a new scan. Retail codes are listed raw. Everything else goes through
	// buildEncodedString and GS1Encoder: each human-readable line is split into AI and value,
	// names come from the five tables, and formatted copies go to the per-category arrays. After a
	// second pass with required-AI validation, showDecoded runs. An exception from that pass only
	// records encodeError, while one from before it reports the scan as not GS1.
	private void showResult(ScannedCode scan) {
		encodeError = null;
		
		// Reallocated only when too short, so a buffer from a longer earlier scan is kept.
		if (codeBytes == null || codeBytes.length < scan.data.length()) {
			codeBytes = new byte[scan.data.length()];
		}
		
		String scanCode = scan.data;
		
		// Retail codes bypass the encoder: the raw data becomes one row keyed "-", the category
		// buttons stay disabled, and the share button is shown.
		if (BarcodeUtils.isRetailCode(scan)) {
			resultAdapter.clear();
			codes = new GS1Code[1];
			addLine(scanCode);
			setSelectButtons(false);
			// set result string to top layer
			Spanned checkText = Html.fromHtml(BarcodeUtils.colorize(BarcodeUtils.getSymbologyName(scan),"#9900cc"));
			checkAllText.setText(checkText);
			// share
			aiValues = new LinkedHashMap<String, String>();
			// Sharing this scan lists one line whose key is a single space.
			aiValues.put(" ", scanCode);
			btnShareMain.setVisibility(View.VISIBLE);
		} else {

			barcodeType = scan.format;
			GS1Encoder encoder = null;
			// The prefix chosen here picks the encoder entry point below and, for ]Q1 and ]d1, the
			// link-URI format.
			String encodedString = buildEncodedString(scanCode, barcodeType);
			// Made before the encoder runs, so a scan that is not GS1 shares no AI lines of an earlier one.
			aiValues = new LinkedHashMap<String, String>();
			try {
				encoder = new GS1Encoder();
				encoder.setPermitUnknownAIs(true);
				// The first pass runs without required-AI validation, so data missing a required
				// partner AI still yields lines to list.
				encoder.setValidationEnabled(GS1Encoder.ValidationType.RequisiteAIs, false);
				
				// ]からはじまる場合かそれ以外の場合かでエンコードを変える
				if(encodedString.startsWith("]")) {
					// Strings starting with "]" carry a symbology identifier and go to
					// setScanData. The rest, mostly caret-prefixed data from buildEncodedString,
					// go to setDataString.
					encoder.setScanData(encodedString);
				} else {
					// A QR code left unprefixed by buildEncodedString (text UrlValidator accepts,
					// without an http or https scheme) is reported as not GS1. The method returns
					// with aiValues empty and the earlier list and arrays untouched.
					if (barcodeType == BarcodeFormat.QR_CODE || barcodeType == BarcodeFormat.GS1_QR_CODE) {
						String typeString = String.format("%s (%s)", getString(R.string.not_gs1), barcodeType);
						Spanned checkText = Html.fromHtml(BarcodeUtils.colorize(typeString, "#FF0000"));
						checkAllText.setText(checkText);
						return;
					}
					encoder.setDataString(encodedString);
				}
				
				// Changes scan.format itself, so the symbology name below and later shares show
				// the link-URI type; barcodeType follows it.
				if (encodedString.startsWith("]Q1") || encodedString.startsWith("]d1")) {
					if (scan.format == BarcodeFormat.QR_CODE) {
						scan.format = BarcodeFormat.GS1_QRCODE_LINK_URI;						
					} else if (scan.format == BarcodeFormat.DATA_MATRIX) {
						scan.format = BarcodeFormat.GS1_DATA_MATRIX_LINK_URI;
					}
					barcodeType = scan.format;
				}
				
				// set result string to top layer
				Spanned checkText = Html.fromHtml(BarcodeUtils.colorize(BarcodeUtils.getSymbologyName(scan), "#0000ff"));
				checkAllText.setText(checkText);
				
				// エンコードして人間が判読できる形の文字列を取得
				encoder.getAIDataString();
				String[] results = encoder.getHumanReadableInfo();
				int resultLen = results.length;
				// Computed from scan.data, the data before any prefix was added.
				hasEndFnc1 = BarcodeUtils.endsWithFnc1(scan.data); 
				
				// With no readable lines the header is set, but the list, arrays and gtin keep the
				// earlier scan's contents.
				if (resultLen < 1) {
					return;
				}
				// Pattern to match AI/Value (the whole value, spaces included, for the bad-character report)
				Pattern p = Pattern.compile("\\(([A-Za-z0-9]+)\\)\\s?(.+)");
				int validIdx = 0;
				// Reset per scan; stays empty when no (01) line is found.
				gtin = "";
				// Each array is sized to every encoder line and cut down after the loop.
				codes = new GS1Code[resultLen];
				machineCodes = new GS1Code[resultLen];
				materialCodes = new GS1Code[resultLen];
				drugCodes = new GS1Code[resultLen];
				generalCodes = new GS1Code[resultLen];
				resultAdapter.clear();
				for (int i = 0, l = results.length; i < l; ++i) {
					
					// 1行ずつ AIとValueに分ける
					String str = results[i];
					Matcher m = p.matcher(str);
					// Lines not in "(AI) value" form are skipped. Example: "(10) AB 12" gives AI
					// "10" and value "AB 12", as \s? takes only the single space after the
					// parenthesis.
					if (!m.find()) {
						continue;
					}
					String strAi = m.group(1);
					String strValue = m.group(2);

					// A repeated AI overwrites the value in place in this map, keeping its first
					// position. The arrays and list keep one entry per line.
					aiValues.put(strAi, strValue);
					if (strAi.equals("01"))
						gtin = strValue;
					
					GS1Code drugAIInfo = new GS1Code();
					GS1Code materialAIInfo = new GS1Code();
					GS1Code machineAIInfo = new GS1Code();
					GS1Code generalAIInfo = new GS1Code();
					GS1Code aiInfo = new GS1Code();
					
					// (1)AI名前の表示
					String value = m.group(2);

					generalAIInfo.ai = strAi;
					drugAIInfo.ai = strAi;
					materialAIInfo.ai =strAi;
					machineAIInfo.ai = strAi;
					aiInfo.ai =strAi;

					aiInfo.key = aiNames.get(strAi);
					machineAIInfo.key = machineNames.get(strAi);
					materialAIInfo.key = materialNames.get(strAi);
					generalAIInfo.key = generalNames.get(strAi);
					drugAIInfo.key = drugNames.get(strAi);
					
					// An AI missing from a table gets this fallback label instead of a null name.
					if(null == aiInfo.key)
						aiInfo.key = "余剰コード";
					if(null == machineAIInfo.key)
						machineAIInfo.key = "余剰コード";
					if(null == materialAIInfo.key)
						materialAIInfo.key = "余剰コード";
					if(null == drugAIInfo.key)
						drugAIInfo.key = "余剰コード";
					if(null == generalAIInfo.key)
						generalAIInfo.key = "余剰コード";				
					
					// (1)Value表示	 
					aiInfo.value = value;
											
					// aiInfo keeps the raw value. The four category copies get unit formatting for
					// AIs between 3000 and 3999 (as compareNormalized orders them), and the date
					// AIs 11, 15, 17, 7003 and AI 30 go through formatAiValue.
					if(0 <= BarcodeUtils.compareNormalized(strAi, "3000")
						&& 0 >= BarcodeUtils.compareNormalized(strAi, "3999"))
						value = GS1Checker.formatUnitValue(strAi, m.group(2));
					if(strAi.equals("11") || strAi.equals("15") || strAi.equals("17") || strAi.equals("7003")) {

						value = GS1Checker.formatAiValue(strAi, value);
					}
					else if(strAi.equals("30")) {

						value = GS1Checker.formatAiValue(strAi, value); 
					}
					
					// All four category copies share the one formatted string; only their names
					// differ.
					drugAIInfo.value = value;						
					machineAIInfo.value = value;
					materialAIInfo.value = value;
					generalAIInfo.value = value;
					resultAdapter.add(aiInfo);
					// validIdx only counts matched lines; the arrays are cut to it below.
					codes[validIdx] = aiInfo;							
					drugCodes[validIdx] = drugAIInfo;
					materialCodes[validIdx] = materialAIInfo;
					machineCodes[validIdx] = machineAIInfo;
					generalCodes[validIdx] = generalAIInfo;
					
					validIdx++;
				}
				// Cuts every array to the matched lines, so indexes stay aligned. Example: six
				// lines with one unmatched give arrays of length five.
				codes = Arrays.copyOf(codes, validIdx);
				drugCodes = Arrays.copyOf(drugCodes, validIdx);
				materialCodes = Arrays.copyOf(materialCodes, validIdx);
				machineCodes = Arrays.copyOf(machineCodes, validIdx);
				generalCodes = Arrays.copyOf(generalCodes, validIdx);
				resultAdapter.notifyDataSetChanged();
				// The second pass turns required-AI validation on. An exception here reaches the
				// catch with the flag still true, so the lists stay and only encodeError is kept.
				encoder.setValidationEnabled(GS1Encoder.ValidationType.RequisiteAIs, true);
				if(encodedString.startsWith("]")) {
					encoder.setScanData(encodedString);
				} else {
					encoder.setDataString(encodedString);
				}
				// Reached only when both passes succeed, leaving encodeError null.
				showDecoded(scan);
				
				return;
			} catch (Exception e) {
				String error = e.getMessage();
				
				// isValidationEnabled(RequisiteAIs) picks the outcome. When true, the message is kept in encodeError
				// and the parsed lists are still shown. When false, the scan is reported as not
				// GS1 and the lists are not shown again.
				if (encoder.isValidationEnabled(GS1Encoder.ValidationType.RequisiteAIs)) {
					encodeError = error;
					showDecoded(scan);
				} else {
					// Reached when an exception comes before validation is turned on, as in the
					// first pass: the error goes to an ErrorDialog and the header turns red.
					showErrorMessage(error);
					String typeString = String.format("%s (%s)", getString(R.string.not_gs1), barcodeType);
					Spanned checkText = Html.fromHtml(BarcodeUtils.colorize(typeString, "#FF0000"));
					checkAllText.setText(checkText);
				}
			}
		}
	}
	
	// Adds a display-only row with no AI; the list adapter skips unit formatting when ai is null.
	private void addLine(String dataOut) {
		GS1Code data = new GS1Code();
		data.key = "-";
		data.value = dataOut;
		resultAdapter.add(data);
	}

	// Adds the message at most once, however many codes carry the single-space AI, with a <br>
	// first when sb already holds text.
	private void appendCouldNotAnalyze(StringBuilder sb, GS1Code[] codes, String msg_could_not_analyze_code) {
		
		for (GS1Code code : codes) {
			if (code.ai != null && code.ai.equals(" ")) {
				
				if (sb.length() > 0) {
					sb.append("<br>");
				}
				sb.append(msg_could_not_analyze_code);
				break;
			}
		}
	}

	// Adds nothing for a null or empty encodeError; the caller joins what follows with its own
	// <br>.
	private void appendEncodeError(StringBuilder sb) {
		
		if (!TextUtils.isEmpty(encodeError)) {
			
			sb.append(BarcodeUtils.colorize(encodeError, "#FF0000"));
		}
	}
	
	// Returns the category message and, as side effects, marks detailShown and restyles the check
	// button. With isShowButtonViewDetail off, the button is disabled and dimmed once results are
	// shown; with it on, MACHINE and DRUG turn it into a search button and show a hint. MATERIAL
	// always disables it, and GENERAL returns an empty builder, which buildText turns into the
	// no-problem text.
	private StringBuilder buildDetail(CheckType selectedType, GS1Code[] codes) {
		detailShown = true;
		StringBuilder sb = new StringBuilder();
		SharedPreferences sf = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		// The preference reads as false when it has never been written.
		if(!sf.getBoolean("isShowButtonViewDetail", false)) {
			checkButton.setEnabled(false);
			checkButton.setAlpha(0.4f);
		}
		
		switch (selectedType) {
		case MACHINE:
			if(sf.getBoolean("isShowButtonViewDetail", false)) {
				detailToggled = !detailToggled;
				checkButton.setText(R.string.search_detail);
				checkButton.setBackgroundResource(R.drawable.button_detail_background);
				detailText.setVisibility(View.VISIBLE);
				detailText.setAlpha(1);
				detailText.setText("医療機器情報の詳細を検索します。");
			}
			return buildMachineMessage(codes);
		case DRUG:
			if(sf.getBoolean("isShowButtonViewDetail", false)) {
				detailToggled = !detailToggled;
				checkButton.setText(R.string.search_detail);
				checkButton.setBackgroundResource(R.drawable.button_detail_background);
				detailText.setVisibility(View.VISIBLE);
				detailText.setAlpha(1);
				detailText.setText("医薬品情報の詳細を検索します。");
			}
			return buildDrugMessage(codes);
		case MATERIAL:
			checkButton.setEnabled(false);
			checkButton.setAlpha(0.4f);
			return buildMaterialMessage(codes);
		case GENERAL:
			checkButton.setEnabled(false);
			checkButton.setAlpha(0.4f);
			break;
		default:
			break;
		}
				
		return sb;
	}

	// Checks a drug code's AIs and returns HTML: errors, a <br>, then warnings. Null or empty
	// input returns an empty builder. A GTIN (01 or 02) is required, and its first digit must be 2
	// on GS1-128 and 0 or 1 otherwise; AI order is checked only when a GTIN is present. 10 or 21,
	// and 17 or 7003, are required except for RSS types, but each pair together is an error. 15
	// with 17 is an error, and 30 is required on GS1-128 and refused elsewhere.
	private StringBuilder buildDrugMessage(GS1Code[] usingCodes) {
		StringBuilder sb = new StringBuilder();
		StringBuilder sbError = new StringBuilder();
		StringBuilder sbWarning = new StringBuilder();
		
		if (usingCodes == null || usingCodes.length == 0) {
			return sb;
		}
		
		// Local map keyed by AI; it shadows the aiValues field and holds the category copies with
		// formatted values.
		PrefixMap<String, GS1Code> aiValues = new PrefixMap<String, GS1Code>();
		for (GS1Code code : usingCodes) {
			aiValues.put(code.ai, code);
		}

		// エラー報告
		appendDigitErrors(sbError);		
		
		appendFnc1Notes(sbError);
		
		boolean isRss;
		String firstDigit = null;	
		// GTINがなければエラー
		if (!(aiValues.containsKey("01") || aiValues.containsKey("02"))){
			sbError.append(BarcodeUtils.colorize(getString(R.string.msg_error_head) 
					+ getString(R.string.msg_no_gtin), "#FF0000"));
		} else {		// 01の最初の一文字をチェック
			// When both 01 and 02 are present, 01 is checked. Example: on GS1-128, a value
			// starting with 0 adds the next-digit error.
			GS1Code code = aiValues.get(aiValues.containsKey("01") ? "01" : "02");
			if(barcodeType.equals(BarcodeFormat.GS1_128)) {
				if(code.value.charAt(0) != '2') {
					firstDigit = getString(R.string.msg_error_head) 
						+ getString(R.string.msg_wrong_next_digit);
					firstDigit = BarcodeUtils.colorize(firstDigit, "#FF0000");
				}
			} else {
				if (!(code.value.charAt(0) == '0' || code.value.charAt(0) == '1')) {
					firstDigit = getString(R.string.msg_error_head) 
					+ getString(R.string.msg_wrong_next_digit);
					firstDigit = BarcodeUtils.colorize(firstDigit, "#FF0000");
				}
			}
			if (firstDigit != null) {
				if (sbError.length() > 0) {
					sbError.append("<br>");
				}
				sbError.append(firstDigit);
			}
			// AIの並び順
			if (!BarcodeUtils.isCompatible(usingCodes, BarcodeUtils.getAiCompatibility())) {
				if (sbError.length() > 0) {
					sbError.append("<br>");
				}
				sbError.append(BarcodeUtils.colorize(getString(R.string.msg_error_head) 
						+ getString(R.string.msg_wrong_order), "#FF0000"));
			}
		}
		
		// (3) チェックデジット
		if(barcodeType.equals(BarcodeFormat.GS1_DATA_MATRIX) || barcodeType.equals(BarcodeFormat.GS1_QR_CODE) || barcodeType.equals(BarcodeFormat.GS1_128)) {
			// The check digit is verified only on AI 01 and only for GS1 DataMatrix, GS1 QR and
			// GS1-128. An 02 value, or any other symbology, is not checked.
			if (aiValues.containsKey("01")) {
				GS1Code code = aiValues.get("01");
				if(!GS1Checker.isCheckDigitValid(code.value)) {
					if (sbError.length() > 0) {
						sbError.append("<br>");
					}
					sbError.append(BarcodeUtils.colorize(getString(R.string.msg_error_head) 
						+ getString(R.string.msg_wrong_digit), "#FF0000"));
				}
			}
		}	
		
		// For RSS-14, RSS Limited and RSS Expanded, a missing 10/21 or a missing 17/7003 is
		// accepted, but the both-present errors below still apply.
		isRss = barcodeType.equals(BarcodeFormat.RSS_14) || barcodeType.equals(BarcodeFormat.RSS_LIMITED)
				|| barcodeType.equals(BarcodeFormat.RSS_EXPANDED);


		// (4,5) 10, 21
		// RSSでは無条件、それ以外はどちらか必須
		if(!isRss && !(aiValues.containsKey("10") || aiValues.containsKey("21")))	{
			if (sbError.length() > 0) {
				sbError.append("<br>");
			}
			sbError.append(BarcodeUtils.colorize(getString(R.string.msg_error_head) 
				+ getString(R.string.msg_no_lot_or_cyrir), "#FF0000"));
		} else {
			//10と21の同時出現はNG
			if(aiValues.containsKey("10") && aiValues.containsKey("21")) {
				if (sbError.length() > 0) {
					sbError.append("<br>");
				}
				sbError.append(BarcodeUtils.colorize(getString(R.string.msg_error_head)
									+ getString(R.string.msg_duplicate10_21), "#FF0000"));
			}
		}	

		// (6)有効期限 17,7003 RSS以外でどちらもなければエラー、重複すればエラー
		if (!isRss && !(aiValues.containsKey("17") || aiValues.containsKey("7003"))) {
			if (sbError.length() > 0) {
				sbError.append("<br>");
			}
			sbError.append(BarcodeUtils.colorize(getString(R.string.msg_error_head) 
					+ getString(R.string.msg_not_date), "#FF0000"));
		} else if (aiValues.containsKey("17") && aiValues.containsKey("7003")) {
			if (sbError.length() > 0) {
				sbError.append("<br>");
			}
			sbError.append(BarcodeUtils.colorize(getString(R.string.msg_error_head) 
					+ getString(R.string.msg_duplicate17_7003), "#FF0000"));
		}
		
		if (aiValues.containsKey("15") && aiValues.containsKey("17")) {
			if (sbError.length() > 0) {
				sbError.append("<br>");
			}
			sbError.append(BarcodeUtils.colorize(getString(R.string.msg_error_head) 
							+ getString(R.string.msg_duplicate15_17), "#FF0000"));
		}
		
		//(14) 30
		//医療GS1-128のみ必要
		if(barcodeType.equals(BarcodeFormat.GS1_128) && !aiValues.containsKey("30")) 	{
			if (sbError.length() > 0) {
				sbError.append("<br>");
			}
			sbError.append(BarcodeUtils.colorize(getString(R.string.msg_error_head) 
					+ getString(R.string.msg_need_show_amout), "#FF0000"));
		} else if(!barcodeType.equals(BarcodeFormat.GS1_128) && aiValues.containsKey("30")) {
			if (sbError.length() > 0) {
				sbError.append("<br>");
			}
			sbError.append(BarcodeUtils.colorize(getString(R.string.msg_error_head) 
					+ getString(R.string.msg_dont_need_show_amout), "#FF0000"));
		}

		// (7 8 9)警告
		if (aiValues.containsKey("422")) {
			// noticeMessage is set only while null, so a notice from checkRule wins, then 422,
			// then 253, then the weight AIs.
			if (noticeMessage == null) {
				noticeMessage = BarcodeUtils.colorize(getString(R.string.msg_have_hin_code), "#9900cc");
			}
		}
		if (aiValues.containsKey("253")) {
			if (noticeMessage == null) {
				noticeMessage = BarcodeUtils.colorize(getString(R.string.msg_have_book), "#9900cc");
			}
		}
		if (aiValues.containsKey("310")|| aiValues.containsKey("311")||
			aiValues.containsKey("312") || aiValues.containsKey("313")||
			aiValues.containsKey("314") ||aiValues.containsKey("315")||
			aiValues.containsKey("316")|| aiValues.containsKey("337") || aiValues.containsKey("356"))
		{
			if (noticeMessage == null) {
				noticeMessage = BarcodeUtils.colorize(getString(R.string.msg_have_code_and_hin), "#9900cc");
			}
		}
		
		// Added after the other warnings, so it is the last warning line.
		appendCouldNotAnalyze(sbWarning, usingCodes, 
				BarcodeUtils.colorize(getString(R.string.msg_have_couldnot_analyze_code), "#0000ff"));

		// Example: two errors and one warning give "e1<br>e2<br>w1".
		sb.append(sbError);
		if (sb.length() > 0 && sbWarning.length() > 0) {
			sb.append("<br>");
		}
		sb.append(sbWarning);
		return sb;
	}

	// Checks a medical device code's AIs and returns errors, a <br>, then warnings. Unlike the
	// drug check, a missing 10/21 and a missing 17 are only warnings. The first-digit rule applies
	// only when a quantity or measure AI is present: then the GTIN must start with 9, and a 9 adds
	// a review warning. 15 with 17, and 17 with 7003, are errors.
	private StringBuilder buildMachineMessage(GS1Code[] usingCodes) {
		StringBuilder sb = new StringBuilder();
		StringBuilder sbError = new StringBuilder();
		StringBuilder sbWarning = new StringBuilder();
		
		if (usingCodes == null || usingCodes.length == 0) {
			return sb;
		}
		PrefixMap<String, GS1Code> aiValues = new PrefixMap<String, GS1Code>();
		for (GS1Code code : usingCodes) {
			aiValues.put(code.ai, code);
		}
		// Matches the count of prefixes in str below.
		int MAX_KEY = 10;
		// エラー報告
		appendDigitErrors(sbError);		
		
		appendFnc1Notes(sbError);
		String check = null;
        if (aiValues.containsKey("01") || aiValues.containsKey("02")) {

			// A code matches when its AI starts with one of these, and the search stops at the
			// first hit. Example: AI 3103 does not start with "30" but matches "310".
			String[] str = {"30","310","311","312","313","314","315","316","337","356"};
			boolean has = false;
			for(int i = 0; i< MAX_KEY; i++) {
				for(int j = 0; j < usingCodes.length; j++)
				{
					if(usingCodes[j].ai.startsWith(str[i]))
						has = true;
				}
				if(has)
					break;
			}
			if(has == true)
			{
				   GS1Code code = aiValues.get(aiValues.containsKey("01") ? "01" : "02");
					String str2 = code.value;
					if(null != str2 && str2.length() > 0)
					{
						// Example: with AI 3103 present, a GTIN starting with 4 adds the
						// first-digit error, while one starting with 9 adds the review warning
						// instead.
						if(str2.charAt(0) != '9')
						{
							if (sbError.length() > 0) {
								sbError.append("<br>");
							}
							check = getString(R.string.msg_error_head)  + getString(R.string.msg_first_digit_machine);
													
							check = BarcodeUtils.colorize(check, "#FF0000");
							sbError.append(check);
						}
						else
						{
							if (sbWarning.length() > 0) {
								sbWarning.append("<br>");
							}
							check = BarcodeUtils.colorize(getString(R.string.msg_3n_check), "#0000ff");
							sbWarning.append(check);
						}
					}
			}
        } else {

			// Without 01 or 02, the prefix search is skipped and only this GTIN error is added.
			sbError.append(BarcodeUtils.colorize(getString(R.string.msg_error_head) 
					+ getString(R.string.msg_no_gtin), "#FF0000"));     	
        }		

		// (3) チェックデジット
		if(barcodeType.equals(BarcodeFormat.GS1_DATA_MATRIX) || barcodeType.equals(BarcodeFormat.GS1_QR_CODE) || barcodeType.equals(BarcodeFormat.GS1_128)) {
			if (aiValues.containsKey("01")) {
				GS1Code code = aiValues.get("01");
				if(!GS1Checker.isCheckDigitValid(code.value)) {
					if (sbError.length() > 0) {
						sbError.append("<br>");
					}
					sbError.append(BarcodeUtils.colorize(getString(R.string.msg_error_head) 
							+ getString(R.string.msg_wrong_digit), "#FF0000"));
				}
			}
		}
		
  		// 10, 21
		if(!(aiValues.containsKey("10") || aiValues.containsKey("21")))
		{
			if (sbWarning.length() > 0) {
				sbWarning.append("<br>");
			}
			// A missing 10 and 21 is only a warning for devices.
			check = BarcodeUtils.colorize(getString(R.string.msg_dont_show_lotnum), "#0000ff");
			sbWarning.append(check);
		}
		
		// (4) 15 17 両方あるとエラー
		if(aiValues.containsKey("15") && aiValues.containsKey("17"))
		{
			if (sbError.length() > 0) {
				sbError.append("<br>");
			}
			sbError.append(BarcodeUtils.colorize(getString(R.string.msg_error_head) 
					+ getString(R.string.msg_duplicate15_17), "#FF0000"));
		}
		// (5) 有効期限 17がなければ警告 17と7003が重複すればエラー
		if (!aiValues.containsKey("17")) {
			if (sbWarning.length() > 0) {
				sbWarning.append("<br>");
			}
			// A missing 17 is only a warning; with 17 present, an added 7003 is an error.
			check = BarcodeUtils.colorize(getString(R.string.msg_dont_show_date), "#0000ff");
			sbWarning.append(check);				
		}
		else if (aiValues.containsKey("17") && aiValues.containsKey("7003")) {
			if (sbError.length() > 0) {
				sbError.append("<br>");
			}
			sbError.append(BarcodeUtils.colorize(getString(R.string.msg_error_head)
					+ getString(R.string.msg_duplicate17_7003), "#FF0000"));
		}
		
		//(6)
		if(aiValues.containsKey("310")|| aiValues.containsKey("311")||
				aiValues.containsKey("312") || aiValues.containsKey("313")||
				aiValues.containsKey("314") ||aiValues.containsKey("315")||
				aiValues.containsKey("316")|| aiValues.containsKey("337") || aiValues.containsKey("356"))
		{
			// Set only if no notice was set earlier.
			if (noticeMessage == null) {
				noticeMessage = BarcodeUtils.colorize(getString(R.string.msg_have_code_hin), "#9900cc");
			}
		}

		appendCouldNotAnalyze(sbWarning, usingCodes, 
				BarcodeUtils.colorize(getString(R.string.msg_have_couldnot_analyze_code), "#0000ff"));
		
		sb.append(sbError);
		if (sb.length() > 0 && sbWarning.length() > 0) {
			sb.append("<br>");
		}
		sb.append(sbWarning);
		return sb;
	}
	
	// Checks a material code's AIs and returns errors, a <br>, then warnings. A GTIN is required,
	// and with a quantity or measure AI present it must start with 9. A missing 10, a missing 11,
	// and missing both 15 and 17 are warnings, while 15 with 17 and 17 with 7003 are errors. 7003,
	// 8012 and 253 add notices, and the first one set is kept.
	private StringBuilder buildMaterialMessage(GS1Code[] usingCodes) {
		StringBuilder sb = new StringBuilder();
		StringBuilder sbError = new StringBuilder();
		StringBuilder sbWarning = new StringBuilder();
		
		if (usingCodes == null || usingCodes.length == 0) {
			return sb;
		}
		PrefixMap<String, GS1Code> gs1 = new PrefixMap<String, GS1Code>();
		for (GS1Code code : usingCodes) {
			gs1.put(code.ai, code);
		}
		int MAX_KEY = 10;
		
		appendDigitErrors(sbError);
		
		appendFnc1Notes(sbError);
		// A missing GTIN uses msg_no_code here, not msg_no_gtin.
		if (!(gs1.containsKey("01") || gs1.containsKey("02"))){
			sbError.append(BarcodeUtils.colorize(getString(R.string.msg_error_head) 
					+ getString(R.string.msg_no_code), "#FF0000"));
		}
		else
		{										
			String[] str = {"30","310","311","312","313","314","315","316","337","356"};
			boolean has = false;
			for(int i = 0; i< MAX_KEY; i++) {
				for(int j = 0; j < usingCodes.length; j++)
				{
					if(usingCodes[j].ai.startsWith(str[i]))
						has = true;
				}
				if(has)
					break;
			}
			if(has == true)
			{
				   GS1Code code = gs1.get(gs1.containsKey("01") ? "01" : "02");
					String str2 = code.value;
					// Unlike the device check, a null or empty GTIN value also counts as a wrong
					// first digit, and a leading 9 adds no warning.
					if(str2 == null || str2.length() == 0 || str2.charAt(0) != '9')
					{
						if (sbError.length() > 0) {
							sbError.append("<br>");
						}
						String check = getString(R.string.msg_error_head)  + getString(R.string.msg_first_digit);
												
						check = BarcodeUtils.colorize(check, "#FF0000");
						sbError.append(check);
					}
					
			}
		}
		
	
		// チェックデジット
		if(barcodeType.equals(BarcodeFormat.GS1_DATA_MATRIX) || barcodeType.equals(BarcodeFormat.GS1_QR_CODE) || barcodeType.equals(BarcodeFormat.GS1_128)) {
			if (gs1.containsKey("01") ) {
				GS1Code code = gs1.get("01");
				if(!GS1Checker.isCheckDigitValid(code.value)) {
					if (sbError.length() > 0) {
						sbError.append("<br>");
					}
					sbError.append(BarcodeUtils.colorize(getString(R.string.msg_error_head) 
							+ getString(R.string.msg_wrong_digit), "#FF0000"));
				}
			}
		}
			
		if(!gs1.containsKey("10"))
		{
			if (sbWarning.length() > 0) {
				sbWarning.append("<br>");
			}
			// Listed with the warnings but colored red like an error.
			String check = BarcodeUtils.colorize(getString(R.string.msg_material_error_check), "#FF0000");
			sbWarning.append(check);
		}
		if(!gs1.containsKey("11"))
		{
			if (sbWarning.length() > 0) {
				sbWarning.append("<br>");
			}
			String check = BarcodeUtils.colorize(getString(R.string.msg_no_date_of_create), "#0000ff");
			sbWarning.append(check);
		}
		// 15と17はどちらもなければ警告、重複すればエラー
		if(!gs1.containsKey("15") && !gs1.containsKey("17")) {
			if (sbWarning.length() > 0) {
				sbWarning.append("<br>");
			}
			// One of 15 and 17 alone passes without any message.
			String check = BarcodeUtils.colorize(getString(R.string.msg_end_day_ok), "#0000ff");
			sbWarning.append(check);
		}
		else if(gs1.containsKey("15") && gs1.containsKey("17"))
		{
			if (sbError.length() > 0) {
				sbError.append("<br>");
			}
			String check = BarcodeUtils.colorize(getString(R.string.msg_error_head)  + getString(R.string.msg_duplicate15_17), "#FF0000");
			sbError.append(check);
		}
		if(gs1.containsKey("17") && gs1.containsKey("7003"))
		{
			if (sbError.length() > 0) {
				sbError.append("<br>");
			}
			String check = BarcodeUtils.colorize(getString(R.string.msg_error_head)  + getString(R.string.msg_duplicate17_7003), "#FF0000");
			sbError.append(check);
		}

		// 警告情報
		if(gs1.containsKey("7003")) {
			// Checked in the order 7003, 8012, 253; the first match after any checkRule notice is
			// kept.
			if (noticeMessage == null) {
				noticeMessage = BarcodeUtils.colorize(getString(R.string.msg_exist_day), "#9900cc");
			}
		}
		
		if (gs1.containsKey("8012")) {
			if (noticeMessage == null) {
				noticeMessage = BarcodeUtils.colorize(getString(R.string.msg_exist_version), "#9900cc");
			}
		}

		if (gs1.containsKey("253")) {
			if (noticeMessage == null) {
				noticeMessage = BarcodeUtils.colorize(getString(R.string.msg_have_explain), "#9900cc");
			}
		}
				
		appendCouldNotAnalyze(sbWarning, usingCodes, 
				BarcodeUtils.colorize(getString(R.string.msg_have_couldnot_analyze_code), "#0000ff"));
		
		sb.append(sbError);
		if (sb.length() > 0 && sbWarning.length() > 0) {
			sb.append("<br>");
		}
		sb.append(sbWarning);
		return sb;
	}
	
	// Runs only when GS1Checker reports bad characters. For each code, the bad-word errors with a
	// matching AI are walked in list order: the AI and name are written once, then the text
	// between spans plainly and each span in red. It uses the raw value from codes rather than the
	// formatted one. Example: value "AB C1" with an error at 2..3 prints "AB", a red ▲, then "C1".
	private void appendBadWords(StringBuilder sb, GS1Code[] usingCodes) {
		if(GS1Checker.hasBadWordError()) {
			AIError[] errorList = GS1Checker.getAIErrors();
				
			// The two checks add a blank line when sb already holds text and nothing when it is
			// empty.
			if (sb.length() > 0) {
				sb.append("<br>");
			}
			if (sb.length() > 0) {
				sb.append("<br>");
			}
			sb.append(BarcodeUtils.colorize("GS1標準バーコードでは使えない文字が含まれています。", "#000000"));
			
			for(int j = 0; j < usingCodes.length; j++) {
				
				GS1Code aiInfo = new GS1Code();
				// usingCodes and codes are filled at the same index in showResult, so index j
				// gives the raw value of the same AI.
				GS1Code temp = usingCodes[j];
				aiInfo.ai = temp.ai;
				aiInfo.key = temp.key;
				// 値は変換前のものを使う
				aiInfo.value =  codes[j].value;
				boolean firstcheck = true;
				try {
					int	last = 0;
					int len = errorList.length;
					for(int i = 0; i < len; i++)
					{
						AIError error = errorList[i];
						if(error.isErrorBadWord()) {
							if(error.ai.equals(aiInfo.ai)) {
								if(firstcheck) {
									if (sb.length() > 0) {
										sb.append("<br>");
									}
									sb.append(BarcodeUtils.colorize(error.ai + ":" +aiInfo.key + " ", "#000000"));
									firstcheck = false;
								}
								// Offsets past the raw value's length make substring throw; the
								// catch ends that AI's output where it stopped.
								if(error.start > last)
									sb.append((aiInfo.value).substring(last, error.start));
								// Codes 0 through 32 (control characters and space) become ▲, so
								// invisible characters show in the report.
								String str =  (aiInfo.value).substring(error.start, error.end);
								// 制御文字と空白を▲に置き換える
								for(char k = 0; k <= 32; ++k) {
									str = str.replace(k, '\u25B2'); 
								}
								sb.append(BarcodeUtils.colorize(str, "#FF0000"));
								last = error.end;
							}
						}
					}
					
					// Writes the tail after the last span, but only for an AI that had at least
					// one span.
					if (last < (aiInfo.value).length() && firstcheck == false)
						sb.append((aiInfo.value).substring(last));
				} catch (IndexOutOfBoundsException ex) {
				}
			}
			// < and > are escaped because the text is rendered with Html.fromHtml.
			sb.append(BarcodeUtils.colorize("<br><br>GS1標準で使える、英数字以外の文字は以下のとおりです。<br>"
					+ "!\"%&'()*+,-./:;&lt;=&gt;?_<br>注：スペースを使うことはできません。", "#000000"));
		}
	}
	
	// Adds the encoded-parentheses section only when GS1Checker flags it and getErrorAIList
	// returns a list; each listed AI is shown in red inside parentheses.
	private void appendAiRemarks(StringBuilder sb) {
		
		if (GS1Checker.hasEncodedParenthesesError()) {
			
			String[] badList = GS1Checker.getErrorAIList(16, codeBytes);
			if (badList != null) {
				if (sb.length() > 0) {
					sb.append("<br>");
				}
				if (sb.length() > 0) {
					sb.append("<br>");
				}
				sb.append(BarcodeUtils.colorize("AIを囲むカッコをエンコードしてはいけません。"
						+ "<br>以下のAIを囲むカッコがバーコードシンボルにエンコードされています。", "#000000"));
				
				for (String ai : badList) {
					if (sb.length() > 0) {
						sb.append("<br>");
					}
					sb.append(BarcodeUtils.colorize("(" + ai + ")", "#FF0000"));
				}
			}
		}
	}
	
	// Three GS1Checker flags are each paired with a numeric selector for getErrorAIList, and a
	// null list adds nothing. An unneeded FNC1 gives a blue note per AI. A missing FNC1 or a short
	// value gives a red error with the error head. A trailing FNC1 from hasEndFnc1 adds a final
	// blue note.
	private void appendFnc1Notes(StringBuilder sb) {
		
		if (GS1Checker.hasNeedlessFnc1Error()) {
			
			String[] aiList = GS1Checker.getErrorAIList(1, codeBytes);
			if (aiList != null) {
				
				for (String ai : aiList) {
					if (sb.length() > 0) {
						sb.append("<br>");
					}
					sb.append(BarcodeUtils.colorize("AI(" + ai + "): " + getString(R.string.msg_is_nouse_fnc1), "#0000ff"));
				}
			}
		}
		
		if (GS1Checker.hasMissingFnc1Error()) {
			
			String[] aiList = GS1Checker.getErrorAIList(2, codeBytes);
			if (aiList != null) {
				
				for (String ai : aiList) {
					if (sb.length() > 0) {
						sb.append("<br>");
					}
					sb.append(BarcodeUtils.colorize(getString(R.string.msg_error_head) + "AI(" + ai + "): " + getString(R.string.msg_is_need_fnc1), "#FF0000"));
				}
			}
		}
			
		if (GS1Checker.hasShortValueError()) {
			
			String[] aiList = GS1Checker.getErrorAIList(4, codeBytes);
			if (aiList != null) {
				
				for (String ai : aiList) {
					if (sb.length() > 0) {
						sb.append("<br>");
					}
					sb.append(BarcodeUtils.colorize(getString(R.string.msg_error_head)+ "AI(" + ai + "): " + getString(R.string.msg_is_short_value), "#FF0000"));
				}
			}
		}
		
		// Comes from the raw scan data, not from GS1Checker.
		if (hasEndFnc1) {
			if (sb.length() > 0) {
				sb.append("<br>");
			}
			sb.append(BarcodeUtils.colorize(getString(R.string.msg_is_end_fnc1), "#0000ff"));
		}
	}
	
	// Unlike the other sections, not gated by a GS1Checker flag; the returned list alone decides,
	// and null adds nothing.
	private void appendDigitErrors(StringBuilder sb) {
		
		String[] badList = GS1Checker.getErrorAIList(8, codeBytes);
		if (badList != null) {
			for (String ai : badList) {
				if (sb.length() > 0) {
					
					sb.append("<br>");
				}
				sb.append(BarcodeUtils.colorize(getString(R.string.msg_error_head) + "AI(" + ai + "): " + getString(R.string.msg_only_digit_allowed), "#FF0000"));
			}
		}
	}
	
	// Runs only when GS1Checker reports an over-length value. For each size-over error it writes
	// the AI and name, the value up to the error start with ▲ for control characters and space,
	// the part from start to end in red, and the maximum length for the AI. Example: a
	// 25-character value with error 20..25 and a limit of 20 shows 20 plain characters, 5 red ones
	// and the limit 20. A failing lookup, parse or substring drops the rest of that error's
	// output.
	private void appendSizeErrors(StringBuilder sb, GS1Code[] usingCodes) {
		if(GS1Checker.hasSizeOverError()) {
			// Keyed by AI with raw values from codes at the same index, since usingCodes holds
			// formatted values.
			PrefixMap<String, GS1Code> aiValues = new PrefixMap<String, GS1Code>();
			for(int i = 0;i < usingCodes.length; i++) {
				GS1Code aiInfo = new GS1Code();
				GS1Code temp = usingCodes[i];
				aiInfo.ai = temp.ai;
				aiInfo.key = temp.key;
				// 値は変換前のものを使う
				aiInfo.value =  codes[i].value;
				aiValues.put(aiInfo.ai, aiInfo);
			}
			if (sb.length() > 0) {
				sb.append("<br>");
			}
			if (sb.length() > 0) {
				sb.append("<br>");
			}
			sb.append(BarcodeUtils.colorize("GS1標準の規定を超える桁数のデータがエンコードされています。", "#000000"));
			AIError[] aiErrors = GS1Checker.getAIErrors();
			GS1Code gs1;
			for(int i = 0; i < aiErrors.length; i++) {
				AIError error = aiErrors[i];
				if(error.isErrorSizeOver()) {
					try {
						gs1 = aiValues.get(error.ai);
						if (sb.length() > 0) {
							sb.append("<br>");
						}
						sb.append(BarcodeUtils.colorize(error.ai + ":" +gs1.key + " ", "#000000"));
						// Only the prefix gets the ▲ substitution; the red part is written as
						// stored.
						String str =  (gs1.value).substring(0, error.start);
						// 制御文字と空白を▲に置き換える
						for(char k = 0; k <= 32; ++k) {
							str = str.replace(k, '\u25B2'); 
						}
						// Needs a numeric AI; a non-numeric one throws NumberFormatException,
						// which is caught below.
						int len = GS1Checker.getValueLengthFromAI(Integer.parseInt(error.ai));
						sb.append(str);
						sb.append(BarcodeUtils.colorize((gs1.value).substring(error.start, error.end), "#FF0000"));
						if (sb.length() > 0) {
							sb.append("<br>");
						}
						sb.append("AI(" + error.ai + ")の桁数は最大" + len + "桁です。");
					} catch (NumberFormatException e) {
					} catch (IndexOutOfBoundsException e) {						
					} catch (NullPointerException e) {
					}
				}
			}
		}
	}
	
	// Shows the common GS1 errors that apply to every category: encoded parentheses, bad
	// characters and over-length values. Returns false without any dialog when all three are
	// empty; otherwise it shows the dialog and returns true.
	private boolean showErrorDialog(GS1Code[] checkedCodes) {
		
		// With checkType null, a share from here uses aiNames and includes this dialog's text.
		checkType = null;
		
		final StringBuilder sbText = new StringBuilder();
		appendAiRemarks(sbText);
		appendBadWords(sbText, checkedCodes);
		appendSizeErrors(sbText, checkedCodes);
		
				
		if (sbText.length() == 0) {
			return false;
		}
			
		// Created once and kept until dismissed, when the listener nulls it; the content view is
		// inflated afresh on every call.
		if (errorDialog == null) {
			errorDialog = new Dialog(this, android.R.style.Theme_Translucent);
			errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					errorDialog = null;
				}
			});
		}
		
		View view = View.inflate(this, R.layout.dialog_gs1error, null);
		errorDialog.setContentView(view);
			
		// 送信ボタン
		Button btnSend = errorDialog.findViewById(R.id.btnSend);
		btnSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (scanResult == null){
					return;
				}
				if (!sending) {
					sending = true;
					shareResult(false);
				}
			}
		});
		
		// 詳細ボタン
		Button btnDetail = errorDialog.findViewById(R.id.btnDetail);
		btnDetail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDetail();
			}
		});
		
		// 詳細コンテナ
		final ListView listResult = errorDialog.findViewById(R.id.listResult);
		// The main list's adapter is shared here, so both lists show the same rows.
		listResult.setAdapter(resultAdapter);
		// 戻るボタン
		Button btnBack = errorDialog.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				errorDialog.dismiss();
			}
		});

		// 詳細一覧
		final TextView tvCheckResult = errorDialog.findViewById(R.id.tvCheckResult);
		tvCheckResult.setText(Html.fromHtml(sbText.toString()));
		
		errorDialog.show();
		return true;
	}
	
	// Checks only the symbology for the category and returns whether it is allowed. A null
	// barcodeType fails at once, before the messages are cleared.
	private boolean checkRule(CheckType type, BarcodeFormat barcodeType)
	{
		if(barcodeType == null){
			return false;
		}

		// Cleared here so a message from an earlier check cannot show. A notice set by the rule
		// then takes priority over the notices from the message builders.
		noticeMessage = null;
		errorMessage = null;
		switch (type) {
		case MACHINE:
			return checkMachineRule(barcodeType);
		case DRUG:
			// DRUG is checked by checkDrugRule. It allows GS1-128, the three composites,
			// RSS-14 and RSS Limited, and it passes RSS-14 with a notice.
			return checkDrugRule(barcodeType);
		case MATERIAL:
			return checkMaterialRule(barcodeType);
		case GENERAL:
			return true;
		default:
			return true;
		}
	}
	
	private boolean checkDrugRule(BarcodeFormat barcodeType)
	{
		if (!barcodeType.equals(BarcodeFormat.GS1_128) && 
				!barcodeType.equals(BarcodeFormat.GS1_COMPOSITE_CCA)  &&
				!barcodeType.equals(BarcodeFormat.GS1_COMPOSITE_CCB) &&
				!barcodeType.equals(BarcodeFormat.GS1_COMPOSITE_CCC) &&
				!barcodeType.equals(BarcodeFormat.RSS_14) &&
				!barcodeType.equals(BarcodeFormat.RSS_LIMITED)) {
			// A rejected format gets a message pointing to the category it fits: GS1 QR to
			// material, GS1 DataMatrix to device, and anything else a general not-drug message.
			if(barcodeType.equals(BarcodeFormat.GS1_QR_CODE))	{
				errorMessage = BarcodeUtils.colorize(getString(R.string.msg_is_type_of_material), "#FF0000");
			}
			else if(barcodeType.equals(BarcodeFormat.GS1_DATA_MATRIX)) {
				errorMessage = BarcodeUtils.colorize(getString(R.string.msg_is_type_of_machine), "#FF0000");
			}
			else {
				errorMessage = BarcodeUtils.colorize(getString(R.string.msg_not_type_of_drug), "#FF0000");
			}
			return false;
		}
		if (barcodeType.equals(BarcodeFormat.RSS_14)) {
			noticeMessage = BarcodeUtils.colorize(getString(R.string.msg_rss14_unchecked), "#9900cc");
		}
		return true;
	}
	
	// Only GS1-128 and GS1 DataMatrix pass. GS1 QR gets the not-device message, and any other
	// format gets the drug-type message.
	private boolean checkMachineRule(BarcodeFormat barcodeType)
	{
		if (!barcodeType.equals(BarcodeFormat.GS1_128) && !barcodeType.equals(BarcodeFormat.GS1_DATA_MATRIX))
		{
			if(barcodeType.equals(BarcodeFormat.GS1_QR_CODE))
			{
				errorMessage = BarcodeUtils.colorize(getString(R.string.msg_not_type_of_machine), "#FF0000");
			}
			else
				errorMessage = BarcodeUtils.colorize(getString(R.string.msg_type_of_drug), "#FF0000");
			return false;
		}
		return true;
	}

	// Always returns true: a format other than GS1-128 or GS1 QR only adds a notice.
	private boolean checkMaterialRule(BarcodeFormat barcodeType) {
		if (!barcodeType.equals(BarcodeFormat.GS1_128) && !barcodeType.equals(BarcodeFormat.GS1_QR_CODE)) {
			noticeMessage = BarcodeUtils.colorize(getString(R.string.msg_gs1_128_or_qr_code_of_material), "#9900cc");
		}
		return true;
	}
	
	// While reading: a red background with the stop label. When idle: green
	// with the start label.
	private void setScanButtonState(boolean reading) {
		GradientDrawable gd = new GradientDrawable();
		gd.setShape(GradientDrawable.RECTANGLE);
		gd.setColor(reading ? Color.RED : Color.GREEN);
		gd.setCornerRadius(20);
		gd.setStroke(5, Color.GRAY);
		autoButton.setBackgroundDrawable(gd);
		autoButton.setText(getString(reading ? R.string.stop_reading : R.string.start_reading));
		autoButton.setTextColor(reading ? Color.WHITE : Color.BLACK);
	}
	
	private String buildEncodedString(String scanCode, BarcodeFormat format)
	{
		boolean hasHTTP = false;
		String str = scanCode;
		
		// URLを含む場合はhttp://が含まれているかをチェックする。
		hasHTTP = scanCode.startsWith("http://") || scanCode.startsWith("https://")
						|| scanCode.startsWith("HTTP://") || scanCode.startsWith("HTTPS://");
			
		switch (format) {
		case GS1_128:
			str = String.format("]C1%s", scanCode);
			break;
		case DATA_MATRIX:
			if (hasHTTP) {
				str = String.format("]d1%s", scanCode);
			}
			break;
		case GS1_DATA_MATRIX:
			str = String.format("]d2%s", scanCode);
			break;
			
		case QR_CODE:
		case GS1_QR_CODE:
			if (hasHTTP) {
				// For QR, a scheme gives ]Q1 and text that fails UrlValidator gives ]Q3. A valid
				// URL without a scheme stays unprefixed, which showResult then reports as not GS1.
				str = String.format("]Q1%s", scanCode);
			} else if (!UrlValidator.isValid(scanCode)) {
				str = String.format("]Q3%s", scanCode);
			}
			break;
			
		default:
			// Other formats get a leading caret, with FNC1 markers replaced by replaceFnc1Caret.
			str = String.format("^%s", BarcodeUtils.replaceFnc1Caret(scanCode));
			break;
		}
		
		return str;
	}
	
	// Returns the value of the first AI 8200 in codes, or "" when codes is null or has none. Null
	// slots are skipped, and appending "" keeps a null ai from throwing.
	private String getProductUrl() {

		if (codes == null) {
			return "";
		}
		String productUrl = "";
		for (int i = 0; i < codes.length; i++) {
			
			if (codes[i] != null && (codes[i].ai + "").equals("8200")) {
				productUrl = codes[i].value;
				break;
			}
		}
		return productUrl;
	}
	
	/**
	 * AppVersionの取得
	 * 
	 * @param context Context
	 * @return アプリバージョン
	 */
	public static String getAppVersion(Context context) {
		PackageManager pm = context.getPackageManager();
		
		String packageName  = context.getPackageName();
		String version = null;
		
		try {
			PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			
			e.printStackTrace();
			// A missing package yields an empty version string instead of null.
			version = "";
		}
		return version;
	}
	
	// Hides several reader controls, turns decoding off, registers the activity, checks
	// registration and loads the license store. It needs barcodeReader from setupViews, and
	// initLicense saves the license read here, so this must run first.
	private void initScanner() {
		
		// 不要なコントロールを非表示にする
		barcodeReader.setControlVisibility(256, false);
		barcodeReader.setControlVisibility(32768, false);
		barcodeReader.setControlVisibility(8192, false);
		barcodeReader.setControlVisibility(512, false);
		barcodeReader.setControlVisibility(32, false);
		barcodeReader.setDecodeFlag(false);

		ActivityTracker.getInstance().register(this);
		
		// Uses barcodeReader, so the reader must be found before this call.
		checkLicense();
		
		//保存
		try {
			// A failing load is only printed and leaves license unset for initLicense.
			license = PrefsStore.load(this);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 各種Viewの処理
	 * @param activity Activity
	 */
	@SuppressLint("MissingInflatedId")
	private void setupViews(final Activity activity) {
		// setContentView must come before any findViewById. The order below also matters: the
		// reader is found before initScanner, and loadAiList fills the name tables before any scan
		// can reach showResult.
		setContentView(R.layout.activity_main);
		
		findViewById(R.id.layout_bottom).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showInfoDialog();
			}
		});
		
		findViewById(R.id.btn_gs1_japan).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showInfoDialog();
			}
		});
		
		// Registers this activity as the reader's MessageHandler, so reader events arrive in
		// dispatch.
		barcodeReader = findViewById(R.id.barcodeReaderView);
		barcodeReader.setInterface(this);
		barcodeReader.setRapidRecognize(false);

		ScannerFlags.scannerEnabled = true;
		// UnDecodeを有効
		barcodeReader.setUnDecodeFlag(true);
		barcodeReader.setUseRedCircle(true);
		// FNC1を出力する
		barcodeReader.setOutputFNC1(true);
		barcodeReader.setDecodeRules("TEm|5`<BG7FED0]JM`8El=lCNaGQ;chQfA>P2|LbCgfSA]AO|cIXT;5ZRajX;@kG[4ChC^iAL9RZ89X=:10BfJiCcTTUDgZHZ4fb6P`9lL^S?=L62dVIR=0]^D<ME:ZD[5R]37<8d=?jFHP3cgfjW5@6kTCIP<^0:V>K1kOl|lMl@Yh8RGWEQ=8na4nOQ=JH[cJk1|GaVMVc8o`FkC6Ae_|3;0LeO[NcJfAJEBS:gjOVBVaoO9j?Y:hk1oNZT[V0[bQNM[K:oZg=14[4ZjU`XW@n3@X0");
		
		// The button lookups below run after these layouts are inflated into the reader's top and
		// bottom containers.
		View.inflate(this, R.layout.main_layout_port, barcodeReader.getBottomContainer());
		View.inflate(this, R.layout.main_layout2_port, barcodeReader.getTopContainer());
		barcodeReader.setFullLayoutMode(3);
		
		btnCapture = findViewById(R.id.btnCapture);
		btnCapture.setOnClickListener(this);
		btnZoomIn = findViewById(R.id.btnZoomIn);
		btnZoomOut = findViewById(R.id.btnZoomOut);
		btnZoomIn.setOnClickListener(this);
		btnZoomOut.setOnClickListener(this);
		
		checkAllText = findViewById(R.id.tv_check_all);
		autoButton = findViewById(R.id.btn_auto);
		setScanButtonState(false);
		
		autoButton.setOnClickListener(new View.OnClickListener() {
		
		@Override
			public void onClick(View v) {
			
				// stop holds the UnDecode flag before the click; true means idle, as dispatch sets
				// it after each scan. A click while idle turns decoding on, shows the red stop
				// state and resets the control view; a click while reading does the reverse.
				final boolean stop = barcodeReader.getUnDecodeFlag();
				barcodeReader.setUnDecodeFlag(!stop);
				setScanButtonState(stop);
				if (stop)
					barcodeReader.resetControlView();
			}
		});
		
		// 送信ボタン
		sending = false;
		btnSend = findViewById(R.id.btnSend);
		btnSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (scanResult == null){
					return;
				}
				
				if (!sending) {
					sending = true;
					shareResult(false);
				}
			}
		});
		
		// 詳細表示ボタン
		btnDetail = findViewById(R.id.btnDetail);
		btnDetail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				showDetail();
			}
		});
		
		//Spinnerのセットアップ
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, SpinnerItems.items);
		// ドロップダウンのレイアウトを指定
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		//スキャナの設定
		initScanner();
		
		// Saves the license read in initScanner. The AI names are loaded next, before the adapter
		// is made and before any scan arrives.
		initLicense();
		
		// AI一覧の読み込み
		loadAiList();
		
		//アダプターのセットアップ		
		resultAdapter = new ArrayAdapter<GS1Code>(this, android.R.layout.simple_list_item_1){
			// Reuses convertView when given and shows a copy, so display formatting never changes
			// the stored code. AIs between 3000 and 3999 are formatted again from the raw value in
			// aiValues rather than from the row's value.
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				GS1CodeItemView itemView = (GS1CodeItemView)convertView; 
				
				if (itemView == null) {
					itemView = (GS1CodeItemView)View.inflate(MainActivity.this, R.layout.gs1code_item_view, null);
				}
				
				GS1Code gs1 = getItem(position);
				GS1Code aiInfo = new GS1Code();

				aiInfo.ai = gs1.ai;
				aiInfo.key = gs1.key;
				aiInfo.value = gs1.value;
				// The null check skips rows from addLine, which have no AI.
				if (aiInfo.ai != null && 0 <= BarcodeUtils.compareNormalized(aiInfo.ai, "3000")
						&& 0 >= BarcodeUtils.compareNormalized(aiInfo.ai, "3999")) {
					aiInfo.value = GS1Checker.formatUnitValue(aiInfo.ai, aiValues.get(aiInfo.ai));
				}
				
				itemView.setGS1CodeItem(aiInfo);
				return itemView;
			}
		};
		resultList = findViewById(R.id.listResult);
		resultList.setAdapter(resultAdapter);
		
		// The category buttons stay disabled until showDecoded enables them.
		setSelectButtons(false);
		
		sending = false;
		btnShareMain = findViewById(R.id.btnShareMain);
		btnShareMain.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!sending)
				{
					sending = true;
					shareResult(true);
				}
			}
		});
	}
	
	// Formats for which showDecoded opens the search dialog automatically when the preference is
	// on.
	private boolean isDetailType(BarcodeFormat type) {
		
		return type == BarcodeFormat.RSS_LIMITED ||
			   type == BarcodeFormat.RSS_14 ||
			   type == BarcodeFormat.GS1_COMPOSITE_CCA ||
			   type == BarcodeFormat.GS1_128 ||
			   type == BarcodeFormat.GS1_DATA_MATRIX;
	}
	
	// Clears the scan, image, list, header and share button, and disables the category buttons;
	// the arrays and aiValues keep their last values.
	private void resetScan() {
		
		scanResult = null;
		lastImage = null;
		btnShareMain.setVisibility(Button.GONE);		
		resultAdapter.clear();
		resultAdapter.notifyDataSetChanged();
		checkAllText.setText("");
		setSelectButtons(false);
	}
	
	// Runs after a GS1 parse. It shows the common-error dialog if there is anything to show and
	// enables the four category buttons. With the preference on and a listed format, it also opens
	// the search dialog for gtin.
	private void showDecoded(ScannedCode scan) {
		
		showErrorDialog(codes);
		setSelectButtons(true);
		
		SharedPreferences sf = getSharedPreferences(getPackageName(),Context.MODE_PRIVATE);
		if(sf.getBoolean("isShowButtonViewDetail", false) && isDetailType(scan.format)) {
			showSearchDialog(gtin);	
		}
	}
	
	private void setSelectButtons(boolean enable){
		Button btnGeneral = findViewById(R.id.btt_general);
		btnGeneral.setEnabled(enable);
		Button btnMaterial = findViewById(R.id.btt_material);
		btnMaterial.setEnabled(enable);
		Button btnDrug = findViewById(R.id.btt_drug);
		btnDrug.setEnabled(enable);
		Button btnMedicine = findViewById(R.id.btt_medicine);
		btnMedicine.setEnabled(enable);
	}
	
	// Needs license from initScanner; see there for the call order.
	private void initLicense() {
		//保存
		license.save(this);
	}	
	
	/**
	 * show codeList on Dialog
	 * @param dialog
	 * @param codes
	 */
	private void setupDialogList(Dialog dialog, GS1Code[] codes) {
		// Builds a new adapter on every call; with null or empty codes the dialog list is left
		// empty.
		dialogAdapter = new ArrayAdapter<GS1Code>(this, android.R.layout.simple_list_item_1){
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				GS1CodeItemView itemView = (GS1CodeItemView)convertView; 
				
				if (itemView == null) {
					itemView = (GS1CodeItemView)View.inflate(MainActivity.this, R.layout.gs1code_item_view_dlg, null);
				}
				itemView.setGS1CodeItem(getItem(position));
				return itemView;
			}
		};
		dialogList = dialog.findViewById(R.id.listResultDialog);
		
		if (codes != null && codes.length > 0) {
			dialogAdapter.clear();
			for (int i = 0; i < codes.length; i++) {
				dialogAdapter.add(codes[i]);
			}
			dialogAdapter.notifyDataSetChanged();
		}
		dialogList.setAdapter(dialogAdapter);
	}
	
	/**
	 * 登録状態をチェック
	 */
	private void checkLicense() {
		// 0 hides the scan container, 1 shows it, and 2 shows a non-cancelable expiry alert; any
		// other value changes nothing.
		int cause = barcodeReader.getRealCodeScanRegistered();		
		if (cause == 0) {
			
			barcodeReader.hideScanContainer();
		} else if (cause == 1) {
			
			barcodeReader.showScanContainer();
		}
		else if (cause == 2) {
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false)
	    	.setNegativeButton("閉める", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			builder.setMessage("利用期限が切れています。再度登録を行ってください").create().show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1991 is the request code of the share chooser, so its return allows the next share.
		if (requestCode == 1991) {
			sending = false;
		}		
	}

	// Sends the scan as text, or as a PNG with text when the frame image can be saved. The body
	// has a header line, one "AI, name, value" line per aiValues entry, the raw data with FNC1
	// tags, and the check or error dialog text when shown.
	private void shareResult(boolean main) {
		shareFlag = main;
		// 送信ボタン
		String time;
		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		time = timeFormat.format(System.currentTimeMillis());
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		PrefixMap<String, String> PreName = null; 
		// The main share button, and shares made while checkType is null, use aiNames; check
		// dialog shares use the table of the current category.
		if(checkType == null || main)
		{
			// メイン画面の送信ボタン押下
			PreName = aiNames;
		}
		else
		{
			// チェックダイアログの送信ボタン押下
			if (checkType.equals(CheckType.MACHINE)) {
				
					PreName = machineNames;
				}
			else if (checkType.equals(CheckType.DRUG)) {
			
					PreName = drugNames;
				}
			else if (checkType.equals(CheckType.MATERIAL)) {
				
					PreName = materialNames;
				}
			else if (checkType.equals(CheckType.GENERAL)) {
						
					PreName = generalNames;
				}
		}
		// With no table found, the method returns before any chooser starts.
		if (PreName == null )
		{
			return;
		}

		String strBuffer;
		StringBuilder builder = new StringBuilder();
		
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, BarcodeUtils.getSymbologyName(scanResult) + String.format(" (%s)", time));
		String ai = getString(R.string.ai);
		String value = getString(R.string.value);
		String name = getString(R.string.komokumei);
		builder.append(ai);
		builder.append(name);
		builder.append(value + "\n");

		// Lines follow aiValues insertion order; names are looked up by AI in the chosen table.
		for(String key : aiValues.keySet()) {
			builder.append(key + ", ");
			String str = PreName.get(key);
			builder.append(str + ", ");
			builder.append(aiValues.get(key)+"\n");
		}
		builder.append("■ 生データ" + "\n");
		strBuffer = BarcodeUtils.replaceFnc1Tag(scanResult.data);
		builder.append(strBuffer + "\n");

		// detailShown is only set through the check dialog, so checkDialog exists here.
		if(detailShown) {
			TextView tvCheckResult = checkDialog.findViewById(R.id.tv_check_result);
			builder.append(getString(R.string.sougou) + "\n");
			builder.append(tvCheckResult.getText()+ "\n");
		}
		
		// The error dialog text is added only while checkType is null and only if that dialog has
		// not been dismissed.
		if(checkType == null && errorDialog != null)
		{
			TextView tvCheckResult = errorDialog.findViewById(R.id.tvCheckResult);
			builder.append("■ GS1標準に共通するエラー\n");
			builder.append(tvCheckResult.getText()+ "\n");
		}
		
		intent.putExtra(Intent.EXTRA_TEXT, builder.toString());
		
		// 元画像を添付
		if (lastImage != null && !lastImage.isRecycled())
		{
			// On success the type becomes image/png and read permission is granted for the saved
			// file's URI. A failure is printed and the text-only intent is sent.
			try {
				intent.putExtra(Intent.EXTRA_STREAM, BarcodeUtils.saveBitmapAndGetUri(this, lastImage));
				intent.setType("image/png");
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}

		// The result comes back in onActivityResult with request 1991.
		startActivityForResult(Intent.createChooser(intent, getString(R.string.send_info)), 1991);
	}
	
	/**
	 * 詳細情報
	 */
	private void showDetail() {
		
		if (scanResult == null) {
			return;
		}
		// Passes an empty message, unlike showErrorMessage.
		ErrorDialog dialog = new ErrorDialog(context, scanResult, "");
		dialog.show();
	}
	
	/**
	 * GS1CodeDataをダイアログに表示する
	 * @param selectedType
	 * @param title
	 * @param codes
	 */
	private void showCheckDialog(final CheckType selectedType, String title, final GS1Code[] codes) {
		
		// The dialog is created once and reused; only its dismiss listener is set here, and the
		// content and every other listener are rebuilt on each call.
		if (checkDialog == null) {
			checkDialog = new Dialog(this, android.R.style.Theme_Translucent);
			checkDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			checkDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					detailShown = false;
				}
			});
		}
		
		// Inflating a new content view drops the previous results and listeners.
		View view = View.inflate(this, R.layout.dialog_box, null);
		checkDialog.setContentView(view);
		
		detailText = checkDialog.findViewById(R.id.tv_check_detail);
		detailText.setVisibility(View.GONE);
		checkButton = checkDialog.findViewById(R.id.btnCheck);
		checkButton.setText(R.string.check);
		checkButton.setBackgroundResource(R.drawable.button_dialog_background);
		detailToggled = false;
		
		// タイトル設定
		((TextView)checkDialog.findViewById(R.id.dialog_Title)).setText(title);
		
		// ルールチェック OK NG
		final TextView tvCheckResult = checkDialog.findViewById(R.id.tv_check_result);
		// barcodeType is checked, not the category's codes. The result sets the first text, the
		// button state and the later click gate.
		checkPassed = checkRule(selectedType, barcodeType);
		if(checkPassed) {
			tvCheckResult.setText(getString(R.string.msg_check_detail));
			if (noticeMessage != null) {
				tvCheckResult.append(Html.fromHtml("<br>" + noticeMessage));
			}
		} else {
			tvCheckResult.setText(Html.fromHtml(errorMessage));
		}
		
		detailShown = false;
		checkButton.setEnabled(checkPassed);
		if(checkPassed)
			checkButton.setAlpha(1.0f);
		else
			checkButton.setAlpha(0.4f);
		checkButton.setOnClickListener(new View.OnClickListener() {			
			
			@Override
			public void onClick(View view) {
				
				// Ignores clicks on a failed check or after resetScan.
				if (!checkPassed || scanResult == null)
					return;
				
				// MATERIAL never sets detailToggled in buildDetail, so for it this always rebuilds
				// the text.
				if(selectedType == CheckType.MACHINE || selectedType == CheckType.DRUG || selectedType == CheckType.MATERIAL) {
					if (detailToggled) {
						showSearchDialog(gtin);
					} else {
						tvCheckResult.setText(Html.fromHtml(buildText()));
					}	
				} else {
					tvCheckResult.setText(Html.fromHtml(buildText()));		
				}	
				detailShown = true;	
			}
			
			// Joins, in order, the encode error (except for DRUG), the common sections shown by
			// showErrorDialog, a <br> and the category message. An empty result becomes the
			// no-problem text, and any notice is added last. Calling buildDetail here also
			// restyles the check button.
			private String buildText() {
				
				StringBuilder sb = new StringBuilder();
				
				if (selectedType != CheckType.DRUG) {
					appendEncodeError(sb);
				}
				appendAiRemarks(sb);
				appendBadWords(sb, codes);
				appendSizeErrors(sb, codes);
				String str = buildDetail(selectedType, codes).toString();
				if (sb.length() > 0) {
					str = sb + "<br>" + str;
				}
				
				// Example: GENERAL with no common errors and no encode error gives the no-problem
				// text.
				if (str.length() == 0) {
					str = getString(R.string.msg_no_prob);
				}
				if (noticeMessage != null) {
					str = str + "<br>" + noticeMessage;
				}
				return str;
			}
		});
		
		//URLボタン
		final String url;

		// Link-URI formats open the whole scan data and others use the AI 8200 value; an empty
		// result disables the button.
		Button btnURL = checkDialog.findViewById(R.id.btnURL);
		if(barcodeType == BarcodeFormat.GS1_DATA_MATRIX_LINK_URI || 
				barcodeType == BarcodeFormat.GS1_QRCODE_LINK_URI) {
			url = scanResult.data;
		} else {
			url = getProductUrl();
			}
		if (url != null && url.equals("")) {			
		btnURL.setEnabled(false);
		btnURL.setAlpha(0.4f);
		}
		btnURL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String urlStr;
				 if(!url.startsWith("http://") && !url.startsWith("https://")) {
                    urlStr = "http://"+url;
                } else {
                		urlStr = url;
                }
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(urlStr));
				MainActivity.this.startActivity(intent);
			}
		});
		// Captured after the first text is set. Back restores it from this plain string, so styled
		// notice text comes back without its colors.
		String originalText = tvCheckResult.getText().toString();
		//バックボタン
		Button btnBack = checkDialog.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The first back press after showing results restores the first text and button;
				// the next one closes the dialog.
				if (!detailShown) {
					checkDialog.dismiss();
				} else {		
					tvCheckResult.setText(originalText);
					checkButton.setEnabled(checkPassed);
					if(checkPassed)
						checkButton.setAlpha(1.0f);
					else
						checkButton.setAlpha(0.4f);
					detailShown = false;
					detailToggled = false;
					checkButton.setText("チェック");
					checkButton.setBackgroundResource(R.drawable.button_dialog_background);
					detailText.setVisibility(View.GONE);
				}
			}
		});
		// Each new check dialog allows sharing again.
		sending = false;
		
		// 送信ボタン
		Button btnShare = checkDialog.findViewById(R.id.btnShare);
		btnShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (scanResult == null){
					return;
				}
				
				if (!sending) {
					sending = true;
					shareResult(false);
				}
			}
		});
		
		setupDialogList(checkDialog, codes);
		
		checkDialog.show();
	}
	
	private void showErrorMessage(String message) {
		
		ErrorDialog dialog = new ErrorDialog(context, scanResult, message);
		dialog.show();
	}

	/**
	 * 検索ダイアログを表示
	 */
	private void showSearchDialog(String gtin)
	{
		// Back resets the scan and closes both dialogs; check only closes both dialogs and keeps
		// the scan.
		final MachineSearchDialog dlgSearch = new MachineSearchDialog(this, android.R.style.Theme_Translucent, gtin,lastImage);
		dlgSearch.setBackListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resetScan();
				barcodeReader.refreshControlView();
				dlgSearch.dismiss();
				if(checkDialog != null)
					checkDialog.dismiss();
			}
		});
		
		dlgSearch.setCheckListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dlgSearch.dismiss();
				if (checkDialog != null) {
					checkDialog.dismiss();
				}
			}
		});
		
		dlgSearch.show();
		
	}
	
	//GS1AIList.txtの読み込み
	public void loadAiList() {
		// Each comma line is split into columns: 0 is the AI, 1 the name used for both aiNames and
		// generalNames, 2 device, 3 drug, 4 material and 6 length; column 5 is not read.
		aiNames = new PrefixMap<String, String>();
		machineNames = new PrefixMap<String, String>();
		drugNames = new PrefixMap<String, String>();
		materialNames = new PrefixMap<String, String>();
		generalNames = new PrefixMap<String, String>();
		aiLengths = new PrefixMap<String, String>();
		
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(getApplicationContext().getAssets().open("GS1AIList.txt")));
			String str = null;
			while ((str = br.readLine()) != null) {
				String[] data = null;
				if(str.contains(",")){
					// split drops trailing empty fields, so column 6 must be non-empty. A line
					// with fewer than seven fields throws ArrayIndexOutOfBoundsException, which
					// the IOException catch does not handle.
					data = str.split(",");
					aiNames.put(data[0], data[1]);
					machineNames.put(data[0], data[2]);
					drugNames.put(data[0], data[3]);
					materialNames.put(data[0], data[4]);
					generalNames.put(data[0], data[1]);
					aiLengths.put(data[0], data[6]);
				}
			}
			br.close();			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// Handles reader messages by code and returns true for those it consumes; codes 3 and 11, and
	// unknown codes, return false.
	@Override
	public boolean dispatch(int what, Message msg) {
		boolean ret = false;
		switch (what) {
		case 3:
			resetScan();
			setScanButtonState(false);
			break;
			
		case 11:
			int[] colorData = (int[]) msg.obj;
			break;
			
		case 12:
			//バーコード情報を取得
			barcodeReader.setUnDecodeFlag(true);
			setScanButtonState(false);
			// The reader is left in UnDecode mode with the button idle before the result is shown,
			// so each scan stops reading.
			scanResult = (ScannedCode) msg.obj;
			// A null result is consumed and nothing is shown; reading stays stopped.
			if (scanResult == null) return true;
			lastImage = barcodeReader.getLastFullImage();
			// 読み取り枠に合わせる
			RectF screenRect = barcodeReader.getVisibleRect();
			// lastImage keeps the full frame for sharing, and the crop to the visible rect only
			// goes to the reader's temporary image. Bitmap.createBitmap throws if the rect is not
			// inside the frame.
			Bitmap bmpScreen = Bitmap.createBitmap(lastImage, (int) screenRect.left, (int) screenRect.top,
					(int) screenRect.width() , (int) screenRect.height());
			barcodeReader.setTemporaryImage(bmpScreen);
			
			showResult(scanResult);
			barcodeReader.setScanOptions(true, false);
			ret = true;
			break;
		case 16:
			resetScan();
			ret = true;
			break;
		case 17:
			// Posted with runOnUiThread because it changes views.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					barcodeReader.setUnDecodeFlag(true);
					setScanButtonState(false);			
				}
			});
			ret = true;
			break;
		case 20:
			barcodeReader.showScanContainer();
			ret = true;
			break;
		case 21:
			// The error code comes from the message bundle under "error_message".
			String returnCode = msg.getData().getString("error_message");
			Toast.makeText(this, "登録に失敗しました。 Error Code = " + returnCode, Toast.LENGTH_SHORT).show();
			ret = true;
			break;
			
		case 26:
			// A new ScanDialog is made only when none is showing, so repeated messages do not
			// stack dialogs.
			if (scanDialog == null || !scanDialog.isShowing()) {
				scanDialog = new ScanDialog(this);
				scanDialog.setListener(new ScanDialog.DialogListener() {
					
					private boolean resumeOnDismiss = false;
					
					@Override
					public void onShow() {
						// Records at show time whether the flash is on and the controls are
						// hidden; only then are the controls refreshed now and reset on dismiss.
						resumeOnDismiss = barcodeReader.isFlashOn() && !barcodeReader.isControlVisible();
						if (resumeOnDismiss) {
							barcodeReader.refreshControlView();
						}
					}
					
					@Override
					public void onDismiss() {
						// Dismissal always stops scanning, whatever was recorded at show time.
						barcodeReader.stopScanning();
						if (resumeOnDismiss) {
							barcodeReader.resetControlView();
						}
					}
				});
				scanDialog.show();
			}
			ret = true;
			break;
			
		case 27:
			ret = true;
			break;
			
		default:
			break;
		}
		return ret;
	}

	/**
	 * 薬コードチェックボタン
	 * @param view
	 */
	public void checkDrug(View view) {
		// Refreshes the reader controls first when the flash is on, as the other category buttons
		// do, then opens the check dialog with the drug copies of the codes.
		if (barcodeReader.isFlashOn()) {
			barcodeReader.refreshControlView();
		}
		
		checkType = CheckType.DRUG;
		selectedMode = 0;
		
		showCheckDialog(checkType, getString(R.string.drug), drugCodes);
	}
	
	/**
	 * その他チェックボタン
	 * @param view
	 */
	public void checkGeneral(View view) {
		if (barcodeReader.isFlashOn()) {
			barcodeReader.refreshControlView();
		}
		checkType = CheckType.GENERAL;
		
		//load code list
		showCheckDialog(checkType, getString(R.string.general), generalCodes);
	}
	
	/**
	 * 材料コードチェックボタン
	 * @param view
	 */
	public void checkMaterial(View view) {
		if (barcodeReader.isFlashOn()) {
			barcodeReader.refreshControlView();
		}
		
		checkType = CheckType.MATERIAL;
		
		showCheckDialog(checkType, getString(R.string.material), materialCodes);
	}
	
	/**
	 * 医療機器コードチェックボタン
	 * @param view
	 */
	public void checkMedicine(View view) {
		if (barcodeReader.isFlashOn()) {
			barcodeReader.refreshControlView();
		}
		
		checkType = CheckType.MACHINE;
		selectedMode = 1;
			
		showCheckDialog(checkType, getString(R.string.machine), machineCodes);
	}
	
	@Override
	@SuppressLint("InflateParams")
	public void onClick(View v) {
		
		// Capture clicks are ignored, and the zoom buttons move the stored zoom level by 5 either
		// way. Example: level 20 becomes 25 on zoom in.
		if(v == btnCapture){
			return;
		}else if(v == btnZoomIn) { //Zoom
			ZoomConfig zc = ZoomConfig.from(this);
			barcodeReader.setZoomRate(zc.zoomLevel + 5);
		}else if(v == btnZoomOut) {
			ZoomConfig zc = ZoomConfig.from(this);
			barcodeReader.setZoomRate(zc.zoomLevel - 5);
		} 
		
	}
	@Override
	protected void onPause() {
		super.onPause();
	}

	// Opened from the two click targets set in setupViews. The policy text reopens AgreementDialog
	// in its redisplay layout, the info text opens main_url in a viewer, and the version comes
	// from getAppVersion.
	public void showInfoDialog() {
	
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_info);
		
		final TextView tvPolicy = dialog.findViewById(R.id.tvPolicy);
		tvPolicy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final AgreementDialog dialog = new AgreementDialog(MainActivity.this);
				dialog.setCanceledOnTouchOutside(false);
				dialog.showRedisplayLayout();
				dialog.show();
			}
		});
		
		final TextView tvInformation = dialog.findViewById(R.id.tvUrl);
		tvInformation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse(getResources().getString(R.string.main_url));
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});

		final TextView tvVersion = dialog.findViewById(R.id.dialog_Version);
		// getAppVersion gives "" when the package is not found, so the format always gets an
		// argument.
		String appVersion = String.format(getString(R.string.app_version), getAppVersion(this));
		tvVersion.setText(appVersion);
		
		final Button btnDialogOK = dialog.findViewById(R.id.btnDialogOK);
		btnDialogOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
		
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		// Kept for ErrorDialog, which is created from inner handlers.
		context = this;
		
		// Must run before setupViews calls setContentView, because the platform refuses window
		// features once content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// リリースモード
		AppSettings.debugMode = false;
		AppSettings.releaseMode = true;
	
		BarcodeUtils.getInstance(this);
		// Permission is requested without waiting; setupViews runs either way.
		if(!BarcodeUtils.hasCameraPermission(this)) {
			// カメラの許可が与えられていない場合は要求する
			BarcodeUtils.requestCameraPermission(this);
		}
		// アクティビティトラッカーへの登録
		ActivityTracker.getInstance().register(this);
			
		setupViews(this);
	 
		// Turns decoding back on after initScanner turned it off.
		barcodeReader.setDecodeFlag(true);
		ZoomConfig.initialZoom = 20;
		
		// コード読み取り画面非表示に設定
		findViewById(R.id.read_barcode_layout).setVisibility(View.INVISIBLE);
		
		SharedPreferences sf = getSharedPreferences(getPackageName(),Context.MODE_PRIVATE);
		// The default of 1 means the agreement was never accepted. Accepting stores 2 so the
		// dialog is not shown again, and declining finishes the activity.
		int documentVersion = sf.getInt("documentVersion", 1); 
		if (2 != documentVersion) {
		    final AgreementDialog dialog = new AgreementDialog(this);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					
					if (dialog.isAgreed()) {
						
						// 同意済みフラグを保存
						SharedPreferences sf = getSharedPreferences(getPackageName(),Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sf.edit();
						editor.putInt("documentVersion", 2);
						editor.apply();
						
					} else {
						finish();
					}
				}
			});

			dialog.show();
		}
		
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume(){
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Matches the register call in onCreate.
		ActivityTracker.getInstance().unregister(this);
	}
	//入力モード中は戻るキーで入力モードを終了する
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back while in input mode only switches the layouts and is consumed; otherwise normal
		// back handling runs.
		if(keyCode == KeyEvent.KEYCODE_BACK && inputMode){
			inputMode = false;
        	findViewById(R.id.main_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.read_barcode_layout).setVisibility(View.INVISIBLE);
	        return true;
		}
		return super.onKeyDown(keyCode, event);
		
	}
	

	// Not the lifecycle onStart: this overload takes a View and enters input mode by showing
	// read_barcode_layout in place of the hidden main layout.
	public void onStart(View v)
	{
		inputMode = true;
		findViewById(R.id.main_layout).setVisibility(View.INVISIBLE);
		findViewById(R.id.read_barcode_layout).setVisibility(View.VISIBLE);
	}

}
