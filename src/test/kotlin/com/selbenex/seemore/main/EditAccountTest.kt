/*
 * Drives the personal page's edit flows through the real screens against the backend replacement.
 * Each edit opens its screen with Pages.forResult and acts inside the block. It then waits for the
 * personal page to show the result before reading the stored record from Pages.me(). All three
 * edits run on one logged-in main screen.
 */
package com.selbenex.seemore.main

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.selbenex.seemore.Host
import com.selbenex.seemore.R
import com.selbenex.seemore.ui.chooselist.ChooseListActivity
import com.selbenex.seemore.ui.editaccountinformation.EditAccountInformationActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 12: edit account information from the personal page (name, region picker), and the industry and tags pickers. */
@RunWith(RobolectricTestRunner::class)
class EditAccountTest {

    /**
     * Clicks whichever shown view in the window reads 保存, then idles so the toast or request it
     * starts is done before the next check; the !! fails the test when no such text is shown.
     */
    private fun save(screen: android.app.Activity) = MainKit.viewWithText(screen.window.decorView, "保存")!!.performClick().also { Host.idle() }

    @Test
    fun editedNameRegionIndustryAndTagsReachTheServerAndThePage() {
        val u = MainKit.user(1, nick = "小明")
        val a = MainKit.main(u)
        val page = Pages.menu(a, R.id.mask)

        page.findViewById<View>(R.id.infoLayout).performClick()
        Pages.forResult(a, EditAccountInformationActivity::class.java) { e ->
            val name = e.findViewById<EditText>(R.id.nicknameEditor)
            // The nick arrives by a load after the screen opens, so the edits wait for 小明, the
            // nick given when the user was made.
            Host.waitUntil("the core info") { name.text.toString() == "小明" }
            e.findViewById<View>(R.id.regionEditor).performClick()
            Pages.region(e, "浙江省", "杭州市", "西湖区")
            assertEquals("浙江杭州西湖", e.findViewById<TextView>(R.id.regionEditor).text.toString())
            // A name of only a space is refused with a hint; only the last toast is read, so
            // toasts from earlier steps do not matter.
            name.setText(" ")
            save(e)
            assertEquals("请输入昵称", MainKit.toasts().last())
            name.setText("阿明")
            save(e)
        }
        Host.waitUntil("the page reloaded") { page.findViewById<TextView>(R.id.username).text.toString() == "阿明" }
        // The stored record must hold the new nick and the region id the backend keeps for the
        // district picked.
        assertEquals(listOf("阿明", 330106), Pages.me().let { listOf(it["nickName"].asString, it["regionId"].asInt) })

        page.findViewById<View>(R.id.industryText).performClick()
        Pages.forResult(a, ChooseListActivity::class.java) { c ->
            save(c)
            assertEquals("请选择行业后保存", MainKit.toasts().last())
            Pages.tapRow(c.findViewById<RecyclerView>(R.id.chooseList), "教育")
            save(c)
        }
        Host.waitUntil("industry shown") { page.findViewById<TextView>(R.id.industryText).text.toString() == "教育" }
        assertEquals("教育", Pages.me()["sysVocationName"].asString)

        page.findViewById<View>(R.id.tagsLayout).performClick()
        Pages.forResult(a, ChooseListActivity::class.java) { c ->
            save(c)
            assertEquals("请选择标签后保存", MainKit.toasts().last())
            listOf("美食", "摄影").forEach { Pages.tapRow(c.findViewById(R.id.chooseList), it) }
            save(c)
        }
        Host.waitUntil("tags shown") { Host.texts(page.findViewById(R.id.tagsContainer)) == listOf("美食", "摄影") }
        assertEquals(listOf("美食", "摄影"), Pages.me()["tags"].asJsonArray.map { it.asJsonObject["name"].asString })
    }
}
