/*
 * Carries one attachment entry, made of three name strings and a PDF link, between screens by Java
 * serialization or as a Parcel. The list screen reads it back with getSerializableExtra. The
 * Parcel path writes and reads the four strings in one fixed order.
 */
package jp.solnono.realcodescan.gs1jpscan.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * PDFAttachment
 * <p>
 * <p>
 * PDF attachment entry
 */
public class PDFAttachment implements Serializable, Parcelable {
    // 一般名
    String ippanMei;
    // 販売名
    String hanbaiMei;
    // 製造販売
    String seizoHanbai;
    // PDFリンク
    String pdfLink;

    /**
     * The empty constructor lets callers build an entry and fill it through the setters.
     */
    public PDFAttachment() {

    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    public String getHanbaiMei() {
        return hanbaiMei;
    }

    public String getIppanMei() {
        return ippanMei;
    }

    public String getPdfLink() {
        return pdfLink;
    }

    public String getSeizoHanbai() {
        return seizoHanbai;
    }

    public void setHanbaiMei(String hanbaiMei) {
        this.hanbaiMei = hanbaiMei;
    }

    public void setIppanMei(String ippanMei) {
        this.ippanMei = ippanMei;
    }

    public void setPdfLink(String pdfLink) {
        this.pdfLink = pdfLink;
    }

    public void setSeizoHanbai(String seizoHanbai) {
        this.seizoHanbai = seizoHanbai;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the read order in the Parcel constructor; swapping two lines
        // would put a string into the wrong field.
        dest.writeString(this.ippanMei);
        dest.writeString(this.hanbaiMei);
        dest.writeString(this.seizoHanbai);
        dest.writeString(this.pdfLink);
    }

    /**
     * Any argument may be null; Parcel's writeString and readString carry null values through.
     */
    public PDFAttachment(String ippanMei, String hanbaiMei, String seizoHanbai, String pdfLink) {
        this.ippanMei = ippanMei;
        this.hanbaiMei = hanbaiMei;
        this.seizoHanbai = seizoHanbai;
        this.pdfLink = pdfLink;
    }

    protected PDFAttachment(Parcel in) {
        this.ippanMei = in.readString();
        this.hanbaiMei = in.readString();
        this.seizoHanbai = in.readString();
        this.pdfLink = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild entries, and arrays of them, from a Parcel, so it must stay
     * public, static and named CREATOR.
     */
    public static final Parcelable.Creator<PDFAttachment> CREATOR = new Parcelable.Creator<PDFAttachment>() {
        @Override
        public PDFAttachment createFromParcel(Parcel source) {
            return new PDFAttachment(source);
        }

        @Override
        public PDFAttachment[] newArray(int size) {
            return new PDFAttachment[size];
        }
    };
}
