/*
 * Pairs a row layout resource with a per-item type test and a bind hook that does nothing by
 * default.
 */
package com.dalvanix.framework.common.adapter;

public abstract class Type<T> {
    int typedLayoutRes = -1;

    public Type(int layoutRes) {
        typedLayoutRes = layoutRes;
    }

    public abstract boolean checkType(int position, T item);

    public void bindData(AbsListViewHolder holder, int position, T item) {

    }
}
