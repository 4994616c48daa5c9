/*
 * Fills an inflated certificate layout with a recipient name, a contest sentence, a rank line and
 * a signature. Single-field setters store each value and write it to its TextView when the value
 * is non-empty and the view exists. setDefaultData and setDefaultData2 instead write four
 * fixed-format lines directly. setDefaultData turns a rank number into a Chinese numeral, while
 * setDefaultData2 takes ready-made rank text.
 */
package com.melnelix.z92waiyu.view.customView;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.melnelix.z92waiyu.R;

public class ElectronicCertificateView extends LinearLayout {
    private TextView tv_name;
    private TextView tv_competition_name;
    private TextView tv_content;
    private TextView tv_number;
    private TextView tv_signature;
    private Context context;
    /**
     * Values cached by the setters; init copies any non-empty one into its view.
     */
    private String name;
    private String content;
    private String number;
    private String signature;

    public ElectronicCertificateView(Context context) {
        this(context, null);
    }

    public ElectronicCertificateView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ElectronicCertificateView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        init();
    }


    private void init() {
        LayoutInflater.from(context).inflate(R.layout.electronic_certificate_new, this);
        tv_name = findViewById(R.id.tv_name);
        tv_competition_name = findViewById(R.id.tv_competition_name);
        tv_content = findViewById(R.id.tv_content);
        tv_number = findViewById(R.id.tv_number);
        tv_signature = findViewById(R.id.tv_signature);

        if (!TextUtils.isEmpty(name)) {
            tv_name.setText(name);
        }
        if (!TextUtils.isEmpty(content)) {
            tv_content.setText(content);
        }
        if (!TextUtils.isEmpty(number)) {
            tv_number.setText(number);
        }
        if (!TextUtils.isEmpty(signature)) {
            tv_signature.setText(signature);
        }
    }

    /**
     * An empty or null value is still stored, but the text already on screen is left unchanged.
     */
    public void setContent(String content) {
        this.content = content;
        if (!TextUtils.isEmpty(content) && null != tv_content) {
            tv_content.setText(content);
        }
    }

    /**
     * Returns early when the layout has not been inflated; otherwise it overwrites the name,
     * contest, rank and signature lines.
     */
    public void setDefaultData(String myTrueName, String competitionName, int number, String signature) {
        if (null == tv_name) {
            return;
        }
        // The name is wrapped in a fixed greeting, so a null name shows as the text "null" inside
        // it.
        tv_name.setText("亲爱的 " + myTrueName + " 同学");
        this.tv_content.setText("恭喜你在本次“" + competitionName + "”大赛中荣获");
        String rankNumeral = "";
        // Ranks 1 to 10 become Chinese numerals. Any other value leaves rankNumeral empty, giving
        // "第名".
        switch (number) {
            case 1:
                rankNumeral = "一";
                break;
            case 2:
                rankNumeral = "二";
                break;
            case 3:
                rankNumeral = "三";
                break;
            case 4:
                rankNumeral = "四";
                break;
            case 5:
                rankNumeral = "五";
                break;
            case 6:
                rankNumeral = "六";
                break;
            case 7:
                rankNumeral = "七";
                break;
            case 8:
                rankNumeral = "八";
                break;
            case 9:
                rankNumeral = "九";
                break;
            case 10:
                rankNumeral = "十";
                break;
            default:
                break;
        }
        this.tv_number.setText("第" + rankNumeral + "名");
        this.tv_signature.setText(signature);
    }

    /**
     * Same as setDefaultData, except the rank line shows certificate_content exactly as given,
     * with no numeral conversion.
     */
    public void setDefaultData2(String myTrueName, String competitionName, String certificate_content, String signature) {
        if (null == tv_name) {
            return;
        }
        tv_name.setText("亲爱的 " + myTrueName + " 同学");
        tv_content.setText("恭喜你在本次“" + competitionName + "”大赛中荣获");
        tv_number.setText(certificate_content);
        tv_signature.setText(signature);
    }

    public void setName(String name) {
        this.name = name;
        if (!TextUtils.isEmpty(name) && null != tv_name) {
            tv_name.setText(name);
        }
    }

    public void setNumber(String number) {
        this.number = number;
        if (!TextUtils.isEmpty(number) && null != tv_number) {
            tv_number.setText(number);
        }
    }

    public void setSignature(String signature) {
        this.signature = signature;
        if (!TextUtils.isEmpty(signature) && null != tv_signature) {
            tv_signature.setText(signature);
        }
    }
}
