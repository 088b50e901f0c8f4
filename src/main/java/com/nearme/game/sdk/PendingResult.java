package com.nearme.game.sdk;

import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.common.model.ApiResult;

/** A result that goes to its callback on the main thread through CallbackHandler. */
class PendingResult {
    /**
     * CallbackHandler reads both fields without a null check, so both must be set before posting.
     */
    ApiCallback callback;
    ApiResult result;
}
