/*
 * Stand-in for hongyangAndroid's FlowLayout library (see FlowLayout): the tags' data, the
 * view of each tag, and the tags selected at first.
 */
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public abstract class TagAdapter<T> {

    private final List<T> data;
    private final Set<Integer> selected = new LinkedHashSet<>();
    private TagFlowLayout layout;

    public TagAdapter(List<T> data) {
        this.data = data;
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    /** Selects these tags in the layout the adapter is set on. */
    public void setSelectedList(int... positions) {
        selected.clear();
        for (int position : positions) {
            selected.add(position);
        }
        if (layout != null) {
            layout.showTags();
        }
    }

    /**
     * Package-private here; the library's TagAdapter makes getCount and getItem public.
     */
    int getCount() {
        return data.size();
    }

    T getItem(int position) {
        return data.get(position);
    }

    Set<Integer> getSelected() {
        return selected;
    }

    void setLayout(TagFlowLayout layout) {
        this.layout = layout;
    }
}
