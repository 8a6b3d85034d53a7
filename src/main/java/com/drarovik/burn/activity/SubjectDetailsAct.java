/*
 * Shows one purchasable question bank: its name, its price or purchased status, a row of subject
 * radio buttons, a chapter fragment for the chosen subject, and a buy button. start passes the
 * product as a serializable extra and first resets the shared TopicClient's product id and current
 * topic. Subjects are fetched on open; showSubjects builds the buttons and creates one chapter
 * fragment, which later subject clicks redirect. Buying posts a create-order request and hands the
 * returned order to the confirm-order screen.
 */
package com.drarovik.burn.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drarovik.burn.activity.discover.ConfirmOrderAct;
import com.drarovik.burn.app.App;
import com.drarovik.burn.base.BaseActivity;
import com.drarovik.burn.bean.OrderResult;
import com.drarovik.burn.bean.QuestionBankResult;
import com.drarovik.burn.bean.SubjectBean;
import com.drarovik.burn.fragment.ShopChapterFragment;
import com.drarovik.burn.net.HttpResponse;
import com.drarovik.burn.net.callback.ApiCallback;
import com.drarovik.burn.topic.TopicClient;
import com.drarovik.burn.utils.ListUtils;
import com.drarovik.burn.utils.ToastUtils;
import com.drarovik.burn.view.NoDoubleClickListener;
import com.drarovik.tcburn.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.List;

/**
 * 题库详情：科目章节与购买
 */
public class SubjectDetailsAct extends BaseActivity {

    private QuestionBankResult product;
    private ShopChapterFragment chapterFragment;

    public static void start(String id, Context context, QuestionBankResult product) {
        // The shared TopicClient is pointed at this product and its current topic is cleared
        // before the screen opens, so later screens do not pick up a previous product's topic.
        TopicClient.getInstance().setProductId(id).setmTopic(null);
        Intent intent = new Intent(context, SubjectDetailsAct.class);
        intent.putExtra("data", product);
        context.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_subject_details;
    }

    @Override
    protected void initEvery() {
        super.initEvery();
        // The product extra must be present; every later field read depends on it.
        product = (QuestionBankResult) getIntent().getSerializableExtra("data");
        findViewById(R.id.iv_back_left).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_top_name)).setText(product.name);
        ((TextView) findViewById(R.id.tv_price)).setText("1".equals(product.hasProduct) ? "已购买" : product.price + "元/年");
        View buyButton = findViewById(R.id.tv_buy);
        buyButton.setVisibility("1".equals(product.hasProduct) ? View.GONE : View.VISIBLE);
        buyButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                createOrder();
            }
        });
        OkGo.<HttpResponse<List<SubjectBean>>>get("https://api.example/Ftk_app/ModuleExercise/subjectList")
                .tag(this)
                .params("id", product.id)
                .params("app_random_id", App.getAgencyId())
                .execute(new ApiCallback<HttpResponse<List<SubjectBean>>>(mContext, true) {
                    @Override
                    public void onSuccess(Response<HttpResponse<List<SubjectBean>>> response) {
                        showSubjects(response.body().getData());
                    }
                });
    }

    private void showSubjects(List<SubjectBean> subjects) {
        // An empty or absent list creates no buttons and no fragment, so the content area stays
        // blank.
        if (ListUtils.isEmpty(subjects)) return;
        RadioGroup group = findViewById(R.id.rg_subject);
        for (SubjectBean subject : subjects) {
            RadioButton button = new RadioButton(this);
            button.setText(subject.name);
            // Each button captures its own subject and retargets the single chapter fragment
            // instead of creating a new one. The fragment is assigned a few lines below, in the
            // same call, before any click can arrive.
            button.setOnClickListener(v -> chapterFragment.setSubject(subject));
            group.addView(button);
        }
        ((RadioButton) group.getChildAt(0)).setChecked(true);
        // The fragment starts on subjects.get(0), matching the button checked just above, so the
        // checked subject and the shown chapters agree.
        chapterFragment = ShopChapterFragment.Companion.newInstance(subjects.get(0));
        getSupportFragmentManager().beginTransaction().add(R.id.fl_content, chapterFragment).commitAllowingStateLoss();
    }

    /** 创建订单（未支付）后进入确认支付 */
    private void createOrder() {
        OkGo.<HttpResponse<OrderResult>>post("https://api.quizhub.example/app/Order/createOrder")
                .tag(this)
                .params("app_random_id", App.getAgencyId())
                .params("product_id", product.id)
                .execute(new ApiCallback<HttpResponse<OrderResult>>(mContext, true, "正在创建订单...") {
                    @Override
                    public void onSuccess(Response<HttpResponse<OrderResult>> response) {
                        Intent intent = new Intent(mContext, ConfirmOrderAct.class);
                        // The whole OrderResult is passed as the "data" extra, so putExtra
                        // requires it to be Serializable or Parcelable.
                        intent.putExtra("data", response.body().getData());
                        startActivity(intent);
                    }

                    @Override
                    public void onError(Response<HttpResponse<OrderResult>> response) {
                        super.onError(response);
                        ToastUtils.show(response.getException().getMessage());
                    }
                });
    }
}
