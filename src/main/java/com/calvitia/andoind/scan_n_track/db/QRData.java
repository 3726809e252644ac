/*
 * Holds one scanned QR record and passes it between Android components as a Parcelable. The same
 * fields act as a database row: the DAO binds them through the getters on insert and fills them
 * through the setters on read. writeToParcel and the Parcel constructor must list the fields in
 * the same order. The three-argument constructor is the only one that creates the input-field
 * list.
 */
package com.calvitia.andoind.scan_n_track.db;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class QRData implements Parcelable {
    String qrId;
    String sntId;
    String qrMessage;
    String latitude;
    String longitude;
    String extraInfo;
    Integer fieldType;
    String formTitle;

    public Long getPkId() {
        return pkId;
    }

    public void setPkId(Long pkId) {
        this.pkId = pkId;
    }

    public void setFieldType(Integer fieldType) {
        this.fieldType = fieldType;
    }

    /**
     * Returns the live list rather than a copy, so callers fill in form fields by adding to it.
     */
    public List<QrDataParcel> getInputFields() {
        return inputFields;
    }

    /**
     * Stays null after the no-argument constructor and after a database read, so readers must
     * check for null before using it.
     */
    private List<QrDataParcel> inputFields;


    /**
     * Boxed so that null can mark a record with no key yet; the DAO binds it as SQL NULL on insert
     * and deletes rows by it.
     */
    Long pkId;

    public QRData(){}

    public Integer getFieldType(){
        return fieldType;
    }

    public Integer getSkipScanningCompletion() {
        return skipScanningCompletion;
    }

    public void setSkipScanningCompletion(Integer skipScanningCompletion) {
        this.skipScanningCompletion = skipScanningCompletion;
    }

    Integer skipScanningCompletion;
    public QRData(String qrId, String sntId, String qrMessage) {
        this.qrId = qrId;
        this.sntId = sntId;
        this.qrMessage = qrMessage;
        inputFields = new ArrayList<>();
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
    public String getQrId() {
        return qrId;
    }

    public void setQrId(String qrId) {
        this.qrId = qrId;
    }

    public String getSntId() {
        return sntId;
    }

    public void setSntId(String sntId) {
        this.sntId = sntId;
    }

    public String getQrMessage() {
        return qrMessage;
    }

    public void setQrMessage(String qrMessage) {
        this.qrMessage = qrMessage;
    }

    public String getFormTitle() {
        return formTitle;
    }

    public void setFormTitle(String formTitle) {
        this.formTitle = formTitle;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeValue(pkId);
        parcel.writeString(qrId);
        parcel.writeString(sntId);
        parcel.writeString(qrMessage);
        parcel.writeString(latitude);
        parcel.writeString(longitude);
        parcel.writeValue(fieldType);
        parcel.writeValue(skipScanningCompletion);
        parcel.writeString(formTitle);
        parcel.writeString(extraInfo);
        parcel.writeTypedList(inputFields);
    }

    protected QRData(Parcel parcel) {
        pkId = (Long)parcel.readValue(Long.class.getClassLoader());
        qrId = parcel.readString();
        sntId = parcel.readString();
        qrMessage = parcel.readString();
        latitude = parcel.readString();
        longitude = parcel.readString();
        fieldType = (Integer) parcel.readValue(Integer.class.getClassLoader());
        skipScanningCompletion = (Integer) parcel.readValue(Integer.class.getClassLoader());
        formTitle = parcel.readString();
        extraInfo = parcel.readString();
        inputFields = parcel.createTypedArrayList(QrDataParcel.CREATOR);
    }

    public static final Creator<QRData> CREATOR = new Creator<QRData>() {
        @Override
        public QRData createFromParcel(Parcel parcel) {
            return new QRData(parcel);
        }

        @Override
        public QRData[] newArray(int i) {
            return new QRData[i];
        }
    };
}
