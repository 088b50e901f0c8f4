/*
 * Receives one answer: onSuccess when the code is ApiResult.SUCCESS, otherwise onFailure.
 */
package com.nearme.game.sdk.callback;

public interface ApiCallback {
    void onSuccess(String msg);

    void onFailure(String msg, int resultCode);
}
