/*
 * Lists saved drafts and lets the user swap the partner assigned to one role of a draft. On every
 * resume, setData rebuilds the list by walking the drafts directory, keeping only folders that
 * contain files and have a matching database record. refreshList then reports the count to the
 * host activity, shows an empty message or removes the loading view, and binds a fresh adapter. A
 * role click stores the draft position and role index and opens the fan picker. The result
 * rewrites that role inside the draft's combine_info JSON, both in memory and in the database.
 */
package com.melnelix.z92waiyu.show.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.personalCenter.activity.MyDubListActivity;
import com.melnelix.z92waiyu.show.activity.FansSelectActivity;
import com.melnelix.z92waiyu.show.adapter.DraftsBoxAdapter;
import com.melnelix.z92waiyu.show.model.DraftsBoxCombineEntity;
import com.melnelix.z92waiyu.show.model.DraftsBoxEntity;
import com.melnelix.z92waiyu.show.model.FansOrFollowEntity;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.PermissionUtils;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;
import com.melnelix.z92waiyu.view.dialog.DoubleChoiceDialog;

import dao.DraftDao;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DraftsBoxFragment extends Fragment {
    private RecyclerView recyclerView;
    /**
     * Rebuilt from scratch in setData on each resume, so selectedIndex always refers to a position
     * in the current list.
     */
    private ArrayList<DraftsBoxEntity> drafts;
    private DraftsBoxAdapter adapter;
    private PageLoadingView loadingView;

    private View rootView;
    /**
     * Draft position and role index saved by the adapter's role click and read back in
     * onActivityResult to find the role to rewrite.
     */
    private int selectedIndex;

    private int ruleIndex;

    @Override
    public void onStart() {
        super.onStart();

    }

    private void refreshList() {
        updateTitleCount();

        // When the list is empty, the loading view is put back into its container if an earlier
        // refresh removed it, and then shows the empty-box message.
        if (drafts == null || drafts.size() == 0) {
            if (loadingView != null) {
                if (loadingView.getParent() == null) {
                    ((FrameLayout) rootView.findViewById(R.id.fl_loading)).addView(loadingView);
                }
                loadingView.showNoContentView(true, -1, "草稿箱为空~");
            }
        } else {
            if (loadingView != null) {
                loadingView.stopLoading();
                ((FrameLayout) rootView.findViewById(R.id.fl_loading)).removeView(loadingView);
            }
        }
        // A new adapter is created on each refresh, so the click listener is attached again every
        // time.
        adapter = new DraftsBoxAdapter(getActivity(), drafts);
        adapter.setListener(new DraftsBoxAdapter.OnRuleItemClickListener() {
            @Override
            public void onRuleItemClick(int position, int ruleIndex) {
                selectedIndex = position;
                DraftsBoxFragment.this.ruleIndex = ruleIndex;

                Intent intent = new Intent(getActivity(), FansSelectActivity.class);
                intent.putExtra("title", "更换合配用户");
                startActivityForResult(intent, 100);
            }
        });
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    private void updateTitleCount() {
        if (drafts != null) {
            // Casts the host to MyDubListActivity and sets tab 2 to the draft count.
            MyDubListActivity activity = (MyDubListActivity) getActivity();
            if (activity != null) {
                activity.setTabCount(2, drafts.size());
            }
        }
    }

    private void initViews() {
        loadingView = new PageLoadingView(getActivity());
        loadingView.startLoading();
        ((FrameLayout) rootView.findViewById(R.id.fl_loading)).addView(loadingView);

        recyclerView = rootView.findViewById(R.id.ry_video);
    }

    private void showPermissionDialog(String msg) {
        // The dialog is not cancelable, so the user must choose a button; the positive button
        // opens the app settings through PermissionUtils.
        new DoubleChoiceDialog.Builder(getActivity())
                .setIsCancelable(false)
                .setMessage(msg)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionUtils.jumpToSetting(DraftsBoxFragment.this.getActivity());
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 matches the fan picker started from the role click; a cancelled pick or
        // empty userInfo leaves the draft unchanged.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            String userInfo = data.getStringExtra("userInfo");
            if (!TextUtils.isEmpty(userInfo)) {
                FansOrFollowEntity user = new Gson().fromJson(userInfo, FansOrFollowEntity.class);
                String combineInfo = drafts.get(selectedIndex).getCombine_info();
                DraftsBoxCombineEntity entity = new Gson().fromJson(combineInfo,
                        DraftsBoxCombineEntity.class);
                List<Map<String, String>> rules = entity.getRuleInfo();
                Map<String, String> rule = rules.get(ruleIndex);
                // A missing userId is treated as empty text, so the comparison still works on a
                // role that has no user yet.
                String userId = rule.get("userId") == null ? "" : rule.get("userId").toString();
                if (userId.equals(user.getUserId())) {
                    ToastUtil.show(getActivity(), "指定的合配用户并未改变~");
                } else {
                    rule.put("userId", user.getUserId());
                    rule.put("headPicture", user.getHeadPicture());
                    rule.put("userName", user.getUserName());
                    // Removing and re-adding at ruleIndex keeps the role in place; for example,
                    // the second of three roles stays second.
                    rules.remove(ruleIndex);
                    rules.add(ruleIndex, rule);
                    entity.setRuleInfo(rules);
                    String toJson = new Gson().toJson(entity);
                    LogUtil.i("toJson:" + toJson);
                    // The new JSON goes into the in-memory draft first so the redrawn row shows
                    // the new user. It is then saved to the database row matching this draft's
                    // video_id and dub_type.
                    drafts.get(selectedIndex).setCombine_info(toJson);
                    adapter.notifyItemChanged(selectedIndex);

                    ContentValues values = new ContentValues();
                    values.put("combine_info", toJson);
                    DraftDao.getInstance(MyApplication.getContext()).updateDraft(values, "video_id= " + drafts.get(selectedIndex).getVideo_id() + " and dub_type= " + drafts.get(selectedIndex).getDub_type(), null);
                    ToastUtil.show(getActivity(), "合配用户成功更换");
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = View.inflate(getActivity(), R.layout.fragment_drafts_box, null);
        initViews();
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[]
            grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 333:
                // For request code 333, a refusal opens the dialog that points to the settings
                // screen.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.show(getActivity(), "授权成功~");
                } else {
                    showPermissionDialog(getResources().getString(R.string.permission_text_record_failed));
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both steps run on every resume, so the list and the tab count reflect the drafts
        // directory at that moment.
        setData();
        refreshList();
    }

    private void setData() {
        drafts = new ArrayList<>();
        File draftsList = new File(GlobalUtil.DRAFTS_BOX_PATH);
        // With no drafts directory there is nothing to show, so all database records are deleted
        // and the list stays empty.
        if (!draftsList.exists()) {
            DraftDao.getInstance(getActivity().getApplicationContext()).deleteAll();
            return;
        }
        // The filter collects the drafts while the directory is listed
        draftsList.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                boolean exists;
                int dubType = 0;
                File child = new File(dir, name);
                if (!child.isDirectory()) {
                    return false;
                }
                // A folder name with an underscore marks dub type 1 and uses its first part as the
                // lookup name. For example, "123_4" looks up "123" with type 1, while "123" looks
                // up type 0.
                String[] pairs = name.split("_");
                if (pairs.length > 1) {
                    name = pairs[0];
                    dubType = 1;
                    exists = DraftDao.getInstance(getActivity().getApplicationContext()).hasDraft(pairs[0], 1);
                } else {
                    exists = DraftDao.getInstance(getActivity().getApplicationContext()).hasDraft(name, 0);
                }

                String[] list = child.list();
                if (list == null) {
                    return false;
                }
                int length = list.length;
                // Only folders with at least one file and a database record become entries, and
                // the folder's last-modified time becomes the draft's create time.
                if (exists && length > 0) {
                    long lastModified = child.lastModified();
                    DraftsBoxEntity entity = DraftDao.getInstance(getActivity().getApplicationContext()).getDraft(name, dubType);
                    entity.setCreate_time(lastModified);
                    drafts.add(entity);
                    return true;
                } else {
                    // The value returned here only affects the array listFiles returns, which is
                    // ignored; what matters is the entries added to drafts.
                    return dir.isDirectory();
                }
            }
        });
    }
}
