/*
 * Holds one decode: the text, corner points, format and optional structured-append header are
 * fixed when it is built, while metadata is added afterwards through putMetadata into a map
 * created on first use.
 */
package unnamed;

import com.google.zxing.ResultMetadataType;

import java.util.EnumMap;
import java.util.Map;

/**
 * What a BarcodeReader found: text, points and format, plus optional metadata and the QR
 * structured-append header.
 */
public final class ScanResult {
	private final String text;
	private final ScanPoint[] resultPoints;
	private final BarcodeFormat format;
	private final AppendHeader appendHeader;
	private Map<ResultMetadataType, Object> resultMetadata;

	/**
	 * Delegates with a null append header, so getAppendHeader returns null for results built this
	 * way.
	 */
	public ScanResult(String text, byte[] rawBytes, ScanPoint[] resultPoints, BarcodeFormat format) {
		this(text, rawBytes, resultPoints, format, null);
	}

	public ScanResult(String text, byte[] rawBytes, ScanPoint[] resultPoints, BarcodeFormat format,
			AppendHeader appendHeader) {
		this.text = text;
		this.resultPoints = resultPoints;
		this.format = format;
		this.appendHeader = appendHeader;
	}

	public String getText() {
		return text;
	}

	public ScanPoint[] getResultPoints() {
		return resultPoints;
	}

	public BarcodeFormat getBarcodeFormat() {
		return format;
	}

	public AppendHeader getAppendHeader() {
		return appendHeader;
	}

	/** Null until the first putMetadata. */
	public Map<ResultMetadataType, Object> getResultMetadata() {
		return resultMetadata;
	}

	/**
	 * The EnumMap is created lazily, so a result that never gets metadata carries no map; a second
	 * put of the same type replaces the earlier value, and iteration follows the enum's
	 * declaration order.
	 */
	public void putMetadata(ResultMetadataType type, Object value) {
		if (resultMetadata == null) {
			resultMetadata = new EnumMap<>(ResultMetadataType.class);
		}
		resultMetadata.put(type, value);
	}
}
