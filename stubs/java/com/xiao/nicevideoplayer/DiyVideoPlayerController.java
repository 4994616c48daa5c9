// Stand-in for the NiceVideoPlayer fork (com.xiao.nicevideoplayer), not served: only the members this app calls.
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import java.util.List;

/**
 * The standard controller plus a subtitle line: with setDiyPlay(true, cues) the cue that holds the
 * playing position is shown above the bottom bar ("&lt;br&gt;" in a cue is a line break).
 */
public class DiyVideoPlayerController extends TxVideoPlayerController {
    private final TextView subtitleText;
    private List<DiySubTitle> subTitles;

    public DiyVideoPlayerController(Context context) {
        this(context, 0);
    }

    public DiyVideoPlayerController(Context context, int statusBarHeight) {
        super(context, statusBarHeight);
        subtitleText = new TextView(context);
        subtitleText.setTextColor(Color.WHITE);
        subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        subtitleText.setGravity(Gravity.CENTER);
        subtitleText.setShadowLayer(3, 1, 1, Color.BLACK);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM);
        params.bottomMargin = (int) (56 * getResources().getDisplayMetrics().density);
        addView(subtitleText, params);
    }

    public void setDiyPlay(boolean diyPlay, List<DiySubTitle> subTitles) {
        this.subTitles = diyPlay ? subTitles : null;
        subtitleText.setVisibility(diyPlay ? VISIBLE : GONE);
    }

    @Override
    public void updateProgress() {
        super.updateProgress();
        if (subTitles == null || mNiceVideoPlayer == null) {
            return;
        }
        long position = mNiceVideoPlayer.getCurrentPosition();
        String text = "";
        for (DiySubTitle cue : subTitles) {
            if (cue.getB() <= position && position <= cue.getE()) {
                text = cue.getC() == null ? "" : cue.getC().replace("<br>", "\n");
                break;
            }
        }
        subtitleText.setText(text);
    }

    @Override
    public void reset() {
        super.reset();
        subtitleText.setText("");
    }
}
