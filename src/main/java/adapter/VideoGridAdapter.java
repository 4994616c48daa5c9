/*
 * Lays out videos or albums two per row. Each element of rows is a map whose keys "1" and "2" hold
 * the left and right cell data. getView passes each of these to bindCell, which fills the cell, or
 * hides it when its map is null. The mode string is set at construction and decides what the cells
 * show. Album cells open the album screen; video cells open the video detail screen and show a
 * play count and a type label.
 */
package adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.show.activity.SpecialVideoActivity;
import com.melnelix.z92waiyu.show.activity.VideoDetailActivity;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoGridAdapter extends BaseAdapter {
    public Context context;
    /**
     * A row whose "2" entry is absent or null shows only its left cell.
     */
    public List<HashMap<String, HashMap>> rows;
    /**
     * Compared with "set" and "joinIden"; any other value, including null, is handled as plain
     * video mode.
     */
    public String mode;


    public VideoGridAdapter(Context context, List<HashMap<String, HashMap>> rows, String mode){
        this.context = context;
        this.rows = rows;
        this.mode = mode;
    }

    @SuppressLint("WrongConstant")
    public final void bindCell(Map dataMap, LinearLayout layout,
                          LinearLayout infoLayout,
                          TextView typeView,
                          ImageView coverView,
                          TextView nameView,
                          TextView playCountView){
        // A null map hides the cell with INVISIBLE, which keeps its space in the row. Because rows
        // are recycled, each branch sets the visibility of the cell, and of its info area where
        // shown, again.
        if (dataMap != null) {
            layout.setVisibility(View.VISIBLE);
            // Album mode hides the info area, so the play count is not written, and it reads the
            // set_ keys instead of the video ones.
            if("set".equals(mode)){
                infoLayout.setVisibility(View.GONE);
                typeView.setVisibility(View.VISIBLE);

                String setPath = dataMap.get("set_cover_path") == null ? "" : dataMap.get("set_cover_path").toString();
                GlobalUtil.imageLoad(coverView, "https://media.dubbing.example" + setPath);
                nameView.setText(dataMap.get("set_name") == null ? "" : dataMap.get("set_name").toString());
                final String setId = dataMap.get("set_id") == null ? "" : dataMap.get("set_id").toString();
                // Replacing the listener on each bind keeps a recycled cell from opening the id it
                // showed before.
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = SpecialVideoActivity.createIntent(context, setId);
                        context.startActivity(intent);
                    }
                });
            }else{
                infoLayout.setVisibility(View.VISIBLE);
                typeView.setVisibility(View.VISIBLE);
                String coverPath = dataMap.get("cover_path") == null ? "" : dataMap.get("cover_path").toString();
                GlobalUtil.imageLoad(coverView, "https://media.dubbing.example" + coverPath);
                nameView.setText(dataMap.get("video_name") == null ? "" : dataMap.get("video_name").toString());

                final String videoId = dataMap.get("video_id") == null ? "" : dataMap.get("video_id").toString();
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = VideoDetailActivity.buildIntent(context, videoId);
                        context.startActivity(intent);
                    }
                });
                // A missing play count shows 0 rather than an empty label.
                String playCount = dataMap.get("video_play_count") == null ? "0" : dataMap.get("video_play_count").toString();
                playCountView.setText("" + playCount);
                // Within video mode, "joinIden" changes only the type label text; the fields read
                // and the click target stay the same.
                if("joinIden".equals(mode)){
                    typeView.setText("合配");
                }else{
                    typeView.setText("视频");
                }
            }
        }else {
            layout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        GridHolder holder = null;
        if(view == null){
            holder = new GridHolder();
            view = View.inflate(context, R.layout.grid_item_layout, null);

            holder.cell1Layout = (LinearLayout) view.findViewById(R.id.item_cell1);
            holder.cell2Layout = (LinearLayout) view.findViewById(R.id.item_cell2);
            holder.cell1InfoLayout = (LinearLayout) view.findViewById(R.id.item_cell1_info);
            holder.cell2InfoLayout = (LinearLayout) view.findViewById(R.id.item_cell2_info);
            holder.cell1CoverView = (SelectableRoundedImageView) view.findViewById(R.id.item_cell1_cover);
            holder.cell2CoverView = (SelectableRoundedImageView) view.findViewById(R.id.item_cell2_cover);
            holder.cell1TypeView = (TextView) view.findViewById(R.id.item_cell1_type);
            holder.cell2TypeView = (TextView) view.findViewById(R.id.item_cell2_type);
            holder.cell1NameView = (TextView) view.findViewById(R.id.item_cell1_name);
            holder.cell2NameView = (TextView) view.findViewById(R.id.item_cell2_name);
            holder.cell1PlayCountView = (TextView) view.findViewById(R.id.item_cell1_play_count);
            holder.cell2PlayCountView = (TextView) view.findViewById(R.id.item_cell2_play_count);

            //设置图片的高度
            int deviceWidth = DensityUtil.getDisplayWidth(context);
            int dividerSize = DensityUtil.dip2px(context, 21);
            double imgWidth = (deviceWidth / 2 - dividerSize);
            double heightD = imgWidth / 1.8;
            int imgHeight = (int) heightD;
            LayoutUtils.setLayoutHeight(holder.cell1CoverView, imgHeight);
            LayoutUtils.setLayoutHeight(holder.cell2CoverView, imgHeight);

            view.setTag(holder);
        }else{
            holder = (GridHolder) view.getTag();
        }

        //初始化数据
        HashMap<String, HashMap> dataMap = rows.get(i);
        // Keys are the strings "1" and "2"; a missing key yields null and bindCell hides that
        // cell.
        HashMap cell1Map = dataMap.get("1");
        HashMap cell2Map = dataMap.get("2");

        //初始化视频cell
        bindCell(cell1Map, holder.cell1Layout, holder.cell1InfoLayout, holder.cell1TypeView, holder.cell1CoverView, holder.cell1NameView, holder.cell1PlayCountView);
        bindCell(cell2Map, holder.cell2Layout, holder.cell2InfoLayout, holder.cell2TypeView, holder.cell2CoverView, holder.cell2NameView, holder.cell2PlayCountView);

        return view;
    }


    /**
     * 用于缓存UI控件的内部类
     */
    public static class GridHolder{
        public LinearLayout cell1Layout;
        public LinearLayout cell2Layout;
        public LinearLayout cell1InfoLayout;
        public LinearLayout cell2InfoLayout;
        public SelectableRoundedImageView cell1CoverView;
        public SelectableRoundedImageView cell2CoverView;
        public TextView cell1TypeView;
        public TextView cell2TypeView;
        public TextView cell1NameView;
        public TextView cell2NameView;
        public TextView cell1PlayCountView;
        public TextView cell2PlayCountView;
    }

    @Override
    public int getCount() {
        // A null rows list is treated as empty, so no rows are drawn.
        return rows == null ? 0 : rows.size();
    }

    @Override
    public Object getItem(int i) {
        return rows.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
}
