/*
 * Builds the profile tab once lazyLoad runs. It registers for user events, fills a three-column
 * grid of entry icons and shows the current user's name and VIP line. A tap on an icon or on the
 * name goes through openEntry, which picks the target by position and by whether someone is logged
 * in. A UserEvent, such as the one VipActivity posts after a purchase, redraws the user lines from
 * UserManager.
 */
package com.eltavik.xingxiang.photo.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eltavik.xingxiang.photo.R;
import com.eltavik.xingxiang.photo.ViewIds;
import com.eltavik.xingxiang.photo.account.UserManager;
import com.eltavik.xingxiang.photo.account.VipTypeUtil;
import com.eltavik.xingxiang.photo.activity.AboutUsActivity;
import com.eltavik.xingxiang.photo.activity.FeedbackActivity;
import com.eltavik.xingxiang.photo.activity.PrivacyActivity;
import com.eltavik.xingxiang.photo.adapter.MineIconAdapter;
import com.eltavik.xingxiang.photo.base.BaseFragment;
import com.eltavik.xingxiang.photo.loginAndVip.model.User;
import com.eltavik.xingxiang.photo.loginAndVip.model.UserEvent;
import com.eltavik.xingxiang.photo.loginAndVip.ui.RegisterActivity;
import com.eltavik.xingxiang.photo.loginAndVip.ui.UserActivity;
import com.eltavik.xingxiang.photo.loginAndVip.ui.VipActivity;

import kotlin.Pair;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.anko.internals.AnkoInternals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The main screen's second tab: who is logged in, and the way to the account, VIP, policy,
 * feedback and about pages.
 */
public final class MineFragment extends BaseFragment {

    /**
     * Raw map from view id to view, emptied in onDestroyView so that views of a destroyed layout
     * are not reused.
     */
    private HashMap viewCache;

    /**
     * Order matters: openEntry's positions 0 to 5 follow this list, so reordering the icons means
     * reordering the switch.
     */
    private final ArrayList<Integer> entryIcons = new ArrayList<>(Arrays.asList(
            R.mipmap.ic_mine_user, R.mipmap.ic_mine_vip, R.mipmap.ic_mine_privacy,
            R.mipmap.ic_mine_agreement, R.mipmap.ic_mine_feedback, R.mipmap.ic_mine_about));

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void lazyLoad() {
        registerEventBus();
        MineIconAdapter adapter = new MineIconAdapter(entryIcons);
        adapter.setOnItemClickListener((baseQuickAdapter, view, position) -> openEntry(position));
        RecyclerView recyclerMine = (RecyclerView) findCachedView(ViewIds.recycler_mine);
        recyclerMine.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerMine.setAdapter(adapter);
        // The name acts like the first icon: the account page when logged in, registration
        // otherwise.
        findCachedView(ViewIds.tv_mine_name).setOnClickListener(v -> openEntry(0));
        showUser();
    }

    private void openEntry(int position) {
        // Read at tap time, so a login or logout since the tab loaded is taken into account.
        boolean login = UserManager.getInstance().isLogin();
        switch (position) {
            case 0:
                if (login) {
                    AnkoInternals.internalStartActivity(requireActivity(), UserActivity.class, new Pair[0]);
                } else {
                    RegisterActivity.launch(requireActivity(), false);
                }
                break;
            case 1:
                // A guest registers first, as VipDialog does.
                if (login) {
                    AnkoInternals.internalStartActivity(requireActivity(), VipActivity.class, new Pair[0]);
                } else {
                    RegisterActivity.launch(requireActivity(), true);
                }
                break;
            // Positions 2 and 3 open the same page with 0 and 1, matching the privacy and
            // agreement icons.
            case 2:
                PrivacyActivity.start(requireActivity(), 0);
                break;
            case 3:
                PrivacyActivity.start(requireActivity(), 1);
                break;
            case 4:
                AnkoInternals.internalStartActivity(requireActivity(), FeedbackActivity.class, new Pair[0]);
                break;
            // Position 5, and any later one, opens the about page.
            default:
                AnkoInternals.internalStartActivity(requireActivity(), AboutUsActivity.class, new Pair[0]);
                break;
        }
    }

    private void showUser() {
        User user = UserManager.getInstance().getCurUser();
        TextView name = (TextView) findCachedView(ViewIds.tv_mine_name);
        TextView vip = (TextView) findCachedView(ViewIds.tv_mine_vip);
        // A guest sees prompts, because the lines below need a saved user.
        if (user == null) {
            name.setText("点击登录");
            vip.setText("登录后可开通会员");
        } else {
            // Login type "1" shows the username; any other type shows the nickname.
            name.setText("1".equals(user.getLoginType()) ? user.getUsername() : user.getNickName());
            // A logged-in user without VIP gets a fixed text; a VIP gets the plan name for their
            // vipType.
            vip.setText(UserManager.getInstance().isVip() ? VipTypeUtil.vipTypeName(user.getVipType()) : "未开通会员");
        }
    }

    /**
     * Delivered on the main thread, so the text views can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserEvent event) {
        showUser();
    }

    // Looks a view up by id once and keeps it for later calls.
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        Object cachedView = viewCache.get(id);
        // A null entry, whether never looked up or stored as null, triggers a fresh lookup.
        if (cachedView == null) {
            View view = getView();
            // Before the fragment's view exists, or after it is gone, nothing is cached and null
            // comes back.
            if (view == null) {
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
        if (viewCache != null) {
            // Clearing drops references into the destroyed layout, so the next lookup finds views
            // in the new one.
            viewCache.clear();
        }
    }
}
