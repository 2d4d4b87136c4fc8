/* Stand-in written for this app, replacing UpYun's UpProgressListener: bytes written so far of an upload. */
package com.upyun.library.listener;

public interface UpProgressListener {
    void onRequestProgress(long bytesWrite, long contentLength);
}
