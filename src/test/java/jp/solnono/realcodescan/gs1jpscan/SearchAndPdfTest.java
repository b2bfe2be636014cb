/*
 * Tests product search, the package-insert list and the PDF screen against a local stub web
 * server. The server is started once per class from the stubs/server/data folder. Its base URL
 * goes into a system property before any test and is cleared after the last. Each test starts a
 * licensed, reading activity with the detail-search preference on, so a GS1-128 scan opens a
 * MachineSearchDialog. result waits on other threads until that dialog's progress bar is gone,
 * then reads the record text.
 */
package jp.solnono.realcodescan.gs1jpscan;

import static jp.solnono.realcodescan.gs1jpscan.ScanSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.IPrintManager;
import android.print.PageRange;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import stubserver.StubWebServer;
import unnamed.BarcodeFormat;
import unnamed.BarcodeUtils;
import unnamed.MachineSearchDialog;

/** Product search by GTIN, the package-insert list and the PDF screen, against the stub web server. */
@RunWith(RobolectricTestRunner.class)
public class SearchAndPdfTest {
	private static final Path DATA = Paths.get("stubs/server/data");
	private static StubWebServer server;
	private MainActivity activity;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new StubWebServer(0, DATA);
		server.start();
		System.setProperty("gs1jpscan.serviceHost", server.getBaseUrl());
	}

	@AfterClass
	public static void stopServer() {
		System.clearProperty("gs1jpscan.serviceHost");
		server.stop();
	}

	@Before
	public void setUp() {
		// Set before start so the activity reads it when created; with it on, a scan opens the
		// search dialog.
		ScanSupport.prefs().edit().putBoolean("isShowButtonViewDetail", true).commit();
		activity = ScanSupport.start(true);
	}

	private MachineSearchDialog search(String gtin) {
		// A 14-digit GTIN in AI 01, followed by an expiry and a lot; the scan opens the search
		// dialog.
		ScanSupport.scan(activity, BarcodeFormat.GS1_128, "01" + gtin + "17271231" + "10LOT1");
		return (MachineSearchDialog) ShadowDialog.getLatestDialog();
	}

	@After
	public void tearDown() {
		ScanSupport.reset();
	}

	private static String result(Dialog dialog) {
		// The view is taken before waiting; the search fills it once the progress bar is GONE.
		TextView text = dialog.findViewById(R.id.tvSearchResult);
		await(() -> dialog.findViewById(R.id.pbSearch).getVisibility() == View.GONE);
		return text.getText().toString();
	}

	@Test
	public void deviceScanShowsRecordAndBackClosesBothDialogs() throws Exception {
		MachineSearchDialog first = search("04912345678904");
		String record = result(first);
		assertTrue(record, record.contains("サンプル注射針 23G") && record.contains("サンプル医療機器株式会社"));
		// The check button on the search dialog closes it.
		first.findViewById(R.id.btnCheck).performClick();
		assertFalse(first.isShowing());

		// The check dialog's button turns into the search button after the first check.
		activity.checkMedicine(null);
		Dialog check = ShadowDialog.getLatestDialog();
		Button button = check.findViewById(R.id.btnCheck);
		button.performClick();
		assertEquals(activity.getString(R.string.search_detail), button.getText().toString());
		// The second press opens a new search dialog on top of the check dialog.
		button.performClick();
		MachineSearchDialog second = (MachineSearchDialog) ShadowDialog.getLatestDialog();
		assertTrue(second.isShowing() && check.isShowing() && ScanSupport.rows(activity).getCount() > 0);
		// Back from the search closes it and the check dialog beneath it, and empties the result
		// list.
		second.findViewById(R.id.btnBack).performClick();
		assertFalse(second.isShowing());
		assertFalse(check.isShowing());
		assertEquals(0, ScanSupport.rows(activity).getCount());
	}

	@Test
	public void drugInsertOpensInPdfScreenAndPrints() throws Exception {
		MachineSearchDialog dialog = search("14987123456781");
		result(dialog);
		dialog.findViewById(R.id.btnPDF).performClick();
		// The PDF button starts the insert list activity, which is built here from the captured
		// intent because Robolectric only records started activities.
		Intent listIntent = shadowOf(activity).getNextStartedActivity();
		PDFAttachmentListActivity list = Robolectric.buildActivity(PDFAttachmentListActivity.class, listIntent).setup().get();
		assertEquals("1 件", ((TextView) list.findViewById(R.id.tvPDFCount)).getText().toString());
		ListView rows = list.findViewById(R.id.lv_result);
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("サンプル錠200mg", ((TextView) row.findViewById(R.id.tvHanbaiMei)).getText().toString());
		row.findViewById(R.id.btnOpenPDF).performClick();

		// The open button's intent starts the PDF screen, which downloads to review.pdf in its
		// cache.
		ReviewPDFActivity pdf = Robolectric.buildActivity(ReviewPDFActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		File download = new File(pdf.getCacheDir(), "review.pdf");
		byte[] served = Files.readAllBytes(DATA.resolve("sample_insert.pdf"));
		// The download runs on another thread and is done when the file is as long as the served
		// one.
		await(() -> download.length() == served.length);
		assertEquals("医薬品・医療機器（添付文書）", ((TextView) pdf.findViewById(R.id.txt_title)).getText().toString());
		assertEquals(View.GONE, pdf.findViewById(R.id.txt_error).getVisibility());

		// Robolectric has no print service: a PrintManager on a stand-in service takes the job.
		PrintDocumentAdapter[] job = new PrintDocumentAdapter[1];
		// The proxy records the PrintDocumentAdapter from the print call's second argument by
		// reading its private mDocumentAdapter field; every call returns null.
		IPrintManager service = (IPrintManager) Proxy.newProxyInstance(IPrintManager.class.getClassLoader(),
				new Class<?>[] {IPrintManager.class}, (proxy, method, args) -> {
					if (method.getName().equals("print")) {
						Field adapter = args[1].getClass().getDeclaredField("mDocumentAdapter");
						adapter.setAccessible(true);
						job[0] = (PrintDocumentAdapter) adapter.get(args[1]);
					}
					return null;
				});
		((ShadowContextImpl) Shadow.extract(pdf.getBaseContext())).setSystemService(Context.PRINT_SERVICE, new PrintManager(pdf, service, 0, 0));
		pdf.findViewById(R.id.imageViewPrint).performClick();
		File printed = File.createTempFile("printed", ".pdf");
		try (ParcelFileDescriptor out = ParcelFileDescriptor.open(printed, ParcelFileDescriptor.MODE_READ_WRITE)) {
			// Writing all pages must reproduce the served file byte for byte.
			job[0].onWrite(new PageRange[] {PageRange.ALL_PAGES}, out, new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {});
		}
		assertArrayEquals(served, Files.readAllBytes(printed.toPath()));
	}

	@Test
	public void unknownGtinSaysNotFoundAndNoNetworkSaysSo() throws Exception {
		// The stub has no record for this GTIN.
		assertTrue(result(search("04900000000016")).contains("見つかりませんでした"));
		// The second search runs with no active network and must say so.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertTrue(result(search("04912345678904")).contains("ネットワークに接続されていません"));
	}

	@Test
	public void streamThatIsNotPdfShowsErrorText() throws Exception {
		// The PDF screen, opened on the device URL for this GTIN, gets a response it cannot show
		// as a PDF and reveals the error text.
		Intent intent = new Intent().putExtra("PDF_LINK", BarcodeUtils.buildHealthcareUrl("medical_devices", "04912345678904"));
		ReviewPDFActivity pdf = Robolectric.buildActivity(ReviewPDFActivity.class, intent).setup().get();
		await(() -> pdf.findViewById(R.id.txt_error).getVisibility() == View.VISIBLE);
	}
}
