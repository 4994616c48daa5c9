/*
 * Shows a one-button notice as a DialogFragment. getInstance packs the cancel flag and up to three
 * strings into the arguments, onCreate reads them back into fields, onCreateView inflates the
 * layout and caches the views, and onActivityCreated applies the fields to those views. The OK
 * button only dismisses. The setters update the fields and, once views exist, the views too;
 * setIcon and setContentTextSize touch only views, so they do nothing before onCreateView. For an
 * instance made by getInstance, text set before onCreate is overwritten from the arguments.
 */
package com.melnelix.z92waiyu.view.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.tencent.qcloud.tuikit.tuichat.R;
import com.melnelix.z92waiyu.utils.ScreenUtils;

/**
 * 单个按钮提示dialog
 */
public class SingleShowToastDialog extends DialogFragment {

	private String title;
	private String content;
	private String btnText;

	private boolean cancelAble = true;//点击外部区域是否消失
	private TextView tv_title;
	private TextView tv_content;
	private TextView tv_ok;
	private ImageView iv_icon;


	/**
	 * Strings are positional: for example getInstance(false, "Hi") gives title "Hi", no content,
	 * the layout's button text and a dialog that cannot be cancelled; strings past the third are
	 * ignored.
	 */
	public static SingleShowToastDialog getInstance(boolean cancel,String...ts){
		SingleShowToastDialog dialog = new SingleShowToastDialog();
		Bundle bundle = new Bundle();
		bundle.putBoolean("cancelAble",cancel);
		if (ts != null){
			for (int i = 0 ; i<ts.length;i++){
				if (i == 0){
					bundle.putString("title",ts[0]);
				}else if (i == 1){
					bundle.putString("content",ts[1]);
				}else if (i == 2){
					bundle.putString("btnText",ts[2]);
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
		iv_icon = view.findViewById(R.id.iv_icon);
	}

	/**
	 * 设置数据
	 */
	private void setData(){
		// Cancelable false blocks both the back key and outside touches from closing the dialog.
		setCancelable(cancelAble);
		if (!TextUtils.isEmpty(title)){
			tv_title.setText(title);
			tv_title.setVisibility(View.VISIBLE);
		}else {
			tv_title.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(content)){
			tv_content.setText(content);
			tv_content.setVisibility(View.VISIBLE);
		}else {
			tv_content.setVisibility(View.GONE);
		}
		// An empty button text keeps whatever label the layout defines.
		if (!TextUtils.isEmpty(btnText)){
			tv_ok.setText(btnText);
		}

		tv_ok.setOnClickListener(view -> {
			dismiss();
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so the cached views are set by the time setData uses them.
		setData();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null){
			// Missing keys fall back to empty strings, which setData treats as hide for title and
			// content.
			cancelAble = bundle.getBoolean("cancelAble",true);
			title = bundle.getString("title","");
			content = bundle.getString("content","");
			btnText = bundle.getString("btnText","");
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		if (getDialog() != null){  //此行代码可控制去除标题,如果需要显示标题哟,这里注释掉
			// Window features must be requested before content is added, so this happens before
			// inflating.
			getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		View view = inflater.inflate(2131493157,container);
		initView(view);
		return view;
	}

	@Override
	public void onStart() {
		if (getDialog() != null) {
			if (getDialog().getWindow() != null) {
				getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));//此处可去掉dialog默认的边框
				//设置了宽度，不用设置rightMargin和leftMargin
				int margin = 20;
				// Width is two thirds of the screen plus 20, computed with integer division first:
				// a width of 1080 gives 1080 / 3 * 2 = 720, then 740.
				int width = ScreenUtils.getScreenWidth() / 3 * 2 + margin;
				getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
		}
		// The window is sized before super.onStart shows the dialog.
		super.onStart();
	}

	/**
	 * 按钮文案设置
	 * @param btnText 按钮文案
	 */
	public void setBtnText(String btnText) {
		this.btnText = btnText;
		if(tv_ok != null){
			tv_ok.setText(btnText);
		}
	}

	/**
	 * 设置内容
	 * @param content 内容文字
	 */
	public void setContent(String content) {
		this.content = content;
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
	 * 设置顶部图片
	 */
	public void setIcon(@DrawableRes int iconId){
		if (iv_icon != null){
			iv_icon.setImageResource(iconId);
		}
	}

	/**
	 * 设置标题
	 * @param title 标题
	 */
	public void setTitle(String title){
		// Same rule as setData: a null or empty title hides the view rather than showing blank
		// text.
		this.title = title;
		if (tv_title != null){
			if (!TextUtils.isEmpty(title)){
				tv_title.setText(title);
				tv_title.setVisibility(View.VISIBLE);
			}else {
				tv_title.setVisibility(View.GONE);
			}
		}
	}
}
