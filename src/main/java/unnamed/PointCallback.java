/*
 * Callback that is handed one ScanPoint per onPoint call.
 */
package unnamed;

public abstract interface PointCallback
{
  public abstract void onPoint(ScanPoint point);
}
