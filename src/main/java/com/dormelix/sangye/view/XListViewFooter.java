/*
 * The load-more footer for XListView: a single text line whose bottom margin grows while the user
 * pulls up. onMove switches between state 0 and state 1 at a 50-pixel margin. releaseAction resets
 * the margin and says whether to load. States 2 and 3 are set from outside and are not changed by
 * onMove.
 */
package com.dormelix.sangye.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormelix.sangye.utils.CommonUtils;

/**
 * XListView 的加载更多底部；状态 0 加载更多，1 松开加载，2 正在加载，3 没有更多了
 */
public class XListViewFooter extends LinearLayout {

    /**
     * Compared with the bottom margin in raw pixels, not in dp.
     */
    private static final int PULL_LOAD_MORE_DELTA = 50;

    private TextView mHintView;
    /**
     * -1 until the constructor's setState(0).
     */
    private int mState = -1;

    public XListViewFooter(Context context) {
        super(context);
        mHintView = new TextView(context);
        mHintView.setGravity(Gravity.CENTER);
        // 50 dp converted to pixels through dip2px.
        addView(mHintView, new LayoutParams(LayoutParams.MATCH_PARENT, CommonUtils.dip2px(context, 50)));
        setState(0);
    }

    public void setPullLoadEnable(boolean enable) {
        mHintView.setVisibility(enable ? VISIBLE : GONE);
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
        switch (state) {
            case 1:
                mHintView.setText("松开载入更多");
                break;
            case 2:
                mHintView.setText("正在加载...");
                break;
            case 3:
                mHintView.setText("没有更多了");
                break;
            default:
                mHintView.setText("加载更多");
                break;
        }
    }

    public int getBottomMargin() {
        return ((LayoutParams) mHintView.getLayoutParams()).bottomMargin;
    }

    private void setBottomMargin(int margin) {
        LayoutParams lp = (LayoutParams) mHintView.getLayoutParams();
        // The margin never goes below 0, so pushing down past the rest position has no effect.
        lp.bottomMargin = Math.max(0, margin);
        mHintView.setLayoutParams(lp);
    }

    public void onMove(float delta) {
        setBottomMargin(getBottomMargin() + (int) delta);
        // Only states 0 and 1 switch on drag distance. While loading (2) or with no more data (3),
        // the text does not change. Example: margin 40 plus delta 15 gives 55, which is over 50,
        // so state becomes 1.
        if (mState == 0 || mState == 1) {
            setState(getBottomMargin() > PULL_LOAD_MORE_DELTA ? 1 : 0);
        }
    }

    /**
     * 手指松开：上拉超过阈值时返回 true，开始加载
     */
    public boolean releaseAction() {
        // Measured before the margin is reset, so the return value reflects how far the user
        // pulled.
        boolean load = getBottomMargin() > PULL_LOAD_MORE_DELTA;
        setBottomMargin(0);
        return load;
    }

    public void refreshComplete() {
        // Keeps the no-more-data state; any other state returns to state 0.
        if (mState != 3) {
            setState(0);
        }
    }
}
