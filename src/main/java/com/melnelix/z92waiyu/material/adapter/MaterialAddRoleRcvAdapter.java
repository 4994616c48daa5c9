/*
 * Edits a list of roles in a RecyclerView, each with a name field, a sex choice and a horizontal
 * list of timber entries. Binding copies a role's name and sex into the row, reuses or creates the
 * row's nested timber adapter, and wires the delete and sex buttons. Edits write back into the
 * same MaterialRoleInfo objects: the name goes through the holder's text watcher, and the sex and
 * cleared timber list go through the sex handlers, which then rebind the row.
 */
package com.melnelix.z92waiyu.material.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.material.model.MaterialRoleInfo;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.TextUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.LinearItemDecoration;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import listener.ItemClickListener;

public class MaterialAddRoleRcvAdapter extends RcvBaseAdapter<MaterialRoleInfo> {

    public ItemClickListener onDeleteListener;
    /**
     * Called when a timber entry is tapped, with the position of the role row that holds it rather
     * than the timber index.
     */
    public ItemClickListener onItemClickListener;

    public MaterialAddRoleRcvAdapter(Context context, List<MaterialRoleInfo> list) {
        super(context, list);
    }

    public void setOnItemClickListener(ItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnDeleteListener(ItemClickListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    /**
     * The timber index from the nested adapter is ignored. The holder's current adapter position
     * is reported instead, so it stays correct when roles above it are removed.
     */
    private void onTimberItemClick(ViewHolder holder, int position) {
        if (onItemClickListener != null) {
            onItemClickListener.onClick(holder.getAdapterPosition());
        }
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.layout_add_play_role_item);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        MaterialRoleInfo roleInfo = mData.get(position);

        String roleName = roleInfo.getRoleName() == null ? "" : roleInfo.getRoleName();
        int roleSex = roleInfo.getRoleSex();

        // Clear boundRole before setText. The text watcher fires on this setText, and clearing it
        // first stops this name from being written into the role the recycled holder showed
        // before. The new role is bound only after its own name is in place.
        viewHolder.boundRole = null;
        viewHolder.roleNameEdit.setText(roleName);
        viewHolder.boundRole = roleInfo;

        // Sex 0 shows the female icon; any other value shows the male icon.
        if (roleSex == 0) {
            viewHolder.femaleIcon.setVisibility(View.VISIBLE);
            viewHolder.maleIcon.setVisibility(View.GONE);
        } else {
            viewHolder.femaleIcon.setVisibility(View.GONE);
            viewHolder.maleIcon.setVisibility(View.VISIBLE);
        }

        List<MaterialRoleInfo.TimberInfo> timberList = roleInfo.getTimberList();
        RecyclerView.Adapter<?> adapter = viewHolder.timberRecycler.getAdapter();
        // The nested list is set up once per holder. Later binds on a recycled holder only swap
        // the data in, so the layout manager and the 8 dp spacing decoration are not added again.
        if (adapter == null) {
            MaterialRoleTimberRcvAdapter mAdapter = new MaterialRoleTimberRcvAdapter(getContext(), timberList);
            mAdapter.setTimberClickListener(itemPosition -> onTimberItemClick(viewHolder, itemPosition));
            viewHolder.timberRecycler.setHasFixedSize(true);
            viewHolder.timberRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
            viewHolder.timberRecycler.addItemDecoration(new LinearItemDecoration(LinearLayoutManager.HORIZONTAL, DensityUtil.dip2px(getContext(), 8)));
            viewHolder.timberRecycler.setAdapter(mAdapter);
        } else {
            MaterialRoleTimberRcvAdapter mAdapter = (MaterialRoleTimberRcvAdapter) adapter;
            mAdapter.setmData(timberList);
        }
        // The separator is hidden only on the first row, so it appears between rows.
        if (position != 0) {
            viewHolder.separatorView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.separatorView.setVisibility(View.GONE);
        }

        viewHolder.deleteButton.setOnClickListener(view -> onRemoveRoleClick(viewHolder, view));
        viewHolder.femaleLayout.setOnClickListener(view -> onSexZeroClick(viewHolder, roleInfo, position, view));
        viewHolder.maleLayout.setOnClickListener(view -> onSexOneClick(viewHolder, roleInfo, position, view));
    }

    /**
     * 删除角色
     */
    private void onRemoveRoleClick(ViewHolder holder, View view) {
        // At least one row must remain. With one or fewer rows a toast is shown and no dialog
        // opens.
        if (getItemCount() <= 1) {
            ToastUtil.showToast("至少得有一个角色!");
            return;
        }
        GeneralUtils.showToastDialog(getContext(), "", "角色移除提示", "取消", "移除"
                , (dialog, which) -> onRemoveRoleConfirmed(holder, dialog, which));
    }

    private void onRemoveRoleConfirmed(ViewHolder holder, DialogInterface dialog, int which) {
        dialog.dismiss();
        // Read the position at confirm time, not bind time, because rows may move while the dialog
        // is open. NO_POSITION means the holder is no longer bound, so nothing is removed.
        int postion = holder.getAdapterPosition();
        if (postion == RecyclerView.NO_POSITION) return;
        removeData(postion);
        if (onDeleteListener != null) onDeleteListener.onClick(postion);
    }

    private void onSexZeroClick(ViewHolder holder, final MaterialRoleInfo roleInfo, final int position, View view) {
        if (holder.femaleIcon.getVisibility() == View.VISIBLE)
            return;
        holder.femaleIcon.setVisibility(View.VISIBLE);
        holder.maleIcon.setVisibility(View.GONE);
        roleInfo.setRoleSex(0);
        List<MaterialRoleInfo.TimberInfo> timbers = roleInfo.getTimberList();
        if (timbers != null) timbers.clear();
        // Save the current text into the role before notifyItemChanged rebinds the row from it.
        roleInfo.setRoleName(holder.roleNameEdit.getText().toString());
        notifyItemChanged(position);
    }

    private void onSexOneClick(ViewHolder holder, final MaterialRoleInfo roleInfo, final int position, View view) {
        // Mirrors onSexZeroClick for sex 1. It returns when male is already shown; otherwise it
        // sets sex 1, clears a non-null timber list, saves the name and rebinds the row.
        if (holder.maleIcon.getVisibility() == View.VISIBLE)
            return;
        holder.femaleIcon.setVisibility(View.GONE);
        holder.maleIcon.setVisibility(View.VISIBLE);
        roleInfo.setRoleSex(1);
        List<MaterialRoleInfo.TimberInfo> timbers = roleInfo.getTimberList();
        if (timbers != null) timbers.clear();
        roleInfo.setRoleName(holder.roleNameEdit.getText().toString());
        notifyItemChanged(position);
    }

    public static class ViewHolder extends BaseViewHolder {
        public View rootView;
        public EditText roleNameEdit;
        public ImageView deleteButton;
        public ImageView femaleIcon;
        public ImageView maleIcon;
        public View femaleLayout, maleLayout;
        public RecyclerView timberRecycler;
        public View separatorView;
        /**
         * The role that the name field writes to. It is null while the row is being rebound, so
         * text changes made then are not stored.
         */
        public MaterialRoleInfo boundRole;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(android.view.View itemView) {
            rootView = itemView;
            roleNameEdit = rootView.findViewById(R.id.edit_role_name);
            deleteButton = rootView.findViewById(R.id.iv_delete);
            femaleIcon = rootView.findViewById(R.id.iv_female);
            maleIcon = rootView.findViewById(R.id.iv_male);
            femaleLayout = rootView.findViewById(R.id.layout_female);
            maleLayout = rootView.findViewById(R.id.layout_male);
            timberRecycler = rootView.findViewById(R.id.recycler);
            separatorView = rootView.findViewById(R.id.view_separator);
            roleNameEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each keystroke updates the bound role's name, so the data holds the typed
                    // name without a separate save step.
                    if (boundRole != null) boundRole.setRoleName(s.toString());
                }
            });

            // Runs before the 16-character LengthFilter because Android applies filters in array
            // order. Returning null keeps the inserted text; returning an empty string drops it.
            InputFilter digitFilter = (source, start, end, dest, dstart, dend) -> {
                if (TextUtils.isEmpty(source)) return null;

                // 过滤表情符号（不区分大小写）
                String reg = "[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]";
                Pattern pattern = Pattern.compile(reg, Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(source);
                // One match anywhere in the inserted text rejects the whole insertion, including
                // pasted text that mixes plain characters with these ranges.
                if (matcher.find()) return "";

                // 汉字：入参的字符上限为8
                String kept = dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length());
                // Text is accepted without further checks while the result stays under 8
                // characters. For example, with kept = "abcdef" (6 characters), one typed
                // character gives 7 and passes, while two characters reach 8 and fall through to
                // the name check.
                if (kept.length() < 8 && (source.length() + kept.length() < 8)) return null;
                // From 8 on, input is dropped when the text outside the replaced range passes
                // TextUtil.checkNameChinese; other text may grow to the 16-character cap.
                if (TextUtil.checkNameChinese(kept))
                    return "";
                return null;
            };
            InputFilter inputFilter = new InputFilter.LengthFilter(16);
            InputFilter[] filters = {digitFilter, inputFilter};
            roleNameEdit.setFilters(filters);
        }
    }
}
