// Stand-in for the game-centre service plugin's API service (a billing service, not rebuilt): it answers init (7001),
// keeps the pay info of 7013 for the pay screen and notes resume (7016) and pause (7017).
package com.nearme.game.service.ui.service;

import android.app.Fragment;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.nearme.game.sdk.common.model.ApiRequest;
import com.nearme.game.sdk.common.model.ApiResult;
import com.nearme.game.sdk.common.model.biz.GameCenterSettings;
import com.nearme.game.sdk.common.model.biz.PayInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

public class ApiPluginService extends Service {
    static final String TAG = "GameService";
    /** The pay info of the last 7013, for the pay screen. */
    public static PayInfo payInfo;

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            ApiRequest request = (ApiRequest) ((Bundle) msg.obj).getSerializable("requst");
            switch (request.requestCode) {
                case 7001:
                    GameCenterSettings settings = (GameCenterSettings) read(request.params);
                    Log.i(TAG, "init from " + settings.pkgName + " " + settings.versionName + ", single game " + settings.isSingleGame);
                    reply(msg.replyTo, request.seq, ApiResult.SUCCESS, "init ok");
                    break;
                case 7013:
                    payInfo = (PayInfo) read(request.params);
                    Log.i(TAG, "pay info kept: order " + payInfo.getOrder());
                    break;
                case 7016:
                    Log.i(TAG, "game resumed");
                    break;
                case 7017:
                    Log.i(TAG, "game paused");
                    break;
                default:
                    Log.i(TAG, "request " + request.requestCode + " not handled");
            }
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    /** Sends an answer for seq back through the SDK's reply Messenger. */
    public static void reply(Messenger to, long seq, int code, String msg) {
        ApiResult result = new ApiResult();
        result.seq = seq;
        result.resultCode = code;
        result.resultMsg = msg;
        Bundle bundle = new Bundle();
        bundle.putSerializable("result", result);
        Message answer = Message.obtain();
        answer.obj = bundle;
        try {
            to.send(answer);
        } catch (RemoteException e) {
            Log.w(TAG, "cannot answer: " + e);
        }
    }

    /** Answers a screen through the reply Messenger and seq in its arguments, and closes the screen. */
    public static void answer(Fragment screen, int code, String msg) {
        Bundle args = screen.getArguments();
        reply(args.getParcelable("key_messager"), args.getLong("key_seq"), code, msg);
        screen.getActivity().finish();
    }

    private static Object read(byte[] params) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(params))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalArgumentException("unreadable params", e);
        }
    }
}
