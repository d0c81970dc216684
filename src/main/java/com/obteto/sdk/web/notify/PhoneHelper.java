/*
 * Answers or ends the ringing call through the system TelecomManager; the lint permission check is
 * suppressed, so holding the call permission is left to callers.
 */
package com.obteto.sdk.web.notify;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telecom.TelecomManager;

/**
 * 接听 / 挂断来电
 */
@SuppressLint("MissingPermission")
public class PhoneHelper {

    public static void answerCall(Context context) {
        telecom(context).acceptRingingCall();
    }

    public static void endCall(Context context) {
        telecom(context).endCall();
    }

    /**
     * Each action fetches the service anew rather than caching it.
     */
    private static TelecomManager telecom(Context context) {
        return (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
    }
}
