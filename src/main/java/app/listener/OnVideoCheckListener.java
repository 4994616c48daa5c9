package app.listener;

/**
 * 视频选中/取消选中
 */
public interface OnVideoCheckListener {
    void onVideoChecked(int position, boolean checked);
}
