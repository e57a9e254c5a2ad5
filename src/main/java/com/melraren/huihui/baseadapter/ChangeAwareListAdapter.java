package com.melraren.huihui.baseadapter;

import android.content.Context;

import java.util.List;

/**
 * A list adapter that will automatically detect if an item was changed and call
 * {@link #bindItem(AdapterViewHelper, Object, boolean)}
 *
 * @param <T>
 */
public abstract class ChangeAwareListAdapter<T> extends DefaultListAdapter<T> {

    /**
     * bindViewHolder is final; subclasses implement bindItem, which also gets a changed flag.
     */
    public ChangeAwareListAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    public ChangeAwareListAdapter(Context context, int layoutId, List<T> items) {
        super(context, layoutId, items);
    }

    @Override
    final protected void bindViewHolder(AdapterViewHelper viewHolder, T item) {
        // Change is judged with equals, so an equal but distinct item counts as unchanged. A
        // holder with no tag yet always counts as changed.
        boolean changed = viewHolder.getTag() == null || !viewHolder.getTag().equals(item);
        // The tag is updated before bindItem runs, so the next bind compares against this item.
        viewHolder.setTag(item);
        bindItem(viewHolder, item, changed);
    }

    /**
     * Binds the viewHolder to the body item at the given position of this
     * adapter. The parameter changed tells the method whether this is a new
     * item.
     *
     * <b>Important:</b> After binding an item, it should not automatically be
     * considered as bound. Example: Assume widgets A,B,C are bound the first
     * time. Now we remove the binding for widget A. Now assume
     * {@link DefaultListAdapter#notifyDataSetChanged()} is called and B was
     * put on top of A, widget B will be rebound. We will now need to rebind A
     * and we cannot reuse any information from earlier binding. Only call
     * methods that set properties on the widget that are visible to the user.
     * Do not call methods that perform hidden actions like
     * {@link Drawable#mutate()}, they must always be called (Because if we do
     * not do this, the widget will perform multiple actions for the same
     * change and will eventually leak memory).
     *
     * @param viewHolder The viewHolder for the correct item
     * @param item       The item for which the view is bound
     * @param changed    True if the item was changed, false if the data could be
     *                   cached in the view holder
     */
    protected abstract void bindItem(AdapterViewHelper viewHolder, T item, boolean changed);
}
