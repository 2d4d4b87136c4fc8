package com.selbenex.seemore.chat

import com.selbenex.seemore.Host
import com.selbenex.seemore.Host.json
import com.selbenex.seemore.R
import com.selbenex.seemore.chat.Pair.Companion.find
import com.selbenex.seemore.chat.Pair.Companion.relation
import com.selbenex.seemore.chat.Pair.Companion.tap
import com.selbenex.seemore.chat.Pair.Companion.toast
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 21: the question game above the chat. */
@RunWith(RobolectricTestRunner::class)
class QuestionTest {

    private fun records(p: Pair) = Host.api("POST", "/v1/questionRecord/list",
        json("page" to 1, "pageSize" to 20, "friendId" to relation(p.friend, p.me)), p.friend.token).first["d"].asJsonObject

    @Test
    fun answerTheFriendsQuestionThenAskOne() {
        var rel = 0L
        val p = Pair {
            rel = relation(friend, me)
            Host.api("PUT", "/v1/friend/question", json("id" to rel), friend.token)
            val rec = records(this)["pageResponse"].asJsonObject["data"].asJsonArray[0].asJsonObject["id"].asLong
            Host.api("PUT", "/v1/friend/quiz", json("id" to 1, "friendId" to rel, "recordId" to rec), friend.token)
        }
        val chat = p.chat()
        val poke = chat.findViewById<android.view.View>(R.id.poke)
        Host.waitUntil("my turn to answer") { poke.performClick(); toast() == "该你回答问题啦" }
        tap(chat.findViewById(R.id.questionHeader))
        val list = chat.findViewById<android.view.View>(R.id.questionList)
        Host.waitUntil("the friend's question") { find(list, "周末你更想怎么过？") != null }
        tap(find(list, "约朋友吃饭")!!)
        Host.waitUntil("answer scored") { records(p)["score"].asInt == 10 }
        Host.waitUntil("my turn to ask") { poke.performClick(); toast() == "该你提问啦" }

        Host.waitUntil("questions to pick from") { find(list, "第一次约会你会选择哪里？") != null }
        tap(find(list, "第一次约会你会选择哪里？")!!)
        Host.waitUntil("question asked") { records(p)["pageResponse"].asJsonObject["data"].asJsonArray[0].asJsonObject["questions"]?.isJsonObject == true }
        assertEquals(2, records(p)["pageResponse"].asJsonObject["data"].asJsonArray[0].asJsonObject["questions"].asJsonObject["id"].asInt)
        Host.waitUntil("poke sent") { poke.performClick(); p.stored(p.friend, p.me).any { it.contains("快回答问题，我等到花儿都谢啦") } }

        // the friend answers on her device: the IM's question notice reloads the header (the answered record replaced
        // in place, her new record in front), so it is her turn to ask and the score rises
        val mine = records(p)["pageResponse"].asJsonObject["data"].asJsonArray[0].asJsonObject["id"].asLong
        Host.api("PUT", "/v1/friend/answer", json("friendId" to rel, "recordId" to mine, "answerId" to 21), p.friend.token)
        Host.waitUntil("her turn to ask") { poke.performClick(); p.stored(p.friend, p.me).any { it.contains("该你提问啦，记得选个有趣的问题") } }
        assertEquals(20, records(p)["score"].asInt)
    }
}
