/*
 * Calls the app's AuthRepository and UserRepository against the in-process backend and checks that
 * each answer reflects what earlier requests stored. await makes an Observable a blocking call
 * that rethrows its error, and code reduces a call to its BusinessException code, or 200 on
 * success.
 */
package com.selbenex.seemore.model

import app.example.api.BackendServer
import com.selbenex.seemore.Host
import com.selbenex.seemore.auth.Steps
import com.selbenex.seemore.model.exception.BusinessException
import com.selbenex.seemore.model.repository.AuthRepository
import com.selbenex.seemore.model.repository.UserRepository
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Issue 8: the backend replacement answers the app's own repositories from what earlier requests stored. */
@RunWith(RobolectricTestRunner::class)
class RepositoriesTest {

    /**
     * Running on both sides keeps this test's device state from reaching the tests run after it.
     */
    @Before @After
    fun device() = Steps.newDevice()

    /**
     * Keeps the last emitted value and waits until the stream errors or completes; a stream that
     * completes with no items gives null.
     */
    private fun <T> await(o: Observable<T>): T? {
        var value: T? = null
        var error: Throwable? = null
        var done = false
        o.subscribe({ value = it }, { error = it; done = true }, { done = true })
        Host.waitUntil("the answer") { done }
        error?.let { throw it }
        return value
    }

    private fun code(o: Observable<*>) = try { await(o); 200 } catch (e: BusinessException) { e.code }

    @Test
    fun registerLoginAndProfileAnswerFromWhatWasStored() {
        Host.server
        val phone = Steps.phone()
        await(AuthRepository.getVerificationCode(phone, "REGIST"))
        // lastCode reads the code the backend issued for the request above, so the code check in
        // register passes; the answer is the new user id.
        val id = await(AuthRepository.register(phone, "pass1234", BackendServer.lastCode(phone)))!!
        // The password is right but the profile is missing, so 9974; after completeUserInfo the
        // next missing step, the anonymous identity, gives 9973.
        assertEquals(9974, code(AuthRepository.authentication(phone, "pass1234", null, null, -1)))
        assertEquals(id, await(UserRepository.completeUserInfo("/p.png", "小红", 0, "03/15/1995"))!!["userId"].asString)
        val me = await(UserRepository.getUserInfo())!!
        // 1995 is a year of the pig in the Chinese zodiac, which the backend derives from the
        // stored birthday.
        assertEquals(listOf(id.toLong(), "小红", 0, "03/15/1995", "猪"), listOf(me.id, me.nickName, me.sex, me.birthday, me.zodiac))
        assertEquals(9973, code(AuthRepository.authentication(phone, "pass1234", null, null, -1)))
        await(UserRepository.completeAnonymous("/a.png", "无名"))
        assertEquals(4001, code(AuthRepository.authentication(phone, "pass12345", null, null, -1)))
        assertEquals(id, await(AuthRepository.authentication(phone, "pass1234", 31.2, 121.5, -1))!!.userId)
        assertEquals("无名", await(UserRepository.getUserInfo())!!.defaultNickName)
    }
}
