package com.nearme.game.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Hands failures found off the main thread to their callbacks on it: message 1 carries a PendingResult. */
class CallbackHandler extends Handler {
    CallbackHandler() {
        // Bound to the main looper, so onFailure runs on the UI thread whatever thread sent the
        // message.
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        // Any other message code is ignored.
        if (msg.what == 1) {
            PendingResult pending = (PendingResult) msg.obj;
            pending.callback.onFailure(pending.result.resultMsg, pending.result.resultCode);
        }
    }
}
