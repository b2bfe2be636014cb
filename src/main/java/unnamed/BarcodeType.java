package unnamed;

/**
 * The pieces of a scan that ScannedCode.getDataByType can pick out.
 */
public enum BarcodeType {
	/** The GTIN in AI (01). */
	CODE01_PRODUCT_CODE
}
