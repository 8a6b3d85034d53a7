/*
 * Collects static helpers the app's screens share: layout inflation, text and screen checks, an
 * options picker, and a share dialog. The share dialog takes a link, title and summary. It posts
 * them through the Tencent SDK to QQ or Qzone, or through the WeChat SDK to a chat or the
 * timeline, with a logo thumbnail flattened onto white by blendWithWhite. The package-visible
 * year, month and day hold the last date DateSetListener received.
 */
package com.drarovik.burn.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drarovik.burn.app.App;
import com.drarovik.burn.view.dialog.CommonDialog;
import com.drarovik.tcburn.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class ViewUtils {
	public static int dateFlag = 0;
	private static Button sendCodeButton;
	private static String sendCodeText = "向我发送验证码";
	private static boolean countdownRunning = false;
	private static boolean countdownActive = false;
	/**
	 * Written by DateSetListener.onDateSet; month is already one-based there.
	 */
	static int year;
	static int month;
	static int day;

	static Handler handler;
	static Timer timer;

	// 外部存储路径
	public static final String externalStoragePath = Environment
			.getExternalStorageDirectory().toString();

	/**
	 * 获取布局view
	 * @param context
	 * @param resource
	 * @return
	 */
	public static View inflateView(Context context, int resource) {
		// Inflated with no parent, so layout_ attributes on the root element take no effect until
		// the view gets real parameters on attaching.
		return LayoutInflater.from(context) //
				.inflate(resource, null);
	}

	/**
	 * 空字符串判断
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isEmptyString(String str) {
		// The literal text "null" also counts as empty, such as the result of String.valueOf on a
		// null object.
		if (str == null || "".equals(str) || "null".equals(str)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * context must be an Activity; any other Context fails this cast with ClassCastException.
	 */
	public static DisplayMetrics getDisplayMetrics(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

		return metrics;
	}

	public static int getScreenWidth(Context context) {
		DisplayMetrics metrics = getDisplayMetrics(context);
		return metrics.widthPixels;
	}

	public static int getScreenHeight(Context context) {
		DisplayMetrics metrics = getDisplayMetrics(context);
		return metrics.heightPixels;
	}

	// 获得焦点时隐藏提示文字，失去焦点时恢复
	public static View.OnFocusChangeListener hintToggleListener = new View.OnFocusChangeListener() {

		// On focus the hint moves into the view's tag and is cleared; on losing focus it is
		// restored from the tag. The view must be an EditText with a non-null hint, and focus must
		// be gained before it is lost, or the tag read throws. Any tag the view held before is
		// overwritten.
		public void onFocusChange(View v, boolean hasFocus) {
			EditText edittext = (EditText) v;
			if (hasFocus) {
				edittext.setTag(edittext.getHint().toString());
				edittext.setHint("");
			} else {
				edittext.setHint(edittext.getTag().toString());
			}
		}
	};

	/**
	 * 创建滚轮视图
	 * @param context
	 * @param onOptionsSelectListener
	 * @param items
	 * @return
	 */
	public static <T> com.bigkoo.pickerview.view.OptionsPickerView createPickerView(Context context, com.bigkoo.pickerview.listener.OnOptionsSelectListener onOptionsSelectListener,  List<T> items) {
		// setPicker with one list fills only the first column. The change listener does nothing,
		// so selections reach the caller only through onOptionsSelectListener.
		com.bigkoo.pickerview.view.OptionsPickerView pickerView = new com.bigkoo.pickerview.builder.OptionsPickerBuilder(context, onOptionsSelectListener)
				.setContentTextSize(20)
				.setDividerColor(Color.LTGRAY)
				.setSelectOptions(0)
				.setTextColorOut(Color.LTGRAY)
				.setCancelColor(context.getResources().getColor(R.color.black))
				.setSubmitColor(context.getResources().getColor(R.color.colorPrimaryDark))
				.setTextColorCenter(context.getResources().getColor(R.color.black))
				.setSubmitText("完成")
				.setOutSideCancelable(true)
				.isCenterLabel(true)
				.setOutSideColor(0x80999999)
				.setOptionsSelectChangeListener(new com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener() {
					@Override
					public void onOptionsSelectChanged(int options1, int options2, int options3) {

					}
				})
				.build();
		pickerView.setPicker(items);
		return pickerView;
	}

	/**
	 * 分享弹窗
	 * @param context
	 */
	public static void showShareDialog(Activity activity, Context context, String targetUrl, String title, String summary, String bTitle) {
		// The dialog is shown first. Texts and click handlers are then bound on the same view it
		// displays, and each share handler closes the dialog once its request is posted or sent.
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_share,null);
		CommonDialog commonDialog = new CommonDialog.Builder(context).setDialogView(view)
				.setScreenWidthP(0.8f)
				.setWindowBackgroundP(0.5f)
				.setCancelableOutSide(true)
				.show();
		((TextView) view.findViewById(R.id.tv_dialog_title)).setText(title);
		((TextView) view.findViewById(R.id.tv_dialog_content)).setText(summary);
		((TextView) view.findViewById((R.id.tv_big_title))).setText(bTitle);
		// QQ
		view.findViewById(R.id.line_qq_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle params = new Bundle();
				params.putInt("req_type", 1);
				params.putString("title", title);
				params.putString("summary", summary);
				params.putString("targetUrl", targetUrl);
				params.putString("appName", "焚题库");
				// The share call is posted to the SDK's main-thread handler, so the dialog is
				// dismissed before the share itself runs.
				com.tencent.open.utils.ThreadManager.getMainHandler().post(new Runnable() {
					@Override
					public void run() {
						App.tencent.shareToQQ(activity, params, new ShareListener());
					}
				});
				commonDialog.dismiss();
			}
		});
		// QQ空间
		view.findViewById(R.id.line_qqkj_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle params = new Bundle();
				params.putInt("req_type", 1);
				params.putString("title", title);
				params.putString("summary", summary);
				params.putString("targetUrl", targetUrl);
				// Qzone takes a list of image links; this one holds a single logo image.
				ArrayList<String> list = new ArrayList<>();
				list.add("https://img.cdn.example/public/img/logo/ftk_logo.png");
				params.putStringArrayList("imageUrl", list);
				params.putString("appName", "焚题库");
				com.tencent.open.utils.ThreadManager.getMainHandler().post( new Runnable(){

					public void run() {
						App.tencent.shareToQzone(activity, params, new ShareListener());
					}
				});
				commonDialog.dismiss();
			}
		});
		// 微信好友
		view.findViewById(R.id.line_wx_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = targetUrl;
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = title;
				msg.description = summary;
				Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.share_logo);
				// The thumbnail is decoded from the app drawable and flattened onto white, so it
				// carries no transparency.
				msg.setThumbImage(blendWithWhite(thumb));
				final SendMessageToWX.Req req = new SendMessageToWX.Req();
				// The current milliseconds serve as the transaction id, so requests sent in
				// different milliseconds get distinct ids.
				req.transaction = String.valueOf(System.currentTimeMillis());
				req.message = msg;
				// Sends to a single chat; the timeline handler below differs only in this scene
				// value.
				req.scene = SendMessageToWX.Req.WXSceneSession;
				App.wxApi.sendReq(req);
				commonDialog.dismiss();
			}
		});
		// 朋友圈
		view.findViewById(R.id.line_pyq_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = targetUrl;
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = title;
				msg.description = summary;
				Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.share_logo);
				msg.setThumbImage(blendWithWhite(thumb));
				final SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = String.valueOf(System.currentTimeMillis());
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
				App.wxApi.sendReq(req);
				commonDialog.dismiss();
			}
		});
		// 关闭
		view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is only dismissed while CommonDialog reports it visible.
				if (commonDialog.isVisible()) {
					commonDialog.dismiss();
				}

			}
		});

	}

	/**
	 * Reports the QQ or Qzone share result as a short toast; a cancel shows nothing.
	 */
	private static class ShareListener implements com.tencent.tauth.IUiListener {
		/**
		 * 响应操作完成的回调
		 */
		public void onComplete(Object response) {
			com.blankj.utilcode.util.ToastUtils.showShort("分享完成");
		}

		/**
		 * 响应操作出错的回调
		 */
		public void onError(com.tencent.tauth.UiError uiError) {
			com.blankj.utilcode.util.ToastUtils.showShort("Error" + uiError);
		}

		public void onCancel() {

		}
	}

	/**
	 * 合成背景色
	 * @param source
	 * @return
	 */
	public static Bitmap blendWithWhite(Bitmap source) {
		// A null source is passed through as null.
		if (null == source) {
			return null;
		}

		int w = source.getWidth();
		int h = source.getHeight();
		// Pixels are read row by row, so k equals i*w + j, the row-major order createBitmap
		// expects; a 2x3 bitmap fills six entries.
		int[] pixels = new int[w * h];
		int k = 0;
		for (int i = 0; i < h; i++) {
			for (int j = 0; j < w; j++) {
				pixels[k] = blendPixelWithWhite(source.getPixel(j, i));
				k++;
			}
		}
		return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
	}

	private static int blendPixelWithWhite(int pixel) {
		int alpha = Color.alpha(pixel);
		int r = Color.red(pixel);
		int g = Color.green(pixel);
		int b = Color.blue(pixel);
		r = blendChannelWithWhite(r, alpha);
		g = blendChannelWithWhite(g, alpha);
		b = blendChannelWithWhite(b, alpha);
		// Color.rgb sets alpha to 255, so every output pixel is opaque.
		return Color.rgb(r, g, b);
	}

	private static int blendChannelWithWhite(int color, int alpha) {
		// Blends toward white by alpha in integer math. For example, color 100 at alpha 128 gives
		// 127 + 12800/255 = 127 + 50 = 177. Alpha 255 keeps the color, and alpha 0 gives 255.
		color = 0xff - alpha + color * alpha / 0xff;
		return color > 255 ? 255 : color;
	}
} // end class
