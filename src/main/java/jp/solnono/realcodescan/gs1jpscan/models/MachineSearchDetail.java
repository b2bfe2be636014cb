/*
 * Maps a device search JSON response for Gson, with status and message at the top level and the
 * device's details in a nested data object.
 */
package jp.solnono.realcodescan.gs1jpscan.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * MachineSearchDetail
 * <p>
 * <p>
 * Device detail model
 */
public class MachineSearchDetail {
    /**
     * Each SerializedName gives the JSON key, so Java field names can change but the keys must stay the
     * same as in the payload.
     */
    @Expose @SerializedName("status")
    public String status;
    @Expose @SerializedName("message")
    public String message;
    /**
     * The "data" key holds a nested object read into Data; Gson leaves this field null if the
     * payload omits that key.
     */
    @Expose @SerializedName("data")
    public Data data;

    /**
     * Every field, quantity included, is held as a String and left for callers to parse.
     */
    public static class Data {
        @Expose @SerializedName("product_name")
        public String product_name;
        @Expose @SerializedName("jmdn_code")
        public String jmdn_code;
        @Expose @SerializedName("gtin_13")
        public String gtin_13;
        @Expose @SerializedName("gtin_14")
        public String gtin_14;
        @Expose @SerializedName("item_name")
        public String item_name;
        @Expose @SerializedName("manufacturer")
        public String manufacturer;
        @Expose @SerializedName("medical_code")
        public String medical_code;
        @Expose @SerializedName("manufacturer_name")
        public String manufacturer_name;
        @Expose @SerializedName("seller_name")
        public String seller_name;
        @Expose @SerializedName("memo")
        public String memo;
        @Expose @SerializedName("jan_code")
        public String jan_code;
        @Expose @SerializedName("package_insert")
        public String package_insert;
        @Expose @SerializedName("device_classification_code")
        public String device_classification_code;
        @Expose @SerializedName("quantity")
        public String quantity;
    }
}
