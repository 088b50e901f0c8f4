/*
 * Client for a game-center service that runs as a plugin behind a proxy service and a proxy
 * activity. The constructor installs the plugin, checks that it runs in the app's main process and
 * binds the service; on connection it sends request 7001 with the settings, and initDone becomes
 * true when that succeeds. sendRequest serializes a request and sends it through a Messenger on an
 * executor thread, first waiting on serviceLock for the binding and on initLock for init.
 * startRequestActivity does the same init wait before launching a plugin activity. Failures reach
 * callbacks through the handler, and replies are matched by a sequence number kept in the shared
 * callbacks map.
 */
package com.nearme.game.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.widget.Toast;

import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.common.model.ApiRequest;
import com.nearme.game.sdk.common.model.ApiResult;
import com.nearme.game.sdk.common.model.biz.GameCenterSettings;
import com.nearme.game.sdk.common.util.AppUtil;
import com.nearme.game.sdk.common.util.GCExecutor;
import com.nearme.game.sdk.common.util.IOUtil;
import com.nearme.game.sdk.common.util.LongSparseArray;
import com.nearme.game.sdk.component.proxy.ProxyActivity;
import com.nearme.game.sdk.component.proxy.ProxyApiService;
import com.nearme.plugin.framework.LogUtils;
import com.nearme.plugin.framework.PluginInstaller;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class GameCenterBase {
    /**
     * Shared by every instance; the blocking waits in sendRequest and startRequestActivity run on
     * it instead of on the caller's thread.
     */
    private static GCExecutor executor = new GCExecutor();
    /**
     * Callbacks awaiting a reply, keyed by the seq sent with the request or activity; static, so
     * it is shared across instances and emptied by destroy.
     */
    static LongSparseArray<ApiCallback> callbacks = new LongSparseArray<>();
    // Request codes that may be sent before init has completed
    static List<Integer> initExemptCodes = new ArrayList<>();
    // Request codes a single-player game is allowed to use
    private static List<Integer> singleGameCodes;
    protected Context appContext;
    /**
     * Null until the service connects, and set back to null on disconnect, unbind or a failed
     * send; sendRequest waits on serviceLock while it is null.
     */
    Messenger serviceMessenger;
    /**
     * Empty arrays used only as monitors: serviceLock for waiting on the binding, initLock for
     * waiting on init.
     */
    final byte[] serviceLock;
    final byte[] initLock;
    protected final Handler handler;
    /**
     * Overwritten from settings.isDebugModel in the constructor and forwarded to the plugin as
     * LOG_ENABLE.
     */
    private boolean debugEnabled = true;
    /**
     * Makes bindRetryTask alternate: true lets its next run rebind, false means a rebind is
     * already in flight, so the next run gives up instead.
     */
    private AtomicBoolean serviceBindReady = new AtomicBoolean(true);
    /**
     * True only after a successful 7001 reply, and cleared on each new connection; the success
     * path writes it under initLock so that waiters see it.
     */
    boolean initDone = false;
    /**
     * Integer.MIN_VALUE means none pending. It holds at most one deferred 7016 or 7017, and a
     * later one overwrites the earlier.
     */
    int pendingRequestCode = Integer.MIN_VALUE;
    /**
     * Receives the service's replies; it is set as replyTo on each message and passed as an extra
     * to plugin activities.
     */
    Messenger replyMessenger;
    private ServiceConnection serviceConnection;
    Runnable bindRetryTask;
    Runnable initTimeoutTask;
    protected GameCenterSettings settings;

    protected GameCenterBase(Context context, GameCenterSettings settings) {
        this.serviceConnection = new ServiceConnection() {
            public final void onServiceConnected(ComponentName className, IBinder service) {
                LogUtils.log("GCInternal", "onServiceConnected service = " + service);
                GameCenterBase.this.serviceMessenger = new Messenger(service);
                // A new connection starts uninitialised until its own 7001 succeeds, so requests
                // sent in between wait on initLock.
                GameCenterBase.this.initDone = false;
                synchronized(GameCenterBase.this.serviceLock) {
                    LogUtils.log("GCInternal", "onServiceConnected release lock.");
                    // Wakes the sendRequest threads that are blocked waiting for a binding.
                    GameCenterBase.this.serviceLock.notifyAll();
                }

                // Re-arms bindRetryTask so that a later loss of the service can be retried again.
                GameCenterBase.this.serviceBindReady.set(true);
                // 7001 is on both exempt lists, so it is sent without waiting for init; its
                // success is the only place where initDone becomes true.
                GameCenterBase.this.sendRequest(7001, GameCenterBase.this.settings, new ApiCallback() {
                    public final void onSuccess(String msg) {
                        synchronized(GameCenterBase.this.initLock) {
                            GameCenterBase.this.initDone = true;
                            GameCenterBase.this.initLock.notifyAll();
                        }

                        LogUtils.log("GCInternal", "init success.");
                        // Replay a resume/pause request that arrived before init finished
                        if(Integer.MIN_VALUE != GameCenterBase.this.pendingRequestCode) {
                            // Sent after initDone is already true, so sendRequest delivers it
                            // instead of deferring it again; the pending code is then cleared.
                            GameCenterBase.this.sendRequestCode(GameCenterBase.this.pendingRequestCode);
                            GameCenterBase.this.pendingRequestCode = Integer.MIN_VALUE;
                        }

                    }

                    public final void onFailure(String msg, int resultCode) {
                        synchronized(GameCenterBase.this.initLock) {
                            // A failed init still wakes the waiters; initDone stays false, so each
                            // of them drops its request and reports 1010.
                            GameCenterBase.this.initLock.notifyAll();
                        }

                        Toast.makeText(GameCenterBase.this.appContext, "init failed : " + msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            public final void onServiceDisconnected(ComponentName className) {
                LogUtils.log("GCInternal", "onServiceDisconnected.");
                // initDone is left as it is; the next onServiceConnected clears it.
                GameCenterBase.this.serviceMessenger = null;
            }
        };
        // Posted one second after a sender starts waiting for the binding. If the service is still
        // missing, the first run rebinds and schedules itself again; the second run gives up,
        // wakes the waiters, who then fail with "service is null", and re-arms the flag. A sender
        // therefore waits about two seconds when no connection ever comes.
        this.bindRetryTask = new Runnable() {
            public final void run() {
                synchronized(GameCenterBase.this.serviceLock) {
                    if(GameCenterBase.this.serviceMessenger == null) {
                        if(GameCenterBase.this.serviceBindReady.compareAndSet(true, false)) {
                            LogUtils.log("GCInternal", "retry bind service.");
                            GameCenterBase.this.bindGameService(GameCenterBase.this.appContext);
                            GameCenterBase.this.handler.postDelayed(this, 1000L);
                        } else {
                            LogUtils.log("GCInternal", "waitService time out after retry release lock.");
                            GameCenterBase.this.serviceLock.notifyAll();
                            GameCenterBase.this.serviceBindReady.set(true);
                        }
                    }

                }
            }
        };
        // Posted five seconds after a request starts waiting for init; if init has not succeeded
        // by then, it wakes every initLock waiter so that they fail instead of blocking.
        this.initTimeoutTask = new Runnable() {
            public final void run() {
                synchronized(GameCenterBase.this.initLock) {
                    if(!GameCenterBase.this.initDone) {
                        LogUtils.log("GCInternal", "do init timeout release lock.");
                        GameCenterBase.this.initLock.notifyAll();
                    }

                }
            }
        };
        this.replyMessenger = new Messenger(new ReplyHandler());
        this.serviceLock = new byte[0];
        this.initLock = new byte[0];
        this.appContext = context;
        this.settings = settings;
        // The package name and version are written into the caller's settings object, which the
        // 7001 request later carries.
        this.settings.pkgName = context.getPackageName();

        // A failed lookup only prints the trace, and the version fields keep whatever the settings
        // already held.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(this.settings.pkgName, 0);
            settings.versionCode = packageInfo.versionCode;
            settings.versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Failures are delivered to callbacks as message 1 carrying a PendingResult on this
        // handler; the retry and timeout tasks also run on it.
        this.handler = new CallbackHandler();
        this.debugEnabled = settings.isDebugModel;
        LogUtils.logInit(this.debugEnabled, "GameCenterSDK");
        // Construction throws if the plugin cannot be installed or if it is called outside the
        // main process, whose name equals the package name; only after both checks is the plugin
        // process exited and the service bound.
        if(!PluginInstaller.install(context, "oppo_game_service.so", "oppo_game_service_212.so")) {
            throw new RuntimeException("install game service failed!");
        } else if(!context.getApplicationInfo().packageName.equals(AppUtil.getCurrentProcessName(context))) {
            throw new RuntimeException("请参照接入文档只能在游戏主进程中调用init操作!");
        } else {
            AppUtil.exitSdkPluginProcess(context);
            this.bindGameService(context);
        }
    }

    /**
     * Binds the proxy service with extras that name the plugin and the component inside it to
     * launch; the result arrives in serviceConnection.
     */
    private void bindGameService(Context context) {
        Intent i = new Intent(context, ProxyApiService.class);
        i.putExtra("PLUGIN_NAME", "oppo_game_service.so");
        i.putExtra("LAUNCH_COMPONENT", "com.nearme.game.service.ui.service.ApiPluginService");
        i.putExtra("PARAM_COMM_ACT_NAME", ProxyActivity.class.getName());
        i.putExtra("LOG_ENABLE", this.debugEnabled);
        i.putExtra("LOG_TAG", "GameCenterSDK");
        context.bindService(i, this.serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * unbindService throws IllegalArgumentException for a connection that is not bound; that case
     * is ignored apart from a debug trace.
     */
    final void unbindGameService() {
        if(this.appContext != null && this.serviceConnection != null) {
            try {
                this.appContext.unbindService(this.serviceConnection);
            } catch (IllegalArgumentException e) {
                if(LogUtils.sDebug) {
                    e.printStackTrace();
                }
            }

            this.serviceMessenger = null;
        }
    }

    /**
     * Shortcuts for sendRequest: a bare code; 7012 with only a callback; 7013 with only data.
     */
    final void sendRequestCode(int code) {
        this.sendRequest(code, null, null);
    }

    final void sendCallbackRequest(ApiCallback callback) {
        this.sendRequest(7012, null, callback);
    }

    final void sendWithParams(Object data) {
        this.sendRequest(7013, data, null);
    }

    /**
     * Returns at once, and the send itself runs on the executor. A 7016 or 7017 arriving before
     * init is not sent but stored for replay after init, and its data and callback are dropped.
     */
    final void sendRequest(final int requestCode, final Object data, final ApiCallback callback) {
        if(!this.initDone && (7016 == requestCode || 7017 == requestCode)) {
            LogUtils.log("GCInternal", "receive resume or pause before init accomplish, request is " + requestCode);
            this.pendingRequestCode = requestCode;
        } else {
            final ApiRequest r = new ApiRequest();
            r.requestCode = requestCode;
            if(data != null) {
                r.params = IOUtil.ObjectToByte(data);
            }

            LogUtils.log("GCInternal", "receive request " + r.requestCode);
            // Single-player games may use only codes from singleGameCodes; this check throws on
            // the calling thread, before anything is queued.
            if(this.settings.isSingleGame && !singleGameCodes.contains(r.requestCode)) {
                throw new RuntimeException("单机游戏请勿调用支付、退出引导之外的其他接口, requestCode = " + r.requestCode);
            } else {
                executor.execute(new Runnable() {
                    public void run() {
                        boolean sendSuccess = false;
                        LogUtils.log("GCInternal", "begin send request " + r.requestCode);
                        // The check is repeated under serviceLock so that a connection arriving in
                        // between is not waited for.
                        if(GameCenterBase.this.serviceMessenger == null) {
                            try {
                                synchronized(GameCenterBase.this.serviceLock) {
                                    if(GameCenterBase.this.serviceMessenger == null) {
                                        GameCenterBase.this.handler.postDelayed(GameCenterBase.this.bindRetryTask, 1000L);
                                        // The wait has no timeout; it ends on onServiceConnected
                                        // or when bindRetryTask gives up.
                                        GameCenterBase.this.serviceLock.wait();
                                    }
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        if(GameCenterBase.this.serviceMessenger != null) {
                            // Every code except the exempt 7001 and 7015 waits here for init, and
                            // initTimeoutTask's five-second timer bounds the wait.
                            if(!GameCenterBase.this.initDone && !GameCenterBase.initExemptCodes.contains(r.requestCode)) {
                                GameCenterBase.this.handler.postDelayed(GameCenterBase.this.initTimeoutTask, 5000L);

                                try {
                                    synchronized(GameCenterBase.this.initLock) {
                                        if(!GameCenterBase.this.initDone) {
                                            GameCenterBase.this.initLock.wait();
                                        }
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                // Still not initialised after the wake-up, from a failed 7001 or
                                // from the timeout: the request is dropped and any callback gets
                                // result code 1010 through the handler.
                                if(!GameCenterBase.this.initDone) {
                                    LogUtils.log("GCInternal", "failed send request " + r.requestCode + " for init not accomplished.");
                                    if(callback != null) {
                                        PendingResult pendingResult = new PendingResult();
                                        ApiResult result = new ApiResult();
                                        result.resultCode = 1010;
                                        result.resultMsg = "failed for init not accomplished.";
                                        pendingResult.callback = callback;
                                        pendingResult.result = result;
                                        Message msg = GameCenterBase.this.handler.obtainMessage(1);
                                        msg.obj = pendingResult;
                                        GameCenterBase.this.handler.sendMessage(msg);
                                    }

                                    return;
                                }
                            }

                            if(callback != null) {
                                // The seq is the current time plus the callback's hash, and it is
                                // the callback's key in callbacks: 5000 ms and a hash of 42 give
                                // seq 5042.
                                r.seq = System.currentTimeMillis() + callback.hashCode();
                                GameCenterBase.callbacks.put(r.seq, callback);
                            }

                            Message msg = Message.obtain();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("requst", r);
                            msg.obj = bundle;
                            // The service answers to replyMessenger, which is how the callback
                            // stored under seq gets its result.
                            msg.replyTo = GameCenterBase.this.replyMessenger;

                            try {
                                GameCenterBase.this.serviceMessenger.send(msg);
                                sendSuccess = true;
                            } catch (RemoteException e) {
                                LogUtils.log("GCInternal", e.getMessage());
                                if(callback != null) {
                                    PendingResult pendingResult = new PendingResult();
                                    ApiResult result = new ApiResult();
                                    result.resultCode = 1010;
                                    result.resultMsg = "failed for RemoteException.";
                                    pendingResult.callback = callback;
                                    pendingResult.result = result;
                                    Message message = GameCenterBase.this.handler.obtainMessage(1);
                                    message.obj = pendingResult;
                                    GameCenterBase.this.handler.sendMessage(message);
                                }

                                try {
                                    GameCenterBase.this.unbindGameService();
                                } catch (Exception unbindError) {
                                    GameCenterBase.this.serviceMessenger = null;
                                }
                            }
                        } else {
                            // Reached when the wait for a binding ended without a connection, for
                            // example after bindRetryTask gave up.
                            LogUtils.log("GCInternal", "failed send request " + r.requestCode + " for service is null.");
                            if(callback != null) {
                                PendingResult pendingResult = new PendingResult();
                                ApiResult result = new ApiResult();
                                result.resultCode = 1010;
                                result.resultMsg = "failed for service is null.";
                                pendingResult.callback = callback;
                                pendingResult.result = result;
                                Message message = GameCenterBase.this.handler.obtainMessage(1);
                                message.obj = pendingResult;
                                GameCenterBase.this.handler.sendMessage(message);
                            }
                        }

                        if(sendSuccess) {
                            LogUtils.log("GCInternal", "finish send request " + r.requestCode);
                        }

                    }
                });
            }
        }
    }

    /**
     * Launches a plugin activity through ProxyActivity, named by getActivityName. The seq, the
     * request code and replyMessenger travel as extras so that results reach the stored callback.
     * Unlike sendRequest, it waits only for init, not for the service binding, and it fails the
     * same way with 1010.
     */
    final void startRequestActivity(final Context activityContext, final int requestCode, final ApiCallback callback) {
        if(this.settings.isSingleGame && !singleGameCodes.contains(requestCode)) {
            throw new RuntimeException("单机游戏请勿调用支付、退出引导之外的其他接口, requestCode = " + requestCode);
        } else {
            executor.execute(new Runnable() {
                public final void run() {
                    String actName = GameCenterBase.this.getActivityName(requestCode);
                    if(!GameCenterBase.this.initDone && !GameCenterBase.initExemptCodes.contains(requestCode)) {
                        GameCenterBase.this.handler.postDelayed(GameCenterBase.this.initTimeoutTask, 5000L);

                        try {
                            synchronized(GameCenterBase.this.initLock) {
                                if(!GameCenterBase.this.initDone) {
                                    GameCenterBase.this.initLock.wait();
                                }
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        if(!GameCenterBase.this.initDone) {
                            String failMsg = "start " + actName + " failed, for init not accomplished.";
                            if(callback != null) {
                                PendingResult pendingResult = new PendingResult();
                                ApiResult result = new ApiResult();
                                result.resultCode = 1010;
                                result.resultMsg = failMsg;
                                pendingResult.callback = callback;
                                pendingResult.result = result;
                                Message msg = GameCenterBase.this.handler.obtainMessage(1);
                                msg.obj = pendingResult;
                                GameCenterBase.this.handler.sendMessage(msg);
                            }

                            LogUtils.log("GCInternal", failMsg);
                            return;
                        }
                    }

                    Intent intent = new Intent(activityContext, ProxyActivity.class);
                    intent.putExtra("PLUGIN_NAME", "oppo_game_service.so");
                    intent.putExtra("LAUNCH_COMPONENT", "com.nearme.game.service.ui.activity." + actName);
                    // With no callback, no seq or messenger is passed and nothing is stored, so no
                    // result is routed back.
                    if(callback != null) {
                        long key = System.currentTimeMillis() + callback.hashCode();
                        intent.putExtra("key_seq", key);
                        intent.putExtra("key_request_code", requestCode);
                        intent.putExtra("key_messager", GameCenterBase.this.replyMessenger);
                        if(GameCenterBase.callbacks != null) {
                            GameCenterBase.callbacks.put(key, callback);
                        }
                    }

                    // A context that is not an Activity, such as the application context, needs
                    // FLAG_ACTIVITY_NEW_TASK or startActivity throws.
                    if(!(activityContext instanceof Activity)) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }

                    activityContext.startActivity(intent);
                }
            });
        }
    }

    /**
     * Cancels the pending retry and timeout tasks, drops every stored callback without calling it,
     * unbinds and exits the plugin process.
     */
    final synchronized void destroy() {
        this.handler.removeCallbacks(this.bindRetryTask);
        this.handler.removeCallbacks(this.initTimeoutTask);
        callbacks.clear();
        if(this.appContext != null) {
            this.unbindGameService();

            AppUtil.exitSdkPluginProcess(this.appContext);
        }

    }

    /**
     * Returns the simple class name of the plugin activity for a request code;
     * startRequestActivity appends it to a fixed package prefix.
     */
    protected abstract String getActivityName(int requestCode);

    static {
        // 7001 and 7015 skip the init wait. singleGameCodes is the full allow-list when
        // settings.isSingleGame is set, and it includes the deferred 7016 and 7017.
        initExemptCodes.add(7001);
        initExemptCodes.add(7015);
        singleGameCodes = new ArrayList<>();
        singleGameCodes.add(7001);
        singleGameCodes.add(7008);
        singleGameCodes.add(7013);
        singleGameCodes.add(7015);
        singleGameCodes.add(7016);
        singleGameCodes.add(7017);
    }
}
