/*
 * Shows a centred dialog where the user enters up to two role names and attaches voice timbres to
 * each, then hands the named roles to a callback. The Builder owns the dialog, its RecyclerView
 * and adapter. create() inflates the layout and wires setAdapter() and setListener(), and show()
 * builds the dialog on first use and tops up an emptied list. Tapping a row opens a timbre popup
 * and dismisses this dialog. updateTimbreInfo() writes timbre maps back into the row at the
 * event's position, and the finish button runs resolveData(), which validates rows, drops blank
 * ones and reports the rest.
 */
package com.melnelix.z92waiyu.view.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.event.TimbreUpdateEvent;
import com.melnelix.z92waiyu.material.adapter.MaterialAddRoleRcvAdapter;
import com.melnelix.z92waiyu.material.adapter.MaterialRoleTimberRcvAdapter;
import com.melnelix.z92waiyu.material.model.MaterialRoleInfo;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.utils.okhttp.OkHttpUtils;
import com.melnelix.z92waiyu.view.popupWind.MaterialRoleTimbreEdtPopupWind;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint({"WrongConstant"})
public class MaterialRoleEdtDialog extends Dialog {
    public MaterialRoleEdtDialog(Context context) {
        super(context);
    }

    public MaterialRoleEdtDialog(Context context, int theme) {
        super(context, theme);
    }

    public static Builder newInstance(Context mContext, View targetView) {
        return new Builder(mContext, targetView);
    }

    // Keeps view and dialog state across calls, so updateTimbreInfo() and show() act on the views
    // built by this Builder's own create().
    public static class Builder {

        /**
         * Maximum number of role rows; it also yields the two role ids, 1 and 2, that the add
         * button hands out.
         */
        private static final int ITEM_COUNT = 2;

        private int layout = R.layout.material_role_edt_dialog_layout;

        private RecyclerView rcv;

        private TextView tv_add_role;

        private TextView tv_finish;

        private TextView tv_desc;

        private MaterialAddRoleRcvAdapter adapter;

        private MaterialRoleEdtDialog roleEdtDialog;

        private View contentView;

        /**
         * Weak references mean the Builder alone does not keep the context or the anchor view
         * alive; several uses check them for null first.
         */
        private WeakReference<Context> reference;

        /**
         * Anchor view for the timbre popup opened by a row click.
         */
        private WeakReference<View> targetView;

        private OnSelectResult onSelectResult;

        public Builder(Context context, View targetView) {
            this.reference = new WeakReference(context);
            this.targetView = new WeakReference(targetView);
        }

        public Builder setContentView(int layout) {
            this.layout = layout;
            return this;
        }

        public Builder setOnSelectResult(OnSelectResult onSelectResult) {
            this.onSelectResult = onSelectResult;
            return this;
        }

        /**
         * Runs after each show(). If the list was emptied, for example because resolveData()
         * removed every blank row, it inserts one placeholder role with id 1 and sizes the list to
         * a single row. A null list is left untouched.
         */
        private void refreshListData() {
            if (adapter != null) {
                List<MaterialRoleInfo> list = adapter.getData();
                if (list == null) return;
                if (list.isEmpty()) {
                    adapter.add(new MaterialRoleInfo(1, 0));
                    setRecyclerViewHeight(1);
                }
            }
        }

        /**
         * Row names live only in each row's EditText, so they are read from the bound ViewHolders
         * here. A named row with no timbre shows a toast and aborts before any row is removed or
         * reported, though names already written to earlier rows stay set.
         */
        private void resolveData() {
            if (adapter != null) {
                List<MaterialRoleInfo> list = adapter.getData();
                List<MaterialRoleInfo> resultList = new ArrayList<>();
                List<MaterialRoleInfo> emptyList = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    MaterialAddRoleRcvAdapter.ViewHolder viewHolder =
                            (MaterialAddRoleRcvAdapter.ViewHolder) rcv.findViewHolderForAdapterPosition(i);
                    // A row with no bound holder stops the whole pass, leaving the dialog open and
                    // nothing reported.
                    if (viewHolder == null) return;
                    String role_name = viewHolder.roleNameEdit.getText().toString();
                    if (!TextUtils.isEmpty(role_name)) {
                        if (list.get(i).getTimberList() == null || list.get(i).getTimberList().isEmpty()) {
                            ToastUtil.showToast("请添加角色音色!");
                            return;
                        }
                        list.get(i).setRoleName(role_name);
                        // The callback receives the values returned by copyInfo(), not the
                        // adapter's own list entries.
                        resultList.add(list.get(i).copyInfo());
                    } else {
                        emptyList.add(list.get(i));
                    }
                }
                // Blank rows are removed only after the index loop so that removal cannot shift
                // the indices being read.
                for (MaterialRoleInfo roleInfo : emptyList) {
                    list.remove(roleInfo);
                }
                if (roleEdtDialog != null)
                    roleEdtDialog.dismiss();
                adapter.notifyDataSetChanged();
                // With fewer than ITEM_COUNT rows left, the add button reappears; for example, one
                // remaining row shows the button and gives a 136dp list.
                int count = adapter.getItemCount();
                if (count < ITEM_COUNT)
                    tv_add_role.setVisibility(View.VISIBLE);
                else
                    tv_add_role.setVisibility(View.GONE);
                setRecyclerViewHeight(count);
                if (onSelectResult != null)
                    onSelectResult.select(resultList);
            }
        }

        /**
         * Starts the list with one role whose id is 1. The first call builds the adapter, its
         * listeners and the layout manager; later calls only replace the adapter's data.
         */
        private void setAdapter() {
            Context context = reference.get();
            if (context == null) return;
            List<MaterialRoleInfo> data = new ArrayList<>();
            MaterialRoleInfo firstRole = new MaterialRoleInfo(1, 0);
            data.add(firstRole);

            if (adapter == null) {
                adapter = new MaterialAddRoleRcvAdapter(context, data);
                // After a delete, re-show the add button when there is room again and shrink the
                // list height to the new row count.
                adapter.setOnDeleteListener(i -> {
                    int count = adapter.getItemCount();
                    if (count < ITEM_COUNT)
                        tv_add_role.setVisibility(View.VISIBLE);
                    else
                        tv_add_role.setVisibility(View.GONE);
                    setRecyclerViewHeight(count);
                });
                // Converts the row's timbres into maps keyed timberName, color, timberId and
                // bedeckId, the same keys updateTimbreInfo() reads back. It passes them, with the
                // row position and the role's sex, to a popup anchored on targetView.
                adapter.setOnItemClickListener(position -> {
                    if (targetView.get() == null) return;
                    // Hides the keyboard before the popup opens so it does not stay over it.
                    GeneralUtils.hideSoftInputWindow(context, tv_add_role);
                    MaterialRoleInfo roleInfo = adapter.getDataForPosition(position);
                    List<Map<String, Object>> dataList = new ArrayList<>();
                    List<MaterialRoleInfo.TimberInfo> timberList = roleInfo.getTimberList();
                    if (timberList != null)
                        for (int i = 0; i < timberList.size(); i++) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("timberName", timberList.get(i).getTimberName());
                            map.put("color", timberList.get(i).getTimberColor());
                            map.put("timberId", timberList.get(i).getTimberId());
                            map.put("bedeckId", timberList.get(i).getBedeckId());
                            dataList.add(map);
                        }
                    MaterialRoleTimbreEdtPopupWind popupWind =
                            new MaterialRoleTimbreEdtPopupWind(context, dataList, position, roleInfo.getRoleSex());
                    popupWind.show(targetView.get());
                    if (roleEdtDialog != null)
                        roleEdtDialog.dismiss();
                });
                // The list height is set explicitly by setRecyclerViewHeight() rather than by its
                // content.
                rcv.setHasFixedSize(true);
                rcv.setLayoutManager(new LinearLayoutManager(context) {
                    /**
                     * 开启自动测量，使高度随内容自适应
                     */
                    @Override
                    public boolean isAutoMeasureEnabled() {
                        return true;
                    }
                });
                rcv.setAdapter(adapter);
            } else {
                adapter.setmData(data);
            }
        }

        /**
         * Wires three buttons: add role, finish and help text.
         */
        private void setListener() {
            tv_add_role.setOnClickListener(view -> {
                if (adapter == null) return;
                // Picks the id for the new row from the candidates 1 and 2, striking out any id a
                // row already uses. With one row of id 1 the new row gets 2; with one row of id 2
                // it gets 1; an empty list gets 1.
                int count = adapter.getItemCount();
                if (count >= ITEM_COUNT) return;
                int roleId = 1;
                if (count > 0) {
                    List<Integer> ids = new ArrayList<>(Arrays.asList(ITEM_COUNT - 1, ITEM_COUNT));
                    List<MaterialRoleInfo> _list = adapter.getData();
                    for (int i = 0; i < _list.size(); i++) {
                        for (Integer _id : ids) {
                            if (_id.intValue() == _list.get(i).getId()) {
                                ids.remove(_id);
                                break;
                            }
                        }
                    }
                    roleId = ids.get(0);
                }
                GeneralUtils.hideSoftInputWindow(reference.get(), view);
                // The height grows before the insert so the new row has room. count is the old
                // size and therefore the new row's adapter position.
                setRecyclerViewHeight(count + 1);
                adapter.add(new MaterialRoleInfo(roleId, 0));
                // Delayed by 200 ms because the new row's ViewHolder exists only after the
                // RecyclerView lays it out; if it is still missing, no keyboard is shown.
                OkHttpUtils.getInstance().getPostMainThread().postDelayed(() -> {
                    MaterialAddRoleRcvAdapter.ViewHolder viewHolder =
                            (MaterialAddRoleRcvAdapter.ViewHolder) rcv.findViewHolderForAdapterPosition(count);
                    if (viewHolder == null) return;
                    GeneralUtils.showSoftInputFromWindow(reference.get(), viewHolder.roleNameEdit);
                }, 200);
                // Hides the add button once the limit is reached.
                if (adapter.getItemCount() >= ITEM_COUNT)
                    view.setVisibility(View.GONE);
            });
            tv_finish.setOnClickListener(view -> resolveData());
            // Shows a fixed help text about the two-role limit and how to name roles.
            tv_desc.setOnClickListener(v -> {
                if (reference.get() == null) return;
                GeneralUtils.showSingleDialog(reference.get(), "填写须知：\n" +
                        "问1：为什么最多只能添加2个角色？\n" +
                        "答：角色越少，越容易完成配音，该素材配的人就会越多。\n" +
                        "问2：一个视频里，有1个女人，多个男人，怎么填角色名？\n" +
                        "答：举例，可以这样填：角色1：白骨精 \u00a0角色2：唐僧等");
            });
        }

        /**
         * show() calls this when needed. It returns null when the dialog has no window, and by
         * then the views and listeners are already set up.
         */
        public MaterialRoleEdtDialog create() {
            Context context = reference.get();
            roleEdtDialog = new MaterialRoleEdtDialog(context, 2131820786);
            roleEdtDialog.setCanceledOnTouchOutside(true);
            contentView = View.inflate(context, layout, null);

            rcv = contentView.findViewById(R.id.rcv);
            tv_finish = contentView.findViewById(R.id.tv_finish);
            tv_desc = contentView.findViewById(R.id.tv_desc);
            tv_add_role = contentView.findViewById(R.id.tv_add_role);

            setAdapter();
            setListener();

            // Content takes the full width of the window, whose own width is set below.
            roleEdtDialog.addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            Window dialogWindow = roleEdtDialog.getWindow();
            if (dialogWindow == null) return null;
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            dialogWindow.setGravity(Gravity.CENTER);
            int screenWidth = ScreenUtils.getScreenWidth();
            // Window width is 75% of the screen width capped at 1280 px; for example, 1080 gives
            // 810 and 1440 gives 960.
            lp.width = (int) ((screenWidth > 1280 ? 1280 : screenWidth) * 0.75);
            dialogWindow.setAttributes(lp);
            // Colour 0 is fully transparent, so only the layout's own background shows.
            dialogWindow.setBackgroundDrawable(new ColorDrawable(0));

            return roleEdtDialog;
        }

        /**
         * Builds the dialog on the first call; an already visible dialog is dismissed and shown
         * again.
         */
        public void show() {
            if (roleEdtDialog == null) {
                create();
            }
            if (roleEdtDialog.isShowing())
                roleEdtDialog.dismiss();
            roleEdtDialog.show();
            // Runs after show() so that an emptied list gets its placeholder row.
            refreshListData();
        }

        /**
         * Applies a list of timbre maps to the row at event.getPosition(). Nothing happens if the
         * event is null, the row has no bound ViewHolder, or its timbre list has no adapter.
         */
        public void updateTimbreInfo(TimbreUpdateEvent event) {
            if (event == null) return;
            List<Map<String, Object>> listDataMap = event.getDataList();
            int position = event.getPosition();
            MaterialAddRoleRcvAdapter.ViewHolder viewHolder =
                    (MaterialAddRoleRcvAdapter.ViewHolder) rcv.findViewHolderForAdapterPosition(position);
            if (viewHolder == null) return;
            RecyclerView.Adapter baseAdapter = viewHolder.timberRecycler.getAdapter();
            if (baseAdapter == null) return;
            List<MaterialRoleInfo.TimberInfo> listData = new ArrayList<>();
            MaterialRoleInfo roleInfo = adapter.getDataForPosition(position);
            if (listDataMap != null && !listDataMap.isEmpty()) {
                for (Map map : listDataMap) {
                    // Missing values become empty strings and the colour becomes #D1D2D8. The
                    // role's timberColor ends as the last entry's colour.
                    String timberName = map.get("timberName") == null ? "" : map.get("timberName").toString();
                    String color = map.get("color") == null ? "#D1D2D8" : map.get("color").toString();
                    String timberId = map.get("timberId") == null ? "" : map.get("timberId").toString();
                    String bedeckId = map.get("bedeckId") == null ? "" : map.get("bedeckId").toString();
                    listData.add(new MaterialRoleInfo.TimberInfo(bedeckId, timberId, timberName, color));
                    roleInfo.setTimberColor(color);
                }
            }
            ((MaterialRoleTimberRcvAdapter) baseAdapter).setmData(listData);
            roleInfo.setTimberList(listData);
        }

        /**
         * Height is 136dp per row converted to pixels; for example, two rows give 272dp.
         */
        private void setRecyclerViewHeight(int count) {
            LayoutUtils.setLayoutHeight(rcv, count * DensityUtil.dip2px(reference.get(), 136));
        }

    }

    // Receives the named roles from resolveData(); the list may be empty when every row was blank.
    public interface OnSelectResult {
        void select(List<MaterialRoleInfo> list);
    }
}
