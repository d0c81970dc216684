// Stand-in for the Pmpd SDK's Bluetooth protocol component (the maker's SDK, served nowhere).
// It drives no device: the watch is a plain in-memory model. Its public fields, key presses and
// measured records let an app's example and the tests play the watch; every answer comes from
// that state and the call's input.
package com.obteto.protocol.ble;

import com.obteto.core.Result;
import com.obteto.core.component.model.api.MessageType;
import com.obteto.core.component.model.heart.analysis.HeartMultiModel;
import com.obteto.core.component.model.heart.analysis.HeartRateBean;
import com.obteto.core.component.model.heart.analysis.HeartSingleModel;
import com.obteto.core.component.protocol.ble.DeviceAuthStateChangeListener;
import com.obteto.protocol.ble.c001.listener.StepChangeListener;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.subjects.PublishSubject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BleSyncProtocolComponent {
    public static final long VISITOR = 0;
    private static final BleSyncProtocolComponent INSTANCE = new BleSyncProtocolComponent();

    /** the watch in range */
    public volatile String name = "Pmpd-W1", address = "C0:FF:EE:00:00:01", deviceNumber = "W1",
            firmware = "1.0.0", snCode = "SN0000001";
    public volatile int battery = 100, uvLevel, protocolType = 1, smallCount, otaType = 1;
    public volatile boolean uv, secondHand, heartRate, languageAndTime, sleepData, messageDetails,
            watchbandWarn, weather, altitudeCalibration, bloodPressureCalibration;
    /** the watch's clock less the phone's (a new watch stands at 1970), and its time zone in hours */
    public volatile long clockOffset = -System.currentTimeMillis();
    public volatile int watchZone;
    /** what the phone sent the watch, in order */
    public final List<String> sent = new CopyOnWriteArrayList<>();

    private volatile boolean connected, authorized;
    private final Map<String, JSONObject> settings = new ConcurrentHashMap<>();
    private final Map<String, Long> users = new HashMap<>();
    private volatile long userId = VISITOR;
    private final List<Record> records = new CopyOnWriteArrayList<>();
    private final List<DeviceAuthStateChangeListener> authListeners = new CopyOnWriteArrayList<>();
    private volatile StepChangeListener stepChangeListener;
    private final PublishSubject<Boolean> phoneKeys = PublishSubject.create();
    private final PublishSubject<String> shutterKey = PublishSubject.create();
    private int shots;

    private static class Record {
        long user;
        final String type;
        final String kind;
        final long time;
        final int value;

        Record(long user, String type, String kind, long time, int value) {
            this.user = user;
            this.type = type;
            this.kind = kind;
            this.time = time;
            this.value = value;
        }
    }

    public static BleSyncProtocolComponent getInstance() {
        return INSTANCE;
    }

    // ---- the watch's side: what it measured and its keys ----

    public void addSteps(long time, int steps) {
        records.add(new Record(userId, "step", null, time, steps));
        StepChangeListener listener = stepChangeListener;
        if (listener != null && day(time).equals(day(System.currentTimeMillis()))) {
            listener.onStepChange(sum(userId, "step", new Date()));
        }
    }

    public void addSleep(long time, String kind, int minutes) {
        records.add(new Record(userId, "sleep", kind, time, minutes));
    }

    public void addHeartRate(long time, int bpm) {
        records.add(new Record(userId, "heart", null, time, bpm));
    }

    /** the answer (false) or hang-up (true) key while a call rings */
    public void pressPhoneKey(boolean hangUp) {
        phoneKeys.onNext(hangUp);
    }

    public void pressShutter() {
        shutterKey.onNext(json("shot", ++shots));
    }

    // ---- users, search, connection, authorization ----

    public Single<Long> bindSdkUser(String unique) {
        return Single.fromCallable(() -> {
            synchronized (users) {
                Long id = users.get(unique);
                if (id == null) {
                    users.put(unique, id = users.size() + 1L);
                }
                return userId = id;
            }
        });
    }

    public void clearBindSdkUser() {
        userId = VISITOR;
    }

    public Observable<String> startSearchDevice() {
        return Observable.fromCallable(() -> json("name", name, "address", address));
    }

    public Single<String> connectDevice(String address) {
        return Single.fromCallable(() -> {
            if (!this.address.equalsIgnoreCase(address)) {
                throw new IllegalStateException("No watch at " + address);
            }
            connected = true;
            return getDeviceMessage();
        });
    }

    public void disconnectDevice() {
        connected = false;
        authorize(false);
    }

    public Single<String> authorization(boolean mandatory) {
        return command(() -> {
            authorize(true);
            return json("authorized", true);
        });
    }

    private void authorize(boolean state) {
        if (authorized != state) {
            authorized = state;
            for (DeviceAuthStateChangeListener listener : authListeners) {
                listener.onDeviceAuthStateChange(state);
            }
        }
    }

    public void addDeviceAuthStateChangeListener(DeviceAuthStateChangeListener listener) {
        authListeners.add(listener);
    }

    public void removeDeviceAuthStateChangeListener(DeviceAuthStateChangeListener listener) {
        authListeners.remove(listener);
    }

    public boolean isAuthorized() {
        return authorized;
    }

    // ---- device info and features ----

    public String getDeviceMessage() {
        return json("name", name, "address", address, "deviceNumber", deviceNumber,
                "firmware", firmware, "snCode", snCode, "protocolType", protocolType);
    }

    public Single<String> reqElectricity() {
        return command(() -> json("value", battery));
    }

    public Single<String> getFirmwareVersion() {
        return command(() -> json("version", firmware));
    }

    public String getDeviceName() {
        return name;
    }

    public Single<String> setBleName(String bleName) {
        return command(() -> json("name", name = bleName));
    }

    public String getSNCode() {
        return snCode;
    }

    public String getDeviceNumber() {
        return deviceNumber;
    }

    public int getSmallCount() {
        return smallCount;
    }

    public int getOTAType() {
        return otaType;
    }

    public int getProtocolType() {
        return protocolType;
    }

    public boolean haveUV() {
        return uv;
    }

    public boolean haveSecondHand() {
        return secondHand;
    }

    public boolean haveHeartRate() {
        return heartRate;
    }

    public boolean haveLanguageAndTime() {
        return languageAndTime;
    }

    public boolean haveSleepDataForWatch() {
        return sleepData;
    }

    public boolean haveMessageDetails() {
        return messageDetails;
    }

    public boolean haveWatchbandWarn() {
        return watchbandWarn;
    }

    public boolean haveWeather() {
        return weather;
    }

    public boolean haveAltitudeCalibration() {
        return altitudeCalibration;
    }

    public boolean haveBloodPressureCalibration() {
        return bloodPressureCalibration;
    }

    public Single<String> reqUVLevel() {
        return command(() -> json("level", uvLevel));
    }

    // ---- hands, clock and camera ----

    public Result<String> timeCorrectionMode(boolean open) {
        if (!connected) {
            return new Result<>(Result.SUCCESS + 1, "No watch connected");
        }
        settings.put("timeCorrection", obj("open", open));
        return new Result<>(Result.SUCCESS, json("open", open));
    }

    public Single<String> timeHeartbeat() {
        return get("timeCorrection");
    }

    public Single<String> setMcuTime(int position, Date date) {
        return command(() -> {
            setClock(date);
            return json("position", position, "time", date.getTime());
        });
    }

    public Single<String> setWatchTime(Date date) {
        return command(() -> {
            setClock(date);
            return json("time", date.getTime(), "timeZoneInt", watchZone);
        });
    }

    private void setClock(Date date) {
        long now = System.currentTimeMillis();
        clockOffset = date.getTime() - now;
        watchZone = TimeZone.getDefault().getOffset(now) / 3600000;
    }

    public Single<String> getWatchTime() {
        return command(() -> {
            Calendar watch = Calendar.getInstance();
            watch.setTimeInMillis(System.currentTimeMillis() + clockOffset);
            return json("time", watch.getTimeInMillis(), "year", watch.get(Calendar.YEAR) - 1900,
                    "timeZoneInt", watchZone);
        });
    }

    public Single<String> setTimePosition(int position, int hour, int min, int sec) {
        return set("timePosition" + position, "position", position, "hour", hour, "min", min, "sec", sec);
    }

    public Single<String> setTimePositionSmall(int position, int value) {
        return set("timePositionSmall" + position, "position", position, "value", value);
    }

    public Single<String> cameraMode(boolean open) {
        return set("camera", "open", open);
    }

    public Single<String> cameraHeartbeat() {
        return get("camera");
    }

    public Observable<String> setCameraListener() {
        return Observable.defer(() -> connected ? shutterKey : Observable.error(notConnected()));
    }

    public Observable<Boolean> setPhoneListener() {
        return Observable.defer(() -> connected ? phoneKeys : Observable.error(notConnected()));
    }

    // ---- settings the page stores on the watch ----

    public Single<String> setAlarmSetting(int position, int alarmTime, boolean isOpen, int repeat) {
        return set("alarm" + position, "position", position, "time", alarmTime, "open", isOpen, "repeat", repeat);
    }

    public Single<String> getAlarmSetting(int position) {
        return get("alarm" + position);
    }

    public Single<String> setLongSitSwitch(boolean open) {
        return set("longSitSwitch", "open", open);
    }

    public Single<Boolean> getLongSitSwitch() {
        return flag("longSitSwitch");
    }

    public Single<String> setLongSitStatus(Date start, Date end, Date noDisturbStart, Date noDisturbEnd, int interval) {
        return set("longSit", "start", minutes(start), "end", minutes(end), "noDisturbStart", minutes(noDisturbStart),
                "noDisturbEnd", minutes(noDisturbEnd), "interval", interval);
    }

    public Single<String> getLongSitStatus() {
        return get("longSit");
    }

    public Single<String> setNotifySwitch(long switches) {
        return set("notifySwitch", "switches", switches);
    }

    /** one switch an app, in the order of the page's call: bit i is app i */
    public Single<String> setNotifySwitch2(int... switches) {
        long bits = 0;
        for (int i = 0; i < switches.length; i++) {
            bits |= switches[i] != 0 ? 1L << i : 0;
        }
        return setNotifySwitch(bits);
    }

    public Single<String> getNotifySwitchStatus() {
        return get("notifySwitch");
    }

    public Single<String> setNotDisturbSwitch(boolean open) {
        return set("notDisturbSwitch", "open", open);
    }

    public Single<Boolean> getNotDisturbSwitch() {
        return flag("notDisturbSwitch");
    }

    public Single<String> setNotDisturbStatus(Date start, Date end, boolean open) {
        return set("notDisturb", "start", start.getTime(), "end", end.getTime(), "open", open);
    }

    public Single<String> getNotDisturbStatus() {
        return get("notDisturb");
    }

    public Single<String> setDisConnectRemind(boolean open) {
        return set("disConnectRemind", "open", open);
    }

    public Single<Boolean> getDisConnectStatus() {
        return flag("disConnectRemind");
    }

    public Single<String> setLanguageAndTime(int language, int timeFormat) {
        return set("languageAndTime", "language", language, "timeFormat", timeFormat);
    }

    public Single<String> getLanguageAndTime() {
        return get("languageAndTime");
    }

    public Single<String> setGreenModeAndPowerSaveMode(int watchMode) {
        return set("watchMode", "mode", watchMode);
    }

    public Single<String> sportScenes(boolean enter) {
        return set("sportScene", "enter", enter);
    }

    public Single<String> setSportAims(int steps) {
        return set("sportGoal", "steps", steps);
    }

    public Single<Integer> getSportAims() {
        return command(() -> stored("sportGoal").optInt("steps"));
    }

    public Single<String> setPersonalMsg(int height, int weight, int age, int gender) {
        return set("personal", "height", height, "weight", weight, "age", age, "gender", gender);
    }

    public Single<String> setAutoTestBloodPressureTime(int startHour, int startMinute, int endHour, int endMinute, boolean open) {
        return set("autoTestBP", "startHour", startHour, "startMinute", startMinute, "endHour", endHour,
                "endMinute", endMinute, "open", open);
    }

    public Single<String> getAutoTestBloodPressureTime() {
        return get("autoTestBP");
    }

    public Single<String> setBloodPressureCalibration(int start, int highP, int lowP) {
        return set("bpCalibration", "start", start, "highP", highP, "lowP", lowP);
    }

    public Single<Boolean> getBloodPressureCalibrationStatus() {
        return command(() -> settings.containsKey("bpCalibration"));
    }

    public Single<Boolean> setBloodPressureMeasureScene(boolean enter) {
        return set("bpScene", "open", enter).map(s -> enter);
    }

    public Single<String> setBloodPressureHeartPackage() {
        return get("bpScene");
    }

    // ---- alerts the phone sends ----

    public Single<Boolean> notify2(MessageType type) {
        return send("notify2 " + type);
    }

    public Single<Boolean> setMessageDetail2(MessageType type, String content) {
        return send("setMessageDetail2 " + type + " " + content);
    }

    public Single<Boolean> cancelNotify2(MessageType type) {
        return send("cancelNotify2 " + type);
    }

    public Single<Boolean> specialEvent(int a, int b, int c, int d) {
        return send("specialEvent " + a + "," + b + "," + c + "," + d);
    }

    private Single<Boolean> send(String alert) {
        return command(() -> sent.add(alert));
    }

    // ---- measured data ----

    public void setStepChangeListener(StepChangeListener listener) {
        stepChangeListener = listener;
    }

    public Single<Integer> onDayStep() {
        return command(() -> sum(userId, "step", new Date()));
    }

    /** one day's steps of a user, with distance (km) and calories (kcal) from height (cm) and weight (kg) */
    public Single<String> reqStepData(long user, Date day, double height, double weight, int age) {
        return command(() -> {
            int steps = sum(user, "step", day);
            double km = steps * height * 0.415 / 100000;
            return json("date", day(day.getTime()), "steps", steps, "distance", Math.round(km * 100) / 100.0,
                    "calories", Math.round(weight * km * 1.036));
        });
    }

    /** moves a user's records to another, and tells how many */
    public int changeDataUserId(long from, long to) {
        int moved = 0;
        for (Record record : records) {
            if (record.user == from) {
                record.user = to;
                moved++;
            }
        }
        return moved;
    }

    public Single<String> reqSleepData(Date day) {
        return command(() -> sleepDay(day).toString());
    }

    public Single<String> reqSleepData(Date[] days) {
        return command(() -> {
            JSONArray list = new JSONArray();
            for (Date day : days) {
                list.put(sleepDay(day));
            }
            return new JSONObject().put("days", list).toString();
        });
    }

    /** minutes of sleep of the day, by kind */
    private JSONObject sleepDay(Date day) throws JSONException {
        JSONObject json = new JSONObject().put("date", day(day.getTime()));
        for (Record record : of(userId, "sleep", day)) {
            json.put(record.kind, json.optInt(record.kind) + record.value);
        }
        return json;
    }

    public Single<HeartSingleModel> reqHeartRate(int age, Date day) {
        return command(() -> heartDay(day));
    }

    public Single<HeartMultiModel> reqHeartRate(int age, Date[] days) {
        return command(() -> {
            List<HeartSingleModel> list = new ArrayList<>();
            for (Date day : days) {
                list.add(heartDay(day));
            }
            return new HeartMultiModel(list);
        });
    }

    /** the heart rates measured between two epoch-second times */
    public Single<List<HeartRateBean>> reqHeartRate(int startTime, int endTime) {
        return command(() -> {
            List<HeartRateBean> list = new ArrayList<>();
            for (Record record : records) {
                long seconds = record.time / 1000;
                if (record.user == userId && record.type.equals("heart") && seconds >= startTime && seconds <= endTime) {
                    list.add(new HeartRateBean(seconds, record.value));
                }
            }
            return list;
        });
    }

    private HeartSingleModel heartDay(Date day) {
        int min = Integer.MAX_VALUE, max = 0, total = 0;
        List<Record> list = of(userId, "heart", day);
        for (Record record : list) {
            min = Math.min(min, record.value);
            max = Math.max(max, record.value);
            total += record.value;
        }
        return list.isEmpty() ? new HeartSingleModel(day(day.getTime()), 0, 0, 0)
                : new HeartSingleModel(day(day.getTime()), min, total / list.size(), max);
    }

    private int sum(long user, String type, Date day) {
        int total = 0;
        for (Record record : of(user, type, day)) {
            total += record.value;
        }
        return total;
    }

    private List<Record> of(long user, String type, Date day) {
        List<Record> list = new ArrayList<>();
        String wanted = day(day.getTime());
        for (Record record : records) {
            if (record.user == user && record.type.equals(type) && day(record.time).equals(wanted)) {
                list.add(record);
            }
        }
        return list;
    }

    // ---- helpers ----

    /** a watch command: fails while no watch is connected */
    private <T> Single<T> command(Callable<T> answer) {
        return Single.fromCallable(() -> {
            if (!connected) {
                throw notConnected();
            }
            return answer.call();
        });
    }

    private static IllegalStateException notConnected() {
        return new IllegalStateException("No watch connected");
    }

    /** stores a setting and answers the JSON now stored */
    private Single<String> set(String key, Object... pairs) {
        return command(() -> {
            JSONObject json = obj(pairs);
            settings.put(key, json);
            return json.toString();
        });
    }

    private Single<String> get(String key) {
        return command(() -> stored(key).toString());
    }

    private Single<Boolean> flag(String key) {
        return command(() -> stored(key).optBoolean("open"));
    }

    private JSONObject stored(String key) {
        JSONObject json = settings.get(key);
        return json == null ? new JSONObject() : json;
    }

    private static JSONObject obj(Object... pairs) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                json.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    private static String json(Object... pairs) {
        return obj(pairs).toString();
    }

    private static String day(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
    }

    private static int minutes(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }
}
