package adapter;

import android.content.Context;

import com.melnelix.z92waiyu.base.event.VideoSelectEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.Map;

import app.adapter.VideoSelectAdapter;

/**
 * 大赛选择视频：专辑里的视频，勾选的视频放在 TaskSelectVideoUtil.videoList 中（同 VideoSelectAdapter），
 * 每次选中或取消发出 VideoSelectEvent(2)。
 */
public class SpecialVideoAdapter extends VideoSelectAdapter {

    public SpecialVideoAdapter(Context context, List<Map<String, Object>> items) {
        super(context, items);
        setListener((position, checked) -> EventBus.getDefault().post(new VideoSelectEvent(2)));
    }
}
