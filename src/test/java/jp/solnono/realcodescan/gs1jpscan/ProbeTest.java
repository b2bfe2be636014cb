package jp.solnono.realcodescan.gs1jpscan;

import android.app.Dialog;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import unnamed.BarcodeFormat;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
	void dump(MainActivity a, BarcodeFormat f, String d) {
		ShadowDialog.reset();
		ScanSupport.scan(a, f, d);
		System.out.println("=== " + f + " " + d.replace('\u001d','|'));
		android.widget.ListAdapter ad = ScanSupport.rows(a);
		for (int i = 0; i < ad.getCount(); i++) {
			jp.solnono.realcodescan.gs1jpscan.models.GS1Code c = (jp.solnono.realcodescan.gs1jpscan.models.GS1Code) ad.getItem(i);
			android.view.View v = ad.getView(i, null, null);
			System.out.println("ROW " + c.ai + "|" + c.key + "|" + c.value + "| shown " + ((TextView) v.findViewById(R.id.tvItemValue)).getText());
		}
		System.out.println("LABEL " + ((TextView) a.findViewById(R.id.tv_check_all)).getText());
		Dialog dl = ShadowDialog.getLatestDialog();
		if (dl != null) {
			TextView t = dl.findViewById(R.id.tvCheckResult);
			TextView m = dl.findViewById(R.id.tvErrorMessage);
			System.out.println("DIALOG " + dl.getClass().getSimpleName() + " " + (t != null ? t.getText() : "") + (m != null ? " MSG " + m.getText() + " DATA " + ((TextView) dl.findViewById(R.id.tvErrorData)).getText() : ""));
			dl.dismiss();
		}
	}
	@Test
	public void probe() {
		MainActivity a = ScanSupport.start();
		dump(a, BarcodeFormat.GS1_128, "0124987654321012172712311010ABC123".replace("1010ABC", "10ABC"));
		dump(a, BarcodeFormat.GS1_128, "012498765432101217271231" + "10AB C123");
		dump(a, BarcodeFormat.GS1_128, "012498765432101217271231" + "10ABCDEFGHIJKLMNOPQRSTUVW");
		dump(a, BarcodeFormat.GS1_128, "(01)24987654321012(17)271231(10)ABC123");
		dump(a, BarcodeFormat.GS1_128, "(01)2498765432101217271231" + "10ABC123");
		dump(a, BarcodeFormat.GS1_DATA_MATRIX, "01049123456789041727123121SER1\u001d3010");
		dump(a, BarcodeFormat.GS1_DATA_MATRIX, "01049123456789043103001250");
		dump(a, BarcodeFormat.GS1_QR_CODE, "HELLO");
		dump(a, BarcodeFormat.EAN_13, "4901234567894");
		dump(a, BarcodeFormat.QR_CODE, "https://id.gs1.org/01/04912345678904/10/ABC");
		dump(a, BarcodeFormat.GS1_128, "0124987654321012" + "10ABC123");
	}
}
