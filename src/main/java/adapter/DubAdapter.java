/*
 * Drives a dubbing list in which each row shows one subtitle line with its duration, its index, an
 * optional rule label and record/play icons, and coordinates recording, playback and PCM mixing
 * per row. A record tap passes a permission check, mutes the video player, runs a scale animation
 * and then starts AudioManager recording into "<position>.pcm" under the dub's folder.
 * AudioManager reports back through the listener methods, which post to the handler so row updates
 * run on the thread that created the adapter. When recording ends, beginDub marks the entity
 * recorded, slides the play icon in, mixes the clip on a pool thread, and either plays the clip or
 * redraws. The shared enabled flag lets getView disable other rows while recording.
 */
package adapter;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.example.bluesky.ffmpegapi.FFmpegApiUtil;
import com.tencent.qcloud.tuicore.R;
import com.melnelix.z92waiyu.show.model.DubEntity;
import com.melnelix.z92waiyu.utils.AudioManager;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.DubMixTimeUtil;
import com.melnelix.z92waiyu.utils.DubbingPlayerUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.NoRefCopySpan;
import com.melnelix.z92waiyu.utils.ObjectAnimatorUtils;
import com.melnelix.z92waiyu.utils.PermissionUtils;
import com.melnelix.z92waiyu.utils.SelectableTextHelper;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ThreadManager;
import com.melnelix.z92waiyu.utils.ToastUtil;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// 适配器实现了 AudioManager 的录音和播放监听接口，用于处理录音和播放功能
@SuppressLint("WrongConstant")
public class DubAdapter extends BaseAdapter implements AudioManager.OnAudioManagerRecordListener, AudioManager.OnAudioManagerPlayFinishListener {

    // 成员变量
    public Context context;  // 上下文
    public List<DubEntity> entities;  // 配音数据项列表
    public String dubId;  // 配音ID
    public AudioManager audioManager;  // 音频管理器
    public DubbingPlayerUtil dubbingPlayer;  // 配音播放器工具类
    public ListView listView;  // ListView 用于获取可见项的视图
    /**
     * Set to false when a recording starts or reports progress, and back to true when it finishes
     * or is refused. getView reads it to grey out other rows. It is volatile because onRecording
     * writes it from the thread AudioManager calls back on.
     */
    public volatile boolean enabled = true;  // 列表项是否可用（未在录音中）

    public int textMode;  // 文本显示模式
    public int userLevel;  // 用户等级
    public int sampleRate;  // 音频采样率
    /**
     * Byte length of bgm_copy.pcm. It is refreshed from the file just before each recording, so
     * mixPcm works with the current size.
     */
    public long bgmLength;  // 背景音乐数据长度
    public DubStateListener stateListener;  // 录音状态监听器
    public WordClickListener wordListener;  // 单词点击监听器
    /**
     * Both rule maps are read only through their "ruleId" entry. While either one is non-null,
     * every row shows its rule name.
     */
    public Map selectedRule;  // 当前选中的规则
    public Map playingRule;  // 当前播放的规则

    // Handler 用于处理 UI 消息
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 5:
                    // 动画播放
                    animateRecordIcons(msg.arg1);
                    break;
                case 4:
                    // 更新进度条
                    setItemProgress(msg.arg1, (int) msg.obj);
                    break;
            }
        }
    };

    // 构造函数，传入必要的数据和工具
    public DubAdapter(Context context, List<DubEntity> entities, String dubId,
            DubbingPlayerUtil dubbingPlayerUtil, AudioManager audioManager,
            int sampleRate, long bgmLength, ListView listView, int textMode) {
        this.context = context;
        this.entities = entities;
        this.dubId = dubId;
        this.dubbingPlayer = dubbingPlayerUtil;
        this.audioManager = audioManager;
        this.sampleRate = sampleRate;
        this.bgmLength = bgmLength;
        this.listView = listView;
        this.textMode = textMode;
        // The level is read once here, so a later change to the stored setting shows only in a new
        // adapter.
        this.userLevel = (int) SettingUtil.getInfo(context, "userLevel", 0);
    }

    // 字幕文本选中后的笔记点击
    private void onSubtitleNoteClick(CharSequence rangeText) {
        // An empty selection is ignored. Otherwise the selected text reaches the same
        // onWordClicked callback as a tapped word.
        if (TextUtils.isEmpty(rangeText)) {
            return;
        }

        if (wordListener != null) {
            wordListener.onWordClicked(rangeText.toString());
        }
    }

    // 单词文本选中后的笔记点击
    private void onWordNoteClick(CharSequence rangeText) {
        // Handles selections in plain-text mode 3 and forwards them the same way as
        // onSubtitleNoteClick.
        if (TextUtils.isEmpty(rangeText)) {
            return;
        }

        if (wordListener != null) {
            wordListener.onWordClicked(rangeText.toString());
        }
    }

    // 播放录音
    private void onPlayClick(int position, View view) {
        playDub(position);
    }

    // 录音事件
    private void onRecordClick(ViewHolder viewHolder, int position, double totalDuration, View view) {
        // 检查录音权限
        if (PermissionUtils.getRecordAudioPermission(context, 333)) {
            // 正在录音则停止
            if (audioManager != null && audioManager.isRecord()) {
                audioManager.stopRecord(true);
            } else {
                enabled = false;  // 禁用列表项
                viewHolder.playButton.setEnabled(false);  // 禁用播放按钮
                // Recording requires bgm_copy.pcm. If the file is missing, the flag and buttons
                // are restored and the user is told to wait.
                File tempFile = new File(GlobalUtil.DUB_FILE_PATH + dubId + "/bgm_copy.pcm");
                if (tempFile.exists()) {
                    bgmLength = tempFile.length();  // 获取背景音乐数据长度
                    // The video player stays muted while recording; onPlayFinish restores volume 1
                    // only when no recording is active.
                    dubbingPlayer.setVolume(0);  // 设置音量为0
                    startRecordAt(viewHolder.recordIcon, position, totalDuration);  // 开始录音
                } else {
                    ToastUtil.show(context, "数据处理中，请稍候~");  // 数据处理中提示
                    enabled = true;
                    viewHolder.recordIcon.setClickable(true);
                    viewHolder.playButton.setEnabled(true);
                }
            }
        }
    }

    // 定义录音完成后的行为
    private void onRecordFinished(int position, boolean hasRecorded) {
        // Runs through the handler after onRecordingFinish. With hasRecorded, the player is
        // paused, and a missing clip file resets the row to unrecorded with anim 0, which hides
        // the play icon. Without it, beginDub plays the clip at once.
        enabled = true;
        DubEntity item = entities.get(position);
        if (hasRecorded) {
            if (dubbingPlayer != null) {
                dubbingPlayer.pause();  // 暂停配音播放
            }
            File audioFile = new File(GlobalUtil.DUB_FILE_PATH + dubId + "/" + position + ".pcm");
            if (audioFile.exists()) {
                beginDub(item, position, hasRecorded);
            } else {
                item.setRecord(false);
                item.setAnim(0);
                notifyDataSetChanged();
            }
        } else {
            beginDub(item, position, hasRecorded);
        }

        if (stateListener != null) {
            stateListener.onDubStopped();
        }
    }

    // 播放指定位置的录音
    public final void playDub(int position) {
        // Playback starts only when the row's PCM file exists. The adapter registers itself so
        // that onPlayStart and onPlayFinish can sync the video player and the play/stop icon.
        String filePath = GlobalUtil.DUB_FILE_PATH + dubId + "/" + position + ".pcm";
        File file = new File(filePath);
        if (file.exists()) {
            audioManager.setOnAudioManagerPlayListener(this);
            audioManager.playPCM(filePath, position);
        } else {
            DubEntity item = entities.get(position);
            item.setRecord(false);
            item.setAnim(0);
            notifyDataSetChanged();
            ToastUtil.showToast("录音数据没找到，播放失败，请重新录音!");
        }
    }

    // PCM音频混合
    private void mixPcm(DubEntity item, int position) {
        // The offset comes from the line's begin time, the sample rate and the background length.
        // The call runs on a pool thread started by beginDub, so the native mix stays off the
        // thread that handles the UI.
        long dataCount = DubMixTimeUtil.getDataCount(item.getBeginTime(), sampleRate, bgmLength);
        FFmpegApiUtil.pcmixFromJNI(
                GlobalUtil.DUB_FILE_PATH + dubId + "/bgm_mute.pcm",
                GlobalUtil.DUB_FILE_PATH + dubId + "/" + position + ".pcm",
                GlobalUtil.DUB_FILE_PATH + dubId + "/bgm_copy.pcm",
                dataCount
        );
    }

    // 动画
    public final void animateRecordIcons(int position) {
        View convertView = getItemView(position);
        if (convertView != null) {
            ImageView playButton = convertView.findViewById(R.id.iv_dub_text_play);
            ImageView recorderButton = convertView.findViewById(R.id.iv_dub_text_record);
            LinearLayout iconLayout = convertView.findViewById(R.id.ll_dub_icon_container);
            slideIcons(playButton, recorderButton, iconLayout);
        }
    }

    // 获取指定位置的view
    public final View getItemView(int position) {
        // ListView children cover only the visible rows, so the child index is position minus the
        // first visible position. For example, with first visible 4, position 6 maps to child 2.
        // Off-screen rows give null, and callers then skip the update.
        if (listView == null) {
            return null;
        }
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        return listView.getChildAt(position - firstVisiblePosition);
    }

    // 设置录音进度
    public final void setItemProgress(int position, int progress) {
        View view = getItemView(position);
        if (view != null) {
            ProgressBar progressBar = view.findViewById(R.id.pb_dub_text);
            progressBar.setProgress(progress);  // 更新进度条
        }
    }

    // 滑动动画
    public final void slideIcons(ImageView playButton, ImageView recorderButton, LinearLayout llIconContainer) {
        // Only a hidden play icon is animated, so a row already showing both icons is left alone.
        // distance is half the container width minus half the record icon width: a 200px container
        // and a 40px icon give 80px. The play icon starts 80px right and the record icon 80px
        // left, and both return over 500 ms.
        if (playButton.getVisibility() == View.GONE) {
            playButton.setVisibility(View.VISIBLE);
            float distance = llIconContainer.getWidth() / 2.0f - recorderButton.getWidth() / 2.0f;
            TranslateAnimation animationPlayIcon = new TranslateAnimation(distance, 0, 0, 0);
            animationPlayIcon.setDuration(500);
            playButton.startAnimation(animationPlayIcon);
            TranslateAnimation animationRecordIcon = new TranslateAnimation(-distance, 0, 0, 0);
            animationRecordIcon.setDuration(500);
            recorderButton.startAnimation(animationRecordIcon);
        }
    }

    // 发送handler消息
    public final void postUiMessage(int what, Object obj, int arg1) {
        // Message.obtain takes a message from the shared pool instead of allocating a new one.
        Message msg = Message.obtain();
        msg.obj = obj;
        msg.what = what;
        msg.arg1 = arg1;
        handler.sendMessage(msg);
    }

    // 标记已录音，并在后台执行音频混合操作
    public final void beginDub(DubEntity item, int position, boolean hasRecorded) {
        // Anim 2 makes getView show the play icon while enabled. Message 5 slides the icons on the
        // visible row right away.
        item.setRecord(true);
        item.setAnim(2);

        postUiMessage(5, null, position);

        // Mixing runs in parallel with the playDub call below when hasRecorded is false.
        ThreadManager.normalPool.execute(() -> mixPcm(item, position));

        if (!hasRecorded) {
            playDub(position);
        } else {
            // The 500 ms delay equals the slide animation's length, so the redraw comes after the
            // icons finish moving.
            handler.postDelayed(this::notifyDataSetChanged, 500);
        }
    }

    // view优化+数据加载
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;  // 视图持有者，优化视图的复用
        View currentView;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            currentView = View.inflate(context, R.layout.list_item_dub, null);
            viewHolder.subtitleText = currentView.findViewById(R.id.tv_dub_list_item_subtitle);  // 序号
            viewHolder.wordText = currentView.findViewById(R.id.tv_line);
            viewHolder.translationText = currentView.findViewById(R.id.tv_translation);  // 翻译
            viewHolder.durationText = currentView.findViewById(R.id.tv_dub_list_item_time);  // 时间
            viewHolder.progressBar = currentView.findViewById(R.id.pb_dub_text);  // 进度条
            viewHolder.playIcon = currentView.findViewById(R.id.iv_dub_text_play);  // 播放
            viewHolder.recordIcon = currentView.findViewById(R.id.iv_dub_text_record);  // 录音
            viewHolder.iconLayout = currentView.findViewById(R.id.ll_dub_icon_container);  // 图标
            viewHolder.ruleText = currentView.findViewById(R.id.tv_dub_list_item_rule);  // 规则
            viewHolder.playButton = currentView.findViewById(R.id.iv_edit);

            // 设置进度条的大小
            ViewGroup.LayoutParams params = viewHolder.progressBar.getLayoutParams();
            // The progress bar is set to a third of the display width only at inflation; recycled
            // rows keep the width they were given.
            params.width = DensityUtil.getDisplayWidth(context) / 3;
            viewHolder.progressBar.setLayoutParams(params);

            currentView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            currentView = convertView;
        }

        // 加载数组数据
        DubEntity entity = entities.get(position);
        String subTitleContent = entity.getSubTitleContent();
        // 去除文本开头可能存在的 <br>
        if (subTitleContent.startsWith("<br>")) {
            subTitleContent = subTitleContent.replaceFirst("<br>", "");
        }
        // 去除文本末尾可能存在的 <br>
        if (subTitleContent.endsWith("<br>")) {
            subTitleContent = subTitleContent.substring(0, subTitleContent.length() - 4);
        }
        // 含有 <br>：原文+翻译
        if (subTitleContent.contains("<br>")) {
            String[] strings = subTitleContent.split("<br>");
            // 模式1：原文单词可点击，翻译单独显示
            if (textMode == 1) {
                if (!TextUtils.isEmpty(strings[0])) {
                    viewHolder.wordText.setVisibility(View.VISIBLE);
                    viewHolder.wordText.setText(linkifyWords(strings[0]));
                    viewHolder.wordText.setMovementMethod(LinkMovementMethod.getInstance());
                    viewHolder.wordText.setHighlightColor(Color.TRANSPARENT);
                } else {
                    viewHolder.wordText.setVisibility(View.GONE);
                }
                // The length check covers inputs such as "a<br><br>", which is trimmed to "a<br>"
                // and splits into just ["a"].
                if (strings.length > 1 && !TextUtils.isEmpty(strings[1])) {
                    viewHolder.translationText.setVisibility(View.VISIBLE);
                    viewHolder.translationText.setText(strings[1]);
                    viewHolder.translationText.setMovementMethod(LinkMovementMethod.getInstance());
                    viewHolder.translationText.setHighlightColor(Color.TRANSPARENT);
                } else {
                    viewHolder.translationText.setVisibility(View.GONE);
                }
            // 其他模式：原文和翻译合并显示，文本可选择
            } else {
                // In other modes, the original and the translation share one view, separated by a
                // blank line. The text can be selected, and selections go to onSubtitleNoteClick.
                String replace = subTitleContent.replaceAll("<br>", "\n\n");
                viewHolder.wordText.setText(replace);
                viewHolder.wordText.setVisibility(View.VISIBLE);
                SelectableTextHelper helper = new SelectableTextHelper.Builder(viewHolder.wordText)
                        .setSelectedColor(GeneralUtils.getColors(R.color.menuSearchHistoryViewColor))
                        .setCursorHandleSizeInDp(20)
                        .setCursorHandleColor(GeneralUtils.getColors(R.color.mainBlue))
                        .build();
                helper.setOnNotesClickListener(rangeText -> {
                    onSubtitleNoteClick(rangeText);
                });
                viewHolder.translationText.setVisibility(View.GONE);
            }
        // 不含 <br>：仅原文
        } else {
            String replace = subTitleContent.replaceAll("<br>", "\n\n");
            viewHolder.wordText.setText(replace);
            viewHolder.wordText.setVisibility(View.VISIBLE);
            viewHolder.translationText.setVisibility(View.GONE);
            // 模式3：文本可选择
            if (textMode == 3) {
                SelectableTextHelper helper = new SelectableTextHelper.Builder(viewHolder.wordText)
                        .setSelectedColor(GeneralUtils.getColors(R.color.menuSearchHistoryViewColor))
                        .setCursorHandleSizeInDp(20)
                        .setCursorHandleColor(GeneralUtils.getColors(R.color.mainBlue))
                        .build();
                helper.setOnNotesClickListener(rangeText -> {
                    onWordNoteClick(rangeText);
                });
            // 模式1：单词可点击
            } else if (textMode == 1) {
                viewHolder.wordText.setVisibility(View.VISIBLE);
                viewHolder.wordText.setText(linkifyWords(replace));
                viewHolder.wordText.setMovementMethod(LinkMovementMethod.getInstance());
                viewHolder.wordText.setHighlightColor(Color.TRANSPARENT);
            }
        }
        // 获取规则信息
        String ruleName = entity.getRuleName();
        String ruleId = entity.getRuleId();
        // 计算文本开始-结束的时间长度
        double totalDuration = entity.getEndTime() - entity.getBeginTime();
        // 保留2位小数
        viewHolder.durationText.setText(String.format(Locale.getDefault(), "%.2f", totalDuration / 1000) + " s");
        // 文本index/总数
        viewHolder.subtitleText.setText((position + 1) + "/" + entities.size());

        // 文本规则显示/隐藏
        if (selectedRule == null && playingRule == null) {
            viewHolder.ruleText.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.ruleText.setText(String.format("(%s)", ruleName));
            viewHolder.ruleText.setVisibility(View.VISIBLE);
        }
        // 当前选中或播放规则
        if (selectedRule != null && ruleId.equals(selectedRule.get("ruleId").toString())) {
            viewHolder.recordIcon.setVisibility(View.INVISIBLE);
            viewHolder.ruleText.setTextColor(context.getResources().getColor(R.color.card_card_tips_text));
            entities.get(position).setRecord(true);
        } else if (playingRule != null && ruleId.equals(playingRule.get("ruleId").toString())) {
            viewHolder.recordIcon.setVisibility(View.INVISIBLE);
            viewHolder.ruleText.setTextColor(context.getResources().getColor(R.color.card_card_tips_text));
            entities.get(position).setRecord(true);
        } else {
            viewHolder.recordIcon.setVisibility(View.VISIBLE);
            viewHolder.ruleText.setTextColor(context.getResources().getColor(R.color.mainBlue));
        }

        // 录制播放icon样式
        if (entity.isRecord()) {
            if (entity.getAnim() == 0) {
                viewHolder.playIcon.setVisibility(View.GONE);
            } else if (entity.getAnim() == 1) {
                entity.setAnim(2);
                slideIcons(viewHolder.playIcon, viewHolder.recordIcon, viewHolder.iconLayout);
            } else if (entity.getAnim() == 2) {
                if (enabled) {
                    viewHolder.playIcon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.playIcon.setVisibility(View.GONE);
                }
            }
        } else {
            viewHolder.playIcon.setVisibility(View.GONE);
        }
        // The icon follows isPlay, which onPlayStart sets and onPlayFinish clears.
        if (viewHolder.playIcon.getVisibility() == View.VISIBLE) {
            if (!entity.isPlay()) {
                viewHolder.playIcon.setImageResource(R.drawable.ic_dub_play);
            } else {
                viewHolder.playIcon.setImageResource(R.drawable.ic_dub_stop);
            }
        }
        // 进度条显示
        viewHolder.progressBar.setProgress(entity.getProgress());

        // 播放icon
        viewHolder.playIcon.setOnClickListener((View v) -> {
            onPlayClick(position, v);
        });

        // 录音icon
        viewHolder.recordIcon.setOnClickListener((View v) -> {
            onRecordClick(viewHolder, position, totalDuration, v);
        });

        // 各组件可用状态设置
        if (enabled) {
            viewHolder.recordIcon.setEnabled(true);  // 可用
            viewHolder.playButton.setEnabled(true);
            viewHolder.wordText.setEnabled(true);
            viewHolder.translationText.setEnabled(true);
        } else {
            if (audioManager.getIndex() == position) {
                viewHolder.recordIcon.setEnabled(true);
            } else {
                viewHolder.recordIcon.setEnabled(false);
                viewHolder.playButton.setEnabled(false);
                viewHolder.wordText.setEnabled(false);
                viewHolder.translationText.setEnabled(false);
            }
        }

        // 用户等级达到9时显示按钮，点击回调字幕ID
        if (userLevel >= 9) {
            viewHolder.playButton.setVisibility(View.VISIBLE);
            if (wordListener != null) {
                viewHolder.playButton.setOnClickListener((View v) -> {
                    onSubtitleIdClick(entity, v);
                });
            }
        } else {
            viewHolder.playButton.setVisibility(View.GONE);
        }
        return currentView;
    }

    // single word-clickable setting
    public final SpannableString linkifyWords(String text) {
        // The text is split on quote, comma, + - ? ! * / ( ) . = and space. Each token that passes
        // GeneralUtils.isChar is compiled as a pattern and searched across the whole text. Every
        // match gets a red, non-underlined span that reports that token. A word that appears twice
        // is therefore spanned at both places.
        SpannableString spannableString = new SpannableString(text);
        StringTokenizer tokenizer = new StringTokenizer(text, "\",+-?!*/().= ");

        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            if (GeneralUtils.isChar(token)) {
                Pattern p = Pattern.compile(token);
                Matcher m = p.matcher(spannableString);
                while (m.find()) {
                    int start = m.start();
                    int end = m.end();
                    spannableString.setSpan(new NoRefCopySpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                            LogUtil.i("点击:" + token);
                            if (wordListener != null) {
                                wordListener.onWordClicked(token);
                            }
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(GeneralUtils.getColors(R.color.dateRed));
                            ds.setUnderlineText(false);
                        }
                    },start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return spannableString;
    }

    // 录音和播放状态设置
    @Override
    public void onRecordingStart(int index) {
        // The video starts at the line's begin time, so it runs alongside the microphone.
        LogUtil.i("录音开始");
        if (stateListener != null) {
            stateListener.onDubStarted();
        }
        dubbingPlayer.startToDub(entities.get(index).getBeginTime());
    }

    @Override
    public void onRecordingFinish(int index, boolean hasRecorded) {
        LogUtil.i("录音结束");
        // Unregistering first stops further record callbacks. The finishing work is posted to the
        // handler.
        audioManager.setOnAudioManagerRecordListener(null);
        handler.post(() -> onRecordFinished(index, hasRecorded));
    }

    @Override
    public void onRecording(int recordingDuration, int totalDuration, int index) {
        LogUtil.i("录音中");
        DubEntity item = entities.get(index);
        // Progress is integer percent: 1200 ms of 4800 gives 25. It is stored on the entity so
        // rebinds show it, and message 4 updates the bar if the row is visible. The early return
        // prevents division by zero.
        enabled = false;
        if (totalDuration <= 0) {
            return;
        }
        int progress = recordingDuration * 100 / totalDuration;
        item.setProgress(progress);
        postUiMessage(4, progress, index);
    }

    @Override
    public void onPlayStart(int index) {
        LogUtil.i("播放开始");
        // The video is muted and started at the line's begin time, and the row is redrawn to show
        // the stop icon.
        dubbingPlayer.setVolume(0);
        dubbingPlayer.startToPlay(entities.get(index).getBeginTime());
        entities.get(index).setPlay(true);
        handler.post(this::notifyDataSetChanged);
    }

    @Override
    public void onPlaying(int index, long duration, long played) {
        LogUtil.i("播放中");
    }

    @Override
    public synchronized void onPlayFinish(int index) {
        LogUtil.i("播放结束");
        audioManager.setOnAudioManagerPlayListener(null);
        // While a recording is active the video stays muted; otherwise it is paused and its volume
        // restored to 1.
        if (audioManager.isRecord()) {
            dubbingPlayer.setVolume(0);
        } else {
            dubbingPlayer.pause();
            dubbingPlayer.setVolume(1);
        }
        entities.get(index).setPlay(false);
        handler.post(this::notifyDataSetChanged);
    }

    // 录音动画，动画结束后开始录音
    public final void startRecordAt(final ImageView imageView, int index, double totalDuration) {
        final String outputPcmPath = GlobalUtil.DUB_FILE_PATH + dubId + "/" + index + ".pcm";
        // Redrawing first lets getView apply the disabled state to the other rows. Recording
        // starts only when the scale animation ends, or at once if setting up the animation
        // throws.
        notifyDataSetChanged();
        try {
            imageView.clearAnimation();
            ObjectAnimatorUtils.scaleAnim(imageView, 300, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    imageView.setEnabled(true);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    imageView.setEnabled(true);
                    audioManager.setOnAudioManagerRecordListener(DubAdapter.this);
                    audioManager.startRecording(outputPcmPath, (int) totalDuration, index);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            }, 0.8f, 1f);
        } catch (Exception ex) {
            LogUtil.e(ex.getMessage());
            audioManager.setOnAudioManagerRecordListener(this);
            audioManager.startRecording(outputPcmPath, (int) totalDuration, index);
            notifyDataSetChanged();
        }
    }

    // 资源释放
    public void release() {
        // Removing handler callbacks also drops pending progress messages and delayed redraws
        // posted by beginDub.
        if (audioManager != null) {
            audioManager.stopPlay();
            audioManager.release();
        }
        handler.removeCallbacksAndMessages(null);
    }

    // 启用列表项
    public void enableItems() {
        // The list is redrawn only when the flag actually changes.
        if (!enabled) {
            enabled = true;
            notifyDataSetChanged();
        }
    }

    // 回调字幕ID
    private void onSubtitleIdClick(DubEntity entity, View v) {
        wordListener.onSubtitleClicked(v, entity.getSubTitleId());
    }

    /**
     * Caches a row's child views. playButton is the view shown only when userLevel is at least 9.
     */
    public static class ViewHolder {
        public TextView subtitleText;  // 序号
        public TextView wordText;  // 单词
        public TextView translationText;  // 翻译
        public TextView durationText;  // 时间
        public ProgressBar progressBar;  // 进度条
        public ImageView playIcon;  // 播放
        public ImageView recordIcon;  // 录音
        public LinearLayout iconLayout;  // 图标布局
        public TextView ruleText;  // 规则
        public ImageView playButton;
    }

    public void setStateListener(DubStateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * onDubStarted comes from onRecordingStart, and onDubStopped from onRecordFinished.
     */
    public interface DubStateListener {
        void onDubStarted();
        void onDubStopped();
    }

    public void setWordListener(WordClickListener wordListener) {
        this.wordListener = wordListener;
    }

    /**
     * onWordClicked receives linked words and selected text; onSubtitleClicked receives taps on
     * the level-gated button.
     */
    public interface WordClickListener {
        void onWordClicked(String word);
        void onSubtitleClicked(View view, String subtitleId);
    }

    /**
     * No redraw happens here, so callers must trigger notifyDataSetChanged before rows reflect the
     * new rule.
     */
    public void setSelectedRule(Map rule) {
        this.selectedRule = rule;
    }

    public void setPlayingRule(Map rule) {
        this.playingRule = rule;
    }

    @Override
    public int getCount() {
        return entities == null ? 0 : entities.size();
    }

    @Override
    public Object getItem(int position) {
        return entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the live list, which binds and callbacks change through setRecord, setPlay, setAnim
     * and setProgress.
     */
    public List<DubEntity> getEntities() {
        return entities;
    }

    public void setDubbingPlayer(DubbingPlayerUtil dubbingPlayer) {
        this.dubbingPlayer = dubbingPlayer;
    }
}
