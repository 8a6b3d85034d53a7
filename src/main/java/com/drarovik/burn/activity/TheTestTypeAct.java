/*
 * Lists the available exam types for the user to pick from. It builds the adapter first, then
 * posts for the exam list, adding the agency id only when one exists, and fills the adapter's rows
 * from the response.
 */
package com.drarovik.burn.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.drarovik.burn.adapter.TestTypeAdapter;
import com.drarovik.burn.app.App;
import com.drarovik.burn.base.BaseActivity;
import com.drarovik.burn.bean.TheTestTypeResult;
import com.drarovik.burn.net.HttpResponse;
import com.drarovik.burn.net.callback.ApiCallback;
import com.drarovik.burn.utils.ListUtils;
import com.drarovik.tcburn.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择考试类型（首次使用），选中后由 ExamAdapter 进入主界面
 */
public class TheTestTypeAct extends BaseActivity {

    @Override
    protected int getContentView() {
        return R.layout.activity_the_test_type;
    }

    @Override
    protected void initEvery() {
        super.initEvery();
        findViewById(R.id.iv_back_left).setOnClickListener(v -> finish());
        TestTypeAdapter adapter = new TestTypeAdapter(this, "1");
        RecyclerView rv = findViewById(R.id.rv_content);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(adapter);
        // The map stays empty when there is no agency id, so the request goes out without an
        // app_random_id parameter rather than with a blank one.
        Map<String, String> params = new HashMap<>();
        if (!ListUtils.isEmpty(App.getAgencyId())) {
            params.put("app_random_id", App.getAgencyId());
        }
        OkGo.<HttpResponse<List<TheTestTypeResult>>>post("https://api.quizbank.example/app/basic/get_exam")
                .params(params)
                .tag(this)
                .execute(new ApiCallback<HttpResponse<List<TheTestTypeResult>>>(this, true) {
                    @Override
                    public void onSuccess(Response<HttpResponse<List<TheTestTypeResult>>> response) {
                        // replaceAll swaps in the whole list, so a repeated response does not
                        // duplicate rows.
                        adapter.replaceAll(response.body().getData());
                    }
                });
    }
}
