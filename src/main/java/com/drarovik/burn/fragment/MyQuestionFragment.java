/*
 * Shows the user's question banks, or a login prompt when no user id is stored. Whenever the
 * fragment becomes visible, is resumed while shown, or receives a UserEvent, refresh switches
 * between the two panels and, when logged in, posts for the bank list, filling the totals and the
 * adapter on success. The practice shortcut buttons read that adapter, so they depend on the last
 * successful load. EventBus registration in initView is paired with unregistration in
 * onDestroyView, where requests tagged with this fragment are also cancelled.
 */
package com.drarovik.burn.fragment;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.drarovik.burn.activity.CustomActivity;
import com.drarovik.burn.activity.LoginAct;
import com.drarovik.burn.activity.practise.SubjectTableActivity;
import com.drarovik.burn.adapter.MyQuestionAdapter;
import com.drarovik.burn.app.App;
import com.drarovik.burn.base.BaseFragment;
import com.drarovik.burn.bean.MyQuestionInfoBean;
import com.drarovik.burn.event.UserEvent;
import com.drarovik.burn.net.HttpResponse;
import com.drarovik.burn.net.callback.ApiCallback;
import com.drarovik.burn.utils.ListUtils;
import com.drarovik.burn.utils.StringUtils2;
import com.drarovik.burn.utils.ToastUtils;
import com.drarovik.tcburn.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 题库：我的题库列表与练习入口
 */
public class MyQuestionFragment extends BaseFragment implements View.OnClickListener {

    private MyQuestionAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fgm_main_question;
    }

    @Override
    protected void initView() {
        // Registered here and unregistered in onDestroyView; EventBus throws when the same
        // subscriber registers twice, so this pairing must stay.
        EventBus.getDefault().register(this);
        RecyclerView rv = mRootView.findViewById(R.id.rv_content);
        rv.setLayoutManager(new LinearLayoutManager(mContext));
        rv.setAdapter(adapter = new MyQuestionAdapter(mContext));
        // Only these five views get the click listener, so the final branch of onClick can only be
        // reached from tv_gpct or tv_yt.
        for (int id : new int[]{R.id.btn_login, R.id.tv_zncp, R.id.tv_zyzj, R.id.tv_gpct, R.id.tv_yt}) {
            mRootView.findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also fires for hidden fragments in a show/hide setup, so the request is skipped
        // unless this one is on screen; onHiddenChanged covers the switch back to visible.
        if (!isHidden()) refresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserEvent event) {
        refresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // Cancels requests under this fragment's tag so a late response does not update views that
        // are gone.
        OkGo.getInstance().cancelTag(this);
    }

    private void refresh() {
        // StringUtils2.isEmpty trims, so a uid of only spaces also counts as logged out.
        boolean loggedOut = StringUtils2.isEmpty(App.getUid());
        mRootView.findViewById(R.id.ll_login).setVisibility(loggedOut ? View.VISIBLE : View.GONE);
        mRootView.findViewById(R.id.ll_content).setVisibility(loggedOut ? View.GONE : View.VISIBLE);
        if (loggedOut) return;
        // Sends the stored agency and exam ids; the fragment itself is the tag that onDestroyView
        // cancels by.
        OkGo.<HttpResponse<MyQuestionInfoBean>>post("https://api.quizbank.example/app/basic/myQuestionBank")
                .tag(this)
                .params("app_random_id", App.getAgencyId())
                .params("exam_id", App.getExamId())
                .execute(new ApiCallback<HttpResponse<MyQuestionInfoBean>>(mContext) {
                    @Override
                    public void onSuccess(Response<HttpResponse<MyQuestionInfoBean>> response) {
                        MyQuestionInfoBean data = response.body().getData();
                        ((TextView) mRootView.findViewById(R.id.tv_total_item)).setText("总题数：" + data.getInfo().getTotal_item_num());
                        ((TextView) mRootView.findViewById(R.id.tv_total_correct)).setText("总做对：" + data.getInfo().getTotal_correct_num());
                        // The adapter contents after this call are what onClick reads its first
                        // bank id from.
                        adapter.replaceAll(data.getList());
                        // The empty hint shows for both a null and an empty list.
                        mRootView.findViewById(R.id.tv_empty).setVisibility(ListUtils.isEmpty(data.getList()) ? View.VISIBLE : View.GONE);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_login) {
            startActivity(new Intent(mContext, LoginAct.class));
        } else if (v.getId() == R.id.tv_zncp) {
            CustomActivity.start(mContext, 0);
        } else if (v.getId() == R.id.tv_zyzj) {
            CustomActivity.start(mContext, 1);
        } else if (adapter.getSize() == 0) {
            ToastUtils.show("您还未购买题库");
        } else {
            // Uses the first bank in the list; the two buttons differ only in the number passed to
            // SubjectTableActivity.
            String id = ((MyQuestionInfoBean.MyQuestionBean) adapter.getAll().get(0)).getId();
            SubjectTableActivity.start(id, mContext, v.getId() == R.id.tv_gpct ? 120 : 122);
        }
    }
}
