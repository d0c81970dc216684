/*
 * Drives the bridge as a page would and checks what the page gets back. Each test calls a bridge
 * method, then reads the last string the bridge handed to Page.loadUrl, unwrapping
 * javascript:fn("...") into its JSON answer. Watch state comes from fields set directly on the
 * BleSyncProtocolComponent instance. setUp makes io-scheduled work run inline, builds the activity
 * and bridge, and reconnects the watch before each test. Some tests instead compare the count of
 * loaded strings before and after a call, to show that nothing more reached the page.
 */
package com.obteto.sdk.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;

import com.obteto.protocol.ble.BleSyncProtocolComponent;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The page's calls, through the bridge, against the watch.
 */
@RunWith(RobolectricTestRunner.class)
public class PmpdSdkBridgeTest {
    /** an app's activity that keeps what reaches its page */
    public static class Page extends FragmentActivity implements PmpdSdkBridge.WebInterface {
        /**
         * Every string the bridge hands to the page, in order; tests treat the last entry as the
         * latest answer.
         */
        final List<String> urls = new ArrayList<>();

        @Override
        public void loadUrl(String data) {
            urls.add(data);
        }

        @Override
        public FragmentActivity getActivity() {
            // The bridge reaches its activity through this, which here is the Page itself.
            return this;
        }
    }

    /**
     * Tests set this instance's fields (battery, feature flags, name, counters) directly, and the
     * bridge's answers report those values.
     */
    private final BleSyncProtocolComponent watch = BleSyncProtocolComponent.getInstance();
    private Page page;
    private PmpdSdkBridge bridge;

    @Before
    public void setUp() {
        // Work scheduled on Schedulers.io() runs inline on the calling thread, so an answer exists
        // once the call returns and the main looper is idled; tearDown undoes this.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // setup() takes the activity through create, start and resume, so it can request
        // permissions and start other activities.
        page = Robolectric.buildActivity(Page.class).setup().get();
        // Constructing the bridge is what starts and enables NotificationSdkBridgeService, as the
        // first test checks.
        bridge = new PmpdSdkBridge(page);
        // Disconnecting first drops any connection an earlier test left on the watch, so the
        // connect below starts from the same state each time.
        watch.disconnectDevice();
        bridge.connectDevice(watch.address);
    }

    @After
    public void tearDown() {
        // Puts RxJava's default schedulers back, so the inline io scheduler does not carry into
        // other test classes.
        RxJavaPlugins.reset();
    }

    /** the page's last answer, as the page reads it from the call of function fn */
    private JSONObject answer(String fn) throws JSONException {
        // Answers reach loadUrl through the main looper, so the looper is drained before the last
        // entry is read.
        shadowOf(Looper.getMainLooper()).idle();
        String url = page.urls.get(page.urls.size() - 1);
        assertTrue(url, url.startsWith("javascript:" + fn + "(\"") && url.endsWith("\")"));
        // "javascript:" is 11 characters, then fn, then "(", so index fn.length()+12 is the
        // opening quote, and dropping the last character removes ")". For fn show and
        // javascript:show("{\"data\":1}") this keeps the quoted literal. The one-element JSONArray
        // reads it as a string and unescapes it to {"data":1}.
        return new JSONObject(new JSONArray("[" + url.substring(fn.length() + 12, url.length() - 1) + "]").getString(0));
    }

    private Object data() throws JSONException {
        // Most answers go to the page's show function, with the payload under data.
        return answer("show").get("data");
    }

    private JSONObject json() throws JSONException {
        return (JSONObject) data();
    }

    private static long day(int year, int month, int date, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // The month is 1-based here and shifted to Calendar's 0-based month. clear() zeroes the
        // minutes, seconds and milliseconds, giving the start of that hour in the default zone.
        calendar.set(year, month - 1, date, hour, 0);
        return calendar.getTimeInMillis();
    }

    @Test
    public void startEnablesAndStartsTheNotificationService() {
        ComponentName service = new ComponentName(page, NotificationSdkBridgeService.class);
        // getNextStartedService returns the earliest start not yet checked, which here comes from
        // the bridge built in setUp.
        assertEquals(service, shadowOf(page.getApplication()).getNextStartedService().getComponent());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                page.getPackageManager().getComponentEnabledSetting(service));
    }

    @Test
    public void bindGivesOneIdAStringAndUnbindLeavesTheVisitor() throws JSONException {
        bridge.bindSdkUser("alice");
        Object alice = data();
        bridge.bindSdkUser("bob");
        // Different names get different ids, and binding a name again gives back its first id.
        assertFalse(alice.equals(data()));
        bridge.bindSdkUser("alice");
        assertEquals(alice, data());
        bridge.clearBindSdkUser();
        // After unbinding, steps the watch records land under VISITOR, and the analysis for that
        // id counts them.
        watch.addSteps(day(2020, 1, 1, 9), 10);
        bridge.reqStepsAnalsysData(BleSyncProtocolComponent.VISITOR, day(2020, 1, 1, 0), 0, 170, 60, 30);
        assertEquals(10, json().getInt("steps"));
    }

    @Test
    public void searchAsksForPermissionsThenAnswersWithTheWatch() throws JSONException {
        // Without location and Bluetooth permissions, the search fails at once with a msg, a toast
        // and a runtime permission request in which Bluetooth is the second permission.
        bridge.startSearchDevice();
        assertEquals("sss", answer("responseDevicesInfo").getString("msg"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("拒绝权限"));
        assertEquals(Manifest.permission.BLUETOOTH, shadowOf(page).getLastRequestedPermission().requestedPermissions[1]);

        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH);
        watch.name = "Runner";
        bridge.startSearchDevice();
        // Stopping the search answers with the watch found, carrying the name set above and the
        // watch's address.
        bridge.stopSearchDevice();
        JSONObject found = answer("responseDevicesInfo");
        assertTrue(found.getBoolean("success"));
        assertEquals("Runner", found.getJSONObject("data").getString("name"));
        assertEquals(watch.address, found.getJSONObject("data").getString("address"));
    }

    @Test
    public void connectAuthorizesAndDisconnectStopsCommands() throws JSONException {
        // An address other than the watch's fails to connect.
        bridge.connectDevice("00:00:00:00:00:00");
        assertFalse(answer("responseDeviceConnectStatus").getBoolean("success"));
        bridge.connectDevice(watch.address);
        assertEquals(true, answer("responseDeviceConnectStatus").get("data"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains(watch.address));
        // A successful connect also authorizes the watch.
        assertTrue(watch.isAuthorized());

        bridge.disconnectDevice();
        // Once disconnected, commands still answer their own response function, with success false
        // and a message, rather than going unanswered.
        bridge.reqElectricity();
        assertEquals("No watch connected", answer("responseElectricityInfo").getString("msg"));
        bridge.getAlarmSetting(0);
        assertFalse(answer("responseAlarmSetting").getBoolean("success"));
    }

    @Test
    public void authorizationTellsThePageOfChangesUntilRemoved() throws JSONException {
        // Authorizing makes the bridge push each later connection change to show as a bare
        // boolean, so a disconnect alone yields data false.
        bridge.authorization(false);
        assertTrue(json().getBoolean("authorized"));
        bridge.isAuthorized();
        assertEquals(true, data());
        bridge.disconnectDevice();
        assertEquals(false, data());

        // After removeDeviceAuthState, a disconnect only answers responseDeviceConnectStatus, and
        // nothing reaches show until the watch is authorized again.
        bridge.removeDeviceAuthState();
        bridge.connectDevice(watch.address);
        assertEquals(true, answer("responseDeviceConnectStatus").get("data"));
        bridge.disconnectDevice();
        answer("responseDeviceConnectStatus");

        bridge.connectDevice(watch.address);
        bridge.authorization(false);
        assertTrue(json().getBoolean("authorized"));
        bridge.disconnectDevice();
        assertEquals(false, data());
        bridge.connectDevice(watch.address);
        // After onDestroy, not even a connection change adds anything to the page.
        bridge.onDestroy();
        int answers = page.urls.size();
        bridge.disconnectDevice();
        assertEquals(answers, page.urls.size());
    }

    @Test
    public void deviceInfoComesFromTheWatch() throws JSONException {
        watch.battery = 42;
        watch.smallCount = 3;
        watch.otaType = 2;
        bridge.reqElectricity();
        assertEquals(42, data());
        bridge.getFirmwareVersion();
        assertEquals(watch.firmware, json().get("version"));
        bridge.setDeviceName("Runner 2");
        assertEquals("Runner 2", json().get("name"));
        bridge.getDeviceName();
        assertEquals("Runner 2", data());
        bridge.getDeviceSNCode();
        assertEquals(watch.snCode, data());
        bridge.getDeviceNumber();
        assertEquals(watch.deviceNumber, data());
        bridge.getOTAType();
        assertEquals(2, data());
        bridge.getSmallCount();
        assertEquals(3, data());
    }

    @Test
    public void featureQueriesAnswerTheWatchsFlags() throws JSONException {
        // The flags alternate by their position in queries: the line setting true covers the even
        // indexes and the line setting false covers the odd ones, so query i must answer i % 2 ==
        // 0.
        watch.uv = watch.heartRate = watch.sleepData = watch.watchbandWarn = watch.altitudeCalibration = true;
        watch.secondHand = watch.languageAndTime = watch.messageDetails = watch.weather = watch.bloodPressureCalibration = false;
        Runnable[] queries = {bridge::haveUV, bridge::haveSecondHand, bridge::haveHeartRate, bridge::haveLanguageAndTime,
                bridge::haveSleepData, bridge::haveMessageDetails, bridge::haveWatchbandWarn, bridge::haveWeather,
                bridge::haveAltitudeCalibration, bridge::haveBloodPressureCalibration};
        for (int i = 0; i < queries.length; i++) {
            queries[i].run();
            assertEquals(i % 2 == 0, data());
        }
    }

    @Test
    public void handCalibrationNeedsTheWatch() throws JSONException {
        bridge.enterTimeCorrectionMode(true);
        assertEquals(true, data());
        bridge.timeHeartbeat();
        bridge.setMcuTime(1, 1_700_000_000_000L);
        assertEquals(1_700_000_000_000L, json().getLong("time"));
        bridge.setTimePosition(2, 10, 8, 30);
        assertEquals(8, json().getInt("min"));
        bridge.setTimePositionSmall(1, 45);
        assertEquals(45, json().getInt("value"));
        // Disconnecting the watch itself, without going through the bridge, is enough for the
        // bridge to refuse calibration mode.
        watch.disconnectDevice();
        bridge.enterTimeCorrectionMode(true);
        assertEquals(false, data());
    }

    @Test
    public void cameraAnswersEachShutterPressUntilDestroyed() throws JSONException {
        bridge.enterCameraMode(true);
        assertTrue(json().getBoolean("open"));
        bridge.cameraHeartbeat();
        bridge.takePhoto();
        // Each shutter press on the watch sends the page a new answer whose shot count rises by
        // one.
        watch.pressShutter();
        int shot = json().getInt("shot");
        watch.pressShutter();
        assertEquals(shot + 1, json().getInt("shot"));

        int answers = page.urls.size();
        // Destroying the bridge stops shutter presses from reaching the page.
        bridge.onDestroy();
        watch.pressShutter();
        assertEquals(answers, page.urls.size());
    }

    @Test
    public void settingsAreStoredAndReadBack() throws JSONException {
        bridge.setAlarmSetting(2, 450, true, 31);
        JSONObject alarm = json();
        // Writing alarm 3 must leave alarm 2 as it was, which is read back unchanged.
        bridge.setAlarmSetting(3, 600, false, 1);
        bridge.getAlarmSetting(2);
        assertEquals(alarm.toString(), json().toString());
        assertEquals(450, alarm.getInt("time"));

        bridge.setLongSitSwitch(true);
        bridge.getLongSitSwitch();
        assertEquals(true, data());
        bridge.setLongSitStatus(480, 1090, 720, 840, 60);
        JSONObject longSit = json();
        assertEquals(1090, longSit.getInt("end"));
        assertEquals(840, longSit.getInt("noDisturbEnd"));
        bridge.getLongSitStatus();
        assertEquals(longSit.toString(), json().toString());

        bridge.setDisConnectRemind(true);
        bridge.getDisConnectStatus();
        assertEquals(true, data());
        bridge.setLanguageAndTime(3, 24);
        bridge.getLanguageAndTime();
        assertEquals(24, json().getInt("timeFormat"));
        bridge.setGModeAndPSMode(2);
        assertEquals(2, json().getInt("mode"));
        bridge.enterSportScenes(true);
        assertTrue(json().getBoolean("enter"));
        bridge.setPersonalMsg(170, 60, 30, 1);
        assertEquals(60, json().getInt("weight"));
        watch.uvLevel = 7;
        bridge.reqUVLevel();
        assertEquals(7, json().getInt("level"));
    }

    @Test
    public void notificationAccessOpensTheSystemScreen() {
        bridge.getReadNotifyBarPermission();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(page).getNextStartedActivity().getAction());
    }

    @Test
    public void notifySwitchesAreOneSetOfApps() throws JSONException {
        bridge.setNotifySwitch(5);
        assertEquals(5, json().getLong("switches"));
        // One "1" or "0" per app, where position n gives bit n. Positions 0, 3 and 18 give 1 + 8 +
        // 262144 = 262153. This replaces the earlier 5 rather than adding to it, so bit 2 is
        // cleared.
        bridge.setNotifySwitch2("1", "0", "0", "1", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "1");
        bridge.getNotifySwitchStatus();
        assertEquals(1 | 1 << 3 | 1 << 18, json().getLong("switches"));
    }

    @Test
    public void doNotDisturbLeavesTheLongSitSwitch() throws JSONException {
        bridge.setLongSitSwitch(false);
        // Turning do-not-disturb on must leave the long-sit switch off.
        bridge.setNotDisturbSwitch(true);
        assertTrue(json().getBoolean("open"));
        bridge.getNotDisturbSwitch();
        assertEquals(true, data());
        bridge.getLongSitSwitch();
        assertEquals(false, data());
        bridge.setNotDisturbStatus(1000, 2000, true);
        bridge.getNotDisturbStatus();
        assertEquals(2000, json().getLong("end"));
    }

    @Test
    public void watchTimeIsSetAndRead() throws JSONException {
        long time = day(2024, 5, 6, 7);
        bridge.setWatchTime("Asia/Shanghai", time);
        assertEquals(time, json().getLong("time"));
        bridge.getWatchTime();
        JSONObject now = json();
        // The watch's year is counted from 1900. The time read back may be up to 5 seconds past
        // the set time, since the clock keeps running between the calls.
        assertEquals(124, now.getInt("year"));
        assertTrue(now.getLong("time") - time < 5000);
    }

    @Test
    public void stepsGoalAndListener() throws JSONException {
        bridge.bindSdkUser("stepper");
        List<Integer> heard = new ArrayList<>();
        // The listener gets today's running total after each addition, 300 and then 500; steps
        // recorded on another day are not reported.
        bridge.setStepChangeListener(heard::add);
        watch.addSteps(System.currentTimeMillis(), 300);
        watch.addSteps(System.currentTimeMillis(), 200);
        watch.addSteps(day(2020, 1, 1, 9), 99);
        assertEquals(List.of(300, 500), heard);
        bridge.reqOnDayStep();
        assertEquals(500, data());
        bridge.setSportGoal(8000);
        bridge.getSportGoal();
        assertEquals(8000, data());
    }

    @Test
    public void stepAnalysisAndDataHandOver() throws JSONException {
        bridge.bindSdkUser("walker");
        // The bound user's id comes back as a JSON number that may be read as int or long, so it
        // is widened through Number.
        long walker = ((Number) data()).longValue();
        bridge.bindSdkUser("heir");
        long heir = ((Number) data()).longValue();
        bridge.bindSdkUser("walker");
        watch.addSteps(day(2021, 3, 4, 9), 1500);
        watch.addSteps(day(2021, 3, 4, 18), 500);
        watch.addSteps(day(2021, 3, 5, 9), 700);
        // Only that day's readings count: 1500 + 500 = 2000 steps, while the next day's 700 fall
        // outside. Distance and calories follow from these steps and the three body values passed.
        bridge.reqStepsAnalsysData(walker, day(2021, 3, 4, 0), 0, 170, 60, 30);
        JSONObject steps = json();
        assertEquals(2000, steps.getInt("steps"));
        assertEquals(1.41, steps.getDouble("distance"), 0);
        assertEquals(88, steps.getInt("calories"));

        // The first hand-over moves walker's data and answers true; repeating it answers false.
        bridge.dataTransport(walker, heir);
        assertEquals(true, data());
        bridge.dataTransport(walker, heir);
        assertEquals(false, data());
        // The heir now holds the steps that were bound to walker.
        bridge.reqStepsAnalsysData(heir, day(2021, 3, 4, 0), 0, 170, 60, 30);
        assertEquals(2000, json().getInt("steps"));
    }

    @Test
    public void sleepOfADayAndOfARange() throws JSONException {
        bridge.bindSdkUser("sleeper");
        watch.addSleep(day(2022, 6, 1, 2), "deep", 90);
        watch.addSleep(day(2022, 6, 1, 4), "light", 200);
        watch.addSleep(day(2022, 6, 1, 5), "deep", 30);
        watch.addSleep(day(2022, 6, 2, 3), "deep", 60);
        bridge.reqDaySleepAnalsysData(day(2022, 6, 1, 0));
        JSONObject night = json();
        // The day's totals are summed by kind: deep 90 + 30 = 120 and light 200. The next night's
        // 60 minutes belong to its own day.
        assertEquals(120, night.getInt("deep"));
        assertEquals(200, night.getInt("light"));
        // From the first day's midnight to the third's gives two days, so the third day is not
        // counted.
        bridge.reqSleepAnalsysData(day(2022, 6, 1, 0), day(2022, 6, 3, 0));
        JSONArray days = json().getJSONArray("days");
        assertEquals(2, days.length());
        assertEquals(night.toString(), days.getJSONObject(0).toString());
        assertEquals(60, days.getJSONObject(1).getInt("deep"));
    }

    @Test
    public void bloodPressure() throws JSONException {
        bridge.setAutoTestBPTime(8, 0, 20, 30, true);
        bridge.getAutoTestBPTime();
        assertEquals(30, json().getInt("endMinute"));
        bridge.getBPCalibrationStatus();
        // Calibration status stays false until setBPCalibration has run.
        assertEquals(false, data());
        bridge.setBPCalibration(1, 120, 80);
        assertEquals(120, json().getInt("highP"));
        bridge.getBPCalibrationStatus();
        assertEquals(true, data());
        bridge.enterBPMeasureScene(true);
        assertEquals(true, data());
        bridge.setBPHeartPackage();
    }

    @Test
    public void heartRateOfADayAWeekAMonthAndAPeriod() throws JSONException {
        bridge.bindSdkUser("runner");
        long wednesday = day(2023, 3, 15, 10);
        watch.addHeartRate(wednesday, 60);
        watch.addHeartRate(wednesday + 60_000, 90);
        watch.addHeartRate(day(2023, 3, 31, 10), 70);
        bridge.queryHRDayAnalysisData(wednesday, 30);
        // Heart-rate answers are plain JSON loaded as is, without the javascript wrapper that
        // answer() expects. They are read without idling the looper, so they must be loaded before
        // the call returns. Here 60 and 90 give an average of 75.
        JSONObject day = new JSONObject(page.urls.get(page.urls.size() - 1));
        assertEquals(60, day.getInt("min"));
        assertEquals(75, day.getInt("avg"));
        assertEquals(90, day.getInt("max"));

        // Week and month queries take seconds, not milliseconds. The week runs Monday to Sunday,
        // so it starts on the 13th, and the Wednesday at index 2 equals the day answer.
        bridge.queryHRWeekAnalysisData((int) (wednesday / 1000), 30);
        JSONArray week = new JSONObject(page.urls.get(page.urls.size() - 1)).getJSONArray("days");
        assertEquals(7, week.length());
        assertEquals("2023-03-13", week.getJSONObject(0).getString("date"));
        assertEquals(day.toString(), week.getJSONObject(2).toString());
        bridge.queryHRMonthAnalysisData((int) (wednesday / 1000), 30);
        JSONArray month = new JSONObject(page.urls.get(page.urls.size() - 1)).getJSONArray("days");
        assertEquals(31, month.length());
        // Index 30 is the month's 31st day, holding its single reading of 70.
        assertEquals(70, month.getJSONObject(30).getInt("max"));

        // Both ends are in seconds and the end is inclusive: the readings at the start and at
        // start + 60 both appear, the second being 90.
        bridge.queryHRPeriodAnalysisData((int) (wednesday / 1000), (int) (wednesday / 1000) + 60, 30);
        JSONArray period = new JSONArray(page.urls.get(page.urls.size() - 1));
        assertEquals(2, period.length());
        assertEquals(90, period.getJSONObject(1).getInt("value"));
    }

    @Test
    public void answersAreQuotedForThePage() {
        bridge.setDeviceName("Tom's \"W1\"");
        // The answer is first serialized to JSON, and that text is written again as a quoted JSON
        // string inside show(...). A double quote in the name is therefore escaped twice, becoming
        // backslash, backslash, backslash, quote in the page string, while the apostrophe stays as
        // is.
        assertEquals("javascript:show(\"{\\\"data\\\":{\\\"name\\\":\\\"Tom's \\\\\\\"W1\\\\\\\"\\\"}}\")",
                page.urls.get(page.urls.size() - 1));
    }
}
