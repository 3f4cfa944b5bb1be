/*
 * Describes one ID photo size as a LitePal-persisted record that can also cross a Parcel. It holds
 * a title, a type index and pixel sizes for electronic and printed output. writeToParcel and the
 * Parcel constructor must keep the same field order, and CREATOR gives Android the way to rebuild
 * single instances and arrays.
 */
package com.eltavik.xingxiang.photo.entity;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.litepal.crud.LitePalSupport;

public final class IdPhotoModel extends LitePalSupport implements Parcelable {

    private long id;
    /**
     * Group index; HomeFragment sets it to the number of the asset file a record came from, 0 to
     * 4.
     */
    private int type;
    /**
     * Starts as an empty string, but setTitle can still store null.
     */
    private String title = "";
    private int electronicWidth;
    private int electronicHeight;
    private int printingWidth;
    private int printingHeight;

    public IdPhotoModel() {
    }

    public IdPhotoModel(Parcel parcel) {
        this();
        this.id = parcel.readLong();
        String objTitle = parcel.readString();
        // A null title read back, for example one written after setTitle(null), becomes an empty
        // string, so getTitle does not return null after unparceling.
        this.title = objTitle != null ? objTitle : "";
        this.electronicWidth = parcel.readInt();
        this.electronicHeight = parcel.readInt();
        this.printingWidth = parcel.readInt();
        this.printingHeight = parcel.readInt();
        // type is read last because writeToParcel writes it last; changing the order on only one
        // side shifts every later field.
        this.type = parcel.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public final int getElectronicHeight() {
        return electronicHeight;
    }

    public final int getElectronicWidth() {
        return electronicWidth;
    }

    public final long getId() {
        return id;
    }

    public final int getPrintingHeight() {
        return printingHeight;
    }

    public final int getPrintingWidth() {
        return printingWidth;
    }

    public final String getTitle() {
        return title;
    }

    public final int getType() {
        return type;
    }

    public final void setElectronicHeight(int electronicHeight) {
        this.electronicHeight = electronicHeight;
    }

    public final void setElectronicWidth(int electronicWidth) {
        this.electronicWidth = electronicWidth;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final void setPrintingHeight(int printingHeight) {
        this.printingHeight = printingHeight;
    }

    public final void setPrintingWidth(int printingWidth) {
        this.printingWidth = printingWidth;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setType(int type) {
        this.type = type;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(this.id);
        parcel.writeString(this.title);
        parcel.writeInt(this.electronicWidth);
        parcel.writeInt(this.electronicHeight);
        parcel.writeInt(this.printingWidth);
        parcel.writeInt(this.printingHeight);
        parcel.writeInt(this.type);
    }

    /**
     * Android finds this static field by the name CREATOR to rebuild parcelled instances.
     */
    public static final CREATOR CREATOR = new CREATOR(null);

    public static final class CREATOR implements Parcelable.Creator<IdPhotoModel> {

        private CREATOR() {
        }

        /**
         * The marker argument is ignored; this constructor only reaches the private one.
         */
        public CREATOR(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        @Override
        public IdPhotoModel createFromParcel(Parcel parcel) {
            return new IdPhotoModel(parcel);
        }

        @Override
        public IdPhotoModel[] newArray(int size) {
            return new IdPhotoModel[size];
        }
    }
}
