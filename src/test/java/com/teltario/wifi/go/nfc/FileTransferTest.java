/*
 * Runs file transfers in both directions through MenuActivity, FileActivity and
 * SettingFileActivity, using Robolectric and a PcStandIn whose file ports record what they store,
 * finish or push. Phone-to-PC sends go through the port keyed 8, where receiver.listEnds records
 * how each job ended and receiver.mapStored maps each phone path to the file stored under
 * pc.fileData. Pushes from the PC go through the port keyed 4. The PC is started inside each test
 * rather than in setUp, so a test can set fileData and its push properties first. tearDown resets
 * the singleton flags a test may have turned on.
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
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltario.wifi.go.main.configBank.configBank;
import com.teltario.wifi.go.main.globalVariable.globalVariable;
import com.teltario.wifi.go.main.socket.WGSktCollection;
import com.teltario.wifi.go.main.volatileSpace.VolatileSpace;
import com.teltario.wifi.go.wi_file.listItem.FileListView;
import com.teltario.wifi.go.wi_file.packet.FileSenderDlg;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import pc.FilePort;
import pc.PcStandIn;

/**
 * File transfer both ways, through the menu, the file screen and the file settings page, against
 * the PC stand-in's file ports.
 */
@RunWith(RobolectricTestRunner.class)
public class FileTransferTest {
    /**
     * Gives each test a fresh folder for the PC's stored files and for the folders it pushes.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private PcStandIn pc;
    private final Started started = new Started();
    private File app, camera;

    @Before
    public void setUp() throws Exception {
        configBank.getInstance().Initialize(RuntimeEnvironment.getApplication());
        globalVariable.getInstance().SetConnectMethod(globalVariable.CONNECT_METHOD_LOCAL);
        pc = new PcStandIn();
        pc.fileData = tmp.newFolder("pc");
        // app is the folder the file screen opens on, and camera is the folder behind its camera
        // button. Both come from globalVariable, so tests create and check files at the same paths
        // the screens use.
        app = new File(globalVariable.getInstance().GetProjectDir());
        camera = new File(globalVariable.getInstance().GetCameraDir());
    }

    @After
    public void tearDown() {
        started.closeAll();
        WGSktCollection.getInstance().DestroyAllSkts();
        // The to-device flag and the share flag live in singletons, so a test that turns them on
        // would otherwise leak that state into the next test.
        VolatileSpace.getInstance().SetIsFileToPadWork(false);
        globalVariable.getInstance().SetOpenShare(false);
        pc.stop();
    }

    private static AlertDialog alert(String message) {
        // Returns the first showing alert whose message starts with the given text. A prefix is
        // enough, so messages with more text after it, such as the NFC warnings, still match.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && d.isShowing() && shadowOf((AlertDialog) d).getMessage() != null
                    && shadowOf((AlertDialog) d).getMessage().toString().startsWith(message))
                return (AlertDialog) d;
        return null;
    }

    private static AlertDialog waitForAlert(String message) {
        waitFor("dialog " + message, () -> alert(message) != null);
        return alert(message);
    }

    private static Intent next(Activity activity, Class<?> expected) {
        Intent[] found = new Intent[1];
        // getNextStartedActivity consumes each intent it returns, so any started activity of
        // another class is dropped while this waits for the expected class.
        waitFor(expected.getSimpleName(), () -> (found[0] = shadowOf(activity).getNextStartedActivity()) != null
                && found[0].getComponent().getClassName().equals(expected.getName()));
        return found[0];
    }

    private static File write(File file, byte[] data) throws Exception {
        // Creates any missing parent folders, so nested paths such as "sub/c.txt" and
        // "deep/two.bin" can be written in one call.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return file;
    }

    private static byte[] random(int iSize) {
        byte[] data = new byte[iSize];
        // The generator is seeded with the size, so the same size always gives the same bytes. For
        // example, random(10) is identical across calls.
        new Random(iSize).nextBytes(data);
        return data;
    }

    private static byte[] read(File file) throws Exception {
        return Files.readAllBytes(file.toPath());
    }

    /** The LAN tab finds the stand-in; a connect opens the menu, with the intent's extras. */
    private MenuActivity menu(int iOpenFunc) {
        // The LAN tab's connect intent gets an "OpenFunc" extra before the menu is opened. The NFC
        // test passes 8, and every other caller passes 0.
        return started.open(MenuActivity.class, connect(started.open(ConnectLanActivity.class, new Intent())).putExtra("OpenFunc", iOpenFunc));
    }

    /** Menu, File (0x69 puts it in the second row), and the file screen it opens. */
    private FileActivity fileScreen() {
        // The button is clicked directly rather than searched for by its label, because the cell
        // layout is known.
        MenuActivity menu = menu(0);
        menu.findViewById(R.id.menu_btnFunc10).performClick();
        return started.open(FileActivity.class, next(menu, FileActivity.class));
    }

    private static ListView list(FileActivity f) {
        // The file list widget holds its ListView as its first child, and tap clicks rows through
        // it.
        return (ListView) ((FileListView) f.findViewById(R.id.file_listFile)).getChildAt(0);
    }

    private static List<String> rows(FileActivity f) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < f.listFile.GetItemNum(); i++)
            names.add(f.listFile.GetItem(i).getName() + (f.listFile.GetItem(i).iSelected == 1 ? "+" : ""));
        return names;
    }

    private static void tap(FileActivity f, String name) {
        for (int i = 0; i < f.listFile.GetItemNum(); i++)
            if (f.listFile.GetItem(i).getName().equals(name))
                shadowOf(list(f)).performItemClick(i);
        // Every row with the name is clicked, and the main looper is then idled, so folder changes
        // and dialogs have already happened when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void press(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private FilePort port(int iFunc) {
        // Ports are keyed by function number. Tests here use 8 for sends to the PC and 4 for
        // pushes to the phone.
        return (FilePort) pc.mapPorts.get(iFunc);
    }

    @Test
    public void menuFileOpensTheFileScreenOnceThePcAcceptsThePhone() throws Exception {
        pc.start();
        FileActivity f = fileScreen();
        // The file screen starts in the app folder, with the WiFi-GO source selected.
        assertEquals(app.getPath(), f.tvCurPath.getText().toString());
        assertTrue(f.radioWiFiGO.isChecked());
    }

    @Test
    public void browseOpensFoldersGoesBackAndAsksBeforeLeavingTickedFiles() throws Exception {
        write(new File(app, "b.txt"), new byte[] {1});
        write(new File(app, "A.txt"), new byte[] {2});
        write(new File(app, "sub/c.txt"), new byte[] {3});
        write(new File(camera, "p.jpg"), new byte[] {4});
        pc.start();
        FileActivity f = fileScreen();
        assertTrue(rows(f).containsAll(Arrays.asList("sub", "A.txt", "b.txt")));
        // Folders are listed before files, so "sub" comes first, and "A.txt" is listed before
        // "b.txt".
        assertEquals(0, rows(f).indexOf("sub"));
        assertTrue(rows(f).indexOf("A.txt") < rows(f).indexOf("b.txt"));

        tap(f, "sub");
        assertEquals(Arrays.asList("c.txt"), rows(f));
        press(f, R.id.file_btnBack);
        assertEquals(app.getPath(), f.tvCurPath.getText().toString());

        press(f, R.id.file_btnSelectAll);
        // Select-all ticks only files. The folder "sub" stays without a "+".
        assertTrue(rows(f).containsAll(Arrays.asList("sub", "A.txt+", "b.txt+")));
        press(f, R.id.file_btnClearAll);
        assertTrue(rows(f).containsAll(Arrays.asList("A.txt", "b.txt")));

        // a ticked file: leaving asks; Cancel goes on without sending
        tap(f, "b.txt");
        // Leaving the folder while b.txt is ticked raises the send-only-this-layer question before
        // the folder changes.
        tap(f, "sub");
        waitForAlert(s(R.string.file_dlg_msg_send_only_this_layer)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("c.txt"), rows(f));
        // Choosing Cancel still enters the folder, but no job ends at the PC, because no send ever
        // started.
        assertTrue(port(8).receiver.listEnds.isEmpty());

        f.radioCamera.setChecked(true);
        // Switching to the camera source lists the camera folder. Back from that root then
        // finishes the screen.
        assertEquals(Arrays.asList("p.jpg"), rows(f));
        press(f, R.id.file_btnBack);
        assertTrue(f.isFinishing());
    }

    @Test
    public void backAtAnAppFolderThatDoesNotExistLeaves() throws Exception {
        pc.start();
        MenuActivity menu = menu(0);
        menu.findViewById(R.id.menu_btnFunc10).performClick();
        Intent intent = next(menu, FileActivity.class);
        // The app folder's contents and the folder itself are deleted after the intent is taken
        // but before the screen opens. The screen therefore starts on a path that no longer
        // exists.
        for (File file : app.listFiles())
            file.delete();
        app.delete();
        FileActivity f = started.open(FileActivity.class, intent);
        press(f, R.id.file_btnBack);
        assertTrue(f.isFinishing());
    }

    private static FileSenderDlg sender() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null when the latest dialog is some other dialog, so callers use it straight
        // after pressing Send.
        return d instanceof FileSenderDlg ? (FileSenderDlg) d : null;
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static int progress(Dialog d) {
        return ((ProgressBar) d.findViewById(R.id.file_dlg_pbProgress)).getProgress();
    }

    @Test
    public void sendShowsProgressDeliversTheTickedFilesAndCancelStopsAJob() throws Exception {
        // The big file is 3 × 32768 + 100 = 98404 bytes, which gives the progress bar several
        // steps. The small file is only 10 bytes.
        byte[] big = random(3 * 32768 + 100), small = random(10);
        File fileBig = write(new File(app, "big.bin"), big);
        File fileSmall = write(new File(app, "small.txt"), small);
        write(new File(app, "left.txt"), new byte[] {5});
        pc.start();
        FileActivity f = fileScreen();

        press(f, R.id.file_btnSend);
        // Send with nothing ticked only asks the user to select a file. OK closes that prompt
        // without starting a job.
        waitForAlert(s(R.string.cloud_select_file)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        tap(f, "big.bin");
        tap(f, "small.txt");
        press(f, R.id.file_btnSend);
        FileSenderDlg dlg = sender();
        assertTrue(dlg.isShowing());
        // what the dialog shows, step by step, until it closes
        List<String> shown = new ArrayList<>();
        // The condition runs each time waitFor checks it, and records each new file, count and
        // progress snapshot. This leaves a short history of what the dialog showed before it
        // closed.
        waitFor("the end of the job", () -> {
            String strNow = text(dlg, R.id.file_dlg_tvFile) + " " + text(dlg, R.id.file_dlg_tvCount) + " " + (progress(dlg) > 0);
            if (shown.isEmpty() || !shown.get(shown.size() - 1).equals(strNow))
                shown.add(strNow);
            return !dlg.isShowing();
        });
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("big.bin 1/2 true", "small.txt 2/2 true")));
        waitFor("the job's end", () -> !port(8).receiver.listEnds.isEmpty());
        // One job ending with 0 covers both files, so the two ticked files travel as a single job.
        assertEquals(Arrays.asList(0), port(8).receiver.listEnds);
        assertArrayEquals(big, read(port(8).receiver.mapStored.get(fileBig.getPath())));
        assertArrayEquals(small, read(port(8).receiver.mapStored.get(fileSmall.getPath())));
        // The PC stores sent files under a folder named after the app folder, for example pc/<app
        // name>/big.bin.
        assertEquals(new File(pc.fileData, app.getName() + "/big.bin"), port(8).receiver.mapStored.get(fileBig.getPath()));
        // A finished send clears every tick in the list.
        assertFalse(rows(f).toString(), rows(f).toString().contains("+"));

        // Cancel, once the first chunk is in: the PC is told and drops the half file
        write(fileBig, random(8 * 32768));
        // The big file is rewritten with 262144 bytes before it is ticked again, so the cancel has
        // time to land mid-transfer.
        tap(f, "big.bin");
        press(f, R.id.file_btnSend);
        FileSenderDlg dlg2 = sender();
        // Cancel is pressed only after the progress bar moves, so part of the file has already
        // reached the PC.
        waitFor("progress", () -> progress(dlg2) > 0);
        dlg2.findViewById(R.id.file_dlg_btnCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dlg2.isShowing());
        waitFor("the stop", () -> port(8).receiver.listEnds.size() == 2);
        // The second job ends with 1 rather than 0, and big.bin is removed from the PC folder, so
        // a cancelled job leaves no partial file.
        assertEquals(Arrays.asList(0, 1), port(8).receiver.listEnds);
        assertFalse(new File(pc.fileData, app.getName() + "/big.bin").exists());
        assertFalse(rows(f).toString().contains("+"));
    }

    private static CompoundButton toDevice(Activity settings) {
        return (CompoundButton) settings.findViewById(R.id.setting_file_switchToDevice);
    }

    @Test
    public void toDeviceReceivesThePushedFilesAndIsTurnedOffByHandAndByThePc() throws Exception {
        File push = tmp.newFolder("push");
        byte[] one = random(7), two = random(2 * 32768 + 5);
        write(new File(push, "one.txt"), one);
        write(new File(push, "deep/two.bin"), two);
        // The "push" property names the folder the PC pushes once the phone turns on to-device.
        // The PC must be started after this property is set.
        pc.props.setProperty("push", push.getPath());
        pc.start();
        menu(0);
        Activity settings = started.open(SettingFileActivity.class, new Intent());
        toDevice(settings).performClick();
        waitFor("the push", () -> port(4).listPushed.size() == 1);
        // The recorded value is 2, which equals the number of files in the folder. In the stopped
        // push below, it is 1, matching the single file that survives there.
        assertEquals(Arrays.asList(2), port(4).listPushed);
        assertTrue(VolatileSpace.getInstance().GetIsFileToPadWork());
        assertArrayEquals(one, read(new File(app, "push/one.txt")));
        // Pushed files land in the app folder under the pushed folder's name, and the "deep"
        // subfolder is kept.
        assertArrayEquals(two, read(new File(app, "push/deep/two.bin")));

        // The socket's port number is read while to-device is on, so it can still be checked after
        // the switch turns it off.
        int iPort = WGSktCollection.getInstance().iFileToPadPort;
        toDevice(settings).performClick();
        assertFalse(VolatileSpace.getInstance().GetIsFileToPadWork());
        assertEquals("", WGSktCollection.getInstance().GetSktIP(iPort));

        // With no push configured, turning on only opens the function. The PC closing function 4
        // then turns the switch off and clears the flag.
        pc.props.remove("push");
        toDevice(settings).performClick();
        waitFor("on", () -> VolatileSpace.getInstance().GetIsFileToPadWork());
        pc.CloseFunction(4);
        waitFor("off", () -> !toDevice(settings).isChecked());
        assertFalse(VolatileSpace.getInstance().GetIsFileToPadWork());
    }

    @Test
    public void aPushThePcStopsLeavesNoHalfFile() throws Exception {
        File push = tmp.newFolder("half");
        write(new File(push, "a.txt"), random(3));
        write(new File(push, "b.bin"), random(3 * 32768));
        pc.props.setProperty("push", push.getPath());
        // With "pushstop" set, the PC stops partway through. b.bin is deleted on the phone, while
        // a.txt, which arrived whole, stays.
        pc.props.setProperty("pushstop", "40000");
        pc.start();
        menu(0);
        toDevice(started.open(SettingFileActivity.class, new Intent())).performClick();
        waitFor("the push", () -> port(4).listPushed.size() == 1);
        assertEquals(Arrays.asList(1), port(4).listPushed);
        waitFor("the half file removed", () -> !new File(app, "half/b.bin").exists());
        assertTrue(new File(app, "half/a.txt").exists());
    }

    /** The media store: images only, rows of (path, DATE_ADDED in seconds). */
    public static class Media extends ContentProvider {
        /**
         * Rows are shared by every test that registers this provider, so each of those tests
         * clears the list before adding its own rows.
         */
        static final List<Object[]> images = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // URIs whose path lacks "/images/", such as a file URI, get an empty cursor with the
            // same two columns.
            MatrixCursor c = new MatrixCursor(new String[] {"_data", "date_added"});
            if (uri.getPath().contains("/images/"))
                for (Object[] row : images)
                    c.addRow(row);
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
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
    public void nfcSendsTheCameraMediaAddedSinceTheLastSendAfterAWarningThenSaysNothingIsNew() throws Exception {
        // the last send (ms) is after the old picture and before the new one (DATE_ADDED in s)
        File fileOld = write(new File(camera, "old.jpg"), random(5));
        // The last send is 1000000000000 ms, which is 1000000000 s. old.jpg at 999999000 s comes
        // before it, and new.jpg at 1700000000 s comes after, so only new.jpg is sent.
        File fileNew = write(new File(camera, "new.jpg"), random(6));
        Media.images.clear();
        Media.images.add(new Object[] {fileOld.getPath(), 999999000L});
        Media.images.add(new Object[] {fileNew.getPath(), 1700000000L});
        Robolectric.setupContentProvider(Media.class, "media");
        configBank.getInstance().setLastNFCFileTransferTime("1000000000000");
        configBank.getInstance().setIsAlreadyNFCFileTransfer(false);
        pc.start();

        // The menu is opened with OpenFunc 8, so it goes straight on to start the file screen,
        // with no button press.
        MenuActivity menu = menu(8);
        FileActivity f = started.open(FileActivity.class, next(menu, FileActivity.class));
        // The warning names the camera folder in place of %DIR%. A job starts only after OK is
        // pressed.
        waitForAlert(s(R.string.nfc_File1).replace("%DIR%", camera.getPath())).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the job", () -> port(8).receiver.listEnds.size() == 1);
        waitFor("the dialog closed", () -> f.dlgFileSender == null);
        assertEquals(Arrays.asList(fileNew.getPath()), new ArrayList<>(port(8).receiver.mapStored.keySet()));
        long lLast = Long.parseLong(configBank.getInstance().getLastNFCFileTransferTime());
        // After the send, the stored last-send time is later than new.jpg's DATE_ADDED in
        // milliseconds, so the next run finds nothing new.
        assertTrue(lLast > 1700000000000L);

        // again: nothing new, no warning, no job
        started.close(f);
        // The menu is reopened from a copy of the old intent, so it keeps OpenFunc 8 and repeats
        // the NFC path.
        started.close(menu);
        MenuActivity again = started.open(MenuActivity.class, new Intent(menu.getIntent()));
        started.open(FileActivity.class, next(again, FileActivity.class));
        waitForAlert(s(R.string.nfc_File2));
        // Only the nfc_File2 message appears, and the PC still has just the one finished job.
        assertEquals(1, port(8).receiver.listEnds.size());
    }

    @Test
    public void screensClosedWithoutBackNoLongerObserveTheirPorts() throws Exception {
        pc.start();
        FileActivity f = fileScreen();
        // iObservers is read while the file screen is open, so the drop after close is measured
        // against it.
        int iPort = WGSktCollection.getInstance().iFileToPCPort, iObservers = observers(iPort);
        started.close(f);
        // Closing the screen without Back must still remove its observer from the to-PC port.
        // Otherwise events would keep reaching a dead activity.
        assertEquals(iObservers - 1, observers(iPort));

        Activity settings = started.open(SettingFileActivity.class, new Intent());
        toDevice(settings).performClick();
        waitFor("on", () -> VolatileSpace.getInstance().GetIsFileToPadWork());
        // The to-device port exists only once the switch is on, so its number and observer count
        // are read after the wait.
        iPort = WGSktCollection.getInstance().iFileToPadPort;
        iObservers = observers(iPort);
        started.close(settings);
        assertEquals(iObservers - 1, observers(iPort));
    }

    @Test
    public void aSharedFileLinkIsSentAndALinkToNoFileSendsNothing() throws Exception {
        File file = write(new File(app, "shared.txt"), random(9));
        Media.images.clear();
        // The gone.jpg row points at a file that was never written, so the media URI resolves to a
        // missing file.
        Media.images.add(new Object[] {new File(camera, "gone.jpg").getPath(), 0L});
        Robolectric.setupContentProvider(Media.class, "media");
        pc.start();
        MenuActivity menu = menu(0);
        menu.findViewById(R.id.menu_btnFunc10).performClick();
        Intent intent = next(menu, FileActivity.class);
        // a file link, which no provider answers; then a deleted file's media entry, and a link without a row
        for (String strUri : new String[] {Uri.fromFile(file).toString(), "content://media/external/images/media/1", "content://media/external/file/1"}) {
            // The second link hits the gone.jpg row, which names a missing file. The third link's
            // path lacks "/images/", so the provider returns no row for it.
            globalVariable.getInstance().CheckIfValidFileMsg(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.parse(strUri)));
            FileActivity f = started.open(FileActivity.class, intent);
            if (strUri.startsWith("file:"))
                waitFor("the file sent", f::isFinishing);
        }
        // Only the file link leads to a stored file. Neither content link sends anything.
        assertEquals(Arrays.asList(file.getPath()), new ArrayList<>(port(8).receiver.mapStored.keySet()));
    }
}
