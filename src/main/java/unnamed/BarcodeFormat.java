/*
 * ScanEngine converts these to ZXing's formats and back by constant name, so a constant that ZXing
 * reads must keep exactly ZXing's spelling.
 */
package unnamed;

/**
 * The symbologies the scanner reports. GS1_* are the GS1 forms (FNC1 first) and the *_LINK_URI
 * ones a GS1 Digital Link URI in a plain QR Code or Data Matrix.
 */
public enum BarcodeFormat {
	AZTEC, CODABAR, CODE_39, CODE_93, CODE_128, DATA_MATRIX, EAN_8, EAN_13, ITF, PDF_417, MicroPDF_417,
	QR_CODE, RSS_14, RSS_LIMITED, RSS_EXPANDED, UPC_A, UPC_E, UPC_EAN_EXTENSION,
	GS1_128, GS1_QR_CODE, GS1_DATA_MATRIX, GS1_COMPOSITE_CCA, GS1_COMPOSITE_CCB, GS1_COMPOSITE_CCC,
	GS1_QRCODE_LINK_URI, GS1_DATA_MATRIX_LINK_URI
}
