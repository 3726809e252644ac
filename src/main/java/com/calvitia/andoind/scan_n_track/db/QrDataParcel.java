/*
 * Carries one form field's key, type, label and entered value through an Android Parcel, so it can
 * travel in bundles and intents. The constructor sets the descriptive parts and setValue fills in
 * the value later.
 */
package com.calvitia.andoind.scan_n_track.db;

import android.os.Parcel;
import android.os.Parcelable;

public class QrDataParcel implements Parcelable {

    /**
     * Android reads this CREATOR to rebuild single instances and arrays from a parcel.
     */
    public static final Parcelable.Creator<QrDataParcel> CREATOR = new Creator<QrDataParcel>() {
        @Override
        public QrDataParcel[] newArray(int size) {
            return new QrDataParcel[size];
        }

        @Override
        public QrDataParcel createFromParcel(Parcel in) {
            return new QrDataParcel(in);
        }
    };
    private Integer pkId;
    private String label;
    private Integer fieldType;
    private String value;

    /**
     * value is not set here and stays null until setValue is called.
     */
    public QrDataParcel(Integer pkId, Integer fieldType,String label){
        this.pkId = pkId;
        this.fieldType = fieldType;
        this.label = label;
    }

    public Integer getPkId() {
        return pkId;
    }

    public String getLabel(){
        return  label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in the order pkId, fieldType, label, value, and the Parcel constructor reads in
        // that same order. Changing only one side shifts every later field. writeValue lets a null
        // Integer survive the round trip.
        dest.writeValue(pkId);
        dest.writeValue(fieldType);
        dest.writeString(label);
        dest.writeString(value);
    }

    protected QrDataParcel(Parcel in) {
        this.pkId = ((Integer) in.readValue((Integer.class.getClassLoader())));
        this.fieldType = ((Integer) in.readValue((Integer.class.getClassLoader())));
        this.label = in.readString();
        this.value = in.readString();
    }
}
