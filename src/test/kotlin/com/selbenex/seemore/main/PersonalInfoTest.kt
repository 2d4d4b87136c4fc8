/*
 * Exercises the personal information page, opened through the left menu's mask entry, against the
 * backend replacement. Each step works in the app and then polls the server's view of the user
 * (Pages.me) until the change shows there. The first test adds, reorders and deletes album photos
 * and changes the avatar. It also checks that the menu button answers differently once the photo
 * is unreviewed. The other tests cover a tag removed outside the app, and an album upload that
 * fails offline. The grid always ends with an add cell, so its counts run one above the photo
 * count.
 */
package com.selbenex.seemore.main

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.selbenex.seemore.Host
import com.selbenex.seemore.Host.json
import com.selbenex.seemore.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URL
import java.time.Duration

/** Job 11: the personal information page: the profile from the server, album add, reorder and delete, avatar change, the status check. */
@RunWith(RobolectricTestRunner::class)
class PersonalInfoTest {

    private fun stored(url: String) = URL(Host.server.url() + "/files" + url.removePrefix("http://images.example")).readBytes()

    @Test
    fun albumAndAvatarUploadsReachTheServerAndTheStatusCheckAnswers() {
        val u = MainKit.user(1, nick = "小明")
        MainKit.put("p/first.jpg")
        // The user already has one album photo at number 0, so the grid starts as that photo plus
        // the add cell.
        Host.api("POST", "/v1/user/album", json("pic" to "/p/first.jpg", "number" to 0), u.token)
        val a = MainKit.main(u)
        val page = Pages.menu(a, R.id.mask)
        // The page reloads only once the clock passes its delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)) // the page's reload is delayed
        Host.waitUntil("the profile") { page.findViewById<TextView>(R.id.username).text.toString() == "小明" }
        // Lists the album's file names in server order. For example, a pic of /p/first.jpg gives
        // first.jpg.
        fun album() = Pages.me()["albums"].asJsonArray.map { it.asJsonObject["pic"].asString.substringAfterLast('/') }

        page.findViewById<View>(R.id.userAvatar).performClick()
        // Every byte of the new avatar is 9, so any stored file that is all 9s can only be this
        // upload.
        Pages.pick(a, ByteArray(32) { 9 })
        // If the stored avatar never turns to all 9s, the error shows the server's photo field and
        // the toasts, to tell why.
        if (!Host.settles(20_000) { stored(Pages.me()["photo"].asString).all { it == 9.toByte() } })
            throw AssertionError("new avatar not on the server: ${Pages.me()["photo"]}, toasts ${MainKit.toasts()}")

        val cells = page.findViewById<RecyclerView>(R.id.photoAlbum)
        Host.waitUntil("the photo and the add cell") { cells.childCount == 2 }
        // Child 1 is the add cell, which follows the one photo.
        cells.getChildAt(1).performClick()
        Pages.pick(a, ByteArray(32) { 7 })
        Host.waitUntil("album photo on the server") { album().size == 2 }
        // The second album entry on the server must hold the all-7 bytes just picked.
        assertTrue(stored(Pages.me()["albums"].asJsonArray[1].asJsonObject["pic"].asString).all { it == 7.toByte() })
        Host.waitUntil("two photos and the add cell") { cells.childCount == 3 }

        val added = album()[1]
        // This drags the new photo (cell 1) onto the first one, so the server order must become
        // added, first.jpg.
        Pages.drag(cells, 1, 0)
        Host.waitUntil("new order on the server") { album() == listOf(added, "first.jpg") }

        // After the drag, position 0 is the added photo, so the initial photo is the one left.
        cells.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.deleteImage).performClick()
        Host.waitUntil("album photo deleted") { album() == listOf("first.jpg") }
        // The two items are the one remaining photo and the add cell.
        assertEquals(2, cells.adapter!!.itemCount)

        // the status check: a reviewed profile opens the menu; a photo not yet reviewed shows the waiting notice
        page.findViewById<View>(R.id.menuImage).performClick()
        Host.waitUntil("left menu") { a.findViewById<View>(R.id.left_menu_frame).isShown }
        // Tapping the mask entry closes the menu back onto this page while the profile is still
        // reviewed.
        MainKit.click(a, R.id.mask)
        // The photo changes through the app's stored token, so the next tap of the menu button
        // sees a photo awaiting review.
        Host.api("PUT", "/v1/user/info/detail", json("photo" to "/unreviewed.jpg"), SPUtils.getInstance().getString("TOKEN"))
        page.findViewById<View>(R.id.menuImage).performClick()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        Host.waitUntil("waiting notice") {
            app.latestPopupWindow?.isShowing == true && Host.texts(app.latestPopupWindow.contentView).any { it.contains("等待平台人工审核") }
        }
    }

    @Test
    fun tagsRemovedOnAnotherDeviceLeaveThePageOnItsReload() {
        val u = MainKit.user(1)
        // Builds a body such as {"tags":[{"id":1}]} from the given ids; an empty list gives an
        // empty tags array.
        val tags = { ids: List<Int> -> JsonObject().apply { add("tags", JsonArray().apply { ids.forEach { add(json("id" to it)) } }) } }
        Host.api("PUT", "/v1/user/info/detail", tags(listOf(1)), u.token)
        val a = MainKit.main(u)
        val page = Pages.menu(a, R.id.mask)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)) // the page's reload is delayed
        val shown = page.findViewById<ViewGroup>(R.id.tagsContainer)
        Host.waitUntil("the tag") { shown.childCount == 1 }
        Host.api("PUT", "/v1/user/info/detail", tags(listOf()), SPUtils.getInstance().getString("TOKEN")) // the app's login holds the token now
        page.findViewById<View>(R.id.menuImage).performClick()
        Host.waitUntil("left menu") { a.findViewById<View>(R.id.left_menu_frame).isShown }
        MainKit.click(a, R.id.mask)
        // Lets the page's delayed reload run after the menu closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        // Both must hold: no tag views and the hint shown, not merely an empty container.
        Host.waitUntil("no tag, the hint") { shown.childCount == 0 && page.findViewById<View>(R.id.tagHint).visibility == View.VISIBLE }
    }

    @Test
    fun aFailedAlbumUploadTakesItsPhotoOutOfTheGridAndSaysSo() {
        val a = MainKit.main(MainKit.user(1))
        val page = Pages.menu(a, R.id.mask)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        val cells = page.findViewById<RecyclerView>(R.id.photoAlbum)
        // A new user has no album, so the only cell is the add cell.
        Host.waitUntil("the add cell") { cells.childCount == 1 }
        cells.getChildAt(0).performClick()
        offline { // the upload reaches no storage
            Pages.pick(a, ByteArray(32) { 5 })
            Host.waitUntil("the failure told") { "图片上传失败" in MainKit.toasts() }
        }
        // The grid is back to the add cell alone, because the failed photo was taken out.
        assertEquals(1, cells.adapter!!.itemCount)
    }
}
