/*
 * Extends ListView to track vertical drags itself, stretching a header at the top and a footer at
 * the bottom, and on release asks them whether the pull should start a refresh or a load-more,
 * reported through IXListViewListener. It registers itself as its own scroll listener to record
 * the total item count used to detect the bottom, and forwards scroll events to any listener given
 * through setOnScrollListener. Callers end each operation with stopRefresh or stopLoadMore, while
 * setRefreshing and setNoMore drive the header and footer states from code.
 */
package com.dormelix.sangye.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * ListView that supports pull-to-refresh and loading more
 *
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * Raw finger travel is divided by this, e.g. a 90px drag moves the header 50px.
     */
    private static final float OFFSET_RADIO = 1.8f; // damping for pull distance
    private static final int SCROLL_DURATION = 400;
    private static final int SCROLLBACK_HEADER = 0;
    private static final int SCROLLBACK_FOOTER = 1;

    /**
     * -1 means no gesture is being tracked; onTouchEvent seeds it from the first event it sees
     * when ACTION_DOWN was not delivered here.
     */
    private float mLastY = -1; // save event y
    private OnScrollListener mScrollListener; // user's scroll listener
    private Scroller mScroller;
    /**
     * The count ListView reports to onScroll, which includes header and footer views, so
     * mTotalItemCount - 1 is the position of the last row, the footer.
     */
    private int mTotalItemCount;
    private ListAdapter mAdapter;
    private XListViewHeader mHeaderView;// the header view of refresh
    private XListViewFooter mFooterView; // the footer view of refresh
    private IXListViewListener mListViewListener;// listener of refresh or loading
    private int mScrollBack;

    private boolean mEnablePullRefresh = true;// 是否可以下拉
    private DataSetObserver observer;

    /**
     * Guards both setAdapter and addFooter so mFooterView is added only once and stays the last
     * footer.
     */
    private boolean mIsFooterReady = false;

    public static interface OnXScrollListener extends OnScrollListener {
        public void onXScrolling(View view);
    }

    public XListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        mScroller = new Scroller(context, new DecelerateInterpolator());
        // XListView need the scroll event, and it will dispatch the event to
        // user's listener (as a proxy).
        super.setOnScrollListener(this);
        // init header view
        mHeaderView = new XListViewHeader(context);
        // Added in construction, before any adapter, so the header is always position 0; older
        // platform versions also require headers to be added before setAdapter.
        this.addHeaderView(mHeaderView, null, true);
        // init footer view
        mFooterView = new XListViewFooter(context);

    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // make sure XListViewFooter is the last footer view, and only add once.
        super.setAdapter(adapter);
        if (!mIsFooterReady){
            mIsFooterReady = true;
            this.addFooterView(mFooterView, null, true);
        }
    }

    /**
     * Puts view just above the load-more footer by removing and re-adding mFooterView, e.g.
     * footers [A, F] become [A, B, F] after addFooter(B).
     */
    public void addFooter(View view) {
        if (!mIsFooterReady){
            mIsFooterReady = true;
            this.addFooterView(view, null, true);
            this.addFooterView(mFooterView, null, true);
        } else {
            removeFooterView(mFooterView);
            this.addFooterView(view, null,true);
            this.addFooterView(mFooterView, null, true);

        }
    }



    /**
     * The stored flag is checked only by setRefreshing, which does nothing when it is false.
     */
    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        mHeaderView.setPullRefreshEnable(enable);
    }

    /**
     * enable or disable pull up load more feature.
     */
    public void setPullLoadEnable(boolean enable) {
        // Disabling also turns off footer dividers; enabling attaches a click listener so a tap on
        // the footer starts a load unless the footer shows no more data.
        mFooterView.setPullLoadEnable(enable);
        if (!enable) {
            setFooterDividersEnabled(false);
        }
        else {
            mFooterView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 3: no more data
                    if (mFooterView.getState() != 3) {
                        startLoadMore();
                    }
                }
            });
        }
    }


    /**
     * stop refresh, reset header view.
     */
    public void stopRefresh() {
        mHeaderView.refreshComplete();
    }

    /**
     * stop load more, reset footer view.
     */
    public void stopLoadMore() {
        mFooterView.refreshComplete();
    }



    /**
     * invoke when refresh event trigger
     */
    private void startOnRefresh() {
        // 2: refreshing
        if (mListViewListener != null && mHeaderView.getState() != 2) {
            // The state is set before the callback so a second trigger during onRefresh, such as
            // another release or setRefreshing's animation end, is ignored while the header stays
            // in state 2.
            mHeaderView.setState(2);
            mListViewListener.onRefresh();
        }
    }

    /**
     * invoke when load more event trigger
     */
    private void startLoadMore() {
        // 2: loading
        if (mListViewListener != null && mFooterView.getState() != 2) {
            mFooterView.setState(2);
            mListViewListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Seeding from the current event makes the first delta 0 instead of measuring from -1.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves down, e.g. rawY going from 500 to 590 gives 90.
                final float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // At the top every move goes to the header, upward moves shrinking it;
                // setSelection(0) keeps the list pinned while the header is visible so rows do not
                // scroll under it.
                if (getFirstVisiblePosition() == 0) {
                    if (mHeaderView.getVisibleHeight() > 0) {
                        setSelection(0);
                    }
                    mHeaderView.onMove(deltaY / OFFSET_RADIO);
                } else if (getLastVisiblePosition() == mTotalItemCount - 1
                        && mFooterView.getBottomMargin() >= 0
                        && deltaY < 0
                        && mFooterView.getState()!=2) {
                    // At the bottom, an upward drag grows the footer unless it is already loading;
                    // the negated delta makes the growth positive.
                    setSelection(mTotalItemCount - 1);
                    mFooterView.onMove(-deltaY / OFFSET_RADIO);
                }
                else if (getLastVisiblePosition() == mTotalItemCount - 1
                        && mFooterView.getBottomMargin() > 0
                        && deltaY > 0) {
                    // Dragging back down while the footer is stretched shrinks it again.
                    setSelection(mTotalItemCount - 1);
                    mFooterView.onMove(-deltaY / OFFSET_RADIO);
                }
                break;
            default:
                // Covers ACTION_UP, ACTION_CANCEL and any other action, ending the gesture so the
                // next one seeds mLastY afresh.
                mLastY = -1; // reset
                // A release starts a refresh or load only when the header or footer's
                // releaseAction returns true; a footer in state 3 never loads.
                if (getFirstVisiblePosition() == 0) {
                    // invoke refresh
                    if (mHeaderView.releaseAction()) {
                        if (mListViewListener != null) {
                            startOnRefresh();
                        }
                    }
                } else if (getLastVisiblePosition() == mTotalItemCount - 1) {
                    if (mFooterView.releaseAction()
                            && mListViewListener != null
                            && mFooterView.getState()!=3) {
                        startLoadMore();
                    }
                }
                break;
        }
        // Always passes the event on so normal scrolling, flinging and item clicks keep working.
        return super.onTouchEvent(ev);
    }


    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Only stores the listener; the view itself stays registered with the superclass and
        // forwards events to it.
        mScrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Recorded before forwarding so the bottom checks in onTouchEvent use the current count.
        mTotalItemCount = totalItemCount;
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    public static interface IXListViewListener {
        public void onRefresh();

        public void onLoadMore();
    }

    /**
     * Opens the header from code: scrolls to the top, animates the header height from 0 to its
     * measured height over 600ms, then calls startOnRefresh, which does nothing without a listener
     * or while already refreshing.
     */
    public void setRefreshing() {
        if (!mEnablePullRefresh){
            return;
        }
        setSelection(0);
        ValueAnimator animator = ValueAnimator.ofInt(0, mHeaderView.mMeasuredHeight);
        animator.setDuration(600);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofInt yields Integer values, so the cast unboxes each frame's height.
                int v = (int) animation.getAnimatedValue();
                mHeaderView.setHeight(v);
            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                startOnRefresh();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });


        animator.start();

    }

    /**
     * true puts the footer in state 3, which blocks footer taps and release loads; false returns
     * it to state 0.
     */
    public void setNoMore(boolean noMore) {
        if (mFooterView != null && noMore) {
            mFooterView.setState(3);
        }
        if (mFooterView != null && noMore == false) {
            mFooterView.setState(0);
        }
    }

}
