/*
 * Builds an upload progress dialog with title, content, percentage text, progress bar, result
 * icons and an OK button. create() inflates the layout, applies the stored title, content, total
 * and current, and keeps the views in the Builder. setMission, setProgress, setTitle and
 * setContent store their values and also update the views once create() has run. OK dismisses and
 * then runs the OnClickOk callback if one is set; setResult reads contentView directly, so
 * create() must come first.
 */
package com.melnelix.z92waiyu.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.qcloud.tuikit.tuichat.R;

/**
 * 任务上传文件/上传结果进度条dialog
 * 带取消/确定
 */
public class UploadProgressDialog extends Dialog {

	public UploadProgressDialog(Context context) {
		super(context);
	}

	public UploadProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	public static class Builder {
		private Context context;
		private ProgressBar pb_upload;
		private String title;
		private String content;
		/**
		 * Held as long but cast to int whenever handed to the progress bar.
		 */
		private long total;
		private long current;
		private TextView tv_content,tv_title,tv_progress;
		private boolean isCancel;
		private View contentView;
		private OnClickOk onClickOk;

		public Builder(Context context) {
			this.context = context;
		}

		public UploadProgressDialog create() {
			final UploadProgressDialog dialog = new UploadProgressDialog(
					context, 2131821346);
			contentView = View.inflate(context,2131493153,null);
			tv_title = contentView.findViewById(R.id.tv_title);
			tv_content = contentView.findViewById(R.id.tv_content);
			tv_progress = contentView.findViewById(R.id.tv_progress);
			pb_upload = contentView.findViewById(R.id.pb_upload);
			pb_upload.setMax((int) total);
			pb_upload.setProgress((int) current);
			tv_title.setText(title);
			tv_content.setText(content);
			// The percentage always starts at "0%" whatever current holds; only setProgress writes
			// a computed value.
			tv_progress.setText("0%");
			dialog.addContentView(contentView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			dialog.setContentView(contentView);
			// isCancel starts false, so the dialog cannot be cancelled unless setCancelable(true)
			// is called before create().
			dialog.setCancelable(isCancel);
			contentView.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Dismisses before the callback, so the callback runs with the dialog already
					// closing.
					dialog.dismiss();
					if (UploadProgressDialog.Builder.this.onClickOk != null){
						UploadProgressDialog.Builder.this.onClickOk.click();
					}
				}
			});
			return dialog;
		}

		/**
		 * After create() this resets the percentage text and the current field, but the bar keeps
		 * its previous progress.
		 */
		public Builder setMission(String title,String content){
			this.title = title;
			this.content = content;
			if (tv_title != null){
				tv_title.setText(title);
				tv_content.setText(content);
				tv_progress.setText("0%");
				current = 0;
			}
			return this;
		}

		public Builder setProgress(long total, long current){
			this.total = total;
			this.current = current;
			if (pb_upload != null){
				// The bar's max is reset only when the total changed.
				if (pb_upload.getMax() != total){
					pb_upload.setMax((int) total);
				}
				pb_upload.setProgress((int) current);
				// Integer percentage: current 37 of total 200 gives 3700 / 200 = 18, shown as
				// "18%"; total must be nonzero once the views exist.
				tv_progress.setText(current * 100/total + "%");
			}
			return this;
		}
		public Builder setResult(String result,boolean isSuccess){
			TextView tvResult = contentView.findViewById(R.id.tv_result);
			tvResult.setText(result);
			// The result text is set either way; exactly one of the success and failure icons
			// stays visible.
			if (isSuccess){
				contentView.findViewById(R.id.iv_result_faild).setVisibility(View.GONE);
				contentView.findViewById(R.id.iv_result_success).setVisibility(View.VISIBLE);
			}else {
				contentView.findViewById(R.id.iv_result_faild).setVisibility(View.VISIBLE);
				contentView.findViewById(R.id.iv_result_success).setVisibility(View.GONE);
			}
			return this;
		}


		public Builder setTitle(String title){
			this.title = title;
			if (tv_title != null){
				tv_title.setText(title);
			}
			return this;
		}

		public Builder setContent(String content) {
			this.content = content;
			if (tv_content != null){
				tv_content.setText(content);
			}
			return this;
		}

		public Builder setCancelable(boolean isCancelable){
			this.isCancel = isCancelable;
			return this;
		}

		public void setOnClickOk(OnClickOk onClickOk) {
			this.onClickOk = onClickOk;
		}

		public interface OnClickOk{
			void click();
		}
	}
}
