/*
 * Shows the installed version code, then asks the server for the newest version. When the server's
 * apk_version is greater than the local code, it shows that version's name and update notes;
 * otherwise it shows that the app is current.
 */
package com.drarovik.burn.activity.me;

import android.widget.TextView;

import com.drarovik.burn.app.App;
import com.drarovik.burn.base.BaseActivity;
import com.drarovik.burn.bean.NewVersionInfo;
import com.drarovik.burn.net.HttpResponse;
import com.drarovik.burn.net.callback.ApiCallback;
import com.drarovik.tcburn.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

/**
 * 当前版本与服务器最新版本
 */
public class CurrentVersionAct extends BaseActivity {

    @Override
    protected int getContentView() {
        return R.layout.activity_current_version;
    }

    @Override
    protected void initEvery() {
        super.initEvery();
        findViewById(R.id.iv_back_left).setOnClickListener(v -> finish());
        // Captured once for the callback to compare against. With local 12, server 13 shows the
        // update text, while server 12 or lower shows the up-to-date text.
        int versionCode = App.getInstance().getVersionCode();
        ((TextView) findViewById(R.id.tv_version)).setText("当前版本：" + versionCode);
        OkGo.<HttpResponse<NewVersionInfo>>post("https://api.service.example/app/basic/newVersion")
                .tag(this)
                .execute(new ApiCallback<HttpResponse<NewVersionInfo>>(mContext, true) {
                    @Override
                    public void onSuccess(Response<HttpResponse<NewVersionInfo>> response) {
                        NewVersionInfo info = response.body().getData();
                        ((TextView) findViewById(R.id.tv_new_version)).setText(info.getApk_version() > versionCode
                                ? "最新版本：" + info.getVersion_name() + "\n" + info.getUpdateContent() : "已是最新版本");
                    }
                });
    }
}
