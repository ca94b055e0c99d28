/*
 * Groups three enums of constants only: update prompt levels (none, normal, forced), activity
 * window kinds (none, score, share) and URL kinds.
 */
package com.raldator.zh.bafenyilib.util;

public class Enum {
    //显示更新
    public enum ShowUpdateType {
        ShowUpdateTypeNone,
        ShowUpdateTypeUpdate,
        ShowUpdateTypeForceUpdate
    }
    //显示活跃
    public enum ShowActiveWindowType {
        ShowActiveWindowTypeNone,
        ShowActiveWindowTypeScore,
        ShowActiveWindowTypeShare
    }
    //网址
    public enum UrlType {
        UrlTypeFeedBack,
        UrlTypeMoreApp,
        UrlTypeUserAgreement,
        UrlTypePrivacy
    }
    
}
