/*
 * Backs a ListView of notice messages with two row layouts: notices whose notice_type is "1" use a
 * reply layout that shows both content and reply text, and all others use a plain layout. getView
 * picks the layout by view type, reuses recycled rows through the holder kept in the view tag, and
 * binds the checkbox, title, time and unread badge from each MsgBean.ListBean. Tapping a row posts
 * a read request and, on success, sets is_read to "1" and hides the badge. Reply rows also fetch
 * the linked question and open it in TopicActivity through the shared TopicClient.
 */
package com.drarovik.burn.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarovik.burn.activity.TopicActivity;
import com.drarovik.burn.app.App;
import com.drarovik.burn.bean.MsgBean;
import com.drarovik.burn.net.HttpResponse;
import com.drarovik.burn.net.callback.ApiCallback;
import com.drarovik.burn.topic.TopicBean;
import com.drarovik.burn.topic.TopicClient;
import com.drarovik.burn.topic.TopicHelper;
import com.drarovik.burn.utils.ListUtils;
import com.drarovik.tcburn.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NoticeAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied. setItems clears and refills this same list object, so the
     * list passed to the constructor changes with it.
     */
    private List<MsgBean.ListBean> items;
    private Context context;
    /**
     * When true, every row shows its checkbox. Checked state lives in each item's ischeck field,
     * not in the view.
     */
    private boolean editMode;
    public void setEditMode(boolean editMode){
        this.editMode=editMode;
        // A redraw is needed so rows already on screen show or hide their checkboxes at once.
        notifyDataSetChanged();
    }
    private String noticeType;

    public NoticeAdapter(Context context,List<MsgBean.ListBean> items) {
        this.context = context;
        this.items=items;
    }

    /**
     * Declaring two types makes ListView hand getView a recycled view only from a row of the same
     * type. That guarantee makes the holder casts in getView match the inflated layout.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // notice_type must be non-null, since equals is called on it. "1" maps to type 0, the
        // reply layout msg_item2, and any other value maps to type 1, msg_item.
        if (items.get(position).getNotice_type().equals("1")){
            return 0;
        }
        return 1;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows instead of failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across setItems calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        MsgBean.ListBean item = items.get(position);
        noticeType = item.getNotice_type();
        ReplyViewHolder replyViewHolder=null;
        ViewHolder holder=null;
        // A fresh view gets its holder stored as the tag, so later reuse skips the findViewById
        // lookups.
        if (convertView == null) {
            if (viewType==0){
                convertView = View.inflate(context, R.layout.msg_item2, null);
                replyViewHolder=new ReplyViewHolder(convertView);
                convertView.setTag(replyViewHolder);
            }else{
                convertView = View.inflate(context, R.layout.msg_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
        } else {
            if (viewType==0){
                replyViewHolder= (ReplyViewHolder) convertView.getTag();
            }else{
                holder= (ViewHolder) convertView.getTag();
            }
        }
        switch (viewType){
            case 0:
                // The state is re-applied from the item on every bind, because a recycled checkbox
                // still carries the previous row's state. The listener is replaced each time, so
                // clicks write to the item now shown.
                replyViewHolder.checkBox.setVisibility(editMode?View.VISIBLE:View.GONE);
                replyViewHolder.checkBox.setChecked(item.ischeck);
                replyViewHolder.checkBox.setOnClickListener((v)->{
                    item.ischeck = ((CheckBox)v).isChecked();
                });
                replyViewHolder.tvContent.setText(item.getContent() + "");
                replyViewHolder.tvReply.setText(item.getDealwith_reply() + "");
                // A missing creation time hides the time view, and visibility is set in both
                // branches so a recycled row never keeps the previous row's setting.
                if (ListUtils.isEmpty(item.getCreatime())){
                    replyViewHolder.tvTime.setVisibility(View.GONE);
                }else{
                    replyViewHolder.tvTime.setVisibility(View.VISIBLE);
                    replyViewHolder.tvTime.setText(item.getCreatime() + "");
                }
                replyViewHolder.tvTitle.setText(item.getNotice_type_name() + "");
                // replyViewHolder is assigned more than once, so it is not effectively final and
                // cannot be used inside the anonymous class. This final copy lets the callback
                // reach the badge.
                ReplyViewHolder holderR=replyViewHolder;
                replyViewHolder.llItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The read request and the question request below are sent one after the
                        // other without waiting. Either can finish first, and the question still
                        // opens if the read request fails.
                        HashMap<String, String> map = new HashMap<>();
                        map.put("id", item.getId());
                        map.put("uid", App.getUid());
                        map.put("app_random_id", App.getAgencyId());
                        OkGo.<HttpResponse<Object>>post("https://api.quizhub.example/app/Notice/readNotice")
                                .params(map)
                                .execute(new ApiCallback<HttpResponse<Object>>(context) {
                                    @Override
                                    public void onSuccess(Response<HttpResponse<Object>> response) {
                                        // The model is updated as well as the view, so the badge
                                        // stays hidden when this row is bound again.
                                        item.setIs_read("1");
                                        holderR.tvNoRead.setVisibility(View.GONE);
                                    }
                                });
                        OkGo.<HttpResponse<TopicBean>>post("https://api.quizhub.example/app/Item/view")
                                .params("id", item.getBusiness_key())
                                .params("app_random_id", App.getAgencyId())
                                .execute(new ApiCallback<HttpResponse<TopicBean>>(context) {
                                    @Override
                                    public void onSuccess(Response<HttpResponse<TopicBean>> response) {
                                        // The linked question is looked up by business_key, not by
                                        // the notice id, and wrapped in a one-element list so the
                                        // session starts at index 0.
                                        TopicBean bean = response.body().getData();
                                        List<TopicBean> list = new ArrayList<>();
                                        list.add(bean);
                                        // The same full settings chain as in the collection list
                                        // is written here, with a different mode value, so no
                                        // earlier session options remain.
                                        TopicClient.getInstance()
                                                .setmTopic(null)
                                                .setIsUnified(1)
                                                .setCnID(null)
                                                .setCnName(null)
                                                .setUrl(null)
                                                .setPam(null)
                                                .setSubmit_url(null)
                                                .setMode(13)
                                                .setPracticeMode(true)
                                                .setContinue(true)//连续作答
                                                .setTimer(0)
                                                .setOldShowAnswer(false)
                                                .setRord(false)//随机顺序
                                                .setLocation(false)
                                        .setDialog(false);
                                        TopicHelper.initTopics(list);
                                        TopicClient.getInstance().setCurrentIndex(0);
                                        context.startActivity(new Intent(context, TopicActivity.class));
                                    }
                                });
                    }
                });
         // The badge shows only for is_read equal to "0". Any other value, including "1" set after
         // a successful read, hides it. A null value would throw.
         if (item.getIs_read().equals("0")){
             replyViewHolder.tvNoRead.setVisibility(View.VISIBLE);
         }else{
             replyViewHolder.tvNoRead.setVisibility(View.GONE);
         }
                break;
            case 1:
                holder.checkBox.setVisibility(editMode?View.VISIBLE:View.GONE);
                holder.checkBox.setChecked(item.ischeck);
                holder.checkBox.setOnClickListener((v)->{
                    item.ischeck = ((CheckBox)v).isChecked();
                });
                // The plain layout has a single text field, which shows the reply text. The reply
                // layout shows content and reply in separate views.
                holder.tvContent.setText(item.getDealwith_reply() + "");
                if (ListUtils.isEmpty(item.getCreatime())){
                    holder.tvTime.setVisibility(View.GONE);
                }else{
                    holder.tvTime.setVisibility(View.VISIBLE);
                    holder.tvTime.setText(item.getCreatime() + "");
                }
                holder.tvTitle.setText(item.getNotice_type_name() + "");
                if (item.getIs_read().equals("0")){
                    holder.tvNoRead.setVisibility(View.VISIBLE);
                }else{
                    holder.tvNoRead.setVisibility(View.GONE);
                }
                // Final copy of holder for the same reason as holderR. A tap on a plain row only
                // marks it read and opens no question.
                ViewHolder holderV=holder;
                holder.llItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("id", item.getId());
                        map.put("uid", App.getUid());
                        map.put("app_random_id", App.getAgencyId());
                        OkGo.<HttpResponse<Object>>post("https://api.quizhub.example/app/Notice/readNotice")
                                .params(map)
                                .execute(new ApiCallback<HttpResponse<Object>>(context) {
                                    @Override
                                    public void onSuccess(Response<HttpResponse<Object>> response) {
                                        item.setIs_read("1");
                                        holderV.tvNoRead.setVisibility(View.GONE);
                                    }
                                });
                    }
                });
                break;
            default:
                // Binds like case 1 but attaches no row click listener.
                holder.checkBox.setVisibility(editMode?View.VISIBLE:View.GONE);
                holder.checkBox.setChecked(item.ischeck);
                holder.checkBox.setOnClickListener((v)->{
                    item.ischeck = ((CheckBox)v).isChecked();
                });
                holder.tvContent.setText(item.getDealwith_reply() + "");
                if (ListUtils.isEmpty(item.getCreatime())){
                    holder.tvTime.setVisibility(View.GONE);
                }else{
                    holder.tvTime.setVisibility(View.VISIBLE);
                    holder.tvTime.setText(item.getCreatime() + "");
                }
                holder.tvTitle.setText(item.getNotice_type_name() + "");
                if (item.getIs_read().equals("0")){
                    holder.tvNoRead.setVisibility(View.VISIBLE);
                }else{
                    holder.tvNoRead.setVisibility(View.GONE);
                }
                break;

        }
        return convertView;
    }

    /**
     * Caches the views of the plain msg_item layout. It is stored in the row's tag and fetched
     * again on reuse.
     */
    class ViewHolder {
        public CheckBox checkBox;
        public LinearLayout llPaper;
        public TextView tvTitle;
        public TextView tvContent;
        public TextView tvTime;
        public TextView tvNoRead;
        public LinearLayout llItem;

        public ViewHolder(View view) {
            checkBox=(CheckBox)view.findViewById(R.id.checkBox);
            llPaper = (LinearLayout)view.findViewById(R.id.ll_paper);
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvContent = (TextView) view.findViewById(R.id.tv_content);
            tvTime = (TextView) view.findViewById(R.id.tv_time);
            tvNoRead = (TextView) view.findViewById(R.id.tv_noRead);
            llItem = (LinearLayout)view.findViewById(R.id.ll_item);
        }
    }
    /**
     * Caches the views of msg_item2: the same ids as ViewHolder plus tv_reply for the reply text.
     */
    class ReplyViewHolder{
        public CheckBox checkBox;
        public LinearLayout llPaper;
        public TextView tvTitle;
        public TextView tvContent;
        public TextView tvTime;
        public TextView tvNoRead;
        public LinearLayout llItem;
        public TextView tvReply;
        public ReplyViewHolder(View view){
            checkBox=(CheckBox)view.findViewById(R.id.checkBox);
            llPaper = (LinearLayout)view.findViewById(R.id.ll_paper);
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvContent = (TextView) view.findViewById(R.id.tv_content);
            tvTime = (TextView) view.findViewById(R.id.tv_time);
            tvNoRead = (TextView) view.findViewById(R.id.tv_noRead);
            llItem = (LinearLayout)view.findViewById(R.id.ll_item);
            tvReply= (TextView) view.findViewById(R.id.tv_reply);
        }
    }

    public void setItems(List<MsgBean.ListBean> list){
        // Clears in place rather than swapping the reference, so the constructor's list object is
        // emptied and refilled. A null or empty argument leaves the adapter with no rows.
        items.clear();
        if (list!=null&&list.size()>0){
            items.addAll(list);
        }
        // The redraw runs in every case, so clearing with a null or empty list also empties the
        // screen.
        notifyDataSetChanged();
    }
    public void reset(){

    }
}
