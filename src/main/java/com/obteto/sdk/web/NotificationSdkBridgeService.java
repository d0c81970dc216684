package com.obteto.sdk.web;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.Telephony;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.ActivityCompat;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.kbyte.utils.phone.PhoneNumberGeo;
import cn.kbyte.utils.phone.PhoneNumberInfo;

import com.obteto.core.KernelHelper;
import com.obteto.core.component.model.api.MessageType;
import com.obteto.core.util.LogUtils;
import com.obteto.core.util.NoAnswerSingleObserver;
import com.obteto.core.util.SpUtils;
import com.obteto.sdk.web.notify.ContactsHelper;
import com.obteto.sdk.web.notify.PhoneHelper;
import com.obteto.sdk.web.notify.SmartMediaPlay;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.Date;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSdkBridgeService extends NotificationListenerService {
    private static final String TAG = NotificationSdkBridgeService.class.getSimpleName();
    private BroadcastReceiverMgr mBroadcastReceiver;
    private long mSendTime =0;
    private static final int INTERVAL = 3000;
    private static final String PHONE_RECEIVER_PHONE = "android.intent.action.PHONE_STATE";
    private static final String SMS_RECEIVER_ACTION = "android.provider.Telephony.SMS_RECEIVED";
    private static final String ACTION_TIMEZONE_CHANGED = "android.intent.action.TIMEZONE_CHANGED";
    private static final String JPUSH_MESSAGE_ACTION="com.obteto.push.PushMessageAction";
    private SmartMediaPlay mSmartMediaPlay;
    private Timer mTimer;
    private Timer mUploadTimer;


    private MissedCall mMissedCall;
    private String inComeNumber;


    private CompositeDisposable mDisposable = new CompositeDisposable();
    private CompositeDisposable mPhoneDisposable = new CompositeDisposable();

    public NotificationSdkBridgeService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mBroadcastReceiver = new BroadcastReceiverMgr();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_TIMEZONE_CHANGED);
        intentFilter.addAction(PHONE_RECEIVER_PHONE);
        intentFilter.addAction(SMS_RECEIVER_ACTION);
        intentFilter.addAction(JPUSH_MESSAGE_ACTION);
        registerReceiver(mBroadcastReceiver, intentFilter);

        mMissedCall = new MissedCall(new Handler(), NotificationSdkBridgeService.this);
        mSmartMediaPlay = new SmartMediaPlay(this);

        if (ActivityCompat.checkSelfPermission(getBaseContext(),
                Manifest.permission.READ_CALL_LOG)!= PackageManager.PERMISSION_GRANTED) {
            return;
        }else {
            getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, false, mMissedCall);
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mBroadcastReceiver);
        getContentResolver().unregisterContentObserver(mMissedCall);
        mDisposable.dispose();
        mPhoneDisposable.dispose();
        super.onDestroy();
    }


    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        super.onNotificationPosted(sbn);
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);
    }

    public class BroadcastReceiverMgr extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            LogUtils.d(TAG, "action： " + action);
            if (PHONE_RECEIVER_PHONE.equals(action)) {
                LogUtils.i(TAG,  "[Broadcast]PHONE_STATE");
                doReceivePhone(context, intent);
            }else if (SMS_RECEIVER_ACTION.equals(action)){
                LogUtils.i(TAG,  "[Broadcast]SMS_STATE");
                doReceiverSms(context,intent);
            }else if (ACTION_TIMEZONE_CHANGED.equals(action)){
                Log.d(TAG,"---TIMEZONE_CHANGED!---");
                boolean time_synchronize = SpUtils.getBoolean(context, "Time_Synchronize", true);
                if (time_synchronize){
                    getWatchTime();
                }
            }else if (JPUSH_MESSAGE_ACTION.equals(action)){
                Bundle bundle = intent.getExtras();
                processCustomMessage(context, bundle);
            }
        }
    }

    private void getWatchTime(){
        if (KernelHelper.getInstance().getBleProtocolComponentService().getProtocolType()==2){
            mDisposable.add(KernelHelper.getInstance().getBleProtocolComponentService().getWatchTime().subscribeWith(new DisposableSingleObserver<String>() {
                @Override
                public void onSuccess(String s) {
                    Log.d("kmr","手表时间 = " + s);
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        int year = jsonObject.getInt("year");
                        int timeZoneInt = jsonObject.getInt("timeZoneInt");
                        judgmentTime(year,timeZoneInt);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable e) {

                }
            }));
        }else {
            int timeZone = new Date().getTimezoneOffset();
            int mTimeZone = SpUtils.getInt(this, "Time_Zone", -480);
            if (timeZone!=mTimeZone){
                mDisposable.add(KernelHelper.getInstance().getBleProtocolComponentService().setMcuTime(1, new Date()).subscribeWith(new DisposableSingleObserver<String>() {
                    @Override
                    public void onSuccess(String s) {
                        SpUtils.putInt(getApplicationContext(), "Time_Zone", timeZone);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                }));
            }
        }
    }

    private void judgmentTime(int year,int timeZoneInt) {
        Date date = new Date();
        int timeZone = -date.getTimezoneOffset();
        int timeZoneHours = timeZone / 60;
        if (70== year || (timeZoneHours == timeZoneInt)){
            return;
        }
        mDisposable.add(KernelHelper.getInstance().getBleProtocolComponentService().setMcuTime(1, new Date()).subscribeWith(new DisposableSingleObserver<String>() {
            @Override
            public void onSuccess(String s) {

            }

            @Override
            public void onError(Throwable e) {

            }
        }));
    }

    /**
     * 特殊事件
     * @param context
     * @param bundle  极光推送的内容
     */
    private void processCustomMessage(Context context, Bundle bundle) {
        String msg  = bundle.getString("cn.jpush.android.MESSAGE");
        String extras  = bundle.getString("cn.jpush.android.EXTRA");

        Log.i(TAG,"processCustomMessage: message:" + msg);
        Log.i(TAG,"processCustomMessage: extras:" + extras);

        try {
            JSONObject json = new JSONObject(extras);
            String type = json.optString("type", "");
            if("WorldCup".equals(type)){
                KernelHelper.getInstance().getBleProtocolComponentService().specialEvent(5, 2, 5, 2)
                        .subscribeWith(new NoAnswerSingleObserver());
            }
        } catch (JSONException e) {
        }
    }


    private void doReceiverSms(Context context, Intent intent) {
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);

        KernelHelper.getInstance().getBleProtocolComponentService().notify2(MessageType.Message)
                .subscribe(new NoAnswerSingleObserver<>());

        if(messages.length>0){
            String originatingAddress = messages[0].getDisplayOriginatingAddress();
            String name = null;
            try {
                name = ContactsHelper.getNameByPhone(this, originatingAddress);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(name==null){
                name=messages[0].getDisplayOriginatingAddress();
            }
            setMessage(MessageType.Message,name+'\u0000'+messages[0].getDisplayMessageBody());
        }
    }

    private void setMessage(MessageType type, String content) {
        KernelHelper
                .getInstance()
                .getBleProtocolComponentService()
                .setMessageDetail2(type, content)
                .subscribe(new NoAnswerSingleObserver<>());

    }

    public void doReceivePhone(Context context, Intent intent) {
        String phoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        if (phoneNumber == null) {
            phoneNumber = "";
        } else {
            inComeNumber = phoneNumber;
        }

        TelephonyManager telephony = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);
        int state = telephony.getCallState();

        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                LogUtils.d("Call = CALL_STATE_RINGING ----" + " " + state);
                isCall = true;
                createPhoneListener();

                if (null != KernelHelper.getInstance().getBleProtocolComponentService()){
                    KernelHelper
                            .getInstance()
                            .getBleProtocolComponentService()
                            .notify2(MessageType.Call)
                            .subscribe(new NoAnswerSingleObserver<>());
                }

                String name = null;
                try {
                    name = ContactsHelper.getNameByPhone(this, phoneNumber);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String place = getString(R.string.unknown);
                if(name == null){
                    PhoneNumberGeo lookup = new PhoneNumberGeo();
                    PhoneNumberInfo info = lookup.lookup(phoneNumber);
                    if(info!=null){
                        place=info.getCity()+","+info.getProvince();
                    }
                    setMessage(MessageType.Call,phoneNumber+place+'\u0000'+this.getString(R.string.service_incoming_phone));
                }else {
                    setMessage(MessageType.Call,name+'\u0000'+this.getString(R.string.service_incoming_phone));
                }

                break;

            // 如果当前状态为接电话
            case TelephonyManager.CALL_STATE_OFFHOOK:
                LogUtils.d(String.format("Call = CALL_STATE_OFFHOOK -----%d", state));
                isCall = false;

                removePhoneListener();

                if (null != KernelHelper.getInstance().getBleProtocolComponentService()){
                    KernelHelper
                            .getInstance()
                            .getBleProtocolComponentService()
                            .cancelNotify2(MessageType.Call)
                            .subscribeWith(new NoAnswerSingleObserver<>());
                }

                break;
            // 如果当前状态为空闲状态
            case TelephonyManager.CALL_STATE_IDLE:
                LogUtils.d(String.format("Call = CALL_STATE_IDLE ----- %d", state));


                isCall = false;
                removePhoneListener();

                if (null != KernelHelper.getInstance().getBleProtocolComponentService()){
                    KernelHelper
                            .getInstance()
                            .getBleProtocolComponentService()
                            .cancelNotify2(MessageType.Call)
                            .subscribeWith(new NoAnswerSingleObserver<>());
                }

                break;


        }
    }

    private void removePhoneListener() {
        if(mPhoneDisposable != null) mPhoneDisposable.clear();
    }

    private boolean isCall;
    private void createPhoneListener() {
        if (KernelHelper.getInstance().getBleProtocolComponentService() == null)return;
        mPhoneDisposable.add(KernelHelper
                .getInstance()
                .getBleProtocolComponentService()
                .setPhoneListener()
                .subscribeWith(new DisposableObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean isSend) {
                        if(!isSend) {
                            answerCall();
                        } else {
                            endCall();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    private void endCall() {
        if(isCall) PhoneHelper.endCall(getBaseContext());
    }

    private void answerCall() {
        if(isCall) PhoneHelper.answerCall(getBaseContext());
    }

    class MissedCall extends ContentObserver {
        private Context mContext;
        public MissedCall(Handler handler, Context context) {
            super(handler);
            mContext = context;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (ActivityCompat.checkSelfPermission(mContext,
                    Manifest.permission.READ_CALL_LOG)!= PackageManager.PERMISSION_GRANTED) {
                return;
            }
            Cursor cursor = mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                    new String[]{CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME, CallLog.Calls.DATE, CallLog.Calls.TYPE},
                    CallLog.Calls.TYPE + " = ?", new String[]{String.valueOf(CallLog.Calls.MISSED_TYPE)}, CallLog.Calls.DEFAULT_SORT_ORDER);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String name = cursor.getString(cursor
                            .getColumnIndex(CallLog.Calls.CACHED_NAME));

                    String phoneNumber = cursor.getString(cursor
                            .getColumnIndex(CallLog.Calls.NUMBER));
                    long callDate = cursor.getLong(cursor
                            .getColumnIndex(CallLog.Calls.DATE));
                    int type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
                    cursor.close();
                    
                    if (phoneNumber .equals(inComeNumber)){
                        inComeNumber = null;
                        if (null != KernelHelper.getInstance().getBleProtocolComponentService() && KernelHelper.getInstance().getBleProtocolComponentService().haveLanguageAndTime()){
                            KernelHelper.getInstance().getBleProtocolComponentService().notify2(MessageType.MissCall)
                                    .subscribe(new NoAnswerSingleObserver<Boolean>());
                        }
                    }
                    
                    LogUtils.d("name = "+ name);
                    LogUtils.d("number = "+ phoneNumber);
                    LogUtils.d("data = "+ callDate);
                    LogUtils.d("type = "+ type);
                } else {
                    cursor.close();
                }

            }
        }
    }
}
