package com.melnelix.z92waiyu.pay;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.melnelix.z92waiyu.AppTestCase;
import com.melnelix.z92waiyu.IndexActivity;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.elective.activity.CourseIntroduceActivity;
import com.melnelix.z92waiyu.elective.activity.CourseListActivity;
import com.melnelix.z92waiyu.pay.activity.ComparisonActivity;
import com.melnelix.z92waiyu.pay.activity.CourseVipDetailActivity;
import com.melnelix.z92waiyu.pay.activity.PaySuccessActivity;
import com.melnelix.z92waiyu.personalCenter.activity.CouponActivity;
import com.melnelix.z92waiyu.personalCenter.activity.MyIntegralActivity;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The served WeChat SDK's classes carry no stack map frames; instrumenting them adds the frames the JVM's verifier needs. */
@Config(instrumentedPackages = "com.tencent.mm.opensdk")
public class PayJobsTest extends AppTestCase {

    /**
     * The user picks the yearly VIP plan and pays with WeChat; WeChat answers unpaid, so the
     * order stays unpaid, the app says "支付失败" and lets the user try again.
     */
    @Test
    public void buyVipWithWechatAnsweredUnpaid() {
        login();
        ComparisonActivity plans = open(ComparisonActivity.class);
        assertTrue(texts(plans).contains("年卡 One year"));
        plans.findViewById(R.id.tv_comparison_bottom).performClick();
        WXPayEntryActivity pay = (WXPayEntryActivity) next(plans);
        assertEquals(12, pay.vipType);
        assertTrue(texts(pay).contains("¥198.0"));

        pay.findViewById(R.id.textPay).performClick();
        settle();
        Map<String, Object> order = onlyOrder();
        assertEquals(12, order.get("vipType"));
        assertEquals(0, order.get("payStatus"));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.payButton.isEnabled());
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertEquals("normal", SettingUtil.getUserInfo(pay).getIdentity());
    }

    /**
     * Once an order is paid (set by the test, as the payment service would) and WeChat
     * answers success, the success page reloads the account, now VIP, and leads to the personal
     * centre.
     */
    @Test
    public void paidVipOrderRefreshesAccount() {
        login();
        WXPayEntryActivity pay = open(WXPayEntryActivity.class);
        pay.findViewById(R.id.textPay).performClick();
        settle();
        onlyOrder().put("payStatus", 1);
        makeVip();
        PayResp paid = new PayResp();
        paid.errCode = 0;
        pay.onResp(paid);
        Activity success = next(pay);
        assertEquals(PaySuccessActivity.class, success.getClass());
        assertEquals("vip", SettingUtil.getUserInfo(success).getIdentity());
        success.findViewById(R.id.tv_back_account).performClick();
        Intent home = shadowOf(success).getNextStartedActivity();
        assertEquals(IndexActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("PersonalCenterFragment", home.getStringExtra("fragmentName"));
    }

    /**
     * Alipay gets no order text from the server: the payment fails at once and the page closes; a
     * VIP is offered the renewal price; a guest is asked to log in before paying.
     */
    @Test
    public void alipayFailsRenewalForVipLoginFirst() {
        ComparisonActivity guest = open(ComparisonActivity.class);
        guest.findViewById(R.id.tv_comparison_bottom).performClick();
        assertEquals("请先登录!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(guest).getNextStartedActivity());

        login();
        WXPayEntryActivity pay = open(WXPayEntryActivity.class);
        pay.findViewById(R.id.layoutPayTypeTwo).performClick();
        pay.findViewById(R.id.textPay).performClick();
        settle();
        assertEquals("支付失败!请重试或联系客服！", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());

        makeVip();
        login();
        WXPayEntryActivity renew = open(WXPayEntryActivity.class);
        assertEquals(-12, renew.vipType);
        assertTrue(texts(renew).contains("续费一年 Renew for a year"));
    }

    /** A user who is no VIP buys a single course from its page; WeChat answers unpaid. */
    @Test
    public void buyCourseAnsweredUnpaid() {
        login();
        CourseIntroduceActivity course = open(CourseIntroduceActivity.class,
                CourseIntroduceActivity.createIntent(RuntimeEnvironment.getApplication(), "1", false));
        course.findViewById(R.id.ll_course_introduce_buy).performClick();
        WXPayEntryActivity pay = (WXPayEntryActivity) next(course);
        assertTrue(texts(pay).contains("确认支付：¥99.0元"));
        pay.findViewById(R.id.textPay1).performClick();
        settle();
        Map<String, Object> order = onlyOrder();
        assertEquals(1, order.get("courseId"));
        assertEquals(12, order.get("months"));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(StubServer.store().rows("myCourses").isEmpty());
    }

    /** Tapping the course's confirm button again while the order is on its way sends no second order. */
    @Test
    public void courseConfirmTappedTwiceOrdersOnce() {
        login();
        CourseIntroduceActivity course = open(CourseIntroduceActivity.class,
                CourseIntroduceActivity.createIntent(RuntimeEnvironment.getApplication(), "1", false));
        course.findViewById(R.id.ll_course_introduce_buy).performClick();
        WXPayEntryActivity pay = (WXPayEntryActivity) next(course);
        pay.findViewById(R.id.textPay1).performClick();
        pay.findViewById(R.id.textPay1).performClick();
        settle();
        assertEquals(1, onlyOrder().get("courseId"));
    }

    /** The English course list heads with a bundle; the user opens it and pays for it, unpaid. */
    @Test
    public void buyCourseBundleAnsweredUnpaid() {
        login();
        CourseListActivity list = open(CourseListActivity.class,
                CourseListActivity.createIntent(RuntimeEnvironment.getApplication(), "1", "英语"));
        View header = rowOf(list.recyclerView, 0);
        assertTrue(texts(header).contains("英语全套 English bundle"));
        header.performClick();
        CourseVipDetailActivity bundle = (CourseVipDetailActivity) next(list);
        assertTrue(texts(bundle).contains("确认支付：¥299.0元"));
        bundle.findViewById(R.id.tv_pay).performClick();
        WXPayEntryActivity pay = (WXPayEntryActivity) next(bundle);
        assertTrue(texts(pay).contains("英语全套 English bundle"));
        pay.findViewById(R.id.textPay).performClick();
        settle();
        Map<String, Object> order = onlyOrder();
        assertEquals(100, order.get("courseId"));
        assertEquals("1", String.valueOf(order.get("logId")));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
    }

    /** The user opens the points shop, must tick the purchase statement, then pays; unpaid. */
    @Test
    public void buyPointsNeedsAgreementAndStaysUnpaid() {
        PopupWindow shop = openPointsShop();
        View content = shop.getContentView();
        assertTrue(texts(content).contains("确认支付：¥6.0元"));
        content.findViewById(R.id.tv_pay).performClick();
        settle();
        assertTrue(StubServer.store().rows("orders").isEmpty());

        ((CheckBox) content.findViewById(R.id.cb_agreement)).setChecked(true);
        content.findViewById(R.id.tv_pay).performClick();
        settle();
        assertEquals(1, onlyOrder().get("integralId"));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals(0, StubServer.store().rows("users").get(3).get("integralCount"));
    }

    /** The user taps pay with WeChat, then picks Alipay before the order comes back; the order stays on WeChat. */
    @Test
    public void buyPointsOrderKeepsItsPayType() {
        PopupWindow shop = openPointsShop();
        View content = shop.getContentView();
        ((CheckBox) content.findViewById(R.id.cb_agreement)).setChecked(true);
        content.findViewById(R.id.tv_pay).performClick();
        content.findViewById(R.id.ll_ali_pay).performClick();
        settle();
        assertEquals("4", String.valueOf(onlyOrder().get("payType")));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(shop.isShowing());
    }

    /** The user sees their coupons with their terms and taps one to go and pay. */
    @Test
    public void couponsListAndLeadToPay() {
        login();
        CouponActivity coupons = open(CouponActivity.class);
        assertTrue(texts(coupons).contains("新人立减 New-user discount（不可叠加使用）"));
        assertTrue(texts(coupons).contains("会员券 Member coupon（可叠加使用）"));
        assertTrue(texts(coupons).contains("1人已领券"));
        ListView list = coupons.findViewById(R.id.coupon_list);
        list.getChildAt(0).performClick();
        assertEquals(WXPayEntryActivity.class.getName(), shadowOf(coupons).getNextStartedActivity().getComponent().getClassName());
    }

    private static Map<String, Object> onlyOrder() {
        List<Map<String, Object>> orders = StubServer.store().rows("orders");
        assertEquals(1, orders.size());
        return orders.get(0);
    }

    /** Signs in and opens the points shop from my points; its popup. */
    private static PopupWindow openPointsShop() {
        login();
        MyIntegralActivity points = open(MyIntegralActivity.class);
        points.sellListButton.performClick();
        settle();
        PopupWindow shop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return shop;
    }
}
