/*
 * Init settings that are serialised into request 7001. The constructor sets only the two flags and
 * leaves pkgName, versionCode and versionName at their defaults.
 */
package com.nearme.game.sdk.common.model.biz;

import java.io.Serializable;

public class GameCenterSettings implements Serializable {
    public String pkgName;
    public int versionCode;
    public String versionName;
    public boolean isDebugModel;
    public boolean isSingleGame;

    public GameCenterSettings(boolean isDebugModel, boolean isSingleGame) {
        this.isDebugModel = isDebugModel;
        this.isSingleGame = isSingleGame;
    }
}
