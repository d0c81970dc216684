/*
 * Exposes a smartwatch SDK to a page in a WebView. Each @JavascriptInterface method forwards to
 * PmpdComponent's service or to BleSyncProtocolComponent and reports the outcome through a
 * ResponseCallback under a fixed event name, usually after re-parsing the service's JSON string
 * into a JSONObject. Asynchronous calls are Rx Singles or Observables whose subscriptions go into
 * mDisposable, except the device scan, which lives in mSearchDisposable so stopSearchDevice can
 * end it alone. Construction makes sure NotificationSdkBridgeService runs in this process and
 * prepares the RxPermissions used before scanning. The host must call onDestroy to drop the auth
 * listener and dispose every pending subscription.
 */
package com.obteto.sdk.web;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.google.gson.Gson;
import com.obteto.core.Result;
import com.obteto.core.component.model.heart.analysis.HeartMultiModel;
import com.obteto.core.component.model.heart.analysis.HeartRateBean;
import com.obteto.core.component.model.heart.analysis.HeartSingleModel;
import com.obteto.core.component.protocol.ble.DeviceAuthStateChangeListener;
import com.obteto.core.util.RxUtils;
import com.obteto.protocol.ble.BleSyncProtocolComponent;
import com.obteto.protocol.ble.c001.listener.StepChangeListener;
import com.obteto.protocol.ble.model.ElectricityModel;
import com.obteto.sdk.PmpdComponent;
import com.obteto.sdk.web.notify.NotifyPermission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5调用SDk的中间处理类
 */
public class PmpdSdkBridge implements PmpdSdkBridgeService {

    /**
     * Holds every subscription except the scan, so onDestroy can dispose them in one call;
     * fire-and-forget calls are added too, so their streams are also cut on destroy.
     */
    private CompositeDisposable mDisposable = new CompositeDisposable();
    /**
     * Source of the Activity for toasts, permissions and service checks, and the direct sink for
     * heart-rate JSON that bypasses responseCallback.
     */
    private WebInterface mWebInterface;
    /**
     * Built once in the constructor from the same WebInterface; every method except the heart-rate
     * queries replies through it with an event name and a value.
     */
    private ResponseCallback responseCallback;
    /**
     * Null while no auth-state listener is registered; authorization sets it on its first success
     * and removeDeviceAuthState clears it, so at most one listener is added at a time.
     */
    private DeviceAuthStateChangeListener listener;

    /**
     * Kept apart from mDisposable so stopSearchDevice can end a scan with clear() without
     * cancelling connection or setting requests in flight.
     */
    private CompositeDisposable mSearchDisposable = new CompositeDisposable();
    /**
     * Created from the host's FragmentActivity in the constructor; startSearchDevice asks it for
     * location and Bluetooth before any scan starts.
     */
    private final RxPermissions rxPermissions;

    /**
     * Host-side contract: loadUrl receives strings produced here, and getActivity must return a
     * live FragmentActivity, because RxPermissions, Toasts, NotifyPermission and the
     * running-service check all use it.
     */
    public interface WebInterface {
        void loadUrl(String data);

        FragmentActivity getActivity();
    }


    /**
     * Order matters: the collector check runs first with the Activity as Context, then
     * responseCallback and rxPermissions are built from the same WebInterface, so getActivity must
     * already return non-null when the bridge is constructed.
     */
    public PmpdSdkBridge(WebInterface webInterface) {
        mWebInterface = webInterface;
        ensureCollectorRunning(mWebInterface.getActivity());
        responseCallback = new ResponseCallback(mWebInterface);
        rxPermissions = new RxPermissions(mWebInterface.getActivity());
    }

    /**
     * Starts NotificationSdkBridgeService only when no instance of that component is found running
     * in this process; if one is found, nothing is toggled or started, so creating several bridges
     * does not restart a running service.
     */
    private void ensureCollectorRunning(Context context) {
        ComponentName collectorComponent = new ComponentName(context, NotificationSdkBridgeService.class);
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean collectorRunning = false;
        // Integer.MAX_VALUE asks for every running service the ActivityManager will report, so a
        // match is not missed because of a list cap.
        List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(Integer.MAX_VALUE);
        // A null list ends the method early, so in that case the service is neither toggled nor
        // started.
        if (runningServices == null) {
            return;
        }
        for (ActivityManager.RunningServiceInfo service : runningServices) {
            // Both the component and the process id must match; the same component reported under
            // another pid does not count as running, and the service is started again in this
            // process.
            if (service.service.equals(collectorComponent)) {
                if (service.pid == android.os.Process.myPid()) {
                    collectorRunning = true;
                }
            }
        }
        if (collectorRunning) {
            return;
        }
        // The component is toggled before startService, so the service starts from a freshly
        // re-enabled component state.
        toggleNotificationListenerService(context);
        context.startService(new Intent(context, NotificationSdkBridgeService.class));
    }

    /**
     * Disables and then re-enables NotificationSdkBridgeService in the PackageManager; it is
     * called only from ensureCollectorRunning, just before the service is started.
     */
    private void toggleNotificationListenerService(Context context) {
        ComponentName thisComponent = new ComponentName(context, NotificationSdkBridgeService.class);
        PackageManager pm = context.getPackageManager();
        // DONT_KILL_APP keeps the app process alive across both state changes; without it,
        // changing a component's enabled state can kill the running app, WebView included.
        pm.setComponentEnabledSetting(thisComponent, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(thisComponent, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * Binds the given ID through the service and replies with the Long the Single emits; success
     * and failure are both reported under the event name deviceList.
     */
    @Override
    @JavascriptInterface
    public void bindSdkUser(@NotNull String ID) {
        mDisposable.add(PmpdComponent.getService()
                .bindSdkUser(ID)
                .subscribeWith(new DisposableSingleObserver<Long>() {
                    @Override
                    public void onSuccess(Long s) {
                        responseCallback.responseSuccess("deviceList", s);
                    }

                    @Override
                    public void onError(Throwable e) {
                        responseCallback.responseFailed("deviceList", e.getMessage());
                    }
                }));
    }

    /**
     * Synchronous call with no reply; the page gets no event, so it cannot tell from this bridge
     * whether unbinding worked.
     */
    @Override
    @JavascriptInterface
    public void clearBindSdkUser() {
        PmpdComponent.getService().clearBindSdkUser();
    }

    /**
     * Asks for coarse location and Bluetooth, then streams scan results; every device string the
     * service emits becomes one separate responseDevicesInfo event, so a scan that finds three
     * devices sends three replies.
     */
    @Override
    @JavascriptInterface
    public void startSearchDevice() {
        // RxPermissions emits true only when every requested permission is granted; one denial is
        // enough to take the else branch below.
        mSearchDisposable.add(rxPermissions.request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH)
                .flatMap(new Function<Boolean, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(Boolean aBoolean) throws Exception {
                        // Granted: the scan Observable replaces the permission result, so results
                        // flow on under the same subscription stored in mSearchDisposable.
                        if (aBoolean) {
                            Log.d("startSearchDevice", aBoolean + "");
                            return PmpdComponent.getService().startSearchDevice();
                        } else {
                            Toast.makeText(mWebInterface.getActivity(),
                                    "您已拒绝权限,将无法扫描蓝牙设备,请到'设置'-'应用管理'里开启"
                                    , Toast.LENGTH_LONG).show();
                            // Denial becomes an error, so the failure consumer below sends
                            // responseFailed with this Throwable's message after the Toast has
                            // been shown.
                            return Observable.error(new Throwable("sss"));
                        }
                    }
                }).subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        // If a device string is not a JSON object, the JSONException thrown here
                        // is routed by RxJava's lambda observer to the error consumer; the scan is
                        // disposed and the page gets responseDevicesInfo as a failure.
                        JSONObject jsonObject = new JSONObject(s);
                        responseCallback.responseSuccess("responseDevicesInfo", jsonObject);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        responseCallback.responseFailed("responseDevicesInfo", throwable.getMessage());
                    }
                }));
    }

    /**
     * Connects, then authorizes with unbind set to false, then reads the device message; any
     * failure along the chain skips the later steps and ends in responseFailed.
     */
    @Override
    @JavascriptInterface
    public void connectDevice(@NotNull String address) {
        mDisposable.add(PmpdComponent.getService().connectDevice(address)
                .flatMap(s -> PmpdComponent.getService().authorization(false)).flatMap(new Function<String, SingleSource<String>>() {
                    @Override
                    public SingleSource<String> apply(String s) throws Exception {
                        // The device message is shown to the user as a Toast here and read a
                        // second time for the Single below.
                        Toast.makeText(mWebInterface.getActivity(), "设备信息:" + PmpdComponent.getService().getDeviceMessage(), Toast.LENGTH_LONG).show();

                        return Single.just(PmpdComponent.getService().getDeviceMessage());
                    }
                })
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        // The emitted device message is not sent on; the page only receives true
                        // for responseDeviceConnectStatus.
                        responseCallback.responseSuccess("responseDeviceConnectStatus", true);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        responseCallback.responseFailed("responseDeviceConnectStatus", throwable.getMessage());
                    }
                }));
    }

    /**
     * Synchronous and silent; no event tells the page that the link is down.
     */
    @Override
    @JavascriptInterface
    public void disconnectDevice() {
        PmpdComponent.getService().disconnectDevice();
    }

    /**
     * clear() disposes the running scan but leaves the container usable, so a later
     * startSearchDevice can add a new scan.
     */
    @Override
    @JavascriptInterface
    public void stopSearchDevice() {
        mSearchDisposable.clear();
    }

    /**
     * Runs authorization and replies with the parsed JSON; the first success also subscribes to
     * later auth-state changes.
     */
    @Override
    @JavascriptInterface
    public void authorization(boolean unbind) {
        mDisposable.add(PmpdComponent.getService()
                .authorization(unbind)
                .compose(RxUtils.singleSchedulers())
                .subscribeWith(new DisposableSingleObserver<String>() {
                    @Override
                    public void onSuccess(String s) {
                        // The null check keeps repeated authorization calls from stacking
                        // listeners; the listener stays until removeDeviceAuthState or onDestroy
                        // removes it.
                        if (listener == null) {
                            // Later state changes reuse the event name responseAuthStatus but
                            // carry a boolean, while the direct reply below carries a JSONObject,
                            // so the page must accept both shapes under one name.
                            listener = authorized -> responseCallback.responseSuccess("responseAuthStatus", authorized);
                            BleSyncProtocolComponent.getInstance().addDeviceAuthStateChangeListener(listener);
                        }
                        JSONObject jsonObject = null;
                        try {
                            // If the reply is not a JSON object, the stack trace is printed and
                            // the page gets no responseAuthStatus for this call, although the
                            // listener above is already registered.
                            jsonObject = new JSONObject(s);
                            responseCallback.responseSuccess("responseAuthStatus", jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        responseCallback.responseFailed("responseAuthStatus", e.getMessage());
                    }
                }));
    }

    /**
     * Safe to call repeatedly: without a registered listener it returns at once. Clearing the
     * field lets the next successful authorization register a fresh listener.
     */
    @Override
    @JavascriptInterface
    public void removeDeviceAuthState() {
        if (listener == null) {
            return;
        }
        BleSyncProtocolComponent.getInstance().removeDeviceAuthStateChangeListener(listener);
        listener = null;
    }

    /**
     * Reads the flag synchronously from the service and always reports it as a success, true or
     * false.
     */
    @JavascriptInterface
    @Override
    public void isAuthorized() {
        boolean result=  PmpdComponent.getService().isAuthorized();
        responseCallback.responseSuccess("responseAuthorizedStatus",result);
    }

    /**
     * Asks the device for its battery reading and forwards only the value field of the parsed
     * model.
     */
    @Override
    @JavascriptInterface
    public void reqElectricity() {
        mDisposable.add(PmpdComponent.getService()
                .reqElectricity()
                .subscribeWith(new DisposableSingleObserver<String>() {
                    @Override
                    public void onSuccess(String s) {
                        // Gson maps the reply onto ElectricityModel; the page receives just
                        // getValue(), not the whole JSON.
                        ElectricityModel electricityModel = new Gson().fromJson(s, ElectricityModel.class);
                        responseCallback.responseSuccess("responseElectricityInfo", electricityModel.getValue());
                    }

                    @Override
                    public void onError(Throwable e) {
                        responseCallback.responseFailed("responseElectricityInfo", e.getMessage());
                    }
                }));
    }

    /**
     * Same reply pattern as most setters below: the service string is parsed into a JSONObject and
     * sent as a success; a string that is not a JSON object is only printed and no event is sent.
     */
    @Override
    @JavascriptInterface
    public void getFirmwareVersion() {
        mDisposable.add(PmpdComponent.getService()
                .getFirmwareVersion()
                .subscribeWith(new DisposableSingleObserver<String>() {
                    @Override
                    public void onSuccess(String s) {

                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(s);
                            responseCallback.responseSuccess("responseFirmwareVersion", jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        responseCallback.responseFailed("responseFirmwareVersion", e.getMessage());
                    }
                }));
    }

    /**
     * Synchronous: the Result is read at once and turned into a boolean, and responseSuccess is
     * used for both outcomes, so failure shows up as false, never as responseFailed.
     */
    @Override
    @JavascriptInterface
    public void enterTimeCorrectionMode(boolean isOpen) {
        Result<String> result = BleSyncProtocolComponent.getInstance().timeCorrectionMode(isOpen);
        // Only a result code of exactly 10000 maps to true; any other code, including other
        // non-error codes, maps to false.
        if (result.getCode() == 10000) {
            responseCallback.responseSuccess("responseEnterTimeCorrectionMode", true);
        } else {
            responseCallback.responseSuccess("responseEnterTimeCorrectionMode", false);
        }
    }

    /**
     * Synchronous getter: the name comes straight from the service and is sent as
     * responseDeviceName with no device round trip.
     */
    @Override
    @JavascriptInterface
    public void getDeviceName() {
        String name = PmpdComponent.getService().getDeviceName();
        responseCallback.responseSuccess("responseDeviceName", name);
    }

    /**
     * Writes the Bluetooth name through setBleName and replies with the parsed JSON status under
     * responseDeviceNameSetStatus.
     */
    @Override
    @JavascriptInterface
    public void setDeviceName(@NotNull String name) {
        mDisposable.add(PmpdComponent.getService()
                .setBleName(name)
                .subscribeWith(new DisposableSingleObserver<String>() {
                    @Override
                    public void onSuccess(String s) {

                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(s);
                            responseCallback.responseSuccess("responseDeviceNameSetStatus", jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        responseCallback.responseFailed("responseDeviceNameSetStatus", e.getMessage());
                    }
                }));
    }

    /**
     * Synchronous read of the serial number from the service, forwarded as is.
     */
    @Override
    @JavascriptInterface
    public void getDeviceSNCode() {
        String sn = PmpdComponent.getService().getSNCode();
        responseCallback.responseSuccess("responseDeviceSNCode", sn);
    }

    /**
     * Synchronous int read; the page receives the raw count under responseSmallCount.
     */
    @Override
    @JavascriptInterface
    public void getSmallCount() {
        int count = PmpdComponent.getService().getSmallCount();
        responseCallback.responseSuccess("responseSmallCount", count);
    }

    /**
     * Capability flag read synchronously from the service; the response name drops the "have"
     * prefix.
     */
    @Override
    @JavascriptInterface
    public void haveUV() {
        boolean haveUV = PmpdComponent.getService().haveUV();
        responseCallback.responseSuccess("responseUV", haveUV);
    }

    /**
     * Synchronous read; the string is forwarded unchanged under responseDeviceNumber.
     */
    @Override
    @JavascriptInterface
    public void getDeviceNumber() {
        String pmpdDeviceNumber = PmpdComponent.getService().getDeviceNumber();
        responseCallback.responseSuccess("responseDeviceNumber", pmpdDeviceNumber);
    }

    /**
     * Synchronous int read, sent as a number under responseOTAType.
     */
    @Override
    @JavascriptInterface
    public void getOTAType() {
        int type = PmpdComponent.getService().getOTAType();
        responseCallback.responseSuccess("responseOTAType", type);
    }

    /**
     * Capability flag, read synchronously and always sent as a success.
     */
    @Override
    @JavascriptInterface
    public void haveSecondHand() {
        boolean have = PmpdComponent.getService().haveSecondHand();
        responseCallback.responseSuccess("responseSecondHand", have);
    }

    /**
     * Capability flag, read synchronously and always sent as a success.
     */
    @Override
    @JavascriptInterface
    public void haveHeartRate() {
        boolean have = PmpdComponent.getService().haveHeartRate();
        responseCallback.responseSuccess("responseHeartRate", have);
    }

    /**
     * Capability flag; the page can check it before calling getLanguageAndTime or
     * setLanguageAndTime.
     */
    @Override
    @JavascriptInterface
    public void haveLanguageAndTime() {

        boolean have = PmpdComponent.getService().haveLanguageAndTime();
        responseCallback.responseSuccess("responseLanguageAndTime", have);
    }

    /**
     * Backed by haveSleepDataForWatch on the service, so the response name and the service call
     * differ.
     */
    @Override
    @JavascriptInterface
    public void haveSleepData() {
        boolean have = PmpdComponent.getService().haveSleepDataForWatch();
        responseCallback.responseSuccess("responseSleepData", have);
    }

    /**
     * Capability flag, read synchronously and always sent as a success.
     */
    @Override
    @JavascriptInterface
    public void haveMessageDetails() {

        boolean have = PmpdComponent.getService().haveMessageDetails();
        responseCallback.responseSuccess("responseMessageDetails", have);
    }

    /**
     * Capability flag, read synchronously and always sent as a success.
     */
    @Override
    @JavascriptInterface
    public void haveWatchbandWarn() {

        boolean have = PmpdComponent.getService().haveWatchbandWarn();
        responseCallback.responseSuccess("responseWatchbandWarn", have);
    }

    /**
     * Capability flag, read synchronously and always sent as a success.
     */
    @Override
    @JavascriptInterface
    public void haveWeather() {

        boolean have = PmpdComponent.getService().haveWeather();
        responseCallback.responseSuccess("responseWeather", have);
    }

    /**
     * Capability flag, read synchronously and always sent as a success.
     */
    @Override
    @JavascriptInterface
    public void haveAltitudeCalibration() {

        boolean have = PmpdComponent.getService().haveAltitudeCalibration();
        responseCallback.responseSuccess("responseAltitudeCalibration", have);
    }

    /**
     * Capability flag; it can be checked before the BP calibration calls further down.
     */
    @Override
    @JavascriptInterface
    public void haveBloodPressureCalibration() {

        boolean have = PmpdComponent.getService().haveBloodPressureCalibration();
        responseCallback.responseSuccess("responseBloodPressureCalibration", have);
    }

    /**
     * Fire-and-forget: both the result and any error are dropped, so the page gets no event. The
     * subscription still sits in mDisposable until it ends or onDestroy clears it.
     */
    @Override
    @JavascriptInterface
    public void timeHeartbeat() {
        mDisposable.add(PmpdComponent.getService()
                .timeHeartbeat()
                .subscribeWith(new DisposableSingleObserver<String>() {
                    @Override
                    public void onSuccess(String s) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                }));
    }

    /**
     * calendarTime is epoch milliseconds; the position index goes to the service unchanged.
     */
    @Override
    @JavascriptInterface
    public void setMcuTime(int position, long calendarTime) {
        // A Calendar built from millis and read back with getTime() yields the same instant as the
        // input, for example 0 becomes the epoch instant in any zone.
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(calendarTime);
        mDisposable.add(PmpdComponent.getService()
                .setMcuTime(position, instance.getTime())
                .subscribeWith(new DisposableSingleObserver<String>() {
                    @Override
                    public void onSuccess(String s) {

                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(s);
                            responseCallback.responseSuccess("responseMcuTimeSetStatus", jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        responseCallback.responseFailed("responseMcuTimeSetStatus", e.getMessage());
                    }
                }));

    }

    /**
     * Replies under responseMcuTimeSetStatus, the same event name as setMcuTime, so a page running
     * both at once cannot tell their replies apart.
     */
    @Override
    @JavascriptInterface
    public void setTimePosition(int position, int hour, int min, int sec) {
        mDisposable.add(PmpdComponent.getService()
                .setTimePosition(position, hour, min, sec)
                .subscribeWith(new DisposableSingleObserver<String>() {
                    @Override
                    public void onSuccess(String s) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(s);
                            responseCallback.responseSuccess("responseMcuTimeSetStatus", jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        responseCallback.responseFailed("responseMcuTimeSetStatus", e.getMessage());
                    }
                }));
    }

    /**
     * Sends a position and a single value; the reply uses its own event name,
     * responseTimePositionSmallSetStatus.
     */
    @Override
    @JavascriptInterface
    public void setTimePositionSmall(int position, int value) {
        mDisposable.add(PmpdComponent.getService()
                .setTimePositionSmall(position, value)
                .subscribeWith(new DisposableSingleObserver<String>() {
                    @Override
                    public void onSuccess(String s) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(s);
                            responseCallback.responseSuccess("responseTimePositionSmallSetStatus", jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        responseCallback.responseFailed("responseTimePositionSmallSetStatus", e.getMessage());

                    }
                }));
    }

    /**
     * Turns camera mode on or off on the device and replies with the parsed JSON under
     * responseEnterCameraMode.
     */
    @Override
    @JavascriptInterface
    public void enterCameraMode(boolean isOpen) {
        mDisposable.add(PmpdComponent.getService()
                .cameraMode(isOpen)
                .subscribeWith(new DisposableSingleObserver<String>() {
                    @Override
                    public void onSuccess(String s) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(s);
                            responseCallback.responseSuccess("responseEnterCameraMode", jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        responseCallback.responseFailed("responseEnterCameraMode", e.getMessage());

                    }
                }));
    }

    /**
     * Fire-and-forget like timeHeartbeat: nothing is reported to the page on success or failure.
     */
    @Override
    @JavascriptInterface
    public void cameraHeartbeat() {
        mDisposable.add(PmpdComponent.getService()
                .cameraHeartbeat()
                .subscribeWith(new DisposableSingleObserver<String>() {
                    @Override
                    public void onSuccess(String s) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                }));
    }

    /**
     * Subscribes to an Observable, not a Single, so every camera event from the device produces a
     * responseTakePhotoStatus reply until the stream ends or onDestroy disposes it. Calling it
     * twice keeps two subscriptions, and each event is then reported twice.
     */
    @Override
    @JavascriptInterface
    public void takePhoto() {
        mDisposable.add(PmpdComponent.getService()
                .setCameraListener()
                .subscribeWith(new DisposableObserver<String>() {
                    // Called once per emitted event; an event string that is not a JSON object is
                    // printed and skipped, and the subscription stays open.
                    @Override
                    public void onNext(String s) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(s);
                            responseCallback.responseSuccess("responseTakePhotoStatus", jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        responseCallback.responseFailed("responseTakePhotoStatus", e.getMessage());
                    }

                    // Completion sends nothing, so the page is not told when the listener stream
                    // ends.
                    @Override
                    public void onComplete() {

                    }
                }));
    }

    /**
     * Reads the alarm in the given slot and replies with the parsed JSON under
     * responseAlarmSetting.
     */
    @Override
    @JavascriptInterface
    public void getAlarmSetting(int position) {
        mDisposable.add(PmpdComponent.getService()
                .getAlarmSetting(position)
                .subscribeWith(new DisposableSingleObserver<String>() {
                    @Override
                    public void onSuccess(String s) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(s);
                            responseCallback.responseSuccess("responseAlarmSetting", jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        responseCallback.responseFailed("responseAlarmSetting", e.getMessage());
                    }
                }));
    }

    /**
     * alarmTime and repeat are handed to the service unchanged; their encoding is defined by the
     * service.
     */
    @Override
    @JavascriptInterface
    public void setAlarmSetting(int position, int alarmTime, boolean isOpen, int repeat) {
        mDisposable.add(PmpdComponent.getService()
                .setAlarmSetting(position, alarmTime, isOpen, repeat)
                .subscribeWith(new DisposableSingleObserver<String>() {
                    @Override
                    public void onSuccess(String s) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(s);
                            responseCallback.responseSuccess("responseAlarmSetStatus", jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Failures produce no reply: the page receives responseAlarmSetStatus only on
                    // success.
                    @Override
                    public void onError(Throwable e) {

                    }
                }));
    }

    /**
     * The Single already yields a Boolean, so it is forwarded without JSON parsing.
     */
    @Override
    @JavascriptInterface
    public void getLongSitSwitch() {
        mDisposable.add(PmpdComponent.getService()
                .getLongSitSwitch()
                .subscribeWith(new DisposableSingleObserver<Boolean>() {
                    @Override
                    public void onSuccess(Boolean s) {
                        responseCallback.responseSuccess("responseLongSitSwitch", s);
                    }

                    @Override
                    public void onError(Throwable e) {
                        responseCallback.responseFailed("responseLongSitSwitch", e.getMessage());
                    }
                }));
    }

    /**
     * Switches the long-sit reminder on or off and replies with the parsed JSON status.
     */
    @Override
    @JavascriptInterface
    public void setLongSitSwitch(boolean isAlarm) {
        mDisposable.add(PmpdComponent.getService()
                .setLongSitSwitch(isAlarm)
                .subscribeWith(new DisposableSingleObserver<String>() {
                    @Override
                    public void onSuccess(String s) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(s);
                            responseCallback.responseSuccess("responseLongSitSwitchSetStatus", jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        responseCallback.responseFailed("responseLongSitSwitchSetStatus", e.getMessage());

                    }
                }));
    }

    /**
     * All four time arguments are minutes since midnight and become Dates on today's calendar
     * date; interval goes to the service unchanged.
     */
    @Override
    @JavascriptInterface
    public void setLongSitStatus(int effectiveStart, int effectiveEnd, int noAlarmStart, int noAlarmEnd, int interval) {

        // Integer division and remainder split minutes into hour and minute: 570 gives 570 / 60 =
        // 9 and 570 % 60 = 30, that is 09:30.
        int hour = effectiveStart / 60;
        int min = effectiveStart % 60;
        int effectiveHour = effectiveEnd / 60;
        int effectiveMin = effectiveEnd % 60;
        int noAlarmHour = noAlarmStart / 60;
        int noAlarmMin = noAlarmStart % 60;
        int noAlarmHourEnd = noAlarmEnd / 60;
        int noAlarmMinEnd = noAlarmEnd % 60;
        // Starts from now, so the date part is today and the seconds and milliseconds of the
        // current moment are kept; only hour and minute are overwritten below.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        // getTime() returns a new Date, so reusing the same Calendar for the next pair does not
        // change Dates already taken. A value like 1500 minutes gives hour 25, which the lenient
        // Calendar rolls over to 01:00 the next day.
        Date effectiveStartDate = calendar.getTime();
        calendar.set(Calendar.HOUR_OF_DAY, effectiveHour);
        calendar.set(Calendar.MINUTE, effectiveMin);
        Date effectiveEndDate = calendar.getTime();
        calendar.set(Calendar.HOUR_OF_DAY, noAlarmHour);
        calendar.set(Calendar.MINUTE, noAlarmMin);
        Date noAlarmStartDate = calendar.getTime();
        calendar.set(Calendar.HOUR_OF_DAY, noAlarmHourEnd);
        calendar.set(Calendar.MINUTE, noAlarmMinEnd);
        Date noAlarmEndDate = calendar.getTime();
        mDisposable.add(PmpdComponent.getService()
                .setLongSitStatus(effectiveStartDate, effectiveEndDate, noAlarmStartDate, noAlarmEndDate, interval)
                .subscribeWith(new DisposableSingleObserver<String>() {
                    @Override
                    public void onSuccess(String s) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(s);
                            responseCallback.responseSuccess("responseLongSitStatusSetStatus", jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                        responseCallback.responseFailed("responseLongSitStatusSetStatus", e.getMessage());

                    }
                }));
    }

    /**
     * Reads the long-sit settings back as JSON under responseLongSitStatus.
     */
    @Override
    @JavascriptInterface
    public void getLongSitStatus() {
        mDisposable.add(PmpdComponent.getService()
                .getLongSitStatus()
                .subscribeWith(new DisposableSingleObserver<String>() {
                    @Override
                    public void onSuccess(String s) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(s);
                            responseCallback.responseSuccess("responseLongSitStatus", jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                        responseCallback.responseFailed("responseLongSitStatus", e.getMessage());

                    }
                }));
    }

    /**
     * Opens the system screen for notification access from the host Activity; nothing is reported
     * back to the page.
     */
    @Override
    @JavascriptInterface
    public void getReadNotifyBarPermission() {
        NotifyPermission.openNotificationAccess(mWebInterface.getActivity());
    }

    /**
     * The Single yields an Integer, which is forwarded as is under responseOnDayStep.
     */
    @Override
    @JavascriptInterface
    public void reqOnDayStep() {
        mDisposable.add(PmpdComponent.getService()
                .onDayStep()
                .subscribeWith(new DisposableSingleObserver<Integer>() {
                    @Override
                    public void onSuccess(Integer s) {
                        responseCallback.responseSuccess("responseOnDayStep", s);
                    }

                    @Override
                    public void onError(Throwable e) {
                        responseCallback.responseFailed("responseOnDayStep", e.getMessage());
                    }
                }));
    }

    /**
     * Boolean result forwarded directly, without JSON parsing.
     */
    @Override
    @JavascriptInterface
    public void getNotDisturbSwitch() {
        mDisposable.add(PmpdComponent.getService()
                .getNotDisturbSwitch()
                .subscribeWith(new DisposableSingleObserver<Boolean>() {
                    @Override
                    public void onSuccess(Boolean s) {
                        responseCallback.responseSuccess("responseNotDisturbSwitch", s);
                    }

                    @Override
                    public void onError(Throwable e) {
                        responseCallback.responseFailed("responseNotDisturbSwitch", e.getMessage());

                    }
                }));
    }

    /**
     * Switches do-not-disturb on or off and replies with the parsed JSON status.
     */
    @Override
    @JavascriptInterface
    public void setNotDisturbSwitch(boolean isOpen) {
        mDisposable.add(PmpdComponent.getService()
                .setNotDisturbSwitch(isOpen)
                .subscribeWith(new DisposableSingleObserver<String>() {
                    @Override
                    public void onSuccess(String s) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(s);
                            responseCallback.responseSuccess("responseNotDisturbSwitchSetStatus", jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        responseCallback.responseFailed("responseNotDisturbSwitchSetStatus", e.getMessage());

                    }
                }));
    }

    /**
     * Reads the do-not-disturb window as JSON under responseNotDisturbStatus.
     */
    @Override
    @JavascriptInterface
    public void getNotDisturbStatus() {
        mDisposable.add(PmpdComponent.getService()
                .getNotDisturbStatus()
                .subscribeWith(new DisposableSingleObserver<String>() {
                    @Override
                    public void onSuccess(String s) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(s);
                            responseCallback.responseSuccess("responseNotDisturbStatus", jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        responseCallback.responseFailed("responseNotDisturbStatus", e.getMessage());
                    }
                }));
    }

    @Override
    @JavascriptInterface
    public void setNotDisturbStatus(long startTime, long endTime, boolean isEnable) {
        // startTime and endTime are epoch milliseconds; each is wrapped in a Date with no zone or
        // date adjustment.
        Date startDate = new Date(startTime);
        Date endDate = new Date(endTime);
        mDisposable.add(PmpdComponent.getService()
                .setNotDisturbStatus(startDate, endDate, isEnable)
                .subscribeWith(new DisposableSingleObserver<String>() {
                    @Override
                    public void onSuccess(String s) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(s);
                            responseCallback.responseSuccess("responseNotDisturbStatusSetStatus", jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        responseCallback.responseFailed("responseNotDisturbStatusSetStatus", e.getMessage());
                    }
                }));
    }

    /**
     * Reads the watch clock and replies with the parsed JSON under responseWatchTime.
     */
    @Override
    @JavascriptInterface
    public void getWatchTime() {
        mDisposable.add(PmpdComponent.getService()
                .getWatchTime()
                .subscribeWith(new DisposableSingleObserver<String>() {
                    @Override
                    public void onSuccess(String s) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(s);
                            responseCallback.responseSuccess("responseWatchTime", jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        responseCallback.responseFailed("responseWatchTime", e.getMessage());

                    }
                }));
    }

    @Override
    @JavascriptInterface
    public void setWatchTime(@NotNull String timeZoneID, long calendarTime) {
        // Setting the zone before the millis does not change the instant: getTime() gives the Date
        // for calendarTime whatever timeZoneID says. An unknown ID makes TimeZone.getTimeZone
        // return GMT, which affects only calendar fields that are not read here.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone(timeZoneID));
        calendar.setTimeInMillis(calendarTime);
        mDisposable.add(PmpdComponent.getService()
                .setWatchTime(calendar.getTime())
                .subscribeWith(new DisposableSingleObserver<String>() {
                    @Override
                    public void onSuccess(String s) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(s);
                            responseCallback.responseSuccess("responseWatchTimeSetStatus", jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        responseCallback.responseFailed("responseWatchTimeSetStatus", e.getMessage());

                    }
                }));
    }

    /**
     * Sets the disconnect reminder and replies with the parsed JSON status.
     */
    @Override
    @JavascriptInterface
    public void setDisConnectRemind(boolean isOpen) {
        mDisposable.add(PmpdComponent.getService()
                .setDisConnectRemind(isOpen)
                .subscribeWith(new DisposableSingleObserver<String>() {
                    @Override
                    public void onSuccess(String s) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(s);
                            responseCallback.responseSuccess("responseDisConnectRemindSetStatus", jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        responseCallback.responseFailed("responseDisConnectRemindSetStatus", e.getMessage());

                    }
                }));
    }

    /**
     * Boolean result forwarded without parsing; the event is named getDisConnectStatus, after the
     * method, not with the response prefix.
     */
    @Override
    @JavascriptInterface
    public void getDisConnectStatus() {
        mDisposable.add(PmpdComponent.getService()
                .getDisConnectStatus()
                .subscribeWith(new DisposableSingleObserver<Boolean>() {
                    @Override
                    public void onSuccess(Boolean s) {
                        responseCallback.responseSuccess("getDisConnectStatus", s);
                    }

                    @Override
                    public void onError(Throwable e) {
                        responseCallback.responseFailed("getDisConnectStatus", e.getMessage());
                    }
                }));

    }

    /**
     * Requests the UV level and replies with the parsed JSON under responseUVLevelreqStatus.
     */
    @Override
    @JavascriptInterface
    public void reqUVLevel() {
        mDisposable.add(PmpdComponent.getService()
                .reqUVLevel()
                .subscribeWith(new DisposableSingleObserver<String>() {
                    @Override
                    public void onSuccess(String s) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(s);
                            responseCallback.responseSuccess("responseUVLevelreqStatus", jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        responseCallback.responseFailed("responseUVLevelreqStatus", e.getMessage());
                    }
                }));
    }

    /**
     * Reads language and time-format settings as JSON under responseLanguageAndTimeContent.
     */
    @Override
    @JavascriptInterface
    public void getLanguageAndTime() {
        mDisposable.add(PmpdComponent.getService()
                .getLanguageAndTime()
                .subscribeWith(new DisposableSingleObserver<String>() {
                    @Override
                    public void onSuccess(String s) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(s);
                            responseCallback.responseSuccess("responseLanguageAndTimeContent", jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        responseCallback.responseFailed("responseLanguageAndTimeContent", e.getMessage());
                    }
                }));
    }

    /**
     * language and timeFormat codes go to the service unchanged; the reply is the parsed JSON
     * status.
     */
    @Override
    @JavascriptInterface
    public void setLanguageAndTime(int language, int timeFormat) {
        mDisposable.add(PmpdComponent.getService()
                .setLanguageAndTime(language, timeFormat).subscribeWith(new DisposableSingleObserver<String>() {
                    @Override
                    public void onSuccess(String s) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(s);
                            responseCallback.responseSuccess("responseLanguageAndTimeSetStatus", jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        responseCallback.responseFailed("responseLanguageAndTimeSetStatus", e.getMessage());
                    }
                }));
    }

    /**
     * watchMode goes to setGreenModeAndPowerSaveMode unchanged; the reply name uses the shorter
     * GMode and PSMode spelling.
     */
    @Override
    @JavascriptInterface
    public void setGModeAndPSMode(int watchMode) {
        mDisposable.add(PmpdComponent.getService()
                .setGreenModeAndPowerSaveMode(watchMode).subscribeWith(new DisposableSingleObserver<String>() {
                    @Override
                    public void onSuccess(String s) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(s);
                            responseCallback.responseSuccess("responseGModeAndPSModeSetStatus", jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        responseCallback.responseFailed("responseGModeAndPSModeSetStatus", e.getMessage());
                    }
                }));
    }

    /**
     * Enters or leaves sport scenes on the device and replies with the parsed JSON status.
     */
    @Override
    @JavascriptInterface
    public void enterSportScenes(boolean enter) {
        mDisposable.add(PmpdComponent.getService()
                .sportScenes(enter).subscribeWith(new DisposableSingleObserver<String>() {
                    @Override
                    public void onSuccess(String s) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(s);
                            responseCallback.responseSuccess("responseEnterSportScenesStatus", jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        responseCallback.responseFailed("responseEnterSportScenesStatus", e.getMessage());
                    }
                }));
    }

    /**
     * Hands the listener straight to the service; the bridge keeps no reference and sends no
     * reply, so step updates reach only that listener.
     */
    @Override
    @JavascriptInterface
    public void setStepChangeListener(@NotNull StepChangeListener listener) {
        PmpdComponent.getService().setStepChangeListener(listener);
    }

    /**
     * type is passed as a long unchanged; the reply comes back as parsed JSON under
     * responseNotifySwitch.
     */
    @Override
    @JavascriptInterface
    public void setNotifySwitch(long type) {
        mDisposable.add(PmpdComponent.getService()
                .setNotifySwitch(type).subscribeWith(new DisposableSingleObserver<String>() {
                    @Override
                    public void onSuccess(String s) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(s);
                            responseCallback.responseSuccess("responseNotifySwitch", jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        responseCallback.responseFailed("responseNotifySwitch", e.getMessage());
                    }
                }));

    }

    /**
     * Takes nineteen per-app switches as strings and parses each to int, in the same order, for
     * the service call.
     */
    @Override
    @JavascriptInterface
    public void setNotifySwitch2(@NotNull String qq, @NotNull String wechat, @NotNull String skype, @NotNull String sms, @NotNull String facebook, @NotNull String TWITTER, @NotNull String whatsapp, @NotNull String line, @NotNull String system_phone, @NotNull String message, @NotNull String missed_call, @NotNull String calendar, @NotNull String mail, @NotNull String contact, @NotNull String tim, @NotNull String taobao, @NotNull String jd, @NotNull String dingding, @NotNull String instagram) {
        // Integer.parseInt runs before the Single exists, so a value such as "" or "1.0" throws
        // NumberFormatException out of this method; nothing is subscribed and no reply reaches the
        // page.
        mDisposable.add(PmpdComponent.getService()
                .setNotifySwitch2(Integer.parseInt(qq), Integer.parseInt(wechat), Integer.parseInt(skype), Integer.parseInt(sms), Integer.parseInt(facebook)
                        , Integer.parseInt(TWITTER), Integer.parseInt(whatsapp), Integer.parseInt(line), Integer.parseInt(system_phone), Integer.parseInt(message), Integer.parseInt(missed_call)
                        , Integer.parseInt(calendar), Integer.parseInt(mail), Integer.parseInt(contact), Integer.parseInt(tim), Integer.parseInt(taobao)
                        , Integer.parseInt(jd), Integer.parseInt(dingding), Integer.parseInt(instagram)).subscribeWith(new DisposableSingleObserver<String>() {
                    @Override
                    public void onSuccess(String s) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(s);
                            responseCallback.responseSuccess("responseNotifySwitch2", jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        responseCallback.responseFailed("responseNotifySwitch2", e.getMessage());

                    }
                }));
    }

    /**
     * The event is named getNotifySwitchStatus, after the method, like getDisConnectStatus.
     */
    @Override
    @JavascriptInterface
    public void getNotifySwitchStatus() {
        mDisposable.add(PmpdComponent.getService()
                .getNotifySwitchStatus().subscribeWith(new DisposableSingleObserver<String>() {
                    @Override
                    public void onSuccess(String s) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(s);
                            responseCallback.responseSuccess("getNotifySwitchStatus", jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        responseCallback.responseFailed("getNotifySwitchStatus", e.getMessage());
                    }
                }));
    }

    /**
     * The page's sport goal is sent through setSportAims; the reply is parsed JSON under
     * responseSportGoalSetStatus.
     */
    @Override
    @JavascriptInterface
    public void setSportGoal(int sportNum) {
        mDisposable.add(PmpdComponent.getService()
                .setSportAims(sportNum).subscribeWith(new DisposableSingleObserver<String>() {
                    @Override
                    public void onSuccess(String s) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(s);
                            responseCallback.responseSuccess("responseSportGoalSetStatus", jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                        responseCallback.responseFailed("responseSportGoalSetStatus", e.getMessage());

                    }
                }));
    }

    /**
     * Reads the goal back through getSportAims as an Integer, forwarded without parsing.
     */
    @Override
    @JavascriptInterface
    public void getSportGoal() {
        mDisposable.add(PmpdComponent.getService()
                .getSportAims().subscribeWith(new DisposableSingleObserver<Integer>() {
                    @Override
                    public void onSuccess(Integer s) {
                        responseCallback.responseSuccess("responseSportGoal", s);
                    }

                    @Override
                    public void onError(Throwable e) {
                        responseCallback.responseFailed("responseSportGoal", e.getMessage());

                    }
                }));

    }

    /**
     * Only time becomes the day that is analysed; height, weight, age and userId go to reqStepData
     * unchanged, and the result passes through RxUtils.singleSchedulers before the reply.
     */
    @Override
    @JavascriptInterface
    public void reqStepsAnalsysData(long userId, long time, long timeEnd, double height, double weight, int age) {

        // time is epoch milliseconds, wrapped as is with no truncation to the start of the day.
        Date day = new Date(time);
        mDisposable.add(PmpdComponent.getService()
                .reqStepData(userId, day, height, weight, age)
                .compose(RxUtils.singleSchedulers())
                .subscribeWith(new DisposableSingleObserver<String>() {
                    @Override
                    public void onSuccess(String stepsData) {
                        try {

                            JSONObject object = new JSONObject(stepsData);
                            responseCallback.responseSuccess("responseStepsAnalsysData", object);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        responseCallback.responseFailed("responseStepsAnalsysData", e.getMessage());

                    }
                }));
    }

    /**
     * Moves stored data from userId to desId and reports the outcome as a boolean success, never
     * as responseFailed.
     */
    @Override
    @JavascriptInterface
    public void dataTransport(long userId, long desId) {
        int moved = PmpdComponent.getService().changeDataUserId(userId, desId);
        // Any positive moved count means true; zero or a negative count gives false, so "nothing
        // to move" and failure look the same to the page.
        if (moved > 0) {
            responseCallback.responseSuccess("responseDataTransportStatus", true);
        } else {
            responseCallback.responseSuccess("responseDataTransportStatus", false);

        }
    }

    /**
     * Day query: the Gson JSON of the model is passed straight to loadUrl with no event name, and
     * errors send nothing.
     */
    @Override
    @JavascriptInterface
    public void queryHRDayAnalysisData(long time, int age) {


        Date date = new Date(time);
        mDisposable.add(PmpdComponent.getService().reqHeartRate(age, date)
                .subscribeWith(new DisposableSingleObserver<HeartSingleModel>() {
                    @Override
                    public void onSuccess(HeartSingleModel heartSingleModel) {
                        // Serialized with a new Gson on each call; the host's loadUrl decides how
                        // the raw JSON reaches the page.
                        mWebInterface.loadUrl(new Gson().toJson(heartSingleModel));
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                }));


    }

    /**
     * Unlike the day query, time is in seconds here and is turned into milliseconds before
     * DateMannager builds the week range.
     */
    @Override
    @JavascriptInterface
    public void queryHRWeekAnalysisData(int time, int age) {

        // The 1000L makes the multiply long: 1,700,000,000 seconds becomes 1,700,000,000,000 ms,
        // which int arithmetic (maximum 2,147,483,647) would overflow.
        mDisposable.add(PmpdComponent.getService().reqHeartRate(age, DateMannager.getMoreDaysDate(time * 1000L, DateMannager.WEEK))
                .subscribeWith(new DisposableSingleObserver<HeartMultiModel>() {
                    @Override
                    public void onSuccess(HeartMultiModel heartMultiModel) {
                        mWebInterface.loadUrl(new Gson().toJson(heartMultiModel));
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                }));

    }

    /**
     * Month range built the same way as the week query; the result goes to loadUrl as Gson JSON
     * and errors send nothing.
     */
    @Override
    @JavascriptInterface
    public void queryHRMonthAnalysisData(int time, int age) {

        mDisposable.add(PmpdComponent.getService().reqHeartRate(age, DateMannager.getMoreDaysDate(time * 1000L, DateMannager.MONTH))
                .subscribeWith(new DisposableSingleObserver<HeartMultiModel>() {
                    @Override
                    public void onSuccess(HeartMultiModel heartMultiModel) {
                        mWebInterface.loadUrl(new Gson().toJson(heartMultiModel));
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                }));

    }

    /**
     * Passes the raw int start and end to the service's two-argument reqHeartRate and sends the
     * list as a JSON array through loadUrl.
     */
    @Override
    @JavascriptInterface
    public void queryHRPeriodAnalysisData(int startTime, int endTime, int age) {

        mDisposable.add(PmpdComponent.getService().reqHeartRate(startTime, endTime)
                .subscribeWith(new DisposableSingleObserver<List<HeartRateBean>>() {
                    @Override
                    public void onSuccess(List<HeartRateBean> list) {

                        mWebInterface.loadUrl(new Gson().toJson(list));
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                }));


    }

    /**
     * time is epoch milliseconds; the sleep result goes through RxUtils.singleSchedulers and is
     * then sent as parsed JSON.
     */
    @Override
    @JavascriptInterface
    public void reqDaySleepAnalsysData(long time) {
        Date date = new Date(time);
        mDisposable.add(PmpdComponent.getService()
                .reqSleepData(date)
                .compose(RxUtils.singleSchedulers())
                .subscribeWith(new DisposableSingleObserver<String>() {
                    @Override
                    public void onSuccess(String sleepData) {
                        try {
                            JSONObject object = new JSONObject(sleepData);
                            responseCallback.responseSuccess("responseDaySleepAnalsysData", object);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        responseCallback.responseFailed("responseDaySleepAnalsysData", e.getMessage());
                    }
                }));


    }

    /**
     * Multi-day sleep query: DateMannager turns the start and end into a Date array, which is
     * passed whole to reqSleepData.
     */
    @Override
    @JavascriptInterface
    public void reqSleepAnalsysData(long startTime, long endTime) {


        Date[] dates = DateMannager.getMoreDaysDate(startTime, endTime);
        mDisposable.add(PmpdComponent.getService()
                .reqSleepData(dates)
                .compose(RxUtils.singleSchedulers())
                .subscribeWith(new DisposableSingleObserver<String>() {
                    @Override
                    public void onSuccess(String sleepData) {
                        try {
                            JSONObject object = new JSONObject(sleepData);
                            responseCallback.responseSuccess("responseSleepAnalsysData", object);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        responseCallback.responseFailed("responseSleepAnalsysData", e.getMessage());
                    }
                }));

    }

    /**
     * Body data goes to the service as ints unchanged; the reply is parsed JSON under
     * responsePersonalMsgSetStatus.
     */
    @Override
    @JavascriptInterface
    public void setPersonalMsg(int height, int weight, int age, int gender) {

        mDisposable.add(PmpdComponent.getService()
                .setPersonalMsg(height, weight, age, gender)
                .subscribeWith(new DisposableSingleObserver<String>() {
                    @Override
                    public void onSuccess(String s) {

                        JSONObject object = null;
                        try {

                            object = new JSONObject(s);
                            responseCallback.responseSuccess("responsePersonalMsgSetStatus", object);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        responseCallback.responseFailed("responsePersonalMsgSetStatus", e.getMessage());

                    }
                }));

    }

    /**
     * Hours and minutes are passed separately, with no range check here, for the automatic
     * blood-pressure test window.
     */
    @Override
    @JavascriptInterface
    public void setAutoTestBPTime(int startHour, int startMin, int endHour, int endMin, boolean isOpen) {
        mDisposable.add(PmpdComponent.getService()
                .setAutoTestBloodPressureTime(startHour, startMin, endHour, endMin, isOpen)
                .subscribeWith(new DisposableSingleObserver<String>() {
                    @Override
                    public void onSuccess(String s) {
                        JSONObject object;
                        try {
                            object = new JSONObject(s);
                            responseCallback.responseSuccess("responseAutoTestBPTimeSetStatus", object);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        responseCallback.responseFailed("responseAutoTestBPTimeSetStatus", e.getMessage());

                    }
                }));
    }

    /**
     * Reads the automatic test window back as JSON under responseAutoTestBPTime.
     */
    @Override
    @JavascriptInterface
    public void getAutoTestBPTime() {
        mDisposable.add(PmpdComponent.getService()
                .getAutoTestBloodPressureTime()
                .subscribeWith(new DisposableSingleObserver<String>() {
                    @Override
                    public void onSuccess(String s) {
                        JSONObject object;
                        try {
                            object = new JSONObject(s);
                            responseCallback.responseSuccess("responseAutoTestBPTime", object);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        responseCallback.responseFailed("responseAutoTestBPTime", e.getMessage());
                    }

                }));

    }

    /**
     * The Single yields a Boolean, forwarded directly as the calibration status.
     */
    @Override
    @JavascriptInterface
    public void getBPCalibrationStatus() {

        mDisposable.add(PmpdComponent.getService()
                .getBloodPressureCalibrationStatus()
                .subscribeWith(new DisposableSingleObserver<Boolean>() {
                    @Override
                    public void onSuccess(Boolean s) {
                        responseCallback.responseSuccess("responseBPCalibrationStatus", s);
                    }

                    @Override
                    public void onError(Throwable e) {
                        responseCallback.responseFailed("responseBPCalibrationStatus", e.getMessage());
                    }

                }));
    }

    /**
     * Boolean result of entering or leaving the measure scene is forwarded without parsing.
     */
    @Override
    @JavascriptInterface
    public void enterBPMeasureScene(boolean isEnter) {

        mDisposable.add(PmpdComponent.getService()
                .setBloodPressureMeasureScene(isEnter)
                .subscribeWith(new DisposableSingleObserver<Boolean>() {
                    @Override
                    public void onSuccess(Boolean s) {
                        responseCallback.responseSuccess("responseBPMeasureSceneEnterStatus", s);
                    }

                    @Override
                    public void onError(Throwable e) {
                        responseCallback.responseFailed("responseBPMeasureSceneEnterStatus", e.getMessage());
                    }

                }));
    }

    /**
     * Fire-and-forget: result and error are both dropped, and the page gets no event.
     */
    @Override
    @JavascriptInterface
    public void setBPHeartPackage() {

        mDisposable.add(PmpdComponent.getService()
                .setBloodPressureHeartPackage()
                .subscribeWith(new DisposableSingleObserver<String>() {
                    @Override
                    public void onSuccess(String s) {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                }));
    }

    /**
     * isSuccess is an int flag, passed to the service together with the high and low pressure
     * values unchanged.
     */
    @Override
    @JavascriptInterface
    public void setBPCalibration(int isSuccess, int highP, int lowP) {

        mDisposable.add(PmpdComponent.getService()
                .setBloodPressureCalibration(isSuccess, highP, lowP)
                .subscribeWith(new DisposableSingleObserver<String>() {
                    @Override
                    public void onSuccess(String s) {
                        JSONObject object;
                        try {
                            object = new JSONObject(s);
                            responseCallback.responseSuccess("responseBPCalibrationSetStatus", object);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        responseCallback.responseFailed("responseBPCalibrationSetStatus", e.getMessage());
                    }

                }));

    }


    /**
     * Must be called by the host when the page goes away; the bridge does not tie itself to the
     * Activity lifecycle.
     */
    @Override
    public void onDestroy() {
        // Removes the auth listener first, so no late responseAuthStatus is pushed while
        // subscriptions are being disposed.
        removeDeviceAuthState();
        // clear() rather than dispose(): the containers stay usable, so bridge methods called
        // after onDestroy still subscribe normally.
        mDisposable.clear();
        mSearchDisposable.clear();
    }
}
