/*
 * Creates the plugin service through its no-argument constructor on each bind, calls its onCreate
 * directly, and returns the plugin's binder.
 */
package com.nearme.game.sdk.component.proxy;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.nearme.plugin.framework.LogUtils;

/** Loads the plugin's service named in LAUNCH_COMPONENT and hands on its binder to the SDK. */
public class ProxyApiService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        String component = intent.getStringExtra("LAUNCH_COMPONENT");
        Service plugin;
        try {
            plugin = (Service) getClassLoader().loadClass(component).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            LogUtils.log("ProxyApiService", "cannot load " + component + ": " + e);
            // A null binder means the bind gets no service; the failure is logged only when plugin
            // debugging is on.
            return null;
        }
        plugin.onCreate();
        return plugin.onBind(intent);
    }
}
