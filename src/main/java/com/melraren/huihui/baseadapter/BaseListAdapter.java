package com.melraren.huihui.baseadapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * A common base for adapters of list views. Provides a common set of methods
 * for list adapters and deals with footer.
 * <p/>
 * A footer is displayed after all content elements as the last list item and can
 * display a message to the user, indicate that elements can be loaded/shown,
 * e.g., if the list supports lazy loading or that other content can be
 * displayed for example.
 *
 * @param <T> The type of items this list adapter displays
 * @param <H> The type of view holder this class uses to preserve time
 */
public abstract class BaseListAdapter<T, H extends AdapterViewHelper> extends BaseAdapter {
    protected static final String TAG = BaseListAdapter.class.getSimpleName();

    /**
     * The adapter's own copy of the starting list, never null. Later changes to the caller's list
     * are not seen.
     */
    protected final List<T> items;
    protected final Context context;
    /**
     * When null, every item row uses layoutId. When set, it supplies per-item view types and
     * layouts.
     */
    protected ItemTypeSupport<T> typeSupport;
    protected boolean showFooter = false;

    protected int layoutId;

    public BaseListAdapter(Context context, int layoutId, List<T> items) {
        this.items = items == null ? new ArrayList<T>() : new ArrayList<T>(items);
        this.context = context;
        this.layoutId = layoutId;
    }

    /**
     * layoutId stays 0 here, so this constructor depends on typeSupport to supply layouts.
     */
    public BaseListAdapter(Context context, ArrayList<T> list, com.melraren.huihui.baseadapter.ItemTypeSupport<T> typeSupport) {
        this.typeSupport = typeSupport;
        this.items = list == null ? new ArrayList<T>() : new ArrayList<T>(list);
        this.context = context;
    }

    public BaseListAdapter(Context context, int layoutId) {
        this(context, layoutId, null);
    }

    @Override
    public int getCount() {
        // The footer is one extra row after the items. For example, 5 items with the footer shown
        // give 6 rows, and the footer is position 5.
        return (showFooter ? 1 : 0) + items.size();
    }

    @Override
    public T getItem(int position) {
        // Returns null for the footer position. A negative position still throws.
        return position >= items.size() ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        if (typeSupport != null) {
            // View type 0 is reserved for the footer. AdapterView requires types in
            // 0..getViewTypeCount()-1, so typeSupport types must lie in 1..its own count.
            return typeSupport.getViewTypeCount() + 1;
        }
        // Without typeSupport: type 0 is the footer and type 1 is every item.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (showFooter) {
            /*
             * If a footer is shown, we handle the last row as a special case.
             * The view will contain a progress spinner. This ensures, that the
             * user can use the lazy loading even with custom item types
             */
            if (typeSupport != null) {
                if (position >= items.size()) {
                    return 0;
                }
                return typeSupport.getViewType(position, items.get(position));
            }
        } else if (typeSupport != null) {
            // No footer, so every position is an item and can be passed straight to typeSupport.
            return typeSupport.getViewType(position, items.get(position));
        }
        // Reached when there is no typeSupport, with or without a footer.
        return position < items.size() ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View resultView;
        // Type 0 always gets the loading view. An item whose typeSupport type is 0 is shown as the
        // spinner too.
        if (getItemViewType(position) == 0) {
            /* this is a footer element */
            resultView = createLoadingView(convertView, parent);
        } else {
            /*
             * If this is no footer element we create the view holder and call
             * the abstract bindViewHolder()
             */
            H vh = createViewHolder(position, convertView, parent);
            T item = getItem(position);
            vh.setTag(item);
            bindViewHolder(vh, item);
            resultView = vh.getConvertView();
        }
        return resultView;
    }

    private View createLoadingView(View convertView, ViewGroup parent) {
        // A non-null convertView is returned unchanged; type-0 recycling only hands back views
        // built here.
        if (convertView == null) {
            FrameLayout resultView = new FrameLayout(context);
            convertView = resultView;
            resultView.setForegroundGravity(Gravity.CENTER);
            resultView.addView(new ProgressBar(context));
        }
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        /* Do not allow the footer item to be selected */
        return position < items.size();
    }

    /**
     * Add an additional element at the end of the list. This method triggers
     * {@link #notifyDataSetChanged()}.
     *
     * @param item The new item to be added.
     */
    public void add(T item){
        items.add(item);
        notifyDataSetChanged();
    }

    /**
     * Add all of the given items to the end of this list adapter. This method
     * triggers {@link #notifyDataSetChanged()}.
     *
     * @param newItems The items to append to the list.
     */
    public void addAll(List<T> newItems){
        // A null list throws NullPointerException.
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    /**
     * Replaces the given item with another one. It will behave the same as
     * {@link #set(int, Object)} with the index returned by
     * {@link List#indexOf(Object)}. This method triggers
     * {@link #notifyDataSetChanged()}.
     *
     * @param what The element that should be substituted
     * @param by   The element that substitutes {@code what}.
     */
    public void replace(T what, T by) {
        set(items.indexOf(what), by);
    }

    /**
     * Replaces the element at the specified position with the given one. If the
     * index is out of bounds of the list that is backed by this adapter,
     * {@link IndexOutOfBoundsException} might be thrown, depending on the
     * implementation of {@link List}. This method triggers
     * {@link #notifyDataSetChanged()}.
     *
     * @param index The index of the item that is replaced.
     * @param item  The item that substitutes the item at {@code index}.
     */
    public void set(int index, T item){
        // replace passes -1 when the item is absent, which ArrayList.set rejects with
        // IndexOutOfBoundsException.
        items.set(index, item);
        notifyDataSetChanged();
    }

    /**
     * Removes the given element if it is part of the list of items that backs this
     * adapter. If the element {@code what} is not backed by this adapter, no
     * change happens. This method triggers {@link #notifyDataSetChanged()}.
     *
     * @param what The item that should be removed from the list.
     */
    public void remove(T what){
        // Because the argument is typed T, this calls remove(Object): it removes the first equal
        // element and does not treat it as an index, even for Integer items.
        items.remove(what);
        notifyDataSetChanged();
    }

    public void removeAt(int index){
        items.remove(index);
        notifyDataSetChanged();
	}

    /**
     * Removes all the items held by this adapter from the items list and adds
     * all elements in the given collection to the list. This method triggers
     * {@link #notifyDataSetChanged()}.
     *
     * @param items The items that should replace the current ones in this
     *              adapter.
     */
    public void replaceAll(List<T> items){
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * @return True if the list this adapter is backed by contains the given
     * element.
     * @see ArrayList#contains(Object)
     */
    public boolean contains(T item) {
        return items.contains(item);
    }

    /**
     * Removes all elements from the list that backs this adapter. This method
     * triggers {@link #notifyDataSetChanged()}.
     *
     * @see ArrayList#clear()
     */
    public void clear(){
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Set whether the footer should be visible or not. If the visibility
     * changes, this method triggers {@link #notifyDataSetChanged()}. If the
     * visibility does not change, nothing happens.
     *
     * @param showFooter True if the footer should be visible, false otherwise.
     */
    public void setShowFooter(boolean showFooter) {
        // Notifies only on a real change, to avoid a needless relayout.
        if (showFooter != this.showFooter) {
            this.showFooter = showFooter;
            notifyDataSetChanged();
        }
    }

    /**
     * Creates a ViewHolder for a given position in this adapter.
     *
     * @param position    The position for which to get the ViewHolder
     * @param convertView The view to arrange
     * @param parent      The parent view to inflate against.
     * @return A view holder for the view that can display a body item
     */
    protected abstract H createViewHolder(int position, View convertView, ViewGroup parent);

    /**
     * Binds the viewHolder to the body item at the given position of this
     * adapter. Only called for rows that are not shown as the footer.
     *
     * @param viewHolder The viewHolder for the correct item
     * @param item       The item for which the view is bound
     */
    protected abstract void bindViewHolder(H viewHolder, T item);
}
