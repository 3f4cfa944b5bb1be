// Stand-in for the Pangle ad SDK (not served here; an ad service is not rebuilt): a plain
// stand-in that lets the app's code run, with only the members the app calls.
package com.bytedance.sdk.openadsdk.dislike;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** The list of dislike reasons in a custom dislike dialog's layout. */
public class TTDislikeListView extends ListView {

    public TTDislikeListView(Context context) {
        super(context);
    }

    public TTDislikeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
