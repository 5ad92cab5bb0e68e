/*
 * Drives the cloud screens under Robolectric against a PcStandIn whose clouds are plain
 * directories under a temporary fileData folder. Each test sets cloud properties and files through
 * clouds and pcFile, starts pc and reaches CloudActivity through the LAN connect screen and the
 * menu. It then presses buttons and ticks rows, and checks both the listed titles and the files on
 * disk. Every click is followed by idling the main looper so the work the screen posts runs before
 * the next step. The tests share singletons, so setUp resets them and tearDown closes activities,
 * sockets and pc.
 */
package com.teltario.wifi.go.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.teltario.wifi.go.nfc.Screens.*;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.teltario.wifi.go.main.configBank.configBank;
import com.teltario.wifi.go.main.globalVariable.globalVariable;
import com.teltario.wifi.go.main.socket.WGSktCollection;
import com.teltario.wifi.go.wi_cloud.listItem.CloudItemListView;
import com.teltario.wifi.go.wi_file.listItem.FileListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pc.CloudPort;
import pc.PcStandIn;

/** The cloud screens, from the menu and from the intro screen, against the stand-in's cloud port. */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {
    /**
     * Gives each test its own fileData root, which is removed afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private PcStandIn pc;
    private final Started started = new Started();

    @Before
    public void setUp() throws Exception {
        configBank.getInstance().Initialize(RuntimeEnvironment.getApplication());
        // The global singleton keeps the connect method between tests, so it is set to local for
        // every test.
        globalVariable.getInstance().SetConnectMethod(globalVariable.CONNECT_METHOD_LOCAL);
        pc = new PcStandIn();
        pc.fileData = tmp.newFolder("pc");
    }

    @After
    public void tearDown() {
        // Activities close first, then every socket, then pc, so no open socket is carried by the
        // singletons into the next test.
        started.closeAll();
        WGSktCollection.getInstance().DestroyAllSkts();
        pc.stop();
    }

    /** Sets the clouds (id=name, a name ending in "-" is logged out) and writes their files. */
    private void clouds(String... specs) throws Exception {
        // Example: "3=Sky-" sets cloud3login to 0, sets cloud3 to Sky and makes the folder Sky,
        // while "1=Drive" only sets cloud1 to Drive. Each spec needs an "=", otherwise kv[1] is
        // out of range.
        for (String spec : specs) {
            String[] kv = spec.split("=");
            if (kv[1].endsWith("-"))
                pc.props.setProperty("cloud" + kv[0] + "login", "0");
            pc.props.setProperty("cloud" + kv[0], kv[1].replace("-", ""));
            new File(pc.fileData, kv[1].replace("-", "")).mkdirs();
        }
    }

    private File pcFile(String path, String text) throws Exception {
        File file = new File(pc.fileData, path);
        // Parent folders are made so that nested paths such as Drive/docs/in.txt can be written in
        // one call.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    /** Waits for the message and presses its button. */
    private static void answer(int message, int button) {
        String strMsg = RuntimeEnvironment.getApplication().getString(message);
        // The lookup is repeated after the wait because the lambda only tests for presence. Idling
        // afterwards lets the button's handler run.
        waitFor(strMsg, () -> alert(strMsg) != null);
        alert(strMsg).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent next(Activity activity, Class<?> expected) {
        // A one-slot array lets the lambda keep what it finds. Each poll takes the next queued
        // intent, so intents for other activities started before the expected one are dropped
        // along the way.
        Intent[] found = new Intent[1];
        waitFor(expected.getSimpleName(), () -> (found[0] = shadowOf(activity).getNextStartedActivity()) != null
                && found[0].getComponent().getClassName().equals(expected.getName()));
        return found[0];
    }

    private MenuActivity menu() {
        // Opens the LAN screen, passes it to connect for the intent it yields, and opens
        // MenuActivity with that intent.
        return started.open(MenuActivity.class, connect(started.open(ConnectLanActivity.class, new Intent())));
    }

    /** Menu, Cloud (0x69 puts it first), the cloud screen it opens and its first browse. */
    private CloudActivity cloud() {
        MenuActivity menu = menu();
        press(menu, R.id.menu_btnFunc00);
        return browsed(started.open(CloudActivity.class, next(menu, CloudActivity.class)));
    }

    private static CloudActivity browsed(CloudActivity c) {
        // A browse counts as over once the screen has set its progress dialog back to null.
        waitFor("browse", () -> c.m_DlgProgress == null);
        return c;
    }

    private static void press(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static CloudItemListView items(CloudActivity c, int id) {
        return (CloudItemListView) c.findViewById(id);
    }

    private static List<String> rows(CloudActivity c, int id) {
        // Only the first iTitleLen chars of wszTitle make up the title.
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items(c, id).GetItemNum(); i++)
            titles.add(String.valueOf(items(c, id).GetItem(i).wszTitle, 0, items(c, id).GetItem(i).iTitleLen));
        return titles;
    }

    private static List<String> rows(CloudActivity c) {
        return rows(c, R.id.cloud_listCloudItem);
    }

    /** Taps a row (a folder opens) or ticks it by its tick. */
    private static void row(CloudActivity c, int id, String title, boolean bTick) {
        // The ListView is the first child of the CloudItemListView.
        ListView lv = (ListView) items(c, id).getChildAt(0);
        int i = rows(c, id).indexOf(title);
        // The title must be among the listed rows, otherwise indexOf gives -1. The tick is clicked
        // on a row view the adapter builds for index i, not on a laid-out child.
        if (bTick)
            lv.getAdapter().getView(i, null, lv).findViewById(R.id.iv_FileItemSel).performClick();
        else
            shadowOf(lv).performItemClick(i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tick(CloudActivity c, String... titles) {
        for (String title : titles)
            row(c, R.id.cloud_listCloudItem, title, true);
    }

    /**
     * Tab i is the i-th child of the radio group; the tests rely on Drive coming before Sky.
     */
    private static void tab(CloudActivity c, int i) {
        ((RadioGroup) c.findViewById(R.id.cloud_radiogCloud)).getChildAt(i).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the latest dialog's name field and presses its OK. */
    private static void name(String text) {
        // Uses whichever dialog was shown last, so the create or rename name dialog must be the
        // one open.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.create_folder_editName)).setText(text);
        d.findViewById(R.id.create_folder_btnOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }

    @Test
    public void menuCloudShowsATabPerCloudAndALoggedOutCloudWarnsWithItsButtonsOff() throws Exception {
        // Cloud 1 is Drive and logged in; cloud 3 is Sky and logged out.
        clouds("1=Drive", "3=Sky-");
        pcFile("Drive/a.txt", "a");
        new File(pc.fileData, "Drive/docs").mkdirs();
        pc.start();
        CloudActivity c = cloud();
        // Ids 1 and 3 give two tabs, and the unset id 2 gives none.
        assertEquals(2, ((RadioGroup) c.findViewById(R.id.cloud_radiogCloud)).getChildCount());
        // Folders are listed before files.
        assertEquals(Arrays.asList("docs", "a.txt"), rows(c));

        // the device list holds an empty entry for id 2: the second tab is Sky
        tab(c, 1);
        // Switching to the logged-out cloud raises the login warning, and after OK its list is
        // empty.
        answer(R.string.cloud_warning_login_message, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(), rows(c));
        // Every action button, refresh included, is disabled while the logged-out cloud is shown.
        for (int id : new int[] {R.id.cloud_btnUpload, R.id.cloud_btnCreate, R.id.cloud_btnRename, R.id.cloud_btnMoveto,
                R.id.cloud_btnDownload, R.id.cloud_btnSync, R.id.cloud_btnDelete, R.id.cloud_btnRefresh})
            assertFalse(c.findViewById(id).isEnabled());
    }

    @Test
    public void noJavaOnThePcWarnsAndAPcWithNoCloudShowsAnEmptyScreen() throws Exception {
        // With cloudrefuse set, pressing the cloud button brings up the cloud_no_jre message
        // instead of the screen.
        pc.props.setProperty("cloudrefuse", "1");
        pc.start();
        MenuActivity menu = menu();
        press(menu, R.id.menu_btnFunc00);
        answer(R.string.cloud_no_jre, DialogInterface.BUTTON_POSITIVE);

        // Without the property the same button opens the screen. No cloud ids are set, so there
        // are no tabs and create is off.
        pc.props.remove("cloudrefuse");
        press(menu, R.id.menu_btnFunc00);
        CloudActivity c = started.open(CloudActivity.class, next(menu, CloudActivity.class));
        assertEquals(0, ((RadioGroup) c.findViewById(R.id.cloud_radiogCloud)).getChildCount());
        assertFalse(c.findViewById(R.id.cloud_btnCreate).isEnabled());
    }

    @Test
    public void browseOpensFoldersGoesBackAndRefreshes() throws Exception {
        clouds("1=Drive");
        pcFile("Drive/a.txt", "a");
        pcFile("Drive/docs/in.txt", "i");
        new File(pc.fileData, "Drive/docs/sub").mkdirs();
        pc.start();
        CloudActivity c = cloud();
        // Tapping a folder row opens it, and the path label then reads docs.
        row(c, R.id.cloud_listCloudItem, "docs", false);
        browsed(c);
        assertEquals(Arrays.asList("sub", "in.txt"), rows(c));
        assertEquals("docs", ((TextView) c.findViewById(R.id.cloud_ce_tvCurPath)).getText().toString());

        press(c, R.id.cloud_btnBack);
        browsed(c);
        assertEquals(Arrays.asList("docs", "a.txt"), rows(c));
        // Back is disabled again at the cloud's root.
        assertFalse(c.findViewById(R.id.cloud_btnBack).isEnabled());

        // A file written after start only appears after a refresh, giving docs, a.txt, b.txt.
        pcFile("Drive/b.txt", "b");
        press(c, R.id.cloud_btnRefresh);
        browsed(c);
        assertEquals(Arrays.asList("docs", "a.txt", "b.txt"), rows(c));
    }

    @Test
    public void createRenameDeleteAndMoveChangeTheCloud() throws Exception {
        clouds("1=Drive");
        pcFile("Drive/a.txt", "a");
        pcFile("Drive/b.txt", "b");
        new File(pc.fileData, "Drive/docs").mkdirs();
        pc.start();
        CloudActivity c = cloud();

        press(c, R.id.cloud_btnCreate);
        // A.TXT clashes with a.txt, so the name check ignores case.
        name("A.TXT");
        answer(R.string.cloud_folder_name_already_exist, DialogInterface.BUTTON_POSITIVE);
        press(c, R.id.cloud_btnCreate);
        name("new");
        browsed(c);
        assertTrue(new File(pc.fileData, "Drive/new").isDirectory());
        // The new folder sorts among the folders, ahead of the files.
        assertEquals(Arrays.asList("docs", "new", "a.txt", "b.txt"), rows(c));

        // With two rows ticked, rename refuses.
        tick(c, "a.txt", "b.txt");
        press(c, R.id.cloud_btnRename);
        answer(R.string.cloud_rename_only_a_item, DialogInterface.BUTTON_POSITIVE);
        // Ticks survive the refusal, so ticking b.txt again clears it and leaves only a.txt
        // ticked. The rename below therefore turns a.txt, content a, into c.txt.
        tick(c, "b.txt");
        press(c, R.id.cloud_btnRename);
        name("c.txt");
        browsed(c);
        assertEquals("a", read(new File(pc.fileData, "Drive/c.txt")));
        assertEquals(Arrays.asList("docs", "new", "b.txt", "c.txt"), rows(c));

        // A file and a folder are deleted together after one confirmation.
        tick(c, "c.txt", "new");
        press(c, R.id.cloud_btnDelete);
        answer(R.string.cloud_delete_confirm, DialogInterface.BUTTON_POSITIVE);
        browsed(c);
        assertEquals(Arrays.asList("docs", "b.txt"), rows(c));
        assertFalse(new File(pc.fileData, "Drive/new").exists());

        // move: the folder selector lists the folders only; the ticked one is the target
        tick(c, "b.txt");
        press(c, R.id.cloud_btnMoveto);
        browsed(c);
        // Only docs is offered, because b.txt is a file.
        assertEquals(Arrays.asList("docs"), rows(c, R.id.cloud_fs_listCloudItem));
        row(c, R.id.cloud_fs_listCloudItem, "docs", true);
        press(c, R.id.cloud_fs_btnOk);
        browsed(c);
        assertEquals("b", read(new File(pc.fileData, "Drive/docs/b.txt")));
        // After the move the explorer layout is shown again, listing only docs.
        assertEquals(View.VISIBLE, c.findViewById(R.id.cloud_layoutCloudExplorer).getVisibility());
        assertEquals(Arrays.asList("docs"), rows(c));
    }

    /** Ticks the named clouds in the sync dialog, the backup box if asked, and presses OK. */
    private static void sync(boolean bBackup, String... names) {
        // Works on the last dialog shown, which must be the sync dialog.
        Dialog d = ShadowDialog.getLatestDialog();
        ListView lv = (ListView) d.findViewById(R.id.cloudsync_list);
        // Each name is matched against every row's tv_ItemName; a name with no matching row is
        // skipped.
        for (String name : names)
            for (int i = 0; i < lv.getAdapter().getCount(); i++)
                if (((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_ItemName)).getText().toString().equals(name))
                    shadowOf(lv).performItemClick(i);
        if (bBackup)
            d.findViewById(R.id.cloudsync_cbxBackup).performClick();
        d.findViewById(R.id.cloudsync_btnOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void syncDownloadAndUploadCarryFilesAcross() throws Exception {
        clouds("1=Drive", "2=Box", "3=Sky");
        pcFile("Drive/a.txt", "a");
        pc.start();
        CloudActivity c = cloud();

        // a.txt goes to Box by sync, then to Sky with the backup box ticked, then to the phone by
        // download.
        tick(c, "a.txt");
        press(c, R.id.cloud_btnSync);
        sync(false, "Box");
        waitFor("sync", () -> c.m_DlgProgress == null);
        assertEquals("a", read(new File(pc.fileData, "Box/a.txt")));
        tick(c, "a.txt");
        press(c, R.id.cloud_btnSync);
        sync(true, "Sky");
        waitFor("backup", () -> c.m_DlgProgress == null);
        // With backup ticked the copy lands in Sky/Backup, not in Sky's root.
        assertEquals("a", read(new File(pc.fileData, "Sky/Backup/a.txt")));
        assertFalse(new File(pc.fileData, "Sky/a.txt").exists());

        tick(c, "a.txt");
        press(c, R.id.cloud_btnDownload);
        waitFor("download", () -> c.m_DlgProgress == null);
        // Download writes into the phone's GetCloudDir folder.
        assertEquals("a", read(new File(globalVariable.getInstance().GetCloudDir(), "a.txt")));

        // upload two files of the phone's folder into the cloud folder shown
        File app = new File(globalVariable.getInstance().GetProjectDir());
        Files.write(new File(app, "up1.txt").toPath(), "1".getBytes());
        Files.write(new File(app, "up2.txt").toPath(), "2".getBytes());
        press(c, R.id.cloud_btnUpload);
        // Upload lists files of GetProjectDir in cloud_listFile. The tapped rows are sent by
        // cloud_btnSend into the folder shown, here Drive's root.
        tapFiles(c, "up1.txt", "up2.txt");
        press(c, R.id.cloud_btnSend);
        waitFor("upload", () -> c.m_DlgProgress == null);
        assertEquals("1", read(new File(pc.fileData, "Drive/up1.txt")));
        assertEquals("2", read(new File(pc.fileData, "Drive/up2.txt")));
    }

    private static void tapFiles(CloudActivity c, String... names) {
        FileListView files = (FileListView) c.findViewById(R.id.cloud_listFile);
        // Rows are matched by file name, and each match is clicked in the FileListView's inner
        // list.
        for (String name : names)
            for (int i = 0; i < files.GetItemNum(); i++)
                if (files.GetItem(i).getName().equals(name))
                    shadowOf((ListView) files.getChildAt(0)).performItemClick(i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aFailedActionStopsTheBatchWithItsCloudsMessage() throws Exception {
        // Both clouds hold a.txt, b.txt and docs/a.txt, so moving a.txt into docs clashes in each.
        clouds("1=Drive", "3=Sky");
        for (String strCloud : new String[] {"Drive", "Sky"}) {
            pcFile(strCloud + "/a.txt", "new");
            pcFile(strCloud + "/b.txt", "b");
            pcFile(strCloud + "/docs/a.txt", "old");
        }
        pc.start();
        CloudActivity c = cloud();
        // the same refusal (a name already there, 403) reads per cloud
        int[] messages = {R.string.cloud_file_name_already_exist, R.string.cloud_action_failed};
        for (int i = 0; i < 2; i++) {
            tab(c, i);
            browsed(c);
            tick(c, "a.txt", "b.txt");
            press(c, R.id.cloud_btnMoveto);
            browsed(c);
            row(c, R.id.cloud_fs_listCloudItem, "docs", true);
            press(c, R.id.cloud_fs_btnOk);
            answer(messages[i], DialogInterface.BUTTON_POSITIVE);
            String strCloud = i == 0 ? "Drive" : "Sky";
            // The batch stops at a.txt: docs/a.txt keeps old and b.txt stays at the root.
            assertEquals("old", read(new File(pc.fileData, strCloud + "/docs/a.txt")));
            assertTrue(new File(pc.fileData, strCloud + "/b.txt").exists());
            assertFalse(new File(pc.fileData, strCloud + "/docs/b.txt").exists());
            // the cancel reply (18696) comes before the refresh's items
            press(c, R.id.cloud_fs_btnCancel);
            // The root is listed again with docs, a.txt and b.txt.
            waitFor("the refresh", () -> rows(c).size() == 3);
        }
    }

    @Test
    public void cancelOnAnUploadStopsItAndClosesTheWaitThoughAReplyComesLate() throws Exception {
        clouds("1=Drive");
        // The test needs the cancel to land while b.txt is still being sent, so clouddelay is
        // given to pc's cloud side.
        pc.props.setProperty("clouddelay", "1500");
        File app = new File(globalVariable.getInstance().GetProjectDir());
        // The project folder is made first, since a fresh run may not have it.
        app.mkdirs();
        Files.write(new File(app, "a.txt").toPath(), "s".getBytes());
        // b.txt is 4 << 20 = 4,194,304 zero bytes.
        Files.write(new File(app, "b.txt").toPath(), new byte[4 << 20]);
        pc.start();
        CloudActivity c = cloud();
        press(c, R.id.cloud_btnUpload);
        tapFiles(c, "a.txt", "b.txt");
        press(c, R.id.cloud_btnSend);
        // a.txt is sent first, its 2311 is out once b.txt starts
        ProgressDialog wait = c.m_DlgProgress;
        // The wait's message ends in 2/2 once the second of the two files is under way.
        waitFor("the second file", () -> shadowOf(wait).getMessage().toString().endsWith("2/2"));
        wait.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel first changes the message to cloud_canceling and keeps the wait open until the
        // late reply comes.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.cloud_canceling),
                shadowOf(c.m_DlgProgress).getMessage().toString());
        waitFor("the wait closed", () -> c.m_DlgProgress == null);
        // The cloud port is stored under key 128 in pc.mapPorts. Its receiver's listEnds must end
        // up with exactly one entry, 1.
        CloudPort port = (CloudPort) pc.mapPorts.get(128);
        waitFor("the stop", () -> port.receiver.listEnds.size() == 1);
        assertEquals(Arrays.asList(1), port.receiver.listEnds);
        // a.txt arrived whole, and b.txt was never written.
        assertEquals("s", read(new File(pc.fileData, "Drive/a.txt")));
        assertFalse(new File(pc.fileData, "Drive/b.txt").exists());
    }

    @Test
    public void cloudIntroEnterOpensTheCloudScreen() throws Exception {
        clouds("2=Box");
        pcFile("Box/x.txt", "x");
        pc.start();
        MenuActivity menu = menu();
        // The menu is opened only to make the connection, and it is closed before the intro screen
        // opens.
        started.close(menu);
        CloudIntroActivity intro = started.open(CloudIntroActivity.class, new Intent());
        press(intro, R.id.cloudintro_btnEnter);
        CloudActivity c = browsed(started.open(CloudActivity.class, next(intro, CloudActivity.class)));
        // Box is the only cloud, so its one file is listed.
        assertEquals(Arrays.asList("x.txt"), rows(c));
    }
}
