package jp.solnono.realcodescan.gs1jpscan.models;

import unnamed.JsonExpose;
import unnamed.JsonName;

/**
 * MachineSearchDetail
 * <p>
 * <p>
 * Device detail model
 */
public class MachineSearchDetail {
    /**
     * Each JsonName gives the JSON key, so Java field names can change but the keys must stay the
     * same as in the payload.
     */
    @JsonExpose @JsonName("status")
    public String status;
    @JsonExpose @JsonName("message")
    public String message;
    @JsonExpose @JsonName("data")
    public Data data;

    /**
     * A static nested class can be created without an outer instance, which reflection-based JSON
     * mapping needs.
     */
    public static class Data {
        @JsonExpose @JsonName("product_name")
        public String product_name;
        @JsonExpose @JsonName("jmdn_code")
        public String jmdn_code;
        @JsonExpose @JsonName("gtin_13")
        public String gtin_13;
        @JsonExpose @JsonName("gtin_14")
        public String gtin_14;
        @JsonExpose @JsonName("item_name")
        public String item_name;
        @JsonExpose @JsonName("manufacturer")
        public String manufacturer;
        @JsonExpose @JsonName("medical_code")
        public String medical_code;
        @JsonExpose @JsonName("manufacturer_name")
        public String manufacturer_name;
        @JsonExpose @JsonName("seller_name")
        public String seller_name;
        @JsonExpose @JsonName("memo")
        public String memo;
        @JsonExpose @JsonName("jan_code")
        public String jan_code;
        @JsonExpose @JsonName("package_insert")
        public String package_insert;
        @JsonExpose @JsonName("device_classification_code")
        public String device_classification_code;
        /**
         * quantity is held as a String, so any numeric use needs parsing.
         */
        @JsonExpose @JsonName("quantity")
        public String quantity;
    }
}
