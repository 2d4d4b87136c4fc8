/*
 * Shows question records as colored cards in a RecyclerView: the record's consumer picks one of
 * the prepared questions, and the other user picks one of that question's answers. Binding paints
 * a gradient card from the record's color index, then setView picks the waiting, picking or
 * question-and-answer layout by comparing consumerId with the current user and checking whether a
 * question is set. A click writes the choice into the record at once, sends it through
 * FriendRepository, and undoes it if the request fails. New records go in at position 0, so
 * position 0 is the newest record, and its holder is kept for updateNewest.
 */
package com.selbenex.seemore.adapter

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.selbenex.seemore.R
import com.selbenex.seemore.bean.QuestionRecordEntity
import com.selbenex.seemore.model.repository.FriendRepository
import com.selbenex.seemore.model.retrofit.MySubscriber
import com.selbenex.seemore.ui.chat.ChatContract
import com.selbenex.seemore.utils.AppUtil
import com.selbenex.seemore.utils.GlideUtil
import com.selbenex.seemore.widget.CardLayoutManager
import com.selbenex.seemore.widget.TriangleView

import org.normerix.fropreject.util.gone
import org.normerix.fropreject.util.show

/**
 * friendId is sent with every question and answer request, and friendAvatar is drawn for records
 * the current user did not consume; resetFriend replaces both.
 */
class ChatQuestionAdapter(private var friendId: Long, private var friendAvatar: String) : RecyclerView.Adapter<ViewHolder>() {

    private val mData = ArrayList<QuestionRecordEntity.QuestionRecord>()

    /**
     * While this is null, onBindViewHolder returns at once and leaves the holder unbound, so
     * setChatView has to be called before items are bound.
     */
    private var chatView: ChatContract.ChatView? = null

    /**
     * Holder most recently bound at position 0; updateNewest rebinds only this holder.
     */
    private var newestHolder: ViewHolder? = null

    /**
     * Set in onAttachedToRecyclerView; both addData overloads read it, so calling them before the
     * adapter is attached throws UninitializedPropertyAccessException.
     */
    private lateinit var recyclerView: RecyclerView

    /**
     * Invoked only after the question request for a pick succeeds.
     */
    var onQuestionComplete: (() -> Unit)? = null

    /**
     * Invoked only after the answer request for a pick succeeds.
     */
    var onAnswerComplete: (() -> Unit)? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(group.context).inflate(R.layout.item_chat_question, null)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        chatView ?: return
        val data = mData[position]
        if (position == 0) {
            newestHolder = holder
        }

        // Gives the gradient colors for the card and the highlight color used for picked text, or
        // null for an unknown color index.
        val questionStyle = getQuestionStyle(data.color)

        val gradientDrawable = GradientDrawable()
        gradientDrawable.shape = GradientDrawable.RECTANGLE
        // The 14dp radius is converted to pixels for the current screen density.
        gradientDrawable.cornerRadius = SizeUtils.dp2px(14F).toFloat()
        gradientDrawable.orientation = GradientDrawable.Orientation.TL_BR
        gradientDrawable.colors = questionStyle?.first
        holder.itemView.findViewById<FrameLayout>(R.id.questionCard).background = gradientDrawable

        setView(data, holder, questionStyle)
    }

    // Shows the waiting hint, the question picker, or the chosen question with its answers
    private fun setView(data: QuestionRecordEntity.QuestionRecord, holder: ViewHolder, questionStyle: Pair<IntArray, String>?) {
        // A record with no question yet shows the waiting hint to the friend and the question
        // picker to its consumer; once a question is set, both sides see the question with its
        // answers.
        if (data.consumerId != AppUtil.getUserId() && data.questions == null) {
            holder.questionContainer.gone()
            holder.questionList.gone()
            holder.waitQuestion.show()
        } else if (data.consumerId == AppUtil.getUserId() && data.questions == null) {
            holder.questionContainer.gone()
            holder.questionList.show()
            holder.waitQuestion.gone()
            setQuestionList(data, holder, questionStyle)
        } else if (data.questions != null) {
            holder.questionContainer.show()
            holder.questionList.gone()
            holder.waitQuestion.gone()
            setQuestionAndAnswer(data, holder, questionStyle)
        } else if (data.answerId != null) {
            holder.questionContainer.show()
            holder.questionList.gone()
            holder.waitQuestion.gone()
            setQuestionAndAnswer(data, holder, questionStyle)
        }
    }

    private fun setQuestionList(data: QuestionRecordEntity.QuestionRecord, holder: ViewHolder, questionStyle: Pair<IntArray, String>?) {
        // The three arrays are parallel, so index i addresses the same slot in each.
        val questionList = arrayOf(holder.question1, holder.question2, holder.question3)
        val questionTextList = arrayOf(holder.text1, holder.text2, holder.text3)
        val questionLayouts = arrayOf(holder.questionLayout1, holder.questionLayout2, holder.questionLayout3)
        // At most three prepared questions are shown, one per slot; unused slots are blanked.
        questionList.forEach {
            // Recycled holders may still carry a previous record's text and listener, so every
            // slot is cleared before the new record fills it.
            it.text = ""
            it.setOnClickListener(null)
        }
        data.prepQuestions.forEachIndexed { i, questionEntity ->
            if (i < 3) {
                questionList[i].text = questionEntity.content
                questionLayouts[i].isSelected = false
                questionList[i].setTextColor(Color.WHITE)
                questionTextList[i].setTextColor(Color.WHITE)
                questionList[i].setOnClickListener(object : View.OnClickListener {
                    override fun onClick(qView: View) {
                        // The question is stored before the request is sent, so this also blocks a
                        // second pick while the first is still pending.
                        if (data.questions != null) {
                            return
                        }
                        // Optimistic pick: the record and the slot are marked now and restored
                        // below if the request fails.
                        data.questions = questionEntity
                        (qView as? TextView)?.setTextColor(Color.parseColor(questionStyle?.second ?: "#ffffff"))

                        questionTextList[i].setTextColor(Color.parseColor(questionStyle?.second ?: "#ffffff"))
                        questionLayouts[i].isSelected = true

                        // On success the picker is swapped for the question-and-answer layout; on
                        // failure the record goes back to having no question and the slot turns
                        // white and unselected again.
                        question(data.id, questionEntity.id) {
                            if (it) {
                                setQuestionAndAnswer(data, holder, questionStyle)
                                holder.questionList.gone()
                                holder.questionContainer.show()
                                onQuestionComplete?.invoke()
                            } else {
                                data.questions = null
                                (qView as? TextView)?.setTextColor(Color.WHITE)

                                questionTextList[i].setTextColor(Color.WHITE)
                                questionLayouts[i].isSelected = false
                            }
                        }
                    }
                })
            }
        }
    }

    private fun setQuestionAndAnswer(data: QuestionRecordEntity.QuestionRecord, holder: ViewHolder, questionStyle: Pair<IntArray, String>?) {
        // The current user's own photo is used on their own records, otherwise the friend's
        // avatar.
        GlideUtil.circleCrop(holder.avatar.context, if (data.consumerId == AppUtil.getUserId()) AppUtil.getUserInfo()?.photo else friendAvatar, holder.avatar)

        // Own records point the bubble's triangle right and lay the row out right to left; the
        // friend's records mirror this.
        if (data.consumerId == AppUtil.getUserId()) {
            holder.triangle.setDirection(TriangleView.Direction.Right)
            holder.linearLayout.layoutDirection = View.LAYOUT_DIRECTION_RTL
            holder.question.gravity = Gravity.END or Gravity.CENTER_VERTICAL
        } else {
            holder.triangle.setDirection(TriangleView.Direction.Left)
            holder.linearLayout.layoutDirection = View.LAYOUT_DIRECTION_LTR
            holder.question.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        }

        // Both callers set questions before calling here, so the non-null assertion holds on these
        // paths.
        holder.question.text = data.questions!!.content
        holder.question.setTextColor(Color.parseColor(questionStyle?.second ?: "#ffffff"))

        // Answers fill up to four slots; any answers past the fourth are not shown.
        val answerList = arrayOf(holder.answer1, holder.answer2, holder.answer3, holder.answer4)
        // An answered record only highlights the chosen answer; its slots are cleared first, so
        // none keeps an earlier record's answer or click listener.
        if (data.answerId != null) {
            answerList.forEach {
                it.text = ""
                it.isSelected = false
                it.setOnClickListener(null)
            }
            data.questions!!.answers.forEachIndexed { i, answerEntity ->
                if (i < 4) {
                    answerList[i].text = answerEntity.content
                    answerList[i].isSelected = false
                    answerList[i].setTextColor(Color.WHITE)

                    // Only the slot whose answer id matches the stored answerId is highlighted,
                    // for example the second slot when answerId equals answers[1].id.
                    if (data.answerId != null && data.answerId == answerEntity.id) {
                        answerList[i].isSelected = true
                        answerList[i].setTextColor(Color.parseColor(questionStyle?.second ?: "#ffffff"))
                    }
                }
            }
        } else {
            // Unanswered question: each slot with a matching answer gets its text and a click
            // listener, and extra slots are blanked and lose their listener.
            data.questions!!.answers.let {
                answerList.forEachIndexed { i, textView ->
                    if (i < it.size) {
                        textView.text = it[i].content
                        textView.isSelected = false
                        textView.setTextColor(Color.WHITE)
                        textView.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(aView: View) {
                                // The consumer who chose the question cannot answer it, and a
                                // record accepts only one answer, including while a request is
                                // pending.
                                if (data.answerId != null || data.consumerId == AppUtil.getUserId()) {
                                    return
                                }
                                // Here it is the answers list from the enclosing let; inside the
                                // callback below, it is the Boolean result instead.
                                data.answerId = it[i].id
                                aView.isSelected = true
                                textView.setTextColor(Color.parseColor(questionStyle?.second ?: "#ffffff"))
                                // On failure the stored answer is cleared and the slot goes back
                                // to white and unselected, so the user can pick again.
                                answer(data.id, it[i].id) {
                                    if (it) {
                                        onAnswerComplete?.invoke()
                                    } else {
                                        data.answerId = null
                                        aView.isSelected = false
                                        textView.setTextColor(Color.WHITE)
                                    }
                                }
                            }
                        })
                    } else {
                        textView.text = ""
                        textView.setOnClickListener(null)
                    }
                }
            }
        }
    }

    private fun getQuestionStyle(colorIndex: Int): Pair<IntArray, String>? {
        // The style list is built again on every call; each entry pairs gradient colors with one
        // highlight color.
        val questionStyleList = arrayOf(
            Pair(intArrayOf(Color.parseColor("#ffd782"), Color.parseColor("#ff8979"),
                Color.parseColor("#ff638b")), "#ff8979"),
            Pair(intArrayOf(Color.parseColor("#f090f3"), Color.parseColor("#f5576c")),
                "#f278ba"),
            Pair(intArrayOf(Color.parseColor("#2acdfe"), Color.parseColor("#2aa4ff")),
                "#2abefe"),
            Pair(intArrayOf(Color.parseColor("#8fd575"), Color.parseColor("#73ce98")),
                "#7ed18a")
        )
        // Indexes 0 to 3 pick an entry, for example 2 picks the third; anything else gives null,
        // which leaves the card background without colors and the highlighted texts white.
        return if (colorIndex >= 0 && colorIndex < questionStyleList.size) questionStyleList[colorIndex] else null
    }

    private fun question(recordId: Long, questionId: Long, result: (Boolean) -> Unit) {
        // The result callback gets true when the repository emits and false on error, and the
        // error path also shows a short toast.
        FriendRepository.question(friendId, recordId, questionId).subscribe(object : MySubscriber<Any>() {
            override fun next(data: Any?) {
                result(true)
            }

            override fun error(error: Throwable) {
                result(false)
                ToastUtils.showShort("出了点问题，重试一下")
            }
        })
    }

    private fun answer(recordId: Long, answerId: Long, result: (Boolean) -> Unit) {
        // Same pattern as question: true on a value, false plus a short toast on error.
        FriendRepository.answer(friendId, recordId, answerId).subscribe(object : MySubscriber<Any>() {
            override fun next(data: Any?) {
                result(true)
            }

            override fun error(error: Throwable) {
                result(false)
                ToastUtils.showShort("出了点问题，重试一下")
            }
        })
    }

    fun setNewData(data: ArrayList<QuestionRecordEntity.QuestionRecord>) {
        // Replaces every record and redraws the whole list.
        mData.clear()
        mData.addAll(data)
        notifyDataSetChanged()
    }

    fun addData(data: QuestionRecordEntity.QuestionRecord) {
        // The new record becomes position 0, the newest, and the layout manager is flagged that an
        // insert happened; the cast throws if another layout manager is used.
        mData.add(0, data)
        notifyItemInserted(0)
        (recyclerView.layoutManager as CardLayoutManager).insertValue = true
    }

    fun addData(data: ArrayList<QuestionRecordEntity.QuestionRecord>) {
        // The batch keeps its own order at the front, so data[0] becomes position 0.
        mData.addAll(0, data)
        notifyItemRangeInserted(0, data.size)
        (recyclerView.layoutManager as CardLayoutManager).insertValue = true
    }

    fun getData(): ArrayList<QuestionRecordEntity.QuestionRecord> {
        // Returns the adapter's own list, so changes made through it are not followed by any
        // notify call.
        return mData
    }

    fun resetFriend(friendId: Long, friendAvatar: String) {
        // Only later binds and requests use the new values; cards already on screen keep the
        // previous avatar.
        this.friendId = friendId
        this.friendAvatar = friendAvatar
    }

    fun getChatView(): ChatContract.ChatView? {
        return chatView
    }

    fun setChatView(chatView: ChatContract.ChatView?) {
        this.chatView = chatView
    }

    fun updateNewest(data: QuestionRecordEntity.QuestionRecord) {
        // Rebinds the newest holder's content from the given record without touching mData or the
        // card's background; nothing happens if no holder has been bound at position 0.
        newestHolder?.let { setView(data, it, getQuestionStyle(data.color)) }
    }
}
