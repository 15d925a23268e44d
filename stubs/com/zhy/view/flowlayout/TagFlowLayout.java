/*
 * Stand-in for hongyangAndroid's FlowLayout library (see FlowLayout): a flow layout of an
 * adapter's tags, where a tap selects a tag. With a maximum count, a tap past it replaces the
 * tag selected last; a tap on a selected tag unselects it.
 */
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class TagFlowLayout extends FlowLayout {

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    private final Set<Integer> selected = new LinkedHashSet<>();
    private TagAdapter adapter;
    private int maxSelectCount = -1;
    private OnTagClickListener listener;

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(TagAdapter adapter) {
        this.adapter = adapter;
        adapter.setLayout(this);
        showTags();
    }

    public void setMaxSelectCount(int count) {
        maxSelectCount = count;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.listener = listener;
    }

    /** The positions of the selected tags; safe to read from any thread. */
    public synchronized Set<Integer> getSelectedList() {
        return new HashSet<>(selected);
    }

    @SuppressWarnings("unchecked")
    synchronized void showTags() {
        removeAllViews();
        selected.clear();
        selected.addAll(adapter.getSelected());
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View tag = adapter.getView(this, i, adapter.getItem(i));
            // The stub sets the selected state; the library wraps each tag in a checkable view and
            // drives state_checked.
            tag.setSelected(selected.contains(i));
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    tap(v, position);
                }
            });
            addView(tag);
        }
    }

    private void tap(View tag, int position) {
        synchronized (this) {
            if (!selected.remove(position)) {
                // This drops the last selected tag for any maximum; the library replaces only when
                // the maximum is one and otherwise ignores the tap.
                if (maxSelectCount > 0 && selected.size() >= maxSelectCount) {
                    Integer last = null;
                    for (Integer each : selected) {
                        last = each;
                    }
                    selected.remove(last);
                }
                selected.add(position);
            }
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setSelected(selected.contains(i));
            }
        }
        if (listener != null) {
            listener.onTagClick(tag, position, this);
        }
    }
}
