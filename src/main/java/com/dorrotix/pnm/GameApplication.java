package com.dorrotix.pnm;

import android.app.Application;

import com.dalmedor.nrxgj.nearme.gamecenter.BuildConfig;
import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.common.model.biz.GameCenterSettings;

/** The game's start: creates the game-centre SDK, for a single-player game, before the activity asks for it. */
public class GameApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Debug mode follows the build type; the second argument marks the game as single-player.
        GameCenterSDK.init(new GameCenterSettings(BuildConfig.DEBUG, true), this);
    }
}
