/*
 * Binds a list of download entries to rows showing a title, a progress bar and a state icon, and
 * turns taps on the delete and state icons into service intents. getView reuses recycled rows
 * through a tag-held DownloadViewHolder, then refills every field from the entry at that position.
 * The adapter never edits its own list: setEntities swaps the whole list and redraws, and the
 * clicks only hand the entry to FMDownloadService under an action string.
 */
package fm.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.qcloud.tuikit.tuichat.R;
import com.melnelix.z92waiyu.FM.modle.FMEntity;
import com.melnelix.z92waiyu.FM.service.FMDownloadService;
import com.melnelix.z92waiyu.utils.GeneralUtils;

import java.util.ArrayList;

public class DownloadListAdapter extends BaseAdapter {
    public Context context;
    public ArrayList<FMEntity> entities;

    public DownloadListAdapter(Context context, ArrayList<FMEntity> entities) {
        this.context = context;
        this.entities = entities;
    }

    /**
     * Replaces the list reference and redraws. A null list is allowed, and getCount then reports
     * zero rows.
     */
    public void setEntities(ArrayList<FMEntity> entities) {
        this.entities = entities;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return entities == null ? 0 : entities.size();
    }

    @Override
    public Object getItem(int i) {
        return entities.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as its id, so ids shift whenever the list order or size
        // changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        DownloadViewHolder holder;
        // A null view means no recycled row is available, so the layout is inflated once and its
        // child views are cached in the holder stored as the view's tag.
        if(view == null) {
            view = View.inflate(context, 2131493347, null);

            holder = new DownloadViewHolder();
            holder.title = (TextView)view.findViewById(R.id.tv_title);
            holder.stateIcon = (ImageView)view.findViewById(R.id.iv_cover);
            holder.deleteButton = (ImageView)view.findViewById(R.id.iv_delete);
            holder.progressBar = (ProgressBar)view.findViewById(R.id.progress_bar);

            view.setTag(holder);
        }else {
            holder = (DownloadViewHolder) view.getTag();
        }

        final FMEntity entity = entities.get(i);

        holder.title.setText(entity.getTitle());

        // Progress and total arrive as strings and are parsed here. The percentage uses integer
        // division; for example, progress 512 of total 2048 gives 51200 / 2048 = 25.
        int progress = Integer.parseInt(entity.getProgress());
        int total = Integer.parseInt(entity.getTotal());
        // With a total of 0 the bar keeps whatever value it already had, and no division by zero
        // happens.
        if(total!=0){
            holder.progressBar.setProgress(progress*100/total);
        }

        // The listener captures the entry bound for this position, and a recycled row gets a fresh
        // listener on each bind.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks the adapter's current list, not the entry, and does nothing when that
                // list is empty.
                if(entities.size()<=0)
                    return;
                Intent intent = new Intent(context, FMDownloadService.class);
                intent.setAction("FMDownloadService.DELETE");
                intent.putExtra("FMDownloadService.FM_ENTITY",entity);
                GeneralUtils.startService(context,intent);
                notifyDataSetChanged();
            }
        });

        // Only states 0, 1, 2 and 4 pick an icon; any other state sets none.
        if(entity.getState() == 1)
            holder.stateIcon.setImageResource(2131558436);
        else if(entity.getState() == 2)
            holder.stateIcon.setImageResource(2131558434);
        else if(entity.getState() == 0)
            holder.stateIcon.setImageResource(2131558435);
        else if(entity.getState() == 4)
            holder.stateIcon.setImageResource(2131558433);

        // Follows the same intent pattern as delete but with the start-or-pause action, and no
        // redraw follows.
        holder.stateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, FMDownloadService.class);
                intent.setAction("FMDownloadService.START_OR_PAUSE");
                intent.putExtra("FMDownloadService.FM_ENTITY",entity);
                GeneralUtils.startService(context,intent);
            }
        });

        return view;
    }

    public static class DownloadViewHolder {
        public ProgressBar progressBar;
        public TextView title;
        public ImageView stateIcon;
        public ImageView deleteButton;
    }
}
