/*
 * Checks that list adapters reset every part of a row when a recycled view is bound to a different
 * item, and that two beans can be serialized and hashed. Each adapter gets two items parsed from
 * lenient JSON through list(). One view holder is bound to the first item and then to the second,
 * and the assertions read only state that the second item decides. The last test writes a
 * MeCourseResult holding a nested Res through Java serialization and hashes a SystemNoticeBean
 * built with a null argument.
 */
package com.drarovik.burn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drarovik.burn.adapter.ChapterAdapter;
import com.drarovik.burn.adapter.ChapterAdapter3;
import com.drarovik.burn.adapter.MyQuestionAdapter;
import com.drarovik.burn.adapter.OrderAdapter;
import com.drarovik.burn.adapter.SearchAdapter;
import com.drarovik.burn.bean.ChapterPracticeResult;
import com.drarovik.burn.bean.MeCourseResult;
import com.drarovik.burn.bean.MyQuestionInfoBean;
import com.drarovik.burn.bean.OrderResult;
import com.drarovik.burn.bean.SearchBean;
import com.drarovik.burn.bean.SystemNoticeBean;
import com.drarovik.burn.net.convert.JsonHelper;
import com.drarovik.tcburn.R;
import com.google.gson.reflect.TypeToken;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 19: a row view bound again to another item shows that item alone; the beans' own rules. */
@RunWith(RobolectricTestRunner.class)
public class RowsTest {
    /**
     * Parent context for every adapter, holder and FrameLayout the tests create.
     */
    private final Context context = TestSupport.app();

    private static <T> List<T> list(String json, Class<T> c) {
        // TypeToken.getParameterized builds the generic type List<c> at runtime, so JsonHelper
        // sees the element class and does not produce untyped maps.
        return JsonHelper.fromJsonType(json, TypeToken.getParameterized(List.class, c).getType());
    }

    /** One row view bound to item `from`, then to item `to`, as a scrolled list reuses it. */
    private ViewHolder rebound(RecyclerView.Adapter<ViewHolder> adapter, int from, int to) {
        // Both binds write into the views of this one holder, so anything the first bind set and
        // the second does not reset stays visible to the assertion.
        ViewHolder h = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.onBindViewHolder(h, from);
        adapter.onBindViewHolder(h, to);
        return h;
    }

    @Test
    public void aReusedRowShowsOnlyItsNewItem() {
        // Item 0 has a child and item 1 is a leaf with is_free '1', so a row rebound from 0 to 1
        // must show its practice button in both adapters.
        List<ChapterPracticeResult> chapters = list("[{id:'1',title:'章',child:[{id:'2'}]},{id:'3',title:'节',item_num:'3',is_free:'1'}]",
                ChapterPracticeResult.class);
        assertEquals(View.VISIBLE, rebound(new ChapterAdapter(context, chapters, 0, "603", true), 0, 1).getView(R.id.btn_practice).getVisibility());
        assertEquals(View.VISIBLE, rebound(new ChapterAdapter3(context, chapters, 0, "603"), 0, 1).getView(R.id.btn_practice).getVisibility());

        MyQuestionAdapter banks = new MyQuestionAdapter(context);
        // The first bank's validity lies in the past and the second's in the future, so the row
        // rebound to the second must not keep a red text colour.
        banks.addAll(list("[{name:'a',validity:'2000-01-01 00:00:00'},{name:'b',validity:'2099-01-01 00:00:00'}]", MyQuestionInfoBean.MyQuestionBean.class));
        assertNotEquals(Color.RED, ((TextView) rebound(banks, 0, 1).getView(R.id.tv_validity)).getCurrentTextColor());

        OrderAdapter orders = new OrderAdapter(context, list("[{pro:[{proname:'a'},{proname:'b'}]},{pro:[{proname:'c'}]}]", OrderResult.class), true);
        FrameLayout parent = new FrameLayout(context);
        // OrderAdapter works with convertView: the row inflated for order 0 (two products) is
        // passed back for order 1 (one product), which must hide tv_double_pro.
        assertEquals(View.GONE, orders.getView(1, orders.getView(0, null, parent), parent).findViewById(R.id.tv_double_pro).getVisibility());

        SearchAdapter search = new SearchAdapter(context);
        search.addAll(new ArrayList<Object>(list("[{name:'a',list:[{id:'1'}]},{name:'b',list:[]}]", SearchBean.class)));
        // Binding item 0 twice checks that the inner list's decoration is added once, not once per
        // bind.
        ViewHolder row = rebound(search, 0, 0);
        RecyclerView inner = row.getView(R.id.rv_inner_content);
        assertEquals(1, inner.getItemDecorationCount());
        search.onBindViewHolder(row, 1);
        // Item 1 has an empty list, so this rebind must clear the inner adapter left over from
        // item 0.
        assertNull(inner.getAdapter());
    }

    @Test
    public void beansSerializeAndHashWithEveryField() throws Exception {
        MeCourseResult course = new MeCourseResult();
        course.res.add(new MeCourseResult.Res());
        // writeObject throws NotSerializableException if any object reachable from course,
        // including the added Res, is not Serializable.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(course);
        HashSet<SystemNoticeBean> notices = new HashSet<>();
        // Adding to the HashSet calls hashCode, so a hash over every field must cope with the null
        // first argument.
        notices.add(new SystemNoticeBean(null, "系统维护"));
        assertEquals(1, notices.size());
    }
}
