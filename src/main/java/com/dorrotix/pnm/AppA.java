/*
 * Connects the game's native code to the game-center payment and exit calls. initial must run
 * first so that the activity is stored. buy maps a product index to a fixed description, name and
 * price and passes them to AppActivity.order, which posts doPay to the UI thread. doPay's callback
 * reports the outcome to native code through the three native methods, passing the index that buy
 * stored in goodid.
 */
package com.dorrotix.pnm;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.nearme.game.sdk.callback.SinglePayCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;
import com.nearme.game.sdk.common.util.AppUtil;

import java.util.Random;

public class AppA {

    private static Context context = null;
    private static Activity acty = null;
    /**
     * Product index from the last buy call, or -1 before any call; setChargeSucc receives it when
     * a payment succeeds.
     */
    private static int goodid = -1;

    public static void doPay(final String productDesc,final String  productName,final int price) {
        // The order id is the current time in milliseconds plus a random offset from 0 to 999, as
        // a string: a clock reading of 5000 and a draw of 123 give "5123".
        PayInfo info = new PayInfo("" + (System.currentTimeMillis() + new Random()
                .nextInt(1000)), "自定义字段", price);
        info.setProductDesc(productDesc);
        info.setProductName(productName);
        GameCenterSDK.getInstance().doSinglePay(acty,
                info, new SinglePayCallback() {

            @Override
            public void onSuccess(String msg) {
                Toast.makeText(acty, "支付成功", Toast.LENGTH_SHORT)
                        .show();
                setChargeSucc(goodid);
            }

            @Override
            public void onFailure(String msg,
                                  int resultCode) {
                // Result code 1004 is reported to native code as a cancel, and every other failure
                // code as a failure.
                if(1004 != resultCode)
                    setChargeFail();
                else
                    setChargeCancel();
            }

            @Override
            public void onCallCarrierPay(
                    PayInfo payInfo) {

            }
        });
    }

    public static void buy(String str1, String str2, String str3, String productIndex, String str5) {
        // A non-numeric index throws NumberFormatException; an index outside 0 to 3 still updates
        // goodid but places no order.
        int index = Integer.parseInt(productIndex);
        goodid = index;
        if(index == 0){
            AppActivity.order("魔法，瞬间清空全屏", "魔法大酬宾（含魔法x3,另送冻时x3,炸弹x3）", 200);
        }
        else if(index == 1){
            AppActivity.order("时间冻结10秒", "冻时大酬宾（含冻时x20,另送魔法x20,炸弹x20）", 1000);
        }
        else if(index == 2){
            AppActivity.order("炸弹，出现多个炸弹道具", "炸弹大酬宾（含炸弹x50,另送魔法x50,冻时x50）", 1800);
        }
        else if(index == 3){
            AppActivity.order("大礼包，含魔法x200，冻时x200，炸弹x200", "大礼包(魔法x200，冻时x200，炸弹x200)", 3800);
        }
    }


    public static void exitGame() {
        GameCenterSDK.getInstance().onExit(acty, new GameExitCallback() {

            @Override
            public void exitGame() {
                AppUtil.exitGameProcess(acty);
            }
        });
    }

    public static void initial(Context ctx,Activity a) {
        context = ctx;
        acty = a;
    }

    private static native void setChargeSucc(int index);
    private static native void setChargeFail();
    private static native void setChargeCancel();
}
