package com.drarovik.burn.activity.me;

import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.drarovik.burn.app.App;
import com.drarovik.burn.base.BaseActivity;
import com.drarovik.burn.event.UserEvent;
import com.drarovik.burn.net.HttpResponse;
import com.drarovik.burn.net.callback.ApiCallback;
import com.drarovik.burn.utils.PrefsStore;
import com.drarovik.burn.utils.ToastUtils;
import com.drarovik.tcburn.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import org.greenrobot.eventbus.EventBus;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * 个人资料：头像展示与昵称修改
 */
public class PersonalDataAct extends BaseActivity {

    private EditText nicknameEdit;

    @Override
    protected int getContentView() {
        return R.layout.activity_personal_data;
    }

    @Override
    protected void initEvery() {
        super.initEvery();
        findViewById(R.id.iv_back_left).setOnClickListener(v -> finish());
        Glide.with(this).load(App.getUserPic()).placeholder(R.mipmap.mrtx).error(R.mipmap.mrtx)
                .bitmapTransform(new CropCircleTransformation(this)).into((ImageView) findViewById(R.id.iv_head));
        nicknameEdit = findViewById(R.id.et_nickname);
        nicknameEdit.setText(App.getNickname());
        findViewById(R.id.tv_save).setOnClickListener(v -> save());
    }

    private void save() {
        String nickname = nicknameEdit.getText().toString().trim();
        if (nickname.isEmpty()) {
            ToastUtils.show("请输入昵称");
            return;
        }
        OkGo.<HttpResponse<Object>>post("https://api.quizbank.example/Ftk_app/User/modify_personal_data")
                .tag(this)
                .params("app_random_id", App.getAgencyId())
                .params("nickname", nickname)
                .execute(new ApiCallback<HttpResponse<Object>>(mContext, true, "正在保存...") {
                    @Override
                    public void onSuccess(Response<HttpResponse<Object>> response) {
                        PrefsStore.getInstance(mContext).putString("nickname", nickname);
                        UserEvent event = new UserEvent();
                        event.updateProfile = true;
                        event.nickname = nickname;
                        event.userPic = App.getUserPic();
                        EventBus.getDefault().post(event);
                        ToastUtils.show("保存成功");
                        finish();
                    }

                    @Override
                    public void onError(Response<HttpResponse<Object>> response) {
                        super.onError(response);
                        ToastUtils.show(response.getException().getMessage());
                    }
                });
    }
}
