/*
 * Drives the keyboard and mouse screen, opened from the menu over a LAN connection, and checks the
 * events the PcStandIn keyboard/mouse port records as strings such as "key 13" or "move 40 0".
 * Taps, drags, pinches and slider moves are built as MotionEvents by touch and sent straight to
 * views. waitEvent waits for an event to reach a count and then checks the count is exact.
 * Robolectric clocks are advanced by hand, because the screen times key repeats and drags. setUp
 * prepares configBank and the MouseSettings singleton before the PC starts, and tearDown closes
 * the screens before the sockets.
 */
package com.teltario.wifi.go.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.teltario.wifi.go.nfc.Screens.*;

import android.app.Activity;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.teltario.wifi.go.main.configBank.configBank;
import com.teltario.wifi.go.main.globalVariable.globalVariable;
import com.teltario.wifi.go.main.socket.WGSktCollection;
import com.teltario.wifi.go.wi_keyboard_mouse.dialog.dlgKeyboardMouseInstruction;
import com.teltario.wifi.go.wi_keyboard_mouse.mouseCtrl.MouseSettings;
import com.teltario.wifi.go.wi_keyboard_mouse.socket.KMWiFiSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import pc.KmPort;
import pc.PcStandIn;

/**
 * The keyboard/mouse screen, opened from the menu, against the PC stand-in's keyboard/mouse port.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardMouseTest {
    private PcStandIn pc;
    private final Started started = new Started();

    @Before
    public void setUp() throws Exception {
        configBank.getInstance().Initialize(RuntimeEnvironment.getApplication());
        // MouseSettings is set up here so the speed and scroll settings start from stored values
        // rather than from an earlier test.
        MouseSettings.getInstance().Initialize(RuntimeEnvironment.getApplication());
        globalVariable.getInstance().SetConnectMethod(globalVariable.CONNECT_METHOD_LOCAL);
        pc = new PcStandIn().start();
    }

    @After
    public void tearDown() {
        started.closeAll();
        WGSktCollection.getInstance().DestroyAllSkts();
        pc.stop();
    }

    private MenuActivity menu() {
        return started.open(MenuActivity.class, connect(started.open(ConnectLanActivity.class, new Intent())));
    }

    /** Presses the menu cell labelled keyboard/mouse. */
    private static void pressKm(View view) {
        // Searches the view tree for the label text, because the keyboard/mouse cell is found by
        // its label, not by an id. It then clicks every ImageButton in that label's parent cell.
        if (view instanceof TextView && s(R.string.func_name_keyboard_mouse).equals(((TextView) view).getText().toString())) {
            ViewGroup cell = (ViewGroup) view.getParent();
            for (int i = 0; i < cell.getChildCount(); i++)
                if (cell.getChildAt(i) instanceof ImageButton)
                    cell.getChildAt(i).performClick();
        } else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                pressKm(((ViewGroup) view).getChildAt(i));
    }

    private KeyboardMouseActivity km(MenuActivity menu) {
        pressKm(menu.getWindow().getDecorView());
        return started.open(KeyboardMouseActivity.class, next(menu, KeyboardMouseActivity.class));
    }

    private List<String> events() {
        // Events arrive through the port keyed 16, the same function number later passed to
        // TakeAllSeats and CloseFunction.
        return ((KmPort) pc.mapPorts.get(16)).listEvents;
    }

    private void waitEvent(String event, int iTimes) {
        // The wait stops once the event has been seen iTimes times. The assertion then fails if
        // more copies arrived by then.
        waitFor(event, () -> Collections.frequency(events(), event) >= iTimes);
        assertEquals(event, iTimes, Collections.frequency(events(), event));
    }

    /** A touch with one pointer per x,y pair; pointer 1 goes down or up with POINTER_DOWN/UP. */
    private static void touch(View v, int action, float... xy) {
        // Coordinates come in x,y pairs, so four floats make two pointers, with ids 0 and 1.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same uptime, and the state, scale and flag arguments
        // are left at neutral values.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** The screen times a drag by the wall clock: the move comes 100 ms after the touch, in both clocks. */
    private static void drag(View v, float dx, float dy) {
        // The drag starts at (100, 100) and moves by (dx, dy) in a single step, then lifts at the
        // same place the move ended.
        touch(v, MotionEvent.ACTION_DOWN, 100, 100);
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        touch(v, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy);
        touch(v, MotionEvent.ACTION_UP, 100 + dx, 100 + dy);
    }

    /** 20 px in 100 ms is slow (0.2 dp/ms at density 1): the screen doubles it, times the speed setting. */
    private static String move(float fFactor) {
        // The pixel distance is converted to dp with the density and doubled for a slow drag. At
        // density 1, move(1) gives "move 40 0" and move(1.5f) gives "move 60 0".
        float d = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
        return "move " + (int) (20 / d * 2 * fFactor) + " 0";
    }

    private static long instructions() {
        // Counts every instruction dialog shown so far, including closed ones, so a second showing
        // would push the count to 2.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof dlgKeyboardMouseInstruction).count();
    }

    @Test
    public void theMenuOpensTheScreenOnASeatOrAfterReplacingTheUserAndInstructsOnlyOnce() {
        MenuActivity menu = menu();
        KeyboardMouseActivity km = km(menu);
        // Opening the screen on a free seat records command 258, shows the instruction dialog
        // once, and stores the first-use flag as 1.
        assertTrue(pc.listCmds.contains(258));
        assertEquals(1, instructions());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, configBank.getInstance().getKeyboardMousefirst());
        km.onBackPressed();

        // With every seat taken, pressing the cell again asks whether to replace the user. After
        // OK, command 3840 is recorded, and the screen opens without a second instruction dialog.
        pc.TakeAllSeats(16);
        pressKm(menu.getWindow().getDecorView());
        String ask = s(R.string.only_one_user) + s(R.string.replace_user);
        waitFor("replace user", () -> alert(ask) != null);
        alert(ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        started.open(KeyboardMouseActivity.class, next(menu, KeyboardMouseActivity.class));
        assertTrue(pc.listCmds.contains(3840));
        assertEquals(1, instructions());
    }

    @Test
    public void typingSendsTheTextOnceClearsAndKeysSendOnceOrRepeatWhileHeld() {
        KeyboardMouseActivity km = km(menu());
        EditText text = km.findViewById(R.id.keyboard_editText);
        text.setText("Héllo PC");
        km.findViewById(R.id.keyboard_btnSend).performClick();
        // Send empties the field. A second Send on the empty field sends nothing, so only one
        // "text" event is recorded.
        assertEquals("", text.getText().toString());
        km.findViewById(R.id.keyboard_btnSend).performClick();
        text.setText("gone");
        km.findViewById(R.id.keyboard_btnClear).performClick();
        assertEquals("", text.getText().toString());

        int[] keys = {R.id.keyboard_btnEsc, R.id.keyboard_btnBack, R.id.keyboard_btnTab, R.id.keyboard_btnEnter, R.id.keyboard_btnDelete,
                R.id.keyboard_btnHome, R.id.keyboard_btnEnd, R.id.keyboard_btnUp, R.id.keyboard_btnLeft, R.id.keyboard_btnDown, R.id.keyboard_btnRight};
        // Codes are listed in the same order as the buttons, and a short tap sends each key
        // exactly once.
        int[] codes = {27, 8, 9, 13, 46, 36, 35, 38, 37, 40, 39};
        for (int id : keys) {
            touch(km.findViewById(id), MotionEvent.ACTION_DOWN, 5, 5);
            touch(km.findViewById(id), MotionEvent.ACTION_UP, 5, 5);
        }
        for (int code : codes)
            waitEvent("key " + code, 1);
        // held: at once, after 500 ms, then every 100 ms
        View enter = km.findViewById(R.id.keyboard_btnEnter);
        // Held for 750 ms, Enter is sent at 0, 500, 600 and 700 ms, which is four times. Together
        // with the earlier tap, that makes five.
        touch(enter, MotionEvent.ACTION_DOWN, 5, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(750));
        touch(enter, MotionEvent.ACTION_UP, 5, 5);
        // The extra 500 ms after release shows that no repeat fires once Enter is up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        touch(km.findViewById(R.id.keyboard_btnEsc), MotionEvent.ACTION_DOWN, 5, 5);
        // Escape is pressed after Enter is released, and waiting for its second copy lets the
        // Enter repeats recorded before it be counted.
        waitEvent("key 27", 2);
        assertEquals(5, Collections.frequency(events(), "key 13"));
        // The accented text reaches the PC unchanged, as the very first event.
        assertEquals("text Héllo PC", events().get(0));
        assertEquals(1, events().stream().filter(e -> e.startsWith("text")).count());
    }

    @Test
    public void theMousePadMovesClicksHoldsScrollsZoomsAndLocates() throws Exception {
        KeyboardMouseActivity km = km(menu());
        View pad = km.findViewById(R.id.mouse_ivMoveArea);
        drag(pad, 20, 0);
        waitEvent(move(1), 1);
        touch(pad, MotionEvent.ACTION_DOWN, 50, 50);
        // A touch that moves only 2 px counts as a click, not a move.
        touch(pad, MotionEvent.ACTION_UP, 52, 50);
        waitEvent("button left click", 1);

        View left = km.findViewById(R.id.mouse_btnLeftKey);
        touch(left, MotionEvent.ACTION_DOWN, 5, 5);
        // The first tap on the left key holds the button down, so only one "button left down" is
        // sent and a toast explains the hold.
        waitEvent("button left down", 1);
        assertEquals(s(R.string.km_mouse_holdleft), ShadowToast.getTextOfLatestToast());
        touch(left, MotionEvent.ACTION_UP, 5, 5);
        touch(left, MotionEvent.ACTION_DOWN, 5, 5);
        touch(left, MotionEvent.ACTION_UP, 5, 5);
        // A second tap releases the held button, so exactly one "button left up" is sent.
        waitEvent("button left up", 1);
        km.findViewById(R.id.mouse_btnRightKey).performClick();
        waitEvent("button right click", 1);

        // 12 px down the strip: 2 levels of 3
        drag(km.findViewById(R.id.mouse_ivScrollArea), 0, 12);
        waitEvent("wheel -6", 1);
        // mode 1: 10 px a level; spread by 25 zooms in 2 levels
        touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
        // The second pointer goes down 20 px from the first, and the move widens the gap to 45 px.
        // That is a spread of 25, or 2 whole levels of 10.
        touch(pad, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 100, 120, 100);
        touch(pad, MotionEvent.ACTION_MOVE, 100, 100, 145, 100);
        touch(pad, MotionEvent.ACTION_UP, 100, 100);
        waitEvent("zoom 240 mode 1", 1);
        km.findViewById(R.id.mouse_btnZoomMode1).performClick();
        waitEvent("zoom mode 2", 1);
        // mode 2: 30 px a level; pinching in by 65 zooms out 2 levels
        touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
        // This time the gap starts at 100 px and shrinks to 35 px, a pinch of 65, which is 2 whole
        // levels of 30.
        touch(pad, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 100, 200, 100);
        touch(pad, MotionEvent.ACTION_MOVE, 100, 100, 135, 100);
        touch(pad, MotionEvent.ACTION_UP, 100, 100);
        waitEvent("zoom -240 mode 2", 1);

        int[] locate = {R.id.mouse_btnTopLeft, R.id.mouse_btnTopRight, R.id.mouse_btnCenter, R.id.mouse_btnBottomLeft, R.id.mouse_btnBottomRight};
        for (int i = 0; i < locate.length; i++) {
            km.findViewById(locate[i]).performClick();
            // Buttons map to odd region numbers in order. Top-left gives 1, top-right 3, centre 5,
            // bottom-left 7 and bottom-right 9.
            waitEvent("region " + (2 * i + 1), 1);
        }
        km.findViewById(R.id.mouse_btnWindowsKey).performClick();
        waitEvent("key 91", 1);
        km.findViewById(R.id.mouse_btnSwitchWindow).performClick();
        waitEvent("switch window", 1);
    }

    private static void slide(SeekBar bar, float fPart) {
        View root = bar.getRootView();
        // The tree is measured and laid out at 480 by 800, because without a layout the bar has
        // zero width and cannot be slid.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        // x is placed at the given fraction of the track between the paddings. A fraction of 1
        // puts it at the right end, the maximum.
        float x = bar.getPaddingLeft() + fPart * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        touch(bar, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f);
    }

    @Test
    public void theSettingsSlidersAreSavedAndUsedByTheNextMovesAndDefaultRestoresThem() {
        KeyboardMouseActivity km = km(menu());
        km.findViewById(R.id.km_btnSetting).performClick();
        TabActivity tab = started.open(TabWGActivity.class, next(km, TabWGActivity.class));
        // The settings page is taken from the current tab's content intent and opened on its own,
        // so its sliders can be driven directly.
        Intent content = shadowOf(shadowOf(tab.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
        SettingKeyboardMouseActivity settings = started.open(SettingKeyboardMouseActivity.class, content);
        slide(settings.findViewById(R.id.setting_kmcfg_sbarMSpeed), 1);
        slide(settings.findViewById(R.id.setting_kmcfg_sbarScrSens), 1);
        // Both sliders are moved to their maximum, which saves MouseSpeed as 100 in the
        // "MouseSettings" preferences.
        assertEquals(100, RuntimeEnvironment.getApplication().getSharedPreferences("MouseSettings", 0).getInt("MouseSpeed", 0));

        View pad = km.findViewById(R.id.mouse_ivMoveArea);
        drag(pad, 20, 0);
        // At full speed, the same 20 px drag is scaled by 1.5, and a 6 px scroll gives -11.
        waitEvent(move(1.5f), 1);
        drag(km.findViewById(R.id.mouse_ivScrollArea), 0, 6);
        waitEvent("wheel -11", 1);

        // Default sets the speed slider and the stored speed back to 50, and the next drag returns
        // to a factor of 1.
        settings.findViewById(R.id.setting_kmcfg_btnDefault).performClick();
        assertEquals(50, ((SeekBar) settings.findViewById(R.id.setting_kmcfg_sbarMSpeed)).getProgress());
        assertEquals(50, RuntimeEnvironment.getApplication().getSharedPreferences("MouseSettings", 0).getInt("MouseSpeed", 0));
        drag(pad, 20, 0);
        waitEvent(move(1), 1);
    }

    @Test
    public void backClosesTheSocketAndThePcClosingTheFunctionClosesTheScreen() throws Exception {
        MenuActivity menu = menu();
        KeyboardMouseActivity km = km(menu);
        km.onBackPressed();
        assertTrue(km.isFinishing());
        // Back records one "closed" event. The PC closing function 16 on the second screen
        // finishes it and records a second one.
        waitEvent("closed", 1);

        KeyboardMouseActivity again = km(menu);
        pc.CloseFunction(16);
        waitFor("the screen closing", again::isFinishing);
        waitEvent("closed", 2);
    }

    @Test
    public void aLostKeyboardMouseLinkClosesTheScreenAndTheMenuSaysDisconnected() throws Exception {
        KeyboardMouseActivity km = km(menu());
        ((KmPort) pc.mapPorts.get(16)).Drop();
        // Losing the keyboard/mouse link finishes the screen, and the menu reports the disconnect
        // in an alert.
        waitFor("the screen closing", km::isFinishing);
        waitFor("disconnected", () -> alert(s(R.string.main_disconnected)) != null);
    }

    @Test
    public void theScreenClosedWithoutBackNoLongerObservesEitherSocket() {
        KeyboardMouseActivity km = km(menu());
        // Observer counts on port 5050 and on the keyboard/mouse socket are taken while the screen
        // is open. Closing without Back must lower each count by one.
        int i5050 = observers(5050), iKm = KMWiFiSocket.getInstance().countObservers();
        started.close(km);
        assertEquals(i5050 - 1, observers(5050));
        assertEquals(iKm - 1, KMWiFiSocket.getInstance().countObservers());
    }
}
