/*
 * Feeds question and answer pairs into a ListView. Each inflated row keeps a HelpViewHolder in its
 * tag, so recycled rows skip the findViewById lookups. replaceData refills the list instance that
 * was passed to the constructor and then redraws.
 */
package com.drarovik.burn.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarovik.burn.bean.HelpResult;
import com.drarovik.tcburn.R;

import java.util.List;

/**
 * 帮助列表视图
 */
public class HelpAdapter extends BaseAdapter {
    private Context context;
    private List<HelpResult> helps;

    public HelpAdapter(Context context, List<HelpResult> helps) {
        this.context =context;
        this.helps = helps;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, but getItem and getView still index into it directly.
        return helps==null?0:helps.size();
    }

    @Override
    public Object getItem(int position) {
        return helps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HelpViewHolder viewHolder =null;
        // Inflate and create a holder only when there is no recycled view. Otherwise reuse the
        // holder stored in the view's tag.
        if(convertView==null){
            convertView = View.inflate(context, R.layout.help_item,null);
            viewHolder = new HelpViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder =(HelpViewHolder) convertView.getTag();
        }
        viewHolder.bind(helps.get(position));
        return convertView;
    }
    /**
     * Clears and refills the very list given to the constructor, so the caller's list changes too,
     * and that list must not be null. A null or empty argument leaves the adapter empty.
     */
    public void replaceData(List<HelpResult> datas){
        helps.clear();
        if(datas!=null && datas.size()>0){
            helps.addAll(datas);
        }
        notifyDataSetChanged();
    }
    /**
     * Looks up both TextViews once per inflated row, and bind overwrites both on every reuse.
     */
    class HelpViewHolder {
        private TextView questionView;
        private TextView answerView;
        public HelpViewHolder(View convertView){
            questionView = (TextView) convertView.findViewById(R.id.tv_question);
            answerView = (TextView) convertView.findViewById(R.id.tv_answer);
        }
        public void bind(HelpResult help){
            questionView.setText(help.question);
            answerView.setText(help.answer);
        }
    }
}
