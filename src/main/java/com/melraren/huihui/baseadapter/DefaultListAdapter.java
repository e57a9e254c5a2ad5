/*
 * Supplies the view-holder step of BaseListAdapter by getting an AdapterViewHelper for each item
 * row. With an ItemTypeSupport, the layout is chosen per item; otherwise the adapter's single
 * layoutId is used. Subclasses only implement bindViewHolder.
 */
package com.melraren.huihui.baseadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter that uses a {@link AdapterViewHelper} to perform basic
 * assignments to the views.
 *
 * @param <T> The list's item type.
 */
public abstract class DefaultListAdapter<T> extends BaseListAdapter<T, AdapterViewHelper> {

    public DefaultListAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    public DefaultListAdapter(Context context, int layoutId, List<T> items) {
        super(context, layoutId, items);
    }

    public DefaultListAdapter(Context context, ArrayList<T> list, ItemTypeSupport<T> typeSupport) {
        super(context, list, typeSupport);
    }

    /**
     * AdapterViewHelper.obtain reuses convertView's helper only when its layout matches, and
     * inflates a new one otherwise. The position is passed so getPosition works. items.get is safe
     * here because footer rows never reach this method.
     */
    @Override
    protected AdapterViewHelper createViewHolder(int position, View convertView, ViewGroup parent) {
		if (typeSupport != null) {
			int newlayoutId = typeSupport.getLayoutId(position, items.get(position));
			return AdapterViewHelper.obtain(context, convertView, parent, newlayoutId, position);
		}
		return AdapterViewHelper.obtain(context, convertView, parent, layoutId, position);
    }

}
