package jp.solnono.realcodescan.gs1jpscan;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import jp.solnono.realcodescan.gs1jpscan.models.GS1Code;
import unnamed.*;

@RunWith(RobolectricTestRunner.class)
public class TmpNativeScratchTest {
	static void texts(View v, StringBuilder sb) {
		if (v instanceof TextView) sb.append(((TextView) v).getText()).append(" | ");
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
	}
	@Test
	public void run() throws Exception {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		Method show = MainActivity.class.getDeclaredMethod("showResult", ScanResult2.class);
		show.setAccessible(true);
		Field ct = MainActivity.class.getDeclaredField("checkAllText"); ct.setAccessible(true);
		Field ra = MainActivity.class.getDeclaredField("resultAdapter"); ra.setAccessible(true);
		String GS = "\u001d";
		Object[][] cases = {
			{BarcodeFormat.GS1_128, "0124987654321012" + "17271231" + "10ABC123"},
			{BarcodeFormat.GS1_128, "0124987654321012" + "17271231" + "10ABC 123"},
			{BarcodeFormat.GS1_128, "0124987654321012" + "17271231" + "10ABCDEFGHIJKLMNOPQRSTUVWXY"},
			{BarcodeFormat.GS1_128, "(01)24987654321012(17)271231(10)ABC123"},
			{BarcodeFormat.GS1_DATA_MATRIX, "0104912345678904" + "17271231" + "21SER1" + GS + "3010"},
			{BarcodeFormat.GS1_DATA_MATRIX, "0194912345678904" + "3103001250"},
			{BarcodeFormat.GS1_QR_CODE, "HELLO"},
			{BarcodeFormat.QR_CODE, "https://id.gs1.org/01/04912345678904/10/ABC"},
			{BarcodeFormat.GS1_128, "10ABC123"},
			{BarcodeFormat.RSS_EXPANDED, "0104912345678904" + "10AB" + GS + "17271231"},
		};
		for (Object[] c : cases) {
			Dialog before = ShadowDialog.getLatestDialog();
			String d = (String) c[1];
			show.invoke(a, new ScanResult2(new BarcodeResult(d, (BarcodeFormat) c[0], d, null, false, null)));
			ShadowLooper.idleMainLooper();
			System.out.println("=== " + c[0] + " " + d.replace(GS, "<GS>"));
			System.out.println(" label: " + ((TextView) ct.get(a)).getText());
			ArrayAdapter<GS1Code> ad = (ArrayAdapter<GS1Code>) ra.get(a);
			for (int i = 0; i < ad.getCount(); i++) System.out.println(" row: " + ad.getItem(i).ai + " " + ad.getItem(i).key + " = " + ad.getItem(i).value);
			Dialog dl = ShadowDialog.getLatestDialog();
			if (dl != null && dl != before && dl.isShowing()) { StringBuilder sb = new StringBuilder(); texts(dl.getWindow().getDecorView(), sb); System.out.println(" dialog: " + sb); dl.dismiss(); }
		}
	}
}
