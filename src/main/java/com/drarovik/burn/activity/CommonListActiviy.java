/*
 * Shows a list of note entries from the server: either the current user's own notes or other
 * users' shared notes for one topic, chosen by the "type" extra. The start methods pack the type
 * and topic id into the intent. initEvery reads them back, picks the title, row adapter and
 * endpoint, and fills the adapter once the POST succeeds.
 */
package com.drarovik.burn.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.drarovik.burn.adapter.NetFriendShareAdapter;
import com.drarovik.burn.adapter.NetFriendShareAdapter2;
import com.drarovik.burn.app.App;
import com.drarovik.burn.base.BaseActivity;
import com.drarovik.burn.base.EmptyWrapperAdapter;
import com.drarovik.burn.bean.NetFriendShareBean;
import com.drarovik.burn.net.HttpResponse;
import com.drarovik.burn.net.callback.ApiCallback;
import com.drarovik.burn.topic.TopicBean;
import com.drarovik.tcburn.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.List;

/**
 * 102 一道题的网友分享，103 我的笔记
 */
public class CommonListActiviy extends BaseActivity {

    /**
     * Launches without a topic, so the "id" extra becomes an empty string rather than null.
     */
    public static void start(Context context, int type) {
        start(context, type, null);
    }

    public static void start(Context context, int type, TopicBean topic) {
        context.startActivity(new Intent(context, CommonListActiviy.class).putExtra("type", type).putExtra("id", topic == null ? "" : topic.getId()));
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_common_list;
    }

    @Override
    protected void initEvery() {
        // Any type other than 103, such as 102, selects shared-notes mode; a missing extra
        // defaults to 103, the user's own notes.
        boolean mine = getIntent().getIntExtra("type", 103) == 103;
        ((TextView) findViewById(R.id.tv_top_name)).setText(mine ? "我的笔记" : "网友分享");
        findViewById(R.id.iv_back_left).setOnClickListener(v -> finish());
        // The empty-state wrapper sits over whichever row adapter the mode needs, so the setData
        // call below is the same for both modes.
        EmptyWrapperAdapter<NetFriendShareBean> adapter = new EmptyWrapperAdapter<>(mine ? new NetFriendShareAdapter2(this) : new NetFriendShareAdapter(this));
        RecyclerView listView = findViewById(R.id.rv_content);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(adapter);
        // The request is tagged with this activity so it can be cancelled by tag; item_id is the
        // topic id from start, and is empty when no topic was given.
        OkGo.<HttpResponse<List<NetFriendShareBean>>>post(mine ? "https://api.quizbank.example/Quiz_app/User/my_notes" : "https://api.quizbank.example/Quiz_app/User/note_list")
                .tag(this)
                .params("app_random_id", App.getAgencyId())
                .params("item_id", getIntent().getStringExtra("id"))
                .execute(new ApiCallback<HttpResponse<List<NetFriendShareBean>>>(this, true) {
                    @Override
                    public void onSuccess(Response<HttpResponse<List<NetFriendShareBean>>> response) {
                        adapter.setData(response.body().getData());
                    }
                });
    }
}
