/*
 * Lists the current user's orders in a pull-to-refresh list, with an empty-state view and a button
 * that opens the main tab screen. onViewCreated binds views and listeners, then triggers an
 * automatic refresh. The refresh listener runs a new LoadOrdersTask each time, which posts the
 * user name and agency id off the main thread and hands the result to showOrders on the main
 * thread. showOrders stops the refresh, shows any error message, replaces the adapter's orders and
 * toggles the empty view.
 */
package com.drarovik.burn.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.drarovik.burn.activity.MainTabAct;
import com.drarovik.burn.adapter.OrderAdapter;
import com.drarovik.burn.app.App;
import com.drarovik.burn.bean.OrderResult;
import com.drarovik.burn.net.ApiClient;
import com.drarovik.burn.net.HttpResponse;
import com.drarovik.burn.utils.Logger;
import com.drarovik.burn.utils.StringUtils2;
import com.drarovik.burn.utils.ToastUtils;
import com.drarovik.burn.view.NoDoubleClickListener;
import com.drarovik.burn.view.SmartRefreshLayout;
import com.drarovik.tcburn.R;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint({"NewApi","ValidFragment"})
public class OrderFragment extends Fragment {


    private LinearLayout empty_layout;
    private Button right_btn;
    private SmartRefreshLayout refresh;
    private ListView listview;
    private OrderAdapter orderAdapter;
    private List<OrderResult> orders = new ArrayList<OrderResult>();

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across calls so the same rootView is reused when the
        // fragment's view is recreated. It is detached from any previous parent first because a
        // view can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fgm_onorder, null);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        bindListeners();

        // Runs after bindListeners so that the refresh listener and the adapter exist when the
        // refresh fires.
        refreshOrders();
    }

    private void refreshOrders(){
        refresh.autoRefresh();
    }



    private void bindListeners() {
        right_btn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent();
                intent.setClass(OrderFragment.this.getContext(), MainTabAct.class);
                intent.putExtra("pos",1);
                OrderFragment.this.getContext().startActivity(intent);
            }
        });
        refresh.setEnableLoadMore(false);
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A fresh task is created per refresh because an AsyncTask instance can be
                // executed only once.
                new LoadOrdersTask().execute();

            }
        });


        orderAdapter = new OrderAdapter(getActivity(),orders,true);
        listview.setAdapter(orderAdapter);
    }



    private class LoadOrdersTask extends AsyncTask<String, Void, List<OrderResult>>{

        /**
         * Empty means no error; loadOrders sets it on network failure or an unsuccessful response,
         * and showOrders toasts it when non-empty.
         */
        private String errMsg = "";

        @Override
        protected List<OrderResult> doInBackground(String... params){
            return loadOrders(params);
        }

        @Override
        protected void onPostExecute(List<OrderResult> data){
            showOrders(data);
        }

        protected List<OrderResult> loadOrders(String... params){
            try{
                Logger.logDebug("异步线程下载数据...");
                App app = (App) getActivity().getApplicationContext();

                // Without a usable network no request is sent; the string resource message is
                // stored and null is returned, so showOrders gets null data.
                if (app == null || !app.isNetworkAvailable()) {
                    Logger.logDebug("获取上下文失败或网络不可用!");
                    errMsg = getResources().getString(
                            R.string.network_fail);
                    return null;
                }
                Map<String, Object> maps = new HashMap<String, Object>();
                maps.put("user_name", App.getUsername());
                maps.put("app_random_id", App.getAgencyId());

                ApiClient.JsonResponseParser<OrderResult[]> jrp = new ApiClient.JsonResponseParser<>(
                        null, OrderResult[].class);
                HttpResponse<OrderResult[]> hr = jrp
                        .post(getResources(), R.string.api_query_order_url,
                                maps,getActivity());
                // On success the response array is wrapped as a fixed-size list; otherwise the
                // server message becomes errMsg.
                if (hr.getSuccess()) {
                    return Arrays.asList(hr.getData());
                }
                errMsg = hr.getMsg();
                Logger.logDebug("下载网络异常:" + hr.getMsg());
            } catch (Exception ex) {
                Logger.logDebug("异步线程下载数据异常:" + ex.getMessage(), ex);
            }
            return null;
        }

        protected void showOrders(List<OrderResult> data){
            refresh.finishRefresh();
            if(!TextUtils.isEmpty(errMsg)){
                ToastUtils.show(StringUtils2.format(errMsg));
            }
            orderAdapter.replaceOrders(data);
            // The empty view is chosen from the orders field, the list handed to the adapter when
            // it was constructed.
            empty_layout.setVisibility((orders == null || orders.size() <= 0) ? View.VISIBLE : View.GONE);
        }
    }

    private void initViews() {
        empty_layout = rootView.findViewById(R.id.ll_nodata);
        right_btn = rootView.findViewById(R.id.btn_discover);
        listview = rootView.findViewById(R.id.listview);
        refresh = rootView.findViewById(R.id.refresh);
    }
}
