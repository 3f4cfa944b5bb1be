/*
 * Immutable holder of one int icon resource id, set once in the constructor.
 */
package com.eltavik.xingxiang.photo.entity;

public final class ChangeEvent {

    private final int changeIcon;

    public ChangeEvent(int changeIcon) {
        this.changeIcon = changeIcon;
    }

    public final int getChangeIcon() {
        return changeIcon;
    }
}
