/*
 * Exercises the shot & send function under Robolectric against the PC made from PcStandIn. The
 * tests reach its list, its settings tab and its switch by pressing buttons from the menu. They
 * then check the switch, the socket table, the files that arrive in the shot-send folder and the
 * list's rows. press, back and page keep the Started controllers in the lifecycle a user's
 * navigation would leave them in: the screen underneath is paused when a new one opens and resumed
 * on return. setUp only prepares the PC, so each test adds its files or properties before calling
 * pc.start().
 */
package com.teltario.wifi.go.nfc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.teltario.wifi.go.nfc.Screens.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.wifi.go.main.configBank.configBank;
import com.teltario.wifi.go.main.globalVariable.globalVariable;
import com.teltario.wifi.go.main.socket.WGSktCollection;
import com.teltario.wifi.go.main.volatileSpace.VolatileSpace;
import com.teltario.wifi.go.wi_file.packet.WGPktFileData;
import com.teltario.wifi.go.wi_shot_send.listItem.ShotSendListView;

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

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import pc.PcStandIn;
import pc.ShotSendPort;

/**
 * Shot & send: the settings switch, the captures the PC stand-in sends, and the shot & send list,
 * reached from the menu as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public class ShotSendTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private PcStandIn pc;
    private final Started started = new Started();
    private File shots;

    @Before
    public void setUp() throws Exception {
        configBank.getInstance().Initialize(RuntimeEnvironment.getApplication());
        globalVariable.getInstance().SetConnectMethod(globalVariable.CONNECT_METHOD_LOCAL);
        pc = new PcStandIn();
        // A fresh temporary folder per test holds the PC's files; tests place the captures it
        // sends there.
        pc.fileData = tmp.newFolder("pc");
        // 0x69 without 0x20: shot & send is offered
        pc.iSupport = 0x49;
        // The app-side folder where received captures land and that the list shows; it is not
        // created here.
        shots = new File(globalVariable.getInstance().GetShotSendDir());
    }

    @After
    public void tearDown() {
        started.closeAll();
        WGSktCollection.getInstance().DestroyAllSkts();
        // The shot-send port and the working flag live in singletons, so they are set back for the
        // next test to start with the function off.
        WGSktCollection.getInstance().iShotSendPort = 0;
        VolatileSpace.getInstance().SetIsShotSendWork(false);
        pc.stop();
    }

    /** Presses a view of a resumed screen; what it starts comes up on top of it, which pauses. */
    private <T extends Activity> T press(Activity from, View v, Class<T> cls) {
        v.performClick();
        Intent[] found = new Intent[1];
        // Intents for other classes are taken off the queue and dropped until one for cls appears.
        waitFor(cls.getSimpleName(), () -> (found[0] = shadowOf(from).getNextStartedActivity()) != null
                && found[0].getComponent().getClassName().equals(cls.getName()));
        // Only the pressed screen is paused; it stays created and started beneath the new one.
        for (ActivityController<?> c : started)
            if (c.get() == from)
                c.pause();
        return started.open(cls, found[0]);
    }

    /** Leaves the screen on top, back to the one under it. */
    private void back(Activity top, Activity under) {
        // Iterates over a copy because the top controller is removed while looping.
        for (ActivityController<?> c : new ArrayList<>(started))
            if (c.get() == top) {
                c.pause().stop().destroy();
                started.remove(c);
            } else if (c.get() == under)
                c.resume();
    }

    /** The LAN tab finds the stand-in; a connect opens the menu. */
    private MenuActivity menu() {
        Intent intent = connect(started.open(ConnectLanActivity.class, new Intent()));
        // The LAN screen, first in started, is paused under the menu; menu() must therefore be the
        // first screen a test opens.
        started.get(0).pause();
        return started.open(MenuActivity.class, intent);
    }

    /** The menu's Shot & Send cell: the button beside its name. */
    private static View shotSendCell(MenuActivity menu) {
        // The menu has eight cells in two rows of four, each a name and a button with the same
        // suffix; the cell is found by its text rather than by a fixed position.
        int[] names = {R.id.menu_tvFunc00, R.id.menu_tvFunc01, R.id.menu_tvFunc02, R.id.menu_tvFunc03,
                R.id.menu_tvFunc10, R.id.menu_tvFunc11, R.id.menu_tvFunc12, R.id.menu_tvFunc13};
        int[] buttons = {R.id.menu_btnFunc00, R.id.menu_btnFunc01, R.id.menu_btnFunc02, R.id.menu_btnFunc03,
                R.id.menu_btnFunc10, R.id.menu_btnFunc11, R.id.menu_btnFunc12, R.id.menu_btnFunc13};
        for (int i = 0; i < names.length; i++)
            if (((TextView) menu.findViewById(names[i])).getText().toString().equals(s(R.string.func_name_shot_send)))
                return menu.findViewById(buttons[i]);
        throw new AssertionError("no Shot & Send cell");
    }

    /** Menu, Shot & Send, Settings: the settings tab's page and its switch. */
    private CompoundButton settingsSwitch(MenuActivity menu) {
        ShotSendActivity list = press(menu, shotSendCell(menu), ShotSendActivity.class);
        TabWGActivity tab = press(list, list.findViewById(R.id.shotsend_btnSetting), TabWGActivity.class);
        return (CompoundButton) page(tab, SettingShotSendActivity.class).findViewById(R.id.setting_shotsend_switchEnable);
    }

    /**
     * The tab screen shows shot & send's tab; its page is started here, as Robolectric does not
     * run a tab's embedded activity.
     */
    private <T extends Activity> T page(TabWGActivity tab, Class<T> cls) {
        // Checks that the tab screen selected shot & send before the page is built by hand.
        assertEquals(tab.WIFIGO_FUNCNAME_SHOT_SEND, tab.getTabHost().getCurrentTabTag());
        return started.open(cls, new Intent(tab, cls));
    }

    private static boolean on() {
        return VolatileSpace.getInstance().GetIsShotSendWork();
    }

    /** A real JPEG of w x h pixels, in a colour of its own. */
    private static byte[] jpeg(File file, int w, int h) throws Exception {
        // Each pixel mixes x, y and the width, so images of different sizes differ; for example,
        // in a 320-wide image pixel (0, 0) is 320, that is 0x000140. The bytes returned are those
        // ImageIO wrote, for an exact comparison with what arrives.
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                img.setRGB(x, y, (x * 7 + y * 3 + w) & 0xffffff);
        file.getParentFile().mkdirs();
        ImageIO.write(img, "jpg", file);
        return Files.readAllBytes(file.toPath());
    }

    private ShotSendPort port() {
        // Key 64 of mapPorts; tests pass the same number to TakeAllSeats, CloseFunction and
        // PortBase.
        return (ShotSendPort) pc.mapPorts.get(64);
    }

    @Test
    public void theSwitchOpensTheFunctionReplacingAUserClosesItAndThePcTurnsItOff() throws Exception {
        pc.start();
        // With every seat of function 64 taken, turning the switch on must first ask to replace a
        // user.
        pc.TakeAllSeats(64);
        CompoundButton sw = settingsSwitch(menu());
        assertFalse(sw.isChecked());

        sw.performClick();
        // The question is the two strings joined without a separator, and alert() matches it
        // exactly.
        String ask = s(R.string.only_one_user) + s(R.string.replace_user);
        waitFor("the replace question", () -> alert(ask) != null);
        alert(ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("on", () -> on() && sw.isChecked());
        assertTrue(pc.listCmds.contains(3840));
        int iPort = WGSktCollection.getInstance().iShotSendPort;
        // The app's shot-send port must equal the PC's base port for function 64, with its socket
        // pointing at the PC's address.
        assertEquals(PcStandIn.PortBase(64), iPort);
        assertEquals("127.0.0.1", WGSktCollection.getInstance().GetSktIP(iPort));

        // Turning off takes effect at once: the flag and the socket IP are cleared without any
        // wait.
        sw.performClick();
        assertFalse(on());
        assertEquals("", WGSktCollection.getInstance().GetSktIP(iPort));

        // the freed seat is taken at once now
        sw.performClick();
        waitFor("on again", () -> on() && sw.isChecked());
        // The PC closing the function turns the switch off without any user action.
        pc.CloseFunction(64);
        waitFor("off", () -> !sw.isChecked());
        assertFalse(on());
    }

    @Test
    public void aCaptureThePcSendsLandsInTheShotSendFolder() throws Exception {
        // 1000 x 600 makes the JPEG larger than one WGPktFileData chunk, as the next line checks,
        // so the transfer spans several packets.
        byte[] cap = jpeg(new File(pc.fileData, "Capture 1.jpg"), 1000, 600);
        assertTrue("more than one chunk", cap.length > WGPktFileData.MAX_DATA);
        // With the shot property set, turning the switch on is enough for the PC to send this
        // capture; no Shoot call is made.
        pc.props.setProperty("shot", "Capture 1.jpg");
        pc.start();
        settingsSwitch(menu()).performClick();
        waitFor("the capture", () -> port().listShots.size() == 1);
        // One shot, numbered 1, is recorded, and the saved file keeps the capture's name and exact
        // bytes.
        assertEquals(Arrays.asList(1), port().listShots);
        assertArrayEquals(cap, Files.readAllBytes(new File(shots, "Capture 1.jpg").toPath()));
    }

    @Test
    public void theSettingsPageLeavesTheShotSendPortItOpenedWhenItCloses() throws Exception {
        pc.start();
        CompoundButton sw = settingsSwitch(menu());
        sw.performClick();
        waitFor("on", ShotSendTest::on);
        // Closes only the settings page, whose context the switch carries. Afterwards the socket
        // has no observers left, yet the function stays on.
        started.close((Activity) sw.getContext());
        assertEquals(0, observers(WGSktCollection.getInstance().iShotSendPort));
        assertTrue(on());
    }

    private static ListView list(ShotSendActivity a) {
        // The ListView is the first child of ShotSendListView.
        return (ListView) ((ShotSendListView) a.findViewById(R.id.shotsend_listFile)).getChildAt(0);
    }

    private static Bitmap bitmap(ImageView iv) {
        return ((BitmapDrawable) iv.getDrawable()).getBitmap();
    }

    @Test
    public void theListShowsTheJpegsWithThumbnailsATapShowsOneAndHelpAndSettingsOpenTheirTabs() throws Exception {
        // Only a.jpg, which the PC sends, and b.JPG are expected as rows. A file in a subfolder, a
        // one-byte .jpeg and a .png are not listed, while the upper-case extension is.
        jpeg(new File(shots, "b.JPG"), 320, 160);
        jpeg(new File(shots, "sub/c.jpg"), 320, 160);
        Files.write(new File(shots, "d.jpeg").toPath(), new byte[] {1});
        Files.write(new File(shots, "e.png").toPath(), new byte[] {2});
        jpeg(new File(pc.fileData, "a.jpg"), 400, 200);
        pc.start();
        MenuActivity menu = menu();
        settingsSwitch(menu).performClick();
        waitFor("on", ShotSendTest::on);
        // Shoot sends a.jpg on demand, unlike the shot property.
        port().Shoot("a.jpg");
        waitFor("the capture", () -> port().listShots.size() == 1);

        ShotSendActivity a = press(menu, shotSendCell(menu), ShotSendActivity.class);
        assertEquals(shots.getPath(), ((TextView) a.findViewById(R.id.shotsend_tvCurPath)).getText().toString());
        ListView lv = list(a);
        // Measuring and laying out at 320 x 470 gives the ListView room for its rows, so
        // getChildCount() reports them.
        lv.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 320, 470);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < lv.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) lv.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.tv_FileItemName)).getText().toString());
            Bitmap thumb = bitmap((ImageView) row.findViewById(R.id.iv_FileItemType));
            // Thumbnails keep the 2:1 shape of both sources, 400 x 200 and 320 x 160, and are at
            // most 80 wide; the failure message gives the actual size.
            assertTrue(thumb.getWidth() + "x" + thumb.getHeight(), thumb.getWidth() <= 80 && thumb.getWidth() == 2 * thumb.getHeight());
        }
        assertEquals(Arrays.asList("a.jpg", "b.JPG"), rows);

        // Row 1 is b.JPG, so the dialog must show it at its full width of 320.
        shadowOf(lv).performItemClick(1);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        Bitmap picture = bitmap(findImage(shown.getWindow().getDecorView()));
        assertEquals(320, picture.getWidth());
        shown.dismiss();

        // Help and Settings both open TabWGActivity; the title tells them apart, and each must
        // show the shot & send tab.
        TabWGActivity help = press(a, a.findViewById(R.id.shotsend_btnHelp), TabWGActivity.class);
        assertEquals(s(R.string.func_title_help), ((TextView) help.findViewById(R.id.tab_tvTitle)).getText().toString());
        page(help, HelpShotSendActivity.class);
        // Returns to the list before Settings is pressed, so the list is resumed again.
        back(help, a);
        TabWGActivity settings = press(a, a.findViewById(R.id.shotsend_btnSetting), TabWGActivity.class);
        assertEquals(s(R.string.func_title_setting), ((TextView) settings.findViewById(R.id.tab_tvTitle)).getText().toString());
        // The switch reflects the function turned on earlier in the test.
        assertTrue(((CompoundButton) page(settings, SettingShotSendActivity.class).findViewById(R.id.setting_shotsend_switchEnable)).isChecked());
    }

    @Test
    public void backBeforeTheFirstCaptureLeaves() throws Exception {
        pc.start();
        MenuActivity menu = menu();
        // No capture has arrived, so the shot-send folder does not exist yet; Back must still
        // close the list.
        assertFalse(shots.exists());
        ShotSendActivity a = press(menu, shotSendCell(menu), ShotSendActivity.class);
        a.findViewById(R.id.shotsend_btnBack).performClick();
        assertTrue(a.isFinishing());
    }

    private static ImageView findImage(View v) {
        // Depth-first search that returns the first ImageView in child order, or null if there is
        // none.
        if (v instanceof ImageView)
            return (ImageView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ImageView found = findImage(((ViewGroup) v).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }
}
