package com.melraren.huihui.baseadapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.util.Linkify;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Wraps one inflated item view. It caches child views by id and stores itself as the root view's
 * tag so obtain can reuse it when the view is recycled. A position of -1 means none was given.
 */
public class AdapterViewHelper {
    
    public int layoutId;
    /**
     * findViewById results keyed by view id, kept for the life of this helper's view.
     */
    private final SparseArray<View> views;
    private View convertView;
    private final Context context;
    
    private int position;
    /**
     * The item last bound to this row, set by BaseListAdapter. This is separate from the root
     * view's tag, which holds the helper itself.
     */
    Object tag;
    
    protected AdapterViewHelper(Context context, ViewGroup parent, int layoutId, int position) {
        this.context = context;
        this.position = position;
        this.layoutId = layoutId;
        this.views = new SparseArray<View>();
        // Inflating against parent without attaching applies the parent's layout params; the
        // AdapterView adds the view itself.
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // obtain casts this tag back, so the root view's tag must stay this helper.
        convertView.setTag(this);
    }
    
    /**
     * This method is the public entry point to get an AdapterViewHelper.
     *
     * @param context  The current context.
     * @param convertView The view to recycle.
     * @param parent   The parent view to create the item view into.
     * @param layoutId    The item layout.
     * @return An AdapterViewHelper instance.
     */
    public static AdapterViewHelper get(Context context, View convertView, ViewGroup parent, int layoutId) {
        // Position -1 makes getPosition throw for helpers obtained here.
        return obtain(context, convertView, parent, layoutId, -1);
    }
    
    /**
     * This method is an internal one to get an AdapterViewHelper instance.
     * Retrieve position parameter if you need to get its value later by {@link #getPosition()}.
     *
     * @param context      The current context.
     * @param convertView The view to recycle.
     * @param parent      The parent view to create the item view into.
     * @param layoutId       The item layout.
     * @param position    The position of the view in the adapter.
     * @return An AdapterViewHelper instance.
     */
    static AdapterViewHelper obtain(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new AdapterViewHelper(context, parent, layoutId, position);
        } else {
            // Assumes the recycled view was made by this class. A view carrying any other tag
            // makes this cast throw ClassCastException.
            AdapterViewHelper existingHelper = (AdapterViewHelper) convertView.getTag();
            // A recycled view of another layout is not reused, because its cached children belong
            // to that layout. A new view is inflated instead.
            if (existingHelper.layoutId != layoutId) {
                return new AdapterViewHelper(context, parent, layoutId, position);
            }
            // On reuse only the position changes. Cached views and the item tag stay from the
            // previous bind until overwritten.
            existingHelper.position = position;
            return existingHelper;
        }
    }

    public <T extends View> T getView(int viewId) {
        return findView(viewId);
    }

    @SuppressWarnings("unchecked")
	protected <T extends View> T findView(int viewId){
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            // Ids missing from the layout store null, which reads as a miss, so they are searched
            // again on every call.
            views.put(viewId, view);
        }
        return (T) view;
    }

    /**
     * Will set the text of a TextView.
     *
     * @param viewId    The view id.
     * @param value     The text to put in the text view.
     * @return The AdapterViewHelper for chaining.
     */
    public AdapterViewHelper setText(int viewId, CharSequence value) {
        TextView view = findView(viewId);
        view.setText(value);
        return this;
    }

    /**
     * Will set the img of an ImageView.
     *
     * @param viewId     The view id.
     * @param imageResId The image resource id.
     * @return The AdapterViewHelper for chaining.
     */
    public AdapterViewHelper setImageResource(int viewId, int imageResId) {
        ImageView view = findView(viewId);
        view.setImageResource(imageResId);
        return this;
    }

    /**
     * Will set background color of a view.
     *
     * @param viewId the view id.
     * @param color  the color to apply
     * @return The AdapterViewHelper for chaining.
     */
    public AdapterViewHelper setBackgroundColor(int viewId, int color) {
        View view = findView(viewId);
        view.setBackgroundColor(color);
        return this;
    }

    /**
     * Will set background of a view.
     *
     * @param viewId   the view id.
     * @param backgroundRes a resource to use as a background.
     * @return The AdapterViewHelper for chaining.
     */
    public AdapterViewHelper setBackgroundResource(int viewId, int backgroundRes) {
        View view = findView(viewId);
        view.setBackgroundResource(backgroundRes);
        return this;
    }

    /**
     * Will set text color of a TextView.
     *
     * @param viewId    The view id.
     * @param textColor The text color (not a resource id).
     * @return The AdapterViewHelper for chaining.
     */
    public AdapterViewHelper setTextColor(int viewId, int textColor) {
        TextView view = findView(viewId);
        view.setTextColor(textColor);
        return this;
    }

    /**
     * Will set the image of an ImageView from a drawable.
     *
     * @param viewId   The view id.
     * @param drawable The image drawable.
     * @return The AdapterViewHelper for chaining.
     */
    public AdapterViewHelper setImageDrawable(int viewId, Drawable drawable) {
        ImageView view = findView(viewId);
        view.setImageDrawable(drawable);
        return this;
    }
    
    /**
     * Takes a colour resource id, unlike setTextColor, which takes a colour value.
     */
    public AdapterViewHelper setTextColorRes(int viewId, int textColorRes) {
		((TextView) findView(viewId)).setTextColor(context.getResources().getColor(textColorRes));
		return this;
	}

    /**
     * Loads the image at the given URL into an ImageView with Glide.
     */
    public AdapterViewHelper loadImage(int viewId, String imageUrl) {
        ImageView view = findView(viewId);
        Glide.with(context).load(imageUrl).placeholder(android.R.color.white).diskCacheStrategy(DiskCacheStrategy.ALL).into(view);
        return this;
    }

    /**
     * Will set the image of an ImageView from a bitmap.
     *
     * @param viewId   The view id.
     * @param imageBitmap The image bitmap.
     * @return The AdapterViewHelper for chaining.
     */
    public AdapterViewHelper setImageBitmap(int viewId, Bitmap imageBitmap) {
        ImageView view = findView(viewId);
        view.setImageBitmap(imageBitmap);
        return this;
    }

    /**
     * Sets the alpha of a view.
     * Alpha between 0-1.
     */
  	@SuppressLint("NewApi") public AdapterViewHelper setAlpha(int viewId, float value) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            findView(viewId).setAlpha(value);
        } else {
            // Pre-honeycomb hack to set Alpha value
            AlphaAnimation alpha = new AlphaAnimation(value, value);
            alpha.setDuration(0);
            // Fill-after keeps the alpha once the zero-length animation ends; without it the view
            // would return to full opacity.
            alpha.setFillAfter(true);
            findView(viewId).startAnimation(alpha);
        }
        return this;
    }

    /**
     * Set a view visibility to VISIBLE (true) or GONE (false).
     *
     * @param viewId  The view id.
     * @param visible True for VISIBLE, false for GONE.
     * @return The AdapterViewHelper for chaining.
     */
    public AdapterViewHelper setVisible(int viewId, boolean visible) {
        View view = findView(viewId);
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * Set a view visibility to VISIBLE (true) or INVISIBLE (false).
     *
     * @param viewId  The view id.
     * @param visible True for VISIBLE, false for INVISIBLE.
     * @return The AdapterViewHelper for chaining.
     */
    public AdapterViewHelper setInvisible(int viewId, boolean visible) {
        View view = findView(viewId);
        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        return this;
    }

    /**
     * Add links into a TextView.
     *
     * @param viewId The id of the TextView to linkify.
     * @return The AdapterViewHelper for chaining.
     */
    public AdapterViewHelper linkify(int viewId) {
        TextView view = findView(viewId);
        Linkify.addLinks(view, Linkify.ALL);
        return this;
    }

    /**
     * Apply the typeface to the given viewId, and enable subpixel rendering.
     */
    public AdapterViewHelper setTypeface(int viewId, Typeface typeface) {
        TextView view = findView(viewId);
        view.setTypeface(typeface);
        // OR keeps the paint flags already set and only adds subpixel rendering.
        view.setPaintFlags(view.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        return this;
    }

    /**
     * Apply the typeface to all the given viewIds, and enable subpixel rendering.
     */
    public AdapterViewHelper setTypefaceAll(Typeface typeface, int... viewIds) {
        for (int viewId : viewIds) {
            TextView view = findView(viewId);
            view.setTypeface(typeface);
            view.setPaintFlags(view.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
		return this;
    }

    /**
     * Sets the progress of a ProgressBar.
     *
     * @param viewId   The view id.
     * @param progress The progress.
     * @return The AdapterViewHelper for chaining.
     */
    public AdapterViewHelper setProgress(int viewId, int progress) {
        ProgressBar view = findView(viewId);
        view.setProgress(progress);
        return this;
    }

    /**
     * Sets the progress and max of a ProgressBar.
     *
     * @param viewId   The view id.
     * @param progress The progress.
     * @param max      The max value of a ProgressBar.
     * @return The AdapterViewHelper for chaining.
     */
    public AdapterViewHelper setProgressWithMax(int viewId, int progress, int max) {
    	ProgressBar view = findView(viewId);
        // Max is set before progress because ProgressBar clamps progress to the current max. With
        // old max 100, new max 200 and progress 150, setting progress first would leave 100.
        view.setMax(max);
        view.setProgress(progress);
        return this;
    }

    /**
     * Sets the range of a ProgressBar to 0...max.
     *
     * @param viewId The view id.
     * @param max    The max value of a ProgressBar.
     * @return The AdapterViewHelper for chaining.
     */
    public AdapterViewHelper setMax(int viewId, int max) {
        ProgressBar view = findView(viewId);
        view.setMax(max);
        return this;
    }

    /**
     * Sets the rating (the number of stars filled) of a RatingBar.
     *
     * @param viewId The view id.
     * @param rating The rating.
     * @return The AdapterViewHelper for chaining.
     */
    public AdapterViewHelper setRating(int viewId, float rating) {
    	RatingBar view = findView(viewId);
        view.setRating(rating);
        return this;
    }

    /**
     * Sets the rating (the number of stars filled) and max of a RatingBar.
     *
     * @param viewId The view id.
     * @param rating The rating.
     * @param max    The range of the RatingBar to 0...max.
     * @return The AdapterViewHelper for chaining.
     */
    public AdapterViewHelper setRatingWithMax(int viewId, float rating, int max) {
    	RatingBar view = findView(viewId);
        // Max is set before the rating, as in setProgressWithMax, so the rating is not clamped
        // against the previous max.
        view.setMax(max);
        view.setRating(rating);
        return this;
    }

    /**
     * Sets the view's tag.
     *
     * @param viewId The view id.
     * @param tag    The tag;
     * @return The AdapterViewHelper for chaining.
     */
    public AdapterViewHelper setViewTag(int viewId, Object tag) {
        findView(viewId).setTag(tag);
        return this;
    }

    /**
     * Sets the view's tag (as a keyed tag).
     *
     * @param viewId The view id.
     * @param key    The key of the tag.
     * @param tag    The tag.
     * @return The AdapterViewHelper for chaining.
     */
    public AdapterViewHelper setTagWithKey(int viewId, int key, Object tag) {
        findView(viewId).setTag(key, tag);
        return this;
    }

    /**
     * Sets the checkable status of a compound button.
     *
     * @param viewId    The view id.
     * @param checked   The checkable status;
     * @return The AdapterViewHelper for chaining.
     */
    public AdapterViewHelper setChecked(int viewId, boolean checked) {
    	// The view must implement Checkable, or this cast throws ClassCastException.
    	Checkable view = (Checkable) findView(viewId);
        view.setChecked(checked);
        return this;
    }
    
    /**
     * Sets the adapter of an adapter view.
     *
     * @param viewId The view id.
     * @param adapter   The adapter;
     * @return The AdapterViewHelper for chaining.
     */
    public AdapterViewHelper setAdapter(int viewId, Adapter adapter) {
        AdapterView view = findView(viewId);
        view.setAdapter(adapter);
        return this;
    }

    /**
     * Add a {@link android.view.View.OnClickListener} to the View having this 'viewId'
     */
    public AdapterViewHelper setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = findView(viewId);
        view.setOnClickListener(listener);
        return this;
    }

    /**
     * Add a {@link android.view.View.OnTouchListener} to the View having this 'viewId'
     */
    public AdapterViewHelper setOnTouchListener(int viewId, View.OnTouchListener listener) {
        View view = findView(viewId);
        view.setOnTouchListener(listener);
        return this;
    }
    /**
     * Adds a {@link android.view.View.OnLongClickListener} to a the View having this 'viewId'
     */
    public AdapterViewHelper setOnLongClickListener(int viewId, View.OnLongClickListener listener) {
        View view = findView(viewId);
        view.setOnLongClickListener(listener);
        return this;
    }

    /**
     * @return The item view held by this helper
     */
    public View getConvertView() {
        return convertView;
    }

    /**
     * @return The current position of this holder's view in the adapter.
     * @throws IllegalStateException The position can be retrieved only if the instance is obtained
     *                                       through {@link #obtain(android.content.Context, View, ViewGroup, int, int)} .
     */
    public int getPosition() {
        // -1 is the value get passes in, meaning the position is unknown.
        if (position == -1) {
            throw new IllegalStateException("Use BaseAdapterHelper constructor "
                    + "with position if you need to retrieve the position.");
        }
        return position;
    }

    /** @return The tag for this holder */
    public Object getTag() {
        return tag;
    }

    /** Sets the tag for this holder */
    public void setTag(Object tag) {
        this.tag = tag;
    }
}
