/*
 * Keeps one process-wide SDK object, built by init on the application context, and turns the
 * game's calls into request codes. Payment and exit open a screen that getActivityName names,
 * while pause and resume only send a code. doSinglePay sends the pay info before it starts the pay
 * screen, so the service already holds the order when that screen reads it.
 */
package com.nearme.game.sdk;

import android.app.Activity;
import android.content.Context;

import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.nearme.game.sdk.callback.SinglePayCallback;
import com.nearme.game.sdk.common.model.biz.GameCenterSettings;
import com.nearme.game.sdk.common.model.biz.PayInfo;

public class GameCenterSDK extends GameCenterBase {
    private static GameCenterSDK instance;

    private GameCenterSDK(Context context, GameCenterSettings settings) {
        super(context, settings);
    }

    /** Installs and binds the game-centre service; call once, from the game's main process. */
    public static void init(GameCenterSettings settings, Context context) {
        // Each call replaces the instance, and getInstance returns null until the first call.
        instance = new GameCenterSDK(context.getApplicationContext(), settings);
    }

    public static GameCenterSDK getInstance() {
        return instance;
    }

    public void doSinglePay(Activity activity, PayInfo payInfo, SinglePayCallback callback) {
        sendWithParams(payInfo);
        startRequestActivity(activity, 7008, callback);
    }

    public void onExit(Activity activity, final GameExitCallback callback) {
        // exitGame runs only when the exit screen answers with success; on failure the game keeps
        // running and gets no call.
        startRequestActivity(activity, 7015, new ApiCallback() {
            @Override
            public void onSuccess(String msg) {
                callback.exitGame();
            }

            @Override
            public void onFailure(String msg, int resultCode) {
            }
        });
    }

    public void onPause() {
        sendRequestCode(7017);
    }

    public void onResume(Activity activity) {
        sendRequestCode(7016);
    }

    @Override
    protected String getActivityName(int requestCode) {
        // Only 7008 and 7015 have screens here; any other code, such as 7016 or 7017, maps to
        // null.
        switch (requestCode) {
            case 7008:
                return "PayActivity";
            case 7015:
                return "ExitActivity";
            default:
                return null;
        }
    }
}
