/*
 * Drives ConnectLanActivity and MenuActivity under Robolectric against a PcStandIn reached at
 * 127.0.0.1. It covers scanning with saved history, adding a PC by IP, password and remember-me,
 * the long-press functions, the ways a lost link is noticed, and what the support byte shows in
 * the menu, help and settings. setUp and tearDown reset the configBank, globalVariable and
 * WGSktCollection singletons so one test's link or saved state does not reach the next. Fields on
 * pc such as strPassword, iSupport and bAnswerPing shape its replies, and listCmds is read to see
 * which commands the app sent.
 */
package com.teltario.wifi.go.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.teltario.wifi.go.nfc.Screens.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.wifi.go.main.configBank.configBank;
import com.teltario.wifi.go.main.devHistoryMgr;
import com.teltario.wifi.go.main.globalVariable.globalVariable;
import com.teltario.wifi.go.main.packet.WGPktDevInfo;
import com.teltario.wifi.go.main.socket.WGSktCollection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import pc.PcStandIn;

/**
 * Connecting to a PC on the LAN, through the LAN tab and the menu, against the PC stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectLanTest {
    private PcStandIn pc;
    private final Started started = new Started();

    @Before
    public void setUp() {
        configBank.getInstance().Initialize(RuntimeEnvironment.getApplication());
        globalVariable.getInstance().SetConnectMethod(globalVariable.CONNECT_METHOD_LOCAL);
        pc = new PcStandIn();
    }

    @After
    public void tearDown() {
        started.closeAll();
        WGSktCollection.getInstance().DestroyAllSkts();
        pc.stop();
    }

    private void waitForAlert(String message) {
        waitFor("dialog " + message, () -> alert(message) != null);
    }

    private static WGPktDevInfo dev(String name, String mac) {
        WGPktDevInfo dev = new WGPktDevInfo();
        dev.wszDevName = name.toCharArray();
        dev.iDevNameLen = name.length();
        dev.wszIP = "127.0.0.1".toCharArray();
        dev.iIPLen = 9;
        dev.wszMac = mac.toCharArray();
        dev.iMacLen = mac.length();
        return dev;
    }

    private static void history(WGPktDevInfo... devs) {
        devHistoryMgr history = new devHistoryMgr();
        for (WGPktDevInfo d : devs)
            history.AddToList(d);
        // SaveToList stores the entries; a new devHistoryMgr reads them back with LoadList, as the
        // delete test does.
        history.SaveToList();
    }

    private static String row(ConnectLanActivity lan, int i) {
        // Reads the name label of row i from a view the adapter builds for that row.
        ListView list = (ListView) lan.listDevice.getChildAt(0);
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_DevName)).getText().toString();
    }

    /** The LAN tab scans on its first start; the stand-in PC is then the list's only online device. */
    private ConnectLanActivity scanned(int iDevices) {
        ConnectLanActivity lan = started.open(ConnectLanActivity.class, new Intent());
        // Done once the list holds iDevices rows and the scan's progress dialog is no longer
        // showing.
        waitFor("scan", () -> lan.listDevice.getItemNum() == iDevices && !lan.m_DlgProgress.isShowing());
        return lan;
    }

    private MenuActivity login(ConnectLanActivity lan) {
        // Connects straight to the IP without tapping a row; with no password set on pc, the menu
        // follows.
        lan.OnDevConnect("127.0.0.1");
        return started.open(MenuActivity.class, next(lan, MenuActivity.class));
    }

    @Test
    public void scanListsTheStandInOnlineAndAHistoryPcThatDidNotAnswerAsNotFound() throws Exception {
        // Old PC is saved but nothing answers for it. It is listed first and marked cannot be
        // found, while pc's Test PC comes second, marked online.
        history(dev("Old PC", "66:55:44:33:22:11"));
        pc.start();
        ConnectLanActivity lan = scanned(2);
        assertEquals("Old PC (" + s(R.string.main_cannot_be_found) + ")", row(lan, 0));
        assertEquals("Test PC (" + s(R.string.main_online) + ")", row(lan, 1));
    }

    @Test
    public void addByIpIsPrefilledWithTheLastIpAndConnectsToTheTypedOne() throws Exception {
        configBank.getInstance().setLastInputIP("127.0.0.9");
        pc.start();
        ConnectLanActivity lan = scanned(1);
        lan.findViewById(R.id.connectlan_btnAdd).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        EditText ip = add.findViewById(R.id.connect_editIP);
        // The dialog opens with the last input IP, 127.0.0.9.
        assertEquals("127.0.0.9", ip.getText().toString());
        ip.setText("127.0.0.1");
        add.findViewById(R.id.connect_btnOk).performClick();
        next(lan, MenuActivity.class);
        // The first command pc logs is 257. The typed IP, not the prefilled one, becomes the new
        // last input IP.
        assertEquals(257, (int) pc.listCmds.get(0));
        assertEquals("127.0.0.1", configBank.getInstance().getLastInputIP());
    }

    private Dialog askedForPassword(ConnectLanActivity lan) {
        lan.OnDevConnect("127.0.0.1");
        // Waits for a showing dialog that has the password field, so an earlier dialog without
        // that field does not count.
        waitFor("password dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.pw_editPW) != null
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static void answer(Dialog pw, String password, boolean remember) {
        ((EditText) pw.findViewById(R.id.pw_editPW)).setText(password);
        ((android.widget.CompoundButton) pw.findViewById(R.id.pw_cboxRemember)).setChecked(remember);
        pw.findViewById(R.id.pw_btnOk).performClick();
    }

    @Test
    public void passwordIsAskedAWrongOneRefusedAndTheMenuFollowsTheSupportByte() throws Exception {
        pc.strPassword = "secret";
        pc.iSupport = 0x6C;
        pc.start();
        ConnectLanActivity lan = scanned(1);
        // A wrong password brings the invalid-password alert, and the next attempt asks again.
        answer(askedForPassword(lan), "wrong", false);
        waitForAlert(s(R.string.main_invalid_password));
        answer(askedForPassword(lan), "secret", false);
        MenuActivity menu = started.open(MenuActivity.class, next(lan, MenuActivity.class));
        // 0x6C: cloud, remote desktop, media, file in two rows of two
        for (int id : new int[] {R.id.menu_layoutFunc00, R.id.menu_layoutFunc01, R.id.menu_layoutFunc10, R.id.menu_layoutFunc11})
            assertEquals(View.VISIBLE, menu.findViewById(id).getVisibility());
        // The other four slots are gone.
        for (int id : new int[] {R.id.menu_layoutFunc02, R.id.menu_layoutFunc03, R.id.menu_layoutFunc12, R.id.menu_layoutFunc13})
            assertEquals(View.GONE, menu.findViewById(id).getVisibility());
        assertEquals(s(R.string.func_name_cloud), ((TextView) menu.findViewById(R.id.menu_tvFunc00)).getText().toString());
        // not ticked: nothing remembered
        assertEquals("", configBank.getInstance().getRememberMePW("Test PC"));
    }

    @Test
    public void rememberMeLogsInWithoutAskingAndNotWhenLeftUnticked() throws Exception {
        pc.strPassword = "secret";
        pc.start();
        ConnectLanActivity lan = scanned(1);
        answer(askedForPassword(lan), "secret", true);
        next(lan, MenuActivity.class);
        // the next visit connects to the last PC by itself, with the remembered password
        int iPasswords = Collections.frequency(Arrays.asList(pc.listCmds.toArray()), 259);
        ConnectLanActivity again = started.open(ConnectLanActivity.class, new Intent());
        next(again, MenuActivity.class);
        assertEquals(iPasswords + 1, Collections.frequency(Arrays.asList(pc.listCmds.toArray()), 259));

        // Logging in again with the box unticked drops the remembered password. The next LAN visit
        // then gets the invalid-password alert and starts no activity.
        answer(askedForPassword(again), "secret", false);
        next(again, MenuActivity.class);
        ConnectLanActivity unticked = started.open(ConnectLanActivity.class, new Intent());
        waitForAlert(s(R.string.main_invalid_password));
        assertNull(shadowOf(unticked).getNextStartedActivity());
    }

    private void pick(ConnectLanActivity lan, int label) {
        // A long press on position 0, the only row, opens the function list.
        lan.OnDevLongClick(null, null, 0, 0);
        AlertDialog functions = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = functions.getListView();
        // Clicks the item whose text equals the label's string; a label that is not listed clicks
        // nothing.
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (s(label).equals(items.getAdapter().getItem(i).toString()))
                shadowOf(items).performItemClick(i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void longPressDeletesShutsDownAndWakesThePc() throws Exception {
        // The history entry carries pc's MAC, and the scan still shows one row.
        history(dev("Test PC", pc.strMac));
        pc.start();
        ConnectLanActivity lan = scanned(1);

        pick(lan, R.string.shut_down);
        alert(s(R.string.ask_for_shutdown)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Shutdown is confirmed, and pc must then log command 271.
        waitFor("shut down", () -> pc.listCmds.contains(271));

        // The check interval drops to 50 so the wake check finishes quickly.
        lan.iCheckInterval = 50;
        pick(lan, R.string.wake_on_lan);
        waitForAlert(s(R.string.wol_check_success));
        // pc's iWakeCount must have risen.
        assertTrue(pc.iWakeCount > 0);
        // a woken PC is looked for again
        waitFor("rescan", () -> lan.listDevice.getItemNum() == 1 && !lan.m_DlgProgress.isShowing());

        pick(lan, R.string.main_delete);
        // Delete empties the list at once and empties the saved history too.
        assertEquals(0, lan.listDevice.getItemNum());
        devHistoryMgr history = new devHistoryMgr();
        history.LoadList();
        assertEquals(0, history.GetDevList().size());
    }

    @Test
    public void wakeOnLanTimesOutWhenThePcDoesNotComeBack() throws Exception {
        pc.start();
        ConnectLanActivity lan = scanned(1);
        // pc is stopped after the scan, so nothing answers the wake check. With a 50 interval and
        // a 300 timeout, the timeout alert follows.
        pc.stop();
        lan.iCheckInterval = 50;
        lan.iCheckTimeout = 300;
        pick(lan, R.string.wake_on_lan);
        waitForAlert(s(R.string.wol_check_timeout));
    }

    private void backToStart(MenuActivity menu) {
        waitForAlert(s(R.string.main_disconnected));
        alert(s(R.string.main_disconnected)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK on the alert leads from the menu to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void closingTheControlPortSaysDisconnectedAndGoesBackToTheStart() throws Exception {
        pc.start();
        MenuActivity menu = login(scanned(1));
        // Closing the control link from pc's side is enough to raise the alert.
        pc.CloseControl();
        backToStart(menu);
    }

    @Test
    public void unansweredPingsSayDisconnectedAndGoBackToTheStart() throws Exception {
        pc.start();
        ConnectLanActivity lan = scanned(1);
        MenuActivity menu = login(lan);
        // Waits for a first ping reply, so the check has a recorded time to start from.
        waitFor("a ping answer", () -> globalVariable.getInstance().ControlLastRespPingTime(globalVariable.CTRLTYPE_READ, 0L) != 0);
        pc.bAnswerPing = false;
        // the last answer is taken to be 31 s old, past the 30 s the check allows
        globalVariable.getInstance().ControlLastRespPingTime(globalVariable.CTRLTYPE_WRITE, System.currentTimeMillis() - 31000);
        // The timer's first check is brought forward to 50 and started by hand.
        lan.m_CheckAliveTimer.SetFirstDelaySec(50);
        lan.m_CheckAliveTimer.StartTimer();
        backToStart(menu);
    }

    @Test
    public void aPingThatCannotBeSentSaysDisconnected() throws Exception {
        pc.start();
        ConnectLanActivity lan = scanned(1);
        login(lan);
        // The socket on port 5050 is cut, so the next ping cannot be sent.
        WGSktCollection.getInstance().Disconnect(5050);
        // the next ping, at once
        lan.mTH_Ping.stopThread();
        lan.mTH_Ping.startThread();
        waitForAlert(s(R.string.main_disconnected));
    }

    @Test
    public void backFromTheMenuStopsWatchingTheLinkItEnded() throws Exception {
        pc.strPassword = "secret";
        pc.start();
        ConnectLanActivity lan = scanned(1);
        // the watch checks every 50 ms, not every 30 s
        lan.m_CheckAliveTimer.SetFirstDelaySec(50);
        // These are set before login so that the watch started for this link uses them.
        lan.m_CheckAliveTimer.SetTimerPeriod(50);
        answer(askedForPassword(lan), "secret", false);
        MenuActivity menu = started.open(MenuActivity.class, next(lan, MenuActivity.class));
        waitFor("a ping answer", () -> globalVariable.getInstance().ControlLastRespPingTime(globalVariable.CTRLTYPE_READ, 0L) != 0);
        // Back from the menu ends the link.
        menu.onBackPressed();
        // back in the LAN tab, which tries the last PC again without a remembered password
        started.get(0).pause().resume();
        waitForAlert(s(R.string.main_invalid_password));
        // the last answer is taken to be 31 s old: a watch still running would say disconnected
        globalVariable.getInstance().ControlLastRespPingTime(globalVariable.CTRLTYPE_WRITE, System.currentTimeMillis() - 31000);
        // 300 covers six periods of 50. No disconnected alert may appear, and the ping thread must
        // have stopped.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(alert(s(R.string.main_disconnected)));
        assertFalse(lan.mTH_Ping.IsThreadRun());
    }

    @Test
    public void helpAndSettingsShowThePagesTheSupportByteAllows() throws Exception {
        pc.start();
        MenuActivity menu = login(scanned(1));
        // Help and settings both open TabWGActivity; the title and the visible radio buttons tell
        // them apart.
        menu.findViewById(R.id.menu_btnHelp).performClick();
        TabWGActivity help = started.open(TabWGActivity.class, next(menu, TabWGActivity.class));
        // 0x69: cloud, remote desktop, file and keyboard/mouse; no media, sensor or shot & send
        int[] shown = {R.id.tab_radioCloud, R.id.tab_radioRDesktop, R.id.tab_radioFile, R.id.tab_radioKM};
        int[] hidden = {R.id.tab_radioDlna, R.id.tab_radioSensor, R.id.tab_radioShotSend};
        for (int id : shown)
            assertEquals(View.VISIBLE, help.findViewById(id).getVisibility());
        for (int id : hidden)
            assertEquals(View.GONE, help.findViewById(id).getVisibility());
        assertEquals(s(R.string.func_title_help), ((TextView) help.findViewById(R.id.tab_tvTitle)).getText().toString());

        menu.findViewById(R.id.menu_btnSetting).performClick();
        TabWGActivity settings = started.open(TabWGActivity.class, next(menu, TabWGActivity.class));
        assertEquals(s(R.string.func_title_setting), ((TextView) settings.findViewById(R.id.tab_tvTitle)).getText().toString());
        // Settings hides cloud and sensor but keeps keyboard/mouse.
        assertEquals(View.GONE, settings.findViewById(R.id.tab_radioCloud).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tab_radioKM).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.tab_radioSensor).getVisibility());
    }

    @Test
    public void aFullFunctionOffersToReplaceTheUserAndOkKicksThem() throws Exception {
        pc.start();
        // All seats on pc are taken, so opening the file function offers to replace the user.
        pc.TakeAllSeats(8);
        MenuActivity menu = login(scanned(1));
        // 0x69 puts file transfer in the second row
        menu.findViewById(R.id.menu_btnFunc10).performClick();
        // The alert's text is the two strings joined.
        String ask = s(R.string.only_one_user) + s(R.string.replace_user);
        waitForAlert(ask);
        alert(ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // OK makes the app send 3840, and the file port at PortBase(8) is then connected to
        // 127.0.0.1.
        waitFor("kick", () -> pc.listCmds.contains(3840));
        waitFor("the file port", () -> WGSktCollection.getInstance().GetSktIP(PcStandIn.PortBase(8)).equals("127.0.0.1"));
    }
}
