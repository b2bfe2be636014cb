/*
 * applySettings turns the shared AppSettings into the enabled set, the list of own readers and two
 * hint maps. decode rebuilds these whenever the settings' string form has changed, then runs the
 * own readers and after them ZXing on the region. It retries linear codes on the region turned by
 * 90 degrees. Every hit passes through toResult, which maps GS1 forms and drops switched-off
 * symbologies. applySettings must run once before decode, which reads settings.
 */
package unnamed;

import android.content.Context;

import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.BitArray;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.MultiFormatOneDReader;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The decoder core behind DecoderManager. It reads the luminance (Y) bytes of one region for the
 * symbologies AppSettings enables: QR Code, Code 93, Codabar and MicroPDF417 (under the PDF417
 * switch) with the project's own readers, the others with ZXing's. The text it returns is the element string without a symbology
 * identifier or parentheses; rawText always keeps each FNC1 separator as GS, text only when
 * ScannerFlags.outputFNC1 is set.
 */
public class ScanEngine {
	/**
	 * The ASCII group separator, which stands for FNC1 between fields.
	 */
	private static final String GS = "\u001d";
	/**
	 * Matches a bracketed AI of two to four digits, as in (01) or (3103), and captures the digits.
	 */
	private static final Pattern AI_TAG = Pattern.compile("\\((\\d{2,4})\\)");

	/** Read by the project's readers; ZXing reads the rest. */
	private static final Set<BarcodeFormat> OWN = EnumSet.of(BarcodeFormat.CODE_93, BarcodeFormat.CODABAR,
			BarcodeFormat.QR_CODE, BarcodeFormat.MicroPDF_417);
	/**
	 * These formats have no linear form. When ZXing's list holds only these, the turned pass has
	 * nothing for ZXing to retry.
	 */
	private static final Set<com.google.zxing.BarcodeFormat> MATRIX = EnumSet.of(com.google.zxing.BarcodeFormat.AZTEC,
			com.google.zxing.BarcodeFormat.DATA_MATRIX, com.google.zxing.BarcodeFormat.PDF_417);

	private final EnumSet<BarcodeFormat> enabled = EnumSet.noneOf(BarcodeFormat.class);
	private final List<BarcodeReader> ownReaders = new ArrayList<>();
	private final Map<DecodeHintType, Object> ownHints = new EnumMap<>(DecodeHintType.class);
	private final Map<DecodeHintType, Object> zxingHints = new EnumMap<>(DecodeHintType.class);
	private final Set<com.google.zxing.BarcodeFormat> zxingFormats = EnumSet.noneOf(com.google.zxing.BarcodeFormat.class);
	private boolean readAngle;
	/** The shared settings, and their JSON as last applied. */
	private AppSettings settings;
	private String applied;

	public ScanEngine(Context context) {
	}

	public synchronized void applySettings(AppSettings settings) {
		this.settings = settings;
		// Kept so decode can tell whether the shared instance has changed since. Because load
		// edits that instance in place, comparing references would not notice.
		applied = settings.toString();
		enabled.clear();
		enable(settings.jan8Enabled, BarcodeFormat.EAN_8);
		enable(settings.jan13Enabled, BarcodeFormat.EAN_13);
		enable(settings.code39Enabled, BarcodeFormat.CODE_39);
		enable(settings.code93Enabled, BarcodeFormat.CODE_93);
		enable(settings.code128Enabled, BarcodeFormat.CODE_128);
		enable(settings.codabar, BarcodeFormat.CODABAR);
		enable(settings.itfEnabled, BarcodeFormat.ITF);
		enable(settings.rss14Enabled, BarcodeFormat.RSS_14);
		enable(settings.rssExpandedEnabled, BarcodeFormat.RSS_EXPANDED);
		enable(settings.aztecEnabled, BarcodeFormat.AZTEC);
		enable(settings.qrCodeEnabled, BarcodeFormat.QR_CODE);
		enable(settings.dataMatrixEnabled, BarcodeFormat.DATA_MATRIX);
		enable(settings.pdf417Enabled, BarcodeFormat.PDF_417);
		// MicroPDF417 has no switch of its own and follows the PDF417 one.
		enable(settings.pdf417Enabled, BarcodeFormat.MicroPDF_417);
		enable(settings.gs1128Enabled, BarcodeFormat.GS1_128);
		enable(settings.gs1QrEnabled, BarcodeFormat.GS1_QR_CODE);
		enable(settings.gs1DataMatrixEnabled, BarcodeFormat.GS1_DATA_MATRIX);
		readAngle = settings.readAngleEnabled;
		// Reverse (light on dark) 2D codes: QrCodeReader retries on the inverted matrix, ZXing
		// with ALSO_INVERTED.
		ScannerFlags.retryEnabled = settings.readReverse2DCode;

		// Fresh readers are created on each apply, so any state the old ones held is dropped.
		ownReaders.clear();
		if (enabled.contains(BarcodeFormat.CODE_93)) {
			ownReaders.add(new Code93Reader());
		}
		if (enabled.contains(BarcodeFormat.CODABAR)) {
			ownReaders.add(new CodabarReader());
		}
		// One QrCodeReader serves both QR Code and GS1 QR Code; toResult later decides which name
		// is reported.
		if (enabled.contains(BarcodeFormat.QR_CODE) || enabled.contains(BarcodeFormat.GS1_QR_CODE)) {
			ownReaders.add(new QrCodeReader());
		}
		// Last: Pdf417Detector leaves the shared black matrix turned by 180 degrees.
		if (enabled.contains(BarcodeFormat.MicroPDF_417)) {
			ownReaders.add(new MicroPdf417Reader());
		}
		// The own readers receive the app's own format constants, not ZXing's.
		ownHints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.copyOf(enabled));

		zxingFormats.clear();
		for (BarcodeFormat format : enabled) {
			// A GS1 form goes to ZXing as its plain symbology. One whose plain form belongs to an
			// own reader, like GS1 QR Code, is left out. The name must match a ZXing constant, or
			// valueOf throws IllegalArgumentException.
			if (!OWN.contains(plainFormat(format))) {
				zxingFormats.add(com.google.zxing.BarcodeFormat.valueOf(plainFormat(format).name()));
			}
		}
		zxingHints.clear();
		zxingHints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.copyOf(zxingFormats));
		// Makes ZXing's Code 128 reader report FNC1: "]C1" in front, GS between fields.
		zxingHints.put(DecodeHintType.ASSUME_GS1, Boolean.TRUE);
		if (settings.readReverse2DCode) {
			zxingHints.put(DecodeHintType.ALSO_INVERTED, Boolean.TRUE);
		}
	}

	/** Prepares the readers for a new run of frames. */
	public void start() {
		for (BarcodeReader reader : ownReaders) {
			reader.reset();
		}
	}

	/**
	 * Decodes the region (left, top, width, height) of the Y plane data, whose rows are dataWidth
	 * bytes long.
	 */
	public synchronized BarcodeResult decode(byte[] data, int dataWidth, int dataHeight, int left, int top, int width, int height)
			throws MessageHolder {
		// Every decode follows the switches as the settings screens last stored them.
		if (!settings.toString().equals(applied)) {
			// This runs inside the synchronized decode, so a settings change takes effect between
			// frames, never partway through one.
			applySettings(settings);
		}
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, dataWidth, dataHeight, left, top, width,
				height, false);
		BarcodeResult result = decode(source, true);
		if (result == null && readAngle) {
			// A linear code standing upright is read across the region turned by 90 degrees.
			byte[] turned = DecodeManager.rotate(source.getMatrix(), width, height, 90);
			result = decode(new PlanarYUVLuminanceSource(turned, height, width, 0, 0, height, width, false), false);
		}
		if (result == null) {
			throw MessageHolder.getInstance();
		}
		return result;
	}

	private BarcodeResult decode(PlanarYUVLuminanceSource source, boolean all) {
		// Working on copies keeps TRY_HARDER, which follows ScannerFlags at each call, out of the
		// maps that applySettings built.
		Map<DecodeHintType, Object> own = new EnumMap<>(ownHints);
		Map<DecodeHintType, Object> zxing = new EnumMap<>(zxingHints);
		if (ScannerFlags.tryHarder) {
			own.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
			zxing.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		}
		BinaryBitmap image = new BinaryBitmap(new Hybrid(new Luminance(source)));
		for (BarcodeReader reader : ownReaders) {
			// On the turned pass only the linear own readers run; QR Code and MicroPDF417 are
			// skipped.
			if (all || !(reader instanceof QrCodeReader || reader instanceof MicroPdf417Reader)) {
				try {
					ScanResult found = reader.decode(image, own);
					BarcodeResult result = toResult(found.getBarcodeFormat(), found.getText(), found.getResultPoints(),
							found.getAppendHeader());
					// A symbol whose symbology is switched off gives null, and the loop moves on
					// to the next reader.
					if (result != null) {
						return result;
					}
				} catch (BaseException | ReaderException e) {
					// not this symbology
				}
			}
		}
		// On the first pass ZXing is skipped only when it has no formats. On the turned pass it is
		// also skipped when all it has are 2D formats, which MultiFormatOneDReader cannot read.
		if (all ? zxingFormats.isEmpty() : MATRIX.containsAll(zxingFormats)) {
			return null;
		}
		com.google.zxing.BinaryBitmap bitmap = new com.google.zxing.BinaryBitmap(new HybridBinarizer(source));
		try {
			Result found = all ? new MultiFormatReader().decode(bitmap, zxing)
					: new MultiFormatOneDReader(zxing).decode(bitmap, zxing);
			return toResult(found);
		} catch (ReaderException e) {
			return null;
		}
	}

	/** Maps a ZXing result to the app's format and element string. */
	private BarcodeResult toResult(Result found) {
		// Without metadata the id is null, so Code 128 and Data Matrix stay plain.
		Object id = found.getResultMetadata() == null ? null
				: found.getResultMetadata().get(ResultMetadataType.SYMBOLOGY_IDENTIFIER);
		String text = found.getText();
		BarcodeFormat format = BarcodeFormat.valueOf(found.getBarcodeFormat().name());
		if (format == BarcodeFormat.CODE_128 && "]C1".equals(id)) {
			format = BarcodeFormat.GS1_128;
			// Removes the ]C1 prefix, leaving the element string.
			text = text.substring(3);
		} else if (format == BarcodeFormat.DATA_MATRIX && "]d2".equals(id)) {
			format = BarcodeFormat.GS1_DATA_MATRIX;
			// ZXing writes the opening FNC1 as a GS too.
			text = text.substring(1);
		} else if (format == BarcodeFormat.RSS_14) {
			// RSS-14 carries only a GTIN, so the AI 01 is put in front to make an element string.
			text = "01" + text;
		} else if (format == BarcodeFormat.RSS_EXPANDED) {
			// ZXing writes RSS Expanded with its AIs in brackets; elementString turns that into
			// the bracket-free form with GS separators.
			text = elementString(text);
		}
		return toResult(format, text, ScanPoint.fromResultPoints(found.getResultPoints()), null);
	}

	/**
	 * A GS1 form that is switched off while its plain symbology is on is reported as the plain
	 * one; a symbology switched off gives null.
	 */
	private BarcodeResult toResult(BarcodeFormat format, String text, ScanPoint[] points, AppendHeader header) {
		if (!enabled.contains(format)) {
			format = plainFormat(format);
			if (!enabled.contains(format)) {
				return null;
			}
		}
		// text and rawText start out equal; text loses its GS characters unless outputFNC1 is set.
		return new BarcodeResult(ScannerFlags.outputFNC1 ? text : text.replace(GS, ""), format, text, points, false,
				header);
	}

	/**
	 * "(01)04912345678904(10)AB(17)250101" as the element string "0104912345678904" + "10AB" + GS
	 * + "17250101": a GS follows each field of variable length that is not the last.
	 */
	static String elementString(String text) {
		StringBuilder out = new StringBuilder();
		Matcher tag = AI_TAG.matcher(text);
		int pos = 0;
		// Parsing stops at the first position that does not start with a bracketed AI, and the
		// rest is copied unchanged.
		while (pos < text.length() && tag.find(pos) && tag.start() == pos) {
			String ai = tag.group(1);
			int start = tag.end();
			int fixed = fixedLength(ai);
			// For a fixed AI the data length is the fixed length minus the AI digits, capped at
			// the end of the text: (01) gives 16 - 2 = 14 digits and (3103) gives 10 - 4 = 6. A
			// variable AI runs to the next bracket or to the end.
			int end = fixed > 0 ? Math.min(text.length(), start + fixed - ai.length())
					: tag.find(start) ? tag.start() : text.length();
			out.append(ai).append(text, start, end);
			// No GS follows the last field, since the string ends there anyway.
			if (fixed < 0 && end < text.length()) {
				out.append(GS);
			}
			pos = end;
		}
		return out.append(text.substring(pos)).toString();
	}

	/** Length of AI plus data for the AIs of predefined length (no FNC1 after them), else -1. */
	private static int fixedLength(String ai) {
		// Only the first two digits decide: (01) gives 1 and so 16, (17) gives 17 and 8, (3103)
		// gives 31 and 10, and (10) gives -1.
		int p = Integer.parseInt(ai.substring(0, 2));
		return p == 0 ? 20 : p <= 3 ? 16 : p == 4 ? 18 : p >= 11 && p <= 19 ? 8 : p == 20 ? 4
				: p >= 31 && p <= 36 ? 10 : p == 41 ? 16 : -1;
	}

	/**
	 * Maps GS1_128, GS1_DATA_MATRIX and GS1_QR_CODE to the symbology they are printed in; every
	 * other format maps to itself.
	 */
	private static BarcodeFormat plainFormat(BarcodeFormat format) {
		return format == BarcodeFormat.GS1_128 ? BarcodeFormat.CODE_128
				: format == BarcodeFormat.GS1_DATA_MATRIX ? BarcodeFormat.DATA_MATRIX
				: format == BarcodeFormat.GS1_QR_CODE ? BarcodeFormat.QR_CODE : format;
	}

	private void enable(boolean on, BarcodeFormat format) {
		if (on) {
			enabled.add(format);
		}
	}

	/** The project's LuminanceSource over ZXing's. */
	private static final class Luminance extends LuminanceSource {
		/**
		 * Held as ZXing's type so that Hybrid can build a HybridBinarizer on the same source.
		 */
		final com.google.zxing.LuminanceSource source;

		Luminance(com.google.zxing.LuminanceSource source) {
			super(source.getWidth(), source.getHeight());
			this.source = source;
		}

		@Override
		public byte[] getRow(int y, byte[] row) {
			return source.getRow(y, row);
		}

		@Override
		public byte[] getMatrix() {
			return source.getMatrix();
		}
	}

	/** The project's Binarizer on ZXing's HybridBinarizer. */
	private static final class Hybrid extends Binarizer {
		private final HybridBinarizer binarizer;

		Hybrid(Luminance source) {
			super(source);
			binarizer = new HybridBinarizer(source.source);
		}

		@Override
		public BitArray getBlackRow(int y, BitArray row) throws MessageHolder {
			try {
				return binarizer.getBlackRow(y, row);
			} catch (NotFoundException e) {
				// ZXing's NotFoundException becomes MessageHolder, the miss that the own readers
				// expect.
				throw MessageHolder.getInstance();
			}
		}

		@Override
		public BitMatrix getBlackMatrix() throws MessageHolder {
			try {
				return binarizer.getBlackMatrix();
			} catch (NotFoundException e) {
				throw MessageHolder.getInstance();
			}
		}

		@Override
		public Binarizer createBinarizer(LuminanceSource source) {
			// Works only with a Luminance source; any other LuminanceSource fails the cast.
			return new Hybrid((Luminance) source);
		}
	}
}
