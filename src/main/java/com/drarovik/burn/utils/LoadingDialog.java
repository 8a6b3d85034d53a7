/*
 * Shows a single app-wide loading dialog: a ProgressDialog with a custom layout holding a rotating
 * spinner and an optional title. The lazily created shared instance keeps the dialog, its views
 * and the context that opened it. Each show call with a context first dismisses the current
 * dialog, so a new message replaces the old one rather than stacking. dismiss closes a showing
 * dialog and drops the held references, so the next show builds everything afresh.
 */
package com.drarovik.burn.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarovik.tcburn.R;

/**
 * @Description: 自定义的加载样式
 */
@SuppressLint("NewApi")
public class LoadingDialog {
	private ProgressDialog dialog;
	private TextView titleView;
	private ImageView spinnerView;
	/**
	 * Context the current dialog was opened with; dismiss checks it before closing and then resets
	 * it.
	 */
	private Context context;
	
	private static LoadingDialog instance;

	/**
	 * Created on the first call and returned to every caller afterwards.
	 */
	public static LoadingDialog getInstance() {
		if (instance == null) {
			synchronized (LoadingDialog.class) {
				if (instance == null) {
					instance = new LoadingDialog();
				}
			}
		}
		return instance;
	}

	public void show(Context context, String msg) {
		// A null context leaves a showing dialog and its context as they are; dismiss() only
		// closes a showing dialog while a context is held.
		if (context == null)
			return;
		if (dialog != null){
			// dismiss sets dialog to null, so the block below always runs and builds a new dialog
			// for this message.
			dismiss();
		}
		this.context = context;
		
		if (dialog == null) {
			dialog = new ProgressDialog(context, R.style.loading_dialog);
			View view = ViewUtils.inflateView(context, R.layout.loading);
			// setContentView comes after show so that it replaces the content the dialog installs
			// while it is being shown.
			dialog.show();
			dialog.setContentView(view, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			spinnerView = view.findViewById(R.id.loading_animato);
			titleView = view.findViewById(R.id.loading_title);
			View loadingGroup = view.findViewById(R.id.loading_group);

			// Null, "" and the text "null" all count as empty. With no text the title is hidden
			// and the panel gets a white background.
			if (ViewUtils.isEmptyString(msg)) {
				titleView.setVisibility(View.GONE);
				loadingGroup.setBackgroundColor(context.getResources().getColor(R.color.white));
			}else{
				titleView.setText(msg);
				titleView.setVisibility(View.VISIBLE);
			}

			Animation spinnerAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_rotate);
			spinnerView.startAnimation(spinnerAnimation);
		}
	}
	
	/**
	 * Builds the same dialog as show. It also attaches the key listener right after showing, and a
	 * catch prints any failure raised while building.
	 */
	public void showWithKeyListener(Context context, String msg, DialogInterface.OnKeyListener listener) {
		if (context == null)
			return;
		if (dialog != null){
			dismiss();
		}
		this.context = context;
		
		try{
			if (dialog == null) {
				dialog = new ProgressDialog(context,  R.style.loading_dialog);
				View view = ViewUtils.inflateView(context, R.layout.loading);
				dialog.show();
				dialog.setOnKeyListener(listener);
				dialog.setContentView(view, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

				spinnerView = view.findViewById(R.id.loading_animato);
				titleView = view.findViewById(R.id.loading_title);
				View loadingGroup = view.findViewById(R.id.loading_group);

				if (ViewUtils.isEmptyString(msg)) {
					titleView.setVisibility(View.GONE);
					loadingGroup.setBackgroundColor(context.getResources().getColor(R.color.white));
				}else{
					titleView.setText(msg);
					titleView.setVisibility(View.VISIBLE);
				}

				Animation spinnerAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_rotate);
				spinnerView.startAnimation(spinnerAnimation);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void dismiss() {
		try{
			// A dialog that is not showing, or that has no held context, is not closed here, but
			// its references are still dropped below.
			if (dialog != null && dialog.isShowing() && context != null){
				if(context instanceof Activity && !((Activity) context).isDestroyed()){
					dialog.dismiss();
				}else{
				    dialog.dismiss();
				}
			}

			if (dialog != null) {
				dialog = null;
			}
			if(spinnerView != null){
				if (spinnerView.isActivated())
					spinnerView.clearAnimation();
				spinnerView = null;
			}
			if(titleView != null){
				titleView = null;
			}
			// Dropped so the finished screen is not kept by this shared instance.
			context = null;
		
		}catch(Exception e){
			// If cleanup throws partway, the catch repeats the dialog and view cleanup so a later
			// show still starts from nothing.
			if (dialog != null) {
				dialog = null;
			}
			if(spinnerView != null){
				if (spinnerView.isActivated())
					spinnerView.clearAnimation();
				spinnerView = null;
			}
			if(titleView != null){
				titleView = null;
			}
		}
	}
}
