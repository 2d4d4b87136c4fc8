package com.selbenex.seemore.main

import android.support.v7.widget.RecyclerView
import app.example.api.BackendServer
import com.selbenex.seemore.Host
import com.selbenex.seemore.Host.json
import com.selbenex.seemore.R
import com.selbenex.seemore.main.Members.all
import com.selbenex.seemore.main.Members.click
import com.selbenex.seemore.ui.main.diamondaccount.DiamondAccountFragment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Runs [block] while the backend is out of reach (its address refuses connections), as when the network fails. */
fun offline(block: () -> Unit) {
    System.setProperty("seemore.server", BackendServer.start(0).apply { stop() }.url())
    try { block() } finally { System.setProperty("seemore.server", Host.server.url()) }
}

/** [list] shows [first] rows; its next page fails to load once (no network) and comes with the next load-more, which
 *  the last row brings when it is bound again (scrolled back and down, the list keeping no views aside): [all] rows. */
fun failedPageComesNext(list: RecyclerView, first: Int, all: Int) {
    Members.until("page 1") { list.adapter!!.itemCount == first }
    val shown = Members.toasts().size
    offline {
        list.scrollToPosition(first - 1)
        Members.until("failed page 2") { Members.toasts().drop(shown).contains("网络异常，请检查网络后再试") }
    }
    list.setItemViewCacheSize(0)
    list.scrollToPosition(0); Members.later()
    list.scrollToPosition(first - 1)
    Members.until("page 2") { list.adapter!!.itemCount == all }
}

@RunWith(RobolectricTestRunner::class)
class DiamondAccountTest {
    /** Job 29: the diamond account page (left menu) shows the balance and the records newest first, 15 a page; the
     *  next page loads when the list reaches its end, also after it failed once. */
    @Test
    fun diamondAccountPagesTheRecords() {
        val phone = Members.phone()
        Members.account(phone)
        for (n in 1..16) Host.api("POST", "/admin/account", json("phone" to phone, "diamonds" to n))
        val main = Members.loggedIn(phone)
        click(main, R.id.diamondAccount)
        val page = Members.page<DiamondAccountFragment>(main)
        val list = page.findViewById<RecyclerView>(R.id.diamondRecycler)
        // the balance and the newest record: the balance comes with the user's reload, which may answer after the list
        Members.until("page 1") { list.adapter!!.itemCount == 1 + 15 && all(page).containsAll(listOf("136", "心钻充值 +16心钻")) }
        failedPageComesNext(list, 1 + 15, 1 + 16)
        list.scrollToPosition(16)
        Members.until("last record") { "心钻充值 +1心钻" in all(page) }
    }
}
