/*
 * Wraps an EditText and a clear button in one inflated layout. The text colour, hint colour, text
 * size and hint come from XML attributes, with fallbacks. A text watcher shows the button whenever
 * the field has text and hides it when the field is empty. Pressing the button empties the field.
 * The public methods pass through to the inner EditText.
 */
package com.melnelix.z92waiyu.view.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.ColorInt;

import com.melnelix.z92waiyu.R;

public class EditClearView extends FrameLayout {
    private EditText edt_input;
    private ImageView iv_clear;

    public EditClearView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setUp(context, attrs);
    }

    private void setUp(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.edittext_clear, this);

        // Every attribute read must happen before recycle is called at the end of this method.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EditClearView);
        // The fallbacks are a white text colour and a colour resource for the hint when the XML
        // leaves these attributes out.
        @ColorInt int textColor = typedArray.getColor(R.styleable.EditClearView_clz_text_color, context.getResources().getColor(com.just.agentweb.R.color.white));
        @ColorInt int hintColor = typedArray.getColor(R.styleable.EditClearView_clz_hint_color, context.getResources().getColor(R.color.color_C2CCE0));
        // getDimension returns pixels, so the size is applied in pixels. The fallback is
        // 11 sp converted to pixels.
        float textSize = typedArray.getDimension(R.styleable.EditClearView_clz_text_size,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, context.getResources().getDisplayMetrics()));
        String hint = typedArray.getString(R.styleable.EditClearView_clz_hint);

        edt_input = findViewById(R.id.edt_input);
        iv_clear = findViewById(R.id.iv_clear);
        edt_input.setTextColor(textColor);
        edt_input.setHintTextColor(hintColor);
        edt_input.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        edt_input.setHint(hint);

        // setText("") also fires the watcher below with empty text, which hides the button as
        // well.
        iv_clear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                edt_input.setText("");
                v.setVisibility(GONE);
            }
        });

        edt_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Visibility is only updated when the text changes, so the button's state before
                // the first edit comes from the layout.
                if (TextUtils.isEmpty(s)) {
                    iv_clear.setVisibility(GONE);
                } else {
                    iv_clear.setVisibility(VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        typedArray.recycle();
    }

    /**
     * Adds the caller's watcher alongside the internal one, so the clear button keeps tracking the
     * text.
     */
    public void addInputListener(TextWatcher watcher) {
        edt_input.addTextChangedListener(watcher);
    }

    public String getText() {
        return edt_input.getText().toString();
    }

    public void setHint(String hint) {
        edt_input.setHint(hint);
    }

    public void setHintTextColor(@ColorInt int color) {
        edt_input.setHintTextColor(color);
    }

    /**
     * Goes through the watcher, so the clear button appears or hides to match the new text.
     */
    public void setText(String text) {
        edt_input.setText(text);
    }

    public void setTextColor(@ColorInt int color) {
        edt_input.setTextColor(color);
    }

}
