// Replacement for the xinlan image-edit library (not served here): only what this app uses.
package com.xinlan.imageeditlibrary.editimage.history;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/** Bitmaps pushed in order, with a current position that undo and redo move. */
public class History {

    public interface Listener {
        void onHistoryChanged(History history);
    }

    private final List<Bitmap> bitmaps = new ArrayList<>();
    private final List<Listener> listeners = new ArrayList<>();
    private int position = -1;

    /** Drops the bitmaps after the current one, then appends this one unless it is already current. */
    public void push(Bitmap bitmap) {
        bitmaps.subList(position + 1, bitmaps.size()).clear();
        if (position < 0 || bitmaps.get(position) != bitmap) {
            bitmaps.add(bitmap);
            position = bitmaps.size() - 1;
        }
        notifyChanged();
    }

    /** Steps back one; null when there is nothing before the current bitmap. */
    public Bitmap getUndoBitmap() {
        if (!canUndo()) {
            return null;
        }
        position--;
        notifyChanged();
        return bitmaps.get(position);
    }

    /** Steps forward one; null when there is nothing after the current bitmap. */
    public Bitmap getRedoBitmap() {
        if (!canRedo()) {
            return null;
        }
        position++;
        notifyChanged();
        return bitmaps.get(position);
    }

    public boolean canUndo() {
        return position > 0;
    }

    public boolean canRedo() {
        return position < bitmaps.size() - 1;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void clear() {
        bitmaps.clear();
        position = -1;
        notifyChanged();
    }

    private void notifyChanged() {
        for (Listener listener : listeners) {
            listener.onHistoryChanged(this);
        }
    }
}
