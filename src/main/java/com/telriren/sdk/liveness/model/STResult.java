/*
 * Parcelable result holding a code, message and businessId. Its toString, describeContents,
 * writeToParcel and readFromParcel are native methods backed by the llvmliveness library, which
 * the static block loads when the class initialises.
 */
package com.telriren.sdk.liveness.model;

import android.os.Parcel;
import android.os.Parcelable;

public class STResult implements Parcelable {
    public int code;

    public String message;

    public String businessId;

    public STResult(int code, String message, String businessId) {
        this.code = code;
        this.message = message;
        this.businessId = businessId;
    }

    public native String toString();

    /**
     * Reads code and then message only, leaving businessId null in the rebuilt object.
     */
    protected STResult(Parcel in) {
        code = in.readInt();
        message = in.readString();
    }

    @Override
    public native int describeContents();

    @Override
    public native void writeToParcel(Parcel dest, int flags);

    public native void readFromParcel(Parcel parcel);


    /**
     * Rebuilds instances through the Parcel constructor above, and sizes arrays for Parcel array
     * reads.
     */
    public static final Creator<STResult> CREATOR = new Creator<STResult>() {
        @Override
        public STResult createFromParcel(Parcel in) {
            return new STResult(in);
        }

        @Override
        public STResult[] newArray(int size) {
            return new STResult[size];
        }
    };

    static {
        System.loadLibrary("llvmliveness");
    }
}
