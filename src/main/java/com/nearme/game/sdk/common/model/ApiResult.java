package com.nearme.game.sdk.common.model;

import java.io.Serializable;

/** The service's answer to a request or a screen, sent back through the reply Messenger under the key "result". */
public class ApiResult implements Serializable {
    /**
     * In ReplyHandler, any other code goes to onFailure.
     */
    public static final int SUCCESS = 1001;

    public long seq;
    public int resultCode;
    public String resultMsg;
}
