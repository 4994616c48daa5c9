/*
 * Builds a dialog with a title and a tappable list of strings. Callers set the title, list data
 * and item listener on the Builder, then call create. create inflates the layout, fills in the
 * title, attaches a StringListAdapter and the listener to the ListView, and returns the dialog.
 * The listener can still be set after create, because the Builder keeps the ListView it found.
 */
package com.melnelix.z92waiyu.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import adapter.StringListAdapter;

import com.melnelix.z92waiyu.R;

import java.util.ArrayList;

public class DubExitDialog extends Dialog {

    public DubExitDialog(Context context) {
        super(context);
    }

    public DubExitDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {

        private Context context;
        private String title;
        private ArrayList<String> list;
        private ListView lsv;
        private AdapterView.OnItemClickListener onItemClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public DubExitDialog create() {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // create returns null when no inflater service is available, so callers need a null
            // check before showing the dialog.
            if (inflater == null) return null;
            // 实例化baseDialog
            DubExitDialog dialog = new DubExitDialog(context, 2131820788);
            View layout = inflater.inflate(2131493143, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            //Title
            ((TextView) layout.findViewById(R.id.tv_title)).setText(title);
            //ListView
            lsv = (ListView) layout.findViewById(R.id.lsv);
            // With no list set, the ListView gets neither an adapter nor the stored listener, even
            // if one was set.
            if(list!=null){
                StringListAdapter adapter = new StringListAdapter(context, list);
                lsv.setAdapter(adapter);
                lsv.setOnItemClickListener(onItemClickListener);
            }

            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * 设置条目点击事件
         */
        public Builder setListListener(AdapterView.OnItemClickListener listener) {
            // After create, lsv is set, so the listener is attached to the live ListView at once.
            // Before create it is only stored, and create attaches it. A null listener is ignored
            // and keeps any earlier one.
            if (listener != null && lsv != null) {
                this.onItemClickListener = listener;
                this.lsv.setOnItemClickListener(onItemClickListener);
                return this;
            }

            if (listener != null) {
                this.onItemClickListener = listener;
            }

            return this;
        }

        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setListData(ArrayList<String> list) {
            this.list = list;
            return this;
        }
    }


}
