package com.drarovik.burn.view.dialog;

import android.view.View;

/**
 * 对话框接口.
 */
public interface IDialog {
	/**
	 * 隐藏并销毁.
	 */
	public void dismiss();

	/**
	 * 构建子View事件侦听器.
	 */
	public interface OnBuildListener {
		/**
		 * 实现子View构建方法.
		 * @param dialog
		 *            IDialog对象.
		 * @param childView
		 *            子View对象.
		 * @param index
		 *            索引.
		 */
		void onBuildChildView(IDialog dialog, View childView, int index);
	}

	/**
	 * 单击事件侦听器.
	 */
	public interface OnClickListener {
		/**
		 * 单击回调函数.
		 * @param dialog
		 *            IDialog对象.
		 */
		void onClick(IDialog dialog);
	}
}
