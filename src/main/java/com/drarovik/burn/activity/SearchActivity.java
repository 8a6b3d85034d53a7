/*
 * Searches the question bank by keyword. The keyboard action or the search button calls search,
 * which trims the text, posts it with the current exam id and replaces the adapter's rows with the
 * result. An empty-state label is shown or hidden after each response, depending on whether the
 * list is empty.
 */
package com.drarovik.burn.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.drarovik.burn.adapter.SearchAdapter;
import com.drarovik.burn.app.App;
import com.drarovik.burn.base.BaseActivity;
import com.drarovik.burn.bean.SearchBean;
import com.drarovik.burn.net.HttpResponse;
import com.drarovik.burn.net.callback.ApiCallback;
import com.drarovik.burn.utils.ListUtils;
import com.drarovik.burn.utils.ToastUtils;
import com.drarovik.tcburn.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.List;

/**
 * 搜索题库
 */
public class SearchActivity extends BaseActivity {

    private SearchAdapter adapter;
    private EditText keywordEdit;

    public static void start(Context context) {
        context.startActivity(new Intent(context, SearchActivity.class));
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_search;
    }

    @Override
    protected void initEvery() {
        super.initEvery();
        findViewById(R.id.iv_back_left).setOnClickListener(v -> finish());
        keywordEdit = findViewById(R.id.et_search);
        // Every editor action triggers a search and is reported as handled, whatever the action
        // id.
        keywordEdit.setOnEditorActionListener((v, actionId, event) -> {
            search();
            return true;
        });
        findViewById(R.id.tv_search).setOnClickListener(v -> search());
        RecyclerView rv = findViewById(R.id.rv_content);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(adapter = new SearchAdapter(this));
    }

    private void search() {
        String keyword = keywordEdit.getText().toString().trim();
        // Whitespace-only input is rejected here, because trimming makes it empty.
        if (keyword.isEmpty()) {
            ToastUtils.show("请输入搜索内容");
            return;
        }
        PostRequest<HttpResponse<List<SearchBean>>> request = OkGo.<HttpResponse<List<SearchBean>>>post("https://api.quizbank.example/app/basic/search")
                .tag(this)
                .params("keyword", keyword)
                .params("exam_id", App.getExamId());
        // The agency id is added only when it is non-empty, so otherwise the server receives no
        // app_random_id parameter at all.
        if (!ListUtils.isEmpty(App.getAgencyId())) request.params("app_random_id", App.getAgencyId());
        request.execute(new ApiCallback<HttpResponse<List<SearchBean>>>(mContext, true) {
                    @Override
                    public void onSuccess(Response<HttpResponse<List<SearchBean>>> response) {
                        List<SearchBean> data = response.body().getData();
                        // replaceAll drops earlier results, so each search shows only its own
                        // rows.
                        adapter.replaceAll((List) data);
                        // The empty label's visibility is recomputed on every response, so an
                        // empty message from a previous search hides once results arrive.
                        findViewById(R.id.tv_empty).setVisibility(ListUtils.isEmpty(data) ? View.VISIBLE : View.GONE);
                    }
                });
    }
}
