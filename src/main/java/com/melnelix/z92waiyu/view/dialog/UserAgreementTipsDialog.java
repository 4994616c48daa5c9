/*
 * Shows the user agreement consent prompt as a DialogFragment with OK and cancel buttons.
 * Arguments from getInstance become title and content in onCreate, onCreateView caches the views,
 * and onActivityCreated rewires the dialog listeners and then calls setData. When no content was
 * given, setData builds a text with clickable, non-underlined links that open the agreement and
 * privacy pages in Html5Activity. The hosting context supplies the result listeners in onAttach,
 * and show() adds the fragment with commitAllowingStateLoss.
 */
package com.melnelix.z92waiyu.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tencent.qcloud.tuikit.tuichat.R;
import com.melnelix.z92waiyu.base.Html5Activity;
import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.NoRefCopySpan;
import com.melnelix.z92waiyu.utils.SPUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.SpanUtils;

import java.lang.reflect.Field;

import listener.ItemClickListener;
import listener.StringClickListener;

/**
 * 用户协议说明Dialog
 */
public class UserAgreementTipsDialog extends DialogFragment {

	private String title;
	private String content;

	/**
	 * Taken from the hosting context in onAttach and cleared in onDestroy and onDetach; may stay
	 * null.
	 */
	private StringClickListener clickListener;
	private ItemClickListener itemClickListener;

	private boolean cancelAble = true;//点击外部区域是否消失
	private TextView tv_title;
	private TextView tv_content;
	private TextView tv_ok;
	private TextView tv_cancel;


	/**
	 * Only the first two strings are used: ts[0] becomes the title and ts[1] the content; an empty
	 * or missing content makes setData build the default agreement text.
	 */
	public static UserAgreementTipsDialog getInstance(boolean cancel, String... ts){
		UserAgreementTipsDialog dialog = new UserAgreementTipsDialog();
		Bundle bundle = new Bundle();
		bundle.putBoolean("cancelAble",cancel);
		if (ts != null){
			for (int i = 0 ; i<ts.length;i++){
				if (i == 0){
					bundle.putString("title",ts[0]);
				}else if (i == 1){
					bundle.putString("content",ts[1]);
				}
			}
		}
		dialog.setArguments(bundle);
		return dialog;
	}

	/**
	 * 初始化控件
	 */
	private void initView(View view){
		tv_title = view.findViewById(R.id.tv_title);
		tv_content = view.findViewById(R.id.tv_content);
		tv_ok = view.findViewById(R.id.tv_ok);
		tv_cancel = view.findViewById(R.id.tv_cancel);
	}

	/**
	 * 设置数据
	 */
	private void setData(){
		setCancelable(cancelAble);
		if (!TextUtils.isEmpty(title)){
			tv_title.setText(title);
			tv_title.setVisibility(View.VISIBLE);
		}else {
			tv_title.setVisibility(View.GONE);
		}
		// A caller-given content is shown as plain text; otherwise the built-in agreement
		// paragraph with links replaces it.
		if (!TextUtils.isEmpty(content)){
			tv_content.setText(content);
			tv_content.setVisibility(View.VISIBLE);
		}else {
			String appName = GeneralUtils.getString(com.mobile.auth.R.string.app_name);
			// Lets the TextView pass taps on the text to the click spans set below.
			tv_content.setMovementMethod(LinkMovementMethod.getInstance());
			SpannableStringBuilder spannableStringBuilder = new SpanUtils()
					.append("《用户使用协议》")
					.setForegroundColor(MyApplication.getInstance().getResources().getColor(2131099707))
					.setClickSpan(new NoRefCopySpan() {
						@Override
						public void updateDrawState(@NonNull TextPaint ds) {
							ds.setColor(GeneralUtils.getColors(2131099707));
							ds.setUnderlineText(false);
						}

						@Override
						public void onClick(@NonNull View v) {
							// Opens the agreement page with a title and the zoom arguments this
							// call takes.
							Html5Activity.startWithZoom(getContext(), GeneralUtils.getString(2131756229),"《用户使用协议》", 250, 6);
						}
					}).create();
			// Inserting at index 0 puts the welcome sentence before the first link; spans move
			// with the inserted text, so the link stays on its label.
			spannableStringBuilder.insert(0, "欢迎来到"+appName+"！"+appName+"重视您的个人隐私，我们依据最新的监管要求更新了");
			spannableStringBuilder
					.append("和")
					.append(new SpanUtils()
							.append("《隐私政策》")
							.setForegroundColor(MyApplication.getInstance().getResources().getColor(2131099707))
							.setClickSpan(new NoRefCopySpan() {
								@Override
								public void updateDrawState(@NonNull TextPaint ds) {
									ds.setColor(GeneralUtils.getColors(2131099707));
									ds.setUnderlineText(false);
								}

								@Override
								public void onClick(@NonNull View v) {
									Html5Activity.start(getContext(), GeneralUtils.getString(2131755890),"《隐私政策》");
								}
							}).create());
			// The rest of the paragraph is appended in order: a string resource, the app name, a
			// second pair of agreement and privacy links, and a closing word.
			spannableStringBuilder.append(GeneralUtils.getString(2131756230));
			spannableStringBuilder.append(appName)
					.append(new SpanUtils()
							.append("《用户使用协议》")
							.setForegroundColor(MyApplication.getInstance().getResources().getColor(2131099707))
							.setClickSpan(new NoRefCopySpan() {
								@Override
								public void updateDrawState(@NonNull TextPaint ds) {
									ds.setColor(GeneralUtils.getColors(2131099707));
									ds.setUnderlineText(false);
								}

								@Override
								public void onClick(@NonNull View v) {
									Html5Activity.startWithZoom(getContext(), GeneralUtils.getString(2131756229),"《用户使用协议》", 250, 6);
								}
							}).create())
					.append("和")
					.append(new SpanUtils()
							.append("《隐私政策》")
							.setForegroundColor(MyApplication.getInstance().getResources().getColor(2131099707))
							.setClickSpan(new NoRefCopySpan() {
								@Override
								public void updateDrawState(@NonNull TextPaint ds) {
									ds.setColor(GeneralUtils.getColors(2131099707));
									ds.setUnderlineText(false);
								}

								@Override
								public void onClick(@NonNull View v) {
									Html5Activity.start(getContext(), GeneralUtils.getString(2131755890),"《隐私政策》");
								}
							}).create())
			.append("查看");
			tv_content.setText(spannableStringBuilder);
		}

		// OK stores the userAgreementIsShow flag before dismissing, then reports 0 to the item
		// listener.
		tv_ok.setOnClickListener(view -> {
			SPUtils.getInstance().put("userAgreementIsShow",true);
			dismiss();
			if (itemClickListener != null){
				itemClickListener.onClick(0);
			}
		});
		// Cancel stores nothing; it dismisses and reports an empty string to the string listener.
		tv_cancel.setOnClickListener(view -> {
			dismiss();
			if (clickListener != null){
				clickListener.onClick("");
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This runs after super, so it clears the show listener and routes cancel and dismiss
		// back to the fragment itself.
		Dialog de = getDialog();
		if (de!=null){
			de.setOnShowListener(null);
			de.setOnCancelListener(this);
			de.setOnDismissListener(this);
		}
		// setData runs after the listener rewiring, so the button handlers are set on a fully
		// wired dialog.
		setData();
	}

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		try {
			// The casts run in order: if the context is not a StringClickListener both listeners
			// stay null; if it is one but not an ItemClickListener, only the string listener is
			// set.
			clickListener = (StringClickListener) context;
			itemClickListener = (ItemClickListener) context;
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null){
			// Missing keys default to empty strings, so the default agreement text appears unless
			// content was passed.
			cancelAble = bundle.getBoolean("cancelAble",true);
			title = bundle.getString("title","");
			content = bundle.getString("content","");
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		if (getDialog() != null){  //此行代码可控制去除标题,如果需要显示标题哟,这里注释掉
			getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		View view = inflater.inflate(2131493160,container);
		initView(view);
		return view;
	}

	@Override
	public void onDestroy() {
		// Clears the cancel handler and both listener references so the fragment no longer holds
		// the host.
		super.onDestroy();
		if (tv_cancel != null){
			tv_cancel.setOnClickListener(null);
		}
		clickListener = null;
		itemClickListener = null;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		clickListener = null;
		itemClickListener = null;
	}

	@Override
	public void onStart() {
		if (getDialog() != null) {
			if (getDialog().getWindow() != null) {
				getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));//此处可去掉dialog默认的边框
				//设置了宽度，不用设置rightMargin和leftMargin
				int margin = 20;
				// Width is three quarters of the screen plus 20: a width of 1080 gives 1080 / 4 *
				// 3 = 810, then 830.
				int width = ScreenUtils.getScreenWidth() / 4 * 3 + margin;
				getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
		}
		// The window is sized before super.onStart shows the dialog.
		super.onStart();
	}

	/**
	 * 设置内容
	 * @param content 内容文字
	 */
	public void setContent(CharSequence content) {
		// Only the plain text is kept in the field, so spans in the argument appear on the view
		// now but not in text that setData sets later; a null argument throws here.
		this.content = content.toString();
		if (tv_content != null){
			tv_content.setText(content);
		}
	}

	/**
	 * 调整字体大小
	 * @param textSize
	 */
	public void setContentTextSize(float textSize){
		if (tv_content != null){
			tv_content.setTextSize(textSize);
		}
	}

	/**
	 * 设置标题
	 * @param title 标题
	 */
	public void setTitle(String title){
		this.title = title;
		if (tv_title != null){
			// Same rule as setData: a null or empty title hides the view.
			if (!TextUtils.isEmpty(title)){
				tv_title.setText(title);
				tv_title.setVisibility(View.VISIBLE);
			}else {
				tv_title.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		try {
			// Sets the inherited DialogFragment fields mDismissed and mShownByMe on this instance
			// to false by reflection; if that fails, the error is printed and the add still
			// happens.
			Class dc = Class.forName("androidx.fragment.app.DialogFragment");
			Object o = dc.getConstructor().newInstance();
			Field dismissedField = dc.getDeclaredField("mDismissed");
			dismissedField.setAccessible(true);
			dismissedField.set(this, false);
			Field shownByMeField = dc.getDeclaredField("mShownByMe");
			shownByMeField.setAccessible(true);
			shownByMeField.set(this, false);
		}catch (Exception e){
			e.printStackTrace();
		}
		FragmentTransaction ft = manager.beginTransaction();
		ft.add(this, tag);
		// Committing with state loss allowed means show does not throw after the host saved its
		// state, though that add may not be restored later.
		ft.commitAllowingStateLoss();
	}
}
