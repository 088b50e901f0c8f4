/*
 * Order that is serialised to the service before the pay screen opens, and read there. Order,
 * attach and amount are fixed at construction; the product name and description may be set later
 * and stay null otherwise.
 */
package com.nearme.game.sdk.common.model.biz;

import java.io.Serializable;

public class PayInfo implements Serializable {
    private final String order;
    private final String attach;
    private final int amount;
    private String productName;
    private String productDesc;

    public PayInfo(String order, String attach, int amount) {
        this.order = order;
        this.attach = attach;
        this.amount = amount;
    }

    public String getOrder() {
        return order;
    }

    public int getAmount() {
        return amount;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }
}
