/*
 * Wraps a file as an octet-stream body and reports upload progress to a FileUploadObserver.
 * writeTo sends the delegate's bytes through a ForwardingSink, which adds up each write and passes
 * the running total with the full length to onProgressChange. Type and length come from the
 * delegate.
 */
package com.selbenex.seemore.model.retrofit

import cn.valdavan.retrofit.http.FileUploadObserver

import java.io.File
import java.io.IOException

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.ResponseBody

import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.Sink
import okio.buffer

class UploadRequestBody(file: File, private val fileUploadObserver: FileUploadObserver<ResponseBody>) : RequestBody() {

    private val requestBody = file.asRequestBody("application/octet-stream".toMediaTypeOrNull())

    override fun contentType(): MediaType? {
        return requestBody.contentType()
    }

    override fun contentLength(): Long {
        return requestBody.contentLength()
    }

    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {
        // The counting sink sits under the buffer, and the flush pushes the last buffered bytes
        // through it so the final progress call fires.
        val bufferedSink = sink(sink).buffer()
        requestBody.writeTo(bufferedSink)
        bufferedSink.flush()
    }

    private fun sink(sink: Sink): Sink {
        // Each writeTo call builds a fresh counter, so a repeated write starts again from zero.
        return object : ForwardingSink(sink) {
            var contentLength: Long = 0
            var bytesWritten: Long = 0

            @Throws(IOException::class)
            override fun write(source: Buffer, byteCount: Long) {
                super.write(source, byteCount)
                if (contentLength == 0L) {
                    contentLength = contentLength()
                }
                bytesWritten += byteCount
                // For example, a 1000-byte file written in two 500-byte chunks reports 500/1000,
                // then 1000/1000.
                fileUploadObserver.onProgressChange(bytesWritten, contentLength())
            }
        }
    }
}
