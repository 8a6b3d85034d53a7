/*
 * Shows a paged list of items for a chosen book and subject, loaded from the server, and starts a
 * practice session over the items loaded so far. start() packs the type, the book list, an
 * optional subject id and two optional labels into the intent. initEvery reads them and then
 * builds the views; for type 131, setupPickers builds a book picker and a subject picker from the
 * book list and requests the first page. Picking a book rebuilds the subject picker through
 * onBeanSelected, and picking a subject stores subjectId and reloads from page 1. Pull-to-refresh
 * and load-more both go through loadData, which keeps pageIndex in step with the requests.
 */
package com.drarovik.burn.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allen.library.SuperButton;
import com.drarovik.burn.adapter.MyCollectionAdapter;
import com.drarovik.burn.app.App;
import com.drarovik.burn.base.BaseActivity;
import com.drarovik.burn.base.EmptyWrapperAdapter;
import com.drarovik.burn.bean.BurnBean;
import com.drarovik.burn.net.HttpResponse;
import com.drarovik.burn.net.callback.ApiCallback;
import com.drarovik.burn.topic.TopicBean;
import com.drarovik.burn.topic.TopicClient;
import com.drarovik.burn.topic.TopicHelper;
import com.drarovik.burn.utils.ListUtils;
import com.drarovik.burn.utils.ViewUtils;
import com.drarovik.burn.view.SmartRefreshLayout;
import com.drarovik.tcburn.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.io.Serializable;
import java.util.List;

/**
 * Acts as its own refresh and load-more listener, so swipe gestures call onRefresh and onLoadMore
 * below.
 */
public class CommonPickerActivity extends BaseActivity implements OnRefreshLoadMoreListener{
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private EmptyWrapperAdapter adapter;
    private int actType;
    private RelativeLayout subLayout;
    private RelativeLayout detailLayout;
    private com.bigkoo.pickerview.view.OptionsPickerView bookPicker, subjectPicker;
    /**
     * The 1-based page last requested: a refresh resets it to 1, a load-more raises it before the
     * request, and a failed load-more lowers it again.
     */
    private int pageIndex = 1;
    private View backView;
    private TextView topNameView;
    private SuperButton bottomButton;
    private TextView subjectNameView;
    private TextView litSubNameView;
    /**
     * Sent with every page request. It comes from the intent, falls back to the first subject of
     * the first book when empty, and is replaced whenever a subject is picked.
     */
    private String subjectId;
    private List<BurnBean> pickBeans;//科目选择选项
    /**
     * Optional labels from the intent; when present they are shown instead of the first book's
     * name and the first subject's name.
     */
    private String knowName;
    private String subName;

    /**
     * The list is cast to Serializable for putExtra, so the list passed in must be a Serializable
     * implementation or the cast throws ClassCastException.
     */
    public static void start(Context mContext, int type, List<BurnBean> beans, String subjectid, String knowname, String subname) {
        Intent intent = new Intent(mContext, CommonPickerActivity.class);
        intent.putExtra("act", type);
        intent.putExtra("pickBean", (Serializable) beans);
        intent.putExtra("subjectId", subjectid);
        intent.putExtra("know_name", knowname);
        intent.putExtra("subName", subname);
        mContext.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_common_picker;
    }

    @Override
    protected void initEvery() {
        // readIntent has to run first, because initViews branches on actType and setupPickers
        // reads pickBeans, knowName, subName and subjectId.
        readIntent();
        initViews();
    }

    private void initViews() {
        subLayout = findViewById(R.id.relay_sub);
        detailLayout = findViewById(R.id.relay_detail);
        recyclerView = findViewById(R.id.rv_down);
        refreshLayout = findViewById(R.id.refresh);
        backView = findViewById(R.id.iv_back_left);
        topNameView = findViewById(R.id.tv_top_name);
        subjectNameView = findViewById(R.id.tv_subjectname);
        litSubNameView = findViewById(R.id.tv_litsubName);
        bottomButton = findViewById(R.id.btn_bottom);

        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);

        // Only this type creates the adapter and pickers, and loadData also sends a request only
        // for this type.
        if (actType == 131) {
            topNameView.setText("已焚题库");
            adapter = new EmptyWrapperAdapter<>(new MyCollectionAdapter(mContext));
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            recyclerView.setAdapter(adapter);
            // Besides building the pickers, this call requests the first page.
            setupPickers(pickBeans);
        }
        backView.setOnClickListener(view -> finish());

        refreshLayout.setOnRefreshLoadMoreListener(this);
        bottomButton.setOnClickListener(view -> {
            //开始做题
            startWrongPractice(view);
        });

        subLayout.setOnClickListener(view -> {
            showPicker(view);
        });
        detailLayout.setOnClickListener(view -> {
            showPicker(view);
        });
        refreshLayout.setOnRefreshListener(this);
    }

    /**
     * Sets up the shared TopicClient for a practice session and seeds TopicHelper with the
     * adapter's current items before it opens TopicActivity.
     */
    private void startWrongPractice(View btnView) {
        // Disabled so repeated taps cannot open the practice screen twice. onResume enables it
        // again when the user comes back.
        btnView.setEnabled(false);

        // The fetch URL and its parameters are cleared, the index and score start at 0, and the
        // submit URL is the only endpoint set.
        TopicClient.getInstance()
                .setIsUnified(-1)
                .setCurrentIndex(0)
                .setUrl(null)
                .setPam(null)
                .setSubmit_url(R.string.api_submit_my_wrong_url)
                .setMode(4)
                .setPracticeMode(true)
                .setContinue(false)
                .setTimer(0L)
                .setOldShowAnswer(false)
                .setRord(false)
                .setLocation(false)
                .setDialog(true)
                .setScore(0)
                .setRealSourceId("0")
                .setRealSourceName("error_prone");
        //设置题目源
        List<TopicBean> topics = adapter.getData();
        // Only the rows already loaded are passed on. After two pages of 10, for example, the
        // session gets 20 items whatever the server holds.
        TopicHelper.initTopics(topics);

        Intent intent = new Intent(mContext, TopicActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * popup 选择器
     *
     * @param view
     */
    private void showPicker(View view) {
        // Dispatches on the id of the tapped row: the detail row opens the subject picker, and the
        // sub row opens the book picker with the row passed as its view.
        switch (view.getId()) {
            case R.id.relay_detail:
                if (ListUtils.isEmpty(subjectPicker)) return;
                subjectPicker.show();
                break;

            case R.id.relay_sub:
                if (ListUtils.isEmpty(bookPicker)) return;
                bookPicker.show(view);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        bottomButton.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the requests that loadData tagged with this activity, so no callback runs
        // against a destroyed screen.
        OkGo.getInstance().cancelTag(this);
    }

    /**
     * 加载已焚题目
     *
     * @param isRefresh
     */
    private void loadData(boolean isRefresh) {
        // Example: a refresh asks for page 1, two load-mores then ask for pages 2 and 3, and the
        // next refresh goes back to 1.
        if (isRefresh) pageIndex = 1;
        else pageIndex++;
        if (actType == 131) {
            // Each request asks for at most 10 rows of the given page for the current subjectId.
            OkGo.<HttpResponse<List<TopicBean>>>post("https://api.quizbank.example/app/Burn/getBurnItem")
                    .tag(this)
                    .params("app_random_id", App.getAgencyId())
                    .params("subject_id", subjectId)
                    .params("type", "burn")
                    .params("page", pageIndex)
                    .params("limit", 10)
                    .execute(new ApiCallback<HttpResponse<List<TopicBean>>>(this, true) {
                        @Override
                        public void onSuccess(Response<HttpResponse<List<TopicBean>>> response) {
                            // Three cases: a refresh with rows replaces the list, a load-more with
                            // rows appends, and a refresh with no rows shows the empty view. A
                            // load-more that returns no rows matches none of them and leaves the
                            // list as it was. Either way both spinners stop.
                            if (isRefresh && !ListUtils.isEmpty(response.body().getData())) {
                                adapter.setData(response.body().getData());
                                if (refreshLayout.isRefreshing()) refreshLayout.finishRefresh();
                            } else if (!ListUtils.isEmpty(response.body().getData()) && !isRefresh) {
                                adapter.addData(response.body().getData());
                                if (refreshLayout.isLoading()) refreshLayout.finishLoadMore();
                                else if (refreshLayout.isRefreshing())
                                    refreshLayout.finishRefresh();
                            } else if (ListUtils.isEmpty(response.body().getData()) && isRefresh) {
                                adapter.showEmpty();
                            }
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                        }

                        @Override
                        public void onError(Response<HttpResponse<List<TopicBean>>> response) {
                            // A failed load-more asks for the same page next time.
                            if (!isRefresh) pageIndex--;
                            // Stops whichever spinner is running; on a failed refresh the list is
                            // replaced by the empty view.
                            if (refreshLayout.isLoading()) refreshLayout.finishLoadMore();
                            if (refreshLayout.isRefreshing()) refreshLayout.finishRefresh();
                            if (isRefresh) adapter.showEmpty();
                        }
                    });
        }
    }

    /**
     * 读取启动参数
     */
    private void readIntent() {
        // With no "act" extra the type defaults to 131.
        actType = getIntent().getIntExtra("act", 131);
        pickBeans = (List<BurnBean>) getIntent().getSerializableExtra("pickBean");
        subjectId = getIntent().getStringExtra("subjectId");
        knowName = getIntent().getStringExtra("know_name");
        subName = getIntent().getStringExtra("subName");
    }

    /**
     * 配置
     */
    private void setupPickers(final List<BurnBean> beans) {
        // With no books there is nothing to pick, so no picker is built and no request is made.
        if (ListUtils.isEmpty(beans) || beans.size() == 0) return;
        // The label uses knowName when one was passed and the first book's name otherwise.
        if (ListUtils.isEmpty(knowName)) subjectNameView.setText(beans.get(0).getName());
        else subjectNameView.setText(knowName);
        // Choosing a book updates the label and rebuilds the subject side through onBeanSelected.
        bookPicker = ViewUtils.createPickerView(mContext, new com.bigkoo.pickerview.listener.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                subjectNameView.setText(beans.get(options1).getName());
                BurnBean bookPickerBean = beans.get(options1);
                onBeanSelected(bookPickerBean);
            }
        }, beans);
        // The subject picker starts from the first book's subjects even when knowName labels a
        // different book.
        List<BurnBean.Subject> subjects = beans.get(0).getSubject();
        // If the first book has no subjects, the method returns before loadData, so the list stays
        // empty until the user picks another book.
        if (ListUtils.isEmpty(subjects) || subjects.size() == 0) return;
        if (ListUtils.isEmpty(subName))
            litSubNameView.setText(subjects.get(0).getSubjectname());
        else
            litSubNameView.setText(subName);
        // A subjectId passed in is kept; the first subject is used only when none was given.
        if (ListUtils.isEmpty(subjectId)) subjectId = subjects.get(0).getSubjectid();
        subjectPicker = ViewUtils.createPickerView(mContext, new com.bigkoo.pickerview.listener.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int option1, int options2, int options3, View v) {
                litSubNameView.setText(subjects.get(option1).getSubjectname());
                subjectId = subjects.get(option1).getSubjectid();
                // A new subject starts again from page 1 and replaces the list.
                loadData(true);
            }
        }, subjects);
        // First page request for the screen, made once both pickers exist.
        loadData(true);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        loadData(false);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        loadData(true);
    }


    /**
     * Rebuilds the subject picker from the chosen book's subjects, selects the first one and
     * reloads. A book without subjects only changes the label, so the previous subjectId and
     * subject picker stay in place.
     */
    private void onBeanSelected(BurnBean chapterPickerBean) {
        if (ListUtils.isEmpty(chapterPickerBean.getSubject())) {
            litSubNameView.setText("沒有課程内容");
            return;
        }
        litSubNameView.setText(chapterPickerBean.getSubject().get(0).getSubjectname());
        List<BurnBean.Subject> subjects = chapterPickerBean.getSubject();
        subjectPicker = ViewUtils.createPickerView(mContext, new com.bigkoo.pickerview.listener.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int option1, int options2, int options3, View v) {
                litSubNameView.setText(subjects.get(option1).getSubjectname());
                subjectId = subjects.get(option1).getSubjectid();
                loadData(true);
            }
        }, subjects);
        // Resets subjectId to the first subject so the request matches the label set above.
        subjectId = subjects.get(0).getSubjectid();
        loadData(true);
    }
}
