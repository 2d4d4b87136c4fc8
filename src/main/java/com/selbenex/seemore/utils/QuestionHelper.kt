/*
 * Drives the question-and-answer header and card list of a chat with one friend. Loading fetches
 * the friend's question records, derives a status from the newest one, and updateHeader shows
 * either bouncing loading dots or a status icon. While it is the user's turn to ask or answer, the
 * heart pulses and reschedules itself through HeartBeatEndRunnable. When the newest record is the
 * user's own and has no questions yet, it is held in tempRecord while candidate questions are
 * fetched, then put at the front. Adapter callbacks either reload or switch to WaitingAnswer. Each
 * score update animates the wave and may fire a bubble.
 */
package com.selbenex.seemore.utils

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.selbenex.seemore.R
import com.selbenex.seemore.adapter.ChatQuestionAdapter
import com.selbenex.seemore.bean.QuestionEntity
import com.selbenex.seemore.bean.QuestionRecordEntity
import com.selbenex.seemore.enums.ChatAdvanced
import com.selbenex.seemore.model.repository.FriendRepository
import com.selbenex.seemore.model.retrofit.MySubscriber
import com.selbenex.seemore.ui.chat.ChatContract
import com.selbenex.seemore.utils.QuestionHelper.QuestionStatus.*
import com.selbenex.seemore.widget.BubbleAnimatorView
import com.selbenex.seemore.widget.CardLayoutManager
import com.selbenex.seemore.widget.CardSnapHelper
import com.john.waveview.WaveView
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.message.TextMessage
import org.normerix.fropreject.util.gone
import org.normerix.fropreject.util.isShow
import org.normerix.fropreject.util.show

class QuestionHelper(
    private var chatView: ChatContract.ChatView?,
    private var friendId: Long,
    private var friendAvatar: String,
    questionHeader: ViewGroup,
    private val questionList: RecyclerView
) {

    /**
     * Starts in Loading so header clicks cannot toggle the list before the first records arrive;
     * updateHeader reads it to choose between dots and icon.
     */
    private var currentStatus = QuestionStatus.Loading
    /**
     * Last score received; stays 0 until the first page arrives, and while it is 0 no bubble is
     * shown.
     */
    private var score = 0
    /**
     * Records newest first; index 0 decides the header status. The same list is handed to the
     * adapter through setNewData.
     */
    private val recordList = arrayListOf<QuestionRecordEntity.QuestionRecord>()

    private val questionAdapter by lazy { ChatQuestionAdapter(friendId, friendAvatar) }

    private val loading: ViewGroup
    private val questionStatus: ImageView
    private val poke: ImageView
    internal val heart: ViewGroup
    private val wave: WaveView
    private val bubble:BubbleAnimatorView

    private val scoreUpdate = ValueAnimator()
    internal var heartBeat: ValueAnimator
    private val loadingAnimation: ValueAnimator = ValueAnimator()
    /**
     * Newest own record without questions, kept out of recordList until loadingQuestionList
     * delivers its candidate questions.
     */
    private var tempRecord: QuestionRecordEntity.QuestionRecord? = null

    /**
     * Checked at the end of every beat, so leaving these two states stops the pulse loop after the
     * current beat.
     */
    internal val needHeartBeat
        get() = currentStatus == PrepQuestion || currentStatus == Answer

    fun load() {
        if (chatView != null) {
            onLoadData()
        }
    }

    /**
     * Emptying recordList makes the next setQuestionRecord take its first-load branch for the new
     * friend; the adapter is switched to the new friend before reloading.
     */
    fun reset(friendId: Long, friendAvatar: String) {
        this.friendId = friendId
        this.friendAvatar = friendAvatar
        questionList.gone()
        recordList.clear()
        questionAdapter.setNewData(recordList)
        questionAdapter.resetFriend(friendId, friendAvatar)
        onLoadData()
    }

    /**
     * Header goes to Loading before the request, so clicks are ignored until a result or an error
     * changes the status.
     */
    private fun onLoadData() {
        val activity = questionList.context as Activity
        activity.isDestroyed

        currentStatus = Loading
        updateHeader()
        loadingQuestionRecordList()
    }

    init {
        // The list toggles only after loading and when there is at least one record;
        // advanced(None) is called on every click.
        questionHeader.setOnClickListener {
            if (currentStatus != Loading && recordList.isNotEmpty()) {
                questionList.visibility = if (questionList.isShow)
                    View.GONE
                else
                    View.VISIBLE
            }
            chatView?.advanced(ChatAdvanced.None)
        }

        loading = questionHeader.findViewById(R.id.loading)
        questionStatus = questionHeader.findViewById(R.id.questionStatus)
        poke = questionHeader.findViewById(R.id.poke)

        heart = questionHeader.findViewById(R.id.heart)
        wave = questionHeader.findViewById(R.id.wave)
        bubble = questionHeader.findViewById(R.id.bubble)

        // Moves the wave's progress from the previous score to the new one over one second.
        scoreUpdate.addUpdateListener { wave.progress = it.animatedValue as Int }
        scoreUpdate.duration = 1000

        //动画长度为1400ms
        heartBeat = ValueAnimator.ofFloat(1.0F, 0.8F, 1.5F, 1.0F, 1.25F, 1.0F, 1.1F, 1.0F)
        // After the 700 ms start delay, the scale follows the keyframes above: a dip to 0.8, a
        // peak at 1.5, then smaller rebounds to 1.25 and 1.1 before settling at 1.0.
        heartBeat.duration = 700
        heartBeat.startDelay = 700
        heartBeat.interpolator = AccelerateDecelerateInterpolator()
        heartBeat.addUpdateListener {
            // The pivot is set on every frame, so scaling stays centred even when the heart is
            // laid out after the animator was built.
            heart.pivotX = heart.width / 2.0F//获取轴心点X坐标
            heart.pivotY = heart.height / 2.0F//获取轴心点Y坐标
            heart.scaleX = it.animatedValue as Float
            heart.scaleY = it.animatedValue as Float
        }

        heartBeat.addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator?) {
                // A new beat starts 3000 ms after the previous one ends, plus the 700 ms start
                // delay, so beats come about every 4.4 s while needHeartBeat holds.
                if (needHeartBeat) heart.postDelayed(HeartBeatEndRunnable(this@QuestionHelper), 3000L)
            }

            override fun onAnimationRepeat(animation: Animator?) {

            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationStart(animation: Animator?) {

            }

        })

        // Counts repeats, so each 180 ms cycle bounces the next child; with 3 children, cycles
        // 0,1,2,3 move children 0,1,2,0.
        var current = 0
        // Each cycle lifts a child 10 dp and drops it back to 0.
        loadingAnimation.setFloatValues(0F, -SizeUtils.dp2px(10F).toFloat(), 0F)
        loadingAnimation.duration = 180
        loadingAnimation.repeatMode = ValueAnimator.RESTART
        loadingAnimation.repeatCount = ValueAnimator.INFINITE

        loadingAnimation.addUpdateListener {
            val child = loading.getChildAt(current % loading.childCount)
            child.translationY = it.animatedValue as Float
        }

        loadingAnimation.addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator?) {

            }

            override fun onAnimationRepeat(animation: Animator?) {
                current++
            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationStart(animation: Animator?) {

            }

        })

        questionAdapter.setChatView(chatView)
        // A finished answer triggers a full reload; a finished question only flips the header to
        // WaitingAnswer, without a request.
        questionAdapter.onAnswerComplete = { onLoadData() }
        questionAdapter.onQuestionComplete = {
            currentStatus = WaitingAnswer
            updateHeader()
        }
        questionList.adapter = questionAdapter
        questionList.layoutManager = CardLayoutManager()
        val snapHelper = CardSnapHelper()
        snapHelper.attachToRecyclerView(questionList)

        // During the user's own turn a toast reminds them; while waiting, a text is sent to
        // MessageUtil.currentFriendId rather than friendId. Complete and Loading do nothing.
        poke.setOnClickListener {
            when (currentStatus) {
                PrepQuestion -> ToastUtils.showShort("该你提问啦")
                Answer -> ToastUtils.showShort("该你回答问题啦")
                WaitingQuestion -> {
                    val textMessage = TextMessage.obtain("该你提问啦，记得选个有趣的问题")
                    val message = Message.obtain(
                        MessageUtil.currentFriendId.toString(),
                        Conversation.ConversationType.PRIVATE,
                        textMessage
                    )
                    MessageUtil.sendMessage(message)
                }
                WaitingAnswer -> {
                    val textMessage = TextMessage.obtain("快回答问题，我等到花儿都谢啦")
                    val message = Message.obtain(
                        MessageUtil.currentFriendId.toString(),
                        Conversation.ConversationType.PRIVATE,
                        textMessage
                    )
                    MessageUtil.sendMessage(message)
                }
                else -> {}
            }
        }
    }

    private fun updateHeader() {
        // The heart start is posted to the UI thread because this can run from a network callback,
        // and only when the heart's context is an Activity.
        if (currentStatus == PrepQuestion || currentStatus == Answer) {
            if (heart.context as? Activity != null) {
                (heart.context as Activity).runOnUiThread {
                    heartBeat.start()
                }
            }
        }

        if (currentStatus == Loading) {
            loading.show()
            questionStatus.gone()
            loadingAnimation.start()
        } else {
            loading.gone()
            questionStatus.show()
            loadingAnimation.cancel()
            // WaitingQuestion and Complete both keep this default wait-question icon.
            var id = R.drawable.ic_question_status_wait_question
            when (currentStatus) {
                PrepQuestion -> id = R.drawable.ic_question_status_question
                Answer -> id = R.drawable.ic_question_status_answer
                WaitingAnswer -> id = R.drawable.ic_question_status_wait_answer
                else -> {}
            }
            questionStatus.setImageResource(id)
        }
    }

    private fun loadingQuestionRecordList() {
        FriendRepository.getQuestionRecordList(friendId)
            .subscribe(object :
                MySubscriber<QuestionRecordEntity>() {
                // Null data is ignored, which leaves the header in Loading.
                override fun next(data: QuestionRecordEntity?) {
                    data?.run {
                        setQuestionRecord(this)
                    }
                }

                // The header leaves Loading for the newest record's status held so far, and the
                // error is shown.
                override fun error(error: Throwable) {
                    currentStatus = if (recordList.isEmpty()) Complete else questionStatus(recordList[0])
                    updateHeader()
                    chatView?.showError(error)
                }

            })
    }

    private fun loadingQuestionList() {
        FriendRepository.getQuestion(friendId)
            .subscribe(object :
                MySubscriber<java.util.ArrayList<QuestionEntity>>() {
                override fun next(data: java.util.ArrayList<QuestionEntity>?) {
                    data?.run {
                        setQuestionData(this)
                    }
                }

                // A failed fetch adds nothing, so any held tempRecord stays out of the list.
                override fun error(error: Throwable) {
                }

            })
    }

    /**
     * Attaches the fetched questions to the held record and puts it at the front of both
     * recordList and the adapter; if no record is held, nothing happens.
     */
    fun setQuestionData(data: ArrayList<QuestionEntity>) {
        tempRecord?.prepQuestions = data
        tempRecord?.run {
            recordList.add(0, this)
            questionAdapter.addData(this)
        }
    }

    fun setQuestionRecord(data: QuestionRecordEntity) {
        // Expects a non-empty page with the newest record first, since element 0 sets the status.
        val tempQuestionList = data.pageResponse.data

        val item = tempQuestionList[0]
        currentStatus = questionStatus(item)

        // First load adopts the whole page; if the newest record is the user's own and has no
        // questions, it is taken out and held while its questions load.
        if (recordList.isEmpty()) {
            recordList.addAll(tempQuestionList)
            if (recordList[0].consumerId == AppUtil.getUserId()) {
                if (recordList[0].questions == null) {
                    tempRecord = recordList.removeAt(0)
                    loadingQuestionList()
                }
            }
            questionAdapter.setNewData(recordList)
        } else {
            // If the user was waiting for an answer, the front card is replaced by the server's
            // record with the same id, so the answer shows.
            if (questionStatus(recordList[0]) == WaitingAnswer) {
                val resultRecord =
                    tempQuestionList.firstOrNull { it.id == recordList[0].id }
                if (resultRecord != null) {
                    questionAdapter.getData()[0] = resultRecord
                    questionAdapter.updateNewest(resultRecord)
                }
            }
            // A new newest record is held for question fetching when it is the user's turn to pick
            // questions, and is prepended otherwise; the same id with a changed status replaces
            // the front entry.
            if (recordList[0].id != item.id) {
                if (item.consumerId == AppUtil.getUserId() && item.questions == null) {
                    tempRecord = item
                    loadingQuestionList()
                } else {
                    recordList.add(0, item)
                    questionAdapter.addData(item)
                }
            } else if (questionStatus(recordList[0]) != questionStatus(item)) {
                recordList[0] = item
                questionAdapter.getData()[0] = item
                questionAdapter.updateNewest(item)
            }
        }


        // Below 20 the wave is set to 20 at once; otherwise it animates, e.g. 30 to 45 runs
        // 30..45, and a first page scoring 50 runs 0..50.
        if (data.score < 20) {
            wave.progress = 20
        } else {
            scoreUpdate.setIntValues(score, data.score)
            scoreUpdate.start()
        }
        // Fires only when a previous score exists and has changed; the flag is true when the score
        // rose, so 45 to 40 calls start(false).
        if (score != 0 && data.score != score) {
            bubble.start(data.score>score)
        }
        // Stored before updateHeader, so the next page animates from this value.
        score = data.score
        updateHeader()    //更新爱心动画
    }

    /**
     * 级别是否改变
     */
    private fun isLevelChanged(score:Int,newScore:Int):Boolean{
        // 20 and 21 differ (Level2 versus Level3); 11 and 20 do not.
        val level = getLevel(score)
        val newLevel = getLevel(newScore)
        return level!=newLevel
    }

    /**
     * 通过分数获取级别
     */
    private fun getLevel(score:Int):ScoreLevel{
       // Bands 0-10, 11-20, 21-40, 41-60 and 61-80 map to Level1 through Level5; every other
       // value, including 81-99, 100 and negatives, maps to Level6.
       return when(score){
           in 0..10 -> ScoreLevel.Level1
           in 11..20 -> ScoreLevel.Level2
           in 21..40 -> ScoreLevel.Level3
           in 41..60 -> ScoreLevel.Level4
           in 61..80 -> ScoreLevel.Level5
           100->ScoreLevel.Level6
           else->ScoreLevel.Level6
       }
    }

    private fun questionStatus(questionRecord: QuestionRecordEntity.QuestionRecord): QuestionStatus {
        // An answered record is Complete whoever asked. Otherwise, if the user asked, it is
        // PrepQuestion with no questions and WaitingAnswer with them; if the friend asked, it is
        // WaitingQuestion and Answer.
        return if (questionRecord.answerId != null) {
            QuestionStatus.Complete
        } else if (questionRecord.consumerId == AppUtil.getUserId()) {
            if (questionRecord.questions == null) PrepQuestion else WaitingAnswer
        } else {
            if (questionRecord.questions == null) WaitingQuestion else Answer
        }
    }

    /**
     * Clears the view here and in the adapter, so later showError and advanced calls are skipped
     * and load does nothing.
     */
    fun detachView() {
        questionAdapter.setChatView(null)
        chatView = null
    }

    enum class QuestionStatus {
        PrepQuestion,//提问
        Answer,//回答
        WaitingQuestion,//(我)等待提问
        WaitingAnswer,//(我)等待回答
        Complete,//回答完成
        Loading//加载中
    }

    enum class ScoreLevel{
        Level1,
        Level2,
        Level3,
        Level4,
        Level5,
        Level6
    }
}
