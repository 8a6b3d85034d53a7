/*
 * Lists papers for one subject and one paper type ("1" past papers, "2" mock exams), shown in a
 * PaperListFragment. On create it fetches the product's subjects and shows the first. The filter
 * popup then lets the user pick a type and a subject. A changed type builds a new fragment, while
 * a change of subject alone is passed to the existing fragment. The right-hand button toggles the
 * fragment adapter's download mode and changes its own label to match.
 */
package com.drarovik.burn.activity.practise;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.drarovik.burn.adapter.PaperSimulationAdapter;
import com.drarovik.burn.app.App;
import com.drarovik.burn.base.BaseActivity;
import com.drarovik.burn.bean.SubjectBean;
import com.drarovik.burn.fragment.PaperListFragment;
import com.drarovik.burn.net.HttpResponse;
import com.drarovik.burn.net.callback.ApiCallback;
import com.drarovik.burn.topic.TopicClient;
import com.drarovik.burn.utils.ListUtils;
import com.drarovik.burn.view.screening;
import com.drarovik.tcburn.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 模拟考试（"2"）/ 历年真题（"1"）：按科目列出试卷，筛选弹窗切换类型与科目
 */
public class SimulationExamTableAct extends BaseActivity {

    /**
     * Indexed by type minus one: type "1" gives the first name and "2" the second.
     */
    private static final List<String> TYPE_NAMES = Arrays.asList("历年真题", "模拟考试");
    private String type;
    private List<SubjectBean> subjects;
    private SubjectBean subject;
    private PaperListFragment listFragment;
    private TextView titleText;

    public static void start(Context context, String type) {
        Intent intent = new Intent(context, SimulationExamTableAct.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_simulation_exam_table;
    }

    @Override
    protected void initEvery() {
        super.initEvery();
        type = getIntent().getStringExtra("type");
        titleText = findViewById(R.id.tv_top_name);
        titleText.setText(TYPE_NAMES.get(Integer.parseInt(type) - 1));
        findViewById(R.id.tv_screen).setOnClickListener(v -> showScreening());
        findViewById(R.id.iv_back_left).setOnClickListener(v -> finish());
        // 下载：切换列表的下载模式（显示下载图标）
        TextView download = findViewById(R.id.tv_back_right);
        download.setOnClickListener(v -> {
            // Until the subject list has loaded there is no fragment, so a tap here does nothing.
            if (listFragment == null) return;
            PaperSimulationAdapter adapter = listFragment.getAdapter();
            adapter.setEditMode(!adapter.getEditMode());
            download.setText(adapter.getEditMode() ? "完成" : "下载");
        });
        OkGo.<HttpResponse<List<SubjectBean>>>get("https://api.example/Ftk_app/ModuleExercise/subjectList")
                .tag(this)
                .params("id", TopicClient.getInstance().getProductId())
                .params("app_random_id", App.getAgencyId())
                .execute(new ApiCallback<HttpResponse<List<SubjectBean>>>(mContext, true) {
                    @Override
                    public void onSuccess(Response<HttpResponse<List<SubjectBean>>> response) {
                        subjects = response.body().getData();
                        // With no subjects no fragment is created, and the filter popup also
                        // refuses to open.
                        if (!ListUtils.isEmpty(subjects)) showPapers(subjects.get(0), true);
                    }
                });
    }

    private void showPapers(SubjectBean bean, boolean newList) {
        subject = bean;
        titleText.setText(TYPE_NAMES.get(Integer.parseInt(type) - 1) + "·" + bean.name);
        // Same type: the current fragment only switches subject, and the button label is left as
        // it is.
        if (!newList) {
            listFragment.selectSubject(bean);
            return;
        }
        ((TextView) findViewById(R.id.tv_back_right)).setText("下载");
        listFragment = PaperListFragment.Factory.newInstance(bean, type);
        // commitAllowingStateLoss lets the replace go through even when the response arrives after
        // the activity state was saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, listFragment).commitAllowingStateLoss();
    }

    /** 筛选：试卷类型 + 科目 */
    private void showScreening() {
        if (ListUtils.isEmpty(subjects)) return;
        screening popup = new screening(this, titleText, 0);
        List<String> names = new ArrayList<>();
        for (SubjectBean bean : subjects) names.add(bean.name);
        popup.showView(TYPE_NAMES, names);
        // Preselects the current type and subject so the popup opens on what is shown now.
        popup.typeAdapter.selectorPosition = Integer.parseInt(type) - 1;
        popup.subjectAdapter.selectorPosition = subjects.indexOf(subject);
        popup.view.findViewById(R.id.tv_sure).setOnClickListener(v -> {
            popup.customPopWindow.dismiss();
            // Positions map back to codes by adding one; the old type is compared before it is
            // overwritten, to decide whether a new fragment is needed.
            String newType = String.valueOf(popup.typeAdapter.selectorPosition + 1);
            boolean newList = !newType.equals(type);
            type = newType;
            showPapers(subjects.get(popup.subjectAdapter.selectorPosition), newList);
        });
    }
}
