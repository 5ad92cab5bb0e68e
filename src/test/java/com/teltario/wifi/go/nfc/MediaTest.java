/*
 * Tests the media screen against a media port started by PcStandIn. setUp writes a media tree of
 * zero-filled files of chosen sizes under the temporary folder, sets the renderer names and page
 * size, starts PcStandIn and keeps its port at key 1, then opens the LAN connect screen and the
 * menu through Started. The helpers find the ListView inside MediaListView, read rows through the
 * adapter, and pick entries from the latest AlertDialog. Each action is followed by a waitFor on
 * both the screen and the port's player fields, because the answers arrive after the click
 * returns. tearDown closes the screens first, then the sockets, then PcStandIn.
 */
package com.teltario.wifi.go.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static com.teltario.wifi.go.nfc.Screens.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.teltario.wifi.go.main.configBank.configBank;
import com.teltario.wifi.go.main.globalVariable.globalVariable;
import com.teltario.wifi.go.main.socket.WGSktCollection;
import com.teltario.wifi.go.wi_media.dialog.dlgRenderHelp;
import com.teltario.wifi.go.wi_media.dialog.dlgVolume;
import com.teltario.wifi.go.wi_media.listItem.MediaListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import pc.MediaPort;
import pc.PcStandIn;

/**
 * The media screen (Menu -> Media) against the PC stand-in's media port: renderers, playlists in
 * pages, the player and its status, and leaving.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    /**
     * A new folder is made for every test, so each test starts from the same media tree and
     * deletions or renames never carry over.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private PcStandIn pc;
    private MediaPort port;
    private MenuActivity menu;
    /**
     * Started records every screen it opens, so tearDown and the observer test can close them.
     */
    private final Started started = new Started();

    @Before
    public void setUp() throws Exception {
        // The config store is initialised with the application before any screen is built, and the
        // connect method is set to local, which the LAN connect screen used below relies on.
        configBank.getInstance().Initialize(RuntimeEnvironment.getApplication());
        globalVariable.getInstance().SetConnectMethod(globalVariable.CONNECT_METHOD_LOCAL);
        pc = new PcStandIn();
        pc.iSupport = 0x6C;
        pc.fileData = tmp.getRoot();
        // Renderer names are comma-separated. With a page size of 2, the four Rock files come back
        // as two pages, and the Rock playlist test still expects all four rows.
        pc.props.setProperty("renderers", "TV,Radio");
        pc.props.setProperty("media.page", "2");
        file("Music/Jazz/So What.mp3", 90);
        // notes.txt sits in the Rock playlist so that one item cannot be played; the error-text
        // test uses it.
        for (String name : new String[] {"1.mp3", "2.wav", "3.mp3", "notes.txt"})
            file("Music/Rock/" + name, 125);
        file("Video/Trips/beach.mp4", 10);
        // The port object is kept so tests can read the player state per renderer and the list of
        // commands it received.
        port = (MediaPort) pc.start().mapPorts.get(1);
        // The LAN screen opens with an empty intent, and connect yields the intent that
        // MenuActivity is opened with.
        menu = started.open(MenuActivity.class, connect(started.open(ConnectLanActivity.class, new Intent())));
    }

    @After
    public void tearDown() {
        // Screens are closed before the sockets are destroyed and PcStandIn is stopped.
        started.closeAll();
        WGSktCollection.getInstance().DestroyAllSkts();
        pc.stop();
    }

    private void file(String path, int iBytes) throws Exception {
        // Every file goes under media/ inside the folder that PcStandIn serves, so renaming that
        // one directory hides the whole tree.
        File f = new File(tmp.getRoot(), "media/" + path);
        f.getParentFile().mkdirs();
        // The content is all zero bytes; only the length matters, and iBytes sets it.
        Files.write(f.toPath(), new byte[iBytes]);
    }

    /** Menu -> Media, then the first playlist of Music listed; the renderer picker is open. */
    private MediaActivity media() {
        ((View) ReflectionHelpers.getField(menu, "btnMedia")).performClick();
        // The menu's started intent is read and opened as the media screen.
        MediaActivity media = started.open(MediaActivity.class, next(menu, MediaActivity.class));
        // The screen is ready once Music is checked, the list has rows and m_DlgProgress has been
        // cleared to null.
        waitFor("playlists", () -> radio(media, R.id.media_radioMusic).isChecked() && rows(media) > 0 && media.m_DlgProgress == null);
        return media;
    }

    private static com.teltario.sbinlibs.compound_control.TextRadioButton radio(Activity a, int id) {
        return a.findViewById(id);
    }

    private static ListView list(MediaActivity media) {
        // The first child of MediaListView is the ListView that holds the rows.
        return (ListView) ((MediaListView) media.findViewById(R.id.media_listMedia)).getChildAt(0);
    }

    private static int rows(MediaActivity media) {
        return list(media).getAdapter().getCount();
    }

    private static TextView row(MediaActivity media, int i) {
        ListView list = list(media);
        // getView with a null convertView inflates a fresh row, so the text is what the adapter
        // would show for that position, even if the row is off screen.
        return list.getAdapter().getView(i, null, list).findViewById(R.id.tv_FileName);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Picks an entry of the open pick-one list (renderers or playlists). */
    private static void pick(String name) {
        // This assumes the newest dialog is the AlertDialog picker; any other dialog fails the
        // cast or the isShowing check.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        ListView items = picker.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (name.equals(items.getAdapter().getItem(i).toString())) {
                shadowOf(items).performItemClick(i);
                // The main looper is idled so that work posted by the click handler runs before
                // the caller goes on.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        fail("no " + name);
    }

    private void playlist(MediaActivity media, String name, int iRows) {
        // Clicking the playlist box opens the pick-one list; the wait then needs exactly iRows
        // rows with the progress dialog gone.
        media.findViewById(R.id.media_cbxPlaylist).performClick();
        pick(name);
        waitFor(name, () -> rows(media) == iRows && media.m_DlgProgress == null);
    }

    private static void tap(MediaActivity media, String name) {
        for (int i = 0; i < rows(media); i++)
            if (row(media, i).getText().toString().equals(name)) {
                shadowOf(list(media)).performItemClick(i);
                return;
            }
        fail("no " + name);
    }

    private static void press(Activity a, int id) {
        View v = a.findViewById(id);
        // Asserting enabled first makes a click on a disabled control fail the test instead of
        // doing nothing.
        assertTrue(v.isEnabled());
        v.performClick();
    }

    private static int background(View v) {
        // This returns the resource the background drawable was built from, so tests can compare
        // it with the on/off selector colours.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    @Test
    public void mediaOpensTheScreenWhenARendererAnswersAndTheRendererHelpWhenNone() {
        // An empty renderer list means none answers, so the search ends in the renderer help
        // dialog instead of the media screen.
        pc.props.setProperty("renderers", "");
        ((View) ReflectionHelpers.getField(menu, "btnMedia")).performClick();
        // the 5 s search
        waitFor("renderer help", () -> ShadowDialog.getLatestDialog() instanceof dlgRenderHelp && ShadowDialog.getLatestDialog().isShowing());
        // No activity was started while the help dialog is up.
        assertEquals(null, shadowOf(menu).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.rhelp_btnOk).performClick();

        // With one renderer back, the same Media button opens the screen, and Jazz's only file is
        // row 0.
        pc.props.setProperty("renderers", "TV");
        MediaActivity media = media();
        assertEquals("So What.mp3", row(media, 0).getText().toString());
    }

    @Test
    public void theTypesSwitchPlaylistsWhoseItemsComeInPagesAndRefreshListsTheRenderersAgain() {
        MediaActivity media = media();
        // Jazz is the first Music playlist; none chosen yet, so the renderer picker opened
        assertEquals("Jazz", text(media, R.id.media_cbxPlaylist));
        // The picker lists renderers in the order given in the property, so TV is first.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        assertEquals("TV", picker.getListView().getAdapter().getItem(0).toString());
        picker.dismiss();
        // four items in pages of two
        playlist(media, "Rock", 4);
        // Row 3 is notes.txt, so rows from both pages were joined into one list.
        assertEquals("notes.txt", row(media, 3).getText().toString());

        // Switching to Video picks its first playlist, Trips, which holds one file.
        radio(media, R.id.media_radioVideo).performClick();
        waitFor("videos", () -> rows(media) == 1 && media.m_DlgProgress == null);
        assertEquals("Trips", text(media, R.id.media_cbxPlaylist));
        assertEquals("beach.mp4", row(media, 0).getText().toString());
        // no photo folder: an empty list
        radio(media, R.id.media_radioPhoto).performClick();
        waitFor("no photos", () -> rows(media) == 0 && media.m_DlgProgress == null);

        // The list grows to three renderers; only the refresh button reloads them, which the
        // picker count then shows.
        pc.props.setProperty("renderers", "TV,Radio,Hall");
        press(media, R.id.media_btnRefreshDevice);
        waitFor("renderers", () -> media.m_DlgProgress == null);
        media.findViewById(R.id.media_cbxRender).performClick();
        waitFor("three renderers", () -> ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount() == 3);
    }

    @Test
    public void anItemPlaysOnTheChosenRendererWhoseStatusTheScreenFollows() {
        MediaActivity media = media();
        // a tap before a renderer is chosen opens the picker
        ShadowDialog.getLatestDialog().dismiss();
        // Tapping before any renderer is chosen opens the picker, and picking TV chooses the
        // renderer.
        tap(media, "So What.mp3");
        pick("TV");
        playlist(media, "Rock", 4);
        tap(media, "1.mp3");
        // This is the port's state object for the TV renderer; the waits below read its fields
        // after each button.
        MediaPort.Player tv = port.Player("TV");
        waitFor("playing", () -> tv.iMode == 1 && text(media, R.id.media_tvMediaName).equals("1.mp3"));
        assertEquals(View.VISIBLE, media.findViewById(R.id.mediaControlPanelLayout).getVisibility());
        // 00:02:05 is 125 seconds, the same number as the 125 bytes written for each Rock file in
        // setUp.
        assertEquals("00:02:05", text(media, R.id.media_tvDuration));
        // The GUID the player gets is the file's path relative to the media folder.
        assertEquals("Music/Rock/1.mp3", tv.strGUID);
        ListView list = list(media);
        // Row 0 (1.mp3) shows the play_now icon as the item now playing.
        assertEquals(R.drawable.play_now, shadowOf(list.getAdapter().getView(0, null, list).findViewById(R.id.iv_MediaPlaying).getBackground()).getCreatedFromResId());

        press(media, R.id.media_btnPlay);
        waitFor("pause", () -> tv.iMode == 2 && background(media.findViewById(R.id.media_btnPlay)) == R.color.media_play_btn_selector);
        press(media, R.id.media_btnNext);
        waitFor("next", () -> text(media, R.id.media_tvMediaName).equals("2.wav"));
        press(media, R.id.media_btnPrevious);
        waitFor("previous", () -> text(media, R.id.media_tvMediaName).equals("1.mp3"));
        SeekBar seek = media.findViewById(R.id.media_sbarMediaTime);
        assertTrue(seek.isEnabled());
        // setProgress alone does not send a seek; the test calls onStopTrackingTouch itself, as
        // releasing the thumb would. 70 seconds is shown as 00:01:10.
        seek.setProgress(70);
        media.onStopTrackingTouch(seek);
        waitFor("seek", () -> tv.iPos == 70 && text(media, R.id.media_tvTrackPos).equals("00:01:10"));
        press(media, R.id.media_btnRepeat);
        waitFor("repeat", () -> tv.iSetting == 1 && background(media.findViewById(R.id.media_btnRepeat)) == R.color.media_loop_on_btn_selector);
        press(media, R.id.media_btnShuffle);
        waitFor("shuffle", () -> tv.iSetting == 3 && background(media.findViewById(R.id.media_btnShuffle)) == R.color.media_random_on_btn_selector);
        press(media, R.id.media_btnStop);
        // After stop, the stop button is disabled.
        waitFor("stop", () -> tv.iMode == 3 && !media.findViewById(R.id.media_btnStop).isEnabled());

        press(media, R.id.media_btnVolume);
        // The volume button opens dlgVolume as the newest dialog, and the mute button and level
        // bar are found inside it.
        dlgVolume volume = (dlgVolume) ShadowDialog.getLatestDialog();
        volume.findViewById(R.id.media_volume_btnMute).performClick();
        waitFor("mute", () -> tv.iMute == 1 && background(media.findViewById(R.id.media_btnVolume)) == R.color.media_mute_btn_selector);
        SeekBar level = volume.findViewById(R.id.media_volume_sbarVolume);
        level.setProgress(80);
        // As with the seek bar, the level is only sent when onStopTrackingTouch is called.
        volume.onStopTrackingTouch(level);
        waitFor("volume", () -> tv.iVolume == 80);
    }

    @Test
    public void anUnplayableItemIsGreyedWithAnErrorTextAndNoMediaServerWarnsAndLeaves() throws Exception {
        MediaActivity media = media();
        pick("TV");
        playlist(media, "Rock", 4);
        tap(media, "notes.txt");
        waitFor("error text", () -> text(media, R.id.media_tvErrorMsg).equals("TV cannot play notes.txt"));
        // The unplayable row is drawn in dark grey, while playable rows stay white.
        assertEquals(0xff484848, row(media, 3).getCurrentTextColor());
        assertEquals(0xffffffff, row(media, 0).getCurrentTextColor());
        assertEquals(3, port.Player("TV").iMode);

        // As the last test shows, the first Back leaves the control panel for the list, and only
        // the second one finishes the screen.
        media.onBackPressed();
        media.onBackPressed();
        assertTrue(media.isFinishing());
        // The media folder is moved away so the next open finds no media, which brings up the
        // server-not-found warning; the assert makes sure the rename worked.
        assertTrue(new File(tmp.getRoot(), "media").renameTo(new File(tmp.getRoot(), "gone")));
        MediaActivity again = started.open(MediaActivity.class, nextMedia());
        String warning = again.getString(R.string.media_upnp_server_not_be_found);
        // A one-element array lets the wait lambda hand back the dialog it found.
        AlertDialog[] shown = new AlertDialog[1];
        waitFor("warning", () -> {
            // All shown dialogs are scanned, because the warning may not be the newest one.
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d instanceof AlertDialog && d.isShowing() && warning.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))
                    shown[0] = (AlertDialog) d;
            return shown[0] != null;
        });
        shown[0].getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After OK, the port must have received command 1311 before the screen finishes.
        waitFor("1311", () -> port.listCmds.contains(1311));
        assertTrue(again.isFinishing());
    }

    private Intent nextMedia() {
        ((View) ReflectionHelpers.getField(menu, "btnMedia")).performClick();
        // Unlike media(), this does not wait for playlists, because the warning test expects them
        // not to load.
        return next(menu, MediaActivity.class);
    }

    @Test
    public void thePcClosingTheFunctionAndBackLeaveTheScreen() throws Exception {
        MediaActivity media = media();
        // When PcStandIn closes the function, the screen finishes and the media port's socket no
        // longer has an IP.
        pc.CloseFunction(1);
        waitFor("leaving", media::isFinishing);
        assertEquals("", WGSktCollection.getInstance().GetSktIP(WGSktCollection.getInstance().iMediaPort));

        // media() works again after the close, so a new connection to the port is set up.
        MediaActivity again = media();
        pick("Radio");
        tap(again, "So What.mp3");
        waitFor("control panel", () -> again.findViewById(R.id.mediaControlPanelLayout).getVisibility() == View.VISIBLE);
        // The first Back hides the control panel and shows the list again; only the second one
        // finishes the screen.
        again.onBackPressed();
        assertEquals(View.VISIBLE, again.findViewById(R.id.mediaListLayout).getVisibility());
        assertFalse(again.isFinishing());
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void theScreenClosedWithoutBackNoLongerObservesThePort() {
        MediaActivity media = media();
        // The observer count on the media port is read before closing, and closing without Back
        // must drop it by exactly one.
        int iPort = WGSktCollection.getInstance().iMediaPort, iObservers = observers(iPort);
        started.close(media);
        assertEquals(iObservers - 1, observers(iPort));
    }
}
