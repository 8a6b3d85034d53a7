package com.drarovik.burn.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allen.library.SuperButton;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.Transformation;
import com.drarovik.burn.activity.CommonListActiviy;
import com.drarovik.burn.activity.LoginAct;
import com.drarovik.burn.activity.OfflineActivity;
import com.drarovik.burn.activity.TopicRecordActivity;
import com.drarovik.burn.activity.me.MeMsgAct;
import com.drarovik.burn.activity.me.MeOrderAct;
import com.drarovik.burn.activity.me.PersonalDataAct;
import com.drarovik.burn.activity.me.SetAct;
import com.drarovik.burn.activity.practise.ErrorSetActivity;
import com.drarovik.burn.activity.practise.MycollectionTypeAct;
import com.drarovik.burn.app.App;
import com.drarovik.burn.bean.MsgBean;
import com.drarovik.burn.event.UserEvent;
import com.drarovik.burn.net.HttpResponse;
import com.drarovik.burn.net.callback.ApiCallback;
import com.drarovik.burn.utils.Logger;
import com.drarovik.burn.utils.PrefsStore;
import com.drarovik.burn.utils.StringUtils2;
import com.drarovik.tcburn.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * @Description 我的
 */
public class MeFragment extends Fragment {

    /***主布局***/
    private View rootView;
    /***消息bar***/
    private RelativeLayout msgLayout;
    /***消息数量***/
    private TextView msgNumText;
    /**
     * 设置按钮
     **/
    private LinearLayout settingLayout;
    /**
     * 个人资料
     **/
    private LinearLayout personalDataLayout;
    private ImageView headImage;
    private TextView nameText;
    /**
     * 退出
     **/
    private SuperButton logOutButton;
    /***错题集***/
    private LinearLayout errorSetLayout;
    /***离线题目***/
    private LinearLayout offlineLayout;
    /***我的收藏***/
    private LinearLayout favoriteLayout;
    /***我的订单***/
    private LinearLayout orderLayout;
    /***做题记录***/
    private LinearLayout recordLayout;
    /***我的笔记***/
    private LinearLayout analysisLayout;
    private String userPic = "";
    private String nickname = "";

    //是否loading完数据
    private boolean hasLoaded = false;

    /**
     * 用户信息变更事件（资料更新、登录、登出）
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserEvent event) {
        // The three flags are checked one after another, so a single event can update the profile
        // and also log in or out. A profile update replaces the avatar only when the event has a
        // non-empty picture URL, and the nickname is reformatted either way.
        if (event.updateProfile) {
            if (!TextUtils.isEmpty(event.userPic)) {
                // Storing the picture under "userpic" lets refreshLoginState show the same avatar
                // after the view is rebuilt.
                PrefsStore.getInstance(getContext()).putString("userpic", event.userPic);
                Glide.with(getContext()).load(event.userPic).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.mrtx)
                        .error(R.mipmap.mrtx).bitmapTransform(new Transformation[]{new CropCircleTransformation(getContext())}).into(headImage);
            }
            nameText.setText(StringUtils2.formatNickname(event.nickname));
        }
        // On login the nickname is read from preferences, not from the event, so it must already
        // be stored under "nickname" before the event is posted. The picture is stored even when
        // it is empty.
        if (event.loggedIn) {
            nickname = PrefsStore.getInstance(getContext()).getString("nickname");
            PrefsStore.getInstance(getContext()).putString("userpic", event.userPic);
            Glide.with(getContext()).load(event.userPic).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.mrtx)
                    .error(R.mipmap.mrtx).bitmapTransform(new Transformation[]{new CropCircleTransformation(getContext())}).into(headImage);
            nameText.setText(StringUtils2.formatNickname(nickname));
        }
        // Logout clears the cached fields and shows the guest label and image. The stored
        // "userpic" preference is not touched here.
        if (event.loggedOut) {
            nickname = "";
            userPic = "";
            nameText.setText("登录/注册");
            headImage.setImageResource(R.mipmap.sxj_hstb);
        }
    }

    /**
     * Receives the on-screen position of the error-set entry once it has been laid out. The host
     * must implement it, because initViews casts getActivity() to this type.
     */
    public interface PositionListener {
        void onPositionChanged(float x, float y);
    }

    public PositionListener positionListener;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The check keeps a repeated view creation from calling register(this) a second time for
        // the same fragment.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The inflated view is kept across view recreations. Detaching it from its old parent lets
        // the same instance be returned again, because Android throws IllegalStateException when a
        // view that still has a parent is added.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.fgm_main_me, null);
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * initViews must run first, because refreshLoginState and bindClicks use the fields it
     * assigns.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        refreshLoginState();
        bindClicks();
    }

    /**
     * cancelTag(this) stops only requests tagged with this fragment, which here means the logout
     * call. The message-count request has no tag.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        OkGo.getInstance().cancelTag(this);
    }

    private void refreshLoginState() {
        // A non-empty user id counts as logged in, here and in every click handler.
        if (!StringUtils2.isEmpty(App.getUid())) {
            userPic = PrefsStore.getInstance(getContext()).getString("userpic", "");
            nickname = StringUtils2.formatNickname(null);
            nameText.setText(nickname);
            Glide.with(getContext()).load(userPic).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.mrtx).error(R.mipmap.mrtx)
                    .bitmapTransform(new Transformation[]{new CropCircleTransformation(getContext())}).into(headImage);

        } else {
            nameText.setText("登录/注册");
            headImage.setImageResource(R.mipmap.sxj_hstb);
        }
    }

    /**
     * Every entry except settings checks the user id and opens LoginAct when it is empty. Most
     * entries call PrefsStore.recordEvent before that check, so the click is recorded whether or
     * not the user is logged in.
     */
    private void bindClicks() {
        // 消息
        msgLayout.setOnClickListener(v -> {
            if (StringUtils2.isEmpty(App.getUid())) {
                startActivity(new Intent(getActivity(), LoginAct.class));
            } else {
                // The badge is hidden as soon as the list opens. It shows again only when
                // loadMessageCount next returns a positive count.
                msgNumText.setVisibility(View.INVISIBLE);
                startActivity(new Intent(getContext(), MeMsgAct.class));
            }
        });
        // 设置按钮
        settingLayout.setOnClickListener(v ->
                startActivity(new Intent(getContext(), SetAct.class))
        );
        // 个人资料
        personalDataLayout.setOnClickListener(v -> {
            PrefsStore.recordEvent("personal_avatar", "0");
            if (!StringUtils2.isEmpty(App.getUid())) {
                Intent intent = new Intent(getActivity(), PersonalDataAct.class);
                getActivity().startActivity(intent);
            } else {
                startActivity(new Intent(getActivity(), LoginAct.class));
            }
        });
        // 错题集
        errorSetLayout.setOnClickListener((v) -> {
            PrefsStore.recordEvent("my_error_item", "0");
            if (StringUtils2.isEmpty(App.getUid())) {
                startActivity(new Intent(getActivity(), LoginAct.class));
            } else {
                ErrorSetActivity.start(getContext());
            }
        });
        // 离线题目
        offlineLayout.setOnClickListener((v) -> {
            PrefsStore.recordEvent("offline_item", "0");
            if (StringUtils2.isEmpty(App.getUid())) {
                startActivity(new Intent(getActivity(), LoginAct.class));
            } else {
                OfflineActivity.start(getContext());
            }
        });
        // 我的收藏
        favoriteLayout.setOnClickListener((v) -> {
            PrefsStore.recordEvent("my_favorite", "0");
            if (StringUtils2.isEmpty(App.getUid())) {
                startActivity(new Intent(getActivity(), LoginAct.class));
            } else {
                MycollectionTypeAct.start(getContext());
            }
        });
        // 我的订单
        orderLayout.setOnClickListener((v) -> {
            PrefsStore.recordEvent("my_order_list", "0");
            if (StringUtils2.isEmpty(App.getUid())) {
                startActivity(new Intent(getActivity(), LoginAct.class));
            } else {
                startActivity(new Intent(getContext(), MeOrderAct.class));
            }
        });
        // 做题记录
        recordLayout.setOnClickListener((v) -> {
            PrefsStore.recordEvent("my_item_record", "0");
            if (StringUtils2.isEmpty(App.getUid())) {
                startActivity(new Intent(getActivity(), LoginAct.class));
            } else {
                TopicRecordActivity.start(getContext());
            }
        });
        // 我的笔记
        analysisLayout.setOnClickListener((v) -> {
            PrefsStore.recordEvent("my_note", "0");
            if (StringUtils2.isEmpty(App.getUid())) {
                startActivity(new Intent(getActivity(), LoginAct.class));
            } else {
                CommonListActiviy.start(getContext(), 103);
            }
        });
        // 登出
        logOutButton.setOnClickListener(v ->
                OkGo.<HttpResponse<Boolean>>get("https://api.quizhub.example/app/basic/logout")
                        .tag(this)
                        //必要参数
                        .params("uid", App.getUid())
                        .params("app_random_id", App.getAgencyId())
                        .execute(new ApiCallback<HttpResponse<Boolean>>(getContext(), true, "退出账号中...") {
                            // The empty onSuccess leaves the local logout to onFinish, so it runs
                            // whether the request succeeds or fails.
                            @Override
                            public void onSuccess(Response<HttpResponse<Boolean>> response) {
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                MeFragment.this.logout();
                            }
                        }));
    }

    /**
     * CLEAR_TASK together with NEW_TASK removes every activity in the task, so Back cannot return
     * to a logged-in screen.
     */
    private void logout() {
        logOutButton.setVisibility(View.GONE);// 隐藏登出按钮
        App.clearUserInfo(); //清除用户信息
        //手动调用登录并清除历史页面
        Intent intent = new Intent(getContext(), LoginAct.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("islogout", true);
        getActivity().startActivity(intent);
    }

    private void initViews() {
        // A host that does not implement PositionListener makes this cast throw ClassCastException
        // when the view is created.
        positionListener = (PositionListener) getActivity(); // 宿主Activity需实现PositionListener
        // 消息
        msgLayout = rootView.findViewById(R.id.rl_msg);
        // 设置
        settingLayout = rootView.findViewById(R.id.ll_set);
        // 个人资料
        personalDataLayout = rootView.findViewById(R.id.ll_personal_data);
        headImage = rootView.findViewById(R.id.iv_head);
        nameText = rootView.findViewById(R.id.tv_name);
        logOutButton = rootView.findViewById(R.id.sb_logOut);
        msgNumText = rootView.findViewById(R.id.tv_msg_num);
        errorSetLayout = rootView.findViewById(R.id.ll_error_set);
        offlineLayout = rootView.findViewById(R.id.ll_offline_topic);
        favoriteLayout = rootView.findViewById(R.id.ll_collection);
        orderLayout = rootView.findViewById(R.id.ll_my_order);
        recordLayout = rootView.findViewById(R.id.ll_records);
        analysisLayout = rootView.findViewById(R.id.ll_my_analysis);
        // post defers the measurement until after layout. Called directly here,
        // getLocationOnScreen would report 0,0 for a view that has not been laid out yet.
        errorSetLayout.post(new Runnable() {
            @Override
            public void run() {
                // 获取错题集控件在屏幕上的位置，通过接口回传给宿主Activity
                errorSetLayout.getTop();
                int[] location = new int[2];
                errorSetLayout.getLocationOnScreen(location);// 获取控件在屏幕上的位置
                // Screen pixels. For example, location {48, 620} is passed on as 48.0f and 620.0f.
                int x = location[0];
                int y = location[1];
                positionListener.onPositionChanged(x, y);
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // The logout button and the message count are both recomputed from the user id each time
        // onResume() runs. The count is only requested for a logged-in user.
        logOutButton.setVisibility(TextUtils.isEmpty(App.getUid()) ? View.GONE : View.VISIBLE);
        if (!StringUtils2.isEmpty(App.getUid())) loadMessageCount();
    }

    /**
     * 加载消息数
     */
    private void loadMessageCount() {
        OkGo.<HttpResponse<MsgBean>>post("https://api.quizhub.example/app/Notice/myMessage")
                .params("is_read", 0)//必要参数
                .params("uid", App.getUid())
                .params("app_random_id", App.getAgencyId())
                .params("isCount", "1")
                .execute(new ApiCallback<HttpResponse<MsgBean>>(getContext()) {

                    @Override
                    public void onSuccess(Response<HttpResponse<MsgBean>> response) {
                        // The count arrives as text and must be a decimal integer for parseInt. A
                        // value of zero or below hides the badge.
                        String count = response.body().getData().getCount();
                        Logger.logDebug(" msg_count:  " + count);
                        int msgCount = Integer.parseInt(count);
                        if (msgCount > 0) {
                            msgNumText.setVisibility(View.VISIBLE);
                            // Concatenating with "" turns the int into text. Calling setText(int)
                            // directly would treat the number as a string resource id.
                            msgNumText.setText("" + msgCount);
                        } else msgNumText.setVisibility(View.INVISIBLE);
                    }
                });
    }

    /**
     * Only hidden == false reloads the count, and only for a logged-in user.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (!StringUtils2.isEmpty(App.getUid())) loadMessageCount();
        }
    }
}
