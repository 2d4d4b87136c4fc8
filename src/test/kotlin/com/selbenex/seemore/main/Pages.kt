package com.selbenex.seemore.main

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import com.blankj.utilcode.util.SPUtils
import com.selbenex.seemore.Host
import com.selbenex.seemore.R
import com.yalantis.ucrop.UCrop
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.File
import java.time.Duration

/** Steps of the profile and settings tests: the left menu's pages, the gallery and crop screens, lists. */
object Pages {
    /** The logged-in user as the backend replacement holds it, read with the app's own token. */
    fun me() = Host.api("GET", "/v1/user/info/detail", token = SPUtils.getInstance().getString("TOKEN")).first["d"].asJsonObject

    fun current(a: Activity): View {
        val pager = a.findViewById<ViewPager>(R.id.fragmentPager)
        return (pager.adapter as FragmentPagerAdapter).getItem(pager.currentItem).view!!
    }

    /** Opens the left menu from the shown page's title and taps its entry [id]; returns the page it leads to. */
    fun menu(a: Activity, id: Int): View {
        current(a).findViewById<View>(R.id.titleLeftImage)?.performClick()
        Host.waitUntil("left menu") { a.findViewById<View>(R.id.left_menu_frame).isShown }
        MainKit.click(a, id)
        Host.waitUntil("menu closed") { !a.findViewById<View>(R.id.left_menu_frame).isShown }
        return current(a)
    }

    /** The user picks a picture of [bytes] in the gallery the app opened, and the crop screen writes it. */
    fun pick(a: Activity, bytes: ByteArray) {
        val picture = File(a.filesDir, "pick${System.nanoTime()}.png").apply { writeBytes(bytes) }
        val gallery = shadowOf(a).nextStartedActivityForResult.also { shadowOf(a).nextStartedActivity }
        shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        val crop = shadowOf(a).nextStartedActivityForResult.also { shadowOf(a).nextStartedActivity }
        val out = crop.intent.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT_URI)!!
        File(out.path!!).writeBytes(bytes)
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out))
    }

    /** Taps the row of [list] that shows [text]. */
    fun tapRow(list: RecyclerView, text: String) {
        Host.waitUntil("row $text") { MainKit.viewWithText(list, text) != null }
        var v = MainKit.viewWithText(list, text)!!
        while (v.parent !== list) v = v.parent as View
        v.performClick()
        Host.idle()
    }

    /** A finger holds cell [from] of [list] and drags it onto cell [to]. */
    fun drag(list: RecyclerView, from: Int, to: Int) {
        val a = list.getChildAt(from).let { android.graphics.PointF(it.left + it.width / 2f, it.top + it.height / 2f) }
        val b = list.getChildAt(to).let { android.graphics.PointF(it.left + it.width / 2f, it.top + it.height / 2f) }
        val t = SystemClock.uptimeMillis()
        fun at(action: Int, f: Float) = MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, a.x + (b.x - a.x) * f, a.y + (b.y - a.y) * f, 0)
        list.dispatchTouchEvent(at(MotionEvent.ACTION_DOWN, 0f))
        (1..12).forEach { // a little past it, the frames running between the moves
            list.dispatchTouchEvent(at(MotionEvent.ACTION_MOVE, it / 10f))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
        list.dispatchTouchEvent(at(MotionEvent.ACTION_UP, 1.2f))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /** Runs the screen [from] started for a result through [steps], then hands its result back, as the host does. */
    fun <T : Activity> forResult(from: Activity, type: Class<T>, steps: (T) -> Unit) {
        val started = shadowOf(from).nextStartedActivityForResult.also { shadowOf(from).nextStartedActivity }
        val screen = Robolectric.buildActivity(type, started.intent).setup().get()
        steps(screen)
        Host.waitUntil("${type.simpleName} finished") { screen.isFinishing }
        // by the request code it was started with: receiveResult finds that by the intent, and the region levels' are equal
        ReflectionHelpers.callInstanceMethod<Any>(Activity::class.java, from, "onActivityResult", ClassParameter.from(Int::class.javaPrimitiveType, started.requestCode),
            ClassParameter.from(Int::class.javaPrimitiveType, shadowOf(screen).resultCode), ClassParameter.from(Intent::class.java, shadowOf(screen).resultIntent))
        Host.idle()
    }

    /** The region screens: each level a RegionActivity; the district's choice is relayed up the levels. */
    fun region(from: Activity, vararg names: String): Unit = forResult(from, com.selbenex.seemore.ui.region.RegionActivity::class.java) {
        tapRow(it.findViewById(R.id.regionRecycler), names[0])
        if (names.size > 1) region(it, *names.drop(1).toTypedArray())
    }
}
