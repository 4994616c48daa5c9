/*
 * Shows the about screen. initView fills in the description and title, puts the installed version
 * name into a text view, and makes the two contact views tappable. Tapping either one runs
 * onClick, which reads that view's current text and passes it to copyToClipboard. copyToClipboard
 * writes the text to the system clipboard and shows a toast.
 */
package com.melnelix.z92waiyu.setting.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.utils.ToastUtil;

public class AboutOurActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    @Override
    public void initData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public void initView() {
        // The three views are found by generic ids; the local names only say what this method
        // writes into each one.
        TextView version = findViewById(R.id.textView6);
        TextView content = findViewById(R.id.textView8);
        TextView title = findViewById(R.id.textView10);
        content.setText("     92外语-趣味配音学外语！是一款以“趣味配音+实用课程”相结合的多语种学习软件，提供英日韩法德俄西班牙语等语种、海量的配音素材视频供学员配音练习。\n" +
                "     除外语课程和趣味配音功能外，还可以创建自己的学习群组、上传自己喜欢的配音素材、创建配音比赛、外语新闻节目、万能口语模仿练习等功能，让学员们通过参与、交流、练习等趣味方式，以最低的成本，轻松地掌握实用外语。");
        title.setText("关于我们");
        version.setText(getAppVersionName());
        findViewById(R.id.is_string1).setOnClickListener(this);
        findViewById(R.id.is_string3).setOnClickListener(this);
    }

    @Override
    public void loadData() {

    }

    public static Intent newIntent(Context context) {
        return new Intent(context, AboutOurActivity.class);
    }

    /**
     * 获取本地APP版本号
     * @return 版本号
     */
    public final String getAppVersionName() {
        // Starts empty, so if the package lookup throws, the method returns an empty string and
        // the version view is left blank.
        String versionName = "";
        try {
            String pkName = this.getPackageName();
            versionName = this.getPackageManager().getPackageInfo(pkName,0).versionName;
        } catch (Exception e) {
        }
        return versionName;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.is_string1:
                // Reads the text from the view itself, so whatever the layout currently shows is
                // what gets copied.
                String email = ((TextView)findViewById(R.id.is_string1)).getText().toString();
                copyToClipboard(email);
                break;
            case R.id.is_string3:
                String qq = ((TextView)findViewById(R.id.is_string3)).getText().toString();
                copyToClipboard(qq);
                break;
            default:
                break;
        }
    }


    public final void copyToClipboard(String text) {
        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // If there is no clipboard service, nothing is copied and no toast appears.
        if (cm == null) return;
        cm.setText(text);
        ToastUtil.show(this, "☺ 内容已复制到剪贴板~");
    }
}
