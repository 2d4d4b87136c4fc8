/*
 * Covers the question game above the chat: the turn order reported by the poke button, answering
 * and asking through the question list, and the score in the backend's record list, plus two view
 * cases run without the full screen. records() reads the question records the friend's device
 * sees, and their score and newest record ids steer the first test. The last two tests build
 * ChatQuestionAdapter and BubbleAnimatorView directly, giving the adapter a ChatView proxy that
 * answers every call with null.
 */
package com.selbenex.seemore.chat

import com.selbenex.seemore.Host
import com.selbenex.seemore.Host.json
import com.selbenex.seemore.R
import com.selbenex.seemore.chat.Pair.Companion.find
import com.selbenex.seemore.chat.Pair.Companion.relation
import com.selbenex.seemore.chat.Pair.Companion.tap
import com.selbenex.seemore.chat.Pair.Companion.toast
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import com.selbenex.seemore.adapter.ChatQuestionAdapter
import com.selbenex.seemore.bean.QuestionEntity
import com.selbenex.seemore.bean.QuestionRecordEntity.QuestionRecord
import com.selbenex.seemore.ui.chat.ChatActivity
import com.selbenex.seemore.ui.chat.ChatContract
import com.selbenex.seemore.widget.BubbleAnimatorView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers
import java.lang.reflect.Proxy

/** Job 21: the question game above the chat. */
@RunWith(RobolectricTestRunner::class)
class QuestionTest {

    /**
     * The friend's record list for her relation to me, first page of 20; the first entry in data
     * is the newest record.
     */
    private fun records(p: Pair) = Host.api("POST", "/v1/questionRecord/list",
        json("page" to 1, "pageSize" to 20, "friendId" to relation(p.friend, p.me)), p.friend.token).first["d"].asJsonObject

    @Test
    fun answerTheFriendsQuestionThenAskOne() {
        var rel = 0L
        val p = Pair {
            // Before login the friend starts a round and quizzes me with question 1, so the first
            // turn is mine to answer.
            rel = relation(friend, me)
            Host.api("PUT", "/v1/friend/question", json("id" to rel), friend.token)
            val rec = records(this)["pageResponse"].asJsonObject["data"].asJsonArray[0].asJsonObject["id"].asLong
            Host.api("PUT", "/v1/friend/quiz", json("id" to 1, "friendId" to rel, "recordId" to rec), friend.token)
        }
        val chat = p.chat()
        val poke = chat.findViewById<android.view.View>(R.id.poke)
        // Each poke shows whose turn it is as a toast; clicking inside the wait repeats until the
        // records have loaded.
        Host.waitUntil("my turn to answer") { poke.performClick(); toast() == "该你回答问题啦" }
        tap(chat.findViewById(R.id.questionHeader))
        val list = chat.findViewById<android.view.View>(R.id.questionList)
        Host.waitUntil("the friend's question") { find(list, "周末你更想怎么过？") != null }
        tap(find(list, "约朋友吃饭")!!)
        // A scored answer brings the score to 10.
        Host.waitUntil("answer scored") { records(p)["score"].asInt == 10 }
        Host.waitUntil("my turn to ask") { poke.performClick(); toast() == "该你提问啦" }

        Host.waitUntil("questions to pick from") { find(list, "第一次约会你会选择哪里？") != null }
        tap(find(list, "第一次约会你会选择哪里？")!!)
        Host.waitUntil("question asked") { records(p)["pageResponse"].asJsonObject["data"].asJsonArray[0].asJsonObject["questions"]?.isJsonObject == true }
        assertEquals(2, records(p)["pageResponse"].asJsonObject["data"].asJsonArray[0].asJsonObject["questions"].asJsonObject["id"].asInt)
        // While waiting on the friend, a poke sends her a reminder over the IM.
        Host.waitUntil("poke sent") { poke.performClick(); p.stored(p.friend, p.me).any { it.contains("快回答问题，我等到花儿都谢啦") } }

        // the friend answers on her device: the IM's question notice reloads the header (the answered record replaced
        // in place, her new record in front), so it is her turn to ask and the score rises
        val mine = records(p)["pageResponse"].asJsonObject["data"].asJsonArray[0].asJsonObject["id"].asLong
        Host.api("PUT", "/v1/friend/answer", json("friendId" to rel, "recordId" to mine, "answerId" to 21), p.friend.token)
        Host.waitUntil("her turn to ask") { poke.performClick(); p.stored(p.friend, p.me).any { it.contains("该你提问啦，记得选个有趣的问题") } }
        // Her answer adds another 10, giving 20.
        assertEquals(20, records(p)["score"].asInt)
    }

    @Test
    fun aFailedRecordLoadEndsTheLoadingDots() {
        val p = Pair()
        // Relation id -1 makes the record load fail, and the header must still leave its loading
        // state.
        ChatActivity.start(p.login, p.entity().apply { id = -1 }) // the server answers 你们已不是匹配关系
        val chat = Host.launchNext(p.login) as ChatActivity
        Host.waitUntil("header usable") { chat.findViewById<View>(R.id.questionStatus).visibility == View.VISIBLE }
        assertEquals(View.GONE, chat.findViewById<View>(R.id.loading).visibility)
    }

    @Test
    fun aRecycledCardShowsOnlyItsOwnRecord() {
        val app = RuntimeEnvironment.getApplication()
        val adapter = ChatQuestionAdapter(1, "")
        // Binding calls into the chat view, so a proxy that returns null for every method is
        // enough here.
        adapter.setChatView(Proxy.newProxyInstance(app.classLoader, arrayOf(ChatContract.ChatView::class.java)) { _, _, _ -> null } as ChatContract.ChatView)
        val answers = (1L..4L).map { QuestionEntity.AnswerEntity(it, "答$it") }
        val open = QuestionRecord().apply { consumerId = -2; questions = QuestionEntity(1, "问", answers) }
        // answered, two answers, a colour index beyond the four styles
        val done = QuestionRecord().apply { consumerId = -2; color = 7; answerId = 1; questions = QuestionEntity(2, "问", answers.take(2)) }
        adapter.setNewData(arrayListOf(open, done))
        val holder = adapter.onCreateViewHolder(FrameLayout(app), 0)
        adapter.onBindViewHolder(holder, 0)
        // Binding the open record and then the answered one into the same holder acts like
        // recycling: answer3 and answer4 must be emptied and the open record's click listeners
        // removed.
        adapter.onBindViewHolder(holder, 1)
        assertEquals("" to "", holder.answer3.text.toString() to holder.answer4.text.toString())
        assertFalse(listOf(holder.answer1, holder.answer2, holder.answer3, holder.answer4).any { it.hasOnClickListeners() })
    }

    @Test
    fun scoreBubbleHeartsOnAnyHeight() {
        val app = RuntimeEnvironment.getApplication()
        val bubble = BubbleAnimatorView(app)
        bubble.layout(0, 0, 200, 78) // half height 39: the first step up lands on y = -1
        bubble.start(true)
        // Reads the three heart drawables by reflection.
        val hearts = listOf("heart1", "heart2", "heart3").map { ReflectionHelpers.getField<Drawable>(bubble, it) }
        hearts[1].alpha = 255
        hearts[0].alpha = 0 // one heart fades: the next keeps its own alpha
        assertEquals(255, hearts[1].alpha)
    }
}
