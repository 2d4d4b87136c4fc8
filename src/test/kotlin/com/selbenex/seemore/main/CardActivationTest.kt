/*
 * Activates VIP with a card code. A partner account with svip makes a code through the svipCard
 * endpoint, and a fresh user types it into the card page opened from the main screen. Success is
 * checked on the menu's VIP text and the backend's vipGrade. A refusal is checked on the server's
 * toast, an unchanged grade, the code left in the editor and the menu still showing no VIP.
 */
package com.selbenex.seemore.main

import android.widget.TextView
import com.selbenex.seemore.Host
import com.selbenex.seemore.R
import com.selbenex.seemore.main.Members.backend
import com.selbenex.seemore.main.Members.click
import com.selbenex.seemore.main.Members.type
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CardActivationTest {
    /**
     * Each call makes a new svip partner and returns the code the add endpoint sends back in d.
     */
    private fun partnerCode(): String {
        val partner = Members.phone()
        return Host.api("POST", "/v1/svipCard/add", Host.json(), Members.account(partner, svip = true)).first["d"].asString
    }

    /** Job 28: a code a partner made activates VIP on the card page; the left menu then shows the VIP days. */
    @Test
    fun partnersCodeActivatesVip() {
        val code = partnerCode()
        val phone = Members.phone()
        Members.account(phone)
        val main = Members.loggedIn(phone)
        click(main, R.id.cardActivation)
        // The confirm button stays off while the editor is empty.
        assertFalse(main.findViewById<TextView>(R.id.confirmButton).isEnabled)
        // The code is typed with spaces around it, and activation still succeeds below.
        type(main, R.id.codeEditor, " $code ")
        click(main, R.id.confirmButton)
        Host.waitUntil("VIP on the menu") { main.findViewById<TextView>(R.id.vipStatus).text.toString() == "VIP剩余时长：30天" }
        assertEquals(1, backend(phone)["vipGrade"].asInt)
        // A successful activation clears the editor.
        assertEquals("", main.findViewById<TextView>(R.id.codeEditor).text.toString())
    }

    /** An unknown code and a code already used are refused with the server's message, and grant nothing. */
    @Test
    fun unknownAndUsedCodesAreRefused() {
        val code = partnerCode()
        // Another user spends the code first, so it is already used when this user tries it.
        Host.api("PUT", "/v1/user/vip", Host.json("field" to code), Members.account(Members.phone()))
        val phone = Members.phone()
        Members.account(phone)
        val main = Members.loggedIn(phone)
        click(main, R.id.cardActivation)
        type(main, R.id.codeEditor, "NOSUCH99")
        click(main, R.id.confirmButton)
        // The toasts are searched by containment, since other toasts may come first.
        Host.waitUntil("unknown refused") { "激活码不存在" in Members.toasts() }
        type(main, R.id.codeEditor, code)
        click(main, R.id.confirmButton)
        Host.waitUntil("used refused") { "激活码已被使用" in Members.toasts() }
        assertEquals(0, backend(phone)["vipGrade"].asInt)
        // A refused code stays in the editor.
        assertEquals(code, main.findViewById<TextView>(R.id.codeEditor).text.toString())
        assertTrue(main.findViewById<TextView>(R.id.vipStatus).text.toString() == "VIP未激活")
    }
}
