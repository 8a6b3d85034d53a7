/*
 * Shows chapters and their sub-chapters as a tree of nested RecyclerViews. A row with children
 * hosts its own list, bound to a new ChapterAdapter3 one level deeper with the same subjectId, and
 * that list is visible only while the row's isExpansion flag is true. A leaf row shows its
 * done/total progress and a practice or continue button chosen from that progress. Either button
 * fills a request map, configures the shared TopicClient and starts TopicActivity. Tapping a row
 * flips its expansion, collapses the other rows in the same list, then asks the ChangeListener or
 * the adapter itself to redraw.
 */
package com.drarovik.burn.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.allen.library.SuperButton;
import com.drarovik.burn.activity.TopicActivity;
import com.drarovik.burn.app.App;
import com.drarovik.burn.bean.ChapterPracticeResult;
import com.drarovik.burn.bean.TopicParentBean;
import com.drarovik.burn.base.CommonAdapter;
import com.drarovik.burn.topic.TopicClient;
import com.drarovik.burn.utils.ListUtils;
import com.drarovik.tcburn.R;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChapterAdapter3 extends CommonAdapter {
    /**
     * Nesting depth: 0 for the outermost list, and each nested adapter gets its parent's level +
     * 1. It decides which connector lines are drawn and how large the expand icon is.
     */
    private int level;
    /**
     * Optional. When set, a row tap calls it instead of notifyDataSetChanged, so the owner decides
     * how the tree is refreshed.
     */
    private ChangeListener listener;
    /**
     * Handed unchanged to every nested adapter and to TopicClient when practice starts.
     */
    private String subjectId;

    /**
     * This constructor leaves subjectId null, so startPractice passes null to setSubjectId.
     */
    public ChapterAdapter3(Context context, List<ChapterPracticeResult> datas, int level) {
        super(context, R.layout.layout_chapter_item, datas);
        this.level = level;
    }

    public ChapterAdapter3(Context context, List<ChapterPracticeResult> datas, int level,String subjectId) {
        super(context, R.layout.layout_chapter_item, datas);
        this.level = level;
        this.subjectId = subjectId;
    }

    @Override
    protected void convert(ViewHolder holder, Object item, int position) {
        renderItem(holder, (ChapterPracticeResult) item, position);
    }

    /**
     * The top and bottom connector lines join the rows into one continuous line. At level 0 the
     * first row hides its top line, and hides its bottom line only when it is collapsed and the
     * only row. The last level-0 row keeps its bottom line only while expanded, so the line runs
     * on into its children. Example: three top-level rows, position 2 collapsed gives a visible
     * top line and an invisible bottom line. In a nested list the last row's bottom line is hidden
     * when expanded and shown when collapsed.
     */
    protected void renderItem(ViewHolder holder, ChapterPracticeResult bean, final int position) {
        if (position == 0 && level == 0) {
            holder.getView(R.id.v_line_top).setVisibility(View.INVISIBLE);
            if (bean.isExpansion) {
                holder.getView(R.id.v_line_bottom).setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.v_line_bottom).setVisibility(getSize() == 1 ? View.INVISIBLE : View.VISIBLE);
            }
        } else if (position == getSize() - 1 && level == 0) {
            holder.getView(R.id.v_line_top).setVisibility(View.VISIBLE);
            if (bean.isExpansion) {
                holder.getView(R.id.v_line_bottom).setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.v_line_bottom).setVisibility(View.INVISIBLE);
            }
        } else {
            holder.getView(R.id.v_line_top).setVisibility(View.VISIBLE);
            if (position == getSize() - 1 && level != 0) {
                //子集最后一项
                if (bean.isExpansion) {
                    holder.getView(R.id.v_line_bottom).setVisibility(View.INVISIBLE);
                } else {
                    holder.getView(R.id.v_line_bottom).setVisibility(View.VISIBLE);
                }
            } else {
                holder.getView(R.id.v_line_bottom).setVisibility(View.VISIBLE);
            }
        }
        // The loop clears isExpansion on every other item of this adapter's list only, so at most
        // one sibling stays open. Deeper levels keep their own flags.
        holder.itemView.setOnClickListener(view -> {
            bean.isExpansion = !bean.isExpansion;
            Log.d("setOnClickShow", "convert: " + bean.isExpansion + " position: " + position + " level " + level);
            for (int i = 0, imax = getAll().size(); i < imax; i++) {
                if (i != position) {
                    ((ChapterPracticeResult) getAll().get(i)).isExpansion = false;
                }
            }
            if (listener != null) {
                listener.onChange();
            } else {
                notifyDataSetChanged();
            }
            // Every tap on the last level-0 row, opening or closing, also sets the last child's
            // isExpansion to true. This happens after the refresh call above.
            if (position == getSize() - 1 && level == 0) {
                if (bean.child.size() > 0) {
                    bean.child.get(bean.child.size() - 1).isExpansion = true;
                }
            }
        });

        holder.setText(R.id.tv_name, bean.title);
        holder.setProgress(R.id.progress, bean.getCount(),bean.getItem_num());
        // Example: count 3 and item_num 10 give "3/10". Only the first character, the length of
        // "3", is coloured colorPrimary.
        SpannableString string = new SpannableString(bean.getCount() + "/" + bean.getItem_num().toString());
        ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.colorPrimary));
        string.setSpan(span, 0, bean.getCount().toString().length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ((TextView) holder.getView(R.id.tv_number)).setText(string);
        // Continue sends again = bean.status together with record_id. The visibility check means
        // the handler does nothing while the button is hidden.
        holder.getView(R.id.btn_continue).setOnClickListener(view -> {
            if (view.getVisibility() == View.VISIBLE) {
                Map<String, Object> mapContinue = new HashMap<>();
                mapContinue.put("app_random_id", App.getAgencyId());
                mapContinue.put("id", bean.id);
                mapContinue.put("again", bean.status);
                mapContinue.put("record_id", bean.record_id);
                startPractice(bean, mapContinue);
            }
        });
        // Practice always sends again = 1 and no record_id.
        holder.getView(R.id.btn_practice).setOnClickListener(view -> {
            if (view.getVisibility() == View.VISIBLE) {
                Map<String, Object> mapPractice = new HashMap<>();
                mapPractice.put("app_random_id", App.getAgencyId());
                mapPractice.put("id", bean.id);
                mapPractice.put("again", 1);
                startPractice(bean, mapPractice);
            }
        });
        ImageView imageView = holder.getView(R.id.iv_icon);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        //是否有下级
        if (ListUtils.isEmpty(bean.child)) {
            imageView.setImageResource(R.mipmap.sjmrxg);
            layoutParams.height = com.blankj.utilcode.util.SizeUtils.dp2px(14.0F);
            layoutParams.width = com.blankj.utilcode.util.SizeUtils.dp2px(14.0F);
            imageView.setLayoutParams(layoutParams);
            holder.setVisible(R.id.rv_chidren, false);

            SuperButton superButton = holder.getView(R.id.btn_practice);
            superButton.setVisibility(View.VISIBLE);
            holder.getView(R.id.v_vertical).setVisibility(View.VISIBLE);
            if (bean.getCount() == 0) {
                superButton.setText("练习");
                superButton.setTextColor(ContextCompat.getColor(mContext,R.color.colorPrimaryDark));
                superButton.setShapeStrokeColor(ContextCompat.getColor(mContext,R.color.colorPrimaryDark)).setUseShape();
                holder.getView(R.id.btn_continue).setVisibility(View.GONE);
            } else if(bean.getCount().equals(bean.getItem_num())){
                superButton.setText("重做");
                holder.getView(R.id.btn_continue).setVisibility(View.GONE);
            }else {
                superButton.setVisibility(View.GONE);
                holder.getView(R.id.btn_continue).setVisibility(View.VISIBLE);
            }
        } else {
            // Rows with children show no buttons. Their icon reflects the expansion state and is
            // 22dp at level 0 and 14dp deeper down.
            holder.getView(R.id.btn_continue).setVisibility(View.GONE);
            holder.getView(R.id.btn_practice).setVisibility(View.INVISIBLE);
            holder.getView(R.id.v_vertical).setVisibility(View.INVISIBLE);

            imageView.setImageResource(bean.isExpansion ? R.mipmap.yjzkxg : R.mipmap.yjssxg);
            layoutParams.height = com.blankj.utilcode.util.SizeUtils.dp2px(level == 0 ? 22.0F : 14.0F);
            layoutParams.width = com.blankj.utilcode.util.SizeUtils.dp2px(level != 0 ? 14.0F : 22.0F);

            imageView.setLayoutParams(layoutParams);
            RecyclerView rv = holder.getView(R.id.rv_chidren);
            rv.setLayoutManager(new LinearLayoutManager(mContext));
            //吧次级目录继续绑定，以便展开
            rv.setAdapter(new ChapterAdapter3(mContext, bean.child, level + 1, subjectId));
            rv.setVisibility(bean.isExpansion ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * Writes every practice setting into the shared TopicClient instance: subject, chapter id and
     * title, paper and record URLs, the request map and record id. Only after that does it start
     * TopicActivity, so the client already holds this chapter's settings when the activity is
     * launched.
     */
    private void startPractice(ChapterPracticeResult bean, Map<String, Object> map) {
        TopicClient.getInstance()
                .setmTopic(null)
                .setSubjectId(subjectId)
                .setIsUnified(0)
                .setCurrentIndex(0)
                .setCnID(bean.id)
                .setCnName(bean.title)
                .setUrl(R.string.api_chapter_paper_url)
                .setPam(map)
                .setmClass(TopicParentBean.class)
                .setSubmit_url(R.string.api_chapter_record_url)
                .setMode(0)
                .setPracticeMode(true)
                .setContinue(true)
                .setTimer(0L)
                .setOldShowAnswer(false)
                .setRord(false)
                .setLocation(true)
                .setDialog(true)
                .setScore(0)
                .setRealSourceId(bean.id)
                .setRealSourceName("knowledge_record")
                .setRecordId(String.valueOf(bean.record_id));
        mContext.startActivity(new Intent(mContext, TopicActivity.class));
    }

    /**
     * Replaces any earlier listener. Passing null brings back the adapter's own
     * notifyDataSetChanged refresh.
     */
    public void setListener(ChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Called after a row tap has changed the expansion flags, in place of the adapter's own
     * redraw.
     */
    public interface ChangeListener {
        void onChange();
    }
}
