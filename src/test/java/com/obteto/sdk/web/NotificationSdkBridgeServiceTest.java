package com.obteto.sdk.web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.obteto.protocol.ble.BleSyncProtocolComponent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowTelecomManager;

/**
 * Android's broadcasts, through the service, to the watch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NotificationSdkBridgeServiceTest.Telecom.class)
public class NotificationSdkBridgeServiceTest {
    /** the phone's call keys, as TelecomManager is asked */
    @Implements(TelecomManager.class)
    public static class Telecom extends ShadowTelecomManager {
        static final List<String> keys = new ArrayList<>();

        @Implementation
        protected void acceptRingingCall() {
            keys.add("answer");
        }

        @Implementation
        public boolean endCall() {
            return keys.add("end");
        }
    }

    /** the rows a contacts or call-log query finds */
    public static class Rows extends ContentProvider {
        final MatrixCursor cursor;

        Rows(String[] columns, Object... row) {
            cursor = new MatrixCursor(columns);
            cursor.addRow(row);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private final BleSyncProtocolComponent watch = BleSyncProtocolComponent.getInstance();
    private final Application app = RuntimeEnvironment.getApplication();
    private final int phoneZone = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000;
    private final String[] callLog = {CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME, CallLog.Calls.DATE, CallLog.Calls.TYPE};
    private ServiceController<NotificationSdkBridgeService> service;

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_PHONE_STATE);
        watch.connectDevice(watch.address).subscribe();
        watch.sent.clear();
        Telecom.keys.clear();
        service = Robolectric.buildService(NotificationSdkBridgeService.class).create();
    }

    @After
    public void tearDown() {
        call(TelephonyManager.CALL_STATE_IDLE, "");
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void call(int state, String number) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
        broadcast(new Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
    }

    private void callLogChanged() {
        app.getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void incomingCallAlertsTheWatchWhoseKeysAnswerOrHangUp() {
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY,
                new Rows(new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, "Mom"));
        call(TelephonyManager.CALL_STATE_RINGING, "13800138000");
        watch.pressPhoneKey(false);
        watch.pressPhoneKey(true);
        call(TelephonyManager.CALL_STATE_OFFHOOK, "13800138000");
        watch.pressPhoneKey(true);
        assertEquals(List.of("notify2 Call", "setMessageDetail2 Call Mom\u0000来电", "cancelNotify2 Call"), watch.sent);
        assertEquals(List.of("answer", "end"), Telecom.keys);
    }

    @Test
    public void unknownCallerIsNamedByNumberWithItsPlaceOrUnknown() {
        call(TelephonyManager.CALL_STATE_RINGING, null);
        call(TelephonyManager.CALL_STATE_RINGING, "13800138000");
        call(TelephonyManager.CALL_STATE_RINGING, "10086");
        call(TelephonyManager.CALL_STATE_IDLE, "10086");
        assertEquals(List.of("notify2 Call", "setMessageDetail2 Call 未知\u0000来电",
                "notify2 Call", "setMessageDetail2 Call 13800138000北京,北京\u0000来电",
                "notify2 Call", "setMessageDetail2 Call 10086未知\u0000来电", "cancelNotify2 Call"), watch.sent);
    }

    @Test
    public void smsAlertsTheWatchWithSenderAndBody() {
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu("07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07")})
                .putExtra("format", "3gpp");
        broadcast(sms);
        assertEquals(List.of("notify2 Message", "setMessageDetail2 Message +31641600986\u0000How are you?"), watch.sent);
    }

    private static byte[] pdu(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    @Test
    public void missedCallAlertsTheWatchOnlyForTheLastIncomingNumber() {
        watch.languageAndTime = true;
        ShadowContentResolver.registerProviderInternal(CallLog.AUTHORITY, new Rows(callLog, "10086", "", 1L, CallLog.Calls.MISSED_TYPE));
        call(TelephonyManager.CALL_STATE_RINGING, "10010");
        call(TelephonyManager.CALL_STATE_IDLE, null);
        callLogChanged();
        assertEquals(3, watch.sent.size());

        ShadowContentResolver.registerProviderInternal(CallLog.AUTHORITY, new Rows(callLog, "10010", "", 2L, CallLog.Calls.MISSED_TYPE));
        callLogChanged();
        callLogChanged();
        assertEquals(List.of("notify2 MissCall"), watch.sent.subList(3, watch.sent.size()));
    }

    @Test
    public void aDestroyedServiceForwardsNothing() {
        watch.languageAndTime = true;
        ShadowContentResolver.registerProviderInternal(CallLog.AUTHORITY, new Rows(callLog, "10010", "", 2L, CallLog.Calls.MISSED_TYPE));
        call(TelephonyManager.CALL_STATE_RINGING, "10010");
        service.destroy();
        watch.sent.clear();
        watch.pressPhoneKey(false);
        callLogChanged();
        broadcast(new Intent("com.obteto.push.PushMessageAction").putExtra("cn.jpush.android.EXTRA", "{\"type\":\"WorldCup\"}"));
        assertEquals(List.of(), watch.sent);
        assertEquals(List.of(), Telecom.keys);
    }

    @Test
    public void timeZoneChangeSetsAWatchOfProtocolTwoWhenItsZoneDiffers() {
        watch.protocolType = 2;
        watch.clockOffset = -System.currentTimeMillis();
        watch.watchZone = phoneZone + 1;
        broadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        assertEquals(phoneZone + 1, watch.watchZone);

        watch.clockOffset = 0;
        broadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        assertEquals(phoneZone, watch.watchZone);
    }

    @Test
    public void timeZoneChangeSetsOtherWatchesWhenTheStoredZoneDiffers() {
        watch.protocolType = 1;
        watch.watchZone = phoneZone + 1;
        app.getSharedPreferences("pmpd_sdk", 0).edit().putBoolean("Time_Synchronize", false)
                .putInt("Time_Zone", new Date().getTimezoneOffset() + 60).commit();
        broadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        assertEquals(phoneZone + 1, watch.watchZone);

        app.getSharedPreferences("pmpd_sdk", 0).edit().putBoolean("Time_Synchronize", true).commit();
        broadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        assertEquals(phoneZone, watch.watchZone);
        assertEquals(new Date().getTimezoneOffset(), app.getSharedPreferences("pmpd_sdk", 0).getInt("Time_Zone", 1));
    }

    @Test
    public void worldCupPushMessageIsASpecialEvent() {
        broadcast(new Intent("com.obteto.push.PushMessageAction").putExtra("cn.jpush.android.EXTRA", "{\"type\":\"News\"}"));
        broadcast(new Intent("com.obteto.push.PushMessageAction").putExtra("cn.jpush.android.EXTRA", "{\"type\":\"WorldCup\"}"));
        assertEquals(List.of("specialEvent 5,2,5,2"), watch.sent);
    }
}
