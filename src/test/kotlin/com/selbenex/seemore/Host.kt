package com.selbenex.seemore

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.example.api.BackendServer
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

/**
 * The host's part for the tests and the start command: the backend replacement and the setting that points the app
 * at it, the main looper, the permissions a user grants, and launching the screen the app starts.
 */
object Host {
    val server: BackendServer by lazy {
        BackendServer.start(0).also { System.setProperty("seemore.server", it.url()) }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [done] holds, while the app's background requests finish. */
    fun waitUntil(what: String, timeoutMs: Long = 20_000, done: () -> Boolean) {
        if (!settles(timeoutMs, done)) throw AssertionError("timed out waiting for $what")
    }

    /** As [waitUntil], but tells whether [done] came to hold in time. */
    fun settles(timeoutMs: Long, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            idle()
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }

    /** The device as a user has it: the permissions granted, and a ringtone for the push banner (Robolectric's player
     *  needs media info for it; the banner's player is made once per JVM, so every test that starts the app sets it). */
    fun grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE,
            android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA)
        android.provider.Settings.System.putString(RuntimeEnvironment.getApplication().contentResolver,
            android.provider.Settings.System.NOTIFICATION_SOUND, "content://media/internal/audio/media/1")
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider { org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(300, 0) }
    }

    /** Launches the screen that [from] started last, as the host does, or null when it started none. */
    fun launchNext(from: Activity): Activity? {
        val intent = shadowOf(from).nextStartedActivity ?: return null
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    fun <T : Activity> launch(type: Class<T>): T = Robolectric.buildActivity(type).setup().get()

    /** The texts a user sees on [root]. */
    fun texts(root: View): List<String> = when {
        !root.isShown -> emptyList()
        root is TextView -> listOfNotNull(root.text?.toString()?.takeIf { it.isNotBlank() })
        root is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        else -> emptyList()
    }

    /** A call to the backend replacement's own API, as another user's device or the operator makes it. */
    fun api(method: String, path: String, body: JsonObject? = null, token: String? = null): Pair<JsonObject, String?> {
        val c = URL(server.url() + path).openConnection() as HttpURLConnection
        c.requestMethod = method
        c.setRequestProperty("Content-Type", "application/json")
        token?.let { c.setRequestProperty("Authorization", it) }
        if (body != null) {
            c.doOutput = true
            c.outputStream.use { it.write(body.toString().toByteArray()) }
        }
        val answer = c.inputStream.bufferedReader().use { JsonParser().parse(it.readText()).asJsonObject }
        return answer to c.getHeaderField("Authorization")
    }

    fun json(vararg pairs: Pair<String, Any?>) = JsonObject().apply {
        pairs.forEach { (k, v) -> when (v) { is Number -> addProperty(k, v); is Boolean -> addProperty(k, v); null -> {}; else -> addProperty(k, v.toString()) } }
    }
}
