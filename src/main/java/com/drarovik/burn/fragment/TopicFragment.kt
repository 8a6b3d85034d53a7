/*
 * Shows one question from TopicClient's list as a pager page and writes the user's answer, score
 * and grade state onto that TopicBean. loadArguments picks the bean by position. initView then
 * fills the content, builds either option rows or an essay box, wires the audio controls to
 * TopicActivity and reveals the analysis when the bean asks for it. Option taps update
 * selectedOptions, write the joined ids into u_answer and score the bean through checkAnswer,
 * while essays are graded through grade. Audio progress and end arrive as ValueSpec events
 * filtered by position, a MarkerEvent rebuilds the page, and note requests are tagged with this
 * fragment so onDestroyView can cancel them.
 */
package com.drarovik.burn.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.TextView
import com.allen.library.SuperButton
import com.drarovik.burn.activity.CommonListActiviy
import com.drarovik.burn.activity.TopicActivity
import com.drarovik.burn.activity.practise.MeAnswerAct
import com.drarovik.burn.app.App
import com.drarovik.burn.bean.NetFriendShareBean
import com.drarovik.burn.event.EventHolder
import com.drarovik.burn.event.MarkerEvent
import com.drarovik.burn.net.HttpResponse
import com.drarovik.burn.net.callback.ApiCallback
import com.drarovik.burn.topic.TopicBean
import com.drarovik.burn.topic.TopicClient
import com.drarovik.burn.topic.TopicHelper
import com.drarovik.burn.topic.TopicOption
import com.drarovik.burn.topic.ValueSpec
import com.drarovik.burn.utils.DateUtil
import com.drarovik.burn.utils.ListUtils
import com.drarovik.burn.utils.ToastUtils
import com.drarovik.burn.view.ContainsEmojiEditText
import com.drarovik.burn.view.DarkImageButton
import com.drarovik.burn.view.InputFilterMinMax
import com.drarovik.burn.view.RichText
import com.drarovik.burn.view.dialog.CommonDialog
import com.drarovik.burn.view.dialog.IDialog
import com.drarovik.tcburn.R
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 试题显示Fragment
 */
class TopicFragment : Fragment() {

    /**
     * Cached so onCreateView hands back the same inflated tree instead of inflating again.
     */
    private var rootView: View? = null
    /**
     * The bean at position in TopicClient's list; answer, score, grade state and the analysis flag
     * are written straight onto it.
     */
    private var topic: TopicBean? = null
    /**
     * Copied from topic.type in loadArguments: 5 selects the essay layout, 1 and 4 make options
     * exclusive, and 2 and 3 get square markers.
     */
    private var type: Int = 0
    /**
     * Set once this page has called playAudio. After that a play tap resumes or replays instead of
     * starting over, and replay taps are ignored until then.
     */
    private var audioStarted = false //是否已开始播放听力
    /**
     * Set at the end of initView, so reloadView leaves a page alone until it has been bound once.
     */
    private var initialized = false
    /**
     * Set by a playOver event for this position outside mode 2; the replay button then brings back
     * the play button that the event hid.
     */
    private var playOver = false //听力播放是否结束
    /**
     * True while the user drags the seek bar, so progress events do not move the thumb under the
     * finger.
     */
    private var seeking = false  //是否拖动音频播放器

    /**
     * Stays empty when the bean has no audio_address. It is compared with TopicActivity's playing
     * URL to tell whether the current playback belongs to this question.
     */
    private var audioUrl: String = ""
    /**
     * Duplicates are kept out by the indexOf checks in the click handler. u_answer is built from
     * this list, and it is compared with correctOptions.
     */
    private val selectedOptions = ArrayList<TopicOption>() //被点击的选项
    /**
     * Filled on each bind from the ids in topic.answer; used for scoring and for the answer line
     * in showAnalysis.
     */
    private val correctOptions = ArrayList<TopicOption>() //正确的选项
    /**
     * Text for the statistics line: the opt letters of options named in topic.fallible, separated
     * by dots, or the fallback text when there are none.
     */
    private val fallibleOptions = StringBuilder()
    /**
     * Maps each inflated option row to its option. It is a HashMap, so iteration does not follow
     * the on-screen order.
     */
    private val optionViews = HashMap<View, TopicOption>() //选项
    /**
     * Casts on every access, so this fragment must be attached to a TopicActivity whenever a
     * handler or lifecycle method reaches it.
     */
    private val topicActivity: TopicActivity
        get() = activity as TopicActivity
    /**
     * Index of this question in TopicClient's list; the pager registration and the ValueSpec
     * filter both key on it.
     */
    private var position: Int = 0
    /**
     * Read from PRACTICE_MODE_KEY. Mode 2 hides the replay button, turns a later play tap into a
     * replay, blocks seeking and only swaps the icon when playback ends.
     */
    private var mode: Int = 0

    /**
     * Argument keys the creator must put into the Bundle; loadArguments reads both and defaults
     * each to 0.
     */
    companion object {
        @JvmField
        var TOPIC_POS_KEY = "TOPIC_POS" //当前试题在列表中的位置
        @JvmField
        var PRACTICE_MODE_KEY = "isPracticeMode" //练习模式
    }

    /**
     * Arguments are reread on every call, so position, topic and mode are refreshed even when the
     * cached root view is returned.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        loadArguments()//加载参数
        if (rootView == null) {
            rootView = layoutInflater.inflate(R.layout.topic_fragment, null)
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        topicActivity.getViewPager().setObjectForPosition(view, position)
        // The check keeps a reused fragment from registering twice, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        initView()
    }

    /**
     * Rebuilds the whole page from topic, and reloadView calls it again; that is why bindContent
     * first clears the rows and lists. isShowAnalysis is a nullable Boolean, so a bean without it
     * throws at the !!.
     */
    private fun initView() {
        bindContent()
        if (topic!!.isShowAnalysis!!) {
            showAnalysis()
        }
        initialized = true
    }

    /**
     * Any MarkerEvent makes every bound page reread its bean and rebuild. With the default thread
     * mode the handler runs on the poster's thread, so posting off the main thread would touch
     * views there.
     */
    @Subscribe()
    fun reloadView(event: MarkerEvent) {
        if (initialized) {
            topic = TopicClient.getInstance().topic[position]
            initView()
        }
    }

    /**
     * Options are built before the listener loop below walks optionViews, so the order of steps
     * matters. Click listeners are set anew on each call, but the essay TextWatcher is added, so
     * each rebind adds one more watcher.
     */
    private fun bindContent() {
        clearOptions() //清空上次的选项数据

        //填充内容
        if (ListUtils.isEmpty(topic?.content)) {
            // With empty text content the question is audio only: the name is hidden and the audio
            // tip shown.
            view!!.findViewById<RichText>(R.id.tv_name).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.tv_audio_tip).visibility = View.VISIBLE
        } else {
            view!!.findViewById<RichText>(R.id.tv_name).setRichText(topic?.content)
            view!!.findViewById<TextView>(R.id.tv_audio_tip).visibility = View.GONE
        }

        if (type != 5) {
            showOptions()
        } else {
            showEssayQuestion()
        }

        //解析
        view!!.findViewById<RichText>(R.id.tv_analysis).setRichText(topic!!.analysis)

        //播放听力
        view!!.findViewById<ImageView>(R.id.iv_play).setOnClickListener {
            // A tap while this question's own audio is playing pauses it. Audio of another
            // question does not count, so the tap starts this one instead.
            if (topicActivity.isAudioPlaying() && topicActivity.getPlayingUrl() == audioUrl) {
                // The next tap takes the audioStarted branch below only while TopicActivity still
                // reports this URL as playing.
                topicActivity.pauseAudio()
                view!!.findViewById<ImageView>(R.id.iv_play).setImageResource(R.mipmap.bfan)
            } else {
                // Example: the first tap on a fresh page calls playAudio and sets audioStarted,
                // and a second tap during playback pauses. A third tap resumes, or in mode 2
                // enables auto play and replays. If another page's audio has taken the player
                // meanwhile, playAudio starts this one afresh.
                if (audioStarted && topicActivity.getPlayingUrl() == audioUrl) {
                    if (mode == 2) {
                        topicActivity.setAutoPlay(true)
                        topicActivity.replayAudio()
                    } else {
                        topicActivity.resumeAudio()
                    }
                } else {
                    topicActivity.playAudio(audioUrl, position)
                    audioStarted = true
                }
                view!!.findViewById<ImageView>(R.id.iv_play).setImageResource(R.mipmap.ztan)
            }
        }

        //重播
        view!!.findViewById<DarkImageButton>(R.id.iv_replay).setOnClickListener {
            // Replay does nothing until this page has started its own audio at least once.
            if (!audioStarted) return@setOnClickListener
            // After playback ended outside mode 2 the playOver event hid the play button, so it is
            // shown again with the pause icon before replaying.
            if (playOver) {
                view!!.findViewById<ImageView>(R.id.iv_play).visibility = View.VISIBLE
                view!!.findViewById<ImageView>(R.id.iv_play).setImageResource(R.mipmap.ztan)
                topicActivity.replayAudio()
            } else {
                topicActivity.replayAudio()
            }
        }
        // 根据播放器触摸状态将点击位置更改为当前播放准确位置
        view!!.findViewById<SeekBar>(R.id.sb_bar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Runs for user drags and also when progress events set the bar, so the label
                // always matches the thumb in the events' own unit.
                view!!.findViewById<TextView>(R.id.tv_start_time).text = DateUtil.formatTime(seekBar?.progress!!)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                seeking = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seeking = false
                val seekPosition = seekBar?.progress
                // Seeking is applied only on release and never in mode 2; a drag in mode 2 still
                // moves the thumb, and the next progress event moves it back.
                if (seekPosition != null && mode != 2) {
                    topicActivity.seekAudioTo(seekPosition)
                }
            }
        })

        //隐藏和显示音频控件，以及设置音频控件播放键和停止键的属性
        if (!ListUtils.isEmpty(topic?.audio_address)) {
            view!!.findViewById<LinearLayout>(R.id.ll_showAudio).visibility = View.VISIBLE
            when (mode) {
                2 -> {
                    //该模式下不显示重播键
                    view!!.findViewById<DarkImageButton>(R.id.iv_replay).visibility = View.GONE
                }
            }
            // Until the first progress event, the end label shows audio_duration scaled by 1000,
            // so 90 becomes formatTime(90000); progress events later overwrite it with the
            // player's length. A null duration throws at the !!.
            view!!.findViewById<TextView>(R.id.tv_end_time).text = DateUtil.formatTime(topic?.audio_duration!!.toLong() * 1000)

            //子试题不显示音频播放控件
            if (topic?.pid != "")
                if (topic?.pid!!.toInt() > 0) {
                    view!!.findViewById<LinearLayout>(R.id.ll_showAudio).visibility = View.GONE
                }
        } else {
            view!!.findViewById<LinearLayout>(R.id.ll_showAudio).visibility = View.GONE
        }


        // The else branch runs for essays and also for option types whose option list is empty.
        if (type != 5 && !ListUtils.isEmpty(optionViews)) {
            for ((option, value) in optionViews) {
                option.setOnClickListener {
                    // For types 1 and 4 every other option is cleared first, so at most one stays
                    // selected; tapping the selected one again clears it as well.
                    if (type == 1 || type == 4)
                        for ((otherView, otherOption) in optionViews) {
                            if (otherOption != value) {
                                otherOption.isSelect = false
                                otherView.findViewById<View>(R.id.iv_option_select).isSelected = otherOption.isSelect
                                selectedOptions.remove(otherOption)
                            }
                        }

                    //记录选中的选项
                    value.isSelect = !value.isSelect
                    option.findViewById<View>(R.id.iv_option_select).isSelected = value.isSelect
                    if (value.isSelect) {
                        if (-1 == selectedOptions.indexOf(value))
                            selectedOptions.add(value)
                    } else {
                        if (-1 != selectedOptions.indexOf(value))
                            selectedOptions.remove(value)
                    }

                    // u_answer is rebuilt from selectedOptions on every tap, before scoring.
                    topic?.u_answer = TopicHelper.joinOptionIds(selectedOptions)
                    // An EventHolder is posted only when checkAnswer returns true: the question is
                    // answered, the comparison result is not 0, and TopicHelper.isTimedMode(type)
                    // holds.
                    if (checkAnswer())
                        EventBus.getDefault().post(EventHolder())
                }
            }
        } else {
            //回答问答题
            view!!.findViewById<ContainsEmojiEditText>(R.id.et_respondence).addTextChangedListener(object : TextWatcher {
                // Every edit overwrites u_answer with the whole field text.
                override fun afterTextChanged(s: Editable?) {
                    if (!TextUtils.isEmpty(s.toString()))
                        topic?.u_answer = s.toString()
                    else
                        topic?.u_answer = ""
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })
            //判定对错
            view!!.findViewById<RadioButton>(R.id.rb_correct).setOnClickListener {
                // Marking by button needs no typed score: grade(false) turns isCorrect into the
                // full score or 0. If u_status is false grade resets the bean instead, and
                // refreshGradeView then changes nothing.
                topic?.isCorrect = true
                grade(false)
                refreshGradeView()
            }
            view!!.findViewById<RadioButton>(R.id.rb_error).setOnClickListener {
                topic?.isCorrect = false
                grade(false)
                refreshGradeView()
            }

            //设置当前分数
            view!!.findViewById<TextView>(R.id.tv_grade_score).setOnClickListener {
                showGradeDialog()
            }
        }


        //我的纠错内容
        view!!.findViewById<TextView>(R.id.tv_error_correction).setOnClickListener {
            MeAnswerAct.start(activity, topic)
        }

        //网友分享
        view!!.findViewById<SuperButton>(R.id.btn_netfriendshare).setOnClickListener {
            CommonListActiviy.start(activity, 102, topic)
        }

        //我的分享
        view!!.findViewById<SuperButton>(R.id.btn_myshare).setOnClickListener {
            showNoteDialog()
        }
    }

    /**
     * Input is capped at the question score truncated to an integer, so a score of 2.5 gives the
     * bounds 0 and 2. Cancel leaves u_score unchanged.
     */
    private fun showGradeDialog() {
        CommonDialog.Builder(activity)
                .setDialogView(R.layout.layout_grade_dialog)
                .setBuildChildListener(IDialog.OnBuildListener { dialog, view, _ ->
                    val et = view.findViewById<EditText>(R.id.et_content)
                    et.filters = arrayOf<InputFilter>(InputFilterMinMax(0, topic?.score!!.toDouble().toInt()))
                    view.findViewById<View>(R.id.bt_cancel).setOnClickListener {
                        dialog.dismiss()
                    }
                    view.findViewById<View>(R.id.bt_confirm).setOnClickListener {
                        saveScore(et)
                        dialog.dismiss()
                    }
                }).setGravity(Gravity.CENTER)
                .setScreenWidthP(0.75f)
                .setCancelableOutSide(false)
                .setCancelable(true)
                .show()
    }

    /**
     * Text that does not parse as a number is logged and u_score keeps its old value. grade(true)
     * still runs, so gradeState and isCorrect follow that old score.
     */
    private fun saveScore(et: EditText) {
        val s = et.text.trim()
        try {
            topic?.u_score = s.toString().toDouble()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        grade(true)
        refreshGradeView()
    }

    /**
     * Fetches this user's existing note before opening the editor. The dialog is built in
     * onFinish, so it opens on success and on failure, prefilled with the note text or left empty.
     */
    private fun showNoteDialog() {
        // Shared by the two callbacks: onSuccess stores the response data here and onFinish reads
        // it.
        var remoteNote: NetFriendShareBean? = null
        val params = HashMap<String, String?>()
        params["item_id"] = topic?.id
        params["type"] = "personal"
        params["app_random_id"] = App.getAgencyId()
        // Tagged with this fragment so onDestroyView can cancel it.
        OkGo.get<HttpResponse<NetFriendShareBean>>("https://api.quizbank.example/Quiz_app/User/view_note")
                .tag(this)
                .params(params)
                .execute(object : ApiCallback<HttpResponse<NetFriendShareBean>>(context, true, "加载评论中...") {
                    override fun onSuccess(response: Response<HttpResponse<NetFriendShareBean>>) {
                        remoteNote = response.body().data
                    }

                    override fun onFinish() {
                        super.onFinish()
                        CommonDialog.Builder(activity)
                                .setDialogView(R.layout.layout_share_dialog)
                                .setBuildChildListener(IDialog.OnBuildListener { dialog, view, _ ->
                                    view.findViewById<EditText>(R.id.et_content).setText(if (remoteNote == null) "" else remoteNote?.content)
                                    view.findViewById<View>(R.id.btn_cancel_publish).setOnClickListener {
                                        dialog.dismiss()
                                    }
                                    view.findViewById<View>(R.id.btn_publish).setOnClickListener {
                                        // publishNote reads the text before the dialog is
                                        // dismissed on the next line.
                                        publishNote(view.findViewById(R.id.et_content))
                                        dialog.dismiss()
                                    }
                                }).setGravity(Gravity.BOTTOM)
                                .setScreenWidthP(1f)
                                .setCancelableOutSide(false)
                                .setCancelable(true)
                                .show()
                    }
                })

    }

    /**
     * Sends the note as a GET with query parameters. source_type and source_id fall back to
     * TopicClient's realSourceName and realSourceId when the bean leaves them empty. The try only
     * covers building the request; network failures arrive in onError, and an empty note is sent
     * as it is.
     */
    private fun publishNote(et: EditText) {
        try {
            // The predicate trim strips every character at or below a space, control characters
            // included.
            val s = et.text.toString().trim { it <= ' ' }
            val params = HashMap<String, String?>()
            params["content"] = s
            params["item_id"] = topic?.id
            params["app_random_id"] = App.getAgencyId()
            if (ListUtils.isEmpty(topic?.source_type))
                params["source_type"] = TopicClient.getInstance().realSourceName
            else
                params["source_type"] = topic?.source_type

            if (ListUtils.isEmpty(topic?.source_id))
                params["source_id"] = TopicClient.getInstance().realSourceId
            else
                params["source_id"] = topic?.source_id

            OkGo.get<HttpResponse<kotlin.Any>>("https://api.quizbank.example/Quiz_app/User/add_note").tag(this).params(params).execute(object : ApiCallback<HttpResponse<kotlin.Any>>(context, true, "正在发布中...") {
                override fun onSuccess(response: Response<HttpResponse<kotlin.Any>>) {
                    ToastUtils.show("发布成功，请等待审核")
                }

                override fun onError(response: Response<HttpResponse<Any>>) {
                    super.onError(response)
                    ToastUtils.show("发布失败")
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Example for a question worth 5: a correct mark with grade(false) sets gradeState 1 and
     * u_score 5.0, and a manual entry of 0 sets gradeState 2 and isCorrect false. An unanswered
     * bean is reset to gradeState 0, score 0.0 and not correct, whatever was chosen.
     */
    private fun grade(isManual: Boolean) {
        if (topic!!.isU_status!!) {
            if (isManual) {
                //手动评分完成
                topic?.gradeState = 2
                topic?.isCorrect = topic?.u_score!! > 0
            } else {
                //自动评分完成
                topic?.gradeState = 1
                topic?.u_score = if (topic!!.isCorrect!!) topic?.score!!.toDouble() else 0.0
            }
        } else {
            topic?.gradeState = 0
            topic?.u_score = 0.0
            topic?.isCorrect = false
        }
    }

    /**
     * Scoring is all or nothing: a comparison result of 1 gives the full score, while 0 and any
     * other result give 0.0. The return value only decides whether bindContent posts an
     * EventHolder.
     */
    private fun checkAnswer(): Boolean {
        //如果没有作答跳过判断
        if (!topic!!.isU_status!!) return false
        when (TopicHelper.compareOptionLists(correctOptions, selectedOptions)) {
            0 -> {
                //选择错误
                topic?.isCorrect = false
                topic?.u_score = 0.0
                return false
            }
            1 -> {
                //选择正确
                topic?.isCorrect = true
                topic?.u_score = topic?.score!!.toDouble()
                return TopicHelper.isTimedMode(type)
            }
            else -> {
                //选择部分正确
                topic?.isCorrect = false
                topic?.u_score = 0.0
                return TopicHelper.isTimedMode(type)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showEssayQuestion() {
        view!!.findViewById<LinearLayout>(R.id.ll_essay_question).visibility = View.VISIBLE
        view!!.findViewById<LinearLayout>(R.id.ll_option).visibility = View.GONE
        // Essays have no options, so the statistics line gets the fallback text directly.
        fallibleOptions.append("无")
        view!!.findViewById<TextView>(R.id.tv_score).text = "总分：" + topic?.score + "分"
        // The saved answer is put back only when u_status marks the question as answered.
        if (topic!!.isU_status!!) {
            //如果已经保存过问答题答案记录，则设置到editText。
            view!!.findViewById<ContainsEmojiEditText>(R.id.et_respondence).setText(topic?.u_answer)
            //使光标定位到文本框末尾
            view!!.findViewById<ContainsEmojiEditText>(R.id.et_respondence).setSelection(view!!.findViewById<ContainsEmojiEditText>(R.id.et_respondence).text.length)
        }
    }

    /**
     * The grading panel shows only when TopicClient is in grading state, the question is answered
     * and gradeState is not 3. Practice mode then offers the correct or wrong buttons, and any
     * other mode the score entry; every other case hides the panel.
     */
    private fun showJudgeLayout() {

        if (TopicClient.getInstance().isGradingstate) {
            if (topic!!.isU_status!!) {
                if (topic?.gradeState != 3) {
                    view!!.findViewById<FrameLayout>(R.id.fl_judge_parent).visibility = View.VISIBLE
                    if (TopicClient.getInstance().isPracticeMode) {
                        view!!.findViewById<LinearLayout>(R.id.ll_judge_correct_or_error).visibility = View.VISIBLE
                        view!!.findViewById<LinearLayout>(R.id.ll_grade).visibility = View.GONE

                    } else {
                        view!!.findViewById<LinearLayout>(R.id.ll_judge_correct_or_error).visibility = View.GONE
                        view!!.findViewById<LinearLayout>(R.id.ll_grade).visibility = View.VISIBLE
                    }
                    // Restores the saved grade into the controls just made visible.
                    refreshGradeView()
                    return
                }
            }
        }
        view!!.findViewById<FrameLayout>(R.id.fl_judge_parent).visibility = View.GONE
    }

    /**
     * Only gradeState 1 and 2 change the controls; any other state leaves them as they are. With
     * state 1 a null isCorrect throws at the !!.
     */
    private fun refreshGradeView() {
        topic?.let {
            if (it.gradeState == 1) {
                if (it.isCorrect!!) {
                    view!!.findViewById<RadioButton>(R.id.rb_correct).isChecked = true

                } else {
                    view!!.findViewById<RadioButton>(R.id.rb_error).isChecked = true
                }
            } else if (it.gradeState == 2) {
                // u_score is a Double, so a score of 3 shows as 3.0.
                view!!.findViewById<TextView>(R.id.tv_grade_score).text = it.u_score.toString()
            }
        }
    }

    // 显示选项
    private fun showOptions() {
        view!!.findViewById<LinearLayout>(R.id.ll_essay_question).visibility = View.GONE
        view!!.findViewById<LinearLayout>(R.id.ll_option).visibility = View.VISIBLE
        var option: TopicOption? //选项
        for (i in 0 until topic!!.options!!.size) {
            option = topic?.options!![i]
            option?.isCorrect = isCorrectOption(option?.id) //标记选项是否正确
            option?.isSelect = isSelectedOption(option?.id) //标记选项是否被选择
            if (option!!.isCorrect!!) correctOptions.add(option) //记录正确的选项
            if (option.isSelect)
                selectedOptions.add(option) //记录被选择的选项
            // Throws if the bean has no fallible value.
            if (topic!!.fallible!!.contains(option.id)) { //记录易错的选项
                fallibleOptions.append(option.opt).append(".")
            }

            val optionView = View.inflate(context, R.layout.radio_option, null)
            optionView.findViewById<RichText>(R.id.tv_option_content).setRichText(option.content)
            // Types 2 and 3 use square markers, and every other type the checkbox drawable.
            if (type == 2 || type == 3)
                optionView.findViewById<View>(R.id.iv_option_select).background = ContextCompat.getDrawable(context!!, R.drawable.topic_square_select)
            else
                optionView.findViewById<View>(R.id.iv_option_select).background = ContextCompat.getDrawable(context!!, R.drawable.topic_option_checkbox)
            optionView.findViewById<TextView>(R.id.iv_option_select).text = option.opt
            optionView.findViewById<View>(R.id.iv_option_select).isSelected = option.isSelect
            optionViews[optionView] = option
            view!!.findViewById<LinearLayout>(R.id.ll_option).addView(optionView)
        }
        // Example: fallible options A and C build "A.C.", and dropping the trailing dot gives
        // "A.C". With none the buffer is empty and gets the fallback text.
        if (fallibleOptions.length > 1)
            fallibleOptions.deleteCharAt(fallibleOptions.length - 1)
        else
            fallibleOptions.append("无")
    }

    // 显示答案和答案解析
    @SuppressLint("SetTextI18n")
    fun showAnalysis() {
        // Setting the flag first makes a later rebuild through initView reveal the analysis again.
        topic?.isShowAnalysis = true
        showJudgeLayout()
        view!!.findViewById<LinearLayout>(R.id.ll_topic_analysis).visibility = View.VISIBLE
        view!!.findViewById<RichText>(R.id.tv_analysis).setRichText(topic?.analysis)
        // fallibleOptions must already be built, which holds because initView calls this only
        // after bindContent.
        view!!.findViewById<TextView>(R.id.tv_statistic_analysis).text = ("统计：该题被作答" + topic?.done_count + "次，正确率"
                + topic?.right_rate + "，易错项为" + fallibleOptions)
        // 显示正确答案和你的答案
        if (type != 5) {
            view!!.findViewById<LinearLayout>(R.id.ll_total_answer).orientation = LinearLayout.HORIZONTAL
            view!!.findViewById<RichText>(R.id.tv_answer).text = TopicHelper.joinOptionOpts(correctOptions)
            view!!.findViewById<TextView>(R.id.tv_answer_you).text = TopicHelper.joinOptionOpts(selectedOptions)
            // Rows are disabled so taps can no longer change the answer. Selected options turn
            // green or red by correctness and unselected correct ones turn green; unselected wrong
            // options keep their look.
            if (!optionViews.isEmpty()) {
                for ((view, value) in optionViews) {
                    view.isEnabled = false
                    if (value.isSelect) {
                        view.findViewById<TextView>(R.id.iv_option_select).setTextColor(ContextCompat.getColor(activity!!, R.color.white))
                        if (value.isCorrect!!) {
                            if (type == 2 || type == 3)
                                view.findViewById<View>(R.id.iv_option_select).background = ContextCompat.getDrawable(activity!!, R.drawable.topic_square_green_bg)
                            else
                                view.findViewById<View>(R.id.iv_option_select).background = ContextCompat.getDrawable(activity!!, R.drawable.topic_green_bg)
                        } else {
                            if (type == 2 || type == 3)
                                view.findViewById<View>(R.id.iv_option_select).background = ContextCompat.getDrawable(activity!!, R.drawable.topic_square_red_bg)
                            else
                                view.findViewById<View>(R.id.iv_option_select).background = ContextCompat.getDrawable(activity!!, R.drawable.topic_red_bg)
                        }
                    } else {
                        if (value.isCorrect!!) {
                            view.findViewById<TextView>(R.id.iv_option_select).setTextColor(ContextCompat.getColor(activity!!, R.color.white))
                            if (type == 2 || type == 3)
                                view.findViewById<View>(R.id.iv_option_select).background = ContextCompat.getDrawable(activity!!, R.drawable.topic_square_green_bg)
                            else
                                view.findViewById<View>(R.id.iv_option_select).background = ContextCompat.getDrawable(activity!!, R.drawable.topic_green_bg)
                        }
                    }
                }
            }

        } else {
            // Essays show the reference answer and the saved text; the edit field is disabled and
            // hidden.
            view!!.findViewById<LinearLayout>(R.id.ll_total_answer).orientation = LinearLayout.VERTICAL
            view!!.findViewById<RichText>(R.id.tv_answer).setRichText(topic?.answer)
            view!!.findViewById<TextView>(R.id.tv_answer_you).text = topic?.u_answer
            view!!.findViewById<ContainsEmojiEditText>(R.id.et_respondence).isEnabled = false
            view!!.findViewById<ContainsEmojiEditText>(R.id.et_respondence).hint = ""
            view!!.findViewById<ContainsEmojiEditText>(R.id.et_respondence).visibility = View.GONE
        }


    }

    // 清除选项相关的数据
    private fun clearOptions() {
        // Empties the rows and every list, so a rebind neither appends duplicates nor keeps stale
        // selections.
        view!!.findViewById<LinearLayout>(R.id.ll_option).removeAllViews()
        optionViews.clear()
        selectedOptions.clear()
        correctOptions.clear()
        fallibleOptions.setLength(0)
    }

    private fun isCorrectOption(optionId: String?): Boolean {
        // The !! throws when optionId is null or the topic has no answer. The answer lists option
        // ids joined with commas, and the id must be one of them.
        return optionId?.let { topic?.answer?.split(",")?.contains(it) }!!
    }

    private fun isSelectedOption(optionId: String?): Boolean {
        // The same id test against u_answer, so a bean with null u_answer throws here.
        return optionId?.let { topic?.u_answer?.split(",")?.contains(it) }!!
    }

    /**
     * arguments must be set, and position must be a valid index into TopicClient's list or this
     * throws; a missing position defaults to 0. audioUrl keeps its previous value when the bean
     * has no audio_address.
     */
    private fun loadArguments() {
        val args = arguments
        position = args!!.getInt(TOPIC_POS_KEY, 0)//获取列表位置

        val client = TopicClient.getInstance()
        val topics = client.topic
        topic = topics[position]

        mode = args.getInt(PRACTICE_MODE_KEY, 0)//获取练习模式

        type = topic?.type!!
        topic?.audio_address?.let {
            audioUrl = it
        }
    }

    /**
     * Cancels note requests tagged with this fragment and unregisters from EventBus; onViewCreated
     * registers again if the view is recreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        OkGo.cancelTag(OkGo.getInstance().okHttpClient, this)
        EventBus.getDefault().unregister(this)
    }

    /**
     * third carries a question position, and each page ignores events for other positions. For
     * "progress", second is the length and first the elapsed value, and both go to the bar and
     * labels unless the user is dragging.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun recieveEvnet(event: ValueSpec) {
        event.label?.let {
            when (it) {
                "playOver" -> {
                    //播放完毕：该模式下切换按钮图标，否则隐藏播放按钮
                    if (mode == 2 && event.third == position) {
                        view!!.findViewById<ImageView>(R.id.iv_play).setImageResource(R.mipmap.cban)
                    } else if (event.third == position) {
                        view!!.findViewById<ImageView>(R.id.iv_play).visibility = View.GONE
                        playOver = true
                    }
                }
                "progress" -> {

                    if (!seeking && event.third == position) {
                        view!!.findViewById<SeekBar>(R.id.sb_bar).max = event.second
                        view!!.findViewById<SeekBar>(R.id.sb_bar).progress = event.first
                        view!!.findViewById<TextView>(R.id.tv_start_time).text = DateUtil.formatTime(event.first)
                        view!!.findViewById<TextView>(R.id.tv_end_time).text = DateUtil.formatTime(event.second)
                    }
                }
                "start" -> {
                }
            }
        }
    }

    /**
     * When the page becomes visible while another question's audio plays, its controls are reset
     * to zero with the play icon, because progress events for other positions were ignored. It
     * returns early when nothing plays or when this question's audio is the one playing.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && !ListUtils.isEmpty(audioUrl)) { //用户切换到当前试题
            if (!topicActivity.isAudioPlaying()) return
            if (topicActivity.getPlayingUrl() == audioUrl) return
            view!!.findViewById<TextView>(R.id.tv_start_time).text = "00:00"
            view!!.findViewById<SeekBar>(R.id.sb_bar).progress = 0
            view!!.findViewById<ImageView>(R.id.iv_play).setImageResource(R.mipmap.bfan)
        }
    }
}
