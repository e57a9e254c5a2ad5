package com.melraren.huihui.baseadapter;

/**
 * An ItemTypeSupport class allows an adapter to work with heterogeneous items.
 * At its core, it facilitates a mapping from item positions to their underlying
 * representation. You can provide views for different items and recycle them
 * individually. An ItemTypeSupport is not necessarily an interface between
 * actual list items and views. However, for most applications this will be the
 * case.
 * 
 * 
 * @param <T>
 *            A base type for all objects that the adapter might display.
 */
public interface ItemTypeSupport<T> {

    /**
     * Gets the amount of possible item types.
     * 
     * @return The total amount of supported item view types.
     */
    int getViewTypeCount();

    /**
     * Gets the type of view that will be used for the item at the specified
     * position.
     * 
     * @param position
     *            The position in the list of the item for which the view type
     *            should be returned.
     * @param item
     *            The item at the given position in the list.
     * @return An integer indicating the type of view that should be used to
     *         show the specified item. The adapter shows its loading view
     *         for type 0.
     */
    int getViewType(int position, T item);

    /**
     * Gets the identifier for the layout that will be used to display the given
     * item.
     * 
     * @param position
     *            The position in the list of the item for which the view type
     *            should be returned.
     * @param item
     *            The item at the specified position.
     * @return A resource identifier, e.g., {@code R.layout.main_fragment}
     */
    int getLayoutId(int position, T item);
}
