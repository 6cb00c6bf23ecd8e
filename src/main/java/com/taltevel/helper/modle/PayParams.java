/*
 * Holds one purchase as six strings that are fixed in the constructor and read through getters.
 * writeToParcel and CREATOR must use the same field order, since a Parcel stores values by
 * position, not by name.
 */
package com.taltevel.helper.modle;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One purchase request from the game. Parcelable so it can travel in a Bundle.
 */
public class PayParams implements Parcelable {
    private String amount;
    private String attach;
    private String productName;
    private String productId;
    private String productDesc;
    /**
     * Like amount, the count is kept as text such as "3"; nothing here parses it.
     */
    private String goodsNum;

    /**
     * @param amount      单价
     * @param attach      CP订单号/透传信息
     * @param productName 商品名
     * @param productId   商品ID
     * @param productDesc 商品介绍
     * @param goodsNum    购买份数
     */
    public PayParams(String amount, String attach, String productName, String productId,
            String productDesc, String goodsNum) {
        this.amount = amount;
        this.attach = attach;
        this.productName = productName;
        this.productId = productId;
        this.productDesc = productDesc;
        this.goodsNum = goodsNum;
    }

    public String getAmount() {
        return amount;
    }

    public String getAttach() {
        return attach;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getGoodsNum() {
        return goodsNum;
    }

    @Override
    public int describeContents() {
        // 0 means the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order (amount, attach, productName, productId, productDesc, goodsNum) is the
        // constructor's parameter order used by createFromParcel, so a new field must go at the
        // same position in both.
        dest.writeString(amount);
        dest.writeString(attach);
        dest.writeString(productName);
        dest.writeString(productId);
        dest.writeString(productDesc);
        dest.writeString(goodsNum);
    }

    public static final Creator<PayParams> CREATOR = new Creator<PayParams>() {
        @Override
        public PayParams createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the six readString calls fill the
            // parameters in write order.
            return new PayParams(in.readString(), in.readString(), in.readString(), in.readString(),
                    in.readString(), in.readString());
        }

        @Override
        public PayParams[] newArray(int size) {
            return new PayParams[size];
        }
    };
}
