package unnamed;

/**
 * Decoder options set by the host (BarcodeReaderView).
 */
public class ScanConfig {
	/** Whether a composite whose 2D part fails is still returned with its linear part. */
	public static boolean returnBrokenComposite;
}
