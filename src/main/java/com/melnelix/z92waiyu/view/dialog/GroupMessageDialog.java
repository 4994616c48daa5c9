/*
 * Builds a dialog that lists map entries through ContentAdapter and reports taps to a
 * DubButtonClickListener. Callers set the list and listener on the Builder and call create. create
 * inflates the layout, attaches the adapter and a click handler, and returns the dialog.
 */
package com.melnelix.z92waiyu.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.utils.GeneralUtils;

import java.util.ArrayList;
import java.util.Map;

import app.adapter.ContentAdapter;

import listener.DubButtonClickListener;

public class GroupMessageDialog extends Dialog {

    public GroupMessageDialog(Context context) {
        super(context);
    }

    public GroupMessageDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private Context context;
        private ListView lsv;
        private ArrayList<Map<String, Object>> list;
        private DubButtonClickListener onItemClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public GroupMessageDialog create() {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // 实例化baseDialog
            GroupMessageDialog dialog = new GroupMessageDialog(context, 2131820788);
            View layout = inflater.inflate(2131493154, null);
            // The width 250 is passed as raw pixels, not density-independent units.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(250, ViewGroup.LayoutParams.WRAP_CONTENT));
            lsv = (ListView) layout.findViewById(R.id.lsv);
            // Without list data, no adapter or click handler is attached.
            if (list != null) {
                ContentAdapter adapter = new ContentAdapter(context, list);
                lsv.setAdapter(adapter);
                lsv.setOnItemClickListener((parent, view, position, id) -> {
                    // The listener field is read at tap time, so setListListener still takes
                    // effect after create. The callback gets the tapped map's "id" value and the
                    // position; "-1" is passed to GeneralUtils.getV as the fallback.
                    if (onItemClickListener != null) {
                        onItemClickListener.onClick(GeneralUtils.getV(list.get(position), "id", "-1"), position);
                    }
                });
            }
            dialog.setContentView(layout);
            return dialog;
        }

        public Builder setListData(ArrayList<Map<String, Object>> list) {
            this.list = list;
            return this;
        }

        public Builder setListListener(DubButtonClickListener listener) {
            this.onItemClickListener = listener;
            return this;
        }
    }
}
