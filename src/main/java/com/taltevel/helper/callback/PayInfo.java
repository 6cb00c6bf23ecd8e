package com.taltevel.helper.callback;

/**
 * A finished payment: amount, product and the server order id.
 */
public class PayInfo {
    private String amount;
    private String productId;
    private String orderId;

    public PayInfo(String amount, String productId, String orderId) {
        this.amount = amount;
        this.productId = productId;
        this.orderId = orderId;
    }

    @Override
    public String toString() {
        return "PayInfo{amount=" + amount + ", productId=" + productId + ", orderId=" + orderId + "}";
    }
}
