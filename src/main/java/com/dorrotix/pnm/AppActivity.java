/*
 * Main game activity that wires the payment helper and the game-center SDK into the activity
 * lifecycle. onCreate hands itself to AppA and publishes itself in mInstance, which order needs to
 * reach the UI thread. Pause and resume are forwarded to the SDK and to an analytics agent, and
 * the back key is turned into the SDK exit flow.
 */
package com.dorrotix.pnm;

import android.os.Bundle;
import android.view.KeyEvent;

import com.nearme.game.sdk.GameCenterSDK;
import com.umeng.analytics.MobclickAgent;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity{

    /**
     * Set in onCreate; order relies on it, so onCreate must have run before any order is placed.
     */
    public static AppActivity mInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        /*初始化*/
        AppA.initial(this,this);

        mInstance = this;

    }

    public static void order(final String productDesc, final String productName, final int price)
    {
        try {
            // Runs doPay on the UI thread whatever thread order is called from; exceptions are
            // printed, not rethrown.
            mInstance.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        AppA.doPay(productDesc, productName, price);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onPause() {
        // The SDK and analytics are paused before the superclass is, and onResume resumes them
        // after it.
        GameCenterSDK.getInstance().onPause();
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        GameCenterSDK.getInstance().onResume(this);
        MobclickAgent.onResume(this);


    }

    // The back key is consumed here; the exit dialog is opened from dispatchKeyEvent
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = false;
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if(event.getAction() == KeyEvent.ACTION_DOWN)
            {
                // Only the first ACTION_DOWN of a press opens the exit flow; repeats and the
                // key-up go to the superclass.
                if(event.getRepeatCount() == 0)
                {
                    AppA.exitGame();
                    ret = true;
                }
            }
        }

        if(!ret)
            ret = super.dispatchKeyEvent(event);
        return ret;
    }


}
