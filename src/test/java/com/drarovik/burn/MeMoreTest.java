/*
 * Covers messages, settings, orders and payment, sharing, feedback and web pages against the stub
 * server, logged in as user 1001 wherever a screen needs an account. Orders come from order(),
 * which opens a product page, taps buy and keeps both that page and the ConfirmOrderAct intent it
 * started in the fields product and confirm; the tests that read those fields therefore call
 * order() first. page() and list() reach into MeOrderAct's ViewPager fragments, 0 for all orders
 * and 1 for unpaid ones. row() waits for a ListView's rows before returning one. Most checks pair
 * what a screen shows with the server's tables or request log.
 */
package com.drarovik.burn;

import static com.drarovik.burn.TestSupport.login;
import static com.drarovik.burn.TestSupport.next;
import static com.drarovik.burn.TestSupport.ok;
import static com.drarovik.burn.TestSupport.start;
import static com.drarovik.burn.TestSupport.tab;
import static com.drarovik.burn.TestSupport.tapAgain;
import static com.drarovik.burn.TestSupport.text;
import static com.drarovik.burn.TestSupport.texts;
import static com.drarovik.burn.TestSupport.toast;
import static com.drarovik.burn.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarovik.burn.activity.GalleryActivity;
import com.drarovik.burn.activity.LoginAct;
import com.drarovik.burn.activity.MainTabAct;
import com.drarovik.burn.activity.SubjectDetailsAct;
import com.drarovik.burn.activity.TopicActivity;
import com.drarovik.burn.activity.WebAct;
import com.drarovik.burn.activity.discover.ConfirmOrderAct;
import com.drarovik.burn.activity.me.AboutUsAct;
import com.drarovik.burn.activity.me.CurrentVersionAct;
import com.drarovik.burn.activity.me.HelpAct;
import com.drarovik.burn.activity.me.MeMsgAct;
import com.drarovik.burn.activity.me.MeOrderAct;
import com.drarovik.burn.activity.me.OrderDetailsAct;
import com.drarovik.burn.activity.me.ResetPwdAct;
import com.drarovik.burn.activity.me.SetAct;
import com.drarovik.burn.activity.me.SuggestAct;
import com.drarovik.burn.activity.me.UserAgreementAct;
import com.drarovik.burn.activity.practise.SubjectTableActivity;
import com.drarovik.burn.adapter.FragmentListAdapter;
import com.drarovik.burn.bean.QuestionBankResult;
import com.drarovik.burn.topic.TopicClient;
import com.drarovik.burn.utils.img.ZoomableImageView;
import com.drarovik.burn.view.SmartRefreshLayout;
import com.drarovik.tcburn.R;
import com.google.gson.JsonObject;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.LocalDate;

import server.StubServer;

/** Issue 8: messages, settings, orders and payment, sharing, feedback, web pages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MeMoreTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
        TestSupport.guideSeen();
    }

    @Test
    public void badgeCountsUnreadAndOpensTheMessages() {
        login();
        MainTabAct main = start(MainTabAct.class);
        tab(main, 3);
        // The badge counts the server's two unread messages; tapping rl_msg hides it (INVISIBLE)
        // before MeMsgAct opens.
        TextView badge = main.findViewById(R.id.tv_msg_num);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("2", badge.getText().toString());
        main.findViewById(R.id.rl_msg).performClick();
        assertEquals(View.INVISIBLE, badge.getVisibility());
        next(main, MeMsgAct.class);
    }

    @Test
    public void messagesShowBothKindsAndATapMarksOneRead() {
        login();
        MeMsgAct msg = start(MeMsgAct.class);
        ListView list = msg.findViewById(R.id.listview);
        // Row 0 is a plain message shown in tv_content; row 1 is a reply shown in tv_reply.
        View plain = row(list, 0), reply = row(list, 1);
        assertEquals("新版模拟卷已上线，欢迎练习。", text(plain, R.id.tv_content));
        assertEquals("感谢指正，解析已更新。", text(reply, R.id.tv_reply));
        assertEquals(View.VISIBLE, plain.findViewById(R.id.tv_noRead).getVisibility());
        plain.findViewById(R.id.ll_item).performClick();
        waitFor(() -> plain.findViewById(R.id.tv_noRead).getVisibility() == View.GONE);
        // Only the tapped message is marked read on the server; message 2 stays at 0.
        assertEquals("1", server.find("messages", "id", "1").get("is_read").getAsString());
        assertEquals("0", server.find("messages", "id", "2").get("is_read").getAsString());
    }

    @Test
    public void replyMessageOpensItsQuestionInAnalysis() {
        login();
        MeMsgAct msg = start(MeMsgAct.class);
        row(msg.findViewById(R.id.listview), 1).findViewById(R.id.ll_item).performClick();
        // The reply's question is fetched before TopicActivity starts, so the test waits for the
        // intent to appear before it reads it.
        waitFor(() -> shadowOf(msg).peekNextStartedActivity() != null);
        Intent i = shadowOf(msg).getNextStartedActivity();
        assertEquals(TopicActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(13, TopicClient.getInstance().getMode());
        assertEquals("9001", TopicClient.getInstance().getTopic().get(0).getId());
        // Marking the reply read can finish after the screen opens, so the server state is polled.
        waitFor(() -> "1".equals(server.find("messages", "id", "2").get("is_read").getAsString()));
    }

    @Test
    public void deleteCheckedMessages() {
        login();
        MeMsgAct msg = start(MeMsgAct.class);
        ListView list = msg.findViewById(R.id.listview);
        row(list, 1);
        // tv_back_right switches the list into edit mode, which shows each row's checkbox.
        msg.findViewById(R.id.tv_back_right).performClick();
        waitFor(() -> row(list, 1).findViewById(R.id.checkBox).getVisibility() == View.VISIBLE);
        row(list, 1).findViewById(R.id.checkBox).performClick();
        msg.findViewById(R.id.tv_del).performClick();
        toast("删除成功");
        // Once the delete succeeds, the adapter keeps only the unchecked message, and the server
        // no longer has message 2.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertNull(server.find("messages", "id", "2"));
        assertEquals("新版模拟卷已上线，欢迎练习。", text(row(list, 0), R.id.tv_content));
    }

    @Test
    public void messageEditModeSendsTheCheckedIdsOnly() throws Exception {
        login();
        MeMsgAct msg = start(MeMsgAct.class);
        ListView list = msg.findViewById(R.id.listview);
        TextView edit = msg.findViewById(R.id.tv_back_right);
        row(list, 1);
        edit.performClick();
        assertEquals("取消", edit.getText().toString());
        assertEquals(View.VISIBLE, msg.findViewById(R.id.tv_del).getVisibility());
        msg.findViewById(R.id.tv_del).performClick();
        // With nothing checked, tapping delete sends no logicDel request.
        TestSupport.settle();
        assertFalse(server.log.toString().contains("logicDel"));
        row(list, 0).findViewById(R.id.checkBox).performClick();
        // Leaving edit mode turns the button back to 删除, hides tv_del and clears the checks, as
        // the unchecked box on re-entry shows.
        edit.performClick();
        assertEquals("删除", edit.getText().toString());
        assertEquals(View.GONE, msg.findViewById(R.id.tv_del).getVisibility());
        edit.performClick();
        waitFor(() -> row(list, 0).findViewById(R.id.checkBox).getVisibility() == View.VISIBLE);
        assertFalse(((CheckBox) row(list, 0).findViewById(R.id.checkBox)).isChecked());
        row(list, 0).findViewById(R.id.checkBox).performClick();
        row(list, 1).findViewById(R.id.checkBox).performClick();
        tapAgain(msg.findViewById(R.id.tv_del));
        waitFor(() -> msg.findViewById(R.id.ll_nodata).getVisibility() == View.VISIBLE);
        // Both checked ids are sent in one request, in row order.
        assertTrue(server.log.toString().contains("ids=[1,2]"));
        edit.performClick();
        assertEquals("删除", edit.getText().toString());
    }

    @Test
    public void settingsOpenAboutAgreementPasswordLoginAndTheDialer() {
        // No login in this test, so the feedback entry routes to LoginAct.
        SetAct set = start(SetAct.class);
        set.findViewById(R.id.ll_about_me).performClick();
        next(set, AboutUsAct.class);
        set.findViewById(R.id.ll_user_agreement).performClick();
        assertTrue(texts(next(set, UserAgreementAct.class).getWindow().getDecorView()).contains("焚题库用户协议"));
        set.findViewById(R.id.ll_reset_pwd).performClick();
        next(set, ResetPwdAct.class);
        set.findViewById(R.id.ll_suggest_feedback).performClick();
        next(set, LoginAct.class);
        set.findViewById(R.id.ll_tetlphone_service).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("4000 - 000 - 000"));
        // The dial intent is only started after the dialog is confirmed.
        assertNull(shadowOf(set).peekNextStartedActivity());
        ok();
        Intent dial = shadowOf(set).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The intent carries the number shown in the dialog with its spaces and dashes removed.
        assertEquals("tel:4000000000", dial.getDataString());
    }

    @Test
    public void helpCentreShowsEachTypesAnswersAndRefreshes() {
        SetAct set = start(SetAct.class);
        set.findViewById(R.id.ll_help_center).performClick();
        HelpAct help = next(set, HelpAct.class);
        ViewPager pager = help.findViewById(R.id.vp_help);
        // Each help page is a fragment reached through the adapter's getItem; its view exists only
        // once the pager has created it.
        View first = ((FragmentListAdapter) pager.getAdapter()).getItem(0).getView();
        waitFor(() -> texts(first).contains("如何购买题库？"));
        assertTrue(texts(first).contains("自购买之日起一年。"));
        help.findViewById(R.id.rb_help1).performClick();
        assertEquals(1, pager.getCurrentItem());
        View second = ((FragmentListAdapter) pager.getAdapter()).getItem(1).getView();
        waitFor(() -> texts(second).contains("如何离线做题？"));
        assertFalse(texts(second).contains("如何购买题库？"));
        // A copy of faq 3 with a new question is appended, so only a reload from the server can
        // show it.
        JsonObject faq = server.find("faqs", "id", "3").deepCopy();
        faq.addProperty("question", "如何清除缓存？");
        server.table("faqs").add(faq);
        ((SmartRefreshLayout) second.findViewById(R.id.srl)).autoRefresh();
        waitFor(() -> texts(second).contains("如何清除缓存？"));
    }

    @Test
    public void feedbackSendsTextWithPickedPhotosAndRefusesAnEmptyText() throws Exception {
        SetAct set = start(SetAct.class);
        login();
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.png");
        image.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // Inserting the MediaStore row gives a DATA path, and a real 8x8 PNG is written there so
        // the photo grid has one decodable image.
        Cursor c = set.getContentResolver().query(set.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image), new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        assertTrue(c.moveToNext());
        File photo = new File(c.getString(0));
        photo.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Read permission must be granted before SuggestAct opens, so the grid can list the photo.
        shadowOf(set.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        set.findViewById(R.id.ll_suggest_feedback).performClick();
        SuggestAct suggest = next(set, SuggestAct.class);
        GridView grid = suggest.findViewById(R.id.gv_photo);
        waitFor(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).findViewById(R.id.toggle_button).performClick();
        // Toggling the photo shows its choosedbt mark, and the gallery then pages through the one
        // chosen image.
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.choosedbt).getVisibility());
        suggest.findViewById(R.id.tv_back_right).performClick();
        GalleryActivity gallery = next(suggest, GalleryActivity.class);
        ViewPager pages = gallery.findViewById(R.id.vpf_gallery);
        assertEquals(1, pages.getAdapter().getCount());
        assertTrue(pages.getChildAt(0) instanceof ZoomableImageView);
        suggest.findViewById(R.id.btn_submit).performClick();
        // An empty text is refused with a toast before anything is sent.
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        ((EditText) suggest.findViewById(R.id.et_content)).setText("希望增加夜间模式");
        suggest.findViewById(R.id.btn_submit).performClick();
        waitFor(suggest::isFinishing);
        // The sent feedback keeps the user id, the text and the photo as Base64 in pic.
        JsonObject kept = server.table("feedback").get(0).getAsJsonObject();
        assertEquals("1001", kept.get("uid").getAsString());
        assertEquals("希望增加夜间模式", kept.get("content").getAsString());
        assertTrue(BitmapFactory.decodeByteArray(Base64.decode(kept.get("pic").getAsString(), 0), 0, 1 << 20) != null);
    }

    @Test
    public void clearCacheEmptiesTheCachesAfterTheDialog() throws Exception {
        SetAct set = start(SetAct.class);
        File cached = new File(set.getCacheDir(), "img/a.jpg"), file = new File(set.getFilesDir(), "paper.json");
        assertTrue(cached.getParentFile().mkdirs() && cached.createNewFile() && file.createNewFile());
        set.findViewById(R.id.ll_clear_cache).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("您确定要清空所有缓存吗？"));
        // Nothing is removed while the dialog is open; only ok() clears the cache directory and
        // the files directory.
        assertTrue(cached.exists());
        ok();
        assertFalse(cached.getParentFile().exists());
        assertFalse(file.exists());
    }

    @Test
    public void currentVersionShowsTheNewerOnesNotes() {
        SetAct set = start(SetAct.class);
        set.findViewById(R.id.ll_current_version).performClick();
        CurrentVersionAct v = next(set, CurrentVersionAct.class);
        assertEquals("当前版本：1", text(v, R.id.tv_version));
        // The newer version's notes arrive from the server, so the text is polled until it is
        // filled.
        waitFor(() -> text(v, R.id.tv_new_version).length() > 0);
        assertEquals("最新版本：1.1.0\n1. 新增离线做题\n2. 修复已知问题", text(v, R.id.tv_new_version));
        // Setting the server's version equal to the installed one makes the screen report that no
        // newer version exists.
        server.db.getAsJsonObject("version").addProperty("version", "1");
        CurrentVersionAct same = start(CurrentVersionAct.class);
        waitFor(() -> text(same, R.id.tv_new_version).length() > 0);
        assertEquals("已是最新版本", text(same, R.id.tv_new_version));
    }

    @Test
    public void ordersFromBothEntriesListEveryOrderAndTheUnpaid() {
        login();
        order("501");
        MainTabAct main = start(MainTabAct.class);
        // Both the orders entry on tab 1 (ll_dd) and the one on tab 3 (ll_my_order) open
        // MeOrderAct; tab views are built lazily, hence the waits.
        main.switchTab(1);
        waitFor(() -> main.findViewById(R.id.ll_dd) != null);
        main.findViewById(R.id.ll_dd).performClick();
        next(main, MeOrderAct.class);
        main.switchTab(3);
        waitFor(() -> main.findViewById(R.id.ll_my_order) != null);
        main.findViewById(R.id.ll_my_order).performClick();
        MeOrderAct orders = next(main, MeOrderAct.class);
        View all = row(list(orders, 0), 0);
        assertEquals("教师资格证·中学综合素质题库", text(all, R.id.tv_paper_name));
        assertEquals("98.00元/年", text(all, R.id.tv_price));
        all.findViewById(R.id.ll_paper).performClick();
        OrderDetailsAct details = next(orders, OrderDetailsAct.class);
        View item = row(details.findViewById(R.id.lv_content), 0);
        // The order details list the product's question count and the same price as the order row.
        assertEquals("试题数量：7", text(item, R.id.tv_paper_number));
        assertEquals("98.00元/年", text(item, R.id.tv_price));
        View unpaid = row(list(orders, 1), 0);
        // An unpaid order's row offers payment and opens ConfirmOrderAct.
        assertEquals("确认支付", text(unpaid, R.id.tv_show));
        unpaid.findViewById(R.id.ll_paper).performClick();
        next(orders, ConfirmOrderAct.class);
    }

    @Test
    public void deleteCheckedUnpaidOrders() {
        login();
        order("501");
        // The second order's id is kept to check that it is the only one left after the delete.
        String keep = order("511");
        MeOrderAct orders = start(MeOrderAct.class);
        ListView unpaid = list(orders, 1);
        row(unpaid, 1);
        ((ViewPager) orders.findViewById(R.id.vp_order)).setCurrentItem(1);
        orders.findViewById(R.id.tv_back_right).performClick();
        row(unpaid, 0).findViewById(R.id.checkBox).performClick();
        orders.findViewById(R.id.ll_del).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("确认要删除订单吗？"));
        ok();
        waitFor(() -> server.where("orders", "uid", "1001").size() == 1);
        assertEquals(keep, server.where("orders", "uid", "1001").get(0).get("orderid").getAsString());
        // The remaining unpaid row shows only the kept order.
        waitFor(() -> texts(unpaid).equals("tv_paper_name: 初级会计实务题库\ntv_price: 88.00元/年\ntv_show: 确认支付\n"));
    }

    @Test
    public void unpaidOrderSelectionAndItsDeletePaths() throws Exception {
        login();
        // This order is marked paid on the server after the rows are checked, to test a delete
        // that the server refuses.
        String paidMeanwhile = order("501");
        order("511");
        MeOrderAct orders = start(MeOrderAct.class);
        ListView unpaid = list(orders, 1);
        CheckBox all = orders.findViewById(R.id.all_checkBox);
        row(unpaid, 1);
        ((ViewPager) orders.findViewById(R.id.vp_order)).setCurrentItem(1);
        orders.findViewById(R.id.tv_back_right).performClick();
        assertEquals("完成", text(orders, R.id.tv_back_right));
        orders.findViewById(R.id.ll_del).performClick();
        // Delete with nothing checked only shows a toast.
        assertEquals("请选择要删除的订单", ShadowToast.getTextOfLatestToast());
        View del = orders.findViewById(R.id.ll_del);
        row(unpaid, 0).findViewById(R.id.checkBox).performClick();
        assertFalse(all.isChecked());
        row(unpaid, 1).findViewById(R.id.checkBox).performClick();
        // all_checkBox follows the rows: it turns on once both rows are checked, and tapping it
        // clears them all.
        assertTrue(all.isChecked());
        all.performClick();
        waitFor(() -> !((CheckBox) row(unpaid, 0).findViewById(R.id.checkBox)).isChecked());
        all.performClick();
        server.markPaid(paidMeanwhile);
        tapAgain(del);
        ok();
        // The server refuses the delete for the order that is now paid; both rows stay listed.
        toast("已支付的订单不能删除");
        assertEquals(2, unpaid.getAdapter().getCount());
        // Putting the state back to 0 lets the same delete succeed, after which edit mode ends
        // (编辑) and the bottom bar is hidden.
        server.find("orders", "orderid", paidMeanwhile).addProperty("state", "0");
        tapAgain(del);
        ok();
        waitFor(() -> page(orders, 1).findViewById(R.id.ll_nodata).getVisibility() == View.VISIBLE);
        assertEquals("编辑", text(orders, R.id.tv_back_right));
        assertEquals(View.GONE, orders.findViewById(R.id.ll_bottom).getVisibility());
        // a new order appears on a pull; a check made before the next pull does not outlive it
        order("511");
        SmartRefreshLayout pull = page(orders, 1).findViewById(R.id.refresh);
        pull.autoRefresh();
        waitFor(() -> unpaid.getVisibility() == View.VISIBLE && unpaid.getChildCount() == 1);
        orders.findViewById(R.id.tv_back_right).performClick();
        assertEquals(View.VISIBLE, del.getVisibility());
        row(unpaid, 0).findViewById(R.id.checkBox).performClick();
        pull.autoRefresh();
        waitFor(() -> !pull.isRefreshing());
        tapAgain(del);
        // The check made before the second pull is dropped by the reload, so delete finds nothing
        // checked.
        toast("请选择要删除的订单");
    }

    @Test
    public void noOrdersShowsTheEmptyViewThatOpensTheShop() {
        login();
        MeOrderAct orders = start(MeOrderAct.class);
        View first = page(orders, 0);
        waitFor(() -> first.findViewById(R.id.ll_nodata).getVisibility() == View.VISIBLE);
        first.findViewById(R.id.btn_discover).performClick();
        Intent shop = shadowOf(orders).getNextStartedActivity();
        assertEquals(MainTabAct.class.getName(), shop.getComponent().getClassName());
        // Both empty pages open MainTabAct with pos 1, the tab the orders entry lives on.
        assertEquals(1, shop.getIntExtra("pos", 0));
        page(orders, 1).findViewById(R.id.btn_discover).performClick();
        assertEquals(1, shadowOf(orders).getNextStartedActivity().getIntExtra("pos", 0));
        ((ViewPager) orders.findViewById(R.id.vp_order)).setCurrentItem(1);
        orders.findViewById(R.id.tv_back_right).performClick();
        // With no orders, the edit button stays 编辑 and edit mode does not start.
        assertEquals("编辑", text(orders, R.id.tv_back_right));
    }

    @Test
    public void confirmOrderPaysWithWeChatOrTheWebPageAndStaysUnpaid() {
        login();
        String id = order("501");
        // confirm is the intent the product page's buy button started in order().
        ConfirmOrderAct pay = Robolectric.buildActivity(ConfirmOrderAct.class, confirm).setup().get();
        View item = row(pay.findViewById(R.id.lv_content), 0);
        assertEquals("教师资格证·中学综合素质题库", text(item, R.id.tv_paper_name));
        pay.findViewById(R.id.btn_wxpay).performClick();
        // The first pay button is refused with a toast because its app is not installed.
        assertEquals("您未安装微信，无法进行微信支付", ShadowToast.getTextOfLatestToast());
        pay.findViewById(R.id.btn_h5pay).performClick();
        waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        WebAct web = next(pay, WebAct.class);
        // The web payment loads the server's pay page with the order id as its query.
        assertTrue(shadowOf((WebView) web.findViewById(R.id.webViewPreview)).getLastLoadedUrl().endsWith("/static/pay.html?order_id=" + id));
        // Opening the pay page changes nothing on the server: the order stays at state 0 and no
        // purchase exists.
        assertEquals("0", server.find("orders", "orderid", id).get("state").getAsString());
        assertTrue(server.where("purchases", "product_id", "501").isEmpty());
    }

    @Test
    public void aPaidOrderLeavesTheUnpaidTabAndOpensTheBank() {
        login();
        String id = order("501");
        // Before payment the product page shows the expanded chapter's section locked.
        assertTrue(locked(product));
        ActivityController<MeOrderAct> oc = Robolectric.buildActivity(MeOrderAct.class).setup();
        MeOrderAct orders = oc.get();
        row(list(orders, 1), 0).findViewById(R.id.ll_paper).performClick();
        // Both activities are paused and stopped, so their restart and resume below re-check the
        // order state the way returning from the pay page would.
        oc.pause().stop();
        ActivityController<ConfirmOrderAct> c = Robolectric.buildActivity(ConfirmOrderAct.class, shadowOf(orders).getNextStartedActivity()).setup();
        c.get().findViewById(R.id.btn_h5pay).performClick();
        waitFor(() -> shadowOf(c.get()).peekNextStartedActivity() != null);
        c.pause().stop();
        server.markPaid(id);
        c.restart().resume();
        // On resume ConfirmOrderAct sees the paid order, finishes and shows a success toast.
        waitFor(() -> c.get().isFinishing());
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        oc.restart().resume();
        // Resuming MeOrderAct reloads, and the paid order leaves the unpaid page empty.
        waitFor(() -> page(orders, 1).findViewById(R.id.ll_nodata).getVisibility() == View.VISIBLE);
        row(list(orders, 0), 0).findViewById(R.id.ll_paper).performClick();
        View item = row(next(orders, OrderDetailsAct.class).findViewById(R.id.lv_content), 0);
        // Paid order details show the expiry as today plus one year, in ISO form, followed by 到期.
        assertEquals(LocalDate.now().plusYears(1) + "到期", text(item, R.id.tv_price));
        MainTabAct main = start(MainTabAct.class);
        ViewGroup shop = tab(main, 1).findViewById(R.id.rv_content);
        waitFor(() -> texts(shop).contains("中学综合素质题库"));
        View bank = rowWith(shop, "中学综合素质题库");
        assertEquals("已购买", text(bank, R.id.tv_experience_buy));
        bank.performClick();
        SubjectDetailsAct page = next(main, SubjectDetailsAct.class);
        assertEquals("已购买", text(page, R.id.tv_price));
        // After purchase both the shop row and the product page show 已购买 and the section is no
        // longer locked.
        assertFalse(locked(page));
    }

    @Test
    public void shareGoesToQqAndQzoneAndWeChatAndCloses() {
        login();
        SetAct host = start(SetAct.class);
        // Subject 999 has no subject data, so the share tap there opens nothing; 502 loads a
        // subject to share.
        SubjectTableActivity.start("999", host, 121);
        SubjectTableActivity none = next(host, SubjectTableActivity.class);
        TestSupport.answered();
        none.findViewById(R.id.iv_share_right).performClick(); // no subject: nothing to share
        SubjectTableActivity.start("502", host, 121);
        SubjectTableActivity table = next(host, SubjectTableActivity.class);
        waitFor(() -> text(table, R.id.tv_subject_name).equals("小学综合素质"));
        String[] targets = {"line_qq_share", "line_qqkj_share", "line_wx_share", "line_pyq_share", "iv_close"};
        for (String target : targets) {
            table.findViewById(R.id.iv_share_right).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            assertTrue(texts(d.getWindow().getDecorView()).contains("分享章节"));
            // Both the recorded share type and the toasts are reset so each target's checks see
            // only its own click.
            Tencent.lastShareType = null;
            ShadowToast.reset();
            d.findViewById(table.getResources().getIdentifier(target, "id", table.getPackageName())).performClick();
            // Idling the main looper runs the posted dismissal and toast before they are checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(d.isShowing());
            boolean qq = target.startsWith("line_qq");
            assertEquals(qq ? "分享完成" : null, ShadowToast.getTextOfLatestToast());
            // Only the two QQ targets record a share type and toast; the other two and iv_close
            // leave both null, yet every target closes the dialog.
            assertEquals(qq ? (target.equals("line_qq_share") ? "qq" : "qzone") : null, Tencent.lastShareType);
        }
        // The last QQ share's target url ends with the user and subject ids.
        assertTrue(Tencent.lastShareParams.getString("targetUrl").endsWith("user_id=1001&subject_id=603"));
    }

    @Test
    public void webPageShowsItsTitleGoesBackThroughItsHistoryAndShowsProgress() {
        MainTabAct main = start(MainTabAct.class);
        main.switchTab(1);
        waitFor(() -> {
            ViewGroup b = main.findViewById(R.id.banner);
            ViewPager p = b == null ? null : (ViewPager) b.getChildAt(0);
            // The banner is ready once its inner ViewPager has an adapter with two pages and at
            // least one page view.
            return p != null && p.getAdapter() != null && p.getAdapter().getCount() == 2 && p.getChildCount() > 0;
        });
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0)).getChildAt(0).performClick();
        WebAct web = next(main, WebAct.class);
        WebView view = web.findViewById(R.id.webViewPreview);
        ShadowWebView page = shadowOf(view);
        assertEquals("https://www.example.com/teacher", page.getLastLoadedUrl());
        // The web view refuses mixed content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.getSettings().getMixedContentMode());
        page.getWebChromeClient().onReceivedTitle(view, "教师资格证");
        assertEquals("教师资格证", text(web, R.id.tv_top_name));
        page.getWebViewClient().onPageFinished(view, page.getLastLoadedUrl());
        assertEquals(View.GONE, web.findViewById(R.id.progressbar).getVisibility());
        page.getWebViewClient().shouldOverrideUrlLoading(view, "https://www.example.com/guide");
        // A followed link loads in the same view and shows the progress bar again until that page
        // finishes.
        assertEquals(View.VISIBLE, web.findViewById(R.id.progressbar).getVisibility());
        assertEquals("https://www.example.com/guide", page.getLastLoadedUrl());
        page.getWebChromeClient().onReceivedTitle(view, "备考指南");
        assertEquals("备考指南", text(web, R.id.tv_top_name));
        page.setCanGoBack(true);
        // With history, back calls goBack once and restores the first page's title; without
        // history, back finishes the activity.
        back(web);
        assertEquals(1, page.getGoBackInvocations());
        assertEquals("教师资格证", text(web, R.id.tv_top_name));
        assertFalse(web.isFinishing());
        page.setCanGoBack(false);
        back(web);
        assertTrue(web.isFinishing());
    }

    /** The product page and the ConfirmOrderAct intent of the last order(). */
    private SubjectDetailsAct product;
    private Intent confirm;

    /** Creates an unpaid order for the product through its page's buy button. */
    private String order(String productId) {
        QuestionBankResult p = new QuestionBankResult();
        p.id = productId;
        p.name = "题库";
        // Only the id picks the product on the server; the name and price here are placeholders
        // for the page's extra.
        p.price = "0";
        product = Robolectric.buildActivity(SubjectDetailsAct.class,
                new Intent(TestSupport.app(), SubjectDetailsAct.class).putExtra("data", p)).setup().get();
        // The new order is expected at index before, after the user's existing orders in the
        // table.
        int before = server.where("orders", "uid", "1001").size();
        product.findViewById(R.id.tv_buy).performClick();
        waitFor(() -> shadowOf(product).peekNextStartedActivity() != null);
        confirm = shadowOf(product).getNextStartedActivity();
        // Returns the order id the server stored, which the tests use to mark it paid or to match
        // rows.
        return server.where("orders", "uid", "1001").get(before).get("orderid").getAsString();
    }

    /** The view of the order tab i (0 every order, 1 the unpaid ones). */
    private static View page(MeOrderAct orders, int i) {
        ViewPager pager = orders.findViewById(R.id.vp_order);
        // getItem returns the fragment held by the adapter; getView is null until the pager has
        // created that page.
        return ((FragmentListAdapter) pager.getAdapter()).getItem(i).getView();
    }

    private static ListView list(MeOrderAct orders, int i) {
        return page(orders, i).findViewById(R.id.listview);
    }

    /** Whether the product page's second chapter, expanded, shows its first section locked. */
    private static boolean locked(SubjectDetailsAct page) {
        // Waits until the product page lists exactly two chapters, then expands the second one and
        // waits for its single section.
        waitFor(() -> page.findViewById(R.id.rv_content) != null && ((ViewGroup) page.findViewById(R.id.rv_content)).getChildCount() == 2);
        View chapter = ((ViewGroup) page.findViewById(R.id.rv_content)).getChildAt(1);
        chapter.performClick();
        ViewGroup sections = chapter.findViewById(R.id.rv_chidren);
        waitFor(() -> sections.getVisibility() == View.VISIBLE && sections.getChildCount() == 1);
        return sections.getChildAt(0).findViewById(R.id.iv_locked).getVisibility() == View.VISIBLE;
    }

    /** The child of the list that shows this text. */
    private static View rowWith(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        // Fails the test at once when no row contains the text, instead of returning null.
        throw new AssertionError("no row shows " + text);
    }

    /** Presses and releases the back key. */
    private static void back(Activity a) {
        // Both down and up are sent, so the back handling runs the way a real key press would.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** The list's row at i, once the rows arrived and were laid out. */
    private static View row(ListView list, int i) {
        // Waits only for the child count, so the row returned may still show no data.
        waitFor(() -> list.getChildCount() > i);
        return list.getChildAt(i);
    }
}
