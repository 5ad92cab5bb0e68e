/*
 * Robolectric tests of the NFC demo screens, run against a shadowed NFC adapter. They cover the
 * main menu's navigation, the logon account form and list with its beamed payload, the launch
 * profile list and its NDEF description updates, the send screens' text, icon and pushed message,
 * and the opening of older database files. Data stored by one activity in a test is visible to
 * activities started later in the same test. The helpers start an activity through its full setup,
 * check the next activity started, and read the type and payload of a message's first record.
 */
package com.teltario.nfcdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.wifi.go.nfc.MyNFCActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NfcScreensTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Both the package feature and the adapter's static flag are set so that
        // NfcAdapter.getDefaultAdapter returns an adapter in every test.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        // what a device with NFC has set once its adapter is made
        ReflectionHelpers.setStaticField(NfcAdapter.class, "sHasNfcFeature", true);
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() runs create, start and resume, so views and adapter callbacks are in place
        // before the test reads them.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private Intent next(Activity activity, Class<?> expected) {
        // Throws a NullPointerException if nothing was started, because getComponent is called on
        // the result.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName(context, expected), started.getComponent());
        return started;
    }

    private static String payload(NdefMessage msg, String mime) {
        NdefRecord record = msg.getRecords()[0];
        // Types are compared as strings, so a wrong MIME type fails here before the payload is
        // read.
        assertEquals(mime, new String(record.getType()));
        return new String(record.getPayload());
    }

    private static String row(ListView list, int i) {
        return list.getAdapter().getItem(i).toString();
    }

    @Test
    public void mainScreenOpensEachEntryAndOffersSettingsWhenNfcIsOff() {
        MyNFCActivity main = start(MyNFCActivity.class, new Intent());
        main.findViewById(R.id.imageButton1).performClick();
        next(main, NFC_LogonList.class);
        main.findViewById(R.id.imageButton2).performClick();
        next(main, NFC_LaunchList.class);
        int[] buttons = {R.id.imageButton3, R.id.imageButton4, R.id.imageButton5, R.id.imageButton6};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // Buttons 3 to 6 open the send screen with modes 2 to 5 in order; for example,
            // imageButton5 gives iMode 4.
            assertEquals(i + 2, next(main, NFC_SendNDEF.class).getIntExtra("iMode", -1));
        }

        // A second main screen created with NFC disabled shows the nfc_off dialog as it starts.
        shadowOf(NfcAdapter.getDefaultAdapter(context)).setEnabled(false);
        MyNFCActivity off = start(MyNFCActivity.class, new Intent());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.nfc_off), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The click is handled through the main looper, so the looper is drained before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(off).getNextStartedActivity().getAction());
    }

    @Test
    public void logonAccountsAreCreatedUpdatedDeletedAndBeamed() {
        NFC_LogonList empty = start(NFC_LogonList.class, new Intent());
        // With no stored accounts, the list closes itself and opens the new-account form.
        assertTrue(empty.isFinishing());
        next(empty, NFC_NewAccount.class);

        NFC_NewAccount form = start(NFC_NewAccount.class, new Intent());
        EditText account = form.findViewById(R.id.editTextAccount);
        EditText password = form.findViewById(R.id.editTextPassword);
        // The account is checked before the password, and each missing field gives its own toast.
        form.findViewById(R.id.button1).performClick();
        assertEquals(context.getString(R.string.blank_account), ShadowToast.getTextOfLatestToast());
        account.setText("alice");
        form.findViewById(R.id.button1).performClick();
        assertEquals(context.getString(R.string.blank_password), ShadowToast.getTextOfLatestToast());
        password.setText("pw");
        form.findViewById(R.id.button1).performClick();
        next(form, NFC_LogonList.class);

        NFC_LogonList list = start(NFC_LogonList.class, new Intent());
        ListView listView = list.findViewById(R.id.listView1);
        assertEquals(1, listView.getAdapter().getCount());
        assertEquals("alice", row(listView, 0));
        // The list's beam callback builds a text/logon record of the account, a comma and the
        // encoded password: 'p' + 1 = 'q' and 'w' + 2 = 'y', so "pw" goes out as "qy".
        NfcAdapter.CreateNdefMessageCallback beam = shadowOf(NfcAdapter.getDefaultAdapter(context)).getNdefPushMessageCallback();
        // each password byte is raised by its position plus one
        assertEquals("alice,qy", payload(beam.createNdefMessage(null), "text/logon"));

        list.findViewById(R.id.button3).performClick();
        // The update intent carries the stored password in plain form, not its beamed form.
        Intent update = next(list, NFC_NewAccount.class);
        assertEquals("pw", update.getStringExtra("PASSWORD"));
        NFC_NewAccount edit = start(NFC_NewAccount.class, update);
        assertFalse(edit.findViewById(R.id.editTextAccount).isEnabled());
        assertEquals(context.getString(R.string.update_button), ((Button) edit.findViewById(R.id.button1)).getText().toString());
        ((EditText) edit.findViewById(R.id.editTextPassword)).setText("ab");
        edit.findViewById(R.id.button1).performClick();

        list = start(NFC_LogonList.class, new Intent());
        // Still one row, because saving an existing account replaces its password instead of
        // adding a row; "ab" now beams as "bd" ('a' + 1, 'b' + 2).
        assertEquals(1, ((ListView) list.findViewById(R.id.listView1)).getAdapter().getCount());
        beam = shadowOf(NfcAdapter.getDefaultAdapter(context)).getNdefPushMessageCallback();
        assertEquals("alice,bd", payload(beam.createNdefMessage(null), "text/logon"));

        NFC_NewAccount second = start(NFC_NewAccount.class, new Intent());
        ((EditText) second.findViewById(R.id.editTextAccount)).setText("bob");
        ((EditText) second.findViewById(R.id.editTextPassword)).setText("b");
        // The handlers are called directly with a null View argument.
        second.create(null);
        list = start(NFC_LogonList.class, new Intent());
        // Removes alice and leaves bob.
        list.deleteAccount(null);
        ListView rest = list.findViewById(R.id.listView1);
        // getChildCount counts only the views the ListView has laid out, so a layout pass is
        // forced first.
        rest.layout(0, 0, rest.getWidth(), rest.getHeight());
        assertEquals(1, rest.getChildCount());
        assertEquals("bob", row(rest, 0));

        // Clears earlier starts so that next() sees only the one caused by emptying the list.
        shadowOf(list).clearNextStartedActivities();
        list.deleteAccount(null);
        // Deleting the last account leaves the list empty and opens the new-account form, as on
        // the first start.
        assertEquals(0, ((ListView) list.findViewById(R.id.listView1)).getAdapter().getCount());
        next(list, NFC_NewAccount.class);
    }

    private static Intent ndef(String text) {
        // A text/launch MIME record with an empty id and the text as its payload, wrapped in an
        // NDEF_DISCOVERED intent of the same type.
        NdefRecord record = new NdefRecord(NdefRecord.TNF_MIME_MEDIA, "text/launch".getBytes(), new byte[0], text.getBytes());
        Intent intent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED);
        intent.setType("text/launch");
        intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {new NdefMessage(new NdefRecord[] {record})});
        return intent;
    }

    @Test
    public void launchProfilesAreSeededAndDescribedByNdef() {
        List<ResolveInfo> handlers = context.getPackageManager().queryIntentActivities(ndef("x"), 0);
        // The app's declared intent filters must route such an intent to the launch list first.
        assertEquals(NFC_LaunchList.class.getName(), handlers.get(0).activityInfo.name);

        NFC_LaunchList list = start(NFC_LaunchList.class, new Intent());
        ListView listView = list.findViewById(R.id.listView1);
        // A fresh database is seeded with ten profiles, named Profile 1 to Profile 10 in order.
        assertEquals(10, listView.getAdapter().getCount());
        assertEquals("Profile 1", row(listView, 0));
        assertEquals("Profile 10", row(listView, 9));

        // The payload is a profile name, a comma and a description, shown on the second row as
        // "Profile 2 : Notes".
        list = start(NFC_LaunchList.class, ndef("Profile 2,Notes"));
        listView = list.findViewById(R.id.listView1);
        assertEquals("Profile 2 : Notes", row(listView, 1));
        assertEquals(context.getString(R.string.update_description), ShadowToast.getTextOfLatestToast());
        NfcAdapter.CreateNdefMessageCallback beam = shadowOf(NfcAdapter.getDefaultAdapter(context)).getNdefPushMessageCallback();
        // The beamed launch record carries only a profile name, here the first one.
        assertEquals("Profile 1", payload(beam.createNdefMessage(null), "text/launch"));

        // A payload with no comma clears the stored description.
        list = start(NFC_LaunchList.class, ndef("Profile 2"));
        assertEquals("Profile 2", row((ListView) list.findViewById(R.id.listView1), 1));
        assertEquals(context.getString(R.string.clear_description), ShadowToast.getTextOfLatestToast());
    }

    private NFC_SendNDEF send(Intent intent, int text, int icon) {
        NFC_SendNDEF screen = start(NFC_SendNDEF.class, intent);
        assertEquals(context.getString(text), ((TextView) screen.findViewById(R.id.nfcSendDescription)).getText().toString());
        // The icon is checked by the drawable resource it was created from.
        assertEquals(icon, shadowOf(((ImageView) screen.findViewById(R.id.imageViewBigIcon)).getDrawable()).getCreatedFromResId());
        return screen;
    }

    private NdefMessage pushed() {
        return shadowOf(NfcAdapter.getDefaultAdapter(context)).getNdefPushMessage();
    }

    @Test
    public void sendScreensShowTheirModeAndPushItsMessage() {
        // Indexed by mode minus 2, each entry gives the MIME type and payload pushed for that
        // mode; mode 4's entry is empty because it pushes nothing.
        String[][] modes = {{"text/remote", "RemoteDesktop"}, {"text/transfer", "FileTransfer"}, {}, {"text/bluetooth", "BluetoothPairing"}};
        int[] texts = {R.string.remote_description, R.string.photo_description, R.string.video_description, R.string.bt_description};
        int[] icons = {R.drawable.remotedesktop_2, R.drawable.photoexpress_2, R.drawable.vediotogo_2, R.drawable.bluetooth_2};
        for (int i = 0; i < 4; i++) {
            send(new Intent().putExtra("iMode", i + 2), texts[i], icons[i]);
            if (modes[i].length == 0)
                assertNull(pushed());
            else
                assertEquals(modes[i][1], payload(pushed(), modes[i][0]));
        }

        // modes 0 and 1 come from the lists with the data to push
        NFC_LaunchList launch = start(NFC_LaunchList.class, new Intent());
        launch.nfcLaunch(null);
        send(next(launch, NFC_SendNDEF.class), R.string.launch_description, R.drawable.quicklaunch_2);
        assertEquals("Profile 1", payload(pushed(), "text/launch"));

        // The form takes the password from the PASSWORD extra, so account bob with password "a"
        // beams as "bob,b" ('a' + 1).
        NFC_NewAccount form = start(NFC_NewAccount.class, new Intent().putExtra("ACCOUNT", "bob").putExtra("PASSWORD", "a"));
        ((EditText) form.findViewById(R.id.editTextAccount)).setText("bob");
        form.create(null);
        NFC_LogonList logon = start(NFC_LogonList.class, new Intent());
        logon.nfcLogon(null);
        send(next(logon, NFC_SendNDEF.class), R.string.login_description, R.drawable.login_2);
        assertEquals("bob,b", payload(pushed(), "text/logon"));
    }

    @Test
    public void upgradeRecreatesTheirOwnTables() {
        for (String name : new String[] {"launch", "logon"}) {
            // Each database file is created beforehand at version 1, with a table of the app's
            // name but unrelated columns a and b.
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(name + ".db"), null);
            old.execSQL("CREATE TABLE " + name + " (a TEXT, b TEXT)");
            old.setVersion(1);
            old.close();
        }
        // Opening each file through its helper must not fail on the old layout, and must give an
        // empty table.
        assertEquals(0, new LaunchDatabase(context).mDatabaseOpenHelper.getWritableDatabase().rawQuery("select * from launch", null).getCount());
        assertEquals(0, new LogonDatabase(context).mDatabaseOpenHelper.getWritableDatabase().rawQuery("select * from logon", null).getCount());
    }
}
