/*
 * Reads the order passed as the "data" extra, shows its id and actual price, and fills a list with
 * the order's items fetched from the server. The order field is protected so that subclasses such
 * as ConfirmOrderAct can use it after this initEvery has run.
 */
package com.drarovik.burn.activity.me;

import android.widget.ListView;
import android.widget.TextView;

import com.drarovik.burn.adapter.OrderAdapter2;
import com.drarovik.burn.app.App;
import com.drarovik.burn.base.BaseActivity;
import com.drarovik.burn.bean.OrderDetailResult;
import com.drarovik.burn.bean.OrderResult;
import com.drarovik.burn.net.HttpResponse;
import com.drarovik.burn.net.callback.ApiCallback;
import com.drarovik.tcburn.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单详情（extra data = OrderResult）
 */
public class OrderDetailsAct extends BaseActivity {
    /**
     * Set in initEvery from the intent; subclasses read it only after calling super.initEvery().
     */
    protected OrderResult order;

    @Override
    protected int getContentView() {
        return R.layout.activity_order_details;
    }

    @Override
    protected void initEvery() {
        // The extra must be present and be an OrderResult, or the lines below fail.
        order = (OrderResult) getIntent().getSerializableExtra("data");
        findViewById(R.id.iv_back_left).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_order_id)).setText("订单号：" + order.getOrderid());
        ((TextView) findViewById(R.id.tv_total)).setText("合计：" + order.getActual_price() + "元");
        // Starts empty, so the list shows nothing until the reply arrives.
        OrderAdapter2 adapter = new OrderAdapter2(this, new ArrayList<>());
        ((ListView) findViewById(R.id.lv_content)).setAdapter(adapter);
        OkGo.<HttpResponse<List<OrderDetailResult>>>post("https://api.quizhub.example/app/Order/orderDetail")
                .tag(this)
                .params("app_random_id", App.getAgencyId())
                .params("order_id", order.getOrderid())
                .execute(new ApiCallback<HttpResponse<List<OrderDetailResult>>>(this, true) {
                    @Override
                    public void onSuccess(Response<HttpResponse<List<OrderDetailResult>>> response) {
                        adapter.replaceOrders(response.body().getData());
                        // replaceOrders only swaps the items; the list redraws after this notify.
                        adapter.notifyDataSetChanged();
                    }
                });
    }
}
