/*
 * Builds a non-interactive progress dialog with a hint text and an image. create() inflates the
 * layout, shows the stored progress string, and starts an animation loaded from a resource on the
 * image with constant speed. Because create() keeps the text view in a Builder field, setProgress
 * afterwards updates the visible text.
 */
package com.melnelix.z92waiyu.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;

public class DownloadProgressDialog extends Dialog {
    public DownloadProgressDialog(Context context) {
        super(context);
    }

    public DownloadProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private View rootView;
        /**
         * Defaults to false, so the dialog ignores the back key unless setCancelable(true) is
         * called before create().
         */
        private boolean isCancel;
        private ImageView loadingImage;
        private TextView progressText;
        private String progress;
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * 取消动画
         */
        private void clearLoadingAnimation() {
            if (loadingImage != null) {
                loadingImage.clearAnimation();
            }
        }

        /**
         * 加载动画
         */
        private void showLoadingAnimation() {
            Animation animation = AnimationUtils.loadAnimation(context, 2130772058);
            LinearInterpolator interpolator = new LinearInterpolator();    //动画匀速
            animation.setInterpolator(interpolator);
            // loadingImage is null until create() has found it in the inflated layout.
            if (loadingImage != null) {
                loadingImage.startAnimation(animation);
            }
        }

        /**
         * Create the custom dialog
         */
        public DownloadProgressDialog create() {

            // instantiate the dialog with the custom Theme
            final DownloadProgressDialog dialog = new DownloadProgressDialog(context, 2131820788);
            rootView = View.inflate(context, 2131493147, null);
            progressText = rootView.findViewById(R.id.tv_dialog_hint);
            loadingImage = rootView.findViewById(R.id.id_img_loading);

            // If setProgress was never called, this sets null, which shows an empty hint.
            progressText.setText(progress);
            dialog.addContentView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.setContentView(rootView);
            dialog.setCancelable(isCancel);
            // The animation starts while the dialog is being built, not when it is shown.
            showLoadingAnimation();
            return dialog;
        }

        public Builder setProgress(String progress) {
            // The value is always stored so a later create() uses it. Once create() has run, it is
            // also pushed to the on-screen text.
            if (progressText == null) {
                this.progress = progress;
            } else {
                this.progress = progress;
                progressText.setText(progress);
            }
            return this;
        }

        public Builder setCancelable(boolean isCancel) {
            this.isCancel = isCancel;
            return this;
        }
    }
}
