/*
 * The pull-to-refresh header for XListView: a text line inside a layout whose own height grows as
 * the user pulls down. The threshold is the 60 dp hint height. onMove resizes the header and flips
 * between state 0 and state 1. releaseAction either holds the header open at full height to
 * refresh or collapses it. refreshComplete resets the header to state 0 and height 0.
 */
package com.dormelix.sangye.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormelix.sangye.utils.CommonUtils;

/**
 * XListView 的下拉刷新头部；状态 0 下拉刷新，1 松开刷新，2 正在刷新
 */
public class XListViewHeader extends LinearLayout {

    /**
     * The hint's pixel height, also used as the pull threshold and as the height held open while
     * refreshing.
     */
    public int mMeasuredHeight;
    private TextView mHintTextView;
    private int mState = -1;
    private boolean mEnablePullRefresh = true;

    public XListViewHeader(Context context) {
        super(context);
        setGravity(Gravity.BOTTOM);
        mMeasuredHeight = CommonUtils.dip2px(context, 60);
        mHintTextView = new TextView(context);
        mHintTextView.setGravity(Gravity.CENTER);
        addView(mHintTextView, new LayoutParams(LayoutParams.MATCH_PARENT, mMeasuredHeight));
        // Starts with height 0 inside the list, so the header is hidden until pulled;
        // getVisibleHeight reads this height.
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        setState(0);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
        switch (state) {
            case 1:
                mHintTextView.setText("松开刷新数据");
                break;
            case 2:
                mHintTextView.setText("正在刷新...");
                break;
            default:
                mHintTextView.setText("下拉刷新");
                break;
        }
    }

    public int getVisibleHeight() {
        return getLayoutParams().height;
    }

    public void setHeight(int height) {
        android.view.ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = Math.max(0, height);
        setLayoutParams(lp);
    }

    /**
     * With pull refresh off, drags neither resize the header nor change its text.
     */
    public void onMove(float delta) {
        if (!mEnablePullRefresh) {
            return;
        }
        setHeight(getVisibleHeight() + (int) delta);
        // During a refresh (state 2) the text stays, though the height still follows the finger.
        if (mState != 2) {
            setState(getVisibleHeight() > mMeasuredHeight ? 1 : 0);
        }
    }

    /**
     * 手指松开：拉过头部高度时返回 true，开始刷新
     */
    public boolean releaseAction() {
        // Example at density 2: the threshold is 120 px. Releasing at 130 returns true and holds
        // the header at 120. Releasing at 100 returns false and collapses it to 0.
        boolean refresh = mEnablePullRefresh && mState != 2 && getVisibleHeight() > mMeasuredHeight;
        // Also holds the header open when a refresh is already running, so releasing again does
        // not hide it.
        setHeight(refresh || mState == 2 ? mMeasuredHeight : 0);
        return refresh;
    }

    public void refreshComplete() {
        setState(0);
        setHeight(0);
    }
}
