/*
 * Groups the callback interfaces that PayRequest reports through, each pairing a success method
 * with an onError that receives the failure. The PayRequest method making the call decides which
 * thread each callback runs on.
 */
package com.raldator.zh.bafenyipaylib.request;

import com.raldator.zh.bafenyipaylib.util.PayEnum;

public class PayResultListener {

    public interface GetPayUrlResult {
        public void onResult(PayEnum.PayType payType, String payUrl);

        public void onError(PayEnum.PayType payType, Throwable e);
    }

    public interface GetCheckOrderResult {
        public void onResult(boolean isPayed);

        public void onError(Throwable e);
    }

    public interface ReportResult {
        public void onSuccess();

        public void onError(Throwable e);
    }

    public interface TimeStampResult {
        public void onResult(String timeStamp);

        public void onError(Throwable e);
    }
}
