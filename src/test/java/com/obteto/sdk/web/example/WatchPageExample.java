/*
 * Runs a short script of page calls against the watch and prints what the WebView loads after each
 * one. The battery is set before the activity exists, and permissions are granted before the
 * search starts. The bridge is taken from the WebView, so the calls go to the same instance the
 * page itself would use.
 */
package com.obteto.sdk.web.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.obteto.protocol.ble.BleSyncProtocolComponent;
import com.obteto.sdk.web.PmpdSdkBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the app's page against the watch: mvn -q test -Dtest=WatchPageExample
 * Each call is made as the page makes it, and every answer that reaches the WebView is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchPageExample {
    private WatchPageActivity activity;

    @Test
    public void page() {
        BleSyncProtocolComponent watch = BleSyncProtocolComponent.getInstance();
        watch.battery = 76;
        activity = Robolectric.buildActivity(WatchPageActivity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH);
        // This is the bridge instance the activity registered under PmpdSdk.
        PmpdSdkBridge page = (PmpdSdkBridge) shadowOf(activity.webView).getJavascriptInterface("PmpdSdk");

        call("PmpdSdk.reqElectricity()", page::reqElectricity);
        call("PmpdSdk.startSearchDevice()", page::startSearchDevice);
        call("PmpdSdk.connectDevice('" + watch.address + "')", () -> page.connectDevice(watch.address));
        call("PmpdSdk.reqElectricity()", page::reqElectricity);
        call("PmpdSdk.setAlarmSetting(0, 450, true, 31)", () -> page.setAlarmSetting(0, 450, true, 31));
        call("PmpdSdk.getAlarmSetting(0)", () -> page.getAlarmSetting(0));
    }

    private void call(String js, Runnable call) {
        call.run();
        // Answers reach the WebView through the main looper, so it is drained before the last
        // loaded URL is read; only that last URL is printed for each call.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(js + "\n    -> " + shadowOf(activity.webView).getLastLoadedUrl());
    }
}
