/*
 * Shows the user's saved questions in two levels on one screen: a ListView of question types with
 * counts, and a RecyclerView of the questions of one chosen type. The type field picks the level,
 * null for the type list and set for the item list, and onResume, onBackPressed and the click
 * listeners all branch on it. The right-hand button flips analysis, which swaps the item adapter
 * between practise and analysis rows and reloads. Back from the item list returns to the type list
 * instead of leaving.
 */
package com.drarovik.burn.activity.practise;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drarovik.burn.adapter.CollectionAdapter;
import com.drarovik.burn.adapter.MyCollectionAdapter2;
import com.drarovik.burn.app.App;
import com.drarovik.burn.base.BaseActivity;
import com.drarovik.burn.base.EmptyWrapperAdapter;
import com.drarovik.burn.bean.MyCollectionResult;
import com.drarovik.burn.net.HttpResponse;
import com.drarovik.burn.net.callback.ApiCallback;
import com.drarovik.burn.topic.TopicBean;
import com.drarovik.burn.topic.TopicHelper;
import com.drarovik.tcburn.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏：按题型列出收藏数，点题型列出收藏的题（练习或看解析）
 */
public class MycollectionTypeAct extends BaseActivity {
    private ListView typeList;
    private RecyclerView listView;
    private TextView titleView, rightView;
    /**
     * Filled in loadTypes; a row's position in typeList indexes into this list, so the names given
     * to the adapter must keep the same order.
     */
    private List<MyCollectionResult> types = new ArrayList<>();
    private String type; // 为空时显示题型列表
    /**
     * false selects the practise adapter, true the analysis adapter; the value is kept across type
     * changes and reloads.
     */
    private boolean analysis;

    public static void start(Context context) {
        context.startActivity(new Intent(context, MycollectionTypeAct.class));
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_mycollection_type;
    }

    @Override
    protected void initEvery() {
        typeList = findViewById(R.id.lv_type);
        listView = findViewById(R.id.rv_content);
        titleView = findViewById(R.id.tv_top_name);
        rightView = findViewById(R.id.tv_back_right);
        listView.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.iv_back_left).setOnClickListener(v -> onBackPressed());
        typeList.setOnItemClickListener((parent, view, position, id) -> {
            type = types.get(position).type;
            loadItems();
        });
        rightView.setOnClickListener(v -> {
            analysis = !analysis;
            loadItems();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads whichever level is current each time the screen returns, so changes made in
        // screens opened from here show up.
        if (type == null) loadTypes();
        else loadItems();
    }

    /**
     * Type codes start at 1 while TYPE_NAMES starts at 0, so type "3" reads TYPE_NAMES[2].
     */
    private static String typeName(String type) {
        return TopicHelper.TYPE_NAMES[Integer.parseInt(type) - 1];
    }

    /**
     * Runs before each load so the title, the visible list and the right-hand button match the
     * level; with show false it reads type, so type must already be set.
     */
    private void showTypes(boolean show) {
        titleView.setText(show ? "我的收藏" : typeName(type));
        typeList.setVisibility(show ? View.VISIBLE : View.GONE);
        listView.setVisibility(show ? View.GONE : View.VISIBLE);
        rightView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    private void loadTypes() {
        showTypes(true);
        OkGo.<HttpResponse<List<MyCollectionResult>>>post("https://api.quizhub.example/app/Item/collectTypes")
                .tag(this)
                .params("app_random_id", App.getAgencyId())
                .execute(new ApiCallback<HttpResponse<List<MyCollectionResult>>>(this) {
                    @Override
                    public void onSuccess(Response<HttpResponse<List<MyCollectionResult>>> response) {
                        // Replacing types together with the adapter keeps click positions in step
                        // with the rows shown.
                        types = response.body().getData();
                        List<String> names = new ArrayList<>();
                        for (MyCollectionResult t : types) names.add(typeName(t.type) + "（" + t.count + "）");
                        typeList.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, names));
                    }
                });
    }

    private void loadItems() {
        showTypes(false);
        rightView.setText(analysis ? "练习" : "看解析");
        // A new adapter per load empties the list at once, and the wrapper shows its empty layout
        // until data arrives or when the server returns none.
        EmptyWrapperAdapter<TopicBean> adapter = new EmptyWrapperAdapter<>(analysis ? new MyCollectionAdapter2(this) : new CollectionAdapter(this));
        listView.setAdapter(adapter);
        OkGo.<HttpResponse<List<TopicBean>>>post("https://api.quizhub.example/app/Item/collectList")
                .tag(this)
                .params("app_random_id", App.getAgencyId())
                .params("type", type)
                .execute(new ApiCallback<HttpResponse<List<TopicBean>>>(this) {
                    @Override
                    public void onSuccess(Response<HttpResponse<List<TopicBean>>> response) {
                        adapter.setData(response.body().getData());
                    }
                });
    }

    @Override
    public void onBackPressed() {
        if (type == null) {
            super.onBackPressed();
            return;
        }
        // Clearing type makes onResume and showTypes treat the screen as the type list again.
        type = null;
        loadTypes();
    }
}
