/*
 * Builds the welcome card entirely in code: the Builder stores the text and logo address, and
 * created assembles the views, sizes the window and returns a new dialog for the caller to show.
 * Every size is given in dp and multiplied by the display density. The text and logo must be set
 * before created, since their values are copied into the views there. Each call to created builds
 * a separate dialog.
 */
package com.melnelix.z92waiyu.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.view.customView.CircleImageView;

/**
 * Welcome card of the organisation the user's account belongs to: its round logo, its welcome
 * text and a button that closes the card.
 */
public class OrganizationDialog extends Dialog {

    public OrganizationDialog(Context context) {
        super(context);
    }

    /**
     * Chained setters return the same Builder, so the calls can be written in one expression
     * ending in created.
     */
    public static class Builder {
        private final Context context;
        /**
         * A null content leaves the text line empty rather than failing.
         */
        private String content;
        private String logo;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setOrganizationLogo(String logo) {
            this.logo = logo;
            return this;
        }

        public OrganizationDialog created() {
            OrganizationDialog dialog = new OrganizationDialog(context);
            // The no-title feature is requested before any content is set, which the platform
            // requires.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            float density = context.getResources().getDisplayMetrics().density;
            LinearLayout card = new LinearLayout(context);
            card.setOrientation(LinearLayout.VERTICAL);
            card.setGravity(Gravity.CENTER_HORIZONTAL);
            // With density 2 this is 48 px on the top and sides and 24 px at the bottom.
            int padding = Math.round(24 * density);
            card.setPadding(padding, padding, padding, Math.round(12 * density));
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.WHITE);
            background.setCornerRadius(12 * density);
            card.setBackground(background);
            // Without a logo the card starts with the text.
            if (!TextUtils.isEmpty(logo)) {
                CircleImageView logoView = new CircleImageView(context);
                // 64 dp square; the circular shape comes from CircleImageView.
                int size = Math.round(64 * density);
                card.addView(logoView, new LinearLayout.LayoutParams(size, size));
                GlobalUtil.imageLoad(logoView, logo);
            }
            TextView contentView = new TextView(context);
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            contentView.setTextColor(Color.parseColor("#333333"));
            contentView.setGravity(Gravity.CENTER);
            contentView.setText(content);
            // 16 dp above and below separate the text from the logo and from the button.
            contentView.setPadding(0, Math.round(16 * density), 0, Math.round(16 * density));
            card.addView(contentView);
            TextView okView = new TextView(context);
            okView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            okView.setTextColor(Color.parseColor("#0984F8"));
            okView.setGravity(Gravity.CENTER);
            okView.setText("我知道了");
            okView.setPadding(0, Math.round(10 * density), 0, Math.round(10 * density));
            // The only button closes the card; it returns nothing to the caller.
            okView.setOnClickListener(v -> dialog.dismiss());
            // Full width so the whole bottom strip of the card can be tapped.
            card.addView(okView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The card is three quarters of the screen wide: on a 1080 px screen, 810 px.
            dialog.setContentView(card, new ViewGroup.LayoutParams(ScreenUtils.getScreenWidth() * 3 / 4, ViewGroup.LayoutParams.WRAP_CONTENT));
            Window window = dialog.getWindow();
            if (window != null) {
                // A transparent window background lets the card's rounded white corners show
                // instead of the default dialog frame.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            return dialog;
        }
    }
}
