/*
 * Reuses the order-details screen to confirm payment. After the parent fills in the order, this
 * screen shows the pay bar with a WeChat app button and a web payment button. Both buttons ask the
 * server for payment data for the current order and mark paying once the user is sent off to pay.
 * When the activity restarts with paying set, it fetches the user's unpaid orders (state 0). If
 * this order is no longer among them, it announces success on EventBus and closes.
 */
package com.drarovik.burn.activity.discover;

import android.view.View;
import android.widget.TextView;

import com.drarovik.burn.activity.WebAct;
import com.drarovik.burn.activity.me.OrderDetailsAct;
import com.drarovik.burn.app.App;
import com.drarovik.burn.bean.OrderResult;
import com.drarovik.burn.bean.WxpayResult;
import com.drarovik.burn.event.FlagEvent;
import com.drarovik.burn.event.SimpleEvent;
import com.drarovik.burn.net.HttpResponse;
import com.drarovik.burn.net.callback.ApiCallback;
import com.drarovik.burn.utils.ToastUtils;
import com.drarovik.tcburn.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * 确认支付：微信支付或网页（H5）支付，回到本页时查询订单是否已付
 */
public class ConfirmOrderAct extends OrderDetailsAct {
    /**
     * True once a payment hand-off has started, and it gates the check in onRestart. Nothing sets
     * it back to false, so every later restart repeats the check.
     */
    private boolean paying;

    @Override
    protected void initEvery() {
        // The parent runs first because it reads order from the intent, and both pay buttons send
        // its id.
        super.initEvery();
        ((TextView) findViewById(R.id.tv_top_name)).setText("确认订单");
        findViewById(R.id.ll_pay).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_wxpay).setOnClickListener(v -> {
            // Checked before any request, so no payment is prepared when the WeChat app is absent.
            if (!App.wxApi.isWXAppInstalled()) {
                ToastUtils.show("您未安装微信，无法进行微信支付");
                return;
            }
            OkGo.<HttpResponse<WxpayResult>>post("https://api.quizhub.example/app/Order/wxPay")
                    .tag(this)
                    .params("app_random_id", App.getAgencyId())
                    .params("order_id", order.getOrderid())
                    .execute(new ApiCallback<HttpResponse<WxpayResult>>(this, true) {
                        @Override
                        public void onSuccess(Response<HttpResponse<WxpayResult>> response) {
                            WxpayResult result = response.body().getData();
                            // Each field of the server's reply is copied one-to-one into the SDK
                            // request.
                            PayReq req = new PayReq();
                            req.appId = result.appid;
                            req.partnerId = result.partnerid;
                            req.prepayId = result.prepayid;
                            req.nonceStr = result.noncestr;
                            req.timeStamp = result.timestamp;
                            req.packageValue = result.packageValue;
                            req.sign = result.sign;
                            // sendReq returns whether the request was handed to the app; a false
                            // result leaves paying false, so onRestart skips the paid check.
                            paying = App.wxApi.sendReq(req);
                        }
                    });
        });
        findViewById(R.id.btn_h5pay).setOnClickListener(v -> OkGo.<HttpResponse<String>>post("https://api.quizhub.example/app/Order/h5Pay")
                .tag(this)
                .params("app_random_id", App.getAgencyId())
                .params("order_id", order.getOrderid())
                .execute(new ApiCallback<HttpResponse<String>>(this, true) {
                    @Override
                    public void onSuccess(Response<HttpResponse<String>> response) {
                        // Set before opening the web page, so returning from WebAct triggers the
                        // paid check.
                        paying = true;
                        WebAct.Companion.start(mContext, response.body().getData(), "微信支付");
                    }
                }));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning from the other app or from WebAct restarts this activity; nothing happens
        // unless a payment was started.
        if (!paying) return;
        // 不在待支付订单中即已支付
        OkGo.<HttpResponse<List<OrderResult>>>post(getString(R.string.api_query_order_url))
                .tag(this)
                .params("user_name", App.getUsername())
                .params("app_random_id", App.getAgencyId())
                .params("state", "0")
                .execute(new ApiCallback<HttpResponse<List<OrderResult>>>(this) {
                    @Override
                    public void onSuccess(Response<HttpResponse<List<OrderResult>>> response) {
                        // Any unpaid order with the same id means payment has not gone through
                        // yet; the loop returns silently and the screen stays open.
                        for (OrderResult o : response.body().getData()) if (o.getOrderid().equals(order.getOrderid())) return;
                        ToastUtils.show("支付成功");
                        // Both a SimpleEvent and a FlagEvent carrying true are posted before this
                        // screen closes.
                        EventBus.getDefault().post(new SimpleEvent());
                        EventBus.getDefault().post(new FlagEvent(true));
                        finish();
                    }
                });
    }
}
