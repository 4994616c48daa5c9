/*
 * Lets the user edit the list of competition awards passed in through the launch intent, then
 * sends the result back over EventBus. start puts the list under the "data" extra, and
 * loadIntentData reads it into awardList. initRecycler hands that same list to
 * CompetitionAwardRcvAdapter, and the adapter's getData is what submit later checks. Tapping a
 * row's listener opens a one-image picker under request code 7, and clickedPosition carries that
 * row to onActivityResult, which writes the chosen path into it. The title-bar confirm button runs
 * submit, which either posts an AddAwardInfoEvent and finishes or stops at the first incomplete
 * row.
 */
package com.melnelix.z92waiyu.competition.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.tencent.qcloud.tuicore.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.base.event.AddAwardInfoEvent;
import com.melnelix.z92waiyu.competition.adapter.CompetitionAwardRcvAdapter;
import com.melnelix.z92waiyu.competition.modle.AwardInfo;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.LinearSpacingItemDecoration;

import com.lzy.imagepicker.ImagePicker;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import app.net.PickerImageLoader;

import listener.ItemClickListener;

public class DubCompetitionAwardActivity extends BaseWhiteStatusActivity implements View.OnClickListener{

    public RecyclerView recyclerView;
    public TextView addButton;
    public View emptyView;
    /**
     * Row index saved when a row's picker is launched; onActivityResult reads it to know which row
     * gets the image, so it must stay unchanged between the launch and the result.
     */
    public int clickedPosition;
    public ArrayList<AwardInfo> awardList;
    public CompetitionAwardRcvAdapter adapter;

    /**
     * Returns silently on a null context; the list is sent as a parcelable list extra under the
     * "data" key, which loadIntentData reads back.
     */
    public static void start(Context context, ArrayList<AwardInfo> data){
        if(context ==null){return;}
        Intent intent = new Intent(context, DubCompetitionAwardActivity.class);
        intent.putParcelableArrayListExtra("data", data);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_competition_award;
    }

    @Override
    public void initView() {
        recyclerView = findViewById(R.id.rv_awards);
        addButton = findViewById(R.id.tv_add);
        emptyView = findViewById(R.id.empty_view);
        ((TextView) findViewById(R.id.tv_title_content)).setText("大赛奖品");

        // The title bar's right area gets a "确定" text view built in code, and the whole area
        // receives the click, which onClick routes to submit by the id rl_title_right.
        RelativeLayout rightButton = findViewById(R.id.rl_title_right);
        TextView submitText = new TextView(this);
        submitText.setText("确定");
        submitText.setTextSize(16);
        submitText.setTextColor(GeneralUtils.getColors(R.color.black));
        rightButton.addView(submitText);
        rightButton.setOnClickListener(this);
        //防止notifyItemChanged() 刷新，输入框闪烁
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).
                setSupportsChangeAnimations(false);

        // With no awards the placeholder shows and the list is hidden; tapping add in onClick
        // switches this back.
        if(awardList == null || awardList.isEmpty()){
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }else{
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initData() {
        loadIntentData();
    }

    @Override
    public void initContent() {
        initRecycler();
    }

    @Override
    public void onPostInit() {
        super.onPostInit();
        setListener();
    }

    public final void loadIntentData(){
        Intent intent = getIntent();
        if(intent ==null){
            return;
        }
        // A missing "data" extra gives a new empty list, so the adapter is never built on null
        // from this path; if the intent itself is null, awardList keeps its current value.
        awardList = intent.hasExtra("data")?intent.getParcelableArrayListExtra("data")
                :new ArrayList<>();
    }

    /**
     * Sets up the shared ImagePicker singleton for one cropped image: single mode, camera offered,
     * an 800x800 rectangular crop frame and a 1000x1000 output. Because the instance is global,
     * this runs again before every launch.
     */
    public final void initImagePicker(){
        //图片选择器相关配置
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new PickerImageLoader());
        imagePicker.setMultiMode(false);
        imagePicker.setShowCamera(true);
        imagePicker.setCrop(true);
        imagePicker.setSaveRectangle(false);
        imagePicker.setSelectLimit(1);
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);//裁剪框的形状
        imagePicker.setFocusWidth(800);
        imagePicker.setFocusHeight(800);
        imagePicker.setOutPutX(1000);
        imagePicker.setOutPutY(1000);
    }

    public final void setListener(){
        addButton.setOnClickListener(this);
    }

    public final void initRecycler() {
        adapter = new CompetitionAwardRcvAdapter(this, awardList);
        adapter.setDeleteListener(new ItemClickListener() {
            @Override
            public void onClick(int position) {
                clickedPosition = position;
                initImagePicker();
                ImagePicker.getInstance().setSelectLimit(1);
                Intent intent = new Intent(DubCompetitionAwardActivity.this, ImageGridActivity.class);
                // Request code 7 is what onActivityResult checks to recognise this picker's
                // result.
                startActivityForResult(intent, 7);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        // Rows are spaced 8dp apart, converted to pixels for the device density.
        recyclerView.addItemDecoration(new LinearSpacingItemDecoration(
                DensityUtil.dip2px(DubCompetitionAwardActivity.this, 8), true));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's items result for request 7 is handled; the picked images come back as
        // a serializable list under "extra_result_items", and the first one's path goes to the row
        // at clickedPosition.
        if(resultCode ==ImagePicker.RESULT_CODE_ITEMS && data !=null && requestCode ==7) {//选择的图片
            ArrayList<ImageItem> arrayList = (ArrayList<ImageItem>)data.getSerializableExtra("extra_result_items");
            if(arrayList ==null || arrayList.isEmpty()){return;}
            adapter.setItemText(clickedPosition, arrayList.get(0).path);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_title_right:
                submit();
                break;
            case  R.id.tv_add:
                int count = adapter.getData().size();
                // count is the size before adding, so the list can grow to 10: with 9 rows a tenth
                // is added, with 10 the limit toast shows. scrollToPosition(count) then targets
                // the new last row, e.g. index 9 for the tenth.
                if(count>9){
                    ToastUtil.showToast("大赛奖品数量已到上限10！");
                }else{
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    adapter.add(new AwardInfo());
                    recyclerView.scrollToPosition(count);
                }
                break;
        }
    }

    //校验奖品信息并通过事件回传
    public final void submit(){
        // An empty list posts an event carrying null, meaning no awards. Otherwise each row needs
        // a name, a type (shown as the description) and an image URL, checked in that order; the
        // first gap shows a toast, scrolls to that row and returns without posting or finishing.
        List<AwardInfo> result = adapter.getData();

        if(result.isEmpty()){
            EventBus.getDefault().post(new AddAwardInfoEvent(null));
        }else{
            for (int i = 0; i <result.size(); i++){
                AwardInfo info =result.get(i);
                if(TextUtils.isEmpty(info.getName())){
                    ToastUtil.showToast("请填写奖项名称!");
                    recyclerView.scrollToPosition(i);
                    return;
                }
                if(TextUtils.isEmpty(info.getType())){
                    ToastUtil.showToast("请填写奖品描述!");
                    recyclerView.scrollToPosition(i);
                    return;
                }
                if(TextUtils.isEmpty(info.getImageUrl())){
                    ToastUtil.showToast("请添加奖品图片!");
                    recyclerView.scrollToPosition(i);
                    return;
                }
            }
            //赋值成功，回传到上一界面
            EventBus.getDefault().post(new AddAwardInfoEvent(result));
        }
        // Reached only after one of the two posts, so the screen closes once a result has been
        // sent.
        finish();
    }
}
