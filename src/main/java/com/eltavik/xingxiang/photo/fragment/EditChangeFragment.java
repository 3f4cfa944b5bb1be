/*
 * Shows a horizontal row of six change icons from one of three icon sets and, on a tap, posts a
 * ChangeEvent with the matching "da" icon id through the default EventBus. Factory.newInstance
 * stores the set number under "paramsType". loadIconIds reads it back to fill two index-aligned id
 * lists. lazyLoad binds the first list to the adapter, and the click handler reads the second list
 * at the same position. Views are found through a per-view cache that onDestroyView clears.
 */
package com.eltavik.xingxiang.photo.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.eltavik.xingxiang.photo.R;
import com.eltavik.xingxiang.photo.ViewIds;
import com.eltavik.xingxiang.photo.adapter.ChangeIconAdapter;
import com.eltavik.xingxiang.photo.base.BaseFragment;
import com.eltavik.xingxiang.photo.entity.ChangeEvent;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public final class EditChangeFragment extends BaseFragment {

    private HashMap viewCache;

    /**
     * Entry i here and entry i in darkIconIds come from the same loop number, so a tapped position
     * picks its matching variant.
     */
    private final ArrayList<Integer> iconIds = new ArrayList<>();
    private final ArrayList<Integer> darkIconIds = new ArrayList<>();

    // Resolves the six icon resource ids and their "da" variants for the requested type.
    private final void loadIconIds() {
        Bundle arguments = getArguments();
        int paramsType;
        if (arguments != null) {
            // With no arguments, as when the fragment was not built by Factory, the code falls
            // back to set 0.
            paramsType = arguments.getInt("paramsType");
        } else {
            paramsType = 0;
        }

        String mPrefix;
        switch (paramsType) {
            case 0:
                mPrefix = "ic_change_n";
                break;
            case 1:
                mPrefix = "ic_change_nan";
                break;
            case 2:
                mPrefix = "ic_change_er";
                break;
            // Any value outside 0 to 2 uses the same prefix as 0.
            default:
                mPrefix = "ic_change_n";
                break;
        }

        for (int i = 1; i <= 6; i++) {
            // With prefix ic_change_nan and i = 3, %02d gives ic_change_nan03 and
            // ic_change_nanda03; getIdentifier returns 0 for a name with no mipmap resource, and
            // that 0 is added as is.
            iconIds.add(getResources().getIdentifier(String.format(mPrefix + "%02d", Integer.valueOf(i)), "mipmap", context.getPackageName()));
            darkIconIds.add(getResources().getIdentifier(String.format(mPrefix + "da%02d", Integer.valueOf(i)), "mipmap", context.getPackageName()));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_edit_change;
    }

    @Override
    protected void lazyLoad() {
        loadIconIds();

        BaseQuickAdapter<Integer, BaseViewHolder> idPhotoEditChangeAdapter = new ChangeIconAdapter(iconIds);
        idPhotoEditChangeAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public final void onItemClick(BaseQuickAdapter<?, ?> baseQuickAdapter, View view, int position) {
                EventBus eventBus = EventBus.getDefault();
                // position indexes darkIconIds directly, which works because the adapter was built
                // from iconIds of the same length.
                Object item = getDarkIconIds(EditChangeFragment.this).get(position);
                int darkIconId = ((Number) item).intValue();
                eventBus.post(new ChangeEvent(darkIconId));
            }
        });
        RecyclerView recyclerEditChange = (RecyclerView) findCachedView(ViewIds.recycler_edit_change);
        // Horizontal and not reversed, so the icons run left to right.
        recyclerEditChange.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerEditChange.setAdapter(idPhotoEditChangeAdapter);
    }

    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    // Looks a view up by id once and keeps it for later calls.
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        // A lookup that found nothing stores null, so the next call searches the view again.
        Object cachedView = viewCache.get(id);
        if (cachedView == null) {
            View view = getView();
            if (view == null) {
                // Before the view exists or after it is gone there is nothing to search, and
                // callers receive null.
                return null;
            }
            cachedView = view.findViewById(id);
            viewCache.put(id, cachedView);
        }
        return (View) cachedView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cached views belong to the destroyed layout; clearing makes later lookups search the new
        // one.
        clearViewCache();
    }

    private EditChangeFragment() {

    }

    public EditChangeFragment(DefaultConstructorMarker defaultConstructorMarker) {
        this();
    }

    public static final ArrayList getDarkIconIds(EditChangeFragment fragment) {
        return fragment.darkIconIds;
    }

    public static final Factory FACTORY = new Factory(null);

    public static final class Factory {

        private Factory() {
        }

        public Factory(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final EditChangeFragment newInstance(int type) {
            EditChangeFragment mFragment = new EditChangeFragment(null);
            Bundle bundle = new Bundle();
            bundle.putInt("paramsType", type);
            mFragment.setArguments(bundle);
            return mFragment;
        }
    }
}
