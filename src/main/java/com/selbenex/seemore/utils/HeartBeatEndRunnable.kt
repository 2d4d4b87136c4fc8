/*
 * Restarts the helper's heart-beat animator when posted after a delay.
 */
package com.selbenex.seemore.utils

internal class HeartBeatEndRunnable(private val helper: QuestionHelper) : Runnable{
    override fun run() {
        helper.heartBeat.start()
    }
}
