// Replacement for the xinlan image-edit library (not served here): only what this app uses.
package com.xinlan.imageeditlibrary.editimage;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.xinlan.imageeditlibrary.editimage.history.UndoRedoPanel;

/** An editing screen with one main bitmap shown in mainImage, which the subclass sets up. */
public class EditImageActivity extends AppCompatActivity {

    protected Bitmap mainBitmap;
    protected ImageView mainImage;
    protected UndoRedoPanel mRedoUndoController;

    /** Shows newBit as the main bitmap, recording old and new in the undo history when asked. */
    public void changeMainBitmap(Bitmap newBit, boolean needPushUndoStack) {
        if (needPushUndoStack && mRedoUndoController != null) {
            mRedoUndoController.pushBitmaps(mainBitmap, newBit);
        }
        mainBitmap = newBit;
        mainImage.setImageBitmap(newBit);
    }
}
