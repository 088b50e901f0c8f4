package com.nearme.game.sdk.component.proxy;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

/** Hosts the plugin screen named in LAUNCH_COMPONENT, handing it the intent's extras (key_seq, key_request_code, key_messager). */
public class ProxyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the screen itself; adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            // A missing or unknown LAUNCH_COMPONENT makes instantiate throw, and the activity
            // fails to start.
            Fragment screen = Fragment.instantiate(this, getIntent().getStringExtra("LAUNCH_COMPONENT"), getIntent().getExtras());
            getFragmentManager().beginTransaction().add(android.R.id.content, screen).commit();
        }
    }
}
