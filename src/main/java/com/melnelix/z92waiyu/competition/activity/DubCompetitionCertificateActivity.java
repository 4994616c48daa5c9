/*
 * Edits how many electronic certificates a competition gives, capped at 10, and returns the number
 * through EventBus. start passes the current number as the "medalCount" string extra,
 * loadMedalCount reads it, and initView pre-fills the input with it. The text watcher added in
 * setListener does all the parsing of the input: it clamps the value into 0–10 and keeps the int
 * field count in step. The plus and minus buttons only rewrite the text and leave the watcher to
 * settle the value. Saving hides the keyboard, posts an AddCertificateInfoEvent with the number as
 * a string and finishes.
 */
package com.melnelix.z92waiyu.competition.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qcloud.tuicore.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.base.event.AddCertificateInfoEvent;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.ElectronicCertificateView;

import org.greenrobot.eventbus.EventBus;

public class DubCompetitionCertificateActivity extends BaseWhiteStatusActivity implements View.OnClickListener{

    public View minusButton, plusButton;
    public EditText countInput;
    public ElectronicCertificateView certificateView;

    /**
     * Numeric copy of the input, updated by the watcher; the plus and minus buttons start from it
     * to work out the next value.
     */
    public int count =0;
    /**
     * The count as text: first the launch extra, then the clamped value the watcher writes back.
     */
    public String medalCount;

    public static void start(Context context, String medalCount){
        if(context ==null){return;}
        Intent intent = new Intent(context, DubCompetitionCertificateActivity.class);
        intent.putExtra("medalCount", medalCount);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_competition_certificate;
    }

    @Override
    public void initView() {
        countInput = findViewById(R.id.et_count);
        certificateView = findViewById(R.id.disc_certificate);
        minusButton = findViewById(R.id.rl_minus);
        plusButton = findViewById(R.id.rl_add);

        ((TextView) findViewById(R.id.tv_title_content))
                .setText("大赛奖状");

        RelativeLayout rightButton = findViewById(R.id.rl_title_right);
        TextView rightText = new TextView(this);
        rightText.setText("保存");
        rightText.setTextSize(16);
        rightText.setTextColor(GeneralUtils.getColors(R.color.black));
        rightButton.addView(rightText);
        rightButton.setOnClickListener(this);

        if(!TextUtils.isEmpty(medalCount)){
            countInput.setText(medalCount);
        }
        GeneralUtils.setSelectionToEnd(countInput);

        // The certificate view's height is the screen width minus 38dp, e.g. a 1080px-wide screen
        // at density 3 gives 1080 − 114 = 966px.
        LayoutUtils.setLayoutHeight(certificateView,
               ScreenUtils.getScreenWidth() - DensityUtil.dip2px(this, 38));
    }

    @Override
    public void initData() {
        loadMedalCount();
    }

    @Override
    public void initContent() {

    }

    @Override
    public void onPostInit() {
        super.onPostInit();
        setListener();
    }

    public final void loadMedalCount(){
        Intent intent = getIntent();
        if(intent ==null){
            return;
        }
        String count = intent.getStringExtra("medalCount");
        medalCount = count;
    }

    public final void setListener(){
        minusButton.setOnClickListener(this);
        plusButton.setOnClickListener(this);
        countInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field is skipped, so count keeps its last value and submit falls back
                // to it.
                if(s.length() ==0){return;}
                String input = s.toString();
                int num = Integer.parseInt(input);
                // Values out of range are written back into the field: typing 12 sets "10" with a
                // toast, and -1 becomes "0". That setText runs this watcher again with the clamped
                // text, which then takes the in-range branch.
                if(num<0){
                    medalCount ="0";
                    countInput.setText(medalCount);
                }else if (num > 10){//10个 限制
                    medalCount ="10";
                    ToastUtil.showToast("最大只能设置10个电子奖状!");
                    countInput.setText(medalCount);
                }else{
                    medalCount =input;
                }
                // The method's own count parameter hides the field, so the field is reached
                // through the outer instance.
                DubCompetitionCertificateActivity.this.count = Integer.parseInt(medalCount);
                GeneralUtils.setSelectionToEnd(countInput);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Run the watcher once over the pre-filled value so count starts from it.
        countInput.setText(countInput.getText().toString());
    }

    /**
     * Hides the soft keyboard from the focused view; it does nothing when there is no input
     * manager or no view has focus.
     */
    public final void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm!= null && imm.isActive()){
            if(getCurrentFocus() ==null){return;}
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_add://增加
                // Plus stops at 10; any lower value goes up by one and is written to the field,
                // where the watcher parses it again.
                if(count ==10){
                    ToastUtil.showToast("最大只能设置10个电子奖状!");
                }else{
                    count +=1;
                    countInput.setText("" + count);
                    GeneralUtils.setSelectionToEnd(countInput);
                }
                break;
            case R.id.rl_minus://减少
                // Minus lowers the value and writes it; from 0 this writes "-1", which the watcher
                // turns back into "0".
                if(count >=0){
                    count -=1;
                    countInput.setText("" + count);
                    GeneralUtils.setSelectionToEnd(countInput);
                }
                break;
            case R.id.rl_title_right://保存并退出
                submit();
                break;
        }
    }

    //通过事件回传奖状数量
    public final void submit(){
        hideKeyboard();
        String text = countInput.getText().toString().trim();
        // Uses the field's trimmed text when there is any, otherwise the last value in count, e.g.
        // a cleared field after 4 still saves 4.
        int result = TextUtils.isEmpty(text) ? count : Integer.parseInt(text);
        EventBus.getDefault().post(new AddCertificateInfoEvent("" + result));
        finish();
    }
}
