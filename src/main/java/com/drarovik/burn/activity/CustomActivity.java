/*
 * Lets the user pick an exam and one of its subjects, then configures the shared TopicClient and
 * opens TopicActivity for a test. The mode extra, which defaults to 1, chooses between two
 * variants. Mode 0 fetches one list and starts an assessment paper. Mode 1 fetches another list,
 * shows the chosen subject's question types in a three-column grid and builds a paper from the
 * types that are marked selected. setupPickers builds the exam and subject pickers and restores
 * the last exam and subject from PrefsStore under "PaperId" and "SubjectId", keys that the pickers
 * also write. When the server returns no exams, a dialog offers to open MainTabAct with pos 1.
 */
package com.drarovik.burn.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allen.library.SuperButton;
import com.blankj.utilcode.util.SizeUtils;
import com.drarovik.burn.adapter.FreeTypeAdapter;
import com.drarovik.burn.app.App;
import com.drarovik.burn.base.BaseActivity;
import com.drarovik.burn.bean.FreePapaerBean;
import com.drarovik.burn.bean.TopicParentBean;
import com.drarovik.burn.net.HttpResponse;
import com.drarovik.burn.net.callback.ApiCallback;
import com.drarovik.burn.topic.TopicBean;
import com.drarovik.burn.topic.TopicClient;
import com.drarovik.burn.utils.ListUtils;
import com.drarovik.burn.utils.PrefsStore;
import com.drarovik.burn.utils.ViewUtils;
import com.drarovik.burn.view.dialog.CommonDialog;
import com.drarovik.burn.view.dialog.IDialog;
import com.drarovik.tcburn.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CustomActivity extends BaseActivity implements View.OnClickListener {

    private View backView;
    private LinearLayout examLayout;
    private TextView examNameView;
    private LinearLayout subjectLayout;
    private TextView subjectNameView;
    private SuperButton startButton;
    /**
     * Read from the "id" extra; initContent and onClick act only on 0 and 1, so any other value
     * leaves the header empty and the start button inert.
     */
    private int mode;
    private TextView titleView;
    private TextView descView;
    private ImageView headImage;
    private RecyclerView freePaperList;
    private FreeTypeAdapter freePaperAdapter;
    /**
     * The exam list from the server; while it holds no entries, taps on the exam or subject row
     * open the buy dialog instead of a picker.
     */
    private List<FreePapaerBean> papers;
    private com.bigkoo.pickerview.view.OptionsPickerView examPicker;
    private com.bigkoo.pickerview.view.OptionsPickerView subjectPicker;
    /**
     * The subject the start button sends, set by setupPickers and by each subject or exam
     * selection.
     */
    private String currentSubjectId;
    /**
     * Holds the same list that was handed to the grid adapter, and onClick reads each entry's
     * isSelected flag from it. It is only assigned in mode 1.
     */
    private List<FreePapaerBean.SubjectsBean.TypeBean> selectedTypes;

    /**
     * The mode travels under the extra key "id", which readIntent reads back.
     */
    public static void start(Context mContext, int mode) {
        Intent intent = new Intent(mContext, CustomActivity.class);
        intent.putExtra("id", mode);
        mContext.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_zncp;
    }

    @Override
    protected void initEvery() {
        readIntent();
        initViews();
        // Order matters: initContent uses mode from readIntent and the views found in initViews.
        initContent();
    }

    private void initContent() {
        switch (mode) {
            case 0:
                headImage.setBackground(getResources().getDrawable(R.mipmap.zncp_tb));
                titleView.setText("智能测评");
                descView.setText("根据实际真题的难度、考点、分值等智能组卷，随时监测您的学习掌握情况。\n阶段测评下，需要您购买了相关题库，才可进行测评。");
                // An empty result shows the no-subject dialog instead of building pickers, so
                // examPicker and subjectPicker are only assigned once data arrives.
                OkGo.<HttpResponse<List<FreePapaerBean>>>get("https://api.quizbank.example/app/Assess/examSubjects")
                        .params("app_random_id", App.getAgencyId())
                        .execute(new ApiCallback<HttpResponse<List<FreePapaerBean>>>(this, true) {
                            @Override
                            public void onSuccess(Response<HttpResponse<List<FreePapaerBean>>> response) {
                                papers = response.body().getData();
                                if (ListUtils.isEmpty(papers)) {
                                    showNoSubjectDialog();
                                } else {
                                    setupPickers(papers);
                                }
                            }

                            @Override
                            public void onError(Response<HttpResponse<List<FreePapaerBean>>> response) {
                                super.onError(response);
                            }
                        });
                break;
            case 1:
                // Resizes the header image to 237 by 160 dp, converted to pixels by SizeUtils,
                // before setting its background.
                ViewGroup.LayoutParams lp = headImage.getLayoutParams();
                lp.width = SizeUtils.dp2px(237.0F);
                lp.height = SizeUtils.dp2px(160.0F);
                headImage.setBackground(getResources().getDrawable(R.mipmap.zyzjtb));
                titleView.setText("自由组卷");
                descView.setText("根据不同考试科目中的题型进行自由组卷，随时监测您的学习掌握情况。");
                startButton.setText("开始组卷");
                // The grid lists the current subject's question types three per row; setupPickers
                // fills it.
                freePaperAdapter = new FreeTypeAdapter(mContext);
                freePaperList.setLayoutManager(new GridLayoutManager(mContext, 3));
                freePaperList.setAdapter(freePaperAdapter);
                OkGo.<HttpResponse<List<FreePapaerBean>>>get("https://api.quizbank.example/app/FreePaper/getFreePaperIndex")
                        .params("app_random_id", App.getAgencyId())
                        .execute(new ApiCallback<HttpResponse<List<FreePapaerBean>>>(this, true) {
                            @Override
                            public void onSuccess(Response<HttpResponse<List<FreePapaerBean>>> response) {
                                papers = response.body().getData();
                                if (ListUtils.isEmpty(papers)) {
                                    showNoSubjectDialog();
                                } else {
                                    setupPickers(papers);
                                }
                            }

                            @Override
                            public void onError(Response<HttpResponse<List<FreePapaerBean>>> response) {
                                super.onError(response);
                            }
                        });
                break;
            default:
                break;
        }
    }

    /**
     * The positive button opens MainTabAct with pos 1, and the negative button only closes the
     * dialog.
     */
    private void showNoSubjectDialog() {
        new CommonDialog.Builder(mContext)
                .setTitle("提示")
                .setContent("您还未购买相关题库，无法进行测评！")
                .setPositiveButton("购买题库", dialog -> {
                    dialog.dismiss();
                    Intent intent = new Intent();
                    intent.setClass(mContext, MainTabAct.class);
                    intent.putExtra("pos", 1);
                    mContext.startActivity(intent);
                })
                .setCancelable(true)
                .setCancelableOutSide(true)
                .setNegativeButton("取消", dialog -> {
                    dialog.dismiss();
                })
                .show();
    }

    private void readIntent() {
        // The mode defaults to 1 when the extra is missing.
        mode = getIntent().getIntExtra("id", 1);
    }

    private void initViews() {
        backView = findViewById(R.id.iv_back_left);
        examLayout = findViewById(R.id.ll_exam);
        examNameView = findViewById(R.id.tv_exam_name);
        subjectLayout = findViewById(R.id.ll_mySubject);
        subjectNameView = findViewById(R.id.tv_subject_name);
        startButton = findViewById(R.id.btn_start_test);
        titleView = findViewById(R.id.tv_top_name);
        descView = findViewById(R.id.tv_cp_des);
        headImage = findViewById(R.id.iv_head);
        freePaperList = findViewById(R.id.gr_zyzj);

        backView.setOnClickListener(this);
        examLayout.setOnClickListener(this);
        subjectLayout.setOnClickListener(this);
        startButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Views are told apart by reference against the stored fields, not by id.
        if (v == backView) {
            finish();
        } else if (v == startButton) {
            switch (mode) {
                case 0:
                    // A missing subject id, which is the case before any exam list has loaded,
                    // shows the buy dialog instead of starting.
                    if (ListUtils.isEmpty(currentSubjectId)) {
                        showBuyDialog();
                        return;
                    }
                    // The paper request sends the agency id and the subject under the key "id".
                    HashMap<String, Object> map = new HashMap<>(2);
                    map.put("app_random_id", App.getAgencyId());
                    map.put("id", currentSubjectId);
                    // Configures an assessment session: TopicParentBean as the response type, the
                    // URL and params above, mode 20, non-practice, continue and location on, and
                    // no record id.
                    TopicClient.getInstance()
                            .setmTopic(null)
                            .setCnID("")
                            .setCnName("")
                            .setIsUnified(0)
                            .setCurrentIndex(0)
                            .setmClass(TopicParentBean.class)
                            .setUrl(R.string.api_getStageAccessPaper_url)
                            .setPam(map)
                            .setSubmit_url(R.string.api_submitStageAccessPaper_url)
                            .setMode(20)
                            .setPracticeMode(false)
                            .setContinue(true)
                            .setTimer(0L)
                            .setOldShowAnswer(false)
                            .setRord(false)
                            .setLocation(true)
                            .setDialog(true)
                            .setScore(0)
                            .setRealSourceName("assess")
                            .setSubjectId(currentSubjectId)
                            .setRecordId(null);
                    startActivity(new Intent(this, TopicActivity.class));
                    break;
                case 1:
                    if (ListUtils.isEmpty(currentSubjectId)) {
                        showBuyDialog();
                        return;
                    }
                    // Collects the ids of the selected types as a comma list. For example, types 3
                    // and 7 build "3,7,", and the substring below trims the trailing comma to give
                    // "3,7".
                    StringBuilder builder = new StringBuilder();
                    List<FreePapaerBean.SubjectsBean.TypeBean> checkTypes = new ArrayList<>();
                    for (FreePapaerBean.SubjectsBean.TypeBean typeBean : selectedTypes) {
                        if (typeBean.isSelected()) {
                            checkTypes.add(typeBean);
                        }
                    }
                    // With no type selected, the method returns silently, so the substring below
                    // never runs on an empty builder.
                    if (ListUtils.isEmpty(checkTypes)) return;
                    for (FreePapaerBean.SubjectsBean.TypeBean checkType : checkTypes) {
                        builder.append(checkType.getType_id());
                        builder.append(",");
                    }
                    String typeIds = builder.substring(0, builder.length() - 1);
                    // The free paper request sends the subject and the joined type ids.
                    HashMap<String, Object> itemMap = new HashMap<>();
                    itemMap.put("app_random_id", App.getAgencyId());
                    itemMap.put("subject_id", currentSubjectId);
                    itemMap.put("type", typeIds);
                    // Configures a free-paper session: TopicBean arrays as the response type, mode
                    // 88, practice and continue on, and no record id.
                    TopicClient.getInstance()
                            .setmTopic(null)
                            .setIsUnified(0)
                            .setCurrentIndex(0)
                            .setmClass(TopicBean[].class)
                            .setUrl(R.string.api_getFreePaperItem_url)
                            .setPam(itemMap)
                            .setSubmit_url(R.string.api_submitFreePaper_url)
                            .setMode(88)
                            .setPracticeMode(true)
                            .setContinue(true)
                            .setTimer(0L)
                            .setOldShowAnswer(false)
                            .setRord(false)
                            .setLocation(true)
                            .setDialog(true)
                            .setRealSourceName("free_paper")
                            .setScore(0)
                            .setSubjectId(currentSubjectId)
                            .setRecordId(null);

                    startActivity(new Intent(this, TopicActivity.class));
                    break;
            }
        } else if (v == examLayout) {
            if (ListUtils.isEmpty(papers)) {
                showBuyDialog();
                return;
            }
            examPicker.show();
        } else if (v == subjectLayout) {
            if (ListUtils.isEmpty(papers)) {
                showBuyDialog();
                return;
            }
            subjectPicker.show();
        }
    }

    /**
     * Opens the same MainTabAct tab as the no-subject dialog; here the negative button is a method
     * reference to dismiss.
     */
    private void showBuyDialog() {
        new CommonDialog.Builder(mContext)
                .setTitle("提示")
                .setContent("您还未购买相关题库，无法进行测评")
                .setPositiveButton("购买题库", dialog -> {
                    dialog.dismiss();
                    Intent intent = new Intent();
                    intent.setClass(mContext, MainTabAct.class);
                    intent.putExtra("pos", 1);
                    mContext.startActivity(intent);
                })
                .setCancelable(true)
                .setCancelableOutSide(true)
                .setNegativeButton("取消", IDialog::dismiss)
                .show();
    }

    /**
     * Builds the exam picker, then restores the saved exam and subject, or falls back to the first
     * exam and its first subject, and builds the matching subject picker. Each picker selection
     * updates the labels, currentSubjectId, the type grid in mode 1 and the saved preferences.
     */
    private void setupPickers(List<FreePapaerBean> list) {

        examPicker = ViewUtils.createPickerView(this, (options1, options2, options3, v) -> {
            examNameView.setText(list.get(options1).getName());
            // The chosen exam id is saved so the next visit can restore it.
            PrefsStore.getInstance().putString("PaperId", list.get(options1).getId());
            List<FreePapaerBean.SubjectsBean> subjects = list.get(options1).getSubjects();
            // Choosing an exam replaces the subjectPicker field, so later taps on the subject row
            // list the new exam's subjects.
            subjectPicker = ViewUtils.createPickerView(this, (option1, option2, option3, view) -> {
                FreePapaerBean.SubjectsBean subBean = subjects.get(option1);
                subjectNameView.setText(subBean.getName());
                if (mode == 1) {
                    freePaperAdapter.replaceAll(subBean.getType());
                    selectedTypes = subBean.getType();
                }
                currentSubjectId = subBean.getId();
                PrefsStore.getInstance().putString("SubjectId", currentSubjectId);
            }, subjects);
            subjectPicker.setSelectOptions(0);
            subjectNameView.setText(subjects.get(0).getName());

            // After an exam change, its first subject becomes current and is saved, so the grid
            // and the start button follow the new exam.
            currentSubjectId = subjects.get(0).getId();
            PrefsStore.getInstance().putString("SubjectId", currentSubjectId);
            if (mode == 1) {
                selectedTypes = subjects.get(0).getType();
                freePaperAdapter.replaceAll(selectedTypes);
            }
        }, list);
        // Ids saved by earlier selections, read to restore the previous choice.
        String prefPaperId = PrefsStore.getInstance().getString("PaperId", "");
        String prefSubjectId = PrefsStore.getInstance().getString("SubjectId", "");
        List<FreePapaerBean.SubjectsBean> subjects = null;
        if (!ListUtils.isEmpty(prefPaperId)) {
            // The loop does not break, so if several exams share the saved id the last match sets
            // the label and the subjects.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getId().equals(prefPaperId)) {
                    examNameView.setText(list.get(i).getName());
                    examPicker.setSelectOptions(i);
                    subjects = list.get(i).getSubjects();
                }

            }
        }
        if (subjects == null) {
            // Without a saved exam, or when it has left the list, the first exam and its first
            // subject are used, so the first exam must have at least one subject.
            prefSubjectId = "";
            examNameView.setText(list.get(0).getName());
            subjectNameView.setText(list.get(0).getSubjects().get(0).getName());
            examPicker.setSelectOptions(0);
            currentSubjectId = list.get(0).getSubjects().get(0).getId();
            subjects = list.get(0).getSubjects();
        }

        // A copy is needed because subjects is reassigned above, and the lambda can only capture
        // an effectively final variable.
        List<FreePapaerBean.SubjectsBean> finalSubjects = subjects;
        // This picker serves the restored or first exam until the user chooses another exam, which
        // replaces it.
        subjectPicker = ViewUtils.createPickerView(this, (options1, options2, options3, v) -> {
            FreePapaerBean.SubjectsBean subBean = finalSubjects.get(options1);
            PrefsStore.getInstance().putString("SubjectId", subBean.getId());
            subjectNameView.setText(finalSubjects.get(options1).getName());
            if (mode == 1) {
                freePaperAdapter.replaceAll(subBean.getType());
                selectedTypes = subBean.getType();
            }
            currentSubjectId = finalSubjects.get(options1).getId();
        }, finalSubjects);
        // When the saved subject is not in this exam's list, no entry matches, so the subject
        // label, currentSubjectId and the grid keep whatever values they had.
        if (!ListUtils.isEmpty(prefSubjectId)) {
            for (int i = 0; i < subjects.size(); i++) {
                if (subjects.get(i).getId().equals(prefSubjectId)) {
                    subjectNameView.setText(subjects.get(i).getName());
                    subjectPicker.setSelectOptions(i);
                    currentSubjectId = prefSubjectId;
                    if (mode == 1) {
                        freePaperAdapter.replaceAll(subjects.get(i).getType());
                        selectedTypes = subjects.get(i).getType();
                    }

                }
            }
        } else {
            // With no saved subject, the first subject's name is shown and its types fill the grid
            // in mode 1.
            subjectNameView.setText(subjects.get(0).getName());
            if (mode == 1) {
                freePaperAdapter.replaceAll(subjects.get(0).getType());
                selectedTypes = subjects.get(0).getType();
            }
        }

    }
}
