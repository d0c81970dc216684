/*
 * Keeps the Context supplied at construction in a final field.
 */
package com.obteto.sdk.web.notify;

import android.content.Context;

/**
 * 手表控制手机媒体播放
 */
public class SmartMediaPlay {
    private final Context mContext;

    public SmartMediaPlay(Context context) {
        mContext = context;
    }
}
