/*
 * Wraps a BarcodeResult for the host, copying its raw text, display text and format, and keeps the
 * result itself so that equality, hashing and GS1 extraction go by the format as decoded even
 * after the host relabels the public format field.
 */
package unnamed;

import java.util.Objects;

/**
 * A scan as the host sees it. data is the element string with each FNC1 separator as GS (0x1d),
 * text the string shown to the user; format may be relabelled by the host.
 */
public class ScannedCode {
	public final String data;
	public final String text;
	public BarcodeFormat format;
	private final BarcodeResult source;

	public ScannedCode(BarcodeResult result) {
		this.source = result;
		this.data = result.rawText;
		this.text = result.text;
		this.format = result.format;
	}

	/** The AI (01) value of a GS1 element string that opens with it, or null. */
	public String getDataByType(BarcodeType type) {
		// Tests the source format, not the relabelled field. For data "0104912345678904..." the
		// check passes and characters 2 to 15 give "04912345678904"; data shorter than 16
		// characters, or any other type, gives null.
		if (type == BarcodeType.CODE01_PRODUCT_CODE && isGs1(source.format)
				&& data.startsWith("01") && data.length() >= 16) {
			return data.substring(2, 16);
		}
		return null;
	}

	/** True for a ScannedCode or BarcodeResult of the same code, as decoded. */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof ScannedCode) {
			obj = ((ScannedCode) obj).source;
		}
		if (!(obj instanceof BarcodeResult)) {
			return false;
		}
		BarcodeResult other = (BarcodeResult) obj;
		// Compares only the format and raw text of the two underlying results; display text and
		// the host's format label play no part, which matches hashCode.
		return other.format == source.format && Objects.equals(other.rawText, source.rawText);
	}

	@Override
	public int hashCode() {
		return Objects.hash(source.format, source.rawText);
	}

	/** True for the formats whose data is a GS1 element string. */
	private static boolean isGs1(BarcodeFormat format) {
		return format == BarcodeFormat.GS1_128 || format == BarcodeFormat.GS1_DATA_MATRIX
				|| format == BarcodeFormat.GS1_QR_CODE || format == BarcodeFormat.RSS_14
				|| format == BarcodeFormat.RSS_LIMITED || format == BarcodeFormat.RSS_EXPANDED;
	}
}
