/*
 * A single-method callback, so a lambda can stand in for it.
 */
package com.eltavik.xingxiang.photo.util;

/**
 * Told once the data a screen waits for is in place.
 */
public interface DataReadyListener {
    void onReady();
}
