package unnamed;

/**
 * Marker for an analysis hook; RealCodeScanView accepts one and uses none of it.
 */
public interface AnalyzeInterface {
}
