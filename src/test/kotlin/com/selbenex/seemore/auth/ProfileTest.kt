/*
 * Walks the profile-completion screen that a login to an incomplete account opens. It feeds the
 * screen the result of each activity it starts: the gallery and the crop screen for the avatar,
 * ChooseGenderActivity for the gender, and the wheel picker for the birthday. Most started
 * activities never run; their intents are read from the shadow and answered with receiveResult.
 * The gender chooser is the exception: it is built and tapped, and its own result is handed back.
 * The final checks read the saved profile and the uploaded avatar from the backend, not from the
 * screen.
 */
package com.selbenex.seemore.auth

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.selbenex.seemore.Host
import com.selbenex.seemore.R
import com.selbenex.seemore.auth.Steps.click
import com.selbenex.seemore.auth.Steps.next
import com.selbenex.seemore.auth.Steps.type
import com.selbenex.seemore.ui.choosegender.ChooseGenderActivity
import com.selbenex.seemore.ui.completematerial.CompleteMaterialActivity
import com.selbenex.seemore.ui.login.LoginActivity
import com.selbenex.seemore.ui.main.MainActivity
import com.yalantis.ucrop.UCrop
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.URL
import java.time.Duration
import java.util.Calendar

/** Job 6: completing the profile a login answered 9974 for: avatar, gender, birthday (under 18 refused), name. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    /**
     * Resets device state at both ends of each test, as the other auth test classes do.
     */
    @Before @After
    fun device() = Steps.newDevice()

    /**
     * Searches the view tree depth-first and returns the pickers in layout order.
     */
    private fun pickers(v: View): List<NumberPicker> = when (v) {
        is NumberPicker -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { pickers(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** Opens the birthday picker, turns its year wheel to [year] as a finger would, and confirms. */
    private fun birthday(a: Activity, year: Int) {
        click(a, R.id.birthdayEditor)
        val content = a.findViewById<ViewGroup>(android.R.id.content)
        // The first picker in layout order is treated as the year wheel.
        val wheel = pickers(content).first()
        // Calls the picker's value-change listener directly, going from its current value to year.
        // Setting value alone would not notify the listener.
        shadowOf(wheel).onValueChangeListener.onValueChange(wheel, wheel.value, year)
        // The confirm button is found by its submit tag.
        content.findViewWithTag<View>("submit").performClick()
        // Idles the main looper for a second so that the picker's posted work finishes before the
        // next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    @Test
    fun theProfileIsCompletedWithAvatarGenderBirthdayAndName() {
        // complete = false leaves the profile empty. The login then answers 9974 and routes to
        // CompleteMaterialActivity.
        val phone = Steps.phone().also { Steps.user(it, "abc123", complete = false) }
        val login = Host.launch(LoginActivity::class.java)
        type(login, R.id.loginPhoneEditor, phone)
        type(login, R.id.loginPasswordEditor, "abc123")
        click(login, R.id.loginButton)
        Host.waitUntil("9974") { next(login) == CompleteMaterialActivity::class.java.name }
        val a = Host.launchNext(login)!!

        // The picture is 64 bytes counting 0 to 63. Its content is compared byte for byte with
        // what the server stores at the end.
        val picture = File(a.filesDir, "me.png").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        click(a, R.id.avatar) // a gallery whose picture has no file path still leads to the crop screen
        val other = shadowOf(a).nextStartedActivityForResult
        // This content Uri has no file behind it. The screen must still start the crop screen,
        // which is checked by its request code.
        shadowOf(a).receiveResult(other.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://gallery.example/1")))
        assertEquals(UCrop.REQUEST_CROP, shadowOf(a).nextStartedActivityForResult.requestCode)
        click(a, R.id.avatar)
        val pick = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // This time a file Uri pointing at the real picture is returned, so the crop that follows
        // has bytes to read.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        val crop = shadowOf(a).nextStartedActivityForResult // the crop screen writes its square where it was told
        val cropped = crop.intent.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT_URI)!!
        // The test writes the crop's output itself, at the EXTRA_OUTPUT_URI the screen chose,
        // because no crop activity runs.
        File(cropped.path!!).writeBytes(picture.readBytes())
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped))
        // The plus icon stops being visible once the upload lands, and that is what the wait
        // watches.
        Host.waitUntil("the upload") { a.findViewById<View>(R.id.plusIcon).visibility != View.VISIBLE }

        click(a, R.id.genderEditor)
        val gender = shadowOf(a).nextStartedActivityForResult
        // The chooser is built from the exact intent the screen started, so its result matches
        // what the profile screen expects back.
        val chooser = Robolectric.buildActivity(ChooseGenderActivity::class.java, gender.intent).setup().get()
        click(chooser, R.id.male)
        // The chooser's result code and intent are passed back to the profile screen, as the
        // system would do when the chooser finishes.
        shadowOf(a).receiveResult(gender.intent, shadowOf(chooser).resultCode, shadowOf(chooser).resultIntent)
        assertEquals("男", a.findViewById<TextView>(R.id.genderEditor).text.toString())

        // The current year minus 17 is under 18 on any date. The birthday is therefore refused
        // with a toast, the field stays empty and the complete button stays disabled.
        birthday(a, Calendar.getInstance().get(Calendar.YEAR) - 17)
        assertEquals("用户年龄应该大于18岁", Steps.toasts().last())
        assertEquals("", a.findViewById<TextView>(R.id.birthdayEditor).text.toString())
        assertTrue(!a.findViewById<View>(R.id.completeButton).isEnabled)
        birthday(a, 1990)
        // The expected 01/01/1990 shows that only the year moved, while month and day stayed at
        // 01.
        assertEquals("01/01/1990", a.findViewById<TextView>(R.id.birthdayEditor).text.toString())

        type(a, R.id.nicknameEditor, "阿杰")
        click(a, R.id.completeButton)
        Host.waitUntil("the main screen") { next(a) == MainActivity::class.java.name }
        // The profile is read back with the TOKEN the app stored at login.
        val me = Host.api("GET", "/v1/user/info/detail", token = SPUtils.getInstance().getString("TOKEN")).first["d"].asJsonObject
        // The expected sex of 1 is the value saved after the male choice.
        assertEquals(listOf("阿杰", 1, "01/01/1990"), listOf(me["nickName"].asString, me["sex"].asInt, me["birthday"].asString))
        // The photo is a URL under images.example. Its path is fetched from the backend's /files
        // route so the stored bytes can be compared.
        val stored = URL(Host.server.url() + "/files" + me["photo"].asString.removePrefix("http://images.example")).readBytes()
        assertTrue(stored.contentEquals(picture.readBytes()))
    }
}
