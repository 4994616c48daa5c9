/*
 * Builds a modal dialog holding a progress bar, a cancel text and a close button; create()
 * inflates the layout and applies the settings held by the Builder. After create() the Builder
 * keeps the progress bar and the two linear layouts, so setProgressBar, setProgressBarLoadStyle
 * and setProgressBarMax act on the shown views. Before create() those calls do nothing, except
 * that setProgressBarMax stores the value for create() to use. setNeedCancel and setNegativeButton
 * are read only inside create(), so they must be called before it.
 */
package com.melnelix.z92waiyu.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;

/**
 * 有进度条的Dialog
 */
public class SingleChoiceProgressDialog extends Dialog {
	/**
	 * Style values for setProgressBarLoadStyle; any other value leaves both layouts as they are.
	 */
	public static final int SCROLL_PROGRESS_BAR = 1;           //滚动样式进度条
	public static final int HORIZONTAL_PROGRESS_BAR = 2;      //水平线样式进度条
	public SingleChoiceProgressDialog(Context context) {
		super(context);
	}

	public SingleChoiceProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String negativeButtonText;
		private String percent;
		private ProgressBar progressBar;
		private LinearLayout llLoad,llFinish;
		/**
		 * Bar maximum applied by create(); it changes only when setProgressBarMax is called before
		 * the views exist.
		 */
		private int max = 100;
		/**
		 * One flag drives the cancel text's visibility, the close button, the background listener
		 * and the dialog's cancelable state, all inside create().
		 */
		private boolean isNeedCancel = true;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public SingleChoiceProgressDialog create() {
			final SingleChoiceProgressDialog dialog = new SingleChoiceProgressDialog(
					context, 2131820791);
			// Outside touches never dismiss; whether the back key can cancel is set separately at
			// the end of create().
			dialog.setCanceledOnTouchOutside(false);
			View layout = View.inflate(context, 2131493754,null);
			dialog.addContentView(layout,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
			progressBar = (ProgressBar) layout.findViewById(R.id.progress_bar);
			progressBar.setMax(max);
			llLoad = (LinearLayout) layout.findViewById(R.id.ll_progress_load);
			llFinish = (LinearLayout) layout.findViewById(R.id.ll_progress_finish);
			TextView tvCancel = layout.findViewById(R.id.tv_cancel);
			// The cancel text is shown whenever cancelling is allowed, but it gets a label and a
			// click handler only when setNegativeButton supplied non-null text.
			if (isNeedCancel){
				tvCancel.setVisibility(View.VISIBLE);
				if (negativeButtonText != null) {
					tvCancel.setText(negativeButtonText);
					if (negativeButtonClickListener != null) {
						((TextView) layout.findViewById(R.id.tv_cancel))
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										// The handler only forwards the dialog and
										// BUTTON_NEGATIVE; it does not dismiss, so the listener
										// must do that if wanted.
										negativeButtonClickListener.onClick(dialog,BUTTON_NEGATIVE);
									}
								});
					}
				}
			}else {
				tvCancel.setVisibility(View.GONE);
			}

			// With cancelling disallowed, neither the close button nor the background gets a
			// listener here.
			if (isNeedCancel){
				layout.findViewById(R.id.ib_close).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
				// An empty listener still makes the background view clickable, so taps on it are
				// consumed instead of falling through.
				layout.findViewById(R.id.ll_bg).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						//拦截点击
					}
				});
			}
			// With isNeedCancel false the back key cannot cancel either, leaving only code to
			// dismiss the dialog.
			dialog.setCancelable(isNeedCancel);
			return dialog;
		}

		public void setProgressBar(int progress) {
			if (progressBar != null){
				progressBar.setProgress(progress);
			}

		}

		public void setNeedCancel(boolean needCancel){
			this.isNeedCancel = needCancel;
		}

		/**
		 * SCROLL_PROGRESS_BAR shows ll_progress_finish and hides ll_progress_load,
		 * HORIZONTAL_PROGRESS_BAR does the reverse.
		 */
		public void setProgressBarLoadStyle(int style){
			if (style == SCROLL_PROGRESS_BAR){
				if (llFinish != null){
					llFinish.setVisibility(View.VISIBLE);
					llLoad.setVisibility(View.GONE);
				}
			}else if (style == HORIZONTAL_PROGRESS_BAR){
				if (llLoad != null){
					llLoad.setVisibility(View.VISIBLE);
					llFinish.setVisibility(View.GONE);
				}
			}
		}

		/**
		 * After create() the bar is updated directly and the max field keeps its old value, so a
		 * second create() would use that older value.
		 */
		public Builder setProgressBarMax(int max) {
			if (progressBar != null){
				progressBar.setMax(max);
			}else {
				this.max = max;
			}

			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeButtonText = text;
			negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int id, DialogInterface.OnClickListener listener) {
			negativeButtonText = (String) context.getText(id);
			negativeButtonClickListener = listener;
			return this;
		}
	}
}
