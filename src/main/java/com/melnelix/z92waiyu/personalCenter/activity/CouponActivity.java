/*
 * Shows the user's coupons as a paged list with pull-to-refresh and load-more. requestPage posts
 * one request, either a refresh (handler code 1) or the next page (code 2); the handler stops the
 * matching spinner and hands the reply to handleResponse, which updates the claimed-count label,
 * replaces or extends the shared coupons list and toggles the empty view. pageNo is reset by a
 * refresh request and advanced only when a non-empty load-more page arrives. setListener must run
 * after initViews because it uses the views bound there.
 */
package com.melnelix.z92waiyu.personalCenter.activity;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import api.ApiResponse;

import app.download.ui.CouponAdapter;

public class CouponActivity extends BaseWhiteStatusActivity {
    public ListView couponList;
    public TwinklingRefreshLayout refreshLayout;
    /**
     * Raw list shared with the adapter: load-more appends to it and calls notifyDataSetChanged,
     * while a refresh replaces it and installs a new adapter.
     */
    public List coupons;
    public CouponAdapter couponAdapter;

    /**
     * Set to 1 on refresh and incremented when a load-more page arrives.
     */
    public int pageNo;

    public LinearLayout integralEntryLayout;
    public LinearLayout emptyLayout;
    public TextView countText;
    public TextView getCouponText;
    public TextView emptyText;

    /**
     * Code 0 stops both spinners and shows a toast; codes 1 and 2 stop only the spinner of their
     * own request before parsing.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    if (null != refreshLayout) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    ToastUtil.show(CouponActivity.this, 2131755843);
                    break;
                }
                case 1: {
                    if (null != refreshLayout) {
                        refreshLayout.finishRefreshing();
                    }
                    handleResponse(msg.obj.toString(), false);
                    break;
                }
                case 2: {
                    if (null != refreshLayout) {
                        refreshLayout.finishLoadmore();
                    }
                    handleResponse(msg.obj.toString(), true);
                    break;
                }
            }
        }
    };

    @SuppressLint("WrongConstant")
    public final void handleResponse(String result, boolean isLoadMore) {
        ApiResponse response = new ApiResponse(result);
        if (ApiResponse.STATUS_SUCCESS.equals(response.getStatus())) {//响应为成功状态
            List list = response.getList() == null ? (new ArrayList<>()) : response.getList();
            int count = response.get("count") == null ? 0 : (int) response.get("count");
            // Above 100000 the count is shown in units of ten thousand with one decimal, e.g.
            // 123456 gives 12.3456, formatted ".#" as "12.3" and shown with the 万 suffix; 100000
            // or fewer is shown in full.
            if (count > 100000) {
                try {
                    // Locale.US forces '.' as separator so Double.parseDouble can read the
                    // formatted text back; if parsing fails the full count is shown instead.
                    DecimalFormat format = new DecimalFormat(".#", DecimalFormatSymbols.getInstance(Locale.US));
                    double countInTenThousands = Double.parseDouble(format.format(((double) count / 10000)));
                    countText.setText(countInTenThousands + "万人已领券");
                } catch (NumberFormatException e) {
                    countText.setText(count + "人已领券");
                }
            } else {
                countText.setText(count + "人已领券");
            }
            if (list.size() > 0) {
                // A refresh replaces the whole list and installs a new adapter, dropping pages
                // loaded earlier.
                if (!isLoadMore) {//判断是否是刷新操作
                    coupons = list;
                    if (coupons.size() == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                    }
                    couponAdapter = new CouponAdapter(this, coupons);
                    couponList.setAdapter(couponAdapter);//展示优惠券列表
                    refreshLayout.setBackgroundColor(GeneralUtils.getColors(2131099700));
                } else {
                    // A load-more that arrives before any refresh has succeeded still works,
                    // because the list and adapter are created here.
                    if (coupons == null) {
                        coupons = new ArrayList<>();
                    }
                    coupons.addAll(list);
                    // Advances only once a non-empty page has arrived, matching the pageNo + 1
                    // that was requested.
                    pageNo++;
                    if (couponAdapter == null) {
                        couponAdapter = new CouponAdapter(this, coupons);
                        couponList.setAdapter(couponAdapter);
                        refreshLayout.setBackgroundColor(GeneralUtils.getColors(2131099700));
                    } else {
                        couponAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                // An empty page keeps existing coupons on screen; only with no coupons at all is
                // the empty view shown and the refresh layout hidden.
                if (coupons != null && coupons.size() > 0){
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                }
            }
            if (coupons != null) {
                // A full page of 14 rows, the page size sent, keeps load-more on; a shorter page
                // turns it off. Both stay unchanged while coupons is still null.
                refreshLayout.setEnableLoadmore(list.size() >= 14);
                refreshLayout.setAutoLoadMore(list.size() >= 14);
            }
        } else if (ApiResponse.STATUS_NOT_LOGIN.equals(response.getStatus())) {
            // Not logged in: a toast is shown, then the login popup anchored on the count label.
            ToastUtil.show(this, 2131756232);
            LoginPopupWindow popupWindow = new LoginPopupWindow(this);
            popupWindow.show(countText);
        } else {
            // Other statuses follow the same empty-view rule as an empty page, then show a toast.
            if (coupons != null && coupons.size() > 0) {
                emptyLayout.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
            }
            ToastUtil.show(this, 2131755510);
        }
    }

    public final void requestPage(boolean isLoadMore) {
        try {
            ApiResponse request = new ApiResponse();
            request.put("token", SettingUtil.getUserInfo(this).getUserToken());
            request.put("currentTime", System.currentTimeMillis());
            // A refresh starts over at page 1, e.g. after two load-mores pageNo is 3 and drops
            // back to 1.
            if (!isLoadMore) {
                pageNo = 1;
            }
            // A load-more asks for the next page, and pageNo advances only once that page arrives.
            request.putInt("pageno", isLoadMore ? pageNo + 1 : pageNo);
            request.putInt("pagerows", 14);
            if (!isLoadMore) {
                // Both branches hit the same endpoint; only the handler code differs, which
                // decides which spinner stops and whether the reply replaces or extends the list.
                HttpUtil.sendPostEncode(request.toQueryString(), "https://api.app-server.example/api/app/selectUserCardLog", handler, 1, getRequestTag());
            } else {
                HttpUtil.sendPostEncode(request.toQueryString(), "https://api.app-server.example/api/app/selectUserCardLog", handler, 2, getRequestTag());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void initViews(){
        TextView backTitle = findViewById(R.id.title_back);
        backTitle.setText("我的优惠券");

        couponList = findViewById(R.id.coupon_list);
        refreshLayout = findViewById(R.id.refreshLayout10);
        refreshLayout.setFloatRefresh(true);

        integralEntryLayout = findViewById(R.id.integralEntryLayout);
        emptyLayout = findViewById(R.id.emptyLayout);
        // The empty view stays hidden until a reply leaves nothing to show.
        emptyLayout.setVisibility(View.GONE);
        countText = findViewById(R.id.countText);
        emptyText = findViewById(R.id.emptyText);
        emptyText.setText("你没有优惠券");
        getCouponText = findViewById(R.id.getCouponText);
        getCouponText.setText("获取优惠券");
    }

    public static Intent createIntent(Context context){
       return new Intent(context,CouponActivity.class);
    }

    public final void setListener(){
        //下拉刷新
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {//加载更多
                super.onLoadMore(refreshLayout);
                requestPage(true);
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {//刷新
                super.onRefresh(refreshLayout);
                requestPage(false);
            }

        });

        //Integral布局的点击事件
        integralEntryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyIntegralActivity.start(CouponActivity.this);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return 2131492915;
    }

    @Override
    public void loadData() {
        requestPage(false);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        initViews();
    }

    @Override
    public void afterInitView() {
        super.afterInitView();
        setListener();
    }
}
