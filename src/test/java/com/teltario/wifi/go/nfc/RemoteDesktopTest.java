/*
 * Drives the remote-desktop screen end to end under Robolectric. Each test logs in through the LAN
 * tab and the menu, opens MyReceiverActivity and gives its MOPPanel a 320 x 400 surface. It then
 * checks what the PC started in setUp records on its remote-desktop port (listCmds for commands,
 * listInput for pointer, key and text events), or what the panel draws. Every controller opened
 * goes into started, so tearDown can end the screens newest first before it empties the sockets
 * and stops the PC. Several checks read or set the static Global and the configBank singleton
 * directly.
 */
package com.teltario.wifi.go.nfc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.teltario.wifi.go.nfc.Screens.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.teltario.wifi.go.main.configBank.configBank;
import com.teltario.wifi.go.main.globalVariable.globalVariable;
import com.teltario.wifi.go.main.socket.WGSktCollection;
import com.telverel.receiver.ConfigPreference;
import com.telverel.receiver.Global;
import com.telverel.receiver.MOPPanel;
import com.telverel.receiver.MstarActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import pc.PcStandIn;
import pc.RdPort;

/**
 * Remote desktop through the menu, against the PC stand-in's remote-desktop port and screen sender
 * (its picture: stubs/pc/screen/desktop.jpg) and the stand-in receiver library.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemoteDesktopTest {
    /**
     * Read straight from the working directory with java.nio and decoded with BitmapFactory, so
     * the expected colour does not come through the panel's own drawing path.
     */
    private static final String PICTURE = "stubs/pc/screen/desktop.jpg";
    private PcStandIn pc;
    private RdPort port;
    /**
     * Every controller built through open(), oldest first; tearDown walks it backwards.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Done before any screen is built, since the screens and later assertions read and write
        // settings through this singleton.
        configBank.getInstance().Initialize(RuntimeEnvironment.getApplication());
        globalVariable.getInstance().SetConnectMethod(globalVariable.CONNECT_METHOD_LOCAL);
        // The data argument names the folder holding PICTURE, so the PC serves that picture as its
        // screen.
        pc = PcStandIn.fromArgs("data=stubs/pc/screen", "rd.fps=5").start();
        // Key 32 of mapPorts is the remote-desktop port; thePcClosingRemoteDesktopEndsTheSession
        // closes the same function number with CloseFunction(32).
        port = (RdPort) pc.mapPorts.get(32);
    }

    @After
    public void tearDown() {
        // Newest first, so a screen ends before the one that opened it. Controllers already
        // destroyed inside a test, such as the first MstarActivity, are skipped so they are not
        // destroyed twice.
        for (int i = started.size() - 1; i >= 0; i--)
            if (!started.get(i).get().isDestroyed())
                started.get(i).pause().stop().destroy();
        // The socket table is a singleton that outlives a test; emptying it keeps one test's
        // connections out of the next.
        WGSktCollection.getInstance().DestroyAllSkts();
        pc.stop();
    }

    private <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
        // setup() runs create, start, post-create, resume and visible, so the screen handed back
        // is resumed.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        started.add(c);
        return c;
    }

    private MenuActivity login() throws InterruptedException {
        // connect() waits for the scan, connects and returns the intent the LAN screen started;
        // the menu is built from that same intent.
        return open(MenuActivity.class, connect(open(ConnectLanActivity.class, new Intent()).get())).get();
    }

    /** Menu -> Remote desktop; the panel's surface is 320 x 400; waits for the PC's picture. */
    private ActivityController<MyReceiverActivity> remote(MenuActivity menu) throws InterruptedException {
        ((android.view.View) ReflectionHelpers.getField(menu, "btnRemoteDesktop")).performClick();
        // next() fails unless the click started MyReceiverActivity; the screen is then built from
        // the captured intent.
        ActivityController<MyReceiverActivity> rd = open(MyReceiverActivity.class, next(menu, MyReceiverActivity.class));
        // The 320 x 400 size reported here is what the first test finds in the 2054 command and
        // the hello input, and what tap() coordinates are measured against.
        shadowOf(panel(rd.get())).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 320, 400);
        // Leaving STATE_STANDBY is taken as the session having started, which the tests after
        // remote() rely on.
        waitFor("picture", () -> Global.mState != Global.STATE_STANDBY);
        return rd;
    }

    private static MOPPanel panel(Activity rd) {
        // Unchecked cast: the layout's receiver_panel must be an MOPPanel.
        return (MOPPanel) rd.findViewById(R.id.receiver_panel);
    }

    /** One 50 ms tap at (160, 100) on the panel; returns the time it went down. */
    private static long tap(MOPPanel panel) {
        // Both events share the down time t and the up comes 50 ms later; returning t lets a
        // caller place a second tap relative to the first.
        long t = SystemClock.uptimeMillis();
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 100, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 160, 100, 0));
        return t;
    }

    /**
     * Compares the three low bytes (blue, green and red of an ARGB int), ignores alpha and allows
     * up to 24 per channel for JPEG loss. Example: 0xFF8040 against 0xFF9048 differs by 8 in blue
     * and 16 in green, so it is near; a difference of 25 in any one channel is not.
     */
    private static boolean near(int a, int b) {
        for (int shift = 0; shift < 24; shift += 8)
            if (Math.abs(((a >> shift) & 0xFF) - ((b >> shift) & 0xFF)) > 24)
                return false;
        return true;
    }

    @Test
    public void remoteDesktopDrawsThePcScreenInThePanel() throws Exception {
        MOPPanel panel = panel(remote(login()).get());
        // the orange block of the picture (320 x 200) at (245, 65) lands at (245, 130) of the panel
        byte[] jpg = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(PICTURE));
        // Sampled from the decoded file rather than hard-coded, so the expectation follows the
        // picture.
        int iExpected = BitmapFactory.decodeByteArray(jpg, 0, jpg.length).getPixel(245, 65);
        // Same size as the surface, so bitmap and panel coordinates coincide; y doubles from
        // picture to panel because 200 picture rows fill 400 panel rows.
        Bitmap drawn = Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888);
        waitFor("the PC's picture in the panel", () -> {
            // Redrawn on every poll, since frames arrive asynchronously and early draws may still
            // be blank.
            panel.onDraw(new Canvas(drawn));
            return near(drawn.getPixel(245, 130), iExpected);
        });
        // The command itself is the failure message. The first command must carry the defaults
        // ext=0 and quality=65, the same 65 the Default button restores in the settings-page test.
        assertTrue(port.listCmds.get(0), port.listCmds.get(0).startsWith("2049 ext=0 quality=65 "));
        // Both the 2054 command and the hello input carry the surface size set in remote().
        assertTrue(port.listCmds.contains("2054 size=320x400") && port.listInput.contains("hello 320x400"));
    }

    @Test
    public void touchMovesAndClicksThePcPointerAndKeysAndTextReachThePc() throws Exception {
        MOPPanel panel = panel(remote(login()).get());
        tap(panel);
        panel.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        panel.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        panel.onCreateInputConnection(new EditorInfo()).commitText("hi", 1);
        // The text is sent last, so once it is in, the tap and key events sent before it are
        // expected to be there too.
        waitFor("input", () -> port.listInput.contains("text hi"));
        // Starts at the first move so that events recorded before the tap, such as the hello line,
        // are left out. 32768 and 16384 match the tap's (160, 100) as fractions of 65536 over the
        // 320 x 400 surface: 160/320 x 65536 and 100/400 x 65536.
        List<String> input = new ArrayList<>(port.listInput.subList(port.listInput.indexOf("move 32768 16384"), port.listInput.size()));
        // The list pins the exact order: a single tap shows up as a double press and a double
        // release, and KEYCODE_A reaches the PC as key 30.
        assertEquals(List.of("move 32768 16384", "left down", "left down", "release", "release", "key down 30", "key up 30", "text hi"), input);
    }

    @Test
    public void aDoubleTapSendsOneDoubleClick() throws Exception {
        MOPPanel panel = panel(remote(login()).get());
        long t = tap(panel);
        // The second tap goes down 150 ms after the first and has a MOVE at the same point before
        // its UP, with the events 20 ms apart.
        int[] second = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < second.length; i++)
            panel.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150 + 20 * i, second[i], 160, 100, 0));
        String move = "move 32768 16384";
        // the tap, then the double click and the second tap's own press and release
        List<String> expected = List.of(move, "left down", "left down", "release", "release",
                move, "left down", "release", "left down", "release", move, "left down", "release");
        // Waits until at least as many events as expected follow the first move, so the comparison
        // never runs on a partly received sequence.
        waitFor("input", () -> port.listInput.size() - port.listInput.indexOf(move) >= expected.size());
        assertEquals(expected, new ArrayList<>(port.listInput.subList(port.listInput.indexOf(move), port.listInput.size())));
    }

    @Test
    public void theSendersShortForwardMessagesAreIgnoredAndJpegIsDrawnAfterH264ForTheHiDecoder() throws Exception {
        remote(login());
        // shorter than its 6-byte header; keyboard switch with an empty value
        Global.receiver.OnForwardMessage(0, 0, 3, new byte[] {0, 1, 0});
        // Both calls pass only by returning without throwing; nothing else is asserted about them.
        Global.receiver.OnForwardMessage(0, 0, 6, new byte[] {0, 1, 0, 0, 0, 0});
        // Global is static; the flag is set back to false at the end of the test.
        Global.isHiDecoder = true;
        Global.receiver.RenderJpg(0, 0, 9, 9, 0, true, 7);
        // Clears the canvas after the render call, so only a frame drawn later can make the centre
        // pixel (160, 200) of the 320 x 400 canvas non-zero.
        Global.canvasBitmap.eraseColor(0);
        waitFor("a JPEG frame after H.264", () -> Global.canvasBitmap.getPixel(160, 200) != 0);
        Global.isHiDecoder = false;
    }

    @Test
    public void anMstarScreenClosingLeavesTheReceiverToTheNewerOne() {
        // Opened first, because the MstarActivity screens are checked against Global.receiver
        // afterwards.
        open(MyReceiverActivity.class, new Intent());
        ActivityController<MstarActivity> first = open(MstarActivity.class, new Intent());
        MstarActivity second = open(MstarActivity.class, new Intent()).get();
        // Destroys the older screen while the newer one stays resumed; tearDown skips it later
        // because it is already destroyed.
        first.pause().stop().destroy();
        assertTrue(Global.receiver.m_MOPCallback == second && Global.receiver.m_Context == second);
    }

    @Test
    public void extendedDeskQualityAndResolutionReachThePcAndAreSavedAndReceiverSettingsKeepTheirValues() throws Exception {
        ActivityController<MyReceiverActivity> rd = remote(login());
        rd.get().findViewById(R.id.receiver_btnExtendDesk).performClick();
        SeekBar quality = (SeekBar) rd.get().findViewById(R.id.receiver_sbarQuality);
        quality.setProgress(39);
        // setProgress alone does not call onStopTrackingTouch, so the listener is taken from the
        // shadow and called as a finished drag would call it.
        shadowOf(quality).getOnSeekBarChangeListener().onStopTrackingTouch(quality);
        rd.get().findViewById(R.id.receiver_radio50).performClick();
        // 2054 is the last of the three commands to wait for. The radio at 50 turns the 320 x 400
        // surface into 480 x 600, which is 1.5 times its size.
        waitFor("2052 2053 2054", () -> port.listCmds.contains("2054 size=480x600"));
        // Progress 39 is sent and saved as quality 40, one more than the bar position.
        assertTrue(port.listCmds.containsAll(List.of("2052 ext=1", "2053 quality=40")));
        assertTrue(configBank.getInstance().getIsExtendedScreen());
        assertEquals(40, configBank.getInstance().getRDesktopVideoQuality());
        assertEquals(50, configBank.getInstance().getRDesktopResolutionStep());
        assertEquals(480, configBank.getInstance().getRDesktopResolutionW());

        rd.get().findViewById(R.id.receiver_btnSettings).performClick();
        Intent settings = next(rd.get(), ConfigPreference.class);
        // Paused as it would be under the settings screen; it must not be finishing, because
        // opening settings keeps the session.
        rd.pause();
        assertFalse(rd.get().isFinishing());
        ConfigPreference config = open(ConfigPreference.class, settings).get();
        config.onPreferenceTreeClick(config.getPreferenceScreen(), config.findPreference("pref_keyboard"));
        // Picks the second entry of the keyboard list dialog. A fresh ConfigPreference built from
        // the same intent must show it, so the choice has to be stored and not only displayed.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        ConfigPreference again = open(ConfigPreference.class, settings).get();
        assertEquals("Text box keyboard", again.findPreference("pref_keyboard").getSummary().toString());
    }

    @Test
    public void backEndsTheSessionAndThePcHearsIt() throws Exception {
        MyReceiverActivity rd = remote(login()).get();
        // Back down alone must send 2050 to the PC; the screen finishes only on back up.
        rd.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor("2050", () -> port.listCmds.contains("2050"));
        rd.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(rd.isFinishing());
    }

    @Test
    public void thePcClosingRemoteDesktopEndsTheSession() throws Exception {
        MyReceiverActivity rd = remote(login()).get();
        // Function 32 is the one whose port setUp took from mapPorts.
        pc.CloseFunction(32);
        waitFor("the end of the session", rd::isFinishing);
    }

    @Test
    public void settingsPageValuesAreSentAtTheNextStartWithoutDriftAndDefaultRestoresThem() throws Exception {
        MenuActivity menu = login();
        // The settings page is opened directly over the menu, not through a menu button.
        ActivityController<SettingMyReceiverActivity> page = open(SettingMyReceiverActivity.class, new Intent());
        SettingMyReceiverActivity settings = page.get();
        SeekBar quality = (SeekBar) settings.findViewById(R.id.setting_rdesktop_sbarVideoQuality);
        ((android.widget.CompoundButton) settings.findViewById(R.id.setting_rdesktop_switchExtendedScreen)).setChecked(true);
        quality.setProgress(39);
        // Stores position 39 as quality 40.
        settings.onStopTrackingTouch(quality);
        settings.findViewById(R.id.Remote_radio100).performClick();
        // A pause and resume reloads the page. The bar must come back at 39, not at the stored 40,
        // and stopping again must keep 40 rather than step to 41; that is the drift the test name
        // refers to.
        page.pause().resume();
        assertEquals(39, quality.getProgress());
        settings.onStopTrackingTouch(quality);
        assertEquals(40, configBank.getInstance().getRDesktopVideoQuality());

        // The next start sends ext=1 and quality=40, and the radio at 100 gives 640 x 800, twice
        // the 320 x 400 surface.
        remote(menu);
        assertTrue(port.listCmds.get(0), port.listCmds.get(0).startsWith("2049 ext=1 quality=40 "));
        waitFor("2054", () -> port.listCmds.contains("2054 size=640x800"));

        // Default puts the bar at 64, stored as 65, and the resolution step back to 0, which
        // Remote_radio0 shows.
        settings.findViewById(R.id.setting_remote_btn_default).performClick();
        assertEquals(64, quality.getProgress());
        assertTrue(((RadioButton) settings.findViewById(R.id.Remote_radio0)).isChecked());
        assertEquals(65, configBank.getInstance().getRDesktopVideoQuality());
        assertEquals(0, configBank.getInstance().getRDesktopResolutionStep());
    }

    @Test
    public void aSocDecoderIsOfferedAndTakenOnlyOnItsOwnHardware() {
        open(MyReceiverActivity.class, new Intent());
        // With Robolectric's default hardware name, only the SDK decoder is listed and chosen.
        assertArrayEquals(new String[] {"Android SDK"}, Global.decodeJPGItem);
        assertEquals("Android SDK", Global.curJPGDecodeMethod);
        // Robolectric resets ShadowBuild between tests, so this hardware name stays within the
        // test.
        ShadowBuild.setHardware("amlogic");
        // A second receiver screen rebuilds Global's decoder list with the new hardware name.
        open(MyReceiverActivity.class, new Intent());
        assertArrayEquals(new String[] {"Android SDK", "AmLogic"}, Global.decodeJPGItem);
        assertEquals("AmLogic", Global.curJPGDecodeMethod);
    }
}
