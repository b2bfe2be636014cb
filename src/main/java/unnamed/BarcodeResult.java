/*
 * Holds one decoded barcode: its text, symbology, raw text, corner points, an inversion flag and
 * metadata, as public mutable fields set by the one constructor.
 */
package unnamed;

public class BarcodeResult {
	public String text;
	public BarcodeFormat format;
	public String rawText;
	public ScanPoint[] points;
	public boolean inverted;
	public AppendHeader metadata;

	public BarcodeResult(String text, BarcodeFormat format, String rawText,
                          ScanPoint[] points, boolean inverted, AppendHeader metadata) {
		this.text = text;
		this.format = format;
		this.rawText = rawText;
		this.points = points;
		this.inverted = inverted;
		this.metadata = metadata;
	}
}
