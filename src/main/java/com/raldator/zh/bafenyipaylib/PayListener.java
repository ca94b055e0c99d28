/*
 * Three single-method callbacks: plain success, success with a VIP flag, and success with a price
 * string.
 */
package com.raldator.zh.bafenyipaylib;

public class PayListener {

    public interface GetPayResult {
        void onSuccess();
    }

    public interface GetTotalPayResult {
        void onSuccess(boolean isVip);
    }

    public interface GetNewPayResult {
        void onSuccess(String price);
    }
}
