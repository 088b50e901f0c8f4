/*
 * Process helpers built on ActivityManager's running-process list, which runningProcesses replaces
 * with an empty list when the system returns null. getCurrentProcessName matches this pid.
 * exitSdkPluginProcess reads the process declared for ProxyApiService and kills every running
 * process with that name, unless it is the app's own process. exitGameProcess finishes the
 * activity before it kills its own process.
 */
package com.nearme.game.sdk.common.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import com.nearme.game.sdk.component.proxy.ProxyApiService;

import java.util.Collections;
import java.util.List;

public class AppUtil {
    public static String getCurrentProcessName(Context context) {
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : runningProcesses(context)) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        // Null when the pid is not in the list, which includes the case of an empty list.
        return null;
    }

    /** Ends the process that the SDK's plugin service runs in, when the manifest gives it one of its own. */
    public static void exitSdkPluginProcess(Context context) {
        String pluginProcess;
        try {
            pluginProcess = context.getPackageManager()
                    .getServiceInfo(new ComponentName(context, ProxyApiService.class), 0).processName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }
        // When the plugin shares the app's process, killing it would end the game, so nothing is
        // done.
        if (pluginProcess.equals(context.getApplicationInfo().processName)) {
            return;
        }
        for (ActivityManager.RunningAppProcessInfo info : runningProcesses(context)) {
            if (pluginProcess.equals(info.processName)) {
                Process.killProcess(info.pid);
            }
        }
    }

    /** Finishes the game's activity and ends the game's process. */
    public static void exitGameProcess(Activity activity) {
        activity.finish();
        Process.killProcess(Process.myPid());
    }

    private static List<ActivityManager.RunningAppProcessInfo> runningProcesses(Context context) {
        List<ActivityManager.RunningAppProcessInfo> processes =
                ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        return processes != null ? processes : Collections.emptyList();
    }
}
