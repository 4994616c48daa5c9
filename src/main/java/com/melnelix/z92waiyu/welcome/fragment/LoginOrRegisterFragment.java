/*
 * Runs the welcome screen's sign-in choices: login, register, two third-party login icons, phone
 * quick login, a skip button and a left swipe that also skips. onCreateView inflates the layout,
 * then initViews looks up and sizes the views, builds the agreement text and starts loading the
 * animation, and setupListeners wires the handlers. A Lottie animation is paused and resumed with
 * the fragment's lifecycle. Each successful login in a LoginPopupWindow calls back
 * navigateToIndex, which opens IndexActivity and finishes the host activity.
 */
package com.melnelix.z92waiyu.welcome.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.melnelix.z92waiyu.IndexActivity;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseFragment;
import com.melnelix.z92waiyu.base.Html5Activity;
import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.registerOrLogin.activity.LoginActivity;
import com.melnelix.z92waiyu.registerOrLogin.activity.RegisterActivity;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.NoRefCopySpan;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.SpanUtils;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;

public class LoginOrRegisterFragment extends BaseFragment implements View.OnClickListener {

    public View rootView;
    public TextView loginButton;
    public TextView phoneLoginView;
    public TextView registerButton;
    public ImageView wechatLoginIcon;
    public ImageView qqLoginIcon;
    public LottieAnimationView animationView;
    public LinearLayout skipView;
    public LinearLayout swipeArea;
    public CheckBox agreementCheckBox;
    /**
     * Set on ACTION_DOWN and read on each following ACTION_MOVE to measure how far the finger has
     * travelled.
     */
    public float downX;

    /**
     * One-shot flag: the phone quick-login popup opens automatically only the first time the
     * fragment becomes visible.
     */
    public boolean autoPopupPending = true;

    /**
     * Runs when the asset finishes loading. A null result is ignored. Otherwise any running
     * animation is stopped before the new composition is swapped in, and the view is parked on
     * frame 1; playback itself starts in resumeAnimation.
     */
    private void applyComposition(@Nullable LottieComposition animationComposition) {
        if (animationComposition != null) {
            animationView.cancelAnimation();
            animationView.setComposition(animationComposition);
            animationView.setFrame(1);
        }
    }

    /**
     * 关闭页面
     *
     * @param v     v
     * @param event event
     * @return boolean
     */
    private boolean onSwipeTouch(View v, MotionEvent event) {
        // moveX is positive when the finger moves left. For example, a press at x=600 that moves
        // to x=320 gives 280, which is over the 250 px threshold and skips to IndexActivity.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = downX - event.getX();
                // Once finish() has run, isFinishing() is true, so later MOVE events from the same
                // gesture don't open IndexActivity again.
                if (moveX > 250 && getActivity() != null && !getActivity().isFinishing()) {
                    startActivity(IndexActivity.newIntent(getActivity(), "", false));
                    if (getActivity() != null)
                        getActivity().finish();
                }
                break;
        }
        // Returning true consumes every event, including ACTION_DOWN, so the area keeps receiving
        // the MOVE events the swipe check depends on.
        return true;
    }

    public final void loadAnimation(String fileName) {
        if (getContext() == null) return;
        try {
            animationView.removeAllAnimatorListeners();
            // Old listeners are cleared first. The composition loads asynchronously, and
            // applyComposition is registered to receive it.
            LottieCompositionFactory.fromAsset(getContext(), fileName)
                    .addListener(this::applyComposition);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 登录或注册成功后跳转主页
     */
    public final void navigateToIndex() {
        if (getActivity() == null) return;
        // Unlike the skip paths, this passes true as the last intent argument.
        startActivity(IndexActivity.newIntent(getActivity(), "", true));
        getActivity().finish();
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void setupListeners() {
        swipeArea.setOnTouchListener(this::onSwipeTouch);
        registerButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        wechatLoginIcon.setOnClickListener(this);
        qqLoginIcon.setOnClickListener(this);
        skipView.setOnClickListener(this);
        phoneLoginView.setOnClickListener(this);
    }

    public final void initViews() {
        loginButton = rootView.findViewById(R.id.fragment_index_login);
        phoneLoginView = rootView.findViewById(R.id.fragment_index_login_fast);
        registerButton = rootView.findViewById(R.id.fragment_index_register);
        wechatLoginIcon = rootView.findViewById(R.id.fragment_index_login_wechat);
        qqLoginIcon = rootView.findViewById(R.id.fragment_index_login_qq);
        animationView = rootView.findViewById(R.id.welcome_animation_view);
        skipView = rootView.findViewById(R.id.login_fragment_skip);
        swipeArea = rootView.findViewById(R.id.fragment_index_swipe);
        agreementCheckBox = rootView.findViewById(R.id.checkbox_agreement);
        // Login, register and skip share a width of two thirds of the screen; multiplying before
        // dividing keeps precision, so 1081 px gives 2162 / 3 = 720 px.
        int commandWidth = ScreenUtils.getScreenWidth() * 2 / 3;
        LayoutUtils.setLayoutWidth(loginButton, commandWidth);
        LayoutUtils.setLayoutWidth(registerButton, commandWidth);
        LayoutUtils.setLayoutWidth(skipView, commandWidth);

        // Without LinkMovementMethod, taps on the clickable spans in the checkbox text would not
        // reach their onClick handlers.
        agreementCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableStringBuilder builder = new SpanUtils().append("《用户使用协议》")
                .setForegroundColor(MyApplication.getInstance().getResources().getColor(R.color.theme_blue))
                .setClickSpan(new NoRefCopySpan() {
                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setColor(ds.linkColor);
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(@NonNull View widget) {
                        // Opens the user agreement page in Html5Activity.
                        Html5Activity.startWithZoom(getActivity(), GeneralUtils.getString(R.string.server_private), "《用户使用协议》", 250, 6);
                    }
                }).create();
        final SpannableStringBuilder privacyLink = new SpanUtils().append("《隐私政策》")
                .setForegroundColor(MyApplication.getInstance().getResources().getColor(R.color.theme_blue))
                .setClickSpan(new NoRefCopySpan() {
                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setColor(ds.linkColor);
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(@NonNull View widget) {
                        Html5Activity.start(getActivity(), GeneralUtils.getString(R.string.privite_url), "《隐私政策》");
                    }
                }).create();
        // The prefix is inserted at index 0 of the agreement link, then the connector and the
        // privacy link are appended, so the text reads prefix, agreement link, connector, privacy
        // link.
        builder.insert(0, "阅读并同意");
        builder.append("和");
        builder.append(privacyLink);
        agreementCheckBox.setText(builder);
        loadAnimation("welcome_in_index.json");
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflates with a null parent and builds a fresh view on every call, so initViews and
        // setupListeners run again for each new view.
        rootView = View.inflate(getActivity(), R.layout.fragment_login_register, null);
        initViews();
        setupListeners();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Listeners are removed and playback is stopped so the animation holds no callbacks into
        // the destroyed fragment.
        if (animationView != null) {
            animationView.removeAllAnimatorListeners();
            animationView.cancelAnimation();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseAnimation();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeAnimation();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The flag is cleared before the popup is shown, so a later visibility change never opens
        // it a second time.
        if (autoPopupPending && isVisibleToUser) {
            autoPopupPending = false;
            LoginPopupWindow phoneLoginWindow = new LoginPopupWindow(requireActivity(), false, true);
            phoneLoginWindow.setLoginListener(this::navigateToIndex);
            phoneLoginWindow.setFastLoginView(phoneLoginView);
            phoneLoginWindow.showPhoneQuickLogin();
        }
    }

    public void resumeAnimation() {
        if (animationView != null) {
            // The check prevents a resume from restarting an animation that is already playing.
            if (!animationView.isAnimating())
                animationView.playAnimation();
        }
    }

    public final void pauseAnimation() {
        if (animationView != null) {
            if (animationView.isAnimating())
                animationView.cancelAnimation();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == loginButton) {
            // The login, register and both third-party paths return early unless
            // GeneralUtils.isCanLogin accepts the agreement checkbox; skip and phone quick login
            // have no such check.
            if (!GeneralUtils.isCanLogin(agreementCheckBox)) return;
            startActivity(LoginActivity.newIntent(getActivity(), false, false, ""));
        } else if (v == registerButton) {
            if (!GeneralUtils.isCanLogin(agreementCheckBox)) return;
            startActivity(RegisterActivity.newIntent(getActivity(), ""));
        } else if (v == wechatLoginIcon) {
            if (!GeneralUtils.isCanLogin(agreementCheckBox)) return;
            LoginPopupWindow wchatLoginWindow = new LoginPopupWindow(requireActivity(), false, true);
            wchatLoginWindow.setLoginListener(this::navigateToIndex);
            // The two third-party branches share the same popup setup and differ only in the code
            // passed here, 1 for this icon and 2 for the other.
            wchatLoginWindow.authorizationLogin(1);
        } else if (v == qqLoginIcon) {
            if (!GeneralUtils.isCanLogin(agreementCheckBox)) return;
            LoginPopupWindow qqLoginWindow = new LoginPopupWindow(requireActivity(), false, true);
            qqLoginWindow.setLoginListener(this::navigateToIndex);
            qqLoginWindow.authorizationLogin(2);
        } else if (v == skipView) {
            // Skipping opens IndexActivity with false as the last argument, the same as the swipe
            // gesture, then closes the welcome activity.
            if (getActivity() == null) return;
            startActivity(IndexActivity.newIntent(getActivity(), "", false));
            getActivity().finish();
        } else if (v == phoneLoginView) {
            LoginPopupWindow phoneLoginWindow = new LoginPopupWindow(requireActivity(), false, true);
            phoneLoginWindow.setLoginListener(this::navigateToIndex);
            phoneLoginWindow.setFastLoginView(phoneLoginView);
            phoneLoginWindow.showPhoneQuickLogin();
        }
    }
}
