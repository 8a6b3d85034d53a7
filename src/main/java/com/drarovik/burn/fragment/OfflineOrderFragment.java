package com.drarovik.burn.fragment;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.drarovik.burn.activity.MainTabAct;
import com.drarovik.burn.activity.me.MeOrderAct;
import com.drarovik.burn.adapter.OrderAdapter;
import com.drarovik.burn.app.App;
import com.drarovik.burn.bean.OrderResult;
import com.drarovik.burn.net.ApiClient;
import com.drarovik.burn.net.HttpResponse;
import com.drarovik.burn.utils.Logger;
import com.drarovik.burn.utils.LoadingDialog;
import com.drarovik.burn.utils.StringUtils2;
import com.drarovik.burn.utils.ToastUtils;
import com.drarovik.burn.view.NoDoubleClickListener;
import com.drarovik.burn.view.SmartRefreshLayout;
import com.drarovik.burn.view.dialog.CommonDialog;
import com.drarovik.tcburn.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the orders returned for state "0" and lets the user select and delete them. Each row's
 * selection lives in OrderResult.isCheck, and the counters are recomputed from the list.
 */
@SuppressLint({"NewApi", "ValidFragment"})
public class OfflineOrderFragment extends Fragment implements OrderAdapter.OrderCheckListener {

    private View rootView;
    private LinearLayout emptyLayout;
    private Button discoverButton;
    private ListView listView;
    private CheckBox selectAllBox;
    private LinearLayout bottomLayout;
    private LinearLayout deleteLayout;
    private OrderAdapter adapter;
    private SmartRefreshLayout refreshLayout;

    private List<OrderResult> orders = new ArrayList<OrderResult>();
    private double totalPrice = 0;
    private int checkedCount = 0;
    private String checkedIds = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // findViews, setupListeners and refresh run on every call, even when rootView is reused,
        // so the listeners and the adapter are recreated each time.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.fgm_offorder, null);
        findViews();
        // The listeners must be set before refresh, which depends on the refresh listener.
        setupListeners();
        refresh();
        return rootView;
    }

    private void refresh() {
        refreshLayout.autoRefresh();
    }

    private void setupListeners() {
        refreshLayout.setEnableLoadMore(false);
        // A new LoadOrdersTask is built on each refresh because an AsyncTask instance can execute
        // only once. Load-more is switched off, so this is the only way orders are loaded.
        refreshLayout.setOnRefreshListener(refreshLayout -> new LoadOrdersTask().execute(new String[0]));
        adapter = new OrderAdapter(getActivity(), orders, false);
        adapter.setListener(this);
        listView.setAdapter(adapter);
        selectAllBox.setOnClickListener(v -> {
            toggleSelectAll();
        });

        discoverButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                MainTabAct.start(OfflineOrderFragment.this.getContext(), 1);
            }
        });

        deleteLayout.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Deleting needs at least one checked order and a confirmation in the dialog.
                if (checkedCount == 0) {
                    ToastUtils.show("请选择要删除的订单");
                } else {
                    new CommonDialog.Builder(OfflineOrderFragment.this.getContext())
                            .setContent("确认要删除订单吗？")
                            .setPositiveButton(dialog -> {
                                deleteChecked();
                                dialog.dismiss();
                            })
                            .setNegativeButton(dialog -> dialog.dismiss())
                            .show();
                }
            }
        });
    }

    /**
     * 删除选中项目
     */
    private void deleteChecked() {
        // Joins the checked ids with commas and drops the last comma. For example, orders 12 and
        // 15 give "12,15". At least one order must be checked, otherwise substring(0, -1) throws.
        // checkedItems keeps the same objects so onDeleted can remove them.
        LoadingDialog.getInstance().show(getContext(), "正在删除中...");
        StringBuilder sb = new StringBuilder();
        checkedItems = new ArrayList<>();
        for (int i = 0; i < orders.size(); i++)
            if (orders.get(i).isCheck) {
                checkedItems.add(orders.get(i));
                sb.append(orders.get(i).getOrderid());
                sb.append(",");
            }
        String ids = sb.toString();
        ids = ids.substring(0, ids.length() - 1);
        Logger.logDebug(ids);
        new DeleteOrderTask().execute(new String[]{ids});
    }

    private void toggleSelectAll() {
        for (int j = 0; j < orders.size(); j++)
            orders.get(j).isCheck = selectAllBox.isChecked();
        adapter.notifyDataSetChanged();
        updateCheckedState();
    }

    private void findViews() {
        emptyLayout = rootView.findViewById(R.id.ll_nodata);
        discoverButton = rootView.findViewById(R.id.btn_discover);
        listView = rootView.findViewById(R.id.listview);
        selectAllBox = rootView.findViewById(R.id.all_checkBox);

        bottomLayout = rootView.findViewById(R.id.ll_bottom);
        deleteLayout = rootView.findViewById(R.id.ll_del);
        refreshLayout = rootView.findViewById(R.id.refresh);
    }

    // A false argument makes rows checkable and shows the bottom bar. True turns checking off and
    // hides the bar.
    public void setEditMode(boolean editing) {
        if (!editing) {
            adapter.setCheckable(true);
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            adapter.setCheckable(false);
            bottomLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCheckChanged(int position, boolean isChecked) {
        // position indexes orders directly, so the adapter rows must follow the order of this
        // list.
        orders.get(position).isCheck = isChecked;
        // The select-all box is checked only when every order is checked. An empty list also
        // counts as all checked.
        selectAllBox.setChecked(allChecked());
        adapter.notifyDataSetChanged();
        updateCheckedState();
    }

    // Recounts the checked orders. deleteChecked builds its own id list rather than reading
    // checkedIds.
    private void updateCheckedState() {
        totalPrice = 0;
        checkedCount = 0;
        checkedIds = "";
        for (int j = 0; j < orders.size(); j++) {
            OrderResult order = orders.get(j);
            if (order.isCheck) {
                checkedCount++;
                checkedIds += order.getOrderid() + ",";
            }
            if (checkedIds.endsWith(","))
                checkedIds = checkedIds.substring(0, checkedIds.length() - 1);
        }
        if (checkedIds.endsWith(","))
            checkedIds = checkedIds.substring(0, checkedIds.length() - 1);
        if (checkedCount == 0)
            updateEmptyState();
    }

    // n counts all orders, so the empty view appears only when the list has none. Each isCheck is
    // also reset to the state of the select-all box.
    private void updateEmptyState() {
        int n = 0;
        for (int i = 0; i < orders.size(); i++) {
            orders.get(i).isCheck = selectAllBox.isChecked();
            n++;
        }
        if (n == 0)
            showEmpty();
        else {
            listView.setVisibility(View.VISIBLE);
            deleteLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    // getActivity() must return a MeOrderAct, because the cast below throws ClassCastException for any other
    // type.
    private void showEmpty() {
        deleteLayout.setVisibility(View.GONE);
        selectAllBox.setChecked(false);
        totalPrice = 0;
        checkedCount = 0;
        checkedIds = "";
        listView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        //重置订单界面的头部导航按钮为编辑
        ((MeOrderAct) getActivity()).setEditButtonText("编辑");
    }

    private boolean allChecked() {
        for (OrderResult order : orders) {
            if (!order.isCheck) return false;
        }
        return true;
    }

    // The task returns null when there is no network, when the server reports failure, or when an
    // exception occurs. A non-empty message is shown as a toast, and the result is passed to
    // replaceOrders even when it is null.
    private class LoadOrdersTask extends AsyncTask<Object, Object, Object> {

        private String message = "";

        @Override
        protected Object doInBackground(Object... params) {
            return loadOrders((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onOrdersLoaded((List<OrderResult>) result);
        }

        protected List<OrderResult> loadOrders(String... params) {
            try {
                Logger.logDebug("异步线程下载数据...");

                App context = (App) OfflineOrderFragment.this.getActivity().getApplicationContext();
                if (context == null || !context.isNetworkAvailable()) {
                    Logger.logDebug("获取上下文失败或网络不可用!");
                    message = OfflineOrderFragment.this.getResources().getString(R.string.network_fail);
                    return null;
                }
                Map<String, Object> _params = new HashMap<String, Object>();
                _params.put("user_name", App.getUsername());
                _params.put("app_random_id", App.getAgencyId());
                _params.put("state", "0");
                ApiClient.JsonResponseParser<OrderResult[]> parser = new ApiClient.JsonResponseParser<OrderResult[]>(null, OrderResult[].class);
                HttpResponse<OrderResult[]> response = parser.post(OfflineOrderFragment.this.getResources(), R.string.api_query_order_url, _params, OfflineOrderFragment.this.getActivity());
                if (response.getSuccess())
                    return Arrays.asList(response.getData());
                else {
                    message = response.getMsg();
                    Logger.logDebug("下载网络异常:" + response.getMsg());
                }
            } catch (Exception e) {
                Logger.logError("异步线程下载数据异常:" + e.getMessage(), e);
                message = "服务器未响应！";
            }
            return null;
        }

        protected void onOrdersLoaded(List<OrderResult> loadedOrders) {
            refreshLayout.finishRefresh();
            if (!TextUtils.isEmpty(message))
                ToastUtils.show(StringUtils2.toDisplayText(message));
            adapter.replaceOrders(loadedOrders);
            // The loaded orders start unchecked, so the count and the select-all box start over,
            // and the list and its delete bar show again.
            selectAllBox.setChecked(false);
            checkedCount = 0;
            if (hasOrders()) updateEmptyState();
            emptyLayout.setVisibility(orders == null || orders.size() <= 0 ? View.VISIBLE : View.GONE);
        }
    }

    private List<Object> checkedItems;

    // params[0] is the comma-joined id string from deleteChecked. The task returns false when
    // there is no network, when the server reports failure, or when an exception occurs.
    private class DeleteOrderTask extends AsyncTask<Object, Object, Object> {

        private String message = "";

        @Override
        protected Object doInBackground(Object... params) {
            return deleteOrders((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onDeleted((Boolean) result);
        }

        protected Boolean deleteOrders(String... params) {
            try {
                Logger.logDebug("异步线程下载数据...");

                App context = (App) OfflineOrderFragment.this.getActivity().getApplicationContext();
                if (context == null || !context.isNetworkAvailable()) {
                    Logger.logDebug("获取上下文失败或网络不可用!");
                    message = OfflineOrderFragment.this.getResources().getString(R.string.network_fail);
                    return false;
                }
                Map<String, Object> _params = new HashMap<String, Object>();
                _params.put("order_id", params[0]);
                _params.put("app_random_id", App.getAgencyId());
                ApiClient.JsonResponseParser<Boolean> parser = new ApiClient.JsonResponseParser<Boolean>(null, Boolean.class);
                HttpResponse<Boolean> response = parser.post(OfflineOrderFragment.this.getResources(), R.string.api_del_order_url, _params, OfflineOrderFragment.this.getActivity());
                if (response.getSuccess()) {
                    message = response.getMsg();
                    Logger.logDebug("删除订单成功:" + response.getMsg());
                    return true;
                } else {
                    message = response.getMsg();
                    Logger.logDebug("删除订单失败:" + response.getMsg());
                }
            } catch (Exception e) {
                Logger.logError("异步线程下载数据异常:" + e.getMessage(), e);
                message = "服务器未响应！";
            }
            return false;
        }

        protected void onDeleted(Boolean isDel) {
            // The toast and the dismissal run whatever the result, so the loading dialog opened in
            // deleteChecked is always closed.
            ToastUtils.show(StringUtils2.toDisplayText(message));
            LoadingDialog.getInstance().dismiss();
            if (isDel) {
                Logger.logDebug("刪除成功" + String.valueOf(checkedItems));
                // removeAll compares with equals and removes the objects collected in
                // deleteChecked. A fresh load is then started as well.
                orders.removeAll(checkedItems);
                totalPrice = 0;
                checkedCount = 0;
                checkedIds = "";
                updateEmptyState();
                refreshLayout.autoRefresh();
                emptyLayout.setVisibility(orders == null || orders.size() <= 0 ? View.VISIBLE : View.GONE);
                // With no orders left, setEditMode(true) hides the check boxes and the bottom bar.
                if (orders.size() == 0)
                    setEditMode(true);
            }
        }

    }

    // True only for a non-null, non-empty list.
    public boolean hasOrders() {
        return orders != null && orders.size() > 0;
    }
}
