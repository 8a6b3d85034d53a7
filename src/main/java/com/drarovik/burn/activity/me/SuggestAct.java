/*
 * Collects feedback text plus photos picked from the device gallery. Once storage-read permission
 * is granted, every image path in MediaStore is loaded newest first into photos, which
 * PhotoPickerAdapter shows in a grid. Check changes come back through onItemChecked and fill
 * picked. The right-hand button previews the picked photos in GalleryActivity through the static
 * GalleryImageList, and submit sends the text with each photo encoded as JPEG Base64.
 */
package com.drarovik.burn.activity.me;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.blankj.utilcode.util.PermissionUtils;
import com.drarovik.burn.activity.GalleryActivity;
import com.drarovik.burn.adapter.PhotoPickerAdapter;
import com.drarovik.burn.app.App;
import com.drarovik.burn.base.BaseActivity;
import com.drarovik.burn.net.HttpResponse;
import com.drarovik.burn.net.callback.ApiCallback;
import com.drarovik.burn.utils.ToastUtils;
import com.drarovik.burn.utils.img.GalleryImageList;
import com.drarovik.burn.utils.img.ImageItem;
import com.drarovik.tcburn.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈：文字加相册中选的图片（预览用 GalleryActivity）
 */
public class SuggestAct extends BaseActivity implements PhotoPickerAdapter.OnPhotoCheckListener {
    /**
     * Every gallery image, in the order the query returns them.
     */
    private final List<ImageItem> photos = new ArrayList<>();
    /**
     * The photos the user has checked; this same list object is handed to the adapter.
     */
    private final List<ImageItem> picked = new ArrayList<>();
    private PhotoPickerAdapter adapter;

    @Override
    protected int getContentView() {
        return R.layout.activity_suggest;
    }

    @Override
    protected void initEvery() {
        EditText contentView = findViewById(R.id.et_content);
        adapter = new PhotoPickerAdapter(this, photos, picked);
        adapter.setListener(this);
        ((GridView) findViewById(R.id.gv_photo)).setAdapter(adapter);
        findViewById(R.id.iv_back_left).setOnClickListener(v -> finish());
        findViewById(R.id.tv_back_right).setOnClickListener(v -> {
            if (picked.isEmpty()) {
                ToastUtils.show("请先选择图片");
                return;
            }
            // A copy is passed through a static field rather than the intent, so later changes to
            // picked do not alter what the preview shows.
            GalleryImageList.images = new ArrayList<>(picked);
            startActivity(new Intent(this, GalleryActivity.class).putExtra("ID", 0));
        });
        findViewById(R.id.btn_submit).setOnClickListener(v -> submit(contentView.getText().toString().trim()));
        // Photos load only after permission is granted; on denial the grid stays empty, but text
        // feedback can still be submitted.
        PermissionUtils.permission(Manifest.permission.READ_EXTERNAL_STORAGE).callback(new PermissionUtils.FullCallback() {
            @Override
            public void onGranted(List<String> granted) {
                loadPhotos();
            }

            @Override
            public void onDenied(List<String> deniedForever, List<String> denied) {
                ToastUtils.show("拒绝该权限将无法选择图片");
            }
        }).request();
    }

    private void loadPhotos() {
        // Only the DATA column is requested, so column 0 is the file path, and sorting by
        // DATE_ADDED descending puts the newest image first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves the grid empty.
        if (cursor == null) return;
        while (cursor.moveToNext()) {
            ImageItem item = new ImageItem();
            item.imagePath = cursor.getString(0);
            photos.add(item);
        }
        cursor.close();
        // photos was filled in place, so the adapter must be told to redraw.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemChecked(ToggleButton clickedView, int position, boolean isChecked, ImageView checkIcon) {
        // position indexes photos; remove works by equality and drops the first matching item.
        if (isChecked) picked.add(photos.get(position));
        else picked.remove(photos.get(position));
        checkIcon.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    private void submit(String content) {
        if (content.isEmpty()) {
            ToastUtils.show("请输入反馈内容");
            return;
        }
        // 图片以 Base64 JPEG 逗号相连放在 pic 中（pic 不参与签名）
        StringBuilder pics = new StringBuilder();
        for (ImageItem item : picked) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Each photo is decoded and compressed at quality 80 synchronously, before the request
            // is built.
            item.getBitmap().compress(Bitmap.CompressFormat.JPEG, 80, out);
            // A comma is added only between items: three photos give "a,b,c", and none gives an
            // empty pic.
            pics.append(pics.length() > 0 ? "," : "").append(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
        }
        OkGo.<HttpResponse<Object>>post("https://api.service.example/app/basic/feedback")
                .tag(this)
                .params("app_random_id", App.getAgencyId())
                .params("content", content)
                .params("pic", pics.toString())
                .execute(new ApiCallback<HttpResponse<Object>>(this, true, "正在提交...") {
                    @Override
                    public void onSuccess(Response<HttpResponse<Object>> response) {
                        ToastUtils.show("提交成功，感谢您的反馈");
                        finish();
                    }

                    @Override
                    public void onError(Response<HttpResponse<Object>> response) {
                        super.onError(response);
                        // Shows the exception message on top of whatever the base onError does.
                        ToastUtils.show(response.getException().getMessage());
                    }
                });
    }
}
