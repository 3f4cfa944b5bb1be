/*
 * Carries one picked media file through intents as a Parcelable: its path, its kind flag and a
 * display duration. Equality and hashing rest on the path alone, so two models with the same path
 * but a different flag or duration count as the same item.
 */
package com.eltavik.xingxiang.photo.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One item of the media picker: flag 0 is a picture, 1 audio, anything else video. Two models are
 * equal when their paths are.
 */
public class MediaModel implements Parcelable {

    private final String path;
    private final int flag;
    private final String duration;

    public MediaModel(String path, int flag, String duration) {
        this.path = path;
        this.flag = flag;
        this.duration = duration;
    }

    protected MediaModel(Parcel in) {
        path = in.readString();
        flag = in.readInt();
        // Fields are read in the order writeToParcel writes them; changing one side without the
        // other scrambles the values.
        duration = in.readString();
    }

    public String getPath() {
        return path;
    }

    public int getFlag() {
        return flag;
    }

    public String getDuration() {
        return duration;
    }

    @Override
    public boolean equals(Object o) {
        // A null path never equals anything, not even the same object, so a model without a path
        // cannot be found by equals.
        return o instanceof MediaModel && path != null && path.equals(((MediaModel) o).path);
    }

    @Override
    public int hashCode() {
        // Matches equals: equal paths give equal hashes, and a null path hashes to 0.
        return path == null ? 0 : path.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeInt(flag);
        dest.writeString(duration);
    }

    public static final Creator<MediaModel> CREATOR = new Creator<MediaModel>() {
        @Override
        public MediaModel createFromParcel(Parcel in) {
            return new MediaModel(in);
        }

        @Override
        public MediaModel[] newArray(int size) {
            return new MediaModel[size];
        }
    };
}
