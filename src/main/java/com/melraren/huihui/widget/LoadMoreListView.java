/*
 * Adds load-more paging to a ListView through a footer that holds a progress layout and a
 * no-comment text. The list registers itself as its own scroll listener. onScroll records how far
 * the visible window reaches. onScrollStateChanged uses that to fire OnLoadMoreListener once when
 * scrolling stops at the end. The caller must call finishLoading after each load before the next
 * one can start. Scroll events are passed on to an optional ScrollCallback, because setting
 * another OnScrollListener would replace this one.
 */
package com.melraren.huihui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.melraren.huihui.R;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {
    OnLoadMoreListener loadMoreListener;
    View footerView;
    int lastVisibleIndex;
    int totalItemCount;
    boolean loading;
    private ScrollCallback scrollListener = null;
    public LoadMoreListView(Context context) {
        super(context);
        initFooter(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFooter(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFooter(context);
    }

    private void initFooter(Context context) {
        footerView = LayoutInflater.from(context).inflate(R.layout.layout_footer, null);
        footerView.findViewById(R.id.load_layout).setVisibility(View.GONE);
        // The footer is added as non-selectable, so it counts toward totalItemCount in onScroll,
        // and the end check compares against a total that includes it.
        this.addFooterView(footerView, null, false);
        setOnScrollListener(this);
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // This is one past the last visible position: with firstVisibleItem 15 and 5 items visible
        // it is 20, which equals a totalItemCount of 20 once the footer is on screen.
        lastVisibleIndex = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;
        if(scrollListener != null){
            scrollListener.onScrolled(view,firstVisibleItem,visibleItemCount,totalItemCount);
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // Loads only when scrolling stops at the end and no load is pending. setOnLoadMoreListener must
        // have been called before this point. loading stays true until finishLoading, so later
        // stops at the end do nothing.
        if (totalItemCount == lastVisibleIndex && scrollState == SCROLL_STATE_IDLE && !loading) {
            loading = true;
            // Shows the progress layout and hides any empty-state text before the listener runs,
            // so a list that has shown showEmptyState can still load again.
            footerView.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
            footerView.findViewById(R.id.no_comment_tv).setVisibility(View.GONE);
            loadMoreListener.onLoadMore();
        }

        if(scrollListener != null){
            scrollListener.onStateChanged(view,scrollState);
        }
    }

    /**
     * Leaves no_comment_tv as it is; showEmptyState(true) calls this first, so an empty result
     * also clears the pending flag.
     */
    public void finishLoading() {
        loading = false;
        footerView.findViewById(R.id.load_layout).setVisibility(View.GONE);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public void showEmptyState(boolean show,String text){
        if (show){
            finishLoading();
            footerView.findViewById(R.id.no_comment_tv).setVisibility(View.VISIBLE);
            ((TextView)footerView.findViewById(R.id.no_comment_tv)).setText(text);
        }else {
            footerView.findViewById(R.id.no_comment_tv).setVisibility(View.GONE);
        }
    }

    public void setScrollListener(ScrollCallback scrollListener){
        this.scrollListener = scrollListener;
    }

    public interface ScrollCallback {
        void onStateChanged(AbsListView view, int scrollState);
        void onScrolled(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }


}
