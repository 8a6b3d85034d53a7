/*
 * Shows orders in a ListView and reuses a holder kept in each row's tag. Every row shows the
 * product name with HTML markup stripped and the question count. Orders in state "2" show an
 * expiry label; all others show a yearly price. replaceOrders swaps the contents of the list
 * passed in at construction.
 */
package com.drarovik.burn.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarovik.burn.bean.OrderDetailResult;
import com.drarovik.tcburn.R;

import java.util.List;

/**
 * 订单列表适配器
 */
public class OrderAdapter2 extends BaseAdapter {
    private Context context;
    private List<OrderDetailResult> orders;
    public OrderAdapter2(Context context, List<OrderDetailResult> orders) {
        this.context =context;
        this.orders = orders;
    }

    /**
     * Refills the constructor's list in place, so that list must not be null. It does not call
     * notifyDataSetChanged, so callers need to do that for the ListView to redraw.
     */
    public void replaceOrders(List<OrderDetailResult> datas){
        orders.clear();
        if (datas!=null&&datas.size()>0){
            orders.addAll(datas);
        }
    }
    @Override
    public int getCount() {
        return orders==null?0:orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        OrderViewHolder viewHolder ;
        if(convertView == null){
            convertView = View.inflate(context, R.layout.confirmorder_item,null);
            viewHolder = new OrderViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (OrderViewHolder) convertView.getTag();
        }
        // Jsoup parses the product name as HTML, and text() keeps only its visible text.
        viewHolder.nameView.setText(org.jsoup.Jsoup.parse(orders.get(position).getProname()).text());
        viewHolder.numberView.setText("试题数量：" +orders.get(position).getItemtotal()+"");
        // For state "2", the first ten characters of the end date are followed by "到期". The end
        // date must therefore be at least ten characters long, or subSequence throws.
        if ("2".equals(orders.get(position).getState())){
            viewHolder.priceView.setText(orders.get(position).getEnddate().subSequence(0, 10)+ "到期");
        }else{
            // Any other state, including null, shows the price followed by "元/年".
            viewHolder.priceView.setText(orders.get(position).getPrice()+"元/年");
        }
        return convertView;
    }

    /**
     * Holds the three TextViews found once when a row is inflated.
     */
    class OrderViewHolder {
        private TextView nameView;
        private TextView numberView;
        private TextView priceView;

        private OrderViewHolder(View convertView) {
            nameView = (TextView) convertView.findViewById(R.id.tv_paper_name);
            numberView = (TextView) convertView.findViewById(R.id.tv_paper_number);
            priceView= (TextView) convertView.findViewById(R.id.tv_price);
        }
    }
}
