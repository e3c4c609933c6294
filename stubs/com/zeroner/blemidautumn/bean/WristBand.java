// Stand-in for the band vendor's SDK (not served): a band found by a scan.
package com.zeroner.blemidautumn.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds a band's name and address, parcelled as two strings read back in the order written.
 */
public class WristBand implements Parcelable {

    private final String name;
    private final String address;

    public WristBand(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(address);
    }

    public static final Creator<WristBand> CREATOR = new Creator<WristBand>() {
        @Override
        public WristBand createFromParcel(Parcel in) {
            return new WristBand(in.readString(), in.readString());
        }

        @Override
        public WristBand[] newArray(int size) {
            return new WristBand[size];
        }
    };
}
