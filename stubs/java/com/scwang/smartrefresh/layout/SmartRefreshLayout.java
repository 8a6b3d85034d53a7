// Stand-in for SmartRefreshLayout 1.1.0: wraps one content view; a pull down (content at its top) refreshes, a pull up (content at its end) loads more.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static DefaultRefreshHeaderCreator sHeaderCreator;
    private static DefaultRefreshFooterCreator sFooterCreator;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int slop;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableRefresh = true, enableLoadMore = true, refreshing, loading;
    private View header, footer;
    private float downY;

    public SmartRefreshLayout(Context context) { this(context, null); }
    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop() * 3;
    }

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) { sHeaderCreator = creator; }
    public static void setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator creator) { sFooterCreator = creator; }

    @Override public SmartRefreshLayout setEnableRefresh(boolean enabled) { enableRefresh = enabled; return this; }
    @Override public SmartRefreshLayout setEnableLoadMore(boolean enabled) { enableLoadMore = enabled; return this; }
    @Override public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) { refreshListener = listener; return this; }
    @Override public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) { loadMoreListener = listener; return this; }
    @Override public SmartRefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        refreshListener = listener;
        loadMoreListener = listener;
        return this;
    }
    @Override public boolean isRefreshing() { return refreshing; }
    @Override public boolean isLoading() { return loading; }

    /** Starts refreshing; the listener is called from the main loop, so one set right after this call still gets it. */
    @Override public boolean autoRefresh() {
        if (!enableRefresh || refreshing || loading) return false;
        refreshing = true;
        header = indicator(header, true);
        handler.post(() -> { if (refreshing && refreshListener != null) refreshListener.onRefresh(this); });
        return true;
    }

    @Override public boolean autoLoadMore() {
        if (!enableLoadMore || refreshing || loading) return false;
        loading = true;
        footer = indicator(footer, false);
        handler.post(() -> { if (loading && loadMoreListener != null) loadMoreListener.onLoadMore(this); });
        return true;
    }

    @Override public SmartRefreshLayout finishRefresh() { return finishRefresh(0); }
    @Override public SmartRefreshLayout finishRefresh(int delayed) {
        Runnable r = () -> { refreshing = false; indicator(header, true); };
        if (delayed > 0) handler.postDelayed(r, delayed); else r.run();
        return this;
    }
    @Override public SmartRefreshLayout finishLoadMore() {
        loading = false;
        indicator(footer, false);
        return this;
    }

    /** Creates the header / footer on first use (default creators) and shows it while its state lasts. */
    private View indicator(View v, boolean top) {
        if (v == null) {
            if (!(top ? refreshing && sHeaderCreator != null : loading && sFooterCreator != null)) return null;
            v = top ? sHeaderCreator.createRefreshHeader(getContext(), this).getView() : sFooterCreator.createRefreshFooter(getContext(), this).getView();
            addView(v, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | (top ? Gravity.TOP : Gravity.BOTTOM)));
        }
        v.setVisibility((top ? refreshing : loading) ? VISIBLE : GONE);
        return v;
    }

    private View content() { return getChildCount() > 0 ? getChildAt(0) : null; }

    /** 1 = pull down at the top, -1 = pull up at the end, 0 = neither. */
    private int pull(float dy) {
        View c = content();
        if (refreshing || loading || c == null) return 0;
        if (dy > slop && enableRefresh && !c.canScrollVertically(-1)) return 1;
        return dy < -slop && enableLoadMore && !c.canScrollVertically(1) ? -1 : 0;
    }

    @Override public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) downY = e.getY();
        return e.getActionMasked() == MotionEvent.ACTION_MOVE && pull(e.getY() - downY) != 0;
    }

    /**
     * Unlike SmartRefreshLayout, which drags the content with the finger and reveals the header or
     * footer as it is pulled, this stub moves nothing; only on release does it check whether the
     * pull passed three times the touch slop, and then it starts refreshing or loading at once.
     */
    @Override public boolean onTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) downY = e.getY();
        if (e.getActionMasked() == MotionEvent.ACTION_UP) {
            int p = pull(e.getY() - downY);
            if (p > 0) autoRefresh();
            else if (p < 0) autoLoadMore();
        }
        return true;
    }
}
