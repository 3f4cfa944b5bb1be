// Replacement for QMUI's arch module (not served here): only what this app uses.
package com.qmuiteam.qmui.arch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/** Fragment whose view comes from {@link #onCreateView()}. */
public abstract class QMUIFragment extends Fragment {

    /** Builds the fragment's view. */
    protected abstract View onCreateView();

    /** Called once for each new view made by {@link #onCreateView()}. */
    protected void onViewCreated(View rootView) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewCreated(view);
    }
}
