/*
 * Launches the system notification-access settings screen; it neither checks whether access is
 * granted nor awaits the user's choice.
 */
package com.obteto.sdk.web.notify;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

/**
 * 通知使用权
 */
public class NotifyPermission {

    /**
     * 打开系统的通知使用权设置页面
     */
    public static void openNotificationAccess(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
    }
}
