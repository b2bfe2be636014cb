/*
 * Callback interface with one method that receives a BarcodeResult.
 */
package unnamed;

public interface ResultListener {

    void onResult(BarcodeResult result);

}
