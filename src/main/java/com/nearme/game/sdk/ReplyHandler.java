/*
 * Runs on the main looper, so every answer reaches its callback on the main thread. The callback
 * is removed before it is called, so a seq is answered once.
 */
package com.nearme.game.sdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.common.model.ApiResult;

/** Receives the service's and the screens' answers and gives each to the callback waiting under its seq. */
class ReplyHandler extends Handler {
    ReplyHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        ApiResult result = (ApiResult) ((Bundle) msg.obj).getSerializable("result");
        ApiCallback callback = GameCenterBase.callbacks.get(result.seq);
        // An answer whose seq has no waiting callback is dropped, and so is a repeat of one
        // already handled.
        if (callback == null) {
            return;
        }
        GameCenterBase.callbacks.remove(result.seq);
        if (result.resultCode == ApiResult.SUCCESS) {
            callback.onSuccess(result.resultMsg);
        } else {
            callback.onFailure(result.resultMsg, result.resultCode);
        }
    }
}
