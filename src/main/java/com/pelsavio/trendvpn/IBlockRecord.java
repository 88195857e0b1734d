/*
 * Carries a block record across Binder: a flag, a file path and an optional string-to-string map.
 * writeToParcel writes the fields, and the Parcel constructor, reached through CREATOR, reads them
 * back in the same order.
 */
package com.pelsavio.trendvpn;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class IBlockRecord implements Parcelable {
    
    public boolean assetFile;
    public String filePath;
    /**
     * May be null. writeToParcel sends null as a count of 0, and the Parcel constructor leaves the
     * map null for a count of 0, so an empty map arrives as null.
     */
    public Map<String,String> replaceMap;
    public IBlockRecord(boolean assetfile, String filepath, Map<String,String> map) {
        assetFile = assetfile;
        filePath = filepath;
        replaceMap = map;
    }

    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public String toString() {
        String msg = "assetFile:" + assetFile + ", filePath:" + filePath;
        if (replaceMap != null && replaceMap.size() > 0){
            msg += "\n";
            for (String key : replaceMap.keySet()) {
                msg += key + ": " +  replaceMap.get(key) + "\n";
            }
        }
        return msg;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        
        // The order here must match the Parcel constructor: flag as an int, path, entry count,
        // then alternating keys and values.
        dest.writeInt(assetFile ? 1: 0);
        dest.writeString(filePath);
        int size = replaceMap != null ? replaceMap.size() : 0;
        dest.writeInt(size);
        
        if (replaceMap != null && size > 0 ) {
            for (String key : replaceMap.keySet()) {
                dest.writeString(key);
                dest.writeString(replaceMap.get(key));
            }
            
        }
    }

    public static final Parcelable.Creator<IBlockRecord> CREATOR = new Parcelable.Creator<IBlockRecord>() {
        @Override
        public IBlockRecord createFromParcel(Parcel in) {
            return new IBlockRecord(in);
        }

        @Override
        public IBlockRecord[] newArray(int size) {
            return new IBlockRecord[size];
        }
    };

    protected IBlockRecord(Parcel in) {
        // Any positive int reads as true, matching the 1 written for true.
        assetFile = in.readInt() > 0;
        filePath = in.readString();
        int size = in.readInt();
        if (size > 0) {
            replaceMap = new HashMap<String, String>();
            for(int i = 0; i < size; i++) {
                String key = in.readString();
                String value = in.readString();
                replaceMap.put(key, value);
            }
        }
    }

}
