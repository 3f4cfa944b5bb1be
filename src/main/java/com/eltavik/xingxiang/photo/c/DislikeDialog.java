/*
 * Replaces the Pangle dislike dialog with a custom layout that lists the ad's dislike reasons as
 * one flat list. The constructor flattens the reason tree once. The inner adapter reads that list
 * to make one centred text row per reason. Clicking a row dismisses the dialog and passes the
 * chosen FilterWord to the listener set through setOnDislikeListener, which AdLoader uses to clear
 * the banner container.
 */
package com.eltavik.xingxiang.photo.c;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.PersonalizationPrompt;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.bytedance.sdk.openadsdk.dislike.TTDislikeListView;
import com.eltavik.xingxiang.photo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义 Dislike 弹窗
 * 继承穿山甲 SDK 提供的 TTDislikeDialogAbstract，
 * 用于替换 SDK 默认的 Dialog 布局。
 *
 */
public class DislikeDialog extends TTDislikeDialogAbstract {

    final List<FilterWord> filterWords;
    final DislikeInfo dislikeInfo;
    final PersonalizationPrompt personalizationPrompt;

    private OnDislikeListener onDislikeListener;

    public DislikeDialog(Context context, DislikeInfo dislikeInfo) {
        super(context);
        this.dislikeInfo = dislikeInfo;
        // dislikeInfo must be non-null, because getFilterWords is called on it here. AdLoader
        // creates this dialog only after checking that the info has words.
        this.filterWords = flattenFilterWords(dislikeInfo.getFilterWords());
        this.personalizationPrompt = dislikeInfo.getPersonalizationPrompt();
    }

    /**
     * 将可能存在的二级菜单展开为平级列表，保证列表项可点击
     */
    private List<FilterWord> flattenFilterWords(List<FilterWord> words) {
        // Depth-first flattening: a word with second-level options is replaced by its options,
        // recursively, so the parent word itself is not listed. For example, [A, B{B1, B2}, C]
        // becomes [A, B1, B2, C]. A null list yields an empty list.
        List<FilterWord> result = new ArrayList<>();
        if (words != null) {
            for (FilterWord word : words) {
                if (word.hasSecondOptions()) {
                    result.addAll(flattenFilterWords(word.getOptions()));
                } else {
                    result.add(word);
                }
            }
        }
        return result;
    }

    // ListView 的 Adapter，展示展开后的关键词列表
    class FilterWordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // filterWords is never null after construction, because flattening returns a new list.
            // An empty list gives zero rows.
            return filterWords == null ? 0 : filterWords.size();
        }

        @Override
        public Object getItem(int position) {
            return filterWords == null ? null : filterWords.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FilterWord filterWord = (FilterWord) getItem(position);
            // Each row is built as a fresh TextView, and the padding values are in pixels.
            TextView textView = new TextView(getContext());
            textView.setPadding(40, 40, 40, 40);
            textView.setTextColor(Color.BLACK);
            textView.setGravity(Gravity.CENTER);
            textView.setText(filterWord.getName());
            return textView;
        }
    }

    public interface OnDislikeListener {
        void onFilterSelected(FilterWord filterWord);
    }

    public void setOnDislikeListener(OnDislikeListener listener) {
        this.onDislikeListener = listener;
    }

    // 返回自定义的 Dialog 布局
    @Override
    public int getLayoutId() {
        return R.layout.login_dialog_dislike;
    }

    // 实现抽象方法，返回 TTDislikeListView 本身的 id
    @Override
    public int[] getTTDislikeListViewIds() {
        // This id must match the list view in login_dialog_dislike, which onCreate looks up by the
        // same id.
        return new int[]{R.id.lv_dislike_custom};
    }

    // 返回自定义 Window 的参数
    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 初始化 TTDislikeListView
        TTDislikeListView filterListView = findViewById(R.id.lv_dislike_custom);
        filterListView.setAdapter(new FilterWordAdapter());

        // 为每个关键词绑定点击事件
        filterListView.setOnItemClickListener((parent, view, position, id) -> onFilterItemClick(parent, view, position, id));
    }

    // 点击某个关键词回调
    private void onFilterItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 执行 dismiss
        dismiss();

        // 回调用户的点击事件
        if (onDislikeListener != null) {
            // The item is read back through the adapter. If that throws, the listener still runs
            // but receives null, so listeners must accept a null word; AdLoader's listener ignores
            // the value and only clears the container.
            FilterWord filterWord = null;
            try {
                filterWord = (FilterWord) parent.getAdapter().getItem(position);
            } catch (Throwable ignored) {
            }
            onDislikeListener.onFilterSelected(filterWord);
        }
    }
}
