/*
 * Shows the per-knowledge-point data table for a TopicResultEvent passed in the arguments.
 * initView reads the event, binds the views, builds four header cells and attaches
 * KnowledgeDataAdapter to the knowledge list; lazyLoad and loadData are empty. As in the chart
 * view, the header row and the table body sit in separate horizontal scroll views. One shared
 * listener keeps them in step.
 */
package com.drarovik.burn.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;
import com.drarovik.burn.adapter.KnowledgeDataAdapter;
import com.drarovik.burn.base.BaseFragment;
import com.drarovik.burn.topic.TopicResultEvent;
import com.drarovik.burn.view.MyHorizontalScrollView;
import com.drarovik.burn.view.NonScrollListView;
import com.drarovik.tcburn.R;

public class TopicDataFragment extends BaseFragment {

    private NonScrollListView listView;
    private MyHorizontalScrollView rowScrollView;
    private MyHorizontalScrollView contentScrollView;
    private LinearLayout rowContainer;
    private TopicResultEvent topicEvent;
    private KnowledgeDataAdapter dataAdapter;
    private TopicDataFragment.DataScrollListener scrollListener = new TopicDataFragment.DataScrollListener();
    public static Fragment newInstance(TopicResultEvent data){
        TopicDataFragment fragment = new TopicDataFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data",data);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    protected void initView() {
        topicEvent = (TopicResultEvent)this.getArguments().getSerializable("data");
        // bindViews has to run first: addHeaderRows needs rowContainer and setupAdapter needs
        // listView.
        bindViews();
        addHeaderRows();
        setupAdapter();
        lazyLoad();
    }

    private void setupAdapter() {
        dataAdapter = new KnowledgeDataAdapter(mContext,topicEvent.getKnows());
        listView.setAdapter(dataAdapter);
    }

    private void addHeaderRows() {
        // Each header cell is 100 by 35 dp, converted to pixels for its layout params.
        int layoutWidth = SizeUtils.dp2px(100f);
        int layoutHeight = SizeUtils.dp2px(35f);
        for(int i=0;i<4;i++){
            RelativeLayout layout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.item_data_table_row_view,null);
            TextView text = layout.findViewById(R.id.tv_row_txt);
            // The index picks the column title in order: knowledge point, its percentage, question
            // count and correct answers. The loop bound of four keeps it within these cases.
            switch (i){
                case 0:
                    text.setText("知识点");
                    break;
                case 1:
                    text.setText("知识点百分比");
                    break;
                case 2:
                    text.setText("题量");
                    break;
                case 3:
                    text.setText("正确题数");
                    break;
                default:
                    text.setText("什么？");
                    break;
            }
            // The column index is stored as the tag on each title.
            text.setTag(i);
            LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(
                    layoutWidth,
                    layoutHeight);
            TextPaint paint =  text.getPaint();
            // Fake bold is set on the paint of this TextView, making the header text bold without
            // a bold typeface.
            paint.setFakeBoldText(true);
            rowContainer.addView(layout,textLp);
        }
    }

    private class DataScrollListener implements MyHorizontalScrollView.OnHorizontalScrollListener{

        @Override
        public void onHorizontalScrolled(MyHorizontalScrollView view, int mLeft, int mTop, int oldl, int oldt) {
            // Scrolling either view moves the other to the same offset, keeping the column titles
            // over their data.
            if(view == contentScrollView){
                rowScrollView.scrollTo(mLeft, mTop);
            }else{
                contentScrollView.scrollTo(mLeft, mTop);
            }
        }
    }
    private void bindViews(){
        rowScrollView = mRootView.findViewById(R.id.mhs_row);
        contentScrollView = mRootView.findViewById(R.id.mhsc_content);
        rowContainer = mRootView.findViewById(R.id.ll_row_content);
        listView = mRootView.findViewById(R.id.lv_content);
        // Both views use the same listener instance, which tells them apart by comparing against
        // contentScrollView.
        rowScrollView.setOnHorizontalScrollListener(scrollListener);
        contentScrollView.setOnHorizontalScrollListener(scrollListener);
    }
    private void lazyLoad() {

    }

    @Override
    protected void loadData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_topic_data;
    }
}
