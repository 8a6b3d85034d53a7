/*
 * ListView adapter for orders that caches view lookups in an OrderViewHolder on each row's tag. In
 * detail mode a row opens the order's details. Otherwise it opens payment confirmation, and when
 * checkable is on it shows a checkbox whose clicks are reported by position to the registered
 * OrderCheckListener. The order is passed to either screen as a Serializable extra under "data".
 */
package com.drarovik.burn.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarovik.burn.activity.discover.ConfirmOrderAct;
import com.drarovik.burn.activity.me.OrderDetailsAct;
import com.drarovik.burn.bean.OrderResult;
import com.drarovik.burn.view.NoDoubleClickListener;
import com.drarovik.tcburn.R;

import java.io.Serializable;
import java.util.List;

/** 
* 类说明：订单项目适配器
*/
public class OrderAdapter extends BaseAdapter {
	private List<OrderResult>orders;
	private Context context;
	/**
	 * Read only when detailMode is false; setCheckable redraws at once.
	 */
	private boolean checkable;
	/**
	 * Fixed at construction and selects between the detail and payment behaviour of every row.
	 */
	private boolean detailMode;
	
	public void setListener(OrderCheckListener listener) {
		this.listener = listener;
	}

	/**创建订单适配器*/
	public OrderAdapter(Context context,List<OrderResult> orders,boolean detailMode) {
		this.context = context;
		this.orders = orders;
		this.detailMode = detailMode;
	}
	
	/**是否可选择*/
	public void setCheckable(boolean checkable) {
		this.checkable = checkable;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return orders == null?0:orders.size();
	}

	@Override
	public Object getItem(int i) {
		return orders.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@SuppressLint("SetTextI18n")
	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		OrderViewHolder holder;
		// Inflates only when no recycled view is given and stores the holder in the tag for later
		// calls.
		if(view == null){
			view = View.inflate(context, R.layout.order_item,null);
			holder = new OrderViewHolder(view);
			view.setTag(holder);
		}else{
			holder = (OrderViewHolder) view.getTag();
		}
		
		// One Intent per bind is captured by the row's click listener, which sets its target class
		// on click.
		Intent intent = new Intent();
		// The extra label shows only for orders with more than one product; the name shown is the
		// first product's, so getPro() must hold at least one entry.
		if(orders.get(position).getPro().size() > 1) {//  判断套餐数量大于1
			holder.proText.setVisibility(View.VISIBLE);
		} else {
			holder.proText.setVisibility(View.GONE);
		}
		
		holder.nameText.setText(orders.get(position).getPro().get(0).getProname());
		holder.priceText.setText(orders.get(position).getActual_price()+"元/年");
		if(detailMode){
			holder.checkBox.setVisibility(View.GONE);
			holder.actionText.setText("订单详情");
			holder.paperLayout.setOnClickListener(new NoDoubleClickListener() {
				@Override
				protected void onNoDoubleClick(View v) {
					intent.setClass(context, OrderDetailsAct.class);
					intent.putExtra("data", (Serializable) orders.get(position));
					context.startActivity(intent);
				}
			});
		}else{
			if(checkable){
				holder.checkBox.setVisibility(View.VISIBLE);
				// The box shows the bean's isCheck, but a click only reports the new state to the
				// listener, which must update isCheck for the next redraw.
				holder.checkBox.setChecked(orders.get(position).isCheck);
				holder.checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						listener.onCheckChanged(position,((CheckBox)view).isChecked());
					}
				});
			}else{
				holder.checkBox.setVisibility(View.GONE);
			}
			holder.actionText.setText("确认支付");
			holder.paperLayout.setOnClickListener(new NoDoubleClickListener() {
				@Override
				protected void onNoDoubleClick(View v) {
					intent.setClass(context, ConfirmOrderAct.class);
					intent.putExtra("data", (Serializable) orders.get(position));
					context.startActivity(intent);
				}
			});
		}
		return view;
	}

	class OrderViewHolder{
		private CheckBox checkBox;
		private LinearLayout paperLayout;
		private TextView nameText;
		private TextView priceText;
		private TextView actionText;
		private TextView proText;

		public OrderViewHolder(View view) {
			checkBox = (CheckBox) view.findViewById(R.id.checkBox);
			paperLayout = (LinearLayout) view.findViewById(R.id.ll_paper);
			nameText = (TextView) view.findViewById(R.id.tv_paper_name);
			priceText = (TextView) view.findViewById(R.id.tv_price);
			actionText = (TextView) view.findViewById(R.id.tv_show);
			proText = (TextView) view.findViewById(R.id.tv_double_pro);
		}
	}
	
	public void replaceOrders(List<OrderResult> orders) {
		// Clears and refills the list given to the constructor, so the caller's list changes too.
		this.orders.clear();
		if (orders != null && orders.size() > 0) {
			this.orders.addAll(orders);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Receives the row position and the checkbox's new state after each click.
	 */
	public interface OrderCheckListener{
		public void onCheckChanged(int position,boolean isChecked);
	}
	
	private OrderCheckListener listener;
}
