/*
 * Static helpers for the scanning app: labels for each BarcodeFormat, a table of AI pairs that may
 * not follow each other in one code, numeric comparison of digit strings, FNC1 rendering, URLs for
 * two web services, camera permission, network state, PNG sharing and Gson parsing. getInstance
 * builds a singleton whose constructor fills symbologyNames and enables the GS1 symbologies. Every
 * method besides getInstance is static and runs without the singleton, but getSymbologyName finds
 * labels only after getInstance has run once.
 */
package unnamed;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import jp.solnono.realcodescan.gs1jpscan.models.GS1Code;

@SuppressLint("UseSparseArrays")
public class BarcodeUtils {

    public enum CheckType {
        MACHINE,
        DRUG,
        MATERIAL,
        GENERAL,
    }

    /**
     * Several formats share one label: the three composite types map to one string, as do the
     * three UPC types.
     */
    public static final Map<BarcodeFormat, String> symbologyNames = new HashMap<BarcodeFormat, String>();
    private static PrefixMap<String, Set<String>> aiCompatibility;
    private static BarcodeUtils instance = null;

    private static final BarcodeFormat[] gs1Symbologies = {
            BarcodeFormat.GS1_128,
            BarcodeFormat.RSS_14,
            BarcodeFormat.RSS_EXPANDED,
            BarcodeFormat.RSS_LIMITED,
            BarcodeFormat.GS1_QR_CODE,
            BarcodeFormat.GS1_DATA_MATRIX,
            BarcodeFormat.GS1_COMPOSITE_CCA,
            BarcodeFormat.GS1_COMPOSITE_CCB,
            BarcodeFormat.GS1_COMPOSITE_CCC
    };
    /**
     * Private and set only by the constructor, to true for each gs1Symbologies entry; other
     * formats have no entry at all.
     */
    private static Map<BarcodeFormat, Boolean> enabledSymbologies = new HashMap<BarcodeFormat, Boolean>();
    private static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").excludeFieldsWithoutExposeAnnotation().create();

    private BarcodeUtils(Context ctx) {
        for (BarcodeFormat s : gs1Symbologies) {
            enabledSymbologies.put(s, true);
        }

        symbologyNames.put(BarcodeFormat.GS1_128, "GS1-128");
        symbologyNames.put(BarcodeFormat.GS1_QR_CODE, "GS1 QRコード");
        symbologyNames.put(BarcodeFormat.GS1_DATA_MATRIX, "GS1 データマトリックス");
        symbologyNames.put(BarcodeFormat.GS1_COMPOSITE_CCA, "GS1 合成シンボル");
        symbologyNames.put(BarcodeFormat.GS1_COMPOSITE_CCB, "GS1 合成シンボル");
        symbologyNames.put(BarcodeFormat.GS1_COMPOSITE_CCC, "GS1 合成シンボル");
        symbologyNames.put(BarcodeFormat.RSS_LIMITED, "GS1 データバー限定型");
        symbologyNames.put(BarcodeFormat.RSS_EXPANDED, "GS1 データバー拡張型");
        symbologyNames.put(BarcodeFormat.RSS_14, "GS1 データバー");
        symbologyNames.put(BarcodeFormat.AZTEC, "AZTEC");
        symbologyNames.put(BarcodeFormat.CODABAR, "NW-7");
        symbologyNames.put(BarcodeFormat.CODE_39, "CODE39");
        symbologyNames.put(BarcodeFormat.CODE_93, "CODE93");
        symbologyNames.put(BarcodeFormat.CODE_128, "CODE128");
        symbologyNames.put(BarcodeFormat.EAN_8, "EAN/JAN-8");
        symbologyNames.put(BarcodeFormat.EAN_13, "EAN/JAN-13");
        symbologyNames.put(BarcodeFormat.ITF, "ITF");
        symbologyNames.put(BarcodeFormat.UPC_A, "UPC");
        symbologyNames.put(BarcodeFormat.UPC_E, "UPC");
        symbologyNames.put(BarcodeFormat.UPC_EAN_EXTENSION, "UPC");
        symbologyNames.put(BarcodeFormat.PDF_417, "PDF417");
        symbologyNames.put(BarcodeFormat.MicroPDF_417, "MicroPDF417");
        symbologyNames.put(BarcodeFormat.QR_CODE, "QRコード");
        symbologyNames.put(BarcodeFormat.DATA_MATRIX, "データマトリックス");
        symbologyNames.put(BarcodeFormat.GS1_DATA_MATRIX_LINK_URI, "データマトリックス（GS1 Digital Link URI方式）");
        symbologyNames.put(BarcodeFormat.GS1_QRCODE_LINK_URI, "QRコード（GS1 Digital Link URI方式）");
    }

    /**
     * The first call builds the table and later calls return the same map, so a change to one of
     * its sets is seen by every later caller.
     */
    public static PrefixMap<String, Set<String>> getAiCompatibility() {
        if (aiCompatibility != null) return aiCompatibility;
        aiCompatibility = new PrefixMap<String, Set<String>>();

        aiCompatibility.put("17", new HashSet<String>());
        aiCompatibility.put("7003", new HashSet<String>());
        aiCompatibility.put("30", new HashSet<String>());
        aiCompatibility.put("10", new HashSet<String>());
        aiCompatibility.put("21", new HashSet<String>());

        // Each key lists the AIs that may not come after it, which is how isCompatible reads it:
        // "10" rejects a later "01", "17", "7003" or "30", while "01" is no key and accepts
        // anything after it.
        aiCompatibility.get("17").add("01");

        aiCompatibility.get("7003").add("01");

        aiCompatibility.get("30").add("01");
        aiCompatibility.get("30").add("17");
        aiCompatibility.get("30").add("7003");

        aiCompatibility.get("10").add("01");
        aiCompatibility.get("10").add("17");
        aiCompatibility.get("10").add("7003");
        aiCompatibility.get("10").add("30");

        aiCompatibility.get("21").add("01");
        aiCompatibility.get("21").add("17");
        aiCompatibility.get("21").add("7003");
        aiCompatibility.get("21").add("30");

        return aiCompatibility;
    }

    public static boolean hasCameraPermission(Context context) {
        if (context == null) return false;
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Fails when an AI that is a key has an AI from its set anywhere later in the array, so order
     * matters: with getAiCompatibility's table ["01","17"] passes because "01" is no key, but
     * ["17","01"] fails. Null or fewer than two elements pass.
     */
    public static boolean isCompatible(GS1Code[] converted, Map<String, Set<String>> compatibility) {
        if (converted == null || converted.length < 2) return true;
        for (int i = 0, size = converted.length; i < size; i++) {
            String ai = converted[i].ai;
            if (!compatibility.containsKey(ai)) continue;
            for (int j = i + 1; j < size; j++) {
                String secondAi = converted[j].ai;
                if (compatibility.get(ai).contains(secondAi)) return false;
            }
        }
        return true;
    }

    /**
     * Compares digit strings as whole numbers without parsing, so length is unlimited: after
     * stripping zeros the shorter string is smaller, and equal lengths compare digit by digit.
     * Differing lengths return the length difference, e.g. "007" vs "100" becomes "7" vs "100" and
     * gives 1 - 3 = -2; "0042" vs "42" gives 0. Neither argument may be null.
     */
    public static int compareNormalized(String str1, String str2) {
        str1 = stripLeadingZeros(str1);
        str2 = stripLeadingZeros(str2);

        if (str1.length() != str2.length()) return str1.length() - str2.length();
        for (int i = 0, l = str1.length(); i < l; i++) {
            if (str1.charAt(i) < str2.charAt(i)) return -1;
            else if (str1.charAt(i) > str2.charAt(i)) return 1;
        }

        return 0;
    }

    public static String colorize(String str, String color) {
        // color goes in unquoted: colorize("x", "#ff0000") gives <font color=#ff0000>x</font>.
        return "<font color=" + color + ">" + str + "</font>";
    }

    public static String buildPmdaUrl(String gs1Code) {
        // gs1Code goes into the path unencoded, followed by a fixed query parameter.
        return serviceHost("https://www.pmda.go.jp") + "/PmdaSearch/rdSearch/01/" + gs1Code + "?user=1";
    }

    public static String getSymbologyName(ScannedCode result) {
        String ret = "";
        if (result == null || result.format == null) return ret;

        // Formats without a label give "". ITF is the one label refined further: a trimmed text of
        // exactly 14 characters shows as ITF-14.
        String name = symbologyNames.get(result.format);
        if (name != null) {
            if (name.equals("ITF")) ret = (result.text != null && result.text.trim().length() == 14) ? "ITF-14" : name;
            else ret = name;
        }

        return ret;
    }

    public static String buildHealthcareUrl(String apiName, String gs1Code) {
        // The path is /api/v1/<apiName>/01/<gs1Code>, with neither part encoded.
        return serviceHost("https://healthcare.gs1jp.org") + "/api/v1/" + apiName + "/01/" + gs1Code;
    }

    /**
     * The system property gs1jpscan.serviceHost stands in for both web-service hosts.
     */
    public static String serviceHost(String realHost) {
        return System.getProperty("gs1jpscan.serviceHost", realHost);
    }

    public static Uri saveBitmapAndGetUri(Context context, Bitmap imageBitmap) throws IOException {
        // Every call writes the same cache file images/image.png and overwrites the previous one;
        // mkdirs creates the folder when it is missing.
        File imagesFolder = new File(context.getCacheDir(), "images");
        imagesFolder.mkdirs();
        File file = new File(imagesFolder, "image.png");
        FileOutputStream fileOutputStream = new FileOutputStream(file);
        imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
        fileOutputStream.close();
        // The authority is the package name plus .provider. It must match a FileProvider declared
        // for the app whose paths cover the cache images folder, or getUriForFile throws
        // IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }

    public static BarcodeUtils getInstance(Context ctx) {
        if (instance == null) {
            instance = new BarcodeUtils(ctx);
        }

        return instance;
    }

    @SuppressLint("NewApi")
    public static String replaceFnc1Tag(String str) {
        // The 0x1D character has no regex meaning, so replaceAll swaps each one literally;
        // replaceFnc1Caret below does the same with a caret.
        return str.replaceAll(Character.toString('\u001d'), "<FNC1>");
    }

    @SuppressLint("NewApi")
    public static String replaceFnc1Caret(String str) {
        return str.replaceAll(Character.toString('\u001d'), "^");
    }

    public static boolean endsWithFnc1(String str) {
        // Tests the last byte of the platform-default encoding against 29, the same 0x1D
        // character. str must be non-empty, since an empty string has no last byte.
        byte[] bytes = str.getBytes();
        return bytes[bytes.length - 1] == 29;
    }

    public static boolean isRetailCode(ScannedCode result) {
        BarcodeFormat format = result.format;
        if (format == null) return false;
        // ITF counts as retail only when its untrimmed text is exactly 14 characters; result must
        // be non-null.
        return format.equals(BarcodeFormat.EAN_8)
                || format.equals(BarcodeFormat.EAN_13)
                || format.equals(BarcodeFormat.UPC_A)
                || format.equals(BarcodeFormat.UPC_E)
                || format.equals(BarcodeFormat.UPC_EAN_EXTENSION)
                || (format.equals(BarcodeFormat.ITF) && (result.text != null && result.text.length() == 14));
    }

    public static boolean isNetworkConnected(Activity activity) {
        ConnectivityManager cm =
                (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
               activeNetwork.isConnected();
    }

    public static <T> T fromJson(String raw, Class<T> targetClass) {
        return gson.fromJson(raw, targetClass);
    }

    public static void openUrl(Activity activity, String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }

        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Trims whitespace first. A string of only zeros comes back as one zero, e.g. "000" gives "0".
     */
    public static String stripLeadingZeros(String str) {
        // E.g. "  0042 " trims to "0042" and returns "42".
        str = str.trim();
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) != '0') {
                return str.substring(i, str.length());
            }
        }

        // Reached only when the trimmed string is empty or all zeros; empty or all-whitespace
        // input returns "".
        return str.isEmpty() ? str : "0";
    }

    public static void requestCameraPermission(Activity activity) {
        if (activity == null) return;
        // 21 is the request code handed back to the activity's onRequestPermissionsResult, which
        // must check it to pick out this result.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 21);
    }

    public static String readAll(InputStream is) throws IOException {
        StringBuilder builder = new StringBuilder();
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        String s;

        while ((s = br.readLine()) != null) {
            // Each line, the last included, gets a newline, so CR LF endings come out as LF and a
            // non-empty result ends with a newline; the reader uses the platform default charset.
            builder.append(s).append("\n");
        }

        is.close();

        return builder.toString();
    }
}
