/*
 * Lets the user change the avatar and nickname. Tapping the avatar opens the system image picker,
 * and the chosen image is re-encoded as JPEG, held as a Base64 string and previewed as a circle.
 * Saving posts the nickname together with that string. On success it stores the nickname and any
 * returned avatar URL in PrefsStore, broadcasts a UserEvent and closes.
 */
package com.drarovik.burn.activity.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.drarovik.burn.app.App;
import com.drarovik.burn.base.BaseActivity;
import com.drarovik.burn.bean.LoginResult;
import com.drarovik.burn.event.UserEvent;
import com.drarovik.burn.net.HttpResponse;
import com.drarovik.burn.net.callback.ApiCallback;
import com.drarovik.burn.utils.PrefsStore;
import com.drarovik.burn.utils.ToastUtils;
import com.drarovik.tcburn.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * 个人资料：头像（点击从相册选一张）与昵称修改
 */
public class PersonalDataAct extends BaseActivity {

    /**
     * Request code matched in onActivityResult to recognise the picker's reply.
     */
    private static final int PICK_PHOTO = 1;
    private EditText nicknameEdit;
    private ImageView headView;
    /** 新头像，Base64 JPEG；未选时为空 */
    private String pic = "";

    @Override
    protected int getContentView() {
        return R.layout.activity_personal_data;
    }

    @Override
    protected void initEvery() {
        super.initEvery();
        findViewById(R.id.iv_back_left).setOnClickListener(v -> finish());
        headView = findViewById(R.id.iv_head);
        // The same default image is shown while loading and when loading fails.
        Glide.with(this).load(App.getUserPic()).placeholder(R.mipmap.mrtx).error(R.mipmap.mrtx)
                .bitmapTransform(new CropCircleTransformation(this)).into(headView);
        headView.setOnClickListener(v -> startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_PHOTO));
        nicknameEdit = findViewById(R.id.et_nickname);
        nicknameEdit.setText(App.getNickname());
        findViewById(R.id.tv_save).setOnClickListener(v -> save());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and missing data leave pic unchanged.
        if (requestCode != PICK_PHOTO || resultCode != RESULT_OK || data == null) return;
        // try-with-resources closes the stream even when decoding or compressing throws.
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Whatever format was picked is re-encoded as JPEG at quality 80, so the server always
            // receives JPEG.
            BitmapFactory.decodeStream(in).compress(Bitmap.CompressFormat.JPEG, 80, out);
            byte[] jpeg = out.toByteArray();
            // NO_WRAP keeps the Base64 text on one line, with no line breaks inside the form
            // parameter.
            pic = Base64.encodeToString(jpeg, Base64.NO_WRAP);
            // The preview uses the same bytes that will be uploaded.
            Glide.with(this).load(jpeg).bitmapTransform(new CropCircleTransformation(this)).into(headView);
        } catch (IOException e) {
            ToastUtils.show("图片读取失败");
        }
    }

    private void save() {
        String nickname = nicknameEdit.getText().toString().trim();
        // The nickname is trimmed first, so input of spaces only is rejected.
        if (nickname.isEmpty()) {
            ToastUtils.show("请输入昵称");
            return;
        }
        OkGo.<HttpResponse<LoginResult>>post("https://api.quizbank.example/Ftk_app/User/modify_personal_data")
                .tag(this)
                .params("app_random_id", App.getAgencyId())
                .params("nickname", nickname)
                .params("pic", pic)
                .execute(new ApiCallback<HttpResponse<LoginResult>>(mContext, true, "正在保存...") {
                    @Override
                    public void onSuccess(Response<HttpResponse<LoginResult>> response) {
                        // The nickname is stored locally only after the server accepts it.
                        PrefsStore.getInstance(mContext).putString("nickname", nickname);
                        LoginResult user = response.body().getData();
                        // The stored avatar URL changes only when the server returns a non-empty
                        // one; otherwise the old value remains.
                        if (user != null && !TextUtils.isEmpty(user.head_img_url))
                            PrefsStore.getInstance(mContext).putString("userpic", user.head_img_url);
                        UserEvent event = new UserEvent();
                        event.updateProfile = true;
                        event.nickname = nickname;
                        // The event's picture comes from App.getUserPic, read after the preference
                        // update above.
                        event.userPic = App.getUserPic();
                        EventBus.getDefault().post(event);
                        ToastUtils.show("保存成功");
                        finish();
                    }

                    @Override
                    public void onError(Response<HttpResponse<LoginResult>> response) {
                        super.onError(response);
                        // Shows the exception message on top of whatever the base onError does.
                        ToastUtils.show(response.getException().getMessage());
                    }
                });
    }
}
