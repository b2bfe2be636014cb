package jp.solnono.realcodescan.gs1jpscan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import unnamed.BarcodeFormat;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
	@Test
	public void probe() {
		MainActivity a = ScanSupport.start();
		jp.solnono.realcodescan.BarcodeReaderView brv = a.findViewById(R.id.barcodeReaderView);
		System.out.println("RECT " + brv.getVisibleRect() + " " + a.findViewById(unnamed.ViewIds.mRCSView).getWidth()+"x"+a.findViewById(unnamed.ViewIds.mRCSView).getHeight());
		ScanSupport.scan(a, BarcodeFormat.GS1_128, "0124987654321012172712313010\u001d10ABC123");
		android.widget.ListAdapter ad = ScanSupport.rows(a);
		for (int i = 0; i < ad.getCount(); i++) {
			jp.solnono.realcodescan.gs1jpscan.models.GS1Code c = (jp.solnono.realcodescan.gs1jpscan.models.GS1Code) ad.getItem(i);
			System.out.println("ROW " + c.ai + "|" + c.key + "|" + c.value);
		}
		System.out.println("LABEL " + ((android.widget.TextView) a.findViewById(R.id.tv_check_all)).getText());
		System.out.println("DIALOG " + org.robolectric.shadows.ShadowDialog.getLatestDialog());
	}
}
