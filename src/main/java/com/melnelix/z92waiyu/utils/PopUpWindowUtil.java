/*
 * Builds and shows popup windows: a result card, a praise-total card and two versions of a bottom
 * tray listing the chosen videos. The result and praise popups dim the host window with
 * setBackgroundAlpha, and every popup here resets the alpha to 1 in its dismiss listener. That
 * helper casts the Context to Activity, so callers must pass an Activity. Both tray versions read
 * and clear the shared static TaskSelectVideoUtil.videoList. The first tells other screens about
 * changes by notifying the adapters and labels the caller passes in. The second posts
 * VideoSelectEvent codes on the default EventBus.
 */
package com.melnelix.z92waiyu.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.event.VideoSelectEvent;
import com.melnelix.z92waiyu.competition.activity.VideoSelectComfirmActivity;
import com.melnelix.z92waiyu.txIM.activity.GroupNewTaskActivity;
import com.melnelix.z92waiyu.txIM.adapter.GroupNewTaskRVAdapter;
import com.melnelix.z92waiyu.view.dialog.DoubleChoiceDialog;

import java.util.List;

import app.adapter.SelectedVideoAdapter2;

import listener.ItemDeleteListener;

import org.greenrobot.eventbus.EventBus;

public class PopUpWindowUtil {

    /**
     * 设置添加屏幕的背景透明度
     */
    public static void setBackgroundAlpha(Context context, float bgAlpha) {
        // The cast throws ClassCastException for any Context that is not an Activity, such as the
        // application context. The alpha applies to the whole window, so everything behind the
        // popup fades together.
        Window window = ((Activity) context).getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = bgAlpha; //0.0 - 1.0之间
        window.setAttributes(lp);
    }

    //7.0 及以上先按锚点下方剩余空间设置高度再显示
    public static void showAsDropDown(PopupWindow popupWindow, View anchor, int xoffset, int yoffset) {
        // On N and above, the popup height is set to the space between the anchor's visible bottom
        // and the bottom of the display. For example, heightPixels 1920 and a visible bottom of
        // 400 give a height of 1520. Older versions keep whatever height the popup already had.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect visibleFrame = new Rect();
            // Fills visibleFrame with the visible part of the anchor; only its bottom edge is used
            // below.
            anchor.getGlobalVisibleRect(visibleFrame);
            int height = anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
            popupWindow.setHeight(height);
            popupWindow.showAsDropDown(anchor, xoffset, yoffset);
        } else {
            popupWindow.showAsDropDown(anchor, xoffset, yoffset);
        }
    }

    /**
     * 听一听结果弹窗
     */
    public static void showListenResultPopupWindow(View v, Context context, int type, View.OnClickListener bindOnClick) {
        // A null context returns without showing anything; the other methods here do not check for
        // null.
        if (context == null)
            return;
        View contentView = View.inflate(context, R.layout.layout_popupwindow_listen_top, null);
        TextView tv_title = contentView.findViewById(R.id.tv_title);
        TextView tvCommit = contentView.findViewById(R.id.tvCommit);
        ImageView iv_result = contentView.findViewById(R.id.iv_result);
        ImageView iv_close = contentView.findViewById(R.id.iv_close);
        // Type 0 means neither answer was right, 1 means one was right and 2 means both were
        // right. Any other value leaves the image and title as the layout defines them.
        switch (type) {
            case 0:
                iv_result.setImageResource(R.drawable.pic_listen_no_med);
                tv_title.setText("两个都错，我要报警！");
                break;
            case 1:
                iv_result.setImageResource(R.drawable.pic_listen_sig_med);
                tv_title.setText("只对一个，我想静静...");
                break;
            case 2:
                iv_result.setImageResource(R.drawable.pic_listen_yes_med);
                tv_title.setText("全对了！不是一般人！");
                break;
        }
        // With a null listener the commit button does nothing. A supplied listener does not close
        // the popup on its own, so it must dismiss it itself if that is needed.
        if (bindOnClick != null) {
            tvCommit.setOnClickListener(bindOnClick);
        }
        // Width is two thirds of the display width with integer division, e.g. 1080 * 2 / 3 = 720.
        // Height is a fixed 395dp. Passing true makes the popup focusable, so it takes key input
        // and the back key closes it.
        final PopupWindow popupWindow = new PopupWindow(contentView,
                DensityUtil.getDisplayWidth(context) * 2 / 3, DensityUtil.dip2px(context, 395), true);
        popupWindow.setAnimationStyle(R.style.AnimationPreview);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.popup_background));
        //设置背景透明对话框背景
        setBackgroundAlpha(context, 0.5f);
        //设置pop关闭事件，使用这个来监听背景对话框点击时间
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            // Runs on every dismissal path, whether close icon, back key or outside touch, so the
            // window never stays dimmed after the popup goes away.
            @Override
            public void onDismiss() {
                //当pop关闭的时候，设置屏幕为正常亮度
                setBackgroundAlpha(context, 1f);
            }
        });
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // The view is used only to find the window to attach to. CENTER with zero offsets places
        // the card in the middle of that window.
        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
    }


    /**
     * Shows the praise counts in a centered card and dims the window to 0.7. totalPraise is shown
     * as given and is not computed from the three counts. There is no close control, so the card
     * closes only through focus loss, the back key or an outside touch.
     */
    public static void showPraisePopupWindow(View v, Context context, int classPraise, int groupPraise, int beizhPraise, int totalPraise) {
        View contentView = View.inflate(context, R.layout.layout_popupwindow_praise_total, null);
        TextView tv_classPraise = contentView.findViewById(R.id.tv_classPraise);
        TextView tv_groupPraise = contentView.findViewById(R.id.tv_groupPraise);
        TextView tv_beizhPraise = contentView.findViewById(R.id.tv_beizhPraise);
        TextView tv_totalPraise = contentView.findViewById(R.id.tv_totalPraise);
        // String.valueOf is required because setText(int) would treat the number as a string
        // resource id and could fail at runtime.
        tv_classPraise.setText(String.valueOf(classPraise));
        tv_groupPraise.setText(String.valueOf(groupPraise));
        tv_beizhPraise.setText(String.valueOf(beizhPraise));
        tv_totalPraise.setText("获赞总数：" + totalPraise);
        // The width is 0.67 of the screen width, and the height is WRAP_CONTENT, so it follows the
        // content.
        final PopupWindow popupWindow = new PopupWindow(contentView,
                (int) (ScreenUtils.getScreenWidth() * 0.67f), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.AnimationPreview);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.popup_background));
        //设置背景透明对话框背景
        setBackgroundAlpha(context, 0.7f);
        //设置pop关闭事件，使用这个来监听背景对话框点击时间
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //当pop关闭的时候，设置屏幕为正常亮度
                setBackgroundAlpha(context, 1f);
            }
        });

        // Placed in the middle of the window that holds the view, with no offset.
        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
    }


    /**
     * 发布任务页下方选择视频弹出框
     */
    public static void showSelectedVideoPopup(View v, Context context, final String groupId, final String groupName, List<RecyclerView.Adapter> adapterList, List<TextView> viewList, TextView tv_todo) {
        // Tray for the task-publishing page, showing a limit of 6. Null adapterList and viewList
        // are skipped, but tv_todo is used without a null check when the list is cleared.
        View contentView = View.inflate(context, R.layout.layout_popupwindow_select_saved_video, null);
        ImageView iv_close = contentView.findViewById(R.id.iv_close);
        final TextView tv_select_video_count = contentView.findViewById(R.id.tv_select_video_count);
        TextView tv_clear_video = contentView.findViewById(R.id.tv_clear_video);
        GridView gridView = contentView.findViewById(R.id.gv_selected_video);
        TextView tv_confirm = contentView.findViewById(R.id.tv_confirm);
        // With 3 selected videos the label reads "(3/6)". The 6 is only displayed; nothing in this
        // method enforces the limit.
        tv_select_video_count.setText("(" + TaskSelectVideoUtil.videoList.size() + "/6)");
        //设置确定按钮宽度为屏幕宽度1/3
        LayoutUtils.setLayoutWidth(tv_confirm, ScreenUtils.getScreenWidth() / 3);
        final SelectedVideoAdapter2 adapter = new SelectedVideoAdapter2(context);
        gridView.setAdapter(adapter);
        // Full width. The height is the screen width plus 88dp, e.g. 1080px plus 88dp at density 3
        // (264px) gives 1344px.
        final PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getScreenWidth() + DensityUtil.dip2px(context, 88), true);
        popupWindow.setAnimationStyle(R.style.anim_menu_bottombar);
        popupWindow.setTouchable(true);
        // A transparent background together with outside-touchable lets a touch outside the tray
        // close it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        tv_clear_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clearing goes through a confirmation dialog; the cancel button only closes the
                // dialog.
                DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(context);
                builder.setTitle("提示");
                builder.setMessage("确定清空已选择的视频吗？");
                builder.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The list is shared static state, so clearing it empties the
                                // selection for every screen that reads
                                // TaskSelectVideoUtil.videoList.
                                TaskSelectVideoUtil.videoList.clear();
                                adapter.notifyDataSetChanged();
                                tv_select_video_count.setText("(" + TaskSelectVideoUtil.videoList.size() + "/6)");
                                if (adapterList != null) {
                                    for (int i = 0; i < adapterList.size(); i++) {
                                        // Any GroupNewTaskRVAdapter also drops its own selection
                                        // state. After that, every passed adapter is refreshed so
                                        // its rows match the emptied list.
                                        if (adapterList.get(i) instanceof GroupNewTaskRVAdapter) {
                                            ((GroupNewTaskRVAdapter) adapterList.get(i)).clearSelection();
                                        }
                                        adapterList.get(i).notifyDataSetChanged();
                                    }
                                }
                                if (viewList != null) {
                                    for (int i = 0; i < viewList.size(); i++) {
                                        viewList.get(i).setText("(" + TaskSelectVideoUtil.videoList.size() + "/6)");
                                    }
                                }
                                // The list was just cleared, so this resets tv_todo to the status
                                // blue color.
                                if (TaskSelectVideoUtil.videoList.size() == 0) {
                                    tv_todo.setTextColor(context.getResources().getColor(R.color.color_status_blue));
                                }
                                // Closing here also fires the dismiss listener, which restores
                                // full window alpha.
                                popupWindow.dismiss();


                            }
                        });
                builder.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();

            }
        });
        // After an item is removed in the grid, the tray label and the caller's labels are rebuilt
        // from the list's current size. Unlike clearing, this does not reset GroupNewTaskRVAdapter
        // selections and does not recolor tv_todo.
        adapter.setDeleteListener(new ItemDeleteListener() {
            @Override
            public void itemDelete(int pos) {
                tv_select_video_count.setText("(" + TaskSelectVideoUtil.videoList.size() + "/6)");
                if (adapterList != null) {
                    for (int i = 0; i < adapterList.size(); i++) {
                        adapterList.get(i).notifyDataSetChanged();
                    }
                }
                if (viewList != null) {
                    for (int i = 0; i < viewList.size(); i++) {
                        viewList.get(i).setText("(" + TaskSelectVideoUtil.videoList.size() + "/6)");
                    }
                }
            }
        });

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty list a toast asks the user to choose a video and the tray stays
                // open. Otherwise the tray closes and GroupNewTaskActivity opens for the given
                // group id and name.
                if (TaskSelectVideoUtil.videoList.size() == 0) {
                    ToastUtil.show(context, "还没选择有视频，请先选择~");
                } else {
                    popupWindow.dismiss();
                    context.startActivity(GroupNewTaskActivity.newIntent(context, groupId, groupName));
                }
            }
        });
//设置pop关闭事件，使用这个来监听背景对话框点击时间
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //当pop关闭的时候，设置屏幕为正常亮度
                setBackgroundAlpha(context, 1f);
            }
        });
        // Placed at the bottom of the window and shown with the bottom-bar animation.
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Standalone version of the tray with a shown limit of 50. Instead of touching caller views,
     * it posts VideoSelectEvent code 4 after a clear and code 5 after a single delete for
     * subscribers to react to.
     */
    public static void showSelectedVideoPopup(View v, Context context) {
        View contentView = View.inflate(context, R.layout.layout_popupwindow_select_saved_video, null);
        ImageView iv_close = contentView.findViewById(R.id.iv_close);
        final TextView tv_select_video_count = contentView.findViewById(R.id.tv_select_video_count);
        TextView tv_clear_video = contentView.findViewById(R.id.tv_clear_video);
        GridView gridView = contentView.findViewById(R.id.gv_selected_video);
        TextView tv_confirm = contentView.findViewById(R.id.tv_confirm);
        tv_select_video_count.setText("(" + TaskSelectVideoUtil.videoList.size() + "/50)");
        //设置确定按钮宽度为屏幕宽度1/3
        LayoutUtils.setLayoutWidth(tv_confirm, ScreenUtils.getScreenWidth() / 3);
        final SelectedVideoAdapter2 adapter = new SelectedVideoAdapter2(context);
        gridView.setAdapter(adapter);
        // Full width. The height is the screen height minus 64dp, e.g. 1920px minus 192px at
        // density 3 gives 1728px.
        final PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getScreenHeight() - DensityUtil.dip2px(context, 64), true);
        popupWindow.setAnimationStyle(R.style.anim_menu_bottombar);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);

        tv_clear_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener passed here does the clearing. Here the tray is closed before the
                // list is emptied, the reverse of the first version.
                GeneralUtils.showToastDialog(context, "操作提示", "确定清空已选视频？", "取消", "确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                popupWindow.dismiss();
                                TaskSelectVideoUtil.videoList.clear();
                                adapter.notifyDataSetChanged();
                                tv_select_video_count.setText("(" + TaskSelectVideoUtil.videoList.size() + "/50)");
                                // Posted after the clear, so subscribers already see an empty list
                                // when they handle code 4.
                                EventBus.getDefault().post(new VideoSelectEvent(4));
                            }
                        });
            }
        });
        adapter.setDeleteListener(new ItemDeleteListener() {
            @Override
            public void itemDelete(int pos) {
                tv_select_video_count.setText("(" + TaskSelectVideoUtil.videoList.size() + "/50)");

                // Posted after the label update, so subscribers see the list after the removal.
                EventBus.getDefault().post(new VideoSelectEvent(5));

            }
        });

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As in the first version, an empty list only shows a toast; otherwise the tray
                // closes and VideoSelectComfirmActivity starts.
                if (TaskSelectVideoUtil.videoList.size() == 0) {
                    ToastUtil.show(context, "还没选择有视频，请先选择~");
                } else {
                    popupWindow.dismiss();
                    VideoSelectComfirmActivity.start(context);
                }
            }
        });
//设置pop关闭事件，使用这个来监听背景对话框点击时间
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //当pop关闭的时候，设置屏幕为正常亮度
                setBackgroundAlpha(context, 1f);
            }
        });
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }
}
