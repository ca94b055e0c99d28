/*
 * Lists the two pay channels of the pay library.
 */
package com.raldator.zh.bafenyipaylib.util;

public class PayEnum {
    //支付方式
    public enum PayType {
        PayForWechat,
        PayForAlipay
    }
}
