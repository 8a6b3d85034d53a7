/*
 * Runs the random-practice tab: loadData fetches the user's question-bank products for the current
 * exam and agency id, and setupPickers builds a product picker and a subject picker from them. The
 * picked product and subject are kept in shared fields (bankName, subjectName, subjectId) that the
 * start and history buttons read. Start configures the shared TopicClient and opens TopicActivity.
 * With no data, the buttons and labels open a countdown dialog that switches the main tab to the
 * shop. Data reloads on pull-to-refresh, on EventBus events and when the exam id changes, and
 * visible time is recorded between resume and hide or stop.
 */
package com.drarovik.burn.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allen.library.SuperButton;
import com.drarovik.burn.activity.CommonPickerActivity;
import com.drarovik.burn.activity.LoginAct;
import com.drarovik.burn.activity.MainTabAct;
import com.drarovik.burn.activity.TopicActivity;
import com.drarovik.burn.app.App;
import com.drarovik.burn.bean.BurnBean;
import com.drarovik.burn.event.FlagEvent;
import com.drarovik.burn.event.TextEvent;
import com.drarovik.burn.net.HttpResponse;
import com.drarovik.burn.net.callback.ApiCallback;
import com.drarovik.burn.topic.TopicBean;
import com.drarovik.burn.topic.TopicClient;
import com.drarovik.burn.utils.ListUtils;
import com.drarovik.burn.utils.Logger;
import com.drarovik.burn.utils.PrefsStore;
import com.drarovik.burn.utils.StringUtils2;
import com.drarovik.burn.utils.ViewUtils;
import com.drarovik.burn.view.SmartRefreshLayout;
import com.drarovik.burn.view.dialog.CommonDialog;
import com.drarovik.burn.view.dialog.IDialog;
import com.drarovik.tcburn.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BurnFragment extends Fragment implements View.OnClickListener, OnRefreshListener {
    /**
     * Kept across view recreation, so the layout is inflated once and reused.
     */
    View rootView;
    RelativeLayout subjectLayout, detailLayout;
    private SuperButton didButton, startButton;
    private SmartRefreshLayout refreshLayout;
    /**
     * True while the tab is hidden; onStop reads it so a span already recorded by onHiddenChanged
     * is not recorded again.
     */
    private boolean isHidden;
    private TextView subjectNameText, remainNumberText, bankNameText;
    /**
     * Set by showCountdownDialog and rewritten by the countdown timer on each tick.
     */
    TextView countdownText = null;
    private CommonDialog countdownDialog;
    /**
     * The current selection, filled by setupPickers and the picker callbacks; examId is the exam
     * the data was loaded for, compared with App.getExamId() to decide on a reload.
     */
    private String subjectId, subjectName, bankName, examId;
    private com.bigkoo.pickerview.view.OptionsPickerView bankPicker;// 题库选择器
    private com.bigkoo.pickerview.view.OptionsPickerView subjectPicker;// 科目选择器
    /**
     * Null or empty means there are no products, and the start and history buttons then show the
     * countdown dialog instead.
     */
    private List<BurnBean> burnList = new ArrayList<>();// 总数据
    private ImageView explainImage, midImage;
    private View dialogView;
    private CountDownTimer countDownTimer;
    /**
     * Millisecond timestamps; visible time is ceil((pauseTime - resumeTime) / 1000) seconds.
     */
    private long pauseTime, resumeTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The isRegistered check keeps repeated view creation from passing this instance to register()
        // again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fgm_main_burn, null);
        }
        // A reused view may still be attached to the container of the previous creation; Android
        // refuses to add a child that already has a parent, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must come before bindListeners, which sets listeners on the views looked up here.
        initViews();
        bindListeners();
    }

    /**
     * 弹出倒计时对话框，引导前往商城
     */
    private void showCountdownDialog() {
        // Each call inflates a new dialog view and builds a new dialog, so countdownText points at
        // the latest one.
        dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_timertask, null);
        if (dialogView != null) {
            countdownText = dialogView.findViewById(R.id.tv_click);
        }
        countdownDialog = new CommonDialog.Builder(getContext())
                .setDialogView(dialogView)
                .setCancelable(false)
                .setCancelableOutSide(false)
                .show();
        // Cancelling the timer first keeps its onFinish from dismissing the dialog and switching
        // tabs a second time.
        countdownText.setOnClickListener(view -> {
            countDownTimer.cancel();
            if (countdownDialog.isVisible())
                countdownDialog.dismiss();
            ((MainTabAct) getActivity()).switchTab(1);// 跳转到商城页面
            PrefsStore.recordEvent("shop_centre_burn", "0");
        });
        // Relies on countDownTimer having been created in initViews.
        countDownTimer.start();
    }

    /***
     * Desc {数据获取 }
     */
    private void loadData(boolean isShowProgress) {
        // Without an agency id there is nothing to request, so the refresh spinner stops and the
        // labels go back to their prompts; burnList and the pickers keep their earlier values.
        if (ListUtils.isEmpty(App.getAgencyId())) {
            refreshLayout.finishRefresh(0);
            bankNameText.setText("请选择题库产品");
            subjectNameText.setText("请选择考试科目");
            remainNumberText.setVisibility(View.INVISIBLE);
            return;
        }
        // onDestroyView() cancels this request through the same tag.
        PostRequest<HttpResponse<List<BurnBean>>> request = OkGo.<HttpResponse<List<BurnBean>>>post("https://api.quizbank.example/app/Burn/getUserBurn")
                .tag(getContext())
                .params("exam_id", App.getExamId())
                .params("app_random_id", App.getAgencyId());
        // isShowProgress is passed on to ApiCallback; every call in this class passes false.
        request.execute(new ApiCallback<HttpResponse<List<BurnBean>>>(getActivity(), isShowProgress) {
            @Override
            public void onSuccess(Response<HttpResponse<List<BurnBean>>> response) {
                // An empty answer clears both pickers and burnList, so later taps on the labels
                // and buttons go to the login check or the countdown dialog.
                if (ListUtils.isEmpty(response) || ListUtils.isEmpty(response.body().getData())) {
                    bankPicker = null;
                    subjectPicker = null;
                    burnList = null;
                    bankNameText.setText("请选择题库产品");
                    subjectNameText.setText("请选择考试科目");
                    remainNumberText.setVisibility(View.INVISIBLE);
                    return;
                }
                burnList = response.body().getData();
                // setupPickers also picks the first product and subject as the defaults.
                if (ListUtils.isEmpty(burnList)) return;
                setupPickers(burnList);
            }


            @Override
            public void onError(Response<HttpResponse<List<BurnBean>>> response) {
                super.onError(response);
                remainNumberText.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Ends the pull-to-refresh animation once the request completes, whatever its
                // result.
                refreshLayout.finishRefresh(0);
            }
        });
    }

    private void bindListeners() {
        subjectLayout.setOnClickListener(this);
        detailLayout.setOnClickListener(this);
        didButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        explainImage.setOnClickListener(this);
        midImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrefsStore.recordEvent("burn_image_area", "0");
            }
        });
    }

    private void initViews() {
        subjectLayout = rootView.findViewById(R.id.relay_sub);
        bankNameText = rootView.findViewById(R.id.tv_subjectname);
        detailLayout = rootView.findViewById(R.id.relay_detail);
        subjectNameText = rootView.findViewById(R.id.tv_litsubName);
        didButton = rootView.findViewById(R.id.btn_did);
        startButton = rootView.findViewById(R.id.btn_start);
        remainNumberText = rootView.findViewById(R.id.tv_remain_number);
        refreshLayout = rootView.findViewById(R.id.fresh_burn);
        explainImage = rootView.findViewById(R.id.iv_explain);
        midImage = rootView.findViewById(R.id.iv_mid);

        // Only pull-down refresh is used; there is no paging here.
        refreshLayout.setEnableLoadMore(false);
        remainNumberText.setVisibility(View.INVISIBLE);
        // Snapshot of the exam id that onResume and onHiddenChanged compare against to detect a
        // switch.
        examId = App.getExamId();
        // Counts 6200 ms down with a tick each second; integer division shows 6 on the first tick
        // (6200 / 1000), then 5 and so on, and onFinish closes the dialog and opens the shop tab.
        countDownTimer = new CountDownTimer(6200, 1000) {
            @SuppressLint("SetTextI18n")
            @Override
            public void onTick(long millisUntilFinished) {
                countdownText.setText("去商城看看（" + millisUntilFinished / 1000 + "秒）");
            }

            @Override
            public void onFinish() {
                // The dialog exists only once showCountdownDialog has run.
                if (countdownDialog != null) {
                    countdownDialog.dismiss();
                    ((MainTabAct) getActivity()).switchTab(1);// 跳转到商城页面
                }
            }
        };
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Order of checks: log the tap, then require a login, then require loaded products,
            // and only then start.
            case R.id.btn_start:// 随机燃题
                PrefsStore.recordEvent("burn_start_click", "0");
                if (StringUtils2.isEmptyString(App.getUid())) {//判断是否登录
                    startActivity(new Intent(getActivity(), LoginAct.class));
                    return;
                }
                if (ListUtils.isEmpty(burnList)) {
                    showCountdownDialog();
                    return;
                }
                // Always requests page 1 of the random "quell" set for the currently selected
                // subjectId.
                startBurn("quell", 1);
                break;
            case R.id.btn_did:// 答题历史，进入试卷记录
                if (StringUtils2.isEmptyString(App.getUid())) {//判断是否登录
                    startActivity(new Intent(getActivity(), LoginAct.class));
                    return;
                }
                if (ListUtils.isEmpty(burnList)) {
                    showCountdownDialog();
                    return;
                }
                // Opens the record picker with code 131, the full product list and the current
                // product and subject names.
                CommonPickerActivity.start(getContext(), 131, burnList, subjectId, bankName, subjectName);
                break;
            case R.id.iv_explain:// 说明
                new CommonDialog.Builder(getContext()).setContent(getContext().getString(R.string.burn_tip)).setScreenWidthP(0.8f).setPositiveButton("我知道了", IDialog::dismiss).setCancelable(true).setCancelableOutSide(true).show();
                break;
            case R.id.relay_detail:// 考试科目
                // An existing picker is shown even without a login check; the login check and
                // dialog apply only when no picker was built.
                if (!ListUtils.isEmpty(subjectPicker)) {
                    subjectPicker.show();
                    return;
                }
                if (StringUtils2.isEmptyString(App.getUid())) {//判断是否登录
                    startActivity(new Intent(getActivity(), LoginAct.class));
                    return;
                }
                showCountdownDialog();
                break;
            case R.id.relay_sub:// 题库产品
                if (!ListUtils.isEmpty(bankPicker)) {
                    bankPicker.show(view);
                    return;
                }
                if (StringUtils2.isEmptyString(App.getUid())) {//判断是否登录
                    startActivity(new Intent(getActivity(), LoginAct.class));
                    return;
                }
                showCountdownDialog();
                break;
        }
    }

    /**
     * 开始燃题
     *
     * @param type 随机 quell
     */
    private void startBurn(String type, int page) {
        // Request parameters for the burn question list: up to 500 items of the given type and
        // page for the selected subject.
        HashMap<String, Object> pam = new HashMap<>();
        pam.put("app_random_id", App.getAgencyId());
        pam.put("subject_id", subjectId);
        pam.put("type", type);
        pam.put("page", page);
        pam.put("limit", 500);
        // Resets the shared TopicClient's current topic, index and record id and configures it
        // before TopicActivity is started.
        TopicClient.getInstance().setmTopic(null)
                .setIsUnified(0)//是否使用统一答卷接口
                .setCurrentIndex(0)
                .setUrl(R.string.api_startBurn_url)
                .setmClass(TopicBean[].class)
                .setSubjectId(subjectId)
                .setPam(pam)
                .setSubmit_url(R.string.api_submitBurn_url)
                .setMode(15)
                .setPracticeMode(true)
                .setContinue(true)//是否继续上次做题结果
                .setTimer(0)//倒计时
                .setOldShowAnswer(false)
                .setRord(false)//是否支持切题
                .setLocation(true)//考试状态下是否提示位置
                .setDialog(true)//提示对话框
                .setRealSourceName("burned")
                .setRealSourceId("0")
                .setScore(0)//卷总分
                .setRecordId(null);// recordID;
        // The activity is started only after the TopicClient setup above has finished.
        Intent intent = new Intent(getActivity(), TopicActivity.class);
        getContext().startActivity(intent);
    }

    @SuppressLint("SetTextI18n")
    private void setupPickers(List<BurnBean> burnBeans) {
        // The first product is the default selection, so a refresh always returns to product 0 and
        // its first subject.
        if (ListUtils.isEmpty(burnBeans) || burnBeans.size() == 0) {
            return;
        }
        //默认选取前面第一个题库产品
        bankName = burnBeans.get(0).getName();
        bankNameText.setText(bankName);
        remainNumberText.setVisibility(View.VISIBLE);
        // 题库产品选择器
        bankPicker = ViewUtils.createPickerView(getContext(), (options1, option2, options3, v) -> {
            BurnBean burnBean = burnBeans.get(options1);
            bankNameText.setText(burnBean.getName());
            bankName = burnBean.getName();
            updateSubject(burnBean);
        }, burnBeans);
        // 考试科目选择器
        List<BurnBean.Subject> subjectBeans = burnBeans.get(0).getSubject();
        // If the first product has no subjects, this returns with the subject label, subjectId and
        // subjectPicker left as they were.
        if (ListUtils.isEmpty(subjectBeans) || subjectBeans.size() == 0) return;
        subjectName = subjectBeans.get(0).getSubjectname();
        subjectNameText.setText(subjectName);
        subjectId = subjectBeans.get(0).getSubjectid();
        subjectPicker = ViewUtils.createPickerView(getContext(), (options1, option2, options3, v) -> {
            BurnBean.Subject subject = subjectBeans.get(options1);
            subjectNameText.setText(subject.getSubjectname());
            subjectName = subject.getSubjectname();
            subjectId = subject.getSubjectid();
            remainNumberText.setText("剩余：" + subject.getItem_count() + "道");
        }, subjectBeans);
        // Shows the count of the default subject; the picker callback updates it on later picks.
        remainNumberText.setText("剩余：" + subjectBeans.get(0).getItem_count() + "道");
    }

    /**
     * 更新剩余科目
     */
    @SuppressLint("SetTextI18n")
    private void updateSubject(BurnBean burnBean) {
        // With no subjects only the label changes; subjectId and subjectPicker keep the previous
        // product's values.
        if (ListUtils.isEmpty(burnBean.getSubject())) {
            subjectNameText.setText("沒有课程内容");
            return;
        }
        subjectName = burnBean.getSubject().get(0).getSubjectname();
        subjectNameText.setText(subjectName);
        List<BurnBean.Subject> subjectBeans = burnBean.getSubject();
        // 考试科目选择器
        subjectPicker = ViewUtils.createPickerView(getContext(), (options1, option2, options3, v) -> {

            BurnBean.Subject subject = subjectBeans.get(options1);
            subjectNameText.setText(subject.getSubjectname());
            subjectName = subject.getSubjectname();
            subjectId = subject.getSubjectid();
            remainNumberText.setText("剩余：" + subject.getItem_count() + "道");
        }, subjectBeans);
        // Defaults to the product's first subject, the same way setupPickers chooses the default.
        subjectId = subjectBeans.get(0).getSubjectid();
        remainNumberText.setText("剩余：" + burnBean.getSubject().get(0).getItem_count() + "道");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels requests carrying the getContext() tag set in loadData, and the shop countdown.
        OkGo.getInstance().cancelTag(getContext());
        // Pairs with the register call in onCreateView, which registers again when the view is
        // next created.
        EventBus.getDefault().unregister(this);
        if (countDownTimer != null) countDownTimer.cancel();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Pull-to-refresh reloads without a progress dialog.
        loadData(false);
    }

    /**
     * 收到事件后重新加载数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(TextEvent event) {
        // Any TextEvent triggers a reload.
        loadData(false);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshData(FlagEvent event) {
        // Reloads only when the event's flag is true.
        if (event.getFlag() == true) {
            loadData(false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            Logger.logDebug("onHiddenChanged   hi不可见！  ");
            // For example, resumeTime 10000 and pauseTime 12500 give ceil(2.5) = 3.0, recorded as
            // the string "3.0".
            pauseTime = System.currentTimeMillis();
            double duration = Math.ceil((pauseTime - resumeTime) / 1000.0);
            Logger.logDebug("    发送数据----- ");
            PrefsStore.recordEvent("burn_main_view_time", duration + "");
            isHidden = true;
        } else {
            Logger.logDebug("onHiddenChanged   -  hi 可见 ---  ");
            isHidden = false;
            // Restarts the visible-time span when the tab is shown again.
            resumeTime = System.currentTimeMillis();
            // Reloads only if the exam changed while the tab was hidden.
            if (!examId.equals(App.getExamId())) {
                examId = App.getExamId();
                loadData(false);
                System.currentTimeMillis();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.logDebug("onHiddenChanged    onResume - 可见  ");
        resumeTime = System.currentTimeMillis();
        // Reloads when the exam changed or no products are loaded; the refresh layout has this
        // fragment as its refresh listener.
        if (!examId.equals(App.getExamId()) || ListUtils.isEmpty(burnList)) {
            examId = App.getExamId();
            refreshLayout.autoRefresh();
        }
        // A tab that stays hidden is still hidden after the app comes back.
        isHidden = isHidden();

    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.logDebug("onHiddenChanged    - onStop 不可见  ");
        pauseTime = System.currentTimeMillis();
        double duration = Math.ceil((pauseTime - resumeTime) / 1000.0);
        // When the tab is hidden, onHiddenChanged already recorded the visible span, so it is not
        // recorded twice.
        if (!isHidden) {
            Logger.logDebug("    记录数据----- ");
            PrefsStore.recordEvent("burn_main_view_time", duration + "");
        }
    }
}
