// Stand-in for the QQ open SDK 3.x Tencent (not the QQ service): records the last share request and reports it done.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import com.tencent.open.utils.Global;

public class Tencent {
    /** The last share: "qq" or "qzone", and its parameters. */
    public static String lastShareType;
    public static Bundle lastShareParams;

    public static Tencent createInstance(String appId, Context context) {
        Global.setContext(context);
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) { share("qq", params, listener); }
    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) { share("qzone", params, listener); }

    /**
     * Unlike the QQ SDK, which opens QQ and reports the outcome later, this stub sends nothing and
     * calls onComplete at once with the share parameters.
     */
    private static void share(String type, Bundle params, IUiListener listener) {
        lastShareType = type;
        lastShareParams = params;
        if (listener != null) listener.onComplete(params);
    }
}
