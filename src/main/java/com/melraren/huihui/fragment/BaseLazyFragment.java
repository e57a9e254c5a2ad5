/*
 * Base fragment that turns visibility hints and resume/pause into first-show, show, first-hide and
 * hide callbacks for subclasses. setUserVisibleHint reports changes only after onActivityCreated
 * has marked the view as created, and onResume reports a show whenever the fragment is visible.
 * The first show and the first hide each go to their own one-time callback. A subclass calls
 * setReady, for example from initData during onCreate, so that initViews receives the inflated
 * root view in onActivityCreated.
 */
package com.melraren.huihui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 懒加载Fragment：首次可见时调用onFirstShow，之后可见时调用onShow
 */
public abstract class BaseLazyFragment extends Fragment {
    /**
     * Kept so that onActivityCreated can pass the inflated view to initViews.
     */
    View rootView;

    /**
     * Gates visibility dispatch: it is true from onActivityCreated until onDestroyView.
     */
    private boolean viewCreated;
    /**
     * Each pending flag is cleared at its first dispatch and never set again, so a recreated view
     * gets onShow rather than onFirstShow.
     */
    private boolean firstShowPending = true;
    private boolean firstHidePending = true;
    protected boolean ready = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(viewCreated){
            if(isVisibleToUser){
                dispatchShow();
            }else {
                dispatchHide();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A layout id of 0 means no layout is given, and the default Fragment view is used
        // instead.
        if (getLayoutId() != 0) {
            rootView = inflater.inflate(getLayoutId(), container, false);
        } else {
            rootView = super.onCreateView(inflater, container, savedInstanceState);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set before initViews, so a visibility change that arrives later is dispatched.
        viewCreated = true;
        // initViews runs only if setReady was called before this point, such as in initData during
        // onCreate.
        if (isReady()) {
            initViews(rootView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        dispatchResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A pause always reports onHide, never onFirstHide, and leaves firstHidePending unchanged.
        if (getUserVisibleHint()) {
            onHide();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
    }

    private void dispatchResume() {
        if(getUserVisibleHint()){
            dispatchShow();
        }
    }

    private void dispatchShow() {
        if(firstShowPending){
            firstShowPending=false;
            onFirstShow();
        }else{
            onShow();
        }
    }

    private void dispatchHide() {
        if(firstHidePending){
            firstHidePending=false;
            onFirstHide();
        }else{
            onHide();
        }
    }

    protected abstract int getLayoutId();

    protected abstract void initViews(View view);

    protected abstract void initData();

    /**
     * 第一次切换到Fragment界面
     */
    protected abstract void onFirstShow();

    /**
     * 从其他操作界面切换到本Fragment
     */
    protected abstract void onShow();

    protected abstract void onFirstHide();

    protected abstract void onHide();

    private boolean isReady() {
        return ready;
    }

    public void setReady() {
        ready = true;
    }
}
