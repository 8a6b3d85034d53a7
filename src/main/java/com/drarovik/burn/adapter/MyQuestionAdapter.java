/*
 * Binds MyQuestionBean rows that show a name, question counts and a validity date, and starts
 * practice screens from each row. The validity text turns red when 15 or fewer whole days remain.
 * Three buttons each open a screen and save their choice (0 section table, 1 and 2 exam tables) in
 * PrefsStore under a key made from a fixed prefix plus the item id. Tapping the row itself reads
 * that saved choice back and reopens the same screen.
 */
package com.drarovik.burn.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.TextView;

import com.drarovik.burn.activity.practise.SimulationExamTableAct;
import com.drarovik.burn.activity.practise.SubjectTableActivity;
import com.drarovik.burn.base.CommonAdapter;
import com.drarovik.burn.bean.MyQuestionInfoBean;
import com.drarovik.burn.topic.TopicClient;
import com.drarovik.burn.utils.DateUtil;
import com.drarovik.burn.utils.PrefsStore;
import com.drarovik.tcburn.R;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MyQuestionAdapter extends CommonAdapter {

    @Override
    protected void convert(ViewHolder holder, Object item, int position) {
        bindQuestion(holder, (MyQuestionInfoBean.MyQuestionBean)item, position);
    }

    public MyQuestionAdapter(Context context) {
        super(context, R.layout.layout_my_question_item, new ArrayList<>());
    }

    protected void bindQuestion(ViewHolder vh, MyQuestionInfoBean.MyQuestionBean item, int position) {
        vh.setText(R.id.tv_name, item.getName());
        vh.setText(R.id.tv_item_num,"共" + item.getItem_num() + "题");
        vh.setText(R.id.tv_correct_num,"做对" + item.getCorrect_num() + "题");
        String validity = item.getValidity();
        // Only the first 10 characters are shown, the date part of a "yyyy-MM-dd HH:mm:ss" value.
        // The string must be non-null and at least 10 characters long, or substring throws.
        vh.setText(R.id.tv_validity, "有效期至：" + validity.substring(0,10));
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
        String date = df.format(new Date(System.currentTimeMillis()));// new Date()为获取当前系统时间
        // Days left until the validity date
        Long secondsLeft = Long.valueOf(DateUtil.toTimestamp(validity, "yyyy-MM-dd HH:mm:ss")) - System.currentTimeMillis() / 1000;
        // Integer division drops partial days. For example, 1,300,000 seconds gives 15 days, which
        // turns the text red, and 1,382,400 gives 16, which does not. An already expired date
        // gives zero or a negative count, which is also red.
        Long daysLeft = secondsLeft / (3600*24);
        TextView tv = vh.getView(R.id.tv_validity);
        if (daysLeft <= 15){
            tv.setTextColor(Color.RED);
        } else {
            tv.setTextColor(ContextCompat.getColor(mContext, R.color.notRespond));
        }
        // The counts row is hidden only when neither count is above zero.
        if (item.getItem_num()>0||item.getCorrect_num()>0){
            vh.setVisible(R.id.ll_number,true);
        }else{
            vh.setVisible(R.id.ll_number,false);
        }
        vh.setOnClickListener(R.id.btn_section,(v) -> {
            TopicClient.getInstance().setRealSourceName("knowledge_record");
            // This path passes the item id straight to SubjectTableActivity. The two exam paths
            // below instead store it in TopicClient through setProductId before opening the table.
            SubjectTableActivity.start(item.getId(),mContext, 121);
            // The key is the prefix plus the id, so each product keeps its own last choice, and
            // writing 0 here matches the default that is read back below.
            PrefsStore.getInstance().putInt("我的题库" + item.getId(), 0);
        });
        vh.setOnClickListener(R.id.btn_mockexam,(v) -> {
            TopicClient.getInstance().setProductId(item.getId()).setmTopic(null).setRealSourceName("paper_record");
            SimulationExamTableAct.start(mContext, "2");
            PrefsStore.getInstance().putInt("我的题库" + item.getId(), 1);

        });
        vh.setOnClickListener(R.id.btn_pastpaper,(v) -> {
            TopicClient.getInstance().setProductId(item.getId()).setmTopic(null).setRealSourceName("paper_record");
            SimulationExamTableAct.start(mContext, "1");
            PrefsStore.getInstance().putInt("我的题库" + item.getId(), 2);
        });
        vh.setOnClickListener(R.id.ll_my_exam,(v) -> {
            // A product never opened through a button has no stored value, so this returns 0 and
            // the row opens the section table.
            int lastEntry = PrefsStore.getInstance().getInt("我的题库" + item.getId(), 0);
            Log.d("anInt", "convert: " + lastEntry);
            switch (lastEntry){
                // The default branch covers 0 and any value other than 1 or 2, so an unexpected
                // stored value still opens the section table.
                default:
                    TopicClient.getInstance().setRealSourceName("knowledge_record");
                    SubjectTableActivity.start(item.getId(),mContext, 121);
                    break;
                case 1:
                    TopicClient.getInstance().setProductId(item.getId()).setmTopic(null).setRealSourceName("paper_record");
                    SimulationExamTableAct.start(mContext, "2");
                    break;
                case 2:
                    TopicClient.getInstance().setProductId(item.getId()).setmTopic(null).setRealSourceName("paper_record");
                    SimulationExamTableAct.start(mContext, "1");
                    break;
            }

        });
    }
}
