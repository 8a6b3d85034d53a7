/*
 * Binds each QuestionBankResult to a row showing its name. Tapping a row opens LoginAct when
 * App.getUid() is empty, and the subject details screen for that subject otherwise. The caller
 * chooses the layout id, so that layout must contain tv_subjectName.
 */
package com.drarovik.burn.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.blankj.utilcode.util.ActivityUtils;
import com.drarovik.burn.activity.LoginAct;
import com.drarovik.burn.activity.SubjectDetailsAct;
import com.drarovik.burn.app.App;
import com.drarovik.burn.base.BaseRecyclerAdapter;
import com.drarovik.burn.bean.QuestionBankResult;
import com.drarovik.burn.utils.StringUtils2;
import com.drarovik.tcburn.R;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

/** 
* 类说明：科目列表适配器
*/
public class SubjectAdapter extends BaseRecyclerAdapter {
	
	@Override
	protected void convert(ViewHolder holder, Object item, int position) {
		bindSubject(holder, (QuestionBankResult) item, position);
	}

	public SubjectAdapter(Context context, int layoutId, List dates) {
		super(context, layoutId, dates);
	}
	
	/**绑定科目*/
	protected void bindSubject(ViewHolder holder, QuestionBankResult subject, int position) {
		holder.setText(R.id.tv_subjectName, subject.name);
		
		holder.getConvertView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The login check runs at tap time, so signing in after the list was drawn takes
				// effect on the next tap.
				if (StringUtils2.isEmpty(App.getUid())) {
					ActivityUtils.startActivity(new Intent(mContext, LoginAct.class));
				} else {
					SubjectDetailsAct.start(subject.id, mContext, subject);
				}
			}
		});
	}
}
