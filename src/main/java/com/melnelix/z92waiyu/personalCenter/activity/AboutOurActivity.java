/*
 * Shows an about screen: initView fills the title, description and the app's own version name, and
 * makes two text views copy their displayed text to the clipboard with a toast when tapped. The
 * layout comes from getLayoutId, and the listener and data hooks are left empty.
 */
package com.melnelix.z92waiyu.personalCenter.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.utils.ToastUtil;

public class AboutOurActivity extends BaseWhiteStatusActivity implements View.OnClickListener {


    /**
     * Builds an explicit intent for this screen; the caller starts it.
     */
    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, AboutOurActivity.class);
        return intent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.about_our;
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        TextView tvVersion = findViewById(R.id.tv_version);//版本号
        TextView tvContent= findViewById(R.id.tv_content);
        TextView tvTitle= findViewById(R.id.tv_title);
        String content = "     92外语-趣味配音学外语！是一款以“趣味配音+实用课程”相结合的多语种学习软件，提供英日韩法德俄西班牙语等语种、海量的配音素材视频供学员配音练习。\n" +
                "     除外语课程和趣味配音功能外，还可以创建自己的学习群组、上传自己喜欢的配音素材、创建配音比赛、外语新闻节目、万能口语模仿练习等功能，让学员们通过参与、交流、练习等趣味方式，以最低的成本，轻松地掌握实用外语。";
        tvContent.setText(content);
        tvTitle.setText("关于我们");
        tvVersion.setText(getVersionName());

        // Both views share this activity as listener, and onClick tells them apart by view id.
        findViewById(R.id.gzh).setOnClickListener(this);
        findViewById(R.id.xbd).setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.gzh:
                // Looks the view up again by id, so the copied value is whatever text that view
                // currently shows.
                TextView gzh = findViewById(R.id.gzh);//公众号
                copyToClipboard(gzh.getText().toString());
                break;
            case R.id.xbd:
                TextView xbd = findViewById(R.id.xbd);//小编弟
                copyToClipboard(xbd.getText().toString());
                break;
            default:
                break;
        }
    }

    public final void copyToClipboard(String str) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Without a clipboard service it returns quietly and no toast appears.
        if (clipboard == null) {
            return;
        }
        clipboard.setText(str);
        ToastUtil.show(this, "☺ 内容已复制到剪贴板~");
    }

    public final String getVersionName(){
        // Reads this package's versionName with no flags; any exception falls through to the
        // empty-string return, leaving the version label blank.
        try {
            String pkName=this.getPackageName();
            String versionName=this.getPackageManager().getPackageInfo(pkName,0).versionName;
            return  versionName;
        }catch (Exception e){

        }
        return "";
    }

}
