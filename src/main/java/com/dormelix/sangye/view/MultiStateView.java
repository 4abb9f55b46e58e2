/*
 * A frame that shows exactly one of five views chosen by ViewState: the layout's own content or
 * one of four state views. The constructor inflates and adds the loading, empty, network and error
 * views, hidden, before the XML children are added. onFinishInflate then finds the content child
 * and applies the current state. setViewState can be called at any time afterwards to switch
 * views.
 */
package com.dormelix.sangye.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.dormelix.sangye.R;

/**
 * 按状态显示内容、加载、空数据、无网络或加载失败的视图；各状态的视图来自布局，创建时全部加载
 */
public class MultiStateView extends FrameLayout {

    public enum ViewState {
        CONTENT, LOADING, EMPTY, NETWORK_VIEW, ERROR
    }

    private View contentView;
    /**
     * Indexed by ViewState ordinal; the CONTENT slot stays null until onFinishInflate.
     */
    private View[] stateViews = new View[ViewState.values().length];
    private ViewState viewState = ViewState.CONTENT;

    public MultiStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiStateView);
        // A custom layout from the msv_ attributes wins; otherwise the default state layout is
        // used.
        addStateView(ViewState.LOADING, a.getResourceId(R.styleable.MultiStateView_msv_loadingView, R.layout.state_loading));
        addStateView(ViewState.EMPTY, a.getResourceId(R.styleable.MultiStateView_msv_emptyView, R.layout.state_empty));
        addStateView(ViewState.NETWORK_VIEW, a.getResourceId(R.styleable.MultiStateView_msv_networkView, R.layout.state_network));
        // The error view has no attribute and always uses R.layout.state_error.
        addStateView(ViewState.ERROR, R.layout.state_error);
        a.recycle();
    }

    private void addStateView(ViewState state, int layoutId) {
        // Inflating with attachToRoot false and then calling addView gives the view layout params
        // from this frame.
        View view = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        view.setVisibility(GONE);
        stateViews[state.ordinal()] = view;
        addView(view);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Every child that is not one of the four state views counts as content. With more than
        // one such child, the last one wins.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean isStateView = false;
            for (View stateView : stateViews) {
                isStateView |= stateView == child;
            }
            if (!isStateView) {
                contentView = child;
            }
        }
        // Stays null if the XML declares no child; setViewState then skips that slot.
        stateViews[ViewState.CONTENT.ordinal()] = contentView;
        // Reapplying the state hides every view except the one for the current state, which starts
        // as CONTENT.
        setViewState(viewState);
    }

    public ViewState getViewState() {
        return viewState;
    }

    public void setViewState(ViewState state) {
        viewState = state;
        for (ViewState s : ViewState.values()) {
            View view = stateViews[s.ordinal()];
            if (view != null) {
                // Visibility is set on every non-null view each time, so repeating the same state
                // is harmless.
                view.setVisibility(s == state ? VISIBLE : GONE);
            }
        }
    }
}
