/*
 * Tests MainActivity opened from outside the app: by an NFC tag, a push intent or an ACTION_SEND
 * share, each routed through the connect screens and the menu to a function screen, against
 * PcStandIn. setUp sets every routing flag in globalVariable and gives PcStandIn a folder, but
 * leaves start() to each test so it can set a password first. open records each ActivityController
 * so tearDown can stop what is still alive. then reads the intent a screen started, pauses that
 * screen and opens the new one, the order in which a device would switch screens. lanTab builds
 * ConnectActivity and then its current tab from the tab's own intent.
 */
package com.teltario.wifi.go.nfc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.teltario.wifi.go.nfc.Screens.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.content.pm.PackageManager;
import android.database.MatrixCursor;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.wifi.go.main.configBank.configBank;
import com.teltario.wifi.go.main.globalVariable.globalVariable;
import com.teltario.wifi.go.main.socket.WGSktCollection;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import pc.FilePort;
import pc.PcStandIn;

/**
 * The app opened by an NFC tag, a push or a shared file: MainActivity routes each through the
 * connect screens and the menu to the function, against the PC stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenByIntentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private PcStandIn pc;
    private final List<ActivityController<?>> started = new ArrayList<>();
    private ConnectActivity connect;

    @Before
    public void setUp() throws Exception {
        configBank.getInstance().Initialize(RuntimeEnvironment.getApplication());
        globalVariable g = globalVariable.getInstance();
        g.SetConnectMethod(globalVariable.CONNECT_METHOD_LOCAL);
        // Each flag is set explicitly, so every test starts from the same routing state whatever
        // order the tests run in.
        g.SetNFCOpenTiming(0);
        g.SetNfcFuncOpen(0);
        g.SetPushSensor(0);
        g.SetPushRelay(globalVariable.PUSH_COMMAND_LOCAL);
        g.SetOpenShare(false);
        g.SetShareCompletion(false);
        pc = new PcStandIn();
        // PcStandIn serves a folder inside this test's temporary root; it is not started here.
        pc.fileData = tmp.newFolder("pc");
    }

    @After
    public void tearDown() {
        // Activities that are already destroyed (for example after finishing) are skipped, so no
        // lifecycle step is driven twice.
        for (ActivityController<?> c : started)
            if (!c.get().isDestroyed())
                c.pause().stop().destroy();
        WGSktCollection.getInstance().DestroyAllSkts();
        pc.stop();
    }

    private <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        started.add(c);
        return c;
    }

    /** The screen that `from` starts, opened while `from` goes to the background. */
    private <T extends Activity> ActivityController<T> then(ActivityController<?> from, Class<T> cls) {
        Intent intent = next(from.get(), cls);
        // The screen is paused before the next one is opened; the tests later resume it so it can
        // react to what happened in front of it.
        from.pause();
        return open(cls, intent);
    }

    /** ConnectActivity, then the tab it shows (LAN unless a relay push), as its TabHost would. */
    private ActivityController<ConnectLanActivity> lanTab(ActivityController<MainActivity> main) {
        connect = then(main, ConnectActivity.class).get();
        // The tab shown depends on how the app was opened; the assert requires LAN, which is the
        // default.
        Intent tab = shadowOf(shadowOf(connect.getTabHost()).getSpecByTag(connect.getTabHost().getCurrentTabTag())).getContentAsIntent();
        assertEquals(ConnectLanActivity.class.getName(), tab.getComponent().getClassName());
        return open(ConnectLanActivity.class, tab);
    }

    /** The push / share dialog: its title, then OK with LAN (the default). */
    private static void pushDialog(int title) {
        // The wait ends at the first dialog that is showing; its title must match the resource
        // given, and then the LAN button is pressed.
        waitFor("push dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(s(title), ((TextView) d.findViewById(R.id.push_tvRemoteTitle)).getText().toString());
        d.findViewById(R.id.push_btnRemote).performClick();
    }

    private static Intent tag(String mime, String payload) {
        // One MIME record: the MIME string's bytes are the record type, the id is empty, and the
        // payload is the text as bytes.
        NdefRecord record = new NdefRecord(NdefRecord.TNF_MIME_MEDIA, mime.getBytes(), new byte[0], payload.getBytes());
        // The type is set so the intent matches a MIME filter, and the NDEF message travels in the
        // standard extra as a one-message array.
        return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setType(mime)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {new NdefMessage(new NdefRecord[] {record})});
    }

    @Test
    public void nfcTagConnectsWithItsPasswordOpensRemoteDesktopAnOtherTagIsIgnoredAndBackUnwinds() throws Exception {
        // NFC is turned on so the connect screen can be checked for foreground dispatch.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        // The password is set before start so that PcStandIn requires it.
        pc.strPassword = "secret";
        pc.start();
        // what this app's own NFC screen beams to a PC names no PC: the splash stays
        ActivityController<MainActivity> other = open(MainActivity.class, tag("text/remote", "RemoteDesktop"));
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing is started, so no connect screen follows.
        assertNull(shadowOf(other.get()).getNextStartedActivity());

        // The payload is the PC's address and password separated by a comma; the password matches
        // the one set above, so the connection goes through.
        ActivityController<MainActivity> main = open(MainActivity.class, tag("text/remote", "127.0.0.1,secret"));
        ActivityController<ConnectLanActivity> lan = lanTab(main);
        // the connect screen takes our NFC tags while it is in front
        ShadowNfcAdapter nfc = shadowOf(NfcAdapter.getDefaultAdapter(connect));
        assertEquals(connect, nfc.getEnabledActivity());
        // The dispatch filter accepts another of the app's MIME tags, text/transfer.
        assertTrue(nfc.getFilters()[0].match(connect.getContentResolver(), tag("text/transfer", "127.0.0.1,"), false, "t") >= 0);
        // Dispatched tags are sent back to ConnectActivity itself.
        assertEquals(ConnectActivity.class.getName(), shadowOf(nfc.getIntent()).getSavedIntent().getComponent().getClassName());
        ActivityController<MenuActivity> menu = then(lan, MenuActivity.class);
        // The menu gets an OpenFunc extra and then starts MyReceiverActivity on its own.
        assertEquals(32, menu.get().getIntent().getIntExtra("OpenFunc", 0));
        next(menu.get(), MyReceiverActivity.class);

        // Back from the menu: the connect screen and the splash close too
        menu.get().onBackPressed();
        assertTrue(menu.get().isFinishing());
        // The connect screen only finishes once it is resumed after the menu has gone, and the
        // splash does the same after it.
        lan.resume();
        waitFor("connect screen closed", () -> lan.get().isFinishing());
        main.resume();
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void pushForTheSensorOverLanConnectsToThePushedPcAndOpensThePcMonitor() throws Exception {
        pc.start();
        // The push carries the PC address, a relay id and the sensor flag; because push relay was
        // set to local in setUp, the LAN tab is the one that opens.
        Intent push = new Intent(globalVariable.ACTION_PUSH).putExtra(globalVariable.EXTRA_PUSH_IP, "127.0.0.1")
                .putExtra(globalVariable.EXTRA_PUSH_RELAY_ID, "PC-1").putExtra(globalVariable.EXTRA_PUSH_SENSOR, 1);
        ActivityController<MainActivity> main = open(MainActivity.class, push);
        pushDialog(R.string.main_pushSensor);
        ActivityController<MenuActivity> menu = then(lanTab(main), MenuActivity.class);
        // The menu goes straight on to SensorTabActivity.
        next(menu.get(), SensorTabActivity.class);
    }

    /** The other app's shared file: its path in the DATA column, as the media store gives it. */
    public static class Shared extends ContentProvider {
        /**
         * The field is static because Robolectric creates the provider itself; the test sets the
         * path before registering it.
         */
        static String strPath;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Every query returns the same one-row cursor with a single _data column, whatever the
            // uri or projection.
            MatrixCursor c = new MatrixCursor(new String[] {"_data"});
            c.addRow(new Object[] {strPath});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // The type matches the share intent's image/jpeg.
            return "image/jpeg";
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

    @Test
    public void aSharedFileIsSentToThePcByteForByteAndTheAppGoesToTheBack() throws Exception {
        byte[] data = new byte[70000];
        // A fixed seed makes the 70000 bytes the same on every run.
        new Random(7).nextBytes(data);
        File file = tmp.newFile("photo.jpg");
        Files.write(file.toPath(), data);
        Shared.strPath = file.getPath();
        Robolectric.setupContentProvider(Shared.class, "shared");
        pc.start();

        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.parse("content://shared/photo/1"));
        ActivityController<MainActivity> main = open(MainActivity.class, share);
        pushDialog(R.string.func_name_file);
        ActivityController<ConnectLanActivity> lan = lanTab(main);
        // The scan must list exactly one device with its progress dialog closed; tapping that
        // device then connects.
        waitFor("scan", () -> lan.get().listDevice.getItemNum() == 1 && !lan.get().m_DlgProgress.isShowing());
        shadowOf((ListView) lan.get().listDevice.getChildAt(0)).performItemClick(0);
        ActivityController<MenuActivity> menu = then(lan, MenuActivity.class);
        ActivityController<FileActivity> f = then(menu, FileActivity.class);

        // The file port is taken from PcStandIn at key 8 to read what it received.
        FilePort port = (FilePort) pc.mapPorts.get(8);
        waitFor("the file", () -> port.receiver.listEnds.size() == 1);
        // The receiver stores each file under the sender's original path, and the stored copy must
        // equal the random data byte for byte.
        assertArrayEquals(data, Files.readAllBytes(port.receiver.mapStored.get(file.getPath()).toPath()));
        waitFor("file screen closed", () -> f.get().isFinishing());
        menu.resume();
        // Once the file screen has finished, each screen behind it finishes when it is resumed.
        assertTrue(menu.get().isFinishing());
        lan.resume();
        waitFor("connect screen closed", () -> lan.get().isFinishing());
        main.resume();
        // The splash does not finish; it moves the task to the back, leaving the app behind the
        // one that shared the file.
        assertTrue(shadowOf(main.get()).isTaskMovedToBack());
    }
}
