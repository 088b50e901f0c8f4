// Stand-in for the game-centre service plugin's exit screen (not rebuilt): the player answers yes.
package com.nearme.game.service.ui.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;

import com.nearme.game.sdk.common.model.ApiResult;
import com.nearme.game.service.ui.service.ApiPluginService;

public class ExitActivity extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("ExitScreen", "exit the game? yes");
        ApiPluginService.answer(this, ApiResult.SUCCESS, "exit");
    }
}
