/* Stand-in written for this app, replacing UpYun's UpCompleteListener: the end of an upload (success and the
   server's answer, or failure and a message). */
package com.upyun.library.listener;

public interface UpCompleteListener {
    void onComplete(boolean isSuccess, String result);
}
