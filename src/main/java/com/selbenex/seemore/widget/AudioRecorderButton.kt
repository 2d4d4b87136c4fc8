/*
 * Records from the microphone while the button is held. ACTION_DOWN starts an AMR file in the
 * app's files directory, ACTION_UP stops it and passes the elapsed seconds and the path to the
 * listener, and ACTION_CANCEL or a failed stop deletes the file. A non-null recorder marks a
 * recording in progress: start fills recorder, file and startTime, and stop reads them and clears
 * recorder.
 */
package com.selbenex.seemore.widget

import android.content.Context
import android.media.MediaRecorder
import android.support.v7.widget.AppCompatButton
import android.util.AttributeSet
import android.view.MotionEvent
import java.io.File

/**
 * 按住录音，松开结束：把录音时长（秒）和文件路径交给 listener
 */
class AudioRecorderButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatButton(context, attrs) {

    private var listener: ((seconds: Float, filePath: String) -> Unit)? = null
    private var recorder: MediaRecorder? = null
    private var file: File? = null
    private var startTime = 0L

    fun setAudioFinishRecorderListener(listener: (seconds: Float, filePath: String) -> Unit) {
        this.listener = listener
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> start()
            MotionEvent.ACTION_UP -> stop(true)
            MotionEvent.ACTION_CANCEL -> stop(false)
        }
        // Returning true for every event keeps the gesture's later UP or CANCEL coming here. super
        // is never called.
        return true
    }

    private fun start() {
        val output = File(context.filesDir, "voice_${System.currentTimeMillis()}.amr")
        val mediaRecorder = MediaRecorder()
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB)
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
            mediaRecorder.setOutputFile(output.absolutePath)
            mediaRecorder.prepare()
            mediaRecorder.start()
        } catch (e: Exception) {
            // No field is set on failure, so after a finished recording the matching release finds
            // recorder null and returns.
            mediaRecorder.release()
            return
        }
        recorder = mediaRecorder
        file = output
        startTime = System.currentTimeMillis()
        text = "松开 结束"
    }

    /**
     * 录音太短时 MediaRecorder.stop 会抛异常，这时丢弃这段录音
     */
    private fun stop(send: Boolean) {
        val mediaRecorder = recorder ?: return
        val output = file ?: return
        // Cleared first so that a second UP or CANCEL returns at once.
        recorder = null
        text = "按住 说话"
        val recorded = try {
            mediaRecorder.stop()
            true
        } catch (e: RuntimeException) {
            false
        }
        mediaRecorder.release()
        // The duration is wall time since start: 2500 ms gives 2.5 seconds.
        if (send && recorded) listener?.invoke((System.currentTimeMillis() - startTime) / 1000f, output.absolutePath)
        else output.delete()
    }
}
