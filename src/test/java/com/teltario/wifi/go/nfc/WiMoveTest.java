package com.teltario.wifi.go.nfc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.teltario.wifi.go.nfc.Screens.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.wifi.go.main.configBank.configBank;
import com.teltario.wifi.go.main.globalVariable.globalVariable;
import com.teltario.wifi.go.main.packet.WGPktHeader;
import com.teltario.wifi.go.main.packet.WGPktSensorInfo;
import com.teltario.wifi.go.main.packet.WGPktSensorNumber;
import com.teltario.wifi.go.main.socket.WGSktCollection;
import com.teltario.wifi.go.main.volatileSpace.VolatileSpace;
import com.teltario.wifi.go.wi_move.WGMicHelp;
import com.teltario.wifi.go.wi_move.WGSensorHelp;
import com.teltario.wifi.go.wi_move.camera.CameraHelp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import pc.PcStandIn;
import pc.SensorPort;

/**
 * Wi-Move (the phone's sensors and microphone), the PC monitor and camera control, through the
 * screens against the PC stand-in; Robolectric's sensor, audio and camera shadows stand for the devices.
 */
@RunWith(RobolectricTestRunner.class)
public class WiMoveTest {
    private PcStandIn pc;
    private SensorPort port;
    private SensorManager sensors;
    /**
     * Every activity a test opens goes through this list, so tearDown can take each one down in
     * turn; get(size() - 1) is the one opened last.
     */
    private final Started started = new Started();
    /**
     * Three shadow sensors registered in setUp; which of them get WGSensorHelp's listener shows
     * which sensor set was chosen for the PC's model.
     */
    private final Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final Sensor gyro = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
    private final Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);

    @Before
    public void setUp() {
        // the start screen hands the sensor and mic helpers their activity
        Activity main = started.open(MainActivity.class, new Intent());
        // The sensors are added to the SensorManager that WGSensorHelp registers its listener on,
        // so the hasListener checks and sendSensorEventToListeners below reach that listener.
        sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
        for (Sensor sensor : new Sensor[] {accel, gyro, proximity})
            shadowOf(sensors).addSensor(sensor);
        // The tests connect through the LAN tab, so the local connect method is set before any
        // screen is opened on it.
        globalVariable.getInstance().SetConnectMethod(globalVariable.CONNECT_METHOD_LOCAL);
        pc = new PcStandIn();
        pc.iSupport = 0x61;     // the sensor function is offered
    }

    @After
    public void tearDown() {
        // Each opened activity is paused, stopped and destroyed in order; a RuntimeException from
        // one is dropped so the later controllers and the singleton resets below still run. The
        // resets are needed because the singletons outlive the activities and would otherwise
        // carry listeners, the recorder, the work flag, open sockets and the push flag into the
        // next test.
        for (ActivityController<?> c : started) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException e) {
            }
        }
        WGSensorHelp.getInstance().UnregisterAllSensor();
        WGMicHelp.getInstance().StopRecord();
        VolatileSpace.getInstance().SetToDefault();
        WGSktCollection.getInstance().DestroyAllSkts();
        globalVariable.getInstance().SetPushSensor(0);
        // The PcStandIn stops last, after the app side has destroyed its sockets.
        pc.stop();
    }

    /** Starts the stand-in, connects on the LAN tab and opens the menu; OpenFunc 32 comes with the push-sensor flag. */
    private MenuActivity menu(int iOpenFunc, boolean bPause) throws Exception {
        // The port is read only after start. The LAN scan must list exactly one device and close
        // its progress dialog before OnDevConnect. The push-sensor flag is set before the connect.
        // With bPause the menu is paused so that the next screen opened is the one in front.
        pc.start();
        port = (SensorPort) pc.mapPorts.get(2);
        ConnectLanActivity lan = started.open(ConnectLanActivity.class, new Intent());
        waitFor("scan", () -> lan.listDevice.getItemNum() == 1 && !lan.m_DlgProgress.isShowing());
        globalVariable.getInstance().SetPushSensor(iOpenFunc == 32 ? 1 : 0);
        lan.OnDevConnect("127.0.0.1");
        MenuActivity menu = started.open(MenuActivity.class, next(lan, MenuActivity.class).putExtra("OpenFunc", iOpenFunc));
        if (bPause)
            started.get(started.size() - 1).pause();
        return menu;
    }

    /** Menu, Settings, the sensor tab: the sensor settings screen. */
    private SettingSensorActivity settings() throws Exception {
        // The menu is paused before TabWGActivity opens, as a screen covering it would do.
        // Robolectric's TabHost starts no tab activity, so the sensor tab's content Intent is
        // taken from the current tab spec, checked to name SettingSensorActivity and then opened
        // by hand.
        MenuActivity menu = menu(0, false);
        menu.findViewById(R.id.menu_btnSetting).performClick();
        started.get(started.size() - 1).pause();
        TabWGActivity tabs = started.open(TabWGActivity.class, next(menu, TabWGActivity.class));
        tabs.findViewById(R.id.tab_radioSensor).performClick();
        Intent content = shadowOf(shadowOf(tabs.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
        assertEquals(SettingSensorActivity.class.getName(), content.getComponent().getClassName());
        return started.open(SettingSensorActivity.class, content);
    }

    private static CompoundButton view(Activity a, int id) {
        return (CompoundButton) a.findViewById(id);
    }

    private void readingsReachThePc() {
        // Waits until the accelerometer has WGSensorHelp's listener, sends one event, and waits
        // for the port's reading count to pass its earlier value. The last accelerometer values
        // must then arrive unchanged with zero tolerance: {0.5, -9.8, 1.25} in, the same three
        // floats out.
        waitFor("the accelerometer", () -> shadowOf(sensors).hasListener(WGSensorHelp.getInstance(), accel));
        float[] values = {0.5f, -9.8f, 1.25f};
        // The count is taken before the event so that a reading counted earlier cannot satisfy the
        // wait.
        int iBefore = port.iReadings;
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, values).build(), accel);
        waitFor("a reading", () -> port.iReadings > iBefore);
        assertArrayEquals(values, port.mapLast.get(Sensor.TYPE_ACCELEROMETER), 0f);
    }

    private void stopped() {
        // Waiting for the PC side to see the port close first lets the app finish its stop before
        // the listener, WGMicHelp's m_Record field and the VolatileSpace work flag are read
        // directly.
        waitFor("the sensor port closed", () -> port.Connections() == 0);
        assertFalse(shadowOf(sensors).hasListener(WGSensorHelp.getInstance()));
        assertNull(ReflectionHelpers.getField(WGMicHelp.getInstance(), "m_Record"));
        assertFalse(VolatileSpace.getInstance().GetIsSensorWork());
    }

    @Test
    public void gyroscopeSwitchStreamsReadingsAndSensitivityAndShowsTheActions() throws Exception {
        // The PcStandIn's comma-separated actions fill the direction labels: the first, "Volume
        // up", goes to up and the fourth, "Next", goes to right.
        pc.props.setProperty("actions", "Volume up,Volume down,Previous,Next");
        SettingSensorActivity settings = settings();
        TextView up = settings.findViewById(R.id.setting_sensor_tvUpValue);
        waitFor("action labels", () -> up.getText().toString().equals("Volume up"));
        assertEquals("Next", ((TextView) settings.findViewById(R.id.setting_sensor_tvRightValue)).getText().toString());

        CompoundButton gyroscope = view(settings, R.id.setting_sensor_switchEnableGyroscope);
        // One click starts the stream. For this model it registers accelerometer and proximity
        // listeners even though the switch is labelled gyroscope.
        gyroscope.performClick();
        readingsReachThePc();
        // the old board: accelerometer and proximity, no gyroscope
        assertTrue(shadowOf(sensors).hasListener(WGSensorHelp.getInstance(), proximity));
        assertFalse(shadowOf(sensors).hasListener(WGSensorHelp.getInstance(), gyro));
        // The saved sensitivity, 4 here, reaches the PC after the stream starts. One DPAD_RIGHT on
        // the bar changes it to 2 both on the PC and in configBank.
        waitFor("the saved sensitivity", () -> port.iSensitive == 4);
        View bar = settings.findViewById(R.id.setting_sensor_sbarSensitive);
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        waitFor("the new sensitivity", () -> port.iSensitive == 2);
        assertEquals(2, configBank.getInstance().getSensitive());

        // A second click turns the switch off, and everything stopped() checks must follow.
        gyroscope.performClick();
        assertFalse(gyroscope.isChecked());
        stopped();
    }

    @Test
    public void micSwitchStreamsAudioAtTheChosenRateWithTheRatesLocked() throws Exception {
        // Each microphone read returns every requested byte after 20 ms, so audio keeps flowing at
        // a steady pace.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int iOffset, int iSize, boolean bBlocking) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                }
                return iSize;
            }
        });
        pc.props.setProperty("model", "1");
        SettingSensorActivity settings = settings();
        CompoundButton mic = view(settings, R.id.setting_sensor_switchEnableMic);
        View rate = settings.findViewById(R.id.setting_sensor_radio22050);
        // The 22050 rate is picked before the mic is switched on. The port then reports that rate
        // with 2 channels. While audio runs, both rate buttons and the gyroscope switch are
        // disabled, and the rate comes back enabled once the mic stops.
        rate.performClick();
        mic.performClick();
        waitFor("audio", () -> port.lAudioBytes > 0);
        assertEquals(22050, port.iAudioRate);
        assertEquals(2, port.iAudioChannels);
        assertFalse(rate.isEnabled());
        assertFalse(view(settings, R.id.setting_sensor_radio8000).isEnabled());
        assertFalse(view(settings, R.id.setting_sensor_switchEnableGyroscope).isEnabled());

        mic.performClick();
        stopped();
        assertTrue(rate.isEnabled());
    }

    /**
     * A row's value and unit must share one colour, which is asserted before it is returned. Rows
     * are built fresh from the adapter, so the check sees the adapter's current data rather than
     * the views on screen.
     */
    private static int colour(ListView list, int i) {
        View row = list.getAdapter().getView(i, null, list);
        assertEquals(((TextView) row.findViewById(R.id.tv_SensorValue)).getCurrentTextColor(),
                ((TextView) row.findViewById(R.id.tv_SensorUnit)).getCurrentTextColor());
        return ((TextView) row.findViewById(R.id.tv_SensorValue)).getCurrentTextColor();
    }

    /**
     * Flattens the list to "name value unit;" per row, e.g. "Vcore 1.20 V;+12V 11.2 V;", so one
     * string compare checks both the contents and the order.
     */
    private static String rows(ListView list) {
        StringBuilder str = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            for (int id : new int[] {R.id.tv_SensorName, R.id.tv_SensorValue, R.id.tv_SensorUnit})
                str.append(((TextView) row.findViewById(id)).getText()).append(id == R.id.tv_SensorUnit ? ";" : " ");
        }
        return str.toString();
    }

    @Test
    public void pcMonitorTabsListTheReadingsWithTheirLevelsAndRefreshUntilBack() throws Exception {
        File file = new File("target/pc-monitor.csv");
        // Each line holds a group, name, value, unit and level. Group 1's two rows fill the first
        // tab. Levels 0, 1 and 2 show below as #70e2ff, #ff3636 and #7699be, and the fan's level
        // "n/a" must still colour value and unit alike.
        Files.write(file.toPath(), Arrays.asList("1,Vcore,1.20,V,0", "1,+12V,11.2,V,1", "2,CPU,45,C,2", "3,CPU fan,1200,RPM,n/a"));
        pc.props.setProperty("monitor", file.getPath());
        // OpenFunc 32 sets the push-sensor flag, which must be back to 0 after Back.
        MenuActivity menu = menu(32, false);
        SensorTabActivity monitor = started.open(SensorTabActivity.class, next(menu, SensorTabActivity.class));
        ListView list = (ListView) monitor.listSensor.getChildAt(0);
        waitFor("voltages", () -> rows(list).equals("Vcore 1.20 V;+12V 11.2 V;"));
        assertEquals(Color.parseColor("#70e2ff"), colour(list, 0));
        assertEquals(Color.parseColor("#ff3636"), colour(list, 1));

        // the tabs refresh each 7 s; here each 50 ms
        com.teltario.sbinlibs.timer.TimerControl timer = ReflectionHelpers.getField(monitor, "m_SensorTimer");
        timer.SetFirstDelaySec(50);
        timer.SetTimerPeriod(50);
        // A radio switches the list to its group only on a refresh, so waits, not plain asserts,
        // follow each press.
        monitor.findViewById(R.id.sensor_radioCpu).performClick();
        waitFor("CPU", () -> rows(list).equals("CPU 45 C;"));
        assertEquals(Color.parseColor("#7699be"), colour(list, 0));
        monitor.findViewById(R.id.sensor_radioFan).performClick();
        waitFor("fans", () -> rows(list).equals("CPU fan 1200 RPM;"));
        colour(list, 0);    // a level that is no number
        // Rewriting the file changes the fan reading with no press, so the row can only change
        // through the timer's refresh.
        Files.write(file.toPath(), Arrays.asList("3,CPU fan,1500,RPM,0"));
        waitFor("a refresh", () -> rows(list).equals("CPU fan 1500 RPM;"));

        // After Back the PC must receive 20483 and the push flag must be cleared. The count of
        // 4114 commands is taken after the pause; the main looper then runs ten more times over
        // about 300 ms, and the count must not grow.
        monitor.onBackPressed();
        waitFor("stop", () -> pc.listCmds.contains(20483));
        assertEquals(0, globalVariable.getInstance().GetPushSensor());
        Thread.sleep(100);  // a request already under way when Back came
        int iRefreshes = java.util.Collections.frequency(new ArrayList<>(pc.listCmds), 4114);
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(iRefreshes, java.util.Collections.frequency(new ArrayList<>(pc.listCmds), 4114));
    }

    @Test
    public void theMonitorPacketsAnnounceTheBodyTheyCarry() {
        // Both packets are serialized with their default contents. Each must store, in the
        // little-endian short at byte 2, the byte count after the header (a header plus 10 body
        // bytes stores 10), and each must be exactly its declared size.
        byte[] number = new WGPktSensorNumber().serialize(), info = new WGPktSensorInfo().serialize();
        for (byte[] data : new byte[][] {number, info})
            assertEquals(data.length - WGPktHeader.iHeaderSize, ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getShort(2));
        assertEquals(WGPktSensorNumber.iSensorNumberSize, number.length);
        assertEquals(WGPktSensorInfo.iSensorInfoSize, info.length);
    }

    private static void backCamera() {
        // Camera 0 faces back and has a high-quality profile (MPEG-4, H.264, 640x480 at 30 fps,
        // AAC at 44100 Hz stereo), so CameraHelp finds a back camera and a recorder profile.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(60, CamcorderProfile.QUALITY_HIGH,
                MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 2000000, 30, 640, 480, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 2));
    }

    /** A camera whose takePicture fails, as a device's can. */
    @Implements(Camera.class)
    public static class FailingCamera extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Every takePicture throws, so the test sees what CameraHelp does with a failure after
            // focus.
            throw new RuntimeException("takePicture failed");
        }
    }

    /** A recorder whose stop fails, as it does right after start. */
    @Implements(MediaRecorder.class)
    public static class EarlyStopRecorder extends ShadowMediaRecorder {
        @Implementation
        protected void stop() {
            // Every stop throws, so StopRecord must still release the recorder and the camera.
            throw new RuntimeException("stop failed");
        }
    }

    @Test
    @Config(shadows = {FailingCamera.class, EarlyStopRecorder.class})
    public void aFailedFocusedPictureOrAnEarlyStopLeavesTheCameraReadyAndReleased() {
        // TakePicture with focus returns no error at once. The failure arrives only after the
        // auto-focus callback fires, and is reported as CAMERA_TAKE_PICTURE_FAILED through the
        // listener. A recording started and stopped at once, whose stop throws, must still leave
        // m_Recorder null and the camera released.
        backCamera();
        CameraHelp help = new CameraHelp(new SurfaceView(RuntimeEnvironment.getApplication()));
        int[] told = {0};
        help.setCameraListener((iType, iValue, strPath) -> told[0] = iType);
        File dir = new File(globalVariable.getInstance().GetCameraDir());
        assertEquals(CameraHelp.CAMERA_ERR_NONE, help.TakePicture(new File(dir, "shot.jpg").getPath(), true));
        Camera camera = ReflectionHelpers.getField(help, "m_Camera");
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        waitFor("the failure", () -> told[0] == CameraHelp.CAMERA_TAKE_PICTURE_FAILED);
        assertEquals(CameraHelp.CAMERA_ERR_NONE, help.StartRecord(new File(dir, "clip.mp4").getPath(), false));
        help.StopRecord();
        assertNull(ReflectionHelpers.getField(help, "m_Recorder"));
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void thePcsCameraCommandsTakeAPictureAndRecordAVideo() throws Exception {
        backCamera();
        SettingSensorActivity settings = settings();
        // The PC sends camera commands over the sensor port, so the gyroscope switch opens it
        // first.
        view(settings, R.id.setting_sensor_switchEnableGyroscope).performClick();
        waitFor("the sensor port", () -> port.Connections() == 1);
        File dir = new File(globalVariable.getInstance().GetCameraDir());

        // 17411 with a name writes that picture into the camera directory. 17412 with 1 starts
        // recording to clip.mp4 there, and 17412 with 0 stops it, ending in STATE_RELEASED.
        port.Camera(17411, 0, "shot.jpg");
        waitFor("the picture", () -> new File(dir, "shot.jpg").isFile());

        port.Camera(17412, 1, "clip.mp4");
        // The recorder is read through globalVariable's m_CameraHelp field, so its state and
        // output path can be checked while recording.
        Object help = ReflectionHelpers.getField(globalVariable.getInstance(), "m_CameraHelp");
        waitFor("the recording", () -> ReflectionHelpers.getField(help, "m_Recorder") != null);
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) ReflectionHelpers.getField(help, "m_Recorder"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(new File(dir, "clip.mp4").getPath(), recorder.getOutputPath());
        port.Camera(17412, 0, "");
        waitFor("the stop", () -> recorder.getState() == ShadowMediaRecorder.STATE_RELEASED);
    }

    private static boolean disconnectedShown() {
        // All shown dialogs are scanned, not just the newest, so the alert is found even if
        // another dialog was shown after it.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && d.isShowing() && s(R.string.main_disconnected).equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))
                return true;
        return false;
    }

    @Test
    public void aPcCloseOrALostLinkStopsSensorsAndMicAndResetsTheSwitches() throws Exception {
        pc.props.setProperty("model", "1");
        SettingSensorActivity settings = settings();
        CompoundButton gyroscope = view(settings, R.id.setting_sensor_switchEnableGyroscope);
        CompoundButton mic = view(settings, R.id.setting_sensor_switchEnableMic);
        gyroscope.performClick();
        // the Windows 8 board: accelerometer and gyroscope
        readingsReachThePc();
        assertTrue(shadowOf(sensors).hasListener(WGSensorHelp.getInstance(), gyro));
        // A close from the PC side resets the switch on its own, so the test waits for it;
        // afterwards the mic switch must be usable again.
        pc.CloseFunction(2);
        waitFor("the switch reset", () -> !gyroscope.isChecked());
        stopped();
        assertTrue(mic.isEnabled());

        mic.performClick();
        waitFor("audio", () -> port.lAudioBytes > 0);
        // Drop cuts the link without a close. That must show the main_disconnected alert, turn the
        // mic switch off, re-enable the gyroscope switch and stop everything.
        port.Drop();
        waitFor("the warning", WiMoveTest::disconnectedShown);
        assertFalse(mic.isChecked());
        assertTrue(gyroscope.isEnabled());
        stopped();
    }

    private static String label(View button) {
        // This button keeps its text in the strText field rather than a TextView, so the field is
        // read.
        return ReflectionHelpers.getField(button, "strText");
    }

    @Test
    public void sensorIntroStartedDirectlyOpensTheSettingsAndItsEnableStreamsReadings() throws Exception {
        // The menu is paused as if covered, then SensorIntroActivity is opened directly. Its
        // Setting button must start SettingSensorActivity, and Enable toggles both the stream and
        // its own label between intro_disable and intro_enable.
        menu(0, true);
        SensorIntroActivity intro = started.open(SensorIntroActivity.class, new Intent());
        intro.findViewById(R.id.sensorintro_btnSetting).performClick();
        next(intro, SettingSensorActivity.class);

        View enable = intro.findViewById(R.id.sensorintro_btnEnable);
        enable.performClick();
        readingsReachThePc();
        assertEquals(s(R.string.intro_disable), label(enable));
        enable.performClick();
        assertEquals(s(R.string.intro_enable), label(enable));
        stopped();
    }

    @Test
    public void screensClosedWithoutBackNoLongerObserveOrPoll() throws Exception {
        SettingSensorActivity settings = settings();
        view(settings, R.id.setting_sensor_switchEnableGyroscope).performClick();
        readingsReachThePc();
        // Closing a screen without Back must still remove its observer. The settings screen's
        // observer on the sensor port and the monitor's observer on 5050 are each counted before
        // and after close and must fall by one, and the monitor's timer must have no m_Timer left.
        int iPort = WGSktCollection.getInstance().iSensorPort, iObservers = observers(iPort);
        started.close(settings);
        assertEquals(iObservers - 1, observers(iPort));

        SensorTabActivity monitor = started.open(SensorTabActivity.class, new Intent());
        iObservers = observers(5050);
        started.close(monitor);
        assertEquals(iObservers - 1, observers(5050));
        assertNull(ReflectionHelpers.getField(ReflectionHelpers.getField(monitor, "m_SensorTimer"), "m_Timer"));
    }
}
