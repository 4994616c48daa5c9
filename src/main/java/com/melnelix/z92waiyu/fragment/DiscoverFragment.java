/*
 * Hosts two swipeable tabs, each backed by a child fragment, under a status-bar spacer, with a
 * single action icon in the top bar whose image and target change with the selected page. The
 * views are built first, then the pager adapter and tabs, then the listeners, since the later
 * steps use the fields the first one fills. Page changes swap which icon sits in the icon
 * container, and a tap on that container is routed by the current page. The isBlack flag keeps the
 * colour theme from being reapplied when it is already in place.
 */
package com.melnelix.z92waiyu.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.melnelix.z92waiyu.FM.activity.FMDownloadActivity;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseFragment;
import com.melnelix.z92waiyu.base.event.FragmentShowEvent;
import com.melnelix.z92waiyu.show.activity.MyCollectActivity;
import com.melnelix.z92waiyu.show.adapter.UserDubViewPagerAdapter;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.StatusBarUtil;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

@SuppressLint("WrongConstant")
public class DiscoverFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Inflated in onCreateView and used by initView to find every child view, so it must be set
     * before initView runs.
     */
    private View rootView;
    private XTabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Holds the theme setImageView last applied: true means white icons and text, false means the
     * default dark ones.
     */
    private boolean isBlack;
    private ImageView rightClick_iv;
    private ImageView leftClick_iv;
    /**
     * Holds at most one icon at a time; the page listener empties it before adding the icon for
     * the newly selected page.
     */
    private RelativeLayout imageClick_rl;
    private ImageView imageClick_iv;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_discover, container, false);
        initView();
        initTabDatas();
        initOnClickListener();

        return rootView;
    }

    private void initOnClickListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // A view that already has a parent cannot be added again, so the container is
                // emptied before the page's icon is added back. Moving to page 1 and back to page
                // 0, for example, detaches the download icon and re-attaches imageClick_iv.
                if (i == 0){
                    imageClick_rl.removeAllViews();
                    imageClick_rl.addView(imageClick_iv);
                    imageClick_rl.setVisibility(View.VISIBLE);
                    setImageView(false);
                } else if (i == 1){
                    imageClick_rl.removeAllViews();
                    imageClick_rl.addView(rightClick_iv);
                    imageClick_rl.setVisibility(View.VISIBLE);
                    setImageView(false);
                } else {
                    // Pages past the second have no action, so the whole container is hidden
                    // instead of emptied.
                    imageClick_rl.setVisibility(View.GONE);
                    setImageView(false);
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        imageClick_rl.setOnClickListener(this);
    }

    private void initTabDatas() {
        // With no context the pager gets no adapter and the tab layout is not linked to it.
        if (getContext() == null) {
            return;
        }
        // The two lists are parallel: the title at index i labels the fragment at index i.
        ArrayList<Fragment> fragments = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        titles.add("万能口语");
        titles.add("随身FM");

        fragments.add(new SpeakFragment());
        fragments.add(new FMFragment());

        // The child fragment manager is used because the pages are nested inside this fragment.
        UserDubViewPagerAdapter pagerAdapter = new UserDubViewPagerAdapter(getChildFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);

        tabLayout.setupWithViewPager(viewPager);
    }

    private void setStatusBarMode(boolean isDarkFont){
        // Each fallback runs only when the method before it returns false, so at most one of the
        // vendor call and the Android 6.0 call is tried after the first method fails.
        boolean shouldChange = StatusBarUtil.setStatusBarDarkMode(isDarkFont, getActivity());
        if (!shouldChange) {
            //魅族
            if (!StatusBarUtil.FlymeSetStatusBarLightMode(getActivity().getWindow(), isDarkFont)) {
                //Android6.0+
                StatusBarUtil.setAndroidMStatusDarkMode(isDarkFont, getActivity());
            }
        }
    }

    private void initView() {
        imageClick_rl = rootView.findViewById(R.id.imageClick_rl);
        rightClick_iv = new ImageView(getActivity());
        rightClick_iv.setImageResource(R.mipmap.icon_fm_download);
        leftClick_iv = new ImageView(getActivity());
        leftClick_iv.setImageResource(R.mipmap.icon_lookall);
        imageClick_iv = new ImageView(getActivity());
        imageClick_iv.setImageResource(R.mipmap.icon_history_more);
        // The page listener does not fire for the page shown first, so page 0's icon is added
        // here.
        imageClick_rl.addView(imageClick_iv);
        imageClick_rl.setVisibility(View.VISIBLE);

        tabLayout = rootView.findViewById(R.id.showtabLayout);
        viewPager = rootView.findViewById(R.id.discover_viewPager);
        // Sizes the spacer view to the real status bar height so the content below starts under
        // the status bar.
        int statusBarHeight = DensityUtil.getStatusBarHeight(getActivity());
        View statusBarV = rootView.findViewById(R.id.statusBarV);
        ViewGroup.LayoutParams layoutParams = statusBarV.getLayoutParams();
        layoutParams.height = statusBarHeight;
        statusBarV.setLayoutParams(layoutParams);
        statusBarV.setVisibility(View.VISIBLE);
    }

    private void setImageView(boolean dark){
        // Passing the same value twice does nothing on the second call because isBlack already
        // matches. The white theme also switches the status bar to light text by passing false to
        // setStatusBarMode.
        if (dark){
            if (isBlack) {
                return;
            }
            leftClick_iv.setImageResource(R.mipmap.icon_lookall_white);
            rightClick_iv.setImageResource(R.mipmap.icon_fm_download_white);
            tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#ffffff"));
            tabLayout.setTabTextColors(Color.parseColor("#9294A0"), Color.parseColor("#ffffff"));
            isBlack = true;
            setStatusBarMode(false);
        }else {
            if (!isBlack){
                return;
            }
            leftClick_iv.setImageResource(R.mipmap.icon_lookall);
            rightClick_iv.setImageResource(R.mipmap.icon_fm_download);
            tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#000832"));
            tabLayout.setTabTextColors(Color.parseColor("#9294A0"), Color.parseColor("#000832"));
            isBlack = false;
            setStatusBarMode(true);
        }
    }

    @Override
    public void onClick(View view) {
        // Returns early because the login popup and both intents need a live activity.
        if (getActivity()==null){
            return;
        }
        switch (view.getId()) {
            case R.id.imageClick_rl:
                // On page 0, an empty user id from the stored user info shows the login popup
                // anchored on the tapped view. Any other id opens the collection screen with the
                // argument 2.
                if (viewPager.getCurrentItem() == 0) {
                    if(TextUtils.isEmpty(SettingUtil.getUserInfo(getActivity()).getUserid())){
                        LoginPopupWindow loginPopupWindow = new LoginPopupWindow(getActivity());
                        loginPopupWindow.show(view);
                    }else {
                        startActivity(MyCollectActivity.createIntent(getActivity(), 2));
                    }
                } else if (viewPager.getCurrentItem() == 1) {
                    startActivity(FMDownloadActivity.createIntent(getActivity()));
                }
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (viewPager != null) {
            // The event is posted only when the page at index 2 is current and this fragment is
            // not hidden.
            if (viewPager.getCurrentItem() == 2 && !isHidden()) {
                EventBus.getDefault().post(new FragmentShowEvent(0, true));
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // viewPager is null until onCreateView has run, so this check keeps an early call from
        // failing.
        if (viewPager != null) {
            if (viewPager.getCurrentItem() == 2) {
                // Posts the page's new visibility, which is the inverse of hidden.
                EventBus.getDefault().post(new FragmentShowEvent(0, !hidden));
            }
        }
    }
}
