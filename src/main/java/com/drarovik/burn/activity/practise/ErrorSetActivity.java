/*
 * Narrows wrong-answer practice through three linked lists: exam, a subject under that exam, and a
 * source under that subject. The exam list comes from the server. Picking at one level redraws
 * that list with the choice marked and resets every lower level to its first entry. Confirming
 * fetches the wrong questions for the chosen subject and source, configures the shared TopicClient
 * and starts TopicActivity.
 */
package com.drarovik.burn.activity.practise;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.drarovik.burn.activity.TopicActivity;
import com.drarovik.burn.adapter.SelectSubjectAdapter;
import com.drarovik.burn.app.App;
import com.drarovik.burn.base.BaseActivity;
import com.drarovik.burn.bean.ExamContainSubjectBean;
import com.drarovik.burn.bean.SourceBean;
import com.drarovik.burn.bean.SubjectBean;
import com.drarovik.burn.net.HttpResponse;
import com.drarovik.burn.net.callback.ApiCallback;
import com.drarovik.burn.topic.TopicBean;
import com.drarovik.burn.topic.TopicClient;
import com.drarovik.burn.topic.TopicHelper;
import com.drarovik.burn.utils.ListUtils;
import com.drarovik.burn.utils.ToastUtils;
import com.drarovik.tcburn.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * 错题集：选考试、科目、来源后重做错题（模式 4）
 */
public class ErrorSetActivity extends BaseActivity {
    private ListView examList, subjectList, sourceList;
    private List<ExamContainSubjectBean> exams;
    /**
     * Current selection at each level; subject and source are null when their level has no
     * entries.
     */
    private ExamContainSubjectBean exam;
    private SubjectBean subject;
    private SourceBean source;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ErrorSetActivity.class));
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_error_set;
    }

    @Override
    protected void initEvery() {
        examList = findViewById(R.id.lv_exam);
        subjectList = findViewById(R.id.lv_subject);
        sourceList = findViewById(R.id.lv_source);
        findViewById(R.id.iv_back_left).setOnClickListener(v -> finish());
        // Each click goes through the show methods, which rebuild the adapter with the new mark
        // and cascade downward.
        examList.setOnItemClickListener((parent, view, position, id) -> showExam(position));
        subjectList.setOnItemClickListener((parent, view, position, id) -> showSubject(position));
        sourceList.setOnItemClickListener((parent, view, position, id) -> showSource(position));
        findViewById(R.id.btn_confirm).setOnClickListener(v -> startRedo());
        OkGo.<HttpResponse<List<ExamContainSubjectBean>>>get("https://api.example/Ftk_app/Assess/examSubjects")
                .tag(this)
                .params("app_random_id", App.getAgencyId())
                .execute(new ApiCallback<HttpResponse<List<ExamContainSubjectBean>>>(this, true) {
                    @Override
                    public void onSuccess(Response<HttpResponse<List<ExamContainSubjectBean>>> response) {
                        exams = response.body().getData();
                        // With an empty reply, the toast is the only feedback and the lists stay
                        // blank.
                        if (ListUtils.isEmpty(exams)) ToastUtils.show("暂无数据");
                        else showExam(0);
                    }
                });
    }

    private void show(ListView list, List<?> items, Object selected, int position) {
        // A null item list becomes an empty one, and a null selection passes -1 so no row is
        // marked; for example, an exam without subjects draws an empty subject list.
        list.setAdapter(new SelectSubjectAdapter(this, items == null ? new ArrayList<>() : items, selected == null ? -1 : position));
    }

    private void showExam(int position) {
        exam = exams.get(position);
        show(examList, exams, exam, position);
        // Choosing an exam resets the subject to its first entry, which in turn resets the source.
        showSubject(0);
    }

    private void showSubject(int position) {
        // With no subjects, subject becomes null, and showSource then empties the source list.
        subject = ListUtils.isEmpty(exam.subjects) ? null : exam.subjects.get(position);
        show(subjectList, exam.subjects, subject, position);
        showSource(0);
    }

    private void showSource(int position) {
        // There are no sources without a subject.
        List<SourceBean> sources = subject == null ? null : subject.source_type;
        source = ListUtils.isEmpty(sources) ? null : sources.get(position);
        show(sourceList, sources, source, position);
    }

    private void startRedo() {
        // Only a subject is required; a missing source is sent as an empty string.
        if (subject == null) {
            ToastUtils.show("请选择科目");
            return;
        }
        OkGo.<HttpResponse<List<TopicBean>>>post("https://api.quizbank.example/app/ErrorProne/myWrong")
                .tag(this)
                .params("app_random_id", App.getAgencyId())
                .params("subject_id", subject.id)
                .params("source", source == null ? "" : source.id)
                .execute(new ApiCallback<HttpResponse<List<TopicBean>>>(this, true) {
                    @Override
                    public void onSuccess(Response<HttpResponse<List<TopicBean>>> response) {
                        // An empty result shows a toast and keeps the user on this screen.
                        if (ListUtils.isEmpty(response.body().getData())) {
                            ToastUtils.show("暂无错题");
                            return;
                        }
                        // Sets the shared TopicClient in one chain before each run: mode 4 in
                        // practice mode, submitting to the wrong-answer endpoint, starting at
                        // index 0 with the timer and score at zero.
                        TopicClient.getInstance().setmTopic(null).setIsUnified(-1).setCurrentIndex(0).setUrl(null).setPam(null)
                                .setSubmit_url(R.string.api_submit_my_wrong_url).setMode(4).setPracticeMode(true).setContinue(false)
                                .setTimer(0L).setOldShowAnswer(false).setRord(false).setLocation(false).setDialog(true).setScore(0)
                                .setRealSourceId("0").setRealSourceName("error_prone");
                        // The questions are handed to TopicHelper before TopicActivity starts, so
                        // that screen can use them.
                        TopicHelper.initTopics(response.body().getData());
                        startActivity(new Intent(mContext, TopicActivity.class));
                    }
                });
    }
}
