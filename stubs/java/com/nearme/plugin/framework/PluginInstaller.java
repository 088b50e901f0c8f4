// Stand-in for the SDK's plugin framework installer: copies the plugin from the app's assets into its files.
package com.nearme.plugin.framework;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PluginInstaller {
    /** Copies asset assetName to the app's files as fileName; false when it cannot. */
    public static boolean install(Context context, String assetName, String fileName) {
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(new File(context.getFilesDir(), fileName))) {
            in.transferTo(out);
            return true;
        } catch (IOException e) {
            LogUtils.log("PluginInstaller", "cannot install " + assetName + ": " + e);
            return false;
        }
    }
}
