/*
 * Inflates the subclass layout and binds its views in onCreateView, then calls initView from
 * onActivityCreated, so initView can reach both the bound views and the host activity.
 */
package com.dormelix.sangye.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.dormelix.sangye.activity.BaseActivity;

/**
 * 所有 fragment 的基类：布局、ButterKnife 绑定和提示
 */
public abstract class BaseFragment extends Fragment {

    protected abstract int getLayoutId();

    protected abstract void initView();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    /**
     * Delegates to the host's reusable toast; the host must be a BaseActivity or the cast fails.
     */
    public void showShortToast(String msg) {
        ((BaseActivity) getActivity()).showShortToast(msg);
    }
}
