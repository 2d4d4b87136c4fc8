package com.selbenex.seemore.main

import android.support.v7.widget.RecyclerView
import com.selbenex.seemore.Host
import com.selbenex.seemore.Host.json
import com.selbenex.seemore.R
import com.selbenex.seemore.main.Members.all
import com.selbenex.seemore.main.Members.click
import com.selbenex.seemore.ui.main.diamondaccount.DiamondAccountFragment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DiamondAccountTest {
    /** Job 29: the diamond account page (left menu) shows the balance and the records newest first, 15 a page; the
     *  next page loads when the list reaches its end. */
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
        list.scrollToPosition(15)
        Members.until("page 2") { list.adapter!!.itemCount == 1 + 16 }
        list.scrollToPosition(16)
        Members.until("last record") { "心钻充值 +1心钻" in all(page) }
    }
}
