/*
 * Receives a result string or a short error message from BodySegment.
 */
package com.eltavik.xingxiang.photo.util.segment;

public interface SegmentCallback {
    void onSuccess(final String data);

    void onError(String msg);
}
