/*
 * Shows the help questions and answers for one type. newInstance stores the type id in the
 * arguments, and initView reads it back, wires the list and refresh layout, then starts a refresh.
 * Each refresh calls onRefresh, which sends a GET request filtered by that id. Both the success
 * and error paths end in showHelpList, which stops the refresh animation and swaps the adapter's
 * data. The adapter shares the helpList instance it was built with, and loadData does nothing
 * here.
 */
package com.drarovik.burn.fragment;

import android.os.Bundle;
import android.widget.ListView;

import com.drarovik.burn.adapter.HelpAdapter;
import com.drarovik.burn.base.BaseFragment;
import com.drarovik.burn.bean.HelpResult;
import com.drarovik.burn.net.HttpResponse;
import com.drarovik.burn.net.callback.ApiCallback;
import com.drarovik.burn.utils.ListUtils;
import com.drarovik.burn.view.SmartRefreshLayout;
import com.drarovik.tcburn.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class HelpCenterFragment extends BaseFragment implements OnRefreshListener {

    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private HelpAdapter helpAdapter;
    private String typeId;
    private List<HelpResult> helpList = new ArrayList<>();
    public static HelpCenterFragment newInstance(String typeId) {
        HelpCenterFragment fragment = new HelpCenterFragment();
        Bundle bundle = new Bundle();
        bundle.putString("typeId", typeId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView() {
        typeId = getArguments().getString("typeId");
        // lazyLoad must run before autoRefresh, because refreshLayout is only assigned there.
        lazyLoad();
        refreshLayout.autoRefresh();
    }

    private void lazyLoad() {
        refreshLayout = mRootView.findViewById(R.id.srl);
        listView = mRootView.findViewById(R.id.lv_content);
        helpAdapter = new HelpAdapter(mContext,helpList);
        listView.setAdapter(helpAdapter);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setEnableLoadMore(false);
    }

    private void requestHelpList() {
        // The request is tagged with this fragment so OkGo can cancel it by tag; type_id narrows
        // the answers to the type passed to newInstance.
        OkGo.<HttpResponse<List<HelpResult>>>get("https://api.service.example/app/basic/questionAnswer")
                .tag(this)
                .params("type_id", typeId)
                .execute(new ApiCallback<HttpResponse<List<HelpResult>>>(mContext) {
                    @Override
                    public void onSuccess(Response<HttpResponse<List<HelpResult>>> response) {
                        showHelpList(response.body().getData());
                    }

                    @Override
                    public void onError(Response<HttpResponse<List<HelpResult>>> response) {
                        super.onError(response);
                        // Passing null still stops the refresh indicator, while the list keeps
                        // whatever it showed before.
                        showHelpList(null);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }

    private void showHelpList(List<HelpResult> data) {
        refreshLayout.finishRefresh(0);
        // Null or empty data leaves the current rows in place instead of clearing them.
        if (ListUtils.isEmpty(data)) {
            return;
        }
        helpAdapter.replaceData(data);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fgm_help_center;
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        requestHelpList();

    }
}
