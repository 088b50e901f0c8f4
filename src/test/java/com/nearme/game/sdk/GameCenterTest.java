/*
 * Robolectric tests that drive the SDK through Host, as the game does. They check the effects
 * through ShadowLog tags ("game" for what the game is told, "GameCenterSDK" for SDK internals,
 * "GameService" for service notes), through toasts and through process state. told lists the
 * game's messages; logged counts exact messages under a tag.
 */
package com.nearme.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Binder;
import android.os.DeadObjectException;
import android.os.Looper;
import android.os.Messenger;
import android.os.Parcel;
import android.view.KeyEvent;

import com.dorrotix.pnm.Host;
import com.nearme.game.sdk.common.model.ApiResult;
import com.nearme.game.sdk.common.model.biz.GameCenterSettings;
import com.nearme.game.sdk.component.proxy.ProxyApiService;
import com.nearme.game.service.ui.activity.PayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class GameCenterTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static List<String> told() {
        return ShadowLog.getLogsForTag("game").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    private static long logged(String tag, String msg) {
        return ShadowLog.getLogsForTag(tag).stream().filter(log -> log.msg.equals(msg)).count();
    }

    @Test
    public void startInstallsThePluginAndInitsThroughTheService() {
        Host.start();
        assertTrue(GameCenterSDK.getInstance().initDone);
        assertTrue(new File(app.getFilesDir(), "oppo_game_service_212.so").exists());
    }

    @Test
    public void payScreenAnswersReachTheGame() throws InterruptedException {
        Host host = Host.start();
        try {
            // Index 2 is paid and index 1 is cancelled; index 0 falls back to UNPAID after the
            // finally block, which also keeps later tests at UNPAID. Only the paid purchase shows
            // a toast, so the count is one.
            PayActivity.answer = ApiResult.SUCCESS;
            host.buy("2");
            assertTrue(ShadowToast.showedToast("支付成功"));
            PayActivity.answer = PayActivity.CANCELLED;
            host.buy("1");
        } finally {
            PayActivity.answer = PayActivity.UNPAID;
        }
        host.buy("0");
        assertEquals(List.of("charge succeeded: product 2", "charge cancelled", "charge failed"), told());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void anIndexOutsideTheShopOrdersNothing() throws InterruptedException {
        Host host = Host.start();
        // No 7013 pay request may be sent for index 4, and the game must be told nothing.
        host.buy("4");
        assertEquals(0, logged("GameCenterSDK", "GCInternal: receive request 7013"));
        assertEquals(List.of(), told());
    }

    @Test
    public void aPurchaseFailsWithoutTheServiceOrItsInit() throws InterruptedException {
        // init is called again so that a fresh instance binds after binding has been blocked.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, ProxyApiService.class));
        GameCenterSDK.init(new GameCenterSettings(true, true), app);
        Host host = Host.start();
        host.buy("3");
        // Advances the main looper one second per round, up to 8 rounds, so that delayed messages
        // run; it stops once the game has been told something.
        for (int second = 0; second < 8 && told().isEmpty(); second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            host.settle();
        }
        // Each failure path, the 7013 send without a service and the pay-screen start before init,
        // must log exactly once, and the game hears a single failure.
        assertEquals(1, logged("GameCenterSDK", "GCInternal: failed send request 7013 for service is null."));
        assertEquals(1, logged("GameCenterSDK", "GCInternal: start PayActivity failed, for init not accomplished."));
        assertEquals(List.of("charge failed"), told());
    }

    @Test
    public void backKeyExitsThroughTheExitScreen() {
        Host host = Host.start();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // onKeyDown alone claims the key without finishing the game; the exit screen comes from
        // the full press that back() sends.
        assertTrue(host.game.get().onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertFalse(host.game.get().isFinishing());
        host.back();
        assertEquals(1, logged("ExitScreen", "exit the game? yes"));
        // The exit screen answers yes, so exitGame runs, Host destroys the game activity, and the
        // process is marked killed.
        assertTrue(host.game.get().isDestroyed());
        assertTrue(host.processKilled());
    }

    @Test
    public void aPauseBeforeInitIsSentOnceInitSucceeds() {
        // Before the looper runs, init is not done, so 7017 is held in pendingRequestCode.
        // Settling lets the bind and init finish; the pause goes out once, no resume is sent, and
        // the slot returns to Integer.MIN_VALUE.
        GameCenterSDK.getInstance().onPause();
        assertFalse(GameCenterSDK.getInstance().initDone);
        new Host().settle();
        assertEquals(1, logged("GameService", "game paused"));
        assertEquals(0, logged("GameService", "game resumed"));
        assertEquals(Integer.MIN_VALUE, GameCenterSDK.getInstance().pendingRequestCode);
    }

    @Test
    public void aSendToADeadServiceRebindsForTheNextRequest() {
        Host host = Host.start();
        GameCenterSDK sdk = GameCenterSDK.getInstance();
        // Every send through this Messenger throws DeadObjectException. The following 7017 and
        // 7016 must make the SDK bind and init again, giving a second init success within ten
        // looper seconds.
        sdk.serviceMessenger = new Messenger(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws DeadObjectException {
                throw new DeadObjectException();
            }
        });
        sdk.onPause();
        sdk.onResume(host.game.get());
        for (int second = 0; second < 10 && logged("GameCenterSDK", "GCInternal: init success.") < 2; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            host.settle();
        }
        assertEquals(2, logged("GameCenterSDK", "GCInternal: init success."));
    }

    @Test
    public void aSingleGameMaySendOnlyItsOwnCodes() {
        GameCenterSDK sdk = GameCenterSDK.getInstance();
        // A single game's SDK must reject a callback request and the 7012 screen with a
        // RuntimeException.
        assertThrows(RuntimeException.class, () -> sdk.sendCallbackRequest(null));
        assertThrows(RuntimeException.class, () -> sdk.startRequestActivity(app, 7012, null));
    }
}
