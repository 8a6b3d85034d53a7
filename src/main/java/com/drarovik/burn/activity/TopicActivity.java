/*
 * Runs a question session whose questions, mode, timer and submit endpoint all live in the shared
 * TopicClient singleton. initEvery binds the audio service and registers for events, then either
 * shows questions already held by the client or fetches them with the client's url and params,
 * decoding the body into the client's class. showTopics wires the pager, page listener and
 * optional countdown. submit checks for unanswered and ungraded questions before calling send,
 * which stops the timer, locks the session and posts results, then shows the in-page report or,
 * for an early exit, finishes. Audio playback and the TopicPager page registry are exposed to the
 * question fragments.
 */
package com.drarovik.burn.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.drarovik.burn.activity.practise.TopicSheetAct;
import com.drarovik.burn.app.App;
import com.drarovik.burn.base.BaseActivity;
import com.drarovik.burn.dao.AudioEntity;
import com.drarovik.burn.event.EventHolder;
import com.drarovik.burn.event.FlagEvent;
import com.drarovik.burn.event.MarkerEvent;
import com.drarovik.burn.fragment.TopicChartFragment;
import com.drarovik.burn.fragment.TopicDataFragment;
import com.drarovik.burn.net.HttpResponse;
import com.drarovik.burn.net.callback.ApiCallback;
import com.drarovik.burn.net.convert.ResponseConverter;
import com.drarovik.burn.service.AudioPlayService;
import com.drarovik.burn.topic.TopicBean;
import com.drarovik.burn.topic.TopicClient;
import com.drarovik.burn.topic.TopicHelper;
import com.drarovik.burn.topic.TopicJumpEvent;
import com.drarovik.burn.topic.TopicPagerAdapter;
import com.drarovik.burn.topic.TopicResultEvent;
import com.drarovik.burn.utils.CacheStore;
import com.drarovik.burn.utils.ListUtils;
import com.drarovik.burn.utils.PrefsStore;
import com.drarovik.burn.utils.ToastUtils;
import com.drarovik.burn.view.dialog.CommonDialog;
import com.drarovik.burn.view.dialog.IDialog;
import com.drarovik.tcburn.R;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;
import java.util.Map;

/**
 * 做题页：题目与设置都在 TopicClient 中（有 url 时按 pam 拉取），交卷到 submit_url 后显示解析和报告
 */
public class TopicActivity extends BaseActivity {
    private TopicPager pager;
    private TextView titleView, timeView, collectView, submitView;
    private View reportView;
    private CountDownTimer countDown;
    /**
     * Milliseconds left on the countdown. It is updated on every tick and fed into the result, so
     * the recorded time reflects when the user stopped.
     */
    private long remain;
    /**
     * Index of the page last shown; the page listener uses it to find the view being left.
     */
    private int page;
    /**
     * submitted is set once send runs: it skips the back-press dialog and opens the answer sheet
     * in mode 1 instead of 2. autoPlay makes each newly shown page start its audio.
     */
    private boolean submitted, autoPlay;
    private String playingUrl;
    /**
     * Null until the service binds and after it disconnects; every audio method below checks it,
     * so calls made before binding do nothing.
     */
    private AudioPlayService.PlaybackBinder player;
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            player = (AudioPlayService.PlaybackBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            player = null;
        }
    };

    @Override
    protected int getContentView() {
        return R.layout.activity_topic;
    }

    @Override
    protected void initEvery() {
        pager = findViewById(R.id.vp_topic);
        titleView = findViewById(R.id.tv_top_name);
        timeView = findViewById(R.id.tv_time);
        collectView = findViewById(R.id.tv_collect);
        submitView = findViewById(R.id.tv_submit);
        reportView = findViewById(R.id.sv_report);
        findViewById(R.id.iv_back_left).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.tv_sheet).setOnClickListener(v -> TopicSheetAct.Launcher.start(pager.getCurrentItem(), submitted ? 1 : 2, this));
        findViewById(R.id.btn_analysis).setOnClickListener(v -> reportView.setVisibility(View.GONE));
        submitView.setOnClickListener(v -> submit(0));
        collectView.setOnClickListener(v -> toggleCollect());
        // Registered here and unregistered in onDestroy; the subscribers below rely on pager
        // having been assigned first.
        EventBus.getDefault().register(this);
        bindService(new Intent(this, AudioPlayService.class), connection, BIND_AUTO_CREATE);
        TopicClient client = TopicClient.getInstance();
        // No url means the caller loaded the questions already, and a non-empty list also skips
        // the fetch, as when returning to a session still in memory.
        if (client.getUrl() == null || !client.getTopic().isEmpty()) {
            showTopics();
            return;
        }
        OkGo.<HttpResponse>post(getString(client.getUrl())).tag(this).params(toParams(client.getPam()))
                .execute(new ApiCallback<HttpResponse>(this, true) {
                    // The body's generic type is known only at runtime, so
                    // TypeToken.getParameterized builds HttpResponse parameterised with the
                    // client's class; if getmClass returns X, the body decodes as HttpResponse<X>.
                    @Override
                    public HttpResponse convertResponse(okhttp3.Response response) throws Throwable {
                        // 返回类型由 TopicClient.mClass 决定
                        return new ResponseConverter<HttpResponse>(TypeToken.getParameterized(HttpResponse.class, client.getmClass()).getType()).convertResponse(response);
                    }

                    @Override
                    public void onSuccess(Response<HttpResponse> response) {
                        // Questions are extracted from the body and stored through TopicHelper
                        // before showTopics reads them back from the client.
                        TopicHelper.initTopics(TopicHelper.extractTopics(response.body()));
                        showTopics();
                    }

                    @Override
                    public void onError(Response<HttpResponse> response) {
                        super.onError(response);
                        ToastUtils.show(response.getException().getMessage());
                        // A failed fetch closes the screen, since there is nothing to show.
                        finish();
                    }
                });
    }

    private static HttpParams toParams(Map<String, Object> map) {
        HttpParams params = new HttpParams();
        // Every value goes through String.valueOf, so numbers are sent as decimal text and a null
        // value as the text "null".
        for (Map.Entry<String, Object> e : map.entrySet()) params.put(e.getKey(), String.valueOf(e.getValue()));
        return params;
    }

    private void showTopics() {
        TopicClient client = TopicClient.getInstance();
        // Covers both an empty list already held by the client and an empty fetch result.
        if (client.getTopic().isEmpty()) {
            ToastUtils.show("暂无题目");
            finish();
            return;
        }
        // Modes without a submit url only reveal answers, so the button is labelled for analysis
        // rather than hand-in.
        submitView.setText(client.getSubmit_url() == null ? "解析" : "交卷");
        pager.setAdapter(new TopicPagerAdapter(getSupportFragmentManager(), client.getMode()));
        // Resumes at the saved index. The listener is added afterwards and showPage is called
        // directly, because the initial position never goes through onPageSelected.
        pager.setCurrentItem(client.getCurrentIndex(), false);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // 收起离开那一页（问答题）弹出的软键盘
                View left = pager.findViewFromObject(page);
                // page still holds the old index here, because showPage updates it only on the
                // next line.
                if (left != null) ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(left.getWindowToken(), 0);
                showPage(position);
            }
        });
        showPage(pager.getCurrentItem());
        remain = client.getTimer();
        // A timer of zero or less means an untimed session: no countdown starts and the time label
        // keeps its layout visibility.
        if (remain <= 0) return;
        timeView.setVisibility(View.VISIBLE);
        countDown = new CountDownTimer(remain, 1000) {
            @Override
            public void onTick(long ms) {
                remain = ms;
                timeView.setText(TopicHelper.formatDuration(ms));
            }

            @Override
            public void onFinish() {
                remain = 0;
                // When time runs out, send is called directly with status 1, skipping both the
                // unanswered confirmation and the grading check in submit.
                send(1);
            }
        }.start();
    }

    private void showPage(int position) {
        page = position;
        // The client's current index is kept in step, so the grading check in submit returns to
        // this page.
        TopicClient.getInstance().setCurrentIndex(position);
        TopicBean topic = TopicClient.getInstance().getTopic().get(position);
        // Position 0 in a 20-question set reads "1/20".
        titleView.setText((position + 1) + "/" + TopicClient.getInstance().getTopic().size());
        collectView.setText(topic.isFavorites() ? "已收藏" : "收藏");
        if (autoPlay && !ListUtils.isEmpty(topic.audio_address)) playAudio(topic.audio_address, position);
    }

    private void toggleCollect() {
        // The question is captured now, so a success flips the same question even if the user has
        // since swiped to another page.
        TopicBean topic = TopicClient.getInstance().getTopic().get(pager.getCurrentItem());
        OkGo.<HttpResponse<Object>>post(topic.isFavorites() ? "https://api.quizhub.example/app/Item/cancelCollect" : "https://api.quizhub.example/app/Item/collect")
                .tag(this)
                .params("app_random_id", App.getAgencyId())
                .params("item_id", topic.getId())
                .execute(new ApiCallback<HttpResponse<Object>>(this) {
                    @Override
                    public void onSuccess(Response<HttpResponse<Object>> response) {
                        // The local flag flips only after the server accepts, so a failed request
                        // leaves the label unchanged.
                        topic.setFavorites(topic.isFavorites() ? 0 : 1);
                        collectView.setText(topic.isFavorites() ? "已收藏" : "收藏");
                    }

                    @Override
                    public void onError(Response<HttpResponse<Object>> response) {
                        super.onError(response);
                        ToastUtils.show(response.getException().getMessage());
                    }
                });
    }

    /**
     * step 0 先确认未做的题，1 再等问答题批阅完，然后交卷
     */
    private void submit(int step) {
        TopicClient client = TopicClient.getInstance();
        // Counted once and used in the confirmation text; with 3 unanswered, the dialog asks to
        // hand in despite 3 unanswered questions.
        int left = TopicHelper.countUnanswered();
        // Applies only with a submit url and at step 0. Confirming calls submit(1), which skips
        // this check but still runs the grading check below.
        if (client.getSubmit_url() != null && step == 0 && left > 0) {
            new CommonDialog.Builder(this).setContent("还有" + left + "道题未作答，确定交卷吗？")
                    .setNegativeButton(IDialog::dismiss)
                    .setPositiveButton(dialog -> {
                        dialog.dismiss();
                        submit(1);
                    }).show();
            return;
        }
        // A count above zero means some written answers still need grading: a MarkerEvent is
        // posted, the pager returns to the client's current index, and the hand-in waits for the
        // user to try again.
        if (client.getSubmit_url() != null && TopicHelper.gradeSubjectiveTopics() > 0) {
            EventBus.getDefault().post(new MarkerEvent());
            pager.setCurrentItem(client.getCurrentIndex());
            ToastUtils.show("请先批阅问答题，再交卷");
            return;
        }
        send(1);
    }

    /**
     * status 1 交卷，0 中途退出时保存进度；没有 submit_url 的模式只显示解析
     */
    private void send(int status) {
        // Stopping the timer first keeps onFinish from calling send a second time.
        if (countDown != null) countDown.cancel();
        TopicClient client = TopicClient.getInstance();
        // The result is built from remain before any request, so the time used reflects the moment
        // of submission.
        TopicResultEvent event = TopicHelper.buildResultEvent(remain, status);
        // Set for both statuses and before the request returns, so the session is locked and the
        // submit button hidden whether or not the post succeeds.
        submitted = true;
        submitView.setVisibility(View.GONE);
        if (status == 1) EventBus.getDefault().post(new MarkerEvent());
        // Without a submit url nothing is sent; the session only switches to the submitted state.
        if (client.getSubmit_url() == null) return;
        OkGo.<HttpResponse<Object>>post(getString(client.getSubmit_url())).tag(this).params(toParams(event.map))
                .execute(new ApiCallback<HttpResponse<Object>>(this, true, "正在提交...") {
                    @Override
                    public void onSuccess(Response<HttpResponse<Object>> response) {
                        // Marks the event as accepted before the report or other listeners read
                        // it.
                        event.submit_result = true;
                        // a burn changes the 焚题 tab's count and burned list
                        if (client.getMode() == 15) EventBus.getDefault().post(new FlagEvent(true));
                        // Status 0 is the save-on-exit path from onBackPressed, so the screen
                        // closes; status 1 shows the report inline.
                        if (status == 0) finish();
                        else showReport(event);
                    }

                    @Override
                    public void onError(Response<HttpResponse<Object>> response) {
                        super.onError(response);
                        ToastUtils.show(response.getException().getMessage());
                        // After an error, an exit still closes the screen, but a failed hand-in
                        // stays open with the session already locked.
                        if (status == 0) finish();
                    }
                });
    }

    private void showReport(TopicResultEvent event) {
        TopicHelper.fillReport(event);
        // total counts every question, answered or not. The text shows either the score or a
        // correct rate from formatPercent, such as formatPercent(8, 10) for 8 correct of 10.
        // use_time is in seconds, so it is multiplied by 1000 for formatDuration and omitted when
        // zero.
        int total = TopicClient.getInstance().getTopic().size();
        ((TextView) findViewById(R.id.tv_report)).setText((event.isScore ? "得分：" + event.score : "正确率：" + TopicHelper.formatPercent(event.correct_num, total) + "%")
                + "\n共" + total + "题，已答" + event.completion_num + "题，答对" + event.correct_num + "题"
                + (event.use_time > 0 ? "，用时" + TopicHelper.formatDuration(event.use_time * 1000) : ""));
        // The chart and data fragments are added only when knowledge points exist; otherwise the
        // report shows just the text.
        if (!event.getKnows().isEmpty()) getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_chart, TopicChartFragment.newInstance(event))
                .replace(R.id.fl_data, TopicDataFragment.newInstance(event)).commitAllowingStateLoss();
        reportView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        TopicClient client = TopicClient.getInstance();
        // Leaves without saving when the session is already submitted, when the client turns the
        // dialog off, when there is nowhere to submit, or when nothing has been answered because
        // the unanswered count equals the total.
        if (submitted || !client.isDialog() || client.getSubmit_url() == null || TopicHelper.countUnanswered() == client.getTopic().size()) {
            finish();
            return;
        }
        new CommonDialog.Builder(this).setContent("确定退出吗？已做的题目将保存进度")
                .setNegativeButton(IDialog::dismiss)
                .setPositiveButton(dialog -> {
                    dialog.dismiss();
                    // A confirmed exit saves progress through send(0), which finishes the screen
                    // once the post returns.
                    send(0);
                }).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJump(TopicJumpEvent event) {
        // Jumps without animation to the index sent in the event.
        pager.setCurrentItem(event.index, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNext(EventHolder event) {
        // Advances one page; ViewPager clamps the index, so on the last page this stays put.
        pager.setCurrentItem(pager.getCurrentItem() + 1);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The whole TopicClient is stored under this key whenever state is saved, so a later read
        // of the key can recover the session.
        PrefsStore.getInstance(this).putObject("TOPICCACHEKEY", TopicClient.getInstance());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDown != null) countDown.cancel();
        EventBus.getDefault().unregister(this);
        // Unbinding matches the bindService in initEvery, and cancelling by tag drops requests
        // whose callbacks would otherwise touch this destroyed screen.
        unbindService(connection);
        OkGo.getInstance().cancelTag(this);
    }

    public TopicPager getViewPager() {
        return pager;
    }

    public boolean isAudioPlaying() {
        return player != null && player.isPlaying();
    }

    public String getPlayingUrl() {
        return playingUrl;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * 离线试卷已下载的音频从本地文件播放
     */
    public void playAudio(String url, int position) {
        if (player == null) return;
        playingUrl = url;
        List<AudioEntity> local = CacheStore.queryByUrl(url);
        // The local file is used only when the first cache record for the url has status 1;
        // otherwise the audio streams from the url.
        player.play(local.size() > 0 && local.get(0).getStatus() == 1 ? local.get(0).getPath() : url, position);
    }

    public void pauseAudio() {
        if (player != null) player.pause();
    }

    public void resumeAudio() {
        if (player != null) player.resume();
    }

    public void replayAudio() {
        if (player != null) player.restart();
    }

    public void seekAudioTo(int ms) {
        if (player != null) player.seekTo(ms);
    }

    /**
     * 题目 ViewPager：TopicFragment 按位置登记自己的视图
     */
    public static class TopicPager extends ViewPager {
        /**
         * Maps page positions to the views that fragments register; findViewFromObject returns
         * null for positions never registered.
         */
        private final SparseArray<View> pages = new SparseArray<>();

        public TopicPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void setObjectForPosition(View view, int position) {
            pages.put(position, view);
        }

        public View findViewFromObject(int position) {
            return pages.get(position);
        }
    }
}
