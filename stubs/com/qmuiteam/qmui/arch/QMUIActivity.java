// Replacement for QMUI's arch module (not served here): only what this app uses.
package com.qmuiteam.qmui.arch;

import androidx.appcompat.app.AppCompatActivity;

/** Base activity of the app's screens; plain AppCompat behaviour. */
public class QMUIActivity extends AppCompatActivity {
}
