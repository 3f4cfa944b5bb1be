/*
 * Provides a static dispatchResult method that takes a SegmentCallback and a message string.
 */
package com.eltavik.xingxiang.photo.util.segment;

public final class SegmentDispatcher {

    public static void dispatchResult(SegmentCallback callback, String msg) {
    }
}
