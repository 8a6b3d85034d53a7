/*
 * Draws a knowledge-point chart from a TopicResultEvent passed in the arguments. A header row of
 * six scale labels sits in one horizontal scroll view, and the chart rows, rendered by
 * KnowledgePointTableAdapter, sit in another. Both scroll views share one listener that copies
 * each scroll offset to the other view, so the scale stays aligned with the rows. initView must
 * read the event before addTableRows and setupChart, which both depend on its maximum count.
 */
package com.drarovik.burn.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;
import com.drarovik.burn.adapter.KnowledgePointTableAdapter;
import com.drarovik.burn.base.BaseFragment;
import com.drarovik.burn.topic.TopicResultEvent;
import com.drarovik.burn.view.MyHorizontalScrollView;
import com.drarovik.burn.view.NonScrollListView;
import com.drarovik.tcburn.R;

public class TopicChartFragment extends BaseFragment {
    private TopicResultEvent topicEvent;
    private NonScrollListView listView;
    private MyHorizontalScrollView rowScrollView;
    private MyHorizontalScrollView contentScrollView;
    private LinearLayout rowContainer;
    private KnowledgePointTableAdapter chartAdapter;
    private TopicChartFragment.ChartScrollListener scrollListener = new TopicChartFragment.ChartScrollListener();

    public static Fragment newInstance(TopicResultEvent data){
        TopicChartFragment fragment = new TopicChartFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data",data);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    protected void initView() {
        topicEvent = (TopicResultEvent)this.getArguments().getSerializable("data");
        lazyLoad();
        addTableRows();
        setupChart();
    }

    private class ChartScrollListener implements MyHorizontalScrollView.OnHorizontalScrollListener{

        @Override
        public void onHorizontalScrolled(MyHorizontalScrollView view, int mLeft, int mTop, int oldl, int oldt) {
            // Whichever view moved, the other is scrolled to the same position, so either one can
            // drive the pair.
            if(view == contentScrollView){
                rowScrollView.scrollTo(mLeft, mTop);
            }else{
                contentScrollView.scrollTo(mLeft, mTop);
            }
        }
    }
    private void lazyLoad() {
        listView = mRootView.findViewById(R.id.lv_content);
        rowScrollView = mRootView.findViewById(R.id.mhs_row);
        contentScrollView = mRootView.findViewById(R.id.mhsc_content);
        rowScrollView.setOnHorizontalScrollListener(scrollListener);
        contentScrollView.setOnHorizontalScrollListener(scrollListener);
        rowContainer = mRootView.findViewById(R.id.ll_row_content);
    }

    @SuppressLint("SetTextI18n")
    private void addTableRows(){
        // Each header cell is fixed at 100 by 25 dp, converted to pixels for the layout params.
        int layoutWidth = SizeUtils.dp2px(100f);
        int layoutHeight = SizeUtils.dp2px(25f);
        for(int i=0;i<6;i++){
            RelativeLayout layout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.item_table_row_view,null);
            TextView text = layout.findViewById(R.id.tv_row_txt);
            // Labels use integer division after the cast: with a maximum of 20 the step is 20/6 =
            // 3, giving 0, 3, 6, 9, 12, 15.
            text.setText(  (int) topicEvent.getMax_know_num()/6*i+"");
            // Each label is tagged with its column index, 0 to 5.
            text.setTag(i);
            LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(
                    layoutWidth,
                    layoutHeight);
            TextPaint paint =  text.getPaint();
            paint.setFakeBoldText(true);
            rowContainer.addView(layout,textLp);
        }

    }
    private void setupChart(){
        // The adapter gets the step as a double, e.g. 20/6.0 ≈ 3.33, so it is not rounded the way
        // the header labels are.
        chartAdapter = new KnowledgePointTableAdapter(mContext,topicEvent.getKnows(),topicEvent.getMax_know_num()/6.0);
        listView.setAdapter(chartAdapter);

    }
    @Override
    protected void loadData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_topic_chart;
    }
}
