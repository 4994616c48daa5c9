/*
 * Lets the user record a spoken answer for a topic by holding a button, then replay or delete it.
 * init fixes one mp3 path from the topic and statement ids. A press starts the recorder and a 100
 * ms ticker on handler that drives both volume bars and the timer. Lifting or cancelling the touch
 * stops the recorder, zeroes the bars and reveals the play and delete buttons. The topic's
 * hasRecord flag is set by recording and cleared by delete, and it decides which buttons initView
 * shows. Dismissing the popup clears the handler and stops any recorder and playback.
 */
package record

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.View.OnTouchListener
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.melnelix.z92waiyu.R
import com.melnelix.z92waiyu.speak.model.TopicEntity
import com.melnelix.z92waiyu.utils.GlobalUtil
import com.melnelix.z92waiyu.utils.LocalMusicPlayer
import com.melnelix.z92waiyu.utils.LogUtil
import com.melnelix.z92waiyu.view.customView.VolumeProgressView
import com.melnelix.z92waiyu.utils.MeidaRecorderUtil as AudioRecorder
import com.melnelix.z92waiyu.utils.DateUtil
import popup.BasePopup
import statusbar.WindowUtils
import com.melnelix.z92waiyu.utils.ScreenUtils
import java.io.File

class RecordPopup(context: Context, entity: TopicEntity) : BasePopup(context) {
    private var recorder: AudioRecorder? = null

    private var player: LocalMusicPlayer? = null

    private var recordStopped = false
    /**
     * recordSeconds counts whole seconds since the press, and lastTickTime is when it last grew;
     * startRecording resets both.
     */
    private var recordSeconds = 0
    private var lastTickTime: Long = 0
    private var leftVolumeView: VolumeProgressView? = null
    private var timeView: TextView? = null
    private var rightVolumeView: VolumeProgressView? = null
    private var playView: ImageView? = null
    private var recordButton: ImageView? = null
    private var deleteView: ImageView? = null
    private var buttonLayout: LinearLayout? = null

    /**
     * 显示的话题
     */
    private val topic: TopicEntity

    /**
     * Shared by the ticker and cleared entirely on dismiss, which is what stops a ticker whose
     * recording never reached stopRecording.
     */
    private val handler = PlayHandler()
    private val recordPath: String

    init {
        topic = entity
        // For topic 12 and statement 5 this gives USER_RECORD_PATH + "12/5" + "_record.mp3". Each
        // statement therefore has one fixed file, which every new recording, the play button and
        // the delete button all reuse.
        val savePath: String =
            GlobalUtil.USER_RECORD_PATH + topic.getTopic_id() + "/" + topic.getStatement_id()
        recordPath = "$savePath" + "_record.mp3"

        initPopup()
    }

    /**
     * Creates the topic's directory because the record file lives inside it, then starts the
     * recorder and marks the topic as recorded before any audio is captured.
     */
    private fun startRecording(tvTlakTime: TextView?, entity: TopicEntity) {
        //判断文件目录是否存在
        val file = File(GlobalUtil.USER_RECORD_PATH + entity.getTopic_id())
        if (!file.exists()) {
            file.mkdirs()
        }
        val recordFilePath = File(recordPath).absolutePath
        recorder = AudioRecorder.getInstance()
        recorder?.startRecord(recordFilePath, "mp3")
        recordStopped = false
        recordSeconds = 0
        tvTlakTime?.text = "00:00"
        lastTickTime = System.currentTimeMillis()
        entity.setHasRecord(true)
        // The ticker runs every 100 ms. It feeds the mic level to both volume bars, using 0
        // without a recorder, and reschedules itself. It adds a second once 1000 ms have passed
        // since lastTickTime, so at 65 seconds it formats 65000 ms with the mm:ss pattern.
        handler.postDelayed(object : Runnable {
            override fun run() {
                if (!recordStopped) {
                    val volumeStaut = if (recorder != null) recorder!!.updateMicStatus() else 0
                    LogUtil.i("volumeStaut:$volumeStaut")
                    if (leftVolumeView != null) {
                        rightVolumeView!!.setVolume(volumeStaut)
                        leftVolumeView!!.setVolume(volumeStaut)
                    }
                    handler.postDelayed(this, 100)
                    if (System.currentTimeMillis() - lastTickTime >= 1000) {
                        lastTickTime = System.currentTimeMillis()
                        recordSeconds++
                        if (timeView != null) {
                            timeView!!.text =
                                DateUtil.longToString(
                                    recordSeconds * 1000L,
                                    "mm:ss"
                                )
                        }
                    }
                }
            }
        }, 100)
    }

    /**
     * Runs only when both buttons are INVISIBLE, which holds after a first recording but not once
     * they are shown. With a 600 px llButton and 100 px images, paddingStart is 250, so delete
     * starts 250 px right and play 250 px left of their layout positions, and both slide back over
     * 500 ms.
     */
    private fun animateButtons(
        ivRecordPlay: ImageView?,
        ivRecordDelete: ImageView?,
        llButton: LinearLayout?
    ) {
        if (ivRecordPlay != null && ivRecordPlay.getVisibility() == View.INVISIBLE &&
            ivRecordDelete != null && ivRecordDelete.getVisibility() == View.INVISIBLE
        ) {
            ivRecordPlay.visibility = View.VISIBLE
            ivRecordDelete.visibility = View.VISIBLE
            val llButtonWith = llButton?.width ?: 0
            val imgWith = ivRecordDelete.width
            val paddingStart = llButtonWith / 2 - imgWith / 2
            // 左到中心位
            val checkImgLeft = TranslateAnimation(paddingStart.toFloat(), 0f, 0f, 0f)
            checkImgLeft.duration = 500
            ivRecordDelete.startAnimation(checkImgLeft)
            // 右到中心位
            val checkImgRight = TranslateAnimation(-paddingStart.toFloat(), 0f, 0f, 0f)
            checkImgRight.duration = 500
            ivRecordPlay.startAnimation(checkImgRight)
        }
    }

    /**
     * Needs startRecording to have set recorder first, since recorder!! throws otherwise;
     * recordSeconds is left as it is and the ticker stops on its next run.
     */
    private fun stopRecording(
        entity: TopicEntity,
        tvTlakTime: TextView?,
        ivRecordPlay: ImageView?,
        ivRecordDelete: ImageView?,
        llButton: LinearLayout?,
        vpvLeft: VolumeProgressView?,
        vpvRight: VolumeProgressView?
    ) {
        recorder!!.stopRecord()
        recordStopped = true
        entity.setHasRecord(true)
        tvTlakTime?.text = "按住说话"
        animateButtons(ivRecordPlay, ivRecordDelete, llButton)
        // Zeroed so the bars stop showing the last level once the ticker no longer updates them.
        vpvRight?.setVolume(0)
        vpvLeft?.setVolume(0)
    }

    override fun getLayoutId(): Int {
        return R.layout.record_pop_layout
    }

    override fun initView(rootView: View?) {
        leftVolumeView = rootView?.findViewById(R.id.vpv_mask_left)
        timeView = rootView?.findViewById(R.id.tv_tlak_time)
        rightVolumeView = rootView?.findViewById(R.id.vpv_mask_right)

        playView = rootView?.findViewById(R.id.iv_record_play)
        recordButton = rootView?.findViewById(R.id.iv_record_button)
        deleteView = rootView?.findViewById(R.id.iv_record_delete)
        buttonLayout = rootView?.findViewById(R.id.ll_button)

        rightVolumeView?.setOrientation(1)
        leftVolumeView?.setOrientation(3)

        width = ScreenUtils.getScreenWidth() / 2

        // INVISIBLE rather than GONE keeps the buttons' space in the layout and is the state that
        // animateButtons waits for.
        if (topic.isHasRecord()) {
            deleteView!!.setVisibility(View.VISIBLE)
            playView!!.setVisibility(View.VISIBLE)
        } else {
            deleteView!!.setVisibility(View.INVISIBLE)
            playView!!.setVisibility(View.INVISIBLE)
        }
    }

    override fun initData() {
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun initListener() {
        // Restores full window alpha, drops every pending callback including the ticker, stops
        // any recording still in progress, and ends playback started here.
        setOnDismissListener {
            WindowUtils.setBackgroundAlpha(
                getContext(), 1.0f
            )
            handler.removeCallbacksAndMessages(null)
            if (recorder != null) {
                recorder!!.stopRecord()
                recordStopped = true
            }
            if (player != null) {
                if (player!!.isPlay()) {
                    player!!.stopMusicPlayer()
                }
                player!!.setOnPlayListener(null)
            }
        }

        // Returning false lets the view's own touch handling see each event too; ACTION_UP or
        // ACTION_CANCEL arrives only if the view keeps the gesture after ACTION_DOWN, and other
        // actions are ignored.
        recordButton?.setOnTouchListener(OnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> startRecording(timeView, topic)

                MotionEvent.ACTION_UP -> stopRecording(
                    topic,
                    timeView,
                    playView,
                    deleteView,
                    buttonLayout,
                    leftVolumeView,
                    rightVolumeView
                )

                MotionEvent.ACTION_CANCEL -> stopRecording(
                    topic,
                    timeView,
                    playView,
                    deleteView,
                    buttonLayout,
                    leftVolumeView,
                    rightVolumeView
                )
            }
            return@OnTouchListener false
        })

        // Works as a toggle: a tap while playing stops the player. Otherwise it takes the instance
        // from LocalMusicPlayer.getInstance(), reflects start and finish in playView's selected
        // state, and starts playing recordPath.
        playView!!.setOnClickListener { _ ->
            val recordFile = File(recordPath)
            val absolutePath = recordFile.absolutePath
            if (player != null && player!!.isPlay()) {
                if (player != null) {
                    player!!.stopMusicPlayer()
                }
                return@setOnClickListener
            }
            player = LocalMusicPlayer.getInstance()
            if (player != null) {
                player!!.setOnPlayListener(object : LocalMusicPlayer.OnPlayListener {
                    override fun onPlayFinish() {
                        playView!!.isSelected = false
                    }

                    override fun onPlayStart() {
                        playView!!.isSelected = true
                    }
                })
            }
            if (player != null) {
                player!!.initMusicPlayer(absolutePath)
            }
        }

        // Acts only if the file exists, so a missing file gives no feedback; on success it clears
        // hasRecord, hides both buttons so the next recording animates them in again, and resets
        // the prompt text.
        deleteView!!.setOnClickListener { it ->
            val file = File(recordPath)
            if (file.exists()) {
                if (file.delete()) {
                    ToastUtils.showLong("移除成功~")
                    topic.setHasRecord(false)
                    topic.setHasShowRecordGroup(true)
                    deleteView!!.setVisibility(View.INVISIBLE)
                    playView!!.setVisibility(View.INVISIBLE)
                    timeView!!.text = "长按录音"
                } else {
                    ToastUtils.showLong("移除失败~")
                }
            }
        }
    }
}
