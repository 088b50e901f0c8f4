// Stand-in for the game-centre service plugin's pay screen (a billing service, not rebuilt): it logs the order it was
// handed and answers unpaid, unless a test's own call has set answer to ApiResult.SUCCESS (paid) or CANCELLED.
package com.nearme.game.service.ui.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;

import com.nearme.game.sdk.common.model.biz.PayInfo;
import com.nearme.game.service.ui.service.ApiPluginService;

public class PayActivity extends Fragment {
    public static final int UNPAID = 1005;
    public static final int CANCELLED = 1004;
    public static int answer = UNPAID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PayInfo order = ApiPluginService.payInfo;
        Log.i("PayScreen", "order " + order.getOrder() + ": " + order.getProductName() + ", amount " + order.getAmount());
        ApiPluginService.answer(this, answer, answer == UNPAID ? "unpaid" : "answered " + answer);
    }
}
