/*
 * The constructor shows the frame and the GTIN, then starts a thread that runs search, but only
 * when the network is up. search queries both services in turn and posts what it found to
 * showResult on the UI thread. showResult fills the text and the PDF button. The Back and Check
 * buttons do nothing until the caller sets their listeners.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.solnono.realcodescan.gs1jpscan.PDFAttachmentListActivity;
import jp.solnono.realcodescan.gs1jpscan.R;
import jp.solnono.realcodescan.gs1jpscan.models.MachineSearchDetail;
import jp.solnono.realcodescan.gs1jpscan.models.PDFAttachment;

/**
 * Shows the scanned frame and GTIN, and what the two web services hold for that GTIN: the
 * medical-device record (healthcare API) and the package inserts (pmda search page).
 */
public class MachineSearchDialog extends Dialog {

	// The healthcare API that holds the medical-device records.
	private static final String DEVICE_API = "medical_devices";
	// The pmda search page lists each package insert as a table row: 一般名, 販売名, 製造販売 cells and a link to its PDF.
	private static final Pattern ROW = Pattern.compile("<tr[^>]*>(.*?)</tr>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
	private static final Pattern CELL = Pattern.compile("<td[^>]*>(.*?)</td>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
	private static final Pattern LINK = Pattern.compile("href=\"([^\"]+)\"", Pattern.CASE_INSENSITIVE);

	private Activity activity;
	private String gtin;
	private TextView resultText;
	private ProgressBar progressBar;
	private Button pdfButton;
	private Button backButton;
	private Button checkButton;

	public MachineSearchDialog(Context context, int themeResId, String gtin, Bitmap image) {
		super(context, themeResId);
		// Because of this cast, the dialog can only be built with an Activity as its context. The
		// activity later runs showResult on the UI thread and starts the attachment list screen.
		this.activity = (Activity) context;
		this.gtin = gtin;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_machine_search);

		if (image != null) {
			((ImageView) findViewById(R.id.imgSearchImage)).setImageBitmap(image);
		}
		((TextView) findViewById(R.id.tvSearchGtin)).setText("GTIN: " + gtin);
		resultText = findViewById(R.id.tvSearchResult);
		progressBar = findViewById(R.id.pbSearch);
		pdfButton = findViewById(R.id.btnPDF);
		backButton = findViewById(R.id.btnBack);
		checkButton = findViewById(R.id.btnCheck);

		// Without a network no thread starts, so the progress bar is hidden here and this text is
		// the only output.
		if (!BarcodeUtils.isNetworkConnected(activity)) {
			progressBar.setVisibility(View.GONE);
			resultText.setText("ネットワークに接続されていません。");
			return;
		}
		// Network I/O may not run on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				search();
			}
		}).start();
	}

	public void setBackListener(View.OnClickListener listener) {
		backButton.setOnClickListener(listener);
	}

	public void setCheckListener(View.OnClickListener listener) {
		checkButton.setOnClickListener(listener);
	}

	// Runs on a background thread; a service that fails or does not know the GTIN (404) adds nothing.
	private void search() {
		MachineSearchDetail detail = null;
		try {
			// Each service has its own try block, so one failing leaves the other's result intact.
			// JSON that parses but holds no data leaves data null as well.
			String json = BarcodeUtils.readAll(new URL(BarcodeUtils.buildHealthcareUrl(DEVICE_API, gtin)).openStream());
			detail = BarcodeUtils.fromJson(json, MachineSearchDetail.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		final MachineSearchDetail.Data data = detail != null ? detail.data : null;

		final ArrayList<PDFAttachment> attachments = new ArrayList<PDFAttachment>();
		try {
			String html = BarcodeUtils.readAll(new URL(BarcodeUtils.buildPmdaUrl(gtin)).openStream());
			Matcher row = ROW.matcher(html);
			// A row counts only if it has at least three td cells and a link. Header rows made of
			// th cells, and rows without a PDF link, are skipped.
			while (row.find()) {
				ArrayList<String> cells = new ArrayList<String>();
				Matcher cell = CELL.matcher(row.group(1));
				while (cell.find()) {
					// Html.fromHtml drops inner tags and decodes entities, so a cell reading &amp;
					// becomes &.
					cells.add(Html.fromHtml(cell.group(1)).toString().trim());
				}
				// Only the row's first href is taken as the PDF link.
				Matcher link = LINK.matcher(row.group(1));
				if (cells.size() >= 3 && link.find()) {
					attachments.add(new PDFAttachment(cells.get(0), cells.get(1), cells.get(2), link.group(1)));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Views may only be touched on the UI thread, so the result is handed back there before
		// showResult runs.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showResult(data, attachments);
			}
		});
	}

	private void showResult(MachineSearchDetail.Data data, final ArrayList<PDFAttachment> attachments) {
		progressBar.setVisibility(View.GONE);
		// The not-found text appears only when both services returned nothing. A record whose
		// fields are all empty gives an empty text instead.
		if (data == null && attachments.isEmpty()) {
			resultText.setText("該当する製品情報が見つかりませんでした。");
			return;
		}

		StringBuilder sb = new StringBuilder();
		if (data != null) {
			appendField(sb, "販売名", data.product_name);
			appendField(sb, "一般的名称", data.item_name);
			appendField(sb, "JMDNコード", data.jmdn_code);
			appendField(sb, "クラス分類", data.device_classification_code);
			appendField(sb, "製造販売業者", data.manufacturer_name);
			appendField(sb, "販売業者", data.seller_name);
			appendField(sb, "JANコード", data.jan_code);
			appendField(sb, "入数", data.quantity);
			appendField(sb, "備考", data.memo);
		}
		resultText.setText(sb.toString());

		if (!attachments.isEmpty()) {
			pdfButton.setText("添付文書（" + attachments.size() + " 件）");
			pdfButton.setVisibility(View.VISIBLE);
			pdfButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, PDFAttachmentListActivity.class);
					// The ArrayList travels as a Serializable extra, so PDFAttachment must be
					// serializable for the intent to carry it.
					intent.putExtra("KEY_PDF_ATTACHMENT_LIST", attachments);
					activity.startActivity(intent);
				}
			});
		}
	}

	// Fields the record leaves empty are not shown.
	private static void appendField(StringBuilder sb, String label, String value) {
		if (!TextUtils.isEmpty(value)) {
			// Each field becomes one line: label, full-width colon, value.
			sb.append(label).append("：").append(value).append("\n");
		}
	}
}
