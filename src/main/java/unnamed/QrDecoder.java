/*
 * Wraps one ZXing Decoder, reused across calls, and copies its result into DecoderResult along
 * with the structured-append fields and the GS1 flag.
 */
package unnamed;

import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.Decoder;

import java.util.Map;

/**
 * Decodes a sampled QR Code matrix with ZXing's decoder into the project's DecoderResult.
 */
final class QrDecoder {
	private final Decoder decoder = new Decoder();

	DecoderResult decode(BitMatrix bits, Map<DecodeHintType, ?> hints) throws ChecksumException, FormatException {
		com.google.zxing.common.DecoderResult result = decoder.decode(bits, hints);
		AppendHeader header = null;
		if (result.hasStructuredAppend()) {
			header = new AppendHeader();
			// The sequence byte holds two nibbles: 0x12 gives current 1 and last 2.
			header.current = result.getStructuredAppendSequenceNumber() >> 4;
			header.last = result.getStructuredAppendSequenceNumber() & 0xF;
			// The parity byte is split the same way: 0xA5 gives parityU 10 and parityB 5.
			header.parityU = result.getStructuredAppendParity() >> 4;
			header.parityB = result.getStructuredAppendParity() & 0xF;
		}
		// QrCodeReader reads the flag as "GS1 QR": symbology modifiers 3 and 4 (]Q3, ]Q4) mean
		// FNC1 in the first position.
		int modifier = result.getSymbologyModifier();
		// header stays null for a symbol that is not part of a structured append.
		return new DecoderResult(result.getRawBytes(), result.getText(), result.getByteSegments(),
				result.getECLevel(), modifier == 3 || modifier == 4, header);
	}
}
