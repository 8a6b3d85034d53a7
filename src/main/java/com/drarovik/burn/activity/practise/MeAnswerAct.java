/*
 * Lets the user send a correction note for one question. start() passes the question id as the
 * "id" extra, and initEvery() wires the back and submit buttons. Submit posts the trimmed text
 * with the agency id and that item id. On success it shows a toast and closes; on failure it stays
 * open so the text can be sent again.
 */
package com.drarovik.burn.activity.practise;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.drarovik.burn.app.App;
import com.drarovik.burn.base.BaseActivity;
import com.drarovik.burn.net.HttpResponse;
import com.drarovik.burn.net.callback.ApiCallback;
import com.drarovik.burn.topic.TopicBean;
import com.drarovik.burn.utils.ToastUtils;
import com.drarovik.tcburn.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

/**
 * 试题纠错
 */
public class MeAnswerAct extends BaseActivity {

    public static void start(Context context, TopicBean topic) {
        context.startActivity(new Intent(context, MeAnswerAct.class).putExtra("id", topic.getId()));
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_me_answer;
    }

    @Override
    protected void initEvery() {
        EditText contentView = findViewById(R.id.et_content);
        findViewById(R.id.iv_back_left).setOnClickListener(v -> finish());
        findViewById(R.id.btn_submit).setOnClickListener(v -> {
            // Trimming first means input made only of spaces counts as empty, so it never reaches
            // the server and a toast asks for content instead.
            String content = contentView.getText().toString().trim();
            if (content.isEmpty()) {
                ToastUtils.show("请输入纠错内容");
                return;
            }
            // tag(this) marks the request with this activity, so requests can be found or
            // cancelled by that tag; the callback shows a blocking progress message while the post
            // runs.
            OkGo.<HttpResponse<Object>>post("https://api.quizhub.example/app/Item/correction")
                    .tag(this)
                    .params("app_random_id", App.getAgencyId())
                    .params("item_id", getIntent().getStringExtra("id"))
                    .params("content", content)
                    .execute(new ApiCallback<HttpResponse<Object>>(this, true, "正在提交...") {
                        @Override
                        public void onSuccess(Response<HttpResponse<Object>> response) {
                            ToastUtils.show("提交成功，感谢您的纠错");
                            finish();
                        }

                        @Override
                        public void onError(Response<HttpResponse<Object>> response) {
                            // The base error handling runs first, then the exception message is
                            // shown as a toast; the activity stays open.
                            super.onError(response);
                            ToastUtils.show(response.getException().getMessage());
                        }
                    });
        });
    }
}
