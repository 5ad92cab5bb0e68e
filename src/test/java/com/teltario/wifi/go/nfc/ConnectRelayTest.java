/*
 * Drives the relay connection tab through Robolectric against a RelayStandIn that knows one
 * account and its devices, while a PcStandIn records the commands it receives. Each test builds
 * the tab with relayTab, fills and submits the login form, waits for the device list, and then
 * taps a row so that connect can pick up the MenuActivity intent the tab starts. setUp resets the
 * shared relay status and configuration singletons, and tearDown closes every tracked activity
 * before destroying sockets and stopping both servers. A new test must therefore leave every
 * activity it opens in the Started tracker.
 */
package com.teltario.wifi.go.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.teltario.wifi.go.nfc.Screens.*;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.wifi.go.main.configBank.configBank;
import com.teltario.wifi.go.main.socket.WGSktCollection;
import com.teltario.wifi.go.relay.relayHelp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import pc.PcStandIn;
import relay.RelayStandIn;

/**
 * The relay tab against the relay stand-in (web service and call server) and the NAT library
 * stand-in, whose tunnel leads to the PC stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectRelayTest {
    private PcStandIn pc;
    private RelayStandIn relay;
    /**
     * Tracks every activity opened here so that tearDown can close them, including activities a
     * test leaves open.
     */
    private final Started started = new Started();

    @Before
    public void setUp() throws Exception {
        configBank.getInstance().Initialize(RuntimeEnvironment.getApplication());
        // The relay status is held by a singleton that outlives each test, so it is forced back to
        // logged out before every login flow starts.
        relayHelp.getInstance().SetCurStatus(relayHelp.RELAYSTATUS_LOGOUT);
        pc = new PcStandIn().start();
        // The account "me" accepts only "secret". Of the three device entries, TV-1 carries a
        // fourth field and is the one the tab leaves out, which is why listed expects exactly two
        // rows.
        relay = RelayStandIn.fromArgs("account.me=secret", "devices.me=PC-1:Office:2,PC-2:Laptop:0,TV-1:Den:2:0007").start();
    }

    @After
    public void tearDown() {
        started.closeAll();
        // Sockets are destroyed before the servers stop, so no socket is left reading from a
        // server that has already closed.
        WGSktCollection.getInstance().DestroyAllSkts();
        relay.stop();
        pc.stop();
    }

    private static void waitForAlert(int message) {
        waitFor("dialog " + s(message), () -> alert(s(message)) != null);
        // Dismissing the alert keeps it from hiding a later alert, and keeps it from matching
        // again when the same message is looked up later in the test.
        alert(s(message)).dismiss();
    }

    private ActivityController<ConnectRelayActivity> relayTab() {
        // setup() runs the activity up to the resumed state, so its views exist and can be clicked
        // as soon as this returns.
        ActivityController<ConnectRelayActivity> c = Robolectric.buildActivity(ConnectRelayActivity.class, new Intent()).setup();
        started.add(c);
        return c;
    }

    private static void login(ConnectRelayActivity tab, String account, String password) {
        ((EditText) tab.findViewById(R.id.connectrelay_editAccount)).setText(account);
        ((EditText) tab.findViewById(R.id.connectrelay_editPassword)).setText(password);
        // Both fields are set before the click, so the tab validates the values shown here. An
        // empty password is refused before any call to the relay.
        tab.findViewById(R.id.connectrelay_btnLogin).performClick();
    }

    private static void listed(ConnectRelayActivity tab) {
        // Two rows alone is not enough, because the progress dialog may still be covering the tab.
        // The wait also needs that dialog to be closed before rows can be clicked.
        waitFor("device list", () -> tab.listDevice.getItemNum() == 2 && !tab.m_DlgProgress.isShowing());
    }

    private static ListView rows(ConnectRelayActivity tab) {
        // The device list widget wraps the ListView as its first child, and both rows and row read
        // through that child.
        return (ListView) tab.listDevice.getChildAt(0);
    }

    private static String row(ConnectRelayActivity tab, int i) {
        ListView list = rows(tab);
        // Asks the adapter to build row i afresh, with no recycled view, and reads that row's name
        // label. For example, row 0 gives "Office (" plus the online string and ")".
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_DevName)).getText().toString();
    }

    /** Taps the PC's row; its menu opens once the call is made and the PC took the login. */
    private MenuActivity connect(ConnectRelayActivity tab, int i) {
        shadowOf(rows(tab)).performItemClick(i);
        Intent[] found = new Intent[1];
        // Keeps checking for the next activity the tab started. The single-element array lets the
        // lambda hand that intent back out.
        waitFor("menu", () -> (found[0] = shadowOf(tab).getNextStartedActivity()) != null);
        return started.open(MenuActivity.class, found[0]);
    }

    @Test
    public void loginChecksTheFieldsRefusesAWrongPasswordListsThePcsAndIsRemembered() throws Exception {
        ConnectRelayActivity tab = relayTab().get();
        // The first attempt has an empty password, so it is refused with the invalid-field
        // warning. The second attempt has a wrong password and gets the login-failed warning
        // instead.
        login(tab, "me", "");
        waitForAlert(R.string.warning_relay_invalid_account_password);
        login(tab, "me", "wrong");
        waitForAlert(R.string.warning_relay_login_failed);
        // After both refusals, the login form is still the part of the tab that is visible.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.connectrelay_layoutLogin).getVisibility());

        ((CompoundButton) tab.findViewById(R.id.connectrelay_cboxRememberMe)).setChecked(true);
        // Remember-me is ticked before the successful login, so the account and password are
        // stored in configBank.
        login(tab, "me", "secret");
        listed(tab);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.connectrelay_layoutConnect).getVisibility());
        // the PCs of the account, not its other service's device
        assertEquals("Office (" + s(R.string.main_online) + ")", row(tab, 0));
        assertEquals("Laptop (" + s(R.string.main_cannot_be_found) + ")", row(tab, 1));

        // A second tab instance reads the stored account and password back, which shows the
        // remembered values outlive the first screen.
        ConnectRelayActivity again = relayTab().get();
        assertEquals("me", ((EditText) again.findViewById(R.id.connectrelay_editAccount)).getText().toString());
        assertEquals("secret", ((EditText) again.findViewById(R.id.connectrelay_editPassword)).getText().toString());
    }

    @Test
    public void anOnlinePcIsCalledAndLoggedInToThroughTheTunnelAndTheMenuOffersWhatRelayAllows() throws Exception {
        ConnectRelayActivity tab = relayTab().get();
        login(tab, "me", "secret");
        listed(tab);
        // the relay does not put a call through to an offline PC
        shadowOf(rows(tab)).performItemClick(1);
        // Row 1 is Laptop, listed as cannot-be-found. The failed call shows the warning, and the
        // PC never receives command 257.
        waitForAlert(R.string.warning_relay_makecall_failed);
        assertFalse(pc.listCmds.contains(257));

        MenuActivity menu = connect(tab, 0);
        // A successful call to Office ends with command 513 recorded by the PC before the menu
        // opens.
        assertTrue(pc.listCmds.contains(513));
        assertEquals(s(R.string.func_name_remote_desktop), ((TextView) menu.findViewById(R.id.menu_tvFunc00)).getText().toString());
        assertEquals(s(R.string.func_name_file), ((TextView) menu.findViewById(R.id.menu_tvFunc01)).getText().toString());
        // Over relay, only the first two menu cells stay visible. Every other function cell is
        // gone.
        for (int id : new int[] {R.id.menu_layoutFunc02, R.id.menu_layoutFunc03, R.id.menu_layoutFunc10, R.id.menu_layoutFunc11})
            assertEquals(View.GONE, menu.findViewById(id).getVisibility());
    }

    @Test
    public void backFromTheMenuHangsUpOrSaysItFailedAndLogoutShowsTheLoginForm() throws Exception {
        ActivityController<ConnectRelayActivity> c = relayTab();
        ConnectRelayActivity tab = c.get();
        login(tab, "me", "secret");
        listed(tab);
        MenuActivity menu = connect(tab, 0);
        menu.onBackPressed();
        // Back from the menu triggers the hang-up, and the menu finishes only when the hang-up
        // succeeds.
        waitFor("hang up", menu::isFinishing);

        // back in the relay tab
        c.pause().resume();
        tab.findViewById(R.id.connectlan_btnLogout).performClick();
        // Logout clears the device list, so the test waits for the login form to return and the
        // progress dialog to close.
        waitFor("login form", () -> tab.findViewById(R.id.connectrelay_layoutLogin).getVisibility() == View.VISIBLE
                && !tab.m_DlgProgress.isShowing());
        assertEquals(0, tab.listDevice.getItemNum());

        login(tab, "me", "secret");
        listed(tab);
        MenuActivity second = connect(tab, 0);
        // With calls dropped at the relay, the hang-up on back fails, so the failure alert shows
        // and the menu stays open.
        relay.DropCalls();
        second.onBackPressed();
        waitForAlert(R.string.warning_relay_hangup_failed);
        assertFalse(second.isFinishing());
    }
}
