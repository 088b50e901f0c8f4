/*
 * One request to the service: its code, its serialised params, and the seq its answer returns
 * under.
 */
package com.nearme.game.sdk.common.model;

import java.io.Serializable;

public class ApiRequest implements Serializable {
    public int requestCode;
    public byte[] params;
    public long seq;
}
