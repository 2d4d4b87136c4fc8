/* Stand-in written for this app, replacing RongCloud IM's IRongCallback: the callback of
   RongIMClient.sendMessage (onAttached once stored, then onSuccess or onError). */
package io.rong.imlib;

import io.rong.imlib.model.Message;

public interface IRongCallback {
    interface ISendMessageCallback {
        void onAttached(Message message);

        void onSuccess(Message message);

        void onError(Message message, RongIMClient.ErrorCode errorCode);
    }
}
