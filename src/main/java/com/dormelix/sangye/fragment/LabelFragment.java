/*
 * Hosts the unlabelled and labelled lists as two child fragments in one container and switches
 * between them with a two-segment control. Index 0 shows the unlabelled list and index 1 the
 * labelled list. initView gets the child fragment manager first, because initFragment, the segment
 * listener and the receiver all use it. A receiver on the host activity listens for the QR-created
 * and label-added broadcasts and moves the segment selection and the visible child together.
 * onDestroy unregisters that receiver.
 */
package com.dormelix.sangye.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;

import com.dormelix.sangye.R;
import com.dormelix.sangye.activity.AddActivity;
import com.sevenheaven.segmentcontrol.SegmentControl;

public class LabelFragment extends BaseFragment {

    @BindView(R.id.segment_control)
    SegmentControl segmentControl;
    private AlreadyLabelFragment alreadyLabelFragment;
    private FragmentManager supportFragmentManager;
    private NoLabelFragment noLabelFragment;
    private ChangePageReceiver changePageReceiver;

    @Override
    protected int getLayoutId() {
        return R.layout.label_view;
    }

    @Override
    protected void initView() {
        // The child manager keeps both lists inside this fragment's container and ties them to its
        // lifecycle.
        supportFragmentManager = getChildFragmentManager();
        initFragment();
        setListener();
        initReceiver();
    }

    private void initReceiver() {
        changePageReceiver = new ChangePageReceiver();
        IntentFilter intentFilter  = new IntentFilter();
        intentFilter.addAction("com.dormelix.sangye.CREATE_QR_SUCCEED");
        intentFilter.addAction("com.dormelix.sangye.ADD_LABEL_SUCCEED");
        // The receiver is registered on the activity, so onDestroy must unregister it on that same
        // activity.
        getActivity().registerReceiver(changePageReceiver,intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (changePageReceiver != null) {
            getActivity().unregisterReceiver(changePageReceiver);
        }
    }

    private void setListener() {
        segmentControl.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                // Segment 0 is the unlabelled list and 1 the labelled one; any other index commits
                // an empty transaction.
                switch (index) {
                    case 0:
                        transaction.hide(alreadyLabelFragment).show(noLabelFragment);
                        break;
                    case 1:
                        transaction.hide(noLabelFragment).show(alreadyLabelFragment);
                        break;
                }
                transaction.commit();
            }
        });
    }

    private void initFragment() {
        if (alreadyLabelFragment == null) {
            alreadyLabelFragment = new AlreadyLabelFragment();
        }

        if (noLabelFragment == null) {
            noLabelFragment = new NoLabelFragment();
        }
        // Both children are added to the same container and later only hidden or shown, never
        // replaced, so each keeps its loaded rows; the unlabelled list starts visible to match
        // segment 0.
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.add(R.id.fl_biaoqian, alreadyLabelFragment);
        transaction.add(R.id.fl_biaoqian, noLabelFragment);
        transaction.hide(alreadyLabelFragment).show(noLabelFragment);
        transaction.commit();
    }

    @OnClick(R.id.add)
    public void add() {
        startActivity(new Intent(getActivity(), AddActivity.class));
    }

    // 不保存状态
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    //接收生成二维码和新增标签成功的广播
    class ChangePageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                // 生成二维码成功后 切换到已标记列表
                if ("com.dormelix.sangye.CREATE_QR_SUCCEED".equals(action)) {
                    // The segment and the visible child are set together so the control always
                    // names the page on screen.
                    segmentControl.setSelectedIndex(1);
                    transaction.hide(noLabelFragment).show(alreadyLabelFragment);
                } else if ("com.dormelix.sangye.ADD_LABEL_SUCCEED".equals(action)) {
                    // 新增标签成功后 切换到未标记列表
                    segmentControl.setSelectedIndex(0);
                    transaction.hide(alreadyLabelFragment).show(noLabelFragment);
                }
                // commitAllowingStateLoss is used because a broadcast can arrive after the
                // activity has saved its state, and a plain commit throws then.
                transaction.commitAllowingStateLoss();
            }
        }

    }
}
