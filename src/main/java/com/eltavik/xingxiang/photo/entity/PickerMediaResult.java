/*
 * Collects the media chosen for one request code. addData swaps the list contents and sets
 * isPicker, so isPicker stays false until the first addData call, which sets it even when the
 * passed list is empty.
 */
package com.eltavik.xingxiang.photo.entity;

import java.util.ArrayList;

public class PickerMediaResult {

    private final ArrayList<MediaModel> resultData = new ArrayList<>();
    private boolean isPicker = false;

    private final int requestCode;

    public PickerMediaResult(int requestCode) {
        this.requestCode = requestCode;
    }

    public void addData(ArrayList<MediaModel> data) {
        isPicker = true;
        resultData.clear();
        resultData.addAll(data);
    }

    public int getRequestCode() {
        return requestCode;
    }

    public ArrayList<MediaModel> getResultData() {
        return resultData;
    }

    public boolean isPicker() {
        return isPicker;
    }
}
