package helper;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

/**
 * A short message shown at the bottom of the screen that holds view.
 */
public class ToastBuilder {

    private final View view;
    private CharSequence text = "";

    private ToastBuilder(View view) {
        this.view = view;
    }

    public static ToastBuilder from(View view) {
        return new ToastBuilder(view);
    }

    public ToastBuilder setText(CharSequence text) {
        this.text = text;
        return this;
    }

    public void show() {
        Snackbar.make(view, text, Snackbar.LENGTH_SHORT).show();
    }
}
