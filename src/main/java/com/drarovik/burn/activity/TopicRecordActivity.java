/*
 * Shows the user's answer records in a list, filtered by a radio group in which each button's tag
 * holds the numeric record type. Every resume and every tab change runs loadRecords. It parses the
 * checked tag, passes the type to RecordAdapter, empties the list and posts a request whose reply
 * fills the list. RecordAdapter reports deletions back through the listener methods, which either
 * drop the record locally or toast the failure message.
 */
package com.drarovik.burn.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioGroup;

import com.drarovik.burn.adapter.RecordAdapter;
import com.drarovik.burn.app.App;
import com.drarovik.burn.base.BaseActivity;
import com.drarovik.burn.base.EmptyWrapperAdapter;
import com.drarovik.burn.bean.RecordBean;
import com.drarovik.burn.net.HttpResponse;
import com.drarovik.burn.net.callback.ApiCallback;
import com.drarovik.burn.utils.ToastUtils;
import com.drarovik.tcburn.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.List;

/**
 * 做题记录：99 章节练习，2 试卷
 */
public class TopicRecordActivity extends BaseActivity implements RecordAdapter.OnRecordActionListener {
    private RadioGroup typeGroup;
    private RecordAdapter recordAdapter;
    /**
     * All data changes go through this wrapper (setData, clearData, getData), never through
     * recordAdapter directly; recordAdapter only receives the type.
     */
    private EmptyWrapperAdapter<RecordBean> adapter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, TopicRecordActivity.class));
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_topic_record;
    }

    @Override
    protected void initEvery() {
        findViewById(R.id.iv_back_left).setOnClickListener(v -> finish());
        recordAdapter = new RecordAdapter(this, this);
        adapter = new EmptyWrapperAdapter<>(recordAdapter);
        RecyclerView listView = findViewById(R.id.rv_content);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(adapter);
        typeGroup = findViewById(R.id.rg_type);
        // Switching tabs reloads at once; the first load comes from onResume rather than from
        // here.
        typeGroup.setOnCheckedChangeListener((group, id) -> loadRecords());
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadRecords();
    }

    private void loadRecords() {
        // Each radio button must carry a String tag that parses as an int, and some button must be
        // checked; otherwise this line throws.
        int type = Integer.parseInt((String) findViewById(typeGroup.getCheckedRadioButtonId()).getTag());
        recordAdapter.setRecordType(type);
        // Clearing before the request makes the previous tab's records disappear at once instead
        // of lingering until the reply arrives.
        adapter.clearData();
        OkGo.<HttpResponse<List<RecordBean>>>post("https://api.quizbank.example/app/ModuleExercise/myRecords")
                .tag(this)
                .params("app_random_id", App.getAgencyId())
                .params("type", type == 99 ? "lianxi" : "paper")
                .execute(new ApiCallback<HttpResponse<List<RecordBean>>>(this) {
                    @Override
                    public void onSuccess(Response<HttpResponse<List<RecordBean>>> response) {
                        // The reply's list replaces whatever the wrapper currently holds.
                        adapter.setData(response.body().getData());
                    }
                });
    }

    @Override
    public void onDeleted(RecordBean record) {
        // Removes the record by equality and redraws the whole list, without reloading from the
        // server.
        adapter.getData().remove(record);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDeleteFailed(String msg) {
        ToastUtils.show(msg);
    }
}
